/*
 * Builds GKOSKeyboardView at a fixed 800 × 500 and checks the rectangles that
 * GKOSKeyboardLayoutGenerator gives each button per screen kind and setting. The columns must
 * cover the full height with no gap. Other tests draw the view into a bitmap and sample pixels to
 * check that pressed buttons change fill and that labels hide or show as a finger is held.
 */
package com.belvavex.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import com.belvavex.keyboard.view.GKOSButton;
import com.belvavex.keyboard.view.GKOSKeyboardButtonLayout;
import com.belvavex.keyboard.view.GKOSKeyboardLayoutGenerator;
import com.belvavex.keyboard.view.GKOSKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 15: the button layout for each kind of screen, and the buttons as drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardViewTest {

	/**
	 * Left-hand button ids from top to bottom: 3 sits between 1 and 2, and 6 between 2 and 4.
	 */
	private static final int[] LEFT_COLUMN = { 1, 3, 2, 6, 4 };

	private GKOSKeyboardView view(boolean service) {
		GKOSKeyboardView view = new GKOSKeyboardView(RuntimeEnvironment.getApplication(), null);
		view.setController(GKOSKeyboardApplication.getApplication().getController());
		view.setService(service);
		// A fixed size keeps the expected pixel values below exact.
		view.layout(0, 0, 800, 500);
		return view;
	}

	private static Rect rect(GKOSKeyboardButtonLayout layout, int id) {
		for (GKOSButton button : layout.getButtons()) {
			if (button.getId() == id) {
				return button.getVisibleRect();
			}
		}
		throw new AssertionError("no button " + id);
	}

	/** Each column of buttons covers the view's height with no gap or overlap. */
	private static void assertColumnTiles(GKOSKeyboardButtonLayout layout, int... ids) {
		assertEquals(0, rect(layout, ids[0]).top);
		for (int i = 1; i < ids.length; i++) {
			assertEquals(rect(layout, ids[i - 1]).bottom, rect(layout, ids[i]).top);
		}
		assertEquals(500, rect(layout, ids[ids.length - 1]).bottom);
	}

	@Test
	public void portraitPhoneHasFourColumnsThatTile() {
		GKOSKeyboardButtonLayout layout = GKOSKeyboardLayoutGenerator.generateLayout(view(false));
		assertEquals(14, layout.getButtons().size());
		assertColumnTiles(layout, LEFT_COLUMN);
		assertColumnTiles(layout, 8, 24, 16, 48, 32);
		// Four columns of 200 px: the right-hand column starts at 600, and button 5 fills the
		// second column less 40 px.
		assertEquals(600, rect(layout, 8).left);
		assertEquals(200, rect(layout, 5).left);
		assertEquals(400 - 40, rect(layout, 5).right);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeLeavesAGapBetweenTheSides() {
		// Landscape moves the right-hand column to 700, leaving a gap between sides; the forced
		// tablet layout widens it to 750.
		assertEquals(700, rect(GKOSKeyboardLayoutGenerator.generateLayout(view(false)), 8).left);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("PREFERENCES_XLARGE_FORCED", true).commit();
		GKOSKeyboardButtonLayout xlarge = GKOSKeyboardLayoutGenerator.generateLayout(view(false));
		assertEquals(750, rect(xlarge, 8).left);
		assertColumnTiles(xlarge, LEFT_COLUMN);
	}

	@Test
	@Config(qualifiers = "land")
	public void keysDisabledServiceZigzagsTheButtons() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("PREFERENCES_DISABLE_KEYS", true).commit();
		// a touch makes the controller read its settings
		GKOSKeyboardApplication.getApplication().getController().processKeyPress(1, 0);
		GKOSKeyboardButtonLayout layout = GKOSKeyboardLayoutGenerator.generateLayout(view(true));
		// With integer division the view is split into sevenths across and thirds down: button 1
		// is 114 to 228 wide and 0 to 166 high.
		assertEquals(new Rect(800 / 7, 0, 1600 / 7, 500 / 3), rect(layout, 1));
		// Button 3 sits one column to the left and lower, from 116 to 217, so the buttons zigzag.
		assertEquals(new Rect(0, 116, 800 / 7, 217), rect(layout, 3));
	}

	@Test
	public void pressedButtonsChangeColourAndSameSideLabelsHide() {
		GKOSKeyboardActivity activity = Robolectric.buildActivity(GKOSKeyboardActivity.class).setup().get();
		GKOSKeyboardView view = activity.findViewById(R.id.leftpart);
		Fingers fingers = new Fingers(view);
		// The fill of button 1 before any touch is the colour of an unpressed button.
		int normal = colourAt(view, fingers.button(1));
		fingers.down(0, 3);
		// button 3 lies between 1 and 2, which show pressed with it
		for (int id : new int[] { 3, 1, 2 }) {
			assertTrue(colourAt(view, fingers.button(id)) != normal);
		}
		assertEquals(normal, colourAt(view, fingers.button(4)));
		// with 3 held, labels on its side are hidden, the other side shows what 3 + it types
		assertEquals(0, labelPixels(view, fingers.button(4)));
		assertTrue(labelPixels(view, fingers.button(8)) > 0);
		fingers.up(0);
		assertTrue(labelPixels(view, fingers.button(4)) > 0);
	}

	private static Bitmap draw(GKOSKeyboardView view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int colourAt(GKOSKeyboardView view, GKOSButton button) {
		Rect rect = button.getVisibleRect();
		// Sampling 4 px inside the corner keeps clear of the button's edge.
		return draw(view).getPixel(rect.left + 4, rect.top + 4);
	}

	/** Pixels inside the button that differ from its fill: its label. */
	private static int labelPixels(GKOSKeyboardView view, GKOSButton button) {
		Bitmap bitmap = draw(view);
		Rect rect = button.getVisibleRect();
		// The fill is sampled at the same inset corner as colourAt, and every pixel in the 4 px
		// inset that differs from it counts as label; a button with no label gives 0.
		int fill = bitmap.getPixel(rect.left + 4, rect.top + 4), count = 0;
		for (int x = rect.left + 4; x < rect.right - 4; x++) {
			for (int y = rect.top + 4; y < rect.bottom - 4; y++) {
				count += bitmap.getPixel(x, y) != fill ? 1 : 0;
			}
		}
		return count;
	}
}
