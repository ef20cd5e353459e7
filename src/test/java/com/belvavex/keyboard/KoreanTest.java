/*
 * Types Korean jamo with real chords, first in the app's own editor and then through the input
 * method after a restart. The language is switched by committing the preference, and
 * getButtonString shows the change at once. The long strings build up state in order: each part
 * relies on the syllable the part before left open or closed.
 */
package com.belvavex.keyboard;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 9: with Korean chosen, jamo chords compose Hangul syllables, in the editor and the input method. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KoreanTest {

	private SharedPreferences preferences;

	@Before
	public void korean() {
		GKOSKeyboardController.presentLanguage = "English";
		// The Korean tests switch the language themselves; here only English and the preferences
		// are set up.
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void editorComposesSyllables() {
		GKOSKeyboardActivity activity = Robolectric.buildActivity(GKOSKeyboardActivity.class).setup().get();
		EditText entry = activity.findViewById(R.id.entry);
		Fingers fingers = new Fingers(activity.findViewById(R.id.leftpart));
		GKOSKeyboardController controller = GKOSKeyboardApplication.getApplication().getController();
		assertEquals("a", controller.getButtonString(0, GKOSKey.A));
		preferences.edit().putString("PREFERENCES_LANGUAGE", "Korean").commit();
		assertEquals("ㅏ", controller.getButtonString(0, GKOSKey.A));

		fingers.type(" ", "ㄱ", "ㅏ");
		assertEquals(" 가", entry.getText().toString());
		fingers.type("ㄱ");
		assertEquals(" 각", entry.getText().toString());
		fingers.type("ㅏ", " ", "ㅇ", "ㅗ", "ㅏ", " ", "ㅏ", "ㄱ", " ", "ㄱ", "ㅏ", "ㅉ");
		// ㅏ after 각 gives 가가; ㅇ ㅗ ㅏ merges to 와; ㅏ then ㄱ leaves 아ㄱ; ㅉ cannot end a syllable, so
		// it stands alone after 가.
		assertEquals(" 가가 와 아ㄱ 가ㅉ", entry.getText().toString());
		fingers.type("ㅏ", "_Enter", "ㄴ", "ㅏ", "_BS", "ㄴ", "ㅏ", "_123abc", "a", "_123abc", "ㅁ");
		// The vowel turns ㅉ into 짜; _BS erases the 나 just composed before it is typed again; with
		// _123abc on, the chord for "a" types "1", and turning it off brings back ㅁ.
		assertEquals(" 가가 와 아ㄱ 가짜\n나1ㅁ", entry.getText().toString());
		// a vowel typed alone is forgotten when the syllable ends
		fingers.type(" ", "ㅓ", " ", "ㅂ", "ㅏ", " ", "ㅎ", "ㅏ", " ", "ㅓ", "_BS", "ㅂ", "ㅏ");
		assertEquals(" 가가 와 아ㄱ 가짜\n나1ㅁ ㅓ 바 하 바", entry.getText().toString());

		preferences.edit().putString("PREFERENCES_LANGUAGE", "English").commit();
		// Committing English brings the Latin string back to the same button.
		assertEquals("a", controller.getButtonString(0, GKOSKey.A));
	}

	@Test
	public void inputMethodComposesFromTheFirstChordAfterAStart() {
		preferences.edit().putString("PREFERENCES_LANGUAGE", "Korean").commit();
		// the application starts anew with Korean already chosen
		ImeHost.restartApp();
		ImeHost host = new ImeHost(null, null);
		new Fingers(host.inputView.findViewById(R.id.keyboard)).type("ㄴ", "ㅏ", "ㅁ", "ㅜ",
				" ", "ㅓ", " ", "ㅂ", "ㅏ", " ", "ㅎ", "ㅏ", " ", "ㅓ", "_BS", "ㅂ", "ㅏ");
		assertEquals("나무 ㅓ 바 하 바", host.text());
	}
}
