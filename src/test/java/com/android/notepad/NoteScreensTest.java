/*
 * Tests NoteView, DeleteNotes and SearchNote as a user reaches them from the main screen. The view
 * helper starts the app, switches tab, taps a row and runs the NoteView that was started. It
 * stores the controller and activity in fields that listed and count reuse, so those two need view
 * or a start first. Notes seeded with type 1 belong to the default label the first start creates.
 */
package com.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteScreensTest {

	private ActivityController<NoteMainList> app;
	private NoteMainList main;

	/** Starts the app on the tab of this index and opens the note of that row in NoteView. */
	private ActivityController<NoteView> view(int tab, int row) {
		app = App.start();
		main = app.get();
		main.getTabHost().setCurrentTab(tab);
		NotesList list = App.list(main);
		// The adapter's item id is the row's _id, which NotesList turns into the note uri.
		list.getListView().performItemClick(null, row, list.getListAdapter().getItemId(row));
		return App.open(NoteView.class);
	}

	private String shown(Activity view) {
		return ((TextView) view.findViewById(R.id.noteView)).getText().toString();
	}

	/** Comes back to the app and lists the notes of the tab of this index. */
	private List<String> listed(int tab) {
		app.pause().resume();
		main.getTabHost().setCurrentTab(tab);
		return App.rows(App.list(main).getListAdapter(), R.id.s_titleItem);
	}

	private int count(String where) {
		Cursor c = main.getContentResolver().query(NotePad.Notes.CONTENT_URI, null, where, null,
				null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void viewShowsTheNoteAndEndsWhenItCanNoLongerBeRead() {
		Uri note = App.note("milk", 1);
		ActivityController<NoteView> view = view(0, 0);
		assertEquals("milk", shown(view.get()));

		main.getContentResolver().delete(note, null, null);
		// Resuming makes NoteView read the note again; with the row gone it finishes.
		view.pause().resume();
		assertTrue(view.get().isFinishing());

		NoteView unread = Robolectric.buildActivity(NoteView.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("content://none/notes/1"))).setup().get();
		assertEquals(unread.getString(R.string.error_message), shown(unread));
	}

	@Test
	public void moveSetsTheChosenLabelAndTheNoteChangesTab() {
		// The default label takes key 1, so Work and Gone get the next two keys.
		App.start();
		int work = App.label("Work");
		int gone = App.label("Gone");
		App.note("milk", 1);
		ActivityController<NoteView> view = view(0, 0);

		App.menu(view.get(), R.string.move_note);
		ListView labels = (ListView) shadowOf(App.dialog()).getView();
		assertEquals(List.of("Default", "Work", "Gone"),
				App.rows(labels.getAdapter(), R.id.s_titleItem));
		// Gone is picked, then deleted before the move is confirmed, so the move is refused with a
		// toast, the note keeps label 1 and NoteView stays open.
		labels.performItemClick(null, 2, 2);
		main.getContentResolver().delete(
				Uri.withAppendedPath(NotePad.NoteLabel.CONTENT_URI, "" + gone), null, null);
		App.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.tab_not_exits), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("type=1"));
		assertFalse(view.get().isFinishing());

		labels.performItemClick(null, 1, 1);
		assertEquals("Move this note to Work?", shadowOf(App.dialog()).getMessage().toString());
		App.press(AlertDialog.BUTTON_POSITIVE);

		assertTrue(view.get().isFinishing());
		assertEquals(1, count("type=" + work));
		// listed resumes the app so both tab lists requery before they are read.
		assertEquals(List.of(), listed(0));
		assertEquals(List.of("milk"), listed(1));
	}

	@Test
	public void deleteAsksThenDeletesTheNote() {
		App.note("milk", 1);
		App.note("bread", 1);
		ActivityController<NoteView> view = view(0, 0);
		// Row 0 depends on the list's newest-first order, so the test reads the shown text instead
		// of assuming which note it is.
		String shown = shown(view.get());

		App.menu(view.get(), R.string.menu_delete);
		assertEquals(view.get().getString(R.string.delete_note_confirm),
				shadowOf(App.dialog()).getMessage().toString());
		// Cancelling leaves both notes in place.
		App.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, count(null));

		App.menu(view.get(), R.string.menu_delete);
		App.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(view.get().isFinishing());
		// The shown text, milk or bread, holds no quote, so it can sit directly in the selection.
		assertEquals(0, count("note='" + shown + "'"));
		assertEquals(1, count(null));
	}

	@Test
	public void deleteNotesDeletesTheTickedNotesOfTheLabel() {
		App.start();
		// Empty is a label with no notes; its tab is used at the end to reach the empty case.
		App.label("Empty");
		App.note("milk", 1);
		App.note("bread", 1);
		App.note("eggs", 1);
		main = App.start().get();
		App.menu(App.list(main), R.string.menu_delete_notes);
		DeleteNotes delete = App.open(DeleteNotes.class).get();

		ListView lv = (ListView) delete.findViewById(R.id.lv);
		List<String> rows = App.rows(lv.getAdapter(), R.id.titleItem);
		assertEquals(3, rows.size());
		// Each row shows a date and time, three spaces, then the note text.
		assertTrue(rows.get(0), rows.get(0).matches("[\\d/:]+   milk"));
		// Done with nothing ticked only shows a toast and deletes nothing.
		delete.findViewById(R.id.btn_done).performClick();
		assertEquals(delete.getString(R.string.delete_alert_no_selected),
				ShadowToast.getTextOfLatestToast());

		// Rows 0 and 2 are ticked, which leaves bread as the only note after the confirmed delete.
		shadowOf(lv).performItemClick(0);
		shadowOf(lv).performItemClick(2);
		delete.findViewById(R.id.btn_done).performClick();
		App.press(AlertDialog.BUTTON_POSITIVE);
		rows = App.rows(lv.getAdapter(), R.id.titleItem);
		assertTrue(rows.toString(), rows.size() == 1 && rows.get(0).endsWith("   bread"));
		assertEquals(1, count(null));
		delete.findViewById(R.id.btn_discard).performClick();
		assertTrue(delete.isFinishing());

		main.getTabHost().setCurrentTab(1);
		App.menu(App.list(main), R.string.menu_delete_notes);
		App.open(DeleteNotes.class);
		// Opening DeleteNotes for a label with no notes shows the empty-list toast.
		assertEquals(main.getString(R.string.delete_empty_item), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchNarrowsAsTypedAndOpensOrPicksTheTappedNote() {
		App.start();
		App.note("milk", 1);
		// label("Work") runs before the note is inserted, so report gets Work's key.
		App.note("report", App.label("Work"));
		App.note("oat milk", 1);
		main = App.start().get();
		App.menu(App.list(main), R.string.menu_search);
		SearchNote search = App.open(SearchNote.class).get();
		ListView slv = (ListView) search.findViewById(R.id.slv);
		// Unfiltered, the search lists every note whatever its label.
		assertEquals(3, slv.getAdapter().getCount());

		((EditText) search.findViewById(R.id.et_search)).setText("milk");
		List<String> rows = App.rows(slv.getAdapter(), R.id.s_titleItem);
		assertEquals(2, rows.size());
		assertTrue(rows.get(1), rows.get(1).endsWith("   oat milk"));
		// SearchNote takes the note from the tapped position: position 1 of the filtered list is
		// notes/3, and of the full list below notes/2, whatever id the click carries.
		slv.performItemClick(null, 1, 1);
		Intent open = App.nextStarted();
		assertEquals(NoteView.class.getName(), open.getComponent().getClassName());
		assertEquals("content://com.google.provider.NotePad/notes/3", open.getDataString());

		// A pick intent on the notes directory type resolves to SearchNote, which then returns the
		// picked uri as its result.
		Intent pick = new Intent(Intent.ACTION_PICK);
		pick.setDataAndType(NotePad.Notes.CONTENT_URI,
				main.getContentResolver().getType(NotePad.Notes.CONTENT_URI));
		assertEquals(SearchNote.class.getName(),
				main.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
		SearchNote picker = Robolectric.buildActivity(SearchNote.class, pick).setup().get();
		ListView all = (ListView) picker.findViewById(R.id.slv);
		all.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("content://com.google.provider.NotePad/notes/2",
				shadowOf(picker).getResultIntent().getDataString());
		assertTrue(picker.isFinishing());
		// Only the picker finishes; the search screen opened earlier stays open.
		assertFalse(search.isFinishing());
	}
}
