/*
 * Wraps a native EMV level-2 kernel (EmvApi) behind one process-wide instance: getInstance creates
 * the kernel bound to IccDriverCallback, and init must return 0 before most calls do anything
 * beyond returning ERROR_UNINITIALIZED, null or nothing. AID and CAPK loaders push entries into
 * the kernel and re-run init after a bulk load succeeds. A transaction starts through one of two
 * public startProcess overloads that share processParam and end in startProcess(int). In async
 * mode the kernel runs on a ProcessThread, and AsyncCallbackBridge turns each kernel prompt into a
 * handler-based call that blocks the kernel thread by polling a volatile flag against a shared
 * timeout timer. In sync mode the kernel runs on the caller's thread, SyncCallbackBridge forwards
 * prompts unchanged, and a kernel result of 3 triggers the online step before the result is
 * reported.
 */
package com.evretec.smartposapi.emv2;

import android.content.Context;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emv.emvl2.ICCardLog;
import com.evretec.smartposapi.emv.emvl2.TwiceAuthorResult;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.CommonUtil;
import com.evretec.utils.DateUtil;
import com.evretec.utils.HexUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import evretec.middleware.emvl2lib.EmvAid;
import evretec.middleware.emvl2lib.EmvAidCandidate;
import evretec.middleware.emvl2lib.EmvApi;
import evretec.middleware.emvl2lib.EmvCallback;
import evretec.middleware.emvl2lib.EmvCallbackGetPinResult;
import evretec.middleware.emvl2lib.EmvCapk;
import evretec.middleware.emvl2lib.EmvCardBlkData;
import evretec.middleware.emvl2lib.EmvDriverCallback;
import evretec.middleware.emvl2lib.EmvRiskManageResult;
import evretec.middleware.emvl2lib.EmvStartProcessParam;
import evretec.middleware.emvl2lib.EmvTermConfig;
import evretec.middleware.emvl2lib.emvl2convert.AidParamConvert;
import evretec.middleware.emvl2lib.emvl2convert.AidParamPacket;
import evretec.middleware.emvl2lib.emvl2convert.CapkConvert;
import evretec.middleware.emvl2lib.emvl2convert.CapkPacket;
import evretec.middleware.tlv.Tlv;

public class EmvL2
{
	private static final String TAG = "EmvL2";

	/**
	 * Static kernel handle created once, together with the singleton, with IccDriverCallback as
	 * its card driver, so every card power and APDU request the kernel makes goes through that
	 * driver.
	 */
	private static EmvApi mEmvApi = null;
	private static Context mContext = null;
	private ProcessThread mProcessThread = null;
    /**
     * Set only when mEmvApi.init returns 0, by init() or by the re-init at the end of a bulk load;
     * a failing init call does not clear it. getInstance resets it to false only at the moment it
     * creates the singleton.
     */
    private static boolean init = false;

    /**
     * Overwritten on each getInstance call, even after the singleton exists, and read by every
     * init(), so the last name passed in is the one the kernel is initialized with.
     */
    private static String mPackageName = null;
	/**
	 * Callback of the sync mode; SyncCallbackBridge forwards kernel prompts to it and
	 * startProcess(int) reports the final result to it.
	 */
	private SyncEmvCallback mSyncEmvCallback = null;
	/**
	 * Callback of the async mode; AsyncCallbackBridge passes prompts to it with handlers, and
	 * startProcess(int) on the ProcessThread reports the final result to it.
	 */
	private AsyncEmvCallback mAsyncEmvCallback = null;
	/**
	 * Fresh bridge per async start, registered with the kernel through setCallback before the
	 * transaction thread starts.
	 */
	private AsyncCallbackBridge mInserAsyncEmvCallback = null;
	private SyncCallbackBridge mInserSyncEmvCallback = null;

    private static EmvL2 self = null;
    
    /**
     * Returned by the int-returning wrappers and passed to processResult when init has not
     * succeeded.
     */
    public static final int ERROR_UNINITIALIZED = -33;

    /**
     * Default, in seconds, of each per-prompt timeout field further down; the async getPin wait
     * arms no timer at all.
     */
    public static final int GETPIN_TIMEOUT = 60;
    
    /**
     * These handler interfaces are handed to AsyncEmvCallback by AsyncCallbackBridge; calling one
     * stores its argument in a field and then sets the step flag the blocked kernel thread is
     * polling.
     */
    public interface GetPinHandler
    {
        void onGetPin(int pinResult, byte[] pinDataOut);
    }

    public interface PanConfirmHandler
    {
        void onPanConfirm(int result);
    }

    public interface AidSelectHandler
    {
        void onAidSelect(int selectedIndex);
    }

    public interface TermRiskManageHandler
    {
        /**
         * signal becomes the amount and panBlack the second value of the EmvRiskManageResult
         * returned to the kernel.
         */
        void onTermRiskManager(long signal ,int panBlack);
    }

    public interface IssuerReferenceHandler
    {
        void onIssuerReference(int result);
    }

    public interface AccountTypeSelectHandler
    {
        void onAccountType(int accountType);
    }

    public interface CertConfirmHandler
    {
        void onCertConfirm(int result);
    }

    public interface LcdMsgHandler
    {
        void onLcdMsg(int result);
    }

    public interface ConfirmEcHandler
    {
        void onConfirmEc(int result);
    }

    public interface ConfirmTransTypeHandler
    {
        /**
         * The value passed here replaces the transaction type the kernel proposed.
         */
        void onConfirmTransType(int transType);
    }
    
    private EmvL2()
    {
    }

    /**
     * Context and package name are assigned before the null check, so they change on each call;
     * the instance, the kernel and the init reset happen only on the first call, under the class
     * lock with a second null check.
     */
    public static EmvL2 getInstance(Context context, String packageName)
    {
    	mContext = context;
    	mPackageName = packageName;

        if (self == null)
        {
            synchronized (EmvL2.class)
            {
                if (self == null)
                {
                    self = new EmvL2();
                    init = false;
                    mEmvApi = new EmvApi(new IccDriverCallback());
                }
            }
        }
        return self;
    }

	/**
	 * Returns the kernel's init result unchanged, 0 meaning success; bulk loaders call it again
	 * after adding entries, so a loader's return value is this init result.
	 */
	public int init()
	{
		Log.d(TAG, "init");
        
		int result = mEmvApi.init(StringUtil.str2bytesGBK(mPackageName));
		if (result == 0)
		{
		    init = true;
		}
		return result;
	}

	public int clearAids()
	{
		Log.d(TAG, "clearAids()");
        
		if (!init)
		{
			return ERROR_UNINITIALIZED;
		}
		return mEmvApi.clearAids();
	}

