/*
 * Lists LawDetail items by title only. One of three row layouts is picked from the numeric
 * lawType: 1 uses item_newest_local, 2 uses item_newest_center, and any other number uses
 * item_newest_read. Each layout has its own title view id. Rows are recycled through a ViewHolder
 * that keeps the title TextView. The lawType, layoutId and titleViewId fields are scratch values,
 * overwritten on every getView call.
 */
package com.obdera.chinaacc.bank.caishui.newest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;

import java.util.ArrayList;

/** 
* @说明：分类信息中法规适配器
*
*/
public class ColumnAdapter extends BaseAdapter{
	private ArrayList<LawDetail> items;
	private LayoutInflater inflater;
	private int layoutId;
	private int lawType;
	private int titleViewId;
	
	Context context;

	public ColumnAdapter(Context context, ArrayList<LawDetail> items) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// items must not be null. The constructor stores it as given.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LawDetail law = items.get(position);

		// Integer.parseInt throws NumberFormatException when lawType is null or not a decimal
		// integer, even when a recycled row would make the type unused.
		lawType = Integer.parseInt(law.getLawType());
		
		ViewHolder holder = null;
		//按法规类型初始化不同的视图，复用convertView时视图不会随类型改变
		if(convertView == null){
			// For example, lawType "2" skips this branch and picks item_newest_center with
			// tv_center_column_law_list_title.
			if(1 == lawType){
				layoutId = R.layout.item_newest_local;
				titleViewId = R.id.tv_local_column_law_list_title;
			}else if(2 == lawType){
				layoutId = R.layout.item_newest_center;
				titleViewId = R.id.tv_center_column_law_list_title;
			}else{
				layoutId = R.layout.item_newest_read;
				titleViewId = R.id.tv_read_column_law_list_title;
			}
			// Inflating with a null root means the row root's layout_ attributes get no parent to
			// apply them to.
			convertView = inflater.inflate(layoutId, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(titleViewId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//设置资源
		holder.titleView.setText(law.getTitle());
		
		return convertView;
	}

	private class ViewHolder{
		TextView titleView;
	}
}
