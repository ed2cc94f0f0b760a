/*
 * Month picker for the start or the stop of a date-range filter, driven by SearchFragment's static
 * dateTarget. initData records the current year and month and builds the year groups of twelve
 * months plus a Handler; findViews hands both to DateSelectAdapter. When the adapter posts any
 * message to that handler, the screen returns result 0 with a reply read from SearchFragment's
 * static fields, so those fields must already hold the picked values; the close button returns
 * result 1 with no data.
 */
package com.obdera.chinaacc.bank.caishui.search.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.bank.caishui.search.adapter.DateSelectAdapter;
import com.obdera.chinaacc.bank.caishui.search.model.CheckableItem;
import com.obdera.chinaacc.bank.caishui.search.model.SearchFilter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * dateTarget 11 selects the start month and 12 the stop month. The reply is built from
 * SearchFragment fields: startYear/startMonth give the start as year年month月, and
 * endYear/endMonth give the stop.
 */
public class SearchDateSelectActivity extends AppBaseActivity implements
		View.OnClickListener {
	TextView titleLeft, titleView, titleRight;
	ListView dateList;
	/**
	 * Static, so they are shared with any code reading them and are overwritten each time the
	 * screen opens.
	 */
	public static int currentYear, currentMonth;
	public static String startTime,stopTime;
	ArrayList<SearchFilter> yearGroups;
	DateSelectAdapter dateAdapter;
	Intent intent;
	Handler handler;
	@Override
	protected void initContentView() {
		setContentView(R.layout.search_date_select_layout);
	}

	@Override
	protected void initData() {
		// Assigned before buildDateItems, which reads the start_time or stop_time extra from it.
		intent=getIntent();
		Calendar currentDate = Calendar.getInstance();
		currentYear = currentDate.get(Calendar.YEAR);
		currentMonth = currentDate.get(Calendar.MONTH) + 1;
		yearGroups = buildDateItems(SearchFragment.dateTarget);
		handler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The message content is never read; its arrival alone ends the screen.
				Intent intent=new Intent();
				if(SearchFragment.dateTarget==11){
					intent.putExtra("start_time", SearchFragment.startYear+"年"+SearchFragment.startMonth+"月");
					intent.putExtra("stop_time", SearchFragment.endYear+"年"+SearchFragment.endMonth+"月");
				}else if(SearchFragment.dateTarget==12){
					intent.putExtra("stop_time",SearchFragment.endYear+"年"+SearchFragment.endMonth+"月");
				}
				setResult(0, intent);
				finish();
				return false;
			}
		});
	}

	@Override
	protected void findViews() {
		titleLeft = (TextView) findViewById(R.id.title_left);
		Drawable leftDrawable = getResources().getDrawable(
				R.drawable.btn_close_on_title_bar_selector);
		// setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
		// width and height.
		leftDrawable.setBounds(new Rect(0, 0, leftDrawable
				.getMinimumWidth(), leftDrawable.getMinimumHeight()));
		titleLeft.setCompoundDrawables(leftDrawable, null, null, null);
		titleView = (TextView) findViewById(R.id.title);
		titleRight = (TextView) findViewById(R.id.title_right);
		dateList = (ListView) findViewById(R.id.lv_search_date_select);
		if(SearchFragment.dateTarget==11){
			titleView.setText("颁布开始时间（月）");
		}else if(SearchFragment.dateTarget==12){
			titleView.setText("颁布截止时间（月）");
		}
		dateAdapter = new DateSelectAdapter(
				this, yearGroups,handler);
		dateList.setAdapter(dateAdapter);
	}

	@Override
	protected void setListeners() {
		titleLeft.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		dateAdapter.notifyDataSetChanged();
	}

	@Override
	protected void release() {
	}

	@Override
	public void onClick(View v) {
		// Only titleLeft is registered with this listener, so a click here is the close action.
		setResult(1, null);
		finish();
	}

	/**
	 * Lists years from the current year down to 1998 for the start, or down to the start year for
	 * the stop. Checked months are the months after the current month, e.g. in month 5 months 6–12
	 * are checked. Any other target yields an empty list.
	 */
	public ArrayList<SearchFilter> buildDateItems(int target) {
		ArrayList<SearchFilter> dateDatas = new ArrayList<SearchFilter>();
		if (target ==11) {
			Log.e("点击了颁布起始", "进入判断条件");
			startTime=intent.getStringExtra("start_time");
			for (int i = currentYear; i >= 1998; i--) {
				SearchFilter parent = new SearchFilter();
				parent.setKeyword(i + "");
				ArrayList<CheckableItem> children = new ArrayList<CheckableItem>();
				for (int j = 1; j <= 12; j++) {
					children.add(new CheckableItem(j + "", false));
				}
				if (i == currentYear) {
					// Example: when the current month is 5, indices 5 to 11 (months 6 to 12) of
					// the current year are checked; when it is month 12 the loop does not run.
					for (int k = currentMonth + 1; k <= 12; k++) {
						children.get(k - 1).setChecked(true);
					}
				}
				parent.setItems(children);
				dateDatas.add(parent);
			}
		} else if (target ==12) {
			Log.e("点击了颁布截止", "进入判断条件");
			stopTime= intent.getStringExtra("stop_time");
			// An unset start year of 0 is replaced by 1998 in SearchFragment itself, so the change
			// persists after this screen closes.
			if(SearchFragment.startYear==0){
				SearchFragment.startYear=1998;
			}
			for (int i = currentYear; i >= SearchFragment.startYear; i--) {
				SearchFilter parent = new SearchFilter();
				parent.setKeyword(i + "");
				ArrayList<CheckableItem> children = new ArrayList<CheckableItem>();
				for (int j = 1; j <= 12; j++) {
					children.add(new CheckableItem(j + "", false));
				}
				if (i == currentYear) {
					for (int k = currentMonth + 1; k <= 12; k++) {
						children.get(k - 1).setChecked(true);
					}
				}
				if (i == SearchFragment.startYear) {
					// Months before the start month in the start year are checked as well:
					// startMonth 4 checks months 3, 2 and 1, and startMonth 1 checks none. When
					// the start year is the current year, both rules apply to the same group.
					for (int k = SearchFragment.startMonth - 1; k >= 1; k--) {
						children.get(k - 1).setChecked(true);
					}
				}
				parent.setItems(children);
				dateDatas.add(parent);
			}
		}
		return dateDatas;
	}
}
