/*
 * Hosts the four bottom tabs and keeps one fragment visible at a time, and it may offer to
 * download a companion app once per day. The radio group is bound in bindViews, and its listener
 * in bindListeners forwards each tab id to showFragment. showFragment creates each fragment
 * lazily, adds it on first use and only hides or shows it after that, so each tab keeps its state.
 * initData opens tab 1 and runs the install check. The back key always goes to a two-press exit.
 */
package com.obdera.chinaacc.bank.caishui.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseFragmentActivity;
import com.obdera.chinaacc.bank.caishui.config.UpdateRecord;
import com.obdera.chinaacc.bank.caishui.dialog.UpdateDialog;
import com.obdera.chinaacc.bank.caishui.category.ui.CategoryFragment;
import com.obdera.chinaacc.bank.caishui.newest.fragment.NewestFragment;
import com.obdera.chinaacc.bank.caishui.search.ui.SearchFragment;
import com.obdera.chinaacc.bank.caishui.user.Fragment.UserMainFragment;
import com.obdera.frame.util.ExitUtil;
import com.obdera.frame.widget.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppBaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup menuGroup;
	/**
	 * Each tab fragment stays null until its tab is first opened, and hideAllFragments skips the
	 * ones that are still null.
	 */
	private NewestFragment newestFragment;
	private SearchFragment searchFragment;
	private Fragment categoryFragment;
	private Fragment userFragment;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long lastBackPressTime = 0;
	/**
	 * The yyyy-MM-dd text is compared with UpdateRecord's stored date, so the dialog is suppressed
	 * for the rest of the calendar day.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void initData() {
		CommonUtils.locateCity(this);
		// Opens tab 1 directly, because setting up the listener does not itself fire a check
		// change.
		showFragment(1);
		checkInstallState();
	}

	@Override
	protected void bindViews() {
		menuGroup = (RadioGroup) findViewById(R.id.rg_menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void bindListeners() {
		menuGroup.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initExtra() {

	}

	/**
	 * 显示某个标签页对应的fragment
	 * 
	 * @param index
	 */
	private void showFragment(int index) {
		// Every call hides all existing fragments first, so only the requested one is visible
		// after commit; an index outside 1 to 4 just hides everything.
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		hideAllFragments(transaction);
		switch (index) {
		case 1:
			if (newestFragment == null) {
				newestFragment = new NewestFragment();
				transaction.add(R.id.id_content, newestFragment);
			} else {
				transaction.show(newestFragment);
			}
			break;
		case 2:
			if (searchFragment == null) {
				searchFragment = new SearchFragment();
				transaction.add(R.id.id_content, searchFragment);
			} else {
				transaction.show(searchFragment);
			}
			searchFragment.onResume();
			break;
		case 3:
			if (categoryFragment == null) {
				categoryFragment = new CategoryFragment(manager);
				transaction.add(R.id.id_content, categoryFragment);
			} else {
				transaction.show(categoryFragment);
			}
			break;
		case 4:
			if (userFragment == null) {
				userFragment = new UserMainFragment(this);
				transaction.add(R.id.id_content, userFragment);
			} else {
				transaction.show(userFragment);
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * 隐藏所有fragment
	 */
	private void hideAllFragments(FragmentTransaction transaction) {
		if (newestFragment != null) {
			transaction.hide(newestFragment);
		}
		if (searchFragment != null) {
			transaction.hide(searchFragment);
		}
		if (categoryFragment != null) {
			transaction.hide(categoryFragment);
		}
		if (userFragment != null) {
			transaction.hide(userFragment);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_newest:
			showFragment(1);
			break;
		case R.id.rb_search:
			showFragment(2);
			break;
		case R.id.rb_category:
			showFragment(3);
			break;
		case R.id.rb_user:
			showFragment(4);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出应用程序
	 */
	private void exitApp() {
		// Example: a first press at 10000 ms shows the toast and records 10000; a second press at
		// 11500 is only 1500 ms later, so the process exits. A press at 12500 instead restarts the
		// window.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			ToastUtil.showToast(getApplicationContext(), R.string.click_back_button);
			lastBackPressTime = System.currentTimeMillis();
		} else {
			ExitUtil.beforeExit(this);
			// The process is killed right after ExitUtil's cleanup, so finish() below may never
			// get to run.
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
		}
	}

	/**
	 * 如果已经安装了推荐的应用，不再提示安装
	 */
	private void checkInstallState() {
		String installDate = UpdateRecord.getLastUpdateDate();
		// No stored date means no dialog. A stored date equal to today also means none, because
		// the negative button writes today's date.
		boolean needToShow = installDate != null && !installDate.equals(today());
		// The dialog shows only when the fixed package is absent from the installed list.
		if (needToShow && !isAppInstalled(this, "com.obdera.accmobile")) {
			showUpdateDialog(this);
		}
	}

	private String today() {
		return dateFormat.format(Calendar.getInstance().getTime());
	}

	/**
	 * Collects every installed package name and checks membership; a null package list gives
	 * false.
	 */
	private boolean isAppInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		if (installedPackages != null) {
			for (int i = 0; i < installedPackages.size(); i++) {
				packageNames.add(installedPackages.get(i).packageName);
			}
		}
		return packageNames.contains(packageName);
	}

	private void showUpdateDialog(final Context context) {
		final UpdateDialog dialog = UpdateDialog.create(context);
		dialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The positive button hands the link to an ACTION_VIEW intent so a browser does
				// the download; it does not record a date, so the dialog can appear again.
				String url = "http://downloads.example/android/school.apk";
				// 使用系统的浏览器进行下载
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				dialog.dismiss();
			}
		}).setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				UpdateRecord.setLastUpdateDate(today());
			}
		}).cancelable(false).show();
	}

}
