/*
 * Drives the newest-laws tab: a banner carousel above up to three columns of laws read from the
 * local law store. onViewCreated() sets up the result handler and views and shows a loading
 * dialog, then loadData() picks a path. Online, loadRemote() starts a banner fetch and a law
 * fetch; their callbacks show the banners, refresh the saved region and rebuild the columns.
 * Offline, cached banners are read on a worker thread and sent back through resultHandler, while
 * the columns are built at once from the store. Failures show an error layout whose retry repeats
 * the remote load, and the static needsRefresh flag makes onResume() rebuild the columns.
 */
package com.obdera.chinaacc.bank.caishui.newest.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.dao.LocalDataStore;
import com.obdera.chinaacc.bank.caishui.app.ui.ListItemInfoActivity;
import com.obdera.chinaacc.bank.caishui.app.util.ImageLoadHelper.FadeInImageListener;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.newest.adapter.ChildViewAdapter;
import com.obdera.chinaacc.bank.caishui.newest.banner.BannerItem;
import com.obdera.chinaacc.bank.caishui.newest.network.CarouselFetcher;
import com.obdera.chinaacc.bank.caishui.newest.network.NewestLawFetcher;
import com.obdera.chinaacc.bank.caishui.newest.storage.BannerDao;
import com.obdera.chinaacc.bank.caishui.newest.storage.LawDao;
import com.obdera.chinaacc.bank.caishui.newest.view.AutoScrollViewPager;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.view.LoadErrLayout;
import com.obdera.chinaacc.bank.caishui.view.LoadingDialog;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtils;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;

/**
 * @Description 最新法规页面
 */
public class NewestFragment extends Fragment {
    private static String TAG = NewestFragment.class.getSimpleName();
    private Dialog loadingDialog;
    private Handler resultHandler;
    private Context context;
    private TextView titleText;
    private Button leftButton;
    private ImageButton rightButton;
    private ImageView bannerView;
    private FadeInImageListener displayListener;
    private DisplayImageOptions displayOptions;
    private FrameLayout noDataView;
    private LoadErrLayout loadErrLayout;
    private FrameLayout shufflingView;
    private RelativeLayout newestLayout;
    private ArrayList<BannerItem> cachedBanners;
    private AutoScrollViewPager bannerPager;
    private LinearLayout dotsGroup;
    /**
     * Holds one dot view per banner, in banner order. It is rebuilt on each showBanner() call and
     * read by the page listener to mark the current page.
     */
    private ImageView[] dots;
    /**
     * Set from the size of the last banner list passed to showBanner(); 1 selects the static
     * single-image layout.
     */
    private int bannerCount = 0;
    private ChildViewAdapter childAdapter;
    /**
     * The pages given to the pager adapter. The same list object is cleared and refilled, so the
     * adapter always sees the current banners.
     */
    private ArrayList<ImageView> childViews;
    private LawDao columnLoader;
    private ArrayList<LawDetail> columnLaws;
    private BannerDao bannerLoader;
    private LinearLayout columnContainer;
    private View rootView;
    /**
     * Static, so it is shared by every instance of this fragment. When it is true, onResume()
     * clears it and rebuilds the columns once.
     */
    public static boolean needsRefresh = false;
    /**
     * Rebuilds the columns from the cache (showColumns() empties the container first).
     */
    Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showColumns();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_newest, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        // resultHandler must exist before loadData() starts the cache thread that posts to it, and
        // the views must be bound before any callback touches them.
        initResultHandler();
        initViews();
        loadData();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The loading dialog opens before the views are bound. It is closed by showColumns() or by a
     * carousel failure (code 101) or a law-list failure or empty reply (codes 101, 102).
     */
    private void initViews() {
        showLoading();
        loadErrLayout = (LoadErrLayout) rootView
                .findViewById(R.id.loadErrolayout);
        noDataView = (FrameLayout) rootView.findViewById(R.id.fl_no_data_view);
        newestLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_newest);
        titleText = (TextView) rootView.findViewById(R.id.title);
        leftButton = (Button) rootView.findViewById(R.id.title_left);
        rightButton = (ImageButton) rootView.findViewById(R.id.title_right_img);

