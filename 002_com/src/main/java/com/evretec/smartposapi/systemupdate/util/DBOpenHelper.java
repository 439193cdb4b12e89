/*
 * Defines the local SQLite schema for the update client. Five tables hold parameters,
 * configuration, job result logs, installed app info and update strategies. getInstance hands out
 * one shared helper. SQLiteOpenHelper runs onCreate the first time the database is opened, and
 * onUpgrade when the stored version is below VERSION.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.apache.log4j.Logger;

public class DBOpenHelper extends SQLiteOpenHelper {

	private final Logger logger = Logger
			.getLogger(DBOpenHelper.class);

	/**
	 * Created lazily on the first getInstance call and kept for the process, so the Context passed
	 * first is retained and later arguments are ignored.
	 */
	private static DBOpenHelper instance;

	private static final String DBNAME = "";

	/**
	 * Raising this number makes onUpgrade drop every table and rebuild it, discarding all stored
	 * rows.
	 */
	private static final int VERSION = 4;


	public static DBOpenHelper getInstance(Context context) {

		if (instance == null) {
			instance = new DBOpenHelper(context);
		}
		return instance;
	}

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		logger.info("创建数据库表开始");
		// A failing statement skips the remaining CREATEs and is only logged, so the database is
		// still stamped with VERSION and onCreate does not run again. IF NOT EXISTS lets a rebuild
		// pass over tables that already exist.
		try {
			// tagname is UNIQUE, so a second row with the same name conflicts; SQLite does not
			// enforce the VARCHAR lengths.
			String mtms_param = "CREATE TABLE IF NOT EXISTS mtms_param ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT"
					+ ",tagname VARCHAR(" + 32 + ") UNIQUE" + ",tagval VARCHAR("
					+ 32 + ")" + ",remark VARCHAR(" + 64 + "))";
			db.execSQL(mtms_param);

			String mtms_config = "CREATE TABLE IF NOT EXISTS mtms_config ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT"
					+ ",tagname VARCHAR(" + 32 + ") UNIQUE" + ",tagval VARCHAR("
					+ 32 + ")" + ")";
			db.execSQL(mtms_config);

			String result_log = "CREATE TABLE IF NOT EXISTS result_log ("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT"
					+ ",jobid VARCHAR(" + 32 + ")" + ",programid VARCHAR("
					+ 8 + ")" + ",type VARCHAR(" + 2 + ")" + ",version VARCHAR("
					+ 50 + ")" + ",result VARCHAR(" + 2 + ")"
					+ ",begintime VARCHAR(" + 14 + ")" + ",endtime VARCHAR("
					+ 14 + ")" + ",savepath VARCHAR(" + 100 + ")" + ")";
			db.execSQL(result_log);

		    String app_info = "CREATE TABLE IF NOT EXISTS app_info (id INTEGER PRIMARY KEY AUTOINCREMENT,programid VARCHAR(20),pkgname VARCHAR(64),type VARCHAR(1),version VARCHAR(14),paramversion VARCHAR(14),mediaversion VARCHAR(14),status VARCHAR(1),vsn VARCHAR(50))";
			db.execSQL(app_info);

		    String strategy = "CREATE TABLE IF NOT EXISTS strategy (id INTEGER PRIMARY KEY AUTOINCREMENT,jobid VARCHAR(32),"
		    		+ "programid VARCHAR(20),type VARCHAR(1),version VARCHAR(50),mirrors VARCHAR(25),mirrorsBackup VARCHAR(25),time VARCHAR(14),status VARCHAR(1),"
		    		+ "upVsnFlag VARCHAR(1),upVsn VARCHAR(14),upParamFlag VARCHAR(1),upParamVsn VARCHAR(14),upMediaFlag VARCHAR(1),upMediaVsn VARCHAR(14),"
		    		+ "updatetime VARCHAR(14),md5 VARCHAR(64),filename VARCHAR(128),savepath VARCHAR(128),downloaded VARCHAR(2),vsn VARCHAR(50),md5encry VARCHAR(512))";
			db.execSQL(strategy);


		} catch (Exception ex) {
			logger.error("", ex);
		}
		logger.info("");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		logger.info("升级数据库表开始");
		try {
			if (oldVersion < newVersion) {
				logger.info("");
				db.execSQL("DROP TABLE IF EXISTS mtms_param");
				db.execSQL("DROP TABLE IF EXISTS mtms_config");
				db.execSQL("DROP TABLE IF EXISTS result_log");
				db.execSQL("DROP TABLE IF EXISTS app_info");
				db.execSQL("DROP TABLE IF EXISTS strategy");

				onCreate(db);
			}
			db.setVersion(newVersion); // 设置数据库版本号
		} catch (Exception ex) {
			logger.error("", ex);
		}
		logger.info("");
	}

}
