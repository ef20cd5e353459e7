/*
 * Models a six-button chord keyboard with button and chord bitmasks, modifier values, a table from
 * each 64-value chord to a character reference, Korean jamo tables keyed by reference, and
 * GKOSChars, which holds eight 64-entry sets laid end to end. The two layout setters rewrite the
 * shared static table in place, so each change reaches every reader until a later call overwrites
 * those entries. The other helpers compare and mirror masks between the A-C and D-F halves.
 */
package com.belvavex.keyboard;

public class GKOSKey {
	
	/*
	 *  Key constants: the six buttons A..F are single bits,
	 *  the named chords are combinations of them.
	 */
	
	public static final int NONE = 0;
	/**
	 * A, B and C are bits 0-2, so their chords stay below 8; D, E and F are bits 3-5, so their
	 * chords are multiples of 8. The side tests and mirror rely on this split.
	 */
	public static final int A = 1 << 0;
	public static final int B = 1 << 1;
	public static final int C = 1 << 2;
	public static final int D = 1 << 3;
	public static final int E = 1 << 4;
	public static final int F = 1 << 5;
	
	/**
	 * Distinct bits add like a bitwise OR, e.g. SPACE = 8 + 16 + 32 = 56.
	 */
	public static final int G = D + E;
	public static final int TH = A + C;
	
	public static final int S = B + C;
	public static final int W = D + F;
	public static final int K = E + F;

	public static final int SPACE = D + E + F;
	public static final int BACKSPACE = A + B + C;

	public static final int O = A + B;
	
	
	
	// Modifier keys
	public static final int MODIFIER_MASK = 7 << 6;
	
	/**
	 * Each modifier equals the start of a set in GKOSChars, e.g. SHIFT 64, NUMBER 192, SYMBOL 256
	 * and AUXSET3 448, which is also MODIFIER_MASK.
	 */
	public static final int SHIFT_MODIFIER = 1 << 6;
	public static final int CAPS_MODIFIER = 1 << 7;
	public static final int NUMBER_MODIFIER = 3 << 6;
	public static final int SYMBOL_MODIFIER = 1 << 8;
	public static final int AUXSET_MODIFIER = 5 << 6;
	public static final int AUXSET2_MODIFIER = 6 << 6;
	public static final int AUXSET3_MODIFIER = 7 << 6;

	
	public static final int ALL_BUTTONS = 63;
	
	
	// Character sets by language
	public enum Language {
		English,
		Esperanto,
		Estonian,
		Danish_Norwegian,
		Finnish,
		Swedish,
		German,
		French,
		Icelandic,
		Italian,
		Spanish,
		Portuguese,
		Russian,
		Greek,
		Korean,
		Ukrainian
	}

	/**
	 * Indexed by chord 0-63: A (1) gives ref 1, "a"; BACKSPACE (7) gives 46, "_BS"; SPACE (56)
	 * gives 50, the space.
	 */
	public static int gChordToRef[] = { // chord to character index within a 64-element set
			0, 1, 2, 15, 3, 27, 19, 46, 4, 42, 36, 16, 33, 28, 20, 47, 5, 35, 59, 17, 32, 29, 21, 48, 7, 8, 9, 44, 10,
			41, 38, 56, 6, 34, 31, 18, 43, 30, 22, 49, 23, 24, 25, 58, 26, 60, 40, 62, 11, 12, 13, 37, 14, 39, 45, 63,
			50, 51, 52, 54, 53, 55, 57, 61 };
			
	/**
	 * Indexed by reference. Refs not listed below stay 0, meaning no jamo, and the values are
	 * Hangul Jamo code points.
	 */
	public static int initJamo[] = new int[256];
	public static int medJamo[] = new int[256];
	public static int finJamo[] = new int[256];

