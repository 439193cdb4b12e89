/*
 * Stores update strategies as rows of an SQLite table named strategy and reads them back as
 * Strategy objects. Every read selects columns in one fixed order and copies each column by index
 * into a new Strategy, so that column list and the index mapping must change together. Most
 * methods are synchronized on this instance and share one DBOpenHelper. Failures are logged and
 * reported as null, false or -1, and are not rethrown. Each write that succeeds is followed by
 * CommonHelper.flush().
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements StrategyDao over a single table; callers get detached Strategy objects, so changing
 * one has no effect on the database until update or save is called.
 */
public class StrategyDaoImpl implements StrategyDao {
    /**
     * Taken from DBOpenHelper.getInstance in the constructor and reused by every method to open
     * readable or writable database handles.
     */
    private DBOpenHelper openHelper;
    /**
     * Kept only to obtain the helper in the constructor; no other method reads it.
     */
    private Context context;

    /**
     * Receives every caught exception; read methods log only e.toString(), while write methods
     * pass the exception so its stack trace is kept.
     */
    private final Logger logger = Logger.getLogger(StrategyDaoImpl.class);

    /**
     * Construction opens no database; the helper opens it lazily on the first getReadableDatabase
     * or getWritableDatabase call.
     */
    public StrategyDaoImpl(Context context) {
        super();
        this.context = context;
        openHelper = DBOpenHelper.getInstance(this.context);
    }

    /**
     * 根据programid、版本号、md5值获取策略
     * @param programid
     * @param version
     * @param md5
     * @return
     */
    public synchronized Strategy getStrategy(String programid, String version, String md5) {
        // Stays null when no row matches all three values or when the query throws, so a null
        // result does not tell the caller which of these happened.
        Strategy strategy = null;
        // Called outside the try block, so a failure to open the database reaches the caller as an
        // exception instead of being logged.
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            // The order of this select list fixes the indexes used below: id is index 0 and
            // md5encry is index 20, giving 21 columns in all.
            String sql = "select id, jobid, programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn,upMediaFlag,upMediaVsn," +
                    " updatetime, md5, filename, savepath, downloaded,md5encry from strategy " +
                    " where programid=? and version=? and md5=?";

            // The three values are bound as selection arguments, so they are matched literally; a
            // null among them would make the column never compare equal.
            cursor = db.rawQuery(sql, new String[]{programid, version, md5});

            if (cursor != null && cursor.getCount() > 0) {
                // Only the first row is mapped; if several rows share programid, version and md5,
                // the one SQLite returns first wins and the rest are ignored.
                if (cursor.moveToFirst()) {
                    strategy = new Strategy();
                    // Only id is read as an int; every other column, including any numeric one, is
                    // read as a String.
                    strategy.setId(cursor.getInt(0));
                    strategy.setJobid(cursor.getString(1));
                    strategy.setProgramid(cursor.getString(2));
                    strategy.setType(cursor.getString(3));
                    strategy.setVersion(cursor.getString(4));
                    strategy.setMirrors(cursor.getString(5));
                    strategy.setMirrorsBackup(cursor.getString(6));
                    strategy.setStatus(cursor.getString(7));
                    strategy.setTime(cursor.getString(8));
                    strategy.setUpVsnFlag(cursor.getString(9));
                    strategy.setUpVsn(cursor.getString(10));
                    strategy.setUpParamFlag(cursor.getString(11));
                    strategy.setUpParamVsn(cursor.getString(12));
                    strategy.setUpMediaFlag(cursor.getString(13));
                    strategy.setUpMediaVsn(cursor.getString(14));
                    strategy.setUpdatetime(cursor.getString(15));
                    strategy.setMd5(cursor.getString(16));
                    strategy.setFilename(cursor.getString(17));
                    strategy.setSavepath(cursor.getString(18));
                    strategy.setDownloaded(cursor.getString(19));
                    strategy.setMd5encry(cursor.getString(20));
                }
            }
        } catch (Exception e) {
            // Any exception thrown during the query or mapping ends here; the method then returns
            // whatever strategy holds, which is null unless the failure came after it was created.
            logger.error("根据programid、版本号、md5值获取策略出现异常" + e.toString());
        }finally {
            // Closing in finally releases the cursor whether the method returns a result, returns
            // null, or has logged an error.
            if (cursor != null) {
                cursor.close();
            }

        }

