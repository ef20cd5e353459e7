package com.belvavex.keyboard;

import android.view.KeyEvent;

import com.belvavex.keyboard.view.SoundManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns GKOS chords into text or key events. A chord is dim + keyDown, and gOffset picks the
 * character plane used to look up the layout string. The known planes are 0, 0x40, 0x80, 0xc0,
 * 0x100, 0x140, 0x180 and 0x1c0.
 */
public class GKOSKeyboard {
	public static String TAG = "GKOSKeyboard";
	GKOSCombiner combiner = new GKOSCombiner();
	private KeyboardOutput output;
	public int  gOffset = 0;
	private int gOffsetPrevious = 0;
	
	// Some custom keycodes
	public static final int CUSTOM_KEYCODE_END = 1000000;
	public static final int CUSTOM_KEYCODE_HOME = 1000001;
	public static final int CUSTOM_KEYCODE_WLEFT = 1000002;
	public static final int CUSTOM_KEYCODE_WRIGHT = 1000003;
	public static final int CUSTOM_KEYCODE_DEL = 1000004;
	public static final int CUSTOM_KEYCODE_TAB = 1000005;
	public static final int CUSTOM_KEYCODE_SELECT_ALL = 1000006;
	public static final int CUSTOM_KEYCODE_COPY = 1000007;
	public static final int CUSTOM_KEYCODE_PASTE = 1000008;
	public static final int CUSTOM_KEYCODE_CLEAR = 1000009;
	public static final int CUSTOM_KEYCODE_PGDN = 1000010;
	public static final int CUSTOM_KEYCODE_PGUP = 1000011;
	  
	private static Map<String, Integer> keyCodes = new HashMap<String, Integer>();
	/** Maps the special key strings of the layout to key codes. */
	static {
		keyCodes.put("_BS", 		    KeyEvent.KEYCODE_DEL);
		keyCodes.put("_Enter",		KeyEvent.KEYCODE_ENTER);
		keyCodes.put("_Up", 		    KeyEvent.KEYCODE_DPAD_UP);
		keyCodes.put("_Down", 		KeyEvent.KEYCODE_DPAD_DOWN);
		keyCodes.put("_Left", 		KeyEvent.KEYCODE_DPAD_LEFT);
		keyCodes.put("_Right", 		KeyEvent.KEYCODE_DPAD_RIGHT);
		keyCodes.put("_Tab", 		CUSTOM_KEYCODE_TAB);
		keyCodes.put("_End", 		CUSTOM_KEYCODE_END);
		keyCodes.put("_Home", 		CUSTOM_KEYCODE_HOME);
		keyCodes.put("_Del", 		CUSTOM_KEYCODE_DEL);
		keyCodes.put("_WRight", 	CUSTOM_KEYCODE_WRIGHT);
		keyCodes.put("_WLeft", 		CUSTOM_KEYCODE_WLEFT);
		keyCodes.put("_PgDn", 		CUSTOM_KEYCODE_PGDN);
		keyCodes.put("_PgUp", 		CUSTOM_KEYCODE_PGUP);
		keyCodes.put("_Esc", 		KeyEvent.KEYCODE_ESCAPE);
		keyCodes.put("_Ins",        KeyEvent.KEYCODE_INSERT);
		}

	private boolean numberShift=false;
	private boolean numberMode = false;
	private boolean koreanMode = false;
	private boolean somethingTyped = false;
	
	
	public boolean auxSetSelected = false;
	public boolean gCtrl = false;
	public boolean gAlt = false;

	public boolean autoCaps = true;

	private String previousChar = " ";


	public void setOutput(KeyboardOutput output) {
		this.output = output;

	}

	/** Returns the keycode for the given key string. 
	 *  This is how special keys (ENTER, BACKSPACE, etc.) are handled. */
	public int getKeyCode (String st) {
		Integer code = keyCodes.get(st);
		if ( code == null) {
			// Integer.MAX_VALUE means "not a special key"; handleKeyPress tests for it, and no
			// mapped code has that value.
			return Integer.MAX_VALUE;
		} else {
			return code.intValue();
		}
	}
	/** Returns the string value of the keypress sequence passed. */
	public String  getString (int dim, int keyDown) {
		if (GKOSKey.isValidCombination(dim, keyDown)) {
			// The layout is indexed by the current plane and the summed chord. For example,
			// gOffset 0x40, dim 1 and keyDown 4 look up chord 5 in plane 0x40.
			if (GKOSKey.isValidChord(this.gOffset, dim + keyDown)) {
				GKOSKeyboardApplication app = GKOSKeyboardApplication.getApplication();
				return app.getLayoutManager().getStringRepresentation(this.gOffset, dim + keyDown);
			}
		} 
		// Invalid combinations or chords give an empty string, never null.
		return "";
	}

