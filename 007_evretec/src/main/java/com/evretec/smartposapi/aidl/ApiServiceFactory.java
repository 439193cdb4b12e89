/*
 * Hands out the service's SmartPosApi interface after checking that the installed service's
 * version supports the requested feature. init stores the Context and has ServiceBinder start
 * binding in the background. getSmartPosApi then reads the service package's versionCode, gates
 * the Feature code on it, and wraps the binder that ServiceBinder delivers in a SmartPosApi. Both
 * the version and the interface are cached on the singleton and reused while the binding stays
 * connected.
 */
package com.evretec.smartposapi.aidl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.evretec.exception.SDKException;

/**
 * 连接服务管理器
 */

public class ApiServiceFactory {
	private final String TAG = "ServieManager";
	private static ApiServiceFactory INSTANCE = null;
	
	public static final ApiServiceFactory getInstance(){
		if(INSTANCE == null){
			synchronized (ApiServiceFactory.class) {
				if(INSTANCE == null){
					INSTANCE = new ApiServiceFactory();
				}
			}
		}
		return INSTANCE;
	}
	
	/**
	 * 功能说明
	 */
	public static class Feature{
		/**
		 * 绑定I50扫码
		 */
		public static final int I50_SCANNER = 0x1;
		/**
		 * 绑定串口打印机
		 */
		public static final int SERIAL_PORT = 0x2;
		/**
		 * APP静默安装，卸载
		 */
		public static final int SILENT_INSTALL_UNINSTALL = 0x3;
		/**
		 * 绑定私有数据服务
		 */
		public static final int PRIV_DATA = 0x4;
		/**
		 * 指纹
		 */
		public static final int FINGER = 0x5;
		/**
		 * 设置GPIO
		 */
		public static final int SET_GPIO = 0x6;
		/**
		 * mifare desfire
		 */
		public static final int MIFARE_DESFIRE = 0x7;
		
		public static final int MIFARE_NATIVE = 0x8;
	}
	
	/**
	 * 是否支持
	 * @param feature 功能说明
	 * @return 
	 */
	private boolean isSupport(int feature){
		// Each case sets the minimum versionCode for one Feature, and codes without a case give
		// false, as does the -1 left by a missing package. For example, versionCode 3 allows
		// SERIAL_PORT but not MIFARE_DESFIRE, which needs 4.
		boolean support = false;
		switch (feature) {
		case Feature.I50_SCANNER:
			support = versionCode >= 1;
			break;
		case Feature.SERIAL_PORT:
			support = versionCode >= 3;
			break;
		case Feature.SILENT_INSTALL_UNINSTALL:
			support = versionCode >= 3;
			break;
		case Feature.PRIV_DATA:
			support = versionCode >= 3;
			break;
		case Feature.SET_GPIO:
			support = versionCode >= 3;
			break;
		case Feature.MIFARE_DESFIRE:
			support = versionCode >= 4;
			break;
		case Feature.MIFARE_NATIVE:
			support = versionCode >= 5;
			break;
		default:
			break;
		}
		return support;
	}
	
	private int versionCode = -1;
	private Context context;
	
	public void init(Context context){
		this.context = context;
		ServiceBinder.getInstance().startBinding(context);
	}
	
	private SmartPosApi mSmartPosApi;
	/**
	 * 获取
	 * @param feature
	 * @return
	 * @throws Exception
	 */
	public final SmartPosApi getSmartPosApi(int feature) throws Exception{
		// The version is looked up only while unknown, so a value once found is kept for the
		// singleton's lifetime. This needs init to have run first, because it dereferences
		// context.
		if(versionCode < 1){
			try {
				versionCode = context.getPackageManager().getPackageInfo("com.welbera.smartposapi.welbera", 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, e.getMessage());
				versionCode = -1;
			}
		}
		if(!isSupport(feature)){
			throw new SDKException(SDKException.API_SERVICE_UNSUPPORT);
		}
		// A new interface is built only when none exists or the binding is not connected;
		// waitForBinder may block here for about five seconds.
		if(mSmartPosApi == null || !ServiceBinder.getInstance().isConnected()){
			try {
				IBinder binder = ServiceBinder.getInstance().waitForBinder();
				if (binder != null) {
					mSmartPosApi = SmartPosApi.Stub.asInterface(binder);
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		if(mSmartPosApi == null){
			throw new Exception(SDKException.API_SERVICE_DISCONNECTED[0]);
		}
		return mSmartPosApi;
	}
}
