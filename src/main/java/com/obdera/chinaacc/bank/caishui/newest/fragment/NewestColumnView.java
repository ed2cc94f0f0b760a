/*
 * Builds one column of laws for the newest-laws page from a non-empty list whose laws share one
 * type. bindViews() reads the first law for the title and type, picks the icon, shows the location
 * row only for type 1 and hides the more button for short lists. bindListeners() then routes
 * clicks: the location row opens the area list, the more button opens the full list for the type,
 * and a row opens that law's detail page. getView() returns the inflated layout, which the caller
 * adds to its container.
 */
package com.obdera.chinaacc.bank.caishui.newest.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.chinaacc.bank.caishui.app.ui.ListItemInfoActivity;
import com.obdera.chinaacc.bank.caishui.newest.adapter.ColumnAdapter;
import com.obdera.chinaacc.bank.caishui.newest.ui.MoreLawListActivity;
import com.obdera.chinaacc.bank.caishui.newest.view.NListView;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.user.ui.AreaListActivity;

import java.util.ArrayList;

/**
 * 每一个分类法规的模块
 *
 */
public class NewestColumnView extends View implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Activity activity;
    // 视图根布局
    private View rootView;
    private NListView listView;
    private RelativeLayout locationLayout;
    private Button moreButton;
    private ColumnAdapter adapter;
    /**
     * Replaced by the constructor's list. The adapter and the click handlers read this same list,
     * so row positions map straight to its entries.
     */
    private ArrayList<LawDetail> laws = new ArrayList<LawDetail>();
    private TextView titleView;
    private TextView locationText;
    private ImageView iconView;
    private int type;

    /**
     * 构造方法，调用方法创建子视图
     */
    public NewestColumnView(Context context, ArrayList<LawDetail> laws, int type) {
        super(context);
        // The context must be an Activity, because it is cast here and used to start every screen
        // this column opens.
        this.activity = (Activity) context;
        this.type = type;
        this.laws = laws;
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_newest_column, null, false);
        adapter = new ColumnAdapter(activity, laws);
        bindViews();
    }

    /**
     * 初始化视图组件
     */
    private void bindViews() {
        listView = (NListView) rootView.findViewById(R.id.lv_area_newest_law);
        listView.setAdapter(adapter);
        // The first law's type replaces the constructor argument. The type must be
        // integer text, or parseInt throws.
        type = Integer.parseInt(laws.get(0).getLawType());
        // laws.get(0) needs at least one law; an empty list throws here.
        String title = laws.get(0).getColumnName();
        titleView = (TextView) rootView.findViewById(R.id.tv_law);
        locationText = (TextView) rootView.findViewById(R.id.tv_location);
        iconView = (ImageView) rootView.findViewById(R.id.iv_left);
        locationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_newest_location);
        moreButton = (Button) rootView.findViewById(R.id.check_more);
        locationLayout.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        titleView.setText(title);
        // The more button shows only when there are four or more laws; for example, three laws
        // hide it.
        if (laws.size() < 4) {
            moreButton.setVisibility(View.GONE);
        }
        // Type 1 is the local column, which shows the location row with the saved city name. Type
        // 2 and any other value change only the icon.
        if (1 == type) {
            iconView.setImageResource(R.drawable.image_dqzxfg);
            locationLayout.setVisibility(View.VISIBLE);
            Province province = new Province();
            // The saved city id must be integer text, or parseInt throws. The Province object only
            // carries the name into the label.
            province.setProvinceId(Integer.parseInt(AppPreferences.getInstance().getLocationCityNameId()));
            province.setProvinceName(AppPreferences.getInstance().getLocationCityName());
            locationText.setText(province.getProvinceName());
        } else if (2 == type) {
            iconView.setImageResource(R.drawable.image_zyzxfg);
        } else {
            iconView.setImageResource(R.drawable.image_zxzcjd);
        }
        bindListeners();
    }

    /**
     * 设置监听器
     */
    private void bindListeners() {
        // The location listener is set even when the row stays GONE, and a GONE view gets no
        // clicks.
        locationLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_newest_location:
                Intent intent = new Intent(activity, AreaListActivity.class);
                activity.startActivity(intent);
                rootView.onFinishTemporaryDetach();
                break;
            case R.id.check_more:
                // getContext() is the same Activity that was passed to the constructor.
                Intent intent2 = new Intent(getContext(), MoreLawListActivity.class);
                // The more-list screen receives the same type string used as this column's type.
                intent2.putExtra("type", laws.get(0).getLawType());
                activity.startActivity(intent2);
                break;
        }
    }

    /**
     * 用于法规的点击事件处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position is used directly as an index into laws, which matches the rows because the
        // adapter was built from the same list.
        LawDetail law = laws.get(position);
        Intent intent = new Intent(activity, ListItemInfoActivity.class);
        intent.putExtra("lawEntity", law);
        activity.startActivity(intent);
    }

    /**
     * 获取子视图
     *
     * @return View
     */
    public View getView() {
        return rootView;
    }
}
