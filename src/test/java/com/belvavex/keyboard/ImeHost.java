/*
 * Stands in for Android when it starts an input method: it opens a plain Activity holding an
 * EditText, makes the editor's InputConnection and EditorInfo, and binds and starts a
 * GKOSKeyboardService on them. Then it creates the service's input view and measures and lays it
 * out as the system would, so tests can touch and draw it. restartApp() builds a fresh application
 * object on the same base context, so anything it reads from stored settings starts again.
 */
package com.belvavex.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Does the system's part for the input method: binds it to another app's EditText and shows its view; starts the app anew. */
class ImeHost {

	final EditText editor;
	final GKOSKeyboardService service;
	final View inputView;

	/** packageName and inputType stand for what the system tells of the editor's app, when not null. */
	ImeHost(String packageName, Integer inputType) {
		ActivityController<Activity> otherApp = Robolectric.buildActivity(Activity.class).setup();
		editor = new EditText(otherApp.get());
		otherApp.get().setContentView(editor);
		editor.requestFocus();
		otherApp.windowFocusChanged(true);
		EditorInfo info = new EditorInfo();
		// The editor fills the EditorInfo first; the fields set below then replace what it wrote.
		InputConnection connection = editor.onCreateInputConnection(info);
		info.packageName = packageName;
		if (inputType != null) {
			// Without an inputType the editor's own type stays.
			info.inputType = inputType;
		}
		service = Robolectric.buildService(GKOSKeyboardService.class).create().get();
		InputMethod im = (InputMethod) service.onCreateInputMethodInterface();
		// The input is bound before startInput, the order the system uses.
		im.bindInput(new InputBinding(connection, null, 0, 0));
		im.startInput(connection, info);
		inputView = service.onCreateInputView();
		// As Android measures an input view: the display's width, at most the display's height
		int height = service.getResources().getDisplayMetrics().heightPixels;
		measure(View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
		// Laying out at the measured size lets tests read getHeight() and the button rectangles.
		inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
	}

	void measure(int heightSpec) {
		int width = service.getResources().getDisplayMetrics().widthPixels;
		// Width is always exact; the caller chooses the height spec, so tests can measure again
		// with another mode.
		inputView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
	}

	/** The app's process started again: a new application on the settings stored so far. */
	static void restartApp() {
		GKOSKeyboardApplication restarted = new GKOSKeyboardApplication();
		// attachBaseContext is not public, so it is called by reflection; reusing the running
		// application's base context keeps the same stored preferences.
		ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		restarted.onCreate();
	}

	String text() {
		return editor.getText().toString();
	}
}
