/*
 * Lists and deletes entries of the folder the app saves media under. getSaveRootFiles works out
 * that folder from ICameraOperation's current path, its boolean state and its file name, and
 * returns the folder's entries sorted by FileComparator. deleteEntry removes one entry from disk
 * first and then from the list that the screens hand to their adapters, so list positions and rows
 * stay aligned.
 */
package com.android.FileBrowser;

import android.os.Environment;

import com.zennora.icamera.ICameraOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileUtil {

	// SD 卡路径
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * The entries of the save root, oldest first: the root is CurPath, with SaveFileName below it
	 * unless IsSetPath is set.
	 */
	public static List<FileInfo> getSaveRootFiles(ICameraOperation operation) {
		String root = operation.getCurPath();
		// When the boolean state is false, the file-name folder is appended: for example, a path
		// /x with the name y gives /x/y.
		if (!operation.getBooleanState()) {
			root = root + "/" + operation.getStrFileName();
		}
		List<FileInfo> list = new ArrayList<FileInfo>();
		// listFiles gives null when the root is missing or is not a folder; the loop guard then
		// yields an empty list instead of throwing.
		File[] files = new File(root).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			FileInfo f = new FileInfo();
			f.Name = files[i].getName();
			f.Path = files[i].getPath();
			f.IsDirectory = files[i].isDirectory();
			f.lastModified = files[i].lastModified();
			list.add(f);
		}
		Collections.sort(list, new FileComparator());
		return list;
	}

	/**
	 * Deletes the entry at position from the storage (a folder with what it holds) and from the
	 * list; false, and the list as it was, when it could not be deleted.
	 */
	public static boolean deleteEntry(List<FileInfo> files, int position) {
		// The list changes only after the disk delete succeeds, so callers can use the return
		// value to decide whether to update their adapter.
		if (!delete(new File(files.get(position).Path))) {
			return false;
		}
		files.remove(position);
		return true;
	}

	/**
	 * Empties a folder depth first, because File.delete fails on a non-empty directory. The
	 * children's results are ignored, so a failure shows only as the final delete returning false.
	 */
	private static boolean delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		return file.delete();
	}
}
