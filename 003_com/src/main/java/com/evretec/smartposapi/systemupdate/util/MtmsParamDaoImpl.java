/*
 * Implements MtmsParamDao on the SQLite table mtms_param through the DBOpenHelper instance
 * obtained from the Context. Every method is synchronized on the DAO instance, so calls through
 * one instance run one at a time, and each write calls CommonHelper.flush after its SQL succeeds.
 * Failures are logged and turned into null for reads and false for writes instead of being thrown.
 * Batch methods wrap their statements in one transaction, so a failure part way through leaves
 * none of that batch applied.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MtmsParamDaoImpl implements MtmsParamDao {

	private final Logger logger = Logger.getLogger(MtmsParamDaoImpl.class);

	private Context context;

	/**
	 * Helper returned by DBOpenHelper.getInstance; a readable or writable database is fetched from
	 * it on each call instead of being held.
	 */
	private DBOpenHelper openHelper;

	public MtmsParamDaoImpl(Context context) {
		this.context = context;
		openHelper = DBOpenHelper.getInstance(this.context);
	}

	@Override
	public synchronized List<MtmsParam> getEntities() {
		// Stays null when the table is empty or the query fails, so callers must check for null,
		// not for an empty list.
		List<MtmsParam> list = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.openHelper.getReadableDatabase();
			cursor = db
					.rawQuery(
							"select id, tagname, tagval, remark from mtms_param order by remark asc",
							new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				list = new ArrayList<MtmsParam>();
				while (cursor.moveToNext()) {
					MtmsParam entity = new MtmsParam();
					// Columns are read by position, matching the select order id, tagname, tagval,
					// remark. The setters trim the strings and ignore a NULL column.
					entity.setId(cursor.getInt(0));
					entity.setTagname(cursor.getString(1));
					entity.setTagval(cursor.getString(2));
					entity.setRemark(cursor.getString(3));
					list.add(entity);
				}
			}
		} catch (Exception e) {
			logger.error("List形式得到mtms_param表中所有数据异常", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public synchronized Map<String, String> get() {
		Map<String, String> map = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.openHelper.getReadableDatabase();
			cursor = db.rawQuery(
					"select tagname, tagval from mtms_param order by remark asc",
					new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				map = new HashMap<String, String>();
				while (cursor.moveToNext()) {
					// If two rows share a tagname, the later row in remark order overwrites the
					// earlier one in the map.
					map.put(cursor.getString(0), cursor.getString(1));
				}
			}
		} catch (Exception e) {
			logger.error("MAP形式得到mtms_param表中所有数据异常", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	@Override
	public synchronized String get(String tagname) {
		String val = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.openHelper.getReadableDatabase();
			cursor = db.rawQuery(
					"select tagval from mtms_param where tagname=?",
					new String[] { tagname });
			// Only the first matching row is read; null is returned when no row matches, when the
			// column is NULL, or on error.
			if (cursor != null && cursor.moveToFirst()) {
				val = cursor.getString(0);
			}
		} catch (Exception e) {
			logger.error("根据tagname得到mtms_param表中对应值异常", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return val;
	}

	@Override
	public synchronized boolean save(MtmsParam entity) {
		boolean success = false;
		try {
			SQLiteDatabase db = this.openHelper.getWritableDatabase();
			// The getters turn null fields into "", so an entity with no remark stores an empty
			// string, not SQL NULL. The entity's id field is not written.
			db.execSQL(
					"insert into mtms_param(tagname, tagval, remark) values(?,?,?)",
					new Object[] { entity.getTagname(), entity.getTagval(),
							entity.getRemark() });
			success = true;
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("保存MtmsParam对象异常", e);
		}
		return success;
	}

	@Override
	public synchronized boolean save(String tagname, String tagval) {
		boolean success = false;
		try {
			SQLiteDatabase db = this.openHelper.getWritableDatabase();
			// Only tagname and tagval are given, so remark takes the column's default.
			db.execSQL("insert into mtms_param(tagname, tagval) values(?,?)",
					new Object[] { tagname, tagval });
			success = true;
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("保存MtmsParam异常", e);
		}
		return success;
	}

	@Override
	public synchronized boolean save(List<MtmsParam> entities) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = this.openHelper.getWritableDatabase();
			// Rows are inserted in list order inside one transaction. An exception on any row
			// skips setTransactionSuccessful, so endTransaction in finally rolls back the whole
			// batch. A null list fails the same way and returns false.
			db.beginTransaction();
			for (MtmsParam entity : entities) {
				db.execSQL(
						"insert into mtms_param(tagname, tagval, remark) values(?,?,?)",
						new Object[] { entity.getTagname(),
								entity.getTagval(), entity.getRemark() });
			}
			db.setTransactionSuccessful();
			success = true;
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("批量保存MtmsParam异常", e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return success;
	}

	@Override
	public synchronized boolean save(Map<String, String> map) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = this.openHelper.getWritableDatabase();
			db.beginTransaction();
			Set<Map.Entry<String, String>> entrySet = map.entrySet();
			for (Iterator<Map.Entry<String, String>> it = entrySet.iterator(); it
					.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				// Each entry becomes a new row; the insert does not look for an existing row with
				// that tagname, so update(Map) is the way to change values already stored.
				db.execSQL("insert into mtms_param(tagname, tagval) values(?,?)",
						new Object[] { entry.getKey(), entry.getValue() });
			}
			db.setTransactionSuccessful();
			success = true;
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("批量保存MtmsParam异常", e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return success;
	}

	@Override
	public synchronized boolean update(MtmsParam entity) {
		boolean success = false;
		try {
			SQLiteDatabase db = this.openHelper.getWritableDatabase();
			// Rows are matched by id, so an entity whose id was never set (0) updates only a row
			// with id 0, if one exists.
			db.execSQL(
					"update mtms_param set tagname=?, tagval=?, remark=? where id=?",
					new Object[] { entity.getTagname(), entity.getTagval(),
							entity.getRemark(), entity.getId() });
			success = true;
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("更新MtmsParam异常", e);
		}
		return success;
	}

	@Override
	public synchronized boolean update(String tagname, String tagval) {
		boolean success = false;
		try {
			SQLiteDatabase db = this.openHelper.getWritableDatabase();
			// Returns true even when no row has that tagname, because execSQL reports no
			// affected-row count; nothing is inserted in that case.
			db.execSQL("update mtms_param set tagval=? where tagname=?",
					new Object[] { tagval, tagname });
			success = true;
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("更新MtmsParam异常", e);
		}
		return success;
	}

	@Override
	public synchronized boolean update(Map<String, String> map) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = this.openHelper.getWritableDatabase();
			db.beginTransaction();
			Set<Map.Entry<String, String>> entrySet = map.entrySet();
			for (Iterator<Map.Entry<String, String>> it = entrySet.iterator(); it
					.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				// Keys missing from the table are not added; values for tagnames that already
				// exist are changed within one transaction.
				db.execSQL("update mtms_param set tagval=? where tagname=?",
						new Object[] { entry.getValue(), entry.getKey() });
			}
			db.setTransactionSuccessful();
			success = true;
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("批量更新MtmsParam异常", e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return success;
	}

	@Override
	public synchronized boolean delete(MtmsParam entity) {
		boolean success = false;
		try {
			SQLiteDatabase db = this.openHelper.getWritableDatabase();
			// Deletes by id only; the entity's other fields are ignored.
			db.execSQL("delete from mtms_param where id=?",
					new Object[] { entity.getId() });
			success = true;
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("删除MtmsParam异常", e);
		}
		return success;
	}

	@Override
	public synchronized boolean delete(String[] keys) {
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = this.openHelper.getWritableDatabase();
			db.beginTransaction();
			// Every row with each given tagname is removed. A null array throws inside the try, so
			// the method returns false with the transaction rolled back.
			for (String key : keys) {
				db.execSQL("delete from mtms_param where tagname=?",
						new Object[] { key });
			}
			db.setTransactionSuccessful();
			success = true;
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("根据keys批量删除MtmsParam异常", e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return success;
	}

	@Override
	public synchronized boolean delete() {
		boolean success = false;
		try {
			SQLiteDatabase db = this.openHelper.getWritableDatabase();
			// Removes every row of mtms_param in one statement.
			db.execSQL("delete from mtms_param", new Object[] {});
			success = true;
			CommonHelper.flush();
		} catch (Exception e) {
			logger.error("删除MtmsParam表数据异常", e);
		}
		return success;
	}

}
