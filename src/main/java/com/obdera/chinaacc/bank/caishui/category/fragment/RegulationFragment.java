/*
 * Shows a category browser: up to three recent choices on top, one section per level-2 category
 * with child areas, laid out three per row, and a grid of level-2 categories that have no
 * children. Data is read from the local CategoryDao when it has categories; otherwise
 * CategoryListLoader requests them, and its callback either builds the same views (100) or shows
 * the error layout (101, 102). A Handler takes numbered messages from the UI code and from short
 * sleeping threads to stop the spinner, reveal content, expand a section and dismiss the progress
 * dialog. Each category tap passes a name to openCategory, which looks the row up locally, records
 * it in history and starts CategoryListActivity. The row container, separator and more-toggle
 * fields are shared by all sections, so each toggle points them at its own views before acting.
 */
package com.obdera.chinaacc.bank.caishui.category.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.category.dao.CategoryDao;
import com.obdera.chinaacc.bank.caishui.category.dao.CategoryHistoryDao;
import com.obdera.chinaacc.bank.caishui.category.loader.CategoryListLoader;
import com.obdera.chinaacc.bank.caishui.category.model.AreaEntity;
import com.obdera.chinaacc.bank.caishui.category.model.CategoryEntity;
import com.obdera.chinaacc.bank.caishui.category.model.CategoryHistoryEntity;
import com.obdera.chinaacc.bank.caishui.category.ui.CategoryListActivity;
import com.obdera.chinaacc.bank.caishui.view.LoadErrLayout;
import com.obdera.chinaacc.bank.caishui.view.LoadingDialog;
import com.obdera.frame.crypto.Encrypt;
import com.obdera.frame.util.DisplayUtil;
import com.obdera.frame.util.NetworkUtils;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 分类列表fragment
 */
public class RegulationFragment extends Fragment implements OnClickListener {

    /**
     * Log tag used when child row names are logged in buildRows.
     */
    private static final String TAG = RegulationFragment.class.getSimpleName();
    /**
     * Hidden container of extra rows, shared by every section; it holds the last section built or
     * the section whose toggle was last tapped.
     */
    private LinearLayout rowContainer = null;
    private LinearLayout sbLine;
    private TextView moreText;
    private ImageView moreImage;
    private View rootView;
    private TextView recentChoice1, recentChoice2, recentChoice3;
    private RelativeLayout recentLayout, categoryContainer;
    private CategoryDao categoryDao;
    private CategoryHistoryDao recentDao;
    private CategoryListLoader categoryLoader;
    /**
     * Scratch list of child areas for the top node being processed in buildCategoryData; it is
     * replaced for each top node.
     */
    private List<AreaEntity> childItemList = null;
    /**
     * Level-2 categories read by buildCategoryData; those with child areas become sections in
     * addCategoryViews.
     */
    private List<CategoryEntity> topNodeList = null;
    /**
     * Name-only entities for level-2 categories without children, shown by buildFirstLevelGrid as
     * grid items.
     */
    private List<CategoryEntity> firstLevelList = null;
    private AreaEntity childItem;
    private CategoryEntity topNode;
    /**
     * Inflated wrapper holding both the sections and the first-level grid; buildFirstLevelGrid
     * reads it, so it must be inflated by addCategoryViews first.
     */
    private View childView;
    private View bottomLine1, bottomLine2, bottomLine3;
    private LoadErrLayout errLayout;
    /**
     * Only the most recent dialog is referenced here; showProgressDialog dismisses a showing one
     * before replacing it.
     */
    private Dialog loadingDialog;
    /**
     * Full-width, 50 dp-high parameters shared by every row added in buildRows.
     */
    private LayoutParams itemParams;
    private TextView rowText1, rowText2, rowText3;
    private LinearLayout moreLayout;
    private ImageView loadingImage;
    private ScrollView scrollView;
    private View loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, since the fragment manager adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_regulation, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recentLayout = (RelativeLayout) view.findViewById(R.id.zuijin_regulation);
        categoryContainer = (RelativeLayout) view.findViewById(R.id.relativeLayout2);

