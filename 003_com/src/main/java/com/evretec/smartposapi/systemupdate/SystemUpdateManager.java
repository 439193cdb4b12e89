/*
 * Applies a device update package of driver and firmware components, then reports after a restart
 * whether it took effect. updateSystem checks its inputs and claims a class-wide running flag. A
 * background thread then unpacks the outer zip into /mnt/sdcard/mtms/, unpacks each inner zip and
 * reads its softwares.xml into one Strategy per component, and hands the list to mtmsUpdate, which
 * sorts it and applies each entry through updateApps and updateDriver. State shared across a run
 * and across reboots lives in the config store under keys reserve3 to reserve6 and the two restart
 * tags, and in the instance fields errorStr, needRestart and the success and error strings.
 * getInstance must run first, and getUpdateSystemResult is meant to be called after the restart
 * with the same pid.
 */
package com.evretec.smartposapi.systemupdate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.evretec.command.CommandTransfer2;
import com.evretec.command.Transfer;
import com.evretec.k21gpio.K21GpioController;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.systemupdate.util.AppInfo;
import com.evretec.smartposapi.systemupdate.util.AppInfoDao;
import com.evretec.smartposapi.systemupdate.util.AppInfoDaoImpl;
import com.evretec.smartposapi.systemupdate.util.CommonConfig;
import com.evretec.smartposapi.systemupdate.util.CommonConst;
import com.evretec.smartposapi.systemupdate.util.CommonHelper;
import com.evretec.smartposapi.systemupdate.util.CommonUtils;
import com.evretec.smartposapi.systemupdate.util.ComparatorStrategy;
import com.evretec.smartposapi.systemupdate.util.FileOptUtil;
import com.evretec.smartposapi.systemupdate.util.FileUtilComm;
import com.evretec.smartposapi.systemupdate.util.MtmsConfigDaoImpl;
import com.evretec.smartposapi.systemupdate.util.PowerManagerUtils;
import com.evretec.smartposapi.systemupdate.util.RandomAccessFileMd5;
import com.evretec.smartposapi.systemupdate.util.ResultLog;
import com.evretec.smartposapi.systemupdate.util.ResultLogDao;
import com.evretec.smartposapi.systemupdate.util.ResultLogDaoImpl;
import com.evretec.smartposapi.systemupdate.util.Strategy;
import com.evretec.smartposapi.systemupdate.util.StrategyDao;
import com.evretec.smartposapi.systemupdate.util.StrategyDaoImpl;
import com.evretec.smartposapi.systemupdate.util.UpdatePackageXMLParse;
import com.evretec.smartposapi.systemupdate.util.oem.OemUpdateUtils;
import com.evretec.smartposapi.terminal.OnUpdateCallback;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.ZipUtils;
import org.apache.log4j.Level;
import de.mindpipe.android.logging.log4j.LogConfigurator;
import org.apache.log4j.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evretec.middleware.apkverify.ApkVerifyService;

/**
 * A singleton whose static context and DAOs are replaced on every getInstance call; the update
 * itself runs on an anonymous Thread started inside updateSystem.
 */
public class SystemUpdateManager extends BaseThread {

	private static final String TAG = SystemUpdateManager.class.getSimpleName();

	private static SystemUpdateManager self = null;
	/**
	 * Replaced on every getInstance call and used for the DAOs, service binding, the wake lock and
	 * the reboot.
	 */
	private static Context mContext;

	private static final Logger logger = Logger.getLogger(SystemUpdateManager.class);

	private static AppInfoDao appInfoDao;
	private static StrategyDao strategyDao;
	private static ResultLogDao resultLogDao;
	private static MtmsConfigDaoImpl configDao;

	/**
	 * Listener from the most recent updateSystem call; the worker-thread methods send progress and
	 * end messages through it and assume it is set.
	 */
	private static SystemUpdateListener mSysUpdateCallback;

	/**
	 * Shared with the K21 update callback: updating is polled by updateK21APPorSys until the
	 * callback clears it, and updateResult carries the callback's outcome.
	 */
	private boolean updating = true;
	private boolean updateResult = false;

	/**
	 * Set when a K21 or OEM component installs successfully; mtmsUpdate then reboots once all
	 * strategies have been applied.
	 */
	private boolean needRestart = false;

	private Map<String, String> terminalAppInfoMap = new HashMap<>();
	/**
	 * Allows only one update at a time: set under the class lock in updateSystem, cleared on the
	 * early validation failures and in the worker thread's finally block.
	 */
	private static volatile boolean isRunning = false;

	/**
	 * Message passed to onEndUpdate when mtmsUpdate fails; updateDriver, updateOem and mtmsUpdate
	 * overwrite it.
	 */
	private String errorStr = "未知更新异常";
	/**
	 * Pipe-terminated lists of succeeded and failed components; saveAppSucAndFailList trims them
	 * and stores them in reserve3 as "success&&error".
	 */
	private String tempSuccessApps = "";
	private String tempErrorApps = "";
	/**
	 * Caller's pid for this run; updateDriver writes it to reserve5 so getUpdateSystemResult can
	 * match it after a reboot.
	 */
	private String pid = "";

	/**
	 * Versions installed at the start of the run, keyed by programid (ROM, K21APP, K21SYS, OEM),
	 * which updateDriver compares with the package versions.
	 */
	private Map<String, String> appInfoMap = new HashMap<>();

	/**
	 * 获取实例
	 * 
	 * @param ctx
	 * @return 实例
	 */
	public static SystemUpdateManager getInstance( Context ctx) {
		// A null context returns null and leaves the singleton and its static state untouched.
		if (ctx == null) {
			return null;
		}
		// Temp cleanup runs only when the singleton is first created, removing zips in /cache/ and
		// the OTA file left by an earlier run.
		if (self == null) {
			self = new SystemUpdateManager();
			deleteTempData();
		}
		mContext = ctx;

		// 日志框架配置
		String logPath = configLog4j();
		logger.debug( "日志路径:" + logPath);

		// The init result is only logged; setup continues either way.
		boolean binderRes = DeviceMaster.getInstance().init( mContext);
		Log.d(TAG, "======SystemUpdateManager init binderRes:" + binderRes);

		// Rebuilds the DAOs so they use the context just stored.
		init();
		return self;
	}

