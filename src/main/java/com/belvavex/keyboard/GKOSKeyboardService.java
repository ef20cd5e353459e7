/*
 * Hosts the keyboard as an input method: it inflates the input layout, attaches a touch event
 * processor chosen by orientation and the keys-disabled setting, and sizes the keyboard from the
 * display height. Output arrives through the KeyboardOutput callbacks. onText commits text, and
 * onKey maps key codes to key events, context menu actions or cursor moves on the current input
 * connection. onInitializeInterface must run before onCreateInputView, because the controller it
 * fetches is read while the view is built. onUpdateSelection keeps the last selection bounds so
 * that handleDel can choose between deleting a selection and deleting the next character.
 */
package com.belvavex.keyboard;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import com.belvavex.keyboard.view.GKOSKeyboardView;
import com.belvavex.keyboard.view.touchevent.SimpleTouchEventProcessor;
import com.belvavex.keyboard.view.touchevent.filter.CoordinateStretchFilter;
import com.belvavex.keyboard.view.touchevent.filter.CoordinateThresholdFilter;
import com.belvavex.keyboard.view.touchevent.filter.FilteringTouchEventProcessor;

/**
 * Input method service that hosts the GKOS keyboard view and sends its output to the current input
 * connection.
 */
public class GKOSKeyboardService extends InputMethodService implements KeyboardOutput {
	private static final String TAG = "GKOSKeyboard";

	private GKOSKeyboardView view;

	/**
	 * Null until onInitializeInterface runs; onCreateInputView dereferences it in the landscape
	 * branch and when wiring the view.
	 */
	private GKOSKeyboardController controller;

	/**
	 * Registers this service as the keyboard output and fetches the controller.
	 */
	@Override
	public void onInitializeInterface() {
		super.onInitializeInterface();
	
		GKOSKeyboardApplication.getApplication().setOutput(this);
		controller = GKOSKeyboardApplication.getApplication().getController();
		}

	@Override
	public View onCreateCandidatesView() {

		return super.onCreateCandidatesView();
	}

	@Override
	public View onCreateExtractTextView() {

		return super.onCreateExtractTextView();
	}

	@Override
	public void onBindInput() {
		super.onBindInput();
	}

	@Override
	public View onCreateInputView() {
		boolean forceXlarge = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PREFERENCES_XLARGE_FORCED", false);
		// The size class comes from the masked screenLayout bits, and the preference can force it
		// on. Forcing also switches the inflated layout to input_force.
		boolean isXLargeTablet = forceXlarge || ( ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_XLARGE );

		LinearLayout inputLayout;
		SimpleTouchEventProcessor eventProcessor;

		// Java matches the landscape case even though default is written first, so portrait and
		// every other orientation take the default branch.
		switch (getResources().getConfiguration().orientation) {
		default:

			// Just use the ordinary xml
			inputLayout = (LinearLayout) getLayoutInflater().inflate( forceXlarge ? R.layout.input_force : R.layout.input, null);
			view = inputLayout.findViewById(R.id.keyboard);

		// The portrait path always builds its own filter chain and never uses the application's
		// shared processor.
		eventProcessor =
			new FilteringTouchEventProcessor()
				.addFilter(new CoordinateThresholdFilter(10f, 64, 10))
				.addFilter(new CoordinateStretchFilter(1f, 10f, 30));

		view.setTouchEventProcessor(eventProcessor);
			break;
		// Landscape
		case Configuration.ORIENTATION_LANDSCAPE:
			inputLayout = (LinearLayout) getLayoutInflater().inflate( forceXlarge ? R.layout.input_force : R.layout.input, null);
			view = inputLayout.findViewById(R.id.keyboard);

		// Only the landscape path marks the view as service-hosted.
		view.setService(true);
		// With keys disabled, landscape gets its own filter chain with smaller arguments than
		// portrait; otherwise it reuses the processor held by the application.
		if(controller.getKeysDisabled()) {
			eventProcessor =
				new FilteringTouchEventProcessor()
					.addFilter(new CoordinateThresholdFilter(10f, 8, 10))
					.addFilter(new CoordinateStretchFilter(1f, 5f, 15));
		}else {
			eventProcessor = GKOSKeyboardApplication.getApplication().getTouchEventProcessor();
		}
		view.setTouchEventProcessor(eventProcessor);
			break;
		}

		// Runs after either branch, so both orientations share this controller.
		view.setController(controller);

		int orientation = getResources().getConfiguration().orientation;
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		int displayHeight = display.getHeight();

		// This starting value is always overwritten, because each of the four branches below
		// assigns height.
		int height = (int) (displayHeight / 1.5);

		// Example with a display height of 1000: a portrait phone gets 600, an xlarge portrait
		// 400, a landscape phone 666 and an xlarge landscape 500. On xlarge screens the minimum
		// goes on the whole layout, otherwise only on the keyboard view.
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(isXLargeTablet) {
				height = (int) (displayHeight  * .4);
				inputLayout.setMinimumHeight(height);
			} else {
				height = (int) (displayHeight  * .6);
				view.setMinimumHeight(height);
			}
		} else {
			if(isXLargeTablet) {
				height = (int) (displayHeight  * .5);
				inputLayout.setMinimumHeight(height);
			} else {
				height = (int) (displayHeight / 1.5);
				view.setMinimumHeight(height);
			}
		}

