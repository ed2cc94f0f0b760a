/*
 * Lists years, each with a grid of month cells, and lets the user pick a start month and an end
 * month for a date range. The outer adapter binds one row per SearchFilter and gives that row's
 * grid a new MonthAdapter over the year's CheckableItem months, and each month cell gets a
 * MonthClickListener. The chosen months are kept in static fields of SearchFragment (startYear,
 * startMonth and startMonthView, and the matching end fields). A dateTarget of 11 means the start
 * is being picked and 12 means the end is being picked. Months are stored 1-based while grid
 * positions are 0-based, and after each tap the listener starts a thread that posts an empty
 * message to the given Handler about 50 ms later.
 */
package com.obdera.chinaacc.bank.caishui.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.search.model.CheckableItem;
import com.obdera.chinaacc.bank.caishui.search.model.SearchFilter;
import com.obdera.chinaacc.bank.caishui.search.ui.MyGridView;
import com.obdera.chinaacc.bank.caishui.search.ui.SearchDateSelectActivity;
import com.obdera.chinaacc.bank.caishui.search.ui.SearchFragment;

import java.util.ArrayList;

/**
 * 选择时间的y和mAdapter
 *
 *
 */
public class DateSelectAdapter extends BaseAdapter {

	
	/**
	 * Shared by the year rows and the nested MonthAdapter, which inflates its month cells through
	 * it.
	 */
	LayoutInflater inflater;

	Context context;
	/**
	 * One entry per year row. Each entry's keyword must parse as an integer, because MonthAdapter
	 * and MonthClickListener call Integer.parseInt on it.
	 */
	ArrayList<SearchFilter> years;
	
	/**
	 * Receives the empty message that MonthClickListener.scheduleRefresh sends after a month tap.
	 */
	Handler handler;

	public DateSelectAdapter(Context context, ArrayList<SearchFilter> years,Handler handler) {
		this.context = context;
		this.years = years;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return years.size();
	}

