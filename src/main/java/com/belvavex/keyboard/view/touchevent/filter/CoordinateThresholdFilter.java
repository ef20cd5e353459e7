/*
 * Damps jitter for each pointer by replacing small moves with the last accepted point. Elapsed
 * time and a count of held events force a fresh acceptance, so a slow drift is not held forever.
 */
package com.belvavex.keyboard.view.touchevent.filter;

/**
 * Keeps a pointer at its last accepted point until it is more than threshold pixels away from it,
 * or has been kept there for holdMillis ms or holdEvents events.
 */
public class CoordinateThresholdFilter implements FilteringTouchEventProcessor.Filter {

	private final float threshold;
	private final int holdMillis;
	private final int holdEvents;

	private final float[][] accepted = new float[2][2];
	private final long[] acceptedTime = new long[2];
	private final int[] held = new int[2];

	public CoordinateThresholdFilter(float threshold, int holdMillis, int holdEvents) {
		this.threshold = threshold;
		this.holdMillis = holdMillis;
		this.holdEvents = holdEvents;
	}

	public void apply(int pointer, boolean down, long time, float[] point) {
		float[] last = accepted[pointer];
		// A down always accepts and resets both counters. With holdEvents 3, three small moves in
		// a row are held and the fourth is accepted whatever its distance, unless holdMillis has
		// run out first.
		if (down || Math.hypot(point[0] - last[0], point[1] - last[1]) > threshold
				|| time - acceptedTime[pointer] >= holdMillis || held[pointer] >= holdEvents) {
			last[0] = point[0];
			last[1] = point[1];
			acceptedTime[pointer] = time;
			held[pointer] = 0;
		} else {
			point[0] = last[0];
			point[1] = last[1];
			held[pointer]++;
		}
	}
}
