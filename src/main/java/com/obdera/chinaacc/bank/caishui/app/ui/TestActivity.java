/*
 * Test screen that loads a local HTML asset into a WebView with JavaScript on, and registers the
 * activity as the JavaScript object "wst". Its button calls two page functions, one without and
 * one with a string argument. The BaseActivity hooks are empty, and all setup happens in onCreate.
 */
package com.obdera.chinaacc.bank.caishui.app.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.frame.activity.BaseActivity;

public class TestActivity extends BaseActivity {
    private WebView webView = null;
    private TextView msgView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        webView = (WebView) findViewById(R.id.webview);
        msgView = (TextView)findViewById(R.id.msg);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/demo.html");

        Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener(buttonClickListener);
        // Registered after loadUrl. Page scripts reach this activity's exposed methods through the
        // name "wst".
        webView.addJavascriptInterface(this, "wst");
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each loadUrl with a javascript: URL runs that script in the current page; both calls
            // assume demo.html defines these functions.
            webView.loadUrl("javascript:javacalljs()");
            webView.loadUrl("javascript:javacalljswithargs('hello world')");
        }
    };

    @Override
    protected void setupLayout() {

    }

    @Override
    protected void initTestData() {

    }

    @Override
    protected void bindTestViews() {

    }

    @Override
    protected void bindTestListeners() {

    }

    @Override
    protected void onDestroyHook() {

    }

    @Override
    protected void onStartHook() {

    }

}
