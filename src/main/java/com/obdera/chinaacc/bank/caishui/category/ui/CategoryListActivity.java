/*
 * Shows a paged list of laws for one column or area, loaded from the server's searchLawList
 * endpoint, and lets the user search inside it and change the sort order. requestLaws builds the
 * query from the launching intent's extras plus the shared keyword, orderType and pageIndex
 * fields. Its callback fills lawList, which LawListAdapter displays, and loadMore appends each
 * page and sets the footer text. Each sort choice, each search and clearing the search box empties
 * lawList, resets the list view and asks for page 1 again. In search mode, a user who is not
 * logged in can open only a few details before a login dialog appears.
 */
package com.obdera.chinaacc.bank.caishui.category.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.frame.crypto.Encrypt;
import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.ui.ListItemInfoActivity;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.newest.adapter.LawListAdapter;
import com.obdera.chinaacc.bank.caishui.category.loader.SearchResultLoader;
import com.obdera.chinaacc.bank.caishui.category.dao.CategoryDao;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.user.ui.LoginActivity;
import com.obdera.chinaacc.bank.caishui.view.LoadErrLayout;
import com.obdera.chinaacc.bank.caishui.view.xlistview.XListView;
import com.obdera.frame.util.NetworkUtils;
import com.obdera.frame.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 栏目法规列表Activity
 */
public class CategoryListActivity extends AppBaseActivity implements TextWatcher,View.OnClickListener,AdapterView.OnItemClickListener,Serializable{

	private TextView titleView;//标题栏
	private Button leftButton;
	private TextView rightTextView;
	private ImageView rightImageView;
	private ImageView searchClearView;
	private EditText searchEditText;
	private TextView searchButton;
	private TextView cancelButton;
	private TextView loginButton;
	private LoadErrLayout errorLayout;
	private LinearLayout contentLayout;
	private View noDataView;
	private LinearLayout searchLayout;
	private PopupWindow sortPopup;//排序方式
	private PopupWindow loginPopup;//登录对话框
	private TextView sortDefaultView;//默认排序
	private TextView sortDescView;//降序
	private TextView sortAscView;//升序
	private CategoryDao dataManager = null;
	private XListView listView;
	private LawListAdapter adapter;
	private String keyword;//搜索关键词
	private String option;//选项，区分地区和其他主题搜索
	
	/**
	 * Sort sent to the server: "1" ascending, "2" descending, "0" default; when it is null or
	 * empty, requestLaws sends "0".
	 */
	private String orderType;
	private SearchResultLoader request;
	/**
	 * Backing list shared with the adapter, so it is changed in place with clear or addAll and
	 * then followed by notifyDataSetChanged, and never replaced.
	 */
	private ArrayList<LawDetail> lawList=new ArrayList<LawDetail>();
	/**
	 * Rebuilt by loadMore after each successful load as a copy of lawList.
	 */
	private List<LawDetail> lawEntities;
	/**
	 * Count of pages loaded so far: a page-1 request sets it to 1, and only a successful load-more
	 * raises it.
	 */
	private int pageIndex=1;
	private int pageSize=15;
	/**
	 * Details opened in the current search while not logged in; it goes back to 0 when a search
	 * starts or the box is cleared.
	 */
	private int loginCont=0;
	private int mode;//0浏览模式   1搜索模式

	 /*
	 * 初始化加载
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// listView, adapter and the layouts must already be set up at this point, since
		// checkNetworkAndLoad and the next lines use them.
		checkNetworkAndLoad();
		listView.reset();
		listView.setFootHintViewVisi(View.GONE);
	}
	
	 /*
	 *	初始化视图
	 */
	@Override
	protected void initContentView() {
		this.setContentView(R.layout.activity_category_list);
	}

	 /*
	 *	初始化数据的方法
	 */
	@Override
	protected void initData() {
		dataManager = new CategoryDao(getBaseContext());
	}

