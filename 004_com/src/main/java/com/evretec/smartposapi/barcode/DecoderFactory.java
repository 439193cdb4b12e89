/*
 * Picks and runs one of up to four barcode decoders, each implementing BarcodeDecoder, for camera
 * frames and for file-based authorization scans. initDecoders loads each decoder by class name
 * through reflection and calls its init with the context. A decoder whose class is absent or fails
 * to construct stays null, and every other method checks for null before using it. Camera frames
 * reach decodeBarcode, which either uses the decoder chosen by CameraManager.scanParams or tries
 * the loaded ones in a fixed order. In isAvailable and decode, authType 1 routes to the Cortex
 * decoder and 5 to the SynoData decoder, and startScan hands a progress listener to the Cortex
 * decoder.
 */
package com.evretec.smartposapi.barcode;

import android.content.Context;

import com.evretec.smartposapi.auth.AuthProgressListener;
import com.evretec.smartposapi.auth.AuthStepListener;
import com.evretec.smartposapi.barcode.camera.CameraManager;
import com.evretec.utils.FileUtils;
import com.evretec.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.File;

public class DecoderFactory {
	/**
	 * Shared instance, created lazily by getInstance; being public, it can also be replaced or
	 * cleared from outside.
	 */
	public static DecoderFactory instance;
	/**
	 * Each decoder field stays null until initDecoders loads its class, and null means that
	 * decoder is skipped everywhere.
	 */
	private BarcodeDecoder zxingDecoder;
	private BarcodeDecoder zbarDecoder;
	private BarcodeDecoder cortexDecoder;
	private BarcodeDecoder synoDataDecoder;
	private final static String TAG = "DecoderFactory";

	/**
	 * Builds the instance on the first call and returns the same one afterwards; no decoder is
	 * loaded here, so initDecoders must run before any decode can succeed.
	 */
	public static DecoderFactory getInstance() {
		if (instance == null) {
			instance = new DecoderFactory();
		}
		return instance;
	}

	/**
	 * 初始化本地解码器
	 */
	public void initDecoders(Context context) {
		// Only null fields are loaded, so calling initDecoders again retries just the decoders
		// that failed before. The field is assigned before init runs, so an instance whose init
		// throws is still kept.
		if (zxingDecoder == null) {
			try {
				// 加载解码器实例
				zxingDecoder = (BarcodeDecoder) ((Class<?>) Class
						.forName("com.solralio.decoder.ZxingDecoder"))
						.getConstructor(new Class[0]).newInstance(new Object[0]);

				if (zxingDecoder != null) {
					zxingDecoder.init(context);
				}
			} catch (Exception e) {
				Log.i(TAG, "Decoder Factory not surpport 福州库");
			}

		}
		if (zbarDecoder == null) {
			try {
				// 加载解码器实例
				zbarDecoder = (BarcodeDecoder) ((Class<?>) Class
						.forName("com.solralio.decoder.ZbarDecoder"))
						.getConstructor(new Class[0])
						.newInstance(new Object[0]);

				if (zbarDecoder != null) {
					zbarDecoder.init(context);
				}
			} catch (Exception e) {
				Log.i(TAG, "Decoder Factory not surpport Zaber");
			}

		}

		if (cortexDecoder == null) {
			try {
				// 加载解码器实例
				cortexDecoder = (BarcodeDecoder) ((Class<?>) Class
						.forName("com.solralio.decoder.CortexDecoder"))
						.getConstructor(new Class[0])
						.newInstance(new Object[0]);

				if (cortexDecoder != null) {
					cortexDecoder.init(context);
				}
			} catch (Exception e) {
				Log.i(TAG, "Decoder Factory not surpport CortextDecoder");
			}

		}

		if (synoDataDecoder == null) {
			try {
				// 加载解码器实例
				synoDataDecoder = (BarcodeDecoder) ((Class<?>) Class
						.forName("com.solralio.decoder.SynoDataDecoder"))
						.getConstructor(new Class[0])
						.newInstance(new Object[0]);

				if (synoDataDecoder != null) {
					synoDataDecoder.init(context);
				}
			} catch (Exception e) {
				Log.i(TAG, "Decoder Factory not surpport SynoDataDecoder");
			}

		}

	}
	
	// 用于分步调用decode
	public void startScan(AuthProgressListener listener) {
		// Without a Cortex decoder the listener still gets one callback at once, with progress 0
		// and an empty message.
		if (cortexDecoder != null) {
			cortexDecoder.setCallback(listener);
		}
		else {
			listener.onProgress(0, "");
		}
	}
	
