package com.belvavex.keyboard;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.belvavex.keyboard.view.GKOSButton;

/**
 * Turns two-pointer touch input into (state, key) pairs. The first key pressed becomes the state,
 * a second key pressed while it is held becomes the key, and the pair is handed to the keyboard on
 * release. Preferences are reread on every press and also tracked through this listener.
 */
public class GKOSKeyboardController implements SharedPreferences.OnSharedPreferenceChangeListener {

	// Milliseconds: a state released within this time may be two consecutive presses, and the
	// chord of keys 1 and 8 is sent only when its state was held longer
	private static final int OVERLAP = 360;

	// Log tag
	public static String TAG = "GKOS";

	// Device models whose multitouch input is unreliable; keys are disabled by default on them.
	private static final String[] PROBLEMATIC_MODELS = { "Nexus One", "HTC Desire", "HTC Aria", "HTC Hero", "ZTE Blade" };

	// Present language
	public static String presentLanguage = "";

	// State Timer used in keyboard
	public static int stateCounter = 0;

	// Key Timer used in logic
	public static int keyCounter = 0;

	// Booleans for each pointer saying if the pointer is down or not.
	private boolean[] down = new boolean[2];

	/**
	 * Enum of possible keyboard modes. It is used to compute the virtual keyboard behavior by
	 * using a finite state machine.
	 */
	public enum GKOSKeyboardMode {
		/**
		 * Invalid keyboard state. In this state the software does not process any user input. To leave this state, all pressed keys must be
		 * released.
		 */
		INVALID,
		/**
		 * The keyboard is neither in a multi touch nor in a single touch state.
		 */
		UNDEFINED,
		/**
		 * Single touch state. Keys pressed on the same side as the current state are mirrored.
		 */
		SINGLE_TOUCH,
		/**
		 * Multi-touch state. Both pointers are down at the same time.
		 */
		MULTI_TOUCH
	};

	/**
	 * The current state of the keyboard
	 */
	private int state = 0;

	/**
	 * Previous key, used for auto-repeat
	 */
	private int previous = 0;
	/**
	 * Previous state, used for auto-repeat
	 */
	private int previousState = 0;

	/**
	 * Variable that contains the most recent virtual key
	 */
	private int key = 0;

	/**
	 * Flag to set whether touch input is disabled or not. Read from settings.
	 */
	private boolean keysDisabled = false;
	/**
	 * If this is true, use single touch mode instead of multitouch mode. Read from settings.
	 */
	private boolean singleEnabled = false;
	/**
	 * A pre-computed mirror flag to be used in the processKeyPress.
	 */
	private boolean mirrorKeys = false;

	/**
	 * Which layout is used
	 */
	private String useOptimizedLayout = "Optimized_1";

	// To compute the overlap
	private long stateMillis = 0;
	private long keyMillis = 0;
	// Flag to indicate an overlap
	private boolean gOverlap = false;
	private GKOSKeyboardMode mode=GKOSKeyboardMode.UNDEFINED;

	// Some accessors to non-private fields
	public int getState() {
		return state;
	}

	public boolean getKeysDisabled() {
		return keysDisabled;
	}

	// The functions and variables to compute the timing for overlapped states
	private void resetStateTimer() {
		stateMillis = SystemClock.uptimeMillis();
	}

	private void resetKeyTimer() {
		keyMillis = SystemClock.uptimeMillis();
	}

	private int stateTimer() {
		// Also refreshes the public static stateCounter, which the service reads for its timed
		// commands. The long difference is narrowed to int.
		stateCounter = (int) (SystemClock.uptimeMillis() - stateMillis);
		return stateCounter;
	}

	private int keyTimer() {
		keyCounter = (int) (SystemClock.uptimeMillis() - keyMillis);
		return keyCounter;
	}

	public int getKey() {
		return key;
	}

	public GKOSKeyboard getKeyboard() {
		return GKOSKeyboardApplication.getApplication().getGKOSManager().getKeyboard();
	}

	private void initialize() {

		// Runs on every press, so a changed preference takes effect on the next touch.
		SharedPreferences preferences = GKOSKeyboardApplication.getApplication().getPreferences().get();
		// If settings do not save this pref yet, set it to autodetected value
		if (!preferences.contains("PREFERENCES_DISABLE_KEYS")) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("PREFERENCES_DISABLE_KEYS", getDisable());
			edit.commit();
		}

		keysDisabled = preferences.getBoolean("PREFERENCES_DISABLE_KEYS", getDisable());
		// Single-hand mode defaults to the opposite of the model check.
		singleEnabled = preferences.getBoolean("PREFERENCES_SINGLE_HAND", !getDisable());
		useOptimizedLayout = preferences.getString("PREFERENCES_OPTIMIZED_LAYOUTS", "Optimized_2");
		presentLanguage = preferences.getString("PREFERENCES_LANGUAGE", "English");

		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Checks whether the device model is known to have unreliable multitouch input.
	 * 
	 * @return True if the device model is in the list of problematic models
	 */
	public static boolean getDisable() {
		// Exact, case-sensitive match against Build.MODEL.
		boolean disable = false;
		for (String phoneModel : PROBLEMATIC_MODELS) {
			if (phoneModel.equals(Build.MODEL)) {
				disable = true;
				break;
			}
		}
		return disable;
	}