        errLayout = (LoadErrLayout) view.findViewById(R.id.loadErrolayout);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        loadingImage = (ImageView) view.findViewById(R.id.iv_loading);
        loadingView = view.findViewById(R.id.calendarPb);

        // With a network, the spinner runs and the scroll view is hidden for about two seconds;
        // without one, the error and retry views are shown and message 3 stops the spinner.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            showLoading();
        } else {
            ViewHelper.showToastRes(getContext(), R.drawable.pop_image_tscw, R.string.please_online_fault);
            // Message 3 hides the spinner and stops its animation without showing the scroll view,
            // so only the error layout remains.
            handler.sendEmptyMessage(3);
            errLayout.setErrorVisible(true);
            errLayout.setRetryVisible(true);
            scrollView.setVisibility(View.GONE);
            dismissProgressDialog();
        }

        // On a new instance recentDao is still null at this point, so the recent row is hidden;
        // onResume calls this again after loadCategories has created the DAO.
        refreshRecentChoices();
        setRetryListener();
        loadCategories();
        // Runs right after loadCategories, so a dialog that loadCategories opened is closed before
        // this method returns.
        dismissProgressDialog();
        super.onViewCreated(view, savedInstanceState);
    }

    public void showLoading() {
        scrollView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // Rotates from 360 to 0 degrees around the image centre, one turn per 1000 ms, repeated
        // Integer.MAX_VALUE times, so it turns until clearAnimation is called.
        RotateAnimation animation = new RotateAnimation(360.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Integer.MAX_VALUE);
        loadingImage.startAnimation(animation);
        // Message 1 starts showContentDelayed, whose thread posts message 2 about two seconds
        // later to swap the spinner for the content.
        handler.sendEmptyMessage(1);

    }

    public void showContentDelayed() {
        try {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The sleep runs on a separate thread so the UI thread is not blocked;
                        // only the message is sent back.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Message 2 hides the spinner, shows the scroll view and clears the rotation.
                    handler.sendEmptyMessage(2);
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /***
     * 设置重试加载监听
     */
    private void setRetryListener() {
        // The retry view from LoadErrLayout is cast to Button, so the layout must return a Button
        // here.
        Button rebootBtn = (Button) errLayout.getFindView();
        rebootBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    showProgressDialog();
                    // Empties the container like the first remote load, so views already built
                    // from local data are not shown twice.
                    categoryContainer.removeAllViews();
                    // A new loader is created per retry; its result arrives in callback, where 100
                    // builds the views and 101 or 102 show the error again.
                    categoryLoader = new CategoryListLoader(callback, getContext());
                    categoryLoader.requestCategories();
                    // Makes sure the history DAO exists, since with no local categories
                    // loadCategories never created it and the recent row would stay hidden on
                    // later refreshes.
                    recentDao = new CategoryHistoryDao(getContext());
                    scrollView.setVisibility(View.VISIBLE);
                    errLayout.setVisibility(View.GONE);
                } else {
                    ViewHelper.showToastRes(getContext(), R.drawable.pop_image_tscw, R.string.please_online_fault);
                    handler.sendEmptyMessage(3);
                    errLayout.setErrorVisible(true);
                    errLayout.setRetryVisible(true);
                    scrollView.setVisibility(View.GONE);
                    dismissProgressDialog();
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void loadCategories() {
        categoryDao = new CategoryDao(getContext());

        showProgressDialog();

        // With local categories, both the section views and the grid are built at once and no
        // request is sent.
        if (categoryDao != null && categoryDao.hasCategories()) {
            recentDao = new CategoryHistoryDao(getContext());
            // Must run before addCategoryViews, which reads topNodeList and firstLevelList.
            buildCategoryData();
            addCategoryViews(categoryContainer);

        } else {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                // Stops the spinner before the request; the content stays hidden until the
                // callback builds views or shows the error layout.
                handler.sendEmptyMessage(3);
                categoryContainer.removeAllViews();
                scrollView.setVisibility(View.VISIBLE);
                errLayout.setVisibility(View.GONE);
                // categoryDao was created above before any request, so the callback can build from
                // it when message 100 arrives.
                categoryLoader = new CategoryListLoader(callback, getContext());
                categoryLoader.requestCategories();
            } else {
                ViewHelper.showToastRes(getContext(), R.drawable.pop_image_tscw, R.string.please_online_fault);
                scrollView.setVisibility(View.GONE);
                errLayout.setVisibility(View.VISIBLE);
                dismissProgressDialog();
            }
        }
    }

    /**
     * 按栏目ID和等级，组织栏目数据
     */
    private void buildCategoryData() {
        // Only level-2 categories are top nodes; each one's children are then found by
        // parentCateID.
        topNodeList = categoryDao.queryCategories("columnLevel", "2");
        firstLevelList = new ArrayList<CategoryEntity>();
        if (topNodeList.size() != 0) {
            for (int i = 0; i < topNodeList.size(); i++) {
                // One query per top node, so the query count equals the number of top nodes.
                List<CategoryEntity> children = categoryDao
                        .queryCategories("parentCateID",
                                String.valueOf(topNodeList.get(i).getCateId()));
                childItemList = new ArrayList<AreaEntity>();
                for (int j = 0; j < children.size(); j++) {
                    // The size test always holds inside the loop; the id comparison keeps only
                    // rows whose parent id equals this node's id, so matching rows are added in
                    // query order.
                    if (children.size() > 0 && topNodeList.get(i).getCateId() == children.get(j).getParentCateId()) {
                        childItem = new AreaEntity();
                        childItem.setName(children.get(j).getCateName());
                        childItem.setId(children.get(j).getCateId());
                        childItemList.add(childItem);
                        topNodeList.get(i).setAreas(childItemList);
                    }
                }
                // setAreas is called only when a child matched, so a node that still reports null
                // areas goes to firstLevelList. Only its name is copied, which is all the grid and
                // openCategory use.
                if (topNodeList.get(i).getAreas() == null) {
                    topNode = new CategoryEntity();
                    topNode.setCateName(topNodeList.get(i).getCateName());
                    firstLevelList.add(topNode);
                }
            }
        }
    }

    private void showProgressDialog() {
        // Closes the previous dialog first, so a second call does not leave an older one showing
        // after its reference is replaced.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = LoadingDialog.create(getContext(), "数据加载中，请稍后");
        // Cancelable, so the back key can close it while loading continues.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    private void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void refreshRecentChoices() {
        RelativeLayout recentChoiceLayout = (RelativeLayout) rootView.findViewById(R.id.recent_choice);
        // Both recent views are hidden only when there is no DAO or it reports no history; an
        // empty list from a DAO that reports history leaves visibility unchanged.
        if (recentDao != null && recentDao.hasHistory()) {
            List<CategoryHistoryEntity> histories = recentDao.loadHistories();
            if (histories.size() > 0) {
                recentChoiceLayout.setVisibility(View.VISIBLE);
                recentLayout.setVisibility(View.VISIBLE);
                // Sized to the history count, while only indexes 0 to 2 are filled, one per
                // TextView.
                TextView choices[] = new TextView[histories.size()];
                int len = 0;
                recentChoice1 = (TextView) rootView.findViewById(R.id.tv1_recent_choice);
                recentChoice2 = (TextView) rootView.findViewById(R.id.tv2_recent_choice);
                recentChoice3 = (TextView) rootView.findViewById(R.id.tv3_recent_choice);
                // 设置点击事件
                recentChoice1.setOnClickListener(this);
                recentChoice2.setOnClickListener(this);
                recentChoice3.setOnClickListener(this);
                // Each history entry is visited, but entries from the fourth on match no branch
                // and get no view.
                while (len < histories.size()) {
                    String titles = histories.get(len).getCateName();
                    // The first view has no visibility call here, so it relies on its layout
                    // state; the second and third are made visible when entries exist for them.
                    if (len == 0) {
                        choices[len] = recentChoice1;
                        recentChoice1.setText(titles);
                    } else if (len == 1) {
                        choices[len] = recentChoice2;
                        recentChoice2.setText(titles);
                        recentChoice2.setVisibility(View.VISIBLE);
                    } else if (len == 2) {
                        choices[len] = recentChoice3;
                        recentChoice3.setText(titles);
                        recentChoice2.setVisibility(View.VISIBLE);
                        recentChoice3.setVisibility(View.VISIBLE);
                    }
                    len++;
                }
            }
        } else {
            recentChoiceLayout.setVisibility(View.GONE);
            recentLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the recent row on each return, so a choice saved by openCategory appears when
        // the user comes back.
        refreshRecentChoices();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv1_recent_choice:
                // Empty texts are skipped, so a slot that was never filled does nothing when
                // tapped.
                if (StringUtils.isNotEmpty(recentChoice1.getText()
                        .toString())) {
                    openCategory(recentChoice1.getText().toString());
                }
                break;
            case R.id.tv2_recent_choice:
                if (StringUtils.isNotEmpty(recentChoice2.getText()
                        .toString())) {
                    openCategory(recentChoice2.getText().toString());
                }
                break;
            case R.id.tv3_recent_choice:
                if (StringUtils.isNotEmpty(recentChoice3.getText()
                        .toString())) {
                    openCategory(recentChoice3.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    private void saveRecentChoice(String id, String title, String level,
                                  String columnId) {
        CategoryHistoryEntity history = new CategoryHistoryEntity();
        // A new DAO is created on each save, replacing the field that refreshRecentChoices reads.
        recentDao = new CategoryHistoryDao(getContext());
        history.setCateName(title);
        history.setCateId(id);
        history.setCateDate(CommonUtils.formatDate(new Date()));
        history.setColumnLevel(level);
        history.setColumnId(columnId);
        // A zero from updateHistory leads to saveHistory, so each call writes the record once, by
        // update or by insert.
        if (recentDao.updateHistory(history) == 0) {
            recentDao.saveHistory(history);
        }

    }

    /**
     * Looks the category up by name and opens the list screen. pkey is the MD5 of the person key
     * followed by the formatted date, and that same string is sent as time, so both must come from
     * the one time value.
     */
    protected void openCategory(String title) {
        Intent intent = new Intent(getActivity(),
                CategoryListActivity.class);
        // The time is formatted once, so pkey and the time extra are built from the same value.
        String time = CommonUtils.formatDate(new Date());
        String pkey = Encrypt.encrypt(AppConfig.getPersonKey() + time);
        // Titles longer than eight characters are cut to their first seven before the lookup; a
        // ten-character title is searched by its first seven characters.
        if (title.length() > 8) {
            title = title.substring(0, 8 - 1);
        }
        // The lookup is by name in the local table, so this needs categoryDao, which
        // loadCategories creates.
        List<CategoryEntity> matches = categoryDao.queryCategories("cateName",
                title);
        String id = String.valueOf(matches.get(0).getCateId());
        // The title sent on is the stored name of the first match, not the possibly shortened text
        // that was tapped; id, level and column id come from the same row.
        title = matches.get(0).getCateName();
        String level = String.valueOf(matches.get(0).getColumnLevel());
        String columnId = String.valueOf(matches.get(0).getColumnId());
        // 把获取到的categoryid、title等存入数据库
        saveRecentChoice(id, title, level, columnId);
        // These bundle keys and the fixed option value 0 are what CategoryListActivity receives
        // for every category opened here.
        Bundle b = new Bundle();
        b.putString("pkey", pkey);
        b.putString("time", time);
        b.putString("title", title);
        b.putString("id", id);
        b.putString("columnLevel", level);
        b.putString("columnId", columnId);
        b.putString("option", "0");
        intent.putExtras(b);
        getActivity().startActivity(intent);
    }

    /**
     * 添加分类
     */
    public void addCategoryViews(RelativeLayout rl1) {
        // Queues message 5 so the progress dialog is closed when the handler runs.
        handler.sendEmptyMessage(5);

        LayoutInflater in = LayoutInflater.from(getContext());
        // Inflated without a parent; buildRows adds it to the given container once all sections
        // are in place.
        childView = in.inflate(R.layout.layout_child_regulation, null);
        List<LinearLayout> rows = new ArrayList<LinearLayout>();
        List<View> categorys = new ArrayList<View>();
        LinearLayout classify = (LinearLayout) childView
                .findViewById(R.id.two_catagory);
        // num counts top nodes that have child areas; each gets one inflated section, and its
        // leixing row holder is kept in rows at the same index as the node in withChildren.
        int num = 0;
        List<CategoryEntity> withChildren = new ArrayList<CategoryEntity>();
        // Nodes without areas get no section here; buildCategoryData put them in firstLevelList
        // for the grid.
        for (int i = 0; i < topNodeList.size(); i++) {
            if (topNodeList.get(i).getAreas() != null) {
                withChildren.add(topNodeList.get(i));
                View category = in.inflate(R.layout.two_category_layout, null);
                rows.add((LinearLayout) category.findViewById(R.id.leixing));
                categorys.add(category);
                num++;
            }
        }
        // dip2px turns 50 dp into pixels for the display, so rows keep the same physical height.
        itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil
                .dip2px(50));

        buildRows(in, withChildren, rl1, rows, categorys, classify, childView,
                num);
        // 拼装一级分类
        buildFirstLevelGrid();
    }

    /**
     * Lays out each section's children three per row. For 10 children fullRows = 3 and
     * leftover = 1: children 0-2 and 3-5 go straight into the section, 6-8 go into the hidden
     * leixing1 container, and child 9 becomes a one-item row in that container behind the more
     * toggle. With fewer than three children fullRows is 0, so only the remainder row is built.
     */
    private View buildRows(LayoutInflater in, List<CategoryEntity> nodes,
                           RelativeLayout rl1, List<LinearLayout> rows, List<View> categorys,
                           LinearLayout classify, View childView, int num) {
        // 获取二级栏目的行
        for (int m = 0; m < num; m++) {
            if (nodes.get(m).getAreas() != null) {
                int visibleRows = 0;
                int childIndex = 0;
                List<AreaEntity> children = nodes.get(m).getAreas();
                // For 10 children fullRows is 3 and leftover is 1; for 2 children fullRows is 0
                // and leftover is 2.
                int fullRows = children.size() / 3;
                int leftover = children.size() % 3;
                TextView textView = (TextView) categorys.get(m)
                        .findViewById(R.id.textView);
                String titles = nodes.get(m).getCateName();
                textView.setText(titles);
                // The section header opens the section's own category.
                RelativeLayout firstTitle = (RelativeLayout) categorys
                        .get(m).findViewById(R.id.first_title);
                // titles is final in effect, so each header's listener keeps its own section name.
                firstTitle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StringUtils.isNotEmpty(titles)) {
                            openCategory(titles);
                        }
                    }
                });
                // Each pass handles one full row of three; visibleRows and childIndex count the
                // rows placed and the next unused child.
                for (int i = 0; i < fullRows; i++) {
                    View add = in.inflate(R.layout.row_layout, null);
                    // Rows after the third were already placed in the hidden container at i == 2;
                    // for 15 children that pass put children 6 to 14 there, so stopping here keeps
                    // them from being added again.
                    if (i > 2) {
                        break;
                    } else if (i == 2) {
                    } else {
                        // Only rows 0 and 1 are filled here; the listeners capture the three names
                        // in final locals so later rows do not change them.
                        ImageView imageView = (ImageView) categorys.get(m).findViewById(
                                R.id.search_iv);
                        // Widens the section's search icon touch area by 50 on each side; it runs
                        // for both visible rows with the same values.
                        ViewHelper.expandTouchArea(imageView, 50, 50, 50, 50);
                        // The second visible row hides its bottom lines, since it is the last row
                        // shown before the more toggle.
                        if (i == 1) {
                            bottomLine1 = add.findViewById(R.id.bottom_line1);
                            bottomLine2 = add.findViewById(R.id.bottom_line2);
                            bottomLine3 = add.findViewById(R.id.bottom_line3);
                            bottomLine1.setVisibility(View.INVISIBLE);
                            bottomLine2.setVisibility(View.INVISIBLE);
                            bottomLine3.setVisibility(View.INVISIBLE);
                        }
                        rowText1 = (TextView) add
                                .findViewById(R.id.textView1);
                        rowText2 = (TextView) add
                                .findViewById(R.id.textView2);
                        rowText3 = (TextView) add
                                .findViewById(R.id.textView3);
                        rowText1.setText(children.get(childIndex).getName());
                        Log.d(TAG, "setRLayout: " + children.get(childIndex).getName());
                        rowText2.setText(children.get(childIndex + 1).getName());
                        rowText3.setText(children.get(childIndex + 2).getName());
                        final String name1 = children.get(childIndex).getName();
                        final String name2 = children.get(childIndex + 1).getName();
                        final String name3 = children.get(childIndex + 2).getName();
                        rowText1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (StringUtils.isNotEmpty(name1)) {
                                    openCategory(name1);
                                }
                            }
                        });
                        rowText2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (StringUtils.isNotEmpty(name2)) {
                                    openCategory(name2);
                                }
                            }
                        });
                        rowText3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (StringUtils.isNotEmpty(name3)) {
                                    openCategory(name3);
                                }
                            }
                        });
                    }

                    // 前两行直接显示，其余行放入可展开的容器
                    if (visibleRows >= 2) {
                        // This block runs only when i is 2, because visibleRows reaches 2 after
                        // rows 0 and 1; the inner loop then builds every remaining full row itself
                        // into leixing1.
                        rowContainer = (LinearLayout) categorys.get(m)
                                .findViewById(R.id.leixing1);

                        sbLine = (LinearLayout) categorys.get(m).findViewById(R.id.sb_line);
                        // The first two full rows are already shown above.
                        int skip = 2;

                        // For 10 children this loop runs once, placing children 6 to 8 in the
                        // hidden container.
                        for (int k = 0; k < fullRows - skip; k++) {
                            View add2 = in.inflate(R.layout.row_layout,
                                    null);
                            rowText1 = (TextView) add2
                                    .findViewById(R.id.textView1);
                            rowText2 = (TextView) add2
                                    .findViewById(R.id.textView2);
                            rowText3 = (TextView) add2
                                    .findViewById(R.id.textView3);
                            rowText1.setText(children.get(childIndex).getName());
                            rowText2.setText(children.get(childIndex + 1).getName());
                            rowText3.setText(children.get(childIndex + 2).getName());
                            final String text1 = children.get(childIndex).getName();
                            final String text2 = children.get(childIndex + 1).getName();
                            final String text3 = children.get(childIndex + 2).getName();
                            rowText1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (StringUtils.isNotEmpty(text1)) {
                                        openCategory(text1);
                                    }
                                }
                            });
                            rowText2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (StringUtils.isNotEmpty(text2)) {
                                        openCategory(text2);
                                    }
                                }
                            });
                            rowText3.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (StringUtils.isNotEmpty(text3)) {
                                        openCategory(text3);
                                    }
                                }
                            });
                            // childIndex advances by three per row, so each row reads the next
                            // three children.
                            childIndex = childIndex + 3;
                            rowContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                            rowContainer.addView(add2, itemParams);
                        }
                        // The extra rows start collapsed; message 4 shows them when the toggle is
                        // tapped.
                        rowContainer.setVisibility(View.GONE);

                        // The toggle is shown only for sections with more than two full rows,
                        // since only they reach this block.
                        moreLayout = (LinearLayout) categorys.get(m).findViewById(R.id.toMore);
                        if (visibleRows >= 2) {
                            moreLayout.setVisibility(View.VISIBLE);
                        }
                        moreText = (TextView) moreLayout.findViewById(R.id.to_more);
                        moreImage = (ImageView) moreLayout.findViewById(R.id.to_image);
                        // Local copies of the shared fields, which later sections overwrite; the
                        // listener needs them to restore this section's views.
                        final LinearLayout sectionRows = rowContainer;
                        final LinearLayout sectionLine = sbLine;
                        final TextView sectionText = moreText;
                        final ImageView sectionImage = moreImage;

                        moreLayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Points the shared fields at this section before message 4 or
                                // the collapse below acts on them.
                                rowContainer = sectionRows;
                                sbLine = sectionLine;
                                moreText = sectionText;
                                moreImage = sectionImage;
                                // The label still holds the collapsed text (the same string set on
                                // collapse below), so this tap expands and any other label
                                // collapses.
                                if (moreText.getText().equals("查看更多")) {
                                    // Expanding opens the dialog and posts message 4 after a 100
                                    // ms sleep on another thread; message 4 then shows the rows
                                    // and sends 5 to close the dialog.
                                    showProgressDialog();
                                    try {
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(100);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                handler.sendEmptyMessage(4);
                                            }
                                        }).start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Collapsing runs at once on the UI thread, with no dialog,
                                    // and restores the label and icon the expand step changed.
                                    sbLine.setVisibility(View.INVISIBLE);
                                    rowContainer.setVisibility(View.GONE);
                                    moreText.setText("查看更多");
                                    moreImage.setImageResource(R.drawable.to_more_selector);
                                }

                            }
                        });
                    } else {
                        // Rows 0 and 1 go straight into this section's leixing holder, which sits
                        // at index m because rows and nodes were filled together.
                        rows.get(m).addView(add, itemParams);
                        childIndex = childIndex + 3;
                        visibleRows++;
                    }
                }

                // The final one or two children form a partial row with hidden bottom lines, as
                // the last row of the section.
                if (leftover > 0) {
                    if (leftover == 1) {
                        View add3 = in.inflate(
                                R.layout.row_layout, null);
                        rowText1 = (TextView) add3.findViewById(R.id.textView1);
                        bottomLine1 = add3.findViewById(R.id.bottom_line1);
                        bottomLine2 = add3.findViewById(R.id.bottom_line2);
                        bottomLine3 = add3.findViewById(R.id.bottom_line3);
                        bottomLine1.setVisibility(View.INVISIBLE);
                        bottomLine2.setVisibility(View.INVISIBLE);
                        bottomLine3.setVisibility(View.INVISIBLE);
                        rowText1.setText(children.get(childIndex).getName());

                        final String text11 = children.get(childIndex).getName();
                        rowText1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (StringUtils.isNotEmpty(text11)) {
                                    openCategory(text11);
                                }
                            }
                        });


                        // With more than two full rows the partial row joins the hidden container
                        // set at i == 2 for this section; otherwise it goes into the visible rows,
                        // so 7 children put child 6 in the visible holder.
                        if (fullRows > 2) {
                            rowContainer.addView(add3, itemParams);
                        } else {
                            rows.get(m).addView(add3, itemParams);
                        }
                    } else if (leftover == 2) {
                        View add3 = in.inflate(
                                R.layout.row_layout, null);
                        bottomLine1 = add3.findViewById(R.id.bottom_line1);
                        bottomLine2 = add3.findViewById(R.id.bottom_line2);
                        bottomLine3 = add3.findViewById(R.id.bottom_line3);
                        bottomLine1.setVisibility(View.INVISIBLE);
                        bottomLine2.setVisibility(View.INVISIBLE);
                        bottomLine3.setVisibility(View.INVISIBLE);
                        rowText1 = (TextView) add3.findViewById(R.id.textView1);
                        rowText2 = (TextView) add3
                                .findViewById(R.id.textView2);

                        rowText1.setText(children.get(childIndex).getName());
                        rowText2.setText(children.get(childIndex + 1).getName());

                        final String text11 = children.get(childIndex).getName();
                        final String text12 = children.get(childIndex + 1).getName();

                        rowText1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (StringUtils.isNotEmpty(text11)) {
                                    openCategory(text11);
                                }
                            }
                        });
                        rowText2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (StringUtils.isNotEmpty(text12)) {
                                    openCategory(text12);
                                }
                            }
                        });


                        if (fullRows > 2) {
                            rowContainer.addView(add3, itemParams);
                        } else {
                            rows.get(m).addView(add3, itemParams);
                        }
                    }
                }
            }
            // Each section is added in node order, whether or not it got rows.
            classify.addView(categorys.get(m));
        }
        // The wrapper holding all sections is added once per call, so views already in the
        // container stay unless it is emptied first.
        rl1.addView(childView);
        return rl1;
    }

    /**
     * 一级分类
     */

    public View buildFirstLevelGrid() {
        // Reads childView, so addCategoryViews must inflate it before this runs.
        RelativeLayout classify = (RelativeLayout) childView.findViewById(R.id.classify);
        LayoutParams childParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        LayoutInflater in = LayoutInflater.from(getContext());
        View addGrid = in.inflate(R.layout.onlyfirst_category_layout, null);
        // The grid shows one cell per entry in firstLevelList; with none, the adapter is empty and
        // the grid shows nothing.
        GridView gridView = (GridView) addGrid.findViewById(R.id.myGridView);

        ArrayList<HashMap<String, String>> item = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < firstLevelList.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("text", firstLevelList.get(i).getCateName());
            item.add(map);
        }
        // Binds each map's text key to the tv_item TextView in the cell layout.
        SimpleAdapter adapter = new SimpleAdapter(getContext(), item, R.layout.child_onlyfirst_category_layout, new String[]{"text"}, new int[]{R.id.tv_item});
        gridView.setAdapter(adapter);
        classify.addView(addGrid, childParams);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns the map built for that position, so its text is the category
                // name passed to openCategory.
                HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
                if (StringUtils.isNotEmpty(map.get("text").toString())) {
                    openCategory(map.get("text").toString());
                }
            }
        });
        return classify;
    }


    /**
     * The no-argument Handler uses the Looper of the thread that creates the fragment; the worker
     * threads only post numbers here, so view changes run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showContentDelayed();
                    break;
                case 2:
                    loadingView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    loadingImage.clearAnimation();
                    break;
                case 3:
                    // Unlike message 2 this leaves the scroll view alone, for paths that show the
                    // error layout or fill content later.
                    loadingView.setVisibility(View.GONE);
                    loadingImage.clearAnimation();
                    break;
                case 4:
                    // Acts on the row container, separator and more views held in the fields,
                    // which the tapped section's toggle has just pointed at its own views.
                    rowContainer.setVisibility(View.VISIBLE);
                    sbLine.setVisibility(View.VISIBLE);
                    moreText.setText("收起");
                    moreImage.setImageResource(R.drawable.pack_up_selector);
                    // Chained through the queue, so the dialog closes after the expanded rows are
                    // set visible.
                    handler.sendEmptyMessage(5);
                    break;
                case 5:

                    // Also sent by addCategoryViews once sections are being built.
                    dismissProgressDialog();
                    break;
            }
        }
    };

    /**
     * Runs the loader results: 100 builds from the local DAO and the others show the retry layout.
     */
    private MessageCallback callback = new MessageCallback() {

        @Override
        public void onMessage(Message msg) {
            switch (msg.what) {
                case 100:

                    // Builds the same way as the local path in loadCategories, reading categoryDao
                    // again.
                    buildCategoryData();
                    addCategoryViews(categoryContainer);
                    break;
                // 101 and 102 are handled alike: the spinner stops, the content hides and the
                // error and retry views appear.
                case 101:
                    handler.sendEmptyMessage(3);
                    errLayout.setErrorVisible(true);
                    errLayout.setRetryVisible(true);
                    scrollView.setVisibility(View.GONE);
                    dismissProgressDialog();
                    break;
                case 102:
                    handler.sendEmptyMessage(3);
                    errLayout.setErrorVisible(true);
                    errLayout.setRetryVisible(true);
                    scrollView.setVisibility(View.GONE);
                    dismissProgressDialog();
                    break;

                default:
                    break;
            }
        }
    };

}