		return inputLayout;
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {

		super.onStartInputView(info, restarting);
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
	}

	@Override
	public void keyUpDown(int keyEventCode) {
		// Only the Korean composer asks for DEL here, to erase what it wrote last before it writes
		// the syllable: done on the connection, like the text, so that the two keep their order
		// (a key event is delivered later)
		if (keyEventCode == KeyEvent.KEYCODE_DEL) {
			getCurrentInputConnection().deleteSurroundingText(1, 0);
			return;
		}
		// Any other code is sent as a down event followed by an up event. Unlike the DEL path,
		// this one does not wait for its place behind committed text.
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		switch(primaryCode) {
			case KeyEvent.KEYCODE_ESCAPE:
				// ConnectBot terminals get a raw escape character instead
				if (isConnectbot()) {
					sendKeyChar('\u001b');
					break;
				}
			// Escape falls through to here unless the editor is a ConnectBot terminal.
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DEL:
			case KeyEvent.KEYCODE_DPAD_UP: 
			case KeyEvent.KEYCODE_DPAD_DOWN: 
			case KeyEvent.KEYCODE_DPAD_LEFT: 
			case KeyEvent.KEYCODE_DPAD_RIGHT: 
			case KeyEvent.KEYCODE_INSERT:
				// This is the InputMethodService helper that sends the code as a down/up pair.
				sendDownUpKeyEvents(primaryCode);
				break;
			case GKOSKeyboard.CUSTOM_KEYCODE_END:
				handleEnd();
				break;
			case GKOSKeyboard.CUSTOM_KEYCODE_HOME:
				handleHome();
				break;
			case GKOSKeyboard.CUSTOM_KEYCODE_WLEFT:
				handleWleft();
				break;
			case GKOSKeyboard.CUSTOM_KEYCODE_WRIGHT:
				handleWright();
				break;
			case GKOSKeyboard.CUSTOM_KEYCODE_DEL:
				handleDel();
				break;
			case GKOSKeyboard.CUSTOM_KEYCODE_TAB:
				handleTab();
				break;
			case GKOSKeyboard.CUSTOM_KEYCODE_SELECT_ALL:
				handleSelectAll();
				break;
			case GKOSKeyboard.CUSTOM_KEYCODE_COPY:
				handleCopy();
				break;
			case GKOSKeyboard.CUSTOM_KEYCODE_PASTE:
				handlePaste();
				break;
			case GKOSKeyboard.CUSTOM_KEYCODE_CLEAR:
				handleClear();
				break;
			case GKOSKeyboard.CUSTOM_KEYCODE_PGDN:
				// Acts only if the controller's last measured state time exceeded 400 ms, so a
				// brief chord does nothing. Page down reuses the Alt+down move of handleEnd, and
				// page up reuses handleHome.
				if(GKOSKeyboardController.stateCounter > 400)
					 handleEnd();
				break;
			case GKOSKeyboard.CUSTOM_KEYCODE_PGUP:
				if(GKOSKeyboardController.stateCounter > 400)
					 handleHome();
				break;
			// Codes not listed here are dropped without output.
			default:
				break;
		}
	}

