/* Stand-in for the outside push library's history database: SQLite table jpush_history with _id,
 * date, package, state, query and the message's title, content and url. */
package com.obdera.frame.jpush.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JPushHistoryDbHelper extends SQLiteOpenHelper {

    public JPushHistoryDbHelper(Context context, int version) {
        super(context, "jpush_history.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE jpush_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER,"
                + " package TEXT, state INTEGER, query TEXT, title TEXT, content TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS jpush_history");
        onCreate(db);
    }
}
