/*
 * Wraps a native EMV level-2 kernel (EmvApi) in a lazily created singleton. Configuration methods
 * load AIDs and CA public keys and read card or kernel data; most return ERROR_UNINITIALIZED or
 * null until init() succeeds. A transaction starts through one of two startProcess overloads that
 * share processParam and the private startProcess(int). The synchronous path runs the kernel on
 * the caller's thread and forwards each kernel prompt straight to a SyncEmvCallback. The
 * asynchronous path runs the kernel on a ProcessThread, posts each prompt to the main-looper
 * Handler and polls a step flag until the app answers or a shared Timer sets isTimeout.
 * BaseEmvCallBack gives the kernel card-reader power and APDU exchange through Icc.
 */
package com.evretec.smartposapi.emv2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emv.emvl2.ICCardLog;
import com.evretec.smartposapi.emv.emvl2.TwiceAuthorResult;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.CommonUtil;
import com.evretec.utils.DateUtil;
import com.evretec.utils.HexUtil;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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
	 * Returned by the int methods, and as a long by getECBalance, while the init flag is false;
	 * object-returning methods return null instead and the void setters do nothing.
	 */
	public static final int ERROR_UNINITIALIZED = -33;

	/**
	 * Created once in getInstance with BaseEmvCallBack as its driver callback, and shared by every
	 * call on the singleton.
	 */
	private static EmvApi mEmvApi = null;
	/**
	 * Replaced on every getInstance call, even after the singleton exists.
	 */
	private static Context mContext = null;
	/**
	 * Built from the main looper of the context passed when the singleton is first created; the
	 * async prompt adapter posts every prompt through it.
	 */
	private static Handler mHandler = null;
	/**
	 * Thread of the latest asynchronous run; a new start resets the kernel and drops this
	 * reference rather than joining the thread.
	 */
	private ProcessThread mProcessThread = null;
	/**
	 * Set true only by a successful init(); set back to false only when the singleton is first
	 * created.
	 */
	private static boolean init = false;
	/**
	 * Sent to the kernel as GBK bytes by init(); a later getInstance call with another name
	 * changes what the next init() sends.
	 */
	private static String mPackageName = null;
	/**
	 * Seconds; setTimeoutTask multiplies by 1000, so a PIN prompt waits 60000 ms.
	 */
	public static final int GETPIN_TIMEOUT = 60;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private EmvL2()
	{

	}

	/**
	 * The app callbacks and the adapters installed on EmvApi; the latest startProcess call decides
	 * which pair the kernel reaches.
	 */
	private SyncEmvCallback mSyncEmvCallback = null;
	private AsyncEmvCallback mAsyncEmvCallback = null;
	private InserAsyncEmvCallback mInserAsyncEmvCallback = null;
	private InserSyncEmvCallback mInserSyncEmvCallback = null;

	private static EmvL2 self = null;

	/**
	 * 获取EmvL2 的实例
	 * 
	 * @param context
	 *            使用Android 系统里面的Context 类
	 * @return EmvL2 类的实例
	 */
	public static EmvL2 getInstance(Context context, String packageName)
	{
		// Context and package name are overwritten before the null check, so each call updates
		// them even when the instance already exists.
		mContext = context;
		mPackageName = packageName;
		if (self == null) {
			synchronized (EmvL2.class) {
				// Second check under the class lock, so two threads racing on the first call still
				// build one instance, one Handler and one EmvApi.
				if (self == null) {
					self = new EmvL2();
					init = false;
					Looper looper = mContext.getMainLooper();
					mHandler = new Handler(looper);
					mEmvApi = new EmvApi(new BaseEmvCallBack());
				}
			}
		}
		return self;
	}

	/**
	 * @Title: init
	 * @return: int 错误码
	 */
	public int init()
	{
		// A non-zero result leaves the flag as it was, so a flag already true stays true after a
		// later failure.
		int ret = mEmvApi.init(StringUtil.str2bytesGBK(mPackageName));
		if (ret == 0) {
			init = true;
		}
		return ret;
	}

	/**
	 * @Title: clearAids
	 * @return: int 错误码
	 */
	public int clearAids()
	{
		if (!init) {
			return ERROR_UNINITIALIZED;
		}
		return mEmvApi.clearAids();
	}

	/**
	 * @Description: 添加aid 参数
	 * @param: @param aids aid 参数列表
	 * @return: int 错误码
	 */
	public int addAids(String[] aids)
	{
		if (!init) {
			return ERROR_UNINITIALIZED;
		}
		// Starts at -1, so an empty array skips the loop and returns -1 without re-running init().
		int ret = -1;
		if (aids == null)
			return -2;
		AidParamConvert convert = null;
		for (int i = 0; i < aids.length; i++) {
			// Each entry is parsed from its string form into an EmvAid by AidParamConvert.
			convert = new AidParamConvert(aids[i]);
			EmvAid aid = convert.getData();

			ret = getEmvApi().addAid(aid);
			// Stops at the first non-zero result and returns it; the AIDs before it have already
			// been passed to the kernel and are not removed here.
			if (ret != 0)
				break;
		}
		// After every AID returns 0, init() runs again and its code becomes the result; for
		// example three AIDs that each return 0 yield whatever init() returns.
		if (ret == 0) {
			return init();
		}
		return ret;

	}
	
	/**
	 * @Description: 添加aid 参数
	 * @param: @param aids aid 参数列表
	 * @return: int 错误码
	 */
	public int addAids(EmvAid [] aids)
	{
		if (!init) {
			return ERROR_UNINITIALIZED;
		}
		// As in the string overload, an empty array returns -1 without calling the kernel.
		int ret = -1;
		if (aids == null)
			return -2;
		AidParamConvert convert = null;
		for (int i = 0; i < aids.length; i++) {
			ret = getEmvApi().addAid(aids[i]);
			if (ret != 0)
				break;
		}
		if (ret == 0) {
			return init();
		}
		return ret;
	}
	/**
	 * @Description: 添加aid 参数
	 * @param: @param aid
	 * @return: int 错误码
	 */
	public int addAid(EmvAid aid)
	{
		if (!init) {
			return ERROR_UNINITIALIZED;
		}
		// Adds a single AID without re-running init(), unlike the array overloads; a null argument
		// returns -2.
		if (aid != null)
			return getEmvApi().addAid(aid);
		else
			return -2;
	}

	/**
	 * @Description: 添加capks
	 * @param: @param capks
	 * @return: int
	 */
	public int addCapks(String[] capks)
	{
		if (!init) {
			return ERROR_UNINITIALIZED;
		}
		int ret = -1;
		if (capks == null)
			return -2;
		CapkConvert convert = null;
		for (int i = 0; i < capks.length; i++) {
			// Each entry is parsed from its string form into an EmvCapk by CapkConvert before
			// being added.
			convert = new CapkConvert(capks[i]);
			EmvCapk capk = convert.getCapk();
			ret = getEmvApi().addCapk(capk);
			// First failing key ends the loop; keys already added stay in the kernel.
			if (ret != 0)
				break;
		}
		// Only a fully successful batch re-runs init(), whose code is then returned.
		if (ret == 0) {
			return init();
		}
		return ret;

	}

	/**
	 * @Description: 添加capks
	 * @param: @param capks
	 * @return: int
	 */
	public int addCapks(EmvCapk[] capks)
	{
		if (!init) {
			return ERROR_UNINITIALIZED;
		}
		int ret = -1;
		if (capks == null)
			return -2;
		CapkConvert convert = null;
		for (int i = 0; i < capks.length; i++) {
			ret = getEmvApi().addCapk(capks[i]);
			if (ret != 0)
				break;
		}
		// Same rule as the string overload: success re-runs init(), an empty array returns -1.
		if (ret == 0) {
			return init();
		}
		return ret;

	}

	/**
	 * @Description: 添加capk
	 * @param: @param capk
	 * @return: int
	 */
	public int addCapk(EmvCapk capk)
	{
		if (!init) {
			return ERROR_UNINITIALIZED;
		}
		if (capk == null)
			return -2;
		// Single-key add: no init() re-run, null gives -2.
		return getEmvApi().addCapk(capk);

	}

	/**
	 * @Description: 获取EmvApi 的实例
	 * @return: EmvApi EmvApi 的实例
	 */
	public EmvApi getEmvApi()
	{
		// Has no init check; the public methods use it after their own checks.
		return mEmvApi;
	}

	/**
	 * @Description: 清除capks
	 * @return: int 错误码
	 */
	public int clearCapks()
	{
		if (!init) {
			return ERROR_UNINITIALIZED;
		}
		return mEmvApi.clearCapk();
	}

	public void startProcess(EmvStartProcessParam processParam, AsyncEmvCallback slEmvCallback)
	{
		// The uninitialized result is reported and the process thread does not start.
		if (!init && slEmvCallback != null) {
			slEmvCallback.processResult(ERROR_UNINITIALIZED);
			return;
		}
		// The callback is stored and a new adapter installed on the kernel before the null check
		// below.
		mAsyncEmvCallback = slEmvCallback;
		mInserAsyncEmvCallback = new InserAsyncEmvCallback();
		getEmvApi().setCallback(mInserAsyncEmvCallback);
		// Reached with a null callback whether or not init is set, because the early return above
		// needs a non-null callback; the adapter is already installed by then.
		if (slEmvCallback == null) {
			throw new RuntimeException(" SLEmvCallback 回调不能为空");
		}
		// An earlier run is ended through the kernel's restProcess, not by stopping its thread;
		// the old reference is simply dropped.
		if (mProcessThread != null) {
			mEmvApi.restProcess();
			mProcessThread = null;
		}
		// Stored in the shared field that the private startProcess(int) reads on the new thread.
		this.processParam = processParam;
		// Returns at once; the kernel runs on the new thread and the outcome arrives through
		// processResult.
		mProcessThread = new ProcessThread();
		mProcessThread.start();

	}

	public void startProcess(EmvStartProcessParam processParam, SyncEmvCallback syncEmvCallback)
	{
		// Same guard as the async overload: an uninitialized module reports the error through the
		// callback and starts nothing.
		if (!init && syncEmvCallback != null) {
			syncEmvCallback.processResult(ERROR_UNINITIALIZED);
			return;
		}
		mSyncEmvCallback = syncEmvCallback;
		mInserSyncEmvCallback = new InserSyncEmvCallback();
		// The sync adapter forwards every kernel prompt directly, so the SyncEmvCallback methods
		// must return their answers on the kernel's thread.
		getEmvApi().setCallback(mInserSyncEmvCallback);
		if (syncEmvCallback == null) {
			throw new RuntimeException(" SLEmvCallback 回调不能为空");
		}
		if (mProcessThread != null) {
			mEmvApi.restProcess();
			mProcessThread = null;
		}
		this.processParam = processParam;
		// Runs the kernel on the caller's thread, so this call blocks until processResult has been
		// delivered, including any online step.
		startProcess(SYNC_TYPE_SYNC);

	}

	public void resetProcess()
	{
		// No init check; the null check covers calls made before getInstance has created the
		// kernel.
		if (mEmvApi != null) {
			mEmvApi.restProcess();
		}
	}

	/**
	 * Runs the private startProcess in async mode, so processResult on the AsyncEmvCallback is
	 * called on this background thread, not through the Handler.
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
			startProcess(SYNC_TYPE_ASYNC);

		}
	}

	/**
	 * @Description: 取tlv 中 DF35 列出的tag，从内核获取其数据
	 * @param: @param tlv
	 * @return: byte[] 二进制数据
	 */
	public byte[] getTLVData(byte[] tlv)
	{
		if (!init) {
			return null;
		}
		Map<String, String> map = TlvUtil.tlvToMap(tlv);
		// The DF35 value is hex text; for example "9F269F27" becomes the bytes 9F 26 9F 27, which
		// getTag reads from the kernel (type 1).
		byte[] data = getTag(StringUtil.hexStr2Bytes(map.get("DF35")), 1);
		return data;

	}

	/**
	 * 
	 * @Description: 获取tag 的值，type 为0 时从卡片读取，否则从内核读取
	 * @param: @param tag
	 * @return: byte[]
	 */
	public byte[] getTag(byte[] tag, int type)
	{
		if (!init) {
			return null;
		}
		if (tag == null)
			return null;
		// Each tag listed in the byte array becomes one integer in this list.
		List<Integer> taglist = Tlv.getAllTag(tag);
		byte[] result = null;
		// Type 0 reads each tag from the card one at a time and appends the values in list order,
		// starting from a null buffer.
		if (type == 0) {
			for (int i = 0; i < taglist.size(); i++) {
				byte[] value = mEmvApi.getDataFromIcc(taglist.get(i));
				result = ByteUtil.append(result, value);
			}
			return result;
		} else {
			// Any non-zero type asks the kernel for all tags in one call, passing 1024 as the size
			// argument.
			int[] tags = new int[taglist.size()];
			for (int i = 0; i < taglist.size(); i++) {
				tags[i] = taglist.get(i);
			}

			result = mEmvApi.getKernelData(tags, 1024);
			return result;
		}

	}

	/**
	 * @Title: getAids
	 * @return: List<byte[]> aid 的tlv 数据列表
	 */
	public List<byte[]> getAids()
	{
		if (!init) {
			return null;
		}
		// A count of zero or less gives null rather than an empty list.
		int num = mEmvApi.getAidsNum();
		if (num > 0) {
			List<byte[]> aids = new ArrayList<byte[]>();
			for (int i = 0; i < num; i++) {
				Log.i(""," i ="+i);
				EmvAid aid = mEmvApi.getAid(i);
				Log.i("","aid ="+aid);
				// AIDs the kernel returns as null are skipped, so the list can be shorter than the
				// count.
				if (aid != null) {
					// Each AID is serialized back to TLV bytes by AidParamPacket.
					AidParamPacket packet = new AidParamPacket(aid);
					byte[] tlvAid = packet.packet();
					aids.add(tlvAid);
				}

			}
			return aids;
		}
		return null;
	}

	/**
	 * @Title: getCapks
	 * @return: List<byte[]> capk 的tlv 数据列表
	 */
	public List<byte[]> getCapks()
	{
		if (!init) {
			return null;
		}
		// Same pattern as getAids: no keys gives null, null keys are skipped, each key is packed
		// as TLV.
		int num = mEmvApi.getCapksNum();
		if (num > 0) {
			List<byte[]> capks = new ArrayList<byte[]>();
			for (int i = 0; i < num; i++) {
				EmvCapk capk = mEmvApi.getCapk(i);
				if (capk != null) {
					CapkPacket packet = new CapkPacket(capk);
					byte[] tlvCapk = packet.packet();
					capks.add(tlvCapk);
				}

			}
			return capks;
		}
		return null;
	}

	/**
	 * 
	 * @Description: 设置内核 tag 数据
	 * @param: @param tag tag
	 * @param: @param value tag 的值
	 * @return: int 错误码
	 */
	public int setTLV(int tag, byte[] value)
	{
		if (!init) {
			return ERROR_UNINITIALIZED;
		}
		// The kernel's code is returned unchanged.
		int ret = mEmvApi.setKernelData(tag, value);
		return ret;
	}

	/**
	 * 
	 * @Description: 设置debug 标志
	 * @param: @param debugFlag
	 * @return: void
	 */
	public void setDebugFlag(byte debugFlag)
	{
		// Silently ignored before init().
		if (!init) {
			return;
		}
		mEmvApi.setDebugFlag(debugFlag);
	}

	/**
	 * 
	 * @Description: 获取终端信息
	 * @return: EmvTermConfig
	 */
	public EmvTermConfig getTermConfig()
	{
		if (!init) {
			return null;
		}
		return mEmvApi.getTermConfig();
	}

	/**
	 * 
	 * @Description: 设置终端信息
	 * @param: @param config
	 * @return: void
	 */
	public void setTermConfig(EmvTermConfig config)
	{
		// Like setDebugFlag, the config is dropped while uninitialized.
		if (!init) {
			return;
		}
		mEmvApi.setTermConfig(config);
	}

	/**
	 * 
	 * @Description: 启动获取Icc log 的流程
	 * @param: @param type
	 * @return: int
	 */
	public int getIccLogNumber(int type)
	{
		if (!init) {
			return ERROR_UNINITIALIZED;
		}

		// Returns the kernel's startGetIccLog result unchanged; entries are then read one by one
		// with getIccLogWithIndex.
		return mEmvApi.startGetIccLog(type);
	}

	/**
	 * 
	 * @Description: 获取Icc log
	 * @return: byte[] 二进制数据
	 */
	public byte[] getIccLogWithIndex(int type, int index)
	{
		if (!init) {
			return null;
		}
		return mEmvApi.readIccLog(type, index);

	}

	/**
	 * 
	 * Description: 获取Icc log
	 * 
	 * @return: ICCardLog
	 *          该对象
	 */
	public ICCardLog getICCardMedelWithIndex(int type, int index)
	{

		// A null log from an uninitialized module gives a null result.
		byte[] bytes = getIccLogWithIndex(type, index);
		if (bytes == null) {
			return null;
		}
		return parseBytesToICCardLog(bytes);
	}

	/**
	 * 
	 * @Description: 解析二进制数据到ICCardLog 对象
	 * @param: @param bytes Icc log 的二进制数据
	 * @return: ICCardLog Icc log 对象
	 */
	private ICCardLog parseBytesToICCardLog(byte[] bytes)
	{
		ICCardLog log = new ICCardLog();
		// The log bytes become hex text so TlvUtil can key the values by tag text such as "9F02".
		String logString = StringUtil.bytesToHexString(bytes);
		Map<String, String> map = new HashMap<String, String>();
		map = TlvUtil.tlvToMap(logString);
		// The two amount tags go through CommonUtil.unformatAmount; the date, time, codes and
		// counter below are kept as hex text.
		log.setTransAmount(CommonUtil.unformatAmount(map.get("9F02")));
		log.setOtherAmount(CommonUtil.unformatAmount(map.get("9F03")));
		log.setTransDate(map.get("9A"));
		log.setTransTime(map.get("9F21"));
		log.setTermCountryCode(map.get("9F1A"));
		log.setTransCurrencyCode(map.get("5F2A"));
		log.setTransCount(map.get("9F36"));
		// Only the first byte of tag 9C is stored as the transaction type; a log without the tag
		// leaves it unset.
		String transType = map.get("9C");

		byte[] transBytes = null;
		if (transType != null) {
			transBytes = StringUtil.hexStr2Bytes(transType);
		}

		if (transBytes != null) {
			log.setTransTypeInt(transBytes[0]);
		}
		// Every "00" pair in the hex string is removed before conversion, which strips zero
		// padding; a log without tag 9F4E gives an empty merchant name.
		String merChantName = map.get("9F4E");
		merChantName = merChantName == null ? "" : merChantName.replace("00", "");
		// Remaining hex is turned into bytes by HexUtil.toBCD and decoded as GBK; for example
		// "41420000" becomes "4142", two bytes. A conversion failure is printed and leaves the
		// name unset.
		if (!StringUtil.isEmpty(merChantName)) {
			try {
				log.setMerchantName(new String(HexUtil.toBCD(merChantName), "GBK"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

		} else {
			log.setMerchantName("");
		}
		return log;
	}

	/**
	 * 
	 * @Description: 获取ICC 卡流水
	 * @param: @param channelType
	 * @param: @param transTpye
	 * @param: @param syncEmvCallback
	 * @return: void
	 */
	public void startGetIccLogProcess(int channelType, int transTpye, SyncEmvCallback syncEmvCallback)
	{
		// Builds a zero-amount request; mProcType is 0 for channel 0 and 2 for any other channel,
		// and the sequence number is fixed at 100.
		EmvStartProcessParam param = new EmvStartProcessParam();
		param.mCashbackAmt = 0;
		param.mChannelType = channelType;
		param.mIsQpbocForceOnline = false;
		param.mIsSupportEC = false;
		param.mProcType = channelType == 0 ? 0 : 2;
		param.mTransAmt = 0;
		// The yyyyMMdd text has eight digits and becomes four bytes, two digits per byte; HHmmss
		// likewise becomes three bytes.
		param.mTransDate = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("yyyyMMdd"));
		param.mTransTime = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("HHmmss"));
		param.mTransType = transTpye;
		param.mSeqNo = 100;
		// Uses the sync overload, so this blocks until the log transaction ends.
		startProcess(param, syncEmvCallback);
	}

	/**
	 * @Description: 获取电子现金余额
	 * @return: long
	 */
	public long getECBalance(boolean second)
	{
		if (!init) {
			return ERROR_UNINITIALIZED;
		}
		return mEmvApi.getECBalance(second);
	}

	/**
	 * @Description: 获取货币代码
	 * @return: byte[]
	 */
	public byte[] getCurrencyCode(boolean second)
	{
		if (!init) {
			return null;
		}
		return mEmvApi.getCurrencyCode(second);
	}

	/**
	 * @Description: 启动电子现金余额流程
	 * @param: @param channelType
	 * @param: @param syncEmvCallback
	 * @return: void
	 */
	public void startQueryECBalanceProcess(int channelType, SyncEmvCallback syncEmvCallback)
	{
		// Same request as the log process except that the transaction type is fixed at 1.
		EmvStartProcessParam param = new EmvStartProcessParam();
		param.mCashbackAmt = 0;
		param.mChannelType = channelType;
		param.mIsQpbocForceOnline = false;
		param.mIsSupportEC = false;
		param.mProcType = channelType == 0 ? 0 : 2;
		param.mTransAmt = 0;
		param.mTransDate = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("yyyyMMdd"));
		param.mTransTime = StringUtil.hexStr2Bytes(DateUtil.getCurDateStr("HHmmss"));
		param.mTransType = 1;
		param.mSeqNo = 100;
		startProcess(param, syncEmvCallback);
	}

	/**
	 * Maps reader calls to kernel return codes: 0 for success, -2 when Icc reports failure, and -1
	 * when an SDKException is caught. ICC methods use slot 0, RF methods slot 4.
	 */
	private static class BaseEmvCallBack implements EmvDriverCallback
	{

		@Override
		public int ICCPowerDown()
		{

			int ret = -1;

			try {
				// An exception skips the assignment, so ret stays -1.
				boolean isSuc = Icc.getInstance().close((byte) 0);
				ret = isSuc ? 0 : -2;
			} catch (SDKException e1) {

				e1.printStackTrace();
			}

			return ret;

		}

		@Override
		public int ICCPowerOn()
		{

			int ret = -1;

			try {
				byte[] recv = Icc.getInstance().init((byte) 0);
				ret = recv != null ? 0 : -2;
			} catch (SDKException e) {
				e.printStackTrace();
			}
			return ret;

		}

		@Override
		public int ICCApduExchange(byte[] cmd, byte[] rsp)
		{
			int ret = -1;
			// Null or empty buffers return -2 before the reader is touched.
			if (rsp == null || cmd == null || cmd.length == 0 || rsp.length == 0) {
				return -2;
			}
			int recvLen = 0;
			int rspLen = 0;

			try {
				// Reply handling: null gives -3, a reply longer than rsp gives -4 with nothing
				// copied, an SDKException gives -5. Otherwise the reply is copied and its length
				// returned; a 12-byte reply into a 256-byte rsp returns 12.
				byte[] recv = Icc.getInstance().IsoCommand((byte) 0, cmd);

				if (recv == null) {
					ret = -3;
				}
				else {
					recvLen = recv.length;
					rspLen = rsp.length;
					if (rspLen < recvLen) {
						ret = -4;
					} else {
						System.arraycopy(recv, 0, rsp, 0, recvLen);
						ret = recvLen;
					}
				}
			} catch (SDKException e) {
				e.printStackTrace();
				ret = -5;
			}
			return ret;
		}

		@Override
		public int RFApduExchange(byte[] cmd, byte[] rsp)
		{
			int ret = -1;

			if (rsp == null || cmd == null || cmd.length == 0 || rsp.length == 0) {
				return -2;
			}
			int recvLen = 0;
			int rspLen = 0;

			try {
				// Same rules as ICCApduExchange, sent on slot 4.
				byte[] recv = Icc.getInstance().IsoCommand((byte) 4, cmd);

				if (recv == null) {
					ret = -3;
				} else {
					recvLen = recv.length;
					rspLen = rsp.length;
					if (rspLen < recvLen) {
						ret = -4;
					} else {
						System.arraycopy(recv, 0, rsp, 0, recvLen);
						ret = recvLen;
					}
				}
			} catch (SDKException e) {
				e.printStackTrace();
				ret = -5;
			}
			return ret;
		
	}

		@Override
		public int RFPowerDown()
		{
			int ret = -1;

			try {
				// Slot 4 close; an exception leaves -1.
				boolean isSuc = Icc.getInstance().close((byte) 4);
				ret = isSuc ? 0 : -2;
			} catch (SDKException e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public int RFPowerUp()
		{

			int ret = -1;

			try {
				// A null answer from init gives -2.
				byte[] recv = Icc.getInstance().init((byte) 4);
				ret = recv != null ? 0 : -2;
			} catch (SDKException e)
			{
				e.printStackTrace();
			}
			return ret;

		}

	}


	/**
	 * Selects which stored callback the private startProcess reports to.
	 */
	private final int SYNC_TYPE_SYNC = 1;
	private final int SYNC_TYPE_ASYNC = 2;

	private void startProcess(int syncType)
	{
		// 非接通道先给射频卡上电
		if (processParam.mChannelType == 1) {
			int ret = -1;
			try {
				byte[] recv = Icc.getInstance().init((byte) 4);
				ret = recv != null ? 0 : -2;
			} catch (SDKException e)
			{
				e.printStackTrace();
			}
			if (0 != ret) {
				if (syncType == SYNC_TYPE_ASYNC) {
					if (mAsyncEmvCallback != null) {
						mAsyncEmvCallback.processResult(-7788);
					}
				} else if (syncType == SYNC_TYPE_SYNC) {
					if (mSyncEmvCallback != null) {
						mSyncEmvCallback.processResult(-7788);
					}
				}
				return;
			}
		}
		int ret = -1;
		// Blocks this thread until the kernel finishes, while kernel prompts run through the
		// installed adapter.
		ret = mEmvApi.startProcess(processParam);
		Log.i("","startProcess ret ="+ret);
		if (syncType == SYNC_TYPE_ASYNC) {
			// In async mode the kernel's first return code is the final result; no online step is
			// run here.
			if (mAsyncEmvCallback != null) {
				 mAsyncEmvCallback.processResult(ret);
			}
		} else if (syncType == SYNC_TYPE_SYNC) {
			if (mSyncEmvCallback != null) {
				// 需要联机时由调用方完成联机，再把结果交回内核
				if (ret == 3 || ret == 15 || ret == 10) {
					EmvOnlineResult onlineResult = mSyncEmvCallback.onOnlineProc();
					int resultCode = onlineResult.getResultCode();
					int recv = getEmvApi().onlineProcess(resultCode, onlineResult.getField55());
					mSyncEmvCallback.processResult(recv);
				} else {
					mSyncEmvCallback.processResult(ret);
				}
			}
		}

	}

	/**
	 * Written by the public startProcess just before each run and read by the private
	 * startProcess, possibly on the ProcessThread.
	 */
	private EmvStartProcessParam processParam = null;

	/**
	 * Each method runs on the kernel thread: it resets its answer fields, arms the shared timeout,
	 * posts the prompt to the main thread and polls its step flag every 100 ms. With no async
	 * callback it returns the reset defaults at once.
	 */
	private class InserAsyncEmvCallback implements EmvCallback
	{

		@Override
		public EmvCallbackGetPinResult getPin(final int type, final int retryTimes)
		{
			Log.d(TAG, "getPin type =" + type);
			// Defaults are reset first so a timed-out prompt never returns a previous prompt's
			// answer.
			stepGetPin = false;
			getPinTag = -1;
			getPinResult = null;
			if (mAsyncEmvCallback != null) {
				setTimeoutTask(GETPIN_TIMEOUT);
				// Identifies this prompt's timer; setTimeoutTask for a later prompt replaces the
				// field, so the comparison in the handler fails.
				final Timer promptTimer = timer;
				mHandler.post(new Runnable() {

					@Override
					public void run()
					{
						mAsyncEmvCallback.getPin(type, retryTimes, new GetPinHandler() {

							@Override
							public void onGetPin(int ret, byte[] result)
							{
								if (timer != promptTimer) {
									return;
								}
								getPinTag = ret;
								// Answer fields are written before the volatile step flag, so the
								// polling thread that sees the flag true also sees them.
								getPinResult = result;
								// The handler cancels and clears the shared timer; an answer
								// arriving after another prompt replaced this prompt's timer is
								// ignored above.
								timer.cancel();
								timer = null;
								stepGetPin = true;
							}
						});
					}

				});

				// Unlike the other prompts, a timeout here forces the tag to -3; for example no
				// PIN within 60 s returns -3 with a null result.
				while (!stepGetPin) {
					if (isTimeout) {
						getPinTag = -3;
						break;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			return new EmvCallbackGetPinResult(getPinTag, getPinResult);
		}

		@Override
		public int issuerReference(final byte[] pan)
		{
			Log.d(TAG, "issuerReference");
			stepIssuerReference = false;
			issuerReferenceSelect = -1;
			if (mAsyncEmvCallback != null) {
				setTimeoutTask(60);
				final Timer promptTimer = timer;

				mHandler.post(new Runnable() {
					@Override
					public void run()
					{
						mAsyncEmvCallback.issuerReference(pan, new IssuerReferenceHandler() {
							@Override
							public void onIssuerReference(int select)
							{
								if (timer != promptTimer) {
									return;
								}
								issuerReferenceSelect = select;
								timer.cancel();
								timer = null;
								stepIssuerReference = true;
							}
						});
					}

				});
				// On timeout the loop ends with the select still -1.
				while (!stepIssuerReference && !isTimeout) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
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
			if (mAsyncEmvCallback != null) {
				setTimeoutTask(60);
				final Timer promptTimer = timer;
				mHandler.post(new Runnable() {

					@Override
					public void run()
					{
						mAsyncEmvCallback.accountTypeSelect(new AccountTypeSelectHandler() {

							@Override
							public void onAccountType(int select)
							{
								if (timer != promptTimer) {
									return;
								}
								accountTypeSelect = select;
								timer.cancel();
								timer = null;
								stepAccountType = true;

							}
						});
					}
				});

				// Polls every 100 ms; a timeout returns the -1 default.
				while (!stepAccountType && !isTimeout) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return accountTypeSelect;

		}

		@Override
		public int certConfirm(final int type, final byte[] certNum)
		{
			Log.d(TAG, "certConfirm");
			stepCertConfirm = false;
			certConfirmSelect = -1;
			if (mAsyncEmvCallback != null) {
				setTimeoutTask(60);
				final Timer promptTimer = timer;
				mHandler.post(new Runnable() {
					@Override
					public void run()
					{
						mAsyncEmvCallback.certConfirm(type, certNum, new CertConfirmHandler() {
							@Override
							public void onCertConfirm(int select)
							{
								if (timer != promptTimer) {
									return;
								}
								certConfirmSelect = select;
								timer.cancel();
								timer = null;
								stepCertConfirm = true;
							}
						});
					}
				});
				// A timeout returns -1, the same as no callback.
				while (!stepCertConfirm && !isTimeout) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return certConfirmSelect;

		}

		@Override
		public int aidSelect(final EmvAidCandidate[] aids, final int times)
		{
			Log.d(TAG, "aidSelect");
			aidSelect = -1;
			stepAidSelect = false;
			if (mAsyncEmvCallback != null) {
				setTimeoutTask(60);
				final Timer promptTimer = timer;
				mHandler.post(new Runnable() {

					@Override
					public void run()
					{
						mAsyncEmvCallback.aidSelect(aids, times, new AidSelectHandler() {
							@Override
							public void onAidSelect(int select)
							{
								if (timer != promptTimer) {
									return;
								}
								timer.cancel();
								timer = null;
								aidSelect = select;
								stepAidSelect = true;
							}
						});

					}
				});

				// Ends on either the answer or the 60 s timeout; the -1 default stands on timeout.
				while (!isTimeout && !stepAidSelect) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return aidSelect;
		}

		@Override
		public int lcdMsg(final byte[] title, final byte[] msg, final boolean isYesNo, final int timeout)
		{

			Log.d(TAG, "lcdMsg");
			lcdMsgSelect = -1;
			stepLcdMsg = false;
			if (mAsyncEmvCallback != null) {
				// The timeout is fixed at 60 s and does not use the timeout argument, which is
				// only passed on to the app.
				setTimeoutTask(60);
				final Timer promptTimer = timer;
				mHandler.post(new Runnable() {
					@Override
					public void run()
					{
						mAsyncEmvCallback.lcdMsg(title, msg, isYesNo, timeout, new LcdMsgHandler() {
							@Override
							public void onLcdMsg(int select)
							{
								if (timer != promptTimer) {
									return;
								}
								lcdMsgSelect = select;
								timer.cancel();
								timer = null;
								stepLcdMsg = true;
							}
						});
					}
				});
				while (!isTimeout && !stepLcdMsg) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			return lcdMsgSelect;

		}

		@Override
		public EmvRiskManageResult termRiskManage(final byte[] pan, final int panSn)
		{
			Log.d(TAG, "termRiskManage panSn =" + panSn);
			// Defaults returned on timeout or with no callback: amount 0 and blacklist flag -1.
			termRiskManagerAmount = 0;
			termRiskManagerInBlack = -1;
			stepTermRiskManager = false;
			if (mAsyncEmvCallback != null) {
				setTimeoutTask(60);
				final Timer promptTimer = timer;
				mHandler.post(new Runnable() {
					@Override
					public void run()
					{
						mAsyncEmvCallback.termRiskManager(pan, panSn, new TermRiskManageHandler() {
							@Override
							public void onTermRiskManager(long logAmount, int isInBlack)
							{
								if (timer != promptTimer) {
									return;
								}
								timer.cancel();
								timer = null;
								termRiskManagerAmount = logAmount;
								termRiskManagerInBlack = isInBlack;
								stepTermRiskManager = true;
							}
						});
					}
				});

				while (!isTimeout && !stepTermRiskManager) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Both values go back to the kernel in one result object.
			return new EmvRiskManageResult(termRiskManagerAmount, termRiskManagerInBlack);
		}

		@Override
		public int panConfirm(final byte[] pan)
		{
			Log.d(TAG, "panConfirm");
			stepPanConfirm = false;
			panConfirmSelect = -1;
			if (mAsyncEmvCallback != null) {
				setTimeoutTask(60);
				final Timer promptTimer = timer;
				mHandler.post(new Runnable() {

					@Override
					public void run()
					{
						mAsyncEmvCallback.panCofirm(pan, new PanConfirmHandler() {
							@Override
							public void onPanConfirm(int select)
							{
								if (timer != promptTimer) {
									return;
								}
								panConfirmSelect = select;
								timer.cancel();
								timer = null;
								stepPanConfirm = true;
							}
						});
					}
				});
				// A timeout leaves the -1 default.
				while (!isTimeout && !stepPanConfirm) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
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
			if (mAsyncEmvCallback != null) {
				setTimeoutTask(60);
				final Timer promptTimer = timer;
				mHandler.post(new Runnable() {
					@Override
					public void run()
					{
						mAsyncEmvCallback.confirmEC(new ConfirmEcHandler() {
							@Override
							public void onConfirmEc(int select)
							{
								if (timer != promptTimer) {
									return;
								}
								confirmSelect = select;
								timer.cancel();
								timer = null;
								stepConfirmEC = true;
							}
						});
					}
				});
				// A timeout returns -1 as the select.
				while (!isTimeout && !stepConfirmEC) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return confirmSelect;

		}
	}

	/**
	 * Clears isTimeout, cancels any earlier timer and task, then schedules a one-shot task; the
	 * argument is seconds, so 60 schedules 60000 ms.
	 */
	private void setTimeoutTask(int time)
	{
		isTimeout = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
		timer = new Timer();
		timeoutTask = new TimeoutTask();
		timer.schedule(timeoutTask, time * 1000);
	}

	/**
	 * Each prompt has an answer field and a volatile step flag, set by the handler on the main
	 * thread and polled by the kernel thread.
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

	private int confirmSelect = -1;
	private volatile boolean stepConfirmEC = false;

	/**
	 * Set by TimeoutTask on the Timer thread and shared by all prompts; setTimeoutTask clears it
	 * at the start of each prompt.
	 */
	private volatile boolean isTimeout = false;
	/**
	 * Replaced by setTimeoutTask for each prompt and set to null by the handler that answers;
	 * handlers compare it with their captured timer.
	 */
	private Timer timer = null;
	private TimeoutTask timeoutTask = null;

	/**
	 * Only raises the flag; the prompt shown by the app stays open.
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
	 * Forwards each kernel prompt directly to the stored SyncEmvCallback on the kernel's thread,
	 * with no Handler and no timeout.
	 */
	private class InserSyncEmvCallback implements EmvCallback
	{

		@Override
		public EmvCallbackGetPinResult getPin(int type, int retryTimes)
		{
			// The app's result object is handed to the kernel as it is.
			return mSyncEmvCallback.getPin(type, retryTimes);
		}

		@Override
		public int issuerReference(byte[] pan)
		{
			return mSyncEmvCallback.issuerReference(pan);
		}

		@Override
		public int accountTypeSelect()
		{
			return mSyncEmvCallback.accountTypeSelect();
		}

		@Override
		public int certConfirm(int type, byte[] certNum)
		{
			return mSyncEmvCallback.certConfirm(type, certNum);
		}

		@Override
		public int aidSelect(EmvAidCandidate[] aids, int times)
		{
			return mSyncEmvCallback.aidSelect(aids, times);
		}

		@Override
		public int lcdMsg(byte[] title, byte[] msg, boolean isYesNo, int timeout)
		{
			return mSyncEmvCallback.lcdMsg(title, msg, isYesNo, timeout);
		}

		@Override
		public EmvRiskManageResult termRiskManage(byte[] pan, int panSn)
		{
			// Interface method name termRiskManager differs from the kernel's termRiskManage; only
			// the call is forwarded.
			return mSyncEmvCallback.termRiskManager(pan, panSn);
		}

		@Override
		public int panConfirm(byte[] pan)
		{
			// Forwards to panCofirm, the name the app callback declares.
			return mSyncEmvCallback.panCofirm(pan);
		}

		@Override
		public int confirmEC()
		{
			return mSyncEmvCallback.confirmEC();
		}
	}

	/**
	 * @Title: twiceAuthorization
	 * @param: @param respCode
	 * @param: @param tlv
	 * @return: TwiceAuthorResult 二次授权结果
	 */
	public TwiceAuthorResult twiceAuthorization(String respCode, String tlv) throws Exception
	{
		if (!init) {
			return null;
		}
		// Maps the host response code: "00" gives 1, "01" gives 3, and any other value, null
		// included, gives 2; for example "05" sends 2.
		int ret = 2;
		if ("00".equals(respCode)) {
			ret = 1;
		} else if ("01".equals(respCode)) {
			ret = 3;
		}
		// A null tlv sends an empty field 55 rather than null.
		byte[] field55Data = new byte[0];
		if (tlv != null) {
			field55Data = StringUtil.hexStr2Bytes(tlv);
		}
		int recv = getEmvApi().onlineProcess(ret, field55Data);
		String status = "02";
		// Kernel results 1 and 13 become status "01", 2 and 14 become "02", and any other result
		// "FF".
		switch (recv) {
		case 1:
			status = "01";
			break;
		case 2:
			status = "02";
			break;
		case 13:
			status = "01";
			break;
		case 14:
			status = "02";
			break;
		default:
			status = "FF";
			break;
		}
		TwiceAuthorResult authorResult = new TwiceAuthorResult();
		authorResult.setStatus(status);
		// Returned TLV is always empty.
		authorResult.setTlv("");
		return authorResult;
	}

	/**
	 * 密码输入回调
	 */
	public interface GetPinHandler
	{
		/**
		 * ret becomes the kernel's PIN result code and result its data; an answer after the
		 * timeout or after a newer prompt is ignored.
		 */
		void onGetPin(int ret, byte[] result);
	}

	/**
	 * 发卡行参考返回 action
	 */
	public interface IssuerReferenceHandler
	{
		/**
		 * select is returned to the kernel as the issuer-referral answer.
		 */
		void onIssuerReference(int select);
	}

	/**
	 * aid 选择返回 action
	 */
	public interface AidSelectHandler
	{
		/**
		 * select is returned to the kernel as the chosen candidate's answer.
		 */
		void onAidSelect(int select);
	}

	/**
	 * 信息显示 action
	 */
	public interface LcdMsgHandler
	{
		/**
		 * select is returned to the kernel from lcdMsg.
		 */
		void onLcdMsg(int select);
	}

	/**
	 * 账户类型选择 action
	 */
	public interface AccountTypeSelectHandler
	{
		/**
		 * select is returned to the kernel from accountTypeSelect.
		 */
		void onAccountType(int select);
	}

	/**
	 * 确认电子现金 action
	 */
	public interface ConfirmEcHandler
	{
		/**
		 * select is returned to the kernel from confirmEC.
		 */
		void onConfirmEc(int select);
	}

	/**
	 * 终端风险管理 action
	 */
	public interface TermRiskManageHandler
	{
		/**
		 * Both values are packed into EmvRiskManageResult for the kernel.
		 */
		void onTermRiskManager(long logAmount, int isInBlack);
	}

	/**
	 * 卡号确认 action
	 */
	public interface PanConfirmHandler
	{
		/**
		 * select is returned to the kernel from panConfirm.
		 */
		void onPanConfirm(int select);
	}

	/**
	 * 证书确认
	 */
	public interface CertConfirmHandler
	{
		/**
		 * select is returned to the kernel from certConfirm.
		 */
		void onCertConfirm(int select);
	}
}
