/* Stand-in for the outside framework's base activity: onCreate runs the hooks setupLayout,
 * initTestData, bindTestViews, bindTestListeners; onStart and onDestroy run their hooks. */
package com.obdera.frame.activity;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
        initTestData();
        bindTestViews();
        bindTestListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartHook();
    }

    @Override
    protected void onDestroy() {
        onDestroyHook();
        super.onDestroy();
    }

    protected abstract void setupLayout();

    protected abstract void initTestData();

    protected abstract void bindTestViews();

    protected abstract void bindTestListeners();

    protected abstract void onDestroyHook();

    protected abstract void onStartHook();
}
