/* Stand-in for the outside framework's base application: keeps the running instance and the static
 * application context, runs the subclass hooks (loadProperties, createSdDirectories, initFrameworks)
 * in that order from onCreate, owns the one shared Volley request queue and the activity registry, and
 * sets up the image loader with its default configuration. */
package com.obdera.frame.activity;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public abstract class BaseApplication extends Application {
    /** 应用上下文，在 onCreate 最先设置 */
    public static Context appContext;
    private static BaseApplication instance;
    /** 应用标识，子类在 loadProperties 中设置 */
    protected String appCode;
    private RequestQueue requestQueue;
    private final ActivityRegistry activityManager = new ActivityRegistry();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(appContext));
        loadProperties();
        createSdDirectories();
        initFrameworks();
    }

    protected void loadProperties() {
    }

    protected void createSdDirectories() {
    }

    protected void initFrameworks() {
    }

    /** 子类在自身初始化完成后调用 */
    protected void afterCreate() {
    }

    public String getAppCode() {
        return appCode;
    }

    /** 共享的 Volley 请求队列，首次使用时创建 */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public ActivityRegistry getActivityManager() {
        return activityManager;
    }
}
