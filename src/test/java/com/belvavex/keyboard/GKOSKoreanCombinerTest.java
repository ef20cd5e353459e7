/*
 * Checks the Korean combiner on its own, feeding each jamo with the chord that shows it in the
 * Korean plane, as a key press would. The combiner keeps its syllable between calls, so every
 * result depends on the keys before it. A leading "<" in a result means the character shown last
 * is erased before the rest is shown. The @Before method ends any syllable left by an earlier
 * test.
 */
package com.belvavex.keyboard;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The combiner's branches; "<" erases the character shown last. */
public class GKOSKoreanCombinerTest {

	/** Combines the chord that shows jamo in the Korean plane now, as GKOSKeyboard does. */
	private static String key(String jamo) {
		int chord = Fingers.chordFor(jamo);
		return GKOSKoreanCombiner.getKoreanCombinedCharacter(jamo, chord, 0x140);
	}

	@Before
	public void endSyllable() {
		GKOSKoreanCombiner.showMixedLayout();
		// A space must come back as itself, which also proves no syllable was pending.
		assertEquals(" ", key(" "));
	}

	@Test
	public void secondVowelMergesIntoACompoundVowel() {
		assertEquals("ㅇ", key("ㅇ"));
		assertEquals("<오", key("ㅗ"));
		assertEquals("<와", key("ㅏ"));
		assertEquals("<왕", key("ㅇ"));
	}

	@Test
	public void vowelAfterAFinalTakesItToANewSyllable() {
		key("ㄱ");
		key("ㅏ");
		assertEquals("<각", key("ㄱ"));
		// After 각, a vowel erases 각 and shows 가가: the final ㄱ leaves to open the new syllable with
		// ㅏ.
		assertEquals("<가가", key("ㅏ"));
		assertEquals("<각", key("ㄱ"));
	}

	@Test
	public void orphanVowelIsFilledByTheNextConsonant() {
		assertEquals("ㅏ", key("ㅏ"));
		assertEquals("<아ㄱ", key("ㄱ"));
		// filled once only: the next syllable is completed without ending, then a consonant leads
		key("ㅏ");
		assertEquals("<각", key("ㄱ"));
		assertEquals("ㄴ", key("ㄴ"));
	}

	@Test
	public void orphanVowelIsForgottenWhenTheSyllableEnds() {
		for (String end : new String[] { " ", "_BS" }) {
			key("ㅓ");
			key(end);
			// The ending key is the failure message, naming which of the two endings broke the
			// case.
			assertEquals(end, "ㅂ", key("ㅂ"));
			assertEquals(end, "<바", key("ㅏ"));
			key(" ");
		}
	}

	@Test
	public void consonantThatCannotEndStartsTheNextSyllable() {
		key("ㄱ");
		key("ㅏ");
		assertEquals("ㅉ", key("ㅉ"));
		assertEquals("<짜", key("ㅏ"));
	}
}
