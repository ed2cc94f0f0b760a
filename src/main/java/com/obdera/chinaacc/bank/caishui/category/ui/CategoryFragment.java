/*
 * Shows a two-page pager with RegulationFragment on page 0 and AreaFragment on page 1, switched by
 * two tab labels. Tapping a tab moves the pager, and swiping fires MyPagerChangeListener; both
 * paths apply the same selected or unselected background and text color to each tab. Pages go to
 * the fragment manager passed to the constructor, or to the one this fragment belongs to when none
 * was passed.
 */
package com.obdera.chinaacc.bank.caishui.category.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.category.fragment.AreaFragment;
import com.obdera.chinaacc.bank.caishui.category.fragment.RegulationFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:法规分类主界面
 * 
 */
@SuppressLint("ValidFragment")
public class CategoryFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set only by the one-argument constructor; initViews falls back to getFragmentManager when it
	 * is null.
	 */
	private FragmentManager fragmentManager;
	private View rootView;
	private TextView tabLeft;
	private TextView tabRight;
	private ViewPager viewPager;
	private List<Fragment> fragments;

	@SuppressLint("ValidFragment")
	public CategoryFragment(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	/**
	 * The framework re-creates fragments through this public no-argument constructor, which leaves
	 * fragmentManager unset; the pages then go to the manager this fragment was added to.
	 */
	public CategoryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_category, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// rootView is already inflated by onCreateView at this point, so the views can be looked
		// up before the superclass call.
		initViews();
		super.onViewCreated(view, savedInstanceState);
	}

	private void initViews() {
		tabLeft = (TextView) rootView.findViewById(R.id.tabLeft);
		tabRight = (TextView) rootView.findViewById(R.id.tabRight);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		// A fresh page list is built every time the view is created, and the adapter is handed
		// this new list.
		fragments = new ArrayList<Fragment>();
		fragments.add(new RegulationFragment());
		fragments.add(new AreaFragment());
		viewPager.setAdapter(new MyFragmentAdapter(
				fragmentManager != null ? fragmentManager : getFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new MyPagerChangeListener());

		// The pager starts on page 0, so the left tab is styled as selected from the start.
		tabLeft.setClickable(true);
		tabLeft.setBackgroundResource(R.drawable.tab_left_selected);
		tabRight.setBackgroundResource(R.drawable.tab_right_unselected);
		tabLeft.setTextColor(getResources().getColor(
				R.color.regulation_tab_choice));
		tabRight.setTextColor(getResources().getColor(
				R.color.regulation_tab_no_choice));
		bindTabListeners();
	}

	protected void bindTabListeners() {
		tabLeft.setOnClickListener(this);
		tabRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tabLeft:
			// Moving to a different page also fires onPageSelected, which sets the same styles as
			// this branch.
			viewPager.setCurrentItem(0, true);
			tabLeft.setBackgroundResource(R.drawable.tab_left_selected);
			tabRight.setBackgroundResource(R.drawable.tab_right_unselected);
			tabLeft.setTextColor(getResources().getColor(
					R.color.regulation_tab_choice));
			tabRight.setTextColor(getResources().getColor(
					R.color.regulation_tab_no_choice));
			break;
		case R.id.tabRight:
			viewPager.setCurrentItem(1, true);
			tabLeft.setBackgroundResource(R.drawable.tab_left_unselected);
			tabRight.setBackgroundResource(R.drawable.tab_right_selected);
			tabLeft.setTextColor(getResources().getColor(
					R.color.regulation_tab_no_choice));
			tabRight.setTextColor(getResources().getColor(
					R.color.regulation_tab_choice));
			break;
		}
	}

	protected class MyFragmentAdapter extends FragmentPagerAdapter {

		List<Fragment> fragmentList;

		public MyFragmentAdapter(FragmentManager fm,
				List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int index) {
			// Reads the enclosing fragment's list, which is the same list passed in as
			// fragmentList; index 0 is RegulationFragment and 1 is AreaFragment.
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	protected class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int i) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only positions 0 and 1 exist, matching the two pages added in initViews.
			switch (position) {
			case 0:
				tabLeft.setBackgroundResource(R.drawable.tab_left_selected);
				tabRight.setBackgroundResource(R.drawable.tab_right_unselected);
				tabLeft.setTextColor(getResources().getColor(
						R.color.regulation_tab_choice));
				tabRight.setTextColor(getResources().getColor(
						R.color.regulation_tab_no_choice));
				break;
			case 1:
				tabLeft.setBackgroundResource(R.drawable.tab_left_unselected);
				tabRight.setBackgroundResource(R.drawable.tab_right_selected);
				tabLeft.setTextColor(getResources().getColor(
						R.color.regulation_tab_no_choice));
				tabRight.setTextColor(getResources().getColor(
						R.color.regulation_tab_choice));
				break;
			}
		}
	}
}
