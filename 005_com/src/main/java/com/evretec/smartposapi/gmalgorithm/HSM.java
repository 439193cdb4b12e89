package com.evretec.smartposapi.gmalgorithm;

import android.util.Base64;

import android.content.Context;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.ped.Ped;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * providing HSM basic cryptographic function module, asymmetric key management
 * usage: 
 * call HSM.getInstance() to return the HSM object 
 * call the isTampered() function to check whether the mainboard is tampered,
 * i.e. whether the safe GPIO value differs from 0000
 */
public class HSM {

    private static final String TAG = HSM.class.getSimpleName();
    private static final String FILE_ = ".pem";
    private static final String FILE_PEM = "/CERT_PEM/";
    private static final String FILE_PULIC_KEY = "/CERT_PEM/PUBLIC_KEY/";
    private static final String FILE_TERMINAL_OWNER = "/CERT_PEM/TERMINAL_OWNER/";
    private static final String FILE_APP_ROOT = "/CERT_PEM/APP_ROOT/";
    private static final String FILE_COMM_ROOT = "/CERT_PEM/COMM_ROOT/";
    
    private static HSM instance = null;

    /**
     * Get Instance
     */
    public static HSM getInstance() {
        // Lazy creation with no synchronization; two threads arriving together can each build
        // their own HSM.
        if (instance == null) {
            instance = new HSM();
        }
        return instance;
    }

    /**
     * 0: HSM field security detection, return whether the mainboard is tampered
     */
    boolean isTampered() throws SDKException {
        // Any safe GPIO reading other than exactly "0000" counts as tampered, including readings
        // of a different length or format.
        String gpio = TerminalManager.getInstance().getSafeGpioValue();
        if (!gpio.equals("0000"))
            return true;
        return false;
    }

    /**
     * 1: generate a random number
     * 
     * @param length
     *            random data length
     * @return random data
     */
    byte[] generateRandom(int length) throws SDKException {
        // The length is narrowed to a byte, so values above 127 wrap around. For example, 200 is
        // passed as -56 and 256 is passed as 0.
        return Ped.getInstance().getRandom((byte) length);
    }

    /**
     * 2: Generating key pair (public key + private key).
     * 
     * @param aliasPrivateKey
     *            Private key alias
     * @param algorithm
     *            key algorithm
     * @param keySize
     *            key size
     */
    void generateKeyPair(String aliasPrivateKey, int algorithm, int keySize)
            throws SDKException {

    }

    /**
     * 3: Delete a key pair in the inner
     * 
     * @param aliasPrivateKey
     *            Private key alias name to be deleted
     * @return success failed
     */
    boolean deleteKeyPair(String aliasPrivateKey) throws SDKException {
        // Always reports failure; no key pair is removed.
        return false;
    }

    /**
     * 4: generate a PKCS#10 certificate Request
     * 
     * @param aliasPrivateKey
     *            Private key alias name of the signature certificate
     * @return PKCS#10 data
     */
    byte[] generateCSR(String aliasPrivateKey) throws SDKException {
        // Always returns null; no request is built.
        return null;
    }

    /**
     * 5: Import the public key certificate
     * 
     * @param certName
     *            Certificate Name
     * @param aliasPrivateKey
     *            Private key alias name of the signature certificate
     * @param bufCert
     *            certificate buffer
     * @param dataFormat
     *            certificate format, PEM or DER
     */
    public boolean injectPublicKeyCertificate(Context context, String certName,
            String aliasPrivateKey, byte[] bufCert, int dataFormat)
            throws SDKException {
        Log.d(TAG, "injectPublicKeyCertificate=" + certName + ", "
                + aliasPrivateKey + ", " + bufCert + ", " + dataFormat);
        // Only PEM or DER input gets past this check. The private key alias must be non-null, but
        // writeCertData never uses it.
        if (certName == null || aliasPrivateKey == null || bufCert == null
                || (dataFormat != CERT_FORMAT_PEM && dataFormat != CERT_FORMAT_DER)) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        return writeCertData(context, CERT_TYPE_PUBLIC_KEY, certName,
                aliasPrivateKey, bufCert, dataFormat);
    }

