/*
 * Shows category options as rows with the category name and a check mark on the row whose id
 * equals the selected category's id. It inflates the same row layout as OptionSelectAdapter.
 * setSelected only replaces the field; rows already drawn change when the list next binds them.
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
import com.obdera.chinaacc.bank.caishui.search.model.CategoryEntity;

import java.util.ArrayList;

/**
 * 分类选择的Adapter
 * 
 */
public class SelectedOptionAdapter extends BaseAdapter {

	Context context;
	ArrayList<CategoryEntity> items;
	/**
	 * Must be non-null, because getView calls selected.getId for every row.
	 */
	CategoryEntity selected;
	LayoutInflater inflater;

	public SelectedOptionAdapter(Context context,
			ArrayList<CategoryEntity> items, CategoryEntity selected) {
		this.context = context;
		this.items = items;
		this.selected = selected;
		inflater = LayoutInflater.from(context);
	}

	public void setSelected(CategoryEntity selected) {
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
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectedOptionHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_option_select_item,
					null);
			holder = new SelectedOptionHolder();
			holder.label = (TextView) convertView
					.findViewById(R.id.tv_option_select_item_text);
			holder.checkMark = (ImageView) convertView
					.findViewById(R.id.iv_option_select_item_mark);
			convertView.setTag(holder);
		} else {
			holder = (SelectedOptionHolder) convertView.getTag();
		}

		CategoryEntity item = items.get(position);
		holder.label.setText(item.getName());
		// Ids are compared with equals, so a different CategoryEntity object with the same id also
		// marks the row; each item's id must be non-null. Setting visibility in both branches
		// resets recycled rows.
		if (item.getId().equals(selected.getId())) {
			holder.checkMark.setVisibility(View.VISIBLE);
		} else {
			holder.checkMark.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class SelectedOptionHolder {
		ImageView checkMark;
		TextView label;
	}

}
