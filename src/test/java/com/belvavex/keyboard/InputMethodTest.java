/*
 * Types into another app's editor through ImeHost and Fingers, so chords pass through the
 * service's full input path. The tests cover editing keys and clipboard chords, the slide stretch
 * filter, a terminal's Escape, and the keyboard height for each screen kind. Preferences are
 * committed before the ImeHost is built because building it creates the service and view that read
 * them.
 */
package com.belvavex.keyboard;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;

import com.belvavex.keyboard.view.GKOSKeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 12 and 13: the keyboard as the system's input view, typing into another app's editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputMethodTest {

	@Before
	public void english() {
		// presentLanguage is static and outlives a test, so each test starts in English.
		GKOSKeyboardController.presentLanguage = "English";
	}

	private static Fingers fingers(ImeHost host) {
		return new Fingers(host.inputView.findViewById(R.id.keyboard));
	}

	@Test
	public void chordsTypeIntoTheOtherAppsEditor() {
		ImeHost host = new ImeHost("com.example.notes", null);
		Fingers fingers = fingers(host);
		// "x" then "_BS" types a letter and erases it, leaving "Hi there".
		fingers.type("_Shift", "h", "i", " ", "t", "h", "e", "r", "e", "x", "_BS");
		assertEquals("Hi there", host.text());
		// _Home moves to the start before "o"; _End returns to the end before "s".
		fingers.type("_Home", "o", "_End", "s");
		assertEquals("oHi theres", host.text());
		fingers.type("_Home", "_Del");
		assertEquals("Hi theres", host.text());
		// Select all and copy, then _Home and paste put the whole text before itself.
		fingers.type("_Ctrl", "a", "_Ctrl", "c", "_Home", "_Ctrl", "v");
		assertEquals("Hi theresHi theres", host.text());
	}

	@Test
	public void portraitFiltersStretchALongSlide() {
		ImeHost host = new ImeHost(null, null);
		// 40 px down from button 1 is button 3 on the screen (1 with 3 types nothing); stretched to
		// 30 + 10 x 10 px it is button 2, and 1 with 2 types "o"
		fingers(host).down(0, 1).wait(100).moveBy(0, 0, 40).wait(50).up(0).wait(50);
		assertEquals("o", host.text());
	}

	@Test
	public void escapeReachesAConnectBotTerminalAsTheEscCharacter() {
		// TYPE_NULL with this package name is what makes Escape arrive as a character.
		ImeHost host = new ImeHost("org.connectbot", InputType.TYPE_NULL);
		// Enter stays a key event there, which the editor makes a new line
		fingers(host).type("_Esc", "_Enter");
		assertEquals("\u001b\n", host.text());
	}

	/**
	 * Phone heights go on the keyboard view, tablet heights (xlarge, or forced) on the whole layout,
	 * which the view fills; measured as Android does and unspecified, and chords type in each.
	 */
	@Test
	public void keyboardHeightsOfPhonesAndTablets() {
		// Each height is a screen height times a factor, cut to an int: portrait phone 470 × .6
		// gives 282, landscape 320 / 1.5 gives 213.
		assertKeyboard("port", false, (int) (470 * .6));
		assertKeyboard("land", false, (int) (320 / 1.5));
		assertKeyboard("xlarge-port", false, (int) (960 * .4));
		assertKeyboard("xlarge-land", false, (int) (720 * .5));
		// Forcing the tablet layout on a phone uses the tablet factors: 470 × .4 gives 188.
		assertKeyboard("port", true, (int) (470 * .4));
		assertKeyboard("land", true, (int) (320 * .5));
	}

	private static void assertKeyboard(String qualifiers, boolean forced, int height) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("PREFERENCES_XLARGE_FORCED", forced).commit();
		ImeHost host = new ImeHost(null, null);
		GKOSKeyboardView keyboard = host.inputView.findViewById(R.id.keyboard);
		String name = qualifiers + (forced ? " forced" : "");
		assertEquals(name, height, keyboard.getHeight());
		// Landscape screens, phone or tablet, give a keyboard in service mode.
		assertEquals(name, qualifiers.endsWith("land"), keyboard.isService());
		fingers(host).type("o", "k");
		assertEquals(name, "ok", host.text());
		// An unspecified height must give the same height, so it does not rely on the AT_MOST
		// limit.
		host.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(name, height, keyboard.getMeasuredHeight());
	}
}
