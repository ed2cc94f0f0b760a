/*
 * Records recently viewed law categories in the SQLite table LawCategoryHistory, sharing the
 * database handle from DatabaseHelper. Entries are inserted, or overwritten by cateID.
 * loadHistories returns the entries with the highest cateDate for display, and hasHistory only
 * reports whether any entry exists.
 */
package com.obdera.chinaacc.bank.caishui.category.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.bank.caishui.app.db.DatabaseHelper;
import com.obdera.chinaacc.bank.caishui.category.model.CategoryHistoryEntity;

import java.util.ArrayList;
import java.util.List;

/** 法规分类查询记录数据接口
 */
public class CategoryHistoryDao {
    /**
     * 数据库管理上下文对象
     */
    private Context          context;
    /**
     * 数据库管理对象
     */
    private SQLiteDatabase   database;


    public CategoryHistoryDao(Context context) {
        this.context = context;
        this.database = DatabaseHelper.getInstance(context).getDatabase();
    }


    /**
     * 查询是否有分类历史记录
     *
     * @return true已近近期分类查询记录<br>
     *         false未浏览过近期分类
     */
    public boolean hasHistory() {
        int count = 0;
        Cursor cursor;
        boolean hasRows = false;
        try {
            // A closed handle is fetched again and kept in the field; any exception below counts
            // as no history.
            if (!database.isOpen()) {
                database = DatabaseHelper.getInstance(context).getDatabase();
            }
            cursor = database.rawQuery("select * from LawCategoryHistory", null);
            if(cursor==null){
                return hasRows;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return hasRows;
        }
        count = cursor.getCount();
        if (count > 0) {
            hasRows = true;
        }
        cursor.close();
        return hasRows;
    }


    /**
     * 保存最近查询的法规分类
     *
     * @param historyEntity
     *         代表分类查询记录的实体对象
     */
    public void saveHistory(CategoryHistoryEntity historyEntity) {
        if (historyEntity != null) {
            // Values are bound as objects in the column order of the insert below, so the order
            // here must match that list.
            Object[] params = new Object[] { historyEntity.getCateName(), historyEntity.getCateId(),
                    historyEntity.getCateDate(), historyEntity.getColumnId(), historyEntity.getColumnLevel() };
            String sql = "insert into LawCategoryHistory(cateName,cateID,cateDate,columnId,columnLevel) values(?,?,?,?,?)";
            database.execSQL(sql, params);
        }
    }


    /**
     * 读取最近查询的历史记录
     *
     * @return 历史记录集合
     */
    public List<CategoryHistoryEntity> loadHistories() {
        List<CategoryHistoryEntity> historys = new ArrayList<CategoryHistoryEntity>();
        // Rows come back with the largest cateDate first, so the entries kept by the cap below are
        // the ones with the highest cateDate.
        Cursor cursor = database.rawQuery("select * from LawCategoryHistory order by cateDate desc", null);
        while (cursor.moveToNext()) {
            // The check runs before each add, so the list stops at four entries: sizes 0 to 3 let
            // a row in, and the fifth row sees size 4 and ends the loop.
            if (historys.size() > 3) {
                break;
            }
            CategoryHistoryEntity entity = new CategoryHistoryEntity();
            // cateID and columnId are read with getInt and turned into strings because the entity
            // keeps every field as a String.
            entity.setCateId(String.valueOf(cursor.getInt(cursor.getColumnIndex("cateID"))));
            entity.setCateName(cursor.getString(cursor.getColumnIndex("cateName")));
            entity.setColumnId(String.valueOf(cursor.getInt(cursor.getColumnIndex("columnId"))));
            entity.setCateDate(cursor.getString(cursor.getColumnIndex("cateDate")));
            entity.setColumnLevel(cursor.getString(cursor.getColumnIndex("columnLevel")));
            historys.add(entity);
        }
        cursor.close();
        return historys;
    }


    /**
     * 更新最近分类查询记录
     *
     * @param historyEntity
     *         代表分类查询记录的实体对象
     * @return 更新数据条数
     */
    public int updateHistory(CategoryHistoryEntity historyEntity) {
        // Matches on cateID only, so every history row for that category takes the new date and
        // fields; a return of 0 means the category has no history row yet.
        String whereClause = "cateID = ?";
        String[] whereArgs = { String.valueOf(historyEntity.getCateId()) };
        ContentValues values = new ContentValues();
        values.put("cateID", historyEntity.getCateId());
        values.put("cateDate", historyEntity.getCateDate());
        values.put("cateName", historyEntity.getCateName());
        values.put("columnId", historyEntity.getColumnId());
        values.put("columnLevel", historyEntity.getColumnLevel());
        return database.update("LawCategoryHistory", values, whereClause, whereArgs);
    }
}