	//是否能正常扫码的判断
	public boolean isAvailable(int authType) {
		// A missing decoder gives false for types 1 and 5, while any other type gives true without
		// checking a decoder.
		if (authType==1) {
			if (cortexDecoder!=null) {
				return cortexDecoder.isAvailable();
			}
			else {
				return false; 
			}
		} else if (authType==5) {
			if (synoDataDecoder!=null) {
				return synoDataDecoder.isAvailable();
			}
			else {
				return false; 
			}
		}
		return true;
	}
	
	/**
	 * Reports only whether initDecoders loaded the class, not whether the decoder can scan.
	 */
	public boolean hasCortexDecoder() {
		return null!=cortexDecoder;
	}
	
	public boolean hasSynoDecoder() {
		return null!=synoDataDecoder;
	}
	
	public boolean hasZxingDecoder() {
		return null!=zxingDecoder;
	}
	
	public boolean hasZbarDecoder() {
		return null!=zbarDecoder;
	}

	/**
	 * 解码文件
	 */
	public void decode(int authType, String filename, byte[] file, AuthStepListener callback) {
		if (authType==1) {
			if (cortexDecoder!=null) {
				// For type 1 the byte array holds a path, not image data; it becomes a String in
				// the platform charset and goes to decodeFile.
				String authPath = new String(file);
				cortexDecoder.decodeFile(authPath, callback);
			} else {
				callback.onResult(-8);//decoder not loaded
			}
		} else if (authType==5) {
			if (synoDataDecoder!=null) {
				File fileCur = new File(filename);
				// Writes the bytes to QRCode_1.sgn beside filename, then passes that directory
				// with a trailing separator to decodeFile; for example /sdcard/a/img.png gives
				// /sdcard/a/QRCode_1.sgn and the path /sdcard/a/.
				boolean result = FileUtils.writeFileFromIS(fileCur.getParent() + File.separator + "QRCode_1.sgn", new ByteArrayInputStream(file), false);
				if (result) {
					synoDataDecoder.decodeFile(fileCur.getParent() + File.separator, callback);
				} else {
					callback.onResult(-7);//file error
				}
			} else {
				callback.onResult(-8);//decoder not loaded
			}
		} else {
			callback.onResult(-1);//unsupport
		}
	}
	
	/**
	 * 从摄像头帧上解码，返回解码文本
	 */
	public String decodeText(byte[] data, int width, int height) {
		BarcodeResult r = null;
		// r is still null here, so a null frame or a zero width or height returns null.
		if (data == null || width == 0 || height == 0)
			return r!=null?r.getText():null;

		r = decodeBarcode(data, width, height);
		return (null!=r)?r.getText():null;
	}

	/**
	 * 从摄像头帧上解码，返回解码后的结果，可能是二进制数据或文本
	 */
	public BarcodeResult decodeBarcode(byte[] data, int width, int height) {
		BarcodeResult r = null;
		if (data == null || width == 0 || height == 0)
			return null;

		// Type 0, also used when scanParams is null, selects the fallback chain below; types 1 to
		// 4 pick a single decoder and give null when it is not loaded.
		int handset = 0;
		if (CameraManager.scanParams != null) {
			handset = CameraManager.scanParams.getDecodeType();
		}
		if (handset == 1) {
			if (zxingDecoder != null) {
				r = zxingDecoder.decode(data, width, height);
			}
		} else if (handset == 2) {
			if (zbarDecoder != null) {
				r = zbarDecoder.decode(data, width, height);
			}
		} else if (handset == 3) {
			if (cortexDecoder != null) {
				r = cortexDecoder.decode(data, width, height);
			}
		} else if (handset == 4) {
			if (synoDataDecoder != null) {
				r = synoDataDecoder.decode(data, width, height);
			}
		} else {
			//条码解码，不判断解码库不同类型的条码分别扫描，使用相同解码库解码类型视为相同类型
			
			if (synoDataDecoder != null) {
				r = synoDataDecoder.decode(data, width, height);
			}
			
			// The first non-null result wins in the order SynoData, Cortex, ZXing, ZBar, so later
			// decoders run only when earlier ones found nothing.
			if (r != null) {
				return r;
			}
			
			if (cortexDecoder != null) {
				r = cortexDecoder.decode(data, width, height);
			}
			
			if (r != null) {
				return r;
			}

			if (zxingDecoder != null) {
				r = zxingDecoder.decode(data, width, height);
			}
			
			if (r != null) {
				return r;
			}


			if (zbarDecoder != null) {
				r = zbarDecoder.decode(data, width, height);
			}
		}
		
		// Null when no decoder found a barcode or none was loaded.
		return r;
	}
	
}
