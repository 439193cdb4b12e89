/*
 * Collects terminal identity and environment data into a string map that becomes the body of a
 * device authorization request. The create factories fill the map from the terminal manager,
 * package manager, system properties, and the location, telephony and Wi-Fi services. Callers then
 * add library and license fields through the setters and serialize the map with toJson or
 * toLogString. Each getter and setter reads or writes one fixed key, so a field that was never set
 * is absent rather than empty. The private readers fall back to placeholders such as "", "[],[]"
 * or zeros when a service or value is unavailable.
 */
package com.evretec.smartposapi.deviceauth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.evretec.smartposapi.device.TerminalMessage;
import com.evretec.smartposapi.systemupdate.util.CommonHelper;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.DateUtil;
import com.evretec.utils.FileUtils;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeviceInfo2 {
    private static final String OPTYPE_KEY = "optype";
    private static final String SN_KEY = "sn";
    private static final String IMEI_KEY = "IMEI";
    private static final String LIBTYPE_KEY = "libtype";
    private static final String SOFTWARE_LIST_KEY = "software_list";
    private static final String ROM_VERSION_KEY = "rom_version";
    private static final String ROM_ID_KEY = "rom_id";
    private static final String GPS_INFO_KEY = "gps_info";
    private static final String CELL_INFO_KEY = "cell_info";
    private static final String WIFI_MAC_KEY = "wifi_mac";
    private static final String EXTENDED_KEY = "extended";
    private static final String DEVICE_INFO_3RD_KEY = "device_info_3rd";
    private static final String MANUFACTURER_KEY= "manufacturer";
    private static final String MODEL_KEY = "model";
    private static final String CAPACITY_KEY = "capacity";
    private static final String AUTHFILE_HASH_KEY = "authfile_hash";
    private static final String AUTHFILE_VALID_KEY = "authfile_valid";
    private static final String AUTHFILE_SUPPLIER_KEY = "authfile_supplier";




    /**
     * @brief 授权文件哈希
     */
    public void setAuthfileHash(String hash){
        this.params.put(AUTHFILE_HASH_KEY,hash);
    }
    public String getAuthfileHash(){
        return this.params.get(AUTHFILE_HASH_KEY);
    }


    /**
     * @brief 本地校验成功为"0"，校验失败为"1"
     */
    public void setAuthfileValid(String valid){
        this.params.put(AUTHFILE_VALID_KEY,valid);
    }
    public String getAuthfileValid(){
        return this.params.get(AUTHFILE_VALID_KEY);
    }


    /**
     * @brief 供应商
     */
    public void setAuthfileSupplier(String supplier){
        this.params.put(AUTHFILE_SUPPLIER_KEY,supplier);
    }
    public String getAuthfileSupplier(){
        return this.params.get(AUTHFILE_SUPPLIER_KEY);
    }

    /**
     * @brief 属性
     */
    public void setCapacity(String capacity){
        this.params.put(CAPACITY_KEY, capacity);
    }
    public String getCapacity(){
        return this.params.get(CAPACITY_KEY);
    }


    /**
     * @brief 制造商
     */
    public void setManufacturer(String manufacturer){
        this.params.put(MANUFACTURER_KEY, manufacturer);
    }
    public String getManufacturer(){
        return this.params.get(MANUFACTURER_KEY);
    }

    /**
     * @brief 产品型号
     */
    public void setModel(String model){
        this.params.put(MODEL_KEY, model);
    }
    public String getModel(){
        return this.params.get(MODEL_KEY);
    }

    /** @brief 操作类型 */
    public String getOptype() {
        return params.get(OPTYPE_KEY);
    }
    public void setOptype(String optype) {
        this.params.put(OPTYPE_KEY, optype);
    }
    /**
     * Reads the same key as getOptype, so the two getters always agree.
     */
    public String getOptypeValue() {
        return this.params.get(OPTYPE_KEY);
    }

    /** @brief 序列号 */
    public void setSn(String sn){
        this.params.put(SN_KEY, sn);
    }

    /** @brief IMEI */
    public String getImei() {
        return this.params.get(IMEI_KEY);
    }
    public void setImei(String imei) {
        this.params.put(IMEI_KEY, imei);
    }

    /** @brief 授权类型 */
    public String getLibtype() {
        return this.params.get(LIBTYPE_KEY);
    }
    public void setLibtype(String libtype) {
        this.params.put(LIBTYPE_KEY, libtype);
    }

    /** @brief 安装软件列表 */
    public String getSoftwareList() {
        return this.params.get(SOFTWARE_LIST_KEY);
    }
    public void setSoftwareList(String softwareList) {
        this.params.put(SOFTWARE_LIST_KEY, softwareList);
    }

    /** @brief 版本 */
    public String getRomVersion() {
        return this.params.get(ROM_VERSION_KEY);
    }
    public void setRomVersion(String romVersion) {
        this.params.put(ROM_VERSION_KEY, romVersion);
    }

    /** @brief 定制版本ID */
    public String getRomId() {
        return this.params.get(ROM_ID_KEY);
    }
    public void setRomId(String romId) {
        // Stores the id upper-cased, so "abc" is kept as "ABC"; a null argument throws
        // NullPointerException before anything is stored.
        this.params.put(ROM_ID_KEY, romId.toUpperCase());
    }

    /** @brief GPS信息 */
    public String getGpsInfo() {
        return this.params.get(GPS_INFO_KEY);
    }
    public void setGpsInfo(String gpsInfo) {
        this.params.put(GPS_INFO_KEY, gpsInfo);
    }

    /** @brief 基站信息 */
    public String getCellInfo() {
        return this.params.get(CELL_INFO_KEY);
    }
    public void setCellInfo(String cellInfo) {
        this.params.put(CELL_INFO_KEY, cellInfo);
    }
    /** @brief WiFi MAC地址 */
    public String getWifiMac() {
        return this.params.get(WIFI_MAC_KEY);
    }
    public void setWifiMac(String wifiMac) {
        this.params.put(WIFI_MAC_KEY, wifiMac);
    }
    /** @brief 扩展字段 */
    public String getExtended() {
        return this.params.get(EXTENDED_KEY);
    }
    public void setExtended(String extended) {
        this.params.put(EXTENDED_KEY, extended);
    }
    /** @brief 第三方设备信息 */
    public String getDeviceInfo3rd() {
        return this.params.get(DEVICE_INFO_3RD_KEY);
    }
    public void setDeviceInfo3rd(String deviceInfo3rd) {
        this.params.put(DEVICE_INFO_3RD_KEY, deviceInfo3rd);
    }

    /**
     * Single store behind every getter and setter, keyed by the constants above. A getter returns
     * null for a field never set, and toJson and toLogString serialize exactly the entries
     * present.
     */
    private Map<String,String> params = new HashMap<String,String>(11);

    /** @brief 请求参数转换字符串 */
    public String toLogString() {
        StringBuilder ret = new StringBuilder();
        // HashMap iteration order is unspecified, so the lines come out in no fixed order.
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // Each entry becomes one line ending in a CR LF pair, for example sn=123; the whole
            // text is also logged before it is returned.
            ret.append(key + "=" + value + "\r\n");
        }
        Log.d("获取请求体：",ret.toString());
        return ret.toString();
    }

    /** @brief 请求参数转换Json */
    public String toJson() {
        // The JSON keys are the map keys, so the request body carries only the fields that were
        // set.
        return new JSONObject(params).toString();
    }

    /** @brief 构造方法 */
    public static DeviceInfo2 create(Context context) {
        DeviceInfo2 http = new DeviceInfo2();

        TerminalMessage id = new TerminalMessage();

        // The operation type is always "3" for requests built here.
        http.setOptype("3");
        String sn = "";
        // All reads share one try block, so an exception in any step leaves every later field
        // unset while the earlier ones stay. Libtype and device_info_3rd are never set here;
        // createWithParams and buildRequest add them afterwards.
        try {
            sn = TerminalManager.getInstance().getSN();
            http.setSn(sn);
            http.setImei(readImei(context));
            http.setSoftwareList(getInstalledPackageNames(context));
            http.setRomVersion(Build.DISPLAY);
            http.setRomId(getBuildBranch());
            http.setGpsInfo(getGpsLocation(context));
            http.setCellInfo(readCellInfo(context));
            http.setWifiMac(readWifiMac(context));
            // Fixed extended value, which createWithParams replaces with the caller's value.
            http.setExtended("1.0.1");
            http.setModel(Build.MODEL);
            http.setManufacturer("Examplecorp");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return http;
    }

    private static String getBuildBranch(){
        String idStr = CommonHelper.getprop("ro.build.display.id", "");

        // Two exact display ids, compared ignoring case, map straight to a fixed branch name
        // without reading any other property.
        if("V1.1.1.201806011031 UMS".equalsIgnoreCase(idStr)
              || "V1.1.1.201806060904 UMS".equalsIgnoreCase(idStr)){
            return "JSUMS";
        }

        // Otherwise the dedicated branch property is used when it is non-empty.
        String branchId = CommonHelper.getprop("ro.build.umsbranch.id","");
        if (StringUtil.isEmpty(branchId)){
            //若不存在，则从ro.build.display.id获取
            String display = idStr;
            // The fallback takes the last space-separated token of the display id, so "V2.0 ABC"
            // gives "ABC". An empty id splits into one empty token and yields "".
            String[] parts = display.split(" ");
            if (parts != null && parts.length > 0) {
                branchId = parts[parts.length -1] ;
            }
        }
        return branchId;
    }


    /**
     * Builds a TelephonyManager through reflection from its Context constructor and calls getImei
     * on it. Any failure, such as a missing constructor or method or an exception thrown by
     * getImei, is printed and turns into "".
     */
    public static String readImei( Context context) {
        try {
            Class<?> cl = Class.forName("android.telephony.TelephonyManager");
            Log.d("TEST","Class = " + cl.getName());

            Constructor contructor = cl.getConstructor(Context.class);
            Object telephonyManager = contructor.newInstance(context);
            Log.d("TEST","Object = " + telephonyManager);
            Method getDevice = cl.getDeclaredMethod("getImei");

            // getImei is invoked once for this log line and again for the returned value.
            Log.d("TEST","getImei = " + getDevice.invoke(telephonyManager));
            String deviceId = (String)getDevice.invoke(telephonyManager);
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a request with fixed identity values while still reading installed packages, GPS and
     * cell data from the device. Unlike create, it sets libtype and device_info_3rd and leaves
     * model and manufacturer unset.
     */
    public static DeviceInfo2 createTestInfo(Context context) {
        DeviceInfo2 http = new DeviceInfo2();
        http.setOptype("3");
        http.setSn("122420");
        http.setImei("861163315249353");
        http.setLibtype("1");
        http.setSoftwareList(getInstalledPackageNames(context));
        http.setRomVersion(Build.DISPLAY);
        http.setRomId("ums");
        http.setGpsInfo(getGpsLocation(context));
        http.setCellInfo(readCellInfo(context));
        http.setWifiMac("7C:91:22:E2:23:C7");
        http.setExtended("");
        http.setDeviceInfo3rd("dsfasdfadsfa");

        return http;
    }

    private static String getInstalledPackageNames(Context context) {
        StringBuilder sb = new StringBuilder();
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
        int size = packageInfos.size();
        // Joins package names with commas and no trailing separator, so packages a, b and c give
        // "a,b,c" and an empty list gives "".
        for (int i = 0; i < size; i++) {
            String name = packageInfos.get(i).packageName;
            sb.append(name);
            if (i != size - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public static DeviceInfo2 createWithParams(Context context, String libType, String exten) {
        // Starts from the full device snapshot, then overrides libtype and the fixed extended
        // value.
        DeviceInfo2 http = create(context);
        http.setLibtype(libType);
        http.setExtended(exten);
        return http;
    }

    /**
     * @brief 获取最后一次GPS定位
     * @return [纬度],[经度]
     */
    private static String getGpsLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // Uses only the cached last GPS fix and never requests a new one, so a device with no
            // recent fix reports the empty placeholder.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                StringBuilder ret = new StringBuilder();
                ret.append("[").append(location.getLatitude()).append("]");
                ret.append(",");
                // For example, latitude 31.5 and longitude 120.25 give "[31.5],[120.25]".
                ret.append("[").append(location.getLongitude()).append("]");
                return ret.toString();
            }
        }
        return "[],[]";
    }

    /**
     * @brief 读取基站信息
     * @return 移动网络国家号.移动网络号.位置区域码.基站ID
     */
    private static String readCellInfo(Context context) {
        TelephonyManager iPhoneManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        int mcc = 0;
        int mnc = 0;
        int lac = 0;
        int cellid = 0;
        try {
            if (iPhoneManager != null && isSimReady(iPhoneManager)) {
                // 返回移动网络运营商的MCC和MNC
                String networkOperator = iPhoneManager.getNetworkOperator();
                // The first three characters of the operator string are the country code and the
                // rest the network code, so "12345" gives mcc 123 and mnc 45. A string shorter
                // than three characters throws and is caught below.
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnc = Integer.parseInt(networkOperator.substring(3));

                // The operator type decides how the cell location is read; UNKOWN leaves lac and
                // cellid at zero.
                OperatorType operatorType = getOperatorType(context);
                if (operatorType == OperatorType.CM || operatorType == OperatorType.UNI) { // GSM
                    // If the location is null or of another class, this line throws, and the
                    // handler keeps whatever values were already parsed.
                    GsmCellLocation gsm = (GsmCellLocation) iPhoneManager.getCellLocation();
                    lac = gsm.getLac(); // LAC
                    cellid = gsm.getCid(); // CID
                } else if (operatorType == OperatorType.UIM) { // CDMA
                    CdmaCellLocation cdma = (CdmaCellLocation) iPhoneManager.getCellLocation();
                    lac = cdma.getNetworkId(); // NID
                    cellid = cdma.getBaseStationId(); // BID
                }
            }
        } catch (Exception e) {
            // Failures are appended to the error file as well as printed, and the values parsed
            // before the failure are kept.
            logError(e.getMessage());
            e.printStackTrace();
        }
        StringBuilder ret = new StringBuilder();
        ret.append(mcc).append(".");
        ret.append(mnc).append(".");
        ret.append(lac).append(".");
        ret.append(cellid);
        return ret.toString();
    }

    private static void logError(String msg) {
        // Appends one line made of the current date string, a colon and the message to a fixed
        // file, never truncating it; a null message is written as "null".
        FileUtils.writeFileFromString("/sdcard/interface.txt", DateUtil.getCurDateStr()
                + ":" + msg + "\n", true);
    }

    /**
     * Carrier classes derived from the subscriber id. readCellInfo treats CM and UNI as GSM, UIM
     * as CDMA, and UNKOWN as having no cell data.
     */
    public enum OperatorType {
        UNI, // 联通
        CM, // 移动
        UIM, // 电信
        UNKOWN;
        public static OperatorType[] values2() {
            // Returns a fresh array, so the caller may modify it without affecting later calls.
            return values().clone();
        }

        public static OperatorType fromName(String s) {
            // Matches the constant name exactly and throws IllegalArgumentException for any other
            // string.
            return Enum.valueOf(OperatorType.class, s);
        }
    }

    private static boolean isSimReady(TelephonyManager manager) {
        int simState = manager.getSimState();
        // Only SIM_STATE_READY counts as ready; every other state returns false.
        switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
                return true;
        }
        return false;
    }

    private static OperatorType getOperatorType(Context context) {
        TelephonyManager iPhoneManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The subscriber id is matched by its leading digits against three prefix groups. An empty
        // or null id, or any unlisted prefix, gives UNKOWN.
        String subInfo = iPhoneManager.getSubscriberId();
        if (!TextUtils.isEmpty(subInfo)) {
            if (subInfo.startsWith("46000") || subInfo.startsWith("46002") || subInfo.startsWith("46007")
                    || subInfo.startsWith("46020")) {
                return OperatorType.CM;
            } else if (subInfo.startsWith("46001") || subInfo.startsWith("46006") || subInfo.startsWith("46009")) {
                return OperatorType.UNI;
            } else if (subInfo.startsWith("46003") || subInfo.startsWith("46005") || subInfo.startsWith("46011")) {
                return OperatorType.UIM;
            } else {
                return OperatorType.UNKOWN;
            }
        } else {
            return OperatorType.UNKOWN;
        }
    }

    /**
     * 获取WIFI的物理地址
     */
    private static String readWifiMac(Context context) {
        // android 6.0及以后的机器，通过WifiManager获取
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 on, the MAC comes from the current Wi-Fi connection info; a null
            // WifiManager falls through to return "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                return info.getMacAddress();
            }
        } else {
            // android 6.0以前的机器，读取wlan0的地址文件
            String tmpMac = null;
            try {
                // Before API 23, the MAC is read from the wlan0 address file, taking the whole
                // file in chunks of 1024 characters.
                try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"))) {
                    StringBuilder result = new StringBuilder();
                    int countNumber;
                    char[] cbuf = new char[1024];
                    while ((countNumber = reader.read(cbuf)) != -1) {
                        result.append(String.valueOf(cbuf, 0, countNumber));
                    }
                    // Keeps the first 17 characters, the length of six colon-separated hex pairs,
                    // which drops the trailing newline. Shorter content or a missing file throws
                    // and yields "".
                    tmpMac = result.toString().substring(0, 17);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }

            return tmpMac;

        }
        // Reached only from API 23 on, when no WifiManager is available.
        return "";
    }

}
