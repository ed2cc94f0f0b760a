/*
 * Replaces the stored recommended-app list with a new one inside a single database transaction.
 * run clears LawMoreApp, then writes each non-null entry, updating instead of inserting when a row
 * with its appId already exists. A null or empty list leaves the table untouched.
 */
package com.obdera.chinaacc.bank.caishui.user.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.bank.caishui.app.db.DatabaseHelper;
import com.obdera.chinaacc.bank.caishui.user.recommend.RecommendAppInfo;

import java.util.List;

public class AppSaveTask implements Runnable {

	private Context context;
	private SQLiteDatabase db;
	private List<RecommendAppInfo> apps;
	private AppDao dao;

	public AppSaveTask(Context context, List<RecommendAppInfo> apps) {
		this.context = context;
		this.apps = apps;
		db = DatabaseHelper.getInstance(context).getDatabase();
		dao = new AppDao(context);
	}

	@Override
	public void run() {
		if (apps != null && apps.size() > 0) {
			db.beginTransaction();
			dao.deleteAllApps();
			for (int i = 0; i < apps.size(); i++) {
				RecommendAppInfo info = apps.get(i);
				if (info != null) {
					// Since the table was just cleared, only rows written earlier in this loop can
					// match, so a repeated appId overwrites that row instead of adding a second
					// one.
					boolean hasInfo = dao.hasApp(info.getAppId());
					if (hasInfo) {
						dao.updateApp(info);
					} else {
						dao.insertApp(info);
					}
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

}
