/*
 * Declares Robolectric shadows as nested classes so one config entry can register them all; the
 * first three have no bodies, so they replace Robolectric's default shadows without faking any
 * method of their own.
 */
package com.android.notepad;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test host setup, listed in robolectric.properties. Robolectric's own shadows of TabActivity,
 * TabHost and TabSpec fake the tabs, so no tab content starts; these empty ones let the real
 * framework tab code run, and each tab's NotesList is created by LocalActivityManager. The sandbox
 * shadow answers the check that a real launch makes with a context Robolectric leaves null.
 */
public class RealTabs {

	/**
	 * Extends ShadowActivityGroup so the behaviour inherited from that shadow still applies.
	 */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/**
	 * The target is a hidden platform class, so it is named by string rather than by class
	 * literal.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
			isInAndroidSdk = false)
	public static class SandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false: every launch intent is treated as an ordinary activity intent, and the
			// context is never read.
			return false;
		}
	}
}
