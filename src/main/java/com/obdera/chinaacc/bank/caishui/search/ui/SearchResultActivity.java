/*
 * Shows law search results for the filters passed in the launching Intent and lets the user narrow
 * them by category, issuing unit or area, or re-sort them. All filters live in the shared params
 * map: the filter callbacks, the sort buttons and the list's pull listeners each update it and
 * then call loadPage(101) or loadPage(102). Each load sends the map through LawSearchRequest, and
 * its callback updates the list, the empty view or the error view. After each successful load, a
 * message 77 on the handler records the search in history off the UI thread. Opening more than
 * three details without being logged in triggers a login prompt instead.
 */
package com.obdera.chinaacc.bank.caishui.search.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.callback.ResultCallback;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.ui.ListItemInfoActivity;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.search.adapter.OptionSelectAdapter;
import com.obdera.chinaacc.bank.caishui.search.adapter.SearchResultAdapter;
import com.obdera.chinaacc.bank.caishui.search.adapter.SelectedOptionAdapter;
import com.obdera.chinaacc.bank.caishui.search.db.SearchHistoryDao;
import com.obdera.chinaacc.bank.caishui.search.model.CategoryEntity;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.search.model.OrgOption;
import com.obdera.chinaacc.bank.caishui.search.model.SearchHistoryEntity;
import com.obdera.chinaacc.bank.caishui.search.network.LawSearchRequest;
import com.obdera.chinaacc.bank.caishui.user.ui.AreaListActivity;
import com.obdera.chinaacc.bank.caishui.user.ui.LoginActivity;
import com.obdera.chinaacc.bank.caishui.view.LoadErrLayout;
import com.obdera.chinaacc.bank.caishui.view.xlistview.XListView;
import com.obdera.frame.crypto.Encrypt;
import com.obdera.frame.util.NetworkUtils;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SearchResultActivity extends AppBaseActivity implements
		OnItemClickListener {

	Button titleLeftButton;
	TextView titleView;
	ImageView titleRightImage;
	LinearLayout filterLayout;
	TextView categoryView;
	TextView areaView;
	TextView unitView;
	XListView listView;
	SearchResultAdapter adapter;
	ArrayList<LawDetail> results;
	TextView filterTipView;
	TextView filterTipView2;
	View noDataView;
	LoadErrLayout loadErrLayout;
	PopupWindow sortPopup;
	TextView defaultSortView;
	TextView descSortView;
	TextView ascSortView;
	Province areaEntity;
	Handler handler;
	AppPreferences appCache;
	CategoryEntity categoryEntity;
	OrgOption organizationEntity;
	String keyword;
	String documentNumber;
	String fromPage;
	String bbDateStart;
	String bbDateEnd;
	/**
	 * Request parameters shared by every load. Filter and sort changes overwrite single keys, so
	 * the other filters stay in place across reloads.
	 */
	Map<String, String> params = new HashMap<String, String>();
	LawSearchRequest searchTask;
	private SearchHistoryDao searchStore;
	SearchOptionDialog categoryDialog;
	SearchCategoryDialog organizationDialog;
	private SelectedOptionAdapter categoryAdapter;
	private OptionSelectAdapter organizationAdapter;
	/**
	 * Set once the user taps any filter button. It selects the "no filtered match" wording in the
	 * empty view and lets a later filter choice hide that view again.
	 */
	boolean filterClicked = false;
	/**
	 * True when the latest filter choice differs from the value the screen was launched with. It
	 * suppresses the history record and keeps the filter bar visible when a search returns
	 * nothing.
	 */
	boolean filterChanged = false;
	/**
	 * Number of detail pages opened. It is compared with 3 to gate anonymous users.
	 */
	int clickCount = 0;
	boolean loggedIn;
	/**
	 * Snapshot of results, taken on the background thread after each successful load.
	 */
	ArrayList<LawDetail> cachedResults;
	/**
	 * 1-based count of pages already shown. It is reset by a reload and advanced only when a
	 * load-more succeeds.
	 */
	int pageIndex = 1;
	final int pageSize = 15;
	

	@Override
	protected void initLayout() {
		setContentView(R.layout.search_result_activity);
	}

	@Override
	protected void initData() {
		appCache = AppPreferences.getInstance();
		searchStore = SearchHistoryDao.getInstance(this);
		areaEntity = new Province();
		Intent data = getIntent();
		fromPage = data.getStringExtra("from");
		String areaStr = data.getStringExtra("area");
		// The area arrives as a display name and is mapped to its stored province id.
		// Integer.parseInt throws if that lookup does not return a decimal number.
		String id = searchStore.getProvinceId(areaStr);
		areaEntity.setProvinceName(areaStr);
		areaEntity.setProvinceId(Integer.parseInt(id));
		keyword = data.getStringExtra("keyword");
		documentNumber = data.getStringExtra("wenhao");
		categoryEntity = (CategoryEntity) data
				.getSerializableExtra("categoryEntity");
		organizationEntity = (OrgOption) data
				.getSerializableExtra("organizationEntity");
		bbDateStart = data.getStringExtra("bbdateStart");
		bbDateEnd = data.getStringExtra("bbdateEnd");
		// Must run after every extra above is read, because it copies them into params.
		buildSearchParams();
		results = new ArrayList<LawDetail>();
		adapter = new SearchResultAdapter(this, results);
		// Both chooser adapters are built over SearchFragment's static option lists, with the
		// launch selection preselected.
		categoryAdapter = new SelectedOptionAdapter(this,SearchFragment.categoryList, categoryEntity);
		organizationAdapter = new OptionSelectAdapter(this,SearchFragment.organizationList, organizationEntity);
	}

	/**
	 * Fills params from the launch values. An id of "-1" on category or organization means "any",
	 * and it is sent as empty strings for all related keys. The sort order starts at "0", the same
	 * value the default sort button sets.
	 */
	private void buildSearchParams() {
		params.put("area", "" + areaEntity.getProvinceId());
		params.put("keyword", keyword);
		params.put("wenhao", documentNumber);
		if (categoryEntity == null || categoryEntity.getId().equals("-1")) {
			params.put("category", "");
			params.put("columnId", "");
			params.put("columnLevel", "");
		} else {
			params.put("category", categoryEntity.getId());
			params.put("columnId", categoryEntity.getColumnId());
			params.put("columnLevel", categoryEntity.getColumnLevel());
		}
		if (organizationEntity == null
				|| organizationEntity.getOrgId().equals("-1")) {
			params.put("piwen", "");
			params.put("piwenId", "");
		} else {
			params.put("piwen", organizationEntity.getOrgName());
			params.put("piwenId", organizationEntity.getOrgId());
		}
		params.put("bbdateStart", bbDateStart);
		params.put("bbdateEnd", bbDateEnd);
		params.put("orderType", "0");
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void bindViews() {
		titleLeftButton = (Button) findViewById(R.id.title_left);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("搜索结果");
		titleRightImage = (ImageView) findViewById(R.id.title_right_img);
		titleRightImage.setImageResource(R.drawable.btn_qiehuan_selector);
		titleRightImage.setVisibility(View.VISIBLE);
		filterLayout = (LinearLayout) findViewById(R.id.ll_shaixuan_layout);
		unitView = (TextView) findViewById(R.id.tv_btn_bbUnit);
		// The "-1" sentinel shows the generic label instead of a unit name. The category button
		// below uses the same rule.
		if (organizationEntity.getOrgId().equals("-1")) {
			unitView.setText("颁布单位");
		} else {
			unitView.setText(organizationEntity.getOrgName());
		}
		areaView = (TextView) findViewById(R.id.tv_btn_area);
		areaView.setText(areaEntity.getProvinceName());
		categoryView = (TextView) findViewById(R.id.tv_btn_sort);
		if (categoryEntity.getId().equals("-1")) {
			categoryView.setText("类别");
		} else {
			categoryView.setText(categoryEntity.getName());
		}
		listView = (XListView) findViewById(R.id.xlv_search_law_list);
		listView.setAdapter(adapter);
		noDataView = findViewById(R.id.fl_no_data_view);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.loadErrolayout);
		filterTipView = (TextView) findViewById(R.id.tv_shaixuan_tip);
		filterTipView2 = (TextView) findViewById(R.id.tv_shaixuan_tip2);
		// The sort popup is inflated once here and reused. The title-right image toggles it.
		View view = LayoutInflater.from(this).inflate(
				R.layout.popwindow_sorting, null);
		defaultSortView = (TextView) view.findViewById(R.id.sorting_default);
		descSortView = (TextView) view.findViewById(R.id.sorting_desc);
		ascSortView = (TextView) view.findViewById(R.id.sorting_asc);
		sortPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// A non-null background drawable lets the popup be dismissed by an outside touch once
		// setOutsideTouchable is set.
		sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	@Override
	protected void bindListeners() {
		titleLeftButton.setOnClickListener(this);
		titleRightImage.setOnClickListener(this);
		unitView.setOnClickListener(this);
		areaView.setOnClickListener(this);
		categoryView.setOnClickListener(this);
		// Both pull-to-refresh and load-more are routed to loadPage through PullRefreshListener.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshListener(new PullRefreshListener());
		defaultSortView.setOnClickListener(this);
		descSortView.setOnClickListener(this);
		ascSortView.setOnClickListener(this);
	}

	@Override
	protected void onExtraInit() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses listView, so this depends on bindViews having assigned it during super.onCreate.
		listView.startRefresh();
		listView.setFootHintViewVisi(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so returning from LoginActivity lifts the three-item limit in
		// onItemClick.
		loggedIn = appCache.checkLogin();
	}

	@Override
	protected void initHandler() {
		// The Handler is built without an explicit Looper, so its callback runs on the thread that
		// calls initHandler.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 77:
					// History writes and preference updates run on a new thread so the database
					// work stays off the thread that delivered the message.
					new Thread() {

						@Override
						public void run() {
							// A search whose filters were changed on this screen is not written to
							// history.
							if(!filterChanged){
								saveSearchRecord();
							}
							// Remembers the launch area, not any area picked later, as the last
							// search location.
							appCache.setSearchLocationName(areaEntity
									.getProvinceName());
							appCache.setSearchLocationNameId(""
									+ areaEntity.getProvinceId());
							cachedResults = new ArrayList<LawDetail>(results);
						}
					}.start();
					break;

				default:
					break;
				}
				return false;
			}
		});
		// Starts the first search as soon as the handler exists, because a successful load posts
		// message 77 to it.
		loadPage(101);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The three sort choices map to orderType "0" default, "2" descending and "1" ascending.
		// Each one reloads from the first page.
		case R.id.sorting_default:
			sortPopup.dismiss();
			params.put("orderType", "0");
			listView.startRefresh();
			loadPage(101);
			break;
		case R.id.sorting_desc:
			sortPopup.dismiss();
			params.put("orderType", "2");
			listView.startRefresh();
			loadPage(101);
			break;
		case R.id.sorting_asc:
			sortPopup.dismiss();
			params.put("orderType", "1");
			listView.startRefresh();
			loadPage(101);
			break;
		case R.id.tv_btn_sort:
			showCategoryChooser();
			filterClicked = true;
			break;
		case R.id.tv_btn_area:
			Intent intent = new Intent(this, AreaListActivity.class);
			// Request code 23 is both passed as an extra and used for startActivityForResult.
			// onActivityResult matches on it.
			intent.putExtra("requestCode", 23);
			startActivityForResult(intent, 23);
			filterClicked = true;
			break;
		case R.id.tv_btn_bbUnit:
			showOrganizationChooser();
			filterClicked = true;
			break;
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right_img:
			if (sortPopup.isShowing()) {
				sortPopup.dismiss();
			} else {
				sortPopup.setFocusable(true);
				// Focusable is set before showing, so the popup takes touches and the back key
				// while open.
				sortPopup.showAsDropDown(v, -10, 10);
				sortPopup.setOutsideTouchable(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {

		case R.id.xlv_search_law_list:
			// Anonymous users can open three details (clickCount 0, 1, 2). The fourth tap shows
			// the login prompt and is not counted.
			if (clickCount >= 3 && !loggedIn) {
				showLoginPrompt();
			} else {
				// Position is offset by one because index 0 of the XListView is taken by its
				// header. For example, tapping position 1 opens results[0].
				LawDetail entity = results.get(position - 1);
				Intent intent = new Intent(this, ListItemInfoActivity.class);
				intent.putExtra("lawEntity", entity);
				startActivity(intent);
				clickCount++;
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 23:
			// Only result code 0 with a non-null Intent is applied. Any other return leaves the
			// area unchanged.
			if (0 == resultCode && data != null) {
				Province entity = new Province();
				entity.setProvinceId(data.getIntExtra("areaId", 0));
				entity.setProvinceName(data.getStringExtra("areaName"));
				entity.setProvinceEname(data.getStringExtra("areaEnname"));
				areaView.setText(entity.getProvinceName());
				// After a filter tap, an earlier empty result view is hidden so the reload can
				// show the list again.
				if(filterClicked){
					noDataView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				params.put("area", "" + entity.getProvinceId());
				listView.startRefresh();
				loadPage(101);
				// Compares against areaEntity, which keeps the launch area. Picking the launch
				// area again therefore counts as unchanged.
				if(entity.getProvinceId() == areaEntity.getProvinceId() ){
					filterChanged =false;
				}else{
					filterChanged =true;
				}
				
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the launch search, not later filter changes, to history, and only when it carries
	 * enough criteria. Under "全国" it needs a keyword or more than one filled field. Under a
	 * specific area, one filled field is enough.
	 */
	private void saveSearchRecord() {
		SearchHistoryEntity entity = new SearchHistoryEntity();
		entity.setArea(areaEntity.getProvinceName());
		entity.setKeyword(keyword);
		entity.setWenhao(documentNumber);
		// Launch ids of "-1" are stored as empty strings, matching how buildSearchParams sends
		// them.
		if (categoryEntity.getId().equals("-1")) {
			entity.setCateId("");
		} else {
			entity.setCateId(categoryEntity.getId());
		}
		if (organizationEntity.getOrgId().equals("-1")) {
			entity.setOrgnization("");
			entity.setOrgId("");
		} else {
			entity.setOrgnization(organizationEntity.getOrgName());
			entity.setOrgId(organizationEntity.getOrgId());
		}
		entity.setStartDate(bbDateStart);
		entity.setEndDate(bbDateEnd);
		boolean shouldSave = false;
		if (areaEntity.getProvinceName().equals("全国")) {
			if (!StringUtils.isEmpty(entity.getKeyword())
					|| entity.countFilledFields() > 1) {
				shouldSave = true;
			}
		} else {
			if (entity.countFilledFields() > 0) {
				shouldSave = true;
			}
		}
		if(!shouldSave){
			return;
		}
		// 保存历史
		if (areaEntity.getProvinceName().equals("全国")
				&& !StringUtils.isEmpty(entity.getKeyword())
				&& entity.countFilledFields() == 1) {
			entity.setSearchType("0");
			entity.setWenhao("");
			entity.setStartDate("");
			entity.setEndDate("");

		} else {
			entity.setSearchType("1");
		}
		
		long date = new Date().getTime();
		entity.setSearchDate(date);
		searchStore.addSearchHistory(entity);
		// A type "1" record, unless opened from "zuji", also gets a second, keyword-only
		// nationwide type "0" record with the same timestamp. For example, keyword "增值税" in one
		// province with one category writes both the detailed record and a plain "全国" record for
		// "增值税".
		if (entity.getSearchType().equals("1") &&!"zuji".equals(fromPage)) {
			SearchHistoryEntity entity2 = new SearchHistoryEntity();
			entity2.setArea("全国");
			entity2.setKeyword(entity.getKeyword());
			entity2.setWenhao("");
			entity2.setCateId("");
			entity2.setOrgId("");
			entity2.setOrgnization("");
			entity2.setStartDate("");
			entity2.setEndDate("");
			entity2.setSearchDate(date);
			entity2.setSearchType("0");
			searchStore.addSearchHistory(entity2);

		}

	}

	// 101 reloads the first page, 102 loads the next page
	private void loadPage(final int page) {
		// Every request carries a fresh time string and a pkey derived from the personal key plus
		// that time, so both are recomputed on each call.
		String time = CommonUtils.formatDate(new Date());
		String pkey = Encrypt.encrypt(AppConfig.getPersonKey() + time);
		params.put("pkey", pkey);
		params.put("time", time);
		// A reload requests start 0, end 15 and resets pageIndex to 1.
		if (page == 101) {
			params.put("start", "0");
			params.put("end", "15");
			pageIndex = 1;
		} else if (page == 102) {
			// A next-page load asks for the rows after pageIndex full pages. With pageIndex 1 this
			// is start 16, end 30. With pageIndex 2 it is start 31, end 45.
			params.put("start", "" + (pageIndex * pageSize + 1));
			params.put("end", "" + (pageIndex + 1) * pageSize);
		}
		searchTask = new LawSearchRequest(SearchResultActivity.this, params,
				new MessageCallback() {

					@Override
					public void onMessage(Message msg) {
						switch (msg.what) {
						// Code 100 is success with an ArrayList<LawDetail> in msg.obj. A reload
						// replaces the list, and a load-more appends and advances pageIndex.
						case 100:
							titleRightImage.setVisibility(View.VISIBLE);
							listView.setFootHintViewVisi(View.VISIBLE);
							if (page == 101) {
								results.clear();
							} else if (page == 102) {
								pageIndex++;
							}
							@SuppressWarnings("unchecked")
							ArrayList<LawDetail> data = (ArrayList<LawDetail>) msg.obj;
							results.addAll(data);
							refreshResultList();
							// A batch shorter than pageSize means the server has no more rows. The
							// footer then says everything is loaded.
							if (data.size() < pageSize) {
								listView.setFootText("已全部加载完成");
							}else{
								listView.setFootText("点击查看更多");
							}
							listView.stopRefresh();
							listView.stopLoadMore();
							// Hands off to the handler so the history and preference work runs
							// after the list is updated.
							Message.obtain(handler, 77).sendToTarget();
							break;
						// Code 101 swaps the list and filter bar for the error layout. Its retry
						// button reloads only when a network is available, and otherwise shows a
						// toast.
						case 101:
							filterLayout.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
							loadErrLayout.setErrorVisible(true);
							loadErrLayout.setRetryVisible(true);
							loadErrLayout
									.setRetryListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if (NetworkUtils.isNetworkAvailable(SearchResultActivity.this)) {
												loadErrLayout
														.setErrorVisible(
																false);
												filterLayout
														.setVisibility(View.VISIBLE);
												listView
														.setVisibility(View.VISIBLE);
												loadPage(101);

											} else {
												ViewHelper
														.showToastRes(
																SearchResultActivity.this,
																R.drawable.pop_image_tscw,
																R.string.nonet_checkcache);
											}
										}
									});
							titleRightImage.setVisibility(View.GONE);
							break;

						// Code 102 is treated as an empty result. It hides the list and shows the
						// no-data view, whose wording depends on whether the user has used a
						// filter.
						case 102:
							listView.stopRefresh();
							listView.stopLoadMore();
							// The filter bar stays visible only when the filters were changed
							// here, so the user can change them back.
							if(!filterChanged){
								filterLayout.setVisibility(View.GONE);
							}else{
								filterLayout.setVisibility(View.VISIBLE);
							}
							listView.setVisibility(View.GONE);
							noDataView.setVisibility(View.VISIBLE);
							titleRightImage.setVisibility(View.GONE);
							if(filterClicked){
								filterTipView.setText("抱歉,没有筛选到匹配的内容");
								filterTipView2.setVisibility(View.GONE);
							}else{
								filterTipView.setText("抱歉,没有搜到匹配的内容");
								filterTipView2.setVisibility(View.VISIBLE);
							}
							break;
						default:
							break;
						}
					}
				});
		searchTask.fetchLaws();
	}

	/**
	 * The adapter is created in initData, so the first branch runs only if that adapter is
	 * missing.
	 */
	private void refreshResultList() {
		if (adapter == null) {
			adapter = new SearchResultAdapter(this, results);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * The dialog cannot be cancelled by back or an outside touch. Only its two buttons close it.
	 */
	private void showLoginPrompt() {
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// first shown and would replace an earlier one.
		window.setContentView(R.layout.search_please_login_popupwindow);
		TextView cancel = (TextView) window
				.findViewById(R.id.tv_please_login_btn_cancel);
		TextView confirm = (TextView) window
				.findViewById(R.id.tv_please_login_btn_login);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchResultActivity.this,
						LoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Routes the XListView gestures: pull-down reloads page one, and load-more fetches the next
	 * page.
	 */
	private class PullRefreshListener implements XListView.PullRefreshListener {

		@Override
		public void onRefresh() {
			loadPage(101);
		}

		@Override
		public void onLoadMore() {

			loadPage(102);
		}

	}

	/**
	 * The dialog is created once and reused. Its options and adapter are set again, and a new
	 * listener replaces the old one on every open.
	 */
	@SuppressLint("NewApi")
	public void showCategoryChooser() {
		if (categoryDialog == null) {
			categoryDialog = new SearchOptionDialog();
		}
		categoryDialog.setOptions(SearchFragment.categoryList, categoryAdapter);
		categoryDialog.show(getFragmentManager(), "cateChooseDF");
		categoryDialog.setListener(new ResultCallback() {

			@Override
			public void onResult(Object obj) {
				CategoryEntity category = (CategoryEntity) obj;
				// Compared with the launch category, so choosing the original again clears
				// filterChanged.
				if(category.getId().equals(categoryEntity.getId())){
					filterChanged = false;
				}else{
					filterChanged = true;
				}
				if(filterClicked){
					noDataView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				// "-1" is the "any category" choice. It restores the generic label and empties all
				// three category keys.
				if (category.getId().equals("-1")) {
					categoryView.setText("类别");
					params.put("category", "");
					params.put("columnId", "");
					params.put("columnLevel", "");
				} else {
					categoryView.setText(category.getName());
					params.put("category", category.getId());
					params.put("columnId", category.getColumnId());
					params.put("columnLevel", category.getColumnLevel());
				}
				listView.startRefresh();
				loadPage(101);
			}
		});
	}
	
	/**
	 * Works like the category chooser, for the issuing unit. It fills the piwen and piwenId keys
	 * and compares with the launch organization.
	 */
	@SuppressLint("NewApi")
	public void showOrganizationChooser() {
		if (organizationDialog == null) {
			organizationDialog = new SearchCategoryDialog();
		}
		organizationDialog.setOrganizations(SearchFragment.organizationList,
				organizationAdapter);
		organizationDialog.show(getFragmentManager(), "orgChooseDF");
		organizationDialog.setListener(new ResultCallback() {

			@Override
			public void onResult(Object obj) {
				OrgOption orgEntity = (OrgOption) obj;
				if(orgEntity.getOrgId().equals(organizationEntity.getOrgId())){
					filterChanged = false;
				}else{
					filterChanged = true;
				}
				if(filterClicked){
					noDataView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				// An org id of "-1" clears the unit filter and restores the default label.
				if (orgEntity.getOrgId().equals("-1")) {
					unitView.setText("颁布单位");
					params.put("piwen", "");
					params.put("piwenId", "");
				} else {
					unitView.setText(orgEntity.getOrgName());
					params.put("piwen", orgEntity.getOrgName());
					params.put("piwenId", orgEntity.getOrgId());
				}
				listView.startRefresh();
				loadPage(101);
			}
		});
	}
}
