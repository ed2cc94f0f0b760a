/*
 * Feeds a fixed list of fragments to a ViewPager. Returning POSITION_NONE from getItemPosition
 * makes every notifyDataSetChanged rebuild all pages, and the empty destroyItem keeps pages
 * attached when they scroll out of range. instantiateItem wraps positions beyond the list back
 * into it.
 */
package com.obdera.chinaacc.bank.caishui.user.apapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private final FragmentManager fragmentManager;

	public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		fragmentManager = fm;
		this.fragments = fragments;
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}
	
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 位置超出列表范围时取模
		if (fragments.size() <= position) {
			// With 3 fragments, position 3 becomes 0 and position 4 becomes 1.
			position = position % fragments.size();
		}
		return super.instantiateItem(container, position);
	}
	
}
