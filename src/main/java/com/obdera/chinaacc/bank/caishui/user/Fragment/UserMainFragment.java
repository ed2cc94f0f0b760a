/*
 * Builds the personal-centre screen. It shows login state, favourite count and chosen area, offers
 * about, feedback, update check and logout, and holds a horizontal row of recommended apps.
 * onCreateView creates the stores, registers a refresh broadcast receiver and wires the views.
 * Each onResume refreshes login state and, with a network, loads recommended apps and the
 * favourite list. Recommended apps come from the local app store when it holds any, otherwise from
 * a Volley request whose reply is cached and shown, with the store as fallback on error. Favourite
 * loads report through messageHandler, which recounts favourites from the local store; the
 * receiver starts the same load on the refresh broadcast.
 */
package com.obdera.chinaacc.bank.caishui.user.Fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.user.request.FavouriteListLoader;
import com.obdera.chinaacc.bank.caishui.user.request.RecommendAppRequest;
import com.obdera.chinaacc.bank.caishui.user.apapter.AppRecommendAdapter;
import com.obdera.chinaacc.bank.caishui.user.dao.AppDao;
import com.obdera.chinaacc.bank.caishui.user.dao.AppSaveTask;
import com.obdera.chinaacc.bank.caishui.user.dao.FavoriteDao;
import com.obdera.chinaacc.bank.caishui.user.recommend.RecommendAppInfo;
import com.obdera.chinaacc.bank.caishui.user.ui.AboutActivity;
import com.obdera.chinaacc.bank.caishui.user.ui.AreaListActivity;
import com.obdera.chinaacc.bank.caishui.user.ui.FeedBackActivity;
import com.obdera.chinaacc.bank.caishui.user.ui.LoginActivity;
import com.obdera.chinaacc.bank.caishui.user.ui.MyFavouriteListActivity;
import com.obdera.chinaacc.bank.caishui.user.view.HorizontalListView;
import com.obdera.chinaacc.bank.caishui.user.view.dialog.AnimationType;
import com.obdera.chinaacc.bank.caishui.user.view.dialog.MessageDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Encrypt;
import com.obdera.frame.listener.UpdateCallback;
import com.obdera.frame.listener.UpdateMessageCallback;
import com.obdera.frame.update.UpdateManager;
import com.obdera.frame.util.NetworkUtils;
import com.obdera.frame.util.VersionUtil;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心fragment
 */