    /** Certification type: Terminal reservation certificate */
    public static final int CERT_TYPE_TERMINAL_OWNER = 0x01;
    /** Certification type: Public key certificate */
    public static final int CERT_TYPE_PUBLIC_KEY = 0x02;
    /** Certification type: application List authentication root certificate */
    public static final int CERT_TYPE_APP_ROOT = 0x03;
    /** Certification type: communication security root certificate */
    public static final int CERT_TYPE_COMM_ROOT = 0x04;

    public static final int CERT_FORMAT_PEM = 0;
    public static final int CERT_FORMAT_DER = 1;

    /**
     * 6: preserve the root entity authentication certificate
     * 
     * @param certType
     *            Public key root registered to the inner certificate type
     * @param certTag
     *            Label name
     * @param bufCert
     *            certificate buffer
     * @param dataFormat
     *            Certificate Format PEM or DER
     */
    public boolean injectRootCertificate(Context context, int certType,
            String certTag, byte[] bufCert, int dataFormat)
            throws SDKException {
        Log.d(TAG, "injectRootCertificate=" + certType + ", " + certTag + ", "
                + bufCert + ", " + dataFormat);
        if (certType != CERT_TYPE_TERMINAL_OWNER
                && certType != CERT_TYPE_APP_ROOT
                && certType != CERT_TYPE_COMM_ROOT || certTag == null
                || bufCert == null
                || (dataFormat != CERT_FORMAT_PEM && dataFormat != CERT_FORMAT_DER)) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Root certificates carry no private key alias, so null is passed through.
        return writeCertData(context, certType, certTag, null, bufCert,
                dataFormat);
    }
    