	static {
		// The Korean plane's refs (GKOSKoreanCombiner's layouts): { ref, initial, vowel, final }.
		// Refs 7-29 hold a consonant in the mixed layout and a compound vowel in the vowel layout.
		int[][] jamo = {
				{ 1, 0, 0x1161, 0 }, { 2, 0, 0x1173, 0 }, { 3, 0, 0x1165, 0 }, { 4, 0, 0x116E, 0 },
				{ 5, 0, 0x1175, 0 }, { 6, 0, 0x1169, 0 }, { 7, 0x1112, 0x1162, 0x11C2 },
				{ 8, 0x110F, 0, 0x11BF }, { 9, 0x1100, 0x116B, 0x11A8 }, { 10, 0x1101, 0, 0x11A9 },
				{ 11, 0x1102, 0x1166, 0x11AB }, { 12, 0x110E, 0, 0x11BE }, { 13, 0x110C, 0x1170, 0x11BD },
				{ 14, 0x110D, 0, 0 }, { 15, 0x110B, 0x116A, 0x11BC }, { 16, 0x1111, 0, 0x11C1 },
				{ 17, 0x1107, 0x116C, 0x11B8 }, { 18, 0x1108, 0, 0 }, { 19, 0x1106, 0x116F, 0x11B7 },
				{ 20, 0x1110, 0, 0x11C0 }, { 21, 0x1103, 0x1171, 0x11AE }, { 22, 0x1104, 0, 0 },
				{ 25, 0x1109, 0x1164, 0x11BA }, { 27, 0x1105, 0x1174, 0x11AF }, { 29, 0x110A, 0x1168, 0x11BB } };
		// A 0 in a row leaves that table's slot at 0, e.g. ref 8 has no vowel.
		for (int[] j : jamo) {
			initJamo[j[0]] = j[1];
			medJamo[j[0]] = j[2];
			finJamo[j[0]] = j[3];
		}
	}

	/*
	 * Char sets.
	 * Each set holds 64 characters, one per chord reference index.
	 */

	private static boolean estonianVersion = false;
	
	private static boolean ukrainianVersion = false;
	
