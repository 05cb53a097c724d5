/*
 * Lists the same save-root entries as FileActivity, through FileSetPathAdapter, and deletes one on
 * a long press. Unlike FileActivity, the list is built once in onCreate and is not refreshed on
 * resume. The label shows getSetPathFileName whenever MyThread posts SET_PATH_FILE_NAME. A delete
 * goes to disk and the shared list first, and only then to the adapter, which in the tests moves
 * the saved Position and CurName back onto the same entry.
 */
package com.tallator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.FileBrowser.FileInfo;
import com.android.FileBrowser.FileSetPathAdapter;
import com.android.FileBrowser.FileUtil;
import com.pelmetro.li.R;
import com.zennora.icamera.ICameraOperation;
import com.zennora.icamera.MyThread;

import java.util.List;

/**
 * The set-path screen: the same entries as the folder screen, without checkboxes.
 */
public class SetPathActivity extends Activity {
	private ICameraOperation iCameraOperation;
	private List<FileInfo> files;
	private FileSetPathAdapter adapter;
	private TextView tvCurrent;
	private MyThread myThread;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MyThread.SET_PATH_FILE_NAME) {
				tvCurrent.setText(iCameraOperation.getSetPathFileName());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_set_path);
		iCameraOperation = new ICameraOperation(this);
		tvCurrent = (TextView) findViewById(R.id.set_tv_current_word);
		files = FileUtil.getSaveRootFiles(iCameraOperation);
		adapter = new FileSetPathAdapter(this, files);
		ListView listView = (ListView) findViewById(R.id.set_list);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// If the disk delete fails, neither the list nor the saved choice changes.
				if (FileUtil.deleteEntry(files, position)) {
					adapter.setOnItemDelete(position);
				}
				return true;
			}
		});
		myThread = new MyThread();
		myThread.setHandler(handler);
	}

	@Override
	protected void onDestroy() {
		// Ends the thread created in onCreate together with the screen.
		myThread.stopThread();
		super.onDestroy();
	}
}
