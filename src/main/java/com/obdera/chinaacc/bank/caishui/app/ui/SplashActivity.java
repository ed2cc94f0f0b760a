/*
 * Splash screen that starts background loads and then opens MainActivity. With a network,
 * initSplash loads categories each launch, and on the first start it also loads areas and issuing
 * units. Results come back through MessageCallback handlers that switch on msg.what. gotoMain runs
 * whether or not the network is available, so the splash never waits for these requests.
 */
package com.obdera.chinaacc.bank.caishui.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.app.net.AreaLoader;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseSplashActivity;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.dao.LocalDataStore;
import com.obdera.chinaacc.bank.caishui.category.loader.CategoryListLoader;
import com.obdera.chinaacc.bank.caishui.search.db.SearchHistoryDao;
import com.obdera.chinaacc.bank.caishui.search.model.OrgOption;
import com.obdera.chinaacc.bank.caishui.search.network.PromulgationUnitRequest;
import com.obdera.frame.util.NetworkUtils;

import java.util.List;

public class SplashActivity extends AppBaseSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's setup
        // runs.
        splashDelay = 1000;//设置启动的时间为1.0s
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initSplash() {
        super.initSplash();
        if (NetworkUtils.isNetworkAvailable(this)) {
            // 首次启动时加载地区数据和颁布单位数据
            initDatabaseIfNeeded();
            // 请求分类数据
            loadCategories();
        } else {
            // Offline, only a toast is shown; the app still goes on to MainActivity below.
            ViewHelper.showToastRes(this, R.drawable.pop_image_tscw, R.string.please_online_fault);
        }
        gotoMain();
        CommonUtils.locateCity(this);
    }

    MessageCallback categoryDataHandler = new MessageCallback() {
        @Override
        public void onMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Code 100 carries a List in msg.obj, and code 101 shows the area-data toast.
                    List categories = (List) msg.obj;
                    break;
                case 101:
                    Toast.makeText(SplashActivity.this, R.string.area_data_text, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public void initDatabaseIfNeeded() {
        AppPreferences appPref = AppPreferences.getInstance();
        boolean isFirstStart = appPref.isFirstStart();
        if (isFirstStart) {
            // 将firstStart标记设置为false，仅第一次启动时为true
            appPref.setFirstStart(false);

            //请求地区数据
            new AreaLoader(searchDataHandler, this).loadAreas();

            //请求颁布单位数据
            loadPublishUnits();
        }
    }

    /**
     * 加载颁布单位数据
     */
    public void loadPublishUnits() {
        PromulgationUnitRequest request = new PromulgationUnitRequest(this, new MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        @SuppressWarnings("unchecked")
                        List<OrgOption> units = (List<OrgOption>) msg.obj;
                        saveSearchData(units);
                        break;
                    case 102:
                        Toast.makeText(SplashActivity.this, "获取颁布单位数据：无数据", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        request.fetchUnits();
    }

    /**
     * Handler given to AreaLoader; code 100 carries the area list in msg.obj, and 101 shows the
     * same toast as the category handler.
     */
    private MessageCallback searchDataHandler = new MessageCallback() {
        @Override
        public void onMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    List areas = (List) msg.obj;
                    break;
                case 101:
                    Toast.makeText(SplashActivity.this, R.string.area_data_text, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    public void loadCategories() {
        CategoryListLoader loader = new CategoryListLoader(categoryDataHandler, this);
        loader.requestCategories();
    }

    /**
     * 本地颁布单位数据不足时，在后台线程中保存颁布单位信息
     */
    public void saveSearchData(final List<OrgOption> units) {
        final LocalDataStore dataStore = new LocalDataStore(this);
        SearchHistoryDao dao = SearchHistoryDao.getInstance(this);
        List<?> orgs = dao.getOrganizations();
        // Saves only when the local store has no more than one organization. For example, a list
        // of one entry passes, and a list of two skips the save.
        if (orgs == null || orgs.size() <= 1) {
            // The saves run on a new plain thread, off the calling thread; nothing waits for or
            // tracks it.
            new Thread() {
                @Override
                public void run() {
                    for (OrgOption org : units) {
                        dataStore.saveOrganization(org);
                    }
                }
            }.start();
        }
    }

    public void gotoMain() {
        // Both branches of the condition start MainActivity.
        Intent intent = AppPreferences.getInstance().isFirstStart() ? new Intent(this, MainActivity.class)
                : new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press finishes the splash, and the event still goes on to the default handling.
        finish();
        return super.onKeyDown(keyCode, event);
    }
}
