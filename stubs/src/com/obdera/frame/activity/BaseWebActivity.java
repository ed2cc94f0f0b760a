/* Stand-in for the outside framework's web page activity: builds in code a title bar over a WebView
 * (JavaScript on), calls initViews() and then loads getUrl(); in-page link clicks go to loadLink,
 * back with history goes back and calls restoreTitle. */
package com.obdera.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.config.PropertiesReader;

import java.util.Properties;

public abstract class BaseWebActivity extends Activity {
    protected Context context;
    protected WebView webView;
    /** 应用配置（与 PropertiesReader 同一份） */
    protected Properties properties;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        properties = PropertiesReader.getInstance().getProperties();
        addToActivityManager();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0xFF2B6CB0);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        root.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadLink(view, url);
                return true;
            }
        });
        initViews();
        webView.loadUrl(getUrl());
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public abstract void initViews();

    public abstract String getUrl();

    /** 页面内点击链接时调用 */
    public void loadLink(WebView view, String url) {
        view.loadUrl(url);
    }

    /** 从链接页面返回时调用 */
    protected void restoreTitle() {
    }

    protected void addToActivityManager() {
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            restoreTitle();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (getApplication() instanceof BaseApplication) {
            ((BaseApplication) getApplication()).getActivityManager().removeActivity(this);
        }
        super.onDestroy();
    }
}