	/**
	 * Each string is converted by AidParamConvert and added in order, stopping at the first
	 * nonzero result; entries added before it stay in the kernel. Example: for three AIDs where
	 * the second returns r, the first stays loaded, the third is never tried and r is returned
	 * without re-init. An empty array leaves result at -1 and returns -1; null returns -2.
	 */
	public int addAids(String[] aids)
	{
		Log.d(TAG, "addAids(String[] aids)");
        // Logging runs before the init check, so input is logged even when the call is then
        // refused.
        if (aids != null)
        {
            Log.d(TAG, "aids.length:" + aids.length + "  aids:" + Arrays.toString(aids));
        }
		if (!init)
		{
			return ERROR_UNINITIALIZED;
		}
		if (null == aids)
		{
			return -2;
		}
		int result = -1;
		EmvAid data = null;
		
		for (int i = 0; i < aids.length; i++)
		{
		    data = new AidParamConvert(aids[i]).getData();
		    result = getEmvApi().addAid(data);
		    if (result != 0)
		    {
		        break;
		    }
		}
		
		// Only a fully successful load re-initializes the kernel, and the caller then gets init's
		// result, not the last addAid result.
		if (result == 0)
		{
		    return init();
		}
		
		return result;
	}

    /**
     * Same stop-at-first-failure and re-init rule as the String overload, with entries passed to
     * the kernel as given; an empty array returns -1.
     */
    public int addAids(EmvAid[] aids)
    {
        Log.d(TAG, "addAids(EmvAid[] aids)");
        
        if (!init)
        {
            return ERROR_UNINITIALIZED;
        }
        if (null == aids)
        {
            return -2;
        }
        int result = -1;
        for (int i = 0; i < aids.length; i++)
        {
        	result = getEmvApi().addAid(aids[i]);
        	if (result != 0)
        	{
        		break;
        	}
        }
        if (result == 0)
        {
            return init();
        }
        return result;
    }
    
    /**
     * Adds one entry without re-running init, unlike the array overloads.
     */
    public int addAid(EmvAid aid)
    {
        Log.d(TAG, "addAid(EmvAid aid)");
        
        if (!init)
        {
            return ERROR_UNINITIALIZED;
        }
        if (null == aid)
        {
            return -2;
        }

        return getEmvApi().addAid(aid);
    }
    
    /**
     * Each string is trimmed and converted by CapkConvert; a null conversion skips addCapk and
     * leaves result as it was. Example: for ["a", "b"] where "a" adds with 0 and "b" converts to
     * null, result stays 0, the loop goes on and init runs; if the first entry converts to null,
     * result is still -1, the loop stops and -1 is returned.
     */
    public int addCapks(String[] capks)
	{
    	Log.d(TAG, "addCapks(String[] capks)");
        if (capks != null)
        {
            Log.d(TAG, "capks.length:" + capks.length + "  aids:" + Arrays.toString(capks));
        }
		if (!init)
		{
			return ERROR_UNINITIALIZED;
		}
		if (null == capks)
		{
			return -2;
		}
		int result = -1;
        EmvCapk data = null;
		for (int i = 0; i < capks.length; i++)
		{
		    data = new CapkConvert(capks[i].trim()).getCapk();
            if (data != null)
            {
                Log.d(TAG, "EmvCapk :" + data.toString());
                result = getEmvApi().addCapk(data);
            }
		    if (result != 0)
		    {
		        break;
		    }
		}
		if (result == 0)
		{
		    return init();
		}
		return result;
	}

    /**
     * Same stop-at-first-failure and re-init rule as the AID array loaders; an empty array returns
     * -1.
     */
    public int addCapks(EmvCapk[] capks)
    {
        Log.d(TAG, "addCapks(EmvCapk[] capks)");
        
        if (!init)
        {
            return ERROR_UNINITIALIZED;
        }
        if (null == capks)
        {
            return -2;
        }
        int result = -1;
        for (int i = 0; i < capks.length; i++)
        {
        	result = getEmvApi().addCapk(capks[i]);
        	if (result != 0)
        	{
        		break;
        	}
        }
        if (result == 0)
        {
            return init();
        }
        return result;
    }
    
    /**
     * Adds one key without re-running init.
     */
    public int addCapk(EmvCapk capk)
    {
        Log.d(TAG, "addCapk(EmvCapk capk)");
        
        if (!init)
        {
            return ERROR_UNINITIALIZED;
        }
        if (null == capk)
        {
            return -2;
        }
        return getEmvApi().addCapk(capk);
    }
    
    public EmvApi getEmvApi()
    {
        return mEmvApi;
    }

    public int clearCapks()
    {
        Log.d(TAG, "clearCapks()");
        
        if (!init)
        {
            return ERROR_UNINITIALIZED;
        }
        return mEmvApi.clearCapk();
    }

    /**
     * With init false and a callback given, the failure is reported through processResult on the
     * caller's thread and nothing starts. A null callback ends in a RuntimeException.
     */
    public void startProcess(EmvStartProcessParam processParam, AsyncEmvCallback slEmvCallback)
    {
        Log.d(TAG, "startProcess(EmvStartProcessParam processParam, AsyncEmvCallback slEmvCallback) 异步");
        
        if (!init && slEmvCallback != null)
        {
        	slEmvCallback.processResult(ERROR_UNINITIALIZED);
            return;
        }

        mAsyncEmvCallback = slEmvCallback;
        mInserAsyncEmvCallback = new AsyncCallbackBridge();
        getEmvApi().setCallback(mInserAsyncEmvCallback);
        if (null == slEmvCallback)
        {
            throw new RuntimeException(" SLEmvCallback 回调不能为空");
        }
        // A previous transaction thread is not joined; the kernel is reset with restProcess and
        // the reference dropped before a new thread is started.
        if (null != mProcessThread)
        {
            mEmvApi.restProcess();
            mProcessThread = null;
        }
        // processParam is shared with startProcess(int), which reads it on the new thread, so it
        // must be set before start().
        this.processParam = processParam;
        mProcessThread = new ProcessThread();
        mProcessThread.start();
    }
    
    /**
     * Runs the whole transaction on the caller's thread, which blocks until the kernel finishes
     * and processResult has been called.
     */
    public void startProcess(EmvStartProcessParam processParam, SyncEmvCallback syncEmvCallback)
    {
    	 Log.d(TAG, "startProcess(EmvStartProcessParam processParam, SyncEmvCallback syncEmvCallback) 同步");

    	 if (!init && syncEmvCallback != null)
         {
    		 syncEmvCallback.processResult(ERROR_UNINITIALIZED);
             return;
         }
    	 
         mSyncEmvCallback = syncEmvCallback;
         mInserSyncEmvCallback = new SyncCallbackBridge();
         getEmvApi().setCallback(mInserSyncEmvCallback);
         if (null == syncEmvCallback)
         {
             throw new RuntimeException(" SLEmvCallback 回调不能为空");
         }
         if (null != mProcessThread)
         {
             mEmvApi.restProcess();
             mProcessThread = null;
         }

    	 this.processParam = processParam;
    	 // Calls the private startProcess(int) directly, so kernel prompts arrive on this same
    	 // thread through SyncCallbackBridge.
    	 startProcess(SYNC_TYPE_SYNC);
    }
    
