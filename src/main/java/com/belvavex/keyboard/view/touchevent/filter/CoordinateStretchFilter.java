/*
 * Remembers each pointer's down position. On later events it keeps the point's direction from
 * there but scales its distance to the stretched travel.
 */
package com.belvavex.keyboard.view.touchevent.filter;

/**
 * Stretches a pointer's travel from where it went down: its first distance pixels count
 * nearFactor times, the rest farFactor times.
 */
public class CoordinateStretchFilter implements FilteringTouchEventProcessor.Filter {

	private final float nearFactor;
	private final float farFactor;
	private final int distance;

	private final float[][] start = new float[2][2];

	public CoordinateStretchFilter(float nearFactor, float farFactor, int distance) {
		this.nearFactor = nearFactor;
		this.farFactor = farFactor;
		this.distance = distance;
	}

	public void apply(int pointer, boolean down, long time, float[] point) {
		float[] origin = start[pointer];
		if (down) {
			origin[0] = point[0];
			origin[1] = point[1];
			return;
		}
		double travel = Math.hypot(point[0] - origin[0], point[1] - origin[1]);
		// A point still on its origin is left as it is, which also avoids dividing by zero.
		if (travel == 0) {
			return;
		}
		// Worked example: with nearFactor 1, farFactor 2, distance 20 and a travel of 30, the
		// stretched travel is 20 + 10 x 2 = 40 px from the origin.
		double stretched = Math.min(travel, distance) * nearFactor
				+ Math.max(travel - distance, 0) * farFactor;
		point[0] = origin[0] + (float) ((point[0] - origin[0]) * stretched / travel);
		point[1] = origin[1] + (float) ((point[1] - origin[1]) * stretched / travel);
	}
}
