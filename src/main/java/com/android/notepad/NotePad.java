package com.android.notepad;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Convenience definitions for NotePadProvider
 */
public final class NotePad {
	/**
	 * Constants only; never instantiated.
	 */
	private NotePad() {
	}

	/**
	 * Notes table
	 */
	public static final class Notes implements BaseColumns {
		private Notes() {
		}

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.google.provider.NotePad/notes");
	}

	/**
	 * Notelabel table
	 */
	public static final class NoteLabel implements BaseColumns {
		/**
		 * NoteMainList reads PROJECTION by position (0 key, 1 name, 2 default_label), so the
		 * column order must stay.
		 */
		private NoteLabel() {
		}

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.google.provider.NotePad/notelabel");

		/**
		 * The projection for labels
		 */
		public static final String[] PROJECTION = { "key",
		"name", "default_label" };
	}


}
