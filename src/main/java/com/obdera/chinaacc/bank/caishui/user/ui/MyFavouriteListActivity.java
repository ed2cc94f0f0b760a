/*
 * Shows two favourite lists in a ViewPager: a FavouriteListFragment built with "1" is the left
 * page and one built with "2" is the right. A tap on a tab header and a swipe of the pager both go
 * through selectTab, which moves the pager and restyles both headers so the chosen one uses the
 * selected drawable and title colour. currentTab records only the last tab chosen by a tap,
 * because a swipe changes the page without updating it.
 */
package com.obdera.chinaacc.bank.caishui.user.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.user.Fragment.FavouriteListFragment;
import com.obdera.chinaacc.bank.caishui.user.apapter.ViewPagerAdapter;

import java.util.ArrayList;

public class MyFavouriteListActivity extends AppBaseActivity {
    private TextView titleLeftView;
    private TextView tabLeftView;
    private TextView tabRightView;
    private ViewPager viewPager;

    /**
     * The order of this list sets the page index: the left fragment is added first so it sits at
     * leftTabIndex 0.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPagerAdapter pagerAdapter;
    private FavouriteListFragment leftFragment;
    private FavouriteListFragment rightFragment;

    /**
     * These indexes are final fields with constant values, so they can serve as case labels in
     * selectTab's switch.
     */
    private final int leftTabIndex = 0;
    private final int rightTabIndex = 1;
    private int currentTab = 0;
    private ArrayList<LawDetail> leftFavourites = new ArrayList<LawDetail>();
    private ArrayList<LawDetail> rightFavourites = new ArrayList<LawDetail>();

    @Override
    protected void initLayout() {
        setContentView(R.layout.myfavorite_layout);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        titleLeftView = (TextView) findViewById(R.id.left);
        tabLeftView = (TextView) findViewById(R.id.tabLeft);
        tabRightView = (TextView) findViewById(R.id.tabRight);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        leftFragment = new FavouriteListFragment(this, "1");
        rightFragment = new FavouriteListFragment(this, "2");
        fragments.add(leftFragment);
        fragments.add(rightFragment);

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // currentTab is still 0 here, so the pager opens on the left page. selectTab is not
        // called, so the headers keep their layout styling until the first tap or swipe.
        viewPager.setCurrentItem(currentTab);
        // Sends swipes to selectTab through this listener.
        viewPager.setOnPageChangeListener(pageChangeListener);

    }

    @Override
    protected void initListeners() {
        tabLeftView.setOnClickListener(this);
        tabRightView.setOnClickListener(this);
        titleLeftView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.tabLeft:
                currentTab = leftTabIndex;
                selectTab(currentTab);
                break;
            case R.id.tabRight:
                currentTab = rightTabIndex;
                selectTab(currentTab);
                break;
            default:
                break;
        }
    }

    public void selectTab(int index) {
        // When a tap calls this, the pager fires onPageSelected, which calls selectTab again with
        // the same index. The second call restyles the headers the same way, and ViewPager reports
        // no new selection for the page it already shows, so the cycle ends there.
        viewPager.setCurrentItem(index);
        // An index other than 0 or 1 matches no case and leaves both header styles unchanged.
        switch (index) {
            case leftTabIndex:
                tabLeftView.setBackgroundResource(R.drawable.tab_left_selected);
                tabLeftView.setTextColor(getResources().getColor(R.color.title_bg));
                tabRightView.setBackgroundResource(R.drawable.tab_right_unselected);
                tabRightView.setTextColor(getResources().getColor(R.color.white));
                break;
            case rightTabIndex:
                tabLeftView.setBackgroundResource(R.drawable.tab_left_unselected);
                tabLeftView.setTextColor(getResources().getColor(R.color.white));
                tabRightView.setBackgroundResource(R.drawable.tab_right_selected);
                tabRightView.setTextColor(getResources().getColor(R.color.title_bg));
                break;
        }
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            selectTab(page);
        }
    };

    /**
     * Both of these setup hooks are left empty.
     */
    @Override
    protected void initExtra() {

    }

    @Override
    protected void initAfter() {

    }
}
