/*
 * Searches notes by their body text and lists the matches by modified date and title, letting the
 * user open one or hand it back to a caller. onCreate loads every note through getItems with an
 * empty condition. Each edit of the search box calls getItems again and installs a fresh
 * SimpleAdapter, and onResume repeats the query with the current text. getItems turns each
 * provider row into a map: "title" holds the display text, and the click handler parses "_id" and
 * "type" back to open or return the note.
 */
package com.android.notepad;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchNote extends Activity {

    private ListView lv;
    private EditText et_search;
    /**
     * Built once in onCreate over the full, unfiltered list, and put back on the list view
     * whenever the search box becomes empty.
     */
    private SimpleAdapter adapter;
    /**
     * Holds the rows last returned by getItems; each search and each resume replaces it.
     */
    private ArrayList mArrayList;
    private SimpleAdapter mSearchAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_note);
        // An empty condition becomes the pattern "%%", which matches every note whose body is not
        // null; a null from getItems means the query threw, so an empty list is used instead.
        mArrayList = getItems("");
        if (mArrayList == null) {
            mArrayList = new ArrayList();
        }
        lv = (ListView) this.findViewById(R.id.slv);
        if (mArrayList.size() == 0) {
            Toast.makeText(this, R.string.delete_empty_item, Toast.LENGTH_SHORT).show();
        }
         adapter = new SimpleAdapter(this, mArrayList, R.layout.search_item,
                new String[]{"title"}, new int[]{R.id.s_titleItem});
        lv.setAdapter(adapter);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.requestFocus();
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole box text rather than the changed slice s, so the query always
                // uses the complete search term.
                String condition = et_search.getText().toString();
                if(condition.equals("")){
                	lv.setAdapter(adapter);
                }
                // Each keystroke runs a new provider query on the main thread and wraps the result
                // in a new adapter.
                mArrayList = getItems(condition);
                if (mArrayList != null) {
                    SimpleAdapter adapter = new SimpleAdapter(SearchNote.this, mArrayList,
                            R.layout.search_item, new String[]{"title"}, new int[]{R.id.s_titleItem});
                    lv.setAdapter(adapter);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is a map built by getItems, where "_id" and "type" were stored as
                // strings, so both are parsed back to integers here.
                HashMap item = (HashMap) parent.getItemAtPosition(position);
                Integer itemId = Integer.parseInt(String.valueOf(item.get("_id")));
                Integer itemType = Integer.parseInt(String.valueOf(item.get("type")));
                Uri uri = ContentUris.withAppendedId(NotePad.Notes.CONTENT_URI, itemId);
                final String action = getIntent().getAction();
                // When started to pick a note, it returns the note URI (for example the notes URI
                // with /7 appended for id 7) and closes; otherwise it opens NoteView with the note
                // type as an extra.
                if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
                    setResult(RESULT_OK, (new Intent()).setData(uri));
                    finish();
                } else {
                    // Launch activity to view/edit the currently selected item
                	Intent intent = new Intent(SearchNote.this, NoteView.class);
                	intent.setData(uri);
                	intent.putExtra(NoteMainList.NOTES_NOTE_TYPE, itemType);
                	startActivity(intent);
                }
            }
        });
		// The base LengthFilter caps the box at 40960 characters, and this override only adds a
		// toast. If the box holds 40950 characters and 20 are pasted, the toast shows and super
		// keeps only the first 10.
		InputFilter[] filter = { new InputFilter.LengthFilter(40960) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				if (!source.equals("") && (source.length() + dest.length() > 40960)) {
					Toast.makeText(SearchNote.this,
							R.string.message_Edittext_length_too_long,
							Toast.LENGTH_SHORT).show();
				}
				return super.filter(source, start, end, dest, dstart, dend);
			}
		} };
		et_search.setFilters(filter);
	}



	@Override
	protected void onResume() {
		super.onResume();
        // Rerunning the query with the current text makes notes edited or deleted in NoteView show
        // their new state on return.
        String condition = et_search.getText().toString();
        mArrayList = getItems(condition);
        if (mArrayList != null) {
            mSearchAdapter = new SimpleAdapter(SearchNote.this, mArrayList,
                    R.layout.search_item, new String[]{"title"}, new int[]{R.id.s_titleItem});
            lv.setAdapter(mSearchAdapter);
            et_search.requestFocus();
        }
	}
	
    /**
     * get notes items from database
     */
    public ArrayList getItems(String condition) {
        ArrayList list = null;
        try {
            list = new ArrayList();
            Cursor cursor = getContentResolver().query(NotePad.Notes.CONTENT_URI,
                    new String[]{"_id", "title", "note", "created", "modified", "type"}, "note like ?", new String[]{"%" + condition + "%"}, "_id");
            while (cursor.moveToNext()) {
                HashMap item = new HashMap();
                item.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                item.put("modified", cursor.getString(cursor.getColumnIndex("modified")));
                item.put("type", cursor.getString(cursor.getColumnIndex("type")));
                StringBuffer noteItem = new StringBuffer();
                int modifiedDateColumn = cursor.getColumnIndex("modified");
                Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT);
                // Treats modified as epoch milliseconds. A note changed today shows only its time,
                // such as "3:05 PM"; older ones show the locale's short date.
                if (DateUtils.isToday(cursor.getLong(modifiedDateColumn))) {
                    int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM;
                    CharSequence modifiedDateTimeString = DateUtils.formatDateTime(this, cursor.getLong(modifiedDateColumn), flags);
                    noteItem.append(modifiedDateTimeString);
                    noteItem.append("   ");
                } else {
                    CharSequence modifiedDateString = DateFormat.getDateFormat(this).format(cursor.getLong(modifiedDateColumn));
                    noteItem.append(modifiedDateString);
                    noteItem.append("   ");
                }
                int titleColumn = cursor.getColumnIndex("title");
                noteItem.append(cursor.getString(titleColumn));
                // The StringBuffer joins the date, three spaces and the title, for example "3:05
                // PM   Groceries", and SimpleAdapter shows it through toString.
                item.put("title", noteItem);
                list.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            list = null;
            e.printStackTrace();
        }
        return list;
    }
}