	/**
	 * Process a key press input (touch).
	 * 
	 * @param key
	 *            The key code for the pressed key
	 * @param index
	 *            The identifier to denote the finger
	 * @return true if the press set a new state or an additional key that differs from the previous one,
	 *         otherwise false. In invalid mode false is returned.
	 */
	public boolean processKeyPress(int key, int index) {
		initialize();
		Log.d(TAG, "Control: processKeyPress(" + key + ", " + index + ")");

		if (mode == GKOSKeyboardMode.SINGLE_TOUCH) {
			Log.d(TAG, "Single touch mode");
			// Mirroring uses the state from before this press, and it happens even if the press is
			// ignored further down.
			key = GKOSKey.mirrorIfOnTheSameSide(state, key);
		}

		// Set flag
		down[index] = true;

		if (mode == GKOSKeyboardMode.INVALID) {
			Log.d(TAG, "Invalid mode");
			return false;
		}

		// Both fingers down
		if (bothDown() && (mode == GKOSKeyboardMode.UNDEFINED)) {
			mode = GKOSKeyboardMode.MULTI_TOUCH;
			Log.d(TAG, "Multitouch mode");
			resetKeyTimer();
		}

		// Just one finger is down
		if (state == 0) { // If there's not another key involved
			// First key of a chord: it becomes the state and any earlier key is cleared.
			state = key;
			// Always remember new state
			previousState = state;
			// Set key to 0
			this.key = 0;
			// Measure time since last key press
			resetStateTimer();
			Log.d(TAG, "Key to State, Key to NONE, Index: " + index + ", key: " + key);
			return true;

			// Second finger hitting another key
		} else if (key != state) {

			// If we're not in multitouch mode
			if ((mode != GKOSKeyboardMode.MULTI_TOUCH) && singleEnabled){
				// This happens only when the single-hand preference is on. A chord already in
				// MULTI_TOUCH stays there.
				mode = GKOSKeyboardMode.SINGLE_TOUCH;
			}

			// Ignore the first pointer in multi touch mode and the second pointer in single touch mode
			if (!((mode == GKOSKeyboardMode.MULTI_TOUCH) && (index == 0)) && !((mode == GKOSKeyboardMode.SINGLE_TOUCH) && (index == 1))) {

				// Whether the new key is the same as the previous one
				boolean autorepeated = (key == previous);

				// Shift previous key and set current one
				previous = this.key;

				// previous now holds the key this press replaces. previousState and previous are
				// the pair autoRepeat() resends.
				previousState = state;

				this.key = key;

				// Detect state/key pairs that are mirrored combinations
				mirrorKeys = false;

				// The same pairs are checked in both orders below, so a combination counts as
				// mirrored whichever key became the state.
				if ((state == 1 && this.key == 8) || (state == 5 && this.key == 8) || (state == 40 && this.key == 1)
				|| (state == 3 && this.key == 24) || (state == 2 && this.key == 16)
				|| ((state == 6 && this.key == 48) || (state == 6 && this.key == 56))
				|| ((state == 48 && this.key == 7) || (state == 4 && this.key == 32))) {
					mirrorKeys = true;
				}
				if ((this.key == 1 && state == 8) || (this.key == 5 && state == 8) || (this.key == 40 && state == 1)
				|| (this.key == 3 && state == 24) || (this.key == 2 && state == 16)
				|| ((this.key == 6 && state == 48) || (this.key == 6 && state == 56))
				|| (this.key == 48 && state == 7) || (this.key == 4 && state == 32)) {
					mirrorKeys = true;
				}

				// With keys disabled, a mirrored combination keeps the previously pressed key
				if (!singleEnabled && keysDisabled && mirrorKeys && previous != 0) {
					// This applies only when a non-zero key was already pressed in this chord;
					// otherwise the new key is kept.
					this.key = previous;
				}

				Log.d(TAG, "Pressed additional virtual key. (key != this.state) ");
				// Returns false when the new key matched previous as it stood before the shift.
				return !autorepeated;

			}
		}

		// Reached when the key equals the state, or when the pointer is ignored for the current
		// mode.
		return false;
	}

