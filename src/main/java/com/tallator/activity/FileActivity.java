/*
 * Shows the save root's entries in a list, deletes one on a long press, and opens the set-path
 * screen. The list and the adapter are rebuilt from FileUtil on every resume. The label above the
 * list shows the current folder name whenever MyThread posts FILE_NAME to the main-thread handler.
 * The adapter and deleteEntry share one List instance, so a delete removes the row from both
 * before the adapter is told the position.
 */
package com.tallator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.FileBrowser.FileAdapter;
import com.android.FileBrowser.FileInfo;
import com.android.FileBrowser.FileUtil;
import com.pelmetro.li.R;
import com.zennora.icamera.ICameraOperation;
import com.zennora.icamera.MyThread;

import java.util.List;

/**
 * The folder screen: the save root's entries, one checkbox a row to choose where media goes.
 */
public class FileActivity extends Activity {
	private ICameraOperation iCameraOperation;
	private ListView listView;
	private List<FileInfo> files;
	private FileAdapter adapter;
	private TextView tvCurrent;
	private MyThread myThread;

	/**
	 * Bound to the main looper so that MyThread's messages update the TextView on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MyThread.FILE_NAME) {
				tvCurrent.setText(iCameraOperation.getCurName());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		iCameraOperation = new ICameraOperation(this);
		tvCurrent = (TextView) findViewById(R.id.tv_current_word);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// files is the same list the current adapter holds. After deleteEntry removes the
				// item, setOnItemDelete gets the old position so it can adjust the saved choice.
				if (FileUtil.deleteEntry(files, position)) {
					adapter.setOnItemDelete(position);
				}
				// Returning true consumes the long press, so no ordinary item click follows.
				return true;
			}
		});
		findViewById(R.id.iv_file_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FileActivity.this, SetPathActivity.class));
			}
		});
		// The handler is attached after tvCurrent has been found, because handleMessage writes to
		// it.
		myThread = new MyThread();
		myThread.setHandler(handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Built again on return, since the set-path screen may have deleted entries.
		files = FileUtil.getSaveRootFiles(iCameraOperation);
		adapter = new FileAdapter(this, files);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// Stops the thread this screen started; the screen tests fail if a thread started by a
		// screen outlives it.
		myThread.stopThread();
		super.onDestroy();
	}
}
