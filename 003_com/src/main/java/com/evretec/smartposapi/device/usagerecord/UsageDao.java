/*
 * Stores named counters as rows of (packageName, number) in a single SQLite table inside a
 * database file on external storage. The constructor creates the directory and file if missing,
 * then opens the database through UsageDbHelper, whose onCreate builds the table via
 * UsageTable.createTable. Every insert, update, delete and single-row query selects rows by the
 * packageName column. The table puts no uniqueness rule on that column, so insertUsage can add a
 * second row under a name. Callers open one DAO per operation and must call close, which releases
 * both the database and the helper.
 */
package com.evretec.smartposapi.device.usagerecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UsageDao {
    /**
     * 数据库帮助类
     */
    private UsageDbHelper dbHelper;
    /**
     * 数据库操作类
     */
    private SQLiteDatabase database;

    /**
     * Usage表
     */
    public static class UsageTable {
        /**
         * Shared by table creation and every query below.
         */
        public final static String TABLE_NAME = "t_user";

        /**
         * 列
         */
        public static class UsageColumns {
            public static final String PACKAGE_NAME = "packageName";
            public static final String NUMBER = "number";

        }

        /**
         * 创建表
         */
        public static void createTable(SQLiteDatabase db) {
            // No primary key or unique constraint is declared, and SQLite does not enforce the
            // varchar length, so longer names are stored whole.
            String sql = "create table if not exists "
                    + TABLE_NAME + "(" + UsageColumns.PACKAGE_NAME
                    + " varchar(20)," + UsageColumns.NUMBER
                    + "  INTEGER" + ")";
            db.execSQL(sql);
        }
    }

    /**
     * 初始化dao
     */
    public UsageDao(Context context) {
        // The database lives on external storage under evretec/, so counts are kept outside the
        // application's private data.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/evretec/");
        File file = new File(dir.getAbsolutePath() + "/usageRecord.db");
        // The results of mkdirs and createNewFile are ignored and an IOException is only printed;
        // an unusable path shows up later when getWritableDatabase opens the file.
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        dbHelper = new UsageDbHelper(context, file.getAbsolutePath());
        // Opened once here in writable mode; every method uses this handle until close.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * 插入usage
     */
    public long insertUsage(Usage usage) {
        ContentValues values = new ContentValues();
        values.put(UsageTable.UsageColumns.PACKAGE_NAME, usage.getPackageName());
        values.put(UsageTable.UsageColumns.NUMBER, usage.getNumber());
        // Returns the new row id, or -1 if SQLite rejected the insert.
        long result = database.insert(UsageTable.TABLE_NAME, null, values);
        return result;
    }

    /**
     * 删除usage
     */
    public int deleteUsage(String packageName) {
        // Removes every row with that name and returns how many went, 0 when none matched.
        int result = database.delete(UsageTable.TABLE_NAME, UsageTable.UsageColumns.PACKAGE_NAME + " = ? ",
                new String[]{packageName});
        return result;
    }

    /**
     * 更新usage
     */
    public int updateUsage(Usage usage) {
        ContentValues values = new ContentValues();
        values.put(UsageTable.UsageColumns.PACKAGE_NAME, usage.getPackageName());
        values.put(UsageTable.UsageColumns.NUMBER, usage.getNumber());
        // Rewrites both columns on all rows with the usage's name and returns the number changed;
        // 0 means no row existed, and nothing is inserted.
        return database.update(UsageTable.TABLE_NAME, values, UsageTable.UsageColumns.PACKAGE_NAME + " = ? ",
                new String[]{usage.getPackageName()});
    }

    /**
     * 获得所有的usage
     */
    public List<Usage> getAllUsages() {
        Cursor cursor = null;
        List<Usage> Usages = null;
        try {
            cursor = database.query(UsageTable.TABLE_NAME, null, null, null, null, null, null, null);
            Usages = new ArrayList<>();
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(cursor
                        .getColumnIndex(UsageTable.UsageColumns.PACKAGE_NAME));
                int number = cursor.getInt(cursor
                        .getColumnIndex(UsageTable.UsageColumns.NUMBER));
                Usages.add(new Usage(packageName, number));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        // Null only if the query threw before the list was made; an exception during iteration
        // returns the rows read so far.
        return Usages;
    }

    /**
     * 获得单个usage
     */
    public Usage getUsage(String packageName) {
        Cursor cursor = null;
        Usage usage = null;
        try {
            cursor = database.query(UsageTable.TABLE_NAME, null, UsageTable.UsageColumns.PACKAGE_NAME
                            + "=?", new String[]{packageName},
                    null, null, null, null);
            // With duplicate names the last row read wins; with none, null is returned.
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor
                        .getColumnIndex(UsageTable.UsageColumns.PACKAGE_NAME));
                int number = cursor.getInt(cursor
                        .getColumnIndex(UsageTable.UsageColumns.NUMBER));
                usage = new Usage(name, number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return usage;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Closes the database before its helper and nulls both so a repeat close does nothing; any
        // other method called afterwards fails on the null database.
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }
}