	private void handleClear() {
			// Selecting all first lets the following DEL erase the whole field; reversing the
			// order would delete only one character.
			getCurrentInputConnection().performContextMenuAction(android.R.id.selectAll);
			getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

	}

	private void handleCopy() {
		getCurrentInputConnection().performContextMenuAction(android.R.id.copy);
	}

	private void handlePaste() {
		getCurrentInputConnection().performContextMenuAction(android.R.id.paste);
	}

	private void handleTab() {
		keyUpDown(KeyEvent.KEYCODE_TAB);
	}

	private void handleHome() {
		InputConnection ic = getCurrentInputConnection();

		// Collapses the selection to offset 0, which moves the cursor to the start of the text. Of
		// the key handlers, this is the only one that checks for a missing connection.
		if(ic != null)
			ic.setSelection(0, 0);
	}

	private void handleEnd() {
		// Left Alt is pressed before the arrow and released after it, so it wraps the arrow; the
		// order of the four events matters.
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_LEFT));
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_LEFT));
	}

	private void handleSelectAll() {
		getCurrentInputConnection().performContextMenuAction(android.R.id.selectAll);
	}

	/**
	 * Moves by word with the same Alt-wrapping order as handleEnd, using the left arrow.
	 */
	private void handleWleft() {
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_LEFT));
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_LEFT));
	}

	/**
	 * Same as handleWleft, with the right arrow.
	 */
	private void handleWright() {
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_LEFT));
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_LEFT));
	}

	/**
	 * Both start at 0, so a handleDel before the first selection update takes the single-character
	 * path.
	 */
	private int selStart=0;
	private int selEnd=0;
	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		this.selStart = newSelStart;
		this.selEnd = newSelEnd;
	}

	// Deletes the selection if there is one, otherwise the character after the cursor
	private void handleDel() {
		// Unequal bounds mean text is selected, and DEL removes it. Otherwise
		// deleteSurroundingText(0, 1) removes the one character after the cursor, so this is a
		// forward delete.
		if(this.selStart != this.selEnd) {
			getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		} else {
			getCurrentInputConnection().deleteSurroundingText(0, 1);
		}
	}

	/**
	 * Empty bodies that satisfy the output interface; press and release need no action here.
	 */
	public void onPress(int primaryCode) {}
	public void onRelease(int primaryCode) {}

	@Override
	public void onText(CharSequence text) {
		InputConnection ic = getCurrentInputConnection();

		if(ic != null) {
			// The batch groups the commit into one edit. A cursor position of 1 leaves the cursor
			// just after the inserted text.
			ic.beginBatchEdit();
			ic.commitText(text, 1);
			ic.endBatchEdit();		
		}
	}

	/**
	 * Swipe gestures produce no output.
	 */
	public void swipeDown() {}
	public void swipeLeft() {}
	public void swipeRight() {}
	public void swipeUp() {}

	// Whether the current editor is a ConnectBot terminal
	private boolean isConnectbot(){
		EditorInfo ei = getCurrentInputEditorInfo();
		String pkgName = ei != null ? ei.packageName : null;

		// True only when editor info exists, its package matches one of the four names ignoring
		// case, and the editor asks for raw key input through TYPE_NULL.
		return
			(ei != null&&
			(pkgName != null) &&
			(pkgName.equalsIgnoreCase("org.connectbot") ||
			 pkgName.equalsIgnoreCase("org.woltage.irssiconnectbot") ||
			 pkgName.equalsIgnoreCase("com.pslib.connectbot") ||
			 pkgName.equalsIgnoreCase("sk.vx.connectbot")) &&
				(ei.inputType == EditorInfo.TYPE_NULL));
	}
}
