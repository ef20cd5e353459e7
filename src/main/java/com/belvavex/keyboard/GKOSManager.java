/*
 * Makes one keyboard together with the manager and returns that same instance on every call.
 */
package com.belvavex.keyboard;

/** Owns the one GKOSKeyboard of the application. */
public class GKOSManager {

	private final GKOSKeyboard keyboard = new GKOSKeyboard();

	public GKOSKeyboard getKeyboard() {
		return keyboard;
	}
}
