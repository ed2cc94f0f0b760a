/*
 * Reads and writes three tables of the shared SQLite database opened by DatabaseHelper: provinces
 * in LawRegionModel, organizations in LawOrganizationModel and download records in DownLoadModel.
 * The handle is fetched in the constructor and reused by every method; only hasRegions fetches it
 * again when it is closed. Lookups return an empty string or an empty list when nothing matches,
 * and the save methods do nothing for null input.
 */
package com.obdera.chinaacc.bank.caishui.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obdera.chinaacc.bank.caishui.app.db.DatabaseHelper;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.search.model.OrgOption;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;

public class LocalDataStore {
    private Context context;
    private SQLiteDatabase database;

    public LocalDataStore(Context context) {
        this.context = context;
        // Takes the helper's cached handle, so all stores built from the same helper share one
        // connection.
        this.database = DatabaseHelper.getInstance(context).getDatabase();
    }

    public boolean hasRegions() {
        boolean has = false;
        Cursor cursor;
        try {
            if (!this.database.isOpen()) {
                this.database = DatabaseHelper.getInstance(this.context).getDatabase();
            }
            // Any exception from opening or querying, such as a missing table, is printed and
            // yields false instead of propagating.
            cursor = this.database.rawQuery("select * from LawRegionModel", null);
            if (cursor == null) {
                return has;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return has;
        }
        // Any row at all counts as having regions; the row contents are not read.
        if (cursor.getCount() > 0) {
            has = true;
        }
        cursor.close();
        return has;
    }

    public String findProvinceId(String name) {
        String id = "";
        // An empty name skips the query and returns "".
        if (StringUtils.isNotEmpty(name)) {
            String sql = "select provinceID from LawRegionModel where provinceName = ?";
            Cursor cursor = this.database.rawQuery(sql, new String[]{name});
            // If several rows share the name, the value from the last row read is returned.
            while (cursor.moveToNext()) {
                id = cursor.getString(0);
            }
            cursor.close();
        }
        return id;
    }

    public ArrayList<Province> listProvinces() {
        ArrayList<Province> list = new ArrayList<>();
        // Rows are ordered by the provinceEname column; an empty table gives an empty list.
        Cursor cursor = this.database.rawQuery("select * from LawRegionModel order by provinceEname", null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Province province = new Province();
                // provinceID is a text column, and getInt converts the stored text to an int here.
                province.setProvinceId(cursor.getInt(cursor.getColumnIndex("provinceID")));
                province.setProvinceName(cursor.getString(cursor.getColumnIndex("provinceName")));
                province.setProvinceEname(cursor.getString(cursor.getColumnIndex("provinceEname")));
                list.add(province);
            }
        }
        cursor.close();
        return list;
    }

    public Boolean updateProvince(Province province) {
        String[] args = new String[3];
        args[0] = province.getProvinceName();
        args[1] = province.getProvinceEname();
        // The id is bound as a string to match the text provinceID column, so province 11 is bound
        // as "11".
        args[2] = String.valueOf(province.getProvinceId());
        SQLiteStatement statement = this.database.compileStatement("update  LawRegionModel set provinceName=?,provinceEname=? where provinceID=?");
        statement.bindAllArgsAsStrings(args);
        int updated = statement.executeUpdateDelete();
        statement.close();
        // True only when at least one row with this id was changed, so an unknown id returns
        // false.
        if (updated > 0) {
            return true;
        }
        return false;
    }

    // Updates an existing province row, otherwise inserts a new one.
    public void saveProvince(Province province) {
        if (province != null) {
            String[] selectionArgs = new String[1];
            selectionArgs[0] = String.valueOf(province.getProvinceId());
            // The row is looked up by id to choose between update and insert, which keeps one row
            // per id through this method.
            Cursor cursor = this.database.rawQuery("select * from LawRegionModel where provinceID=?", selectionArgs);
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            if (exists) {
                updateProvince(province);
                return;
            }
            // Arguments follow the insert's column list (English name, name, then id), which is a
            // different order from updateProvince.
            String[] args = new String[3];
            args[0] = province.getProvinceEname();
            args[1] = province.getProvinceName();
            args[2] = String.valueOf(province.getProvinceId());
            this.database.execSQL("insert into LawRegionModel(provinceEname,provinceName,provinceID) values (?,?,?)", args);
        }
    }

    public void saveOrganization(OrgOption organization) {
        if (organization != null) {
            ContentValues values = new ContentValues();
            // There is no check for an existing orgID, so saving the same organization twice
            // stores two rows.
            values.put("orgID", organization.getOrgId());
            values.put("orgName", organization.getOrgName());
            this.database.insert("LawOrganizationModel", null, values);
        }
    }

    // Records the download only if the law is not stored yet.
    public void saveDownload(LawDetail law, String downPath) {
        if (law != null) {
            String[] selectionArgs = new String[1];
            selectionArgs[0] = String.valueOf(law.getLawId());
            Cursor cursor = this.database.rawQuery("select * from DownLoadModel where lawID=?", selectionArgs);
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            if (!exists) {
                ContentValues values = new ContentValues();
                // The law's filePath is stored alongside the caller's downPath, and
                // findDownloadPath later returns that downPath by lawID.
                values.put("lawID", law.getLawId());
                values.put("filePath", law.getFilePath());
                values.put("downPath", downPath);
                this.database.insert("DownLoadModel", null, values);
            }
        }
    }

    /**
     * Returns the downPath stored for the law id, or "" when there is none. If several rows match,
     * the last one read wins.
     */
    public String findDownloadPath(String lawId) {
        String path = "";
        Cursor cursor = this.database.rawQuery("select downPath from DownLoadModel where lawID=?", new String[]{lawId});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndex("downPath"));
            }
        }
        cursor.close();
        return path;
    }
}