	/**
	 * Checks only that the kernel exists, not init, and is also what the start methods call to
	 * drop a running transaction.
	 */
	public void resetProcess()
	{
		Log.d(TAG, "resetProcess");
        
		if (null != mEmvApi)
		{
			mEmvApi.restProcess();
		}
	}

    /**
     * The input is parsed as TLV and the value of its DF35 element is taken as a list of tags,
     * which is read from the kernel (type 1 in getTag). Example: a DF35 value holding tags 9F02
     * and 9F03 yields the kernel data for those two tags.
     */
    public byte[] getTLVData(byte[] tag)
    {
    	Log.d(TAG, "getTLVData(byte[] tlv)");
    	if (tag != null)
            {
                Log.d(TAG, "tlv:" + StringUtil.byte2HexStr(tag));
            }
    	if (!init)
        {
            return null;
        }
        Map<String, String> map = TlvUtil.tlvToMap(tag);
        Log.d(TAG, "DF35:" + map.get("DF35"));
    	return getTag(StringUtil.hexStr2Bytes(map.get("DF35")), 1);
    }

    /**
     * tlv holds tags only, as parsed by Tlv.getAllTag. With isFromIcc 0 each tag is read from the
     * card one call at a time and the replies are appended, starting from null; any other value
     * reads all tags from the kernel in one getKernelData call with 1024 as the size argument.
     */
    public byte[] getTag(byte[] tlv , int isFromIcc)
	{
		Log.d(TAG, "getTag(byte[] tag, int type)");
        if (tlv != null)
        {
            Log.d(TAG, "tag:" + StringUtil.byte2HexStr(tlv)
                + "  type:" + isFromIcc);
        }
        if (!init)
        {
            return null;
        }

		if (null == tlv)
		{
			return null;
		}
		byte[] result = null;
		List<Integer> list = Tlv.getAllTag(tlv);

		if (isFromIcc == 0)
		{
			for (int i = 0; i < list.size(); i++)
			{
				result = ByteUtil.append(result, mEmvApi.getDataFromIcc(list.get(i)));
			}
		}
		else
		{
			// getKernelData takes a primitive int array, so the parsed tag list is unboxed into
			// one.
			int[] arry = new int[list.size()];
			for (int i = 0; i < list.size(); i++)
			{
				arry[i] = list.get(i);
			}
			result = mEmvApi.getKernelData(arry, 1024);
		}
		return result;
	}

