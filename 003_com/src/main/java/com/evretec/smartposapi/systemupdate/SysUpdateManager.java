/*
 * Runs a terminal update cycle as a singleton. It reports the installed component versions to a
 * server as a TLV message and stores the server's update tasks as Strategy rows. It then downloads
 * each pending package from a mirror, checks its MD5, and installs it as a K21 module image, an
 * Android recovery package or an OEM bundle. Each of the two public entry points returns at once
 * and does its work on a new thread. upTermInfos must run first, because it sets the server IP
 * that downloadAndUpdate requires, and the static isRunning flag stops the two from overlapping.
 * New tasks are saved with downloaded "2" and switched to "0" once their MD5 matches; the report
 * and install phases query getAppTask with those same codes.
 */
package com.evretec.smartposapi.systemupdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RecoverySystem;

import com.evretec.command.CommandTransfer2;
import com.evretec.command.Transfer;
import com.evretec.k21gpio.K21GpioController;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.systemupdate.tlv.Pair;
import com.evretec.smartposapi.systemupdate.tlv.TagBinaryValue;
import com.evretec.smartposapi.systemupdate.tlv.TagHexValue;
import com.evretec.smartposapi.systemupdate.tlv.Tlv;
import com.evretec.smartposapi.systemupdate.tlv.TlvUtil;
import com.evretec.smartposapi.systemupdate.util.AppInfo;
import com.evretec.smartposapi.systemupdate.util.AppInfoDao;
import com.evretec.smartposapi.systemupdate.util.AppInfoDaoImpl;
import com.evretec.smartposapi.systemupdate.util.BytesUtil;
import com.evretec.smartposapi.systemupdate.util.CommonConfig;
import com.evretec.smartposapi.systemupdate.util.CommonConst;
import com.evretec.smartposapi.systemupdate.util.CommonHelper;
import com.evretec.smartposapi.systemupdate.util.CommonUtils;
import com.evretec.smartposapi.systemupdate.util.ComparatorStrategy;
import com.evretec.smartposapi.systemupdate.util.Constant;
import com.evretec.smartposapi.systemupdate.util.DownloadHelper;
import com.evretec.smartposapi.systemupdate.util.FileOptUtil;
import com.evretec.smartposapi.systemupdate.util.PowerManagerUtils;
import com.evretec.smartposapi.systemupdate.util.RandomAccessFileMd5;
import com.evretec.smartposapi.systemupdate.util.ResponseCodeConst;
import com.evretec.smartposapi.systemupdate.util.ResultLog;
import com.evretec.smartposapi.systemupdate.util.ResultLogDao;
import com.evretec.smartposapi.systemupdate.util.ResultLogDaoImpl;
import com.evretec.smartposapi.systemupdate.util.Strategy;
import com.evretec.smartposapi.systemupdate.util.StrategyDao;
import com.evretec.smartposapi.systemupdate.util.StrategyDaoImpl;
import com.evretec.smartposapi.systemupdate.util.oem.OemUpdateUtils;
import com.evretec.smartposapi.terminal.OnUpdateCallback;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import org.apache.log4j.Level;
import de.mindpipe.android.logging.log4j.LogConfigurator;
import org.apache.log4j.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Inherits baseConnect and baseAnalyze, which send an encoded request and turn a reply into a tag
 * map; the private constructor leaves getInstance as the only way to get an instance.
 */
public class SysUpdateManager extends BaseThread {
	private final String TAG = SysUpdateManager.class.getSimpleName();

	private static SysUpdateManager self = null;
	/**
	 * Stored only when the singleton is first created, so a different context passed later is used
	 * for DeviceMaster but never replaces this one.
	 */
	private static Context mContext;
	/**
	 * Replaced on every upTermInfos call and read later from its worker thread.
	 */
	private static OnUpInfoCallback mOnUpInfoCallback;
	/**
	 * Replaced on every downloadAndUpdate call; the download and install steps report through it.
	 */
	private static OnSysUpdateCallback mSysUpdateCallback;
	private static final Logger logger = Logger.getLogger(SysUpdateManager.class);
	private static AppInfoDao appInfoDao;
	private static StrategyDao strategyDao ;
	private static ResultLogDao resultLogDao;
	/**
	 * Cleared by the K21 update callbacks; updateK21APPorSys polls it once a second to know when
	 * the module update has finished.
	 */
	private boolean updating = true; // 正在升级中
	/**
	 * Written by the K21 update callbacks and read after the poll ends, as the outcome of that
	 * attempt.
	 */
	private boolean updateResult = false;//升级结果
	/**
	 * Set after a successful OEM install; updateAction checks it in its finally block and reboots
	 * the device.
	 */
	private boolean needRestart = false;//升级完是否需要重启设备
	/**
	 * Maps program id to installed version. writeAppInfo replaces it, the report thread reads it
	 * for old versions, and it is cleared at the end of each report.
	 */
	private Map<String,String> terminalAppInfoMap = new HashMap<String,String>();
	/**
	 * Shared by both worker paths so that only one report or update runs at a time.
	 */
	private static volatile boolean isRunning = false;
	/**
	 * Report server address, empty until upTermInfos accepts one; downloadAndUpdate refuses to
	 * start while it is empty.
	 */
	private static String mIp = "";

	/**
	 * Returns null for a null context. Every call reconfigures log4j, re-initialises DeviceMaster
	 * and rebuilds the three DAOs, even when the singleton already exists.
	 */
	public static SysUpdateManager getInstance(Context context) {
		if (context == null) {
			return null;
		}

		if (self == null) {
			self = new SysUpdateManager();
			mContext = context;
		}
		String logPath = configLog4j();
		logger.info("日志路径:" + logPath);
		boolean ret = DeviceMaster.getInstance().init(context);
		Log.d("MTMS", "=======================MTMS xxx DeviceMaster.getInstance().init:" + ret);
		init();
		return self;
	}

	private SysUpdateManager() {

	}

	/**
	 * Binds all three stores to the first stored context; runs on every getInstance, so the DAO
	 * instances are replaced each time.
	 */
	private static void init() {
		appInfoDao = new AppInfoDaoImpl(mContext);
		strategyDao = new StrategyDaoImpl(mContext);
		resultLogDao = new ResultLogDaoImpl(mContext);
	}

