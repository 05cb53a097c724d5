/*
 * Checks FileAdapter's rows, the single saved selection it keeps in SharedPreferences, how a
 * deletion shifts that selection, FileComparator's order and the flags Applications restores. The
 * helpers build FileInfo lists in which a name without a dot counts as a folder, and they read
 * back the Position and CurName preferences that the adapters write. All checks share one
 * application context, so preferences written by one adapter are what the next adapter reads.
 */
package com.android.FileBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.li.R;
import com.tallator.activity.Applications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileAdapterTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private List<FileInfo> files(String... names) {
		List<FileInfo> list = new ArrayList<>();
		for (String name : names) {
			FileInfo f = new FileInfo();
			f.Name = name;
			// For example, Trip is a folder and notes.txt is not, which picks the folder or the
			// document icon.
			f.IsDirectory = !name.contains(".");
			list.add(f);
		}
		return list;
	}

	private void savePosition(int position) {
		context.getSharedPreferences("Position", Context.MODE_PRIVATE).edit().putInt("Position", position).commit();
	}

	private int position() {
		// -1 means that no position has been saved.
		return context.getSharedPreferences("Position", Context.MODE_PRIVATE).getInt("Position", -1);
	}

	private String curName() {
		return context.getSharedPreferences("CurName", Context.MODE_PRIVATE).getString("CurName", null);
	}

	private CheckBox box(FileAdapter adapter, int position) {
		// Builds a fresh row on every call, so the checkbox shows the adapter's current saved
		// position and not that of an earlier view.
		return (CheckBox) adapter.getView(position, null, null).findViewById(R.id.tv_set_path);
	}

	@Test
	public void rowShowsNameIconAndSavedSelection() {
		// Position 1 is saved before the adapter exists, so the checked row must come from
		// preferences.
		savePosition(1);
		FileAdapter adapter = new FileAdapter(context, files("Trip", "notes.txt"));
		View row = adapter.getView(0, null, null);
		assertEquals("Trip", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
		assertEquals(R.drawable.folder,
				shadowOf(((ImageView) row.findViewById(R.id.file_icon)).getDrawable()).getCreatedFromResId());
		assertFalse(((CheckBox) row.findViewById(R.id.tv_set_path)).isChecked());
		View doc = adapter.getView(1, null, null);
		assertEquals(R.drawable.doc,
				shadowOf(((ImageView) doc.findViewById(R.id.file_icon)).getDrawable()).getCreatedFromResId());
		assertTrue(((CheckBox) doc.findViewById(R.id.tv_set_path)).isChecked());
	}

	@Test
	public void tickSelectsOnlyThatRowAndSavesTheChoice() {
		FileAdapter adapter = new FileAdapter(context, files("A", "B", "C"));
		// Ticking row 2 must uncheck the other rows, save position 2 and the name C, and set both
		// flags in memory and in their preference files.
		box(adapter, 2).performClick();
		assertFalse(box(adapter, 0).isChecked());
		assertTrue(box(adapter, 2).isChecked());
		assertEquals(2, position());
		assertEquals("C", curName());
		assertFalse(Applications.isSetDefaultPath);
		assertTrue(Applications.isSetSavePath);
		assertFalse(context.getSharedPreferences("IsSetDefaultPath", 0).getBoolean("IsSetDefaultPath", true));
		assertTrue(context.getSharedPreferences("IsSetSavePath", 0).getBoolean("IsSetSavePath", false));
	}

	@Test
	public void deletingARowKeepsTheSelectionOnTheSameEntry() {
		// The cases trace the rule. Deleting a row above the checked one moves the choice up (2, 0
		// gives 1). Deleting the checked row selects the row before it (2, 2 gives 1), except at
		// row 0, where it stays 0. Deleting a row below leaves it (1, 3 gives 1).
		int[][] cases = { // checked row, deleted row, checked row after
				{ 2, 0, 1 }, { 2, 2, 1 }, { 0, 0, 0 }, { 1, 3, 1 } };
		for (int[] c : cases) {
			savePosition(c[0]);
			List<FileInfo> list = files("A", "B", "C", "D");
			FileAdapter adapter = new FileAdapter(context, list);
			// The row is removed from the list before the adapter is told, in the same order as
			// FileUtil.deleteEntry.
			list.remove(c[1]);
			adapter.setOnItemDelete(c[1]);
			assertEquals(c[2], position());
			assertTrue(box(adapter, c[2]).isChecked());
		}
		// After the last case the saved name is B, the entry at row 1 of the shortened list.
		assertEquals("B", curName());

		savePosition(3);
		List<FileInfo> list = files("A", "B", "C", "D");
		list.remove(3);
		// FileSetPathAdapter applies the same rule: deleting the checked last row 3 moves the
		// choice to row 2, C, which a FileAdapter then shows as checked.
		new FileSetPathAdapter(context, list).setOnItemDelete(3);
		assertEquals(2, position());
		assertEquals("C", curName());
		assertTrue(box(new FileAdapter(context, list), 2).isChecked());
	}

	@Test
	public void comparatorPutsTheOlderEntryFirst() {
		List<FileInfo> list = files("new", "old");
		list.get(0).lastModified = 2000;
		list.get(1).lastModified = 1000;
		java.util.Collections.sort(list, new FileComparator());
		assertEquals("old", list.get(0).Name);

		list = new ArrayList<>(); // two batches of entries that share their times
		for (int i = 0; i < 32; i++) {
			list.add(new FileInfo());
			// Sixteen entries at time 0 and sixteen at time 1, alternating. After sorting, index
			// 16 must be the first of the later batch.
			list.get(i).lastModified = i % 2;
		}
		java.util.Collections.sort(list, new FileComparator());
		assertEquals(1, list.get(16).lastModified);
	}

	@Test
	public void startRestoresTheSavedFlags() {
		context.getSharedPreferences("IsSetDefaultPath", 0).edit().putBoolean("IsSetDefaultPath", false).commit();
		context.getSharedPreferences("IsSetSavePath", 0).edit().putBoolean("IsSetSavePath", true).commit();
		Applications.isSetDefaultPath = true;
		Applications.isSetSavePath = false;
		((Applications) RuntimeEnvironment.getApplication()).onCreate();
		assertFalse(Applications.isSetDefaultPath);
		assertTrue(Applications.isSetSavePath);
	}
}
