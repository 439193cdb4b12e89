/*
 * Holds terminal-management settings as static fields and drives a ROM update from staging through
 * post-reboot cleanup. refresh(Context, String) fills fixed timing and retry values in memory.
 * refresh(Context) seeds the parameter and configuration tables from the embedded paramStr and
 * configStr texts when those tables are empty. updateOTA copies a package to a staging path and
 * hands it to RecoverySystem. When the restart flag is 1, mtmsInited reads the recovery result,
 * marks the ROM log entry, deletes staged files and resets the flag. The shared static context
 * must be set first, through setContext or either refresh, before any method that builds a DAO or
 * installs a package.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.content.Context;
import android.os.RecoverySystem;

import com.evretec.smartposapi.systemupdate.SystemUpdateListener;
import com.evretec.utils.Log;
import org.apache.log4j.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonConfig
{
	private static final Logger logger = Logger.getLogger(CommonConfig.class);
	/**
	 * Shared by every DAO built here and by RecoverySystem.installPackage; it stays null until
	 * setContext or a refresh call assigns it.
	 */
	private static Context context;
    public static boolean powerOnFlag = false;//开机标志
	//管理员密码
	private static String admPswd;
	//维护人员密码
	private static String mapPswd;		
	//服务器IP
	private static String mtmsServAddr;
	//端口
	private static int mtmsServPort;

	//心跳包发送间隔时间
	private static int htIntvl;
	//终端状态信息上传的时间间隔
	private static int upInfoIntvl;
	//上送重试次数
	private static int upReNum;
	//上送连接时限
	private static int upTimeout;
	//文件重新下载次数
	private static int reDownNum;
	//文件重新下载的时间间隔
	private static int reDownIntvl;
	//广告更新检测时间间隔(分钟)
	private static int adCheckIntvl;
	//IC卡参数更新检测时间间隔(分钟)
	private static int icCheckIntvl;
	//流量统计等信息上传时间间隔(分钟)
	private static int upTrafficStatsIntvl;
	//终端状态检测时间间隔(分钟)
	private static int statusCheckIntvl;
	//屏幕操作超时时限(分钟)
	private static int screenOperationTimeout;
	// 上送日志的端口号
	private static int uploadPort = 0;

	
	
	
	public static void setContext(Context context)
	{
		CommonConfig.context = context;
	}

	/*refresh(内存)把默认参数设置到内存中*/
	public static boolean refresh(Context context,String path)
	{
		Log.d("tag","refresh--------");
		// The context must be stored before saveMtmsAppVersion runs at the end, because that
		// method builds its DAO from this field.
		CommonConfig.context = context;
		CommonConfig.mtmsServAddr=path;
		//服务器端口
		try
		{
			CommonConfig.mtmsServPort = 7080;
		}
		catch (Exception e)
		{
			CommonConfig.mtmsServPort = Integer.parseInt("7080");
			logger.error("端口转换失败");
		}
		//心跳包发送间隔时间
		try
		{
			//分钟换算成毫秒
			CommonConfig.htIntvl = 1 * 60000;
		}
		catch (Exception e)
		{
			CommonConfig.htIntvl = Integer.parseInt("10") * 60000;
			logger.error("心跳包间隔时间转换失败");
		}
		//终端状态信息上传的时间间隔
		try
		{
			// Interval values are stored in milliseconds: 1 * 60000 = 60000 ms, so the heartbeat
			// interval above and this status-upload interval are both one minute.
			CommonConfig.upInfoIntvl = 1 * 60000;
		}
		catch (Exception e)
		{
			CommonConfig.upInfoIntvl = Integer.parseInt("30") * 60000;
			logger.error("终端信息上送间隔时间转换失败");
		}
		//上送重试次数
		try
		{
			CommonConfig.upReNum = Integer.valueOf("3");
		}
		catch (Exception e)
		{
			CommonConfig.upReNum = Integer.parseInt("3");
			logger.error("网络连接重连次数转换失败");
		}
		//上送连接时限
		try
		{
			// 20 * 1000 = 20000 ms, so the upload connection limit is held in milliseconds even
			// though the value is given in seconds.
			CommonConfig.upTimeout = Integer.valueOf("20") * 1000;
		}
		catch (Exception e)
		{
			CommonConfig.upTimeout = Integer.parseInt("60") * 1000;
			logger.error("连接超时时限转换失败");
		}
		//文件重新下载次数
		try
		{
			CommonConfig.reDownNum = Integer.valueOf("2");
		}
		catch (Exception e)
		{
			CommonConfig.reDownNum = Integer.parseInt("3");
			logger.error("文件下载重试次数转换失败");
		}
		//文件重新下载的时间间隔
		try
		{
			// 1 * (30 * 1000) = 30000 ms, half a minute between download retries.
			CommonConfig.reDownIntvl = Integer.valueOf("1") * (30 * 1000);
		}
		catch (Exception e)
		{
			CommonConfig.reDownIntvl = Integer.parseInt("1") * 60 * 1000;
			logger.error("文件下载重试间隔转换失败");
		}
		
		
		// Runs after the fields are set; its boolean result is ignored, so refresh returns true
		// even if the version row could not be written.
		saveMtmsAppVersion
		();
		return true;
	}
	/**
	 * 保存mtmsAppVersion信息到mtms数据库
	 */
	public static boolean saveMtmsAppVersion()
	{
		try
		{
			//获取mtms客户端APP版本保存到数据库;
			AppInfoDao appInfoDao = new AppInfoDaoImpl(context);
			//先查一下，看数据库存不存在
			AppInfo appInfoOld = appInfoDao.getByProgramId("mtms");
			// An existing row for program id "mtms" is left untouched, so calling refresh again
			// does not overwrite a stored version.
			if (appInfoOld != null)
			{
				return true;
			}

			logger.info("在数据库中添加客户端应用");
			AppInfo appInfo = new AppInfo();
			appInfo.setPkgname("com.evretec.mtms");
			appInfo.setProgramid("mtms");
			appInfo.setType("0");//应用
			//mtms预装应用版本统一用1234565表示
			appInfo.setVersion("1234565");
			//没有媒体文件锁就统一用空吧
			appInfo.setMediaVersion("");
			String mtmsParamVsn="12345657890";
			appInfo.setParamVersion(mtmsParamVsn);
			appInfo.setStatus("1");//正常
			appInfo.setVsn("");
			// Returns the DAO's save result; any exception while building or saving ends in the
			// catch block with false.
			return appInfoDao.save(appInfo);
		}
		catch (Exception e)
		{
			logger.error("预装客户端应用版本入库异常", e);
			return false;
		}
	}

	
	/**
	 * mtms 初始化完毕
	 * 
	 * @return
	 */
	public static boolean mtmsInited()
	{
		// Returns true even when the OTA log update fails, because updateOTALog handles its own
		// exceptions.
		updateOTALog();
		return true;
	}

	/**
	 * 更新OTA日志并清理升级文件，最后复位重启标志
	 */
	private static void updateOTALog()
	{
		try
		{
			logger.debug("updateOTALog()---");
			// 获取标记 判断是否是更新rom后的启动
			MtmsConfigDao mtmsConfigDao = new MtmsConfigDaoImpl(context);
			// Only the value "1" triggers result processing and file cleanup; any other value,
			// including null, goes straight to the flag reset.
			String ota_tag = mtmsConfigDao.get("updateapprestart");
			logger.info("x ota_tag:" + ota_tag);
			if ("1".equals(ota_tag))
			{
				//获取rom升级结果
				List<String> results = FileUtilComm.read("/cache/recovery/", "last_install");
				// The install result is taken from the second line, so a file with fewer than two
				// lines skips result handling but still lets cleanup run.
				if (results == null || results.size() < 2)
				{
					logger.info("ota升级结果文件为空或者文件内容行数小于2");
				}
				else
				{

					// 日志表中是否在记录这个升级任务的日志
					ResultLogDao resultLogDao = new ResultLogDaoImpl(context);
					List<ResultLog> resultLogs = resultLogDao.getAll();
					ResultLog romResultLog = null;
					if (resultLogs != null && resultLogs.size() > 0)
					{
						for (int i = 0; i < resultLogs.size(); i++)
						{
							logger.debug("find log:" + resultLogs.get(i).getProgramid());
							// 如果有rom的更新记录
							if (resultLogs.get(i).getProgramid().startsWith("ROM"))
							{
								logger.info("找到rom驱动更新日志");
								romResultLog = resultLogs.get(i);
								break;
							}
						}
					}
					// 表中没有rom的更新记录则无需更新
					if (romResultLog == null)
					{
						logger.info("没有日志表中没有日志信息，无需更新");
					}
					else
					{
						// The trimmed second line must equal "1" for success; any other text
						// leaves the log entry unchanged and is only logged.
						String line = results.get(1);
						line = line.trim();
						if ("1".equals(line))
						{
							logger.info("ota升级结果文件为:" + line + "，升级成功");
							Strategy strategy = new Strategy();
							strategy.setProgramid(romResultLog.getProgramid());
							strategy.setType(romResultLog.getType());
							strategy.setVersion(romResultLog.getVersion());

							// 升级成功 更新结果为成功
							romResultLog.setResult("4");
							boolean upre = resultLogDao.update(romResultLog);
							logger.error("upre:" + upre);

						}
						else
						{
							logger.error("更新失败Programid:" + romResultLog.getProgramid());
						}
					}
				}
			

		
				// 升级完成后删除升级文件
				StrategyDao strategyDao = new StrategyDaoImpl(context);
				// Cleanup runs whenever the flag is 1, whether or not a result file or a ROM log
				// entry was found.
				List<Strategy> allStrategy = strategyDao.get();
				for (int i = 0; i < allStrategy.size(); i++)
				{
					if (allStrategy.get(i).getProgramid().startsWith("ROM"))
					{
						logger.debug("将要删除rom更新的临时文件路径:" + allStrategy.get(i).getSavepath());

						// 删除保存目录的相关文件
						FileOptUtil.deleteDirFile(new File(allStrategy.get(i).getSavepath()).getParent(), false);
						String desFile = "/storage/emulated/0/" + "updateOTA.zip";
						FileOptUtil.deleteDirFile(desFile, false);

						// 如果cache中有没有删除的zip文件则删除
						delZipInCache();
						logger.info("ota rom升级删除文件成功" + allStrategy.get(i).getSavepath() + "   desFile:" + desFile);
					}
				}
				// delete() is called on the strategy DAO after the loop, whether or not any ROM
				// strategy matched.
				strategyDao.delete();
				logger.info("ota升级删除所有任务");

			}//标志位为1时 if 结束
			// 复位重启标志
			mtmsConfigDao.update("updateapprestart", "0");
			String resetTag = mtmsConfigDao.get("updateapprestart");
			logger.info("xxx回复后状态为:" + resetTag);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logger.error(e.getMessage());
		}
	}

	/**
	 * 删除cache中的升级文件
	 */
	private static void delZipInCache()
	{
		File cacheDir = new File("/cache/");
		FilenameFilter f = new FilenameFilter()
		{

			@Override
			public boolean accept(File dir, String name)
			{
				if (name.endsWith(".zip"))
				{
					return true;
				}
				return false;
			}
		};
		// Only .zip names directly under /cache/ are matched; subdirectories are not searched.
		String zipPaths[] = cacheDir.list(f);
		// 目录不可读时list返回null
		if (zipPaths == null)
		{
			return;
		}
		for (int i = 0; i < zipPaths.length; i++)
		{
			File file = new File("/cache/" + zipPaths[i]);
			// The delete result is not checked, so a file that cannot be removed is silently kept.
			file.delete();
		}
	}

	/**
	 * 用默认参数初始化参数表，保存失败时清空后重试一次
	 * 
	 * @param context
	 * @param paramDao
	 * @return
	 */
	public static boolean initParamTable(Context context, MtmsParamDao paramDao)
	{
		//"默认MTMS参数文件"
		List<MtmsParam> params = getDefaultParam(context);
		if (params == null || params.size() < 1)
		{
			logger.error("从参数文件获取参数失败");
			return false;
		}
		//参数表获取默认参数并初始化
		if (!paramDao.save(params))
		{
			// On a failed save the table is cleared and the save tried once more, so a partial
			// first write does not leave mixed rows.
			paramDao.delete();
			if (!paramDao.save(params))
			{
				// After a second failure the table is cleared again and left empty before false is
				// returned.
				paramDao.delete();
				return false;
			}
		}
		return true;
	}

	/**
	 * 用默认配置初始化配置表，保存失败时清空后重试一次
	 * 
	 * @param context
	 * @param configDao
	 * @return
	 */
	public static boolean initConfigTable(Context context, MtmsConfigDao configDao)
	{
		//"默认MTMS配置文件"
		Map<String, String> configs = getDefaultConfig(context);
		if (configs == null || configs.size() < 1)
		{
			logger.error("从配置文件获取参数失败");
			return false;
		}

		if (!configDao.save(configs))
		{
			configDao.delete();
			if (!configDao.save(configs))
			{
				configDao.delete();
				return false;
			}
		}

		return true;
	}
	/*refresh(数据库)初始化表 */
	public static boolean refresh(Context context)
	{
		Log.d("tag","refresh--------");
		CommonConfig.context = context;
		MtmsParamDao paramDao = new MtmsParamDaoImpl(context);
		//MAP<param_tagname,param_tagval >
		Map<String, String> params = paramDao.get();
		// Seeding happens only when the table is empty or unreadable; existing rows are never
		// replaced with defaults.
		if (null == params || params.size() < 1)
		{
			if (!initParamTable(context, paramDao))
			{
				logger.error("初始化参数表失败");
			}
		}
		MtmsConfigDao configDao = new MtmsConfigDaoImpl(context);
		Map<String, String> configs = configDao.get();
		//(tagname, tagval)
		if (null == configs || configs.size() < 1)
		{
			if (!initConfigTable(context, configDao))
			{
				logger.error("初始化配置表失败");
			}
		}

		//重新加载表
		params = paramDao.get();
		configs = configDao.get();
		if (null == params || params.size() < 1 || null == configs || configs.size() < 1)
		{
			logger.error("重新获取参数失败");
		}
		
		// Returns true in every case; failures appear only in the log.
		return true;
	}


    /**
     * @param context
     * @return 默认参数列表，无参数时为null
     */
	public static List<MtmsParam> getDefaultParam(Context context)
	{
		// Each parsed row must have at least three parts (name, value, remark), e.g.
		// "htIntvl=1=..." gives ["htIntvl", "1", remark].
		List<String[]> arrayCfgStr = readConfigFile(paramStr);
		if (arrayCfgStr == null || arrayCfgStr.size() < 1)
		{
			return null;
		}
		List<MtmsParam> mtmsParams = new ArrayList<MtmsParam>();
		for (String[] str : arrayCfgStr)
		{
			MtmsParam param = new MtmsParam();
			param.setTagname(str[0]);
			param.setTagval(str[1]);
			param.setRemark(str[2]);
			mtmsParams.add(param);
		}
		return mtmsParams;
	}
	/**
	 * 按行解析配置字符串，跳过#开头的注释行，其余行按=拆分
	 * 
	 * @param str
	 * @return
	 */
	private static List<String[]> readConfigFile(String str)
	{
		List<String[]> strColl = new ArrayList<String[]>();
		// Lines are split on "\n" only, and a line is skipped only when "#" is its first
		// character.
		String[] lines=str.split("\n");
		for(int i=0;i<lines.length;i++)
		{
			if (!lines[i].startsWith("#"))
			{
				// split("=") returns every part, so a value or remark containing "=" shifts later
				// fields.
				String[] arrayStr = lines[i].split("=");
				strColl.add(arrayStr);
			}
		}

		return strColl;
	}
	/**
	 * @param context
	 * @return 默认配置，无配置时为null
	 */
	public static Map<String, String> getDefaultConfig(Context context)
	{
		List<String[]> arrayCfgStr = readConfigFile(configStr);
		if (arrayCfgStr == null || arrayCfgStr.size() < 1)
		{
			return null;
		}
		Map<String, String> mtmsConfigs = new HashMap<String, String>();
		for (String[] str : arrayCfgStr)
		{
			// Only the first two parts are used; a repeated key keeps the last value because
			// HashMap.put replaces it.
			mtmsConfigs.put(str[0], str[1]);// tag val
		}
		return mtmsConfigs;
	}

	/**
	 * Default configuration rows as name=value pairs, with "#" lines as comments; updateOTALog
	 * reads updateapprestart from the table seeded by this text.
	 */
	private static String configStr="#proc 代表项目标识 （projA:示例银行甲，projB：示例公司乙）可以在这配置不同项目通用项目common\n" +
			"proc=common\n" +
			"#MTMS参数版本号\n" +
			"mtmsParamVsn=00000000000000\n" +
			"#MTMS应用版本号\n" +
			"mtmsApkVsn=00000000000000\n" +
			"#在开机时会同步系统时间（如果当前时间小于关机时间时，把关机时间作为当前时间，这个时间更接近于服务器时间）\n" +
			"shutdownTime=20140101000000\n" +
			"#是否是更新ROM应用而重启终端(1:是更新ROM而重启  0：不是)\n" +
			"updateapprestart=0\n" +
			"#是否是更新除了ROM的其他应用而重启终端(1:是更新应用而重启  0：不是)\n" +
			"updateapp2restart=0\n" +
			"#是否有ota升级bp\n" +
			"updatebpota=0\n" +
			"#工厂模式升级ota bp的结果（0失败；1成功）\n" +
			"updatebpproductresult=1\n" +
			"#ota升级bp。升级保存的文件名\n" +
			"updatebpotaname=-1\n" +
			"#是否开启线程开关（0：不开启  1：开启，默认不开启）\n" +
			"threadSwitch=0\n" +
			"#终端参数版本号，默认00000000000000\n" +
			"tm_param_version=00000000000000\n" +
			"#应用黑名单列表\n" +
			"black_app_table=-1\n" +
			"#下次提醒时间\n" +
			"nextRemindTime=-1\n" +
			"#预留1--应用错误列表\n" +
			"reserve1=-1\n" +
			"#预留2--下一次下载检查时间\n" +
			"reserve2=-1\n" +
			"#预留3--更新成功失败列表，用于重启后的提示\n" +
			"reserve3=-1\n" +
			"#预留4--更新文件路径，用于升级后删除\n" +
			"reserve4=-1\n" +
			"#预留5\n" +
			"reserve5=-1\n" +
			"#预留6\n" +
			"reserve6=0\n" +
			"#预留7\n" +
			"reserve7=-1\n" +
			"#预留8\n" +
			"reserve8=-1";
	/**
	 * Default parameter rows in name=value=remark form, read by getDefaultParam; every row needs
	 * all three parts.
	 */
	private static String paramStr="admPswd=PASSWORD_HASH_PLACEHOLDER=终端管理员密码\n" +
			"mapPswd=PASSWORD_HASH_PLACEHOLDER=运维人员密码\n" +
			"mtmsServAddr=203.0.113.10=服务器IP地址203.0.113.10\n" +
			"mtmsServAddrDomain=dev.mtms.example=domainNname\n" +
			"mtmsServPort=7080=服务器端口\n" +
			"htIntvl=1=心跳包间隔时间(分)\n" +
			"upInfoIntvl=10=终端信息上送的时间间隔(分)\n" +
			"upTimeout=10=连接超时时限(秒)\n" +
			"upReNum=1=上送的重连次数\n" +
			"reDownNum=1=文件下载重试次数\n" +
			"reDownIntvl=0=文件重新下载的时间间隔 (分)\n" +
			"adCheckIntvl=1=广告更新检测时间间隔（分）\n" +
			"icCheckIntvl=1=IC卡参数更新检测时间间隔（分）\n" +
			"launcherTimeout=30=桌面超时时限（秒）\n" +
			"statusCheckIntvl=1=终端状态检测间隔（分）\n" +
			"screenOperationTimeout=1=屏幕操作超时时限（分）\n" +
			"uploadPort=7081=日志上送端口号";

	/**
	 * @return the admPswd
	 */
	public static String getAdmPswd()
	{
		// A null field is returned as an empty string, so callers never see null.
		return admPswd == null ? "" : admPswd;
	}

	/**
	 * @return the mapPswd
	 */
	public static String getMapPswd()
	{
		return mapPswd == null ? "" : mapPswd;
	}

	/**
	 * @return the mtmsServAddr
	 */
	public static String getMtmsServAddr()
	{
		return mtmsServAddr == null ? "" : mtmsServAddr;
	}

	/**
	 * @return 服务器端口 the mtmsServPort
	 */
	public static int getMtmsServPort()
	{
		return mtmsServPort;
	}

	/**
	 * @return the htIntvl
	 */
	public static int getHtIntvl()
	{
		// Returns milliseconds after refresh(Context, String) has run, and 0 before it.
		return htIntvl;
	}

	/**
	 * @return the upInfoIntvl
	 */
	public static int getUpInfoIntvl()
	{
		return upInfoIntvl;
	}

	/**
	 * @return the upReNum
	 */
	public static int getUpReNum()
	{
		return upReNum;
	}

	/**
	 * @return the upTimeout
	 */
	public static int getUpTimeout()
	{
		// Returns milliseconds after refresh(Context, String) has run, for example 20000.
		return upTimeout;
	}

	/**
	 * @return the reDownNum
	 */
	public static int getReDownNum()
	{
		return reDownNum;
	}

	/**
	 * @return the reDownIntvl
	 */
	public static int getReDownIntvl()
	{
		return reDownIntvl;
	}

	public static void setTmSerialNum(String tmSerialNum)
	{
			if (tmSerialNum != null)
			{
				tmSerialNum.trim();
			}
	}

	/**
	 * @return the adCheckIntvl
	 */
	public static int getAdCheckIntvl()
	{
		return adCheckIntvl;
	}

	/**
	 * @param adCheckIntvl
	 *            the adCheckIntvl to set
	 */
	public static void setAdCheckIntvl(int adCheckIntvl)
	{
		CommonConfig.adCheckIntvl = adCheckIntvl;
	}

	/**
	 * @return the icCheckIntvl
	 */
	public static int getIcCheckIntvl()
	{
		return icCheckIntvl;
	}

	/**
	 * @param icCheckIntvl
	 *            the icCheckIntvl to set
	 */
	public static void setIcCheckIntvl(int icCheckIntvl)
	{
		CommonConfig.icCheckIntvl = icCheckIntvl;
	}

	/**
	 * @return the upTrafficStatsIntvl
	 */
	public static int getUpTrafficStatsIntvl()
	{
		return upTrafficStatsIntvl;
	}

	/**
	 * @param upTrafficStatsIntvl
	 *            the upTrafficStatsIntvl to set
	 */
	public static void setUpTrafficStatsIntvl(int upTrafficStatsIntvl)
	{
		CommonConfig.upTrafficStatsIntvl = upTrafficStatsIntvl;
	}

	/**
	 * @return the statusCheckIntvl
	 */
	public static int getStatusCheckIntvl()
	{
		return statusCheckIntvl;
	}

	/**
	 * @param statusCheckIntvl
	 *            the statusCheckIntvl to set
	 */
	public static void setStatusCheckIntvl(int statusCheckIntvl)
	{
		CommonConfig.statusCheckIntvl = statusCheckIntvl;
	}

	/**
	 * @return the screenOperationTimeout
	 */
	public static int getScreenOperationTimeout()
	{
		return screenOperationTimeout;
	}

	/**
	 * @param screenOperationTimeout
	 *            the screenOperationTimeout to set
	 */
	public static void setScreenOperationTimeout(int screenOperationTimeout)
	{
		CommonConfig.screenOperationTimeout = screenOperationTimeout;
	}

	/**
	 * @return the uploadPort
	 */
	public static int getUploadPort()
	{
		return uploadPort;
	}

	/**
	 * @param uploadPort
	 *            the uploadPort to set
	 */
	public static void setUploadPort(int uploadPort)
	{
		CommonConfig.uploadPort = uploadPort;
	}
	/**
	 * Stages the package and starts a recovery install; the outcome is read back later by
	 * updateOTALog.
	 */
	public static boolean updateOTA(String path, boolean needToUnzip, SystemUpdateListener listener)
	{
		logger.debug("begin to updateOTA() path--:" + path + "  needToUnzip:" + needToUnzip);

		String desFile = "/storage/emulated/0/" + "updateOTA.zip";

		String romVerStr = CommonHelper.getprop("ro.build.display.id", "");
		logger.debug("romVerStr:" + romVerStr);
		// If the current ROM version is lower than the reference version per cmpVersion, staging
		// moves from external storage to /cache/.
		if (CommonUtils.cmpVersion(CommonHelper.getRomVer(romVerStr), CommonHelper.getRomVer("V1.1.1.201710201556 UMS")) < 0)
		{
			logger.debug("当前版本低于 201710201556，使用cache目录升级");
			desFile = "/cache/" + "updateOTA.zip";
		}
		 logger.debug("升级的临时目录文件为:"+desFile);
		try
		{
			// 删除之前的历史文件
			new File(desFile).delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		File oriFile = new File(path);
		File esFile = new File(desFile);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

		logger.debug("copy start:" + formatter.format(new Date()));
		// 删除原来的文件
		boolean delres=FileOptUtil.deleteDir(esFile);
		logger.error("delres:"+delres);
		 boolean bSuccess = FileOptUtil.copyFile(oriFile, esFile);

		logger.debug("copy end:" + formatter.format(new Date()));

		logger.debug("拷贝结果--:" + bSuccess + "          oriFile:" + oriFile + "     desFile:" + esFile);

		if (bSuccess)
		{
			// The listener is optional; a null listener just skips the notice that the result is
			// known only after reboot.
			if (listener != null)
			{
				listener.onWaitResult("需要重启后才能去获得更新结果");
			}
			// 升级前睡眠1秒
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			try
			{
				logger.debug("start install:" + formatter.format(new Date()));
				// The existence check only logs; installPackage is called whether or not the
				// staged file is present.
				if (esFile != null && esFile.exists())
				{
					logger.debug("desFile.exists():" + esFile.getAbsolutePath());
				}
				else
				{
					logger.error("xxxx  not esFile.exists()");
				}
				// RecoverySystem.installPackage reboots into recovery to apply the package, which
				// is why the code then waits rather than continuing.
				RecoverySystem.installPackage(context, esFile);

				try
				{
					// The 60-second sleep keeps this thread blocked while the device reboots.
					Thread.sleep(60000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
				// False is returned on every path, including a failed copy, an exception or a
				// successful install request.
				return false;
		}

}
