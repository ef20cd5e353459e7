/*
 * Builds the single controller, keyboard holder, layout lookup and touch processor once with the
 * application object, and hands them out through the static reference set in onCreate. onCreate
 * registers the controller as a listener on the default preferences. It then calls the controller
 * with the language and auto-caps keys itself, because registering alone reports no value until
 * one changes. getApplication returns null until onCreate has run, so nothing may call it earlier
 * in process start.
 */
package com.belvavex.keyboard;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belvavex.keyboard.view.touchevent.SimpleTouchEventProcessor;

import java.util.function.Supplier;

/**
 * Holds the parts that the editor activity and the input method share: one controller, one
 * keyboard, one layout and one touch processor.
 */
public class GKOSKeyboardApplication extends Application {

	private static GKOSKeyboardApplication application;

	private final GKOSKeyboardController controller = new GKOSKeyboardController();
	private final GKOSManager gkosManager = new GKOSManager();
	private final LayoutManager layoutManager = new LayoutManager();
	private final SimpleTouchEventProcessor touchEventProcessor = new SimpleTouchEventProcessor();

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		// Settings changed before the first touch reach the controller too, and a language and
		// auto-caps chosen earlier apply from the first chord
		SharedPreferences preferences = getPreferences().get();
		preferences.registerOnSharedPreferenceChangeListener(controller);
		controller.onSharedPreferenceChanged(preferences, "PREFERENCES_LANGUAGE");
		controller.onSharedPreferenceChanged(preferences, "PREFERENCES_AUTOCAPS");
	}

	public static GKOSKeyboardApplication getApplication() {
		return application;
	}

	/** The default preferences, the store that the settings screen writes. */
	public Supplier<SharedPreferences> getPreferences() {
		// The preferences are looked up on each get rather than held in a field, and the lambda
		// captures this application as the context.
		return () -> PreferenceManager.getDefaultSharedPreferences(this);
	}

	public GKOSKeyboardController getController() {
		return controller;
	}

	public GKOSManager getGKOSManager() {
		return gkosManager;
	}

	public LayoutManager getLayoutManager() {
		return layoutManager;
	}

	public SimpleTouchEventProcessor getTouchEventProcessor() {
		return touchEventProcessor;
	}

	/** Output goes to whichever of the editor and the input method registered last. */
	public void setOutput(KeyboardOutput output) {
		gkosManager.getKeyboard().setOutput(output);
	}
}
