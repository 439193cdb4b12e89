/*
 * Holds up to four barcode decoder models in a lazily created shared instance and routes decoding,
 * activation and device-info requests to them. init loads each model by reflection and leaves its
 * field null when the class cannot be loaded or instantiated, so later calls check for null first.
 * decodeResult picks a model from the decode type in CameraManager's static camera param, or tries
 * all models in turn. Until init has run, every model is null and decodeResult returns null.
 */
package com.evretec.smartposapi.barcode;

import android.content.Context;

import com.evretec.smartposapi.authorization.ActivateListener;
import com.evretec.smartposapi.authorization.AuthDeviceInfoListener;
import com.evretec.smartposapi.barcode.camera.CameraManager;
import com.evretec.utils.FileUtils;
import com.evretec.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Decoder factory class
 * 
 *         
 */
public class  DecoderFactory {
	//decoders are loaded by reflection when their classes are present
	private DecoderModel mZxingDecoder;
	
	private DecoderModel mZbarDecoder;
	
	private DecoderModel mCortextDecoder;
	
	private DecoderModel mSynoDataDecoder;
	
	/**
	 * Created on the first getInstance call and kept afterwards, so models loaded by one init are
	 * seen by every later Decoder call.
	 */
	public static DecoderFactory instance;
   
    private final static String TAG="DecoderFactory";
    
	public static DecoderFactory getInstance(){
		if (instance==null) {
			instance=new DecoderFactory();
		}
		return instance;
		
	}
	public void getAuthDeviceInfo(AuthDeviceInfoListener listener){
		if (mCortextDecoder!=null) {
			mCortextDecoder.getCortexDeviceInfo(listener);
		}else {
			// Without a cortex model the listener still gets SUCCESS, with an empty info string.
			listener.onAuthDeviceInfoResult(ErrorCode.SUCCESS,"");
		}
	}
	
	/**
	 * 
	 * @param modelType  decode model type (1 : cortext, 5 : synodata)
	 * @return  <strong>true</strong> : activate ;<strong>false</strong> : none.
	 */
	public boolean isActivated( int modelType){
		if (modelType==1) {
			if (mCortextDecoder!=null) {
				return mCortextDecoder.isActivated();
			}else {
				return false;
			}
		}else if (modelType==5) {
			if (mSynoDataDecoder!=null) {
				return mSynoDataDecoder.isActivated();
			}else {
				return false;
			}
		}
		// Any model type other than 1 or 5 counts as activated, e.g. isActivated(2) returns true.
		return true;
	}
	
	/**
	 * 
	 * @return <strong>true</strong> : support cortext ;  <strong>false</strong> : none.
	 */
	public boolean isSupportCortext(){
		// Support means only that init created the model instance, not that it is activated.
		if (mCortextDecoder!=null) {
			return true;
		}else {
			return false;
		}	
	}
	
	/**
	 * 
	 * @return <strong>true</strong> : support synodata ;  <strong>false</strong> : none.
	 */
	public boolean isSupportSynoData(){
		if (mSynoDataDecoder!=null) {
			return true;
		}else {
			return false;
		}	
	}
	
	/**
	 * 
	 * @return <strong>true</strong> : support zxing ;  <strong>false</strong> : none.
	 */
	public boolean isSupportZxing(){
		if (mZxingDecoder!=null) {
			return true;
		}else {
			return false;
		}
		
	}
	/**
	 * 
	 * @return <strong>true</strong> : support zbar ;  <strong>false</strong> : none.
	 */
	public boolean isSupportZbar(){
		if (mZbarDecoder!=null) {
			return true;
		}else {
			return false;
		}
		
	}
	
