/*
 * Builds a search screen with a keyword field, an area picker, an advanced panel (reference
 * number, law category, promulgating unit, start and stop month), a grid of law types and a list
 * of past searches. onCreateView creates the handler before initData starts two background threads
 * that read SearchHistoryDao and post lists back under codes 51 to 54; the handler refills the
 * shared lists in place and notifies their adapters. Pickers are activities whose results come
 * back through onActivityResult by request code, and the two option dialogs report through
 * ResultCallback. The search button and each history item both open SearchResultActivity with the
 * same set of extras. onResume reloads history and, when a list still looks empty, asks the
 * network for it.
 */
package com.obdera.chinaacc.bank.caishui.search.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.callback.ResultCallback;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.dao.LocalDataStore;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.category.loader.CategoryListLoader;
import com.obdera.chinaacc.bank.caishui.category.ui.CategoryListActivity;
import com.obdera.chinaacc.bank.caishui.newest.view.NListView;
import com.obdera.chinaacc.bank.caishui.search.adapter.SelectedOptionAdapter;
import com.obdera.chinaacc.bank.caishui.search.adapter.FootprintHistoryAdapter;
import com.obdera.chinaacc.bank.caishui.search.adapter.LawTypeAdapter;
import com.obdera.chinaacc.bank.caishui.search.adapter.OptionSelectAdapter;
import com.obdera.chinaacc.bank.caishui.search.db.SearchHistoryDao;
import com.obdera.chinaacc.bank.caishui.search.model.CategoryEntity;
import com.obdera.chinaacc.bank.caishui.search.model.SearchHistoryEntity;
import com.obdera.chinaacc.bank.caishui.search.model.OrgOption;
import com.obdera.chinaacc.bank.caishui.search.network.PromulgationUnitRequest;
import com.obdera.chinaacc.bank.caishui.user.ui.AreaListActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtils;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索模块
 */
