/*
 * Java entry points to a native SSL library. The static initializer loads the library before any
 * native method can run, and getInstance hands out one lazily created shared object. sslConnect
 * takes a socket, key containers, a BaseIO and an SSLContext, and the send, receive and disconnect
 * calls take the same context and I/O object. The remaining natives do RSA private-key operations
 * and build certificate requests and certificates.
 */
package com.solralio.jni.ssl;

import com.evretec.utils.Log;

import java.io.File;

import evretec.middleware.ssl.BaseIO;
import evretec.middleware.ssl.RSAKeyContainer;
import evretec.middleware.ssl.SSLContext;
import evretec.middleware.ssl.X509RSACrtParam;
import evretec.middleware.ssl.X509RSACsrParam;

public class SSLApi {

	private static volatile SSLApi instance = null;

	public native int sslConnect(int socket, RSAKeyContainer keyRing,
			RSAKeyContainer caKeyRing, BaseIO ioInterface, SSLContext cookie);

	public native void sslDisconnect(SSLContext cookie, BaseIO ioInterface);

	public native int sslSend(SSLContext cookie, BaseIO ioInterface,
			byte[] sendBuf);

	public native byte[] sslRecv(SSLContext cookie, BaseIO ioInterface);

	public native byte[] privateKeyEncrypt(RSAKeyContainer keyRing,
			byte[] rawData);

	public native byte[] privateKeyDecrypt(RSAKeyContainer keyRing,
			byte[] rawData);

	public native byte[] createReq(X509RSACsrParam csrParam);

	public native byte[] createCert(X509RSACrtParam crtParam);

	static{
		 // Prefers the copy at the fixed /data path when it exists; otherwise loads SSLApi from
		 // the app's bundled native libraries. System.load needs an absolute path, while
		 // loadLibrary takes a bare name.
		 File libSSLFile = new File("/data/cloudpossdk/libSSLApi.so");
		 
	        if( libSSLFile.exists() ){ //检查是否存在
	            Log.d("SSLApi", "System.load=/data/cloudpossdk/");
	            
	            System.load("/data/cloudpossdk/libSSLApi.so");//存在，重系统目录下加载
	        }else{
	        	Log.d("SSLApi", "System.loadLibrary=./libs/");
	            System.loadLibrary("SSLApi");//不存在，重apk对应的libs下加载
	        }
	}
	public SSLApi() {
	
	}

	public static SSLApi getInstance() {
		// Locking on the class makes the null check and creation atomic, so concurrent callers get
		// one instance. The volatile field makes it visible to threads reading after the lock.
		synchronized (SSLApi.class) {
			if (instance == null) {
				instance = new SSLApi();
			}
		}
		return instance;
	}
}
