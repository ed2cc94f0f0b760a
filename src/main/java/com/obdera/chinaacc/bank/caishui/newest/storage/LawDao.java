/*
 * Caches LawDetail objects in the LatestLawModel table of the shared DatabaseHelper database.
 * insertLaw maps fourteen getters to columns, several under other names: bbdate holds publishDate,
 * source holds newUser, gxdate holds updateTime, wenhao holds docNumber and name holds columnName.
 * Both queries filter by lawType and map those columns back. The summary query leaves lawType and
 * columnName unset. clearLaws deletes every cached law of every type.
 */
package com.obdera.chinaacc.bank.caishui.newest.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.bank.caishui.app.db.DatabaseHelper;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;

import java.util.ArrayList;

/** 
* @说明：最新法规数据库操作类 
*
*/
public class LawDao {
	/**
	 * The field is static but assigned in the constructor, so each new LawDao replaces the handle
	 * that all instances share.
	 */
	private static SQLiteDatabase database;
	Context context;

	public LawDao(Context context) {
		this.context = context;
		this.database = DatabaseHelper.getInstance(context).getDatabase();
	}
	
	/**
	 * 插入单个法规
	 */
	public boolean insertLaw(LawDetail law){
		if (law != null) {
			// Placeholders bind by position: the fourth ? fills bbdate from getPublishDate() and
			// the sixth fills source from getNewUser(). Keep the column list and the bindArgs
			// array in the same order.
			String sql = "insert into LatestLawModel(lawType,sx,lawID,bbdate,area,source,sxdate,gxdate,wenhao,filePath,zxdate,sort,title,name) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			String[] bindArgs = new String[] { 
					law.getLawType(), 
					law.getSx(), 
					law.getLawId(), 
					law.getPublishDate(), 
					law.getArea(), 
					law.getNewUser(), 
					law.getSxDate(), 
					law.getUpdateTime(), 
					law.getDocNumber(), 
					law.getFilePath(),
					law.getZxDate(),
					law.getSort(),
					law.getTitle(),
					law.getColumnName()
			};
			database.execSQL(sql, bindArgs);
			// true means only that law was not null. A failed statement throws SQLException from
			// execSQL instead of returning false.
			return true;
		}
		return false;
	}
	
	/**
	 * 获取某个类别的所有法规
	 */
	public ArrayList<LawDetail> queryLawsByType(String lawType){
		ArrayList<LawDetail> result = null;
		
		// lawType is bound as a string and compared as stored, for example "1".
		String sql = "select * from LatestLawModel where lawType = ?";
		ArrayList<LawDetail> laws = new ArrayList<LawDetail>();
		
		Cursor cursor = database.rawQuery(sql, new String[] { lawType });
		// result stays null only when rawQuery returns null. No matching rows gives an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				LawDetail law = new LawDetail();
				// Each setter takes the column that insertLaw wrote from the matching getter, so
				// an insert followed by this query gives back the same fields.
				law.setLawType(cursor.getString(cursor.getColumnIndex("lawType")));
				law.setSx(cursor.getString(cursor.getColumnIndex("sx")));
				law.setPublishDate(cursor.getString(cursor.getColumnIndex("bbdate")));
				law.setArea(cursor.getString(cursor.getColumnIndex("area")));
				law.setNewUser(cursor.getString(cursor.getColumnIndex("source")));
				law.setSxDate(cursor.getString(cursor.getColumnIndex("sxdate")));
				law.setUpdateTime(cursor.getString(cursor.getColumnIndex("gxdate")));
				law.setDocNumber(cursor.getString(cursor.getColumnIndex("wenhao")));
				law.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
				law.setZxDate(cursor.getString(cursor.getColumnIndex("zxdate")));
				law.setSort(cursor.getString(cursor.getColumnIndex("sort")));
				law.setLawId(cursor.getString(cursor.getColumnIndex("lawID")));
				law.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				law.setColumnName(cursor.getString(cursor.getColumnIndex("name")));
				laws.add(law);
			}
			cursor.close();
			result = laws;
		}
		return result;
	}
	
	/**
	 * 获取某个类别的法规，不读取类别和name字段
	 */
	public ArrayList<LawDetail> queryLawSummariesByType(String lawType){
		ArrayList<LawDetail> result = null;
		
		String sql = "select * from LatestLawModel where lawType = ?";
		ArrayList<LawDetail> laws = new ArrayList<LawDetail>();
		
		Cursor cursor = database.rawQuery(sql, new String[] { lawType });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The lawType and name columns are skipped here, so those two fields keep whatever
				// a new LawDetail starts with.
				LawDetail law = new LawDetail();
				law.setSx(cursor.getString(cursor.getColumnIndex("sx")));
				law.setPublishDate(cursor.getString(cursor.getColumnIndex("bbdate")));
				law.setArea(cursor.getString(cursor.getColumnIndex("area")));
				law.setNewUser(cursor.getString(cursor.getColumnIndex("source")));
				law.setSxDate(cursor.getString(cursor.getColumnIndex("sxdate")));
				law.setUpdateTime(cursor.getString(cursor.getColumnIndex("gxdate")));
				law.setDocNumber(cursor.getString(cursor.getColumnIndex("wenhao")));
				law.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
				law.setZxDate(cursor.getString(cursor.getColumnIndex("zxdate")));
				law.setSort(cursor.getString(cursor.getColumnIndex("sort")));
				law.setLawId(cursor.getString(cursor.getColumnIndex("lawID")));
				law.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				laws.add(law);
			}
			cursor.close();
			result = laws;
		}
		return result;
	}
	
	/**
	 * 清除所有法规缓存
	 */
	public void clearLaws(){
		// This removes laws of every lawType at once, not just one category.
		String sql = "delete from LatestLawModel";
		database.execSQL(sql);
	}
}
