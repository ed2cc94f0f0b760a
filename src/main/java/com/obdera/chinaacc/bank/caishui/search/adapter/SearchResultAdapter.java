/*
 * Binds law search results into rows that show a title, content, a document number or author, a
 * date, and a mark image. Colours are read from resources once in the constructor. For each row,
 * getView picks the colours from the item's sx value and the shown fields from its sort value.
 * Title, content and the number-or-author field are rendered as HTML.
 */
package com.obdera.chinaacc.bank.caishui.search.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;

/**
 * 搜索结果的列表的Adapter
 * 
 */
public class SearchResultAdapter extends BaseAdapter {

	Context context;
	ArrayList<LawDetail> items;
	LayoutInflater inflater;
	int contentColor;
	int tipsColor;
	int grayColor;
	int highlightColor;

	public SearchResultAdapter(Context context, ArrayList<LawDetail> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		// Colours are read once here rather than on every getView call. highlightColor is applied
		// to all four texts of a row whose sx is "2".
		contentColor = context.getResources().getColor(
				R.color.search_result_item_content_color);
		tipsColor = context.getResources().getColor(
				R.color.tips_please_login_color);
		grayColor = context.getResources().getColor(R.color.gray);
		highlightColor = context.getResources().getColor(R.color.newest_column_list_wenhao);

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
		// The five views are looked up once per inflated row and cached in SearchResultHolder.
		SearchResultHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_result_item, null);
			holder = new SearchResultHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.tv_law_title);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_law_content);
			holder.wenhaoText = (TextView) convertView
					.findViewById(R.id.tv_law_wenhao);
			holder.startDateText = (TextView) convertView
					.findViewById(R.id.tv_law_start_date);
			holder.markImage = (ImageView) convertView
					.findViewById(R.id.iv_sx_mark);
			convertView.setTag(holder);
		} else {
			holder = (SearchResultHolder) convertView.getTag();
		}

		LawDetail item = items.get(position);
		// A null item skips all binding, and the view is returned as it came in.
		if (item != null) {
			
			
			// Only sx "2" shows the mark and uses highlightColor on all four texts. Every
			// other value, "0" and "1" included, uses the default colours with the mark hidden.
			// getSx must be non-null.
			if(item.getSx().equals("1")) {
				holder.markImage.setVisibility(View.GONE);
				holder.titleText.setTextColor(contentColor);
				holder.contentText.setTextColor(tipsColor);
				holder.wenhaoText.setTextColor(grayColor);
				holder.startDateText.setTextColor(grayColor);
			} else if(item.getSx().equals("2")) {
				holder.markImage.setVisibility(View.VISIBLE);
				holder.titleText.setTextColor(highlightColor);
				holder.contentText.setTextColor(highlightColor);
				holder.wenhaoText.setTextColor(highlightColor);
				holder.startDateText.setTextColor(highlightColor);
			} else if(item.getSx().equals("0")) {
				holder.markImage.setVisibility(View.GONE);
				holder.titleText.setTextColor(contentColor);
				holder.contentText.setTextColor(tipsColor);
				holder.wenhaoText.setTextColor(grayColor);
				holder.startDateText.setTextColor(grayColor);
			}else {
				holder.markImage.setVisibility(View.GONE);
				holder.titleText.setTextColor(contentColor);
				holder.contentText.setTextColor(tipsColor);
				holder.wenhaoText.setTextColor(grayColor);
				holder.startDateText.setTextColor(grayColor);
			}
			
			// Title and content are parsed as HTML, so tags in them are rendered, not shown.
			holder.titleText.setText(Html.fromHtml(item.getTitle()));
			// Empty content clears the text, so a recycled row does not keep another result's
			// content.
			if (StringUtils.isNotEmpty(item.getContent()))
				holder.contentText.setText(Html.fromHtml(item.getContent()));
			else
				holder.contentText.setText("");
			// Sort "1" shows docNumber and publishDate; any other sort shows newUser and
			// updateTime. The literal string "null" counts as empty.
			if (item.getSort().equals("1")) {
				if ("null".equals(item.getDocNumber())
						|| StringUtils.isEmpty(item.getDocNumber()))
					holder.wenhaoText.setText("");
				else
					holder.wenhaoText.setText(Html
							.fromHtml(item.getDocNumber()));
				// Keeps the part before the first space, so "2016-03-01 10:00:00" becomes
				// "2016-03-01". A value with no space is shown whole, and publishDate must be
				// non-null.
				String[] strs = item.getPublishDate().split(" ");
				holder.startDateText.setText(strs[0]);
			} else {
				if ("null".equals(item.getNewUser())
						|| StringUtils.isEmpty(item.getNewUser()))
					holder.wenhaoText.setText("");
				else
					holder.wenhaoText.setText(Html
							.fromHtml(item.getNewUser()));
				// The same split is applied to updateTime, which must be non-null.
				String[] strs = item.getUpdateTime().split(" ");
				holder.startDateText.setText(strs[0]);
			}
		}
		return convertView;
	}

	private class SearchResultHolder {
		TextView titleText;
		TextView contentText;
		TextView wenhaoText;
		TextView startDateText;
		ImageView markImage;
	}

}
