/*
 * Binds a list of FileInfo entries to rows that each show a name, an icon and a checkbox, with at
 * most one row checked at a time. The checked index lives in checkPosition. It is loaded from the
 * "Position" preferences at construction and written back whenever a click or a deletion moves it.
 * Clicking a checkbox also stores the entry's name under "CurName", sets the static fileName, and
 * changes the two path flags in Applications before persisting them. Each change ends with
 * notifyDataSetChanged so every visible checkbox is redrawn.
 */
package com.android.FileBrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.li.R;
import com.tallator.activity.Applications;

import java.util.List;

public class FileAdapter extends BaseAdapter {
	public LayoutInflater _inflater;
	public List<FileInfo> _files;
	public Context con;
	public static String fileName = "Pelmora";// 文件名

	private String TAG = "FileAdapter";

	public FileAdapter(Context context, List<FileInfo> files) {
		con = context;
		_files = files;
		_inflater = LayoutInflater.from(context);

		// Restores the last saved selection. The stored value is not checked against the list
		// size, so an index past the end simply leaves no row checked.
		checkPosition = getPosition();// 获取当前选中的位置
	}

	/**
	 * 删除 longPosition 处的项后，调整选中的位置
	 * 
	 * @param longPosition 被删除项的位置
	 */
	public void setOnItemDelete(int longPosition) {
		// Example with checkPosition 3: deleting index 1 moves it to 2 so it keeps the same entry,
		// deleting index 3 moves it to 2 (the entry above), and deleting index 5 leaves it at 3.
		// The position is saved in every case.
		if (longPosition < checkPosition) {
			checkPosition--;
		} else if (longPosition == checkPosition) {// == checkPosition
			// Deleting the selected first row keeps 0 and leaves the stored name unchanged.
			if (checkPosition == 0) {// 如果长按的是 第一个，即是 =0，默认的，不删除
				checkPosition = 0;
				Log.e(TAG, "--第一个位置---");

			} else {// 否则就 -1 ,因为长按一个删除，在这里 减一就选择了上一个选项
				checkPosition--;
				// Indexes below the deleted one are the same before and after removal from the
				// list, so this reads the entry that becomes selected.
				FileInfo f = _files.get(checkPosition);
				fileName = f.Name;
				Log.e(TAG, "---fileName---=" + fileName);
				setCurName(fileName);// 选中的 文件名 保存
			}
		}
		savePosition(checkPosition);

		FileAdapter.this.notifyDataSetChanged();// 刷新数据
	}

	@Override
	public int getCount() {

		return _files.size();
	}

	@Override
	public Object getItem(int position) {

		return _files.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are plain indexes, so they shift when an earlier entry is deleted.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {// 返回view
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, which is why the lint warning is suppressed.
			convertView = _inflater.inflate(R.layout.file_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.file_name);
			holder.name.setSelected(true);// 文件名自动滚动
			holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);

			holder.cb_setPath = (CheckBox) convertView.findViewById(R.id.tv_set_path);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new listener per bind is needed because a recycled row may now show a different
		// position.
		CheckedListener c = new CheckedListener(position);
		holder.cb_setPath.setOnClickListener(c);

		// Both branches are required because a recycled checkbox keeps whatever state its earlier
		// row left.
		if (checkPosition == position) {

			holder.cb_setPath.setChecked(true);
		} else {

			holder.cb_setPath.setChecked(false);
		}

		FileInfo f = _files.get(position);
		holder.name.setText(f.Name);

		holder.icon.setImageResource(f.getIconResourceId());

		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public ImageView icon;

		public CheckBox cb_setPath;
	}

	private int checkPosition = 0;// 显示选中的位置

	private class CheckedListener implements View.OnClickListener {

		int position;

		CheckedListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			checkPosition = position;// 点击的位置来作为选中的

			savePosition(checkPosition);

			FileInfo f = _files.get(position);
			fileName = f.Name;
			Log.e(TAG, "fileName=" + fileName);
			setCurName(fileName);

			// The static flags are changed first and then written to their own preference files,
			// so the fields and the stored values agree.
			Applications.isSetDefaultPath = false;// 设置为 false

			Applications.isSetSavePath = true;// 设置为true

			saveAdapterIsSetDefaultPath(Applications.isSetDefaultPath);// 保存数据
			saveAdapterIsSetSavePath(Applications.isSetSavePath);

			// Redrawing all rows clears the box that was checked before.
			FileAdapter.this.notifyDataSetChanged();// 刷新数据

		}
	}

	// 保存 选中的 文件夹名
	public void setCurName(String name) {

		// commit() writes synchronously. FileSetPathAdapter writes the same "CurName" file.
		SharedPreferences sp = con.getSharedPreferences("CurName", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("CurName", name);
		edit.commit();
		Log.e(TAG, "name==" + name);

	}

	// 保存是否使用默认路径
	private void saveAdapterIsSetDefaultPath(Boolean b) {
		SharedPreferences sp = con.getSharedPreferences("IsSetDefaultPath", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("IsSetDefaultPath", b);
		edit.commit();
	}

	private void saveAdapterIsSetSavePath(Boolean b) {
		SharedPreferences sp = con.getSharedPreferences("IsSetSavePath", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("IsSetSavePath", b);
		edit.commit();
	}

	// 保存当前选中的位置 :checkPosition,
	private void savePosition(int position) {
		SharedPreferences sp = con.getSharedPreferences("Position", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("Position", position);
		edit.commit();
		Log.e(TAG, "保存当前的位置=" + position);
	}

	// 获取当前保存的位置
	private int getPosition() {
		SharedPreferences sp = con.getSharedPreferences("Position", Context.MODE_PRIVATE);
		// Defaults to 0, the first row, when nothing was saved yet.
		int position = sp.getInt("Position", 0);
		Log.e(TAG, "获取当前位置=" + position);
		return position;
	}

}
