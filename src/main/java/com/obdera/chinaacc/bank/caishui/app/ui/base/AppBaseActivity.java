/*
 * Base FragmentActivity whose lifecycle methods do nothing but drive a chain of empty hook
 * methods, so a subclass gets a fixed call order by overriding hooks rather than onCreate or
 * onDestroy. It also registers as a view click listener through an empty onClick that subclasses
 * can override.
 */
package com.obdera.chinaacc.bank.caishui.app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 所有界面的基类。子类按各自的习惯覆写下面的钩子方法(同一步骤有几个名字),
 * 所有钩子都是空实现,在 onCreate 中依次调用:
 * 附加参数 → 布局 → 数据 → 控件 → 监听 → 加载;onDestroy 中调用释放方法。
 */
public class AppBaseActivity extends FragmentActivity implements View.OnClickListener {

	/** 当前界面的上下文,即 this */
	protected Context activityContext;
	/** 同 activityContext */
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both context fields are set before any hook runs, so hook code may use either one.
		activityContext = this;
		context = this;
		// 附加参数
		setupExtras();
		initExtra();
		onExtraInit();
		// 布局
		initLayout();
		setLayout();
		loadLayout();
		initContentView();
		// 数据(控件初始化要用到)
		initData();
		// 控件
		initView();
		initViews();
		findViews();
		bindViews();
		// 监听
		initListeners();
		initListener();
		setListeners();
		bindListeners();
		// 加载
		initHandler();
		onPreLoad();
		loadData();
		loadContent();
		initOther();
		initAfter();
		onInitDone();
		onPostLoad();
		loadOnStart();
	}

	@Override
	protected void onDestroy() {
		// The release hooks run before super.onDestroy tears the activity down, so fields and
		// views set up by the start hooks are still in place when they run.
		cleanup();
		release();
		super.onDestroy();
	}

	/**
	 * Empty by default, so clicks on views that use this activity as their listener are ignored
	 * unless a subclass overrides it.
	 */
	@Override
	public void onClick(View v) {
	}

	protected void setupExtras() {
	}

	protected void initExtra() {
	}

	protected void onExtraInit() {
	}

	protected void initLayout() {
	}

	protected void setLayout() {
	}

	protected void loadLayout() {
	}

	protected void initContentView() {
	}

	protected void initData() {
	}

	protected void initView() {
	}

	protected void initViews() {
	}

	protected void findViews() {
	}

	protected void bindViews() {
	}

	protected void initListeners() {
	}

	protected void initListener() {
	}

	protected void setListeners() {
	}

	protected void bindListeners() {
	}

	protected void initHandler() {
	}

	protected void onPreLoad() {
	}

	protected void loadData() {
	}

	protected void loadContent() {
	}

	protected void initOther() {
	}

	protected void initAfter() {
	}

	protected void onInitDone() {
	}

	protected void onPostLoad() {
	}

	protected void loadOnStart() {
	}

	protected void cleanup() {
	}

	protected void release() {
	}
}
