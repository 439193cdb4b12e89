/*
 * Reads and writes rows of the SQLite table app_info, mapping each row to an AppInfo through its
 * setters, so text columns are trimmed and SQL NULLs later read back as empty strings. Every
 * method gets a database from the DBOpenHelper obtained in the constructor, runs a parameterized
 * statement or a loop of them, closes any cursor in finally, and logs rather than rethrows
 * exceptions raised inside its try block. Single-row lookups return null when nothing matches;
 * list lookups do too, except get(), which returns an empty list. Writes report success as a
 * boolean and call CommonHelper.flush once the statement has completed.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * AppInfoDaoImpl类
 */

public class AppInfoDaoImpl implements AppInfoDao {
    private final Logger logger = Logger.getLogger(AppInfoDaoImpl.class);
    private Context context;
    private DBOpenHelper openHelper;

    /**
     * The helper comes from DBOpenHelper.getInstance and is kept for the life of this DAO; each
     * method asks it for a readable or writable database on every call rather than holding one.
     * Most methods are synchronized on this instance, so calls through one DAO object run one at a
     * time.
     */
    public AppInfoDaoImpl(Context context) {
        this.context = context;
        openHelper = DBOpenHelper.getInstance(this.context);
    }

    /**
     * Looks up by programid and type and maps only the first row if several match. vsn is not
     * selected, so getVsn on the result gives an empty string; getByProgramId(String) is the
     * lookup that fills vsn. Returns null when no row matches or the query throws.
     */
    @Override
    public synchronized AppInfo getByProgramId(String programid, String type) {
        AppInfo info = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openHelper.getReadableDatabase();
            cursor = database.rawQuery(
                    "select id, programid, pkgname, type, version ,paramversion, mediaversion,status from app_info "
                            + "where programid=? and type=?",
                    new String[]{programid, type});
            // The count check and moveToFirst together guard an empty result; a fresh cursor sits
            // before the first row, so reading a column without moving would fail.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    info = new AppInfo();
                    info.setId(cursor.getInt(0));
                    info.setProgramid(cursor.getString(1));
                    info.setPkgname(cursor.getString(2));
                    info.setType(cursor.getString(3));
                    info.setVersion(cursor.getString(4));
                    info.setParamVersion(cursor.getString(5));
                    info.setMediaVersion(cursor.getString(6));
                    info.setStatus(cursor.getString(7));
                }
            }
        } catch (Exception e) {
            logger.error("根据ProgramId和type得到应用出现异常" + e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Answers whether a row with this exact programid and version is present by selecting ids and
     * testing the row count; a query error is logged and reported as false. getReadableDatabase
     * runs before the try, so a failure to open the database reaches the caller.
     */
    public boolean isExistApp(String programid, String version) {
        boolean isExists = false;
        Cursor cursor = null;
        SQLiteDatabase database = openHelper.getReadableDatabase();
        try {
            cursor = database.rawQuery("select id from app_info  "
                            + "where programid=? and version=?",
                    new String[]{programid, version});
            if (cursor != null && cursor.getCount() > 0) {
                isExists = true;
            }
        } catch (Exception e) {
            logger.error("根据programid、版本号判断该应用是否已经存在出现异常" + e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExists;
    }

    /**
     * Same first-row mapping as the programid and type lookup, keyed on pkgname and type; vsn
     * again comes back empty.
     */
    @Override
    public synchronized AppInfo getByPkgName(String pkgname, String type) {
        AppInfo info = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openHelper.getReadableDatabase();
            cursor = database.rawQuery(
                    "select id, programid, pkgname, type, version,paramversion, mediaversion,status from app_info "
                            + "where pkgname=? and type=?",
                    new String[]{pkgname, type});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    info = new AppInfo();
                    info.setId(cursor.getInt(0));
                    info.setProgramid(cursor.getString(1));
                    info.setPkgname(cursor.getString(2));
                    info.setType(cursor.getString(3));
                    info.setVersion(cursor.getString(4));
                    info.setParamVersion(cursor.getString(5));
                    info.setMediaVersion(cursor.getString(6));
                    info.setStatus(cursor.getString(7));
                }
            }
        } catch (Exception e) {
            logger.error("根据包名和类型得到应用出现异常" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * The only lookup that also selects vsn, as column 8, so the returned AppInfo carries it.
     * Matching on programid alone, it returns the first of possibly several rows that differ in
     * type.
     */
    @Override
    public synchronized AppInfo getByProgramId(String programid) {
        AppInfo info = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openHelper.getReadableDatabase();
            cursor = database.rawQuery(
                    "select id, programid, pkgname, type, version,paramversion, mediaversion,status,vsn from app_info "
                            + "where programid=?", new String[]{programid});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    info = new AppInfo();
                    info.setId(cursor.getInt(0));
                    info.setProgramid(cursor.getString(1));
                    info.setPkgname(cursor.getString(2));
                    info.setType(cursor.getString(3));
                    info.setVersion(cursor.getString(4));
                    info.setParamVersion(cursor.getString(5));
                    info.setMediaVersion(cursor.getString(6));
                    info.setStatus(cursor.getString(7));
                    info.setVsn(cursor.getString(8));

                }
            }
        } catch (Exception e) {
            logger.error("根据ProgramId得到应用出现异常" + e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Collects every row with this pkgname. The list is created only after the count check, so no
     * match gives null rather than an empty list, and callers must test for null.
     */
    @Override
    public synchronized List<AppInfo> getByPkgName(String pkgname) {
        List<AppInfo> list = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openHelper.getReadableDatabase();
            cursor = database.rawQuery(
                    "select id, programid, pkgname, type, version,paramversion, mediaversion,status from app_info "
                            + "where pkgname=?", new String[]{pkgname});
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                // moveToNext from the initial position before the first row visits each row once,
                // starting with the first.
                while (cursor.moveToNext()) {
                    AppInfo info = new AppInfo();
                    info.setId(cursor.getInt(0));
                    info.setProgramid(cursor.getString(1));
                    info.setPkgname(cursor.getString(2));
                    info.setType(cursor.getString(3));
                    info.setVersion(cursor.getString(4));
                    info.setParamVersion(cursor.getString(5));
                    info.setMediaVersion(cursor.getString(6));
                    info.setStatus(cursor.getString(7));
                    list.add(info);
                }
            }
        } catch (Exception e) {
            logger.error("根据包名得到应用出现异常" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Same shape as the pkgname list lookup, filtered by type: null on no match or on a logged
     * query error, while an error opening the database propagates because it happens before the
     * try.
     */
    @Override
    public synchronized List<AppInfo> getByType(String type) {
        List<AppInfo> list = null;
        SQLiteDatabase database = openHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "select id, programid, pkgname, type, version,paramversion, mediaversion,status from app_info "
                            + "where type=?", new String[]{type});
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    AppInfo info = new AppInfo();
                    info.setId(cursor.getInt(0));
                    info.setProgramid(cursor.getString(1));
                    info.setPkgname(cursor.getString(2));
                    info.setType(cursor.getString(3));
                    info.setVersion(cursor.getString(4));
                    info.setParamVersion(cursor.getString(5));
                    info.setMediaVersion(cursor.getString(6));
                    info.setStatus(cursor.getString(7));

                    list.add(info);
                }
            }
        } catch (Exception e) {
            logger.error("根据类型得到应用列表出现异常" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns all rows. Unlike the filtered list lookups, the list starts non-null, so an empty
     * table or a logged query error yields an empty list; when rows exist, a fresh list replaces
     * it before filling.
     */
    @Override
    public synchronized List<AppInfo> get() {
        List<AppInfo> list = new ArrayList<>();
        SQLiteDatabase database = openHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "select id, programid, pkgname, type, version,paramversion, mediaversion,status from app_info",
                    new String[]{});
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    AppInfo info = new AppInfo();
                    info.setId(cursor.getInt(0));
                    info.setProgramid(cursor.getString(1));
                    info.setPkgname(cursor.getString(2));
                    info.setType(cursor.getString(3));
                    info.setVersion(cursor.getString(4));
                    info.setParamVersion(cursor.getString(5));
                    info.setMediaVersion(cursor.getString(6));
                    info.setStatus(cursor.getString(7));

                    list.add(info);
                }
            }
        } catch (Exception e) {
            logger.error("得到应用列表出现异常" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Inserts one row; id is not in the column list, so the table supplies it and the id on info
     * is ignored. Values go through the getters, so unset fields are stored as empty strings, not
     * NULL: an AppInfo with only programid set becomes a row whose other seven columns hold empty
     * text. A null info throws inside the try and is reported as false.
     */
    @Override
    public synchronized boolean save(AppInfo info) {

        boolean isSuccess = true;
        SQLiteDatabase database = openHelper.getWritableDatabase();
        try {
            database.execSQL(
                    "insert into app_info(programid, pkgname, type,version, paramversion, mediaversion,status, "
                            + " vsn) values(?,?,?,?,?,?,?,?)",
                    new Object[]{info.getProgramid(), info.getPkgname(), info.getType(), info.getVersion(),
                            info.getParamVersion(), info.getMediaVersion(), info.getStatus(), info.getVsn()});
            // Reached only if the insert did not throw, so a failed insert skips the flush.
            CommonHelper.flush();// 主动刷新数据
        } catch (Exception e) {
            isSuccess = false;
            logger.error("保存AppInfo异常", e);

        }
        return isSuccess;
    }

    /**
     * Inserts all entries in one transaction; beginTransaction runs before the try so the finally
     * always pairs it with endTransaction. If any insert throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back the rows already inserted: three entries where the
     * third fails leave none stored and return false. An empty list commits nothing and returns
     * true.
     */
    @Override
    public synchronized boolean save(List<AppInfo> list) {

        boolean isSuccess = true;
        SQLiteDatabase database = openHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (AppInfo info : list) {
                database.execSQL(
                        "insert into app_info(programid, pkgname, type, version,"
                                + "paramversion, mediaversion,status, vsn) values"
                                + "(?,?,?,?,?,?,?,?)",
                        new Object[]{info.getProgramid(), info.getPkgname(), info.getType(), info.getVersion(),
                                info.getParamVersion(), info.getMediaVersion(), info.getStatus(),
                                info.getVsn()});
            }
            // Must come after the loop and before endTransaction in finally; without it every
            // insert would be rolled back even when all succeeded.
            database.setTransactionSuccessful();
            CommonHelper.flush();// 主动刷新数据
        } catch (Exception e) {
            isSuccess = false;
            logger.error("AppInfo批量入库异常", e);

        } finally {
            database.endTransaction();
        }

        return isSuccess;
    }

    /**
     * Overwrites the row whose id equals info.getId() with info's values. paramversion is not in
     * the SET list, so the stored parameter version stays as it was; updateParam is what changes
     * it. An id matching no row changes nothing and still returns true, since execSQL reports no
     * row count.
     */
    @Override
    public synchronized boolean update(AppInfo info) {

        boolean isSuccess = true;
        SQLiteDatabase database = openHelper.getWritableDatabase();
        try {
            database.execSQL(
                    "update app_info set programid=?, pkgname=?, type=?, version=?, "
                            + "mediaversion=?,status=?, vsn=? where id=?",
                    new Object[]{info.getProgramid(), info.getPkgname(), info.getType(), info.getVersion(),
                            info.getMediaVersion(), info.getStatus(), info.getVsn(), info.getId()});
            CommonHelper.flush();// 主动刷新数据
        } catch (Exception e) {
            isSuccess = false;
            logger.error("更新AppInfo异常", e);
        }
        return isSuccess;
    }

    /**
     * Updates each entry by id inside one transaction, this time including paramversion. If any
     * statement fails, setTransactionSuccessful is skipped and endTransaction in finally rolls
     * back the earlier updates of the batch.
     */
    @Override
    public synchronized boolean update(List<AppInfo> list) {

        boolean isSuccess = true;
        SQLiteDatabase database = openHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            for (AppInfo info : list) {
                database.execSQL(
                        "update app_info set programid=?, pkgname=?, type=?, version=?,"
                                + "paramversion=?, mediaversion=?,status=?, vsn=? where id=?",
                        new Object[]{info.getProgramid(), info.getPkgname(), info.getType(), info.getVersion(),
                                info.getParamVersion(), info.getMediaVersion(), info.getStatus(),
                                info.getVsn(), info.getId()});
            }
            database.setTransactionSuccessful();
            CommonHelper.flush();// 主动刷新数据
        } catch (Exception e) {
            isSuccess = false;
            logger.error("AppInfo批量更新异常", e);

        } finally {
            database.endTransaction();
        }

        return isSuccess;
    }

    /**
     * Changes only paramversion, on every row matching both programid and type; other columns are
     * untouched, and zero matching rows still returns true.
     */
    @Override
    public synchronized boolean updateParam(String programid, String type, String paramversion) {

        boolean isSuccess = true;
        SQLiteDatabase database = openHelper.getWritableDatabase();
        try {
            database.execSQL("update app_info set paramversion=? where programid=? and type=?",
                    new Object[]{paramversion, programid, type});
            CommonHelper.flush();// 主动刷新数据
        } catch (Exception e) {
            isSuccess = false;
            logger.error("更新AppInfo异常，updateParam", e);

        }
        return isSuccess;
    }

    /**
     * Same as updateParam but sets version; a row with the same programid and another type is left
     * alone.
     */
    @Override
    public synchronized boolean updateVersion(String programid, String type, String version) {

        boolean isSuccess = true;
        SQLiteDatabase database = openHelper.getWritableDatabase();
        try {
            database.execSQL("update app_info set version=? where programid=? and type=?",
                    new Object[]{version, programid, type});
            CommonHelper.flush();// 主动刷新数据
        } catch (Exception e) {
            isSuccess = false;
            logger.error("updateVersion更新AppInfo异常", e);

        }
        return isSuccess;
    }

    /**
     * Sets pkgname, version and vsn from info on rows matching the given programid and type;
     * info's own programid, type, id and remaining fields are ignored. Unset fields on info are
     * written as empty strings through the getters.
     */
    @Override
    public synchronized boolean update(String programid, String type, AppInfo info) {

        boolean isSuccess = true;
        SQLiteDatabase database = openHelper.getWritableDatabase();
        try {
            database.execSQL("update app_info set pkgname=?, version=?, vsn=? where programid=? and type=?",
                    new Object[]{info.getPkgname(), info.getVersion(), info.getVsn(), programid, type});
            CommonHelper.flush();// 主动刷新数据
        } catch (Exception e) {
            isSuccess = false;
            logger.error("update更新AppInfo异常", e);

        }
        return isSuccess;
    }

    /**
     * Removes the row whose id is info.getId(). An AppInfo built without setId keeps the int
     * default 0, so only a row with id 0, if any, would be deleted.
     */
    @Override
    public synchronized boolean delete(AppInfo info) {

        boolean isSuccess = true;
        SQLiteDatabase database = openHelper.getWritableDatabase();
        try {
            database.execSQL("delete from app_info where id=?", new Object[]{info.getId()});
            CommonHelper.flush();// 主动刷新数据
        } catch (Exception e) {
            isSuccess = false;
            logger.error("删除AppInfo异常", e);
        }
        return isSuccess;
    }

    /**
     * Deletes rows with this programid across all types, whereas delete(programid, type) narrows
     * to one type.
     */
    @Override
    public synchronized boolean deleteByProgramId(String programid) {

        boolean isSuccess = true;
        SQLiteDatabase database = openHelper.getWritableDatabase();
        try {
            database.execSQL("delete from app_info where programid=?", new Object[]{programid});
            CommonHelper.flush();// 主动刷新数据
        } catch (Exception e) {
            isSuccess = false;
            logger.error("deleteByProgramId删除AppInfo异常", e);

        }
        return isSuccess;
    }

    /**
     * Deletes every row of this type.
     */
    @Override
    public synchronized boolean deleteByType(String type) {

        boolean isSuccess = true;
        SQLiteDatabase database = openHelper.getWritableDatabase();
        try {
            database.execSQL("delete from app_info where type=?", new Object[]{type});
            CommonHelper.flush();// 主动刷新数据
        } catch (Exception e) {
            isSuccess = false;
            logger.error("deleteByType删除AppInfo异常", e);

        }
        return isSuccess;
    }

    @Override
    public synchronized boolean delete(String programid, String type) {

        boolean isSuccess = true;
        SQLiteDatabase database = openHelper.getWritableDatabase();
        try {
            database.execSQL("delete from app_info where programid=? and type=?", new Object[]{programid, type});
            CommonHelper.flush();// 主动刷新数据
        } catch (Exception e) {
            isSuccess = false;
            logger.error("delete(String programid, String type)删除AppInfo异常", e);

        }
        return isSuccess;
    }

    /**
     * Deletes by id in one transaction, all or nothing like the batch insert; a null entry throws,
     * is logged, and rolls back the deletions already done in the batch.
     */
    @Override
    public synchronized boolean delete(List<AppInfo> list) {

        boolean isSuccess = true;
        SQLiteDatabase database = openHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (AppInfo info : list) {
                database.execSQL("delete from app_info where id=?", new Object[]{info.getId()});
            }
            database.setTransactionSuccessful();
            CommonHelper.flush();// 主动刷新数据
        } catch (Exception e) {
            isSuccess = false;
            logger.error("AppInfo批量删除异常", e);

        } finally {
            database.endTransaction();
        }

        return isSuccess;
    }

    /**
     * Empties the whole table and returns true even when it was already empty.
     */
    @Override
    public synchronized boolean delete() {
        boolean isSuccess = true;
        SQLiteDatabase database = openHelper.getWritableDatabase();
        try {
            database.execSQL("delete from app_info", new Object[]{});
            CommonHelper.flush();// 主动刷新数据
        } catch (Exception e) {
            isSuccess = false;
            logger.error("删除AppInfo整个表异常", e);

        }
        return isSuccess;
    }


}
