/*
 * Converts cell positions into pixel rectangles, keeps the buttons in the order they were added,
 * and answers which button lies under a touch point.
 */
package com.belvavex.keyboard.view;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/** A grid of cols x rows cells over width x height pixels, holding the keyboard's buttons. */
public class GKOSKeyboardButtonLayout {

	private final int width, height, cols, rows;
	private final List<GKOSButton> buttons = new ArrayList<GKOSButton>();

	public GKOSKeyboardButtonLayout(int width, int height, int cols, int rows) {
		this.width = width;
		this.height = height;
		this.cols = cols;
		this.rows = rows;
	}

	/** Adds a button covering colSpan x rowSpan cells from (col, row). */
	public GKOSButton addButton(int col, int row, int colSpan, int rowSpan) {
		// Multiplying before dividing keeps rounding from adding up: with 480 px and 7 columns,
		// column 3 starts at 1440 / 7 = 205 and a span of 2 ends at 2400 / 7 = 342.
		GKOSButton button = new GKOSButton(new Rect(col * width / cols, row * height / rows,
				(col + colSpan) * width / cols, (row + rowSpan) * height / rows));
		buttons.add(button);
		return button;
	}

	public List<GKOSButton> getButtons() {
		return buttons;
	}

	/** The button whose visible rectangle holds the point, or null. */
	public GKOSButton getButtonAt(float x, float y) {
		// Where visible rectangles overlap, the first button added wins.
		for (GKOSButton button : buttons) {
			if (button.getVisibleRect().contains((int) x, (int) y)) {
				return button;
			}
		}
		return null;
	}
}
