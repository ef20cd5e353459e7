/*
 * Types through Fingers on the editor's keyboard view and checks the entry's text, cursor,
 * selection, clipboard and played sounds. type takes characters or underscore-named keys, while
 * down, move, wait and up set exact timings where hold or overlap time changes the result. Each
 * test starts a fresh editor with English as the present language.
 */
package com.belvavex.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.belvavex.keyboard.view.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1-4, 10 and 11: chords touched on the editor's keyboard view type into its text field. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, which the arrow keys need
public class EditorTypingTest {

	private GKOSKeyboardActivity activity;
	private EditText entry;
	private Fingers fingers;

	@Before
	public void start() {
		GKOSKeyboardController.presentLanguage = "English";
		activity = Robolectric.buildActivity(GKOSKeyboardActivity.class).setup().get();
		entry = activity.findViewById(R.id.entry);
		fingers = new Fingers(activity.findViewById(R.id.leftpart));
	}

	private String text() {
		return entry.getText().toString();
	}

	@Test
	public void typesTextWithShiftAndAutoCaps() {
		// Shift capitalises only the next letter, and auto-caps capitalises the letter after a
		// full stop and a space.
		fingers.type("_Shift", "h", "e", "l", "l", "o", ",", " ", "w", "o", "r", "l", "d", ".", " ", "o", "k");
		assertEquals("Hello, world. Ok", text());
	}

	@Test
	public void shiftGoesOneShotThenCapsLockThenOff() {
		// One Shift gives one capital, two in a row lock caps, and one more unlocks: A a, then A
		// A, then a.
		fingers.type("_Shift", "a", "a", "_Shift", "_Shift", "a", "a", "_Shift", "a");
		assertEquals("AaAAa", text());
	}

	@Test
	public void numSymAndAccentChords() {
		// In the number plane the a and b chords type 1 and 2, and a second _123abc returns to
		// letters.
		fingers.type("_123abc", "a", "b", "_123abc", "a");
		// Sym, then the chord that holds the acute accent there, is a dead key for the next letter
		fingers.type("_SYMB", "/", "e", "_SYMB", "\\", "a");
		assertEquals("12aéà", text());
	}

	@Test
	public void stickyCtrlSelectsCopiesAndPastes() {
		// With Ctrl stuck on, the a chord selects the whole text, c copies it and v pastes it.
		fingers.type("a", "b", "_Ctrl", "a");
		assertEquals(0, entry.getSelectionStart());
		assertEquals(2, entry.getSelectionEnd());
		fingers.type("_Ctrl", "c");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("ab", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		fingers.type("_Ctrl", "v");
		assertEquals("abab", text());
		fingers.type("_End", "_Ctrl", "_BS");
		assertEquals(4, entry.getSelectionEnd() - entry.getSelectionStart());
	}

	@Test
	public void editingKeysMoveTheCursorAndDelete() {
		fingers.type("a", "b", " ", "c", "d", "_BS", "_Enter");
		assertEquals("ab c\n", text());
		// Each step starts from the cursor left by the one before, so a change to one key's
		// movement shifts where every later character lands.
		fingers.type("_Home", "x", "_End", "y", "_Left", "_Left", "_WLeft", "z");
		assertEquals("xabz c\ny", text());
		fingers.type("_Home", "_Del", "_WRight", "w", "_Right", "v");
		assertEquals("abzw vc\ny", text());
	}

	@Test
	public void pageKeysActOnlyAfterTheStateWasHeld() {
		// Typed quickly, the PgUp chord does nothing. With button 3 held 450 ms before button 24,
		// the cursor moves to the start of the text, where the y lands.
		fingers.type("a", "b", "c", "_PgUp", "x");
		assertEquals("abcx", text());
		// PgUp is button 3 held as the state, then button 24
		fingers.down(0, 3).wait(450).down(1, 24).wait(60).up(1).up(0).wait(50).type("y");
		assertEquals("yabcx", text());
	}

	@Test
	public void chordTimingRules() {
		// a second key pressed late and let go while the first is held briefly: two letters
		fingers.down(0, 1).wait(250).down(1, 2).wait(50).up(1).wait(10).up(0).wait(50);
		assertEquals("ab", text());
		// after a chord's first release, presses are refused until both fingers are up
		fingers.down(0, 1).wait(40).down(1, 2).wait(80).up(1).down(1, 4).wait(80).up(1).up(0).wait(50);
		assertEquals("abo", text());
		// 1 with 8 is Up only when the state was held over 360 ms
		fingers.type("_Enter", "c");
		// The text is now abo, a newline and c, with the cursor at 5. After 40 ms the chord is not
		// Up and the cursor stays at 5. After 400 ms it moves up to position 1 on the first line.
		fingers.down(0, 1).wait(40).down(1, 8).wait(80).up(1).up(0).wait(50);
		assertEquals(5, entry.getSelectionStart());
		fingers.down(0, 1).wait(400).down(1, 8).wait(50).up(1).up(0).wait(50);
		assertEquals(1, entry.getSelectionStart());
	}

	@Test
	public void singleHandModeMirrorsASameSideSlide() {
		// a finger held on button 1 slides to button 2, on the same side: it counts as button 16
		fingers.down(0, 1).wait(100).move(0, 2).move(0, 2).wait(50).up(0).wait(50);
		// Single hand is on by default, so the slide types the mirrored key; with it off, the same
		// slide types o.
		assertEquals("-", text());
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("PREFERENCES_SINGLE_HAND", false).commit();
		fingers.down(0, 1).wait(100).move(0, 2).move(0, 2).wait(50).up(0).wait(50);
		assertEquals("-o", text());
	}

	@Test
	public void keysDisabledModelKeepsTheEarlierKeyOfAMirroredPair() {
		ShadowBuild.setModel("HTC Desire");
		// 2 held, a second finger on 4 slides to 16, the mirror of 2: 2 + 4 is sent, not Shift
		fingers.down(0, 2).wait(40).down(1, 4).wait(40).move(1, 16).wait(40).up(1).up(0).wait(50);
		assertEquals("s", text());
	}

	@Test
	public void holdingBackspaceRepeatsUntilRelease() {
		fingers.type("a", "b", "c", "d", "e", "f", "g", "h");
		// Backspace held for 900 ms starts repeating at 600 ms and removes at least three of the
		// eight letters. The length must then stay the same for another second, showing that the
		// release stopped the repeater.
		fingers.down(0, 7).wait(900).up(0).wait(1000);
		assertTrue(text(), text().length() <= 5);
		int left = text().length();
		fingers.wait(1000);
		assertEquals(left, text().length());
	}

	@Test
	public void modeChordsClickWithTheOtherSound() {
		// The pool is read from the manager's private field so the test sees the pool that
		// actually plays. The played list is cleared first because the singleton is shared with
		// other tests.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool"));
		pool.clearPlayed();
		fingers.type("a");
		assertTrue(pool.wasResourcePlayed(R.raw.keyw));
		assertTrue(!pool.wasResourcePlayed(R.raw.pvc_bubble));
		fingers.type("_Shift");
		assertTrue(pool.wasResourcePlayed(R.raw.pvc_bubble));
	}
}
