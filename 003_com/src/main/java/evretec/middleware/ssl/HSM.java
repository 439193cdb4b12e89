/*
 * Manages keys and certificates for a secure payment terminal, reached through a lazily created
 * singleton whose stored Context is used to look up the secure-module system service. Key aliases
 * given by callers are first mapped to generated on-device names by getPrivateKeyName, which keeps
 * alias-to-name pairs in a text file; every key-pair, CSR, certificate, AES and private-key
 * operation uses that mapped name. Certificates are plain PEM files in one subdirectory per
 * certificate type. checkCertStorageFile creates and opens up that subdirectory before each read,
 * write, delete or listing. A small properties file beside them stores arbitrary string settings
 * through setProperty and getProperty.
 */
package evretec.middleware.ssl;

import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;

import com.evretec.SoSDKManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.safetycerti.SafetyCertification;
import com.evretec.smartposapi.serialnumber.SerialNumberOperation;
import com.evretec.smartposapi.terminal.OperationResult;
import com.evretec.smartposapi.terminal.PbpvKeyPair;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.DateUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.solralio.jni.ssl.SSLApi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import evretec.middleware.ssldriver.K21PrivateKeyContainer;
import com.welbera.utils.shell.ShellUtil;

/**
 * 功能：硬件加密模块。
 */
public class HSM {
    private static final String TAG = HSM.class.getSimpleName();

    /**
     * Format codes accepted by the inject and get methods; DER input is converted to PEM on write,
     * and PEM content is decoded back to DER on read.
     */
    public final static int CERT_FORMAT_PEM = 0;
    public final static int CERT_FORMAT_DER = 1;
    /**
     * Certificate type codes; checkCertStorageFile maps each one to its own subdirectory under the
     * root storage directory.
     */
    public final static int CERT_TYPE_TERMINAL_OWNER = 1;
    public final static int CERT_TYPE_PUBLIC_KEY = 2;
    public final static int CERT_TYPE_APP_ROOT = 3;
    public final static int CERT_TYPE_COMM_ROOT = 4;
    /**
     * Key-length codes for getAESKey, matching the 0x01/0x02/0x04 modes in its parameter
     * description.
     */
    public final static byte AES_128 = 1;
    public final static byte AES_192 = 2;
    public final static byte AES_256 = 4;

    private static final String CERT_EXTENSION = ".pem";
    private final static String FILE_PEM = "/CERT_PEM/";
    private final static String FILE_PULIC_KEY = "/CERT_PEM/PUBLIC_KEY/";
    private final static String FILE_TERMINAL_OWNER = "/CERT_PEM/TERMINAL_OWNER/";
    private final static String FILE_APP_ROOT = "/CERT_PEM/APP_ROOT/";
    private final static String FILE_COMM_ROOT = "/CERT_PEM/COMM_ROOT/";
    private static final String ROOT_FILE_PATH = "/data/yunsocsi";

    /**
     * Creates the instance on the first call only, and only that call's context is stored. Later
     * calls return the same object and ignore their argument, so the first caller's context serves
     * every system-service lookup.
     */
    public static HSM getInstance(Context context) {
        if (hsm == null) {
            mContext = context;
            hsm = new HSM();
        }
        return hsm;
    }

    private static HSM hsm = null;
    private static Context mContext = null;

