/*
 * Manages RSA key pairs held by the terminal's secure module, certificate files kept as PEM text
 * under the app's files directory, and private-key encryption, decryption and CSR creation. Caller
 * key names are mapped to stored file names of the form "key_N" through SharedPreferences by
 * getPrivateKeyName, which each key-pair operation calls first. That mapping reads the Context
 * kept from the first getInstance call, so getInstance must run with a usable Context before any
 * key method. Certificates sit in one subdirectory per type; DER input is stored as PEM, and reads
 * convert back when DER is asked for. Bad arguments raise SDKException with a parameter error,
 * while file failures give false or null.
 */
package evretec.middleware.ssl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.safetycerti.SafetyCertification;
import com.evretec.smartposapi.terminal.PbpvKeyPair;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import evretec.middleware.a.a;

public class HSM {

	/**
	 * Type codes pick the storage subdirectory in checkCertStorageFile; any other value that
	 * reaches it falls through to the comm root directory.
	 */
	public static final int CERT_TYPE_TERMINAL_OWNER = 1;

	public static final int CERT_TYPE_PUBLIC_KEY = 2;

	public static final int CERT_TYPE_APP_ROOT = 3;

	public static final int CERT_TYPE_COMM_ROOT = 4;

	/**
	 * Format codes shared by the inject and read methods: PEM bytes are stored as given, and DER
	 * bytes are wrapped as Base64 PEM text.
	 */
	public final static int CERT_FORMAT_PEM = 0;

	public final static int CERT_FORMAT_DER = 1;

	private static final String TAG = HSM.class.getSimpleName();

	private static final String PEM_SUFFIX = ".pem";

	/**
	 * Used only by getFreeSpace; the per-type directories below already include this prefix.
	 */
	private static final String CERT_PEM_DIR = "/CERT_PEM/";

	private static final String PUBLIC_KEY_DIR = "/CERT_PEM/PUBLIC_KEY/";

	private static final String TERMINAL_OWNER_DIR = "/CERT_PEM/TERMINAL_OWNER/";

	private static final String APP_ROOT_DIR = "/CERT_PEM/APP_ROOT/";

	private static final String COMM_ROOT_DIR = "/CERT_PEM/COMM_ROOT/";

	/**
	 * Lazily created singleton; creation is not synchronized.
	 */
	private static HSM instance = null;

	/**
	 * Set only on the first getInstance call and used by getPrivateKeyName; contexts passed to
	 * later getInstance calls are ignored.
	 */
	private static Context mContext = null;

	/**
	 * 获取实例
	 */
	public static HSM getInstance(Context context) {
		if (instance == null) {
			instance = new HSM();
			mContext = context;
		}
		return instance;
	}

	/**
	 * 判断安全GPIO状态是否异常（设备是否被拆）
	 * 
	 * @throws SDKException
	 */
	public boolean isTampered() throws SDKException {
		Log.d(TAG, "isTampered()");
		String security = TerminalManager.getInstance().getSafeGpioValue();
		Log.d(TAG, "security=" + security);
		// Any GPIO value other than "00" counts as tampered; a null from the terminal would throw
		// here.
		return !security.equals("00");
	}

	/**
	 * 获取随机数
	 * 
	 * @param length
	 *            随机数长度
	 * @return 随机数
	 */
	public byte[] generateRandom(int length) throws SDKException {
		a key = new a((String) null);
		return key.getRandom(length);
	}

