/*
 * Builds one tab per row of the note label table, and each tab launches NotesList with the label
 * key and, for default labels, a flag as extras. When the table is empty, onCreate first inserts a
 * default label, and the first row's tab is always named with the localized default label string.
 * The static handler returned by getHandler accepts messages that rebuild the tabs, delete a label
 * with its notes, or rename the current label. Each rebuild clears all tabs, queries the label
 * table again, and has setScrollView size the tabs from the screen width and the label count.
 */
package com.android.notepad;

import android.app.TabActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteMainList extends TabActivity implements
		TabHost.OnTabChangeListener {

	/**
	 * Extra key that carries the label key to each tab's activity.
	 */
	static public String NOTES_NOTE_TYPE = "note type";
	static public String NOTE_LABEL_DEFAULT = "default_label";

	public static TabHost mTabHost;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getHandler returns null while no instance is
	 * alive.
	 */
	public static Handler mHandler;
	
	private int mScreenWidth = 0;

	@Override
	protected void onCreate(Bundle icicle) {

		int firstDefaultLabel = 0;

		super.onCreate(icicle);
			
		setContentView(R.layout.tab_list_activity);

		mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(this);
		mHandler = new LabelHandler();
		
		Cursor c = getContentResolver().query(NotePad.NoteLabel.CONTENT_URI,
					NotePad.NoteLabel.PROJECTION, null, null, null);

		// For an empty table a default label flagged 1 is inserted, and its id is taken from the
		// last path segment of the returned URI, e.g. ".../notelabel/1" gives 1.
		if (c.getCount() <= 0) {
			ContentValues value = new ContentValues();
			value.put("name", getString(R.string.default_label));
			value.put("default_label", 1);
			Uri uri = getContentResolver().insert(NotePad.NoteLabel.CONTENT_URI, value);
			String[] array = uri.toString().split("/");
			int id = Integer.valueOf(array[array.length - 1]);
			createNewTab(getString(R.string.default_label), id, 1);
		} else {
			while (c.moveToNext()) {
				int iKey = c.getInt(0);
				String name = null;
				// Only the first row's stored name is replaced by the localized default label
				// string.
				if (firstDefaultLabel == 0) {
					name = getString(R.string.default_label);
					firstDefaultLabel++;
				} else {
					name = c.getString(1);
				}
				int defaultLabel = c.getInt(2);
				createNewTab(name, iKey, defaultLabel);
			}
		}
		// Must run after the tabs are added, since it resizes the existing tab widget children.
		setScrollView(c);
		c.close();
		mTabHost.setCurrentTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler = null;
	}
	

	@Override
	public void onTabChanged(String tabId) {
		if (getTabHost().getCurrentTab() != 0) {
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Screen width changes on rotation, so tab widths are computed again.
		Cursor c = getContentResolver().query(NotePad.NoteLabel.CONTENT_URI,
				NotePad.NoteLabel.PROJECTION, null, null, null);
		
		setScrollView(c);
        c.close();
		super.onConfigurationChanged(newConfig);
	}
	

	public static Handler getHandler() {
		return mHandler;
		}

	private void createNewTab(String name, int key, int defaultLabel) {

		Intent intent = new Intent("com.android.notePad.notelist.start");
		intent.setClass(this, NotesList.class);

		if (defaultLabel != 0) {
			intent.putExtra(NOTE_LABEL_DEFAULT, true);
		}
		intent.putExtra(NOTES_NOTE_TYPE, key);

		mTabHost.addTab(mTabHost.newTabSpec(name).setIndicator(name)
				.setContent(intent));

	}
	

	private void deleteCurrentTab(int labelKey) {

		Uri uri = ContentUris.withAppendedId(NotePad.NoteLabel.CONTENT_URI, labelKey);
		getContentResolver().delete(uri, null, null);
		// Removes the notes whose type equals the label key, then rebuilds the tabs from the
		// remaining labels.
		getContentResolver().delete(NotePad.Notes.CONTENT_URI, "type=?",
				new String[] { String.valueOf(labelKey) });

        resetTab();

	}

	private void resetTab() {
		getTabHost().clearAllTabs();
    	recreateAllLabels();
		
	}
	
	private void recreateAllLabels() {
		int firstDefaultLabel = 0;
		
		// Inflates the layout again and calls setup before tabs are added anew.
		setContentView(R.layout.tab_list_activity);
		
		mTabHost = getTabHost();
		mTabHost.setup();
		
		mTabHost.setOnTabChangedListener(this);
		
		Cursor c = getContentResolver().query(NotePad.NoteLabel.CONTENT_URI,
			NotePad.NoteLabel.PROJECTION, null, null, null);

     while (c.moveToNext()) {
     	int iKey = c.getInt(0);
     	String name = null;
     	if (firstDefaultLabel == 0) {
     	
     		name = getString(R.string.default_label);
     		firstDefaultLabel++;
     	} else {
     	
     		name = c.getString(1);
     	}
     	
     	int defaultLabel = c.getInt(2);
     	createNewTab(name, iKey, defaultLabel);
     }
     setScrollView(c);
     c.close();
				
	}
	
	private void renameCurrentLabel(String newName) {

		// Names must be non-empty and match this character class; any other name only shows a
		// toast.
		String regexStr = "^[0-9a-zA-Z\u4e00-\u9fa5]+$";

		Pattern p = Pattern.compile(regexStr);

		Matcher m = p.matcher(newName);

		boolean valid = m.matches();

		if (!valid) {

			Toast.makeText(NoteMainList.this, R.string.invalid_name,
					Toast.LENGTH_SHORT).show();
		} else {
			getTabHost().getCurrentTabTag();

			Cursor c = getContentResolver().query(NotePad.NoteLabel.CONTENT_URI,
					NotePad.NoteLabel.PROJECTION, null, null, null);

				// A countdown from tab index plus one; for tab 2, iTab is 3, so rows 0 to 2 each
				// overwrite labelKey and the loop ends holding row 2's key.
				int iTab = getTabHost().getCurrentTab() + 1;
				int labelKey = -1;
				
				// Tab 0 holds the default label, which cannot be renamed.
				if (getTabHost().getCurrentTab() == 0) {
					
					Toast.makeText(NoteMainList.this,
							R.string.rename_default_label_alert,
							Toast.LENGTH_SHORT).show();
				} else {

					// keeps the key of the row at the current tab index,
					// or of the last row if there are fewer rows
					while (c.moveToNext()) {
						if (iTab-- > 0) {
							labelKey = c.getInt(0); // key index value;
						}
					}

					SQLiteOpenHelper dbHelper = new
					NotePadProvider.LabelDataBaseHelper(NoteMainList.this);
					SQLiteDatabase db = dbHelper.getWritableDatabase();

					String execString = "UPDATE notelabel SET name = "+"'"+newName+"'"+" WHERE key = "+labelKey+";";
					
					db.execSQL(execString);
					db.close();
					
					HorizontalScrollView horiScrollView = (HorizontalScrollView) findViewById(R.id.hori_scroll);  
					// Saves the scroll offset before the rebuild and restores it afterwards
					// through setScrollFocus.
					int x = horiScrollView.getScrollX();  

					resetTab();
					
					setScrollFocus(x);
				}
				c.close();
		}
	}
	
	public void setScrollView(Cursor c) {
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				mScreenWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
		// More than three labels get a quarter screen each so the row scrolls, e.g. 270 px each on
		// a 1080 px screen; three get a third, two a half, and a single tab keeps its width.
		if (c.getCount() > 3) {
			for (int i = 0; i < c.getCount(); i++) {
				mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = mScreenWidth / 4;
			}
		} else if (c.getCount() == 3) {
			for (int i = 0; i < c.getCount(); i++) {
				mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = mScreenWidth / 3;
			}
		} 
			else if (c.getCount() == 2) {
			for (int i = 0; i < c.getCount(); i++) {
				mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = mScreenWidth / 2;
		}
	}
	}	
	
	public void setScrollFocus(final int x) {
		final HorizontalScrollView horiScrollView = (HorizontalScrollView) findViewById(R.id.hori_scroll);

		// The 100 ms delay lets the rebuilt tabs lay out before the scroll runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				horiScrollView.smoothScrollTo(x, 0);
			}

		}, 100);
	}


/**
 * msg.arg1 carries the label key for case 1 and msg.obj the new name for case 3.
 */
public class LabelHandler extends Handler {
	@Override
	public void handleMessage (Message msg) {
		int tabKey = msg.arg1;

		switch (msg.what) {
		case 0:
			recreateAllLabels();
        	// Selects the newest tab and scrolls by one quarter width per tab, e.g. 6 tabs on a
        	// 1080 px screen scroll to 1620.
        	int i = getTabHost().getTabWidget().getChildCount();
			mTabHost.setCurrentTab(i-1);
			
			setScrollFocus(mScreenWidth*i/4);
			break;
		case 1:
			deleteCurrentTab(tabKey);
			break;
		case 2:
			recreateAllLabels();
			break;
		case 3:
			String name = (String)msg.obj;
			// Renaming rebuilds every tab, so the current index is saved and selected again
			// afterwards.
			int index = getTabHost().getCurrentTab();
			renameCurrentLabel(name);
			mTabHost.setCurrentTab(index);
			break;
		default:
			break;
			
		}
	}
}
}
