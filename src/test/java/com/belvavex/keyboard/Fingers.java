/*
 * Drives a GKOSKeyboardView through Robolectric with touches shaped like real fingers, so tests
 * exercise its timing and chord logic rather than calling the controller directly. type() turns
 * layout strings into chords with chordFor(), and chord() breaks each chord into down, wait and up
 * steps on one or two pointers. Every step builds a full MotionEvent with send(), which uses the
 * positions in at[] and the shared downTime. wait() advances the main looper between steps, so the
 * view's posted timers run at these gaps.
 */
package com.belvavex.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.belvavex.keyboard.view.GKOSButton;
import com.belvavex.keyboard.view.GKOSKeyboardLayoutGenerator;
import com.belvavex.keyboard.view.GKOSKeyboardView;

import java.time.Duration;

/** Two fingers on a keyboard view: touches dispatched to the view, timed as a person's. */
class Fingers {

	private final GKOSKeyboardView view;
	/**
	 * Position of pointer 0 and 1 at a button centre, or null while that finger is up; send()
	 * counts the non-null entries to size each event.
	 */
	private final float[][] at = new float[2][];
	/**
	 * Set when the first finger goes down and kept for every later event of the gesture, as
	 * MotionEvent expects.
	 */
	private long downTime;

	Fingers(View view) {
		this.view = (GKOSKeyboardView) view;
	}

	/** The chord whose string in plane 0, or else in the Korean plane as it is now, is the given one. */
	static int chordFor(String key) {
		// Plane 0 is searched first, so a string present in both planes yields its plane-0 chord.
		for (int offset : new int[] { 0, 0x140 }) {
			for (int chord = 1; chord < 64; chord++) {
				if (GKOSKey.GKOSChars[offset + GKOSKey.gChordToRef[chord]].equals(key)) {
					return chord;
				}
			}
		}
		throw new IllegalArgumentException(key);
	}

	/** Types each key (a layout string) as its chord. */
	Fingers type(String... keys) {
		for (String key : keys) {
			chord(chordFor(key));
		}
		return this;
	}

	/** A chord: one button on each side pressed together, or one button tapped. */
	Fingers chord(int chord) {
		// The low three bits name the left-hand button and bits 8, 16 and 32 the right-hand one;
		// chord 9 gives left 1 and right 8, pressed as two fingers, while chord 8 gives left 0 and
		// taps button 8 alone.
		int left = chord & 7, right = chord & 56;
		down(0, left != 0 ? left : right);
		wait(40);
		if (left != 0 && right != 0) {
			down(1, right);
			// The second finger is lifted before the first, giving 40 ms of both down and 80 ms
			// overlap before either lifts.
			wait(80);
			up(1);
		} else {
			wait(80);
		}
		up(0);
		wait(50);
		return this;
	}

	Fingers down(int pointer, int button) {
		Rect rect = button(button).getVisibleRect();
		at[pointer] = new float[] { rect.exactCenterX(), rect.exactCenterY() };
		// The pointer goes down first when the other finger is up, which starts a new gesture;
		// otherwise it joins as a pointer-down.
		if (pointer == 0 && at[1] == null || pointer == 1 && at[0] == null) {
			downTime = SystemClock.uptimeMillis();
			send(MotionEvent.ACTION_DOWN, pointer);
		} else {
			send(MotionEvent.ACTION_POINTER_DOWN, pointer);
		}
		return this;
	}

	/** Slides a finger that is down onto another button. */
	Fingers move(int pointer, int button) {
		Rect rect = button(button).getVisibleRect();
		at[pointer] = new float[] { rect.exactCenterX(), rect.exactCenterY() };
		send(MotionEvent.ACTION_MOVE, pointer);
		return this;
	}

	/** Slides a finger that is down by a number of pixels. */
	Fingers moveBy(int pointer, float dx, float dy) {
		at[pointer] = new float[] { at[pointer][0] + dx, at[pointer][1] + dy };
		send(MotionEvent.ACTION_MOVE, pointer);
		return this;
	}

	Fingers up(int pointer) {
		// The pointer is still in at[] when the event is sent, so the up event includes it; it is
		// cleared only afterwards.
		send(at[1 - pointer] == null ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP, pointer);
		at[pointer] = null;
		return this;
	}

	Fingers wait(int millis) {
		// SystemClock under Robolectric moves with this idle, so events sent after it carry the
		// later time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return this;
	}

	GKOSButton button(int id) {
		// The layout is generated again on each call, so rectangles follow the view's current
		// size.
		for (GKOSButton button : GKOSKeyboardLayoutGenerator.generateLayout(view).getButtons()) {
			if (button.getId() == id) {
				return button;
			}
		}
		throw new IllegalArgumentException("no button " + id);
	}

	private void send(int action, int pointer) {
		// Pointers are listed in id order, so with both down the event holds two pointers at index
		// 0 and 1.
		int count = (at[0] != null ? 1 : 0) + (at[1] != null ? 1 : 0);
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		int index = 0, actionIndex = 0;
		for (int id = 0; id < 2; id++) {
			if (at[id] == null) {
				continue;
			}
			if (id == pointer) {
				actionIndex = index;
			}
			properties[index] = new MotionEvent.PointerProperties();
			properties[index].id = id;
			properties[index].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[index] = new MotionEvent.PointerCoords();
			coords[index].x = at[id][0];
			coords[index].y = at[id][1];
			index++;
		}
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			// Pointer-down and pointer-up must say which index changed; pointer 1 joining pointer
			// 0 gives index 1 shifted into the action.
			action |= actionIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count,
				properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
