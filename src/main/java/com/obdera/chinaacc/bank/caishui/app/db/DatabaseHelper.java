/*
 * Singleton SQLiteOpenHelper for LawRegulation.db at schema version 1. getInstance creates the
 * helper on first use, and getDatabase opens the writable database once and caches it for callers
 * such as LocalDataStore. When the file is new, onCreate builds a version table plus twelve model
 * tables. onUpgrade is empty, so raising the version changes no schema.
 */
package com.obdera.chinaacc.bank.caishui.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The shared instance keeps the context of the first caller only.
     */
    private static DatabaseHelper instance = null;
    private SQLiteDatabase writableDatabase = null;
    private SQLiteDatabase spareDatabase;
    private Context context;
    private String tag = "DBOpenHelper";

    private DatabaseHelper(Context context) {
        // The version passed here decides when Android calls onUpgrade on an existing database
        // file.
        super(context, "LawRegulation.db", null, 1);
        this.spareDatabase = null;
    }

    /**
     * Not synchronized. After the first call, the context argument is ignored and the existing
     * instance is returned.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
            instance.context = context;
        }
        return instance;
    }

    // Opens the writable database once and caches it.
    public SQLiteDatabase getDatabase() {
        // The first call may create the file and run onCreate, so it does disk work. Later calls
        // return the same cached object.
        if (this.writableDatabase == null && instance != null) {
            this.writableDatabase = instance.getWritableDatabase();
        }
        return this.writableDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This is the only table created without "if not exists". That is harmless because
        // onCreate runs only for a new database file.
        db.execSQL("CREATE TABLE UPDATE_TABLE(_id INTEGER PRIMARY KEY AUTOINCREMENT, version NUMERIC)");
        createLatestLawTable(db);
        createSearchHistoryTable(db);
        createCategoryTable(db);
        createFavoriteTable(db);
        createUserTable(db);
        createBannerTable(db);
        createOrganizationTable(db);
        createRegionTable(db);
        createCategoryHistoryTable(db);
        createMoreAppTable(db);
        createRecentAreaTable(db);
        createDownloadTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void createLatestLawTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists LatestLawModel(_id INTEGER PRIMARY KEY AUTOINCREMENT,lawType TEXT,sx INTEGER,lawID TEXT,bbdate TEXT,area TEXT,source TEXT,sxdate TEXT,gxdate TEXT,wenhao TEXT,filePath TEXT,zxdate TEXT,sort TEXT,title TEXT,name TEXT)");
    }

    private void createBannerTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists BannerModel(_id INTEGER PRIMARY KEY AUTOINCREMENT,linkUrl text,imgUrl text,bannerID text)");
    }

    private void createSearchHistoryTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists LawSearchHistoryModel(_id INTEGER PRIMARY KEY AUTOINCREMENT,area text,wenhao text,endDate text,startDate text,keyword text,orgnization text,orgId text,cateId text,searchType text,searchDate INTEGER)");
    }

    private void createCategoryTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists LawCategoryModel(_id INTEGER PRIMARY KEY AUTOINCREMENT,cateID text,commonOrder integer,important integer,cateName text,importantOrder integer,columnId text,columnLevel text,parentCateID text)");
    }

    private void createFavoriteTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists LawFavoriteModel(_id INTEGER PRIMARY KEY AUTOINCREMENT,lawID text,sort text,title text,wenhao text,piwen text,bbdate text,newuser text,filePath text,area text,sx integer,sxdate text,zxdate text,uptime text,userID text)");
    }

    private void createUserTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists UserModel(_id INTEGER PRIMARY KEY AUTOINCREMENT,userID text,pass text,realName text,faceUrl text,phone text,userName text,lastLoginTime text,email text,sid text)");
    }

    private void createOrganizationTable(SQLiteDatabase db) {
        // orgID has no unique constraint, so each saveOrganization call adds a row.
        db.execSQL("create table if not exists LawOrganizationModel(_id INTEGER PRIMARY KEY AUTOINCREMENT,orgID text,orgName text)");
    }

    private void createRegionTable(SQLiteDatabase db) {
        // provinceID is text, so LocalDataStore binds ids as strings and converts them back with
        // getInt.
        db.execSQL("create table if not exists LawRegionModel(_id INTEGER PRIMARY KEY AUTOINCREMENT,provinceEname text,provinceID text,provinceName text)");
    }

    private void createCategoryHistoryTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists LawCategoryHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT,cateName text,cateID text,cateDate text,columnId text,columnLevel text)");
    }

    private void createMoreAppTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists LawMoreApp(_id INTEGER PRIMARY KEY AUTOINCREMENT,appId text,packageName text,appName text,appNameRecommend text,platForm text,siteName text,downloadLink text,appUrl text,orderShow text)");
    }

    private void createRecentAreaTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists RecentlyChoiceArea(_id INTEGER PRIMARY KEY AUTOINCREMENT, areaId text, areaName text, choiceDate text)");
    }

    private void createDownloadTable(SQLiteDatabase db) {
        // lawID is not unique at the schema level. LocalDataStore.saveDownload checks for an
        // existing row before inserting instead.
        db.execSQL("create table if not exists DownLoadModel(_id INTEGER PRIMARY KEY AUTOINCREMENT,lawID text, filePath text, downPath text)");
    }
}
