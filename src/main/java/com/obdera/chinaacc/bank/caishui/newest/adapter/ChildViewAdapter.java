/*
 * Feeds a ViewPager from a fixed list of ImageViews that repeats endlessly. getCount reports
 * Integer.MAX_VALUE, and each position maps to list index position % size. destroyItem removes
 * nothing. Instead, instantiateItem detaches an image from its current parent before adding it, so
 * one ImageView can serve any position. The state and update hooks do nothing.
 */
package com.obdera.chinaacc.bank.caishui.newest.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ChildViewAdapter extends PagerAdapter{
	
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	public ChildViewAdapter(List<ImageView> imageViews) {
		this.imageViews = imageViews;
	}
	
	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	/**
	 * 创建相对viewGroup的item，并添加进viewgroup中，同时返回item对象
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		Object item = null;
		// A null or empty list returns null before the modulo, which would otherwise divide by
		// zero.
		if (imageViews == null || imageViews.size() <= 0) {
			return item;
		}
		try {
			// With 3 images, position 7 maps to index 1. A View may have only one parent, so it is
			// removed from its old pager before addView.
			if ((imageViews.get(position % imageViews.size()).getParent()) != null) {
				((ViewPager) imageViews.get(position % imageViews.size()).getParent())
				.removeView(imageViews.get(position % imageViews.size()));
			}
			((ViewPager) container).addView(imageViews.get(position % imageViews.size()), 0);
			item = imageViews.get(position % imageViews.size());
		} catch (Exception e) {
		}
		return item;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the ImageView itself as the page object.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	}
}
