/*
 * Lists one tab's notes, filtered by the label key passed in the intent and newest first, and maps
 * the options menu to note and label actions. Note actions start other screens with the label key
 * attached. Adding a label writes the row here, while renaming and deleting are only posted as
 * messages to NoteMainList's handler, which owns the tabs. The adapter starts without a cursor and
 * gets a fresh one on each resume.
 */
package com.android.notepad;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The content of one tab: lists the notes of one label (the "note type" extra holds its key) and
 * offers the note and label jobs in its menu. Label changes are sent to NoteMainList's handler.
 */
public class NotesList extends ListActivity {

	/**
	 * The cursor adapter needs the _id column, which also supplies the id handed to
	 * onListItemClick.
	 */
	private static final String[] PROJECTION = { "_id", "title" };

	private int mNoteType;
	private boolean mDefaultLabel;
	private SimpleCursorAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mNoteType = getIntent().getIntExtra(NoteMainList.NOTES_NOTE_TYPE, -1);
		// False when absent, so the delete-label item is offered unless the intent marks this as
		// the default label.
		mDefaultLabel = getIntent().getBooleanExtra(NoteMainList.NOTE_LABEL_DEFAULT, false);

		mAdapter = new SimpleCursorAdapter(this, R.layout.search_item, null,
				new String[] { "title" }, new int[] { R.id.s_titleItem }, 0);
		setListAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requeried on every return, so new, edited, moved and deleted notes show.
		mAdapter.changeCursor(getContentResolver().query(NotePad.Notes.CONTENT_URI, PROJECTION,
				"type=?", new String[] { String.valueOf(mNoteType) }, "modified DESC"));
	}

	@Override
	protected void onDestroy() {
		// Swapping in null closes the last cursor before the screen goes.
		mAdapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, NoteView.class);
		// The id is the row's _id, so the uri names exactly the tapped note.
		intent.setData(ContentUris.withAppendedId(NotePad.Notes.CONTENT_URI, id));
		intent.putExtra(NoteMainList.NOTES_NOTE_TYPE, mNoteType);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 6 are the cases in onOptionsItemSelected; the two must stay in step.
		menu.add(0, 1, 0, R.string.menu_insert)
		.setShortcut('3', 'a')
		.setIcon(android.R.drawable.ic_menu_add);

		menu.add(0, 2, 0, R.string.menu_delete_notes)
		.setIcon(android.R.drawable.ic_menu_delete);

		menu.add(0, 3, 0, R.string.menu_search)
		.setIcon(android.R.drawable.ic_menu_search);

		menu.add(0, 4, 0, R.string.menu_new_label)
		.setIcon(android.R.drawable.ic_menu_add);

		menu.add(0, 5, 0, R.string.menu_rename_label)
		.setIcon(android.R.drawable.ic_menu_edit);

		// The default label is never deleted.
		if (!mDefaultLabel) {
			menu.add(0, 6, 0, R.string.menu_delete_label)
			.setIcon(android.R.drawable.ic_menu_delete);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			Intent insert = new Intent(Intent.ACTION_INSERT, NotePad.Notes.CONTENT_URI);
			insert.setClass(this, NoteEditor.class);
			insert.putExtra(NoteMainList.NOTES_NOTE_TYPE, mNoteType);
			startActivity(insert);
			break;
		case 2:
			// DeleteNotes gets the label key under the extra "type", not under NOTES_NOTE_TYPE.
			startActivity(new Intent(this, DeleteNotes.class).putExtra("type", mNoteType));
			break;
		case 3:
			startActivity(new Intent(this, SearchNote.class));
			break;
		case 4:
			askLabelName(4);
			break;
		case 5:
			askLabelName(5);
			break;
		case 6:
			new AlertDialog.Builder(this)
					.setMessage(R.string.delete_label_confirm)
					.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Message 1 carries the label key in arg1; the label itself is removed
							// by NoteMainList, not here.
							sendToMainList(1, mNoteType, null);
						}
					})
					.setNegativeButton(R.string.cancel_action, null).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks for a label name; menu item 4 adds a label with it, 5 renames the current one.
	 */
	private void askLabelName(final int itemId) {
		final EditText name = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle(R.string.label_name)
				.setView(name)
				.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String newName = name.getText().toString();
						if (itemId == 5) {
							// NoteMainList checks the name and the default tab itself.
							sendToMainList(3, 0, newName);
						} else {
							// The new label takes the next key from the provider; message 0 is
							// sent after the insert, so the row already exists when NoteMainList
							// acts on it.
							ContentValues value = new ContentValues();
							value.put("name", newName);
							value.put("default_label", 0);
							getContentResolver().insert(NotePad.NoteLabel.CONTENT_URI, value);
							sendToMainList(0, 0, null);
						}
					}
				})
				.setNegativeButton(R.string.cancel_action, null).show();
	}

	private void sendToMainList(int what, int arg1, Object obj) {
		// The handler is null once NoteMainList is destroyed.
		Handler handler = NoteMainList.getHandler();
		if (handler != null) {
			// arg2 is always 0; the message is dropped silently when no handler exists.
			handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
		}
	}
}
