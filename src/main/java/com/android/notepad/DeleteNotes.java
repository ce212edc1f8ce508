/*
 * Shows notes in a checkable list, limited to one type when the "type" extra is given, and deletes
 * the ticked ones after a confirmation dialog. getInfoFromDB turns each row into a HashMap holding
 * "_id", "modified", "type" and a "title" buffer of formatted date plus title, and NoteListAdapter
 * draws those maps. Item clicks toggle a row's checkbox and keep deleteId in step with it, and
 * getView reads the same list so that recycled rows show the right state. A confirmed delete
 * builds one OR selection, removes the rows through the content resolver, then reloads the list or
 * finishes when nothing is left.
 */
package com.android.notepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class DeleteNotes extends Activity {
	private NoteListAdapter adapter;
	

	private ListView lv;
	private ArrayList mArrayList;

	LinkedList<StringBuffer> mSelectItemsID = new LinkedList<StringBuffer>();

	int mMode = 0;

	/**
	 * Integer.MAX_VALUE means no type filter, so getInfoFromDB passes a null selection and loads
	 * every note.
	 */
	private int mNoteType = Integer.MAX_VALUE; 


	/**
	 * Created on the first item click and set back to null after each delete, so null and empty
	 * both mean nothing is selected.
	 */
	private ArrayList<Integer> deleteId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_notes);

		mNoteType= getIntent().getIntExtra("type",Integer.MAX_VALUE);

		mArrayList = getInfoFromDB();
		lv = (ListView) findViewById(R.id.lv);

		if (mArrayList.size() == 0) {

			Toast.makeText(this, R.string.delete_empty_item, Toast.LENGTH_SHORT)
					.show();
		}

		adapter = new NoteListAdapter(DeleteNotes.this, mArrayList);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (deleteId == null) {
					deleteId = new ArrayList<Integer>();
				}
				
				// The map stores "_id" as a String read from the cursor, so it is parsed back to
				// an Integer here.
				Integer _id = Integer.parseInt(String.valueOf(((HashMap) parent
						.getItemAtPosition(position)).get("_id")));
				RelativeLayout r = (RelativeLayout) view;
				// Relies on the checkbox being the second child of the delete_item row layout.
				CheckBox checkbox = (CheckBox) r.getChildAt(1);
				
				if (checkbox.isChecked()) {
					checkbox.setChecked(false);
					// Because _id is an Integer object, this calls remove(Object) and drops that
					// id value, not the element at index _id.
					deleteId.remove(_id);
				} else {
					checkbox.setChecked(true);
					deleteId.add(_id);
				}

			}

		});

		// listener for button
		Button btn_ok = (Button) findViewById(R.id.btn_done);
		Button btn_cancel = (Button) findViewById(R.id.btn_discard);

		btn_ok.setText(R.string.menu_delete);
		btn_cancel.setText(R.string.delete_cancel);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deleteId == null || deleteId.size() == 0)
					Toast.makeText(DeleteNotes.this,
							R.string.delete_alert_no_selected,
							Toast.LENGTH_SHORT).show();
				else {
					showIfDeleteNoteAlert();
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void showIfDeleteNoteAlert() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.delete_notes_confirm)
				.setPositiveButton(R.string.okay_action,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteItems();
							}
						})
				.setNegativeButton(R.string.cancel_action,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private void deleteItems() {
	

		StringBuffer strDeleteId = new StringBuffer();
		// For deleteId [3, 7, 9] the loop yields "_id=3 or _id=7 or _id=9", and for a single id
		// "_id=3"; this is only reached with a non-empty list.
		strDeleteId.append("_id=");

		for (int i = 0; i < deleteId.size(); i++) {
			if (i != deleteId.size() - 1) {
				strDeleteId.append(String.valueOf(deleteId.get(i)) + " or _id=");
			} else {
				strDeleteId.append(deleteId.get(i));
			}
		}
		DeleteNotes.this.getContentResolver().delete(
				NotePad.Notes.CONTENT_URI, strDeleteId.toString(), null);
		System.out.println(strDeleteId.toString());

		// Reloads with a new adapter so the removed rows disappear; with no notes left the screen
		// closes.
		mArrayList = getInfoFromDB();
		if (mArrayList.size() > 0) {
			adapter = new NoteListAdapter(DeleteNotes.this, mArrayList);
			lv.setAdapter(adapter);
		} else {
			finish();
		}

		// Resetting the selection makes every row in the new list start unchecked.
		if (deleteId != null) {
			deleteId.clear();
			deleteId = null;	
		}
	}

	class NoteListAdapter extends BaseAdapter {
		private final Context mContext;

		private LayoutInflater mInflater = null;

		private ArrayList mList = null;

		NoteListAdapter(Context context, ArrayList list) {
			super();
			this.mContext = context;
			mList = list;
			this.mInflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public int getCount() {
			return this.mList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids; the click handler reads the real _id from the row map
			// instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Recycled rows keep their old checkbox state, so it is set again below from
				// deleteId on every call.
				convertView = mInflater.inflate(R.layout.delete_item, null);
			}

			HashMap map = (HashMap) getItem(position);
			StringBuffer title = (StringBuffer) map.get("title");
			String idstr = (String) map.get("_id");
			TextView tv = (TextView) convertView.findViewById(R.id.titleItem);
			CheckBox cb = (CheckBox) convertView
					.findViewById(R.id.mark_item_checkbox);

			if (tv != null) {
				tv.setText(title);
			}

			if (cb != null) {
				if (deleteId != null
						&& deleteId.contains(Integer.parseInt(String
								.valueOf(idstr)))) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
			}
			return convertView;
		}
	}

	public ArrayList getInfoFromDB() {
		ArrayList list = new ArrayList();
		// Rows come sorted by _id; when filtered, the selection is "type =?" with mNoteType as its
		// single argument.
		Cursor cursor = this.getContentResolver().query(NotePad.Notes.CONTENT_URI,
				new String[] { NotePad.Notes._ID, "title",
						"note", "created",
						"modified", "type" },
				
                (mNoteType == Integer.MAX_VALUE ?  null:"type =? "),
                (mNoteType == Integer.MAX_VALUE ?  null:new String[] { String.valueOf(mNoteType) }), NotePad.Notes._ID);

		while (cursor.moveToNext()) {
			HashMap item = new HashMap();
			item.put("_id",
					cursor.getString(cursor.getColumnIndex(NotePad.Notes._ID)));
			item.put("modified",
					cursor.getString(cursor
							.getColumnIndex("modified")));

			item.put("type", cursor.getString(cursor
					.getColumnIndex("type")));
			StringBuffer noteItem = new StringBuffer();

			int nColumnIdx = cursor.getColumnIndex("modified");
			Settings.System.getString(getContentResolver(),
					Settings.System.DATE_FORMAT);

			// Notes changed today show the 24-hour time, others the locale date; either way three
			// spaces separate it from the title.
			if (DateUtils.isToday(cursor.getLong(nColumnIdx))) 
			{
				int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR;
				String date = DateUtils.formatDateTime(this, cursor.getLong(nColumnIdx), flags); 
				
				noteItem.append(date);
				noteItem.append("   ");
			} else {
				
				String date = DateFormat.getDateFormat(this).format(cursor.getLong(nColumnIdx));
                
				noteItem.append(date);
				noteItem.append("   ");
			}

			nColumnIdx = cursor.getColumnIndex("title");
			
			noteItem.append(cursor.getString(nColumnIdx));
			// Stored as a StringBuffer; getView casts it back before setting the text.
			item.put("title", noteItem);

			list.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

}
