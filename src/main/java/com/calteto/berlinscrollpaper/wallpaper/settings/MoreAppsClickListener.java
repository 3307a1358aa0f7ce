/*
 * Click handler for the "more apps" preference that hands the settings activity to e_2 when that
 * preference is tapped.
 */
package com.calteto.berlinscrollpaper.wallpaper.settings;

import android.preference.Preference;

import com.appbrain.e_2;

class MoreAppsClickListener implements Preference.OnPreferenceClickListener {

	/**
	 * Activity passed to the e_2 call on each click.
	 */
	final ScrollpapaerPreferences preferences;
	
	MoreAppsClickListener(ScrollpapaerPreferences scrollpapaerPreferences) {
		this.preferences = scrollpapaerPreferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		e_2.a().b(preferences);
		// Returning false reports the click as unhandled, so the preference's default click
		// behaviour still runs.
		return false;
	}
}
