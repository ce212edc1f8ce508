/*
 * Serves the notes and label tables through four uri patterns, each routed by its matcher code to
 * a table name and to the writable database of one of two helpers. For single-row uris, where and
 * args prepend the row-id test and its value to the caller's selection, so query, update and
 * delete share one path. Insert accepts only the collection uris, stamps new notes with times, and
 * returns the row uri. Every change notifies observers of the uri it was made on.
 */
package com.android.notepad;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Provides access to the notes and to the note labels. Each table lives in its own database, with
 * its own helper, so that NoteView and NoteMainList can open them to run their own SQL.
 */
public class NotePadProvider extends ContentProvider {

	private static final String AUTHORITY = "com.google.provider.NotePad";

	/**
	 * The codes are ordered so table() can split them: codes up to NOTE_ID are notes, higher ones
	 * labels.
	 */
	private static final int NOTES = 1;
	private static final int NOTE_ID = 2;
	private static final int LABELS = 3;
	private static final int LABEL_ID = 4;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, "notes", NOTES);
		sUriMatcher.addURI(AUTHORITY, "notes/#", NOTE_ID);
		sUriMatcher.addURI(AUTHORITY, "notelabel", LABELS);
		sUriMatcher.addURI(AUTHORITY, "notelabel/#", LABEL_ID);
	}

	/**
	 * Opens one database that holds one table, created by the given statement.
	 */
	private static class TableHelper extends SQLiteOpenHelper {
		/**
		 * Run once, from onCreate, when the database file is first made.
		 */
		private final String mCreate;

		TableHelper(Context context, String name, String create) {
			super(context, name, null, 1);
			mCreate = create;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(mCreate);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * The notes table. "modified" and "created" are epoch milliseconds, "type" is the key of the
	 * note's label.
	 */
	public static class DatabaseHelper extends TableHelper {
		public DatabaseHelper(Context context) {
			super(context, "note_pad.db", "CREATE TABLE notes (_id INTEGER PRIMARY KEY,"
					+ " title TEXT, note TEXT, created INTEGER, modified INTEGER, type INTEGER);");
		}
	}

	/**
	 * The notelabel table. "key" is the row id, so an insert returns .../notelabel/<key>.
	 */
	public static class LabelDataBaseHelper extends TableHelper {
		public LabelDataBaseHelper(Context context) {
			super(context, "note_label.db", "CREATE TABLE notelabel (key INTEGER PRIMARY KEY,"
					+ " name TEXT, default_label INTEGER);");
		}
	}

	private DatabaseHelper mNotesHelper;
	private LabelDataBaseHelper mLabelHelper;

	@Override
	public boolean onCreate() {
		mNotesHelper = new DatabaseHelper(getContext());
		mLabelHelper = new LabelDataBaseHelper(getContext());
		return true;
	}

	/**
	 * An unmatched uri (NO_MATCH) throws here, and query, delete and update all call this before
	 * table(), so they never reach a table with it.
	 */
	private SQLiteDatabase database(int match) {
		switch (match) {
		case NOTES:
		case NOTE_ID:
			return mNotesHelper.getWritableDatabase();
		case LABELS:
		case LABEL_ID:
			return mLabelHelper.getWritableDatabase();
		default:
			throw new IllegalArgumentException("Unknown URI");
		}
	}

	private static String table(int match) {
		// Depends on the code order above; NO_MATCH would also give "notes", but database() has
		// already thrown for it.
		return match <= NOTE_ID ? "notes" : "notelabel";
	}

	/**
	 * Narrows the caller's selection to the row of a single-row uri; see args.
	 */
	private static String where(int match, String selection) {
		if (match != NOTE_ID && match != LABEL_ID) {
			return selection;
		}
		String row = match == NOTE_ID ? "_id=?" : "key=?";
		// Example: notes/5 with the selection "type=1" gives "_id=? AND (type=1)"; the parentheses
		// keep an OR in the caller's selection from escaping the row test.
		return TextUtils.isEmpty(selection) ? row : row + " AND (" + selection + ")";
	}

	/**
	 * The caller's selection args, after the row id of a single-row uri.
	 */
	private static String[] args(int match, Uri uri, String[] selectionArgs) {
		if (match != NOTE_ID && match != LABEL_ID) {
			return selectionArgs;
		}
		// Example: notes/5 with args {"1"} gives {"5", "1"}, matching the order of the ? marks
		// built by where(); null or empty args give {"5"}.
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = uri.getLastPathSegment();
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = sUriMatcher.match(uri);
		SQLiteDatabase db = database(match);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table(match));
		// Labels come back in key order, which the tabs follow.
		if (TextUtils.isEmpty(sortOrder) && match >= LABELS) {
			sortOrder = "key";
		}
		Cursor c = qb.query(db, projection, where(match, selection),
				args(match, uri, selectionArgs), null, null, sortOrder);
		// Lets the cursor's observers hear the notifyChange calls made on this uri.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Label uris have no type here and get null.
		switch (sUriMatcher.match(uri)) {
		case NOTES:
			return "vnd.android.cursor.dir/vnd.google.note";
		case NOTE_ID:
			return "vnd.android.cursor.item/vnd.google.note";
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		int match = sUriMatcher.match(uri);
		if (match != NOTES && match != LABELS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The copy lets the time stamps be added without changing the caller's object.
		ContentValues values = new ContentValues(initialValues);
		if (match == NOTES) {
			Long now = Long.valueOf(System.currentTimeMillis());
			// A caller's own created or modified value is kept; otherwise both get the same
			// instant, so a new note starts with modified equal to created.
			if (!values.containsKey("created")) {
				values.put("created", now);
			}
			if (!values.containsKey("modified")) {
				values.put("modified", now);
			}
		}
		long rowId = database(match).insert(table(match), null, values);
		// SQLiteDatabase.insert returns -1 when the row could not be written.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		Uri rowUri = ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int match = sUriMatcher.match(uri);
		// A single-row uri whose row is gone matches nothing and returns 0.
		int count = database(match).delete(table(match), where(match, where),
				args(match, uri, whereArgs));
		// Observers are notified even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int match = sUriMatcher.match(uri);
		int count = database(match).update(table(match), values, where(match, where),
				args(match, uri, whereArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
