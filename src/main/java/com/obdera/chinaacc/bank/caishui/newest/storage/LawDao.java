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
			String sql = "insert into LatestLawModel(lawType,sx,lawID,bbdate,area,source,sxdate,gxdate,wenhao,filePath,zxdate,sort,title,name) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			String[] bindArgs = new String[] { 
					law.getNote(), 
					law.getRegion(), 
					law.getTitle(), 
					law.getEffectiveDate(), 
					law.getContent(), 
					law.getCategory(), 
					law.getAuthor(), 
					law.getLegalBasis(), 
					law.getDocNumber(), 
					law.getSummary(),
					law.getKeywords(),
					law.getRemark(),
					law.getSource(),
					law.getAttachment()
			};
			database.execSQL(sql, bindArgs);
			return true;
		}
		return false;
	}
	
	/**
	 * 获取某个类别的所有法规
	 */
	public ArrayList<LawDetail> queryLawsByType(String lawType){
		ArrayList<LawDetail> result = null;
		
		String sql = "select * from LatestLawModel where lawType = ?";
		ArrayList<LawDetail> laws = new ArrayList<LawDetail>();
		
		Cursor cursor = database.rawQuery(sql, new String[] { lawType });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				LawDetail law = new LawDetail();
				law.setNote(cursor.getString(cursor.getColumnIndex("lawType")));
				law.setRegion(cursor.getString(cursor.getColumnIndex("sx")));
				law.setEffectiveDate(cursor.getString(cursor.getColumnIndex("bbdate")));
				law.setContent(cursor.getString(cursor.getColumnIndex("area")));
				law.setCategory(cursor.getString(cursor.getColumnIndex("source")));
				law.setAuthor(cursor.getString(cursor.getColumnIndex("sxdate")));
				law.setLegalBasis(cursor.getString(cursor.getColumnIndex("gxdate")));
				law.setDocNumber(cursor.getString(cursor.getColumnIndex("wenhao")));
				law.setSummary(cursor.getString(cursor.getColumnIndex("filePath")));
				law.setKeywords(cursor.getString(cursor.getColumnIndex("zxdate")));
				law.setRemark(cursor.getString(cursor.getColumnIndex("sort")));
				law.setTitle(cursor.getString(cursor.getColumnIndex("lawID")));
				law.setSource(cursor.getString(cursor.getColumnIndex("title")));
				law.setAttachment(cursor.getString(cursor.getColumnIndex("name")));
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
				LawDetail law = new LawDetail();
				law.setRegion(cursor.getString(cursor.getColumnIndex("sx")));
				law.setEffectiveDate(cursor.getString(cursor.getColumnIndex("bbdate")));
				law.setContent(cursor.getString(cursor.getColumnIndex("area")));
				law.setCategory(cursor.getString(cursor.getColumnIndex("source")));
				law.setAuthor(cursor.getString(cursor.getColumnIndex("sxdate")));
				law.setLegalBasis(cursor.getString(cursor.getColumnIndex("gxdate")));
				law.setDocNumber(cursor.getString(cursor.getColumnIndex("wenhao")));
				law.setSummary(cursor.getString(cursor.getColumnIndex("filePath")));
				law.setKeywords(cursor.getString(cursor.getColumnIndex("zxdate")));
				law.setRemark(cursor.getString(cursor.getColumnIndex("sort")));
				law.setTitle(cursor.getString(cursor.getColumnIndex("lawID")));
				law.setSource(cursor.getString(cursor.getColumnIndex("title")));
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
		String sql = "delete from LatestLawModel";
		database.execSQL(sql);
	}
}
