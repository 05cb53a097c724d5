/*
 * Runs the live camera screen. onCreate connects ICameraOperation to the SurfaceView, the handler
 * and a PathConfig, then starts capture and the command thread. The handler turns the operation's
 * messages into button states, the record label and a full-storage toast. The photo and video
 * buttons are enabled only when HAS_GET_STREAM arrives. isRecording decides whether the video
 * button starts or stops recording. onDestroy stops the command socket and then capture.
 */
package com.tallator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelmetro.li.R;
import com.tallator.config.HandlerParams;
import com.tallator.config.PathConfig;
import com.zennora.icamera.ICameraOperation;
import com.zennora.icamera.SurfaceView;

/**
 * The camera screen: live view, photo and video buttons, and the UART command loop.
 */
public class MainActivity extends Activity {
	private ICameraOperation iCameraOperation;
	private Button btnTakePhoto;
	private Button btnTakeVideo;
	/**
	 * The video button's label from the layout, kept so that RECORD_STOP can restore it after the
	 * stop-record text.
	 */
	private CharSequence videoText;
	/**
	 * Changed only by the handler from the operation's messages, never by the click itself, so
	 * this flag and the label switch together.
	 */
	private boolean isRecording = false;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerParams.HAS_GET_STREAM:
				btnTakePhoto.setEnabled(true);
				btnTakeVideo.setEnabled(true);
				break;
			case HandlerParams.RECORD_START:
				isRecording = true;
				btnTakeVideo.setText(R.string.txt_stop_record);
				break;
			case HandlerParams.RECORD_STOP:
				isRecording = false;
				btnTakeVideo.setText(videoText);
				break;
			case HandlerParams.SDCARD_FULL:
				Toast.makeText(MainActivity.this, R.string.SD_card_full, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		btnTakePhoto = (Button) findViewById(R.id.iv_Main_TakePhoto);
		btnTakeVideo = (Button) findViewById(R.id.iv_Main_TakeVideo);
		videoText = btnTakeVideo.getText();

		iCameraOperation = new ICameraOperation(this);
		// PathConfig's root is the same current path the operation reports, so photos and the
		// video path share one root.
		iCameraOperation.setParams((SurfaceView) findViewById(R.id.mSurfaceView), handler,
				new PathConfig(iCameraOperation.getCurPath()));
		iCameraOperation.startCapture();
		iCameraOperation.startCmdThread();

		btnTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iCameraOperation.takePhoto();
			}
		});
		btnTakeVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second press while recording stops it; the label changes later, once the
				// handler sees RECORD_STOP.
				if (isRecording) {
					iCameraOperation.stopVideoRecord();
				} else {
					iCameraOperation.startVideoRecord();
				}
			}
		});
		findViewById(R.id.iv_Main_Setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SettingActivity.class));
			}
		});
		findViewById(R.id.iv_Main_Playback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, FileActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The settings screen closes the shared command channel when it ends.
		iCameraOperation.iCameraInitSocket();
	}

	@Override
	protected void onDestroy() {
		// Both are stopped here so the work started in onCreate ends with the screen; the screen
		// tests check that no new thread outlives it.
		iCameraOperation.stopCmdSocket();
		iCameraOperation.stopCapture();
		super.onDestroy();
	}
}