	/** Handles the key presses from the Controller - looks up the letter or other
	 *  sequence assigned to the chord passed in the argument keyDown. If a meaningful keyDown
	 *  and gOffset are passed, a translation of the key into a letter or other action is
	 *  done.
	 */

	public void handleKeyPress(int dim, int keyDown) {

		// Korean mode is recomputed on every press from the controller's language, so a language
		// switch applies from the next chord.
		if(GKOSKeyboardController.presentLanguage.equals("Korean"))
			koreanMode = true;  //flag for korean mode
		else
			koreanMode = false;

		// If not a real dim/key combo, no action
		if (GKOSKey.isValidCombination(dim, keyDown)) {

			// Figure out state of the offset and do whatever shift, move to next set, etc is needed
			int gChord = dim + keyDown;
			// Get the string underlying the current planekey, shift set, and chord
			String keyString = GKOSKeyboardApplication.getApplication().getLayoutManager().getStringRepresentation(gOffset, gChord);

			// Save the gOffset before any settings changed, needed to pick right char out
			// of translation table for exceptions.
			gOffsetPrevious = gOffset;

			// This is a bit convoluted.
			switch( gChord) {

			// Shift cycle is 0 -> 0x40 -> 0x80 -> 0. The Korean planes toggle between 0x140 and
			// 0x180. Outside Korean mode, 0x180 goes to 0x1c0 and then to 0x140. From 0xc0, shift
			// goes to 0x100 and sets numberShift so the sym key can return to numbers.
			case 18: // Shift key
				if (gOffset==0x40) { // shift
					gOffset=0x80;  // (caps lock)
				}
				else if (gOffset==0x80) { // 128 (caps lock)
					gOffset=0x0;
				}
				else if (gOffset==0xc0) { 	// number shift, which means that the next shift press goes to sym rather 
					// than shift; Starts from numbers, no shift pressed to get there.
					gOffset=0x100;  // number shifted to symbol shift
					this.numberShift = true;
				}
				else if (gOffset == 0x140) { //Korean first shift
					gOffset = 0x180;
				}
				else if (gOffset == 0x180 && this.koreanMode==true) { //Korean second shift
					gOffset = 0x140;
				}
				else if (gOffset == 0x180 && this.koreanMode==false) {
					gOffset = 0x1c0;
				}
				else if (gOffset == 0x1c0) {
					gOffset = 0x140;
				}
				else {
					// The shift key was pressed and we currently are not shifted of any type; go to shift
					gOffset = 0x40;
				}
				break;

			// Leaving the symbol plane returns to 0xc0 if it was reached by shift from numbers,
			// otherwise to 0. In number mode, the sym key drops to plane 0 instead of 0x100.
			case 45: // Sym key 
				if (gOffset==0x100) { // symbol set
					if( this.numberShift) {
						gOffset=0xc0;  // go back to the number set (rather than to symbol)
					}
					else
						gOffset=0;
				}
				else {
					// The sym key was pressed and we currently are not shifted of any type; go to symbol
					gOffset = 0x100;
					if (this.numberMode ==true)
						gOffset = 0x0;
				}
				break;

			// In Korean mode, somethingTyped decides whether this key moves between 0x140 and 0xc0
			// or between 0 and 0xc0. auxSetSelected records that 0x140 is the ground plane for the
			// default case below.
			case 63: // number shift key
				if (gOffset==0xc0 || this.numberMode) { // number set: leave it
					gOffset=0;
					this.numberMode = false;
					this.auxSetSelected = false;

					if (this.koreanMode==true) {
						gOffset=0x140;
						this.somethingTyped = false;
						this.auxSetSelected = true;
					}
				}

				else if (gOffset==0x0 && koreanMode==true) {
					if (somethingTyped == true) {  //korean mode, something typed, second shift mode
						gOffset = 0x140;
						this.numberMode = false;
						this.auxSetSelected = true;
					}
					if (somethingTyped == false) {  //no symbols input so far
						gOffset = 0xc0;
						this.numberMode = true;
						this.auxSetSelected = false;
					}
				}

				else if (koreanMode == true && gOffset==0x140 && somethingTyped == false) { //korean mode
					gOffset=0x0;
					this.numberMode = false;
					this.auxSetSelected = false;
				}

				else if (koreanMode == true && gOffset==0x140 && somethingTyped == true) {
					gOffset=0xc0; //Korean temporary numeric shift
					this.numberMode = true;
					this.auxSetSelected = false;
				}
				else if (koreanMode == true && gOffset==0xc0 && somethingTyped==true) {
					gOffset=0x140; //Back to second shift
					this.somethingTyped = true;
					this.numberMode = false;
					this.auxSetSelected = true;
				}
				else if (koreanMode == true && gOffset==0xc0 && somethingTyped==false) {
					gOffset=0x0;   //Back to initial shift state
					this.somethingTyped = true;
					this.numberMode = false;
					this.auxSetSelected = false;
				}
				else {
					gOffset=0xc0;
					this.numberMode = true;
				}
				break;

			default:
				// Some other key was tapped; if it doesn't work with the current mode, return to ground state
				this.somethingTyped = true;
				// Caps lock 0x80, 0x1c0 and the number plane 0xc0 persist after a character;
				// one-shot planes such as 0x40 fall back.
				if (gOffset==0x80 || gOffset==0x1c0 || gOffset ==0xc0) {}   // caps lock and number sets stay
				else if (gOffset==0x100 && this.numberShift) {
					gOffset=0xc0;
					this.numberShift = false;
				} else {
					// 0xc0 is kept only in number mode; otherwise it is overwritten with 0, or
					// with 0x140 when auxSetSelected.
					gOffset=0xc0; // Fall back to numberMode, the closest thing to "the ground state" we have
					this.numberShift = false;
					if (this.numberMode ==false) {
						gOffset=0; // Fall back to the ground state
						if (auxSetSelected) {
								gOffset=0x140;
						}
					}
				}
				break;
			}

			//Pick up custom keys first:
			int keyCode = this.getKeyCode(keyString);
			// if the file contains a known custom keycode 
			if (!gCtrl && !gAlt) {
				if (keyCode != Integer.MAX_VALUE) {
					//Korean keycode removal for DEL and Enter
					if (this.koreanMode == true && (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_ENTER)) {
						GKOSKoreanCombiner.getKoreanCombinedCharacter(keyString, gChord, gOffsetPrevious);
					}
					output.onKey(keyCode, new int[] {});
				}
				// If we didn't get a keycode, treat this as a character string
				else if (keyString.length()==1 || !keyString.startsWith("_")) {
					// Start accenting code
					if (!numberMode && combiner.isAccent(keyString)) {
						previousChar = keyString;
						return;
					}
					if (!numberMode && combiner.isAccent(previousChar)) {
						String combined = combiner.getCombinedCharacter(keyString, previousChar);
						output.onText(combined);
					}
					else {
						if (this.koreanMode) { 
							String koreanCombined = GKOSKoreanCombiner.getKoreanCombinedCharacter(keyString, gChord, gOffsetPrevious);
							if (koreanCombined.length() == 1)
								output.onText(koreanCombined);
							else if (koreanCombined.startsWith("<")) {
								output.keyUpDown(KeyEvent.KEYCODE_DEL);
								output.onText(koreanCombined.substring(1, koreanCombined.length()));
							}
							else  {
								output.onText(koreanCombined);
							}
						}
						else	output.onText(keyString);
					}
				} 

				// Turn caps on after certain punctuation
				if (autoCaps && 0x0 == gOffset && " ".equals(keyString) && (".".equals(previousChar) || "?".equals(previousChar) ||  "!".equals(previousChar)))  {
					gOffset = 0x40;
				}
			}   // End of processing normal keypresses
			else { // CTRL or ALT used
				if (gCtrl && "a".equalsIgnoreCase(keyString)) {
					output.onKey(CUSTOM_KEYCODE_SELECT_ALL, null);
				}
				if (gCtrl && "_BS".equalsIgnoreCase(keyString)) {
					output.onKey(CUSTOM_KEYCODE_SELECT_ALL, null); // Select all
				}
				if (gCtrl && "c".equalsIgnoreCase(keyString)) {
					output.onKey(CUSTOM_KEYCODE_COPY, null);
				}
				if (gCtrl && "v".equalsIgnoreCase(keyString)) {
					output.onKey(CUSTOM_KEYCODE_PASTE, null);
				}

				// Then reset flags so palm-style single and ctrl keys stay "on" only transiently
				gCtrl = false;
				gAlt = false;
			}

			// Sticky modifiers
			switch (gChord) {
			case 47: // Ctrl key
				if (!gCtrl) gCtrl = true;
				break;
			case 55: // Alt key
				if (!gAlt) gAlt = true;
				break;
			}

			// Save this as the previous key for double-key effects.
			// but NOT lingering shift or number mode key; sticky shift screws things up
			if (gChord==0x12 || gChord==0x2d || gChord==0x3f)  {// caps, sym, num
			}
			else 
				this.previousChar = keyString;

			// Do key click; mode keys get a different sound
			switch (gChord)
			{
			case 7: 
			case 9:
			case 15:
			case 18: // shift key
			case 27:
			case 36:
			case 45: // sym key
			case 54:
			case 56:
			case 57:
			case 59:
			case 62:
			case 63: // num key
				// Sound 6 is used for mode and modifier chords, sound 5 for everything else.
				SoundManager.getInstance().playSound(6, 1.0f);
				break;
			default:
				SoundManager.getInstance().playSound(5, 1.0f);
			}
		}   // End of isValid pressed key clause
	}
}