	/**
	 * Exceptions are swallowed so that getInstance still completes.
	 */
	private static void deleteTempData() {
		try {
			delZipInCache();// 删除cache目录中所有zip文件
			delOTA();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private static void init() {

		try {
			appInfoDao = new AppInfoDaoImpl( mContext);
			strategyDao = new StrategyDaoImpl( mContext);
			resultLogDao = new ResultLogDaoImpl( mContext);

			configDao = new MtmsConfigDaoImpl( mContext);
			//首次创建数据库时，需要刷新配置文件到数据库
			if(StringUtil.isEmpty(configDao.get("reserve5"))){
				Log.d(TAG, "yx--首次创建数据库时，刷新配置文件数据");
				CommonConfig.refresh(mContext);
				Log.d(TAG, "yx---");
			}

		}catch (Exception e){
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}

	}

	/**
	 * Returns true only once the worker thread has started; the real outcome arrives through
	 * onEndUpdate. It returns false for a null context or listener, an update already running, an
	 * empty path or pid, or a missing file, and the last three also report through
	 * onEndUpdate(false, ...).
	 */
	public boolean updateSystem(final String filePath, final String pid, SystemUpdateListener systemUpdateListener){

		logger.debug( "updateSystem  filePath:" + filePath + "   pid:" + pid + "   systemUpdateListener:" + systemUpdateListener);
		Log.d(TAG, "-updateSystem  filePath:" + filePath + "   pid:" + pid + "   systemUpdateListener:" + systemUpdateListener);
		if (mContext == null || systemUpdateListener == null) {
			logger.error("systemUpdateListener is null");
			return false;
		}
		// Check and set happen under one lock, so two concurrent callers cannot both pass.
		synchronized (SystemUpdateManager.class) {
			if (isRunning) {
				logger.error("后台正在运行");
				return false;
			}
			isRunning = true;
		}
		// The listener is stored before validation so that the failure paths below can report
		// through it.
		mSysUpdateCallback = systemUpdateListener;
		if (StringUtil.isEmpty(filePath)) {
			logger.error("filePath: null");
			isRunning = false;
			mSysUpdateCallback.onEndUpdate(false, "传入的更新路径为空");
			return false;
		}
		if (StringUtil.isEmpty(pid)) {
			logger.error("pid: null");
			// Only the empty-pid case also deletes the package file.
			FileOptUtil.deleteFile(filePath);
			isRunning = false;
			mSysUpdateCallback.onEndUpdate(false, "传入的pid为空");
			return false;
		} else {
			this.pid = pid;
		}
		File f = new File(filePath);
		if (f == null || !f.exists()) {
			logger.debug("升级文件包不存在");
			isRunning = false;
			mSysUpdateCallback.onEndUpdate(false, "升级文件包不存在");
			return false;
		}
		// Binding is asynchronous and apkVerifyService is set later in onServiceConnected, so it
		// can still be null when an OEM strategy runs.
		if(apkVerifyService == null){
			bindVerifyService();
		}
		Thread t = new Thread() {

			@Override
			public void run() {
				logger.debug("downloadAndUpdate isRunning:" + isRunning);
				try {
					// This local shadows the field of the same name that the K21 callback writes.
					boolean updateResult = false;

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

					logger.debug("unzip start----------:" + sdf.format(new Date()));
					// Clears the working directory before unzipping so that components from an
					// earlier package are not picked up.
					FileOptUtil.deleteDirFile("/mnt/sdcard/mtms/", false);

					// The package path is kept in reserve4 so that delExtraFile and
					// getUpdateSystemResult can delete it after a reboot.
					configDao.update("reserve4", filePath);
					logger.debug("saved path reserve4:" + filePath);

					appInfoMap = CommonHelper.getFixAppVersion();

					// Clears the previous result logs and the reserve3 summary, so
					// getUpdateSystemResult sees only this run's records.
					resultLogDao.delete();
					configDao.update("reserve3", "");

					mSysUpdateCallback.onProgressMessage("正在更新驱动...");
					List<Strategy> list = new ArrayList<>();
					try {
						logger.debug("unzip start----------:" + sdf.format(new Date()));
						ZipUtils.unzip( filePath, "/mnt/sdcard/mtms/");
						File[] plies = new File( "/mnt/sdcard/mtms/").listFiles();
						File tmpfile = null;
						String sysName = "";
						Strategy tmpStr = null;
						String foldpath = "";
						File pfile = null;
						String programid = "";
						UpdatePackageXMLParse.UpdateSoftware updateSoftware = null;
						// Each top-level entry needs a dot in its name; without one, lastIndexOf
						// returns -1, substring throws, and the catch below reports the update as
						// failed.
						for (int i = 0; i < plies.length; i++) {
							tmpfile = plies[i];
							sysName = tmpfile.getName().substring( 0, tmpfile.getName().lastIndexOf("."));
							tmpStr = new Strategy();
							if (tmpfile.getName().endsWith(".zip")) {
								// For example, an entry K21APP_v2.zip unpacks into
								// /mnt/sdcard/mtms//K21APP_v2/.
								foldpath = "/mnt/sdcard/mtms//" + sysName + "/";
								pfile = new File( foldpath);
								// 将包解压处理
								ZipUtils.unzip( tmpfile.getAbsolutePath(), pfile.getAbsolutePath());
								// 解析xml 文件,将拷贝过来的软件包中的xml解析出来,实例化实体类中
								File xmlFile = new File(pfile.getAbsolutePath() + "/softwares.xml");
								updateSoftware = UpdatePackageXMLParse.getInstance().parseXml(xmlFile);
								programid = updateSoftware.getName();
								logger.debug("解析出包中有programid:" + programid);
								// Only these four programids are accepted; any other aborts the
								// whole run before anything is installed.
								if (programid.equals("K21APP")
										|| programid.equals("K21SYS") || programid.equals("OEM")
										|| programid.equals("ROM")) {
									// 确认软件包中的是驱动（有这个四个固定programid的软件包装为驱动）
									tmpStr.setProgramid( programid);
									// The install file is the path named by the xml's file
									// element, inside the component's unpacked folder.
									tmpStr.setSavepath( pfile.getAbsolutePath() + "/" + updateSoftware.getFile());
									tmpStr.setVersion( updateSoftware.getVersion());
									list.add( tmpStr);
								}else{
									doUpdateFail(filePath, "更新包中出现未知驱动异常");
									return;
								}
							} else {
								// Non-zip entries are ignored. If the directory listing is null,
								// the loop throws and the catch reports failure.
								logger.debug("压缩文件中 非zip后缀文件 不考虑:" + tmpfile.getName());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						doUpdateFail(filePath, "更新文件出现异常");
						return;
					}
					// An empty list, such as from a package holding only non-zip entries, counts
					// as failure.
					if (list == null || list.size() < 1) {
						logger.info("..........没有应用可以更新");
						doUpdateFail(filePath, "没有应用可以更新");
						return;
					}
					// When needRestart is set, mtmsUpdate requests a reboot and sleeps before
					// returning.
					updateResult = mtmsUpdate( list);
					if (updateResult) {

						mSysUpdateCallback.onProgressMessage("升级结束");
						
						FileOptUtil.deleteFile(filePath);//无论升级成功还是失败，都删除更新包
						// reserve6 "1" is the last-result flag that getUpdateSystemResult returns
						// when no restart tag is set; it is written before the listener is told.
						configDao.update("reserve6", "1");//先写更新结果

						mSysUpdateCallback.onEndUpdate(true, "");

					} else {//执行失败后，也要删除更新包

						logger.debug("更新出现错误，更新失败");
						doUpdateFail(filePath, errorStr);
					}
					// On success the working directory is cleared here; on failure doUpdateFail
					// does it.
					FileOptUtil.deleteDirFile(new File( "/mnt/sdcard/mtms/"), false);

				} catch (Exception e) {

					e.printStackTrace();
					doUpdateFail(filePath, "更新驱动出现异常");
				} finally {
					// Runs on every path, including the early returns inside the try, so a new
					// update can start afterwards.
					isRunning = false;
				}
			}
		};
		t.start();
		return true;
	}
    
	/**
	 * Deletes the working directory and the package before notifying, so the caller never sees the
	 * end callback while the files remain.
	 */
	private void doUpdateFail(String filePath, String failStr){
		FileOptUtil.deleteDirFile(new File( "/mnt/sdcard/mtms/"), false);
		FileOptUtil.deleteFile(filePath);//无论升级成功还是失败，都删除更新包
		logger.debug("mSysUpdateCallback.onEndUpdate-- false  failStr:" + failStr);
		mSysUpdateCallback.onEndUpdate(false, failStr);
	}

	/**
	 * 更新结果需要保存到数据库中
	 * 
	 * @return 是否保存成功
	 */
	private boolean saveUpdateResult(boolean succ, Strategy strategy) {
		try {
			ResultLog resultLog = null;
			// A local DAO that shadows the static field.
			ResultLogDao resultLogDao = new ResultLogDaoImpl( mContext);
			resultLog = resultLogDao.getFirstLogByProAndType(strategy.getProgramid(), strategy.getType(), strategy.getVersion());
			String currentDate = CommonUtils.getCurrentDate( "yyyyMMddHHmmss");

			if (resultLog != null) {

				resultLog.setJobid(strategy.getJobid());
				resultLog.setProgramid(strategy.getProgramid());
				resultLog.setType(strategy.getType());
				resultLog.setVersion(strategy.getVersion());
				logger.info("saveUpdateResult:" + strategy.getVersion() + " " + strategy.getSavepath());
				resultLog.setResult(succ ? "0" : "1");
				resultLog.setBegintime(currentDate);
				resultLog.setEndtime(currentDate);
				resultLog.setSavePath(strategy.getSavepath());

				resultLogDao.update(resultLog);
			} else {

				resultLog = new ResultLog();

				resultLog.setJobid(strategy.getJobid());
				resultLog.setProgramid(strategy.getProgramid());
				resultLog.setType(strategy.getType());
				resultLog.setVersion(strategy.getVersion());
				logger.info("saveUpdateResult:" + strategy.getVersion() + " " + strategy.getSavepath());
				resultLog.setResult(succ ? "0" : "1");
				resultLog.setBegintime(currentDate);
				resultLog.setEndtime(currentDate);
				resultLog.setSavePath(strategy.getSavepath());

				resultLogDao.save(resultLog);
			}

			logger.info("保存或更新结果日志成功");

			return true;

		} catch (Exception e) {

			logger.error("联机更新线程记录更新结果发生异常", e);
		}
		return false;
	}

	/**
	 * 保存下载的结果
	 * 
	 * @param resultLog
	 * @param succ
	 * @param strategy
	 * @return
	 */
	private boolean saveDownloadResult(ResultLog resultLog, String succ, String filePath, Strategy strategy) {

		boolean isSaved = false;

		try {

			if ("0".equals(succ)) {

			    File f = new File( filePath);
			    String md5_local = "";

			    md5_local = RandomAccessFileMd5.getFileMd5( f);
			    // An empty local MD5 counts as a mismatch even when the strategy's MD5 is also
			    // empty.
			    if (!CommonUtils.isEmptyString( md5_local) && md5_local.equals( strategy.getMd5())) {

					logger.info("MtmsDownloadThread校验下载文件的Md5值通过");

					// 更新找到应用下载成功的路径、文件名、下载结果
					strategy.setSavepath( filePath);
					strategy.setFilename( resultLog.getFileType());
					strategy.setDownloaded( "0");
					boolean result = strategyDao.update( strategy);
					if (result) { 

						// 更新日志
						resultLogDao.save( resultLog);
					}

					isSaved = true;

				} else {

					logger.info("MD5校验证错误");
					
					mSysUpdateCallback.onProgressMessage("应用" + strategy.getProgramid() + "md5检验错");

					// 校验不通过，删除下载的文件
					if (!FileOptUtil.deleteDir( new File( CommonConst.getAppPackagePath( strategy)).getParentFile())) {
						FileOptUtil.deleteDir( new File( CommonConst.getAppPackagePath( strategy)).getParentFile());
					}
					logger.info("下载文件：" + filePath);
					logger.info("更新策略的MD5值：" + strategy.getMd5());
					String md5Local = md5_local == null ? "null" : md5_local;
					logger.info("下载文件的MD5值：" + md5Local);
					
					logger.info("MtmsDownloadThread校验下载文件失败");

					logger.info("删除策略，ID：" + strategy.getId());									
					
					resultLog.setResult("1");
					
					isSaved = resultLogDao.save( resultLog);
				}
			} else {

				isSaved = downFail(resultLog, strategy);							
			}

		} catch (Exception e) {
			logger.error("保存下载结果发生异常，删除任务--" + e.toString());
			isSaved = downFail(resultLog, strategy);
		}

		return isSaved;
	}

	/**
	 * Deletes the strategy, with one retry, stamps the end time and saves the log; it returns the
	 * outcome of that save.
	 */
	private boolean downFail(ResultLog resultLog, Strategy strategy){
		logger.info("应用下载失败，删除任务");
		if (!strategyDao.delete(strategy)) {
			strategyDao.delete(strategy);
		}
		resultLog.setEndtime(CommonUtils.getCurrentDate("yyyyMMddHHmmss"));
		return resultLogDao.save(resultLog);
	}
	/**
	 * 应用更新
	 * 
	 * @return 更新结果
	 */
	private boolean mtmsUpdate(List<Strategy> strategies) {

		try {
			// The returned value is ignored; the finally block restores from
			// CommonHelper.oldKeyPowerState.
			CommonHelper.getKeyPowerState(mContext);
			CommonHelper.setKeyPowerState(mContext, true);
			CommonHelper.getInstance().acquireWakeLock(mContext);

			// Order matters because the first failure skips every later strategy.
			Collections.sort(strategies, new ComparatorStrategy());

			logger.info("更新任务:" + strategies.size());

			CommonUtils.getCurrentDate("yyyyMMddHHmmss");

			for (Strategy strategy : strategies) {
				// An actual ROM install always reports false, because its outcome is read after
				// the restart, so a ROM strategy ends the loop here.
				boolean updertRes = updateApps(strategy);
				if(!updertRes) {
					logger.error("升级失败！！！");
					return false;//出现升级失败时，退出更新流程，不进行后续操作
				}
			}

			if (needRestart) {
				mSysUpdateCallback.onWaitResult("需要重启后才能去获得更新结果");
				PowerManagerUtils.reboot(mContext);
				// 阻塞30秒，等待重启
                try {
                    Thread.sleep(30000L);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }

			}

			return true;

		} catch (Exception e) {


			logger.error("联机更新线程发生异常", e);
			// errorStr is replaced only when an exception escapes; otherwise it keeps the message
			// set by updateDriver.
			errorStr = "更新出现未知异常";
			return false;
		} finally {
			CommonHelper.setKeyPowerState(mContext, CommonHelper.oldKeyPowerState);//还原onKey和power的控制权
			CommonHelper.getInstance().releaseWakeLock();
		}
	}

	/**
	 * 更新应用
	 * @return
	 */
	private boolean updateApps(Strategy strategy) {
		if (strategy == null) {
			logger.info("策略对象是null");
			return false;
		}

		String message = "";
		String path = "";

		String startTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
		String endTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss");

		boolean succ = false;

		try {

			// 添加结果日志

			saveUpdateResult( succ, strategy);

			succ = updateDriver(strategy);

			endTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
			if (succ) {

				succ = succ && saveUpdateResult( succ, strategy);

			}
		} catch (Exception e) {

			logger.error("updateApps出现异常", e);
		}

		return succ;
	}

    /**
     * 更新中间层驱动
     * @return
     */
    private boolean updateDriver(Strategy strategy){
        if (strategy == null) {
            logger.info("策略对象是null");
            return false;
        }

		boolean needAddInfo = false; //记录更新的驱动信息
        boolean result = false;

		// Written before any install so that getUpdateSystemResult can match the caller's pid even
		// if the device reboots during the update.
		configDao.update("reserve5", pid);

		String pidpid = configDao.get("reserve5");

		logger.debug("set pid:" + pidpid);


        logger.debug("updateDriver()----Programid:" + strategy.getProgramid() + "savepath:" + strategy.getSavepath());
        try {

			mSysUpdateCallback.onProgressMessage("正在更新" + strategy.getProgramid());
            logger.info("updateDriver  Programid:" + strategy.getProgramid() + "     strategy.getFilename():" + strategy.getFilename());

			String terminalVer = "";
			String packageVer = "";
			terminalVer = appInfoMap.get(strategy.getProgramid());
			logger.debug("terminalVer:" + terminalVer);
			String packageFile = "";
            if (strategy.getProgramid().startsWith("K21APP")) {
                logger.debug("更新k21应用 " + " 驱动-----");

				terminalVer = CommonHelper.getK21AppVer(terminalVer);
				packageVer = CommonHelper.getK21AppVer(strategy.getVersion());

                logger.debug("terminalVer:" + terminalVer + "  packageVer:" + packageVer);
				if (terminalVer.equals(packageVer)) {
					logger.debug(strategy.getProgramid() + "版本一致，不更新");
					mSysUpdateCallback.onProgressMessage( strategy.getProgramid() + "版本一致，不更新");
					result = true;
				} else {
					// Makes up to three attempts, each with power cycles.
					result = doLoopUpdateK21(strategy.getSavepath());
					if (result) {
						needRestart = true;
						tempSuccessApps = tempSuccessApps + " k21应用" + " |";
					} else {
						// The error list takes the errorStr current before this line, and errorStr
						// is then replaced by the K21 message shown to the caller.
						tempErrorApps = tempErrorApps + " k21应用" + " ###" + errorStr + "|";
						errorStr = "更新k21应用，与k21通信失败";
					}
				}
			} else if (strategy.getProgramid().startsWith("K21SYS")) {
                logger.debug("更新k21系统 " + " 驱动-----");

				terminalVer = CommonHelper.getK21SysVer(terminalVer);
				packageVer = CommonHelper.getK21SysVer(strategy.getVersion());

				logger.debug("terminalVer:" + terminalVer + "  packageVer:" + packageVer);
				if (terminalVer.equals(packageVer)) {
					logger.debug(strategy.getProgramid() + "版本一致，不更新");
					mSysUpdateCallback.onProgressMessage( strategy.getProgramid() + "版本一致，不更新");
					result = true;
				} else {
					result = doLoopUpdateK21(strategy.getSavepath());
					if (result) {
						needRestart = true;
						tempSuccessApps = tempSuccessApps + " k21系统" + " |";
					} else {
						tempErrorApps = tempErrorApps + " k21系统" + " ###" + errorStr + "|";
						errorStr = "更新k21系统，与k21通信失败";
					}
				}

			} else if (strategy.getProgramid().startsWith("ROM")) {

				logger.debug("更新android rom 驱动-----");

				terminalVer = CommonHelper.getRomVer(terminalVer);
				packageVer = CommonHelper.getRomVer(strategy.getVersion());


				logger.debug("terminalVer:" + terminalVer + "  packageVer:" + packageVer);

				try {
					// The verification service is unbound before the OTA, and any exception, such
					// as the service not being bound, is ignored; the static apkVerifyService
					// reference is left as is.
					if(apkVerifyConnection != null) {
						mContext.unbindService( apkVerifyConnection);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (terminalVer.equals(packageVer)) {
					result = true;
					logger.debug(strategy.getProgramid() + "版本一致，不更新");
					try {
						mSysUpdateCallback.onProgressMessage( strategy.getProgramid() + "版本一致，不更新");
					}catch(Exception e){
					}
				}else if (CommonUtils.cmpVersion(packageVer, terminalVer) < 0) {
					result = true;
					logger.debug("要升级的"+strategy.getProgramid() + "版本低于终端现有版本，不更新");
					try {
						mSysUpdateCallback.onProgressMessage( "要升级的"+strategy.getProgramid() + "版本低于终端现有版本，不更新");
					}catch(Exception e){
					}
				} else {

					String otaTag = configDao.get("updateapprestart");
					Log.d(TAG, "before update otaTag:" + otaTag);
					// updateapprestart "1" makes getUpdateSystemResult check the ROM result from
					// the recovery last_install file after the reboot.
					configDao.update("updateapprestart", "1");
					otaTag = configDao.get("updateapprestart");
					Log.d(TAG, "after update otaTag:" + otaTag);
					CommonConfig.setContext(mContext);
					boolean otaResult = CommonConfig.updateOTA(strategy.getSavepath(), false, mSysUpdateCallback);
					// rom更新结果需重启后再获取
					result = false;

					if (!otaResult) {

						errorStr = "更新rom出现异常";
					}
				}
			} else if (strategy.getProgramid().startsWith("OEM")) {
				logger.debug("更新OEM 驱动-----");

				terminalVer = CommonHelper.getOemVer(terminalVer);
				packageVer = CommonHelper.getOemVer(strategy.getVersion());

				logger.debug("terminalVer:" + terminalVer + "  packageVer:" + packageVer);
				if (terminalVer.equals(packageVer)) {
					logger.debug(strategy.getProgramid() + "版本一致，不更新");
					mSysUpdateCallback.onProgressMessage( strategy.getProgramid() + "版本一致，不更新");
					result = true;
				} else {//需要升级

					// A default message; updateOem replaces it with the text looked up for its
					// result code.
					errorStr = "无法操作文件";
					result = updateOem( strategy.getSavepath(), apkVerifyService);

					if (result) {
						needRestart = true;
						tempSuccessApps = tempSuccessApps + "OEM" + "|";
					} else {
						tempErrorApps = tempErrorApps + "OEM" + "###" + errorStr + "|";
						errorStr = "更新OEM，" + errorStr;
					}
				}
			} else {
				logger.error("未知驱动类型------" + strategy.getProgramid() + "  strategy:" + strategy.getFilename());
			}

			// 保存成功和失败列表
			saveAppSucAndFailList();

			if (result && needAddInfo) {

				updateOraddDriverInfo( strategy);
			}

			// Removes the strategy row and, if that succeeds, the contents of the component's
			// unpacked folder.
			deleteTrash( strategy);
            if(!result){
                return result;
            }

        }catch (Exception e){
			logger.error("更新中间层驱动出现异常", e);
			errorStr = "更新驱动出现异常";
        }
        logger.debug(strategy.getProgramid() + "更新结果---------------------------:" + result);
        return result;
    }

	/**
	 * installOem returns 0 on success, and its code is looked up in oemInstallErrCode to set
	 * errorStr. The finally block always removes the files and the command.xml copied into the
	 * working directory.
	 */
	private boolean updateOem(String path, ApkVerifyService apkVerifyService){

		OemUpdateUtils oemUpdateUtils = new OemUpdateUtils(path);
		try{
			int res = oemUpdateUtils.installOem(mContext, apkVerifyService);
			errorStr = oemInstallErrCode.get(res + "");
			return res == 0;
		}catch (Exception e){
			e.printStackTrace();
			errorStr = "升级OEM出现未知异常";
			return false;
		} finally {
			FileOptUtil.deleteDirFile( "/mnt/sdcard/mtms//files/", false); //删除复制出来的文件
			FileOptUtil.deleteFile( "/mnt/sdcard/mtms//command.xml");//删除复制出来的配置文件
		}
	}

	/**
	 * Maps installOem result codes to messages; codes not in the table, 0 included, give null.
	 */
	private final Map<String, String>  oemInstallErrCode = new HashMap<String, String>(){
		{
			put("-1", "解析配置文件失败");
			put("-2", "无法操作文件");
			put("-3", "验签服务安装失败");
			put("-4", "OEM文件拷贝失败");
			put("-5", "app验签失败");
			put("-6", "系统app验签失败");
			put("-7", "so安装失败");
			put("-8", "无验签服务");
			put("-99", "更新OEM出现异常");

		}
	};

	/**
	 * Files are deleted only when the database delete reports success, so a row that stays also
	 * keeps its files.
	 */
	private void deleteTrash(Strategy strategy){
		if (strategyDao.delete( strategy)) {
			// 删除下载后的文件
			FileOptUtil.deleteDirFile( new File(strategy.getSavepath()).getParent(), false);
		}
	}

    /**
     * Upserts an AppInfo by programid and type. The update path also sets the media version, while
     * the insert path sets the programid and type instead. Always returns true.
     */
    private boolean updateOraddDriverInfo(Strategy strategy){

		AppInfo appInfo = appInfoDao.getByProgramId(strategy.getProgramid(), strategy.getType());
		if (appInfo != null) {

			appInfo.setPkgname(strategy.getProgramid());
			appInfo.setVersion(strategy.getVersion());
			appInfo.setMediaVersion(strategy.getUpMediaVsn());
			appInfo.setStatus(strategy.getStatus());

			appInfoDao.update( appInfo);
		} else {
			appInfo = new AppInfo();
			appInfo.setPkgname(strategy.getProgramid());
			appInfo.setVersion(strategy.getVersion());
			appInfo.setProgramid(strategy.getProgramid());
			appInfo.setType(strategy.getType());
			appInfo.setStatus(strategy.getStatus());

			appInfoDao.save( appInfo);
		}
        return true;
    }

    /**
     * Drops the trailing character of each list, or uses a single space when a list is empty, and
     * stores "success&&error" in reserve3. For example, " k21应用 |" with an empty error list
     * becomes " k21应用 && ".
     */
    private void saveAppSucAndFailList(){

		if (!StringUtil.isEmpty(tempSuccessApps)) {
			tempSuccessApps = tempSuccessApps.substring(0, tempSuccessApps.length() - 1);
		}else{
			tempSuccessApps = " ";
		}

		if (!StringUtil.isEmpty(tempErrorApps)) {
			tempErrorApps = tempErrorApps.substring(0, tempErrorApps.length() - 1);
		}else{
			tempErrorApps = " ";
		}

		configDao.update("reserve3", tempSuccessApps + "&&" + tempErrorApps );
		String mtmString = configDao.get("reserve3");
		logger.debug("mtmString:"+mtmString);

		setAPPUpdateTag();

    }

	/**
	 * Sets updateapp2restart to "1", using save when no value exists and update otherwise, so
	 * getUpdateSystemResult checks the K21 and OEM versions after the restart.
	 */
	private void setAPPUpdateTag(){
		String otaTag2 = configDao.get("updateapp2restart");
		Log.d(TAG, "before update updateapp2:" + otaTag2);
		if(StringUtil.isEmpty(otaTag2)){
			configDao.save("updateapp2restart", "1");
		}else {
			configDao.update("updateapp2restart", "1");
		}
		otaTag2 = configDao.get("updateapp2restart");
		Log.d(TAG, "after update otaTag2:" + otaTag2);
		logger.debug("needRestart:"+needRestart);
	}


	/**
	 * Stops at the first successful attempt, with at most three tries.
	 */
	private boolean doLoopUpdateK21(String path){
		boolean canUpdate = false;
		for(int i = 0; i < 3; i++){
			boolean res = updateK21APPorSys(path);
			if(res){
				canUpdate = true;
				break;
			}
			logger.info("update failed--one times  i:"+i);
		}
		logger.info("update result:"+canUpdate);
		return canUpdate;
	}

    /**
     * 更新k21应用或系统
     */
	private boolean updateK21APPorSys(final String path){
        try{
			Transfer.getInstance().setCustomBaudrateModel();
			logger.info("设置为自定义波特率1.5M");
			K21GpioController controller = new K21GpioController();
			controller.K21PowerOff();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			controller.K21PowerOn();
			Transfer.getInstance().connect(1500000);//设置为自定义波特率模式

			for (int i = 0; i < 15; i++) {
				byte[] pdata1 = ("SUDO").getBytes();
				try{
					Transfer.getInstance().write( pdata1);
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			logger.info("设置为升级模式成功");
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            FileInputStream stream = null;
			try {
				// If the file cannot be opened, the stream stays null and is passed on as is.
				stream = new FileInputStream(new File(path));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Reset before the call; the callbacks below change these flags from another thread.
			updating = true;
			updateResult = false;
			TerminalManager.getInstance().updateApp(stream, new OnUpdateCallback() {
				@Override
				public void onError(String s, String s1) {
					logger.error("升级应用出现错误");
					// resetModel runs before updating is cleared, so the polling loop resumes only
					// after the device is back in normal mode.
					resetModel();
					updateResult = false;
					updating = false;
				}

				@Override
				public void onProgress(int i) {
					logger.error("升级进度:" + i);
				}

				@Override
				public void onEndUpdate(boolean b) {
					resetModel();
					updateResult = b;
					updating = false;
					logger.error("升级成功");
				}
			});
			// There is no timeout here; the loop ends only when onError or onEndUpdate runs.
			while (updating){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				logger.info("updating。。。。。。。。。。");
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			readK21Info();

			controller.K21PowerOff();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			controller.K21PowerOn();

			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			logger.debug("xx:"+updateResult);
			return updateResult;
        }catch (Exception e){
        	logger.error("更新K21发生异常", e);
			return false;
		}
	}

	/**
	 * Checks the connection up to nine times, waiting 10 s after each failure and another 10 s
	 * after each group of three. The worst case is 9 × 10 + 3 × 10 = 120 s. It returns without a
	 * result either way.
	 */
	private void readK21Info(){
		/*******************重新连接设备**********************************/
		for (int i = 0; i < 3; i++) {
			for(int j = 0; j < 3; j++) {
				boolean isConnect = getDeviceInfo();

                Log.i("tag", "读取到K21信息:" + isConnect + "   i:" + i + "  j:" + j);
				/*******************如果连接成功,跳出循环**********************************/
				if (isConnect) {
					Log.i("tag", "成功读取到k21信息");
					return;
				} else {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reconnects at the baud rate CommandTransfer2 reports for the model, then checks the link.
	 */
	private boolean getDeviceInfo() {

		Transfer.getInstance().connect( CommandTransfer2.getInstance().getModelBaudRate());

		if (CommandTransfer2.getInstance().checkConnection()) {
		    return true;
		} else {
			return false;
		}
	}

	/**
	 * Switches back to the normal baud rate, power-cycles the K21 with 1 s off, and waits 500 ms
	 * to settle.
	 */
	private void resetModel(){
		Transfer.getInstance().setNormalBaudrateModel();
		K21GpioController controller = new K21GpioController();
		controller.K21PowerOff();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		controller.K21PowerOn();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

    /**
     * A rolling log file of 5 × 1024 × 1024 = 5,242,880 bytes with 5 backups; root level DEBUG,
     * org.apache limited to ERROR.
     */
    private static String configLog4j(){

		String path = "/mnt/sdcard/mtms_log/mtms.log";
		final LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setFileName( path);
		logConfigurator.setRootLevel(Level.DEBUG);
		logConfigurator.setLevel("org.apache", Level.ERROR);
		logConfigurator.setMaxFileSize( 1024 * 1024 * 5);
		logConfigurator.setMaxBackupSize( 5);
		logConfigurator.setUseFileAppender( true);
		logConfigurator.configure();

		return path;
	}

	/**
	 * Static, so it is shared across instances; set in onServiceConnected and cleared in
	 * unbindVerifyService.
	 */
	private static ApkVerifyService apkVerifyService = null;

	/**
	 * Binds by explicit component. The call returns at once and the service arrives later through
	 * apkVerifyConnection.
	 */
	private void bindVerifyService(){

		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("evretec.middleware.apkverifyservice",
					"evretec.middleware.apkverifyservice.ApkVerifyService"));

			boolean bind = mContext.bindService( intent, apkVerifyConnection, Context.BIND_AUTO_CREATE);
			logger.debug("验签服务bind:" + bind);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void unbindVerifyService(){
		mContext.unbindService(apkVerifyConnection);
		apkVerifyService = null;
	}

	/**
	 * onServiceDisconnected does nothing, so apkVerifyService keeps its last value until
	 * unbindVerifyService runs.
	 */
	ServiceConnection apkVerifyConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
									   IBinder iBinder) {
			apkVerifyService = ApkVerifyService.ApkVerifyServiceStub.asInterface(iBinder);
			logger.debug("onServiceConnected apkVerifyService:"+apkVerifyService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	};
    /**
     * 删除OTA升级包
     */
    private static void delOTA(){
        // An OTA file at a fixed path, deleted if an earlier run left it.
        File cacheZip = new File("/storage/emulated/0/updateOTA.zip");
        if(cacheZip != null && cacheZip.exists()){
            cacheZip.delete();
        }
    }

    /**
     * 删除更新cache目录下所有的zip包
     */

    private static void delZipInCache(){

        // Only direct entries of /cache/ ending in .zip are removed; a null listing, as for an
        // unreadable directory, is skipped.
        File dirFile = new File("/cache/");

        if(dirFile != null){

            String[] zips = dirFile.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".zip");
                }
            });

            Log.d(TAG, "zips:" + zips);

            if (zips != null) {
                for(int i = 0; i < zips.length; i++){
                    File file = new File("/cache/" + zips[i]);
                    if(file != null){
                        file.delete();
                    }
                }
            }

        }

    }

	/**
	 * 获取终端型号、项目名称及已安装的驱动版本
	 * 
	 * @return 以@分隔的版本信息
	 */
	public String getTerminalInfo() {

        logger.debug("getTerminalInfo()--" +"@");
        Log.d("getTerminalInfo()---" +"@");
		String verStr = "";
		String tmpStr = "@";
	   	try{

	   		String tmnID = Build.MODEL;

	       	Map<String, String> map = CommonHelper.getFixAppVersion();
	       	
			verStr = verStr + tmnID + tmpStr;// 终端型号
			verStr = verStr + getProjectTag() + tmpStr;//项目名称

			verStr = verStr + map.get("ROM") + tmpStr;
			verStr = verStr + map.get("K21APP") + tmpStr;
			verStr = verStr + map.get("K21SYS") + tmpStr;
			verStr = verStr + map.get("OEM");

	        logger.debug("getTerminalInfo() verStr:" + verStr);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		Log.d(TAG, "verStr:"+verStr);
		return verStr;
	}


	/**
	 * Two specific display ids map to JSUMS and an empty one maps to UMS. Otherwise
	 * ro.build.umsbranch.id is used when set, or else the second space-separated token of the
	 * display id, so "V1.2 FOO" gives "FOO". A display id with no space splits into one token,
	 * temp[1] throws, and the catch returns UMS.
	 */
	private String getProjectTag(){

		String tag = "";

		String key = "ro.build.display.id";

		try{

			tag = CommonHelper.getprop(key, "");

			if("V1.1.1.201806011031 UMS".equalsIgnoreCase(tag) || "V1.1.1.201806060904 UMS".equalsIgnoreCase(tag)){
				tag = "JSUMS";
			}else {
				if(StringUtil.isEmpty(tag)){
					tag = "UMS";
				}else {
					//统一方式，不再通过解析ro.build.display.id这个属性来获得对应分支
					key = "ro.build.umsbranch.id";
					String branch = CommonHelper.getprop(key, "");
					logger.debug("从rom获得的property：" + branch);

					if(StringUtil.isEmpty(branch)){//如果rom中没有预设的属性，只能按之前的方法
						String[] temp = tag.split(" ");//以空格进行分割

						if (temp == null || temp.length == 0) {
							temp = tag.split("_");//以下划线进行分割
						}

						tag = temp[1];
					} else {
						tag = branch;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			tag = "UMS";
		}

		logger.debug("getProjectTag()=" + tag);
		return tag;
	}

	/**
	 * 获取更新结果
	 * @return 更新结果
	 */
	public boolean getUpdateSystemResult(String pidTmp) {
		logger.debug("getUpdateSystemResult()----pid:" + pidTmp);
		Log.d("getUpdateSystemResult()-----pid:" + pidTmp);

		// delExtraFile also calls init, which rebuilds the DAOs before configDao is used here.
		delExtraFile();//删除上一次更新的更新包

		boolean updateResult = false;
		boolean commDriUpdateResult = false;
		boolean romUpdateResult = false;

		String otaTag2 = configDao.get("updateapp2restart");
		String otaTag = configDao.get("updateapprestart");

		String configPid = "";
		String configPath = "";

		Map<String, String> appInfoMapTmp = CommonHelper.getFixAppVersion();
		
		try {
			// A null tag makes this throw; the catch below resets updateapp2restart and the ROM
			// check still runs.
			if( !otaTag.equals("1") && !otaTag2.equals("1")) {
				logger.debug("刚才没有驱动更新，准备取最近一次结果");

				configPid = configDao.get("reserve5");
				logger.debug("get configpid:" + configPid);

				if (StringUtil.isEmpty(configPid) || "-1".equals(configPid)) {

					logger.debug("configpid 为空");
					return false;
				} else if (!configPid.equalsIgnoreCase(pidTmp)) {

					logger.debug("pid 不一致，获取结果失败，configPid:" + configPid + "  pid:" + pidTmp);
					return false;
				}else{

				    updateResult = "1".equals(configDao.get("reserve6"));
					logger.debug("---最近一次的更新结果为:" + updateResult);
				    return updateResult;
                }
			}

			//检查通用驱动结果
            logger.debug("app update ota_tag2:" + otaTag2);

            if ("1".equals(otaTag2)) {
                logger.debug("有重启类的app任务（k21应用、k21系统、oem） 需要处理");
                List<ResultLog> logs = resultLogDao.getAll();
                ResultLog resultLog = null;
                if (logs != null && logs.size() > 0) {

                    for (int i = 0; i < logs.size(); i++) {

                        resultLog = logs.get(i);
                        logger.debug("检查" + resultLog.getProgramid() + "更新结果");

                        // ROM rows count as passing here; the ROM section below checks them.
                        if(resultLog.getProgramid().equals("ROM")){
                            logger.debug("rom先不检查更新结果");
                            commDriUpdateResult = true;
                        }else {

                            String terminalVer = "";
                            String packageVer = "";

                            // terminalVer holds the version recorded in the log and packageVer the
                            // version the device reports now; equal values mean the install took
                            // effect.
                            if (resultLog.getProgramid().equals("K21APP")) {

                                terminalVer = CommonHelper.getK21AppVer(resultLog.getVersion());
                                packageVer = CommonHelper.getK21AppVer(appInfoMapTmp.get("K21APP"));

                            } else if (resultLog.getProgramid().equals("K21SYS")) {

                                terminalVer = CommonHelper.getK21SysVer(resultLog.getVersion());
                                packageVer = CommonHelper.getK21SysVer(appInfoMapTmp.get("K21SYS"));

                            } else if (resultLog.getProgramid().equals("OEM")) {
                                terminalVer = CommonHelper.getOemVer(resultLog.getVersion());
                                packageVer = CommonHelper.getOemVer(appInfoMapTmp.get("OEM"));
                            }else{
                                // Rows with other programids are skipped without changing the
                                // result.
                                continue;
                            }
                            if (terminalVer.equalsIgnoreCase( packageVer)) {
                                commDriUpdateResult = true;
                                logger.debug("版本对比成功，该驱动升级ok");
                            } else {
                                logger.error("更新结果中，发现版本不一致，更新失败：" + "ver:" + terminalVer
                                        + "   now realVer:" + packageVer);

                                commDriUpdateResult = false;
                                // The first mismatch decides a false result. With no log rows at
                                // all, the result also stays false.
                                break;
                            }
                        }
                    }

                }

                FileOptUtil.deleteDirFile(new File( "/mnt/sdcard/mtms/"), false);
                configDao.update("updateapp2restart", "0");
            } else {
                logger.debug( "无普通驱动更新");
                commDriUpdateResult = true;
            }
        } catch (Exception e) {
            configDao.update("updateapp2restart", "0");
            e.printStackTrace();
        }

        logger.debug("commDriUpdateResult;" + commDriUpdateResult);

		//检查ROM的更新结果
		try {

			logger.debug("app update ota_tag:" + otaTag);

			if ("1".equals(otaTag)) {

			    List<String> lines = FileUtilComm.read( "/cache/recovery/", "last_install");

		        // last_install needs at least two lines, otherwise romUpdateResult stays false.
		        if(lines == null ||lines.size() < 2){
			        logger.info("ota升级结果文件为空或者文件内容行数小于2");
			    }else{

					List<ResultLog> logs = resultLogDao.getAll();
					ResultLog resultLog = null;
					if (logs != null && logs.size() > 0) {

						for (int i = 0; i < logs.size(); i++) {

							if (logs.get(i).getProgramid().startsWith("ROM")) {

								logger.info("找到rom驱动更新日志");

								resultLog = logs.get(i);
								break;
							}
						}
					}

					if(resultLog != null){

						String updatePackagePath = lines.get(1).trim();

						String terminalVer = "";
						String packageVer = "";
						terminalVer = CommonHelper.getRomVer(resultLog.getVersion());
						packageVer = CommonHelper.getRomVer(appInfoMapTmp.get("ROM"));

						if (terminalVer.equalsIgnoreCase( packageVer)) {
							logger.debug("rom版本对比成功---");

							romUpdateResult = true;

						} else {
							// A logged version lower than the current one, by cmpVersion, is also
							// counted as success.
							if (CommonUtils.cmpVersion(terminalVer, packageVer) < 0) {
								logger.debug("要更新的rom版本比终端实际版本低，归更新成功---");
								romUpdateResult = true;
							} else {

								logger.error("更新结果中，发现ROM版本不一致，更新失败：" + "ver:" + terminalVer
										+ "   now realVer:" + packageVer);
							}
						}

					}else{
						// Without a ROM log row, romUpdateResult stays false.
						logger.info("没有日志表中没有日志信息，无需更新");
					}



			    }

			} else {
				
				logger.debug( "无rom更新");
			    romUpdateResult = true;
			}

			// The tag is reset after being read, so a later call with no new update falls back to
			// reserve6.
			configDao.update("updateapprestart", "0");

			FileOptUtil.deleteDirFile(new File( "/mnt/sdcard/mtms/"), false);

		    String otaTag_1 = configDao.get("updateapprestart");
		    logger.debug("恢复后状态为:" + otaTag_1);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}

		logger.debug("romUpdateResult;" + romUpdateResult);

		updateResult = (commDriUpdateResult && romUpdateResult);
		logger.debug("updateResult;" + updateResult);

		String updatePackagePath = configDao.get("reserve4");
		logger.debug( "删除升级文件 updatePackagePath:" + updatePackagePath);
		if (!StringUtil.isEmpty(updatePackagePath)) {

			File f = new File(updatePackagePath);
			if(f != null && f.exists()) {
				boolean res = FileOptUtil.deleteFile(f);
				logger.debug("delete file:"+f+"  res:"+res);
			}
		}

		logger.debug("set UPDATE_LAST_RESULT:"+(updateResult?"1":"0"));
		// The stored flag answers later calls made when neither tag is set.
		configDao.update("reserve6", (updateResult?"1":"0"));

		configPid = configDao.get("reserve5");
		logger.debug("get configpid:" + configPid);
		// The pid check comes after reserve6 is written, so a mismatched pid returns false but
		// keeps the computed result stored.
		if (!configPid.equalsIgnoreCase(pidTmp)) {
			logger.debug("pid 不一致configPid:" + configPid + "  pid:" + pidTmp);
			return false;
		}
		return updateResult;
	}

	/**
	 * 删除上一次更新时保存的更新包
	 */
	private static void delExtraFile(){

		logger.debug( "准备删除上一次更新时产生的文件 delExtraFile()--");

		init();
		String updatePackagePath = configDao.get("reserve4");
		logger.debug( "delExtraFile() updatePackagePath:" + updatePackagePath);
		if (!StringUtil.isEmpty(updatePackagePath)) {

			File f = new File(updatePackagePath);
			if(f != null && f.exists()) {
				boolean res = FileOptUtil.deleteFile(f);
				logger.debug("delete file:"+f+"  res:"+res);
				configDao.update("reserve4", "");
			}
		}else{
			logger.debug("delExtraFile() updatePackagePath is empty");
		}
	}
}