	/**
	 * Set offsets are lowercase 0, shift 64, caps 128, numbers 192, symbols 256, and the auxiliary
	 * sets 320, 384 and 448; slot 0 of each set is "NULL".
	 */
	static public String GKOSChars[] = {
			// lowercase
			"NULL",
			"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l",
			"m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z",
			"th", "that ", "the ", "of ", ".", ",", "!", "?", "-", "'", "\\", "/", "and ", "with ", "to ",
			"_Up", "_Down", "_PgUp", "_PgDn", "_BS", "_Left", "_WLeft", "_Home", " ", "_Right", "_WRight",
			"_End", "_Enter", "_Tab", "_Esc", "_Del", "_Ins", "_Shift", "_SYMB", "_123abc", "_Ctrl", 
			"_Alt",
			// shift
			"NULL",
			"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
			"Th", "That ", "The ", "Of ", ":", ";", "|", "~", "_", "\"", "`", "´", "And ", "With ", "To ",
			"_Up", "_Down", "_PgUp", "_PgDn", "_BS", "_Left", "_WLeft", "_Home", " ", "_Right", "_WRight",
			"_End", "_Enter", "_Tab", "_Esc", "_Del", "_Ins", "_Shift", "_SYMB", "_123abc", "_Ctrl", 
			"_Alt",
			// caps
			"NULL",
			"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
			"TH", "THAT ", "THE ", "OF ", ".", ",", "!", "?", "-", "'", "\\", "/", "AND ", "WITH ", "TO ",
			"_Up", "_Down", "_PgUp", "_PgDn", "_BS", "_Left", "_WLeft", "_Home", " ", "_Right", "_WRight",
			"_End", "_Enter", "_Tab", "_Esc", "_Del", "_Ins", "_Shift", "_SYMB", "_123abc", "_Ctrl", 
			"_Alt",
			// numbers and symbols
			"NULL",
			"1", "2", "3", "4", "5", "6", "0", "7", "8", "9", "#", "@", "½", "&", "+",
			"%", "=", "^", "*", "$", "€", "£", "(", "[", "<", "{", ")", "]", ">", "}",
			".", ",", "!", "?", "-", "'", "\\", "/", "µ", "§", "°",
			"_Up", "_Down", "_PgUp", "_PgDn", "_BS", "_Left", "_WLeft", "_Home", " ", "_Right", "_WRight", 
			"_End", "_Enter", "_Tab", "_Esc", "_Del", "_Ins", "_Shift", "_SYMB", "_123abc", "_Ctrl", 
			"_Alt",
			// symbols
			"NULL",
			"1", "2", "3", "4", "5", "6", "0", "7", "8", "9", "#", "@", "½", "&", "+",
			"%", "=", "^", "*", "$", "€", "£", "(", "[", "<", "{", ")", "]", ">", "}",
			":", ";", "|", "~", "_", "\"", "`", "´", "¨", "§", "ˇ",
			"_Up", "_Down", "_PgUp", "_PgDn", "_BS", "_Left", "_WLeft", "_Home", " ", "_Right", "_WRight", 
			"_End", "_Enter", "_Tab", "_Esc", "_Del", "°", "_Shift", "_SYMB", "_123abc", "_Ctrl", 
			"_Alt",
			// auxiliary set
			"NULL",
			"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l",
			"m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z",
			"th", "that ", "the ", "of ", ".", ",", "!", "?", "-", "'", "\\", "/", "and ", "with ", "to ",
			"_Up", "_Down", "_PgUp", "_PgDn", "_BS", "_Left", "_WLeft", "_Home", " ", "_Right", "_WRight", 
			"_End", "_Enter", "_Tab", "_Esc", "_Del", "_Ins", "_Shift", "_SYMB", "_123abc", "_Ctrl", 
			"_Alt",
			// auxiliary set 2
			"NULL",
			"a", "b", "c", "d", "e", "f", "☏", "★", "☆", "☎", "♩", "♪", "♫", "♬", "o",
			"♥", "♡", "∞", "♞", "♀", "♂", "♨", "w", "«", "《", "z", "th", "»", "》", "of ",
			":", ";", "|", "~", "_", "\"", "\\", "/", "And ", "With ", "To ",
			"_Up", "_Down", "_PgUp", "_PgDn", "_BS", "_Left", "_WLeft", "_Home", " ", "_Right", "_WRight", 
			"_End", "_Enter", "_Tab", "_Esc", "_Del", "_Ins", "_Shift", "_SYMB", "_123abc", "_Ctrl", 
			"_Alt",
			// auxiliary set 3
			"NULL",
			"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
			"TH", "THAT ", "THE ", "OF ", ".", ",", "!", "?", "-", "'", "\\", "/", "AND ", "WITH ", "TO ",
			"_Up", "_Down", "_PgUp", "_PgDn", "_BS", "_Left", "_WLeft", "_Home", " ", "_Right", "_WRight",
			"_End", "_Enter", "_Tab", "_Esc", "_Del", "_Ins", "_Shift", "_SYMB", "_123abc", "_Ctrl", 
			"_Alt",
	};
	

	/**
	 * Writes each ref at offsets 0, 64 and 128 so the lowercase, shift and caps sets stay aligned.
	 * Any value but 1 sets ref 2 to "m" and ref 13 to "b", among others; a later call does not
	 * restore entries that the other branch changed.
	 */
	public static void setBasicOptimisation(int optimisation) {
		
		if (optimisation != 1) {
			GKOSChars[13] = "b";
			GKOSChars[77] = "B";
			GKOSChars[141] = "B";
			GKOSChars[2] = "m";
			GKOSChars[66] = "M";
			GKOSChars[130] = "M";
			GKOSChars[8] = "h";
			GKOSChars[72] = "H";
			GKOSChars[136] = "H";
			GKOSChars[14] = "c";
			GKOSChars[78] = "C";
			GKOSChars[142] = "C";
			GKOSChars[3] = "k";
			GKOSChars[67] = "K";
			GKOSChars[131] = "K";
			GKOSChars[12] = "å";
			GKOSChars[76] = "Å";
			GKOSChars[140] = "Å";
		}

		// Runs for every value: ref 27, reached by TH, becomes "d".
		GKOSChars[27] = "d";
		GKOSChars[91] = "D";
		GKOSChars[155] = "D";

		GKOSChars[20] = "w";
		GKOSChars[84] = "W";
		GKOSChars[148] = "W";

		GKOSChars[23] = "l";
		GKOSChars[87] = "L";
		GKOSChars[151] = "L";
		
		// Runs last so that with 1, ref 8 ends empty; a call with another value writes "h" there
		// again.
		if (optimisation == 1) {
			GKOSChars[8] = "";
			GKOSChars[72] = "";
			GKOSChars[136] = "";
		}
	}

