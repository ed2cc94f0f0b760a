/*
 * Shows organisation options as rows, each with the option's name and a check mark. The mark is
 * visible only on the row whose orgId equals that of the selected option. setSelected replaces the
 * selected option, and rows already drawn keep their old mark until the list binds them again, for
 * example after notifyDataSetChanged.
 */
package com.obdera.chinaacc.bank.caishui.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.search.model.OrgOption;

import java.util.ArrayList;

/**
 * 按组织机构的Adapter
 * 
 */
public class OptionSelectAdapter extends BaseAdapter {

	Context context;
	ArrayList<OrgOption> items;
	/**
	 * Must be non-null, because getView calls selected.getOrgId for every row.
	 */
	OrgOption selected;
	LayoutInflater inflater;

	public OptionSelectAdapter(Context context, ArrayList<OrgOption> items,
			OrgOption selected) {
		this.context = context;
		this.items = items;
		this.selected = selected;
		inflater = LayoutInflater.from(context);
	}

	public void setSelected(OrgOption selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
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
		OptionHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_option_select_item,
					null);
			holder = new OptionHolder();
			holder.label = (TextView) convertView
					.findViewById(R.id.tv_option_select_item_text);
			holder.checkMark = (ImageView) convertView
					.findViewById(R.id.iv_option_select_item_mark);
			convertView.setTag(holder);
		} else {
			holder = (OptionHolder) convertView.getTag();
		}

		OrgOption item = items.get(position);
		holder.label.setText(item.getOrgName());
		// Compared by orgId with equals, not by object identity, so an equal option from another
		// list still marks the row; each item's orgId must be non-null. Both branches set
		// visibility, so a recycled row does not keep an old mark.
		if (item.getOrgId().equals(selected.getOrgId())) {
			holder.checkMark.setVisibility(View.VISIBLE);
		} else {
			holder.checkMark.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class OptionHolder {
		ImageView checkMark;
		TextView label;
	}

}
