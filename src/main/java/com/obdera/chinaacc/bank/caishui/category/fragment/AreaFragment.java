/*
 * Shows the provinces as a list with a letter side bar. A header above it holds the saved location
 * name and up to three recently visited areas. Provinces are read from LocalDataStore when it
 * already holds them; otherwise AreaLoader fetches them and reports through messageHandler, which
 * rereads the store and rebuilds the adapter. Tapping a province, the location name or a
 * recent-area button records the area through RecentAreaDao and opens CategoryListActivity for it.
 * initViews must run before setListeners, refreshLocation and loadAreas, because they all use the
 * views and helpers it assigns.
 */
package com.obdera.chinaacc.bank.caishui.category.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.dao.LocalDataStore;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.chinaacc.bank.caishui.app.net.AreaLoader;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.category.dao.RecentAreaDao;
import com.obdera.chinaacc.bank.caishui.category.model.ChoiceAreaEntity;
import com.obdera.chinaacc.bank.caishui.category.ui.CategoryListActivity;
import com.obdera.chinaacc.bank.caishui.user.apapter.AreaAdapter;
import com.obdera.chinaacc.bank.caishui.user.view.SideBar;
import com.obdera.chinaacc.bank.caishui.view.LoadErrLayout;
import com.obdera.chinaacc.bank.caishui.view.LoadingDialog;
import com.obdera.frame.util.NetworkUtils;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description:
 * 支持省份的字母定位，目前只选到省份
 * 
 */
