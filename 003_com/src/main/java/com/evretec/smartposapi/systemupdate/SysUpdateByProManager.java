/*
 * Runs a terminal update workflow against a remote platform. upTermInfos reports the terminal's
 * component versions in a TLV request, stores the tasks the reply offers as Strategy rows, and
 * gives the caller a summary of pending work. downloadAndUpdate then downloads the queued tasks
 * from a mirror, checks their MD5 and installs them: K21APP and K21SYS through a serial transfer
 * with GPIO power control, ROM through RecoverySystem, and OEM through OemUpdateUtils with a bound
 * verification service. Tasks move through the strategy table by their downloaded flag: new
 * entries are saved with "2", a verified download switches them to "0", and a finished install
 * deletes them. The singleton keeps its context, callbacks, DAOs and server address in static
 * fields, and the static isRunning flag lets only one background job run at a time; getInstance
 * must come first, and upTermInfos must store an address before downloadAndUpdate will start.
 */
package com.evretec.smartposapi.systemupdate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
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
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evretec.middleware.apkverify.ApkVerifyService;

/**
 * Extends BaseThread, but the work in this class runs on the anonymous threads created inside
 * upTermInfos and downloadAndUpdate.
 */
public class SysUpdateByProManager extends BaseThread {
    private final String TAG = SysUpdateByProManager.class.getSimpleName();

    /**
     * Shared singleton; it and mContext are set together, and only by the first getInstance call
     * that receives a non-null context.
     */
    private static SysUpdateByProManager self = null;

    private static Context mContext = null;

    private static final Logger logger = Logger.getLogger(SysUpdateByProManager.class);

    /**
     * Static callbacks: each upTermInfos call replaces the upload callback and each
     * downloadAndUpdate call replaces the update callback. uploadTermInfoAnalyze also sends a
     * message to the update callback when an earlier downloadAndUpdate has set one.
     */
    private static OnUpInfoCallback mOnUpInfoCallback;

    private static OnSysUpdateCallback mSysUpdateCallback;

    private static AppInfoDao appInfoDao;

    private static StrategyDao strategyDao;

    private static ResultLogDao resultLogDao;

    /**
     * Set true before a module flash starts and cleared by either flash callback;
     * updateK21APPorSys polls it once a second to wait for the asynchronous flash to end.
     */
    private boolean updating = true;

    /**
     * Outcome written by the module flash callback and read only after the polling loop sees
     * updating go false.
     */
    private boolean updateResult = false;

    /**
     * Set after a successful K21 or OEM install; the finally block of updateAction reboots the
     * device when it is true.
     */
    private boolean needRestart = false;

    //终端中存在的应用信息集合 define：K21APP  appinfo
    private Map<String, String> terminalAppInfoMap = new HashMap<String, String>();

    /**
     * Static and volatile so both worker threads see changes; whichever job sets it first makes
     * the other entry point refuse to start until that job's finally block clears it.
     */
    private static volatile boolean isRunning = false;

    /**
     * Server address stored by upTermInfos; downloadAndUpdate refuses to run while it is empty, so
     * an upload call must have happened first in this process.
     */
    private static String mIp = "";

    //项目id
    private String projectID = "";

    /**
     * Failure text for an OEM install; updateOem replaces it with the message mapped from the
     * installer's return code before the failure is reported.
     */
    private String errorStr = "未知更新异常";

    /**
     * Returns null for a null context. Only the first call creates the instance and stores its
     * context; later calls keep that first context but still reconfigure logging, initialise
     * DeviceMaster with the context they were given, and rebuild the three DAOs through init.
     */
    public static SysUpdateByProManager getInstance(Context cxt) {
        if (cxt == null) {
            return null;
        }
        if (self == null) {
            self = new SysUpdateByProManager();
            mContext = cxt;
        }
        String logPath = configLog4j();
        logger.info("日志路径:" + logPath);
        boolean mtmsPosApiInstance = DeviceMaster.getInstance().init(cxt);
        Log.d("MTMS", "=======================MTMS xxx DeviceMaster.getInstance().init:" + mtmsPosApiInstance);
        init();//初始化Dao
        return self;
    }

    private SysUpdateByProManager() {
    }

    /**
     * Recreates the app-info, strategy and result-log DAOs over the stored context; every
     * getInstance call runs it, so the DAOs are replaced each time.
     */
    private static void init() {
        appInfoDao = new AppInfoDaoImpl(mContext);
        strategyDao = new StrategyDaoImpl(mContext);
        resultLogDao = new ResultLogDaoImpl(mContext);


    }

    /**
     * Returns false at once when there is no stored context, the callback is null or the address
     * is empty; otherwise it stores the project id, callback and address, refreshes CommonConfig
     * and returns true while the work runs on a new thread. Results arrive only through the
     * callback: onUpEnd with the pending list, or onUpEnd(false, null, false, 0) after a failed
     * upload or an exception.
     */
    public boolean upTermInfos(String projectID, OnUpInfoCallback onUpInfoCallback, final String ip) {
        logger.debug("upTermInfos--projectID:" + this.projectID + "  onUpInfoCallback:" + onUpInfoCallback + "   ip:" + ip);
        if (mContext == null) {
            return false;
        }
        if (onUpInfoCallback == null) {
            return false;
        }
        if (StringUtil.isEmpty(ip)) {
            return false;
        }
        this.projectID = projectID;
        this.mOnUpInfoCallback = onUpInfoCallback;
        this.mIp = ip;
        CommonConfig.refresh(mContext, mIp);
        CommonConfig.mtmsInited();
        //开启线程
        Thread thread = new Thread() {
            @Override
            public void run() {
                logger.debug("isRunning:" + isRunning);
                // The running check happens inside the new thread, so upTermInfos has already
                // returned true when a busy run is skipped here, and that skipped run makes no
                // callback.
                if (isRunning) {
                    logger.error("后台正在运行");
                    return;
                } else {
                    isRunning = true;
                }
                try {

                    // Besides sending the report, uploadTermInfo rebuilds terminalAppInfoMap and
                    // saves any offered tasks, so both loops below read what it just stored.
                    boolean uploadResult = uploadTermInfo();
                    if (!uploadResult) {
                        //终端信息上送失败
                        terminalAppInfoMap.clear();
                        mOnUpInfoCallback.onUpEnd(false, null, false, 0);
                        return;
                    }
                    List<UpdateAppInfo> upInfoList = new ArrayList<>();//待更新应用
                    UpdateAppInfo mInfo = new UpdateAppInfo();
                    double allUpdateSize = 0;//所有任务的更新文件大小
                    //遍历下载任务
                    List<Strategy> sList2 = strategyDao.getAppTask("2");
                    // Tasks with downloaded flag "2" still need their files; each one reports how
                    // many bytes are left to fetch.
                    if (sList2 != null && sList2.size() >= 1) {
                        for (int i = 0; i < sList2.size(); i++) {
                            UpdateAppInfo updateAppInfo = new UpdateAppInfo();

                            // The old version comes from the map reported in this run; a program
                            // id absent from the map gives a null old version.
                            updateAppInfo.setOldVer(terminalAppInfoMap.get(sList2.get(i).getProgramid()));
                            updateAppInfo.setNewVer(sList2.get(i).getVersion());
                            updateAppInfo.setProgramid(sList2.get(i).getProgramid());

                            //文件总大小
                            double allMfileSize = Double.parseDouble(sList2.get(i).getUpMediaVsn());

                            //文件增量大小
                            File file = new File(CommonConst.getAppPackagePath(sList2.get(i)));
                            // upMediaVsn is parsed as the total file size, and the bytes already
                            // on disk are subtracted. File.length() is 0 for a missing file, so an
                            // unstarted task needs the full size. Example: a total of 5,242,880
                            // bytes with 1,048,576 already saved leaves 4,194,304 to download.
                            double fileSize = new Double(file.length());
                            double needDownloadSize = allMfileSize - fileSize;

                            //如果增量为负数，表示文件大小有误，模式小文件处理
                            needDownloadSize = needDownloadSize < 0 ? 0 : needDownloadSize;
                            updateAppInfo.setDownloadSize(needDownloadSize);
                            allUpdateSize += needDownloadSize;
                            upInfoList.add(updateAppInfo);
                        }
                    } else {
                        logger.debug(".........终端信息上送---无应用下载任务");
                    }
                    //遍历更新任务
                    List<Strategy> sList = strategyDao.getAppTask("0");
                    // Tasks with flag "0" are already downloaded and only wait for installation,
                    // so they join the list with a download size of zero.
                    if (sList != null && sList.size() >= 1) {
                        for (int i = 0; i < sList.size(); i++) {
                            UpdateAppInfo updateAppInfo = new UpdateAppInfo();

                            updateAppInfo.setOldVer(terminalAppInfoMap.get(sList.get(i).getProgramid()));
                            updateAppInfo.setNewVer(sList.get(i).getVersion());
                            updateAppInfo.setProgramid(sList.get(i).getProgramid());
                            updateAppInfo.setDownloadSize(0);

                            upInfoList.add(updateAppInfo);
                        }
                    } else {
                        logger.debug(".........终端信息上送---无应用更新任务");
                    }

                    boolean isNeedUpdate = false;
                    // isNeedUpdate is true when either loop added at least one entry, whether a
                    // download or an install.
                    if (upInfoList != null && upInfoList.size() > 0) {
                        isNeedUpdate = true;
                    }

                    // Estimated duration: a 300-second base plus 7 seconds per MiB still to
                    // download. Example: 10,485,760 bytes is 10 MiB, giving 300 + 70 = 370
                    // seconds; the int cast drops any fraction.
                    int needTimeSecond = (int) (300 + (allUpdateSize / 1024 / 1024 * 7));

                    // The map is cleared on this path and on the failure path, so no terminal
                    // versions are kept between runs; writeAppInfo fills it again on the next
                    // upload.
                    terminalAppInfoMap.clear();
                    // The third argument is true only when the active network is mobile data.
                    mOnUpInfoCallback.onUpEnd(isNeedUpdate, upInfoList, getNetworkType(mContext), needTimeSecond);
                } catch (Exception e) {
                    e.printStackTrace();
                    mOnUpInfoCallback.onError("-1", "终端信息上送出现未知异常");
                    mOnUpInfoCallback.onUpEnd(false, null, false, 0);
                } finally {
                    // Releasing isRunning in finally means an exception in the upload still lets
                    // the next job start.
                    isRunning = false;
                }
            }
        };
        thread.start();
        return true;
    }