	/**
	 * Returns false at once if the context, callback or IP is missing; otherwise returns true and
	 * reports later, through onUpEnd or onError, from a background thread.
	 */
	public boolean upTermInfos(final OnUpInfoCallback onUpInfoCallback,String ip) {
		logger.debug("upTermInfos  onUpInfoCallback:" + onUpInfoCallback);
		if (mContext == null || onUpInfoCallback == null || StringUtil.isEmpty(ip)) {
			return false;
		}

		mOnUpInfoCallback = onUpInfoCallback;
		mIp = ip;
		// Config is refreshed with the new IP before the thread starts, so the request it sends
		// goes to this address.
		CommonConfig.refresh(mContext, mIp);
		new Thread() {
			public void run() {
				logger.debug("isRunning:"+isRunning);
				// A call made while another job is running returns true to its caller, but its
				// thread exits here without invoking any callback.
				if (isRunning) {
					logger.error("后台正在运行");
					return;
				}
				isRunning = true;
				try {
					boolean uploadTermInfoResult = uploadTermInfo();
					if (!uploadTermInfoResult) {
						// Error details were already sent to the callback inside uploadTermInfo;
						// clearing the map drops versions that belong to this failed report.
						terminalAppInfoMap.clear();
						return;
					}
					List<UpdateAppInfo> upInfoList = new ArrayList<UpdateAppInfo>();
					UpdateAppInfo upInfo = new UpdateAppInfo();

					double downloadSize = 0;
					// Tasks still waiting for download; each contributes the bytes it has left to
					// fetch.
					List<Strategy> appsDownList = strategyDao.getAppTask("2");
					if (appsDownList != null && appsDownList.size() >= 1) {
						for (int i = 0; i < appsDownList.size(); i++) {
							upInfo = new UpdateAppInfo();
							upInfo.setOldVer(terminalAppInfoMap.get(appsDownList.get(i).getProgramid()));
							upInfo.setNewVer(appsDownList.get(i).getVersion());
							upInfo.setProgramid(appsDownList.get(i).getProgramid());

							// upMediaVsn holds the expected package size in bytes as text; a
							// non-numeric value throws and is reported as onError("-1").
							double appSize = Double.parseDouble(appsDownList.get(i).getUpMediaVsn());
							File file = new File(CommonConst.getAppPackagePath(appsDownList.get(i)));
							double existLength = new Double(file.length());
							// Bytes already on disk from an earlier partial download are
							// subtracted, with a floor of zero. For example, 5,000,000 expected
							// and 2,000,000 present leaves 3,000,000.
							appSize = (appSize - existLength) < 0 ? 0 : appSize - existLength;
							upInfo.setDownloadSize(appSize);
							downloadSize += appSize;

							upInfoList.add(upInfo);
						}
					} else {
						logger.debug(".........终端信息上送---无应用下载任务");
					}

					// Tasks that are already downloaded and only wait to be installed, so their
					// download size is zero.
					List<Strategy> driverUpdateList = strategyDao.getAppTask("0");
					if (driverUpdateList != null && driverUpdateList.size() >= 1) {
						for (int i = 0; i < driverUpdateList.size(); i++) {
							upInfo = new UpdateAppInfo();
							upInfo.setOldVer(terminalAppInfoMap.get(driverUpdateList.get(i).getProgramid()));
							upInfo.setNewVer(driverUpdateList.get(i).getVersion());
							upInfo.setProgramid(driverUpdateList.get(i).getProgramid());
							upInfo.setDownloadSize(0);
							upInfoList.add(upInfo);
						}
					} else {
						logger.debug(".........终端信息上送---无应用更新任务");
					}

					boolean isupdate = false;// 升级任务
					if (upInfoList != null && upInfoList.size() > 0) {
						isupdate = true;
					}
					// Bytes are converted to MiB and multiplied by 7, then added to a base of 300.
					// For example, 3,145,728 bytes gives 3 MiB, so 21, and time is 321.
					downloadSize = downloadSize / 1024 / 1024 * 7;
					int time = (int) (300 + downloadSize);
					terminalAppInfoMap.clear();
					// The second argument is true when the active network is mobile data.
					mOnUpInfoCallback.onUpEnd(isupdate, upInfoList, getNetworkType(mContext), time);
				} catch (Exception e) {
					e.printStackTrace();
					mOnUpInfoCallback.onError("-1", "终端信息上送出现未知异常");
				} finally {
					isRunning = false;
				}
			}

		}.start();
		return true;
	}