	/**
	 * Each AID the kernel reports is packed with AidParamPacket; null entries are skipped, so the
	 * list can be shorter than getAidsNum, and a count of zero or less gives null rather than an
	 * empty list.
	 */
	public List<byte[]> getAids()
	{
		Log.d(TAG, "getAids()");
        
        if (!init)
        {
            return null;
        }

		int aidsSize = mEmvApi.getAidsNum();
		if (aidsSize > 0)
		{
			List<byte[]> list = new ArrayList<byte[]>();
			for (int i = 0; i < aidsSize; i++)
			{
				Log.i("", " i ="+i);
				EmvAid aid = mEmvApi.getAid(i);
				Log.i("", "aid ="+aid);
				if (null != aid)
				{
					list.add(new AidParamPacket(aid).packet());
				}
			}
			return list;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Same rules as getAids, with CapkPacket packing each key.
	 */
	public List<byte[]> getCapks()
	{
		Log.d(TAG, "getCapks()");
        
        if (!init)
        {
            return null;
        }

	    int capkSize = mEmvApi.getCapksNum();
	    if (capkSize > 0)
	    {
	    	List<byte[]> list = new ArrayList<byte[]>();
			for (int i = 0; i < capkSize; i++)
			{
				EmvCapk capk = mEmvApi.getCapk(i);
				if (null != capk)
				{
					list.add(new CapkPacket(capk).packet());
				}
			}
			return list;
	    }
	    else
	    {
	    	return null;
	    }
	}
	
	/**
	 * Writes one kernel data element; value is logged only when non-null and is passed to the
	 * kernel as given.
	 */
	public int setTLV(int tag, byte[] value)
	{
		Log.d(TAG, "setTLV(int tag, byte[] value)");
        if (value != null)
        {
            Log.d(TAG, "tag:" + tag + "  value:" + StringUtil.byte2HexStr(value));
        }
        if (!init)
        {
            return ERROR_UNINITIALIZED;
        }
		return mEmvApi.setKernelData(tag, value);
	}

	/**
	 * Silently ignored until init has succeeded.
	 */
	public void setDebugFlag(byte flag)
	{
        if (!init)
        {
            return;
        }
        mEmvApi.setDebugFlag(flag);
	}

	public EmvTermConfig getTermConfig()
    {
		Log.d(TAG, "getTermConfig()");
        
        if (!init)
        {
            return null;
        }
        return mEmvApi.getTermConfig();
    }

	/**
	 * Ignored until init has succeeded; the config object is passed to the kernel as given.
	 */
	public void setTermConfig(EmvTermConfig TermConfig)
    {
		Log.d(TAG, "setTermConfig(EmvTermConfig config)");
        
        if (!init)
        {
            return;
        }
		mEmvApi.setTermConfig(TermConfig);
    }
	/**
	 * Cache filled by getIccLogNumber and read by getIccLogWithIndex; it holds only records of the
	 * type stored in logType.
	 */
	private List<byte[]> logsList = new ArrayList<byte[]>();
	/**
	 * 读取指定类型的卡片日志并缓存，遇到空数据或6A83时停止
	 * @param logType 日志类型
	 * @return 已读取的日志条数
	 */
	public int getIccLogNumber(int logType)
	{

		Log.d(TAG, "getIccLogNumber(int type)  type:" + logType);
		
		// The cache is replaced before the init check, so even a refused call empties the records
		// of an earlier read.
		logsList = new ArrayList<byte[]>();
		
		if(!init)
		{
			return ERROR_UNINITIALIZED;
		}
		// The kernel's count is an upper bound; a count of zero or less reads nothing and returns
		// 0.
		int logSize = mEmvApi.startGetIccLog(logType);
		byte[] log = null;
		for(int i = 0; i < logSize; i++)
		{
			log = mEmvApi.readIccLog(logType,i);
			Log.e(TAG, "log:" + StringUtil.byte2HexStr(log));
			if (log == null || StringUtil.byte2HexStr(log).equalsIgnoreCase("6A83"))
			{
			    break;
			}
			else
			{
			    logsList.add(log);
			}
		}
		
		// The type is recorded only on the initialized path, so index lookups for another type
		// return null.
		this.logType = logType;
		return logsList.size();
	}
	/**
	 * Type of the records now in logsList; starts at 0 with an empty cache.
	 */
	private int logType = 0;
	/**
	 * Returns null when init has not succeeded, when type differs from the last read type or when
	 * index is past the end. Example: with three cached logs, indexes 0 to 2 return records and 3
	 * fails 3 > 2 and returns null.
	 */
	public byte[] getIccLogWithIndex(int type, int index){
		Log.d(TAG, "getIccLogWithIndex(int type, int index)  type:" + type + "  index:" + index);
		
		if(!init)
			return null;
		if (logType != type)
			return null;
		if (index > (logsList.size() - 1))
			return null;
		
		return logsList.get(index);
	}
	
	/**
	 * Index lookup plus parsing; the parse sees the bytes returned by getIccLogWithIndex, null
	 * included.
	 */
	public ICCardLog getICCardMedelWithIndex(int type, int index){
		
		return parseBytesToICCardLog(getIccLogWithIndex(type, index));
	}

	/**
	 * The record is turned into hex and split into a tag-to-hex-value map; amounts go through
	 * CommonUtil.unformatAmount, while date, time, country code, currency code and counter are
	 * stored as the hex strings read.
	 */
	private ICCardLog parseBytesToICCardLog(byte[] bytes){
		ICCardLog log = new ICCardLog();
		String str = StringUtil.bytesToHexString(bytes);
		Map<String, String> map = new HashMap<String, String>();//key:tag  value:value(is hex)  
		map= TlvUtil.tlvToMap(str);
		log.setTransAmount(CommonUtil.unformatAmount(map.get("9F02")));
		log.setOtherAmount(CommonUtil.unformatAmount(map.get("9F03")));
		log.setTransDate(map.get("9A"));
		log.setTransTime(map.get("9F21"));
		log.setTermCountryCode(map.get("9F1A"));
		log.setTransCurrencyCode(map.get("5F2A"));
		log.setTransCount(map.get("9F36"));
		// Only the first byte of the 9C value is kept, as an int; without the tag the type is left
		// unset.
		String transType  = map.get("9C");
		byte[] buf = new byte[]{};
		if(transType != null){
			buf = StringUtil.hexStr2Bytes(transType);
			log.setTransTypeInt(buf[0]);
		}
		String merName;
		try {
			// Every "00" pair is removed from the 9F4E hex before it is packed and decoded as GBK.
			// An absent tag gives an empty merchant name. Only the two caught exception types leave
			// the merchant name unset; others propagate.
			String merHex = map.get("9F4E");
			merName = (merHex == null) ? "" : merHex.replace("00", "");
			if (!StringUtil.isEmpty(merName)) 
			{
				// Example: a 9F4E value 41420000 becomes 4142 and is decoded from bytes 0x41 0x42
				// as AB.
				merName = new String(HexUtil.toBCD(merName), "GBK");
				log.setMerchantName(merName);
			}
			else
			{
				log.setMerchantName("");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e){
			e.printStackTrace();
		}
		
		return log;
	}
	

	/**
	 * Builds a parameter set with zero amounts, sequence number 100, no EC or forced online, and
	 * procType 0 for channel 0 or 2 for any other channel. Date and time come from yyyyMMdd and
	 * HHmmss strings packed as hex, so 14:05:09 becomes bytes 0x14 0x05 0x09.
	 */
	public void startGetIccLogProcess(int channelType, int transTpye, SyncEmvCallback syncEmvCallback){
		
		Log.d(TAG, "startGetIccLogProcess(int channelType, int transTpye, SyncEmvCallback syncEmvCallback)");
		
		if (!init && syncEmvCallback != null)
		{
		    syncEmvCallback.processResult(ERROR_UNINITIALIZED);
            return;
		}
		
        EmvStartProcessParam emvParam = new EmvStartProcessParam();
        emvParam.mCashbackAmt = 0;
        emvParam.mChannelType = channelType;
        emvParam.mIsQpbocForceOnline = false;
        emvParam.mIsSupportEC = false;
        emvParam.mProcType = (channelType == 0)? 0 : 2;
        emvParam.mTransAmt = 0;
        emvParam.mTransDate = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("yyyyMMdd"));
		emvParam.mTransTime = StringUtil.hexStr2Bytes( DateUtil.getCurDateStr("HHmmss"));
		emvParam.mTransType = transTpye;
		emvParam.mSeqNo = 100;
		startProcess(emvParam, syncEmvCallback);	
	}

	/**
	 * Same parameters as the sync overload; the transaction then runs on a ProcessThread and
	 * reports through the async callback.
	 */
	public void startGetIccLogProcess(int channelType, int transTpye, AsyncEmvCallback slEmvCallback){
		
		Log.d(TAG, "startGetIccLogProcess(int channelType, int transTpye, SyncEmvCallback syncEmvCallback)");
		
		if (!init && slEmvCallback != null)
		{
		    slEmvCallback.processResult(ERROR_UNINITIALIZED);
            return;
		}
		
        EmvStartProcessParam emvParam = new EmvStartProcessParam();
        emvParam.mCashbackAmt = 0;
        emvParam.mChannelType = channelType;
        emvParam.mIsQpbocForceOnline = false;
        emvParam.mIsSupportEC = false;
        emvParam.mProcType = (channelType == 0)? 0 : 2;
        emvParam.mTransAmt = 0;
        emvParam.mTransDate = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("yyyyMMdd"));
		emvParam.mTransTime = StringUtil.hexStr2Bytes( DateUtil.getCurDateStr("HHmmss"));
		emvParam.mTransType = transTpye;
		emvParam.mSeqNo = 100;
		startProcess(emvParam, slEmvCallback);	
	}
	
	/**
	 * The long result carries either the kernel balance or ERROR_UNINITIALIZED widened to -33.
	 */
	public long getECBalance(boolean isDisplay)
    {
		Log.d(TAG, "getECBalance(boolean second)  second:" + isDisplay);
        
        if (!init)
        {
            return ERROR_UNINITIALIZED;
        }
        
        return mEmvApi.getECBalance(isDisplay);
    }
    
    public byte[] getCurrencyCode(boolean isDisplay)
    {
    	Log.d(TAG, "getCurrencyCode(boolean second)  second:" + isDisplay);
        
        if (!init)
        {
            return null;
        }
        
        return mEmvApi.getCurrencyCode(isDisplay);
    }

	/**
	 * Same parameters as startGetIccLogProcess except that the transaction type is fixed at 1;
	 * only a sync form exists.
	 */
	public void startQueryECBalanceProcess(int channelType,  SyncEmvCallback syncEmvCallback)
	{
		
		Log.d(TAG, "startQueryECBalanceProcess(int channelType, SyncEmvCallback syncEmvCallback)");
		
		if (!init && syncEmvCallback != null)
		{
		    syncEmvCallback.processResult(ERROR_UNINITIALIZED);
            return;
		}
		
        EmvStartProcessParam emvParam = new EmvStartProcessParam();
        emvParam.mCashbackAmt = 0;
        emvParam.mChannelType = channelType;
        emvParam.mIsQpbocForceOnline = false;
        emvParam.mIsSupportEC = false;
        emvParam.mProcType = (channelType == 0)? 0 : 2;
        emvParam.mTransAmt = 0;
        emvParam.mTransDate = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("yyyyMMdd"));
		emvParam.mTransTime = StringUtil.hexStr2Bytes( DateUtil.getCurDateStr("HHmmss"));
		emvParam.mTransType = 1;
		emvParam.mSeqNo = 100;
		startProcess(emvParam, syncEmvCallback);	
	}