	/**
	 * 产生RSA密钥对，并以密钥对标识对应的文件名保存
	 * 
	 * @param keyName
	 *            密钥对标识
	 * @param bitLength
	 *            密钥位数
	 * @return 0：正常返回，-1：密钥生成失败，-2：生成过程出现异常
	 */
	public int generateKeyPair(String keyName, int bitLength) throws SDKException {
		Log.d(TAG, "generateKeyPair=" + keyName + ", " + bitLength);
		long start = System.currentTimeMillis();
		int ret = -2;
		// A bitLength of zero passes this check and asks for a key of 0 bytes.
		if (keyName != null && bitLength >= 0) {
			try {
				SafetyCertification safe = SafetyCertification.getInstance();
				// Calling this allocates and saves a file name for a new keyName even if key
				// creation then fails, so a retry reuses the same name.
				byte[] fileName = getPrivateKeyName(keyName).getBytes("UTF-8");
				// The size is passed in bytes: a bitLength of 2048 becomes 256.
				if (!safe.createKeyPair((byte) 2, bitLength / 8, fileName)) {
					Log.e(TAG, "生成公私钥对失败");
					return -1;
				}
				ret = 0;
				long end = System.currentTimeMillis();
				Log.i(TAG, "use time=" + (end - start));
			} catch (SDKException e) {
				e.printStackTrace();
				ret = -2;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -2;
			}

			return ret;
		} else {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
	}

	/**
	 * 将公钥证书按名字保存到公钥证书目录中。
	 * 
	 * @param certificateName
	 *            证书名字
	 * @param keyName
	 *            私钥名字
	 * @param certificate
	 *            公钥证书
	 * @param certificateFormat
	 *            公钥证书格式，0：PEM，1：DER
	 * @return true：成功，false：失败
	 */
	public boolean injectPublicKeyCertificate(Context context, String certificateName, String keyName, byte[] certificate, int certificateFormat) throws SDKException {
		Log.d(TAG, "injectPublicKeyCertificate=" + certificateName + ", " + keyName + ", " + certificate + ", " + certificateFormat);
		if (certificateName != null && keyName != null && certificate != null && (certificateFormat == CERT_FORMAT_PEM || certificateFormat == CERT_FORMAT_DER)) {
			// The key name is stored through its mapped file name, so a new keyName gets a fresh
			// "key_N" entry here as a side effect.
			return writeCertData(context, HSM.CERT_TYPE_PUBLIC_KEY, certificateName, getPrivateKeyName(keyName), certificate, certificateFormat);
		} else {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
	}

	/**
	 * 注入资源证书，包括业务根证书(app根证书)，通讯根证书，终端持有者证书
	 * 
	 * @param certificateType
	 *            证书类型
	 * @param certificateName
	 *            证书名字
	 * @param certificate
	 *            证书内容
	 * @param certificateFormat
	 *            证书格式 0：PEM，1：DER
	 * @return true：成功，false：失败
	 */
	public boolean injectRootCertificate(Context context, int certificateType, String certificateName, byte[] certificate, int certificateFormat) throws SDKException {
		Log.d(TAG, "injectRootCertificate=" + certificateType + ", " + certificateName + ", " + certificate + ", " + certificateFormat);
		// Public-key certificates are refused here and must go through injectPublicKeyCertificate.
		if ((certificateType == HSM.CERT_TYPE_TERMINAL_OWNER || certificateType == HSM.CERT_TYPE_APP_ROOT || certificateType == HSM.CERT_TYPE_COMM_ROOT) && certificateName != null && certificate != null
				&& (certificateFormat == CERT_FORMAT_PEM || certificateFormat == CERT_FORMAT_DER)) {
			return writeCertData(context, certificateType, certificateName, null, certificate, certificateFormat);
		} else {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
	}

	/**
	 * 写入证书文件，DER格式的证书转换为PEM文本后保存
	 * 
	 * @return true：写入长度完整，false：失败
	 */
	private boolean writeCertData(Context context, int certificateType, String certificateName, String keyName, byte[] certificate, int certificateFormat) {
		// Also creates the type directory if it is missing.
		String filePath = checkCertStorageFile(context, certificateType);
		if (filePath == null) {
			return false;
		}
		Log.d(TAG, "file path=" + filePath);
		File file = new File(filePath + "/" + certificateName + PEM_SUFFIX);
		// Rejects names whose canonical path leaves the type directory, for example a
		// certificateName of "../APP_ROOT/x" for the public-key type.
		if (!isInDirectory(new File(filePath), file)) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opening the stream truncates an existing file, so a later inject with the same name
			// replaces the old certificate.
			fos = new FileOutputStream(file);
			int size = 0;
			if (certificateFormat == CERT_FORMAT_PEM) {
				fos.write(certificate);
				// The stream is unbuffered, so file.length() already reflects the bytes written.
				size = (int) file.length();
			} else {
				String begin = "-----BEGIN CERTIFICATE-----\n";
				String end = "\n-----END CERTIFICATE-----";
				fos.write(begin.getBytes());
				// Base64.DEFAULT inserts line breaks, so the text between header and footer spans
				// several lines.
				fos.write(Base64.encodeToString(certificate, Base64.DEFAULT).getBytes());
				fos.write(end.getBytes());
				// The check only compares lengths. A 300-byte DER gives about 400 Base64
				// characters plus line breaks, which is at least 300, so a complete write passes.
				size = (int) (file.length() - begin.getBytes().length - end.getBytes().length);
			}
			if (size < certificate.length) {
				return false;
			} else {
				return true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				fos = null;
			} catch (IOException e) {
				// A return here overrides the result of the try block, so a failed close reports
				// false even after a full write.
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * 获取证书
	 * 
	 * @param certificateType
	 *            证书类型
	 * @param certificateName
	 *            证书名字
	 * @param format
	 *            证书格式，0：PEM，1：DER
	 * @return 证书内容
	 * @throws SDKException
	 */
	public byte[] getCertificate(Context context, int certificateType, String certificateName, int format) throws SDKException {
		Log.d(TAG, "getCertificate=" + certificateType + ", " + certificateName + ", " + format);
		if ((certificateType == HSM.CERT_TYPE_TERMINAL_OWNER || certificateType == HSM.CERT_TYPE_APP_ROOT || certificateType == HSM.CERT_TYPE_COMM_ROOT || certificateType == HSM.CERT_TYPE_PUBLIC_KEY) && certificateName != null
				&& (format == CERT_FORMAT_PEM || format == CERT_FORMAT_DER)) {

			String filePath = checkCertStorageFile(context, certificateType);
			if (filePath == null) {
				return null;
			}
			File dir = new File(filePath);
			Log.d(TAG, "file path = " + dir.getAbsolutePath());
			// Files are matched by name with ".pem" removed; listFiles returns null if the
			// directory can't be read, and the loop would then throw.
			File[] files = dir.listFiles();
			File file = null;
			for (File temp : files) {
				Log.i(TAG, "file name=" + temp.getName());
				// replace removes ".pem" anywhere in the name, not only at the end.
				if (temp.getName().replace(PEM_SUFFIX, "").equals(certificateName)) {
					file = temp;
					break;
				}
			}
			if (file == null) {
				return null;
			}
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				byte[] read = new byte[(int) file.length()];
				// A single read call is expected to fill the whole array sized from the file
				// length.
				fis.read(read, 0, read.length);
				if (format == CERT_FORMAT_PEM) {
					Log.i(TAG, "get " + certificateName + ".pem=\n" + StringUtil.byteToStr(read));
					return read;
				} else {
					String pem = StringUtil.byteToStr(read);
					// These strings must match exactly what writeCertData wrote; any other PEM
					// layout is left in the string and passed to the decoder.
					pem = pem.replace("-----BEGIN CERTIFICATE-----\n", "");
					pem = pem.replace("\n-----END CERTIFICATE-----", "");
					// Base64.decode accepts the line breaks left inside the body.
					read = Base64.decode(pem, Base64.DEFAULT);
					Log.i(TAG, "get " + certificateName + ".der=\n" + StringUtil.byte2HexStr(read));
				}
				return read;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					fis = null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		} else {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
	}

	private static boolean isInDirectory(File dir, File file) {
		try {
			// The separator is appended so that a sibling like ".../APP_ROOT2" is not treated as
			// inside ".../APP_ROOT".
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 证书文件夹检查，不存在则创建
	 * 
	 * @param context
	 * @param certificateType
	 * @return 证书文件夹路径
	 */
	private String checkCertStorageFile(Context context, int certificateType) {
		String filePath = context.getFilesDir().getAbsolutePath();
		Log.i(TAG, "file path=" + filePath);
		File file = null;
		if (certificateType == CERT_TYPE_PUBLIC_KEY) {
			file = new File(filePath + PUBLIC_KEY_DIR);
		} else if (certificateType == CERT_TYPE_TERMINAL_OWNER) {
			file = new File(filePath + TERMINAL_OWNER_DIR);
		} else if (certificateType == CERT_TYPE_APP_ROOT) {
			file = new File(filePath + APP_ROOT_DIR);
		} else {
			file = new File(filePath + COMM_ROOT_DIR);
		}
		if (!file.exists()) {
			// mkdirs creates CERT_PEM as well, so the parent listing below always finds a
			// directory.
			file.mkdirs();
		}

		File parent = file.getParentFile();
		// The parent CERT_PEM directory is listed only for logging.
		for (String temp : parent.list()) {
			Log.i(TAG, "file name=" + temp);
		}
		return file.getAbsolutePath();
	}

	/**
	 * 删除证书
	 * 
	 * @param certificateType
	 *            证书类型
	 * @param certificateName
	 *            证书名字
	 * @return true：成功，false：失败
	 */
	public boolean deleteCertificate(Context context, int certificateType, String certificateName) throws SDKException {
		Log.d(TAG, "deleteCertificate=" + certificateType + ", " + certificateName);
		// Terminal-owner certificates are not accepted for deletion, so the TERMINAL_OWNER branch
		// below is not reached from this check.
		if ((certificateType == HSM.CERT_TYPE_APP_ROOT || certificateType == HSM.CERT_TYPE_COMM_ROOT || certificateType == HSM.CERT_TYPE_PUBLIC_KEY) && certificateName != null) {
			String filePath = context.getFilesDir().getAbsolutePath();

			if (certificateType == CERT_TYPE_PUBLIC_KEY) {
				filePath += PUBLIC_KEY_DIR;
			} else if (certificateType == CERT_TYPE_TERMINAL_OWNER) {
				filePath += TERMINAL_OWNER_DIR;
			} else if (certificateType == CERT_TYPE_APP_ROOT) {
				// 该业务根证书不允许删除
				if (certificateName.equals("unionpay01")) {
					return false;
				}
				filePath += APP_ROOT_DIR;
			} else {
				filePath += COMM_ROOT_DIR;
			}
			// The directory constants end with "/", so the name is appended without another
			// separator.
			String name = filePath + certificateName + PEM_SUFFIX;
			Log.d(TAG, "file path = " + name);
			File file = new File(name);
			// Same containment rule as in writeCertData; a name that resolves outside the type
			// directory is refused without deleting anything.
			if (!isInDirectory(new File(filePath), file)) {
				return false;
			}
			if (!file.exists()) {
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
	 * @param certificateType
	 *            证书类型
	 * @return 证书名字，证书列表
	 */
	public String[] queryCertificates(Context context, int certificateType) throws SDKException {
		Log.d(TAG, "queryCertificates=" + certificateType);
		if (certificateType == HSM.CERT_TYPE_TERMINAL_OWNER || certificateType == HSM.CERT_TYPE_APP_ROOT || certificateType == HSM.CERT_TYPE_COMM_ROOT || certificateType == HSM.CERT_TYPE_PUBLIC_KEY) {
			String filePath = context.getFilesDir().getAbsolutePath();
			if (certificateType == CERT_TYPE_PUBLIC_KEY) {
				filePath += PUBLIC_KEY_DIR;
			} else if (certificateType == CERT_TYPE_TERMINAL_OWNER) {
				filePath += TERMINAL_OWNER_DIR;
			} else if (certificateType == CERT_TYPE_APP_ROOT) {
				filePath += APP_ROOT_DIR;
			} else {
				filePath += COMM_ROOT_DIR;
			}

			File dir = new File(filePath);
			String[] certNames = dir.list();
			// Unlike the other methods, this does not create the directory; a missing or
			// unreadable directory gives an empty array.
			if (certNames == null) {
				return new String[0];
			}
			for (int i = 0; i < certNames.length; i++) {
				// The returned names are the same values getCertificate and deleteCertificate
				// accept.
				certNames[i] = certNames[i].replace(PEM_SUFFIX, "");
				Log.i(TAG, "cert name = " + certNames[i]);
			}
			return certNames;
		} else {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
	}

	public boolean deleteKeyPair(String keyName) throws SDKException {
		if (keyName == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		} else {
			try {
				SafetyCertification safe = SafetyCertification.getInstance();
				byte[] fileName = getPrivateKeyName(keyName).getBytes("UTF-8");
				// Only the secure-module key is removed; the name mapping in SharedPreferences
				// stays, so generating again with this keyName reuses its file name.
				return safe.deletePrivateKey(fileName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
			}
		}
	}

	/**
	 * 生成证书请求报文(CSR)
	 * 
	 * @param keyName
	 *            密钥对标识
	 * @return 请求报文，生成失败返回null
	 * @throws SDKException
	 */
	public byte[] generateCSR(String keyName) throws SDKException {
		Log.d(TAG, "generateCSR=" + keyName);
		if (keyName == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		try {
			SafetyCertification safe = SafetyCertification.getInstance();
			// Reads the public modulus and exponent stored under the mapped file name.
			PbpvKeyPair pair = safe.getKeyPair((byte) 2, getPrivateKeyName(keyName).getBytes("UTF-8"));
			// The private key is referred to by its mapped file name rather than by key bytes.
			a key = new a(getPrivateKeyName(keyName));
			X509RSACsrParam param = new X509RSACsrParam(pair.getPublicKey(), pair.getPublicKeyExponent(), 6, "CN=Example CA,O=Example Org,C=CN", key);
			// Any exception other than an encoding error propagates to the caller; a null request
			// falls through to the null return below.
			byte[] req = SSLApi.getInstance().createReq(param);
			if (req != null) {
				Log.i(TAG, new String(req));
				return req;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "create req null");
		return null;
	}

	/**
	 * 私钥加密
	 *
	 * @param keyName
	 *            密钥对标识
	 * @param needEncryptData
	 *            待加密数据
	 * @return 加密结果，失败返回null
	 * @throws SDKException
	 */
	public byte[] encrypt(String keyName, byte[] needEncryptData) throws SDKException {
		Log.d(TAG, "encrypt=" + keyName + ", " + StringUtil.byte2HexStr(needEncryptData));
		if (keyName == null || needEncryptData == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// An unknown keyName gets a new mapping here, so the call goes to a file name that may
		// hold no key.
		a key = new a(getPrivateKeyName(keyName));
		byte[] cipher_data = SSLApi.getInstance().privateKeyEncrypt(key, needEncryptData);
		if (cipher_data == null) {
			Log.e(TAG, "encrypt failed");
			return null;
		} else {
			return cipher_data;
		}
	}

	/**
	 * 私钥解密
	 *
	 * @param keyName
	 *            密钥对标识
	 * @param needDecryptData
	 *            待解密数据
	 * @return 解密结果，失败返回null
	 * @throws SDKException
	 */
	public byte[] decrypt(String keyName, byte[] needDecryptData) throws SDKException {
		Log.d(TAG, "encrypt=" + keyName + ", " + StringUtil.byte2HexStr(needDecryptData));
		if (keyName == null || needDecryptData == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// Same name mapping as encrypt, with the same effect for an unknown keyName.
		a key = new a(getPrivateKeyName(keyName));
		byte[] decryptData = SSLApi.getInstance().privateKeyDecrypt(key, needDecryptData);
		if (decryptData == null) {
			Log.e(TAG, "decrypt failed");
			return null;
		}
		return decryptData;
	}

	/**
	 * 获取文件系统剩余空间
	 * 
	 * @param context
	 * @return 可用字节数
	 */

	public long getFreeSpace(Context context) throws SDKException {

		String filePath = context.getFilesDir().getAbsolutePath() + CERT_PEM_DIR;
		File dir = new File(filePath);
		// The certificate directory is measured when it exists, otherwise the app files directory.
		if (!dir.exists()) {
			filePath = context.getFilesDir().getAbsolutePath();
		}
		Log.i(TAG, "get free space=" + new File(filePath).getFreeSpace());

		StatFs fs = new StatFs(filePath);
		// Refreshes the statistics before reading them.
		fs.restat(filePath);
		// Both factors are widened before multiplying to avoid int overflow: 1000 available blocks
		// of 4096 bytes give 4,096,000.
		long availableSpace = (long) fs.getAvailableBlocks() * (long) fs.getBlockSize();
		return availableSpace;
	}

	/**
	 * 获取机具唯一编码
	 *
	 * @param algo
	 *            算法描述符（仅记录日志）
	 * @param desDevive
	 *            密钥索引
	 * @param needEncryptUniqueCode
	 *            唯一编码数据，长度必须是8的倍数
	 * @return 机具唯一编码，获取失败返回null
	 * @throws Exception
	 */
	public String getEncryptedUniqueCode(byte algo, String desDevive, String needEncryptUniqueCode) throws Exception {
		Log.d(TAG, "getEncryptedUniqueCode=" + algo + ", " + desDevive + ", " + needEncryptUniqueCode);

		// The length must be a multiple of 8: "12345678" passes, while "1234567" throws.
		if (desDevive == null || needEncryptUniqueCode == null || needEncryptUniqueCode.length() % 8 != 0) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		String s = desDevive + needEncryptUniqueCode;
		StringUtil.hexStr2Bytes("0000000000000000");
		byte[] src_data = s.getBytes();
		Log.i(TAG, "source=" + s + ", length=" + src_data.length);

		// The returned value comes only from this terminal query, and the inputs above are only
		// checked and logged.
		String uuid = TerminalManager.getInstance().getProductCmd((byte) 1);
		Log.i(TAG, "unique=" + uuid);
		if (uuid == null) {
			return null;
		} else {
			return uuid;
		}
	}

	/**
	 * 获取密钥对文件名，不存在时分配新文件名并保存
	 *
	 * @param keyName
	 * @return 密钥对文件名
	 */

	private String getPrivateKeyName(String keyName) {
		Log.d(TAG, "getPrivateKeyName=" + keyName);
		// Uses the stored context, not any context passed to the public method.
		SharedPreferences sp = mContext.getSharedPreferences("key_pair", Context.MODE_PRIVATE);
		// A known name returns the file name it was given before, so the mapping is stable across
		// calls and restarts.
		if (sp.contains(keyName)) {
			String fileName = sp.getString(keyName, null);
			Log.i(TAG, "fileName=" + fileName);

			return fileName;
		} else {
			SharedPreferences.Editor editor = sp.edit();
			int keyNum = 0;
			// KEY_NUM holds the last number handed out. The first new name stores 0 and gets
			// "key_0"; the next reads 0, stores 1 and gets "key_1".
			if (sp.contains("KEY_NUM")) {
				keyNum = sp.getInt("KEY_NUM", 0);
				keyNum = keyNum + 1;
				editor.putInt("KEY_NUM", keyNum);
			} else {
				editor.putInt("KEY_NUM", keyNum);
				editor.commit();
			}
			editor.putString(keyName, "key_" + keyNum);
			editor.commit();
			// Reading back right after commit returns the value just written.
			String fileName = sp.getString(keyName, null);
			Log.i(TAG, "fileName=" + fileName);
			return fileName;
		}
	}
}
