/*
 * Plain data holder for one listed entry, with its icon chosen by the directory flag.
 */
package com.android.FileBrowser;

import com.pelmetro.li.R;

public class FileInfo {
	public boolean IsDirectory;// 是否文件夹
	public String Name;// 文件名字
	public String Path;// 路径
	public long Size;// 文件大小

	public int FileCount = 0;
	public int FolderCount = 0;

	public long lastModified;// 时间

	public int cur_position;

	/**
	 * New entries count as ordinary files until IsDirectory is set.
	 */
	public FileInfo() {
		IsDirectory = false;
	}

	// 文件夹与普通文件使用不同的图标
	public int getIconResourceId() {
		int iconId;
		if (IsDirectory)
		{
			iconId = R.drawable.folder;
		} else {
			iconId = R.drawable.doc;
		}
			return iconId;

	}

}
