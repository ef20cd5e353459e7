/*
 * Holds a button's chord id, its visible rectangle and, for a combination button, its two
 * neighbours. The resize methods change the rectangle in place and return the button, so layout
 * code can chain them after setId. getVisibleRect hands out a copy, so callers may inset or move
 * it without changing the button or its hit area.
 */
package com.belvavex.keyboard.view;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * One button of the keyboard: its id is the chord bits that it types, its visible rectangle starts
 * as its grid cells. Positive values move an edge outward, negative ones inward.
 */
public class GKOSButton {

	private int id;
	private final Rect visibleRect;
	private final List<GKOSButton> adjacent = new ArrayList<GKOSButton>();

	public GKOSButton(Rect cells) {
		visibleRect = new Rect(cells);
	}

	public int getId() {
		return id;
	}

	public GKOSButton setId(int id) {
		this.id = id;
		return this;
	}

	/** A copy of the visible rectangle. */
	public Rect getVisibleRect() {
		return new Rect(visibleRect);
	}

	/** Moves the top and bottom edges by fractions of the button's height. */
	public GKOSButton modifyVisibleSize(double top, double bottom) {
		return modifyVisibleSize(0, top, 0, bottom);
	}

	/** Moves each edge by a fraction of the button's width or height. */
	public GKOSButton modifyVisibleSize(double left, double top, double right, double bottom) {
		// Width and height are read before the set, so every edge scales by the original size:
		// with width 100, left 0.1 and right -0.2, the rectangle grows 10 px to the left and
		// shrinks 20 px on the right.
		int width = visibleRect.width();
		int height = visibleRect.height();
		visibleRect.set(visibleRect.left - (int) Math.round(left * width),
				visibleRect.top - (int) Math.round(top * height),
				visibleRect.right + (int) Math.round(right * width),
				visibleRect.bottom + (int) Math.round(bottom * height));
		return this;
	}

	/** Moves the top and bottom edges by pixels. */
	public GKOSButton modifyVisibleSizePixels(int top, int bottom) {
		visibleRect.top -= top;
		visibleRect.bottom += bottom;
		return this;
	}

	/** Records the two buttons that this combination button lies between. */
	public void addAdjacent(GKOSButton first, GKOSButton second) {
		adjacent.add(first);
		adjacent.add(second);
	}

	public List<GKOSButton> getAdjacent() {
		return adjacent;
	}
}
