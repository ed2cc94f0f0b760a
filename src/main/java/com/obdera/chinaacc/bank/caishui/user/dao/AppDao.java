/*
 * Reads and writes the LawMoreApp table of recommended apps through the database handle from
 * DatabaseHelper. Each method first refetches the handle if the held one is closed, then runs one
 * SQL statement. Exceptions raised while opening or running that statement are printed and turned
 * into false, null, or no effect. queryAllApps rebuilds RecommendAppInfo objects from the same
 * nine columns that insertApp and updateApp write. AppSaveTask combines deleteAllApps, hasApp,
 * insertApp and updateApp to replace the stored list.
 */
package com.obdera.chinaacc.bank.caishui.user.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.bank.caishui.app.db.DatabaseHelper;
import com.obdera.chinaacc.bank.caishui.user.recommend.RecommendAppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppDao {

	private Context context;
	private SQLiteDatabase db;

	public AppDao(Context c) {
		this.context = c;
		db = DatabaseHelper.getInstance(context).getDatabase();
	}

	public boolean hasAnyApp() {
		Cursor cursor;
		try {
			if (!db.isOpen()) {
				db = DatabaseHelper.getInstance(context).getDatabase();
			}
			// Only the row count is used; the cursor is closed once it has been counted.
			cursor = db.rawQuery("select * from LawMoreApp", null);
			if (cursor == null) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		boolean has = false;
		if (cursor.getCount() > 0) {
			has = true;
		}
		cursor.close();
		return has;
	}

	public boolean hasApp(String id) {
		// appId is bound as a parameter and is the same key that updateApp matches on.
		String sql = "select * from LawMoreApp where appId=?";
		String[] selectionArgs = new String[] { id };
		Cursor cursor;
		try {
			if (!db.isOpen()) {
				db = DatabaseHelper.getInstance(context).getDatabase();
			}
			cursor = db.rawQuery(sql, selectionArgs);
			if (cursor == null) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		boolean has = false;
		if (cursor.getCount() > 0) {
			has = true;
		}
		cursor.close();
		return has;
	}

	public void insertApp(RecommendAppInfo info) {
		try {
			// The column list and the bindArgs order must match one for one; orderShow is bound as
			// an Integer while the other eight values are Strings.
			String sql = "insert into LawMoreApp(appId,packageName,appName,appNameRecommend,platForm,siteName,downloadLink,appUrl,orderShow)"
					+ " values (?,?,?,?,?,?,?,?,?)";
			Object[] bindArgs = new Object[] { info.getAppId(), info.getPackageName(), info.getAppName(),
					info.getAppNameRecommend(), info.getPlatForm(), info.getSiteName(), info.getDownloadLink(), info.getAppUrl(),
					info.getOrderShow() };
			if (!db.isOpen()) {
				db = DatabaseHelper.getInstance(context).getDatabase();
			}
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateApp(RecommendAppInfo info) {
		try {
			// appId is both set and matched, so a row keeps its key. When no row has this appId,
			// nothing changes and nothing is inserted.
			String sql = "update LawMoreApp set appId=?,packageName=?,appName=?,appNameRecommend=?,platForm=?,siteName=?,downloadLink=?,appUrl=?,orderShow=? where appId=?";
			Object[] bindArgs = new Object[] { info.getAppId(), info.getPackageName(), info.getAppName(),
					info.getAppNameRecommend(), info.getPlatForm(), info.getSiteName(), info.getDownloadLink(), info.getAppUrl(),
					info.getOrderShow(), info.getAppId() };
			if (!db.isOpen()) {
				db = DatabaseHelper.getInstance(context).getDatabase();
			}
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 删除所有记录
	 */
	public void deleteAllApps() {
		try {
			// 清除全表
			String sql = "delete from LawMoreApp";
			if (!db.isOpen()) {
				db = DatabaseHelper.getInstance(context).getDatabase();
			}
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<RecommendAppInfo> queryAllApps() {
		List<RecommendAppInfo> mList = null;
		Cursor cursor;
		try {
			// The sort is ascending, so an app with orderShow 1 comes before one with 2, and that
			// one before one with 5.
			String sql = "select * from LawMoreApp order by orderShow ";
			if (!db.isOpen()) {
				db = DatabaseHelper.getInstance(context).getDatabase();
			}
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
			return mList;
		}
		// An empty table gives null here, not an empty list, just like a failed query, so callers
		// must check for null.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			mList = new ArrayList<RecommendAppInfo>();
			do {
				RecommendAppInfo info = new RecommendAppInfo();
				info.setAppId(cursor.getString(cursor.getColumnIndex("appId")));
				info.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
				info.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
				info.setAppNameRecommend(cursor.getString(cursor.getColumnIndex("appNameRecommend")));
				info.setPlatForm(cursor.getString(cursor.getColumnIndex("platForm")));
				info.setSiteName(cursor.getString(cursor.getColumnIndex("siteName")));
				info.setDownloadLink(cursor.getString(cursor.getColumnIndex("downloadLink")));
				info.setAppUrl(cursor.getString(cursor.getColumnIndex("appUrl")));
				info.setOrderShow(cursor.getInt(cursor.getColumnIndex("orderShow")));
				mList.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mList;
	}
	
}