    /**
     * Written by the two public startProcess overloads and read by startProcess(int), which
     * expects it set.
     */
    private EmvStartProcessParam processParam = null;

	/**
    * 执行emv交易流程的线程.
    */
    private class ProcessThread extends Thread
    {
        public ProcessThread()
        {
        }

        @Override
        public void run()
        {
            super.run();

            // Runs the async mode here, so kernel callbacks and the bridge's polling block this
            // thread instead of the caller's.
            startProcess(SYNC_TYPE_ASYNC);
        }
    }
    
    private final int SYNC_TYPE_SYNC = 1;
    private final int SYNC_TYPE_ASYNC = 2;

    /**
     * For channel 1 the card slot used by the RF driver calls is powered up first; a null reply
     * gives -2, an SDKException leaves -1, and either reports -7788 without starting the kernel.
     * After the kernel returns, async mode passes the result on unchanged, 3 included, so any
     * online step must be driven separately, as twiceAuthorization does with onlineProcess.
     */
    private void startProcess(int syncType)
    {
    	if (processParam.mChannelType == 1) 
    	{
    		int ret = -1;
			try {
				ret = (Icc.getInstance().init((byte) 4) != null) ? 0 : -2;
			} catch (SDKException e) {
				e.printStackTrace();
			}
    		 if (ret != 0) 
    		 {
    			 if (syncType == SYNC_TYPE_ASYNC)
 				 {
 					if (mAsyncEmvCallback != null) 
 					{
 						mAsyncEmvCallback.processResult(-7788);
 					}
 				 }
 				 else if (syncType == SYNC_TYPE_SYNC)
 				 {
 					if (mSyncEmvCallback != null) 
 					{
 						mSyncEmvCallback.processResult(-7788);
 					}
 				 }
 				 return;
			}
		}
    	
        int ret = mEmvApi.startProcess(processParam);
        
        Log.i("", "startProcess ret ="+ret);
        
        if (syncType == SYNC_TYPE_ASYNC)
        {
        	if (mAsyncEmvCallback != null) 
        	{
				mAsyncEmvCallback.processResult(ret);
			}
        }
        else if (syncType == SYNC_TYPE_SYNC)
        {
        	if (mSyncEmvCallback != null) 
        	{
        		// 内核返回3时，由调用方完成联机处理后再继续
        		if (ret == 3) 
        		{
        		    EmvOnlineResult onlineResult = mSyncEmvCallback.onOnlineProc();
        		    int resultCode = onlineResult.getResultCode();
        		    Log.d(TAG, "mSyncEmvCallback--intput onlineResult.getResultCode():" + resultCode);
        		    // Caller result codes map to kernel online states: 0 to 1, -1 to 2, -2 to 0
        		    // and -3 to 3; any other code keeps the default 2. The result of
        		    // onlineProcess, not 3, is then reported.
        		    int onlineStatus = 2;
        		    if (resultCode == 0)
        		    {
        		        onlineStatus = 1;
        		    }
        		    else if (resultCode == -1)
        		    {
        		        onlineStatus = 2;
        		    }
        		    else if (resultCode == -2)
        		    {
        		        onlineStatus = 0;
        		    }
        		    else if (resultCode == -3)
        		    {
        		        onlineStatus = 3;
        		    }
        		    int result = getEmvApi().onlineProcess(onlineStatus, onlineResult.getField55());
                    mSyncEmvCallback.processResult(result);
                }
                else
                {
                    mSyncEmvCallback.processResult(ret);
                }
            }
        }
    }
    
    /**
     * Card driver the kernel calls for power and APDUs: contact requests use slot 0 and
     * contactless ones slot 4. Power calls return 0 on success, -2 when Icc reports failure and -1
     * when it throws SDKException.
     */
    private static class IccDriverCallback implements EmvDriverCallback
    {
        @Override
        public int ICCPowerDown()
        {
        	int ret = -1;
			try {
				ret = Icc.getInstance().close((byte) 0)?0:-2;
			} catch (SDKException e) {
				e.printStackTrace();
			}
            return ret;
        }

        @Override
        public int ICCPowerOn()
        {
        	int ret = -1;
			try {
				ret = (Icc.getInstance().init((byte) 0) != null) ? 0 : -2;
			} catch (SDKException e) {
				e.printStackTrace();
			}
            return ret;
        }

        /**
         * Returns the number of reply bytes copied into rspData. Errors: -2 for null or empty
         * buffers, -3 for a null reply, -4 when the reply is longer than rspData, which is then
         * left untouched, and -5 on SDKException. Example: an 18-byte reply into a 256-byte buffer
         * copies 18 bytes and returns 18.
         */
        @Override
        public int ICCApduExchange(byte[] cmdData, byte[] rspData)
        {
            int result = -1;
            if (rspData == null || cmdData == null 
            		|| cmdData.length == 0 || rspData.length == 0)
            {
                result = -2;
            }
            else
            {
                try
                {
					byte[] recvBuf = Icc.getInstance().IsoCommand((byte) 0, cmdData);
                    if (null == recvBuf)
                    {
                        result = -3;
                    }
                    else
                    {
                        int recvLen = recvBuf.length;
                        int rspLen = rspData.length;
                        
                        Log.e("IsoCommand", "recvLen:" + recvLen);
                        Log.e("IsoCommand", "rspLen:" + rspLen);
                        
                        if (rspLen < recvLen)
                        {
                            result = -4;
                        }
                        else
                        {
                            System.arraycopy(recvBuf, 0, rspData, 0, recvLen);
                            result = recvLen;
                        }
                    }
                }
                catch (SDKException e)
                {
                    e.printStackTrace();
                    result = -5;
                }
            }
            return result;
        }

