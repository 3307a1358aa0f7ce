/*
 * Creates a ScrollWallpaperEngine per wallpaper instance and holds the settings and the single
 * TransitionController that engines read through package access, so all engines share one
 * scroller. Each engine's constructor seeds these fields and registers the service as a preference
 * listener; onSharedPreferenceChanged then reloads them all on any change.
 */
package com.calteto.berlinscrollpaper.service;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.service.wallpaper.WallpaperService;

import com.calteto.berlinscrollpaper.R;
import com.calteto.berlinscrollpaper.service.transition.impl.TransitionController;

public class ScrollWallpaperService extends WallpaperService implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Scaling factor for swipe sensitivity.
	 */
	int swipeSensitivity;
	/**
	 * Whether the image follows home-screen offsets and is widened for them.
	 */
	boolean wallpaperScrollable;
	/**
	 * Used to manage all transitions. All drawing should be delegated to the
	 * scroller.
	 */
	TransitionController scroller = new TransitionController();
	/**
	 * Name of the effect to use when drawing the bitmaps.
	 */
	String effectName;
	/**
	 * Enabled touch support.
	 */
	boolean touchEnabled;

	@Override
	public Engine onCreateEngine() {
		return new ScrollWallpaperEngine(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
		// Rereads every setting regardless of which key changed; when the timer is disabled, the
		// touch preference is written back to its default.
		final Resources resources = getResources();
		touchEnabled = preferences.getBoolean(
				resources.getString(R.string.enableTouchPreferenceKey),
				resources.getBoolean(R.bool.defaultEnableTouchPreferenceValue));
		effectName = preferences.getString(resources
				.getString(R.string.effectPreferenceKey), resources
				.getString(R.string.defaultEffectName));
		swipeSensitivity = preferences.getInt(resources
				.getString(R.string.swipeSensitivityPreferenceKey), resources
				.getInteger(R.integer.defaultSwipeSensitivityScale));
		wallpaperScrollable = preferences
				.getBoolean(
						resources
								.getString(R.string.wallpaperScrollablePreferenceKey),
						resources
								.getBoolean(R.bool.defaultWallpaperScrollableValue));
		boolean timerEnabled = preferences.getBoolean(
				resources.getString(R.string.enableTimerPreferenceKey),
				resources.getBoolean(R.bool.defaultTimerEnabledValue));
		if (!timerEnabled) {
			preferences
					.edit()
					.putBoolean(
							resources
									.getString(R.string.enableTouchPreferenceKey),
							resources
									.getBoolean(R.bool.defaultEnableTouchPreferenceValue))
					.apply();
		}
	}
}
