/*
 * Lists provinces and shows an alphabetical letter header above a row when its English name starts
 * with a different letter than the previous row's name. getView decides header visibility by
 * comparing the first letters of neighbouring rows. getPositionForLetter maps an index letter to
 * the first row starting with it, so a caller can scroll there. Headers group correctly only when
 * the list is ordered by English name.
 */
package com.obdera.chinaacc.bank.caishui.user.apapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;

public class AreaAdapter extends BaseAdapter {

	Context context;
	ArrayList<Province> areas;
	LayoutInflater inflater;

	public AreaAdapter(Context c, ArrayList<Province> areas) {
		this.context = c;
		this.areas = areas;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.area_item_layout, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.area_title);
			holder.letterView = (TextView) convertView.findViewById(R.id.letter_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Province area = areas.get(position);
		String lastLetter = "";
		// Letters are compared as they are, case-sensitively, and upper-cased only for display.
		// For example, "Guizhou" followed by "Hainan" gives G versus H, so the header shows "H";
		// "Gansu" followed by "Guangdong" gives G versus G, so the header is hidden.
		String currentLetter = firstLetter(area.getProvinceEname());
		if (position > 0) {
			lastLetter = firstLetter(areas.get(position - 1).getProvinceEname());
		} else if (position == 0) {
			// 第一项不显示字母
			holder.letterView.setVisibility(View.GONE);
		}

		// When the previous row's English name is empty, lastLetter stays "" and this block leaves
		// the visibility the recycled view already had.
		if (StringUtils.isNotEmpty(lastLetter)) {
			if (!lastLetter.equals(currentLetter)) {
				holder.letterView.setVisibility(View.VISIBLE);
			} else {
				holder.letterView.setVisibility(View.GONE);
			}
		}
		// 第二项始终显示字母
		if (position == 1) {
            // This overrides the neighbour comparison for the second row, so it shows its letter
            // even when that letter matches the first row's.
            holder.letterView.setVisibility(View.VISIBLE);
        }
		holder.letterView.setText(currentLetter.toUpperCase());
		holder.nameView.setText(area.getProvinceName());
		return convertView;
	}

	private class ViewHolder {
		TextView letterView;
		TextView nameView;
	}

	/**
	 * letterAscii is a character code compared with the upper-cased first letter; for example, 66
	 * ('B') matches "Beijing". The method returns the first such index, or -1 when no row matches.
	 */
	public int getPositionForLetter(int letterAscii) {
		for (int i = 0; i < areas.size(); i++) {
			Province area = areas.get(i);
			if (firstLetter(area.getProvinceEname()).toUpperCase().charAt(0) == letterAscii) return i;
		}
		return -1;
	}

	/**
	 * 获取名称的首字母，名称为空时返回空串
	 * 
	 * @param name
	 */
	private String firstLetter(String name) {
		if (StringUtils.isNotEmpty(name)) {
			return name.substring(0, 1);
		}
		return "";
	}

}
