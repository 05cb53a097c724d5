package com.android.FileBrowser;

import android.os.Environment;

public class FileUtil {

	// SD 卡路径
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
