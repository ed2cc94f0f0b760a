/*
 * Keeps the user's saved law favourites in LawFavoriteModel and user records in UserModel, all
 * through the database handle from DatabaseHelper. insertFavorite tags each favourite with the
 * current user id from AppPreferences. queryFavorites and queryFavorite rebuild LawDetail objects
 * from the same columns, and queryFavorite also answers whether a law is already saved. clearAll
 * empties both tables; clearFavorites and deleteFavorite touch only favourites. Only clearAll and
 * deleteFavorite refetch a closed handle and catch exceptions; the other methods let SQL errors
 * reach the caller.
 */
package com.obdera.chinaacc.bank.caishui.user.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.db.DatabaseHelper;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.user.recommend.UserInfo;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;

public class FavoriteDao {
	private Context context;
	private SQLiteDatabase db;

	public FavoriteDao(Context c) {
		this.context = c;
		db = DatabaseHelper.getInstance(context).getDatabase();
	}

	/**
	 * A null info is ignored. No lookup happens first, so a user who is already stored should go
	 * through updateUser.
	 */
	public void insertUser(UserInfo info) {
		if (info != null) {
			String sql = "insert into UserModel(userID,userName,phone) values (?,?,?)";
			String[] bindArgs = new String[] { info.getUserId(), info.getUserName(), info.getPhone() };
			db.execSQL(sql, bindArgs);
		}
	}

	public void updateUser(UserInfo info) {
		if (info != null) {
			// The row is matched on userID, and the id itself is left unchanged.
			String sql = "update UserModel set userName=?,phone=?  where userID = ?";
			String[] bindArgs = new String[] { info.getUserName(), info.getPhone(), info.getUserId() };
			db.execSQL(sql, bindArgs);
		}
	}

	/**
	 * 添加收藏，记录当前用户id
	 * 
	 * @param model
	 */
	public void insertFavorite(LawDetail model) {
		if (model != null) {
			// The uid is read at insert time, so the favourite stays tied to whoever was logged in
			// when it was saved. The query methods never read userID back.
			String uid = AppPreferences.getInstance().getUid();
			String sql = "insert into LawFavoriteModel(lawID,sort,title,wenhao,piwen,bbdate,newuser,filePath,area,sx,sxdate,zxdate,uptime,userID) "
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// Values are bound by position: getLawId goes to lawID, getSort to sort, and so on
			// through getUpdateTime to uptime. queryFavorites and queryFavorite read the columns
			// back into the same setters, so all three mappings must change together.
			String[] bindArgs = new String[] { model.getLawId(), model.getSort(), model.getTitle(), model.getDocNumber(),
					model.getIssuer(), model.getPublishDate(), model.getNewUser(), model.getFilePath(), model.getArea(),
					model.getSx(), model.getSxDate(), model.getZxDate(), model.getUpdateTime(), uid };
			db.execSQL(sql, bindArgs);
		}
	}

	/**
	 * Results are not filtered by user, and the sort match is an exact text comparison. For
	 * example, "1" returns only rows whose sort column is "1". The method returns an empty list
	 * rather than null when nothing matches.
	 */
	public ArrayList<LawDetail> queryFavorites(String sort) {
		ArrayList<LawDetail> list = new ArrayList<LawDetail>();
		Cursor cursor = null;
		// sort 为 "3" 时查询全部收藏
		if (sort.equals("3")) {
			String sql = "select * from LawFavoriteModel";
			cursor = db.rawQuery(sql, null);
		} else {
			String sql = "select * from LawFavoriteModel where sort=?";
			String[] selectionArgs = new String[] { sort };
			cursor = db.rawQuery(sql, selectionArgs);
		}
		if (cursor.getCount() > 0) {
			// A fresh cursor starts before the first row, so moveToNext visits every row, starting
			// with the first.
			while (cursor.moveToNext()) {
				LawDetail model = new LawDetail();
				model.setLawId(cursor.getString(cursor.getColumnIndex("lawID")));
				model.setSort(cursor.getString(cursor.getColumnIndex("sort")));
				model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				model.setDocNumber(cursor.getString(cursor.getColumnIndex("wenhao")));
				model.setIssuer(cursor.getString(cursor.getColumnIndex("piwen")));
				model.setPublishDate(cursor.getString(cursor.getColumnIndex("bbdate")));
				model.setNewUser(cursor.getString(cursor.getColumnIndex("newuser")));
				model.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
				model.setArea(cursor.getString(cursor.getColumnIndex("area")));
				model.setSx(cursor.getString(cursor.getColumnIndex("sx")));
				model.setSxDate(cursor.getString(cursor.getColumnIndex("sxdate")));
				model.setZxDate(cursor.getString(cursor.getColumnIndex("zxdate")));
				model.setUpdateTime(cursor.getString(cursor.getColumnIndex("uptime")));
				list.add(model);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * 清除本地所有用户收藏信息
	 */
	public void clearAll() {
		try {
			if (!db.isOpen()) {
				db = DatabaseHelper.getInstance(context).getDatabase();
			}
			// 用户偏好信息
			db.execSQL("delete from LawFavoriteModel");
			// UserModel is cleared here as well, which clearFavorites does not do.
			db.execSQL("delete from UserModel");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空收藏列表
	 */
	public void clearFavorites() {
		db.execSQL("delete from LawFavoriteModel");
	}

	/**
	 * 根据法规id查询是否已收藏
	 * 
	 * @param lawId
	 */
	public LawDetail queryFavorite(String lawId) {
		// Stays null when lawId is null or empty, or when no row matches.
		LawDetail model = null;
		if (StringUtils.isNotEmpty(lawId)) {
			String sql = "select * from LawFavoriteModel where lawID = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { lawId });
			if (cursor != null && cursor.getCount() > 0) {
				// If several rows share this lawID, each one overwrites model, so the last row
				// read is returned.
				while (cursor.moveToNext()) {
					model = new LawDetail();
					model.setLawId(cursor.getString(cursor.getColumnIndex("lawID")));
					model.setSort(cursor.getString(cursor.getColumnIndex("sort")));
					model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					model.setDocNumber(cursor.getString(cursor.getColumnIndex("wenhao")));
					model.setIssuer(cursor.getString(cursor.getColumnIndex("piwen")));
					model.setPublishDate(cursor.getString(cursor.getColumnIndex("bbdate")));
					model.setNewUser(cursor.getString(cursor.getColumnIndex("newuser")));
					model.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
					model.setArea(cursor.getString(cursor.getColumnIndex("area")));
					model.setSx(cursor.getString(cursor.getColumnIndex("sx")));
					model.setSxDate(cursor.getString(cursor.getColumnIndex("sxdate")));
					model.setZxDate(cursor.getString(cursor.getColumnIndex("zxdate")));
					model.setUpdateTime(cursor.getString(cursor.getColumnIndex("uptime")));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return model;
	}

	/**
	 * 删除收藏
	 * 
	 * @param id
	 */
	public void deleteFavorite(String id) {
		try {
			String sql = "delete from LawFavoriteModel where lawID=?";
			if (!db.isOpen()) {
				db = DatabaseHelper.getInstance(context).getDatabase();
			}
			// id is bound as a parameter; an id with no matching row deletes nothing.
			db.execSQL(sql, new Object[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
