/*
 * Builds the JSON body of a licence request from device details. Every field is a string stored in
 * one map under its wire name, so a setter overwrites any earlier value and toJson emits only the
 * entries set so far. createRequest gathers serial, IMEI, installed packages, ROM build, GPS, cell
 * and Wi-Fi data from platform services. createRequestWith then overrides library type and
 * extended text, and callers may add further fields before sending. Some collectors sleep or
 * switch radios, so the factories belong off the main thread.
 */
package com.evretec.smartposapi.remoteauth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.evretec.smartposapi.systemupdate.util.CommonHelper;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.DateUtil;
import com.evretec.utils.FileUtils;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class InterfaceAuthRequest {

    private static final String OP_TYPE = "optype";
    private static final String SN = "sn";
    private static final String IMEI = "IMEI";
    private final static String LIB_TYPE = "libtype";
    private static final String SOFTWARE_LIST = "software_list";
    private static final String ROM_VERSION = "rom_version";
    private static final String ROM_ID = "rom_id";
    private static final String GPS_INFO = "gps_info";
    private static final String CELL_INFO = "cell_info";
    private static final String WIFI_MAC = "wifi_mac";
    private static final String EXTENDED = "extended";
    private static final String DEVICE_INFO_3RD = "device_info_3rd";
    private static final String MANUFACTURER = "manufacturer";
    private static final String MODEL = "model";
    private static final String CAPACITY = "capacity";
    private static final String AUTHFILE_HASH = "authfile_hash";
    private static final String AUTHFILE_VALID = "authfile_valid";
    private static final String AUTHFILE_SUPPLIER = "authfile_supplier";
    private static final String AUTHFILE_THIRD_VALID = "authfile_third_valid";

    /**
     * Keys are the wire names held in the constants above. The initial capacity only sizes the
     * table and does not limit how many fields can be stored.
     */
    private Map<String, String> params = new HashMap<>(11);

    public InterfaceAuthRequest() {
    }

    public void setAuthfileHash(String hash) {
        params.put(AUTHFILE_HASH, hash);
    }

    public String getAuthfileHash() {
        return params.get(AUTHFILE_HASH);
    }

    public void setAuthfileValid(String value) {
        params.put(AUTHFILE_VALID, value);
    }

    public String getAuthfileValid() {
        return params.get(AUTHFILE_VALID);
    }

    public void setAuthfileSupplier(String authfileSupplier) {
        params.put(AUTHFILE_SUPPLIER, authfileSupplier);
    }

    public void setAuthfileThirdValid(String authfileThirdValid) {
        params.put(AUTHFILE_THIRD_VALID, authfileThirdValid);
    }

    public String getAuthfileThirdValid() {
        return params.get(AUTHFILE_THIRD_VALID);
    }

    public String getAuthfileSupplier() {
        return params.get(AUTHFILE_SUPPLIER);
    }

    public void setCapacity(String capacity) {
        params.put(CAPACITY, capacity);
    }

    public String getCapacity() {
        return params.get(CAPACITY);
    }

    public void setManufacturer(String manufacturer) {
        params.put(MANUFACTURER, manufacturer);
    }

    public String getManufacturer() {
        return params.get(MANUFACTURER);
    }

    public void setModel(String model) {
        params.put(MODEL, model);
    }

    public String getModel() {
        return params.get(MODEL);
    }

    /**
     * getOptype and getOpType read the same key and always return the same value.
     */
    public String getOptype() {
        return params.get(OP_TYPE);
    }

    public void setOptype(String optype) {
        params.put(OP_TYPE, optype);
    }

    public String getOpType() {
        return params.get(OP_TYPE);
    }

    public void setSn(String sn) {
        params.put(SN, sn);
    }

    public String getIMEI() {
        return params.get(IMEI);
    }

    public void setIMEI(String imei) {
        params.put(IMEI, imei);
    }

    public String getLibType() {
        return params.get(LIB_TYPE);
    }

    public void setLibType(String libType) {
        params.put(LIB_TYPE, libType);
    }

    public String getSoftwareList() {
        return params.get(SOFTWARE_LIST);
    }

    public void setSoftwareList(String softwareList) {
        params.put(SOFTWARE_LIST, softwareList);
    }

    public String getRomVersion() {
        return params.get(ROM_VERSION);
    }

    public void setRomVersion(String romVersion) {
        params.put(ROM_VERSION, romVersion);
    }

    public String getRomId() {
        return params.get(ROM_ID);
    }

    public void setRomId(String romId) {
        params.put(ROM_ID, romId);
    }

    public String getGpsInfo() {
        return params.get(GPS_INFO);
    }

    public void setGpsInfo(String gpsInfo) {
        params.put(GPS_INFO, gpsInfo);
    }

    public String getCellInfo() {
        return params.get(CELL_INFO);
    }

    public void setCellInfo(String cellInfo) {
        params.put(CELL_INFO, cellInfo);
    }

    public String getWifiMac() {
        return params.get(WIFI_MAC);
    }

    public void setWifiMac(String wifiMac) {
        params.put(WIFI_MAC, wifiMac);
    }

    public String getExtended() {
        return params.get(EXTENDED);
    }

    public void setExtended(String extended) {
        params.put(EXTENDED, extended);
    }

    public String getDeviceInfo3rd() {
        return params.get(DEVICE_INFO_3RD);
    }

    public void setDeviceInfo3rd(String deviceInfo3rd) {
        params.put(DEVICE_INFO_3RD, deviceInfo3rd);
    }

    /**
     * Writes each entry as key=value followed by CRLF, logs the text and returns it. The order
     * follows HashMap iteration and is not fixed.
     */
    public String dumpParams() {
        final StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> entrys = params.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\r\n");
        }
        Log.d("获取请求体：", sb.toString());
        return sb.toString();
    }

    /**
     * Only keys present in the map appear in the JSON, so an unset field is absent rather than
     * empty.
     */
    public String toJson() {
        return new JSONObject(params).toString();
    }


    /**
     * Operation type is set first, outside the try, so it is present even if collection fails. All
     * other fields share one try block. An exception in any step skips every step after it, and
     * the request is still returned with whatever was set up to that point.
     */
    public static InterfaceAuthRequest createRequest(Context context) {
        InterfaceAuthRequest request = new InterfaceAuthRequest();
        request.setOptype("3");
        try {
            request.setSn(TerminalManager.getInstance().getSN());
            request.setIMEI(getImei(context));
            request.setSoftwareList(getInstalledPackageNames(context));
            // The display string goes into rom_version, while rom_id receives the branch label
            // computed by getBuildVersion.
            request.setRomVersion(Build.DISPLAY);
            request.setRomId(getBuildVersion());
            request.setGpsInfo(getGpsLocation(context));
            request.setCellInfo(getCellLocationInfo(context));
            request.setWifiMac(getWifiMacAddress(context));
            // This value is a default; createRequestWith replaces it.
            request.setExtended("1.0.1");
            request.setModel(Build.MODEL);
            request.setManufacturer("Northwind");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Derives a branch label from system properties. Two exact build ids map to a fixed label.
     * Otherwise the dedicated branch property is used, and if that is empty the last
     * space-separated word of the build id is taken. For example, a build id "V2.0.0 ABC" with no
     * branch property yields "ABC". An empty build id splits into one empty element and yields "".
     */
    private static String getBuildVersion() {
        String buildId = CommonHelper.getprop("ro.build.display.id", "");
        String branch = "";
        // equalsIgnoreCase means a build id that differs from these two entries only in letter
        // case still matches.
        if ("V1.1.1.201806011031 UMS".equalsIgnoreCase(buildId) || "V1.1.1.201806060904 UMS".equalsIgnoreCase(buildId)) {
            branch = "JSUMS";
        } else {
            branch = CommonHelper.getprop("ro.build.umsbranch.id", "");
            if (StringUtil.isEmpty(branch)) {
                String[] strings = buildId.split(" ");
                if (strings != null && strings.length > 0) {
                    branch = strings[strings.length - 1];
                }
            }
        }
        return branch;
    }

    /**
     * Constructs a TelephonyManager through its Context constructor and calls getImei by
     * reflection. The method is invoked twice, once for the log line and once for the result. Any
     * failure, such as a missing method, a security exception or a non-String result, is printed
     * and "" is returned.
     */
    public static String getImei(Context context) {
        String result = "";
        try {
            Class<?> telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");
            Log.d("TEST", "Class = " + telephonyManagerClass.getName());
            Object telephonyManagerObject = telephonyManagerClass.getConstructor(Context.class).newInstance(context);

            Log.d("TEST", "Object = " + telephonyManagerObject);

            Method getImei = telephonyManagerClass.getDeclaredMethod("getImei");
            Log.d("TEST", "getImei = " + getImei.invoke(telephonyManagerObject));
            result = (String) getImei.invoke(telephonyManagerObject);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds a request from fixed sample identifiers plus the live package list, ROM display
     * string, GPS and cell data. Capacity, model and manufacturer are not set.
     */
    public static InterfaceAuthRequest createTestRequest(Context context) {
        InterfaceAuthRequest request = new InterfaceAuthRequest();
        request.setOptype("3");
        request.setSn("122420");
        request.setIMEI("861163315249353");
        request.setLibType("1");
        request.setSoftwareList(getInstalledPackageNames(context));
        request.setRomVersion(Build.DISPLAY);
        request.setRomId("ums");
        request.setGpsInfo(getGpsLocation(context));
        request.setCellInfo(getCellLocationInfo(context));
        request.setWifiMac("7C:91:22:E2:23:C7");
        request.setExtended("");
        request.setDeviceInfo3rd("dsfasdfadsfa");
        return request;
    }

    /**
     * Joins package names with commas and no trailing comma. For example, three packages give
     * "a,b,c" and none give "". Flag 0 asks only for basic PackageInfo.
     */
    private static String getInstalledPackageNames(Context context) {
        final StringBuilder sb = new StringBuilder();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pis = pm.getInstalledPackages(0);
        int size = pis.size();
        for (int i = 0; i < size; i++) {

            PackageInfo pi = pis.get(i);
            sb.append(pi.packageName);
            if (i != size - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }


    /**
     * createRequest runs first, so the libType and extended passed here overwrite its values. Null
     * arguments are stored as given.
     */
    public static InterfaceAuthRequest createRequestWith(Context context, String libType, String extended) {
        InterfaceAuthRequest request = createRequest(context);
        request.setLibType(libType);
        request.setExtended(extended);
        return request;
    }

    /**
     * 获取当前的GPS信息
     */
    private static String getGpsLocation(Context context) {
        // Reads only the cached last GPS fix and never requests a new one, so the result may be
        // stale. The format is "[lat],[lon]": latitude 31.2 and longitude 121.5 give
        // "[31.2],[121.5]". A missing manager or no fix gives "[],[]".
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                return "[" + location.getLatitude() + "],[" + location.getLongitude() + "]";
            }
        }
        return "[],[]";
    }

    /**
     * Returns "mcc.mnc.lac.cid" as integers, each 0 until it is filled. Values are read only when
     * the SIM state is READY.
     */
    private static String getCellLocationInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        int mcc = 0;
        int mnc = 0;
        int lac = 0;
        int cid = 0;
        try {
            if (telephonyManager != null && isSimReady(telephonyManager)) {
                String networkOperator = telephonyManager.getNetworkOperator();
                // The operator code is split after its third character and both parts are parsed.
                // For example, "46001" gives mcc 460 and mnc 1, losing the leading zero.
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnc = Integer.parseInt(networkOperator.substring(3));

                // CM and UNI read a GSM cell location (area code and cell id). UIM reads a CDMA
                // one and puts network id and base station id into the same two slots. UNKOWN
                // leaves both at 0.
                CarrierType type = getCarrierType(context);
                if (type == CarrierType.CM || type == CarrierType.UNI) {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
                    lac = gsmCellLocation.getLac();
                    cid = gsmCellLocation.getCid();
                } else if (type == CarrierType.UIM) {
                    CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) telephonyManager.getCellLocation();
                    lac = cdmaCellLocation.getNetworkId();
                    cid = cdmaCellLocation.getBaseStationId();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a short operator string or a cell location of the other type,
            // is appended to the log file. Fields assigned before the failure keep their values
            // and the rest stay 0.
            logError(e.getMessage());
            e.printStackTrace();
        }
        return mcc + "." + mnc + "." + lac + "." + cid;
    }

    /**
     * Appends one timestamped line per call to a text file on external storage, so the file keeps
     * growing across runs.
     */
    private static void logError(String error) {
        FileUtils.writeFileFromString("/sdcard/interface.txt", DateUtil.getCurDateStr() + ":" + error + "\n",
                true);
    }

    /**
     * Only SIM_STATE_READY counts. Absent, locked or unknown states all return false.
     */
    private static boolean isSimReady(TelephonyManager telephonyManager) {
        boolean simReady = false;
        int simState = telephonyManager.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
                simReady = true;
                break;
        }
        return simReady;
    }

    /**
     * Carrier groups chosen by getCarrierType from the IMSI prefix; UNKOWN is the fallback.
     */
    public static enum CarrierType {
        UNI,
        CM,
        UIM,
        UNKOWN;

        /**
         * Returns a copy, so a caller may change the array without affecting other callers.
         */
        public static CarrierType[] allValues() {
            return values().clone();
        }

        /**
         * The name must match a constant exactly, including UNKOWN as spelled. An unknown name
         * throws IllegalArgumentException.
         */
        public static CarrierType fromName(String name) {
            return Enum.valueOf(CarrierType.class, name);
        }
    }

    /**
     * Classifies by the IMSI's leading digits. A null or empty subscriber id, or a prefix not
     * listed below, yields UNKOWN.
     */
    private static CarrierType getCarrierType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().
                getSystemService(Context.TELEPHONY_SERVICE);
        CarrierType carrierName = CarrierType.UNKOWN;
        String IMSI = telephonyManager.getSubscriberId();
        if (TextUtils.isEmpty(IMSI)) {
            return CarrierType.UNKOWN;
        }
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007") || IMSI.startsWith("46020")) {
            carrierName = CarrierType.CM;
        } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006") || IMSI.startsWith("46009")) {
            carrierName = CarrierType.UNI;
        } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005") || IMSI.startsWith("46011")) {
            carrierName = CarrierType.UIM;
        }
        return carrierName;
    }


    /**
     * get wifi's mac address
     *
     * @return the mac address
     */
    public static String getWifiMacAddress(final Context context) {
        final long timestamp = System.currentTimeMillis();
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        boolean wasEnabled = wifiMgr.isWifiEnabled();
        String mac = wifiMgr.getConnectionInfo().getMacAddress();
        // A null address starts a retry phase that may switch Wi-Fi on. The previous Wi-Fi state
        // is restored afterwards, so the device is left as it was found.
        if (null == mac) {
            if (!wasEnabled) {
                wifiMgr.setWifiEnabled(true);
            }
            for (int i = 1, needRetry = 1; needRetry != 0; ++i) {
                mac = wifiMgr.getConnectionInfo().getMacAddress();
                // needRetry stays 1 while the address is null and i is at most 50. At most 51
                // reads occur, each followed by a 100 ms sleep, which is about 5.1 s in the worst
                // case. If no address appears, null is returned.
                needRetry = null == mac && i <= 50 ? 1 : 0;
                SystemClock.sleep(100);
            }
            if (!wasEnabled) {
                wifiMgr.setWifiEnabled(false);
            }
        }
        final long timeEnd = System.currentTimeMillis();
        return mac;
    }
}