	/**
	 * Only a value other than 1 remaps refs 9, 28 and 30; the accent entries below are written for
	 * every value.
	 */
	public static void setUmlautLayout(int umlautLayout) {

		if (umlautLayout != 1) {

			GKOSChars[9] = "g";
			GKOSChars[73] = "G";
			GKOSChars[137] = "G";

			GKOSChars[28] = "å";
			GKOSChars[92] = "Å";
			GKOSChars[156] = "Å";

			GKOSChars[30] = "ö";
			GKOSChars[94] = "Ö";
			GKOSChars[158] = "Ö";

		}

		// Sets refs 39-41 in the first four sets, and shift gets combining marks, e.g. 103 = 64 +
		// 39.
		GKOSChars[39] = "¨";
		GKOSChars[103] = "\u0300"; // combining grave accent
		GKOSChars[167] = "¨";
		GKOSChars[231] = "µ";

		GKOSChars[40] = "ß";
		GKOSChars[104] = "\u0301"; // combining acute accent
		GKOSChars[168] = "ß";
		GKOSChars[232] = "§";

		GKOSChars[41] = "ˆ";
		GKOSChars[105] = "ˇ";
		GKOSChars[169] = "ˆ";
		GKOSChars[233] = "~";

		// 297 = 256 + 41 and 313 = 256 + 57, both in the symbols set.
		GKOSChars[297] = "ˆ";
		GKOSChars[313] = "º";

	}
	
	public static int mirror (int key) {
		// Below 8 it multiplies by 8, so TH (5) becomes W (40). Otherwise it divides, so E (16)
		// becomes B (2), and a mixed 9 gives 1 because the A-C bit is dropped.
		return (key < 8) ? key*8: key / 8;
	}
	
	public static boolean isOnTheSameSide(int modifier, int key) {
		// NONE is on no side, and a mixed chord, being 8 or more, counts as the D-F half.
		if ((modifier != NONE) && (modifier < 8 && key < 8 || modifier >= 8 && key >= 8)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isButtonSymbolHidden(int modifier, int key) {
		// With a modifier held, keys on the modifier's half and the combo chords are hidden.
		if (modifier == NONE) {
			return false;
		}
		if (isOnTheSameSide(modifier, key)) {
			return true;
		}
		if (isComboButton(key)) {
			return true;
		}
		return false;
	}
	
	public static boolean isComboButton(int key) {
		switch(key) {
			case TH: // fallthrough
			case BACKSPACE: // fallthrough
			case SPACE: // fallthrough
			case W:
				return true;
		}
		return false;
	}
	
	public static int mirrorIfOnTheSameSide(int modifier, int key) {
		// E.g. modifier A (1) with key B (2) gives 16, button E; NONE returns the key as is.
		return (modifier != NONE && (modifier < 8 && key < 8 || modifier >= 8 && key >= 8)) ? mirror(key) : key;
	}
	
	public static boolean isValidCombination(int a, int b) {
		
		// E.g. A and B (1 & 2 = 0) pass, while TH and A (5 & 1 = 1) fail.
		if (((a & b) == NONE)) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isValidChord(int modifier, int chord) {
		// The chord may use only bits 0-5 and the modifier only bits 6-8, so chord 64 or modifier
		// 1 fails and NONE passes.
		if (((chord & ALL_BUTTONS) == chord) && ((modifier & MODIFIER_MASK) == modifier)) {
			return true;
		}
		return false;
	}
}
