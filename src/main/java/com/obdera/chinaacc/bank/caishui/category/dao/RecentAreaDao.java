/*
 * Keeps recently chosen areas in the SQLite table RecentlyChoiceArea, using the database handle
 * from DatabaseHelper. Areas are inserted or overwritten by name. They are read back with the
 * largest choiceDate first, and the read is capped at four entries.
 */
package com.obdera.chinaacc.bank.caishui.category.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.bank.caishui.app.db.DatabaseHelper;
import com.obdera.chinaacc.bank.caishui.category.model.ChoiceAreaEntity;

import java.util.ArrayList;
import java.util.List;

/** 近期查询地区数据接口
 */
public class RecentAreaDao {
    /**
     * 数据库管理上下文对象
     */
    private Context context;
    /**
     * 数据库管理对象
     */
    private SQLiteDatabase database;


    public RecentAreaDao(Context context) {
        this.context = context;
        this.database = DatabaseHelper.getInstance(context).getDatabase();
    }


    /**
     * 保存最近查询过的地区
     *
     * @param entity
     *         分类查询的地区实体
     */
    public void saveArea(ChoiceAreaEntity entity) {
        if (entity != null) {
            // Bound in the same order as the insert's column list: id, name, date.
            Object[] params = new Object[] { entity.getAreaId(), entity.getAreaName(), entity.getChoiceDate() };
            String sql = "insert into RecentlyChoiceArea (areaId, areaName, choiceDate) values(?,?,?)";
            database.execSQL(sql, params);
        }
    }


    /**
     * 读取最近查询的历史记录
     *
     * @return 历史记录集合
     */
    public List<ChoiceAreaEntity> loadRecentAreas() {
        List<ChoiceAreaEntity> entityList = new ArrayList<ChoiceAreaEntity>();
        Cursor cursor = database.rawQuery("select * from RecentlyChoiceArea order by choiceDate desc", null);
        while (cursor.moveToNext()) {
            // Checked before adding, so at most four areas return: the fifth row finds size 4 and
            // stops the loop.
            if (entityList.size() > 3) {
                break;
            }
            ChoiceAreaEntity entity = new ChoiceAreaEntity();
            // choiceDate and areaId are read with getInt and turned into strings for the entity's
            // String fields.
            entity.setChoiceDate(String.valueOf(cursor.getInt(cursor.getColumnIndex("choiceDate"))));
            entity.setAreaName(cursor.getString(cursor.getColumnIndex("areaName")));
            entity.setAreaId(String.valueOf(cursor.getInt(cursor.getColumnIndex("areaId"))));
            entityList.add(entity);
        }
        cursor.close();
        return entityList;
    }


    /**
     * 更新最近分类查询记录
     *
     * @param entity
     *         代表分类查询记录的实体对象
     * @return 更新数据条数
     */
    public int updateArea(ChoiceAreaEntity entity) {
        // Rows are matched by areaName rather than areaId, so choosing an area with a stored name
        // refreshes its id and date; 0 means the name is not stored yet.
        String whereClause = "areaName = ?";
        String[] whereArgs = { entity.getAreaName() };
        ContentValues values = new ContentValues();
        values.put("areaId", entity.getAreaId());
        values.put("areaName", entity.getAreaName());
        values.put("choiceDate", entity.getChoiceDate());
        return database.update("RecentlyChoiceArea", values, whereClause, whereArgs);
    }
}