    /**
     * Deletes leftover ROM packages before checking its arguments, then claims isRunning. Returns
     * false when there is no context, the callback is null, another job is running, or no server
     * address has been stored; otherwise the worker thread downloads pending tasks, installs
     * downloaded ones and reports through onEndUpdate.
     */
    public boolean downloadAndUpdate(OnSysUpdateCallback onSysUpdateCallback) {

        //删除 cache 目录下的zip文件，增量包解压后文件
        delZipInCache();
        //删除sdcard 目录下的升级文件
        delOTA();

        logger.debug("downloadAndUpdate  onSysUpdateCallback:" + onSysUpdateCallback);
        if (mContext == null) {
            return false;
        }
        if (onSysUpdateCallback == null) {
            return false;
        }
        // The class lock makes the check and set of isRunning one step against other callers of
        // this method, so two concurrent calls cannot both start a thread.
        synchronized (SysUpdateByProManager.class) {
            if (isRunning) {
                logger.error("后台正在运行");
                return false;
            }
            isRunning = true;
        }
        this.mSysUpdateCallback = onSysUpdateCallback;

        if (StringUtil.isEmpty(mIp)) {
            logger.error("mip: null");
            // The flag was already claimed above, so this early exit has to release it; otherwise
            // every later call would be refused as busy.
            isRunning = false;
            return false;
        }

        //绑定验签服务
        if (apkVerifyService == null) {
            // Binding completes asynchronously, so apkVerifyService stays null until
            // onServiceConnected runs; the OEM install later receives whatever value the field
            // holds at that moment.
            bindVerifyService();
        }

        Thread updateThread = new Thread() {
            @Override
            public void run() {
                logger.debug("downloadAndUpdate isRunning:" + isRunning);
                try {
                    //下载
                    mtmsDownload();
                    //更新
                    List<Strategy> sList = strategyDao.getAppTask("0");
                    // The install list is read after downloads finish, because a verified download
                    // switches a task to "0"; tasks fetched in this same run are therefore
                    // installed too.
                    if (sList != null && sList.size() >= 1) {
                        mtmsUpdate();
                    } else {
                        logger.info("..........没有应用可以更新");
                        // With nothing to install the caller still gets onEndUpdate(false), so the
                        // callback sees an end either way on this path.
                        mSysUpdateCallback.onEndUpdate(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mSysUpdateCallback.onEndUpdate(false);
                } finally {
                    isRunning = false;
                }
            }
        };
        updateThread.start();
        return true;
    }

    /**
     * 获取网络环境
     *
     * @param mContext
     * @return true--移动网络
     */
    private boolean getNetworkType(Context mContext) {
        // Only TYPE_MOBILE counts as true; Wi-Fi, Ethernet and every other network type give
        // false.
        ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
        return activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 后台更新---终端信息上送
     *
     * @return
     */
    private boolean uploadTermInfo() {

        // Turns the upload into one boolean and reports each failure through onError first: "NC"
        // when there is no reply, the server's own code for a non-success reply, and "-1" for any
        // exception, including one thrown while the reply is being parsed and stored.
        try {
            byte[] respBuf = uploadTermInfoConnect("0");

            if (respBuf == null) {
                mOnUpInfoCallback.onError("NC", ResponseCodeConst.map.get("NC"));
                return false;
            }

            logger.debug("终端信息上送应答日志:" + BytesUtil.bcdToString(respBuf));

            String responseCode = uploadTermInfoAnalyze(respBuf);

            if (ResponseCodeConst.SUCCESS.equals(responseCode)) {
                return true;
            } else {
                mOnUpInfoCallback.onError(responseCode, ResponseCodeConst.map.get(responseCode));
                return false;
            }
        } catch (Exception e) {
            e.toString();
            mOnUpInfoCallback.onError("-1", "终端信息上送出现异常");
            return false;
        }
    }

    /**
     * 终端信息上送连接
     *
     * @param cmdNo 0--通用连接逻辑，后台 1---手动连接逻辑
     * @return
     */
    private byte[] uploadTermInfoConnect(String cmdNo) {
        // Builds the upload request as a tag map: request type, serial number, terminal id, the
        // cmdNo flag, the app list from writeAppInfo, a millisecond timestamp, and tag 9F18
        // holding 1000. One TagBinaryValue builder is reused, each put following its own setTag
        // and setValue.
        Map<String, Pair<Integer, byte[]>> reqTlv = new HashMap<String, Pair<Integer, byte[]>>();
        String serialNo = DevFactory.getIBaseSysDev(mContext).getTmSerialNum(mContext);
        String termId = DevFactory.getIBaseSysDev(mContext).getBandNum();

        TagBinaryValue<byte[]> tlv = new TagBinaryValue<byte[]>();

        // Type 03 marks this as the terminal-info upload; connectHeart sends 00 in the same tag
        // for its heartbeat.
        Tlv tlv1 = tlv.setTag("9F30").setValue(BytesUtil.getBytes("03"));
        tlv1.put(reqTlv);
        Tlv tlv2 = tlv.setTag("9F3E").setValue(BytesUtil.getBytes(serialNo));
        tlv2.put(reqTlv);
        Tlv tlv3 = tlv.setTag("9F07").setValue(BytesUtil.getBytes(termId));
        tlv3.put(reqTlv);
        Tlv tlv4 = tlv.setTag("9F1E").setValue(BytesUtil.getBytes(cmdNo));
        tlv4.put(reqTlv);
        try {
            // A failure while collecting app info is only logged, so the request is still encoded
            // and sent, possibly without the 9F40 count and BF47 list.
            writeAppInfo(reqTlv);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("获取终端应用信息异常" + e.toString());
        }
        Tlv tlv10 = tlv.setTag("9F21").setValue(BytesUtil.getBytes(CommonUtils
                .getCurrentDate("yyyyMMddHHmmssSSS")));
        tlv10.put(reqTlv);
        TagHexValue<Integer> tlv11 = new TagHexValue<Integer>();
        tlv11.setTag("9F18").setValue(1000);
        tlv11.put(reqTlv);

        byte[] sendData = TlvUtil.encodingTLV(reqTlv);
        logger.info("终端信息上送请求报文TLV格式:" + TlvUtil.printLogStr(sendData));

        // baseConnect returns the reply bytes; uploadTermInfo treats a null reply as no connection
        // and reports "NC".
        return baseConnect(mContext, sendData, "终端信息上送");
    }

    /**
     * rom版本号和oem版本号不上送，上送为平台更改为项目id
     */
    private void changeProId() {
        // With a project id set, the last segment of four version strings is replaced by it before
        // reporting: after the last underscore for K21APP, K21SYS and OEM, and after the last
        // space for ROM. An empty project id leaves the map unchanged.
        if (!StringUtil.isEmpty(projectID)) {
            String k21appNewVer = terminalAppInfoMap.get("K21APP");
            k21appNewVer = getChangeVer(k21appNewVer, false, projectID);
            terminalAppInfoMap.put("K21APP", k21appNewVer);

            String k21sysNewVer = terminalAppInfoMap.get("K21SYS");
            k21sysNewVer = getChangeVer(k21sysNewVer, false, projectID);
            terminalAppInfoMap.put("K21SYS", k21sysNewVer);

            String oemNewVer = terminalAppInfoMap.get("OEM");
            oemNewVer = getChangeVer(oemNewVer, false, projectID);
            terminalAppInfoMap.put("OEM", oemNewVer);

            String romNewVer = terminalAppInfoMap.get("ROM");
            romNewVer = getChangeVer(romNewVer, true, projectID);
            terminalAppInfoMap.put("ROM", romNewVer);
        }
    }

    /**
     * Keeps everything up to and including the last separator and appends projectID. Example:
     * "V1_2_A" with project "P7" becomes "V1_2_P7"; a string with no separator becomes just "P7",
     * because lastIndexOf gives -1 and the kept prefix is empty. A null verStr throws, and
     * uploadTermInfoConnect catches and logs it.
     */
    private String getChangeVer(String verStr, boolean isROMType, String projectID) {
        String tempVer = "";
        logger.error("verStr:" + verStr + "   isROMType:" + isROMType);

        if (isROMType) {
            tempVer = verStr.substring(0, verStr.lastIndexOf(" ") + 1) + projectID;
        } else {
            tempVer = verStr.substring(0, verStr.lastIndexOf("_") + 1) + projectID;
        }

        logger.error("tempVer:" + tempVer);
        return tempVer;
    }

    /**
     * Rebuilds terminalAppInfoMap from CommonHelper.getFixAppVersion, rewrites it with the project
     * id, prunes ROM and OEM tasks that are already current, and puts the app count (9F40) and the
     * packed app records (BF47) into the request map. It only ever returns true; failures surface
     * as exceptions. The map it leaves behind is what uploadTermInfoAnalyze and upTermInfos
     * compare against.
     */
    private boolean writeAppInfo(Map<String, Pair<Integer, byte[]>> list) {
        TagHexValue<Integer> tlv11 = new TagHexValue<Integer>();
        int appNum = 0;
        int j = 0;

        List<AppInfo> list2 = appInfoDao.get();
        terminalAppInfoMap = CommonHelper.getFixAppVersion();
        //更改项目id
        changeProId();

        // pingTaiM is the ROM version extracted by getRomVer. The persistent property
        // persist.histroy.oem becomes "0" when that version is non-empty and cmpVersion(threshold,
        // version) is zero or negative, and "1" in every other case, including an empty version.
        String pingTaiM = CommonHelper.getRomVer(terminalAppInfoMap.get("ROM"));

        if (!StringUtil.isEmpty(pingTaiM) && (CommonUtils.cmpVersion("201707140000", pingTaiM) <= 0)) {
            CommonHelper.setprop("persist.histroy.oem", "0");
        } else {
            CommonHelper.setprop("persist.histroy.oem", "1");
        }
        logger.debug("abc__" + CommonHelper.getprop("persist.histroy.oem", "-1"));

        List<Strategy> programIDs = strategyDao.get();
        //ROM  OEM 更新，终端本省版本号和待更新版本告诉一致，要删除待更新应用信息，包括下载文件和策略，不更新
        if (programIDs != null && programIDs.size() > 0) {
            // For each ROM or OEM task, the task row and its download directory are deleted when
            // either the terminal's ROM version or its OEM version equals the same extraction from
            // the task version, so a component already at the offered version is not fetched or
            // installed again.
            for (int i = 0; i < programIDs.size(); i++) {
                if (programIDs.get(i).getProgramid().equals("ROM") || programIDs.get(i).getProgramid().equals("OEM")) {
                    if (CommonHelper.getRomVer(terminalAppInfoMap.get("ROM")).equals(CommonHelper.getRomVer(programIDs.get(i).getVersion()))
                            || CommonHelper.getOemVer(terminalAppInfoMap.get("OEM")).equals(CommonHelper.getOemVer(programIDs.get(i).getVersion()))) {
                        // 删除应用记录，防止服务器重复推送应用版本信息
                        strategyDao.delete(programIDs.get(i));
                        // 删除应用文件
                        FileOptUtil.deleteDirFile(new File(programIDs.get(i).getSavepath()).getParent(), false);
                        logger.warn("版本一致不更新:" + programIDs.get(i).getVersion() + "  Programid:" + programIDs.get(i).getProgramid());
                    }
                }
            }
        }

        // Each map entry becomes one record "3|<id>|1||<version>||"; for example, ROM at version X
        // gives "3|ROM|1||X||". The leading 3 is the same type value that updateApps installs as a
        // driver. appNum and j count the same entries, so appNum equals the map size.
        String[] appInfoStr = new String[terminalAppInfoMap.size()];
        for (String keyStr : terminalAppInfoMap.keySet()) {
            logger.debug("已存在的终端应用：" + keyStr + "   " + terminalAppInfoMap.get(keyStr));
            appInfoStr[j] = new String("3|" + keyStr + "|1||" + terminalAppInfoMap.get(keyStr) + "||");
            j++;
            appNum++;
        }

        Tlv tlv21 = tlv11.setTag("9F40").setValue(appNum);
        tlv21.put(list);
        logger.debug("终端应用个数为：" + appNum);
        List<String> appInfoList = new ArrayList<String>(Arrays.asList(appInfoStr));
        // packArray packs the record strings into the BF47 value; the server's list of offered
        // tasks comes back in BF48 and is read with unpackArray.
        byte[] dataArray = TlvUtil.packArray(appInfoList);
        TagBinaryValue<byte[]> tlvApp = new TagBinaryValue<byte[]>();
        Tlv tlv30 = tlvApp.setTag("BF47").setValue(dataArray);
        tlv30.put(list);

        return true;
    }

    /**
     * Returns "F2" for a null reply, "F1" when baseAnalyze yields no tag map, the server code from
     * 9F0F when it is not success, and otherwise the success code after storing the offered tasks.
     * Mirror lists come from 9F19 and 9F1A, the task count from 9F41 and the task records from
     * BF48.
     */
    private String uploadTermInfoAnalyze(byte[] respBuf) throws Exception {
        if (respBuf == null) {
            return "F2";
        }
        Map<String, Pair<Integer, byte[]>> respTlv = baseAnalyze(respBuf, "终端信息上送");

        if (respTlv == null) return "F1";
        TagBinaryValue<byte[]> tlv = new TagBinaryValue<byte[]>();
        String responseCode = new String(tlv.setTag("9F0F").getValue(respTlv));
        if (!ResponseCodeConst.SUCCESS.equals(responseCode)) {
            logger.error("终端信息上送线程得到应答码：" + responseCode);
            return responseCode;
        }
        TagBinaryValue<byte[]> tlvTemp = new TagBinaryValue<byte[]>();
        String mirrors = new String(tlvTemp.setTag("9F19").getValue(respTlv)).trim();
        logger.debug("mirrors:" + mirrors);
        TagBinaryValue<byte[]> tlvTemp2 = new TagBinaryValue<byte[]>();
        String mirrorsBackup = new String(tlvTemp2.setTag("9F1A").getValue
                (respTlv)).trim();
        logger.info("mirrors：" + mirrors + "    mirrorsBackup：" + mirrorsBackup);
        TagHexValue tlvNeedUpTempNum = new TagHexValue();
        String appNumTemp = tlvNeedUpTempNum.setTag("9F41").getValue
                (respTlv).toString();
        // The 9F41 value is read as a count; only a positive count leads to unpacking BF48, so a
        // zero count skips task storage and still returns success.
        Long appNum = Long.parseLong(appNumTemp);
        logger.info("可更新应用的个数为：" + appNum);
        logger.info
                ("------------------------------------------------------------------------");
        int i = 0;
        if (appNum > 0) {
            Strategy strategy = new Strategy();
            //解析应用内容
            TagBinaryValue<byte[]> tlv10 = new TagBinaryValue<byte[]>();
            byte[] data = tlv10.setTag("BF48").getValue(respTlv);
            List<Pair<String, byte[]>> list = TlvUtil.unpackArray(data);
            for (Pair<String, byte[]> pair : list) {
                //解析应用详细信息
                String appStr = new String(pair.getValue());
                logger.debug(appStr);
                // Records are split on '|' and fields 0 to 13 are read, so a record with fewer
                // than 14 fields throws ArrayIndexOutOfBoundsException, which uploadTermInfo
                // reports as error "-1".
                String[] appInfoArrayTemp = appStr.split("\\|");
                strategy.setType(appInfoArrayTemp[0]);
                strategy.setProgramid(appInfoArrayTemp[1]);
                strategy.setStatus(appInfoArrayTemp[2]);
                strategy.setUpParamFlag(appInfoArrayTemp[3]);
                strategy.setUpParamVsn(appInfoArrayTemp[4]);
                strategy.setUpVsnFlag(appInfoArrayTemp[5]);
                strategy.setVersion(appInfoArrayTemp[6].trim());//版本可能带空格
                strategy.setMd5(appInfoArrayTemp[7]);
                strategy.setUpMediaFlag(appInfoArrayTemp[9]);
                strategy.setUpMediaVsn(appInfoArrayTemp[10]);
                strategy.setUpMediaVsn(appInfoArrayTemp[12]);
                strategy.setUpMediaFlag(appInfoArrayTemp[13]);

                // Every task carries both mirror lists; download later picks its server from the
                // primary list only.
                strategy.setMirrors(mirrors);
                strategy.setMirrorsBackup(mirrorsBackup);
                // Flag "2" queues the task for download; download and upTermInfos read these tasks
                // back with getAppTask("2").
                strategy.setDownloaded("2");
                logger.debug("----------------------------------------");
                logger.debug("-------应用id:" + strategy.getProgramid());
                logger.debug("-------应用版本:" + strategy.getVersion());
                logger.debug("-------增量与否:" + strategy.getUpMediaFlag());
                logger.debug("------------md5:" + strategy.getMd5());
                logger.debug("------------下载文件大小 :" + strategy.getUpMediaVsn());
                logger.debug("----------------------------------------");
                //如果是K21不升级的话，则不保存结果、
                if ("K21APP".equals(strategy.getProgramid())) {//获取k21应用版本
                    String terminalK21AppVersion = CommonHelper.getK21AppVer(terminalAppInfoMap.get("K21APP"));
                    String K21AppVersion = CommonHelper.getK21AppVer(strategy.getVersion());
                    if (!terminalK21AppVersion.equals(K21AppVersion)) {
                        //终端版本和平台要求下载的版本不同，升级
                        // K21应用升级
                    } else {
                        //终端版本和平台要求下载的版本相同，不升级
                        logger.debug("k21应用版本一致:" + strategy.getVersion());
                        continue;
                    }
                } else if ("K21SYS".equals(strategy.getProgramid())) {//获取k21系统版本
                    String terminalK21SysVersion = CommonHelper.getK21SysVer(terminalAppInfoMap.get("K21SYS"));
                    String K21SysVersion = CommonHelper.getK21SysVer(strategy.getVersion());
                    if (!terminalK21SysVersion.equals(K21SysVersion)) {
                        //终端版本和平台要求下载的版本不同，升级
                        //K21系统升级
                    } else {
                        //终端版本和平台要求下载的版本相同，不升级
                        logger.debug("k21系统版本一致不更新:" + strategy.getVersion());
                        continue;
                    }
                } else if ("OEM".equals(strategy.getProgramid())) {//获取oem版本
                    String terminalOemVersion = CommonHelper.getOemVer(terminalAppInfoMap.get("OEM"));
                    String oemVersion = CommonHelper.getOemVer(strategy.getVersion());
                    if (!terminalOemVersion.equals(oemVersion)) {
                        //终端版本和平台要求下载的版本不同，升级
                        //oem升级
                    } else {
                        //终端版本和平台要求下载的版本相同，不升级
                        logger.debug("oem版本一致不更新:" + strategy.getVersion());
                        continue;
                    }
                } else if ("ROM".equals(strategy.getProgramid())) {//获取android rom版本
                    // A ROM task with no reported terminal ROM version is kept. Otherwise it is
                    // skipped when the versions match, or when cmpVersion ranks the offered ROM
                    // below the terminal's, so this path does not save a downgrade.
                    if (!StringUtil.isEmpty(terminalAppInfoMap.get("ROM"))) {
                        String terminalROMVersion = CommonHelper.getRomVer(terminalAppInfoMap.get("ROM"));
                        String romVersion = CommonHelper.getRomVer(strategy.getVersion());

                        if (terminalROMVersion.equals(romVersion)) {
                            //终端版本和平台要求下载的版本相同，不升级
                            logger.debug("rom版本一致不更新:" + strategy.getVersion());
                            logger.warn("rom版本一致不更新:" + strategy.getVersion());
                            continue;
                        } else {
                            //对比rom版本,平台rom比终端rom板块低的话取消更新
                            int compareVerValue = CommonUtils.cmpVersion(CommonHelper.getRomVer(strategy.getVersion()), CommonHelper.getRomVer(terminalAppInfoMap.get("ROM")));

                            if (compareVerValue < 0) {
                                logger.debug("平台rom版本较低不更新:平台版本" + strategy.getVersion() + "  终端版本:" + terminalAppInfoMap.get("ROM"));
                                if (mSysUpdateCallback != null) {
                                    mSysUpdateCallback.onProgressMessage("平台rom版本较低不更新");
                                }
                                continue;
                            }
                        }
                    } else {
                        //第一次升级ROM
                    }

                } else {
                    // Program ids other than the four known components are not version-checked
                    // here and go on to the save below.
                    logger.error("非ROM或者OEM 应用，不保存终端信息结果   不更新");
                }

                logger.error("【终端发现新版本应用】:Programid:" + strategy.getProgramid() + "  Version:" + strategy.getVersion());
                // A task is new unless a row with the same program id, version and MD5 already
                // exists. A new one first deletes every stored row with that program id, so this
                // path keeps at most one pending task per program.
                boolean isNotExist = !strategyDao.isStrategyExists(strategy.getProgramid(), strategy
                        .getVersion(), strategy.getMd5());

                if (isNotExist) {
                    //新应用出现，清楚老应用下载信息
                    List<Strategy> programIDs2 = strategyDao.get();
                    if (programIDs2 != null && programIDs2.size() > 0) {
                        for (int j = 0; j < programIDs2.size(); j++) {
                            if (programIDs2.get(j).getProgramid().equals(strategy.getProgramid())) {
                                // 删除应用记录，防止服务器重复推送应用版本信息
                                strategyDao.delete(programIDs2.get(j));
                            }
                        }
                    }

                    // With upMediaFlag "1" the old package directory is also deleted, so no
                    // earlier file is reused; otherwise any existing file remains and upTermInfos
                    // counts its length as already downloaded.
                    if ("1".equals(strategy.getUpMediaFlag())) {
                        File fileTemp = new File(CommonConst.getAppPackagePath(strategy));
                        FileOptUtil.deleteDir(fileTemp.getParentFile());
                    }
                    strategyDao.save(strategy);
                } else {
                    logger.debug("该任务已经存在表中，将不再重复插入任务--getProgramid：" + strategy.getProgramid() + "    Version:" + strategy.getVersion() + "     md5:" + strategy.getMd5());
                }
            }
        } else {
            logger.warn("没有可以更新的应用");
        }
        return responseCode;
    }

    /**
     * Writes one result-log row per program id, type and version: the first matching row is
     * updated, otherwise a new one is saved. Result "0" means success and "1" failure, and begin
     * and end times are both the current time. Returns false only when an exception is thrown; the
     * DAO's own return values are ignored.
     */
    private boolean saveUpdateResult(boolean updateResult, Strategy strategy) {
        try {
            // A local DAO is built here rather than using the static one; both are created over
            // the same stored context.
            ResultLogDao resultLogDao = new ResultLogDaoImpl(mContext);
            ResultLog resultLog = resultLogDao.getFirstLogByProAndType(strategy.getProgramid(), strategy.getType(), strategy.getVersion());
            String date = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
            if (resultLog != null) {
                resultLog.setJobid(strategy.getJobid());
                resultLog.setProgramid(strategy.getProgramid());
                resultLog.setType(strategy.getType());
                resultLog.setVersion(strategy.getVersion());
                logger.info("saveUpdateResult:" + strategy.getVersion() + " " + strategy.getSavepath());
                resultLog.setResult(updateResult ? "0" : "1");
                resultLog.setBegintime(date);
                resultLog.setEndtime(date);
                resultLog.setSavePath(strategy.getSavepath());
                resultLogDao.update(resultLog);
            } else {
                resultLog = new ResultLog();
                resultLog.setJobid(strategy.getJobid());
                resultLog.setProgramid(strategy.getProgramid());
                resultLog.setType(strategy.getType());
                resultLog.setVersion(strategy.getVersion());
                logger.info("saveUpdateResult:" + strategy.getVersion() + " " + strategy.getSavepath());
                resultLog.setResult(updateResult ? "0" : "1");
                resultLog.setBegintime(date);
                resultLog.setEndtime(date);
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
     * 下载任务
     *
     * @return boolean
     */
    private boolean download() {
        // Returns true when there is nothing to download, after every task has been processed, and
        // when an unexpected exception escapes; it returns false only when the heartbeat gets no
        // reply or a task has no mirror list. Each task's outcome is saved separately through
        // saveDownloadResult.
        try {
            List<Strategy> sList = strategyDao.getAppTask("2");
            if (sList == null || sList.size() < 1) {
                logger.debug(".........无应用下载任务");
                mSysUpdateCallback.onProgressMessage("无应用下载任务");
                return true;
            }

            // A heartbeat request checks the server before any file transfer; a null reply stops
            // the whole download and leaves every task queued.
            if (connectHeart() == null) {
                logger.debug("net can not connect!!!");
                mSysUpdateCallback.onProgressMessage("无法连接网络");
                return false;
            } else {
                mSysUpdateCallback.onProgressMessage("正在下载应用程序......");
            }

            // 按优先级从大到小排序
            Collections.sort(sList, new ComparatorStrategy());
            // Tasks are processed in the order ComparatorStrategy gives, one at a time.
            for (Strategy strategy : sList) {
                try {
                    // The attempt counter starts at -1 with a limit of 1, giving at most two
                    // passes per task. Example: connect fails, downloadTime becomes 0 and continue
                    // jumps to the while test, where 0 < 1 passes; a second failure makes it 1 and
                    // the loop ends. A failed receive or an exception also adds one per pass.
                    int downloadTime = -1;
                    int maxDownloadTime = 1;       // 可重新下载的次数
                    int DownloadRetryInterval = 2000;    // 每次下载的时间间隔
                    int timeout = Constant.timeout;
                    logger.debug("可重新下载的次数：" + maxDownloadTime);
                    logger.debug("每次下载的时间间隔（毫秒）：" + DownloadRetryInterval);
                    logger.debug("连接的超时时限(单位毫秒)：" + timeout * 1000);

                    // log is replaced by the receiver's ResultLog on each receive; if no receive
                    // ever happens, this empty log is saved with result "1" below.
                    ResultLog log = new ResultLog();
                    String date = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
                    String programid = strategy.getProgramid();
                    String type = strategy.getType();
                    String version = strategy.getVersion();
                    boolean downloadResult = false;
                    do {
                        try {
                            // 获取镜像点ip地址
                            String mirrors = strategy.getMirrors();
                            // An empty mirror list ends download() with false at once, so the
                            // remaining tasks in this run are skipped.
                            if (StringUtil.isEmpty(mirrors)) {
                                // MTMS 获取应用信息；应用下载时镜像点为空。
                                mSysUpdateCallback.onProgressMessage("下载镜像点为空");
                                return false;
                            }


                            // serverInfo is expected as host:port; a missing port part throws on
                            // the array access inside the try, which is caught and counted as a
                            // failed pass.
                            String serverInfo = getMirror(mirrors, mContext);
                            String[] hostPort = serverInfo.split(":");
                            String ip = hostPort[0];
                            if (CommonUtils.isEmptyString(ip)) {
                                logger.error("ip 地址为空");
                                downloadTime++;
                                continue;
                            }
                            logger.info("应用下载连接ip:" + ip);
                            int port = -1;
                            try {
                                port = Integer.parseInt(hostPort[1]);
                            } catch (Exception e) {
                                logger.error("下载端口字符串转换为整型发生异常", e);
                                downloadTime++;
                                continue;
                            }
                            logger.info("下载镜像点IP地址：" + ip + "    端口：" + port);
                            DownloadHelper downloadThread = new DownloadHelper(ip, port, timeout *
                                    1000, strategy, mContext, mSysUpdateCallback);
                            if (downloadThread == null) {
                                logger.error("实例化DownloadThread失败");
                                continue;
                            }
                            // connect and send failures both wait DownloadRetryInterval (2000 ms)
                            // before the next pass.
                            if (!downloadThread.connect()) {
                                logger.error("连接下载服务器失败");
                                try {
                                    Thread.sleep(DownloadRetryInterval);
                                } catch (InterruptedException e) {
                                }
                                downloadTime++;
                                continue;
                            }

                            if (!downloadThread.send()) {
                                logger.error("发送文件断点下载请求失败");
                                try {
                                    Thread.sleep(DownloadRetryInterval);
                                } catch (InterruptedException e) {
                                }
                                downloadTime++;
                                continue;
                            }

                            log = downloadThread.receive();
                            // Either marker sets downloadResult and breaks out of the retries;
                            // whether the file counts as downloaded is decided later by
                            // saveDownloadResult, which accepts only result "0".
                            if ("0".equals(log.getResult())) {
                                //已经下载完成或者下载遇到未知异常
                                downloadResult = true;
                                break;
                            } else if ("-1".equals(log.getSavePath())) {
                                //已经下载完成或者下载遇到未知异常
                                downloadResult = true;
                                break;
                            } else {
                                try {
                                    logger.debug("sleep  index:" + downloadTime);
                                    Thread.sleep(DownloadRetryInterval);
                                } catch (InterruptedException e) {
                                }
                            }
                        } catch (Exception e) {
                            logger.error("下载线程控制下载流程发生异常，应用标示：" + strategy.getProgramid() + "    版本：" + strategy.getVersion(), e);
                        }

                        if (downloadResult) {
                            break;
                        }
                        downloadTime++;
                    } while (downloadTime < maxDownloadTime);

                    logger.info("下载结束：" + downloadResult);
                    // downloadTime reaches the limit only when the last pass did not break out
                    // with a result, so the failure message is not sent after a finished download.
                    if (downloadTime >= maxDownloadTime) {
                        mSysUpdateCallback.onProgressMessage(strategy.getProgramid() + "任务下载异常");
                    }

                    log.setProgramid(programid);
                    log.setType(type);
                    log.setVersion(version);
                    log.setBegintime(date);
                    // A log with no result is marked "1", which sends the task to downFail inside
                    // saveDownloadResult.
                    if (CommonUtils.isEmptyString(log.getResult())) {
                        log.setResult("1");
                    }
                    saveDownloadResult(log, log.getResult(), log.getSavePath(), strategy);
                } catch (Exception e) {
                    // The per-task catch keeps one failing task from stopping the others; a task
                    // that throws here gets no result saved.
                    logger.error("应用下载异常，应用标识：" + strategy.getProgramid() + "  版本：" + strategy.getVersion());
                    continue;
                }
            }
            return true;
        } catch (Exception e) {
            logger.error(e);
            return true;
        }
    }

    /**
     * Picks one entry of a '|'-separated mirror list from the last two characters of the serial
     * number, parsed as a number, modulo the list size. Example: a serial ending in 37 with three
     * mirrors gives 37 % 3 = 1, the second entry. A serial shorter than two characters or with a
     * non-numeric tail takes the exception path and returns the first entry.
     */
    private String getMirror(String mirror, Context mContext) {
        String result = "";
        String[] mirrorArr = mirror.split("\\|");
        try {
            int mirrorNum = mirrorArr.length;
            String serialNo = DevFactory.getIBaseSysDev(mContext).getTmSerialNum(mContext);
            String tempStr = serialNo.substring(serialNo.length() - 2);
            int tempInt = Integer.parseInt(tempStr);
            int index = tempInt % mirrorNum;
            logger.debug("snSub:" + tempInt + "  mirrorNum:" + mirrorNum + "  index:" + index + "   mirrorArr[index]:" + mirrorArr[index]);
            result = mirrorArr[index];
        } catch (Exception e) {
            result = mirrorArr[0];
        }
        return result;
    }

    /**
     * On result "0" the file's MD5 is compared with the task's. An empty hash or a mismatch
     * deletes the package directory (trying a second delete if the first reports failure), marks
     * the log "1" and saves it, while the task row keeps its download flag. A match stores the
     * save path and file type in the task, switches its flag to "0" so updateAction will install
     * it, and saves the log only if the task update succeeded. Any other result or an exception
     * goes to downFail.
     */
    private boolean saveDownloadResult(ResultLog log, String downloadResult, String savePath, Strategy strategy) {
        try {
            if ("0".equals(downloadResult)) {
                // 下载成功
                File file = new File(savePath);
                FileInputStream fos = null;
                String md5 = RandomAccessFileMd5.getFileMd5(file);
                if (CommonUtils.isEmptyString(md5) || !md5.equals(strategy.getMd5())) {
                    logger.info("MD5校验证错误");
                    mSysUpdateCallback.onProgressMessage("应用" + strategy.getProgramid() + "md5检验错");
                    if (!FileOptUtil.deleteDir(new File(CommonConst.getAppPackagePath(strategy)).getParentFile())) {
                        //第二次删除
                        FileOptUtil.deleteDir(new File(CommonConst.getAppPackagePath(strategy)).getParentFile());
                    }
                    logger.info("下载文件：" + savePath);
                    logger.info("更新策略的MD5值：" + strategy.getMd5());
                    logger.info("下载文件的MD5值：" + (md5 == null ? "null" : md5));
                    logger.info("MtmsDownloadThread校验下载文件失败");
                    logger.info("删除策略，ID：" + strategy.getId());
                    log.setResult("1");
                    return resultLogDao.save(log);
                } else {
                    logger.info("MtmsDownloadThread校验下载文件的Md5值通过");

                    strategy.setSavepath(savePath);
                    strategy.setFilename(log.getFileType());
                    strategy.setDownloaded("0");

                    if (strategyDao.update(strategy)) {
                        resultLogDao.save(log);
                    }
                    return true;
                }
            } else {
                // 下载应用失败，则下载过程序异常              
                // 应用下载失败，删除任务防止再次获取带更新或下载的应用（服务器未及时更新情况下）
                return downFail(log, strategy);
            }
        } catch (Exception e) {
            logger.error("保存下载结果发生异常，删除任务--" + e.toString());
            // 应用下载失败，删除任务防止再次获取带更新或下载的应用（服务器未及时更新情况下）
            return downFail(log, strategy);
        }
    }

    /**
     * Deletes the task row, trying once more if the first delete reports failure, stamps the end
     * time and saves the log; the return value is the result of that log save.
     */
    private boolean downFail(ResultLog log, Strategy strategy) {
        logger.info("应用下载失败，删除任务");
        if (!strategyDao.delete(strategy)) {
            strategyDao.delete(strategy);
        }
        log.setEndtime(CommonUtils.getCurrentDate("yyyyMMddHHmmss"));

        return resultLogDao.save(log);
        // 应用下载失败，删除任务防止再次获取带更新或下载的应用（服务器未及时更新情况下）
    }

    private void mtmsUpdate() {

        updateAction();
    }

    /**
     * 更新
     */
    private void updateAction() {
        // Installs every task with flag "0" in ComparatorStrategy order while the key power state
        // is changed and a wake lock is held. The first task whose updateApps returns false
        // reports F5 and onEndUpdate(false) and stops the loop; a task that throws is skipped and
        // clears allSuccess without a callback. onEndUpdate(true) comes only when every task
        // succeeded.
        try {
            List<Strategy> sList = strategyDao.getAppTask("0");
            if (sList == null || sList.size() < 1) {
                logger.info("..........没有应用可以更新");
                return;
            }

            //关闭电源管理，重启的时候用
            CommonHelper.getKeyPowerState(mContext);
            // The current key power state is read first; the finally block later restores it from
            // CommonHelper.oldKeyPowerState and releases the wake lock on every exit path.
            CommonHelper.setKeyPowerState(mContext, true);

            //获取wakelog，防止更新中休眠
            CommonHelper.getInstance().acquireWakeLock(mContext);

            // 按优先级从大到小排序
            Collections.sort(sList, new ComparatorStrategy());
            logger.info("更新任务:" + sList.size());
            String date = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
            mSysUpdateCallback.onProgressMessage("正在更新应用和驱动");
            boolean allSuccess = true;
            for (Strategy strategy : sList) {
                try {
                    if (!updateApps(strategy)) {
                        allSuccess = false;
                        logger.error("升级失败！！！:" + strategy.getProgramid());
                        mSysUpdateCallback.onError("F5", ResponseCodeConst.map.get("F5"));
                        mSysUpdateCallback.onEndUpdate(false);
                        break;
                    }
                } catch (Exception e) {
                    logger.error("应用id：" + strategy.getId() + "更新出现异常", e);
                    allSuccess = false;
                    continue;
                }
            }
            if (allSuccess) {
                mSysUpdateCallback.onEndUpdate(true);
            }
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            logger.error("联机更新线程发生异常", e);
        } finally {

            // A reboot is requested when a K21 or OEM install succeeded; the thread then sleeps 30
            // seconds before the power state and wake lock are restored.
            if (needRestart) {
                PowerManagerUtils.reboot(mContext);
                try {
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //释放资源
            CommonHelper.setKeyPowerState(mContext, CommonHelper.oldKeyPowerState);
            CommonHelper.getInstance().releaseWakeLock();
        }
    }

    /**
     * Only type "3" tasks are installed; any other type returns true without doing anything and so
     * never fails the batch. For type 3 a failure result is logged before installing and replaced
     * by success only after updateDriver succeeds, so an install that never returns leaves the
     * failure entry in the log. A successful install whose success entry cannot be written is
     * reported as failed.
     */
    private boolean updateApps(Strategy strategy) {

        if (strategy == null) {
            logger.info("策略对象是null");
            return false;
        }

        String newVer = "";
        String oldVer = "";

        if ("3".equals(strategy.getType())) {// 驱动
            String date1 = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
            String date2 = CommonUtils.getCurrentDate("yyyyMMddHHmmss");
            // 更新驱动
            boolean driverUpdateResult = false;

            try {
                saveUpdateResult(driverUpdateResult, strategy);


                driverUpdateResult = updateDriver(strategy);

                date2 = CommonUtils.getCurrentDate("yyyyMMddHHmmss");

                if (driverUpdateResult && !saveUpdateResult(driverUpdateResult, strategy)) {
                    driverUpdateResult = false;
                }
            } catch (Exception e) {
                logger.error("UploadResultThread线程出现异常", e);
            }
            return driverUpdateResult;
        }

        return true;
    }

    /**
     * 中间层更新
     *
     * @param strategy
     * @return
     */
    private boolean updateDriver(Strategy strategy) {
        // Dispatches on the program id prefix: K21APP and K21SYS flash the module through
        // doLoopUpdateK21, ROM goes to updateOTA, OEM to updateOem, and an unknown prefix returns
        // false. Successful K21 and OEM installs set needRestart. A ROM task, whatever its result,
        // still updates the app-info table and deletes its task, while other failures return false
        // before that step.
        boolean isUpdateSucess = false;
        if (strategy == null) {
            logger.info("策略对象是null");
            return isUpdateSucess;
        }
        try {
            logger.info("strategy.getFilename():" + strategy.getFilename());
            if (strategy.getProgramid().startsWith("K21APP")) {
                mSysUpdateCallback.onProgressMessage("正在更新K21应用");
                // K21应用升级
                logger.error("更新k21应用  驱动-----");
                isUpdateSucess = doLoopUpdateK21(strategy.getSavepath());
                if (!isUpdateSucess) {
                    logger.error("升级K21应用失败");
                    mSysUpdateCallback.onProgressMessage("升级K21应用失败");
                } else {
                    needRestart = true;
                }
            } else if (strategy.getProgramid().startsWith("K21SYS")) {
                mSysUpdateCallback.onProgressMessage("正在更新K21系统");
                //K21系统升级
                logger.error("更新k21系统  驱动-----");
                isUpdateSucess = doLoopUpdateK21(strategy.getSavepath());
                if (!isUpdateSucess) {
                    logger.error("升级K21系统失败");
                    mSysUpdateCallback.onProgressMessage("升级K21系统失败");
                } else {
                    needRestart = true;
                }
            } else if (strategy.getProgramid().startsWith("ROM")) {
                mSysUpdateCallback.onProgressMessage("正在更新ROM驱动");
                //android rom  update
                logger.error("更新android rom 驱动-----");
                isUpdateSucess = updateOTA(strategy.getSavepath());
            } else if (strategy.getProgramid().startsWith("OEM")) {
                mSysUpdateCallback.onProgressMessage("正在更新OEM驱动");
                // oem中间包方式提交给驱动组，此处升级修改为原来驱动升级的方式
                logger.debug("更新OEM 驱动-----");
                // apkVerifyService is whatever the binding has delivered by now and can still be
                // null if the service has not connected.
                isUpdateSucess = updateOem(strategy.getSavepath(), apkVerifyService);
                if (!isUpdateSucess) {
                    logger.error("升级OEM失败");
                    mSysUpdateCallback.onProgressMessage("OEM升级失败," + errorStr);
                } else {
                    needRestart = true;
                }
            } else {
                //不更新
                logger.error("未知驱动类型");
                return false;
            }
            if (!isUpdateSucess && !strategy.getProgramid().startsWith("ROM")) {
                return false;
            }
            //更新应用表信息
            updateOraddDriverInfo(strategy);
            //删除应用
            deleteTrash(strategy);
        } catch (Exception e) {
            logger.error("更新中间层驱动出现异常", e);
        }
        logger.error("驱动更新结果-----:" + isUpdateSucess);
        return isUpdateSucess;
    }

    /**
     * 安装oem驱动
     *
     * @param filePath
     * @param apkVerifyService
     * @return
     */
    private boolean updateOem(String filePath, ApkVerifyService apkVerifyService) {
        // Return code 0 means success; every code is looked up in oemInstallErrCode for errorStr,
        // so 0 or any code missing from the table leaves errorStr null. The finally block removes
        // the intermediate files directory and the command file on every outcome, including
        // exceptions.
        OemUpdateUtils oemUpdateUtils = new OemUpdateUtils(filePath);
        //安装
        try {
            int installRet = oemUpdateUtils.installOem(mContext, apkVerifyService);
            errorStr = oemInstallErrCode.get(installRet + "");
            return installRet == 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            errorStr = "升级OEM出现未知异常";
            return false;
        } finally {
            //删除中间文件
            FileOptUtil.deleteDirFile("/mnt/sdcard/mtms//files/", false);
            FileOptUtil.deleteFile("/mnt/sdcard/mtms//command.xml");
        }
    }

    /**
     * Messages for the installer's negative return codes, keyed by the code as a string; updateOem
     * builds the key with installRet + "".
     */
    public final Map<String, String> oemInstallErrCode = new HashMap<String, String>() {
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
     * The downloaded files are removed only when the task row was deleted; if that delete fails,
     * both the row and the files stay in place.
     */
    private void deleteTrash(Strategy strategy) {
        if (strategyDao.delete(strategy)) {
            //确保删除原始下载的增量包文件
            FileOptUtil.deleteDirFile(new File(strategy.getSavepath()).getParent(), false);
        }
    }

    /**
     * Records the installed version in the app-info table keyed by program id and type: an
     * existing row gets package name, version, media version and status, while a new row stores
     * package name, version, program id, type and status. Always returns true.
     */
    private boolean updateOraddDriverInfo(Strategy strategy) {
        //更新安装包信息
        AppInfo appInfo = appInfoDao.getByProgramId(strategy.getProgramid(), strategy.getType());
        if (appInfo != null) {
            //存在
            appInfo.setPkgname(strategy.getProgramid());
            appInfo.setVersion(strategy.getVersion());
            appInfo.setMediaVersion(strategy.getUpMediaVsn());
            appInfo.setStatus(strategy.getStatus());
            appInfoDao.update(appInfo);
        } else {
            //不存在，添加
            AppInfo appInfo1 = new AppInfo();
            appInfo1.setPkgname(strategy.getProgramid());
            appInfo1.setVersion(strategy.getVersion());
            appInfo1.setProgramid(strategy.getProgramid());
            appInfo1.setType(strategy.getType());
            appInfo1.setStatus(strategy.getStatus());
            appInfoDao.save(appInfo1);
        }

        return true;
    }


    /**
     * Deletes any earlier copy, copies the package to the fixed external-storage path, waits one
     * second, then hands it to RecoverySystem.installPackage, which reboots the device into
     * recovery to apply it; the thread then sleeps 60 seconds. A failed copy returns false without
     * attempting the install.
     */
    private boolean updateOTA(String sourPath) {
        logger.debug("begin to updateOTA() path:" + sourPath);

        //删除原来更新包
        try {
            new File("/storage/emulated/0/updateOTA.zip").delete();
        } catch (Exception e) {
            e.printStackTrace();
        }


        final File file = new File(sourPath);
        final File desFile = new File("/storage/emulated/0/updateOTA.zip");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

        logger.debug("copy start:" + sdf.format(new Date()));

        boolean copyResult = FileOptUtil.copyFile(file, desFile);
        logger.debug("copy end:" + sdf.format(new Date()));

        logger.debug("拷贝结果" + copyResult + "    desFile:" + desFile);
        if (copyResult) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                logger.debug("start install:" + sdf.format(new Date()));
                if (desFile != null && desFile.exists()) {
                    logger.debug("desFile.exists():" + desFile.getAbsolutePath());
                } else {
                    logger.error("xxxx  not esFile.exists()");
                }
                RecoverySystem.installPackage(mContext, desFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                //因为ota升级为异步操作
                Thread.sleep(1000 * 60);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            return false;
        }
        return false;
    }

    /**
     * 循环更新---当前只有k21更新
     *
     * @param savePath
     * @return
     */
    private boolean doLoopUpdateK21(String savePath) {
        //循环更新次数
        int updateTimes = 3;
        //更新结果
        boolean updateResult = false;
        //最多循环更新三次
        for (int i = 0; i < updateTimes; i++) {
            // Up to three full flash attempts; the first success stops the loop, so a file that
            // never flashes costs three complete power-cycle and transfer sequences.
            boolean tempResult = updateK21APPorSys(savePath);
            if (tempResult) {
                updateResult = true;
                break;
            } else {
                logger.info("update failed--one times  i:" + i);
            }
        }
        logger.info("update result:" + updateResult);
        return updateResult;
    }


    /**
     * k21应用或者系统升级
     *
     * @param filePath 升级文件路径
     * @return
     */
    private boolean updateK21APPorSys(String filePath) {
        // Flashes the module in a fixed order: switch the transfer to the custom baud rate,
        // power-cycle the module, connect at 1,500,000 baud, send "SUDO" 15 times 20 ms apart,
        // wait 4 s, then stream the file through TerminalManager.updateApp and poll until a
        // callback clears updating. Afterwards it waits for the module to answer, power-cycles it
        // once more and returns the callback's result; any exception returns false.
        try {
            /**
             * 升级k21应用或者系统包，需要设置的波特率为 1.5M
             */
            Transfer.getInstance().setCustomBaudrateModel();

            logger.info("设置为自定义波特率1.5M");
            /**
             * 设置为升级模式，重启k21
             */
            K21GpioController k21GpioController = new K21GpioController();
            //断电
            k21GpioController.K21PowerOff();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //上电
            k21GpioController.K21PowerOn();

            Transfer.getInstance().connect(1500000);
            //发送升级命令,单次发送可能不会成功，即会进入下面的等待中，通过连续发送几次，k21可以正确接受命令
            for (int i = 0; i < 15; i++) {
                String temp = "SUDO";
                byte[] updateCommand = temp.getBytes();
                try {
                    Transfer.getInstance().write(updateCommand);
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

            //模块断电释放限制
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(new File(filePath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Both flags are instance fields shared across attempts, so they are reset here before
            // each flash; the callbacks below write them from whichever thread updateApp reports
            // on.
            updating = true;
            updateResult = false;
            // onError and onEndUpdate both call resetModel first, which returns the transfer to
            // its normal baud rate and power-cycles the module before the poll loop sees updating
            // go false.
            TerminalManager.getInstance().updateApp(inputStream, new OnUpdateCallback() {
                @Override
                public void onError(String errCode, String errMsg) {
                    logger.error("升级应用出现错误");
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
                    logger.error("升级成功");
                }
            });
            // Polls once a second; the wait ends only when one of the two callbacks clears
            // updating.
            while (updating) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                logger.info("updating。。。。。。。。。。");
            }
            //模块断电释放限制
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // readK21Info waits for the module to answer at its normal rate before the final power
            // cycle and return.
            readK21Info();

            k21GpioController.K21PowerOff();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //上电
            k21GpioController.K21PowerOn();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            logger.debug("xx:" + updateResult);
            return updateResult;
        } catch (Exception e) {
            logger.error("更新K21发生异常", e);
            return false;
        }
    }

    /**
     * Tries up to nine connection checks in three groups of three, sleeping 10 s after each failed
     * check and another 10 s after each group; the first success returns at once. Worst case: 9 ×
     * 10 + 3 × 10 = 120 seconds, after which it returns without reporting the failure to its
     * caller.
     */
    private void readK21Info() {
        boolean getDeviceInfoSuccess = false;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                getDeviceInfoSuccess = getDeviceInfo();
                Log.i("tag", "读取到K21信息:" + getDeviceInfoSuccess + "   i:" + i + "  j:" + j);
                if (getDeviceInfoSuccess) {
                    Log.i("tag", "成功读取到k21信息");
                    return;
                }

                try {
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconnects the transfer at the rate CommandTransfer2 reports for the module and returns
     * checkConnection's answer unchanged.
     */
    private boolean getDeviceInfo() {
        Transfer.getInstance().connect(CommandTransfer2.getInstance().getModelBaudRate());
        boolean checkConnection = CommandTransfer2.getInstance().checkConnection();
        if (checkConnection) {

            return true;
        }
        return false;
    }

    /**
     * Puts the transfer back to its normal baud rate, then cuts module power for 1 s and waits 500
     * ms after power returns before the caller continues.
     */
    private void resetModel() {
        Transfer.getInstance().setNormalBaudrateModel();
        K21GpioController k21GpioController = new K21GpioController();
        k21GpioController.K21PowerOff();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //上电
        k21GpioController.K21PowerOn();
        try {
            Thread.sleep(1000 / 2);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置log4j配置信息
     *
     * @return
     */
    private static String configLog4j() {
        // Log4j writes to this file at DEBUG and above, with org.apache loggers limited to ERROR;
        // each file rolls over at 5 MiB (5,242,880 bytes) with up to five backups. getInstance
        // runs this on every call and logs the returned path.
        String path = "/mnt/sdcard/mtms_log/mtms.log";
        final LogConfigurator logConfigurator = new LogConfigurator();
        logConfigurator.setFileName(path);
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setLevel("org.apache", Level.ERROR);
        logConfigurator.setMaxFileSize(1024 * 1024 * 5);
        logConfigurator.setMaxBackupSize(5);
        logConfigurator.setUseFileAppender(true);
        logConfigurator.configure();
        return path;
    }

    /**
     * 检测网络
     *
     * @return
     */
    private byte[] connectHeart() {
        // Heartbeat request: the same header tags as the upload but with type 00, no cmdNo tag and
        // no app list; download treats a null reply as no network.
        Map<String, Pair<Integer, byte[]>> reqTlv = new HashMap<String, Pair<Integer, byte[]>>();
        String serialNo = DevFactory.getIBaseSysDev(mContext).getTmSerialNum(mContext);
        String termId = DevFactory.getIBaseSysDev(mContext).getBandNum();

        TagBinaryValue<byte[]> tlv = new TagBinaryValue<byte[]>();

        Tlv tlv1 = tlv.setTag("9F30").setValue(BytesUtil.getBytes("00"));//连接测试不需要
        tlv1.put(reqTlv);
        Tlv tlv2 = tlv.setTag("9F3E").setValue(BytesUtil.getBytes(serialNo));
        tlv2.put(reqTlv);
        Tlv tlv3 = tlv.setTag("9F07").setValue(BytesUtil.getBytes(termId));
        tlv3.put(reqTlv);
        Tlv tlv6 = tlv.setTag("9F21").setValue(BytesUtil.getBytes(CommonUtils.getCurrentDate
                ("yyyyMMddHHmmssSSS")));
        tlv6.put(reqTlv);

        TagHexValue<Integer> tlv11 = new TagHexValue<Integer>();
        tlv11.setTag("9F18").setValue(1000);
        tlv11.put(reqTlv);

        byte[] sendData = TlvUtil.encodingTLV(reqTlv);
        logger.debug("testNet:" + BytesUtil.bcdToString(sendData));
        return baseConnect(mContext, sendData, "testNet");
    }


    /**
     * Filled by apkVerifyConnection once the bound service connects and cleared by
     * unbindVerifyService; downloadAndUpdate binds only while it is null.
     */
    private static ApkVerifyService apkVerifyService = null;

    /**
     * 绑定验签服务
     */
    private void bindVerifyService() {
        // Explicit component intent for the verification service; BIND_AUTO_CREATE creates the
        // service if needed, and the boolean only says whether binding was started.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("evretec.middleware.apkverifyservice",
                "evretec.middleware.apkverifyservice.ApkVerifyService"));
        boolean bResult = mContext.bindService(intent, apkVerifyConnection, Context.BIND_AUTO_CREATE);
        logger.debug("验签服务bind:" + bResult);
    }

    /**
     * Android throws IllegalArgumentException when unbinding a connection that is not bound, so
     * this belongs after a bindVerifyService call that succeeded.
     */
    public void unbindVerifyService() {
        mContext.unbindService(apkVerifyConnection);
        apkVerifyService = null;
    }

    /**
     * Converts the service binder to its interface on connect so the OEM installer can call it.
     */
    ServiceConnection apkVerifyConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            apkVerifyService = ApkVerifyService.ApkVerifyServiceStub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName className) {

        }
    };

    /**
     * Removes the copy updateOTA writes at the same fixed path, so each update run starts without
     * an old ROM package.
     */
    private void delOTA() {
        File file = new File("/storage/emulated/0/updateOTA.zip");
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * Deletes every file ending in .zip directly inside /cache/; subdirectories are not searched
     * and individual delete failures are ignored.
     */
    private void delZipInCache() {
        File root = new File("/cache/");
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".zip");
            }
        };
        String[] names = root.list(filter);
        //目录不存在或无法读取时返回null
        if (names == null) {
            return;
        }

        for (int i = 0; i < names.length; i++) {
            String fullName = "/cache/" + names[i];
            File deFile = new File(fullName);
            deFile.delete();
        }
    }

}
