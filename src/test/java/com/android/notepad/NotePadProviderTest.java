/*
 * Exercises the provider through the application's resolver. For labels it checks key order and
 * the row-id uris used by update, query and delete. For notes it checks the insert time stamps, a
 * type filter combined with a single-row uri, and bulk delete by selection.
 */
package com.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotePadProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication()
			.getContentResolver();

	private List<String> column(Uri uri, String column, String where, String... args) {
		// With no args the varargs array is empty, which the provider's args() treats like null.
		Cursor c = resolver.query(uri, new String[] { column }, where, args, null);
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) {
			values.add(c.getString(0));
		}
		c.close();
		return values;
	}

	@Test
	public void labelsComeBackInKeyOrderAndSingleRowUrisTouchOneRow() {
		// No screen is started, so these two are the only labels in the table.
		int work = App.label("Work");
		int home = App.label("Home");
		assertEquals(List.of("Work", "Home"), column(NotePad.NoteLabel.CONTENT_URI, "name", null));
		assertEquals(List.of(String.valueOf(work), String.valueOf(home)),
				column(NotePad.NoteLabel.CONTENT_URI, "key", null));

		Uri homeUri = ContentUris.withAppendedId(NotePad.NoteLabel.CONTENT_URI, home);
		ContentValues rename = new ContentValues();
		rename.put("name", "House");
		assertEquals(1, resolver.update(homeUri, rename, null, null));
		assertEquals(List.of("House"), column(homeUri, "name", null));
		assertEquals(1, resolver.delete(homeUri, null, null));
		assertEquals(List.of("Work"), column(NotePad.NoteLabel.CONTENT_URI, "name", null));
	}

	@Test
	public void notesAreDatedOnInsertAndFilteredByType() {
		long before = System.currentTimeMillis();
		Uri first = App.note("milk", 1);
		App.note("bread", 1);
		App.note("report", 2);
		Cursor c = resolver.query(first, new String[] { "created", "modified" }, null, null, null);
		assertTrue(c.moveToFirst());
		// The provider stamps both columns with one instant when neither is given.
		assertTrue(c.getLong(0) >= before && c.getLong(1) == c.getLong(0));
		c.close();
		assertEquals("vnd.android.cursor.item/vnd.google.note", resolver.getType(first));
		// The selection becomes "_id=? AND (type=?)" with the args {"1", "1"}.
		assertEquals(List.of("milk"), column(first, "note", "type=?", "1"));

		ContentValues edit = new ContentValues();
		edit.put("note", "oat milk");
		assertEquals(1, resolver.update(first, edit, null, null));
		assertEquals(List.of("oat milk", "bread"),
				column(NotePad.Notes.CONTENT_URI, "note", "type=?", "1"));

		assertEquals(2, resolver.delete(NotePad.Notes.CONTENT_URI, "type=?", new String[] { "1" }));
		assertEquals(List.of("report"), column(NotePad.Notes.CONTENT_URI, "note", null));
		// The row is already gone, so the single-row delete matches nothing.
		assertEquals(0, resolver.delete(first, null, null));
	}
}
