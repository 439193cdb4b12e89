/*
 * Runs a touch-screen PIN entry session: it checks the inputs, hands the touch panel to the secure
 * module through Ped, and starts a TouchPinAsynTask that reports the outcome to the caller's
 * listener. setPinPadLayout is meant to run first, because it fills keyCoords from the caller's
 * button rectangles and returns the key order the secure module picked; startPinInput then passes
 * that same list to the task. setTouchPinModel opens and closes the session mode: it locks the
 * status bar and home key and watches screen power with a polling PowerThread or a broadcast
 * receiver, moving the panel away on screen-off and back once it reports ready. Nearly all state
 * is static and shared by the singleton, the watcher threads and the task.
 */
package com.evretec.smartposapi.ped;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;

import com.evretec.SoSDKManager;
import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class PedTouchPin {

    private static final boolean DEBUG = false;
    /**
     * The plain separator is used to build button records; the escaped form below exists because
     * String.split takes a regular expression, where a bare "|" would split between every
     * character.
     */
    public static final String SEPARATOR_VERTICAL_LINE = "|";
    public static final String SEPARATOR_VERTICAL_LINE_DE = "\\|";
    /**
     * Joins whole button records into one string and splits the secure module's reply back into
     * records.
     */
    public static final String SEPARATOR_HORIZONTAL_LINE = "-";
    /**
     * First field of a button record, so a digit key's record reads "N|Z|x|y|x1|y1".
     */
    public static final String TAG_NUM = "N";  //数字
    public static final String TAG_CONF = "E";//确认按钮
    public static final String TAG_CANCEL = "C";//取消按钮
    public static final String TAG_DEL = "B";//退格
    public static final String TAG_DEF = "Z";    //其他按键名
    private static final String TAG = PedTouchPin.class.getSimpleName();
    /**
     * Created lazily by getInstance and reused for the life of the process.
     */
    private static PedTouchPin instance = null;
    /**
     * Holds the PIN lengths written by setPinLength, one int per entry plus a count.
     */
    private static SharedPreferences mPreferences = null;
    /**
     * Kept from the first getInstance call only, and used by the static helpers and watcher
     * threads that have no context argument.
     */
    private static Context mContext;
    /**
     * Static, so at most one PIN task is tracked; starting a new input interrupts the previous
     * one, and switchTouchScreen reaches it from the watcher threads.
     */
    private static TouchPinAsynTask mTask = null;
    /**
     * Filled by getAllBtnCoordStr in a fixed order of ten digits, then delete, OK and cancel;
     * parseRandomKeyBoard later writes the drawn digit into each matching entry.
     */
    private List<KeyCoord> keyCoords = new ArrayList<>();
    /**
     * Sent to the secure module in whole seconds, so the default of 60000 becomes 60.
     */
    private int timeout_ms = 60 * 1000; // 默认timeout是60S
    /**
     * Number of keys announced to touchScreenPinpad, matching the 13 records built by
     * getAllBtnCoordStr.
     */
    private final int keyNum = 13;
    /**
     * Status bar state saved when a session opens, so setTouchPinModel(false) can put it back.
     */
    private static boolean mStatusBarState = false;
    /**
     * Picks the screen watcher: true registers mPowerReceiver, false starts a PowerThread. Only
     * the Bundle overload of startPinInput sets it, and the value stays for later calls, so
     * closing must see the value that was in force at opening.
     */
    private static boolean isSleepUseBroadcast = false;
    /**
     * Static, so setNeedBeep on any reference changes it for everyone who reads isNeedBeep.
     */
    private static boolean needBeep = true;

    public static final int ERROR_CODE_INPUT_EXECPTION = -1;
    public static final int ERROR_CODE_TIME_OUT = -2;
    public static final int ERROR_CODE_PLAIN_NULL = -3;
    public static final int ERROR_CODE_ENCRYPT_FAIL = -4;
    public static final int ERROR_CODE_CIPHER_NULL = -5;
    public static final int ERROR_CODE_OTHER = 255;


    /**
     * 获取PedTouchPin单例
     *
     * @return PedTouchPin 对象
     */
    @Deprecated
    public static PedTouchPin getInstance(Context context) {
        if (instance == null) {
            instance = new PedTouchPin();
            // A context passed on later calls is ignored, because this branch runs only while no
            // instance exists.
            mContext = context;

            if (null == mPreferences) {
                mPreferences = context.getSharedPreferences("PinPadConfig",
                        Context.MODE_PRIVATE);
            }
        }
        return instance;
    }

    /**
     * 启动PIN输入, 结果通过listener异步返回
     *
     * @param index      : 密钥索引(1-100);
     * @param pan        : cardNo, pan信息
     * @param pinLen     : 可支持的PIN长度数组
     * @param listener   : 操作回调
     */
    @Deprecated
    public void startPinInput(int index, String pan, byte[] pinLen,
                              OperationPinListener listener) throws PINPADException {
        // The key index must lie in 1 to 100 inclusive; a null pan or null pinLen is rejected,
        // while an empty pinLen passes and yields an empty length string.
        Log.d(TAG, "startPinInput=" + index);

		/* 1.参数验证 */
        if (index < 1 || index > 100) {
            throw new PINPADException(
                    PINPADException.PINPAD_CODE_ERR_KEYIDX_INVALID);
        }
        if (pan == null) {
            throw new PINPADException(
                    PINPADException.PINPAD_CODE_ERR_PAN_ERROR);
        }
        if (pinLen == null) {
            throw new PINPADException(
                    PINPADException.PINPAD_CODE_ERR_KEY_LENGTH);
        }
        if (pinLen == null) {
            throw new PINPADException(
                    PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }
        // 2.超时时间
        if (timeout_ms < 0) {
            throw new PINPADException(
                    PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }

        // Session mode is opened before the takeover so the screen watcher is already running; if
        // the takeover throws SDKException the mode is closed again.
        setTouchPinModel(mContext, true);

        // Sorts the caller's own array in place, so the caller sees it reordered.
        Arrays.sort(pinLen);
        Log.i(TAG, "pin max= " + showLength(pinLen));
        // Builds the length list the secure module expects, for example {12, 4, 6} sorted to {4,
        // 6, 12} becomes "4|6|12|" and then "4|6|12" once the trailing separator is cut below.
        String pinLength = "";
        for (int i = 0; i < pinLen.length; i++) {
            pinLength += pinLen[i] + SEPARATOR_VERTICAL_LINE;
        }
        if (!StringUtil.isEmpty(pinLength)) {
            pinLength = pinLength.substring(0, pinLength.length() - 1);
        }

        int sortParam = 0;
        boolean encrypt = true; //是否返回密文
        // encrypt is fixed to true here, so sortParam is -1 and is sent as the byte 0xFF.
        if (encrypt) {
            sortParam = -1; //加密传-1，不加密传0
        }

        // 3.调用TouchScreen
        try {
            Log.i(TAG, "pinLength=" + pinLength);
            // The timeout goes in seconds through integer division, so 60000 ms is sent as 60.
            boolean bRet = Ped.getInstance().takeoverTouchScreen(
                    pinLength.getBytes(), timeout_ms / 1000, (byte) sortParam);
            Log.d(TAG, "takeoverTouchScreen=" + bRet);
        } catch (SDKException e) {
            e.printStackTrace();
            setTouchPinModel(mContext, false);
        }

        // 4.通过异步方式获取PIN输入, 将listener传入到task中
        if (null != mTask) {
            // Any earlier task is interrupted before mTask is replaced, so two tasks do not read
            // PIN input at the same time.
            mTask.interrupt();
        }
        mTask = null;
        if (null == mTask) {
            mTask = new TouchPinAsynTask(mContext, index, 3,
                    pan, encrypt, keyCoords, listener);
        }
        mTask.start();
    }

    /**
     * 启动PIN输入, 结果通过listener异步返回
     *
     * @param index      : 密钥索引(1-100);
     * @param pan        : cardNo, pan信息
     * @param pinLen     : 可支持的PIN长度数组
     * @param needBeep   : 需要按键音
     * @param listener   : 操作回调
     */
    @Deprecated
    public void startPinInput(int index, String pan, byte[] pinLen,
                              boolean needBeep, OperationPinListener listener) throws PINPADException {
        // Same flow as the overload above, except that the beep choice is handed straight to the
        // task instead of coming from the static needBeep field, which this call leaves unchanged.
        Log.d(TAG, "startPinInput=" + index);

		/* 1.参数验证 */
        if (index < 1 || index > 100) {
            throw new PINPADException(
                    PINPADException.PINPAD_CODE_ERR_KEYIDX_INVALID);
        }
        if (pan == null) {
            throw new PINPADException(
                    PINPADException.PINPAD_CODE_ERR_PAN_ERROR);
        }
        if (pinLen == null) {
            throw new PINPADException(
                    PINPADException.PINPAD_CODE_ERR_KEY_LENGTH);
        }
        if (pinLen == null) {
            throw new PINPADException(
                    PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }
        // 2.超时时间
        if (timeout_ms < 0) {
            throw new PINPADException(
                    PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }

        setTouchPinModel(mContext, true);

        Arrays.sort(pinLen);
        Log.i(TAG, "pin max= " + showLength(pinLen));
        String pinLength = "";
        for (int i = 0; i < pinLen.length; i++) {
            pinLength += pinLen[i] + SEPARATOR_VERTICAL_LINE;
        }
        if (!StringUtil.isEmpty(pinLength)) {
            pinLength = pinLength.substring(0, pinLength.length() - 1);
        }

        int sortParam = 0;
        boolean encrypt = true; //是否返回密文
        if (encrypt) {
            sortParam = -1; //加密传-1，不加密传0
        }

        // 3.调用TouchScreen
        try {
            Log.i(TAG, "pinLength=" + pinLength);
            boolean bRet = Ped.getInstance().takeoverTouchScreen(
                    pinLength.getBytes(), timeout_ms / 1000, (byte) sortParam);
            Log.d(TAG, "takeoverTouchScreen=" + bRet);
        } catch (SDKException e) {
            e.printStackTrace();
            setTouchPinModel(mContext, false);
        }

        // 4.通过异步方式获取PIN输入, 将listener传入到task中
        if (null != mTask) {
            mTask.interrupt();
        }
        mTask = null;
        if (null == mTask) {
            // needBeep here is the parameter, not the static field of the same name.
            mTask = new TouchPinAsynTask(mContext, index, 3,
                    pan, encrypt, needBeep, keyCoords, listener);
        }
        mTask.start();
    }


    /**
     * Bundle-driven variant: sleepBroadcast picks the screen watcher, encrypted (default true)
     * chooses sortParam, and pinAlgMode, keysType, desType and random go to the task with defaults
     * 3, 4, 1 and null. A null bundle throws NullPointerException at the first read.
     */
    @Deprecated
    public void startPinInput(int index, String pan, byte[] pinLen, Bundle bundle,
                              OperationPinListener listener) throws PINPADException {
        Log.d(TAG, "startPinInput=" + index + ", " + showLength(pinLen));

		/* 1.参数验证 */
        if (index < 1 || index > 100) {
            throw new PINPADException(
                    PINPADException.PINPAD_CODE_ERR_KEYIDX_INVALID);
        }
        if (pan == null) {
            throw new PINPADException(
                    PINPADException.PINPAD_CODE_ERR_PAN_ERROR);
        }
        if (pinLen == null) {
            throw new PINPADException(
                    PINPADException.PINPAD_CODE_ERR_KEY_LENGTH);
        }
        if (pinLen == null) {
            throw new PINPADException(
                    PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }
        // 2.超时时间
        if (timeout_ms < 0) {
            throw new PINPADException(
                    PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }

        // Must be read before setTouchPinModel below, because that call uses it to decide between
        // the receiver and the polling thread.
        isSleepUseBroadcast = bundle.getBoolean("sleepBroadcast", false);
        Log.d(TAG, "sleepBroadcast:" + isSleepUseBroadcast);

        setTouchPinModel(mContext, true);

        Arrays.sort(pinLen);
        // These log lines read with getInt's default of 0, so a missing key logs 0 even though the
        // task later receives 3, 4 or 1.
        Log.d(TAG, "pinAlgMode:" + bundle.getInt("pinAlgMode"));
        Log.d(TAG, "keysType:" + bundle.getInt("keysType"));
        byte[] random = bundle.getByteArray("random");
        if (random != null) {
            Log.d(TAG, "random:" + StringUtil.byte2HexStr(random));
        }
        Log.d(TAG, "desType:" + bundle.getInt("desType"));

        String pinLength = "";
        for (int i = 0; i < pinLen.length; i++) {
            pinLength += pinLen[i] + SEPARATOR_VERTICAL_LINE;
        }
        if (!StringUtil.isEmpty(pinLength)) {
            pinLength = pinLength.substring(0, pinLength.length() - 1);
        }
        // Unlike the two overloads above, the caller can ask for plain output here; false leaves
        // sortParam at 0.
        boolean encrypted = bundle.getBoolean("encrypted", true);
        Log.d(TAG, "encrypted:" + encrypted);

        int sortParam = 0;
        if (encrypted) {
            sortParam = -1; //加密传-1，不加密传0
        }
        // 3.调用TouchScreen
        try {
            Log.i(TAG, "pinLength=" + pinLength);
            boolean bRet = Ped.getInstance().takeoverTouchScreen(
                    pinLength.getBytes(), timeout_ms / 1000, (byte) sortParam);
            Log.d(TAG, "takeoverTouchScreen=" + bRet);
        } catch (SDKException e) {
            e.printStackTrace();
            setTouchPinModel(mContext, false);
        }

        // 4.通过异步方式获取PIN输入, 将listener传入到task中
        if (null != mTask) {
            mTask.interrupt();
        }
        mTask = null;
        if (null == mTask) {
            // desType is narrowed to a byte, so only its low eight bits reach the task.
            mTask = new TouchPinAsynTask(mContext,
                    index, bundle.getInt("pinAlgMode", 3),
                    bundle.getInt("keysType", 4),
                    (byte) bundle.getInt("desType", 1),
                    pan, bundle.getByteArray("random"), encrypted, keyCoords, listener);
        }
        mTask.start();
    }


    /**
     * Cancels only the task and forgets it; this method does not call setTouchPinModel(false), so
     * the screen mode and watcher are left as they are.
     */
    @Deprecated
    public void cancelPinInput() {
        Log.d(TAG, "cancelPinInput()");
        if (null != mTask) {
            mTask.cancel();
            mTask.interrupted();
        }
        mTask = null;
    }

    /**
     * pinLens carries big-endian 16-bit values, four per button slot (start x, start y, end x, end
     * y). Slots up to 14 are read, so at least 120 bytes are needed; a shorter array throws
     * ArrayIndexOutOfBoundsException before the try block. Returns the 13 ASCII key codes built by
     * parseRandomKeyBoard.
     */
    @Deprecated
    public byte[] setPinPadLayout(byte[] pinLens) throws PINPADException
    {
        Log.d(TAG, "setPinPadLayout=" + StringUtil.byte2HexStr(pinLens));
        byte[] keyCoord = null;

        if (pinLens == null) {
            throw new PINPADException(PINPADException.PINPAD_CODE_ERR_PARAM_ERROR);
        }

        // Rebuilds keyCoords as a side effect, so the list the next task receives matches the
        // layout sent here.
        String coordStr = getAllBtnCoordStr(obtainButtonIndexs(pinLens));
        if (!StringUtil.isEmpty(coordStr)) {
            try {
                Log.i(TAG, "touchScreenPinpad=" + coordStr);
                // Sends the 13 button records; the reply is a string of records in the same
                // format, now carrying the digit drawn on each button.
                byte[] pinCoord = Ped.getInstance().touchScreenPinpad((byte) 1, keyNum, coordStr.getBytes());

                // Any parse error, such as too few matched digits, lands in the catch below and
                // comes out as PINPAD_CODE_ERR_OTHER.
                keyCoord = parseRandomKeyBoard(new String(pinCoord));
                if (keyCoord == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new PINPADException(PINPADException.PINPAD_CODE_ERR_OTHER);
            }
        } else {
            throw new NullPointerException();
        }
        return keyCoord;
    }

    /**
     * Turns byte pairs into ints, for example {0x01, 0x2C, 0x00, 0x50} gives {300, 80}. An odd
     * length throws, because the last high byte has no low byte to read.
     */
    private int[] obtainButtonIndexs(byte[] pinLens) {
        int[] buttonIndexs = new int[(pinLens.length / 2)];
        for (int i = 0; i < pinLens.length; i++) {
            /*每两个字节组成一个大端16位数值*/
            int high = (pinLens[i] & 0xff) << 8;
            // i moves twice per pass, so each pass takes one high byte and one low byte.
            i++;
            int value = high | (pinLens[i] & 0xff);

            // i is odd at this point, so i / 2 is the pair number: i = 1 gives 0, i = 3 gives 1.
            if ((i / 2) < buttonIndexs.length) {
                buttonIndexs[i / 2] = value;
            }
        }
        return buttonIndexs;
    }

    /*获取所有的按钮坐标 - 按13个按钮算*/
    private String getAllBtnCoordStr(int[] buttonIndexs) {
        // Slots 0, 1, 2, 4, 5, 6, 8, 9, 10 and 12 become digit keys, 7 becomes delete, 14 OK and 3
        // cancel; slots 11 and 13 are not used. Records are joined with "-", with a trailing "-"
        // at the end.
        StringBuffer sb = new StringBuffer();
        // Cleared first so keyCoords holds exactly the 13 records below, in the same order as the
        // string.
        keyCoords.clear();
        String temp = null;
        temp = getBtnCoordString(TAG_NUM, buttonIndexs, 0);
        addKeyCoordToList(temp);
        sb.append(temp + SEPARATOR_HORIZONTAL_LINE);

        temp = getBtnCoordString(TAG_NUM, buttonIndexs, 1);//1
        addKeyCoordToList(temp);
        sb.append(temp + SEPARATOR_HORIZONTAL_LINE);

        temp = getBtnCoordString(TAG_NUM, buttonIndexs, 2);//2
        addKeyCoordToList(temp);
        sb.append(temp + SEPARATOR_HORIZONTAL_LINE);

        temp = getBtnCoordString(TAG_NUM, buttonIndexs, 4);//4
        addKeyCoordToList(temp);
        sb.append(temp + SEPARATOR_HORIZONTAL_LINE);

        temp = getBtnCoordString(TAG_NUM, buttonIndexs, 5);//5
        addKeyCoordToList(temp);
        sb.append(temp + SEPARATOR_HORIZONTAL_LINE);

        temp = getBtnCoordString(TAG_NUM, buttonIndexs, 6);//6
        addKeyCoordToList(temp);
        sb.append(temp + SEPARATOR_HORIZONTAL_LINE);

        temp = getBtnCoordString(TAG_NUM, buttonIndexs, 8);//8
        addKeyCoordToList(temp);
        sb.append(temp + SEPARATOR_HORIZONTAL_LINE);

        temp = getBtnCoordString(TAG_NUM, buttonIndexs, 9);//9
        addKeyCoordToList(temp);
        sb.append(temp + SEPARATOR_HORIZONTAL_LINE);

        temp = getBtnCoordString(TAG_NUM, buttonIndexs, 10);//10
        addKeyCoordToList(temp);
        sb.append(temp + SEPARATOR_HORIZONTAL_LINE);


        temp = getBtnCoordString(TAG_NUM, buttonIndexs, 12);//12
        addKeyCoordToList(temp);
        sb.append(temp + SEPARATOR_HORIZONTAL_LINE);

        //DEL
        temp = getBtnCoordString(TAG_DEL, buttonIndexs, 7);//delete keyIndex
        addKeyCoordToList(temp);
        sb.append(temp + SEPARATOR_HORIZONTAL_LINE);

        //OK
        temp = getBtnCoordString(TAG_CONF, buttonIndexs, 14);//ok keyIndex
        addKeyCoordToList(temp);
        sb.append(temp + SEPARATOR_HORIZONTAL_LINE);

        //CANCEL
        temp = getBtnCoordString(TAG_CANCEL, buttonIndexs, 3);
        addKeyCoordToList(temp);
        sb.append(temp + SEPARATOR_HORIZONTAL_LINE);

        return sb.toString();
    }

    /*添加按钮坐标到集合中*/
    private void addKeyCoordToList(String temp) {
        keyCoords.add(new KeyCoord(temp));
    }

    /**
     * Builds one record such as "N|Z|10|20|110|90"; the second field is always TAG_DEF, since the
     * digit is not known until the secure module replies.
     */
    private String getBtnCoordString(String keyName, int[] buttonIndex, int
            btnIndex) {
        Log.i(TAG, "getBtnCoordString: " + getBtnCoordinate(buttonIndex, btnIndex));
        return keyName + SEPARATOR_VERTICAL_LINE + TAG_DEF
                + SEPARATOR_VERTICAL_LINE + getBtnCoordinate(buttonIndex, btnIndex);
    }

    /*获取四个坐标*/
    private String getBtnCoordinate(int[] buttonIndex, int btnIndex) {
        // Slot k takes values 4k to 4k+3, so slot 3 reads indices 12 to 15 and slot 14 reads 56 to
        // 59.
        return buttonIndex[btnIndex * 4] + SEPARATOR_VERTICAL_LINE +
                buttonIndex[btnIndex * 4 + 1] + SEPARATOR_VERTICAL_LINE + buttonIndex[btnIndex * 4 + 2] +
                SEPARATOR_VERTICAL_LINE + buttonIndex[btnIndex * 4 + 3];
    }

    /*Index - coord(x,y,x1,y1),根据坐标赋索引*/
    private byte[] parseRandomKeyBoard(String coords) {
        // Each reply record is "tag|digit|x|y|x1|y1". A record is matched to keyCoords by exact
        // string equality of its four coordinates, and only digit records count, so pinKeyboards
        // lists the digits in reply order. Values of 11 are then inserted and 0x30 is added to
        // each, so the result is 13 ASCII bytes.
        Log.d(TAG, "parseRandomKeyBoard");
        byte[] keyIndexs = new byte[13];

        List<Integer> pinKeyboards = new ArrayList<Integer>();
        String[] coord = null;
        String[] tempCoords = null;
        // split drops trailing empty strings, so the trailing "-" adds no empty record; each
        // record still needs six fields, or the indexing below throws.
        coord = coords.split(SEPARATOR_HORIZONTAL_LINE);
        Log.i(TAG, "coord nums:" + coord.length);
        for (int i = 0; i < coord.length; i++) {
            tempCoords = coord[i].split(SEPARATOR_VERTICAL_LINE_DE);
            // The inner loop stops only on a digit match, so a record whose coordinates match but
            // whose tag is not "N" keeps scanning.
            for (int pos = 0; pos < keyCoords.size(); pos++) {
                KeyCoord keyCoord = keyCoords.get(pos);
                if (keyCoord.getStartX().equals(tempCoords[2])
                        && keyCoord.getStartY().equals(tempCoords[3])
                        && keyCoord.getEndX().equals(tempCoords[4])
                        && keyCoord.getEndY().equals(tempCoords[5])) {

                    if (TAG_NUM.equals(tempCoords[0])) {
                        pinKeyboards.add(Integer.parseInt(tempCoords[1]));
                        keyCoords.get(pos).setKeyIndex((byte)Integer.parseInt(tempCoords[1]));
                        Log.d(TAG, "coord matched");
                        break;
                    }
                }
            }
        }

        // The three inserts need at least 3 and then at least 10 digits to reach 13 entries. For
        // digits 1 to 9 then 0 the list becomes 1,2,3,11,4,5,6,11,7,8,9,11,0.
        pinKeyboards.add(3, 11);
        pinKeyboards.add(7, 11);
        pinKeyboards.add(11, 11);


        // Adding 0x30 maps digits to their ASCII codes, so 0 to 9 become 0x30 to 0x39 and each
        // inserted 11 becomes 0x3B. Fewer than 10 matched digits make get(i) throw; any digits
        // past 10 are ignored.
        for (int i = 0; i < keyIndexs.length; i++) {
            keyIndexs[i] = (byte) (pinKeyboards.get(i) + 0x30);
        }

        Log.i(TAG, "return coords");
        return keyIndexs;
    }

    /**
     * Coordinates of one button, stored as the decimal strings they were built from, so the
     * matching in parseRandomKeyBoard compares text, not numbers.
     */
    @Deprecated
    class KeyCoord {
        private String startX;
        private String startY;
        private String endX;
        private String endY;
        /**
         * Stays 0 until parseRandomKeyBoard finds this button among the digit records.
         */
        private byte keyIndex = 0;

        /**
         * Fields 2 to 5 of a record built by getBtnCoordString; a record with fewer than six
         * fields throws.
         */
        public KeyCoord(String coord) {
            String[] coords = coord.split(SEPARATOR_VERTICAL_LINE_DE);
            startX = coords[2];
            startY = coords[3];
            endX = coords[4];
            endY = coords[5];
        }


        public String getStartX() {
            return startX;
        }

        public void setStartX(String startX) {
            this.startX = startX;
        }

        public String getStartY() {
            return startY;
        }

        public void setStartY(String startY) {
            this.startY = startY;
        }

        public String getEndX() {
            return endX;
        }

        public void setEndX(String endX) {
            this.endX = endX;
        }

        public String getEndY() {
            return endY;
        }

        public void setEndY(String endY) {
            this.endY = endY;
        }

        public void setKeyIndex(byte keyIndex) {
            this.keyIndex = keyIndex;
        }

        public byte getKeyIndex() {
            return keyIndex;
        }
    }

    /**
     * Stores the count under "KeyLength" and each entry under "Length0", "Length1" and so on;
     * commit writes synchronously before returning.
     */
    @Deprecated
    public void setPinLength(byte[] pinLength) {
        final SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt("KeyLength", pinLength.length);
        for (int i = 0; i < pinLength.length; i++) {
            edit.putInt("Length" + i, pinLength[i]);
        }
        edit.commit();
    }

    /**
     * Reverses setPinLength: a missing count gives null, and a missing entry reads as -1.
     */
    private byte[] getPinLength() {
        if (mPreferences != null) {
            int len = mPreferences.getInt("KeyLength", -1);
            if (len == -1) {
                return null;
            }
            byte[] pinLength = new byte[len];
            for (int i = 0; i < len; i++) {
                pinLength[i] = (byte) mPreferences.getInt("Length" + i, -1);
            }

            return pinLength;
        } else {
            return null;
        }
    }

    /**
     * Opening starts the screen watcher, saves the status bar state, then turns on the status bar,
     * home key and K21 touch flags; closing releases the touch screen, stops the watcher, restores
     * the saved status bar state and turns the other two flags off.
     */
    @Deprecated
    public static void setTouchPinModel(Context context, boolean openOrClose) {
        Log.d(TAG, "setTouchPinModel(" + openOrClose + ")");
        SoSDKManager sosdkService = (SoSDKManager) context
                .getSystemService("SoSDKService");
        try {
            if (!openOrClose) { // false
                Ped.getInstance().releaseTouchScreen();
                // Uses the current isSleepUseBroadcast, so it must have the same value as when the
                // session was opened, or the wrong watcher is stopped.
                if (isSleepUseBroadcast) {
                    context.unregisterReceiver(mPowerReceiver);
                } else {
                    if (null != mPowerThread) {
                        // The flag ends the loop, and the interrupt cuts short its 320 ms sleep so
                        // the thread sees the flag sooner.
                        mPowerThread.stopped = true;
                        mPowerThread.interrupt();
                        mPowerThread = null;
                    }
                }
            } else { // true
                // 注册监听屏幕挂起
                if (isSleepUseBroadcast) {
                    context.registerReceiver(mPowerReceiver, getFilter());
                } else {
                    // A new thread is started only when none exists, so repeated opens do not
                    // stack pollers.
                    if (null == mPowerThread) {
                        mPowerThread = new PowerThread();
                        mPowerThread.start();
                    }
                }
            }

            // The saved state must be read before setStatusbarState(true) below, or the value
            // restored on close would be the session's own.
            if (openOrClose) {
                getStatusBarState();//保存当前状态栏状态
            }

            // 打开时设为true, 关闭时恢复之前保存的状态栏状态
            sosdkService.setStatusbarState(openOrClose ? openOrClose : mStatusBarState);
            // An exception from an earlier call in the try skips these settings for the rest of
            // this call.
            sosdkService.setKeyHomeState(openOrClose);
            // 设置K21是否使用TP
            sosdkService.setK21UsingTP(openOrClose);

            sosdkService = null;
        } catch (RemoteException e) {
            e.printStackTrace();
            sosdkService = null;
        } catch (SDKException e) {
            e.printStackTrace();
            sosdkService = null;
        }
    }

    private static PowerManager.WakeLock mWakeLock = null;

    /**
     * Holds the screen awake through a wake lock kept in mWakeLock; releaseScreenLock below undoes
     * it.
     */
    @SuppressWarnings("deprecation")
    private static void unlockSystemScreen() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        int lockMode = 26;
        mWakeLock = pm.newWakeLock(lockMode, "DPA");
        mWakeLock.acquire();
    }

    private static void releaseScreenLock() {
        // Releases only a lock that is still held, so a second call does nothing.
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }


    private static void getStatusBarState() {
        SoSDKManager sosdkService = (SoSDKManager) mContext
                .getSystemService("SoSDKService");

        try {
            // On RemoteException the value saved by an earlier call stays in place.
            mStatusBarState = sosdkService.getStatusbarState();
            Log.d(TAG, "status bar state=" + mStatusBarState);
            sosdkService = null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    private boolean comparePinLength(byte[] a, byte[] b) {
        boolean bRet = true;

        // Null on either side counts as different; otherwise the arrays must have equal length and
        // equal bytes at each position.
        if (a == null || b == null) {
            bRet = false;
            return bRet;
        }

        if (a.length != b.length) {
            bRet = false;
        } else {
            int len = a.length;
            for (int i = 0; i < len; i++) {
                if (a[i] != b[i]) {
                    bRet = false;
                    break;
                }
            }
        }

        return bRet;
    }

    private String showLength(byte[] data) {
        // Log text only, for example {4, 6} gives "4 6 " with a trailing space.
        String result = "";
        for (int i = 0; i < data.length; i++) {
            result += data[i] + " ";
        }
        return result;
    }

    /**
     * @param k21UsingTP : True: K21 using Touch Screen; False: K21 using LCD
     */

    private static void switchTouchScreen(boolean k21UsingTP) {
        // Sets the K21 touch flag first, waits 100 ms, then switches the touch interrupt (0 when
        // the K21 takes the panel, 1 otherwise) and tells the task to stop status polling when the
        // panel is given up. The sleep blocks, so the callers run this on worker threads.
        Log.d(TAG, "switchTouchScreen: isK21Screen=" + k21UsingTP);
        try {
            setK21UsingTP(k21UsingTP);
            // 延时100ms后再切换
            Thread.sleep(100);
            Ped.getInstance().switchInterruptTouchScreen(
                    k21UsingTP ? 0 : 1);

            if (null != mTask) {
                mTask.setStopGetStatus(!k21UsingTP);
            }

        } catch (SDKException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The current state is read only for the log line; the new value is written regardless of it.
     */
    private static void setK21UsingTP(boolean k21UsingTP) {
        SoSDKManager sosdkService = (SoSDKManager) mContext
                .getSystemService("SoSDKService");

        try {
            boolean state = sosdkService.getK21UsingTPState();
            Log.d(TAG, "setK21UsingTP: isK21Screen=" + k21UsingTP
                    + " state=" + state);
            sosdkService.setK21UsingTP(k21UsingTP);
            sosdkService = null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private static boolean isSupportProcFile = true;

    /**
     * @return TRUE: Prepare by TP
     */
    @Deprecated
    public static boolean getScreenPrepareStatus() {
        String data = "";

        FileReader fr = null;
        char[] buffer = new char[512];
        final String GT1X_DEBUG_PATH = "/proc/gt1x_debug";
        final String SERCH_PREFIX = "EvretecTpState=";
        try {
            fr = new FileReader(GT1X_DEBUG_PATH);
            // Each chunk is searched on its own, and the loop leaves only through one of the
            // returns.
            while (true) {
                int len = fr.read(buffer);
                if (len != -1) {
                    data = new String(buffer, 0, len);
                    if (data.contains(SERCH_PREFIX)) {
                        int posStart = data.indexOf(SERCH_PREFIX)
                                + SERCH_PREFIX.length();
                        String state = data.substring(posStart, posStart + 1);
                        Log.d(TAG, "getScreenStatus: state={" + state + "}");
                        fr.close();
                        fr = null;
                        buffer = null;
                        if (state.equalsIgnoreCase("0")) {
                            return true;
                        } else {
                            return false;
                        }

                    }
                } else {
                    // Reaching the end of the file without the marker also sets isSupportProcFile
                    // to false.
                    Log.e(TAG, "getScreenPrepareStatus: unsupport proc gt1x_debug, use PowerManager.isScreenOn");
                    PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                    fr.close();
                    fr = null;
                    buffer = null;
                    isSupportProcFile = false;
                    return pm.isScreenOn();
                }
            }
        } catch (IOException e) {
            // Whatever happens while closing the reader, the finally block below returns
            // isScreenOn.
            Log.e(TAG,
                    "getScreenPrepareStatus: get state error, use PowerManager.isScreenOn");
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            try {
                fr.close();
                fr = null;
                buffer = null;
                return pm.isScreenOn();
            } catch (IOException e1) {
                e1.printStackTrace();
                return pm.isScreenOn();
            } finally {
                return pm.isScreenOn();
            }
        }
    }


    private static PowerThread mPowerThread = null;

    /**
     * Polls every 320 ms. screenOff marks that a screen-off has been handled, and screenOn marks
     * that the panel has been given back, so each transition is acted on once, not on every poll.
     */
    private static class PowerThread extends Thread {
        private boolean screenOn = true;//表示上一次屏亮的情况
        private boolean screenOff = false;//屏灭
        private boolean stopped = false;

        @Override
        public void run() {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            int cnt = 0;
            // stopped is checked again between steps so that a close in setTouchPinModel ends the
            // loop without a full extra pass.
            while (!stopped) {
                boolean isScreenOn = pm.isScreenOn();//獲取實際當前屏亮情況
                Log.d(TAG, "run: isScreenOn=" + isScreenOn);
                // Runs once per screen-off, because screenOff stays true until two ready polls
                // have passed after the screen comes back on.
                if (!isScreenOn && !screenOff) {
                    screenOff = true;
                    screenOn = false;
                    switchTouchScreen(false);
                    cnt = 0;
                }

                if (stopped)
                    return;

                // While the screen is on but the panel has not yet been handed back, each poll
                // sets the K21 flag again and checks whether the panel is ready.
                if (isScreenOn && !screenOn) {
                    boolean screenPrepareStatus = getScreenPrepareStatus();

                    Log.d(TAG, "run: getScreenStat=" + screenPrepareStatus);

                    // 让K21使用TP
                    setK21UsingTP(true);
                    // Each ready poll calls switchTouchScreen(true), so it is sent twice in all;
                    // on the second, cnt reaches 2 and the thread returns to its on state. Ready
                    // polls need not be in a row, since cnt is reset only at screen-off.
                    if (screenPrepareStatus) {
                        Log.e(TAG, "run: cnt=" + cnt);
                        if (cnt++ >= 0) {

                            switchTouchScreen(true);
                            if (cnt == 2) {
                                cnt = 0;
                                screenOn = true;
                                screenOff = false;
                            }
                        }
                    }
                }

                Log.e(TAG, "run: isScreenOn=" + screenOn + " isScreenOff=" + screenOff);

                if (stopped)
                    return;

                try {
                    // An interrupt during this sleep is only logged; the loop then checks stopped
                    // again.
                    Thread.sleep(320);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static IntentFilter getFilter() {
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_SCREEN_OFF);
        intent.addAction(Intent.ACTION_SCREEN_ON);
        return intent;
    }


    /**
     * onReceive runs on the main thread, so each screen event starts its own thread for
     * switchTouchScreen, which sleeps and polls.
     */
    private static BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action=" + action);
            // Screen-off gives the panel away at once; screen-on waits until the proc file reports
            // the panel ready.
            if (action == Intent.ACTION_SCREEN_OFF) {
                Log.e(TAG, "onReceive: screen off");
                // 切换K21和TP
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        switchTouchScreen(false);
                    }
                }).start();
            } else if (action == Intent.ACTION_SCREEN_ON) {
                Log.e(TAG, "onReceive: screen on");
                // 切换K21和TP
                new Thread(new Runnable() {
                    // Counts ready polls; the thread ends after the second one, having sent
                    // switchTouchScreen(true) twice, and keeps polling every 280 ms until then.
                    private int counter = 0;

                    @Override
                    public void run() {
                        // 让K21使用TP
                        setK21UsingTP(true);

                        while (true) {
                            boolean screenPrepareStatus = getScreenPrepareStatus();
                            Log.d(TAG, "run: getScreenStat=" + screenPrepareStatus);

                            if (screenPrepareStatus && counter++ >= 0) {
                                switchTouchScreen(true);
                                if (counter == 2) {
                                    return;
                                }
                            }

                            try {
                                Thread.sleep(280);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }
    };

    /**
     * Writes the static field, so the choice applies to every later reader of isNeedBeep.
     */
    public void setNeedBeep(boolean needBeep) {
        this.needBeep = needBeep;
    }

    /**
     * Exposes the shared beep flag to code in the same package and to subclasses.
     */
    protected static boolean isNeedBeep() {
        return needBeep;
    }
}
