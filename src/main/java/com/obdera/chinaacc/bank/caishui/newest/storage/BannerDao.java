/*
 * Caches banners in the BannerModel table of the shared database from DatabaseHelper. The handle
 * is taken once in the constructor. Rows are inserted one per call, read back all at once, or
 * deleted all at once. insertBanner does not check for duplicates, so inserting the same set again
 * without clearBanners adds a second copy of every row.
 */
package com.obdera.chinaacc.bank.caishui.newest.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.bank.caishui.app.db.DatabaseHelper;
import com.obdera.chinaacc.bank.caishui.newest.banner.BannerItem;

import java.util.ArrayList;

/** 
* @说明：缓存banner，增加、查询、删除。起到读缓存的作用
*
*/
public class BannerDao {
	Context context;
	private SQLiteDatabase database;
	
	public BannerDao(Context context) {
		this.context = context;
		this.database = DatabaseHelper.getInstance(context).getDatabase();
	}
	
	/**
	 * 插入banner条目
	 */
	public void insertBanner(BannerItem banner){
		if (banner != null) {
			String sql = "insert into BannerModel(linkUrl,imgUrl,bannerID) values (?,?,?)";
			// The bind order must match the column list in sql. The id is concatenated with "" so
			// that it is bound as text.
			String[] bindArgs = new String[] {
					banner.getLinkUrl(), 
					banner.getImgUrl(), 
					banner.getBannerId()+""
			};
			database.execSQL(sql, bindArgs);
		}
	}

	
	/**
	 * 查询banner条目
	 */
	public ArrayList<BannerItem> queryBanners(){
		ArrayList<BannerItem> result = null;
		
		String sql = "select * from BannerModel";
		ArrayList<BannerItem> banners = new ArrayList<BannerItem>();
		
		Cursor cursor = database.rawQuery(sql, null);
		// result stays null only when rawQuery returns null. An empty table gives an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BannerItem banner = new BannerItem();
				// Columns are found by name, so the column order of select * does not matter.
				banner.setBannerId(cursor.getString(cursor.getColumnIndex("bannerID")));
				banner.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
				banner.setLinkUrl(cursor.getString(cursor.getColumnIndex("linkUrl")));
				banners.add(banner);
			}
			cursor.close();
			result = banners;
		}
		return result;
	}
	
	/**
	 * 清空banner
	 */
	public void clearBanners(){
		String sql = "delete from BannerModel";
		database.execSQL(sql);
	}
}
