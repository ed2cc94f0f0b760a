/*
 * Reads and writes the app's search-related SQLite tables through the database handle from
 * DatabaseHelper: search history in LawSearchHistoryModel, categories in LawCategoryModel,
 * organizations in LawOrganizationModel and regions in LawRegionModel. History rows carry a
 * searchType of "0" for keyword-only searches and "1" for full filtered searches, and each reader
 * and clearer works on one type only. addSearchHistory first tries to refresh a matching row and
 * inserts only when nothing matched. The category and organization option lists get a leading "-1"
 * entry meaning all.
 */
package com.obdera.chinaacc.bank.caishui.search.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.bank.caishui.app.db.DatabaseHelper;
import com.obdera.chinaacc.bank.caishui.category.dao.CategoryDao;
import com.obdera.chinaacc.bank.caishui.search.model.CategoryEntity;
import com.obdera.chinaacc.bank.caishui.search.model.OrgOption;
import com.obdera.chinaacc.bank.caishui.search.model.SearchHistoryEntity;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchHistoryDao {
	/**
	 * Shared instance created lazily by getInstance; the public constructor can still create
	 * separate instances, each with its own rootCategoryId.
	 */
	public static SearchHistoryDao instance = null;
	Context context;
	SQLiteDatabase database;
	/**
	 * Caches the id found by loadRootCategoryId; it starts empty and keeps its last found value
	 * when a later lookup finds nothing.
	 */
	String rootCategoryId = "";

	public SearchHistoryDao(Context context) {
		this.context = context;
		// The database handle is obtained once here and reused by every query in this class.
		database = DatabaseHelper.getInstance(context).getDatabase();
	}


	/**
	 * Creates the shared instance on the first call only; later calls return it and ignore the
	 * context passed in.
	 */
	public static SearchHistoryDao getInstance(Context context) {
		if (instance == null) {
			instance = new SearchHistoryDao(context);
		}
		return instance;
	}

	//添加搜索历史
	public long addSearchHistory(SearchHistoryEntity searchHistoryEntity) {
		// 0 is returned both when the entity is null and when an existing row was refreshed;
		// otherwise this holds the row id from SQLiteDatabase.insert, which is -1 if the insert
		// fails.
		long id = 0;
		if (searchHistoryEntity != null) {
			//若存在相同历史记录，则更新搜索时间，否则新加一条记录
			int count = updateSearchDate(searchHistoryEntity);
			if (count <= 0) {
				ContentValues values = new ContentValues();
				values.put("area", searchHistoryEntity.getArea());
				values.put("keyword", searchHistoryEntity.getKeyword());
				values.put("wenhao", searchHistoryEntity.getWenhao());
				values.put("cateId", searchHistoryEntity.getCateId());
				values.put("orgnization", searchHistoryEntity.getOrgnization());
				values.put("orgId", searchHistoryEntity.getOrgId());
				values.put("startDate", searchHistoryEntity.getStartDate());
				values.put("endDate", searchHistoryEntity.getEndDate());
				values.put("searchType", searchHistoryEntity.getSearchType());
				// New rows are stamped with the current time in milliseconds, and the
				// recent-history queries sort by this value.
				values.put("searchDate", new Date().getTime());
				id = database.insert("LawSearchHistoryModel", null, values);
			}
		}
		return id;
	}

	//更新搜索历史记录
	private int updateSearchDate(SearchHistoryEntity historyEntity) {
		ContentValues values = new ContentValues();
		// The refreshed time comes from the entity's own searchDate, not from the clock as on
		// insert.
		values.put("searchDate", historyEntity.getSearchDate());
		// Matches on area, keyword, wenhao, cateId, orgnization, startDate and endDate only, the
		// same fields SearchHistoryEntity.equals compares; searchType and orgId are not part of
		// the match. Returns the number of rows changed.
		return database.update("LawSearchHistoryModel", values,
				"area=? and keyword=? and wenhao=? and cateId=?" +
						" and orgnization=? and startDate=? and endDate=?",
				new String[]{historyEntity.getArea(), historyEntity.getKeyword(), historyEntity.getWenhao(), historyEntity.getCateId(),
						historyEntity.getOrgnization(), historyEntity.getStartDate(), historyEntity.getEndDate()});
	}

	//获取搜索历史记录
	public ArrayList<SearchHistoryEntity> getRecentSearchHistory() {
		ArrayList<SearchHistoryEntity> histories = new ArrayList<>();
		// Only full searches (type "1") are read, newest first by searchDate.
		Cursor cursor = database.query("LawSearchHistoryModel", null, "searchType=?", new String[]{"1"}, null, null,  "searchDate Desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				SearchHistoryEntity history = new SearchHistoryEntity();
				history.setId(cursor.getString(cursor.getColumnIndex("_id")));
				history.setArea(cursor.getString(cursor.getColumnIndex("area")));
				history.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
				history.setWenhao(cursor.getString(cursor.getColumnIndex("wenhao")));
				history.setCateId(cursor.getString(cursor.getColumnIndex("cateId")));
				history.setOrgnization(cursor.getString(cursor.getColumnIndex("orgnization")));
				history.setOrgId(cursor.getString(cursor.getColumnIndex("orgId")));
				history.setStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
				history.setEndDate(cursor.getString(cursor.getColumnIndex("endDate")));
				history.setSearchDate(cursor.getLong(cursor.getColumnIndex("searchDate")));
				histories.add(history);
				// Stops after five rows, so the result is the five most recent entries, or fewer
				// if fewer exist.
				if (histories.size() >= 5) {
					break;
				}
			}
			cursor.close();
		} else {
			// Returns null, not an empty list, when the query yields no cursor; an empty table
			// gives an empty list.
			return null;
		}
		return histories;
	}

	//查询关键词
	public ArrayList<String> getRecentKeywords() {
		ArrayList<String> keywords = new ArrayList<>();
		// Selects only the keyword column, so getString(0) reads it; only keyword searches (type
		// "0") are read, newest first.
		Cursor cursor = database.query("LawSearchHistoryModel", new String[]{"keyword"}, "searchType=?", new String[]{"0"}, null, null, "searchDate Desc", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				//遇到空关键词时做过滤处理
				if (!StringUtils.isEmpty(cursor.getString(0))) {
					keywords.add(cursor.getString(0));
				}
				// The limit counts only non-empty keywords that were added. For example, if two of
				// the first twelve rows have empty keywords, all twelve rows are read to collect
				// ten.
				if (keywords.size() >= 10) {
					break;
				}
			}
			cursor.close();
		} else {
			return null;
		}
		return keywords;
	}

	//清除搜索关键词记录
	public int clearKeywordHistory() {
		// Returns the number of rows deleted; full-search history (type "1") is left untouched.
		return database.delete("LawSearchHistoryModel", "searchType=?", new String[]{"0"});
	}

	//清除搜索记录
	public int clearSearchHistory() {
		// Mirrors clearKeywordHistory for type "1" rows, leaving keyword entries in place.
		return database.delete("LawSearchHistoryModel", "searchType=?", new String[]{"1"});
	}

	//获取热点分类,并按热点分类的排序字段进行排序
	public ArrayList<CategoryEntity> getImportantCategories() {
		ArrayList<CategoryEntity> categories = new ArrayList<>();
		// Hot categories come back in ascending importantOrder.
		Cursor cursor = database.query("LawCategoryModel", null,
				"important=?", new String[]{"1"}, null, null, "importantOrder");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CategoryEntity categoryEntity = new CategoryEntity();
				categoryEntity.setId(cursor.getString(cursor.getColumnIndex("cateID")));
				categoryEntity.setName(cursor.getString(cursor.getColumnIndex("cateName")));
				categoryEntity.setImportant(cursor.getInt(cursor.getColumnIndex("important")));
				categoryEntity.setImportantOrder(cursor.getInt(cursor.getColumnIndex("importantOrder")));
				categoryEntity.setCommonOrder(cursor.getInt(cursor.getColumnIndex("commonOrder")));
				categoryEntity.setPid(cursor.getString(cursor.getColumnIndex("parentCateID")));
				categoryEntity.setColumnId(cursor.getString(cursor.getColumnIndex("columnId")));
				categoryEntity.setColumnLevel(cursor.getString(cursor.getColumnIndex("columnLevel")));
				categories.add(categoryEntity);
			}
			cursor.close();
		} else {
			return null;
		}
		// The "-1" all entry is added at index 0 after the loop, so it leads the list regardless
		// of importantOrder and is there even when no category is marked important.
		categories.add(0, new CategoryEntity("-1", "所有"));
		return categories;
	}

	//获取中央税收法规分类列表
	public ArrayList<CategoryEntity> getSubCategories() {
		ArrayList<CategoryEntity> categories = new ArrayList<>();
		// The root id is resolved on every call, so each call also runs a CategoryDao query.
		String parentCateId = loadRootCategoryId();
		Cursor cursor = database.query("LawCategoryModel", null,
				"parentCateID=?", new String[]{parentCateId}, null, null, "commonOrder");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CategoryEntity categoryEntity = new CategoryEntity();
				categoryEntity.setId(cursor.getString(cursor.getColumnIndex("cateID")));
				categoryEntity.setName(cursor.getString(cursor.getColumnIndex("cateName")));
				categoryEntity.setImportant(cursor.getInt(cursor.getColumnIndex("important")));
				categoryEntity.setImportantOrder(cursor.getInt(cursor.getColumnIndex("importantOrder")));
				categoryEntity.setCommonOrder(cursor.getInt(cursor.getColumnIndex("commonOrder")));
				categoryEntity.setPid(cursor.getString(cursor.getColumnIndex("parentCateID")));
				categoryEntity.setColumnId(cursor.getString(cursor.getColumnIndex("columnId")));
				categoryEntity.setColumnLevel(cursor.getString(cursor.getColumnIndex("columnLevel")));
				categories.add(categoryEntity);
				// Only the first six children are kept.
				if (categories.size() >= 6) {
					break;
				}
			}
			cursor.close();
		} else {
			return null;
		}
		return categories;
	}

	//查询“中央税收法规”分类的id
	private String loadRootCategoryId() {
		// The fully qualified name is needed because the category package's CategoryEntity shares
		// its simple name with the search model class imported here. CategoryDao finds the
		// categories whose cateName equals the given name.
		List<com.obdera.chinaacc.bank.caishui.category.model.CategoryEntity> categories = new CategoryDao(context).queryCategories(
				"cateName", "中央税收法规");

		if (categories.size() != 0) {
			// Takes the first match's id, turned into a String by concatenation; with no match the
			// value cached by an earlier call is returned.
			rootCategoryId = "" + categories.get(0).getCateId();
		}

		return rootCategoryId;
	}

	//根据分类id获取分类
	public CategoryEntity getCategoryById(String cateId) {
		CategoryEntity categoryEntity = null;
		// SQLite column names are case-insensitive, so cateId in the WHERE clause matches the
		// cateID column read below.
		Cursor cursor = database.query("LawCategoryModel", null, "cateId=?",
				new String[]{cateId}, null, null, null);
		if (cursor != null) {
			// Only the first matching row is used; with no row the method returns null.
			if (cursor.moveToNext()) {
				categoryEntity = new CategoryEntity();
				categoryEntity.setId(cursor.getString(cursor.getColumnIndex("cateID")));
				categoryEntity.setCommonOrder(cursor.getInt(cursor.getColumnIndex("commonOrder")));
				categoryEntity.setImportant(cursor.getInt(cursor.getColumnIndex("important")));
				categoryEntity.setName(cursor.getString(cursor.getColumnIndex("cateName")));
				categoryEntity.setImportantOrder(cursor.getInt(cursor.getColumnIndex("importantOrder")));
				categoryEntity.setColumnId(cursor.getString(cursor.getColumnIndex("columnId")));
				categoryEntity.setColumnLevel(cursor.getString(cursor.getColumnIndex("columnLevel")));
				categoryEntity.setPid(cursor.getString(cursor.getColumnIndex("parentCateID")));
			}
			cursor.close();
		}
		return categoryEntity;
	}

	//获取所有机构分类
	public ArrayList<OrgOption> getOrganizations() {
		ArrayList<OrgOption> organizations = new ArrayList<>();
		// Reads every organization row with no ORDER BY, so the order is whatever SQLite returns.
		Cursor cursor = database.query("LawOrganizationModel", null, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				OrgOption option = new OrgOption();
				option.setOrgId(cursor.getString(cursor.getColumnIndex("orgID")));
				option.setOrgName(cursor.getString(cursor.getColumnIndex("orgName")));
				organizations.add(option);
			}
			cursor.close();
		} else {
			return null;
		}
		// The "-1" all option goes first, as in getImportantCategories.
		organizations.add(0, new OrgOption("-1", "所有"));
		return organizations;
	}

	//根据地区名称查询地区ID
	public String getProvinceId(String province) {
		// "0" is returned when no region has the given name.
		String id = "0";
		// Looks up by exact provinceName; if several rows match, only the first row's provinceID
		// is used.
		Cursor cursor = database.query("LawRegionModel", new String[]{"provinceID"},
				"provinceName=?", new String[]{province}, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			id = cursor.getString(0);
		}
		cursor.close();
		return id;
	}

}
