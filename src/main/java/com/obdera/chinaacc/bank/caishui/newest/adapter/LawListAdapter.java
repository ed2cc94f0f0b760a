/*
 * Binds LawDetail items to item_check_more_list rows: an HTML-rendered title, a second text line,
 * a date, and a marker image. Which fields fill the second line and the date depends on whether
 * publishDate is empty. Items whose sx is "2" get a muted color and a visible marker, and all
 * others get normal colors with the marker hidden. Rows are recycled through a ViewHolder. Each
 * branch therefore sets both the colors and the marker visibility, so nothing is left over from
 * the item that last used the row.
 */
package com.obdera.chinaacc.bank.caishui.newest.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;

import java.util.ArrayList;

/** 
* @说明：法律法规列表适配器 
*
*/
public class LawListAdapter extends BaseAdapter{
	private ArrayList<LawDetail> items;
	private LayoutInflater inflater;
	private Context context;
	
	public LawListAdapter(Context context, ArrayList<LawDetail> items) {
		super();
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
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
		ViewHolder holder = null;
		
		//初始化视图
		if(convertView == null){
			// Inflating with a null root means the row root's layout_ attributes get no parent to
			// apply them to.
			convertView = inflater.inflate(R.layout.item_check_more_list, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_law_list_title);
			holder.wenhaoView = (TextView) convertView.findViewById(R.id.tv_law_wenhao);
			holder.startDateView = (TextView) convertView.findViewById(R.id.tv_law_start_date);
			holder.markView = (ImageView) convertView.findViewById(R.id.iv_sx_mark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The item is read after the holder is ready, so fresh rows and recycled rows are bound
		// the same way.
		LawDetail law = items.get(position);
		
		//设置资源
		holder.titleView.setText(Html.fromHtml(law.getTitle()));
		
		//不同的法规类型字段不同
		if(law.getPublishDate().length() < 1){
			// This branch runs when publishDate is the empty string: newUser takes the second line
			// and updateTime supplies the date. Otherwise docNumber and publishDate are used. A
			// null publishDate would throw in the length() test.
			holder.wenhaoView.setText(law.getNewUser());
			holder.startDateView.setText(CommonUtils.firstWord(law.getUpdateTime()));
		} else {
			holder.wenhaoView.setText(law.getDocNumber());
			holder.startDateView.setText(CommonUtils.firstWord(law.getPublishDate()));
		}
		
		//失效法规单独颜色
		if("2".equals(law.getSx())){
			// Only the exact string "2" counts. All three texts take newest_column_list_wenhao and
			// the marker is shown.
			holder.titleView.setTextColor(context.getResources().getColor(R.color.newest_column_list_wenhao));
			holder.wenhaoView.setTextColor(convertView.getResources().getColor(R.color.newest_column_list_wenhao));
			holder.startDateView.setTextColor(convertView.getResources().getColor(R.color.newest_column_list_wenhao));
			holder.markView.setVisibility(View.VISIBLE);
		} else {
			// This reset is needed because a recycled row may still carry the muted colors and the
			// visible marker from an sx "2" item.
			holder.titleView.setTextColor(context.getResources().getColor(R.color.newest_list_title));
			holder.wenhaoView.setTextColor(context.getResources().getColor(R.color.newest_list_info));
			holder.startDateView.setTextColor(context.getResources().getColor(R.color.newest_list_info));
			holder.markView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView titleView;
		TextView wenhaoView;
		TextView startDateView;
		ImageView markView;
	}
}
