/*
 * Shows each saved search-history entry as one line of text that sums up its filters. getView
 * reads the entry's keyword, document number, category, organisation, area and date range, and
 * looks up the category name by id through SearchHistoryDao. It joins the non-empty parts with
 * "+", and each date goes through formatDate first.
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
import com.obdera.chinaacc.bank.caishui.search.model.SearchHistoryEntity;
import com.obdera.chinaacc.bank.caishui.search.db.SearchHistoryDao;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;

/**
 * 历史足迹的Adapter
 * 
 */
public class FootprintHistoryAdapter extends BaseAdapter {

	Context context;
	ArrayList<SearchHistoryEntity> items;
	LayoutInflater inflater;
	/**
	 * area through endDate are scratch fields, overwritten on every getView call. They carry
	 * nothing from one row to the next.
	 */
	String area;
	String keyword;
	String category;
	String organization;
	String wenhao;
	String startDate;
	String endDate;
	SearchHistoryDao dao;
	
	public FootprintHistoryAdapter(Context context,
			ArrayList<SearchHistoryEntity> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		dao = SearchHistoryDao.getInstance(context);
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
		FootprintHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.footprint_history_item,
					null);
			holder = new FootprintHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.tv_footprint_history_text);
			convertView.setTag(holder);
		} else {
			holder = (FootprintHolder) convertView.getTag();
		}
		
		SearchHistoryEntity item = items.get(position);
		StringBuilder sb = new StringBuilder();
		area = item.getArea();
		keyword = item.getKeyword();
		// When the DAO returns null, the category becomes an empty string and is left out of the
		// summary.
		CategoryEntity entity = dao.getCategoryById(item.getCateId());
		
		
		if (entity==null) {
			category="";
		} else {
			category = entity.getName();
		}
		organization = item.getOrgnization();
		wenhao = item.getWenhao();
		startDate = formatDate(item.getStartDate());
		endDate= formatDate(item.getEndDate());
		if (!StringUtils.isEmpty(keyword)){
			sb.append(keyword).append("+");
		}
		if (!StringUtils.isEmpty(wenhao)) {
			sb.append(wenhao).append("+");
		}
		
		if (!StringUtils.isEmpty(category)) {
			sb.append(category).append("+");
		}
		if (!StringUtils.isEmpty(organization)) {
			sb.append(organization).append("+");
		}
		// "全国" is treated the same as no area and is left out.
		if (!StringUtils.isEmpty(area) && !area.equals("全国")) {
			sb.append(area).append("+");
		}
		// Date range: both dates give "A到B", only a start gives "A到现在", and only an end gives
		// "到B".
		if (!StringUtils.isEmpty(startDate)) {
			sb.append(startDate).append("到");
		}
		else if (StringUtils.isEmpty(startDate) && !StringUtils.isEmpty(endDate)) {
			sb.append("到");
		}
		if (!StringUtils.isEmpty(endDate)) {
			sb.append(endDate).append("+");
		} else if (!StringUtils.isEmpty(startDate) && StringUtils.isEmpty(endDate)) {
			sb.append("现在").append("+");
		}
		// Every appended part ends with "+", so this removes the trailing separator. For example,
		// keyword "增值税" with start "2016-03-01" and no end gives "增值税+2016年03月到现在".
		if (sb.length()>0) {
		sb.deleteCharAt(sb.length()-1);
		}
		holder.text.setText(sb.toString());
		
		return convertView;
	}

	private class FootprintHolder {
		TextView text;
	}

	/**
	 * Drops the last three characters and turns "-" into "年": "2016-03-01" becomes "2016-03", then
	 * "2016年03", then "2016年03月". Empty input gives ""; non-empty input needs at least three
	 * characters.
	 */
	public String formatDate(String date) {
		String res = "";
		if (!StringUtils.isEmpty(date)) {
			res = date.substring(0, date.length() - 3);
			res = res.replace('-', '年');
			res = res + "月";
		}
		return res;
	}

}
