package com.android.FileBrowser;

import android.util.Log;

import java.util.Comparator;

/**
 * Orders FileInfo entries by time, as its own comment states.
 */
public class FileComparator implements Comparator<FileInfo> {

	@Override
	public int compare(FileInfo file1, FileInfo file2) {
		// 以时间来排序
		Log.e("FileComparator", "lastModified==" + FileInfo.lastModified);
		if (FileInfo.lastModified < FileInfo.lastModified) {
			Log.e("FileComparator", "排序-------");
			return -1;
		} else {
			Log.e("FileComparator", "排序++++++++++");
			return 1;
		}

	}

}
