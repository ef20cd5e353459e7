/*
 * Turns the chord into a table slot through gChordToRef, then adds the plane's offset to index
 * GKOSChars.
 */
package com.belvavex.keyboard;

/** Looks up the layout's string for a character plane and a chord in GKOSKey.GKOSChars. */
public class LayoutManager {

	public String getStringRepresentation(int offset, int chord) {
		return GKOSKey.GKOSChars[offset + GKOSKey.gChordToRef[chord]];
	}
}
