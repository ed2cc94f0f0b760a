/*
 * Binds a list of CategoryEntity items to cells that show each category's name. A cell is inflated
 * only when no recycled view is passed in; otherwise its LawTypeHolder is reused.
 */
package com.obdera.chinaacc.bank.caishui.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.search.model.CategoryEntity;

import java.util.ArrayList;

/**
 * 法律分类的Adapter
 * 
 */
public class LawTypeAdapter extends BaseAdapter {

	Context context;
	/**
	 * Held by reference, so changes the caller makes to the list appear once the view binds it
	 * again.
	 */
	ArrayList<CategoryEntity> items;
	LayoutInflater inflater;

	public LawTypeAdapter(Context context, ArrayList<CategoryEntity> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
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
		// The position serves as the id, so ids shift if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LawTypeHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.shuishou_law_type_gv_item, null);
			holder = new LawTypeHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_shuishou_law_type);
			convertView.setTag(holder);
		} else {
			holder = (LawTypeHolder) convertView.getTag();
		}

		CategoryEntity item = items.get(position);
		// Only the name is shown; the full entity is available through getItem.
		holder.nameText.setText(item.getName());

		return convertView;
	}

	private class LawTypeHolder {
		TextView nameText;
	}

}
