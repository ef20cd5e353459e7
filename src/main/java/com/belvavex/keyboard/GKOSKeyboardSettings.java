package com.belvavex.keyboard;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The settings screen of the input method (xml/method), showing xml/preferences. */
public class GKOSKeyboardSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
