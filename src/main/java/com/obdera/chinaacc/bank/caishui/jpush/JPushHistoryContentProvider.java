/*
 * Exposes the "jpush_history" SQLite table through one content URI, backed by a helper built in
 * onCreate. query, insert, update and delete act only when the request URI equals CONTENT_URI
 * exactly: any other URI gets null or 0 back and the table is not touched. Deletes and updates
 * that change rows notify observers of CONTENT_URI, and inserts notify the new row's URI. A query
 * with no selection is narrowed to rows whose package column matches this app's package name.
 */
package com.obdera.chinaacc.bank.caishui.jpush;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obdera.frame.jpush.ui.JPushHistoryDbHelper;

/**
 * @描述：极光推送消息历史内容提供者
 */
public class JPushHistoryContentProvider extends ContentProvider {
	/** 推送消息历史数据库帮助类 */
	private JPushHistoryDbHelper dbHelper;
	/** 数据库版本 */
	private int dbVersion = 2;
	/** 内容提供者uri */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.obdera.chinaacc.bank.caishui.jpush.history");

	/**
	 * 初始化数据库帮助类
	 */
	@Override
	public boolean onCreate() {
		// dbVersion is handed to the helper here, so the helper exists before any query, insert,
		// update or delete call reaches it.
		dbHelper = new JPushHistoryDbHelper(getContext(), dbVersion);
		return true;
	}

	/**
	 * 删除表中一条或多条消息
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int affect = 0;
		if (CONTENT_URI.equals(uri)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			affect = db.delete("jpush_history", selection, selectionArgs);
			if (affect > 0) {
				getContext().getContentResolver().notifyChange(CONTENT_URI,
						null);
			}
		}
		return affect;
	}

	@Override
	public String getType(Uri uri) {
		// The same directory MIME type is returned for any URI, including the row URIs that insert
		// builds.
		return "vnd.android.cursor.dir/jpush";
	}

	/**
	 * 向表中插入一条数据
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri newUri = null;
		if (CONTENT_URI.equals(uri)) {
			// Defaults are filled only for missing keys, so caller values always win. date gets
			// the current time in milliseconds, package gets this app's name and state gets false.
			// The caller's ContentValues object is changed in place.
			if (!values.containsKey("date")) {
				values.put("date", System.currentTimeMillis());
			}
			if (!values.containsKey("package")) {
				values.put("package", getContext().getPackageName());
			}
			if (!values.containsKey("state")) {
				values.put("state", false);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// SQLiteDatabase.insert returns -1 on failure. That value is turned into an exception
			// below, so no notification is sent for a failed insert.
			long rowId = db.insert("jpush_history", "query", values);
			if (rowId > 0) {
				// For example, row 5 becomes CONTENT_URI followed by "/5".
				newUri = Uri.withAppendedPath(CONTENT_URI, String.valueOf(rowId));
			}
			if (rowId < 0) {
				throw new IllegalArgumentException("Unknown Uri");
			}
			getContext().getContentResolver().notifyChange(newUri, null);
		}
		return newUri;
	}

	/**
	 * 查询数据，未指定条件时只查询本应用的消息
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = null;
		if (CONTENT_URI.equals(uri)) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Only a null selection gets the package filter. Any non-null selection, even one that
			// matches everything, can return rows stored for other packages.
			if (selection == null) {
				selection = "package=?";
				selectionArgs = new String[] { getContext().getPackageName() };
			}
			cursor = db.query("jpush_history", projection, selection, selectionArgs, null, null,
					sortOrder);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int affect = 0;
		if (CONTENT_URI.equals(uri)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			affect = db.update("jpush_history", values, selection,
					selectionArgs);
			if (affect > 0) {
				getContext().getContentResolver().notifyChange(CONTENT_URI,
						null);
			}
		}
		return affect;
	}

}
