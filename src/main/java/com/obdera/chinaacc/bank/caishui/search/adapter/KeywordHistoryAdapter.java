/*
 * Lists earlier search keywords, one text row each, with an arrow that copies the row's keyword
 * into the keyword input of the hosting InputKeywordActivity.
 */
package com.obdera.chinaacc.bank.caishui.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.search.ui.InputKeywordActivity;

import java.util.ArrayList;

/**
 * 关键词历史的Adapter
 * 
 */
public class KeywordHistoryAdapter extends BaseAdapter {

	/**
	 * Must be an InputKeywordActivity, because the arrow listener casts it to reach keywordInput.
	 */
	Context context;
	ArrayList<String> keywords;
	LayoutInflater inflater;

	public KeywordHistoryAdapter(Context context, ArrayList<String> keywords) {
		this.context = context;
		this.keywords = keywords;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses an inflated row through KeywordHolder when convertView is given, and inflates a new
	 * one otherwise.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeywordHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.search_keywords_history_item, null);
			holder = new KeywordHolder();
			holder.keywordText = (TextView) convertView
					.findViewById(R.id.tv_search_history_keywords);
			// Kept as a plain View, because only its click listener is used.
			holder.arrowView = convertView
					.findViewById(R.id.iv_list_into);
			convertView.setTag(holder);
		} else {
			holder = (KeywordHolder) convertView.getTag();
		}
		
		// Declared final so that the anonymous listener can capture the keyword for this position.
		final String keyword = keywords.get(position);
		holder.keywordText.setText(keyword);
		
		// The listener is replaced on each bind so a recycled row fills in its current keyword.
		// Tapping the arrow copies the keyword into the keywordInput of the InputKeywordActivity
		// given as context, and puts the cursor at its end.
		holder.arrowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((InputKeywordActivity) context).keywordInput.setText(keyword);
				((InputKeywordActivity) context).keywordInput.setSelection(keyword.length());
			}
		});

		return convertView;
	}

	private class KeywordHolder {
		TextView keywordText;
		View arrowView;
	}

}
