/*
 * Writes photo bytes into folders below one fixed root and reports the free space under that root
 * in megabytes.
 */
package com.tallator.config;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves media under one root folder, the one ICameraOperation builds its video path on.
 */
public class PathConfig {
	private static final String TAG = "PathConfig";
	private final String root;

	public PathConfig(String root) {
		this.root = root;
	}

	/**
	 * Writes data to root/folder/name, making the folders.
	 */
	public void savePhoto(String folder, String name, byte[] data) {
		File dir = new File(root, folder);
		// The result of mkdirs is not checked. If the folder cannot be made, opening the stream
		// throws and the failure is only logged.
		dir.mkdirs();
		// try-with-resources closes the stream even when the write fails.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(data);
		} catch (IOException e) {
			Log.e(TAG, "save failed: " + dir + "/" + name, e);
		}
	}

	/**
	 * Free space under the root in MB; 0 when the root does not exist.
	 */
	public long getSdcardAvailableSize() {
		// Divides the byte count by 1048576: for example, 524288000 usable bytes gives 500.
		// Integer division drops the remainder.
		return new File(root).getUsableSpace() / (1024 * 1024);
	}
}
