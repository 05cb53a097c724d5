/*
 * Shows FileInfo entries as rows of a name and an icon, with no checkbox and no click handling. It
 * keeps a selection index the same way FileAdapter does, and it reads and writes the same
 * "Position" and "CurName" preference files. Because of that, a deletion reported here through
 * setOnItemDelete shifts the selection that FileAdapter loads when it is next constructed. Each
 * deletion ends with a list refresh.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.li.R;

import java.util.List;

public class FileSetPathAdapter extends BaseAdapter {
	public LayoutInflater _inflater;
	public List<FileInfo> _files;
	public Context con;
	public static String fileName = "Pelmora";// 文件名

	private String TAG = "FileAdapter";

	public FileSetPathAdapter(Context context, List<FileInfo> files) {
		con = context;
		_files = files;
		_inflater = LayoutInflater.from(context);

		// Loads the index shared with FileAdapter through the "Position" preferences. It defaults
		// to 0 when nothing is stored.
		checkPosition = getPosition();// 获取当前选中的位置
	}

	/**
	 * 删除 longPosition 处的项后，调整选中的位置
	 * 
	 * @param longPosition 被删除项的位置
	 */
	public void setOnItemDelete(int longPosition) {
		// Example with checkPosition 4: deleting index 2 gives 3, deleting index 4 gives 3 and
		// stores that entry's name, and deleting index 6 keeps 4.
		if (longPosition < checkPosition) {
			checkPosition--;
		} else if (longPosition == checkPosition) {// == checkPosition
			// Only when the first row is both selected and deleted does the index stay at 0 with
			// no name update.
			if (checkPosition == 0) {// 如果长按的是 第一个，即是 =0，默认的，不删除
				checkPosition = 0;
				Log.e(TAG, "--第一个位置---");

			} else {// 否则就 -1 ,因为长按一个删除，在这里 减一就选择了上一个选项
				checkPosition--;
				// Entries below the deleted index keep their indexes whether or not the list has
				// already dropped the item.
				FileInfo f = _files.get(checkPosition);
				fileName = f.Name;
				Log.e(TAG, "---fileName---=" + fileName);
				setCurName(fileName);// 选中的 文件名 保存
			}
		}
		savePosition(checkPosition);

		FileSetPathAdapter.this.notifyDataSetChanged();// 刷新数据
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

		// Ids equal positions, so they change after a deletion.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {// 返回view
		ViewHolder holder;
		if (convertView == null) {
			// No click listener is attached, so checkPosition changes here only through
			// setOnItemDelete.
			convertView = _inflater.inflate(R.layout.set_path_file_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.set_path_file_name);
			holder.name.setSelected(true);// 文件名自动滚动
			holder.icon = (ImageView) convertView.findViewById(R.id.set_path_file_icon);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows carry no selection state, so every bind only sets the name and icon.
		FileInfo f = _files.get(position);
		holder.name.setText(f.Name);
		holder.icon.setImageResource(f.getIconResourceId());

		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public ImageView icon;
	}

	private int checkPosition = 0;// 显示选中的位置

	// 保存 选中的 文件夹名
	public void setCurName(String name) {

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
		// Reads the same key that FileAdapter writes on each click.
		SharedPreferences sp = con.getSharedPreferences("Position", Context.MODE_PRIVATE);
		int position = sp.getInt("Position", 0);
		Log.e(TAG, "获取当前位置=" + position);
		return position;
	}

}