	@Override
	public Object getItem(int position) {
		return years.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses a recycled row through its YearHolder but builds a new MonthAdapter on every bind, so
	 * a recycled row's grid is rebound to the current year's months.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YearHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_date_select_item,
					null);
			holder = new YearHolder();
			holder.yearText = (TextView) convertView
					.findViewById(R.id.tv_date_select_item_year);
			holder.monthGrid = (MyGridView) convertView
					.findViewById(R.id.gv_search_date_select_item_month);
			holder.monthGrid.setPadding(0, 0, 0, 0);
			convertView.setTag(holder);
		} else {
			holder = (YearHolder) convertView.getTag();
		}

		SearchFilter item = years.get(position);
		// For example, keyword "2016" shows "2016年".
		holder.yearText.setText(item.getKeyword() + "年");

		MonthAdapter mAdapter = new MonthAdapter(item.getKeyword(),
				item.getItems());
		holder.monthGrid.setAdapter(mAdapter);

		return convertView;
	}

	private class YearHolder {
		TextView yearText;
		MyGridView monthGrid;
	}

	/**
	 * Binds one year's months into the grid. The year string is passed to each cell's
	 * MonthClickListener and compared with the SearchFragment start and end years.
	 */
	private class MonthAdapter extends BaseAdapter {
		String year;
		ArrayList<CheckableItem> months;

		public MonthAdapter(String year, ArrayList<CheckableItem> months) {
			this.year = year;
			this.months = months;
		}

		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public Object getItem(int position) {
			return months.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Styling is applied in layers: plain defaults first, then the start marking, then the end
		 * marking, then the greying of checked items. A later layer overrides the text colour set
		 * by an earlier one.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MonthHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.search_month_select_item, null);
				holder = new MonthHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.tv_month_text);
				convertView.setTag(holder);
			} else {
				holder = (MonthHolder) convertView.getTag();
			}

			CheckableItem item = months.get(position);
			holder.label.setText(item.getValue());
			// Background, text, text colour and listener are reset first because the cell view may
			// be recycled from another month.
			holder.label.setBackgroundColor(Color.parseColor("#ffffff"));
			holder.label.setTextColor(Color.parseColor("#2c2f32"));
			// setOnClickListener makes the view clickable again, so it must run before the
			// setClickable(false) calls below or the disabling would not stick.
			holder.label.setOnClickListener(new MonthClickListener(year,
					position));

			// 标记已选的开始月份，选截止时间时开始月份之前的月份不可选
			if(SearchFragment.startMonthView!=null) {
				// Only for the year in SearchFragment.startYear. While picking the end (dateTarget
				// 12), months before the start month are greyed and disabled. The start cell is
				// labelled "开始".
				if(Integer.parseInt(year)==SearchFragment.startYear) {
				// For example, startMonth 4 greys positions 0 to 2, which are months 1 to 3.
				if(position<SearchFragment.startMonth-1) {
					if (SearchFragment.dateTarget == 12) {
						holder.label.setTextColor(Color.parseColor("#ced3d6"));
						holder.label.setClickable(false);
					}
					
					
				} else if(position==SearchFragment.startMonth-1) {
						// While the end is being picked, if the start month equals
						// SearchDateSelectActivity.currentMonth, the start cell keeps the plain
						// style.
						if (SearchFragment.dateTarget == 12 && SearchFragment.startMonth==SearchDateSelectActivity.currentMonth) {
						
						
					} else {
						holder.label.setBackgroundColor(Color
								.parseColor("#0e9cfa"));
						
						holder.label.setText("开始");
						holder.label.setTextColor(Color.parseColor("#e0eefe"));
					}
				}
				
			}
			}
			
			// 标记已选的截止月份
			if(SearchFragment.endMonthView!=null && SearchFragment.endMonthView!=SearchFragment.startMonthView) {
				// position is 0-based, so endMonth 5 matches position 4.
				if(Integer.parseInt(year) == SearchFragment.endYear &&  position == SearchFragment.endMonth-1) {
					
					// When start and end are the same month, that cell shows "开始" while the start
					// is being picked and "截止" while the end is being picked. For any other
					// dateTarget it keeps the styling set above.
					if(SearchFragment.startYear==SearchFragment.endYear && SearchFragment.startMonth==SearchFragment.endMonth){
						if(SearchFragment.dateTarget == 11){
							
							holder.label.setBackgroundColor(Color
									.parseColor("#0e9cfa"));
							holder.label.setText("开始");
							holder.label.setTextColor(Color.parseColor("#e0eefe"));
						} else if(SearchFragment.dateTarget == 12) {
							holder.label.setBackgroundColor(Color
									.parseColor("#0e9cfa"));
							holder.label.setText("截止");
							holder.label.setTextColor(Color.parseColor("#e0eefe"));
						}
						
					} else {
						holder.label.setBackgroundColor(Color
								.parseColor("#0e9cfa"));
						holder.label.setText("截止");
						holder.label.setTextColor(Color.parseColor("#e0eefe"));
					}
					
				
					

				}
			}
			
			// Checked months end up grey and unclickable. This runs last, so it overrides the text
			// colour of a start or end marking but leaves its background and label.
			if (item.isChecked()) {
				
					holder.label.setTextColor(Color.parseColor("#ced3d6"));
					holder.label.setClickable(false);
			}
			return convertView;
		}

		private class MonthHolder {
			TextView label;
		}
	}

	/**
	 * Each instance holds the 0-based grid position as month, together with the year string of the
	 * cell it is attached to.
	 */
	public class MonthClickListener implements View.OnClickListener {
		int month;
		String year;

		public MonthClickListener(String year, int month) {
			this.month = month;
			this.year = year;
		}

		/**
		 * Only dateTarget 11 and 12 change the selection; any other value only triggers
		 * scheduleRefresh. Tapping the month that is already stored clears that selection instead
		 * of choosing it again.
		 */
		@Override
		public void onClick(View v) {
			final TextView tv = (TextView) v;
			
			if(SearchFragment.dateTarget == 11){
				Log.e("DateSelectAdapter","点击了开始时间");
				if(SearchFragment.startMonthView!=null) {
					Log.e("上次选择的开始时间是：", SearchFragment.startYear+"/"+SearchFragment.startMonth);
				// Returns the previously stored start cell to its plain look before a new cell is
				// marked.
				restoreStart();
				}
				// month + 1 turns the 0-based position into the stored 1-based month.
				if(Integer.parseInt(year) == SearchFragment.startYear && month+1 == SearchFragment.startMonth) {
					restoreStart();
					resetStart();
					scheduleRefresh();
					return;
				}
				
				
				tv.setText("开始");
				tv.setBackgroundColor(Color.parseColor("#0e9cfa"));
				tv.setTextColor(Color.parseColor("#e0eefe"));
				
				// A new start later than the stored end clears the end. For example, with end
				// 2020/3, a tap on 2020 position 4 (month 5) gives 5 > 3. With no end stored,
				// endYear is 0, so any positive year also takes this branch.
				if(Integer.parseInt(year)>SearchFragment.endYear || (Integer.parseInt(year) == SearchFragment.endYear && month+1 >SearchFragment.endMonth)) {
					resetEnd();
				}
				
				// The tapped TextView is kept so that restoreStart can repaint it on the next tap.
				SearchFragment.startMonthView = tv;
				SearchFragment.startMonth = month+1;
				SearchFragment.startYear = Integer.parseInt(year);
				
				
				
			}
			
			if(SearchFragment.dateTarget == 12){
				Log.e("DateSelectAdapter","点击了截止时间");
				if(SearchFragment.endMonthView!=null) {
				Log.e("上次选择的截止时间是：", SearchFragment.endYear+"/"+SearchFragment.endMonth);
				restoreEnd();
				}
				
				// Tapping the stored end month again clears the end selection, just as the start
				// branch does for the start.
				if(Integer.parseInt(year) == SearchFragment.endYear && month+1 == SearchFragment.endMonth) {
					restoreEnd();
					resetEnd();
					scheduleRefresh();
					return;
				}
				
				tv.setText("截止");
				tv.setBackgroundColor(Color.parseColor("#0e9cfa"));
				tv.setTextColor(Color.parseColor("#e0eefe"));
				
				// The tapped view is kept so that restoreEnd can repaint it later.
				SearchFragment.endMonthView = tv;
				SearchFragment.endMonth = month+1;
				SearchFragment.endYear = Integer.parseInt(year);
				
			}
			
			scheduleRefresh();
			
			

		}
		
		/**
		 * Sends from a new thread after sleeping 50 ms, so the message reaches handler after this
		 * tap has returned. If the sleep is interrupted, the stack trace is printed and no message
		 * is sent.
		 */
		public void scheduleRefresh() {
			new Thread(){
				public void run() {
					try {
						Thread.sleep(50);
						Message.obtain(handler).sendToTarget();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
		
		/**
		 * Zero in these fields means no start is chosen. month + 1 is at least 1, so no cell's
		 * month matches 0.
		 */
		public void resetStart() {
			SearchFragment.startMonthView = null;
		    SearchFragment.startMonth = 0;
			SearchFragment.startYear = 0;
		}
		
		/**
		 * Same as resetStart, for the end selection.
		 */
		public void resetEnd() {
			SearchFragment.endMonthView = null;
			SearchFragment.endMonth = 0;
			SearchFragment.endYear = 0;
		}
		
		/**
		 * Requires endMonthView to be non-null. It writes the stored month back as the label, e.g.
		 * endMonth 5 shows "5".
		 */
		public void restoreEnd() {
			SearchFragment.endMonthView.setBackgroundColor(Color
					.parseColor("#ffffff"));
			SearchFragment.endMonthView.setText(SearchFragment.endMonth + "");
			SearchFragment.endMonthView.setTextColor(Color.parseColor("#2c2f32"));
		}
		
		/**
		 * Requires startMonthView to be non-null; it writes startMonth back as the label.
		 */
		public void restoreStart() {
			SearchFragment.startMonthView.setBackgroundColor(Color
					.parseColor("#ffffff"));
			SearchFragment.startMonthView.setText(SearchFragment.startMonth + "");
			SearchFragment.startMonthView.setTextColor(Color.parseColor("#2c2f32"));
		}
		



	}

}