        /**
         * Same return rules as ICCApduExchange, sent to slot 4.
         */
        @Override
        public int RFApduExchange(byte[] cmdData, byte[] rspData)
        {
            int result = -1;
            if (rspData == null || cmdData == null 
            		|| cmdData.length == 0 || rspData.length == 0)
            {
                result = -2;
            }
            else
            {
                try
                {
                    byte[] recvBuf = Icc.getInstance().IsoCommand((byte) 4, cmdData);
                    if (null == recvBuf)
                    {
                        result = -3;
                    }
                    else
                    {
                        int recvLen = recvBuf.length;
                        if (rspData.length < recvLen)
                        {
                            result = -4;
                        }
                        else
                        {
                            System.arraycopy(recvBuf, 0, rspData, 0, recvLen);
                            result = recvLen;
                        }
                    }
                }
                catch (SDKException e)
                {
                    e.printStackTrace();
                    result = -5;
                }
            }
            
            return result;
        }

        /**
         * Returns 0 without calling Icc.
         */
        @Override
        public int RFPowerDown()
        {
        	return 0;
        }

        @Override
        public int RFPowerUp()
        {
        	int ret = -1;
			try {
				ret = (Icc.getInstance().init((byte) 4) != null) ? 0 : -2;
			} catch (SDKException e) {
				e.printStackTrace();
			}
            return ret;
        }
    }

