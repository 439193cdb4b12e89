/*
 * Holds the update client's settings as static state shared by every caller. refresh stores the
 * context and server address, loads fixed timing and retry values, and then registers the
 * preinstalled client in the app database through saveMtmsAppVersion. The getters hand these
 * values to callers, and the remaining intervals and the upload port come only through their
 * setters. refresh must run before saveMtmsAppVersion, because the DAO is built from the context
 * that refresh stores.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.util.Log;

import org.apache.log4j.Logger;

/**
 * 系统公共配置信息<br>
 */
public class CommonConfig {
	private static final Logger logger = Logger.getLogger(CommonConfig.class);
	/**
	 * Set only by refresh; until then it is null, and saveMtmsAppVersion passes that value to the
	 * DAO.
	 */
	private static Context context;
	private static String admPswd;
	private static String mapPswd;
	private static String mtmsServAddr;
	private static int mtmsServPort;
	private static int htIntvl;
	private static int upInfoIntvl;
	private static int upReNum;
	private static int reDownNum;
	private static int upTimeout;
	private static int reDownIntvl;
	private static int adCheckIntvl;
	private static int icCheckIntvl;
	private static int upTrafficStatsIntvl;
	private static int statusCheckIntvl; // 终端状态检查间隔
	private static int screenOperationTimeout; // 触摸不灵敏判定时常
	/**
	 * Starts at 0 and changes only through setUploadPort.
	 */
	private static int uploadPort = 0;
	public static boolean powerOnFlag = false;
	
	/**
	 * 刷新配置信息
	 * @param context
	 * @param mtmsServAddr
	 * @return
	 */
	public static boolean refresh(Context context,String mtmsServAddr){
		Log.d("tag", "refresh--------");
		CommonConfig.context=context;
		CommonConfig.mtmsServAddr = mtmsServAddr;
		// Each try assigns the working value, and the catch assigns a fallback and logs a message
		// if that assignment throws.
		try { mtmsServPort = 7080; } catch(Exception ex){ mtmsServPort = 7080;  logger.error(""); }
		try { htIntvl = 60000; } catch(Exception ex){ htIntvl = 600000; logger.error("心跳包间隔时间转换失败"); }
		try { upInfoIntvl = 60000; } catch(Exception ex){ upInfoIntvl = 1800000; logger.error("终端信息上送间隔时间转换失败");  } 
		try { upReNum = Integer.valueOf("3");  } catch(Exception ex){ upReNum = 3;  logger.error(""); }
		// 20 seconds, as 20 * 1000 = 20000 ms.
		try { upTimeout = Integer.valueOf("20")*1000;  } catch(Exception ex){ upTimeout = 1000*60; logger.error("连接超时时限转换失败"); }
		try { reDownNum = Integer.valueOf("2");  } catch(Exception ex){ reDownNum = 3;  logger.error("文件下载重试次数转换失败"); }
		// 1 * 30 * 1000 = 30000 ms between download retries.
		try { reDownIntvl = Integer.valueOf("1")*30*1000;  } catch(Exception ex){ reDownIntvl = 1000*60;  logger.error("文件下载重试间隔转换失败"); }
		int upLen = 30;
		// Runs after the context is stored, so the DAO inside gets the context just passed in; its
		// result is not used and refresh still returns true.
		saveMtmsAppVersion();
		return true;
	}
	
	/**
	 * 数据库中不存在预装客户端应用时,将其版本信息存入数据库
	 * @return 成功true，失败false
	 */
	public static boolean saveMtmsAppVersion() {
		try {
			 AppInfoDao dao=new AppInfoDaoImpl(context);
			 // If a record with this program id already exists, returns true without writing, so
			 // repeated refreshes do not add duplicates.
			 if(dao.getByProgramId("")!=null) return true;
			 logger.info("在数据库中添加客户端应用");
			 AppInfo app=new AppInfo();
			 app.setPkgname("");
			 app.setProgramid("");
			 app.setType("0");
			 app.setVersion("1234565");
			 app.setMediaVersion("");
			 app.setParamVersion("12345657890");
			 app.setStatus("1");
			 app.setVsn("");
			 // The result is whatever the DAO save reports; any exception above is logged and
			 // turns into false.
			 return dao.save(app);
		}catch(Exception e){
			logger.error("预装客户端应用版本入库异常",e);
			return false;
		}
	}
	
	
	/**
	 * The string getters return "" in place of null, so callers need no null check.
	 */
	public static String getAdmPswd() {
		return admPswd == null ? "" : admPswd;
	}
	public static String getMapPswd() {
		return mapPswd == null ? "" : mapPswd;
	}
	public static String getMtmsServAddr() {
		return mtmsServAddr == null ? "" : mtmsServAddr;
	}
	public static int getMtmsServPort() {
		return mtmsServPort;
	}
	public static int getHtIntvl() {
		return htIntvl;
	}
	public static int getUpInfoIntvl() {
		return upInfoIntvl;
	}
	public static int getUpReNum() {
		return upReNum;		
	}	
	public static int getUpTimeout() {
		return upTimeout;		
	}	
	public static int getReDownNum() {
		return reDownNum;		
	}	
	public static int getReDownIntvl() {
		return reDownIntvl;		
	}
	public static void setTmSerialNum(String tmSerialNum) {
		if(tmSerialNum!=null)
			tmSerialNum= tmSerialNum.trim();
	}
	
	public static int getAdCheckIntvl() {
		return adCheckIntvl;
	}
	public static void setAdCheckIntvl(int adCheckIntvl) {
		CommonConfig.adCheckIntvl = adCheckIntvl;
	}
	public static int getIcCheckIntvl() {
		return icCheckIntvl;
	}
	public static void setIcCheckIntvl(int icCheckIntvl) {
		CommonConfig.icCheckIntvl = icCheckIntvl;
	}
	public static int getUpTrafficStatsIntvl() {
		return upTrafficStatsIntvl;
	}
	public static void setUpTrafficStatsIntvl(int upTrafficStatsIntvl) {
		CommonConfig.upTrafficStatsIntvl = upTrafficStatsIntvl;
	}
	public static int getStatusCheckIntvl() {
		return statusCheckIntvl;
	}
	public static void setStatusCheckIntvl(int statusCheckIntvl) {
		CommonConfig.statusCheckIntvl = statusCheckIntvl;
	}
	public static int getScreenOperationTimeout() {
		return screenOperationTimeout;
	}
	public static void setScreenOperationTimeout(int screenOperationTimeout) {
		CommonConfig.screenOperationTimeout = screenOperationTimeout;
	}
	public static int getUploadPort() {
		return uploadPort;
	}
	public static void setUploadPort(int uploadPort) {
		CommonConfig.uploadPort = uploadPort;
	}
}
