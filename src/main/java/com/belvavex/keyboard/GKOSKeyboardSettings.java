/*
 * Writes two touch settings into the default preferences and only then inflates the preference
 * screen, which reads them.
 */
package com.belvavex.keyboard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The settings screen of the input method (xml/method), showing xml/preferences. */
public class GKOSKeyboardSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Disable keys and single hand default to what the controller decides for this model, so
		// the screen shows what the keyboard uses and opening it changes nothing
		SharedPreferences preferences = GKOSKeyboardApplication.getApplication().getPreferences().get();
		boolean disable = GKOSKeyboardController.getDisable();
		// A stored value always wins, and only an absent key takes the default, with single hand
		// defaulting to the opposite of disable; commit writes synchronously, so both values are
		// stored before the screen is inflated.
		preferences.edit()
				.putBoolean("PREFERENCES_DISABLE_KEYS", preferences.getBoolean("PREFERENCES_DISABLE_KEYS", disable))
				.putBoolean("PREFERENCES_SINGLE_HAND", preferences.getBoolean("PREFERENCES_SINGLE_HAND", !disable))
				.commit();
		addPreferencesFromResource(R.xml.preferences);
	}
}