public class SearchFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    Context context;
    LayoutInflater inflater;
    // 选择地区
    LinearLayout locationLayout;
    TextView locationText;

    TextView keywordsText;//关键词 输入框
    RelativeLayout advancedSwitchLayout; // 高级搜索开关
    LinearLayout advancedModuleLayout; // 高级搜索
    EditText referenceNumberEdit; // 文号
    LinearLayout lawTypeLayout; // 法律分类
    TextView lawTypeText; // 法律分类Text
    LinearLayout unitLayout; // 颁布单位
    TextView unitText; // 颁布单位Text
    LinearLayout startLayout; // 起始时间
    TextView startTimeText; // 起始时间
    LinearLayout stopLayout; // 截至时间
    TextView stopTimeText; // 截至时间
    TextView searchButton; // 搜索
    // 查询足迹
    LinearLayout footprintLayout;
    ImageView clearFootprintButton; // 清空
    NListView footprintListView;
    MyGridView lawTypeGridView;
    ArrayList<CategoryEntity> lawTypeList;// 搜索法律分类级类名的list
    /**
     * Static, so every instance shares these two lists; initData replaces them with new empty
     * lists each time a view is created.
     */
    public static ArrayList<OrgOption> organizationList;
    public static ArrayList<CategoryEntity> categoryList;
    public ArrayList<SearchHistoryEntity> footprintList;
    public Province areaEntity;

    public static int dateTarget;
    public static TextView startMonthView;
    public static int startYear;
    public static int startMonth;
    public static TextView endMonthView;
    public static int endYear;
    public static int endMonth;
    /**
     * Written by onActivityResult when the keyword screen returns under request code 0.
     */
    public static String keyWords;

    // 默认法律分类：所有
    public CategoryEntity categoryEntity;
    // 默认颁布单位：所有
    public OrgOption organizationEntity;
    String startTime, stopTime;
    SearchHistoryDao searchService;

    Handler handler;
    View rootView;
    /**
     * Stays true until the first loadFootprints call ends, which happens on a background thread.
     * It decides whether offline warnings are shown and whether onResume reloads anything.
     */
    boolean isFirstLoad = true;
    private FootprintHistoryAdapter footprintAdapter;
    private LawTypeAdapter lawTypeAdapter;

    private SelectedOptionAdapter categoryAdapter;

    private OptionSelectAdapter organizationAdapter;
    AppPreferences preference;
    SearchOptionDialog categoryDialog;
    SearchCategoryDialog organizationDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        context = inflater.getContext();
        // Taken before initData, because the loader threads started there call methods on this
        // DAO.
        searchService = SearchHistoryDao.getInstance(context);
        preference = AppPreferences.getInstance();
        rootView = inflater.inflate(R.layout.fragment_search, null);
        // Must come before initData: the loader threads check handler for null and drop their
        // results if it is not set yet.
        initHandler();// 实例化handler
        initData();// 数据初始化
        // Runs after initData because it writes areaEntity's name into locationText.
        initViews(rootView);// 融入视图
        setListeners();// 监听
        return rootView;
    }

    private void initData() {
        areaEntity = new Province();
        // The stored location id must be an integer string; Integer.parseInt throws
        // NumberFormatException otherwise, including on an empty value.
        areaEntity.setProvinceId(Integer.parseInt(preference.getSearchLocationNameId()));
        areaEntity.setProvinceName(preference.getSearchLocationName());
        // 初始化默认法律分类为所有
        categoryEntity = new CategoryEntity();
        // The id "-1" marks "all". Both dialog callbacks test for it and blank the label when it
        // is chosen.
        categoryEntity.setId("-1");
        categoryEntity.setName("所有");
        // 初始化默认颁布单位为所有
        organizationEntity = new OrgOption();
        organizationEntity.setOrgName("所有");
        organizationEntity.setOrgId("-1");

        // Each adapter is handed these list objects. The handler refills them with clear and
        // addAll rather than assigning new lists, so the adapters keep showing the same instances.
        categoryList = new ArrayList<>();
        organizationList = new ArrayList<>();
        categoryAdapter = new SelectedOptionAdapter(context, categoryList, categoryEntity);
        organizationAdapter = new OptionSelectAdapter(context, organizationList, organizationEntity);

        lawTypeList = new ArrayList<>();
        lawTypeAdapter = new LawTypeAdapter(context, lawTypeList);
        footprintList = new ArrayList<>();
        footprintAdapter = new FootprintHistoryAdapter(context, footprintList);

        // Only the first load warns about a missing network; later reloads stay silent.
        if (isFirstLoad && !NetworkUtils.isNetworkAvailable(BaseApplication.appContext)) {
            ViewHelper.showToastRes(BaseApplication.appContext, R.drawable.pop_image_tscw, R.string.nonet_checkcache);
        }

    /*
     * 读取数据库，分步加载
     */
        // 法律分类
        new Thread(){
            @Override
            public void run() {
                loadLawTypes();
                loadCategories();
            }
        }.start();
        // 查询足迹，颁布单位
        new Thread() {
            @Override
            public void run() {
                loadFootprints();
                loadOrganizations();
            }
        }.start();
    }

    private void initViews(View v) {
        locationLayout = (LinearLayout) v.findViewById(R.id.ll_search_location);
        locationText = (TextView) v.findViewById(R.id.tv_search_location_text);
        locationText.setText(areaEntity.getProvinceName());
        keywordsText = (TextView) v.findViewById(R.id.tv_keywords);
        keywordsText.clearFocus();
        advancedSwitchLayout = (RelativeLayout) v.findViewById(R.id.rl_advanced_search_switch);
        advancedModuleLayout = (LinearLayout) v.findViewById(R.id.ll_advanced_search_module);
        searchButton = (TextView) v.findViewById(R.id.tv_search_btn);
        footprintLayout = (LinearLayout) v.findViewById(R.id.ll_footprint);
        clearFootprintButton = (ImageView) v.findViewById(R.id.tv_clear_footprint_btn);
        footprintListView = (NListView) v.findViewById(R.id.lv_footprint);

        lawTypeGridView = (MyGridView) v.findViewById(R.id.gv_search_law_type);
        lawTypeGridView.setFocusable(false);

        referenceNumberEdit = (EditText) v.findViewById(R.id.et_reference_number);
        lawTypeLayout = (LinearLayout) v.findViewById(R.id.ll_type_of_law);
        lawTypeText = (TextView) v.findViewById(R.id.tv_law_type);
        unitLayout = (LinearLayout) v.findViewById(R.id.ll_promulgation_unit);
        unitText = (TextView) v.findViewById(R.id.tv_promulgation_unit);
        startLayout = (LinearLayout) v.findViewById(R.id.ll_promulgation_start);
        startTimeText = (TextView) v.findViewById(R.id.tv_start_time);
        stopLayout = (LinearLayout) v.findViewById(R.id.ll_promulgation_stop);
        stopTimeText = (TextView) v.findViewById(R.id.tv_stop_time);
    }

    /**
     * All nine click targets go to onClick, which switches on view id. The history list and the
     * law type grid share onItemClick, which switches on the parent's id.
     */
    private void setListeners() {
        locationLayout.setOnClickListener(this); // 去选择地区界面
        keywordsText.setOnClickListener(this); // 去输入关键词界面
        advancedSwitchLayout.setOnClickListener(this); // 打开高级搜索
        lawTypeLayout.setOnClickListener(this); // 选择法律分类
        unitLayout.setOnClickListener(this); // 选择颁布单位
        startLayout.setOnClickListener(this); // 选择起始时间
        stopLayout.setOnClickListener(this); // 选择截至时间
        searchButton.setOnClickListener(this); // 去搜索界面
        clearFootprintButton.setOnClickListener(this); // 清空查询足迹

        footprintListView.setAdapter(footprintAdapter);
        footprintListView.setOnItemClickListener(this);
        lawTypeGridView.setAdapter(lawTypeAdapter);
        lawTypeGridView.setOnItemClickListener(this);

    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 选择地区
            case R.id.ll_search_location:
                // Code 23 is sent both as an extra and as the request code; onActivityResult case
                // 23 reads areaId, areaName and areaEnname from the reply.
                Intent intent3 = new Intent(context, AreaListActivity.class);
                intent3.putExtra("requestCode", 23);
                startActivityForResult(intent3, 23);
                break;
            // 输入关键字
            case R.id.tv_keywords:
                Intent intent4 = new Intent(context, InputKeywordActivity.class);
                // The current text goes out as a CharSequence. The new keyword comes back under
                // request code 0.
                intent4.putExtra("keyWords", keywordsText.getText());
                startActivityForResult(intent4, 0);
                break;
            // 切换高级搜索
            case R.id.rl_advanced_search_switch:
                // This is one-way: nothing in this class hides the advanced panel or shows the
                // switch again.
                advancedSwitchLayout.setVisibility(View.GONE);
                advancedModuleLayout.setVisibility(View.VISIBLE);
                break;
            // 搜索结果
            case R.id.tv_search_btn:
                // The 11 and 12 codes make formatDate turn the labels into the first and the last
                // day of the chosen months. An empty label gives "", so that bound is left open.
                Intent intent5 = new Intent(context, SearchResultActivity.class);
                intent5.putExtra("from", "sousuo");
                // 关键词
                intent5.putExtra("keyword", keywordsText.getText().toString());
                // 地区
                intent5.putExtra("area", areaEntity.getProvinceName());
                // 文号
                intent5.putExtra("wenhao", referenceNumberEdit.getText().toString().trim());
                // 法律分类
                intent5.putExtra("categoryEntity", categoryEntity);
                // 颁布单位
                intent5.putExtra("organizationEntity", organizationEntity);
                // 颁布日期开始
                intent5.putExtra("bbdateStart", formatDate(startTimeText.getText().toString(), 11));
                // 颁布日期结束
                intent5.putExtra("bbdateEnd", formatDate(stopTimeText.getText().toString(), 12));
                startActivity(intent5);
                break;
            // 清空
            case R.id.tv_clear_footprint_btn:
                // The delete runs off the main thread. Its result goes to the handler, because the
                // toast and the view changes must happen on the main thread. A return value of 0
                // counts as failure (code 71); any other value clears the list and hides the
                // section (code 72).
                new Thread() {
                    @Override
                    public void run() {
                        if (searchService.clearSearchHistory() == 0) {
                            Message.obtain(handler, 71).sendToTarget();
                        } else {
                            Message.obtain(handler, 72).sendToTarget();
                        }
                    }
                }.start();
                break;
            // 选择法律分类
            case R.id.ll_type_of_law:
                showCategoryDialog();
                break;
            // 选择颁布单位
            case R.id.ll_promulgation_unit:
                showOrganizationDialog();
                break;
            // 选择起始时间
            case R.id.ll_promulgation_start:
                // dateTarget records which bound is being picked, using the same 11 and 12 codes
                // that formatDate takes.
                dateTarget = 11;
                Intent intent1 = new Intent(context, SearchDateSelectActivity.class);
                intent1.putExtra("start_time", startTimeText.getText());
                startActivityForResult(intent1, 21); // startActivityForResult的请求码
                break;
            // 选择截至时间
            case R.id.ll_promulgation_stop:
                dateTarget = 12;
                Intent intent2 = new Intent(context, SearchDateSelectActivity.class);
                intent2.putExtra("stop_time", stopTimeText.getText());
                startActivityForResult(intent2, 22);
                break;
            default:
                break;
        }
    }

    // 将“yyyy年M月”转为日期字符串，11取当月第一天，否则取当月最后一天
    public String formatDate(String s, int type) {
        String re = "";
        if (!StringUtils.isEmpty(s)) {
            // The trailing '-' left by '月' is why the day is appended straight after, and split
            // drops the empty last piece.
            String str = s.replace('年', '-').replace('月', '-');
            if (type == 11) {
                re = str + "01";
            } else {
                // 取出月份部分，兼容两位月份
                String[] parts = str.split("-");
                // A leading zero is removed, so "09" compares as "9".
                String month = parts.length > 1 ? parts[1].replaceFirst("^0", "") : "";
                int year = Integer.parseInt(str.substring(0, 4));
                if ("2".equals(month)) {
                    if (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0)) {
                        re = str + "29";
                    } else {
                        re = str + "28";
                    }
                } else if ((month.length() == 1 && "469".contains(month)) || "11".equals(month)) {
                    re = str + "30";
                } else {
                    re = str + "31";
                }
            }
        }
        return re;
    }

    private void initHandler() {
        // The handler is built on the thread running onCreateView, so every case below updates
        // views and adapter lists on the main thread. Returning false also lets
        // Handler.handleMessage run after this callback.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // 加载法律分类
                    case 51:
                        categoryList.clear();
                        categoryList.addAll((ArrayList<CategoryEntity>) msg.obj);
                        categoryAdapter.notifyDataSetChanged();
                        break;
                    case 52:
                        lawTypeList.clear();
                        lawTypeList.addAll((ArrayList<CategoryEntity>) msg.obj);
                        lawTypeAdapter.notifyDataSetChanged();
                        break;
                    case 53:
                        // History is only posted when it is non-empty, so receiving it is the
                        // signal to show the section.
                        footprintLayout.setVisibility(View.VISIBLE);
                        footprintList.clear();
                        footprintList.addAll((ArrayList<SearchHistoryEntity>) msg.obj);
                        footprintAdapter.notifyDataSetChanged();
                        break;
                    case 54:
                        organizationList.clear();
                        organizationList.addAll((ArrayList<OrgOption>) msg.obj);
                        organizationAdapter.notifyDataSetChanged();
                        break;
                    case 71:
                        Toast.makeText(context, "对不起，清空数据失败！", Toast.LENGTH_SHORT).show();
                        break;
                    case 72:
                        footprintList.clear();
                        footprintLayout.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Each branch needs a non-null reply with result code 0; any other reply leaves the fields
       // unchanged, except request 21, which clears the start label.
       if (data!=null) {

        switch (requestCode) {
            case 0:
                if (resultCode==0) {
                    keyWords = data.getStringExtra("keyWords");
                    keywordsText.setText(keyWords);
                }
                break;
            case 21:
                if (resultCode == 0) {
                    startTime = data.getStringExtra("start_time");
                    // "0年0月" marks that no month was picked, so the label is blanked and
                    // formatDate later yields "". The extra must be present, since equals is
                    // called on it.
                    if (startTime.equals("0年0月")) {
                        startTimeText.setText("");
                    } else {
                        startTimeText.setText(startTime);
                    }
                    // The start picker also returns a stop value. Here it can only blank the stop
                    // label; it never sets the stop label to a month.
                    stopTime = data.getStringExtra("stop_time");
                    if (stopTime.equals("0年0月")) {
                        stopTimeText.setText("");// 未选择stop时间时不显示
                    }
                } else {
                    startTimeText.setText("");
                }
                break;
            case 22:
                if (resultCode == 0) {
                    stopTime = data.getStringExtra("stop_time");
                    if (stopTime.equals("0年0月")) {
                        stopTimeText.setText("");
                    }else {
                        stopTimeText.setText(stopTime);
                    }
                }
                break;
            case 23:
                // 地区
                if (resultCode == 0) {
                    // 更改地区
                    areaEntity.setProvinceId(data.getIntExtra("areaId", 0));
                    areaEntity.setProvinceName(data.getStringExtra("areaName"));
                    areaEntity.setProvinceEname(data.getStringExtra("areaEnname"));
                    // 刷新界面
                    locationText.setText(areaEntity.getProvinceName());
                }
                break;
            default:
                break;
        }}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        switch (parent.getId()) {
            // 足迹
            case R.id.lv_footprint:
                // An empty area is written back into the entity held in footprintList, so later
                // taps on that entry already see "全国".
                SearchHistoryEntity footprint = footprintList.get(postion); // 获取当前点击项中的Entity
                CategoryEntity defaultCategory = new CategoryEntity("-1", "所有");
                // The saved category id is looked up again; if the lookup gives null, the search
                // falls back to the "-1"/"所有" entity.
                CategoryEntity category = searchService.getCategoryById(footprint.getCateId());

                Intent intent = new Intent(context, SearchResultActivity.class);
                intent.putExtra("from", "zuji");
                // 如果查询项中的地区为空，则传地区为全国
                if (StringUtils.isEmpty(footprint.getArea())) {
                    footprint.setArea("全国");
                }
                intent.putExtra("area", footprint.getArea());
                intent.putExtra("keyword", footprint.getKeyword());
                intent.putExtra("wenhao", footprint.getWenhao());
                // 如果按照法律分类的ID能查到——置于子法律分类的Entity
                if (category != null) {
                    intent.putExtra("categoryEntity", category);
                } else {
                    // 置法律分类为：所有
                    intent.putExtra("categoryEntity", defaultCategory);
                }
                // The entity starts as "all", and only a non-empty organization name replaces both
                // its name and id. getOrgnization must not return null, since equals is
                // called on it.
                OrgOption organization = new OrgOption("-1", "所有");
                // 判断如果机构名称不为空，则置颁布单位。否则置为所有
                if (!footprint.getOrgnization().equals("")) {
                    organization.setOrgName(footprint.getOrgnization());
                    organization.setOrgId(footprint.getOrgId());
                }
                intent.putExtra("organizationEntity", organization);
                intent.putExtra("bbdateStart", footprint.getStartDate());
                intent.putExtra("bbdateEnd", footprint.getEndDate());
                startActivity(intent);
                break;
            // 法律分类
            case R.id.gv_search_law_type:
                // The extras come from the tapped grid entity: its name is used as the title, and
                // its id, column id and column level are passed on, with option fixed at "0".
                CategoryEntity lawType = lawTypeList.get(postion);
                Intent intent1 = new Intent(context, CategoryListActivity.class);
                intent1.putExtra("title", lawType.getName());
                intent1.putExtra("category", lawType.getId());
                intent1.putExtra("columnId", lawType.getColumnId());
                intent1.putExtra("columnLevel", lawType.getColumnLevel());
                intent1.putExtra("option","0");
                startActivity(intent1);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstLoad) {
            new Thread() {
                @Override
                public void run() {
                    // Re-fetched here in case the field is null when the fragment resumes.
                    if (searchService == null)
                        searchService = SearchHistoryDao.getInstance(context);
                    loadFootprints();
                    // An empty law type list means the local read found nothing, so it is read
                    // again from the DAO; unlike the next two checks, this one does not go to the
                    // network.
                    if (lawTypeList != null && lawTypeList.size() == 0) {
                        loadLawTypes();
                    }
                    // A list of exactly one entry is treated as not yet filled, the same threshold
                    // saveOrganizations uses, so those two lists are requested from the network.
                    if (organizationList != null && organizationList.size() == 1) {
                        requestOrganizations();
                    }
                    if (categoryList != null && categoryList.size() == 1) {
                        requestCategories();
                    }
                }
            }.start();

        }
    }

    // 足迹查询
    private void loadFootprints() {
        // Called on background threads; the handler null check drops the result if no handler has
        // been created yet.
        ArrayList<SearchHistoryEntity> datas = searchService.getRecentSearchHistory();
        if (datas != null && datas.size() > 0) {
            if (handler != null) {
                Message.obtain(handler, 53, datas).sendToTarget();
            }
        }
        // Set even when there is no history, so the first pass through here ends the first-load
        // state.
        isFirstLoad = false;
    }

    // 加载颁布单位
    private void loadOrganizations() {
        // Feeds the organization dialog's list through handler code 54.
        ArrayList<OrgOption> org = searchService.getOrganizations();
        if (org != null && org.size() > 0) {
            if (handler != null) {
                Message.obtain(handler, 54, org).sendToTarget();
            }
        }
    }

    // 加载法律分类
    private void loadCategories() {
        // Feeds the category dialog's list through code 51. It is also called again after a
        // network category request succeeds.
        ArrayList<CategoryEntity> category = searchService.getImportantCategories();
        if (category != null && category.size() > 0) {
            if (handler != null) {
                Message.obtain(handler, 51, category).sendToTarget();
            }
        }
    }

    // 加载法律分类宫格数据
    private void loadLawTypes() {
        // Feeds the law type grid through code 52, separate from the dialog's category list.
        ArrayList<CategoryEntity> category = searchService.getSubCategories();
        if (category != null && category.size() > 0) {
            if (handler != null) {
                Message.obtain(handler, 52, category).sendToTarget();
            }
        }
    }

    // 获取颁布单位数据（从网络请求）
    public void requestOrganizations() {
        // Code 100 carries the fetched organizations on to saveOrganizations, 101 warns only
        // during the first load, and 102 shows a no-data toast.
        if (NetworkUtils.isNetworkAvailable(context)) {
            new PromulgationUnitRequest(context, new MessageCallback() {
                @Override
                public void onMessage(Message msg) {
                    switch (msg.what) {
                        case 100:
                            ArrayList<OrgOption> org = (ArrayList<OrgOption>) msg.obj;
                            saveOrganizations(org);
                            break;

                        case 101:
                            if (isFirstLoad) {
                                ViewHelper.showToastRes(BaseApplication.appContext, R.drawable.pop_image_tscw, R.string.nonet_checkcache);
                            }
                            break;
                        case 102:
                            Toast.makeText(context, "获取颁布单位数据：无数据", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }).fetchUnits();
        } else {
            if (isFirstLoad) {
                ViewHelper.showToastRes(BaseApplication.appContext, R.drawable.pop_image_tscw, R.string.nonet_checkcache);
            }
        }
    }

    /**
     * 获取分类数据，公共方法
     */
    public void requestCategories() {
        // On success it ignores the message payload and reads the categories again through
        // loadCategories.
        if (NetworkUtils.isNetworkAvailable(context)) {
            new CategoryListLoader(new MessageCallback() {
                @Override
                public void onMessage(Message msg) {
                    switch (msg.what) {
                        case 100:
                            loadCategories();
                            break;
                        case 101:
                            if (isFirstLoad) {
                                ViewHelper.showToastRes(BaseApplication.appContext, R.drawable.pop_image_tscw, R.string.nonet_checkcache);
                            }
                            break;
                    }
                }
            }, context).requestCategories();
        } else {
            if (isFirstLoad) {
                ViewHelper.showToastRes(BaseApplication.appContext, R.drawable.pop_image_tscw, R.string.nonet_checkcache);
            }
        }
    }

    /**
     * Fetched rows are written only when the local store has at most one organization. Otherwise
     * they are dropped and the existing rows are reloaded.
     */
    public void saveOrganizations(final List<OrgOption> org) {
        final LocalDataStore mOrgDAO = new LocalDataStore(context);
        List<OrgOption> localOrg = SearchHistoryDao.getInstance(context).getOrganizations();
        // 本地库中尚无颁布单位数据时，遍历list存入本地数据库
        if (localOrg == null || localOrg.size() <= 1) {
            new Thread() {
                @Override
                public void run() {
                    // Each row is saved on a worker thread, and the reload comes after the loop so
                    // it sees every saved row.
                    for (OrgOption orgs : org) {
                        mOrgDAO.saveOrganization(orgs);
                    }
                    loadOrganizations();
                }
            }.start();
        } else {
            // This branch reads the DAO on the thread that called saveOrganizations.
            loadOrganizations();
        }
    }

    @SuppressLint("NewApi")
    public void showCategoryDialog() { // 法律分类
        // One dialog is reused. Each time, it gets the current list and adapter again so that
        // later loads show up.
        if (categoryDialog == null) {
            categoryDialog = new SearchOptionDialog();
        }
        categoryDialog.setOptions(categoryList, categoryAdapter);
        categoryDialog.show(getActivity().getFragmentManager(), "cateChooseDF");
        // The listener is attached after show and stores the choice in categoryEntity, which the
        // search button sends as an extra. Choosing "-1" blanks the label.
        categoryDialog.setListener(new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                categoryEntity = (CategoryEntity) obj;
                if (categoryEntity.getId().equals("-1")) {
                    lawTypeText.setText("");
                } else {
                    lawTypeText.setText(categoryEntity.getName());
                }
            }
        });
    }

    // 公共颁布单位数据
    @SuppressLint("NewApi")
    public void showOrganizationDialog() {  // 颁布单位
        // Works the same way as showCategoryDialog, using the organization list and adapter.
        if (organizationDialog == null) {
            organizationDialog = new SearchCategoryDialog();
        }
        organizationDialog.setOrganizations(organizationList, organizationAdapter);
        organizationDialog.show(getActivity().getFragmentManager(), "orgChooseDF");
        organizationDialog.setListener(new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                // The choice replaces organizationEntity, which the search button sends. The "-1"
                // id blanks the label, and any other choice shows its name.
                organizationEntity = (OrgOption) obj;
                if (organizationEntity.getOrgId().equals("-1")) {
                    unitText.setText("");
                } else {
                    unitText.setText(organizationEntity.getOrgName());
                }
            }
        });
    }
}
