/*
 * Pages forward by itself with one self-reposting Runnable on a main-looper Handler:
 * startAutoScroll arms it, each run flips one page and posts itself again after interval, and
 * stopAutoScroll clears the flag and the queue. The constructors try to replace the pager's
 * private scroller, through reflection, with a ScaleScroller built on the pager's own
 * interpolator, so automatic flips can run at a different speed from swipes.
 */
package com.obdera.chinaacc.bank.caishui.newest.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

/**
 * 自动轮播的ViewPager：每隔interval毫秒翻到下一页。
 * 没有适配器或页数不超过1时，计时照常进行，只是不翻页（startAutoScroll可能早于setAdapter调用）。
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 4000;

	private boolean autoScroll = false;

	private ScaleScroller scroller;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (!autoScroll) {
				return;
			}
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				// 自动翻页时放慢滑动
				if (scroller != null) {
					scroller.setDurationScale(2);
				}
				setCurrentItem(getCurrentItem() + 1, true);
				if (scroller != null) {
					scroller.setDurationScale(1);
				}
			}
			// Posted after the flip, so each gap is counted from this run; a value passed to
			// setInterval takes effect from the next post.
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		setScroller();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScroller();
	}

	/**
	 * 换上可调节滑动时长的ScaleScroller
	 */
	private void setScroller() {
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			scroller = new ScaleScroller(getContext(), (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			// If either private field is missing or cannot be read, scroller stays null and flips
			// use the pager's own scroller.
			scroller = null;
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first keeps repeated start calls from queuing a second chain that would flip
		// twice per interval.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(scrollTask);
	}
}