	/**
	 * Process a key release event for one of the fingers
	 * 
	 * @param index
	 *            The index of the pointer, identifying the finger
	 */
	public void release(int index) {
		// Set down flag to false
		down[index] = false;

		// The down flag was cleared first, so bothUp() stays correct even for this ignored
		// release.
		if ((mode == GKOSKeyboardMode.SINGLE_TOUCH) && (index == 1)) {
			return; // The second pointer is ignored in single touch mode
		}

		Log.d(TAG, "Release pointerIndex: " + index + ", Mode: " + mode.name());
		
		// Reset on every handled release. Only the overlap branch sets it, and that branch keeps
		// state and mode.
		gOverlap = false;
		
		if ((state != 0) && (mode != GKOSKeyboardMode.INVALID)) {

			Log.d(TAG, "State exists. ************");
			// Overlap if the key was pressed late relative to the state and the state was short
			if (((keyTimer() * 4 <= stateTimer()) && (stateTimer() <= OVERLAP) && (key != 0))) {

				// Both timers are read in the test above, so stateCounter is current here and
				// below. Example: state held 300 ms and key held 60 ms gives 240 <= 300 and 300 <=
				// 360, so this is an overlap. With the key held 100 ms, 400 > 300, so the pair is
				// sent as one chord. The key timer restarts only on entering MULTI_TOUCH.
				gOverlap = true;
				Log.d(TAG, "Overlap. Two consecutive presses.");
				// Send key for character from buffer
				GKOSKeyboardApplication.getApplication().getGKOSManager().getKeyboard().handleKeyPress(state, 0);
				// Move new key into state
				state = key;
				// The second key becomes the new state and mode returns to UNDEFINED, so the next
				// press pairs with it. gOverlap skips the reset below.
				key = 0;
				mode = GKOSKeyboardMode.UNDEFINED;

			} else {// NO overlap

				Log.d(TAG, "Not just overlap but simultaneous.");
				if ((state == 1 && key == 8) || (state == 8 && key == 1)) {
					// Example: this pair held 300 ms sends nothing; held 400 ms, it is sent.
					if (stateCounter > OVERLAP) {
						GKOSKeyboardApplication.getApplication().getGKOSManager().getKeyboard().handleKeyPress(state, key);
					} // if the state was held too briefly then don't send any character
				} else {
					GKOSKeyboardApplication.getApplication().getGKOSManager().getKeyboard().handleKeyPress(state, key);
				}

				state = 0;
			}
		}

		// If no overlap
		if (!gOverlap) {
			// Any release that is not an overlap ends the chord.
			state = 0;
			key = 0;
			// If both are released
			if (bothUp()) {

				mode = GKOSKeyboardMode.UNDEFINED;
				Log.d(TAG, "Both up.");

			} else { // otherwise the other finger was left down

				// While one finger is still down, presses are refused. The next release then finds
				// both up and returns to UNDEFINED.
				mode = GKOSKeyboardMode.INVALID;
				Log.d(TAG, "Invalid mode");
			}

		}
	}

	private boolean bothDown() {
		return (down[0] && down[1]);
	}

	private boolean bothUp() {
		return !down[0] && !down[1];
	}

	public String getButtonString(int state, int key) {
		return GKOSKeyboardApplication.getApplication().getGKOSManager().getKeyboard().getString(state, key);
	}

	public String getButtonString(GKOSButton button) {
		return GKOSKeyboardApplication.getApplication().getGKOSManager().getKeyboard().getString(this.state, button.getId());
	}

	public int getKeyboardInputMode() {
		return GKOSKeyboardApplication.getApplication().getGKOSManager().getKeyboard().gOffset;
	}

	public GKOSKeyboardMode getMode() {
		return mode;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("PREFERENCES_DISABLE_KEYS".equals(key)) {
			keysDisabled = sharedPreferences.getBoolean(key, false);
		} else if ("PREFERENCES_SINGLE_HAND".equals(key)) {
			singleEnabled = sharedPreferences.getBoolean(key, true);
		} else if ("PREFERENCES_LANGUAGE".equals(key)) {
			presentLanguage = sharedPreferences.getString(key, "English");
			// Korean types in its own plane, with the combiner's mixed jamo layout; others in plane 0
			if ("Korean".equals(presentLanguage)) {
				GKOSKoreanCombiner.showMixedLayout();
				setKeyboardOffsetOverride(0x140);
			} else {
				setKeyboardOffsetOverride(0);
			}
		} else if ("PREFERENCES_OPTIMIZED_LAYOUTS".equals(key)) {
			useOptimizedLayout = sharedPreferences.getString(key, "Optimized_2");
		} else if ("PREFERENCES_AUTOCAPS".equals(key)) {
			GKOSKeyboardApplication.getApplication().getGKOSManager().getKeyboard().autoCaps = sharedPreferences.getBoolean(key, true);
		}
	}

	public void setKeyboardOffsetOverride(int offset) {
		GKOSKeyboardApplication.getApplication().getGKOSManager().getKeyboard().gOffset = offset;
		GKOSKeyboardApplication.getApplication().getGKOSManager().getKeyboard().auxSetSelected = (offset == 320);
	}

	public boolean isCtrlDown() {
		return GKOSKeyboardApplication.getApplication().getGKOSManager().getKeyboard().gCtrl;
	}

	public boolean isAltDown() {
		return GKOSKeyboardApplication.getApplication().getGKOSManager().getKeyboard().gAlt;
	}

	/**
	 * Resends the last stored pair. It does nothing after stopAutorepeat() has zeroed both values.
	 */
	public void autoRepeat() {
		if(previousState != 0 || previous != 0) {
			GKOSKeyboardApplication.getApplication().getGKOSManager().getKeyboard().handleKeyPress(previousState, previous);	
		}
	}

	public void stopAutorepeat() {
		previousState = 0;
		previous = 0;
	}
}
