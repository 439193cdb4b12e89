/*
 * Exposes terminal functions to apps as one lazily created singleton. Most methods forward their
 * arguments unchanged to the TerminalCommand singleton and return its result. Sound goes either to
 * the device through setTimingParams or through Beeper with an Android Context. The static isBeep
 * flag links the threaded startBeep loop to stopBeep. K21 updating runs oneStepUpdateK21, then
 * updateK21APPorSys, then enterIntoUpdateModel, then updateApp and exitUpdateModel; callbacks and
 * a polling loop share the updating and updateResult fields.
 */
package com.evretec.smartposapi.terminal;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.evretec.command.AbsTransfer;
import com.evretec.command.TransferManager;
import com.evretec.command.control.TerminalCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.device.beeper.Beeper;
import com.evretec.smartposapi.system.SystemSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class TerminalManager 
{
	private final String TAG = TerminalManager.class.getSimpleName();
	/**
	 * Set by the first getInstance call and reused afterwards; the check in getInstance has no
	 * locking.
	 */
	private static TerminalManager self = null;
	public static TerminalManager getInstance()
	{
		if (self == null) {
			self = new TerminalManager();
		}
		return self;
	}
	
	/**
	 * 安全报警信息：无
	 */
	public final static String SAFEMODE_NO_SECURITY_ATTACK 			= "No security attack";
	/**
	 * 安全报警信息：硬件安全报警
	 */
	public final static String SAFEMODE_HARDWARE_SECURITY_ATTACK 	= "Hardware security attack";
	/**
	 * 安全报警信息：安全寄存器出错
	 */
	public final static String SAFEMODE_SECURITY_REGISTER_ERROR_ATTACK = "Security register value error";
	/**
	 * 安全报警信息：文件校验出错
	 */
	public final static String SAFEMODE_FILE_CHECK_ATTACK 			= "File check error";
	/**
	 * 安全报警信息：无法识别状态
	 */
	public final static String SAFEMODE_UNKNOWN_STATE 				= "Unknown state";
	
	/**
	 * 默认响铃状态 
	 */
	public static final int BEEP_MODE_NORMAL 	= 0;
	/**
	 * 成功提示音
	 */
	public static final int BEEP_MODE_SUCCESS 	= 1;
	/**
	 * 失败提示音
	 */
	public static final int BEEP_MODE_FAILURE 	= 2;
	/**
	 * 间隔的 短短提示音
	 */
	public static final int BEEP_MODE_INTERVAL 	= 3;
	/**
	 * 错误提示音
	 */
	public static final int BEEP_MODE_ERROR 	= 4;
	
	/**
	 * 指示灯蓝灯样式
	 */
	public static final byte INDICATOR_LIGHT_COLOR_BULE 	= 0x01;
	/**
	 * 指示灯绿灯样式
	 */
	public static final byte INDICATOR_LIGHT_COLOR_GREEN 	= 0x02;
	/**
	 * 指示灯黄灯样式
	 */
	public static final byte INDICATOR_LIGHT_COLOR_YELLOW 	= 0x04;
	/**
	 * 指示灯红灯样式
	 */
	public static final byte INDICATOR_LIGHT_COLOR_RED 		= 0x08;
	
	/**
	 * 指示灯操作:关闭
	 */
	public static final byte INDICATOR_LIGHT_OPERATION_CLOSE 	= 0x00;
	/**
	 * 指示灯操作:打开
	 */
	public static final byte INDICATOR_LIGHT_OPERATION_OPEN 	= 0x01;
	/**
	 * 指示灯操作:闪烁
	 */
	public static final byte INDICATOR_LIGHT_OPERATION_TWINKLE 	= 0x02;
	
	private TerminalManager() {}
	
	/**
	 * Reads string parameter 1, the same value as PRODUCT_SN, so it matches
	 * getProductCmd(PRODUCT_SN).
	 */
	public String getSN()throws SDKException
	{
		return TerminalCommand.getInstance().readStringParam((byte)1);
	}
	
	/**
	 * 获取硬件配置信息
	 * @return
	 * @throws SDKException
	 */
	public byte[] getHardwareInfo() throws SDKException {
		return TerminalCommand.getInstance().getCustomData();
	}

	/**
	 * 		设置硬件配置信息
	 * @param bytes
	 * @return
	 * @throws SDKException
	 */
	public boolean setHardwareInfo(byte[] bytes) throws SDKException {
		return TerminalCommand.getInstance().setCustomData(bytes);
	}

	/**
	 * 定时响铃
	 * @param count
	 * @param hz
	 * @param time
	 * @param interval
	 * @throws SDKException
	 */
	public void beepCustom(int count, int hz, int time, int interval)throws SDKException {
		// Arguments reach setTimingParams in the order count, hz, time, interval; the Context
		// overload passes them to Beeper in a different order.
		TerminalCommand.getInstance().setTimingParams(count,hz,time,interval);
	}

	/**
	 * 		定时响铃
	 */
	public void beep(int mode)throws SDKException{
		// Each mode picks a count, frequency, tone length and gap for the device beeper. For
		// example, BEEP_MODE_FAILURE gives three 2730 Hz tones of 200 with 200 between them. An
		// unknown mode returns before any command is sent, so nothing sounds.
		int count=0,hz=4800,time=0,interval=0;
		switch(mode){
			case BEEP_MODE_NORMAL:
				count=1;hz=4800;time=100;interval=0;
				break;
			case BEEP_MODE_SUCCESS:
				count=1;hz=2730;time=300;interval=0;
				break;
			case BEEP_MODE_FAILURE:
				count=3;hz=2730;time=200;interval=200;
				break;
			case BEEP_MODE_INTERVAL:
				count=2;hz=2730;time=200;interval=200;
				break;
			case BEEP_MODE_ERROR:
				count=1;hz=4000;time=3000;interval=100;
				break;
			default:
				return;
		}
		TerminalCommand.getInstance().setTimingParams(count,hz,time,interval);
	}

	public void beepCustom(Context context, int count, int hz, int time, int interval)throws SDKException {
		// Beeper.startBeep takes hz before count, so the arguments are reordered here compared
		// with this method's own parameters.
		Beeper.getInstance().startBeep(context,hz,count,time, interval);
	}

	/**
	 * 		定时响铃
	 * @param mode
	 */
	public void beep(Context context,int mode)throws SDKException{
		// Uses the same mode table as beep(int), but through the Android Beeper, with 3000 Hz for
		// every mode except BEEP_MODE_ERROR, which stays at 4000 Hz.
		int count=0,hz=3000,time=0,interval=0;
		switch(mode){
			case BEEP_MODE_NORMAL:
				count=1;hz=3000;time=100;interval=0;
				break;
			case BEEP_MODE_SUCCESS:
				count=1;hz=3000;time=300;interval=0;
				break;
			case BEEP_MODE_FAILURE:
				count=3;hz=3000;time=200;interval=200;
				break;
			case BEEP_MODE_INTERVAL:
				count=2;hz=3000;time=200;interval=200;
				break;
			case BEEP_MODE_ERROR:
				count=1;hz=4000;time=3000;interval=100;
				break;
			default:
				return;
		}
		Beeper.getInstance().startBeep(context,hz,count,time, interval);

	}


	public boolean indicatorLight(byte color, byte operator) throws SDKException {
		// The color and operation bytes go to setStatusBytes unchanged; use the INDICATOR_LIGHT_
		// constants for both.
		return TerminalCommand.getInstance().setStatusBytes(color, operator);
	}

	/**
	 * Shared by the background loop in startBeep and by stopBeep; clearing it makes the loop break
	 * on its next pass.
	 */
	private static boolean isBeep = false ;
	
	public void startBeep (final long time) 
	{
		final int count = 3000 ;
		final int hz = 3000 ;
		final int timing = 100;
		final int interval = 100;
		
		// Number of loop passes, with each pass assumed to take timing plus interval. For example,
		// time 1000 gives 1000 / 200 = 5 passes, and any time under 200 gives 0, so the thread
		// ends at once.
		final int n = (int)(time / (timing + interval));
		isBeep = true ;
		new  Thread ()
		{
			@Override
			public void run() 
			{
				for (int i = 0; i < n; i++) 
				{
					// The flag is checked before each command, so stopBeep takes effect at the
					// next pass rather than in the middle of a command.
					if (isBeep) 
					{
						try {
							// A failed command is printed and skipped, and the loop carries on
							// with the next pass.
							TerminalCommand.getInstance().setTimingParams(1, count, 100, 100);
						} catch (SDKException e) {
							e.printStackTrace();
						}						
					}
					else 
					{
						break ;
					}				
				}
				// Cleared at the end even when every pass ran, so a later stopBeep finds nothing
				// running.
				isBeep = false ;				
			}
		}.start();
	}

	public void startBeep (Context context,final long time) 
	{
		final int count = 2730 ;
		final int hz = 2730 ;
		final int timing = 100;
		final int interval = 100;
		
		// Computed the same way as in startBeep(long); for example, 600 gives 3. The result is
		// passed to Beeper as the repeat count rather than looped here.
		final int n = (int)(time / (timing + interval));
		Log.d("", " context "+context+" hz "+hz+" count "+n+" time "+timing+"   interval "+interval );
		Beeper.getInstance().startBeep(context, hz, n, (long)timing, (long)interval);
	}
	/**
	 * 	停止响铃
	 */
	public void stopBeep()
	{
		// Stops both kinds of beeping: it ends the threaded loop through the flag and then tells
		// Beeper to stop.
		isBeep = false ;
		Beeper.getInstance().stopBeep();
	}

	/**
	 * 	按键电池净电压
	 * @return
	 * @throws SDKException
	 */
	public String buttonBatteryVoltage()throws SDKException{

		// Index 0 selects the button battery, and lithiumBatteryVoltage uses index 1 on the same
		// call.
		return TerminalCommand.getInstance().getBatteryVoltage(0);
	}

	/**
	 * 	锂电池电压
	 * @return
	 * @throws SDKException
	 */
	public String lithiumBatteryVoltage()throws SDKException{

		return TerminalCommand.getInstance().getBatteryVoltage(1);
	}

	/* @param mode 产品序列号模式 
	 * <code>PRODUCT_SN</code>:产品序列号<br>
	 * <code>PRODUCT_PN</code>:产品PN号<br>
	 * <code>PRODUCT_CSN<code>:产品CPU序列号<br>
	 */
	public final static byte PRODUCT_SN 	= 0x01;
	/**
	 * Each product constant is a single bit, from 0x01 up to 0x80; 0x80 needs a cast because it
	 * does not fit a signed byte.
	 */
	public final static byte PRODUCT_PN 	= 0x02;
	public final static byte PRODUCT_CSN 	= 0x04;
	public final static byte PRODUCT_RFU 	= 0x08;
	public final static byte PRODUCT_KSN 	= 0x10;
	public final static byte PRODUCT_KSN1 	= 0x20;
	public final static byte PRODUCT_KSN2 	= 0x40;
	public final static byte PRODUCT_KSN3 	= (byte)0x80;

	public static final int MODEOPEN = 1;
	public static final int MODECLOSE = 2;
	public static final int OPENSAFEMODE = 1;
	public static final int CLOSESAFEMODE = 0;
	
	/**
	 * Device-info cache of the older terminal manager; the 003 DeviceCommand clears it after a
	 * K21 update.
	 */
	public DeviceInfo deviceInfo = null;

	/**
	 * 获取设备信息
	 * @return
	 * @throws SDKException
	 */
	public DeviceInfo getDeviceInfo() throws SDKException {
		Log.d("TerminalManager.class","getDeviceInfo()-----------------------------");
		return TerminalCommand.getInstance().getDeviceInfo();
	}

	
	public DeviceInfo getDeviceInfoNotLogin() throws SDKException {
		Log.d("TerminalManager.class","getDeviceInfoNotLogin()-----------------------------");
		// Uses the retrying read. The K21 update flow calls it both to probe the chip and to read
		// the firmware version.
		return TerminalCommand.getInstance().getDeviceInfoRetry();
	}
	
	/**
	 * 升级App
	 * @param input 应用程序包
	 * @param callback 升级回调
	 */
	public void updateApp(InputStream input,OnUpdateCallback callback){
		TerminalCommand.getInstance().startUpdateWithoutMd5(input,callback);
	}
		
	/**
	 * 下载文件
	 * @param fileName 文件名
	 * @param input 文件数据
	 * @param callback 下载回调
	 */
	public void downloadFile(String fileName,InputStream input,OnUpdateCallback callback){
		TerminalCommand.getInstance().startNamedUpdate(fileName,input,callback);
	}
	/**
	 * 升级系统
	 * @return	循环发包次数
	 * @throws SDKException
	 */
	public int updateSystem() throws SDKException{
		// Despite the name, it only returns the value of getCounter and starts no update.
		return TerminalCommand.getInstance().getCounter();
	}
	/**
	 * 复位
	 * @return
	 * @throws SDKException
	 */
	public boolean reset() throws SDKException{
		// Despite the name, it returns the result of enterDownloadMode.
		return TerminalCommand.getInstance().enterDownloadMode();
	}
	/**
	 * 清除安全内存
	 * @throws SDKException
	 */
	
	public void cleanSafe()throws SDKException{
		// Despite the name, it calls reboot.
		TerminalCommand.getInstance().reboot();
	}

	/**获取效验码信息
	 * @return
	 * @throws SDKException
	 */
	public String getCheckNumber() throws SDKException{

		return TerminalCommand.getInstance().getTerminalHex();
	}
	
	/**效验发送信息
	 * @param info
	 * @return
	 * @throws SDKException
	 */
	public String check(String info )throws SDKException{

		return TerminalCommand.getInstance().sendHexCommand(info);
	}
	
	/**
	 * 
	 * 锁定终端
	 * @param serverInfo 服务端信息
	 * @return 终端信息
	 * @throws SDKException
	 */
	public String lockOnline(byte[] serverInfo) throws SDKException {
		return TerminalCommand.getInstance().lockOnline(serverInfo);
	}


		/*
	 	K21加密
	 	@param source 待加密数据
	 	@return 密文
	  	@throws SDKException
	  	**/
	public byte[] k21Encrypt(byte[] source) throws SDKException {
		return TerminalCommand.getInstance().encryptK21(source);
	}
	
	/**
	 * 获取终端信息
	 * @param versionFlag 版本控制标记
	 * @param lockStatus 终端锁定状态
	 * @return Key:String
	 * @throws SDKException
	 * @throws IOException 
	 */
	public Map<String, byte[]> getInfo1( String versionFlag,String lockStatus)throws SDKException, IOException{

		return TerminalCommand.getInstance().readDeviceIdentity(versionFlag,lockStatus);
	}
	
	/**
	 * 解锁终端
	 * @param lockKeyAndArith 合并秘钥和算法
	 * @param unlockKey 私钥
	 * @return 解锁结果
	 * @throws SDKException
	 * @throws IOException 
	 */

	public String veriyUnLock(byte[] lockKeyAndArith ,byte[] unlockKey)throws SDKException, IOException{
		return TerminalCommand.getInstance().verifyLockKey(lockKeyAndArith,unlockKey);
	}
	
	public String veriyUnLockForAlg(byte[] authorizationGroup, byte[] unlockKey, byte algorithmFlag) throws SDKException, IOException {
		return TerminalCommand.getInstance().verifyUnlockForAlg(authorizationGroup,unlockKey,algorithmFlag);
	}
	
	public byte[] transmission(byte[]apduOrScriptWithMac)throws SDKException, IOException{

		return TerminalCommand.getInstance().transmitRaw(apduOrScriptWithMac);
	}
	
	
	/**
	 * 设置设备布码相关信息
	 * @param type
	 * @param info
	 * @return
	 * @throws SDKException
	 */
	public boolean setProductCmd(byte type, String info) throws SDKException{
		// PRODUCT_SN can't be written through this method; false is returned without contacting
		// the device. Every other type is passed through.
		if (type == PRODUCT_SN) {
			return false;
		}
		return TerminalCommand.getInstance().writeStringParam(type,info);	
	}
	
	
	/**
	 * 获取布码相关信息
	 * @param type
	 * @return
	 * @throws SDKException
	 */
	public String getProductCmd(byte type) throws SDKException{

		return TerminalCommand.getInstance().readStringParam(type);
	}
	
	/**
	 * 切换RTS引脚驱动状态
	 * @return
	 * @throws SDKException
	 */
	public boolean changeRTS_Test() throws SDKException{ 
		return 	TerminalCommand.getInstance().checkStatusFlag();
	}
	
	/**
	 * 设置开机自检
	 * @return
	 * @throws SDKException
	 */
	public boolean setAutoRunCheckself(int SET_BOOT_SELF_CHECKING) throws SDKException {
		return TerminalCommand.getInstance().setFeatureEnabled(SET_BOOT_SELF_CHECKING);
	}

	/**
	 * 	设置开机运行程序
	 * @param SET_BOOT_APP
	 * @return
	 * @throws SDKException
	 */
	public boolean setAutoRunApp(int SET_BOOT_APP) throws SDKException {
		return TerminalCommand.getInstance().setFeatureDisabled(SET_BOOT_APP);
	}

	/**
	 * 	格式化文件系统
	 * @return
	 * @throws SDKException
	 */
	public boolean formatSystemFile() throws SDKException {

		return TerminalCommand.getInstance().clearFeature();
	}
	
	/**
	 * 获取安全报警信息
	 * @return 安全报警信息
	 * @throws SDKException
	 */
	public String getSafeMode() throws SDKException {
		// Maps the raw value to one of the SAFEMODE_ strings. Values 0 to 3 each have a message,
		// and any other value gives SAFEMODE_UNKNOWN_STATE.
		int value = TerminalCommand.getInstance().getPowerMode();
		switch(value){
			case 0x00:
				return SAFEMODE_NO_SECURITY_ATTACK;
			case 0x01:
				return SAFEMODE_HARDWARE_SECURITY_ATTACK;
			case 0x02:
				return SAFEMODE_SECURITY_REGISTER_ERROR_ATTACK;
			case 0x03:
				return SAFEMODE_FILE_CHECK_ATTACK;
			default :
				return SAFEMODE_UNKNOWN_STATE;
		}
	}




	/**=======================K21更新相关=======================*/
	private boolean onUpdateK21 = false;

	/**
	 * True only while oneStepUpdateK21 is running; the finally block there resets it even after an
	 * exception.
	 */
	public boolean isOnUpdateK21() {
		return onUpdateK21;
	}


	/**
	 * 				将InputStream 转化成 byte型数据
	 * @param fin
	 * @return
	 * @throws IOException
	 */
	public static final byte[] input2byte(InputStream fin) throws IOException {
		ByteArrayOutputStream fout = new ByteArrayOutputStream();
		int n = 0;
		byte w[] = new byte[100];
		// Copies 100 bytes at a time until read returns end of stream. An empty stream gives an
		// empty array.
		while ((n = fin.read(w, 0, w.length)) > 0) {
			fout.write(w, 0, n);
		}
		return fout.toByteArray();

	}

	/**
	 * 		将 byte 型数据转换成 Inputs
	 * @param result2
	 * @return
	 */
	public static final InputStream byte2Input(byte[] result2) {

		return new ByteArrayInputStream(result2);
	}

	/**
	 * 最多尝试15次升级
	 * @param bInput 二进制数据
	 * @return
	 */
	public boolean oneStepUpdateK21(InputStream bInput){
		// A null stream returns false before any baud rate or chip state is changed.
		if(bInput == null){
			return false;
		}


		boolean result = false;

		byte bytes[] = null;
		try {
			// The whole image is buffered because each attempt needs a fresh stream. If reading
			// fails, bytes stays null; the first byte2Input then throws, the outer catch absorbs
			// it, and false is returned.
			bytes = input2byte(bInput);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			//切换波特率，读取设备信息
		    AbsTransfer.getInstance().setCustomBaudrateModel();
		        try {
		        	// This first device-info read only probes the link after the baud switch, so
		        	// its failure is ignored.
		        	getDeviceInfoNotLogin();
				}catch(Exception e){
			
				}
			onUpdateK21 = true;
	        // Up to 15 attempts, each with a new stream over the same bytes, stopping at the first
	        // success.
	        for(int i = 0;i<15;i++) {
		        result = updateK21APPorSys(byte2Input(bytes), i);
		        // Runs after every attempt, including failed ones, so the chip is reset and the
		        // normal baud rate comes back before the next try or the return.
		        exitUpdateModel();

				
					if(result == true){
						break;
					}
					// Outside the inner try, so an exception here leaves the loop through the
					// outer catch, and the last result is returned.
					getDeviceInfoNotLogin();
				Log.i(TAG, "update failed-- times  i:"+i);
			  }
			Log.d(TAG, "update result:"+result);
		} catch (Exception e) {

			e.printStackTrace();
		} 

		finally {
			onUpdateK21 = false;
		}

		return result;
	}

	private boolean readK21Info(){
		 // Checks the link up to 10 times, one second apart, and returns true at the first live
		 // link.
		 for(int j =0;j<10;j++){
			 boolean res = getDeviceInfoTest();
				Log.d(TAG, "读取到K21信息:"+res+" j:"+j);
			 if(res){
				 Log.d(TAG, "成功读取到k21信息");
				 return true;
			 }
			 try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 }
		return false;
	}

	private boolean getDeviceInfoTest() {
		//         获取当前连接状态
		boolean isLinkSvr = TransferManager.getInstance().verifyLink();
		return isLinkSvr;
		}

	    public  boolean enterIntoUpdateModel(){
	        // The order matters: reset the chip, connect at 1500000, send "SUDO" ten times 20 ms
	        // apart, then wait one second before querying.
	        SystemSettings.getInstance().resetSecICWithoutVoltage();
			AbsTransfer.getInstance().connect(1500000);
			for (int j = 0; j < 10; j++) {
				byte[] sudo = "SUDO".getBytes();
				try {
					AbsTransfer.getInstance().write(sudo);
				} catch (Exception e) {
					e.printStackTrace();
				}

				SystemClock.sleep(20);
			}
	        SystemClock.sleep(1000);
			String firmwareVer = null;
			try {
				DeviceInfo deviceInfo = TerminalManager.getInstance().getDeviceInfoNotLogin();
				if (deviceInfo != null)
					firmwareVer = deviceInfo.getFirmwareVersion();
			} catch (Exception e) {
				Log.e(TAG, "检查蓝灯模式：" + e.getMessage());
			}
			// Counts as update mode only if the firmware version reported after the handshake
			// starts with "Boot."; a null or failed read gives false.
			if (firmwareVer != null && firmwareVer.startsWith("Boot.")) {
				return true;
			}
			{
				Log.d(TAG, "切换失败，没有进入蓝灯模式");
				return false;
			}
	 }

	    public  void exitUpdateModel(){
	            // Waits one second before the chip reset and three seconds after it, then goes
	            // back to the normal baud rate used outside updating.
	            SystemClock.sleep(1000);
	            SystemSettings.getInstance().resetSecIC();
				SystemClock.sleep(3000);
	            AbsTransfer.getInstance().setNormalBaudrateModel();

	 }

	/**
	 * Written by the update callbacks and read by the polling loop in updateK21APPorSys; both are
	 * reset before each attempt.
	 */
	private boolean updating = true;
	private boolean updateResult = false;
	/**
	 * Returns false without sending data if update mode can't be entered. Otherwise it starts
	 * updateApp and sleeps in 100 ms steps until a callback clears updating, then returns
	 * updateResult.
	 */
	private boolean updateK21APPorSys(InputStream bytes, int times) {
		try {
			Log.d(TAG, "升级开始:"+System.currentTimeMillis());
			if(!enterIntoUpdateModel()){
				return false;
			}

			updating = true;
			updateResult = false;
			TerminalManager.getInstance().updateApp(bytes, new OnUpdateCallback() {
				@Override
				public void onError(String errorMsg, String sn) {
					// An error leaves updateResult false, so the attempt counts as failed.
					updating = false;
				}

				@Override
				public void onProgress(int i) {
					// Progress of 100 is treated as success even if onEndUpdate never arrives;
					// lower values leave the loop waiting.
					if (i == 100) {
						updateResult = true;
						updating = false;
					}
				}

				@Override
				public void onEndUpdate(boolean isSuccess) {
					updateResult = isSuccess;
					updating = false;
				}
			});
			// 回调修改标志位，这里轮询等待升级结束
			while (updating) {
				SystemClock.sleep(100);
			}
			return updateResult;

		} catch (Exception e) {
			e.printStackTrace();
			// An exception from entering update mode or starting the update gives false for this
			// attempt, and the caller may retry.
			updating = false;
		}
		return false;
	}

	private void resetModel() {
		// Goes back to the normal baud rate, resets the chip and waits one second; interruption of
		// the wait is printed, not passed on.
		TransferManager.getInstance().enableNormalBaudrate();
		SystemSettings.getInstance().resetSecIC();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}




	@Deprecated
	public byte getAppClientVersion()throws SDKException{
		 // The value comes from getKeyState as a raw byte; the CLIENT_VERSION_ constants list the
		 // known values.
		 return TerminalCommand.getInstance().getKeyState();
	
	}
	
	@Deprecated
	public boolean setAppClientVersion(byte version){
        try {
            // Errors are printed and reported as false instead of being thrown.
            return TerminalCommand.getInstance().setKeyState(version);
        } catch (SDKException e) {
            e.printStackTrace();
        }
		return false;
	}

	public final static byte CLIENT_VERSION_ICBC 	= 0x01;
	public final static byte CLIENT_VERSION_RCC 	= 0x02;
	public final static byte CLIENT_VERSION_LKL 	= 0x03;
	public final static byte CLIENT_VERSION_CCB     = 0x04;
	public final static byte CLIENT_VERSION_DEFAULT 	= (byte) 0xFF; 
	
	
	/**
	 * 修改系统时间
	 * @param time
	 * @return
	 * @throws SDKException
	 */
	public boolean setSystemTime(String time) throws SDKException {
		// Passes the time string unchanged to setSerialNumber and returns its result;
		// getSystemTime reads it back through getSerialNumber.
		return TerminalCommand.getInstance().setSerialNumber(time);
	}

	/**
	 * 获取系统时间
	 * @return
	 * @throws SDKException
	 */
	public String getSystemTime() throws SDKException {
		return TerminalCommand.getInstance().getSerialNumber();
	}

	/**
	 * 获取安全GPIO标识
	 * @return
	 * @throws SDKException
	 */
	public String getSafeGpioValue() throws SDKException {
		return TerminalCommand.getInstance().getHardwareId();
	}

	/**
	 * 获取安全模式
	 * @return
	 * @throws SDKException
	 * 
	 * */
	public byte isSafeMode() throws SDKException {
		// Returns the raw sensor status byte. getSafeMode turns the power-mode value into a
		// message; this method does no such mapping.
		return TerminalCommand.getInstance().getSensorStatus();
	}
	
	
	
	/**
	 * 设置波特率
	 * @param baudrate
	 * @return 
	 * @throws SDKException
	 */
	public boolean setBaudrate(int baudrate) throws SDKException{
		// The baud rate reaches checkEnabled unchanged; the connection speed used here is not
		// changed.
		return TerminalCommand.getInstance().checkEnabled(baudrate);
	}

	/**
	 * echo1
	 * @param data
	 * @throws SDKException
	 */
	public byte[] echo1(byte[] data) throws SDKException {
		return TerminalCommand.getInstance().sendDataRequest(data);
	}
	/**
	 * echo2
	 * @return
	 * @throws SDKException
	 */
	public byte[] echo2(byte flag) throws SDKException {
		return TerminalCommand.getInstance().getDataByType(flag);
	}

	public byte[] penetrate( byte[] data) throws SDKException {
		return TerminalCommand.getInstance().sendBlockData(data);
	}

	public CertificateHashResult getAgencyCertificateHashValue() throws SDKException {
		return TerminalCommand.getInstance().getCertificateHash();
	}

	public boolean setAgencyCertificateHashValue(byte[] data) throws SDKException {
		return TerminalCommand.getInstance().verifySignature(data);
	}

	/**
	 * @return
	 * @throws SDKException
	 */
	public byte[] getToolingFlag() throws SDKException {
		return TerminalCommand.getInstance().getFixedData();
	}

	public boolean getKeyHomeState(Context context) throws SDKException {
		// Both home-key methods need a Context, which is passed to TerminalCommand.
		return TerminalCommand.getInstance().isKeyHomeEnabled(context);
	}

	public void setKeyHomeState(Context context, boolean homeable) throws SDKException {
		TerminalCommand.getInstance().setKeyHomeState(context, homeable);
	}
	
}