    /**
     * Each prompt resets its result field and step flag, arms the shared timeout (getPin
     * excepted), hands the app a handler and polls until the flag or isTimeout is set, then
     * returns the field. Without an async callback each prompt returns its default at once.
     */
    private class AsyncCallbackBridge implements EmvCallback
    {
    	@Override
        public EmvCallbackGetPinResult getPin(int pinType, int pinLen)
        {
    		Log.d(TAG, "getPin type =" + pinType);
            // Unlike the other prompts it arms no timer and ignores isTimeout, so the kernel
            // thread waits until onGetPin runs.
            stepGetPin = false;
            getPinTag = -1;
            getPinResult = null;
            if (null != mAsyncEmvCallback)
            {
            	mAsyncEmvCallback.getPin(pinType, pinLen, new GetPinHandler() {
					
					@Override
					public void onGetPin(int pinResult, byte[] pinDataOut) {
						getPinTag = pinResult;
		                getPinResult = pinDataOut;
		                stepGetPin = true;
					}
				});

                while (!stepGetPin)
                {
                    try
                    {
                        // Polls every 3 ms; an interrupt is logged and the wait goes on.
                        Thread.sleep(0x03);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Gives -1 and null when no async callback is set.
            return new EmvCallbackGetPinResult( getPinTag , getPinResult);
        }

    	@Override
    	public int issuerReference(byte[] secondIssuance)
    	{
    		Log.d(TAG, "issuerReference");
            stepIssuerReference = false;
            issuerReferenceSelect = -1;
            if (null != mAsyncEmvCallback)
            {
                setTimeoutTask(issuerReferenceTime);
                // Captured right after arming, so the handler cancels the timer of this prompt
                // even if a later prompt has since replaced the shared field.
                final Timer promptTimer = timer;
            	mAsyncEmvCallback.issuerReference(secondIssuance, new IssuerReferenceHandler() {
					
					@Override
					public void onIssuerReference(int result) {
						issuerReferenceSelect = result;
			            cancelTimer(promptTimer);
			            stepIssuerReference = true;
					}
				});

                // If the timeout fires first, -1 is returned; a later handler call only changes
                // fields that the next prompt of this kind resets first.
                while (!stepIssuerReference && !isTimeout)
                {
                    try
                    {
                        Thread.sleep(0x03);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return issuerReferenceSelect;
        }

    	@Override
    	public int accountTypeSelect()
    	{
    		Log.d(TAG, "accountTypeSelect");
            stepAccountType = false;
            accountTypeSelect = -1;
            if (null != mAsyncEmvCallback)
            {
                setTimeoutTask(accountTypeSelectTime);
                final Timer promptTimer = timer;
            	mAsyncEmvCallback.accountTypeSelect(new AccountTypeSelectHandler() {
					
					@Override
					public void onAccountType(int accountType) {
						accountTypeSelect = accountType;
			            cancelTimer(promptTimer);
			            stepAccountType = true;
					}
				});

                while (!stepAccountType && !isTimeout)
                {
                    try
                    {
                        Thread.sleep(0x03);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return accountTypeSelect;
        }

    	@Override
    	public int certConfirm(int certType, byte[] cardNo)
    	{
    		Log.d(TAG, "certConfirm");
            stepCertConfirm = false;
            certConfirmSelect = -1;
            if (null != mAsyncEmvCallback)
            {
                setTimeoutTask(certConfirmTime);
                final Timer promptTimer = timer;
                
            	mAsyncEmvCallback.certConfirm(certType, cardNo, new CertConfirmHandler() {
					
					@Override
					public void onCertConfirm(int result) {
						certConfirmSelect = result;
			            cancelTimer(promptTimer);
			            stepCertConfirm = true;
					}
				});

                while (!stepCertConfirm && !isTimeout)
                {
                    try
                    {
                        Thread.sleep(0x03);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return certConfirmSelect;
        }

    	/**
    	 * The value returned is the index passed to onAidSelect, or -1 on timeout or without a
    	 * callback.
    	 */
    	@Override
    	public int aidSelect(EmvAidCandidate[] aidLists, int aidNum)
    	{
    		Log.d(TAG, "aidSelect");
            aidSelect = -1;
            stepAidSelect = false;
            if (null != mAsyncEmvCallback)
            {
                setTimeoutTask(aidSelectTime);
                final Timer promptTimer = timer;
            	mAsyncEmvCallback.aidSelect(aidLists, aidNum, new AidSelectHandler() {
					
					@Override
					public void onAidSelect(int selectedIndex) {
						Log.d(TAG, "onAidSelect--select index:" + selectedIndex);
						cancelTimer(promptTimer);
						aidSelect = selectedIndex;
						stepAidSelect = true;
					}
				});
            	while (!isTimeout && !stepAidSelect)
                {
                    try
                    {
                        Thread.sleep(0x03);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return aidSelect;
        }

    	@Override
    	public int lcdMsg(byte[] lcdMsg, byte[] lcdMsgExtra, boolean extraShowFlag, int msgStart)
    	{
    		Log.d(TAG, "lcdMsg");
            lcdMsgSelect = -1;
            stepLcdMsg = false;
            if (null != mAsyncEmvCallback)
            {
                setTimeoutTask(lcdMsgTime);
                final Timer promptTimer = timer;
            	mAsyncEmvCallback.lcdMsg(lcdMsg,lcdMsgExtra, extraShowFlag, msgStart, new LcdMsgHandler() {
					
					@Override
					public void onLcdMsg(int result) {
						lcdMsgSelect = result;
			            cancelTimer(promptTimer);
			            stepLcdMsg = true;
					}
				});

            	while (!isTimeout && !stepLcdMsg)
                {
                    try
                    {
                        Thread.sleep(0x03);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return lcdMsgSelect;
        }

    	/**
    	 * Defaults are amount 0 and -1; a timeout or missing callback returns them to the kernel.
    	 */
    	@Override
    	public EmvRiskManageResult termRiskManage(byte[] cardNo, int isDuplicate)
    	{
    		Log.d(TAG, "termRiskManage panSn =" + isDuplicate);
            termRiskManagerAmount = 0;
            termRiskManagerInBlack = -1;
            stepTermRiskManager = false;
            if (null != mAsyncEmvCallback)
            {
            	setTimeoutTask(termRiskManageTime);
            	final Timer promptTimer = timer;
            	mAsyncEmvCallback.termRiskManager(cardNo, isDuplicate, new TermRiskManageHandler() {
					
					@Override
					public void onTermRiskManager(long signal, int panBlack) {
						cancelTimer(promptTimer);
						termRiskManagerAmount = signal;
						termRiskManagerInBlack = panBlack;
						stepTermRiskManager = true;
					}
				});
            	
                while (!isTimeout && !stepTermRiskManager)
                {
                    try
                    {
                        Thread.sleep(0x03);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return new EmvRiskManageResult(termRiskManagerAmount, termRiskManagerInBlack);
        }

    	@Override
    	public int panConfirm(byte[] cardNo)
    	{
    		Log.d(TAG, "panConfirm");
            stepPanConfirm = false;
            panConfirmSelect = -1;
            if (null != mAsyncEmvCallback)
            {
            	setTimeoutTask(panConfirmTime);
            	final Timer promptTimer = timer;
            	mAsyncEmvCallback.panCofirm(cardNo, new PanConfirmHandler() {
					
					@Override
					public void onPanConfirm(int result) {
						panConfirmSelect = result;
			            cancelTimer(promptTimer);
			            stepPanConfirm = true;
					}
				});

            	while (!isTimeout && !stepPanConfirm)
                {
                    try
                    {
                        Thread.sleep(0x03);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return panConfirmSelect;
        }

    	@Override
    	public int confirmEC()
    	{
    		Log.d(TAG, "confirmEC ");
            stepConfirmEC = false;
            confirmSelect = -1;
            if (null != mAsyncEmvCallback)
            {
                setTimeoutTask(confirmEcTime);
                final Timer promptTimer = timer;
            	mAsyncEmvCallback.confirmEC(new ConfirmEcHandler() {
					
					@Override
					public void onConfirmEc(int result) {
						confirmSelect = result;
			            cancelTimer(promptTimer);
			            stepConfirmEC = true;
					}
				});

            	while (!isTimeout && !stepConfirmEC)
                {
                    try
                    {
                        Thread.sleep(0x03);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return confirmSelect;
        }

    	/**
    	 * Returns 0 without consulting the app callback.
    	 */
    	@Override
		public int deleteOfflineFailRec(byte[] rec)
		{
    		return 0;
		}

        /**
         * The default is the type the kernel proposed, not -1, so a timeout or missing callback
         * confirms that type; this wait polls every 10 ms.
         */
        @Override
        public int ConfirmTransType(byte[] cardNo, int type)
        {
            stepConfirmTransType = false;
            confirmTransType = type;
            if (null != mAsyncEmvCallback)
            {
                setTimeoutTask(confirmTransTypeTime);
                final Timer promptTimer = timer;
                mAsyncEmvCallback.confirmTransType(cardNo, type, new ConfirmTransTypeHandler() {
                    
                    @Override
                    public void onConfirmTransType(int transType) {
                        confirmTransType = transType;
                        cancelTimer(promptTimer);
                        stepConfirmTransType = true;
                    }
                });

                while (!isTimeout && !stepConfirmTransType)
                {
                    try
                    {
                        Thread.sleep(0x0a);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return confirmTransType;
        }
    }
   
   // 发卡行参考超时时间(单位：s)
   private int issuerReferenceTime = GETPIN_TIMEOUT;
    /**
     * Timeouts are in seconds and apply from the next prompt on; 0 makes that prompt wait until
     * the handler answers.
     */
    public void setIssuerReferenceTime(int time)
    {
        issuerReferenceTime = time;
    }

	// 交易账户类型选择超时时间(单位：s)
    private int accountTypeSelectTime = GETPIN_TIMEOUT;
    public void setAccountTypeSelectTime(int time)
    {
        accountTypeSelectTime = time;
    }

	// 证件确认超时时间(单位：s)
    private int certConfirmTime = GETPIN_TIMEOUT;
    public void setCertConfirmTime(int time)
    {
        certConfirmTime = time;
    }

	// emv应用选择超时时间(单位：s)
    private int aidSelectTime = GETPIN_TIMEOUT;
    public void setAidSelectTime(int time)
    {
        aidSelectTime = time;
    }

	// lcd消息超时时间(单位：s)
    private int lcdMsgTime = GETPIN_TIMEOUT;
    public void setLcdMsgTime(int time)
    {
        lcdMsgTime = time;
    }

	// 终端风险管理超时时间(单位：s)
    private int termRiskManageTime = GETPIN_TIMEOUT;
    public void setTermRiskManageTime(int time)
    {
        termRiskManageTime = time;
    }

	// 卡号确认超时时间(单位：s)
    private int panConfirmTime = GETPIN_TIMEOUT;
    public void setPanConfirmTime(int time)
    {
        panConfirmTime = time;
    }

	// 电子现金确认超时时间(单位：s)
    private int confirmEcTime = GETPIN_TIMEOUT;
    public void setConfirmEcTime(int time)
    {
        confirmEcTime = time;
    }

	// 交易类型确认超时时间(单位：s)
    private int confirmTransTypeTime = GETPIN_TIMEOUT;
    public void setConfirmTransTypeTime(int time)
    {
        confirmTransTypeTime = time;
    }

    /**
     * Stops the timer armed for the prompt whose handler has answered. The shared field is cleared
     * only while it still holds that timer, so a late answer leaves the next prompt's timer running.
     */
    private void cancelTimer(Timer promptTimer)
    {
        if (null != promptTimer)
        {
            promptTimer.cancel();
        }
        if (timer == promptTimer)
        {
            timer = null;
        }
    }

    /**
     * Clears isTimeout, cancels any earlier timer and task, then schedules a fresh TimeoutTask
     * after timeout * 1000 ms, so 60 becomes 60000 ms. A timeout of 0 only clears isTimeout and
     * leaves the timer field as it was.
     */
    private void setTimeoutTask(int timeout)
    {
        isTimeout = false;
        if(timeout == 0)
        {
            return;
        }
        
        if (null != timer)
        {
            timer.cancel();
            timer = null;
        }

        if (null != timeoutTask)
        {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        
        timer = new Timer();
        timeoutTask = new TimeoutTask();
        timer.schedule(timeoutTask, timeout * 1000);
    }

    /**
     * Step flags are volatile and written by handlers on the app's thread while the kernel thread
     * polls them; each handler writes its result fields before setting the flag, so the volatile
     * write publishes those results and that order must be kept.
     */
    private volatile boolean stepPanConfirm = false;
    private int panConfirmSelect = -1;
    private volatile boolean stepGetPin = false;
    private int getPinTag = -1;
    private byte[] getPinResult = null;
    private int aidSelect = -1;
    private volatile boolean stepAidSelect = false;
    private long termRiskManagerAmount = 0;
    private int termRiskManagerInBlack = -1;
    private volatile boolean stepTermRiskManager = false;
    private int issuerReferenceSelect = -1;
    private volatile boolean stepIssuerReference = false;
    private int accountTypeSelect = -1;
    private volatile boolean stepAccountType = false;
    private int certConfirmSelect = -1;
    private volatile boolean stepCertConfirm = false;
    private int lcdMsgSelect = -1;
    private volatile boolean stepLcdMsg = false;
    
    private int confirmTransType = -1;
    private volatile boolean stepConfirmTransType = false;
    
    private int confirmSelect = -1;
    private volatile boolean stepConfirmEC = false;

    /**
     * One flag and one timer shared by every prompt; only one prompt waits at a time because the
     * kernel thread blocks in each.
     */
    private volatile boolean isTimeout = false;
    private Timer timer = null;
    private TimeoutTask timeoutTask = null;

    /**
     * Runs on the Timer's thread and only raises isTimeout; the waiting prompt sees it on its next
     * poll.
     */
    private class TimeoutTask extends TimerTask
    {
        @Override
        public void run()
        {
            isTimeout = true;
        }
    }
    
    
    /**
     * Forwards each prompt directly, on the kernel's calling thread, to the sync callback and
     * returns its answer; no timeouts apply.
     */
    private class SyncCallbackBridge implements EmvCallback
    {
    	@Override
        public EmvCallbackGetPinResult getPin(int pinType, int pinLen)
        {
            return mSyncEmvCallback.getPin(pinType, pinLen);
        }

    	@Override
        public int issuerReference(byte[] secondIssuance)
        {
            return mSyncEmvCallback.issuerReference(secondIssuance);
        }

    	@Override
        public int accountTypeSelect()
        {
            return mSyncEmvCallback.accountTypeSelect();
        }

    	@Override
        public int certConfirm(int certType, byte[] cardNo)
        {
            return mSyncEmvCallback.certConfirm(certType, cardNo);
        }

    	@Override
        public int aidSelect(EmvAidCandidate[] aidLists, int aidNum)
        {
            return mSyncEmvCallback.aidSelect(aidLists, aidNum);
        }

    	@Override
        public int lcdMsg(byte[] lcdMsg, byte[] lcdMsgExtra, boolean extraShowFlag, int msgStart)
        {
            return mSyncEmvCallback.lcdMsg(lcdMsg,lcdMsgExtra, extraShowFlag, msgStart);
        }

    	@Override
        public EmvRiskManageResult termRiskManage(byte[] cardNo, int isDuplicate)
        {
            return mSyncEmvCallback.termRiskManager(cardNo, isDuplicate);
        }

    	@Override
        public int panConfirm(byte[] cardNo)
        {
            return mSyncEmvCallback.panCofirm(cardNo);
        }

    	@Override
        public int confirmEC()
        {
            return mSyncEmvCallback.confirmEC();
        }

    	@Override
		public int deleteOfflineFailRec(byte[] rec)
		{
    		return 0;
		}

        @Override
        public int ConfirmTransType(byte[] cardNo, int type)
        {
            // Confirms the kernel-proposed type without asking the sync callback.
            return type;
        }
    }
    
    /**
     * 根据响应码执行联机处理，并把内核结果转换为状态码 01、02 或 FF
     *
     * @param isApproved      响应码："00"、"01"，其它按 02 处理
     * @param twiceAuthorData 联机返回的TLV数据(十六进制字符串)
     * @return 未初始化时返回null
     * @throws Exception
     */
    public TwiceAuthorResult twiceAuthorization(String isApproved, String twiceAuthorData) throws Exception
    {
    	Log.e(TAG, "twiceAuthorization(String respCode, String tlv)   respCode:" + isApproved + "  tlv:" + twiceAuthorData);
    	
    	if (!init)
        {
			return null;
        }
    	
    	// Example: "05" or null maps to 2, "01" to 3.
    	int respCode = 0x02;
		if ("00".equals(isApproved)) {
			respCode = 0x01;
		} else if ("01".equals(isApproved)) {
			respCode = 0x03;
		}

    	// A null TLV string is sent as an empty array.
    	byte[] authData = new byte[] {};
    	if (twiceAuthorData != null) 
    	{
    		authData = StringUtil.hexStr2Bytes(twiceAuthorData);
		}
		
		int status = getEmvApi().onlineProcess(respCode, authData);
		String str = "02";
		// Kernel status 1 or 13 gives "01", 2 or 14 gives "02", and any other status "FF"; the
		// default "02" set just above is always overwritten.
		switch (status) 
		{
		case 1:
			str = "01";
			break;
		case 2:
			str = "02";
			break;
		case 13:
			str = "01";
			break;
		case 14:
			str = "02";
			break;


		default:
			str = "FF";
			break;
		}
		
		TwiceAuthorResult result = new TwiceAuthorResult();
		
		result.setStatus(str);
		// The TLV of the result is set to an empty string.
		result.setTlv("");
		
		return result;
    }	
	
    /**
     * Null until init has succeeded.
     */
    public String getKernelVersion()
    {
    	if (init) 
    	{
    		return mEmvApi.getKernelVersion();
		}
    	return null;
    }
    
    /**
     * These three card list methods skip the init check and call the kernel directly.
     */
    public int addCardBlk(EmvCardBlkData carBlkdData)
    {
        return mEmvApi.addCardBlk(carBlkdData);
    }
    
    public int delCardBlk(EmvCardBlkData carBlkdData)
    {
        return mEmvApi.delCardBlk(carBlkdData);
    }
    
    public EmvCardBlkData[] readCardBlk()
    {
        return mEmvApi.readCardBlk();
    }

}