        titleText.setText(R.string.app_name);
        rightButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);

        shufflingView = (FrameLayout) rootView
                .findViewById(R.id.fl_shuffling_view);
        dotsGroup = (LinearLayout) rootView
                .findViewById(R.id.ll_dianviewGroup);
        bannerPager = (AutoScrollViewPager) rootView.findViewById(R.id.child_viewpager);
        childViews = new ArrayList<ImageView>();
        bannerPager.setOnPageChangeListener(new MyOnPageChangeListener());
        bannerPager.setInterval(4000);
        // Keeps one page on each side of the current one alive in the pager.
        bannerPager.setOffscreenPageLimit(1);
        bannerView = (ImageView) rootView.findViewById(R.id.iv_banner_one);
        columnContainer = (LinearLayout) rootView
                .findViewById(R.id.ll_newest_law_column);
    }

    private void loadData() {
        // Online, the fetch callbacks close the loading dialog; offline, showColumns() below
        // closes it.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadRemote();
        } else {
            ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.nonet_checkcache);
            loadCachedNewest();
            // Runs straight after the worker thread starts, so the columns appear before the
            // cached banners come back through resultHandler.
            showColumns();
        }
    }

    /**
     * 使用缓存
     */
    private void loadCachedNewest() {
        // The query runs off the main thread. Message 1 hands control back to resultHandler, which
        // reads cachedBanners and shows or hides the banner area.
        bannerLoader = new BannerDao(context);
        // The worker reassigns this field before it posts message 1, so the handler reads the
        // queried list.
        cachedBanners = new ArrayList<BannerItem>();
        new Thread() {
            @Override
            public void run() {
                super.run();
                cachedBanners = bannerLoader.queryBanners();
                Message.obtain(resultHandler, 1, cachedBanners).sendToTarget();
            }
        }.start();
    }

    private void showColumns() {
        // Emptying the container first lets this run many times (fetch success, retry, resume
        // refresh) without duplicating columns.
        columnContainer.removeAllViews();
        columnLoader = new LawDao(context);
        columnLaws = new ArrayList<LawDetail>();
        int i;
        int count = 0;
        // Types are queried as the strings "1" to "3". Each type with cached laws adds one column
        // in that order, and count tracks how many were added.
        for (i = 1; i < 4; i++) {
            columnLaws = columnLoader.queryLawsByType(String.valueOf(i));
            if (columnLaws.size() > 0) {
                count++;
                addColumn(columnLaws, i);
            } else {
                // Only an empty type 1 while online shows the region notice; an empty type 2 or 3
                // is skipped silently. For example, online with laws only for types 2 and 3, the
                // dialog appears, two columns are added, count is 2 and the error layout is
                // hidden.
                if (i == 1 && NetworkUtils.isNetworkAvailable(context)) {
                    showAreaDialog();
                }
            }
        }
        // With no column at all, the page body is hidden and a retry is offered that reruns the
        // remote load with a new loading dialog.
        if (count < 1) {
            newestLayout.setVisibility(View.GONE);
            loadErrLayout.setErrorVisible(true);
            loadErrLayout.setRetryVisible(true);
            loadErrLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadErrLayout.setErrorVisible(false);
                    showLoading();
                    loadRemote();
                }
            });
        } else {
            if (null != loadErrLayout) {
                loadErrLayout.setVisibility(View.GONE);
            }
        }
        // Reached on both branches, so every call closes the loading dialog if one is showing.
        hideLoading();
    }

    private void showAreaDialog() {
        final Dialog dialog = new AlertDialog.Builder(context)
                .create();
        // Not cancelable, so only the OK text closes it.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        // The custom layout is set after show(), which replaces the default content the dialog
        // installs when it is shown.
        window.setContentView(R.layout.area_dialog_layout);
        TextView dialogText = (TextView) window.findViewById(R.id.dialog_text);
        TextView okText = (TextView) window.findViewById(R.id.ok_tv);
        dialogText.setText("您选择的地区是" + AppPreferences.getInstance().getLocationCityName() + ",该地区的法规正在收录中，暂不显示该地区法规");
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /* 显示轮播图片 */
    public void showBanner(ArrayList<BannerItem> banners) {
        childViews.clear();
        dotsGroup.removeAllViews();
        bannerCount = banners.size();
        dots = new ImageView[bannerCount];
        // A dot is made for every banner even when there is only one; in that case the dot group
        // is hidden below.
        for (int i = 0; i < bannerCount; i++) {
            ImageView imgView = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 5;
            lp.rightMargin = 5;
            imgView.setLayoutParams(lp);
            dots[i] = imgView;
            dotsGroup.addView(dots[i]);
        }
        // A single banner is shown as a static image, with the pager and dots hidden and auto
        // scroll stopped. Any other count, including zero, goes to the pager.
        if (bannerCount == 1) {
            bannerPager.stopAutoScroll();
            final BannerItem banner = banners.get(0);
            bannerPager.setVisibility(View.GONE);
            dotsGroup.setVisibility(View.GONE);
            bannerView.setVisibility(View.VISIBLE);
            String imgPath = banner.getImgUrl();
            if (StringUtils.isEmpty(imgPath)) {
                // A missing image URL shows the error drawable; the load options below are built
                // only when there is a URL.
                bannerView.setBackgroundResource(R.drawable.load_err);
            } else {
                displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                        .cacheInMemory()
                        .cacheOnDisc()
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .build();
                displayListener = new FadeInImageListener();
                ImageLoader.getInstance().displayImage(imgPath, bannerView, displayOptions, displayListener);
            }
            // Opens the detail page only when the banner has a link. The banner id is passed as
            // the law id and the link as the file path.
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LawDetail entitiy = new LawDetail();
                    String title = banner.getBannerId();
                    String url = banner.getLinkUrl();
                    if (!StringUtils.isEmpty(url)) {
                        entitiy.setLawId(title);
                        entitiy.setFilePath(url);
                        Intent intent = new Intent(context, ListItemInfoActivity.class);
                        intent.putExtra("lawEntity", entitiy);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            NewestChildView myImg = null;
            BannerItem entity = null;
            for (int i = 0; i < bannerCount; i++) {
                entity = banners.get(i);
                // Each banner gets a NewestChildView, but only its ImageView is kept as the page;
                // i is the banner index.
                myImg = new NewestChildView(context, entity, i);
                childViews.add(myImg.getView());
            }
            // The adapter is created once per view around childViews. Later calls refill that same
            // list, which is cleared at the top, so notifyDataSetChanged() is enough.
            if (null == childAdapter) {
                childAdapter = new ChildViewAdapter(childViews);
            }
            // setAdapter runs on every call, so the pager is bound to the adapter again after the
            // view is rebuilt.
            bannerPager.setAdapter(childAdapter);
            childAdapter.notifyDataSetChanged();
            // The listener fires only on page changes, so it is called by hand to mark the dot for
            // the page already showing.
            new MyOnPageChangeListener().onPageSelected(bannerPager.getCurrentItem());
        }
    }

    /**
     * 每一个分类施法规的模块
     *
     * @param newestLaws
     * @param type
     */
    public void addColumn(ArrayList<LawDetail> newestLaws, int type) {
        NewestColumnView columnView = new NewestColumnView(context,
                newestLaws, type);
        columnContainer.addView(columnView.getView());
    }

    private void loadRemote() {
        // The two fetchers are started one after the other and handled by separate callbacks. Each
        // switches on code 100 for success, 101 for failure and 102 for an empty reply.
        CarouselFetcher carouselFetcher = new CarouselFetcher(context, new MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        shufflingView.setVisibility(View.VISIBLE);
                        ArrayList<BannerItem> newBanners = (ArrayList<BannerItem>) msg.obj;
                        showBanner(newBanners);
                        break;
                    case 101:
                        // Closes the loading dialog and shows the error layout with a retry that
                        // reruns both fetches.
                        hideLoading();
                        ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.nonet_checkcache);
                        loadErrLayout.setErrorVisible(true);
                        loadErrLayout.setRetryVisible(true);
                        loadErrLayout.setRetryListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadErrLayout.setErrorVisible(false);
                                showLoading();
                                loadRemote();
                            }
                        });
                        break;
                    case 102: //无轮播图片
                        // An empty banner reply hides only the carousel area; the columns are not
                        // affected.
                        shufflingView.setVisibility(View.GONE);
                        break;
                }
            }
        });
        carouselFetcher.load();
        NewestLawFetcher fetcher = new NewestLawFetcher(context, new MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        newestLayout.setVisibility(View.VISIBLE);
                        // The saved region is refreshed again before the columns are built,
                        // because the type 1 column parses the saved city id and shows the saved
                        // name.
                        updateProvince();
                        showColumns();
                        break;
                    case 101:
                        hideLoading();
                        loadErrLayout.setErrorVisible(true);
                        loadErrLayout.setRetryVisible(true);
                        loadErrLayout.setRetryListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadErrLayout.setErrorVisible(false);
                                showLoading();
                                loadRemote();
                            }
                        });
                        break;
                    case 102:
                        hideLoading();
                        // An empty law reply shows the no-data view in place of the columns.
                        noDataView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // 更新一次地区，
        updateProvince();
        // The law fetch is keyed by the region id that updateProvince() has just stored.
        fetcher.load(String.valueOf(AppPreferences.getInstance().getLocationCityNameId()));
    }

    /**
     * 保存地区
     */
    private void updateProvince() {
        String provinceName = AppPreferences.getInstance()
                .getLocationCityName();
        LocalDataStore store = new LocalDataStore(context);
        LogUtil.log("dev", "地区provinceName=" + provinceName);
        // Looks up the id by name in the local store; an id that is found is saved as it is.
        String provinceID = store.findProvinceId(provinceName);
        LogUtil.log("dev", "provinceID=:" + provinceID);
        if (StringUtils.isNotEmpty(provinceID)) {
            AppPreferences.getInstance().setLocationCityNameId(provinceID);
        } else {
            // With no stored id, "北京" maps to id "1" and any other name maps to "0". An empty name
            // also resets the name to "全国", so later reads get a name and an integer id.
            if (StringUtils.isNotEmpty(provinceName)) {
                if (provinceName.equals("北京")) {
                    AppPreferences.getInstance().setLocationCityNameId("1");
                } else {
                    AppPreferences.getInstance().setLocationCityNameId("0");
                }

            } else {
                AppPreferences.getInstance().setLocationCityNameId("0");
                AppPreferences.getInstance().setLocationCityName("全国");
            }
        }
    }

    @Override
    public void onResume() {
        // Auto scroll restarts only when the fragment is visible to the user; onPause() always
        // stops it.
        if (getUserVisibleHint()) {
            bannerPager.startAutoScroll();
        }
        if (needsRefresh) {
            needsRefresh = false;
            // Sent as a message, so showColumns() runs later from the handler's queue instead of
            // inside onResume().
            reloadHandler.sendEmptyMessage(0);
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerPager.stopAutoScroll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the pages and dropping the adapter makes the next showBanner() after a new view
        // build a fresh adapter.
        childViews.clear();
        childAdapter = null;
        rootView = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 轮播数上的小点
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            if (null != dots && dots.length > 0) {
                // The modulo keeps the index in range when the pager reports positions past the
                // banner count.
                int current = position % dots.length;
                // For example, with 3 dots and position 7, current is 1. Every dot first gets
                // banner_point1, then each other dot is switched to banner_point2, so only dot 1
                // keeps the first look.
                for (int i = 0; i < dots.length; i++) {
                    dots[i].setBackgroundResource(R.drawable.banner_point1);
                    if (current == i) {
                        continue;
                    }
                    dots[i].setBackgroundResource(R.drawable.banner_point2);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void showLoading() {
        // Each call creates a new dialog and keeps only the latest one in loadingDialog.
        loadingDialog = LoadingDialog.create(context,
                "获取法规数据中...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void hideLoading() {
        // Dismisses only the dialog held in loadingDialog, and does nothing if none is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void initResultHandler() {
        resultHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Only message 1 is handled. It reads the field the worker set, which is
                        // the same list sent as msg.obj; an empty list hides the carousel area.
                        if (cachedBanners.size() > 0) {
                            shufflingView.setVisibility(View.VISIBLE);
                            showBanner(cachedBanners);
                        } else {
                            shufflingView.setVisibility(View.GONE);
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
    }

}
