/*
 * Validates a new timer value before the preference stores it: it parses the text as an int, shows
 * a toast on bad input, and returns whether the change is accepted.
 */
package com.calteto.berlinscrollpaper.wallpaper.settings;

import android.preference.Preference;
import android.widget.Toast;

import com.calteto.berlinscrollpaper.R;

class TimerChangeListener implements Preference.OnPreferenceChangeListener {
	
	final ScrollpapaerPreferences preferences;
	
	TimerChangeListener(ScrollpapaerPreferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean valid = true;
		try {
			// Non-numeric text and numbers beyond int range throw NumberFormatException, e.g.
			// "abc" or "0" both show the toast.
			int time = Integer.valueOf(newValue.toString());
			// values outside 1..86400000 are rejected like unparsable input
			if(time < 1 || time > 86400000) {
				throw new NumberFormatException();
			}
		} catch(NumberFormatException e) {
			Toast.makeText(preferences.getApplicationContext(), R.string.timeValidationNegativeMessage, Toast.LENGTH_LONG).show();
			valid = false;
		}
		// False rejects the change, so the stored preference keeps its old value.
		return valid;
	}
}
