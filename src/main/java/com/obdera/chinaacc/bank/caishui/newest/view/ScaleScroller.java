/*
 * A Scroller whose startScroll durations are multiplied by a settable factor.
 */
package com.obdera.chinaacc.bank.caishui.newest.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaleScroller extends Scroller {

	private double durationScale = 1;

	public ScaleScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setDurationScale(double scale) {
		durationScale = scale;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy,
			int durationMillis) {
		// A scale of 2 turns a 250 ms scroll into 500 ms; the product is truncated to int.
		super.startScroll(startX, startY, dx, dy,
				(int) (durationMillis * durationScale));
	}
}