    /**
     * 
     * @param modelType  decode model type (1 : cortext, 5 : synodata)
     * @param folderPath   path saving file (license file)   
     * @param licenseContent  sgn or license file contents
     * @param listener  activate callback
     */
	public void locateActivated( int modelType,String folderPath, byte[] licenseContent,ActivateListener listener){
		if (modelType==1) {
			if (mCortextDecoder!=null) {
				// The license bytes reach the cortex model as a string built with the platform
				// default charset; folderPath is not used for this type.
				mCortextDecoder.locateActivated( new String(licenseContent),listener);
			}else {
				listener.onActivationResult(ErrorCode.DECODE_MODLE_NOT_SUPPORT);
			}	
		}else if (modelType==5) {
			if (mSynoDataDecoder!=null) {
				// Only the parent of folderPath is used: for "a/b/c" the license is written to
				// "a/b/QRCode_1.sgn" and "a/b/" is passed to the model.
				File file = new File(folderPath);
				//license file name must be QRCode_1.sgn
				boolean isSuccess=FileUtils.writeFileFromIS(file.getParent()+File.separator+"QRCode_1.sgn", new ByteArrayInputStream(licenseContent), false);
				if (isSuccess) {
					mSynoDataDecoder.locateActivated(file.getParent()+File.separator, listener);
				}else {
					listener.onActivationResult(ErrorCode.LICENSE_FILE_WRITE_FAILED);
				}

			}else {
				listener.onActivationResult(ErrorCode.DECODE_MODLE_NOT_SUPPORT);
			}
		}else {
			// Types other than 1 and 5 report ACTIVITY_FAILED, unlike isActivated, which treats
			// them as activated.
			listener.onActivationResult(ErrorCode.ACTIVITY_FAILED);
		}		
	}
	
	
	/**
	 * init decode model,if model is null,will new class for it
	 * @param context
	 */
	public void init(Context context){
		// Each model is loaded only while its field is null, so calling init again retries just
		// the models whose class failed to load. The field is assigned before initDecoder runs, so
		// a model whose initDecoder throws is still kept.
		if (mZxingDecoder==null) {
			try {
				mZxingDecoder=(DecoderModel) Class.forName("com.solralio.decoder.ZxingDecoder").getConstructor().newInstance();
				if (mZxingDecoder!=null) {
					mZxingDecoder.initDecoder(context);
				
				}
			} catch (Exception e) {
				Log.i(TAG, "Decoder Factory not surpport 福州库");
			}
			
		}
		
		
		
		
		if (mZbarDecoder==null) {
			try {
				mZbarDecoder=(DecoderModel) Class.forName("com.solralio.decoder.ZbarDecoder").getConstructor().newInstance();
				if (mZbarDecoder!=null) {
					mZbarDecoder.initDecoder(context);
				}
				
			} catch (Exception e) {
				Log.i(TAG, "Decoder Factory not surpport Zaber");
			}
			
		}
		
		if (mCortextDecoder==null) {
			try {
				mCortextDecoder=(DecoderModel) Class.forName("com.solralio.decoder.CortexDecoder").getConstructor().newInstance();
				if (mCortextDecoder!=null) {
					mCortextDecoder.initDecoder(context);
				}
			} catch (Exception e) {
				Log.i(TAG, "Decoder Factory not surpport CortextDecoder");
			}
			
		}
		
		if (mSynoDataDecoder==null) {
			try {
				mSynoDataDecoder=(DecoderModel) Class.forName("com.solralio.decoder.SynoDataDecoder").getConstructor().newInstance();
				if (mSynoDataDecoder!=null) {
					mSynoDataDecoder.initDecoder(context);
				}
			} catch (Exception e) {
				Log.i(TAG, "Decoder Factory not surpport SynoDataDecoder");
			}
			
		}

		}
	
	
	/**
	 * decode barcode
	 * @param barcode
	 * @param width  barcode width
	 * @param height  barcode height
	 * @return plain text of barcode
	 */
	
	public String decode(byte[] barcode, int width, int height) {
		DecodeResult result = null;
		
		// Null data or a zero width or height yields null without consulting any model.
		if (barcode == null || width == 0 || height == 0) {
			return null;
		}
		
	    result=decodeResult(barcode, width, height);
		if (result!=null) {
			return result.getText();
		}else {
			return null;
		}

	}
	
	
	
/**
 * decode with the model chosen by the camera param's decode type
 * (1 : zxing, 2 : zbar, 3 : cortext, 4 : synodata, else all in turn)
 */
public DecodeResult decodeResult(byte[] barcode, int width, int height) {
	DecodeResult result = null;
	if (barcode == null || width == 0 || height == 0) {
		return result;
	}
	 
	 // Type 0, used when CameraManager has no camera param, selects the fallback chain below.
	 int decodeType=0;
	 if (CameraManager.cameraParam!=null) {
		decodeType=CameraManager.cameraParam.getDecodeType();
		
	}

	
	
	// Types 1 to 4 use exactly one model; if that model was not loaded the result is null, with no
	// fallback to the others.
	if (decodeType==1) {
		if (mZxingDecoder!=null) {
			result=mZxingDecoder.decode(barcode, width, height);
		}
		
	}else if (decodeType==2) {
		if (mZbarDecoder!=null) {
			result=mZbarDecoder.decode(barcode, width, height);
		}
	}else if (decodeType==3) {
		if (mCortextDecoder!=null) {
			result=mCortextDecoder.decode(barcode, width, height);
		}

	}else if (decodeType==4) {  
		if (mSynoDataDecoder!=null) {
			result=mSynoDataDecoder.decode(barcode, width, height);
		}
		
	}else {
			// Fallback order is SynoData, Cortex, Zxing, Zbar; the first non-null result is
			// returned, so later models run only when every earlier one found nothing or was
			// absent.
			if (mSynoDataDecoder!=null) {
				result=mSynoDataDecoder.decode(barcode, width, height);
			}
			
			if (result!=null) {
				return result;
			}
			
			if (mCortextDecoder!=null) {
				result=mCortextDecoder.decode(barcode, width, height);
			}
			if (result!=null) {
				return result;
			}
			
			if (mZxingDecoder!=null) {
				result=mZxingDecoder.decode(barcode, width, height);
			}
	
			if (result!=null) {
				return result;
			}
			
			if (mZbarDecoder!=null) {
				result=mZbarDecoder.decode(barcode, width, height);
			}         
	}
	// Reached with the single model's result, or with the Zbar result after the whole chain; null
	// when nothing decoded.
	return result;
}

}
