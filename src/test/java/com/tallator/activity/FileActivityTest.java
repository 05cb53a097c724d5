/*
 * Drives FileActivity and SetPathActivity over real folders under the SD path. It checks the
 * listing order, the ticked folder, long-press deletion and where the next photo lands.
 * makeFolders builds three folders with increasing modification times, so the oldest-first order
 * is known, and saves position 2 as the choice. The helpers populate list rows, press rows and
 * wait for the label that the background thread updates.
 */
package com.tallator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.FileBrowser.FileUtil;
import com.pelmetro.li.R;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileActivityTest extends ScreenTest {
	/**
	 * The save root that these tests expect the screens to list under the default settings.
	 */
	private final File root = new File(FileUtil.getSDPath(), "FLY_SZB");

	/** Three folders in the save root, oldest first: Zoo, Apple, Moon; Moon is the saved choice. */
	@Before
	public void makeFolders() {
		// Apple gets a PHOTOS subfolder, so deleting Apple goes through the recursive delete of a
		// non-empty folder.
		new File(root, "Apple/PHOTOS").mkdirs();
		String[] names = { "Zoo", "Apple", "Moon" };
		for (int i = 0; i < names.length; i++) {
			File dir = new File(root, names[i]);
			dir.mkdirs();
			// Times of 1000000, 2000000 and 3000000 ms give the order Zoo, Apple, Moon, whatever
			// order the folders were created in.
			dir.setLastModified(1000000L * (i + 1));
		}
		setting("Position", 2);
	}

	private List<String> rows(ListView list, int nameId) {
		// A ListView makes no child views until layout, so populateItems creates them for
		// getChildAt.
		shadowOf(list).populateItems();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
		}
		return names;
	}

	private static CheckBox box(ListView list, int row) {
		return (CheckBox) list.getChildAt(row).findViewById(R.id.tv_set_path);
	}

	private static void longPress(ListView list, int row) {
		// Calls the listener directly, with the row as both the position and the id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
	}

	private static void waitForLabel(Activity activity, int id, String text) throws InterruptedException {
		TextView label = (TextView) activity.findViewById(id);
		waitFor(() -> text.equals(label.getText().toString()));
	}

	@Test
	public void tickedFolderTakesTheNextPhoto() throws InterruptedException {
		FileActivity activity = launch(FileActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(Arrays.asList("Zoo", "Apple", "Moon"), rows(list, R.id.file_name));
		// Position 2 from makeFolders ticks Moon.
		assertTrue(box(list, 2).isChecked());
		box(list, 0).performClick();
		// The label changes only when the screen's thread posts, so the test polls for it.
		waitForLabel(activity, R.id.tv_current_word, "Zoo");
		activity.findViewById(R.id.iv_file_set).performClick();
		assertEquals(SetPathActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		closeScreens();

		MainActivity main = launch(MainActivity.class);
		TextView photo = (TextView) main.findViewById(R.id.iv_Main_TakePhoto);
		waitFor(photo::isEnabled);
		photo.performClick();
		// The photo must land in Zoo/PHOTOS, which shows that the tick on the folder screen chose
		// the save folder.
		waitFor(() -> new File(root, "Zoo/PHOTOS").list() != null && new File(root, "Zoo/PHOTOS").list().length == 1);
	}

	@Test
	public void longPressDeletesTheFolderAndKeepsTheChoice() {
		ListView list = (ListView) launch(FileActivity.class).findViewById(R.id.list);
		rows(list, R.id.file_name);
		longPress(list, 1);
		assertFalse(new File(root, "Apple").exists());
		// The list shows the delete without a resume, because the adapter holds the same list
		// FileUtil removed from. Moon moved from row 2 to row 1 and is still ticked.
		assertEquals(Arrays.asList("Zoo", "Moon"), rows(list, R.id.file_name));
		assertTrue(box(list, 1).isChecked());
	}

	@Test
	public void setPathScreenListsTheSameFoldersAndMovesTheChoice() throws InterruptedException {
		SetPathActivity activity = launch(SetPathActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.set_list);
		assertEquals(Arrays.asList("Zoo", "Apple", "Moon"), rows(list, R.id.set_path_file_name));
		// Rows on this screen have no checkbox.
		assertNull(list.getChildAt(0).findViewById(R.id.tv_set_path));
		waitForLabel(activity, R.id.set_tv_current_word, "Default");
		longPress(list, 2);
		assertFalse(new File(root, "Moon").exists());
		// Deleting the checked Moon at row 2 moves the choice to row 1, Apple.
		assertEquals(1, context.getSharedPreferences("Position", 0).getInt("Position", -1));
		assertEquals("Apple", context.getSharedPreferences("CurName", 0).getString("CurName", null));
	}
}
