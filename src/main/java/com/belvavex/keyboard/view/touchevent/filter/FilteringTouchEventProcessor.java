/*
 * Runs the filters over one shared point array, so each filter sees the coordinates written by the
 * ones before it. The order of addFilter calls is therefore the order in which they run.
 */
package com.belvavex.keyboard.view.touchevent.filter;

import com.belvavex.keyboard.view.touchevent.SimpleTouchEventProcessor;

import java.util.ArrayList;
import java.util.List;

/** A touch processor that runs each pointer's coordinates through its filters, in order. */
public class FilteringTouchEventProcessor extends SimpleTouchEventProcessor {

	/** Changes a pointer's coordinates; down is true when the pointer has just gone down. */
	public interface Filter {
		void apply(int pointer, boolean down, long time, float[] point);
	}

	private final List<Filter> filters = new ArrayList<Filter>();

	/**
	 * Returns this so that a processor and all its filters can be built in one expression.
	 */
	public FilteringTouchEventProcessor addFilter(Filter filter) {
		filters.add(filter);
		return this;
	}

	@Override
	protected void filter(int pointer, boolean down, long time, float[] point) {
		for (Filter filter : filters) {
			filter.apply(pointer, down, time, point);
		}
	}
}
