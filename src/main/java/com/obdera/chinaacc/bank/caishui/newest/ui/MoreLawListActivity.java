/*
 * Shows a paged list of law summaries for one list type, fetched from the server when the network
 * is up and read from the local LawDao cache when it is not. initData reads the type and either
 * fills lawList from the cache or asks loadPage for the first page. Pull-to-refresh and load-more
 * later call loadPage with 101 or 102. Each fetch reuses the shared params map and answers through
 * a message code that clears, extends or hides the list. The adapter wraps lawList itself, so
 * results are added in place and the adapter is only notified.
 */
package com.obdera.chinaacc.bank.caishui.newest.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.ui.ListItemInfoActivity;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.newest.adapter.LawListAdapter;
import com.obdera.chinaacc.bank.caishui.newest.network.MoreLawFetcher;
import com.obdera.chinaacc.bank.caishui.newest.storage.LawDao;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.view.LoadErrLayout;
import com.obdera.chinaacc.bank.caishui.view.xlistview.XListView;
import com.obdera.frame.crypto.Encrypt;
import com.obdera.frame.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 更多法规
 */
public class MoreLawListActivity extends AppBaseActivity implements
		OnClickListener, OnItemClickListener {

	private TextView titleView; // 标题

	private ImageButton rightImageButton;// 右侧按钮

	private Button leftButton;// 左侧按钮

	private LoadErrLayout loadErrLayout;// 加载失败显示

	private XListView listView;

	private LawListAdapter adapter;// 适配器

	private ArrayList<LawDetail> lawList;

	private LawDetail lawItem;

	private MoreLawFetcher lawTask;

	private LawDao cache;// 缓存

	private FrameLayout noDataView;
	
	/**
	 * Reused by every request; each load overwrites the same keys instead of building a new map.
	 */
	private Map<String, String> params = new HashMap<String, String>();
 
	private  final int pageSize = 15;
	
	//页面类型
	private int listType;

	/**
	 * Counts pages loaded so far, with the first page as 1.
	 */
	private int pageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (NetworkUtils.isNetworkAvailable(this)) {
			// listView must already be bound here, so the base setup has to run initViews before
			// this line; the refresh animation starts only when online.
			listView.startRefresh();
		}
		listView.setFootHintViewVisi(View.GONE);
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_newest_list);
	}

	@Override
	protected void initData() {
		//初始化数据
		listType =  Integer.parseInt(getIntent().getStringExtra("type"));
		lawList = new ArrayList<LawDetail>();
		lawItem = new LawDetail();
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ViewHelper.showToastRes(MoreLawListActivity.this,
					R.drawable.pop_image_tscw, R.string.nonet_checkcache);
			cache = new LawDao(this);
			// Offline, the list shows only what was cached for this type.
			lawList = cache.queryLawSummariesByType(String.valueOf(listType));
			adapter = new LawListAdapter(MoreLawListActivity.this, lawList);
			refreshAdapter();
		} else {
			// The request is asynchronous, so the adapter below wraps the still empty lawList, and
			// rows added later by the callback appear through notifyDataSetChanged.
			loadPage(101);
			adapter = new LawListAdapter(MoreLawListActivity.this, lawList);
		}
	}

	// 101: 刷新, 102: 加载更多
	private void loadPage(final int page) {
		String time = CommonUtils.formatDate(new Date());
		// pkey is the person key joined to that same time string, then encrypted, so both
		// parameters carry the one timestamp.
		String pkey = Encrypt.encrypt(AppConfig.getPersonKey() + time);
		String typeStr = listType+"";
			
		params.put("pkey", pkey);
		params.put("time", time);
		params.put("type", typeStr);
		if(page == 101){
			params.put("start", "0");
			params.put("end", pageSize+"");
		}else if(page == 102){
			// With pageIndex 1 and pageSize 15, load-more asks for start 16 and end 30; once that
			// succeeds, pageIndex 2 asks for 31 to 45.
			params.put("start", String.valueOf(pageIndex * pageSize + 1));
			params.put("end", String.valueOf((pageIndex + 1) * pageSize));
		}
		 
		if(listType == 1) {
			// Only type 1 is narrowed by the stored city id.
			params.put("area", AppPreferences.getInstance().getLocationCityNameId());
		}
		lawTask = new MoreLawFetcher(this,params,new MessageCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onMessage(Message msg) {
				switch (msg.what) {
				case 100:// 成功
					// pageIndex grows only after a load-more succeeds, so a failed load-more
					// repeats the same range. A first page starts the paging over.
					if (page == 101) {
						pageIndex = 1;
						lawList.clear();
					} else if (page == 102) {
						pageIndex++;
					}
					listView.setVisibility(View.VISIBLE);
					// msg.obj is cast unchecked, so code 100 must carry an ArrayList of LawDetail.
					lawList.addAll((ArrayList<LawDetail>) msg.obj);
 
					refreshAdapter();
					listView.setFootHintViewVisi(View.VISIBLE);
					listView.stopRefresh();// 刷新完成
					listView.stopLoadMore();// 加载完成
					break;
				case 101:// 失败
					listView.setVisibility(View.GONE);
					loadErrLayout.setErrorVisible(true);
					loadErrLayout.setRetryVisible(true);
					loadErrLayout.setRetryListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							loadErrLayout.setErrorVisible(false);
							// Retry always starts again from the first page.
							loadPage(101);
						}
					});
					break;
				case 102:// 无数据
					// An empty load-more keeps the rows and only changes the footer text.
					if (page == 102) {
						listView.stopLoadMore();// 加载完成
						listView.setFootText("已全部加载完成");
					} else {
						// An empty first page swaps the list for the no-data view.
						listView.setVisibility(View.GONE);
						noDataView.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		});
		
		lawTask.load();
	}
 
	// 刷新
	private void refreshAdapter() {
		// Creates and attaches an adapter only when none exists yet; otherwise the adapter already
		// wraps lawList and just redraws.
		if (adapter == null) {
			adapter = new LawListAdapter(MoreLawListActivity.this, lawList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initViews() {
		rightImageButton = (ImageButton) findViewById(R.id.title_right_img);
		rightImageButton.setVisibility(View.GONE);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.loadErrolayout);
		noDataView = (FrameLayout) this.findViewById(R.id.fl_no_data_view);
		titleView = (TextView) findViewById(R.id.title);
		leftButton = (Button) findViewById(R.id.title_left);
		listView = (XListView) findViewById(R.id.xlv_check_more_list);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		leftButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshListener(new PullRefreshListener());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Types other than 1, 2 and 3 leave the title as the layout set it.
		switch (listType) {
		case 1:
			titleView.setText(R.string.local_newestlaw);
			break;
		case 2:
			titleView.setText(R.string.center_newestlaw);
			break;
		case 3:
			titleView.setText(R.string.read_newestlaw);
			break;
		}

	}

	@Override
	protected void loadOnStart() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Offline, nothing is fetched here and the cached rows from initData stay.
			loadPage(101);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.xlv_check_more_list:
			// List positions are one ahead of lawList, so position 1 maps to index 0.
			LawDetail selectLaw = lawList.get(position - 1);
			Intent intent = new Intent(MoreLawListActivity.this, ListItemInfoActivity.class);
			intent.putExtra("lawEntity", selectLaw);
			startActivity(intent);
			break;
		}

	}

	@Override
	protected void onInitDone() {
	}

	private class PullRefreshListener implements XListView.PullRefreshListener {

		@Override
		public void onRefresh() {
			// Reset before the request, so pageIndex is back to 1 even if the refresh fails.
			pageIndex = 1;
			loadPage(101);

		}

		@Override
		public void onLoadMore() {
			// With four or fewer rows, load-more sends no request and the footer returns to idle.
			if (lawList.size() > 4) {
				loadPage(102);
			} else {
				listView.stopLoadMore();
			}
		}
	}

}
