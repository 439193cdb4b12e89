package com.evretec.smartposapi.barcode;

import android.content.Context;

import com.evretec.smartposapi.authorization.ActivateListener;
import com.evretec.smartposapi.authorization.AuthDeviceInfoListener;

/**
 * 二维码解码接口类
 * 
 */
public interface DecoderModel {
	
	/**
	 * Called once right after the model is constructed reflectively.
	 */
	public void initDecoder(Context context);

	/**
	 * 获取解密后的二维码信息
	 * 
	 * @return barcode data
	 */
	public DecodeResult decode(byte[] barcode, int width, int height);
	
	/**
	 * if model has activated
	 * @return <strong>true</strong>: has activated/none model <strong>false</strong> : not activated
	 */
	public boolean isActivated();
	
	/**
	 * Answer arrives through the listener.
	 */
	public void getCortexDeviceInfo(AuthDeviceInfoListener listener);
	
	/**
	 * The string is a license path for SynoData but the license text for cortex.
	 */
	public void locateActivated( String licenseFilePath,ActivateListener listener);

}
