/*
 * Loads a note's text into the editor when the intent asks to edit a note, and writes the text
 * back through the content resolver every time the screen pauses. onCreate sets mUri only for an
 * edit, so onPause either updates that row or, for a new note, inserts one carrying the tab's
 * label key. The title column is always derived from the text on save.
 */
package com.android.notepad;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Edits a note (Intent.ACTION_EDIT on the note's uri) or creates one of the "note type" label
 * (Intent.ACTION_INSERT on the notes' uri). The text is saved when the user leaves the editor.
 */
public class NoteEditor extends Activity {

    private static final int MAX_TITLE_LENGTH = 30;

    // The note being edited; null for a new note until it is first saved.
    private Uri mUri;
    private int mNoteType;
    private EditText mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // -1 when the extra is absent; the value is only written when a new note is inserted.
        mNoteType = intent.getIntExtra(NoteMainList.NOTES_NOTE_TYPE, -1);

        setContentView(R.layout.note_editor);
        mText = (EditText) findViewById(R.id.note);

        if (Intent.ACTION_EDIT.equals(intent.getAction())) {
            mUri = intent.getData();
            Cursor c = getContentResolver().query(mUri, new String[] { "note" }, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    mText.setText(c.getString(0));
                }
                c.close();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        String text = mText.getText().toString();
        // A new note that was left empty is not kept.
        if (mUri == null && text.length() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("note", text);
        // The title is the first line, cut to a length that fits a list row.
        String title = text.split("\n", 2)[0];
        values.put("title", title.length() > MAX_TITLE_LENGTH
                ? title.substring(0, MAX_TITLE_LENGTH) : title);
        values.put("modified", System.currentTimeMillis());

        if (mUri == null) {
            values.put("type", mNoteType);
            // Keeping the returned uri makes later pauses of the same editor update this row
            // instead of inserting a second one.
            mUri = getContentResolver().insert(NotePad.Notes.CONTENT_URI, values);
        } else {
            getContentResolver().update(mUri, values, null, null);
        }
    }
}