	/**
	 * Returns false without starting work if the context or callback is missing, a job is already
	 * running, or no report IP has been set; otherwise returns true and the result arrives through
	 * the callback.
	 */
	public boolean downloadAndUpdate(OnSysUpdateCallback onSysUpdateCallback) {
		logger.debug("downloadAndUpdate  onSysUpdateCallback:"+onSysUpdateCallback);
		if (mContext == null || onSysUpdateCallback == null) {
			return false;
		}
		// Checking and setting the flag under the class lock makes sure only one caller can claim
		// it.
		synchronized (SysUpdateManager.class) {
			if (isRunning) {
				logger.error("后台正在运行");
				return false;
			}
			isRunning = true;
		}

		mSysUpdateCallback = onSysUpdateCallback;
		if (StringUtil.isEmpty(mIp)) {
			logger.error("mip: null");
			// The flag is released here because no worker thread will start to release it.
			isRunning = false;
			return false;
		}

		new Thread() {
			public void run() {
				logger.debug("downloadAndUpdate isRunning:"+isRunning);
				try {
					boolean isDownloadComplete = mtmsDownload();
					// When the download fails, download has already reported the error through
					// onError, so no onEndUpdate is sent from here.
					if (isDownloadComplete) {
						List<Strategy> driverList = strategyDao.getAppTask("0");
						// Only tasks whose download has been verified are installed; with none,
						// the caller gets onEndUpdate(false).
						if (driverList != null && driverList.size() >= 1) {
							mtmsUpdate();
						} else {
							logger.info("..........没有应用可以更新");
							mSysUpdateCallback.onEndUpdate(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					mSysUpdateCallback.onEndUpdate(false);
				} finally {
					isRunning = false;
				}
			}
		}.start();

		return true;
	}

	/**
	 * Returns true only when the active network is mobile. getActiveNetworkInfo returns null when
	 * no network is up; in the report thread that exception is caught and reported as
	 * onError("-1").
	 */
	private boolean getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		int ConnectivityManagerType = networkInfo.getType();
		return (ConnectivityManagerType == cm.TYPE_MOBILE);
	}

	/**
	 * 上送终端信息
	 */
	private boolean uploadTermInfo() {
		// Sends the report with mode "0" and parses the reply. It reports "NC" for no reply, the
		// server's code for a non-success reply and "-1" for an exception, and returns true only
		// for the success code.
		byte[] response;
		try {
			response = uploadTermInfoConnect("0");
			if (response == null) {
				mOnUpInfoCallback.onError("NC",
						ResponseCodeConst.map.get("NC"));
				return false;
			}
			logger.debug("终端信息上送应答日志:" + BytesUtil.bcdToString(response));
			String responseCode = uploadTermInfoAnalyze(response);
			if (!ResponseCodeConst.SUCCESS.equals(responseCode)) {
				mOnUpInfoCallback.onError(responseCode,
						ResponseCodeConst.map.get(responseCode));
				return false;
			}
		} catch (Exception ex) {
			String s = ex.toString();
			mOnUpInfoCallback.onError("-1", "终端信息上送出现异常");
			return false;
		}
		return true;
	}

	/**
	 * Builds the report request as a map keyed by tag and sends it through baseConnect, returning
	 * the raw reply, or null when the caller must treat the server as unreachable. One Tlv object
	 * is reused, and each setTag, setValue and put chain writes one entry into the map.
	 */
	public byte[] uploadTermInfoConnect(String tm_mode) {
		Map<String, Pair<Integer, byte[]>> nodes = new HashMap<>();

		Tlv terminalTlv = new TagBinaryValue<byte[]>();
		String sn = DevFactory.getIBaseSysDev(mContext).getTmSerialNum(mContext);
		String imei = DevFactory.getIBaseSysDev(mContext).getBandNum();
		terminalTlv.setTag("9F30").setValue(BytesUtil.getBytes("03")).put(nodes);
		terminalTlv.setTag("9F3E").setValue(BytesUtil.getBytes(sn)).put(nodes);
		terminalTlv.setTag("9F07").setValue(BytesUtil.getBytes(imei)).put(nodes);
		terminalTlv.setTag("9F1E").setValue(BytesUtil.getBytes(tm_mode)).put(nodes);

		try {
			// A failure while gathering app info is only logged, so the request is still sent,
			// without the app-list tags.
			writeAppInfo(nodes);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("获取终端应用信息异常" + e.toString());
		}
		// The timestamp includes milliseconds, which gives each request a distinct value.
		String time = CommonUtils.getCurrentDate("yyyyMMddHHmmssSSS");
		terminalTlv.setTag("9F21").setValue(BytesUtil.getBytes(time)).put(nodes);

		Tlv version = new TagHexValue<>();
		// The version tag is stored as a numeric hex value, unlike the other tags, which are
		// stored as bytes.
		version.setTag("9F18").setValue(1000).put(nodes);

		byte[] sendParam = TlvUtil.encodingTLV(nodes);
		logger.info("终端信息上送请求报文TLV格式:" + TlvUtil.printLogStr(sendParam));

		byte[] response = baseConnect(mContext, sendParam, "终端信息上送");
		return response;
	}

	/**
	 * Rebuilds terminalAppInfoMap from CommonHelper.getFixAppVersion and writes the
	 * persist.histroy.oem property from the ROM version. It drops stored ROM or OEM tasks that are
	 * already installed, then adds the tag 9F40 (app count) and the tag BF47 (packed app list).
	 * The result of appInfoDao.get is not used.
	 */
	private boolean writeAppInfo(Map<String, Pair<Integer, byte[]>> nodes) {
		Tlv tlv;
		Tlv tlv2 = new TagHexValue<>();
		//读取所有的应用信息
		appInfoDao.get();
		terminalAppInfoMap = CommonHelper.getFixAppVersion();

		String strRomVer = CommonHelper.getRomVer(terminalAppInfoMap.get("ROM"));

		// Writes "0" when a ROM version exists and cmpVersion against the fixed threshold is not
		// positive; an empty ROM version or any other result writes "1".
		if(!StringUtil.isEmpty(strRomVer) && CommonUtils.cmpVersion("201707140000", strRomVer) <= 0){
			CommonHelper.setprop("persist.histroy.oem", "0");
		} else {
			CommonHelper.setprop("persist.histroy.oem", "1");
		}
		logger.debug("dev__" + CommonHelper.getprop("persist.histroy.oem", "-1"));

		// For a ROM or OEM task, a match on either the ROM or the OEM version removes the database
		// row and the files in the task's save directory.
		List<Strategy> strategyList = strategyDao.get();
		if (strategyList != null && strategyList.size() > 0) {
			for (int i = 0; i < strategyList.size(); i++) {
				// ROM 驱动 更新
				if (strategyList.get(i).getProgramid().equals("ROM") ||
						strategyList.get(i).getProgramid().equals("OEM")) {
					if (CommonHelper.getRomVer(terminalAppInfoMap.get("ROM")).equals(CommonHelper.getRomVer(strategyList.get(i).getVersion()))
							|| CommonHelper.getOemVer(terminalAppInfoMap.get("OEM")).equals(CommonHelper.getOemVer(strategyList.get(i).getVersion()))) {
						strategyDao.delete(strategyList.get(i));
						FileOptUtil.deleteDirFile(new File(strategyList.get(i).getSavepath()).getParent(), false);
						logger.warn("版本一致不更新:" + strategyList.get(i).getVersion() + "  Programid:" + strategyList.get(i).getProgramid());
					}
				}
			}
		}

		String[] appinfos = new String[terminalAppInfoMap.size()];
		int AppsNum = 0;// 应用信息的个数
		Set<String> keys = terminalAppInfoMap.keySet();
		for (String key : keys) {
			logger.debug("已存在的终端应用：" + key + "   " + terminalAppInfoMap.get(key));
			// Each entry has the form "3|id|1||version||"; for example, key "ROM" with version
			// "V2" becomes "3|ROM|1||V2||".
			appinfos[AppsNum] = "3" + "|" + key + "|1||" + terminalAppInfoMap.get(key) + "||";
			AppsNum++;
		}
		tlv2.setTag("9F40").setValue(AppsNum).put(nodes);
		logger.debug("终端应用个数为：" + AppsNum);

		List<String> list = new ArrayList<>(Arrays.asList(appinfos));
		byte[] appInfobyte = TlvUtil.packArray(list);
		tlv = new TagBinaryValue<>();
		tlv.setTag("BF47").setValue(appInfobyte).put(nodes);
		return true;

	}

	/**
	 * Returns "F2" for a null reply and "F1" if the reply cannot be parsed; otherwise it returns
	 * the server's 9F0F code. Tasks are stored only when that code equals SUCCESS.
	 */
	public String uploadTermInfoAnalyze(byte[] response) throws Exception {
		String responseCode;
		String mirrors = null;
		String mirrorsBackup = null;
		if (response == null) {
			return "F2";
		}
		Map<String, Pair<Integer, byte[]>> nodes = baseAnalyze(response, "终端信息上送");
		if (nodes == null) {
			return "F1";
		}
		Tlv tlv = new TagBinaryValue<byte[]>();
		responseCode = new String((byte[]) tlv.setTag("9F0F").getValue(nodes));
		if (!ResponseCodeConst.SUCCESS.equals(responseCode)) {
			logger.error("终端信息上送线程得到应答码：" + responseCode);
			return responseCode;
		}
		// 9F19 and 9F1A carry the primary and backup mirror lists, and both are copied into every
		// task saved from this reply.
		mirrors = new String((byte[]) tlv.setTag("9F19").getValue(nodes)).trim();
		logger.debug("mirrors:" + mirrors);
		mirrorsBackup = new String((byte[]) tlv.setTag("9F1A").getValue(nodes)).trim();
		logger.info("mirrors：" + mirrors + "    mirrorsBackup：" + mirrorsBackup);


		Long UpInfo_Number = Long.parseLong(new TagHexValue().setTag("9F41").getValue(nodes).toString());
		logger.info("可更新应用的个数为：" + UpInfo_Number);
		logger.info("------------------------------------------------------------------------");
		if (UpInfo_Number > 0) {
			// One Strategy instance is reused for every entry; each entry overwrites every field
			// set below before it is checked or saved.
			Strategy strategy = new Strategy();
			byte[] tmp = (byte[]) tlv.setTag("BF48").getValue(nodes);

			List<Pair<String, byte[]>> strTmpInfo = TlvUtil.unpackArray(tmp);
			for (Pair<String, byte[]> pair : strTmpInfo) {
				String strPairInfo = new String(pair.getValue());
				logger.debug(strPairInfo);

				// Each entry needs at least 14 pipe-separated fields. split drops trailing empty
				// fields, so a shorter entry throws at the indexing below; uploadTermInfo reports
				// that as onError("-1").
				String[] strsTerminalInfo = strPairInfo.split("\\|");
				strategy.setType(strsTerminalInfo[0]);
				strategy.setProgramid(strsTerminalInfo[1]);
				strategy.setStatus(strsTerminalInfo[2]);
				strategy.setUpParamFlag(strsTerminalInfo[3]);
				strategy.setUpParamVsn(strsTerminalInfo[4]);
				strategy.setUpVsnFlag(strsTerminalInfo[5]);
				strategy.setVersion(strsTerminalInfo[6].trim());
				strategy.setMd5(strsTerminalInfo[7]);
				// Fields 9 and 10 are overwritten by fields 12 and 13, so the stored download size
				// and flag come from fields 12 and 13.
				strategy.setUpMediaFlag(strsTerminalInfo[9]);
				strategy.setUpMediaVsn(strsTerminalInfo[10]);
				strategy.setUpMediaVsn(strsTerminalInfo[12]);
				strategy.setUpMediaFlag(strsTerminalInfo[13]);
				strategy.setMirrors(mirrors);
				strategy.setMirrorsBackup(mirrorsBackup);
				strategy.setDownloaded("2");

				logger.debug("----------------------------------------");
				logger.debug("-------应用id:" + strategy.getProgramid());
				logger.debug("-------应用版本:" + strategy.getVersion());
				logger.debug("-------增量与否:" + strategy.getUpMediaFlag());
				logger.debug("------------md5:" + strategy.getMd5());
				logger.debug("------------下载文件大小 :" + strategy.getUpMediaVsn());
				logger.debug("----------------------------------------");


				// An OEM or ROM entry whose version matches the installed one is skipped. The ROM
				// check needs a non-empty installed ROM version. Any other program id is only
				// logged and is still saved below.
				if ("OEM".equals(strategy.getProgramid())) {
					if (CommonHelper.getOemVer(terminalAppInfoMap.get("OEM")).equals(CommonHelper.getOemVer(strategy.getVersion()))) {
						logger.debug("oem版本一致不更新:" + strategy.getVersion());
						logger.warn("oem版本一致不更新:" + strategy.getVersion());
						continue;
					}
				} else if ("ROM".equals(strategy.getProgramid())) {
					if (!StringUtil.isEmpty(terminalAppInfoMap.get("ROM")) && CommonHelper.getRomVer(terminalAppInfoMap.get("ROM")).equals(CommonHelper
							.getRomVer(strategy.getVersion()))) {
						logger.debug("rom版本一致不更新:" + strategy.getVersion());
						logger.warn("rom版本一致不更新:" + strategy.getVersion());
						continue;
					}
				} else {
					logger.error("非ROM或者OEM 应用，不保存终端信息结果   不更新");
				}

				logger.error("【终端发现新版本应用】:" + "Programid:" + strategy.getProgramid() + "  Version:" + strategy.getVersion());

				// A new program, version or MD5 combination replaces every stored task with the
				// same program id. An identical task is left as it is, which keeps its download
				// state and any partial file.
				if (!strategyDao.isStrategyExists(strategy.getProgramid(), strategy.getVersion(), strategy.getMd5())) {

					List<Strategy> list = strategyDao.get();
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getProgramid().equals(strategy.getProgramid())) {
								strategyDao.delete(list.get(i));
							}
						}
					}
					// With upMediaFlag "1", the old package directory is removed, so no earlier
					// bytes are counted as already downloaded.
					if ("1".equals(strategy.getUpMediaFlag())) { //删除下载apk的目录
						FileOptUtil.deleteDir(new File(CommonConst.getAppPackagePath(strategy)).getParentFile());
					}
					strategyDao.save(strategy);
				} else {
					logger.debug("该任务已经存在表中，将不再重复插入任务--getProgramid："
							+ strategy.getProgramid() + "    Version:" + strategy.getVersion() + "     md5:" + strategy.getMd5());
				}
			}
		} else {
			logger.warn("没有可以更新的应用");
		}