        return strategy;
    }
    /**
     * 根据programid获取应用更新策略任务
     * @param programid
     * @return
     */
    public synchronized List<Strategy> getStrategyByprogramid(String programid) {
        // Stays null when the programid has no rows, so callers must check for null before
        // iterating instead of expecting an empty list.
        List<Strategy> strategies = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = openHelper.getReadableDatabase();
            // Rows come back oldest updatetime first; ties are broken by type in descending text
            // order, then by vsn ascending.
            String sql = "select id, jobid, programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn,upMediaFlag,upMediaVsn," +
                    " updatetime, md5, filename, savepath, downloaded,md5encry from strategy where  programid = ?" +
                    "order by updatetime asc, type desc, vsn asc";

            cursor = db.rawQuery(sql, new String[]{programid});

            if (cursor != null && cursor.getCount() > 0) {
                strategies = new ArrayList<Strategy>();
                // The cursor starts before the first row, so moveToNext visits every row once,
                // including the first.
                while (cursor.moveToNext()) {
                    Strategy strategy = new Strategy();
                    strategy.setId(cursor.getInt(0));
                    strategy.setJobid(cursor.getString(1));
                    strategy.setProgramid(cursor.getString(2));
                    strategy.setType(cursor.getString(3));
                    strategy.setVersion(cursor.getString(4));
                    strategy.setMirrors(cursor.getString(5));
                    strategy.setMirrorsBackup(cursor.getString(6));
                    strategy.setStatus(cursor.getString(7));
                    strategy.setTime(cursor.getString(8));
                    strategy.setUpVsnFlag(cursor.getString(9));
                    strategy.setUpVsn(cursor.getString(10));
                    strategy.setUpParamFlag(cursor.getString(11));
                    strategy.setUpParamVsn(cursor.getString(12));
                    strategy.setUpMediaFlag(cursor.getString(13));
                    strategy.setUpMediaVsn(cursor.getString(14));
                    strategy.setUpdatetime(cursor.getString(15));
                    strategy.setMd5(cursor.getString(16));
                    strategy.setFilename(cursor.getString(17));
                    strategy.setSavepath(cursor.getString(18));
                    strategy.setDownloaded(cursor.getString(19));
                    strategy.setMd5encry(cursor.getString(20));
                    strategies.add(strategy);
                }
            }
        } catch (Exception e) {
            logger.error("根据programid得到应用更新策略失败" + e.toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Returns a list in the query's order, or null when there are no rows or the query fails.
        return strategies;
    }

    /**
     * 判断策略是否已经存在数据库中
     *
     * @param programid
     * @param version
     * @param md5
     * @return
     */
    public synchronized Boolean isStrategyExists(String programid, String version, String md5) {
        // As in getStrategy, opening the database is outside the try, so only query failures are
        // turned into false.
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Only id is selected because the method needs to know whether any row matches, not
            // its contents.
            String sql = "select id from strategy " +
                    " where programid=? and version=? and md5=?";

            cursor = db.rawQuery(sql, new String[]{programid, version, md5});

            // One or more matching rows gives true; duplicates are not counted or reported.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            logger.error("根据programid、版本号、md5值判断该策略是否已经存在出现异常" + e.toString());
            // An error and a missing row both yield false, so callers cannot tell them apart from
            // the return value.
            return false;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 得到第一条更新任务策略
     *
     * @return
     */
    public synchronized Strategy getFirst(String downloaded) {
        // Null means no row has the given downloaded value or the query failed.
        Strategy strategy = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = openHelper.getReadableDatabase();
            // The select list stops at downloaded and leaves out md5encry, so the returned
            // Strategy has only twenty fields set and md5encry left at its default.
            String sql = "select id, jobid, programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn,upMediaFlag,upMediaVsn," +
                    " updatetime, md5, filename, savepath, downloaded from strategy where downloaded=?" +
                    " order by updatetime asc, type asc, vsn asc";

            // Only rows whose downloaded column equals the argument exactly are considered.
            cursor = db.rawQuery(sql, new String[]{downloaded});

            if (cursor != null && cursor.getCount() > 0) {
                // Unlike the list queries, the secondary sort here is type ascending, so for equal
                // updatetime the row with the lowest type comes first.
                if (cursor.moveToFirst()) {
                    strategy = new Strategy();
                    strategy.setId(cursor.getInt(0));
                    strategy.setJobid(cursor.getString(1));
                    strategy.setProgramid(cursor.getString(2));
                    strategy.setType(cursor.getString(3));
                    strategy.setVersion(cursor.getString(4));
                    strategy.setMirrors(cursor.getString(5));
                    strategy.setMirrorsBackup(cursor.getString(6));
                    strategy.setStatus(cursor.getString(7));
                    strategy.setTime(cursor.getString(8));
                    strategy.setUpVsnFlag(cursor.getString(9));
                    strategy.setUpVsn(cursor.getString(10));
                    strategy.setUpParamFlag(cursor.getString(11));
                    strategy.setUpParamVsn(cursor.getString(12));
                    strategy.setUpMediaFlag(cursor.getString(13));
                    strategy.setUpMediaVsn(cursor.getString(14));
                    strategy.setUpdatetime(cursor.getString(15));
                    strategy.setMd5(cursor.getString(16));
                    strategy.setFilename(cursor.getString(17));
                    strategy.setSavepath(cursor.getString(18));
                    strategy.setDownloaded(cursor.getString(19));
                }
            }
        } catch (Exception e) {
            logger.error("得到更新策略失败" + e.toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Returns the earliest row by the query's ordering, or null; the row stays in the table,
        // so calling again returns the same row until it is changed or deleted.
        return strategy;
    }
    /**
     * 根据downloaded类型得到应用更新策略任务
     * @param downloaded
     * @return
     */
    public synchronized List<Strategy> getAppTask(String downloaded) {
        // Created before the query, so this method returns an empty list rather than null when
        // nothing matches or the query fails.
        List<Strategy> strategies = new ArrayList<Strategy>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = openHelper.getReadableDatabase();

            // Same columns and ordering as getStrategyByprogramid, filtered on downloaded instead
            // of programid.
            String sql = "select id, jobid, programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn,upMediaFlag,upMediaVsn," +
                    " updatetime, md5, filename, savepath, downloaded,md5encry from strategy where " +
                    " downloaded = ?" +
                    "order by updatetime asc, type desc, vsn asc";

            // One bound argument fills the single placeholder on downloaded.
            cursor = db.rawQuery(sql, new String[]{downloaded});

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Strategy strategy = new Strategy();
                    strategy.setId(cursor.getInt(0));
                    strategy.setJobid(cursor.getString(1));
                    strategy.setProgramid(cursor.getString(2));
                    strategy.setType(cursor.getString(3));
                    strategy.setVersion(cursor.getString(4));
                    strategy.setMirrors(cursor.getString(5));
                    strategy.setMirrorsBackup(cursor.getString(6));
                    strategy.setStatus(cursor.getString(7));
                    strategy.setTime(cursor.getString(8));
                    strategy.setUpVsnFlag(cursor.getString(9));
                    strategy.setUpVsn(cursor.getString(10));
                    strategy.setUpParamFlag(cursor.getString(11));
                    strategy.setUpParamVsn(cursor.getString(12));
                    strategy.setUpMediaFlag(cursor.getString(13));
                    strategy.setUpMediaVsn(cursor.getString(14));
                    strategy.setUpdatetime(cursor.getString(15));
                    strategy.setMd5(cursor.getString(16));
                    strategy.setFilename(cursor.getString(17));
                    strategy.setSavepath(cursor.getString(18));
                    strategy.setDownloaded(cursor.getString(19));
                    strategy.setMd5encry(cursor.getString(20));
                    strategies.add(strategy);
                }
            }
        } catch (Exception e) {
            logger.error("根据downloaded类型得到应用更新策略失败" + e.toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Callers can iterate the result directly; an empty list covers both no rows and a logged
        // error.
        return strategies;
    }

    /**
     * 根据upParamFlag和downloaded类型得到参数更新策略任务
     * @param param
     * @param downloaded
     * @return
     */
    public synchronized List<Strategy> getParamTask(String param,String downloaded) {
        // Unlike getAppTask, this stays null when no rows match, so the two task queries need
        // different checks by the caller.
        List<Strategy> strategies = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = openHelper.getReadableDatabase();

            // Both filters must hold: a row is returned only when upParamFlag equals param and
            // downloaded equals downloaded.
            String sql = "select id, jobid, programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn,upMediaFlag,upMediaVsn," +
                    " updatetime, md5, filename, savepath, downloaded,md5encry from strategy where " +
                    " upParamFlag = ? and downloaded = ?" +
                    "order by updatetime asc, type desc, vsn asc";

            // Arguments bind in placeholder order, param to upParamFlag and downloaded to
            // downloaded; swapping them would match different rows.
            cursor = db.rawQuery(sql, new String[]{param,downloaded});

            if (cursor != null && cursor.getCount() > 0) {
                strategies = new ArrayList<Strategy>();
                while (cursor.moveToNext()) {
                    Strategy strategy = new Strategy();
                    strategy.setId(cursor.getInt(0));
                    strategy.setJobid(cursor.getString(1));
                    strategy.setProgramid(cursor.getString(2));
                    strategy.setType(cursor.getString(3));
                    strategy.setVersion(cursor.getString(4));
                    strategy.setMirrors(cursor.getString(5));
                    strategy.setMirrorsBackup(cursor.getString(6));
                    strategy.setStatus(cursor.getString(7));
                    strategy.setTime(cursor.getString(8));
                    strategy.setUpVsnFlag(cursor.getString(9));
                    strategy.setUpVsn(cursor.getString(10));
                    strategy.setUpParamFlag(cursor.getString(11));
                    strategy.setUpParamVsn(cursor.getString(12));
                    strategy.setUpMediaFlag(cursor.getString(13));
                    strategy.setUpMediaVsn(cursor.getString(14));
                    strategy.setUpdatetime(cursor.getString(15));
                    strategy.setMd5(cursor.getString(16));
                    strategy.setFilename(cursor.getString(17));
                    strategy.setSavepath(cursor.getString(18));
                    strategy.setDownloaded(cursor.getString(19));
                    strategy.setMd5encry(cursor.getString(20));
                    strategies.add(strategy);
                }
            }
        } catch (Exception e) {
            logger.error("根据downloaded类型得到参数更新策略失败" + e.toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Returns matching rows oldest updatetime first, or null for no rows or an error.
        return strategies;
    }

    /**
     * 得到所有的更新任务策略
     *
     * @return
     */
    public synchronized List<Strategy> get() {
        // Null here means the table is empty or the query failed.
        List<Strategy> strategies = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = openHelper.getReadableDatabase();
            // No filter is applied, so every stored strategy is read; like getFirst, md5encry is
            // not selected and stays unset on the results.
            String sql = "select id, jobid, programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn,upMediaFlag,upMediaVsn," +
                    " updatetime, md5, filename, savepath, downloaded from strategy " +
                    "order by updatetime asc, type desc, vsn asc";

            // The query has no placeholders, so an empty argument array is passed.
            cursor = db.rawQuery(sql, new String[]{});

            if (cursor != null && cursor.getCount() > 0) {

                strategies = new ArrayList<Strategy>();

                while (cursor.moveToNext()) {
                    Strategy strategy = new Strategy();
                    strategy.setId(cursor.getInt(0));
                    strategy.setJobid(cursor.getString(1));
                    strategy.setProgramid(cursor.getString(2));
                    strategy.setType(cursor.getString(3));
                    strategy.setVersion(cursor.getString(4));
                    strategy.setMirrors(cursor.getString(5));
                    strategy.setMirrorsBackup(cursor.getString(6));
                    strategy.setStatus(cursor.getString(7));
                    strategy.setTime(cursor.getString(8));
                    strategy.setUpVsnFlag(cursor.getString(9));
                    strategy.setUpVsn(cursor.getString(10));
                    strategy.setUpParamFlag(cursor.getString(11));
                    strategy.setUpParamVsn(cursor.getString(12));
                    strategy.setUpMediaFlag(cursor.getString(13));
                    strategy.setUpMediaVsn(cursor.getString(14));
                    strategy.setUpdatetime(cursor.getString(15));
                    strategy.setMd5(cursor.getString(16));
                    strategy.setFilename(cursor.getString(17));
                    strategy.setSavepath(cursor.getString(18));
                    strategy.setDownloaded(cursor.getString(19));
                    strategies.add(strategy);
                }
            }
        } catch (Exception e) {
            logger.error("得到更新策略列表失败" + e.toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Returns all rows in updatetime, type-descending, vsn order, or null.
        return strategies;
    }

    /**
     * 保存strategy
     *
     * @param strategy
     */
    public long save(Strategy strategy) {
        // Starts at -1 so a caught exception returns the same value that SQLiteDatabase.insert
        // uses for a failed insert.
        long id = -1;

        // Opening the writable database is outside the try, so a failure there is thrown to the
        // caller rather than returning -1.
        SQLiteDatabase db = openHelper.getWritableDatabase();

        try {
            // Column names are given per value, so the order of these puts does not matter; id is
            // omitted and is assigned by the database.
            ContentValues cv = new ContentValues();
            cv.put("jobid", strategy.getJobid());
            cv.put("programid", strategy.getProgramid());
            cv.put("type", strategy.getType());
            cv.put("version", strategy.getVersion());
            cv.put("mirrors", strategy.getMirrors());
            cv.put("mirrorsBackup", strategy.getMirrorsBackup());
            cv.put("status",strategy.getStatus());
            cv.put("time",strategy.getTime());
            cv.put("upVsnFlag",strategy.getUpVsnFlag());
            cv.put("upVsn",strategy.getUpVsn());
            cv.put("upParamFlag",strategy.getUpParamFlag());
            cv.put("upParamVsn",strategy.getUpParamVsn());
            cv.put("upMediaFlag",strategy.getUpMediaFlag());
            cv.put("upMediaVsn",strategy.getUpMediaVsn());
            cv.put("updatetime", strategy.getUpdatetime());
            cv.put("md5", strategy.getMd5());
            cv.put("filename", strategy.getFilename());
            cv.put("savepath", strategy.getSavepath());
            cv.put("downloaded", strategy.getDownloaded());
            // vsn is written here and used by the read queries' ordering, but none of the reads
            // copies it back into a Strategy.
            cv.put("vsn", strategy.getVsn());
            cv.put("md5encry", strategy.getMd5encry());

            // SQLiteDatabase.insert returns the new row id, or -1 if the row could not be
            // inserted; that value is returned unchanged.
            id = db.insert("strategy", null, cv);

            // Reached only after insert returns, including when it returned -1.
            CommonHelper.flush();
        } catch (Exception e) {
            logger.error("保存Strategy异常", e);
        }

        return id;
    }

    /**
     * 批量存储策略
     *
     * @param strategies
     * @return true,成功，false失败
     */
    public synchronized boolean save(List<Strategy> strategies) {
        // Set to true only after every row is inserted and the transaction is marked successful.
        boolean f = false;
        SQLiteDatabase db = null;
        try {
            db = openHelper.getWritableDatabase();
            // All inserts share one transaction, so either every strategy in the list is stored
            // or, on any failure, none is.
            db.beginTransaction();
            // Twenty columns matched by twenty placeholders; md5encry is not in this insert,
            // unlike the single-row save.
            String sql = "insert into strategy(jobid, "
                    + "programid, type, version, mirrors,mirrorsBackup,status,time,upVsnFlag,upVsn,upParamFlag,upParamVsn,upMediaFlag,upMediaVsn," +
                    " updatetime, md5, filename, savepath, downloaded, vsn) "
                    + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            // Each array element must follow the column order above; an empty list commits an
            // empty transaction and returns true.
            for (Strategy strategy : strategies) {
                db.execSQL(sql, new Object[]{strategy.getJobid(),
                        strategy.getProgramid(), strategy.getType(), strategy.getVersion(),
                        strategy.getMirrors(), strategy.getMirrorsBackup(),strategy.getStatus(),strategy.getTime(),
                        strategy.getUpVsnFlag(), strategy.getUpVsn(),strategy.getUpParamFlag(),strategy.getUpParamVsn(),
                        strategy.getUpMediaFlag(),strategy.getUpMediaVsn(),strategy.getUpdatetime(), strategy.getMd5(),
                        strategy.getFilename(), strategy.getSavepath(), strategy.getDownloaded(), strategy
                        .getVsn()});
            }

            // Marks the work to be committed; without this call the endTransaction below would
            // roll every insert back.
            db.setTransactionSuccessful();

            f = true;

            CommonHelper.flush();
        } catch (Exception e) {
            logger.error("批量保存Strategy异常", e);
        } finally {
            if (db != null) {
                // Commits if the transaction was marked successful and rolls back otherwise; the
                // null check covers a failure in getWritableDatabase before any transaction began.
                db.endTransaction();
            }
        }

        // False means nothing from this call was stored.
        return f;
    }

    /**
     * 批量更新任务策略
     *
     * @param strategies
     * @return true,成功， false失败
     */
    public synchronized boolean update(List<Strategy> strategies) {
        // Becomes true only once every update in the batch has run without an exception.
        boolean f = false;
        SQLiteDatabase db = null;
        try {
            db = openHelper.getWritableDatabase();
            // Wrapping the loop in one transaction makes the batch all-or-nothing, as in the batch
            // save.
            db.beginTransaction();
            // Every column except id and md5encry is overwritten from the Strategy, so md5encry
            // keeps its stored value and null fields in the object become null in the row.
            String sql = "update strategy set jobid=?, programid=?, type=?, version=?, "
                    + "mirrors=?,mirrorsBackup=?,status=?,time=?,upVsnFlag=?,upVsn=?,upParamFlag=?,upParamVsn=?,"+
                      "upMediaFlag=?,upMediaVsn=?, updatetime=?, md5=?, filename=?, savepath=?, downloaded=?, vsn=? where id=?";

            // Rows are found by id; a Strategy whose id matches no row changes nothing and raises
            // no error.
            for (Strategy strategy : strategies) {
                // The bound array holds twenty column values followed by the id, matching the
                // twenty-one placeholders in order.
                db.execSQL(
                        sql,
                        new Object[]{strategy.getJobid(), strategy.getProgramid(),
                                strategy.getType(), strategy.getVersion(), strategy.getMirrors(),strategy.getMirrorsBackup(),strategy.getStatus(),strategy.getTime(),
                            strategy.getUpVsnFlag(),strategy.getUpVsn(),strategy.getUpParamFlag(),strategy.getUpParamVsn(),strategy.getUpMediaFlag(),strategy.getUpMediaVsn(),
                                strategy.getUpdatetime(),
                                strategy.getMd5(), strategy.getFilename(),
                                strategy.getSavepath(), strategy.getDownloaded(),
                                strategy.getVsn(), strategy.getId()});
            }

            // Only reached after every update succeeded; an exception skips it so endTransaction
            // rolls back.
            db.setTransactionSuccessful();

            f = true;

            CommonHelper.flush();
        } catch (Exception e) {
            logger.error("批量更新Strategy异常", e);
        } finally {
            if (db != null) {
                // Ends the transaction in every case, committing or rolling back depending on
                // whether it was marked successful.
                db.endTransaction();
            }
        }

        // True means every update statement ran, not that any row was changed.
        return f;
    }

    /**
     * 更新任务策略
     *
     * @param strategy
     * @return true, 成功，false 失败
     */
    public synchronized boolean update(Strategy strategy) {
        // Set to true after the statement runs, whether or not a row had the given id.
        boolean f = false;
        SQLiteDatabase db = null;
        try {
            // No transaction is used because a single statement is already atomic in SQLite.
            db = openHelper.getWritableDatabase();
            // Same column set as the batch update: md5encry is left as stored.
            String sql = "update strategy set jobid=?, programid=?, type=?, version=?, "
                    + "mirrors=?,mirrorsBackup=?,status=?,time=?,upVsnFlag=?,upVsn=?,upParamFlag=?,upParamVsn=?,upMediaFlag=?,upMediaVsn=?, "
                    + " updatetime=?, md5=?, filename=?, savepath=?, downloaded=?, vsn=? where id=?";

            // The last bound value is the id used in the where clause; the other twenty follow the
            // column order of the set list.
            db.execSQL(
                    sql,
                    new Object[]{strategy.getJobid(), strategy.getProgramid(),
                            strategy.getType(), strategy.getVersion(), strategy
                            .getMirrors(),strategy.getMirrorsBackup(),strategy.getStatus(),strategy.getTime(),
                            strategy.getUpVsnFlag() ,strategy.getUpVsn(), strategy.getUpParamFlag() ,strategy.getUpParamVsn(),strategy.getUpMediaFlag() ,strategy.getUpMediaVsn(),
                             strategy.getUpdatetime(),strategy
                            .getMd5(), strategy.getFilename(), strategy.getSavepath
                            (), strategy.getDownloaded(), strategy.getVsn(), strategy.getId()});

            f = true;

            CommonHelper.flush();
        } catch (Exception e) {
            logger.error("更新Strategy异常", e);

        }

        // False only when an exception was caught; an id with no row still returns true.
        return f;
    }

    /**
     * 删除所有的更新任务策略
     *
     * @return true 成功，false失败
     */
    public synchronized boolean delete() {
        // True once the delete statement has run, even if the table was already empty.
        boolean f = false;

        // Opened outside the try, so a failure to open the database is thrown rather than returned
        // as false.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            String sql = "delete from strategy";
            // Removes every row from the table in one statement.
            db.execSQL(sql, new Object[]{});

            f = true;

            CommonHelper.flush();
        } catch (Exception e) {
            logger.error("删除Strategy异常", e);
        }

        // Returns false only when the delete statement throws.
        return f;
    }

    /**
     * 批量删除更新任务策略，注意是更新任务策略，表
     *
     * @param strategies
     * @return true 成功，false 失败
     */
    public synchronized boolean delete(List<Strategy> strategies) {
        // True only after the loop deletes by every id without an exception.
        boolean f = false;
        try {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            String sql = "delete from strategy where id=?";

            // No transaction wraps these deletes, so if one fails the earlier ones stay deleted
            // while the method returns false.
            for (Strategy strategy : strategies) {
                // Only the id is used; other fields of each Strategy are ignored, and ids with no
                // row are skipped silently.
                db.execSQL(sql, new Object[]{strategy.getId()});
            }

            // An empty list reaches here without running any statement and still returns true.
            f = true;

            CommonHelper.flush();
        } catch (Exception e) {
            logger.error("批量删除Strategy异常", e);
        }

        return f;
    }

    /**
     * 删除单个更新任务策略
     *
     * @param strategy
     * @return true, 成功 false，失败
     */
    public synchronized boolean delete(Strategy strategy) {
        // Becomes true after the delete statement runs, whether or not a row had that id.
        boolean f = false;

        // Opened outside the try; an open failure propagates instead of being logged.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            String sql = "delete from strategy where id=?";
            // Matches on id only, so a Strategy never saved or with a stale id deletes nothing and
            // still counts as success.
            db.execSQL(sql, new Object[]{strategy.getId()});

            f = true;

            CommonHelper.flush();
        } catch (Exception e) {
            logger.error("删除单个Strategy异常", e);
        }

        // False only when the delete statement threw.
        return f;
    }
}
