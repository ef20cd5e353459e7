/*
 * Declares callbacks that receive keys, text and raw key events, plus two special key codes.
 */
package com.belvavex.keyboard;

public interface KeyboardOutput {
    void onKey(int primaryCode, int[] keyCodes);
    void onText(CharSequence text);
    void keyUpDown(int keyEventCode);

	/** 'Special' key codes*/
    final public static int KEYCODE_ESCAPE = 111;
    final public static int KEYCODE_INSERT = 124;
}