public class UserMainFragment extends Fragment implements
        View.OnClickListener {

    private View rootView;
    private RelativeLayout loginLayout;
    private Button titleLeft;
    private TextView titleText;
    private TextView loginText;
    private TextView loginNameText;
    private RelativeLayout collectLayout;
    private TextView collectNumText;
    private RelativeLayout areaLayout;
    private TextView areaText;
    private RelativeLayout aboutLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout updateLayout;
    private TextView updateText;
    private HorizontalListView recommendList;
    private AppDao appStore;
    /**
     * Reset to an empty list in initData, then replaced by store reads or network replies.
     */
    private List<RecommendAppInfo> recommendItems;
    private AppRecommendAdapter recommendAdapter;
    private Context context;
    private FavoriteDao favouriteStore;
    private RefreshFavouriteReceiver favouriteReceiver;
    private TextView logoutText;

    /**
     * Receives results from FavouriteListLoader. Code 100 recounts favourites from the local
     * store, 101 shows the failure toast, and any other code is ignored.
     */
    MessageCallback messageHandler = new MessageCallback() {
        @Override
        public void onMessage(Message message) {
            switch (message.what) {
                case 100:
                    refreshFavouriteCount();
                    break;
                case 101:
                    ViewHelper.showToastRes(context,R.drawable.pop_image_tscw,R.string.favorite_fail_hint);
                    break;
            }
        }
    };

    /**
     * A non-empty reply is saved on a new thread and shown as it came. An empty or null reply
     * changes nothing.
     */
    Response.Listener<List<RecommendAppInfo>> recommendListener = new Response.Listener<List<RecommendAppInfo>>() {

        @Override
        public void onResponse(List<RecommendAppInfo> responses) {
            if (responses != null && responses.size() > 0) {
                // The reply is saved on a separate thread and shown at the same time. Once saved,
                // later loadRecommend calls read it from the store instead of the network.
                new Thread(new AppSaveTask(context, responses)).start();
                recommendItems = responses;
                if (recommendItems != null && recommendItems.size() > 0) {
                    showRecommend();
                }
            }
        }
    };

    /**
     * On a failed request the app store is tried as a fallback. The error toast appears only when
     * the store holds no apps.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (appStore.hasAnyApp()) {
                recommendItems = appStore.queryAllApps();
                if (recommendItems != null && recommendItems.size() > 0) {
                    showRecommend();
                }
            } else {
                ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.mareapp_online_fault);
            }
        }

    };

    /**
     * context is used for the DAOs, intents, toasts and the update check. checkUpdate casts it to
     * Activity, so pass the hosting activity. A null context, or the no-arg constructor the system
     * uses to recreate the fragment, gets the hosting activity in onCreate.
     */
    public UserMainFragment(Context context) {
        this.context = context;
    }

    /**
     * The system uses this when it recreates the fragment; onCreate then supplies the hosting
     * activity as context.
     */
    public UserMainFragment() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_center_layout, container,
                false);
        // The order matters. initData creates the stores before refreshLoginState counts
        // favourites. initViews finds the views that bindListeners and refreshLoginState then use.
        initData();
        initViews();
        bindListeners();
        refreshLoginState();
        return rootView;
    }

    /**
     * Runs before onCreateView, so context is set before initData builds the stores from it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            this.context = getActivity();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initData. Each created view registers one receiver on the
        // activity, and it is removed here.
        getActivity().unregisterReceiver(favouriteReceiver);
    }

    protected void initData() {
        appStore = new AppDao(context);
        favouriteStore = new FavoriteDao(context);
        recommendItems = new ArrayList<RecommendAppInfo>();

        // Registered on the hosting activity each time the view is created, and unregistered when
        // the view is destroyed. It listens only for the favourite refresh action.
        favouriteReceiver = new RefreshFavouriteReceiver();
        IntentFilter filter = new IntentFilter(
                "com.obdera.chinaacc.bank.caishui.refreshMyFavourite");
        // Registered on the hosting activity, not the fragment, which is why it must be
        // unregistered in onDestroyView.
        getActivity().registerReceiver(favouriteReceiver, filter);
    }

    private void loadFavourites() {
        // Only a logged-in user triggers the load. Its results arrive later through
        // messageHandler.
        if (AppPreferences.getInstance().checkLogin()) {
            FavouriteListLoader loader = new FavouriteListLoader(context,messageHandler);
            loader.loadFavourites();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so login and area changes made on other screens show on return. On
        // first display it also runs from onCreateView.
        refreshLoginState();
        // Without a network neither recommended apps nor favourites load, even though cached apps
        // exist; only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadRecommend();
            loadFavourites();
        } else {
            ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.please_online_fault);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected void initViews() {
        titleLeft = (Button) rootView.findViewById(R.id.title_left);
        titleText = (TextView) rootView.findViewById(R.id.title);
        titleText.setText("我的");
        titleLeft.setVisibility(View.GONE);

        loginLayout = (RelativeLayout) rootView.findViewById(R.id.login_layout);
        loginText = (TextView) rootView.findViewById(R.id.login_text);
        loginNameText = (TextView) rootView.findViewById(R.id.loginName_text);

        collectLayout = (RelativeLayout) rootView.findViewById(R.id.mycollect_layout);
        collectNumText = (TextView) rootView.findViewById(R.id.mycollectnum_text);

        areaLayout = (RelativeLayout) rootView.findViewById(R.id.area_layout);
        areaText = (TextView) rootView.findViewById(R.id.area_text);

        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.about_layout);
        feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.feedback_layout);
        updateLayout = (RelativeLayout) rootView.findViewById(R.id.update_layout);
        updateText = (TextView) rootView.findViewById(R.id.update_text);

        recommendList = (HorizontalListView) rootView.findViewById(R.id.recommend_layout);

        logoutText = (TextView) rootView.findViewById(R.id.logout);
        // Shows the app's version name with a leading V.
        updateText.setText("V" + VersionUtil.getVersionName(context));
    }

    /**
     * When logged in, shows the account name, hides the login prompt, shows logout and recounts
     * favourites. Otherwise the reverse, and the count is left alone.
     */
    private void refreshLoginState() {
        if (AppPreferences.getInstance().checkLogin()) {
            loginText.setText("账号：" + AppPreferences.getInstance().getUserName());
            loginNameText.setVisibility(View.GONE);
            logoutText.setVisibility(View.VISIBLE);
            refreshFavouriteCount();
        } else {
            loginText.setText("未登录");
            loginNameText.setVisibility(View.VISIBLE);
            logoutText.setVisibility(View.GONE);
        }

        String areaName = AppPreferences.getInstance().getLocationCityName();
        // The area text changes only when a city name is stored; otherwise the layout's text
        // stays.
        if (StringUtils.isNotEmpty(areaName)) {
            areaText.setText(areaName);
        }
    }

    /**
     * 刷新收藏个数
     */
    private void refreshFavouriteCount() {
        AppPreferences.getInstance().getFavoriteCount();
        // Counts the favourites stored under the key "3", shows the number and saves it as a
        // string in preferences.
        ArrayList<LawDetail> favorites = favouriteStore.queryFavorites("3");
        // The collect row is shown even when the query returns null; in that case the previous
        // count stays on screen.
        collectLayout.setVisibility(View.VISIBLE);
        if (favorites != null) {
            collectNumText.setText(String.valueOf(favorites.size()));
            AppPreferences.getInstance().setFavoriteCount(String.valueOf(favorites.size()));
        }
    }

    protected void bindListeners() {
        loginLayout.setOnClickListener(this);
        loginNameText.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
    }

    /**
     * Login row and name text open the login screen only when logged out. Favourites, area, about
     * and feedback always open their screens. Update runs a check, and logout asks for
     * confirmation first.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_layout:
            case R.id.loginName_text:
                if (!AppPreferences.getInstance().checkLogin()) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                break;
            case R.id.mycollect_layout:
                Intent intent = new Intent(context, MyFavouriteListActivity.class);
                context.startActivity(intent);
                break;
            case R.id.area_layout:
                Intent areaintent = new Intent(context, AreaListActivity.class);
                context.startActivity(areaintent);
                break;
            case R.id.about_layout:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.feedback_layout:
                startActivity(new Intent(context, FeedBackActivity.class));
                break;
            case R.id.update_layout:
                checkUpdate();
                break;
            case R.id.logout:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Logout happens only through the confirm button; cancel just dismisses the dialog.
     */
    protected void showLogoutDialog() {
        MessageDialog.getInstance(context)
                .withBackground(R.drawable.dialog_bg)
                .withTitle("退出提示")
                .withTitleColor(Color.BLACK)
                .withMessage("您真的要退出登录吗？")
                .withDividerColor("#2c2f32")
                .withCancelable(false)
                .withDuration(500)
                .withEffect(AnimationType.SlideBottom)
                .withConfirmText("确定")
                .withCancelText("取消")
                .setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageDialog.getInstance(context).dismiss();
                    }
                })
                .setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Views are reset to the logged-out state before CommonUtils.logout runs,
                        // and the collect row is hidden until the next login refresh shows it.
                        loginText.setText("未登录");
                        collectLayout.setVisibility(View.GONE);
                        loginNameText.setVisibility(View.VISIBLE);
                        logoutText.setVisibility(View.GONE);
                        //注销登陆
                        CommonUtils.logout(context);
                        MessageDialog.getInstance(context).dismiss();
                    }
                }).show();
    }

    /**
     * Without a network only a toast appears. Otherwise UpdateManager gets the context cast to
     * Activity, so any other context type throws ClassCastException. Its callbacks are empty, so
     * nothing here reacts to the outcome.
     */
    private void checkUpdate() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "请联网后再试!", Toast.LENGTH_SHORT).show();
        } else {
            UpdateManager updater = new UpdateManager((Activity) context, false);
            updater.setUpdateCallback(new UpdateCallback() {
                @Override
                public void onUpdate(String... strings) {

                }
            });
            updater.setMessageCallback(new UpdateMessageCallback() {
                @Override
                public void onMessage(String message) {

                }
            });
            updater.checkUpdate();
        }
    }

    /**
     * The store is preferred. Once it holds any apps, no request is made from here, and a null
     * store goes straight to the network.
     */
    public void loadRecommend() {
        if (appStore != null) {
            if (appStore.hasAnyApp()) {
                recommendItems = appStore.queryAllApps();
                if (recommendItems != null && recommendItems.size() > 0) {
                    showRecommend();
                }
            } else {
                requestRecommend();
            }
        } else {
            requestRecommend();
        }
    }

    private void requestRecommend() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // pkey is Encrypt applied to the formatted time, app key and personal key joined in
            // that order. The same time and appKey values are also sent as plain parameters.
            String appKey = VersionUtil.getAppKey(context);
            String time = CommonUtils.formatDate(new Date());
            String pkey = Encrypt.encrypt(time + appKey + AppConfig.getLoginPersonalKey());
            Map<String, String> params = new HashMap<String, String>();
            params.put("pkey", pkey);
            params.put("time", time);
            params.put("appKey", appKey);
            params.put("preTime", "");
            String url = StringUtils.buildUrl("http://mobile.service.example/analysisApi/getReccommendList.shtm", params);
            // Queued on the application's shared Volley queue. The reply goes to
            // recommendListener, and any failure goes to errorListener.
            BaseApplication.getInstance().getRequestQueue()
                    .add(new RecommendAppRequest(url, recommendListener, errorListener));
        } else {
            ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.please_online_fault);
        }
    }

    /**
     * A new adapter is made with the list current at that moment and set on the current list view,
     * which is new when the view has been recreated.
     */
    private void showRecommend() {
        recommendAdapter = new AppRecommendAdapter(context, recommendItems);
        recommendList.setAdapter(recommendAdapter);
    }

    /**
     * Acts only on the refresh action, compared ignoring case. The context passed to onReceive,
     * not the fragment's field, drives the network check, loader and toast.
     */
    class RefreshFavouriteReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (StringUtils.isNotEmpty(action)
                    && action
                    .equalsIgnoreCase("com.obdera.chinaacc.bank.caishui.refreshMyFavourite")) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    FavouriteListLoader fl = new FavouriteListLoader(context,messageHandler);
                    // Results return through messageHandler, which updates the displayed favourite
                    // count.
                    fl.loadFavourites();
                } else {
                    ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.please_online_fault);
                }
            }
        }
    }
}
