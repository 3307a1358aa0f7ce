/*
 * Opens the settings activity through Robolectric and checks its preference rows, the banner, the
 * timer's input check, and the More apps and leaving paths. The ad and analytics classes only log,
 * so their calls are checked through the latest message under each tag. Each test starts from a
 * freshly set-up activity and its list.
 */
package com.calteto.berlinscrollpaper.wallpaper.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.calteto.berlinscrollpaper.R;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ScrollpapaerPreferencesTest {

	private ActivityController<ScrollpapaerPreferences> controller;
	private ScrollpapaerPreferences activity;
	private ListView list;

	@Before
	public void open() {
		// setup takes the activity through create, start and resume, so the start-time SDK calls
		// have already run.
		controller = Robolectric.buildActivity(ScrollpapaerPreferences.class).setup();
		activity = controller.get();
		list = activity.findViewById(android.R.id.list);
	}

	@Test
	public void opensWithEveryPreferenceAndTheBanner() {
		// every preference inflates its row: the timer, touch, sensitivity, effect, scrolling and More apps
		shadowOf(list).populateItems();
		assertEquals(7, list.getChildCount());
		View banner = activity.findViewById(R.id.adView);
		assertTrue(banner instanceof AdView);
		// The banner must be both shown and laid out with a real height, not merely present.
		assertTrue(banner.isShown() && banner.getHeight() > 0);
		assertEquals("banner requested", lastLog("AdMob"));
		assertTrue(lastLog("AppBrain").startsWith("start"));
		assertTrue(lastLog("Analytics").startsWith("activity start"));
	}

	@Test
	public void timerTakesOnlyMinutesFromOneTo86400000() {
		String key = activity.getString(R.string.timerPreferenceKey);
		EditTextPreference timer = (EditTextPreference) activity.findPreference(key);
		// Refused inputs: an empty one, a non-number, zero, and one above the largest allowed
		// value.
		for (String refused : new String[] {"", "ten", "0", "86400001"}) {
			ShadowToast.reset();
			enterTimer(timer, refused);
			assertEquals(activity.getString(R.string.timeValidationNegativeMessage), ShadowToast.getTextOfLatestToast());
			// A refused value leaves the timer at its default text.
			assertEquals(activity.getString(R.string.defaultTimerValue), timer.getText());
		}
		enterTimer(timer, "86400000");
		assertEquals("86400000", PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null));
	}

	@Test
	public void moreAppsAndLeavingReachTheAdAndAnalyticsServices() {
		// More apps is the list's last item.
		int moreApps = list.getAdapter().getCount() - 1;
		shadowOf(list).performItemClick(moreApps);
		assertTrue(lastLog("AppBrain").startsWith("offer wall"));
		activity.onBackPressed();
		assertTrue(lastLog("AppBrain").startsWith("interstitial"));
		// The stop call reaches the tracker once the activity is paused and then stopped.
		controller.pause().stop();
		assertTrue(lastLog("Analytics").startsWith("activity stop"));
	}

	/**
	 * Types the value into the timer's dialog and presses OK.
	 */
	private static void enterTimer(EditTextPreference timer, String value) {
		timer.getEditText().setText(value);
		// Closing the dialog with true acts as pressing OK, which runs the value check.
		ReflectionHelpers.callInstanceMethod(timer, "onDialogClosed", ClassParameter.from(boolean.class, true));
	}

	private static String lastLog(String tag) {
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Returns the newest message under the tag; it throws if nothing was logged under it.
		return logs.get(logs.size() - 1).msg;
	}
}