    /**
     * 检查硬件加密模块是否被篡改
     *
     * @return 被篡改返回true，否则返回false
     */
    public boolean isTampered() throws SDKException {
        Log.d(TAG, "isTampered()");
        // The secure-module status comes from a named system service, so mContext must have been
        // set by getInstance before this runs.
        SoSDKManager m = (SoSDKManager) mContext.getSystemService("SoSDKService");
        try {
            return m.getK21SecurityStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached only when the remote call failed. A failed query is reported as an error, never
        // as "not tampered".
        throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
    }

    /**
     * 生成随机数
     *
     * @param length 随机数长度
     * @return 生成的随机数
     * @throws SDKException
     */
    public byte[] generateRandom(int length) throws SDKException {
        // A container built with a null key name is used here only as a source of random bytes
        // from the module.
        K21PrivateKeyContainer randomSource = new K21PrivateKeyContainer(null);
        return randomSource.getRandom(length);
    }

    /**
     * 获取RSA公私钥对
     *
     * @param keyPairName：公私钥别名
     * @param keySize：密钥大小
     * @return 0：成功，-1：生成密钥对失败，-2：不明错误
     * @throws SDKException
     */
    public int generateKeyPair(String keyPairName, int keySize) throws SDKException {
        Log.d(TAG, "generateKeyPair=" + keyPairName + ", " + keySize);
        long last = System.currentTimeMillis();
        if (keyPairName == null || keySize < 0) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        try {
            // The module never sees the caller's alias, only the mapped name. For a new alias this
            // call also creates and saves that name.
            String realName = HSM.getPrivateKeyName(keyPairName);
            Log.i(TAG, "real key name=" + realName);
            // The module takes the size in bytes, so a keySize of 2048 bits becomes 256.
            boolean ret = SafetyCertification.getInstance().createKeyPair((byte) 2, keySize / 8,
                    realName.getBytes("UTF-8"));
            if (ret == false) {
                Log.e(TAG, "生成公私钥对失败");
                return -1;
            }
            long use = System.currentTimeMillis() - last;
            Log.i(TAG, "use time=" + use);
            return 0;
        } catch (SDKException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // -2 means an exception was caught, as opposed to -1, where the module answered but
        // reported failure.
        return -2;
    }

    /**
     * 公钥证书注入
     *
     * @param keyName ：密钥别名
     * @param certName ：证书名字，用于查询
     * @param certData ：证书数据
     * @param certFormat ：证书格式. 0为PEM格式，1为DER格式
     * @return 成功或失败
     * @throws SDKException
     */
    public boolean injectPublicKeyCertificate(String keyName, String certName, byte[] certData, int certFormat)
            throws SDKException {
        Log.d(TAG, "injectPublicKeyCertificate=" + keyName + ", " + certName + ", " + certData + ", " + certFormat);
        if (keyName == null || certName == null || certData == null
                || (certFormat != HSM.CERT_FORMAT_DER && certFormat != HSM.CERT_FORMAT_PEM)) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // The key name is passed as writeCertData's third parameter and the certificate name as
        // its second. The file is therefore named after certName.
        return writeCertData(CERT_TYPE_PUBLIC_KEY, certName, keyName, certData, certFormat);
    }

    /**
     * 信任证书注入
     * 
     * @param certType ：证书类型
     * @param certName ：证书名字
     * @param certData ：证书数据
     * @param certFormat ：证书格式. 0为PEM格式，1为DER格式
     * @return 成功或失败
     * @throws SDKException
     */
    public boolean injectRootCertificate(int certType, String certName, byte[] certData, int certFormat)
            throws SDKException {
        Log.d(TAG, "injectRootCertificate=" + certType + ", " + certName + ", " + certData + ", " + certFormat);
        if ((certType != HSM.CERT_TYPE_TERMINAL_OWNER && certType != HSM.CERT_TYPE_APP_ROOT
                && certType != HSM.CERT_TYPE_COMM_ROOT) || certName == null || certData == null
                || (certFormat != HSM.CERT_FORMAT_DER && certFormat != HSM.CERT_FORMAT_PEM)) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Passes a null key name; writeCertData names the file from its second argument only, so
        // trust certificates need no key.
        return writeCertData(certType, certName, null, certData, certFormat);
    }

    /**
     * Writes one certificate file into its type's directory, replacing any existing file of that
     * name. It returns true only when the bytes written cover at least certData.length.
     */
    private boolean writeCertData(int certType, String keyName, String certName, byte[] certData, int certFormat) {
        String path = null;
        path = checkCertStorageFile(certType);
        if (path == null) {
            return false;
        }
        Log.d(TAG, "file path=" + path);
        // the file is named after the second argument
        File file = new File(path + "/" + keyName + CERT_EXTENSION);
        // Canonical-path containment check. A name such as "../x" resolves outside the type
        // directory and is refused before anything is created.
        if (!isInsideDir(path, file)) {
            return false;
        }
        FileOutputStream bos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
                // The path is wrapped in single quotes and each embedded quote becomes '\'' so the
                // shell sees the whole path as one word. The permission change runs only for newly
                // created files.
                ShellUtil.CommandResult result = ShellUtil.execCommand(
                        "chmod 644 '" + file.getAbsolutePath().replace("'", "'\\''") + "'\nexit\n", false);
                Log.d(TAG, "successMsg:" + result.successMsg);
                Log.d(TAG, "errorMsg:" + result.errorMsg);
            }
            bos = new FileOutputStream(file);
            int length = 0;
            if (certFormat == CERT_FORMAT_PEM) {
                bos.write(certData);
                // In the PEM case, file.length() counts the raw bytes just written, so the check
                // below passes when the full array reached the file.
                length = (int) file.length();
            } else {
                bos.write("-----BEGIN CERTIFICATE-----\n".getBytes());
                bos.write(Base64.encodeToString(certData, Base64.DEFAULT).getBytes());
                bos.write("\n-----END CERTIFICATE-----".getBytes());
                // Subtracting the header and footer leaves the Base64 body length. Base64 output
                // is about 4/3 of its input, for example 300 DER bytes giving about 400
                // characters, so a complete write always exceeds certData.length.
                length = (int) (file.length()
                        - ("-----BEGIN CERTIFICATE-----\n".getBytes().length + "\n-----END CERTIFICATE-----".getBytes().length));
            }
            if (length < certData.length) {
                return false;
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                    bos = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // A close failure overrides an earlier true result, because a return in
                    // finally replaces the try block's return.
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 获得证书
     *
     * @param certType ：证书类型
     * @param certName ：证书名字
     * @param certFormat：证书格式. 0为PEM格式，1为DER格式
     * @return 证书数据
     * @throws SDKException
     */
    public byte[] getCertificate(int certType, String certName, int certFormat) throws SDKException {
        Log.d(TAG, "getCertificate=" + certType + ", " + certName + ", " + certFormat);
        if ((certType != HSM.CERT_TYPE_TERMINAL_OWNER && certType != HSM.CERT_TYPE_APP_ROOT
                && certType != HSM.CERT_TYPE_COMM_ROOT && certType != HSM.CERT_TYPE_PUBLIC_KEY) || certName == null
                || (certFormat != HSM.CERT_FORMAT_DER && certFormat != HSM.CERT_FORMAT_PEM)) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        String path = checkCertStorageFile(certType);
        if (path == null) {
            return null;
        }
        InputStream is = null;
        File dir = new File(path);
        Log.d(TAG, "file path = " + dir.getAbsolutePath());
        File rel = null;
        // Matches by file name with the ".pem" text removed, so certName "bank" finds "bank.pem".
        // The first match in directory order wins.
        for (File file : dir.listFiles()) {
            Log.i(TAG, "file name=" + file.getName());
            if (file.getName().replace(CERT_EXTENSION, "").equals(certName) == true) {
                rel = file;
                break;
            }
        }
        if (rel == null) {
            return null;
        }
        try {
            is = new FileInputStream(rel);
            // The buffer is sized from the file length and filled by one read call. The DER branch
            // below treats the content as PEM text.
            byte[] data = new byte[(int) rel.length()];
            is.read(data, 0, data.length);
            if (certFormat == HSM.CERT_FORMAT_PEM) {
                Log.i(TAG, "get " + certName + CERT_EXTENSION + "=\n" + StringUtil.byteToStr(data));
                return data;
            } else {
                // Reverses writeCertData's DER wrapping by removing the exact header and footer
                // strings, then Base64-decoding the rest. Base64.DEFAULT decoding accepts the line
                // breaks that encoding inserted.
                data = Base64.decode(StringUtil.byteToStr(data).replace("-----BEGIN CERTIFICATE-----\n", "")
                        .replace("\n-----END CERTIFICATE-----", ""), Base64.DEFAULT);
                Log.i(TAG, "get " + certName + ".der" + "=\n" + StringUtil.byte2HexStr(data));
                return data;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

        }

        return null;
    }

    /**
     * Requires the target's canonical path to start with the directory's path plus a separator.
     * This excludes the directory itself and resolves ".." and symbolic links before comparing.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Any certType other than the first three branches falls through to the COMM_ROOT directory,
     * so callers validate the type first. In the shown code the method always returns a path,
     * never null.
     */
    private String checkCertStorageFile(int certType) {
        File file = null;

        String rootFile = String.format(ROOT_FILE_PATH + "/");
        Log.i(TAG, "file path=" + rootFile);
        if (certType == HSM.CERT_TYPE_PUBLIC_KEY) {
            file = new File(rootFile + FILE_PULIC_KEY);
        } else if (certType == HSM.CERT_TYPE_TERMINAL_OWNER) {
            file = new File(rootFile + FILE_TERMINAL_OWNER);
        } else if (certType == HSM.CERT_TYPE_APP_ROOT) {
            file = new File(rootFile + FILE_APP_ROOT);
        } else {
            file = new File(rootFile + FILE_COMM_ROOT);
        }

        if (file.exists() == false) {
            // mkdirs also creates the root and CERT_PEM levels if they are missing.
            file.mkdirs();
        }
        // Both the shared CERT_PEM directory and the type directory are set to 755 on every call,
        // not only when they are created.
        ShellUtil.CommandResult result = ShellUtil.execCommand("chmod 755 " + ROOT_FILE_PATH + "/CERT_PEM/" + "\nexit\n", false);
        Log.d(TAG, "successMsg:" + result.successMsg);
        Log.d(TAG, "errorMsg:" + result.errorMsg);

        result = ShellUtil.execCommand("chmod 755 " + file.getAbsolutePath() + "\nexit\n", false);
        return file.getAbsolutePath();
    }

    /**
     * 删除证书
     *
     * @param certName：证书名
     * @return 删除成功，则返回true，否则返回false；若不存在证书，则返回false
     * @throws SDKException
     */
    public boolean deleteCertificate(int certType, String certName) throws SDKException {
        Log.d(TAG, "deleteCertificate=" + certType + ", " + certName);
        // Only APP_ROOT, COMM_ROOT and PUBLIC_KEY certificates can be deleted. A TERMINAL_OWNER
        // type, like a null name, throws a parameter error.
        if ((certType == HSM.CERT_TYPE_APP_ROOT || certType == HSM.CERT_TYPE_COMM_ROOT
                || certType == HSM.CERT_TYPE_PUBLIC_KEY) && certName != null) {
            String dirPath = checkCertStorageFile(certType);
            String path = dirPath + "/" + certName + CERT_EXTENSION;
            Log.d(TAG, "file path = " + path);
            File file = new File(path);
            // The same containment check as in writeCertData; a name that escapes the type
            // directory yields false rather than deleting another file.
            if (!isInsideDir(dirPath, file)) {
                return false;
            }
            if (file.exists() == false) {
                return false;
            }
            return file.delete();
        } else {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
    }

    /**
     * 查询证书
     *
     * @return 该类型的所有证书名称
     */
    public String[] queryCertificates(int certType) throws SDKException {
        Log.d(TAG, "queryCertificates=" + certType);
        if (certType != HSM.CERT_TYPE_TERMINAL_OWNER && certType != HSM.CERT_TYPE_APP_ROOT
                && certType != HSM.CERT_TYPE_COMM_ROOT && certType != HSM.CERT_TYPE_PUBLIC_KEY) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        String path = checkCertStorageFile(certType);
        File dir = new File(path);
        // list() returns null if the directory cannot be read, which is mapped to an empty array
        // instead of a null result.
        String[] names = dir.list();
        if (names == null) {
            return new String[0];
        }
        for (int i = 0; i < names.length; i++) {
            // replace removes every ".pem" occurrence, so the returned names are the ones
            // getCertificate matches on.
            names[i] = names[i].replace(CERT_EXTENSION, "");
            Log.i(TAG, "cert name = " + names[i]);
        }
        return names;
    }

    /**
     * 删除密钥
     *
     * @param name ：密钥存储名
     * @return true：成功，false：失败
     * @throws SDKException
     */
    public boolean deleteKeyPair(String name) throws SDKException {
        if (name == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        try {
            // An unknown alias gets a new mapped name here. The module is then asked to delete a
            // key under that name.
            String realName = HSM.getPrivateKeyName(name);
            Log.i(TAG, "real key name=" + realName);
            return SafetyCertification.getInstance().deletePrivateKey(realName.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 encoding failed; a normal module answer returns before this point.
        throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
    }

    /**
     * 获得CSR请求
     *
     * @param keyName ：密钥别名
     * @return 返回CSR请求
     * @throws SDKException
     */
    public byte[] generateCSR(String keyName) throws SDKException {
        Log.d(TAG, "generateCSR=" + keyName);
        if (keyName == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] csr = null;
        String realKeyName = HSM.getPrivateKeyName(keyName);
        Log.i(TAG, "real key name=" + realKeyName);
        PbpvKeyPair mKeyPair = null;
        try {
            // Reads the public half of the mapped key pair from the module, using the same type
            // byte as generateKeyPair.
            mKeyPair = SafetyCertification.getInstance().getKeyPair((byte) 2,
                    realKeyName.getBytes("UTF-8"));
            // Forces the public exponent to 65537 (bytes 01 00 01) before it is placed in the
            // request.
            byte[] byteE = { 1, 0, 1 };
            mKeyPair.setPublicKeyExponent(byteE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return csr;
        }
        // The CSR is signed through this container, so the private key stays inside the module and
        // only its name crosses over.
        K21PrivateKeyContainer handler = new K21PrivateKeyContainer(realKeyName);
        final String subjectName = "CN=EXAMPLE CA," + "O=EXAMPLE," + "C=CN";
        final int shaAlgorithm = 6;
        X509RSACsrParam param = new X509RSACsrParam(mKeyPair.getPublicKey(), mKeyPair.getPublicKeyExponent(),
                shaAlgorithm, subjectName, handler);
        csr = SSLApi.getInstance().createReq(param);
        if (csr != null) {
            Log.i(TAG, new String(csr));
        } else {
            Log.e(TAG, "create req null");
        }
        return csr;
    }

    /**
     * 生成公钥证书
     * 
     * @param keyName ：密钥别名
     * @return 如果生成则返回证书数据，否则返回null
     * @throws SDKException
     */
    public byte[] createCert(String keyName) throws SDKException {
        Log.d(TAG, "createCert=" + keyName);
        if (keyName == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] cert = null;
        String realKeyName = HSM.getPrivateKeyName(keyName);
        Log.i(TAG, "real key name=" + realKeyName);
        // The certificate serial is built from the terminal serial number passed through
        // StringUtil.getNumForStr.
        String serial = StringUtil.getNumForStr(TerminalManager.getInstance().getSN());
        final int shaAlgorithm = 6;
        Date date = new Date();
        String serial_start = DateUtil.date2Str(date, "yyyyMMddHHmmss");
        // Validity runs from now to the same instant 99 years later, both formatted as
        // yyyyMMddHHmmss.
        String serial_end = DateUtil.addYear(date, 99, "yyyyMMddHHmmss");
        final String issuer = "CN=SAMPLE CA," + "O=SAMPLE," + "C=CN";
        // Subject equals issuer and the same container is passed as both the subject's key and the
        // signing key, so the result is a self-signed certificate for the mapped key.
        final String subject = issuer;
        K21PrivateKeyContainer verifySign = new K21PrivateKeyContainer(realKeyName);
        X509RSACrtParam param = new X509RSACrtParam(verifySign, verifySign, subject, issuer, shaAlgorithm, serial,
                serial_start, serial_end);
        cert = SSLApi.getInstance().createCert(param);
        if (cert != null) {
            Log.i(TAG, new String(cert));
        } else {
            Log.e(TAG, "create req null");
        }
        return cert;
    }

    /**
     * 使用该指令生成AES密钥
     *
     * @param command：命令字
     * @param keyLenth： AES密钥产生分为三种长度模式,0x01表示128位密钥,AES-128,0x02表示192位密钥,AES-192,0x04
     *            表示256位密钥,AES-256
     * @param keyName：AES密钥的存储名
     * @return AES密钥数据
     */
    public byte[] getAESKey(byte command, byte keyLenth, String keyName) throws SDKException {
        byte[] byName = null;
        try {
            // If encoding fails, byName stays null and is still passed to the module.
            byName = HSM.getPrivateKeyName(keyName).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return SafetyCertification.getInstance().getAESKey(command, keyLenth, byName);
    }

    /**
     * 使用私钥加密数据
     *
     * @param keyName ：密钥别名
     * @param data ：明文数据
     * @return 密文数据
     * @throws SDKException
     */
    public byte[] encrypt(String keyName, byte[] data) throws SDKException {
        Log.d(TAG, "encrypt=" + keyName + ", " + StringUtil.byte2HexStr(data));
        if (keyName == null || data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] cipher = null;
        String keyRealName = HSM.getPrivateKeyName(keyName);
        Log.i(TAG, "real key name=" + keyRealName);
        K21PrivateKeyContainer verifySign = new K21PrivateKeyContainer(keyRealName);
        // Wraps the data into a 256-byte PKCS#1 type-1 block before the raw private-key operation,
        // so data must be at most 253 bytes.
        data = packetPKCS1Data(data);

        OperationResult opr = null;
        try {
            opr = SafetyCertification.getInstance().privateKeyOperation((byte) 2,
                    (byte) 1, keyRealName.getBytes("GBK"), data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (opr != null && opr.getData() != null) {
            Log.i(TAG, "cipher result=" + StringUtil.byte2HexStr(opr.getData()));
            return opr.getData();
        } else {
            Log.e(TAG, "encrypt failed");
        }
        return cipher;
    }

    /**
     * Layout is 00 01, then 0xFF filler, then 00, then the data, always totalling 256 bytes. For
     * 20 data bytes the filler count is 256 - 3 - 20 = 233, giving 2 + 233 + 1 + 20 = 256. Data
     * over 253 bytes makes the count negative, so no filler is written and the copy overruns the
     * buffer.
     */
    private byte[] packetPKCS1Data(byte[] data) {
        Log.d(TAG, "packetPKCS1Data(" + StringUtil.byte2HexStr(data) + ")");
        byte[] packetBuff = new byte[256];
        int n = 0;
        packetBuff[n++] = 0x00;
        packetBuff[n++] = 0x01;
        int i = packetBuff.length - 3 - data.length;
        for (int j = 0; j < i; j++) {
            packetBuff[n++] = (byte) 0xFF;
        }
        packetBuff[n++] = 0x00;
        for (int k = 0; k < data.length; k++) {
            packetBuff[n++] = data[k];
        }
        Log.i(TAG, "packet data=" + StringUtil.byte2HexStr(packetBuff));
        return packetBuff;
    }

    /**
     * 使用私钥解密数据
     *
     * @param keyName ：密钥别名
     * @param data ：密文数据
     * @return 明文数据
     * @throws SDKException
     */
    public byte[] decrypt(String keyName, byte[] data) throws SDKException {
        Log.d(TAG, "decrypt=" + keyName + ", " + StringUtil.byte2HexStr(data));
        if (keyName == null || data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        byte[] plain = null;
        String keyRealName = HSM.getPrivateKeyName(keyName);
        Log.i(TAG, "real key name=" + keyRealName);
        K21PrivateKeyContainer verifySign = new K21PrivateKeyContainer(keyRealName);
        // Decryption and padding removal are handed to the SSL library, which reaches the key
        // through the container by its mapped name.
        plain = SSLApi.getInstance().privateKeyDecrypt(verifySign, data);
        if (plain != null) {
            Log.i(TAG, "the plain length=" + plain.length);
            return plain;
        } else {
            Log.e(TAG, "decrypt failed");
        }

        return plain;

    }

    /**
     * 获取存储空间
     *
     * @return 剩余字节数
     * @throws SDKException
     */
    public long getFreeSpace() throws SDKException {
        // A fixed value of 20 KiB (20480 bytes), not a measurement of the device.
        long freeSpace = 20 * 1024;
        return freeSpace;
    }

    public byte[] getEncryptedUniqueCode(byte command, byte keyIndex, byte[] sessionKeyCipher) throws Exception {
        return SerialNumberOperation.getInstance().getEncryptedSn(command, keyIndex, sessionKeyCipher);
    }

    /**
     * 通过公私钥别名获取公私钥名称
     *
     * @param keyPairName
     * @return
     */
    public static String getPrivateKeyName(String keyPairName) {
        Log.d(TAG, "getPrivateKeyName=" + keyPairName);
        RandomAccessFile raf = null;
        String head = "K_";
        File file = new File(ROOT_FILE_PATH + "/key_pair_name.txt");
        if (file.exists() == false) {
            try {
                Log.i(TAG, "create the new file");
                file.createNewFile();
                ShellUtil.execCommand("chmod 777 " + file.getAbsolutePath() + " \nexit\n", false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // raf is always null at this point, so a new read-write handle is opened on each call.
            if (raf == null) {
                raf = new RandomAccessFile(file, "rw");
            }
            String line = null;
            List<String> names = new ArrayList<String>();
            while ((line = raf.readLine()) != null) {
                // The lookahead splits only at the last hyphen, so aliases may contain hyphens.
                // For example, "pay-key-K_0A1B2C" yields "pay-key" and "K_0A1B2C".
                String[] info = line.split("-(?=[^-]*$)");
                if (info != null && info.length == 2) {
                    // Every line for the alias is collected, so duplicates can be detected instead
                    // of taking the first match.
                    if (keyPairName.equals(info[0]) == true) {
                        Log.d(TAG, "add the right key=" + info[0] + ", " + info[1]);
                        names.add(info[1]);
                    }
                }
            }
            if (names.size() != 0) {
                if (names.size() == 1) {
                    Log.d(TAG, "get the key name=" + names.get(0));
                    return names.get(0);
                } else {
                    Log.e(TAG, "公私钥别名冲突");
                    raf.close();
                    raf = null;
                    return "";
                }
            } else {
                K21PrivateKeyContainer verifySign = new K21PrivateKeyContainer(null);
                // New names are "K_" followed by six hex characters from three module-random
                // bytes.
                String realName = head + StringUtil.byte2HexStr(verifySign.getRandom(3));
                line = keyPairName + "-" + realName;
                try {
                    // Reopens the file and seeks to its end, so the new pair is appended and
                    // existing mappings are kept.
                    raf = new RandomAccessFile(file, "rw");
                    long fileLength = raf.length();
                    raf.seek(fileLength);
                    raf.write((line + "\n").getBytes());
                    raf.close();
                    raf = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    if (raf != null) {
                        try {
                            raf.close();
                            raf = null;
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            return "";
                        }
                    }
                    return "";
                }
                Log.d(TAG, "create new key name");
                return realName;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Loads an externally supplied RSA private key in CRT form into the module under the alias's
     * mapped name. The module's integer status is returned unchanged.
     */
    public int loadRsaPrivateCrtKey(String keyPairName, RSAPrivateCrtKeySpec keySpec)
            throws SDKException, UnsupportedEncodingException {
        String keyRealName = HSM.getPrivateKeyName(keyPairName);
        return SafetyCertification.getInstance().loadRsaPrivateCrtKey(keyRealName.getBytes("GBK"), keySpec);
    }

    /**
     * 关于java.util.Properties properties的操作
     * 
     * @param key
     * @param value
     */
    public static void setProperty(String key, String value) {
        // Rewrites the whole file each time: existing entries are loaded first, then the new key
        // is set and everything is stored again. Earlier settings therefore survive.
        File propertiesFile = new File("/data/yunsocsi/HsmProperty.p");
        Properties props = getProperties();
        FileOutputStream fos = null;
        try {
            if (propertiesFile.exists() == false) {
                if (propertiesFile.createNewFile() == false) {
                    // Gives up without error if the file cannot be created.
                    return;
                }
                ShellUtil.CommandResult result = ShellUtil.execCommand("chmod 777 " + propertiesFile.getAbsolutePath() + "\nexit\n", false);
                Log.d(TAG, "successMsg:" + result.successMsg);
                Log.d(TAG, "errorMsg:" + result.errorMsg);
            }
            // Opened without append, so the file is truncated and replaced by the store call
            // below.
            fos = new FileOutputStream(propertiesFile, false);
            props.setProperty(key, value);
            props.store(fos, "The New properties file");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                    fos = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Returns an empty Properties object when the file does not exist, so getProperty then returns
     * null for any key.
     */
    private static Properties getProperties() {
        File propertiesFile = new File("/data/yunsocsi/HsmProperty.p");
        Properties props = new Properties();
        if (propertiesFile.exists() == true) {
            BufferedInputStream ins = null;
            try {
                ins = new BufferedInputStream(new FileInputStream(propertiesFile));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            try {
                props.load(ins);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                ins.close();
                ins = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return props;
    }

    public static String getProperty(String key) {
        return getProperties().getProperty(key);
    }

}