		return responseCode;
	}


	/**
	 * Inserts or updates the result log keyed by program id, type and version, with result "0" for
	 * success and "1" for failure. Begin and end time are both set to the current time. Returns
	 * false only if an exception occurs.
	 */
	public boolean saveUpdateResult(boolean isResult, Strategy strategy) {
		try {
			ResultLogDao resultLogDao = new ResultLogDaoImpl(mContext);
			ResultLog resultLog = resultLogDao.getFirstLogByProAndType(
					strategy.getProgramid(), strategy.getType(), strategy.getVersion());

			String time = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
			if (resultLog != null) {
				resultLog.setJobid(strategy.getJobid());
				resultLog.setProgramid(strategy.getProgramid());
				resultLog.setType(strategy.getType());
				resultLog.setVersion(strategy.getVersion());
				logger.info("saveUpdateResult:" + strategy.getVersion() + " " + strategy.getSavepath());

				resultLog.setResult(isResult ? "0" : "1");
				resultLog.setBegintime(time);
				resultLog.setEndtime(time);
				resultLog.setSavePath(strategy.getSavepath());
				resultLogDao.update(resultLog);

			} else {
				resultLog = new ResultLog();
				resultLog.setJobid(strategy.getJobid());
				resultLog.setProgramid(strategy.getProgramid());
				resultLog.setType(strategy.getType());
				resultLog.setVersion(strategy.getVersion());
				logger.info("saveUpdateResult:" + strategy.getVersion() + " " + strategy.getSavepath());
				resultLog.setResult(isResult ? "0" : "1");
				resultLog.setBegintime(time);
				resultLog.setEndtime(time);
				resultLog.setSavePath(strategy.getSavepath());
				resultLogDao.save(resultLog);
			}

			logger.info("保存或更新结果日志成功");

			return true;
		} catch (Exception e) {
			logger.error("联机更新线程记录更新结果发生异常", e);
			return false;
		}
	}

	private boolean mtmsDownload() {
		return download();
	}

	/**
	 * Fetches every task waiting for download, in ComparatorStrategy order. Returns false when the
	 * heartbeat gets no reply, a mirror list is empty or a task runs out of attempts; each of
	 * these sends onError and stops the remaining tasks. Otherwise returns true, including when
	 * there are no tasks or when an exception is caught.
	 */
	public boolean download() {

		try {
			List<Strategy> strategyList = strategyDao.getAppTask("2");
			if (strategyList != null && strategyList.size() >= 1) {
				// A heartbeat request checks that the server answers before any mirror connection
				// is tried.
				byte[] response = connectHeart();
				if (response == null) {
					logger.debug("net can not connect!!!");
					mSysUpdateCallback.onError("NC", ResponseCodeConst.map.get("NC"));
					return false;
				}
				mSysUpdateCallback.onProgressMessage("正在下载应用程序......");
				Collections.sort(strategyList, new ComparatorStrategy());
				for (Strategy strategy : strategyList) {
					try {
						int index = -1;
						boolean isEnd = false;
						// index starts at -1, and a failed attempt raises it by one, so with limit
						// 1 a task gets two attempts: the first failure moves index from -1 to 0
						// and the loop repeats, and the second moves it to 1 and the loop ends.
						int limit = 1;
						logger.debug("可重新下载的次数：" + limit);
						int failCounttTime = 2000;
						logger.debug("每次下载的时间间隔（毫秒）：" + failCounttTime);
						int timeOut = Constant.timeout * 1000;
						logger.debug("连接的超时时限(单位毫秒)：" + timeOut);
						String startTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
						String programid = strategy.getProgramid();
						String type = strategy.getType();
						String version = strategy.getVersion();
						ResultLog log = new ResultLog();
						do {
							try {
								String mirror = strategy.getMirrors();
								if(StringUtil.isEmpty(mirror)) {
									mSysUpdateCallback.onError("-5", "下载镜像点为空");
									return false;
								}

								// The mirror string must be "host:port". Without a ":" the port
								// lookup throws, is caught below and counts as a failed attempt.
								String ip = getMirror(mirror, mContext);
								String[] ips = ip.split(":");
								// This local variable holds the download mirror host and is
								// separate from the report server address in the static field.
								String mIp = ips[0];
								if (CommonUtils.isEmptyString(mIp)) {
									logger.error("ip 地址为空");
									index++;
									// In a do-while loop, continue goes straight to the condition,
									// so the index increment at the bottom of the loop is skipped
									// for these paths.
									continue;
								}

								logger.info("应用下载连接ip:" + mIp);
								int port = -1;
								try {
									port = Integer.parseInt(ips[1]);
								} catch (Exception e) {
									logger.error("下载端口字符串转换为整型发生异常", e);
									index++;
									continue;
								}
								logger.info("下载镜像点IP地址：" + mIp +
										"    端口：" + port);
								DownloadHelper downloadHelper = new DownloadHelper(mIp,
										port, timeOut, strategy, mContext, mSysUpdateCallback);
								if (downloadHelper == null) {
									logger.error("实例化DownloadThread失败");
									continue;
								}
								boolean connect = downloadHelper.connect();
								if (!connect) {
									logger.error("连接下载服务器失败");
									try {
										Thread.sleep(failCounttTime);
									} catch (InterruptedException connectSleepException) {
									}
									index++;
									continue;
								} else {
									boolean send = downloadHelper.send();
									if (!send) {
										logger.error("发送文件断点下载请求失败");
										try {
											Thread.sleep(failCounttTime);
										} catch (InterruptedException sendSleepException) {
										}
										index++;
										continue;
									} else {
										log = downloadHelper.receive();

										// A result of "0" means the file arrived. A savePath of
										// "-1" also ends the loop, and its result is stored as it
										// is. Any other result waits and tries again.
										if ("0".equals(log.getResult())) {
											isEnd = true;
										} else if ("-1".equals(log.getSavePath())) {
											isEnd = true;
										} else {
											try {
												logger.debug("sleep  index:" + index);
												Thread.sleep(failCounttTime);
											} catch (InterruptedException receiveSleepException) {
											}
										}
									}
								}
							} catch (Exception e) {
								logger.error("下载线程控制下载流程发生异常，应用标示："
										+ strategy.getProgramid() + "    版本："
										+ strategy.getVersion(), e);
							}

							if (isEnd) {
								break;
							}
							index++;
						} while (index < limit);
						logger.info("下载结束：" + isEnd);
						// index reaches limit only when every attempt failed; a finished attempt
						// breaks out of the loop before that.
						if (index >= limit) {
							mSysUpdateCallback.onError("NC", ResponseCodeConst.map.get("NC"));
							return false;
						}

						log.setProgramid(programid);
						log.setType(type);
						log.setVersion(version);
						log.setBegintime(startTime);
						// A log with no result is stored as failure "1".
						if (CommonUtils.isEmptyString(log.getResult())) {
							log.setResult("1");
						}
						saveDownloadResult(log, log.getResult(), log.getSavePath(), strategy);
					} catch (Exception e) {
						logger.error("应用下载异常，应用标识："
								+ strategy.getProgramid() + "  版本："
								+ strategy.getVersion());
					}
				}

				return true;
			} else {
				logger.debug(".........无应用下载任务");
				mSysUpdateCallback.onProgressMessage("无应用下载任务");
			}

		} catch (Exception e) {
			logger.error(e);
		}

		return true;
	}

	/**
	 * 遍历镜像点，根据sn获取新的镜像点
	 */
	private String getMirror(String mirrors, Context context) {
		// Picks a mirror from the pipe-separated list using the last two characters of the serial
		// number. For example, "a:1|b:2|c:3" with a serial ending in "47" gives 47 % 3 = 2, so
		// "c:3". A serial that is too short or does not end in two digits falls back to the first
		// mirror.
		String[] mirrorArr = mirrors.split("\\|");
		String mirror = "";
		try {
			int mirrorNum = mirrorArr.length;
			String sn = DevFactory.getIBaseSysDev(context).getTmSerialNum(context);
			int snSub = Integer.parseInt(sn.substring(sn.length() - 2));
			int index = snSub % mirrorNum;
			logger.debug("snSub:" + snSub + "  mirrorNum:" + mirrorNum +
					"  index:" + index + "   mirrorArr[index]:" + mirrorArr[index]);
			mirror = mirrorArr[index];
		} catch (Exception e) {
			mirror = mirrorArr[0];
		}
		return mirror;
	}

	/**
	 * On result "0", compares the file's MD5 with the task's MD5. A match stores the path and file
	 * type, marks the task downloaded "0", and saves the log only if the task update succeeded. A
	 * mismatch sends "F3", removes the package directory and saves the log as failure "1". Any
	 * other result, or an exception, goes to downFail.
	 */
	public boolean saveDownloadResult(ResultLog log, String result, String saveFile, Strategy strategy) {
		try {
			if ("0".equals(result)) {
				String md5 = null;
				File file = new File(saveFile);
				md5 = RandomAccessFileMd5.getFileMd5(file);
				if (!CommonUtils.isEmptyString(md5) && md5.equals(strategy.getMd5())) {
					logger.info("MtmsDownloadThread校验下载文件的Md5值通过");

					strategy.setSavepath(saveFile);
					strategy.setFilename(log.getFileType());
					strategy.setDownloaded("0");
					boolean update = strategyDao.update(strategy);
					if (update) {
						resultLogDao.save(log);
					}
				} else {
					logger.info("MD5校验证错误");
					mSysUpdateCallback.onError("F3", ResponseCodeConst.map.get("F3"));
					// A failed directory removal is tried once more.
					if (!FileOptUtil.deleteDir(new File(CommonConst.getAppPackagePath(strategy)).getParentFile())) {
						FileOptUtil.deleteDir(new File(CommonConst.getAppPackagePath(strategy)).getParentFile());
					}

					logger.info("下载文件：" + saveFile);
					logger.info("更新策略的MD5值：" + strategy.getMd5());
					if (md5 == null) {
						md5 = "null";
					}
					logger.info("下载文件的MD5值：" + md5);
					logger.info("MtmsDownloadThread校验下载文件失败");
					logger.info("删除策略，ID：" + strategy.getId());
					log.setResult("1");
					return resultLogDao.save(log);
				}
			} else {
				return downFail(log, strategy);
			}
		} catch (Exception e1) {
			logger.error("保存下载结果发生异常，删除任务--" + e1.toString());
			return downFail(log, strategy);

		}
		return true;
	}

	/**
	 * Removes the task, trying once more if the first delete fails, stamps the end time and saves
	 * the failure log.
	 */
	private boolean downFail(ResultLog log, Strategy strategy) {
		logger.info("应用下载失败，删除任务");
		boolean delate = strategyDao.delete(strategy);
		if (!delate) {
			strategyDao.delete(strategy);
		}
		log.setEndtime(CommonUtils.getCurrentDate("yyyyMMddHHmmss"));
		return resultLogDao.save(log);
	}


	private void mtmsUpdate() {

		updateAction();
	}

	/**
	 * Installs every downloaded task in ComparatorStrategy order. It forces the key power state on
	 * and holds a wake lock for the whole run; the finally block restores
	 * CommonHelper.oldKeyPowerState and releases the lock, after a reboot when needRestart is set.
	 */
	public void updateAction() {
		try {
			List<Strategy> driverList = strategyDao.getAppTask("0");
			if (driverList == null || driverList.size() < 1) {
				logger.info("..........没有应用可以更新");
				return;
			}

			CommonHelper.getKeyPowerState(mContext);
			CommonHelper.setKeyPowerState(mContext,true);
			CommonHelper.getInstance().acquireWakeLock(mContext);

			Collections.sort(driverList, new ComparatorStrategy());
			logger.info("更新任务:" + driverList.size());

			CommonUtils.getCurrentDate("yyyyMMddHHmmss");
			mSysUpdateCallback.onProgressMessage("正在更新应用和驱动");

			boolean allSuccess = true;
			for (Strategy strategy : driverList) {
				try {
					boolean update = updateApps(strategy);
					// Each failed task sends onEndUpdate(false) at once, so several failures send
					// several callbacks. onEndUpdate(true) is sent only if no task failed or
					// threw.
					if (!update) {
						allSuccess = false;
						logger.error("升级失败！！！");
						mSysUpdateCallback.onProgressMessage("升级结束");
						mSysUpdateCallback.onEndUpdate(false);
					}
				} catch (Exception e) {
					logger.error("应用id：" + strategy.getId() + "更新出现异常", e);
					allSuccess = false;
				}
			}
			if (allSuccess) {
				mSysUpdateCallback.onProgressMessage("升级结束");
				mSysUpdateCallback.onEndUpdate(true);
			}
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		} catch (Exception e) {
			logger.error("联机更新线程发生异常", e);
		} finally {
			if (needRestart) {
				// After asking for a reboot, the thread waits 30 s before restoring the key power
				// state and releasing the wake lock.
				PowerManagerUtils.reboot(mContext);
				try{Thread.sleep(30000);}catch (InterruptedException e) {e.printStackTrace();}
			}

			CommonHelper.setKeyPowerState(mContext,CommonHelper.oldKeyPowerState);
			CommonHelper.getInstance().releaseWakeLock();
		}
	}

	//更新
	public boolean updateApps(Strategy strategy) {
		// Only tasks of type "3" are installed; any other type returns true without changes. A
		// failure log is written before the install, so a run that never returns leaves a failure
		// record, and a finished install overwrites it. The result is true only if both the
		// install and the second log write succeed.
		boolean result = true;// 返回标志位
		if (strategy == null) {
			logger.info("策略对象是null");
			return false;
		}

		String proid = "";
		String type = "";
		if ("3".equals(strategy.getType())) {
			String startTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
			String endTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
			boolean isUpdateSuccess = false;

			try {
				saveUpdateResult(false, strategy);
				isUpdateSuccess = updateDriver(strategy);
				endTime = CommonUtils.getCurrentDate("yyyyMMddHHmmss");

				isUpdateSuccess = isUpdateSuccess && saveUpdateResult(isUpdateSuccess, strategy);

			} catch (Exception e) {
				logger.error("UploadResultThread线程出现异常", e);
			}

			result = isUpdateSuccess;
		}
		return result;
	}

	/**
	 * Chooses the installer by program id prefix: both K21 prefixes use the K21 serial update, ROM
	 * uses the recovery package and OEM uses the OEM installer; any other id returns false. An
	 * exception is logged, and the result so far is returned.
	 */
	public boolean updateDriver(Strategy strategy) {
		boolean result = false;
		if (strategy == null) {
			logger.info("策略对象是null");
			return result;
		}

		try {
			logger.info("strategy.getFilename():" + strategy.getFilename());
			if (strategy.getProgramid().startsWith("K21APP")) {
				logger.error("更新k21应用  驱动-----");
				result = doLoopUpdateK21(strategy.getSavepath());
			} else if (strategy.getProgramid().startsWith("K21SYS")) {
				logger.error("更新k21系统  驱动-----");
				result = doLoopUpdateK21(strategy.getSavepath());
			} else if (strategy.getProgramid().startsWith("ROM")) {
				mSysUpdateCallback.onProgressMessage("正在更新ROM驱动");
				logger.error("更新android rom 驱动-----");
				result = updateOTA(strategy.getSavepath());
			} else if (strategy.getProgramid().startsWith("OEM")) {
				mSysUpdateCallback.onProgressMessage("正在更新OEM驱动");

				logger.debug("更新OEM 驱动-----");
				result = updateOem(strategy.getSavepath());
				if (!result) {
					logger.error("升级OEM失败");
					mSysUpdateCallback.onError("-3", "OEM升级失败");
					return false;
				} else {
					needRestart = true; //OEM升级成功后需要重启终端
				}
			} else {
				logger.error("未知驱动类型");
				return false;
			}

			// The early return applies only to K21 ids, so a failed ROM result still records the
			// new version and removes the task and its files.
			if (!result && strategy.getProgramid().startsWith("K21")) {
				return false;
			}
			updateOraddDriverInfo(strategy);
			deleteTrash(strategy);
		} catch (Exception e) {
			logger.error("更新中间层驱动出现异常", e);
		}
		logger.error("驱动更新结果-----:" + result);
		return result;
	}

	/**
	 * Returns installOem's result. An IOException returns false. The fixed mtms files directory
	 * and command.xml are deleted afterwards whatever the outcome.
	 */
	public boolean updateOem(String savepath) {
		OemUpdateUtils oemUpdateUtils = new OemUpdateUtils(savepath);
		try {
			return oemUpdateUtils.installOem(mContext);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileOptUtil.deleteDir("/mnt/sdcard/mtms/files");
			FileOptUtil.deleteFile("/mnt/sdcard/mtms/command.xml");
		}
		logger.debug("---updateOem");
		return false;
	}

	/**
	 * Removes the task row, and deletes the files in its save directory only if that removal
	 * succeeded.
	 */
	public void deleteTrash(Strategy strategy) {
		//删除无用数据
		if (strategyDao.delete(strategy)) {
			if (FileOptUtil.deleteDirFile(new File(strategy.getSavepath()).getParent(), false)) {
			}
		}
	}

	/**
	 * Inserts or updates the installed-component record for the task. Only the update path copies
	 * the media version; a new record is saved without it.
	 */
	public boolean updateOraddDriverInfo(Strategy strategy) {
		AppInfo appInfo = appInfoDao.getByProgramId(strategy.getProgramid(), strategy.getType());
		if (appInfo != null) {
			appInfo.setPkgname(strategy.getProgramid());
			appInfo.setVersion(strategy.getVersion());
			appInfo.setMediaVersion(strategy.getUpMediaVsn());
			appInfo.setStatus(strategy.getStatus());
			appInfoDao.update(appInfo);
		} else {
			appInfo = new AppInfo();
			appInfo.setPkgname(strategy.getProgramid());
			appInfo.setVersion(strategy.getVersion());
			appInfo.setProgramid(strategy.getProgramid());
			appInfo.setType(strategy.getType());
			appInfo.setStatus(strategy.getStatus());
			appInfoDao.save(appInfo);
		}
		return true;
	}

	/**
	 * Deletes older .zip files in /cache, copies the package there under its own name and hands it
	 * to RecoverySystem.installPackage, which reboots into recovery. If a /cache listing cannot be
	 * read, the exception is caught and the copy still goes ahead. Every path returns false.
	 */
	private boolean updateOTA(String savepath) {
		try {
			String[] files = new File("/cache/")
					.list();
			for (int i = 0; i < files.length; i++) {
				if (files[i].endsWith(".zip")) {
					new File("/cache/"
							+ files[i]).delete();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		File sourceFile = new File(savepath);
		String desFilepath = "/cache/" + sourceFile.getName();
		File desFile = new File(desFilepath);
		desFile.delete();

		boolean copyFile = FileOptUtil.copyFile(sourceFile, desFile);
		logger.info("拷贝结果:" + copyFile + "    desFile:" + desFile);

		if (copyFile) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				RecoverySystem.installPackage(mContext, desFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			long length;
			try {
				length = desFile.length();
				logger.info("length:" + length);
				// Waits 100 s when the copy is larger than 10 MiB (10,485,760 bytes), otherwise 5
				// s.
				if (length > 10 * 1024 * 1024) {
					Thread.sleep(100000);
				} else {
					Thread.sleep(5000);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Tries the K21 update up to three times and stops at the first success.
	 */
	private boolean doLoopUpdateK21(String savepath ) {
		boolean result = false;
		for (int i = 0; i < 3; i++) {
			if (updateK21APPorSys(savepath)) {
				result = true;
				break;
			}
			logger.info("update failed--one times  i:" + i);
		}

		logger.info("update result:" + result);
		return result;
	}

	/**
	 * The order of steps matters: switch to the custom 1.5M baud mode, power-cycle the module,
	 * open the serial port at 1,500,000, then send "SUDO" 15 times, 20 ms apart, and wait 4 s
	 * before streaming the image. After the update, the module is read back, power-cycled again
	 * and given 2 s.
	 */
	private boolean updateK21APPorSys(String savepath ) {
		boolean isSuccess;
		try {

			Transfer.getInstance().setCustomBaudrateModel();
			logger.info("设置为自定义波特率1.5M");
			// Power Off K21 module
			K21GpioController controller = new K21GpioController();
			controller.K21PowerOff();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Power On K21 module
			controller.K21PowerOn();

			//打开串口
			Transfer.getInstance().connect(1500000);

			for (int i = 0; i < 15; i++) {
				byte[] cmdBytes = "SUDO".getBytes();
				try {
					Transfer.getInstance().write(cmdBytes);
				} catch (Exception e) {
					e.printStackTrace();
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
			FileInputStream fis = null;
			try {
				// If the image cannot be opened, the exception is printed and a null stream is
				// passed to updateApp.
				fis = new FileInputStream(new File(savepath));
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Both flags are reset before the update starts, so the poll below cannot read the
			// outcome of an earlier attempt.
			updating = true;
			updateResult = false;
			TerminalManager.getInstance().updateApp(fis, new OnUpdateCallback() {

				@Override
				public void onError(String errCode, String errInfo) {
					logger.error("升级应用出现错误");
					// Each callback resets the module before clearing updating, so the poll
					// resumes only after the module is back in normal mode.
					resetModel();
					updateResult = false;
					updating = false;
				}

				@Override
				public void onProgress(int progress) {
					logger.error("升级进度:" + progress);
				}

				@Override
				public void onEndUpdate(boolean success) {
					resetModel();
					updateResult = success;
					updating = false;
					logger.error("升级结束:" + success);

				}
			});

			// The poll ends only when a callback clears updating.
			while (updating) {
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
			// Power Off K21 module
			controller.K21PowerOff();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Power On K21 module
			controller.K21PowerOn();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			logger.debug("xx:" + updateResult);
			isSuccess = updateResult;

		} catch (Exception e) {
			logger.error("更新K21发生异常", e);
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Tries up to nine connection checks, in three groups of three. It sleeps 10 s after each
	 * failed check and another 10 s after each group, up to 120 s in total, and returns with no
	 * result either way.
	 */
	private void readK21Info() {
		boolean isSuccess;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				isSuccess = getDeviceInfo();
				Log.i("tag", "读取到K21信息:" + isSuccess + "   i:" + i + "  j:" + j);
				if (isSuccess) {
					Log.i("tag", "成功读取到k21信息");
					return;
				}
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return;
	}

	/**
	 * Reopens the port at the module's normal baud rate and returns whether CommandTransfer2 gets
	 * an answer.
	 */
	private boolean getDeviceInfo() {

		Transfer.getInstance().connect(CommandTransfer2.getInstance().getModelBaudRate());

		if (CommandTransfer2.getInstance().checkConnection()) {
			return true;
		}

		return false;
	}

	/**
	 * Switches back to the normal baud mode and power-cycles the module: 1 s off, then 500 ms
	 * after power-on.
	 */
	private void resetModel() {
		Transfer.getInstance().setNormalBaudrateModel();

		// Power Off K21 module
		K21GpioController controller = new K21GpioController();
		controller.K21PowerOff();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Power On K21 module
		controller.K21PowerOn();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Logs at DEBUG to a fixed file, with org.apache at ERROR, files of up to 5 MiB (5,242,880
	 * bytes) and five backups. It runs on every getInstance call.
	 */
	private static String configLog4j() {
		String fileName = "/mnt/sdcard/mtms_log/mtms.log";

		LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setFileName(fileName);
		logConfigurator.setRootLevel(Level.DEBUG);
		logConfigurator.setLevel("org.apache", Level.ERROR);
		logConfigurator
				.setMaxFileSize(5242880L);
		logConfigurator.setMaxBackupSize(5);
		logConfigurator.setUseFileAppender(true);
		logConfigurator.configure();

		return fileName;
	}

	/**
	 * 心跳报文，测试网络连通
	 */
	public byte[] connectHeart() {
		// Sends a minimal request with 9F30 "00", the serial number, band number, timestamp and
		// 9F18, but no mode or app list. download treats a null reply as the network being
		// unreachable.
		Map<String, Pair<Integer, byte[]>> nodes = new HashMap<>();

		Tlv terminalTlv = new TagBinaryValue<byte[]>();
		String sn = DevFactory.getIBaseSysDev(mContext).getTmSerialNum(mContext);
		String imei = DevFactory.getIBaseSysDev(mContext).getBandNum();
		terminalTlv.setTag("9F30").setValue(BytesUtil.getBytes("00")).put(nodes);
		terminalTlv.setTag("9F3E").setValue(BytesUtil.getBytes(sn)).put(nodes);
		terminalTlv.setTag("9F07").setValue(BytesUtil.getBytes(imei)).put(nodes);

		String time = CommonUtils.getCurrentDate("yyyyMMddHHmmssSSS");
		terminalTlv.setTag("9F21").setValue(BytesUtil.getBytes(time)).put(nodes);

		Tlv version = new TagHexValue<>();
		version.setTag("9F18").setValue(1000).put(nodes);

		byte[] sendParam = TlvUtil.encodingTLV(nodes);
		logger.debug("testNet:" + BytesUtil.bcdToString(sendParam));

		byte[] response = baseConnect(mContext, sendParam, "testNet");
		return response;

	}
}
