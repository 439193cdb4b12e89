/*
 * Stores ResultLog records in the SQLite table result_log through the shared DBOpenHelper
 * instance. Every public method is synchronized on this object, so calls through one DAO run one
 * at a time; separate DAO instances do not share that lock. Reads copy the nine selected columns
 * by position into ResultLog setters, and writes bind values from ResultLog getters, so null
 * fields are stored as empty strings. Each write calls CommonHelper.flush after execSQL and
 * returns true; exceptions are logged and become false, null or an empty list.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

public class ResultLogDaoImpl implements ResultLogDao {

	private final Logger logger = Logger.getLogger(ResultLogDaoImpl.class);
	private DBOpenHelper openHelper;
	private Context context;


	/**
	 * 构造方法
	 */
	public ResultLogDaoImpl(Context context) {
		this.context=context;
		this.openHelper = DBOpenHelper.getInstance(this.context);
	}


	/**
	 * 返回最先下载的日志记录  
	 */
	@Override
	public synchronized ResultLog getFirst() {
		ResultLog resultLog = null;
		Cursor cursor = null;
		try {
			// Unlike the other methods, the database is opened inside try, so a failure here is
			// logged and null is returned.
			SQLiteDatabase database = openHelper.getReadableDatabase();
			// Only the first row is used; ordering by id ascending makes it the row with the
			// lowest id, and an empty table gives null.
			cursor = database.rawQuery("select id, jobid, programid, type, version, result, begintime, endtime,savepath from result_log order by id asc", new String[]{});
			if(cursor != null && cursor.getCount() > 0) {
				if(cursor.moveToFirst()){
					resultLog = new ResultLog();
					// Indexes 0 to 8 follow the select list order, so a change to the column list
					// needs these lines changed with it.
					resultLog.setId(cursor.getInt(0));
					resultLog.setJobid(cursor.getString(1));
					resultLog.setProgramid(cursor.getString(2));
					resultLog.setType(cursor.getString(3));
					resultLog.setVersion(cursor.getString(4));
					resultLog.setResult(cursor.getString(5));
					resultLog.setBegintime(cursor.getString(6));
					resultLog.setEndtime(cursor.getString(7));
					resultLog.setSavePath(cursor.getString(8));
					// Returning from inside try still runs finally, so the cursor is closed.
					return resultLog;
				}
			}
		}catch (Exception e) {
			logger.error("getFirst得到第一条结果记录失败", e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}

		return resultLog;
	}

	/**
	 * 得到所有日志结果列表
	 * @return
	 */
	@Override
	public synchronized List<ResultLog> getAll() {
		List<ResultLog> resultLogList = new ArrayList<ResultLog>();
		// Opened outside try, so a failure to open the database reaches the caller instead of
		// giving an empty list.
		SQLiteDatabase database = openHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select id, jobid, programid, type, version, result, begintime, endtime,savepath from result_log order by id asc", new String[]{});
			if(cursor != null && cursor.getCount() > 0) {
				// A new cursor sits before the first row, so moveToNext visits every row, the
				// first included.
				while(cursor.moveToNext()) {
					ResultLog resultLog = new ResultLog();
					resultLog.setId(cursor.getInt(0));
					resultLog.setJobid(cursor.getString(1));
					resultLog.setProgramid(cursor.getString(2));
					resultLog.setType(cursor.getString(3));
					resultLog.setVersion(cursor.getString(4));
					resultLog.setResult(cursor.getString(5));
					resultLog.setBegintime(cursor.getString(6));
					resultLog.setEndtime(cursor.getString(7));
					resultLog.setSavePath(cursor.getString(8));
					resultLogList.add(resultLog);
				}
			}
		} catch (Exception e) {
			logger.error("得到日志列表出现异常"+e.toString());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return resultLogList;
	}

	/**
	 * 根据给入的条件返回日志记录
	 * @param programid	应用加密标识
	 * @param type	下载的文件类型
	 * @param version	版本号
	 * @return
	 */
	@Override
	public synchronized ResultLog getFirstLogByProAndType(String programid,
			String type, String version) {
		ResultLog resultLog = null;
		SQLiteDatabase database = openHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// The three values are bound as selection arguments; when several rows match, the one
			// with the lowest id is returned.
			cursor = database.rawQuery("select id, jobid, programid, type, version, result, begintime, endtime,savepath from result_log where programid=? and type=? and version=? order by id asc", new String[]{programid, type, version});
			if(cursor != null && cursor.getCount() > 0) {
				if(cursor.moveToFirst()){
					resultLog = new ResultLog();
					resultLog.setId(cursor.getInt(0));
					resultLog.setJobid(cursor.getString(1));
					resultLog.setProgramid(cursor.getString(2));
					resultLog.setType(cursor.getString(3));
					resultLog.setVersion(cursor.getString(4));
					resultLog.setResult(cursor.getString(5));
					resultLog.setBegintime(cursor.getString(6));
					resultLog.setEndtime(cursor.getString(7));
					resultLog.setSavePath(cursor.getString(8));
				}
			}
		}catch (Exception e) {
			logger.error("getFirstLogByProAndType得到结果记录失败", e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return resultLog;
	}

	/* 保存log */
	@Override
	public synchronized boolean save(ResultLog resultLog) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		try {
			// id is left out so the database assigns it; the object's own id and fileType are not
			// stored.
			database.execSQL("insert into result_log(jobid, programid, type, version, result, begintime, endtime,savepath) values(?,?,?,?,?,?,?,?)",
					new Object[]{resultLog.getJobid(), resultLog.getProgramid(), resultLog.getType(),
					resultLog.getVersion(), resultLog.getResult(), resultLog.getBegintime(),resultLog.getEndtime(),
					resultLog.getSavePath()});
			CommonHelper.flush();
			return true;
		}catch(Exception e){
			logger.error("", e);
		}
		return false;
	}

	/* 更新log */
	@Override
	public synchronized boolean update(ResultLog resultLog) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		try {
			// Rows are matched by id, so the object needs an id read back from a query; when no
			// row matches, execSQL still succeeds and true is returned.
			database.execSQL("update result_log set jobid=?, programid=?, type=?, version=?, result=?, begintime=?, endtime=?,savepath=? where id=?", new Object[]{resultLog.getJobid(), resultLog.getProgramid(), resultLog.getType(),
					resultLog.getVersion(), resultLog.getResult(), resultLog.getBegintime(), resultLog.getEndtime(), resultLog.getSavePath(), resultLog.getId()});
			CommonHelper.flush();
			return true;
		}catch(Exception e){
			logger.error("", e);
		}
		return false;
	}
	public synchronized boolean delete(ResultLog resultLog) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		try{
			// Only the id of the argument is used; its other fields do not affect which row is
			// removed.
			database.execSQL("delete from result_log where id=?", new Object[]{resultLog.getId()});
			CommonHelper.flush();
			return true;
		}catch(Exception e){
			logger.error("", e);
		}
		return false;
	}

	public synchronized boolean delete() {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		try{
			database.execSQL("delete from result_log", new Object[]{});
			CommonHelper.flush();
			return true;
		}catch(Exception e){
			logger.error("", e);
		}
		return false;
	}
}
