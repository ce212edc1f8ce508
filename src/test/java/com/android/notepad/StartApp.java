/*
 * Runs the app in one Robolectric test by resolving the package's launch intent and building that
 * activity from it. It then prints the tab state and the note list shown in the current tab.
 */
package com.android.notepad;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: launches the manifest's launcher activity, NoteMainList, in Robolectric, its
 * host, and prints what it shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Returns null when no launcher activity is declared, and the next statement would then
		// throw a NullPointerException.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.android.notepad");
		// asSubclass throws ClassCastException if the launcher is not a NoteMainList. setup()
		// drives the activity through create, start, resume and visible before get() returns it.
		NoteMainList main = (NoteMainList) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(NoteMainList.class),
				launch).setup().get();
		System.out.println("Started " + main.getLocalClassName() + ", tabs: " + App.tabNames(main)
				+ ", current tab: " + main.getTabHost().getCurrentTabTag());
		NotesList list = App.list(main);
		// Prints -1 when the tab's intent has no label extra.
		System.out.println("The current tab runs " + list.getLocalClassName() + " listing "
				+ list.getListAdapter().getCount() + " notes of label key "
				+ list.getIntent().getIntExtra(NoteMainList.NOTES_NOTE_TYPE, -1));
	}
}
