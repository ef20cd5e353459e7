/*
 * Turns pointer events into controller calls. A down reports the new pointer's button, a move
 * reports the current button of every pointer again, and an up or cancel releases the pointer.
 * Only pointer ids 0 and 1 are passed on, so a third finger is ignored. Subclasses adjust
 * coordinates by overriding filter, which runs before the button lookup.
 */
package com.belvavex.keyboard.view.touchevent;

import android.view.MotionEvent;

import com.belvavex.keyboard.GKOSKeyboardController;
import com.belvavex.keyboard.view.GKOSButton;
import com.belvavex.keyboard.view.GKOSKeyboardButtonLayout;

/**
 * Hands the button under each of up to two pointers to the controller on down and on every move,
 * and the pointer's release on up.
 */
public class SimpleTouchEventProcessor {

	public void processTouchEvent(MotionEvent event, GKOSKeyboardButtonLayout layout,
			GKOSKeyboardController controller) {
		int action = event.getActionMasked();
		int index = event.getActionIndex();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			press(event, index, true, layout, controller);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move event has no single acting pointer, so every finger's button is sent again;
			// this is how the controller learns of slides.
			for (int i = 0; i < event.getPointerCount(); i++) {
				press(event, i, false, layout, controller);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			if (event.getPointerId(index) < 2) {
				controller.release(event.getPointerId(index));
			}
			break;
		}
	}

	private void press(MotionEvent event, int index, boolean down, GKOSKeyboardButtonLayout layout,
			GKOSKeyboardController controller) {
		int pointer = event.getPointerId(index);
		if (pointer > 1) {
			return;
		}
		float[] point = { event.getX(index), event.getY(index) };
		filter(pointer, down, event.getEventTime(), point);
		// A point outside every button sends nothing for this pointer.
		GKOSButton button = layout.getButtonAt(point[0], point[1]);
		if (button != null) {
			controller.processKeyPress(button.getId(), pointer);
		}
	}

	/** Changes a pointer's coordinates before its button is found; here they stay as they are. */
	protected void filter(int pointer, boolean down, long time, float[] point) {
	}
}