public class AreaFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private LayoutInflater inflater;
	/**
	 * Last list read by refreshAreaList; stays as it was when a reload returns null or empty.
	 */
	private ArrayList<Province> areaList;
	private ListView listView;
	/**
	 * Null until provinces are first shown, which is why the side bar listener checks it before
	 * asking for a letter position.
	 */
	private AreaAdapter areaAdapter;
	private SideBar sideBar;
	private FrameLayout areaLayout;
	private RecentAreaDao recentAreaDao;
	private View headView;
	// 定位区域
	private RelativeLayout locationAreaLayout;
	// 用于显示最近访问的3个地区，当用户访问0个地区时，隐藏此二级目录
	private RelativeLayout locationLayout;
	private TextView locationText;
	private TextView locationButton1;
	private TextView locationButton2;
	private TextView locationButton3;

	private Dialog loadingDialog;
	/**
	 * Replaced with a fresh instance when the loader reports success, before the provinces are
	 * reread.
	 */
	private LocalDataStore areaManager;
	private LoadErrLayout loadErrLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because initViews inflates the header with it, so it must be set before initViews
		// runs.
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_area, container, false);
		initViews();
		setListeners();
		// Added before loadAreas sets any adapter; older ListView versions accept header views
		// only before setAdapter. The header becomes row 0, so every province row sits one
		// position later than its adapter index.
		listView.addHeaderView(headView);
		loadAreas();
		Button btn = (Button) loadErrLayout.getFindView();
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadAreas();
			}
		});
		setListeners();
		return rootView;
	}

	/**
	 * 加载地区数据
	 */
	private void loadAreas() {
		// Four cases: online with stored data shows it at once; online without it starts a fetch;
		// offline with stored data shows it plus a toast; offline without data shows only the
		// error layout, whose button calls this method again.
		if (NetworkUtils.isNetworkAvailable(getContext())) {
			if (areaManager.hasRegions()) {
				refreshAreaList();
				areaLayout.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.VISIBLE);
				loadErrLayout.setVisibility(View.GONE);
				setListeners();
			} else {
				// The result arrives later through messageHandler; until code 100 comes back the
				// list shows only the header.
				new AreaLoader(messageHandler, getContext()).loadAreas();
				areaLayout.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.VISIBLE);
				setListeners();
				loadErrLayout.setVisibility(View.GONE);
			}

			// Only the online branch refreshes the header here; onResume refreshes it in both
			// cases.
			refreshLocation();
		} else {
			if (areaManager.hasRegions()) {
				refreshAreaList();
				setListeners();
				ViewHelper
						.showToastRes(getContext(), R.drawable.pop_image_tscw,
								R.string.please_online_fault);
			} else {
				ViewHelper
						.showToastRes(getContext(), R.drawable.pop_image_tscw,
								R.string.please_online_fault);
				loadErrLayout.setErrorVisible(true);
				sideBar.setVisibility(View.GONE);
				areaLayout.setVisibility(View.GONE);
			}
		}
	}

	protected void initViews() {
		listView = (ListView) rootView.findViewById(R.id.list_list);
		sideBar = (SideBar) rootView.findViewById(R.id.slidebar);
		areaLayout = (FrameLayout) rootView.findViewById(R.id.areashow_layout);

		listView.setSelector(R.color.title_bg);
		recentAreaDao = new RecentAreaDao(getContext());
		loadErrLayout = (LoadErrLayout) rootView.findViewById(R.id.loadErrolayout);

		headView = inflater.inflate(R.layout.list_headview, null, false);
		locationAreaLayout = (RelativeLayout) headView
				.findViewById(R.id.location_area);
		locationLayout = (RelativeLayout) headView
				.findViewById(R.id.location_rl);
		locationText = (TextView) headView.findViewById(R.id.location);
		locationButton1 = (TextView) headView.findViewById(R.id.bt_location1);
		locationButton2 = (TextView) headView.findViewById(R.id.bt_location2);
		locationButton3 = (TextView) headView.findViewById(R.id.bt_location3);
		areaManager = new LocalDataStore(getContext());
	}

	private void showLoadingDialog() {
		// Any dialog still showing is dismissed first, so only one is held in loadingDialog at a
		// time.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = LoadingDialog.create(getContext(), "数据加载中，请稍后");
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void refreshAreaList() {
		areaList = areaManager.listProvinces();
		// A null or empty result keeps the current adapter, so the list is never replaced by an
		// empty one.
		if (areaList != null && areaList.size() > 0) {
			areaAdapter = new AreaAdapter(getContext(), areaList);
			listView.setAdapter(areaAdapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshLocation();
	}

	// 刷新最近访问的地区
	private void refreshLocation() {
		// An empty saved name leaves the location row as it was; the name "全国" hides that row.
		if (StringUtils.isNotEmpty(AppPreferences.getInstance().getLocationCityName())) {
			if (AppPreferences.getInstance().getLocationCityName().equals("全国")) {
				locationAreaLayout.setVisibility(View.GONE);
			} else {
				locationAreaLayout.setVisibility(View.VISIBLE);
				locationText.setText(AppPreferences.getInstance()
						.getLocationCityName());
			}
		}
		// Only the first three entries fill buttons; for example five stored areas fill buttons 1
		// to 3 and the last two are not shown.
		List<ChoiceAreaEntity> lists = recentAreaDao.loadRecentAreas();
		int count = lists.size();
		// 如果用户访问0次，隐藏二级目录
		if (count == 0) {
			locationLayout.setVisibility(View.GONE);
		} else {
			locationLayout.setVisibility(View.VISIBLE);
		}
		TextView[] locations = new TextView[count];
		// Button 1 gets only its text, while buttons 2 and 3 are also made visible when filled.
		for (int i = 0; i < count; i++) {
			String loc = lists.get(i).getAreaName();
			if (i == 0) {
				locations[i] = locationButton1;
				locationButton1.setText(loc);
			} else if (i == 1) {
				locations[i] = locationButton2;
				locationButton2.setText(loc);
				locationButton2.setVisibility(View.VISIBLE);
			} else if (i == 2) {
				locations[i] = locationButton3;
				locationButton3.setText(loc);
				locationButton3.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void setListeners() {
		locationButton1.setOnClickListener(this);
		locationButton2.setOnClickListener(this);
		locationButton3.setOnClickListener(this);
		locationText.setOnClickListener(this);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onLetterChanged(String s) {
				// getPositionForLetter returns -1 when no province matches the letter, and the list then
				// stays where it is, as it does before the provinces are shown. s must be at least one
				// character long.
				int position = areaAdapter == null ? -1 : areaAdapter.getPositionForLetter(s.charAt(0));
				if (position != -1) {
					// 列表带有头视图，位置需加1
					listView.setSelection(position + 1);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 添加头视图后点击事件对应的Position也加上1
				Province entity = (Province) parent
						.getItemAtPosition(position);
				if (entity != null) {
					openCategory(entity);
				}
			}
		});
	}

	/**
	 * The area is recorded as recent before the activity starts, so the header shows it on return
	 * through onResume. The extras carry the name as "title", the numeric id as text in "area",
	 * and "option" fixed to "1".
	 */
	private void openCategory(Province city) {
		saveRecentArea(city);
		Intent intent = new Intent(getContext(), CategoryListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", city.getProvinceName());
		bundle.putString("area", String.valueOf(city.getProvinceId()));
		bundle.putString("option", "1");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void saveRecentArea(Province city) {
		ChoiceAreaEntity entity = new ChoiceAreaEntity();
		entity.setAreaName(city.getProvinceName());
		entity.setAreaId(String.valueOf(city.getProvinceId()));
		entity.setChoiceDate(CommonUtils.formatDate(new Date()));
		// When updateArea reports 0, the area is inserted with saveArea; any other result skips
		// the insert.
		long count = recentAreaDao.updateArea(entity);
		if (count == 0) {
			recentAreaDao.saveArea(entity);
		}
	}

	private MessageCallback messageHandler = new MessageCallback() {
		@SuppressWarnings("unchecked")
		@Override
		public void onMessage(Message msg) {
			// 100 means the fetch succeeded; 101 and 102 get identical handling that hides the
			// list and side bar and shows the error layout.
			switch (msg.what) {
			case 100:
				// 更新视图
				ArrayList<Province> list = (ArrayList<Province>) msg.obj;
				// The provinces shown are reread from the store rather than taken from msg.obj.
				areaManager = new LocalDataStore(getContext());
				ArrayList<Province> provinces = areaManager.listProvinces();
				areaAdapter = new AreaAdapter(getContext(), provinces);
				listView.setAdapter(areaAdapter);
				setListeners();
				break;
			case 101:
				showLoadingDialog();
				ViewHelper
						.showToastRes(getContext(), R.drawable.pop_image_tscw,
								R.string.please_online_fault);
				loadErrLayout.setErrorVisible(true);
				sideBar.setVisibility(View.GONE);
				areaLayout.setVisibility(View.GONE);
				dismissLoadingDialog();
				break;
			case 102:
				showLoadingDialog();
				ViewHelper
						.showToastRes(getContext(), R.drawable.pop_image_tscw,
								R.string.please_online_fault);
				loadErrLayout.setErrorVisible(true);
				sideBar.setVisibility(View.GONE);
				areaLayout.setVisibility(View.GONE);
				dismissLoadingDialog();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The Province is built from the tapped text alone; its id comes from a name lookup in
		// LocalDataStore.
		Province area = new Province();
		String areaName = "";
		switch (v.getId()) {
		case R.id.location:
			areaName = locationText.getText().toString();
			area.setProvinceName(areaName);
			// The stored id must be numeric text, otherwise Integer.valueOf throws
			// NumberFormatException; before the provinces are stored there is no id and the tap
			// does nothing.
			if (StringUtils.isNotEmpty(queryAreaId(areaName))) {
				area.setProvinceId(Integer.valueOf(queryAreaId(areaName)));
				openCategory(area);
			}
			break;
		case R.id.bt_location1:
			areaName = locationButton1.getText().toString();
			area.setProvinceName(areaName);
			// The id is looked up and parsed before the empty-name check below.
			area.setProvinceId(Integer.valueOf(queryAreaId(areaName)));
			if (StringUtils.isNotEmpty(areaName)) {
				openCategory(area);
			}
			break;
		case R.id.bt_location2:
			areaName = locationButton2.getText().toString();
			area.setProvinceName(areaName);
			area.setProvinceId(Integer.valueOf(queryAreaId(areaName)));
			if (StringUtils.isNotEmpty(areaName)) {
				openCategory(area);
			}
			break;
		case R.id.bt_location3:
			areaName = locationButton3.getText().toString();
			area.setProvinceName(areaName);
			area.setProvinceId(Integer.valueOf(queryAreaId(areaName)));
			if (StringUtils.isNotEmpty(areaName)) {
				openCategory(area);
			}
			break;
		}
	}

	// 根据地区名称查询该地区id
	private String queryAreaId(String areaName) {
		// Returns the province id as text, as stored for that name.
		LocalDataStore data = new LocalDataStore(getContext());
		return data.findProvinceId(areaName);
	}
}
