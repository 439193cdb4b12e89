/*
 * Opens the usage database at the given file path as version 1 and builds the counter table
 * through UsageDao.UsageTable.createTable when the file has no schema yet. onUpgrade is empty, so
 * raising the version leaves the table unchanged.
 */
package com.evretec.smartposapi.device.usagerecord;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UsageDbHelper extends SQLiteOpenHelper {

    public UsageDbHelper(Context context, String name) {
        this(context, name, null, 1);
    }

    public UsageDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        UsageDao.UsageTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
