/*
 * Tests the NotesList tab screen. Each tab lists only its label's notes and opens the tapped one.
 * The label menu items add, rename and delete labels. Each case checks both the tabs NoteMainList
 * shows and the rows left in the label table.
 */
package com.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesListTest {

	private static List<String> labelNames(NoteMainList main) {
		// With no sort order the provider returns labels by key, so names come in the order they
		// were created.
		Cursor c = main.getContentResolver().query(NotePad.NoteLabel.CONTENT_URI,
				NotePad.NoteLabel.PROJECTION, null, null, null);
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) {
			names.add(c.getString(1));
		}
		c.close();
		return names;
	}

	private static void answer(NotesList list, int menuItem, String name) {
		// Types the name into the dialog's text field and confirms; press idles the looper so
		// NoteMainList handles the posted message.
		App.menu(list, menuItem);
		((EditText) shadowOf(App.dialog()).getView()).setText(name);
		App.press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void eachTabListsItsLabelsNotesAndOpensTheTappedOne() {
		// The first start makes the default label key 1, so Work gets key 2.
		App.start();
		int work = App.label("Work");
		App.note("milk", 1);
		App.note("report", work);
		NoteMainList main = App.start().get();

		main.getTabHost().setCurrentTab(1);
		NotesList list = App.list(main);
		assertEquals(List.of("report"), App.rows(list.getListAdapter(), R.id.s_titleItem));
		list.getListView().performItemClick(null, 0, list.getListAdapter().getItemId(0));
		Intent view = App.nextStarted();
		assertEquals(NoteView.class.getName(), view.getComponent().getClassName());
		// report was the second note inserted, so its _id is 2.
		assertEquals("content://com.google.provider.NotePad/notes/2", view.getDataString());
		assertEquals(work, view.getIntExtra(NoteMainList.NOTES_NOTE_TYPE, 0));

		main.getTabHost().setCurrentTab(0);
		assertEquals(List.of("milk"), App.rows(App.list(main).getListAdapter(), R.id.s_titleItem));
	}

	@Test
	public void aNewLabelBecomesTheLastSelectedTab() {
		NoteMainList main = App.start().get();
		// The new label becomes the second tab and is selected.
		answer(App.list(main), R.string.menu_new_label, "Work");
		assertEquals(List.of("Default", "Work"), App.tabNames(main));
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals(List.of("Default", "Work"), labelNames(main));
	}

	@Test
	public void renameKeepsTheNameRuleAndTheDefaultTab() {
		App.start();
		App.label("Work");
		NoteMainList main = App.start().get();

		// On the default tab the rename is refused with a toast and nothing changes.
		answer(App.list(main), R.string.menu_rename_label, "Work2");
		assertEquals(main.getString(R.string.rename_default_label_alert),
				ShadowToast.getTextOfLatestToast());

		main.getTabHost().setCurrentTab(1);
		answer(App.list(main), R.string.menu_rename_label, "Work2");
		assertEquals(List.of("Default", "Work2"), App.tabNames(main));
		assertEquals(List.of("Default", "Work2"), labelNames(main));
		assertEquals(1, main.getTabHost().getCurrentTab());

		// "bad name" is refused with the invalid-name toast, and the table keeps "Work2".
		answer(App.list(main), R.string.menu_rename_label, "bad name");
		assertEquals(main.getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Default", "Work2"), labelNames(main));
	}

	@Test
	public void deleteLabelRemovesItsTabRowAndNotesOnly() {
		App.start();
		int work = App.label("Work");
		int home = App.label("Home");
		App.note("milk", 1);
		App.note("report", work);
		App.note("paint", home);
		NoteMainList main = App.start().get();

		main.getTabHost().setCurrentTab(1);
		App.menu(App.list(main), R.string.menu_delete_label);
		// Confirming posts the delete to NoteMainList, and press lets it run before the checks.
		App.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("Default", "Home"), App.tabNames(main));
		assertEquals(List.of("Default", "Home"), labelNames(main));
		Cursor notes = main.getContentResolver().query(NotePad.Notes.CONTENT_URI,
				new String[] { "note" }, null, null, "_id");
		// milk and paint remain; ordered by _id, paint is last.
		assertEquals(2, notes.getCount());
		notes.moveToLast();
		assertEquals("paint", notes.getString(0));
		notes.close();

		main.getTabHost().setCurrentTab(0);
		// The default label's tab offers no delete-label item.
		assertNull(App.item(App.list(main), R.string.menu_delete_label));
	}
}
