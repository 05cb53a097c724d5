/*
 * Sorting with this comparator puts smaller lastModified values first. Equal times give 0, and
 * each call logs the first file's time.
 */
package com.android.FileBrowser;

import android.util.Log;

import java.util.Comparator;

/**
 * Orders FileInfo entries by their lastModified, oldest first.
 */
public class FileComparator implements Comparator<FileInfo> {

	@Override
	public int compare(FileInfo file1, FileInfo file2) {
		// 以时间来排序
		Log.e("FileComparator", "lastModified==" + file1.lastModified);
		// Explicit comparisons avoid casting a long difference to int, which could overflow and
		// flip the sign.
		if (file1.lastModified < file2.lastModified) {
			Log.e("FileComparator", "排序-------");
			return -1;
		} else if (file1.lastModified > file2.lastModified) {
			Log.e("FileComparator", "排序++++++++++");
			return 1;
		}
		return 0;

	}

}
