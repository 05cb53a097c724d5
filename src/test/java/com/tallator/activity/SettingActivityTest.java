/*
 * Checks SettingActivity's commands to the camera and their replies shown as toasts: the
 * resolution list, name and password changes including refused values, reboot, and a resolution
 * change. The last test calls CmdSocket.sendCommand directly against UdpCameraStub on a local
 * port, then with nothing listening, and records the what of each handler message.
 */
package com.tallator.activity;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelmetro.li.R;
import com.zennora.icamera.CmdSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import camerastub.ShadowICameraOperation;
import camerastub.UdpCameraStub;

public class SettingActivityTest extends ScreenTest {

	/** Presses the button and returns the Toast that answers it. */
	private String press(SettingActivity activity, int id) throws InterruptedException {
		// Counting toasts before the click tells a new toast apart from an earlier one with the
		// same text.
		int shown = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private Spinner resolutions(SettingActivity activity) throws InterruptedException {
		Spinner spinner = (Spinner) activity.findViewById(R.id.spin_resolution);
		// The spinner stays empty until the camera's resolution list arrives; three entries mean
		// it has arrived.
		waitFor(() -> spinner.getCount() == 3);
		return spinner;
	}

	@Test
	public void resolutionListFills() throws InterruptedException {
		Spinner spinner = resolutions(launch(SettingActivity.class));
		List<String> items = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.add((String) spinner.getItemAtPosition(i));
		}
		assertEquals(Arrays.asList("640*480", "1280*720", "320*240"), items);
	}

	@Test
	public void newNameIsKeptAndAnEmptyOneRefused() throws InterruptedException {
		SettingActivity activity = launch(SettingActivity.class);
		EditText name = (EditText) activity.findViewById(R.id.edt_Change_Name);
		name.setText("");
		// An empty name gets the failure toast. A non-empty name succeeds and appears again when
		// the screen is next opened.
		assertEquals(context.getString(R.string.str_set_setfail), press(activity, R.id.btn_Change_Name));
		name.setText("Rover");
		assertEquals(context.getString(R.string.str_set_setok), press(activity, R.id.btn_Change_Name));
		closeScreens();
		activity = launch(SettingActivity.class);
		assertEquals("Rover", ((EditText) activity.findViewById(R.id.edt_Change_Name)).getText().toString());
	}

	@Test
	public void otherSettingsReachTheCamera() throws InterruptedException {
		SettingActivity activity = launch(SettingActivity.class);
		String ok = context.getString(R.string.str_set_setok);
		EditText password = (EditText) activity.findViewById(R.id.edt_Change_Password);
		// The five-character password is refused and the longer one is accepted.
		password.setText("short");
		assertEquals(context.getString(R.string.str_set_setfail), press(activity, R.id.btn_Change_Password));
		password.setText("long enough");
		assertEquals(ok, press(activity, R.id.btn_Change_Password));
		assertEquals(ok, press(activity, R.id.btn_Clear_Password));
		assertEquals(ok, press(activity, R.id.btn_Reboot));
		// Index 1 is 1280*720, which ShadowICameraOperation must then report.
		resolutions(activity).setSelection(1);
		assertEquals(ok, press(activity, R.id.btn_Change_Resolution));
		assertEquals("1280*720", ShadowICameraOperation.resolution());
	}

	@Test
	public void rawUdpCommandReportsTheCamerasReply() throws Exception {
		// Saves DeviceIp as the local address so that the commands below reach UdpCameraStub on
		// port 50000.
		setting("DeviceIp", "127.0.0.1");
		List<Integer> replies = new ArrayList<>();
		CmdSocket cmdSocket = new CmdSocket(context, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.what);
			}
		});
		try (UdpCameraStub camera = new UdpCameraStub(50000)) {
			cmdSocket.sendCommand(CmdSocket.CMD_SET_WIFI_NAME, "Rover", null, 0, 0, 0);
			// A what of 0 marks the reply here, and camera.received() must hold exactly the text
			// APNAME=Rover.
			waitFor(() -> replies.contains(0));
			assertEquals(Arrays.asList("APNAME=Rover"), camera.received());
		}
		// The try block has closed the listener, so this reboot command gets no answer and the
		// handler must see 1 instead.
		cmdSocket.sendCommand(CmdSocket.CMD_SET_REBOOT, null, null, 0, 0, 0);
		waitFor(() -> replies.contains(1));
		cmdSocket.stopSocket();
	}
}
