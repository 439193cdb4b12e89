/*
 * Stores tag-name/tag-value pairs in the mtms_config table through DBOpenHelper, implementing
 * MtmsConfigDao. Every method is synchronized on the instance, so calls through one object run one
 * at a time, while separate instances do not block each other. Multi-row writes run in a single
 * transaction, so one failing row rolls back the whole batch. Each successful write calls
 * CommonHelper.flush to sync the filesystem, and most failures are logged and reported as false or
 * null rather than thrown.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.log4j.Logger;

import java.util.HashMap;
import java.util.Map;

public class MtmsConfigDaoImpl implements MtmsConfigDao {
    private final Logger logger = Logger.getLogger(MtmsConfigDaoImpl.class);

    private DBOpenHelper openHelper;
    private Context context;

    public MtmsConfigDaoImpl(Context context) {
        this.context = context;
        openHelper = DBOpenHelper.getInstance(this.context);
    }

    @Override
    public synchronized Map<String, String> get() {
        SQLiteDatabase database = openHelper.getReadableDatabase();
        String sql = "select tagname, tagval from mtms_config";
        Map<String, String> map = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{});
            if (null != cursor && cursor.getCount() > 0) {
                map = new HashMap<>();
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(0), cursor.getString(1));
                }
            }
        } catch (Exception e) {
            logger.error("得到mtms_config表中的所有数据出现异常", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return map;
    }

    @Override
    public synchronized String get(String tagname) {
        String sql = "select tagval from mtms_config where tagname=?";
        String tagval = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openHelper.getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{tagname});
            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    tagval = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            logger.error("得到mtms_config数据异常", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return tagval;
    }

    @Override
    public synchronized boolean save(String tagname, String tagval) {
        boolean flag = false;

        SQLiteDatabase database = openHelper.getWritableDatabase();
        try {
            String sql = "insert into mtms_config(tagname, tagval) values(?,?)";
            database.execSQL(sql, new Object[]{tagname, tagval});
            flag = true;
            CommonHelper.flush();
        } catch (Exception e) {
            flag = false;
            logger.error("", e);
        }

        return flag;
    }

    @Override
    public synchronized boolean save(Map<String, String> map) {
        boolean flag = false;
        SQLiteDatabase database = null;
        try {
            database = openHelper.getWritableDatabase();
            database.beginTransaction();

            for (Map.Entry<String, String> entry : map.entrySet()) {
                String sql = "insert into mtms_config(tagname, tagval) values(?,?)";
                database.execSQL(sql, new Object[]{entry.getKey(), entry.getValue()});
            }
            database.setTransactionSuccessful();
            flag = true;
            CommonHelper.flush();
        } catch (Exception e) {
            flag = false;
            logger.error("", e);
        } finally {
            if (null != database) {
                database.endTransaction();
            }
        }
        return flag;
    }

    @Override
    public synchronized boolean update(String tagname, String tagval) {
        boolean flag = false;
        try {
            SQLiteDatabase database = openHelper.getWritableDatabase();
            String sql = "update mtms_config set tagval=? where tagname=?";
            database.execSQL(sql, new Object[]{tagval, tagname});
            flag = true;
            CommonHelper.flush();
        } catch (Exception e) {
            flag = false;
            logger.error("", e);
        }
        return flag;
    }

    @Override
    public synchronized boolean update(Map<String, String> map) {
        boolean flag = false;
        SQLiteDatabase database = null;
        try {
            database = openHelper.getWritableDatabase();
            database.beginTransaction();

            for (Map.Entry<String, String> entry : map.entrySet()) {
                String sql = "update mtms_config set tagval=? where tagname=?";
                database.execSQL(sql, new Object[]{entry.getValue(), entry.getKey()});
            }
            database.setTransactionSuccessful();
            flag = true;
            CommonHelper.flush();
        } catch (Exception e) {
            flag = false;
            logger.error("", e);
        } finally {
            if (null != database) {
                database.endTransaction();
            }
        }
        return flag;
    }

    @Override
    public synchronized boolean delete(String tagname) {
        boolean flag = false;
        try {
            SQLiteDatabase database = openHelper.getWritableDatabase();
            String sql = "delete from mtms_config where tagname=?";
            database.execSQL(sql, new Object[]{tagname});
            flag = true;
            CommonHelper.flush();
        } catch (Exception e) {
            flag = false;
            logger.error("", e);
        }
        return flag;
    }

    @Override
    public synchronized boolean delete(String[] tagname) {
        boolean flag = false;

        SQLiteDatabase database = null;
        try {
            database = openHelper.getWritableDatabase();
            database.beginTransaction();

            for (String value : tagname) {
                String sql = "delete from mtms_config where tagname=?";
                database.execSQL(sql, new Object[]{value});
            }
            database.setTransactionSuccessful();
            flag = true;
            CommonHelper.flush();
        } catch (Exception e) {
            flag = false;
            logger.error("", e);
        } finally {
            if (null != database) {
                database.endTransaction();
            }
        }
        return flag;
    }

    @Override
    public synchronized boolean delete() {
        boolean flag = true;
        try {
            SQLiteDatabase database = openHelper.getWritableDatabase();
            String sql = "delete from mtms_config";
            database.execSQL(sql, new Object[0]);
            flag = true;
            CommonHelper.flush();
        } catch (Exception e) {
            flag = false;
            logger.error("删除MtmsConfig表所有数据异常", e);
        }
        return flag;
    }

}