	 /*
	 *	初始化视图
	 */
	@Override
	protected void initViews() {
		titleView = (TextView) this.findViewById(R.id.title);
		leftButton = (Button) this.findViewById(R.id.title_left);
		rightTextView = (TextView) this.findViewById(R.id.title_right);
		rightTextView.setVisibility(View.GONE);
		rightImageView = (ImageView) this.findViewById(R.id.title_right_img);
	    searchClearView=(ImageView) this.findViewById(R.id.imageView);
	    searchEditText=(EditText) this.findViewById(R.id.edit_search);
	    searchButton=(TextView)this.findViewById(R.id.tv_search);
	    listView=(XListView) this.findViewById(R.id.xlistview);
	    searchLayout=(LinearLayout)findViewById(R.id.search_layout);
	    noDataView=findViewById(R.id.fl_no_data_view);
	    contentLayout=(LinearLayout)findViewById(R.id.listContent);
	    
	    //登录popup
	    View popupview=LayoutInflater.from(this).inflate(R.layout.search_please_login_popupwindow, null);
	    cancelButton=(TextView) popupview.findViewById(R.id.tv_please_login_btn_cancel);
	    loginButton=(TextView) popupview.findViewById(R.id.tv_please_login_btn_login);
	    // Built from the same layout that showLoginDialog uses; its two buttons are handled by
	    // onClick through initListeners.
	    loginPopup=new PopupWindow(popupview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    
	    //加载错误
		errorLayout = (LoadErrLayout) this.findViewById(R.id.loadErrolayout);
	    
	    //排序popupwindow
	    View view = LayoutInflater.from(this).inflate(
				R.layout.popwindow_sorting, null);
	    sortDefaultView=(TextView) view.findViewById(R.id.sorting_default);
	    sortDescView=(TextView)view.findViewById(R.id.sorting_desc);
	    sortAscView=(TextView)view.findViewById(R.id.sorting_asc);
	    sortPopup=new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    // A transparent background drawable is set so that outside touches can dismiss the sort
	    // popup.
	    ColorDrawable colorDrawable=new ColorDrawable(Color.TRANSPARENT);
	    sortPopup.setBackgroundDrawable(colorDrawable);
	    rightImageView.setVisibility(View.VISIBLE);
	    rightImageView.setImageResource(R.drawable.title_qiehuan_selector);
	    ViewHelper.expandTouchArea(leftButton, 20, 20, 25, 50);
	    ViewHelper.expandTouchArea(rightImageView, 50, 50, 50, 50);
	    searchClearView.setVisibility(View.GONE);
	    String title=getIntent().getStringExtra("title");
		if(StringUtils.isNotEmpty(title)){
			titleView.setText(title);//初始化标题
		}
		// The launching intent must supply "option", since the equals call below is made on its
		// value.
		option=getIntent().getStringExtra("option");
		// The value "1" (an area) picks the hint text, and an area without laws shows the notice
		// dialog.
		if (option.equals("1")) {
			searchEditText.setHint("在" + title + "法规下搜索");
		}else
		{
			searchEditText.setHint("在"+title+"下搜索");
		}
		searchEditText.setHintTextColor(getResources().getColor(R.color.hint_color));
		// Stays disabled until afterTextChanged sees text that is not blank.
		searchButton.setEnabled(false);
		searchLayout.setVisibility(View.GONE);
		adapter = new LawListAdapter(getBaseContext(), lawList);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 检查网络同时加载数据
	 */
	private void checkNetworkAndLoad() {
		// When online, page 1 is requested and the current rows are cleared; when offline, a toast
		// shows, the search bar and list are hidden and the error layout shows its retry control.
		if (NetworkUtils.isNetworkAvailable(this.getBaseContext())) {
			// 向服务器请求最新数据
			requestLaws(101);
			lawList.clear();
			adapter.notifyDataSetChanged();
			contentLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		} else {
			ViewHelper.showToastRes(this.getBaseContext(),
					R.drawable.pop_image_tscw,
					R.string.please_online_fault);
			searchLayout.setVisibility(View.GONE);
			errorLayout.setErrorVisible(true);
			errorLayout.setRetryVisible(true);
			contentLayout.setVisibility(View.GONE);
		}
	}
	
	 /*
	 *	初始化监听事件
	 */
	@Override
	protected void initListeners() {
		leftButton.setOnClickListener(this);
		rightImageView.setOnClickListener(this);
		searchClearView.setOnClickListener(this);
		searchEditText.addTextChangedListener(this);
		searchButton.setOnClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshListener(pullListener);
		cancelButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		sortDefaultView.setOnClickListener(this);
		sortDescView.setOnClickListener(this);
		sortAscView.setOnClickListener(this);
	}

	
	 /*
	 * 下拉刷新监听
	 */
	XListView.PullRefreshListener pullListener = new XListView.PullRefreshListener() {
		@Override
		public void onRefresh() {//下拉刷新
			// Brings back the search bar, which the offline path and a failed page-1 load hide.
			searchLayout.setVisibility(View.VISIBLE);
			requestLaws(101);//加载第一页数据
		}
		@Override
		public void onLoadMore() {//上拉加载更多
			requestLaws(102);// 加载下一页数据
		}
	};
	
	 /*
	 *	加载数据
	 */
	@Override
	protected void loadData() {
		requestLaws(101);
	}

	@Override
	protected void release() {
	}
	

	 /*
	 *	点击Item事件 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.xlistview:
			// Only search mode limits details for users who are not logged in; browse mode always
			// opens the detail.
			if(mode==1){
				//登录状态
				if(AppPreferences.getInstance().checkLogin()){
					openLawDetail(position);
				}
				//非登录状态
				else{
					// Example: when not logged in, taps one to three open details as loginCont
					// goes 0, 1, 2, 3; the fourth tap finds 3 and shows the dialog instead.
					if(loginCont>=3){
						showLoginDialog();
					}else{
						openLawDetail(position);
						loginCont++;
					}
				}
			}else{
				openLawDetail(position);
			}
			break;

		default:
			break;
		}
		
	}
	// 打开 详情 
	private void openLawDetail(int position){
		// Row positions from the list view run one ahead of lawList indices, so position 1 opens
		// lawList.get(0).
		LawDetail lawEntity=lawList.get(position-1);
		Intent intent=new Intent(this, ListItemInfoActivity.class);
		intent.putExtra("lawEntity", lawEntity);
		startActivity(intent);
	}
	
	 /*
	 *	显示登录弹出框 
	 */
    private void showLoginDialog() {
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so Back does not close it; only its two buttons dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        // The layout is set after show(), so the AlertDialog's own content view, which is
        // installed when it is first shown, does not replace it.
        window.setContentView(R.layout.search_please_login_popupwindow);
        TextView btn_cancel = (TextView) window.findViewById(R.id.tv_please_login_btn_cancel);
        TextView btn_login = (TextView) window.findViewById(R.id.tv_please_login_btn_login);
        btn_cancel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				 dialog.dismiss();				
			}
		});
        btn_login.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {			
		       Intent intent = new Intent(getBaseContext(), LoginActivity.class);
		       startActivity(intent);
		       dialog.dismiss();
			}
		});
		
	}

	 /*
	 *	点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			//返回
			finish();
			break;
		case R.id.title_right_img:
			//排序切换
			sortPopup.setFocusable(true);
			sortPopup.showAsDropDown(v, -10, 10);
			sortPopup.setOutsideTouchable(true);			
			break;
		case R.id.sorting_desc:
			//降序
			sortPopup.dismiss();
			// Each sort choice restarts from page 1 with an empty list, so rows sorted in
			// different ways are never mixed.
			orderType="2";
			lawList.clear();
			adapter.notifyDataSetChanged();
			listView.reset();
			listView.setFootHintViewVisi(View.GONE);
			requestLaws(101);
			break;
		case R.id.sorting_asc:
			//升序
			sortPopup.dismiss();
			orderType="1";
			lawList.clear();
			adapter.notifyDataSetChanged();
			listView.reset();
			listView.setFootHintViewVisi(View.GONE);
			requestLaws(101);
			break;
		case R.id.imageView://搜索框内的叉号
			// Clearing the box also empties keyword, so the page-1 reload below returns to the
			// unfiltered list in browse mode.
			searchEditText.setText("");
			keyword=searchEditText.getText().toString();
			searchButton.setVisibility(View.VISIBLE);
			lawList.clear();
			adapter.notifyDataSetChanged();
			listView.reset();
			listView.setFootHintViewVisi(View.GONE);
			requestLaws(101);
			listView.setFootText("点击查看更多");
			mode=0;
			loginCont=0;
			break;
		case R.id.tv_search://开始搜索
			// A new search starts with a new allowance of detail views for users who are not
			// logged in.
			mode=1;
			loginCont=0;
			searchButton.setVisibility(View.GONE);
			if(!searchEditText.getText().equals("")){
				keyword=searchEditText.getText().toString();
				lawList.clear();
				adapter.notifyDataSetChanged();
				listView.reset();
				listView.setFootHintViewVisi(View.GONE);
				requestLaws(101);
				// With HIDE_NOT_ALWAYS, this hides the keyboard that typing in the search box
				// opened.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.tv_please_login_btn_cancel://登录取消
			loginPopup.dismiss();
			break;
		case R.id.tv_please_login_btn_login://登录确定
			loginPopup.dismiss();
			startActivity(new Intent(this, LoginActivity.class));
		default:
			//默认排序
			sortPopup.dismiss();
			// Also reached from the default-sort item, whose id has no case of its own.
			orderType="0";
			lawList.clear();
			adapter.notifyDataSetChanged();
			listView.reset();
			listView.setFootHintViewVisi(View.GONE);
			requestLaws(101);
			break;
		}

	}

	 /*
	 * 搜索框监听事件
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}


	@Override
	public void afterTextChanged(Editable s) {
		// Text made only of spaces counts as empty, so whitespace alone cannot enable a search.
		if (s.toString().trim().length() == 0) {
			searchClearView.setVisibility(View.GONE);
			searchClearView.setEnabled(false);
			searchButton.setTextColor(this.getResources().getColor(
					R.color.user_login_text));
			searchButton.setClickable(false);
			searchButton.setEnabled(false);
		} else {
			searchClearView.setVisibility(View.VISIBLE);
			searchClearView.setEnabled(true);
			searchButton.setTextColor(this.getResources().getColor(
					R.color.title_bg));
			searchButton.setVisibility(View.VISIBLE);
			searchButton.setClickable(true);
			searchButton.setEnabled(true);
		}

	}
	
	 /*
	 *	访问数据方法，tag 101 加载第一页，102 加载下一页
	 */
	private void requestLaws(final int tag) {
		// Hidden before every request, so a retry does not leave the old error showing while it
		// loads.
		errorLayout.setVisibility(View.GONE);
		Map<String, String> map = new HashMap<String, String>();
		Intent intent=getIntent();		
		// One timestamp is sent in plain form and also folded into the encrypted pkey, so both
		// values must come from this single formatDate call.
		String time = CommonUtils.formatDate(new Date());
		map.put("pkey", Encrypt.encrypt(AppConfig.getPersonKey()+time));
		map.put("time", time);	
		map.put("keyword", keyword);
		if(StringUtils.isNotEmpty(intent.getStringExtra("columnLevel"))){
			map.put("columnLevel", intent.getStringExtra("columnLevel"));
		}
		if(StringUtils.isNotEmpty(intent.getStringExtra("columnId"))){
			map.put("columnId", intent.getStringExtra("columnId"));
		}
		if(StringUtils.isNotEmpty(intent.getStringExtra("area"))){
			map.put("area", intent.getStringExtra("area"));
		}
		if(StringUtils.isNotEmpty(orderType)){
			map.put("orderType", orderType);
		}else
		{
			map.put("orderType", "0");
		}
		// Paging with pageSize 15: tag 101 asks for 0 to 15 and sets pageIndex to 1; tag 102 with
		// pageIndex 1 asks for 16 to 30, and after it succeeds pageIndex becomes 2, so the next
		// one asks for 31 to 45.
		if(tag==101){
			map.put("start", "0");
			map.put("end",String.valueOf(pageSize*1));
			pageIndex=1;
		}else if(tag==102){
			map.put("start", String.valueOf(pageSize*pageIndex+1));
			map.put("end",String.valueOf(pageSize*(pageIndex+1)));
		}
		String url = AppConfig.getBaseUrl() + "/api/law/searchLawList.shtm";
		url = StringUtils.buildUrl(url, map);
		
		// The callback captures tag, so each result is handled as either a first page or a
		// load-more.
		request = new SearchResultLoader(url, tag, new MessageCallback() {
			@Override
			public void onMessage(Message msg) {
				switch (msg.what) {
				
				case 100://请求成功
					listView.setFootHintViewVisi(View.VISIBLE);
					contentLayout.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					rightImageView.setVisibility(View.VISIBLE);
					// A page-1 result replaces the rows, while a load-more result moves pageIndex
					// on before loadMore appends its rows.
					if (tag == 101) {
						lawList.clear();
					} else if (tag == 102) {
						pageIndex++;
					}
					loadMore(msg);
					break;
				case 101://请求失败
					// A failed load-more keeps the rows already shown; pageIndex is unchanged, so the
					// next load-more asks for the same page again.
					if (tag == 102) {
						listView.stopLoadMore();
						ViewHelper.showToastRes(getBaseContext(),
								R.drawable.pop_image_tscw, R.string.please_online_fault);
						break;
					}
					// A page-1 failure hides the list and the sort icon and shows the error
					// layout, whose button runs checkNetworkAndLoad again.
					searchLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
					lawList.clear();
					errorLayout.setVisibility(View.VISIBLE);
					((Button) errorLayout.getFindView()).setOnClickListener(new View.OnClickListener() {//异常点击监听
						
						@Override
						public void onClick(View v) {
							checkNetworkAndLoad();
						}
					});
					rightImageView.setVisibility(View.GONE);
					break;			
				case 102://无数据
					// Only the area's own list, not a search inside it, makes the notice dialog.
					if(option.equals("1") && StringUtils.isEmpty(keyword)){
						showAreaDialog();
					}else
					{
						// Any other empty result, such as a search with no match, shows the
						// no-data view and hides the sort icon.
						lawList.clear();
						contentLayout.setVisibility(View.GONE);
						noDataView.setVisibility(View.VISIBLE);
						rightImageView.setVisibility(View.GONE);
					}
					break;
					
				default:
					break;
				}
			}
		});
		request.requestResults();
	}
	
	/*请求完毕回调函数*/
	@SuppressWarnings("unchecked")
	private void loadMore(Message msg){
		
		List<LawDetail> list = new ArrayList<LawDetail>();
		lawEntities=new ArrayList<LawDetail>();
		// A null result counts as an empty page, so nothing is added and the footer reports that
		// everything has loaded.
		if (msg.obj != null) {
			list = (List<LawDetail>) msg.obj;
			lawList.addAll((List<LawDetail>) msg.obj);
		}
		lawEntities.addAll(lawList);
		
		adapter.notifyDataSetChanged();
		listView.stopRefresh();
		listView.stopLoadMore();
		// A page shorter than pageSize means the end has been reached; for example, 9 rows when 15
		// were asked for gives "已全部加载完成".
		if(list.size()<pageSize ){
			listView.setFootText("已全部加载完成");
			listView.stopRefresh();
			listView.stopLoadMore();
			
		}else{
			listView.setFootText("点击查看更多");
		}
	}
	/**
	 * Tells the user that laws for the chosen area, named by the intent's title, are not yet
	 * shown; its only button closes the dialog and finishes the activity, so the user leaves the
	 * empty list.
	 */
	private void showAreaDialog() {
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.area_dialog_layout);
		TextView area_dialog_text = (TextView) window
				.findViewById(R.id.dialog_text);
		TextView area_dialog_bnt = (TextView) window.findViewById(R.id.ok_tv);
		area_dialog_text.setText("您选择的地区是"+getIntent().getStringExtra("title")+",该地区的法规正在收录中，暂不显示该地区法规");
		area_dialog_bnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				finish();
			}
		});
	}
}
