/*
 * Settings screen for the wallpaper: it builds its preference list from XML, shows a banner ad,
 * and wires the timer and more-apps preferences to their listeners. It also makes e_2 calls in
 * onCreate and onBackPressed, and calls p on start and on stop.
 */
package com.calteto.berlinscrollpaper.wallpaper.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.appbrain.e_2;
import com.calteto.berlinscrollpaper.R;
import com.google.a.a.a.p;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class ScrollpapaerPreferences extends PreferenceActivity {

	/**
	 * Both listeners keep this activity so they can reach its context once the user acts.
	 */
	private TimerChangeListener timerChangeListener = new TimerChangeListener(this);
	private MoreAppsClickListener moreAppsClickListener = new MoreAppsClickListener(this);

	@Override
	public void onBackPressed() {
		// Runs the e_2 call before the default back handling closes the activity.
		e_2.a().a(this);
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// The layout must hold a view with id adView, or the cast and loadAd below fail.
		setContentView(R.layout.preferences_layout);
		((AdView) findViewById(R.id.adView)).loadAd(new AdRequest());
		e_2.a(this);
		Resources resources = getResources();
		// findPreference returns null when the key is missing from the XML, which would throw
		// here.
		getPreferenceScreen().findPreference(resources.getString(R.string.timerPreferenceKey))
								.setOnPreferenceChangeListener(timerChangeListener);
		getPreferenceScreen().findPreference(resources.getString(R.string.moreAppsPreferenceKey))
								.setOnPreferenceClickListener(moreAppsClickListener);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the call in onStop on the same activity, so both run once per visible
		// period.
		p.a((Context) this).a(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		p.a((Context) this).b(this);
	}
	
}
