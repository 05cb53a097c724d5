/*
 * Sends setting commands to the camera through one CmdSocket and reports each answer as a toast.
 * onClick maps each button id to a CmdSocket command with its text or numeric arguments. Replies
 * come back to the main-thread handler as SET_OK, SET_FAIL or UPDATE_RESOLUTION; the last one
 * carries the resolution strings for the spinner. The socket is created once the handler exists
 * and is closed in onDestroy.
 */
package com.tallator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelmetro.li.R;
import com.tallator.config.HandlerParams;
import com.zennora.icamera.CmdSocket;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's settings: WiFi name and password, reboot and resolution, sent through CmdSocket.
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Created in onCreate with the handler; every command and reply for this screen goes through
	 * it.
	 */
	private CmdSocket cmdSocket;
	private EditText edtName;
	private EditText edtPassword;
	private Spinner spinResolution;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerParams.SET_OK:
				Toast.makeText(SettingActivity.this, R.string.str_set_setok, Toast.LENGTH_SHORT).show();
				break;
			case HandlerParams.SET_FAIL:
				Toast.makeText(SettingActivity.this, R.string.str_set_setfail, Toast.LENGTH_SHORT).show();
				break;
			case HandlerParams.UPDATE_RESOLUTION:
				// CmdSocket clears the list it sends on its next query: keep a copy.
				spinResolution.setAdapter(new ArrayAdapter<String>(SettingActivity.this,
						android.R.layout.simple_spinner_item, new ArrayList<String>((List<String>) msg.obj)));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		edtName = (EditText) findViewById(R.id.edt_Change_Name);
		edtPassword = (EditText) findViewById(R.id.edt_Change_Password);
		spinResolution = (Spinner) findViewById(R.id.spin_resolution);
		// One listener serves all five buttons; onClick tells them apart by id.
		int[] buttons = { R.id.btn_Change_Name, R.id.btn_Change_Password, R.id.btn_Clear_Password,
				R.id.btn_Reboot, R.id.btn_Change_Resolution };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}

		cmdSocket = new CmdSocket(this, handler);
		// Fills the name field with the WiFi name CmdSocket reports; the tests show that a name
		// set here appears again on the next launch.
		edtName.setText(cmdSocket.getDefaultWifiName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Change_Name:
			// sendCMD takes the command, a name, a password and three ints; slots a command does
			// not use are null or zero.
			cmdSocket.sendCMD(CmdSocket.CMD_SET_WIFI_NAME, edtName.getText().toString(), null, 0, 0, 0);
			break;
		case R.id.btn_Change_Password:
			cmdSocket.sendCMD(CmdSocket.CMD_SET_WIFI_PASSWORD, null, edtPassword.getText().toString(), 0, 0, 0);
			break;
		case R.id.btn_Clear_Password:
			cmdSocket.sendCMD(CmdSocket.CMD_SET_WIFI_CLEAR_PASSWORD, null, null, 0, 0, 0);
			break;
		case R.id.btn_Reboot:
			cmdSocket.sendCMD(CmdSocket.CMD_SET_REBOOT, null, null, 0, 0, 0);
			break;
		case R.id.btn_Change_Resolution:
			Object item = spinResolution.getSelectedItem();
			if (item != null) { // the list is empty until the camera answers
				// Items look like 640*480, and splitting gives 640 and 480 as the last two ints.
				// The asterisk is escaped because split takes a regular expression.
				String[] size = item.toString().split("\\*");
				cmdSocket.sendCMD(CmdSocket.CMD_SET_CAMERA_RESOLUTION, null, null, 0,
						Integer.parseInt(size[0]), Integer.parseInt(size[1]));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the socket together with the screen.
		cmdSocket.stopSocket();
		super.onDestroy();
	}
}
