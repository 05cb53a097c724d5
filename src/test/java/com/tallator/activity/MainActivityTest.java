/*
 * Checks the camera screen from start to end with ShadowICameraOperation: the live view starting
 * and stopping with the screen, where photos and videos are written, the storage-full toast and
 * the command loop's log. Each test launches MainActivity and waits for the buttons to be enabled.
 * It then polls the file system or the log, because the work runs on background threads.
 */
package com.tallator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.android.FileBrowser.FileUtil;
import com.pelmetro.li.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import camerastub.ShadowICameraOperation;

public class MainActivityTest extends ScreenTest {

	private Button button(MainActivity activity, int id) throws InterruptedException {
		Button button = (Button) activity.findViewById(id);
		waitFor(button::isEnabled); // HAS_GET_STREAM: the first frame reached the screen
		return button;
	}

	private static File[] stamped(File dir, String ending) {
		// Only names of exactly fourteen digits followed by the ending match; the backslash in
		// front escapes the ending's dot.
		File[] files = dir.listFiles((d, name) -> name.matches("\\d{14}\\" + ending));
		// listFiles returns null for a missing folder; the empty array lets the waits keep
		// polling.
		return files == null ? new File[0] : files;
	}

	@Test
	public void liveViewRunsUntilTheScreenCloses() throws InterruptedException {
		MainActivity activity = launch(MainActivity.class);
		button(activity, R.id.iv_Main_TakePhoto);
		assertTrue(ShadowICameraOperation.isServing());
		activity.findViewById(R.id.iv_Main_Setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.iv_Main_Playback).performClick();
		assertEquals(FileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		closeScreens();
		assertFalse(ShadowICameraOperation.isServing());
		// With the camera unreachable, the screen must still close without leaving a thread
		// behind, which closeAll checks.
		ShadowICameraOperation.setReachable(false);
		launch(MainActivity.class);
		closeScreens(); // the capture thread stops retrying
	}

	@Test
	public void photoGoesIntoTheFolderItsRulePicks() throws InterruptedException {
		File sd = new File(FileUtil.getSDPath());
		File other = new File(sd, "robot");
		other.mkdirs();
		// One expected folder per round: the default settings, then the chosen folder Trip under
		// another root, then that root without the chosen folder.
		File[] expected = { new File(sd, "FLY_SZB/Default/PHOTOS"), new File(other, "Trip/PHOTOS"),
				new File(other, "Default/PHOTOS") };
		for (int i = 0; i < expected.length; i++) {
			if (i == 1) {
				setting("CurPath", other.getPath());
				setting("CurName", "Trip");
				setting("IsSetPath", true);
			}
			// isSetSavePath is static, so the test sets it directly; only round 1 uses the chosen
			// folder.
			Applications.isSetSavePath = i == 1;
			button(launch(MainActivity.class), R.id.iv_Main_TakePhoto).performClick();
			File dir = expected[i];
			// Waits for exactly one non-empty photo, because the file can appear before its bytes
			// are written.
			waitFor(() -> stamped(dir, ".jpg").length == 1 && stamped(dir, ".jpg")[0].length() > 0);
			closeScreens();
		}
	}

	@Test
	public void videoRecordsUntilPressedAgain() throws InterruptedException {
		Button video = button(launch(MainActivity.class), R.id.iv_Main_TakeVideo);
		String word = video.getText().toString();
		video.performClick();
		waitFor(() -> video.getText().toString().equals(context.getString(R.string.txt_stop_record)));
		File dir = new File(FileUtil.getSDPath(), "FLY_SZB/Default/VIDEOS");
		waitFor(() -> stamped(dir, ".avi").length == 1 && stamped(dir, ".avi")[0].length() > 0);
		video.performClick();
		waitFor(() -> video.getText().toString().equals(word));
		String avi = stamped(dir, ".avi")[0].getName();
		// Each video must have a jpg with the same name beside it.
		assertTrue(new File(dir, avi.replace(".avi", ".jpg")).length() > 0);
	}

	@Test
	public void fullStorageRefusesThePhoto() throws InterruptedException {
		// A root that does not exist reports 0 MB free, which is enough for the photo to be
		// refused.
		setting("CurPath", new File(FileUtil.getSDPath(), "missing").getPath());
		button(launch(MainActivity.class), R.id.iv_Main_TakePhoto).performClick();
		waitFor(() -> context.getString(R.string.SD_card_full).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void uartLoopGetsTheRobotsEcho() throws InterruptedException {
		launch(MainActivity.class);
		// The log line shows the seven bytes that came back through the command loop.
		waitFor(() -> ShadowLog.getLogsForTag("ICameraOperation").stream()
				.anyMatch(log -> log.msg.equals("data len:7 data:abcdefg")));
	}
}
