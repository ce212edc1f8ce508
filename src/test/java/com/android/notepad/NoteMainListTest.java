/*
 * Checks the tabs NoteMainList builds from the label table. A first start adds exactly one default
 * label, and later labels become tabs in key order. Each tab's width is the screen width divided
 * by the tab count, recomputed after a rotation.
 */
package com.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.database.Cursor;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteMainListTest {

	@Test
	public void startShowsTheDefaultTabThenOneTabPerLabelInKeyOrder() {
		NoteMainList main = App.start().get();
		assertEquals(List.of("Default"), App.tabNames(main));
		Cursor c = main.getContentResolver().query(NotePad.NoteLabel.CONTENT_URI,
				NotePad.NoteLabel.PROJECTION, "default_label=1", null, null);
		assertEquals(1, c.getCount());
		c.close();

		App.label("Work");
		App.label("Home");
		NoteMainList again = App.start().get();
		assertEquals(List.of("Default", "Work", "Home"), App.tabNames(again));
		// The first tab's list receives the default label's key, 1, as its note type.
		assertEquals(1, App.list(again).getIntent().getIntExtra(NoteMainList.NOTES_NOTE_TYPE, 0));
	}

	@Test
	public void tabWidthsFollowTheLabelCountAlsoOnRotation() {
		// The first start adds the default label, so with A and B there are three tabs and each
		// width is a third.
		App.start();
		App.label("A");
		App.label("B");
		ActivityController<NoteMainList> controller = App.start();
		NoteMainList main = controller.get();
		TabWidget tabs = main.getTabHost().getTabWidget();
		int portrait = main.getResources().getDisplayMetrics().widthPixels;
		assertEquals(portrait / 3, tabs.getChildAt(2).getLayoutParams().width);

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		int landscape = main.getResources().getDisplayMetrics().widthPixels;
		// Confirms the rotation really changed the width, so the next check is not trivially true.
		assertNotEquals(portrait, landscape);
		assertEquals(landscape / 3, tabs.getChildAt(2).getLayoutParams().width);
	}
}
