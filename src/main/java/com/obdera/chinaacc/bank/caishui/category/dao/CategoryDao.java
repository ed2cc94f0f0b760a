/*
 * Keeps law categories in the local SQLite table LawCategoryModel through the database handle that
 * DatabaseHelper gives out. Rows go in by a plain insert or by an update keyed on cateID. The
 * update's row count lets a caller fall back to the insert, which is how CategoryListLoader
 * refreshes the table after each download. Reads turn cursor rows back into CategoryEntity
 * objects, and an existence check reports whether any category is stored.
 */
package com.obdera.chinaacc.bank.caishui.category.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.bank.caishui.app.db.DatabaseHelper;
import com.obdera.chinaacc.bank.caishui.category.model.CategoryEntity;
import com.obdera.frame.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/** 法规分类数据接口
 */
public class CategoryDao {

    /**
     * 数据库管理上下文对象
     */
    private Context          context;
    /**
     * 数据库管理对象
     */
    private SQLiteDatabase   database;


    /**
     * The handle is fetched once here; only hasCategories checks later whether it is still open.
     */
    public CategoryDao(Context context) {
        this.context = context;
        this.database = DatabaseHelper.getInstance(context).getDatabase();
    }


    /**
     * 查询本地是否已有法规分类数据
     * */
    public boolean hasCategories() {
        int count = 0;
        Cursor cursor;
        boolean hasRows = false;
        try {
            // A handle closed since construction is replaced, and the new one is kept in the field
            // for later calls.
            if (!database.isOpen()) {
                database = DatabaseHelper.getInstance(context).getDatabase();
            }
            cursor = database.rawQuery("select * from LawCategoryModel", null);
            if(cursor==null){
                return hasRows;
            }
        } catch (Exception e) {
            // Any failure opening or querying is reported as no data.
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
     * 保存法规分类类目
     *
     * @param entity
     * 分类实体对象
     */
    public void saveCategory(CategoryEntity entity) {
        if (entity != null) {
            // Values are bound as strings in the column order of the insert below, so the int
            // fields go through String.valueOf.
            String[] params = new String[] { String.valueOf(entity.getCateId()), entity.getCateName(),
                    String.valueOf(entity.getParentCateId()), String.valueOf(entity.getImportant()),
                    entity.getImportantOrder(), entity.getCommonOrder(), String.valueOf(entity.getColumnId()),
                    String.valueOf(entity.getColumnLevel()) };
            String sql = "insert into LawCategoryModel(cateId,cateName,parentCateId,important,importantOrder,commonOrder,columnId,columnLevel) values (?,?,?,?,?,?,?,?)";
            database.execSQL(sql, params);
        }
    }


    /**
     * 查询本地数据库法规分类
     *
     * @param column
     *         查找列的类型
     * @param value
     *         查找相应的值
     * @return 法规分类类目实体集合
     */
    public List<CategoryEntity> queryCategories(String column, String value) {
        List<CategoryEntity> categoryList = new ArrayList<CategoryEntity>();

        // Only the value is bound; the column name becomes part of the SQL text.
        String sql = "select * from LawCategoryModel where " + column + " like ?";
        LogUtil.log("regulation", sql);
        // The trailing % makes a prefix match: column parentCateID with value 12 matches stored
        // values 12, 120 or 1234.
        Cursor cursor = database.rawQuery(sql, new String[] { value + "%" });
        while (cursor.moveToNext()) {
            CategoryEntity entity = new CategoryEntity();
            entity.setCateId(cursor.getInt(cursor.getColumnIndex("cateID")));
            entity.setCommonOrder(cursor.getString(cursor.getColumnIndex("commonOrder")));
            entity.setImportant(cursor.getInt(cursor.getColumnIndex("important")));
            entity.setCateName(cursor.getString(cursor.getColumnIndex("cateName")));
            entity.setImportantOrder(cursor.getString(cursor.getColumnIndex("importantOrder")));
            entity.setColumnId(cursor.getInt(cursor.getColumnIndex("columnId")));
            entity.setColumnLevel(cursor.getInt(cursor.getColumnIndex("columnLevel")));
            entity.setParentCateId(cursor.getInt(cursor.getColumnIndex("parentCateID")));
            categoryList.add(entity);
        }
        cursor.close();
        return categoryList;
    }


    /**
     * Overwrites every stored field of the row whose cateID equals the entity's id and returns the
     * number of rows changed; 0 means no such row, which is the cue for CategoryListLoader to call
     * saveCategory.
     */
    public int updateCategory(CategoryEntity entity) {
        String whereClause = "cateID = ?";
        String[] whereArgs = { String.valueOf(entity.getCateId()) };
        ContentValues values = new ContentValues();
        values.put("cateID", entity.getCateId());
        values.put("commonOrder", entity.getCommonOrder());
        values.put("important", entity.getImportant());
        values.put("cateName", entity.getCateName());
        values.put("importantOrder", entity.getImportantOrder());
        values.put("columnId", entity.getColumnId());
        values.put("columnLevel", entity.getColumnLevel());
        values.put("parentCateID", entity.getParentCateId());
        return database.update("LawCategoryModel", values, whereClause, whereArgs);
    }
}
