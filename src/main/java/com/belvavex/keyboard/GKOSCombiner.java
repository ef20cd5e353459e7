/*
 * Merges a typed key symbol with a following accent symbol into one accented character, and tests
 * whether a symbol is one of the marks in ACCENTS. getCombinedCharacter looks up the lowercased
 * key inside the branch for the accent. A space gives the bare accent, and a key with no entry
 * comes back unchanged except for the final case step.
 */
package com.belvavex.keyboard;

public class GKOSCombiner {
	
	public static final String ACCENTS = "`´~¨ˆˇ";

	
	public String getCombinedCharacter(String keySymbol, String secondSymbol){
		
		boolean isKeySymbolCapital = false;
		// Capital means lowercasing changes the string, so "A" and "Th" count, but digits,
		// punctuation and space do not.
		if (!keySymbol.equals(keySymbol.toLowerCase())) {
			isKeySymbolCapital = true;
		}
		String combined = keySymbol;
		String original = keySymbol.toLowerCase();
		
		if ("ˆ".equals(secondSymbol)) {
			if ("a".equals(original)) combined = "â";
			else if ("e".equals(original)) combined = "ê";
			else if ("i".equals(original)) combined = "î";
			else if ("o".equals(original)) combined = "ô";
			else if ("u".equals(original)) combined = "û";
			else if (" ".equals(original)) combined = "ˆ";
		} else if ("ˇ".equals(secondSymbol)) {
			if ("a".equals(original)) combined = "ǎ";
			else if ("e".equals(original)) combined = "ě";
			else if ("i".equals(original)) combined = "ǐ";
			else if ("o".equals(original)) combined = "ǒ";
			else if ("u".equals(original)) combined = "ǔ";
			else if ("s".equals(original)) combined = "š";
			else if ("z".equals(original)) combined = "ž";
			else if (" ".equals(original)) combined = "ˇ";
		} else if ("`".equals(secondSymbol)) {
			if ("a".equals(original)) combined = "à";
			else if ("e".equals(original)) combined = "è";
			else if ("i".equals(original)) combined = "ì";
			else if ("o".equals(original)) combined = "ò";
			else if ("u".equals(original)) combined = "ù";
			else if (" ".equals(original)) combined = "`";
		} else if ("´".equals(secondSymbol)) {
			if ("a".equals(original)) combined = "á";
			else if ("e".equals(original)) combined = "é";
			else if ("i".equals(original)) combined = "í";
			else if ("o".equals(original)) combined = "ó";
			else if ("u".equals(original)) combined = "ú";
			else if (" ".equals(original)) combined = "´";
		} else if ("~".equals(secondSymbol)) {
			if ("a".equals(original)) combined = "ã";
			else if ("e".equals(original)) combined = "ẽ";
			else if ("i".equals(original)) combined = "ĩ";
			else if ("o".equals(original)) combined = "õ";
			else if ("u".equals(original)) combined = "ũ";
			else if ("n".equals(original)) combined = "ñ";
			else if (" ".equals(original)) combined = "~";
		} else if ("¨".equals(secondSymbol)) {
			if ("a".equals(original)) combined = "ä";
			else if ("e".equals(original)) combined = "ë";
			else if ("\u0435".equals(original)) combined = "\u0451"; // Cyrillic small ie
			else if ("i".equals(original)) combined = "ï";
			else if ("o".equals(original)) combined = "ö";
			else if ("u".equals(original)) combined = "ü";
			else if (" ".equals(original)) combined = "¨";
		}
		
		// Restores case after the lowercase lookup: "E" with "´" gives "é", then "É". An unmatched
		// "Th" is uppercased whole to "TH".
		if (isKeySymbolCapital) {
			combined = combined.toUpperCase();
		}
		
		return combined;
	}
	
	public boolean isAccent(String keySymbol) {
		// Uses string containment, so a run of adjacent marks such as "`´" also counts as an
		// accent, not only a single mark.
		return ACCENTS.contains(keySymbol);
	}
}