    /**
     * Writes the certificate to &lt;alias&gt;.pem in the storage directory of the
     * certificate type; DER data is stored base64-encoded between header lines.
     */
    @SuppressWarnings("resource")
    private boolean writeCertData(Context context, int certType, String alias,
            String aliasPrivate, byte[] bufCert, int dataFormat) {
        String filePath = checkCertStorageFile(context, certType);
        if (filePath == null) {
            return false;
        }
        Log.d(TAG, "file path=" + filePath);
        String fileName = alias;
        // The alias becomes the file name. A certificate stored again under the same alias
        // overwrites the earlier file.
        File file = new File(filePath + "/" + fileName + FILE_);
        // Canonical paths are compared, so an alias with separators or ".." that resolves outside
        // the type directory is rejected before anything is written.
        if (!isInsideDirectory(new File(filePath), file)) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            int writeLength = 0;
            if (dataFormat == CERT_FORMAT_PEM) {
                fos.write(bufCert);
                // This reads the file length while the stream is still open. It therefore depends
                // on FileOutputStream writing straight through with no buffering.
                writeLength = (int) file.length();
            } else {
                // These header and footer strings must match byte for byte the ones getCertificate
                // strips before decoding. Otherwise, reading the certificate back as DER fails.
                fos.write("----BEGIN CERTIFICATE----\n".getBytes());
                fos.write(Base64.encode(bufCert, Base64.DEFAULT));
                fos.write("\n----END CERTIFICATE----".getBytes());
                // The stored size is the base64 text length plus the two markers. For example, 3
                // DER bytes give 4 base64 characters, so the check compares 4 against 3. Any line
                // breaks the encoder inserts also count toward the length.
                writeLength = (int) (file.length()
                        - "----BEGIN CERTIFICATE----\n".getBytes().length
                        - "\n----END CERTIFICATE----".getBytes().length);
            }
            if (writeLength < bufCert.length) {
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // If the FileOutputStream constructor threw, fos is still null here, and this
                // close call throws NullPointerException instead of returning false.
                fos.close();
                fos = null;
                file = null;
            } catch (IOException e) {
                e.printStackTrace();
                fos = null;
                file = null;
                // A return in finally replaces any earlier return value, so a failed close always
                // yields false.
                return false;
            }
        }
        return true;
    }

    /**
     * 7: Read a certificate
     * 
     * @param certType
     *            Certificate type, refer to the CERT_TYPE constants
     * @param certName
     *            Certificate alias Name
     * @param dataFormat
     *            Certificate Format PEM or DER
     */
    public byte[] getCertificate(Context context, int certType,
            String certName, int dataFormat) throws SDKException {
        Log.d(TAG, "getCertificate=" + certType + ", " + certName + ", "
                + dataFormat);
        if ((certType != CERT_TYPE_TERMINAL_OWNER
                && certType != CERT_TYPE_APP_ROOT
                && certType != CERT_TYPE_COMM_ROOT && certType != CERT_TYPE_PUBLIC_KEY)
                || certName == null
                || (dataFormat != CERT_FORMAT_PEM && dataFormat != CERT_FORMAT_DER)) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        String filePath = checkCertStorageFile(context, certType);
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        Log.d(TAG, "file path = " + file.getAbsolutePath());
        File certFile = null;
        // Files are matched by name with every ".pem" removed. The first entry in listing order
        // that matches wins.
        for (File f : file.listFiles()) {
            Log.i(TAG, "file name=" + f.getName());
            String tmp = f.getName().replace(FILE_, "");
            if (tmp.equals(certName)) {
                certFile = f;
                break;
            }
        }
        if (certFile == null) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(certFile);
            byte[] cert = new byte[(int) certFile.length()];
            // A single read fills the buffer sized to the file, and the count actually read is not
            // checked.
            fis.read(cert, 0, cert.length);
            // PEM requests get the stored bytes unchanged, even when they were written from DER
            // input.
            if (dataFormat == CERT_FORMAT_PEM) {
                Log.i(TAG, "get " + certName + FILE_ + "=\n"
                        + StringUtil.byteToStr(cert));
                return cert;

            } else {
                String certifyStr = StringUtil.byteToStr(cert);
                certifyStr = certifyStr.replace("-----BEGIN CERTIFICATE-----", "");
                certifyStr = certifyStr.replace("-----END CERTIFICATE-----", "");
                certifyStr = certifyStr.replace("----BEGIN CERTIFICATE----\n",
                        "");
                certifyStr = certifyStr.replace("\n----END CERTIFICATE----",
                        "");
                // Only the standard certificate markers and the exact marker strings written by
                // writeCertData are removed. A PEM file injected with other headers is not
                // stripped, and the decoder receives the header text along with the data.
                byte[] cert2 = Base64.decode(certifyStr, Base64.DEFAULT);
                Log.i(TAG, "get " + certName + ".der=\n"
                        + StringUtil.byte2HexStr(cert2));
                return cert2;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                fis.close();
                fis = null;
            } catch (IOException e) {
                e.printStackTrace();
                fis = null;
                // Returning from finally discards the certificate already chosen for return when
                // close fails.
                return null;
            }
        }
    }

    /**
     * Creates the storage directory of the certificate type if missing and
     * returns its absolute path.
     */
    private String checkCertStorageFile(Context context, int certType) {
        File file = null;
        String filePath = context.getFilesDir().getAbsolutePath();
        Log.i(TAG, "file path=" + filePath);
        // Any type that is not one of the first three falls through to the COMM_ROOT directory.
        // Callers validate the type beforehand.
        if (certType == CERT_TYPE_PUBLIC_KEY) {
            file = new File(filePath + FILE_PULIC_KEY);
        } else if (certType == CERT_TYPE_TERMINAL_OWNER) {
            file = new File(filePath + FILE_TERMINAL_OWNER);
        } else if (certType == CERT_TYPE_APP_ROOT) {
            file = new File(filePath + FILE_APP_ROOT);
        } else {
            file = new File(filePath + FILE_COMM_ROOT);
        }
        // mkdirs can fail silently here. The path is still returned, so later file operations are
        // what report the failure.
        if (!file.exists()) {
            file.mkdirs();
        }
        // This lists the shared CERT_PEM parent directory for logging only.
        String[] listString = file.getParentFile().list();
        for (String name : listString) {
            Log.i(TAG, "file name=" + name);
        }
        filePath = file.getAbsolutePath();
        return filePath;
    }

    /**
     * 8: delete certificate
     * 
     * @param certType
     *            Certificate type, refer to the CERT_TYPE constants
     * @param certName
     *            Certificate alias Name
     */
    public boolean deleteCertificate(Context context, int certType,
            String certName) throws SDKException {
        Log.d(TAG, "deleteCertificate=" + certType + ", " + certName);
        // TERMINAL_OWNER certificates cannot be deleted through this method, so the TERMINAL_OWNER
        // branch below is never reached.
        if ((certType != CERT_TYPE_APP_ROOT && certType != CERT_TYPE_COMM_ROOT
                && certType != CERT_TYPE_PUBLIC_KEY)
                || certName == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        String filePath = context.getFilesDir().getAbsolutePath();
        if (certType == CERT_TYPE_PUBLIC_KEY) {
            filePath += FILE_PULIC_KEY;
        } else if (certType == CERT_TYPE_TERMINAL_OWNER) {
            filePath += FILE_TERMINAL_OWNER;
        } else if (certType == CERT_TYPE_APP_ROOT) {
            // The APP root certificate named "unionpay01" is kept, and a request to delete it
            // returns false.
            if (certName.equals("unionpay01")) { // 保留APP根，unionpay01
                return false;
            }
            filePath += FILE_APP_ROOT;
        } else {
            filePath += FILE_COMM_ROOT;
        }
        // The type directory path already ends with a separator, so the name is appended directly.
        // The directory itself is taken before the name is added, to serve as the containment
        // base.
        File baseDir = new File(filePath);
        filePath += certName + FILE_;
        Log.d(TAG, "file path = " + filePath);
        File file = new File(filePath);
        if (!isInsideDirectory(baseDir, file)) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        return file.delete();
    }

    /**
     * Returns whether the file lies inside the given directory.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // Adding the separator keeps a sibling directory that shares the prefix, such as
            // "APP_ROOT2", from being treated as inside "APP_ROOT".
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 9: retrieve the name of a certificate
     * 
     * @param certType
     *            Certificate type, refer to the CERT_TYPE constants
     */
    public String[] queryCertificates(Context context, int certType)
            throws SDKException {
        Log.d(TAG, "queryCertificates=" + certType);
        if (certType != CERT_TYPE_TERMINAL_OWNER
                && certType != CERT_TYPE_APP_ROOT
                && certType != CERT_TYPE_COMM_ROOT && certType != CERT_TYPE_PUBLIC_KEY) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        String filePath = context.getFilesDir().getAbsolutePath();
        if (certType == CERT_TYPE_PUBLIC_KEY) {
            filePath += FILE_PULIC_KEY;
        } else if (certType == CERT_TYPE_TERMINAL_OWNER) {
            filePath += FILE_TERMINAL_OWNER;
        } else if (certType == CERT_TYPE_APP_ROOT) {
            filePath += FILE_APP_ROOT;
        } else {
            filePath += FILE_COMM_ROOT;
        }
        File file = new File(filePath);
        // This directory is not created here. If no certificate of this type was ever written,
        // list returns null, and an empty result is returned.
        String[] fileName = file.list();
        if (fileName == null) {
            return new String[0];
        }
        for (int i = 0; i < fileName.length; i++) {
            // Every ".pem" in the name is removed, not only the suffix, so names match what
            // getCertificate compares against.
            fileName[i] = fileName[i].replace(FILE_, "");
            Log.i(TAG, "cert name = " + fileName[i]);
        }
        return fileName;
    }

    /**
     * 10: randomizing unique code, get the encrypted results
     * 
     * @param randFactorString
     *            Random factor
     * @param oriUniqueCode
     *            original label
     * @return encrypted results
     */
    String getEncryptedUniqueCode(String oriUniqueCode, String randFactorString)
            throws SDKException {
        // Always returns null.
        return null;
    }

    /**
     * 13: Detect Shared memory Free space
     * @return Free space in bytes
     */
    long getFreeSpace() throws SDKException {
        // Always reports zero free bytes.
        return 0;
    }

    /**
     * 15: encryption
     * @param encryptType
     *            Algorithm type
     * @param privateCertAlias
     *            Private key/Certificate Alias
     * @param origData
     *            data to be encrypted
     */
    byte[] encrypt(int encryptType, String privateCertAlias, byte[] origData) throws SDKException {
        // Always returns null; no encryption is performed.
        return null;
    }

    /**
     * 16: decrypt
     */
    byte[] decrypt(int decryptType, String privateCertAlias, byte[] encryptedData) throws SDKException {
        // Always returns null; no decryption is performed.
        return null;
    }
}
