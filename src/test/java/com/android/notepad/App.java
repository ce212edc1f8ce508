/*
 * Drives the app the way a user would for the Robolectric tests, and seeds the provider directly.
 * Screens the app starts are taken from the application's record of started intents and run with
 * open, so each open consumes the next recorded intent. dialog and press act on the latest alert
 * dialog, and press idles the main looper so handler messages posted by the click are handled
 * before the test goes on.
 */
package com.android.notepad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Adapter;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests do as a user: start the app, open menus, answer dialogs, read lists.
 */
class App {

	static ActivityController<NoteMainList> start() {
		return Robolectric.buildActivity(NoteMainList.class).setup();
	}

	/** The NotesList that NoteMainList runs in its current tab. */
	static NotesList list(NoteMainList main) {
		// The current tab's tag is the id under which the local activity manager holds that tab's
		// activity.
		return (NotesList) main.getLocalActivityManager()
				.getActivity(main.getTabHost().getCurrentTabTag());
	}

	static List<String> tabNames(NoteMainList main) {
		TabWidget tabs = main.getTabHost().getTabWidget();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			names.add(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title))
					.getText().toString());
		}
		return names;
	}

	/** The options menu's item with this title, or null. */
	static MenuItem item(Activity activity, int title) {
		// A fresh menu is built on every call, so the items reflect the activity's current state,
		// such as whether the delete-label item is shown.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			// Items are matched by their title text; when none matches, null is returned and
			// menu() would pass that null on.
			if (menu.getItem(i).getTitle().equals(activity.getString(title))) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	static void menu(Activity activity, int title) {
		activity.onOptionsItemSelected(item(activity, title));
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the dialog on screen and lets posted messages run. */
	static void press(int whichButton) {
		dialog().getButton(whichButton).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the screen that the app started last. */
	static <T extends Activity> ActivityController<T> open(Class<T> screen) {
		return Robolectric.buildActivity(screen, nextStarted()).setup();
	}

	static int label(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("default_label", 0);
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(NotePad.NoteLabel.CONTENT_URI, values);
		// The last path segment of the returned uri is the new label's key.
		return Integer.parseInt(uri.getLastPathSegment());
	}

	static Uri note(String text, int type) {
		ContentValues values = new ContentValues();
		// The title is set to the whole text, unlike the editor, which derives it from the first
		// line.
		values.put("title", text);
		values.put("note", text);
		values.put("type", type);
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(NotePad.Notes.CONTENT_URI, values);
	}

	/** The text of each row of a list, as shown. */
	static List<String> rows(Adapter adapter, int textId) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is inflated fresh by passing no view to reuse.
			TextView text = (TextView) adapter.getView(i, null, null).findViewById(textId);
			rows.add(text.getText().toString());
		}
		return rows;
	}
}
