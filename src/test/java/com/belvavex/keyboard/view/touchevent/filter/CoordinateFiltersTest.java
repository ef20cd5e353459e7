/*
 * Calls the touch filters directly with made-up times and points, checking how each changes a move
 * in place. The threshold filter holds a point still until the move is large enough, the time runs
 * out or enough events have passed. The stretch filter multiplies the travel past a distance from
 * the last down.
 */
package com.belvavex.keyboard.view.touchevent.filter;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The rules of the input method's touch filters. */
public class CoordinateFiltersTest {

	/**
	 * apply() writes into the array it is given, so the same array is returned as the result.
	 */
	private static float[] apply(FilteringTouchEventProcessor.Filter filter, boolean down, long time, float x, float y) {
		float[] point = { x, y };
		filter.apply(0, down, time, point);
		return point;
	}

	@Test
	public void thresholdHoldsSmallMovesUntilTimeOrEventsRunOut() {
		// From the cases below: a 10 px threshold, 64 ms and two held events.
		CoordinateThresholdFilter filter = new CoordinateThresholdFilter(10f, 64, 2);
		apply(filter, true, 0, 100, 100);
		// A 6 px diagonal move stays under 10 px, so the down point is returned.
		assertArrayEquals(new float[] { 100, 100 }, apply(filter, false, 10, 106, 106), 0);
		// 12 px along x passes the threshold and is taken as is.
		assertArrayEquals(new float[] { 112, 100 }, apply(filter, false, 20, 112, 100), 0);
		// held for two events, the third is taken as it is
		apply(filter, false, 30, 115, 100);
		apply(filter, false, 40, 115, 101);
		assertArrayEquals(new float[] { 116, 101 }, apply(filter, false, 50, 116, 101), 0);
		// held past 64 ms
		assertArrayEquals(new float[] { 117, 101 }, apply(filter, false, 120, 117, 101), 0);
	}

	@Test
	public void stretchCountsTravelPastTheDistanceByTheFarFactor() {
		CoordinateStretchFilter filter = new CoordinateStretchFilter(1f, 10f, 30);
		apply(filter, true, 0, 100, 100);
		// 20 px is within the 30 px distance, where the factor is 1, so the point does not change.
		assertArrayEquals(new float[] { 120, 100 }, apply(filter, false, 10, 120, 100), 0.001f);
		// 40 px down is 30 at factor 1 plus 10 at factor 10, giving 130 and y 230.
		assertArrayEquals(new float[] { 100, 230 }, apply(filter, false, 20, 100, 140), 0.001f);
		// a new down starts from its own point
		apply(filter, true, 30, 0, 0);
		// The move is 5 px from the new down at 0, 0, within 30, so it is unchanged.
		assertArrayEquals(new float[] { -3, -4 }, apply(filter, false, 40, -3, -4), 0.001f);
	}
}
