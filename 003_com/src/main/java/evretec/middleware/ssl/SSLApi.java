/*
 * Singleton bridge to a native SSL library. The static block loads the library from a fixed data
 * path if that file exists, and otherwise by name from the app's library path. getInstance lazily
 * creates one shared object. sslConnect fills the SSLContext passed to it, and sslSend, sslRecv
 * and sslDisconnect take that context with a BaseIO.
 */
package evretec.middleware.ssl;

import com.evretec.utils.Log;

import java.io.File;

public class SSLApi {
    private static final String CLOUDPOS_PATH = "/data/cloudpossdk/";
    private static final String CLOUDPOS_JNI = CLOUDPOS_PATH + "libSSLApi.so";

    private static volatile SSLApi instance;

    static {
        // A library file at the fixed path wins; only when it is absent does loadLibrary resolve
        // "SSLApi" by its platform name.
        File file = new File(CLOUDPOS_JNI);
        if (file.exists()) {
            Log.d("SSLApi", "System.load=" + CLOUDPOS_PATH);
            System.load(CLOUDPOS_JNI);
        } else {
            Log.d("SSLApi", "System.loadLibrary=./libs/");
            System.loadLibrary("SSLApi");
        }

        instance = null;
    }

    public static SSLApi getInstance() {
        // The lock is taken on every call, so only the first caller creates the instance. The
        // volatile field makes that write visible to the unlocked return.
        synchronized (SSLApi.class) {
            if (instance == null) {
                instance = new SSLApi();
            }
        }
        return instance;
    }

    /* 建立连接
     * iFd 连接句柄
     * clientKey 客户端私钥
     * clientCert 客户端证书
     * iIOFun 和服务器数据交互接口
     * ssl_context 输出上下文对象
     * return 连接结果
     */
    public native int sslConnect(int iFd, RSAKeyContainer clientKey, RSAKeyContainer clientCert, BaseIO iIOFun, SSLContext ssl_context);

    /* 加密并发送数据
     * ssl_context 加密上下文对象
     * iIOFun 和服务器数据交互接口
     * data 待加密的数据
     * return 发送结果
     */
    public native int sslSend(SSLContext ssl_context, BaseIO iIOFun, byte[] data);

    /* 操作解密数据
     * ssl_context 加密上下文对象
     * iIOFun 和服务器数据交互接口
     * return 解密后的数据
     */
    public native byte[] sslRecv(SSLContext ssl_context, BaseIO iIOFun);

    native public void sslDisconnect(SSLContext ssl_context, BaseIO iIOFun);

    native public byte[] privateKeyEncrypt(RSAKeyContainer rsakey_ctx, byte buf[]);

    native public byte[] privateKeyDecrypt(RSAKeyContainer rsakey_ctx, byte buf[]);

    native public byte[] createReq(X509RSACsrParam rsa_param);
}
