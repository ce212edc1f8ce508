/*
 * Checks the editor as a user reaches it. A note typed into a new editor is saved on leaving, with
 * the tab's label and a first-line title. An empty new note leaves no row. An edit started from
 * NoteView is saved and shown once NoteView comes back.
 */
package com.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

	/** Types the text into the editor and leaves it. */
	private static void type(ActivityController<NoteEditor> editor, String text) {
		((EditText) editor.get().findViewById(R.id.note)).setText(text);
		// The pause is what makes the editor save.
		editor.pause().stop().destroy();
	}

	private static Cursor row(Activity activity, Uri uri) {
		Cursor c = activity.getContentResolver().query(uri,
				new String[] { "title", "note", "type", "modified" }, null, null, null);
		// Fails the test if the uri matches no row; the columns then come in the projection's
		// order.
		assertTrue(c.moveToFirst());
		return c;
	}

	@Test
	public void newNoteIsStoredUnderTheTabsLabelAndListed() {
		// The first start creates the default label, so Work gets the next key and the second tab.
		App.start();
		int work = App.label("Work");
		ActivityController<NoteMainList> main = App.start();
		main.get().getTabHost().setCurrentTab(1);

		App.menu(App.list(main.get()), R.string.menu_insert);
		type(App.open(NoteEditor.class), "Buy milk\nand eggs");
		// Pausing and resuming the main screen makes the tab's list requery and show the new note.
		main.pause().resume();

		assertEquals(List.of("Buy milk"),
				App.rows(App.list(main.get()).getListAdapter(), R.id.s_titleItem));
		Cursor c = row(main.get(), NotePad.Notes.CONTENT_URI);
		// Index 1 is "note" and index 2 "type" in row()'s projection.
		assertEquals("Buy milk\nand eggs", c.getString(1));
		assertEquals(work, c.getInt(2));
		c.close();
	}

	@Test
	public void aNewNoteLeftEmptyIsNotKept() {
		NoteMainList main = App.start().get();
		App.menu(App.list(main), R.string.menu_insert);
		type(App.open(NoteEditor.class), "");
		Cursor c = main.getContentResolver().query(NotePad.Notes.CONTENT_URI, null, null, null,
				null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void editFromNoteViewIsSavedAndShownOnReturn() {
		Uri note = App.note("milk", 1);
		NoteMainList main = App.start().get();
		// The only note has _id 1.
		App.list(main).getListView().performItemClick(null, 0, 1);
		ActivityController<NoteView> view = App.open(NoteView.class);

		App.menu(view.get(), R.string.menu_edit);
		ActivityController<NoteEditor> editor = App.open(NoteEditor.class);
		assertEquals("milk", ((EditText) editor.get().findViewById(R.id.note)).getText()
				.toString());
		// NoteView is stopped while the editor covers it, then restarted so it reads the note
		// again.
		view.pause().stop();
		long before = System.currentTimeMillis();
		type(editor, "oat milk");
		view.restart().start().resume();

		assertEquals("oat milk",
				((TextView) view.get().findViewById(R.id.noteView)).getText().toString());
		Cursor c = row(main, note);
		assertEquals("oat milk", c.getString(0));
		// Index 3 is "modified", which the save set to the current time.
		assertTrue(c.getLong(3) >= before);
		c.close();
	}
}
