/*
 * Splash base that runs the parent's whole hook chain, then schedules one delayed task on a
 * Handler bound to the thread that built the activity; onDestroy removes that task again.
 */
package com.obdera.chinaacc.bank.caishui.app.ui.base;

import android.os.Bundle;
import android.os.Handler;

/**
 * 启动页基类:显示布局 splashDelay 毫秒后调用 initSplash(),然后关闭启动页。
 * 启动页未到时间就被关闭时不再调用 initSplash()。
 */
public class AppBaseSplashActivity extends AppBaseActivity {

	/** 启动页显示的时间(毫秒),子类在 super.onCreate 之前设置 */
	protected int splashDelay;

	private Handler splashHandler = new Handler();

	private Runnable splashTask = new Runnable() {
		@Override
		public void run() {
			initSplash();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// splashDelay is read only here, after every hook has run; a value of 0 runs the task on
		// the next pass of the queue.
		splashHandler.postDelayed(splashTask, splashDelay);
	}

	/**
	 * 启动页时间到后执行
	 */
	protected void initSplash() {
	}

	@Override
	protected void onDestroy() {
		splashHandler.removeCallbacks(splashTask);
		super.onDestroy();
	}
}
