/*
 * Reads and writes one string under a fixed key in a private preferences file, which is opened
 * again on each call through the application context.
 */
package com.obdera.chinaacc.bank.caishui.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 记录用户最后一次拒绝安装推荐应用的日期(yyyy-MM-dd)。
 */
public class UpdateRecord {

	private static SharedPreferences preferences() {
		return BaseApplication.appContext.getSharedPreferences("update_record", Context.MODE_PRIVATE);
	}

	/**
	 * 没有记录时返回 ""
	 */
	public static String getLastUpdateDate() {
		return preferences().getString("last_update_date", "");
	}

	public static void setLastUpdateDate(String date) {
		// commit writes synchronously and blocks the calling thread until the value is saved.
		preferences().edit().putString("last_update_date", date).commit();
	}
}
