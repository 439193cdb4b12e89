/*
 * Wraps device-side cryptographic commands as synchronous request/response calls. Each method
 * packs its arguments into a byte buffer and sends it with a two-byte command code and a read
 * timeout through Transfer.getInstance().translate, then decodes the reply. A reply whose response
 * code is not the OK code always becomes an SDKException carrying that code. Inside an OK reply
 * the first data byte is a status, and many methods then read a two-byte length prefix and copy
 * that many bytes out, usually returning null when the status is nonzero or the data is too short.
 * Variable fields in both directions use the two-byte-prefixed layout handled by the inherited
 * helpers, so the field order in each buffer is part of the device contract.
 */
package com.evretec.command.gmalgorithm;

import com.evretec.command.CommandBase;
import com.evretec.command.Response;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.gmalgorithm.GMInfo;
import com.evretec.smartposapi.gmalgorithm.RSAKeyPair;
import com.evretec.smartposapi.gmalgorithm.SM2KeyPair;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.StringUtil;

/**
 * Holds no per-call state apart from the lazily created singleton; every method builds its buffer
 * locally and obtains the transport through Transfer.getInstance().
 */
public class CmdStateSecret extends CommandBase{
    /**
     * Set on the first getInstance call and reused afterwards; the private constructor leaves
     * getInstance as the only way to obtain an object.
     */
    private static CmdStateSecret instance = null;

    private CmdStateSecret(){}

    public static CmdStateSecret getInstance(){
        // Creates the object only while the field is null, so later calls return the same
        // instance.
        if (instance == null) instance = new CmdStateSecret();
        return instance;
    }

    /**
     * 获取国密设备号及版本
     * @return
     * @throws SDKException
     */
    public GMInfo getGMVersion() throws SDKException {
        int readTimeout = 2000;
        // Every other command in this class uses 0x2A as its first code byte; this query is the
        // only one under 0x1D.
        byte[] CMD_CODE = {0x1D, 0x1A};
        Response response = Transfer.getInstance().translate(CMD_CODE, null,	readTimeout,0);
        // Only the first element of TERMINAL_CMD_RSP_CODE_OK counts as success, so any other code,
        // including other entries of that array, is thrown as an SDKException.
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            GMInfo gmInfo = new GMInfo();
            byte[] data = response.getData();
            int pos = 0;
            // The status byte must be 0x00, otherwise the method throws
            // TERMINAL_CMD_RSP_CODE_ERR_OTHER even though the transport reported OK; the reply
            // length is not checked first, so a short array ends in
            // ArrayIndexOutOfBoundsException.
            if ( data[pos++] == 0x00 ) {
                byte[] tmp = new byte[] { data[pos++],data[pos++] };
                // The two length bytes are rendered as hex text and then parsed as decimal, so
                // they act as a BCD length: 0x01 0x20 becomes "0120" and then 120. A nibble above
                // 9 makes Integer.valueOf throw NumberFormatException.
                int len = Integer.valueOf(StringUtil.byte2HexStr(tmp));
                // A zero length leaves the version unset and pos stays right after the prefix, so
                // the serial-number prefix is read from the very next byte.
                if(len > 0){
                    byte[] b = new byte[len];
                    System.arraycopy(data, pos, b, 0, b.length);
                    pos += b.length;
                    // The version bytes are decoded as text with StringUtil.byteToStr.
                    gmInfo.setGmVersion(StringUtil.byteToStr(b));
                }
                // The second BCD-prefixed field starts where the first one ended, so it depends on
                // pos having advanced past the version bytes.
                tmp = new byte[] { data[pos++],data[pos++] };
                len = Integer.valueOf(StringUtil.byte2HexStr(tmp));
                if(len > 0){
                    byte[] b = new byte[len];
                    System.arraycopy(data, pos, b, 0, b.length);
                    pos += b.length;
                    // The serial number is stored as a hex string of the raw bytes, unlike the
                    // version, which is decoded as text.
                    gmInfo.setGmSN(StringUtil.bytesToHexString(b));
                }
            } else {
                throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
            }
            // Returned even when both lengths were zero, in which case neither field is set.
            return gmInfo;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * 初始化国密
     * @return
     * @throws SDKException
     */
    public boolean init() throws SDKException {
        int readTimeout = 2000;
        byte[] CMD_CODE = {0x2A, 0x01};
        // No body is sent and success rests only on the OK response code, so this method never
        // returns false; any failure arrives as an SDKException.
        Response response = Transfer.getInstance().translate(CMD_CODE, null,	readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            return true;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * SM1加解密
     * @param algOption
     * @param parOption
     * @param sm1Key
     * @param data
     * @return
     * @throws SDKException
     */
    public byte[] SM1(byte algOption, byte parOption, byte[] sm1Key, byte[] data) throws SDKException {
        int readTimeout = 10000;
        byte[] CMD_CODE = {0x2A, 0x02};
        // Key and data are both required; the two option bytes are primitives and are passed
        // through unchecked.
        if(sm1Key == null || data == null) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        // Sized as two option bytes plus a two-byte prefix for each of the two LLVAR fields: a
        // 16-byte key and 32 bytes of data give 2 + 2 + 2 + 16 + 32 = 54.
        byte[] buf = new byte[2 + 2 + 2 + sm1Key.length + data.length];
        int pos = 0;
        // Options come first without prefixes, then the key, then the data; each appendLLVARBuffer
        // call returns the position for the next write.
        buf[pos++] = algOption;
        buf[pos++] = parOption;
        pos = appendLLVARBuffer(buf, pos, sm1Key);
        pos = appendLLVARBuffer(buf, pos, data);
        Response response = Transfer.getInstance().translate(CMD_CODE, buf, readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            int len = 0;
            byte[] rspBuf = response.getData();
            // An OK reply carrying no data yields null rather than an exception.
            if(rspBuf == null || rspBuf.length <= 0) return null;
            pos = 0;
            // A nonzero status byte also yields null, so a caller sees the same result for a
            // device-side failure and for an empty reply.
            if(rspBuf[pos++] != 0x00) return null;
            // The status byte and both length bytes must be present; with exactly 3 bytes the
            // length is still read and must then be 0 to pass the next check.
            if(rspBuf.length <= 2) return null;

            // After reading the two length bytes pos is 3, the first payload byte.
            len = LengthUtil.llvar2Len(rspBuf[pos++], rspBuf[pos++]);
            // The declared length must fit within the received bytes, and any trailing extra bytes
            // are ignored: a 19-byte reply declaring 16 passes (1 + 2 + 16 = 19) and returns bytes
            // 3 to 18.
            if(rspBuf.length < (1 + 2 + len)) return null;

            byte[] rst = new byte[len];
            System.arraycopy(rspBuf, pos, rst, 0, len);
            return rst;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * 创建SM2密钥对
     * @return
     * @throws SDKException
     */
    public SM2KeyPair SM2CreateKeyPair() throws SDKException {
        int readTimeout = 5000;
        byte[] CMD_CODE = {0x2A, 0x03};
        Response response = Transfer.getInstance().translate(CMD_CODE, null, readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            int pos = 0;
            // The reply has a fixed layout after the status byte, 64 bytes of public key followed
            // by 32 bytes of private key, with no length prefixes.
            int len = 64 + 32;
            byte[] rspBuf = response.getData();
            if(rspBuf == null || rspBuf.length <= 0) return null;
            pos = 0;

            // Unlike SM1, a nonzero status here throws instead of returning null.
            if(rspBuf[pos++] != 0x00) throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
            // At least 97 bytes (status plus 96) are needed; a shorter reply returns null and
            // anything past byte 96 is ignored.
            if(rspBuf.length < (1 + len)) return null;
            byte[] pk = new byte[64];
            System.arraycopy(rspBuf, pos, pk, 0, pk.length);
            pos += pk.length;
            byte[] prik = new byte[32];
            System.arraycopy(rspBuf, pos, prik, 0, prik.length);

            SM2KeyPair sm2KeyPair = new SM2KeyPair();

            // The private key comes from reply offsets 65 to 96 and the public key from offsets 1
            // to 64.
            sm2KeyPair.setPrivateKey(prik);
            sm2KeyPair.setPublicKey(pk);
            return sm2KeyPair;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * SM2加解密
     * @param algOption
     * @param parOption
     * @param sm2Key
     * @param data
     * @return
     * @throws SDKException
     */
    public byte[] SM2(byte algOption, byte parOption, byte[] sm2Key, byte[] data) throws SDKException {
        int readTimeout = 10000;
        // Request and reply layout match SM1 exactly, with the key array in the position SM1 uses
        // for its key; only the command code differs.
        byte[] CMD_CODE = {0x2A, 0x04};
        if(sm2Key == null || data == null) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        byte[] buf = new byte[2 + 2 + 2 + sm2Key.length + data.length];
        int pos = 0;
        buf[pos++] = algOption;
        buf[pos++] = parOption;
        pos = appendLLVARBuffer(buf, pos, sm2Key);
        pos = appendLLVARBuffer(buf, pos, data);
        Response response = Transfer.getInstance().translate(CMD_CODE, buf, readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            int len = 0;
            byte[] rspBuf = response.getData();
            if(rspBuf == null || rspBuf.length <= 0) return null;
            pos = 0;
            if(rspBuf[pos++] != 0x00) return null;
            if(rspBuf.length <= 2) return null;

            len = LengthUtil.llvar2Len(rspBuf[pos++], rspBuf[pos++]);
            if(rspBuf.length < (1 + 2 + len)) return null;

            byte[] rst = new byte[len];
            System.arraycopy(rspBuf, pos, rst, 0, len);
            return rst;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * SM2签名
     * @param id
     * @param s
     * @param prik
     * @param pk
     * @return
     * @throws SDKException
     */
    public byte[] SM2Sign(byte[] id, byte[] s,byte[] prik,byte[] pk) throws SDKException {
        int readTimeout = 10000;
        byte[] CMD_CODE = {0x2A, 0x05};
        // All four arrays are required, and each one becomes its own LLVAR field.
        if(id == null || pk == null || s == null || prik == null) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

        // Each field costs two prefix bytes plus its data: a 16-byte id, 32-byte s, 32-byte prik
        // and 64-byte pk give 18 + 34 + 34 + 66 = 152.
        int len = 0;
        len += 2 +  id.length;
        len += 2 +  s.length;
        len += 2 +  prik.length;
        len += 2 +  pk.length;

        int pos = 0;

        byte[] buf = new byte[len];

        // The fields go on the wire in the order id, s, prik, pk.
        pos = appendLLVARBuffer(buf, pos, id);
        pos = appendLLVARBuffer(buf, pos, s);
        pos = appendLLVARBuffer(buf, pos, prik);
        pos = appendLLVARBuffer(buf, pos, pk);

        Response response = Transfer.getInstance().translate(CMD_CODE, buf, readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            byte[] rspBuf = response.getData();
            if(rspBuf == null || rspBuf.length <= 0) return null;
            pos = 0;
            if(rspBuf[pos++] != 0x00) return null;
            // More than 64 bytes are required, meaning the status plus a 64-byte signature; the
            // signature has no length prefix and any bytes past offset 64 are dropped.
            if(rspBuf.length <= 64) return null;
            byte[] data = new byte[64];
            System.arraycopy(rspBuf, pos, data, 0, data.length);

            return data;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * SM2对摘要签名
     * @param prik
     * @param digst
     * @return
     * @throws SDKException
     */
    public byte[] SM2SignPre(byte[] prik,byte[] digst) throws SDKException {
        int readTimeout = 10000;
        // The request holds only prik and then digst as LLVAR fields; the reply is handled exactly
        // as in SM2Sign, returning a fixed 64-byte result.
        byte[] CMD_CODE = {0x2A, 0x06};
        if(digst == null || prik == null) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

        int len = 0;
        len += 2 +  prik.length;
        len += 2 +  digst.length;


        int pos = 0;

        byte[] buf = new byte[len];

        pos = appendLLVARBuffer(buf, pos, prik);
        pos = appendLLVARBuffer(buf, pos, digst);

        Response response = Transfer.getInstance().translate(CMD_CODE, buf, readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            byte[] rspBuf = response.getData();
            if(rspBuf == null || rspBuf.length <= 0) return null;
            pos = 0;
            if(rspBuf[pos++] != 0x00) return null;
            if(rspBuf.length <= 64) return null;
            byte[] data = new byte[64];
            System.arraycopy(rspBuf, pos, data, 0, data.length);

            return data;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * SM2检查
     * @param pk
     * @param id
     * @param s
     * @param signbuf
     * @param extraData
     * @return
     * @throws SDKException
     */
    public boolean SM2CheckSign(byte[] pk, byte[] id, byte[] s,byte[] signbuf,byte[] extraData) throws SDKException {
        int readTimeout = 10000;
        byte[] CMD_CODE = {0x2A, 0x07};
        // extraData must be non-null like the others; an empty array still reserves its two prefix
        // bytes in the buffer.
        if(pk == null || extraData == null || id == null || s == null ||signbuf == null) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

        int len = 0;
        len += 2 +  pk.length;
        len += 2 +  id.length;
        len += 2 +  s.length;
        len += 2 +  signbuf.length;
        len += 2 +  extraData.length;

        int pos = 0;

        byte[] buf = new byte[len];

        // The fields go on the wire in the order pk, id, s, signbuf, extraData.
        pos = appendLLVARBuffer(buf, pos, pk);
        pos = appendLLVARBuffer(buf, pos, id);
        pos = appendLLVARBuffer(buf, pos, s);
        pos = appendLLVARBuffer(buf, pos, signbuf);
        pos = appendLLVARBuffer(buf, pos, extraData);

        Response response = Transfer.getInstance().translate(CMD_CODE, buf, readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            byte[] rspBuf = response.getData();
            // An OK reply with no data is reported as false rather than as an error.
            if(rspBuf == null || rspBuf.length <= 0) return false;
            pos = 0;
            // Only the status byte decides the result: 0x00 gives true and any other value gives
            // false; no bytes after it are read.
            if(rspBuf[pos++] == 0x00) return true;

            return false;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * SM2输入检查
     * @param pk
     * @param signbuf
     * @param digst
     * @return
     * @throws SDKException
     */
    public boolean SM2CheckSignPre(byte[] pk,byte[] signbuf,byte[] digst) throws SDKException {
        int readTimeout = 10000;
        // Uses the same decision rule as SM2CheckSign, but with a three-field request in the order
        // pk, signbuf, digst.
        byte[] CMD_CODE = {0x2A, 0x08};
        if(pk == null || signbuf == null || digst == null) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

        int len = 0;
        len += 2 +  pk.length;
        len += 2 +  signbuf.length;
        len += 2 +  digst.length;

        int pos = 0;

        byte[] buf = new byte[len];

        pos = appendLLVARBuffer(buf, pos, pk);
        pos = appendLLVARBuffer(buf, pos, signbuf);
        pos = appendLLVARBuffer(buf, pos, digst);

        Response response = Transfer.getInstance().translate(CMD_CODE, buf, readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            byte[] rspBuf = response.getData();
            if(rspBuf == null || rspBuf.length <= 0) return false;
            pos = 0;
            if(rspBuf[pos++] == 0x00) return true;

            return false;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * SM2获取摘要
     * @param prik
     * @param data
     * @param id
     * @return
     * @throws SDKException
     */
    public byte[] SM2GetSignAbstract(byte[] prik,byte[] data, byte[] id) throws SDKException {
        int readTimeout = 10000;
        byte[] CMD_CODE = {0x2A, 0x09};
        if(id == null ||  data == null || prik == null) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

        // The size is a plain sum, so the order in which it is added does not matter; the fields
        // are appended as prik, data, id.
        int len = 0;
        len += 2 +  prik.length;
        len += 2 +  id.length;
        len += 2 +  data.length;

        int pos = 0;

        byte[] buf = new byte[len];

        pos = appendLLVARBuffer(buf, pos, prik);
        pos = appendLLVARBuffer(buf, pos, data);
        pos = appendLLVARBuffer(buf, pos, id);

        Response response = Transfer.getInstance().translate(CMD_CODE, buf, readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            byte[] rspBuf = response.getData();
            if(rspBuf == null || rspBuf.length <= 0) return null;
            pos = 0;
            if(rspBuf[pos++] != 0x00) return null;
            if(rspBuf.length <= 2) return null;

            len = LengthUtil.llvar2Len(rspBuf[pos++], rspBuf[pos++]);
            if(rspBuf.length < (1 + 2 + len)) return null;

            byte[] rst = new byte[len];
            System.arraycopy(rspBuf, pos, rst, 0, len);
            return rst;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }


    /**
     * Sends data as the single LLVAR field under code 0x2A 0x0A and returns the reply's prefixed
     * payload, or null under the same conditions as SM1.
     */
    public byte[] SM3GetAbstract(byte[] data) throws SDKException {
        int readTimeout = 10000;
        byte[] CMD_CODE = {0x2A, 0x0A};
        if(data == null) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

        int len = 0;
        len += 2 +  data.length;

        int pos = 0;

        byte[] buf = new byte[len];

        // The returned position is discarded because this is the only field in the buffer.
        appendLLVARBuffer(buf, pos, data);

        Response response = Transfer.getInstance().translate(CMD_CODE, buf, readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            byte[] rspBuf = response.getData();
            if(rspBuf == null || rspBuf.length <= 0) return null;
            pos = 0;
            if(rspBuf[pos++] != 0x00) return null;
            if(rspBuf.length <= 2) return null;

            len = LengthUtil.llvar2Len(rspBuf[pos++], rspBuf[pos++]);
            if(rspBuf.length < (1 + 2 + len)) return null;

            byte[] rst = new byte[len];
            System.arraycopy(rspBuf, pos, rst, 0, len);
            return rst;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Key, data and init_value are all required; two option bytes precede three LLVAR fields in
     * the order key, data, init_value.
     */
    public byte[] SM4(byte algOption, byte parOption,byte[] sm4Key, byte[] data, byte[] init_value) throws SDKException {
        int readTimeout = 10000;
        byte[] CMD_CODE = {0x2A, 0x0B};
        if(data == null || sm4Key == null || init_value == null) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

        // The leading 2 + 2 + 2 + 2 covers the two option bytes and three prefixes: a 16-byte key,
        // 32 bytes of data and a 16-byte init_value give 8 + 16 + 32 + 16 = 72.
        byte[] buf = new byte[2 + 2 + 2 + 2 + init_value.length + data.length + sm4Key.length];
        int pos = 0;
        buf[pos++] = algOption;
        buf[pos++] = parOption;
        pos = appendLLVARBuffer(buf, pos, sm4Key);
        pos = appendLLVARBuffer(buf, pos, data);
        pos = appendLLVARBuffer(buf, pos, init_value);
        Response response = Transfer.getInstance().translate(CMD_CODE, buf, readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            int len = 0;
            byte[] rspBuf = response.getData();
            if(rspBuf == null || rspBuf.length <= 0) return null;
            pos = 0;
            if(rspBuf[pos++] != 0x00) return null;
            if(rspBuf.length <= 2) return null;

            len = LengthUtil.llvar2Len(rspBuf[pos++], rspBuf[pos++]);
            if(rspBuf.length < (1 + 2 + len)) return null;

            byte[] rst = new byte[len];
            System.arraycopy(rspBuf, pos, rst, 0, len);
            return rst;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    public byte[] SM4CalculateMAC(byte[] sm4Key, byte[] data, byte[] init_value) throws SDKException {
        int readTimeout = 10000;
        byte[] CMD_CODE = {0x2A, 0x0C};
        if(data == null || sm4Key == null || init_value == null) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

        // There are no option bytes here, only three prefixes: the same inputs as the SM4 example
        // give 6 + 16 + 32 + 16 = 70.
        byte[] buf = new byte[2 + 2 + 2 + init_value.length + data.length + sm4Key.length];
        int pos = 0;
        pos = appendLLVARBuffer(buf, pos, sm4Key);
        pos = appendLLVARBuffer(buf, pos, data);
        pos = appendLLVARBuffer(buf, pos, init_value);
        Response response = Transfer.getInstance().translate(CMD_CODE, buf, readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            int len = 0;
            byte[] rspBuf = response.getData();
            if(rspBuf == null || rspBuf.length <= 0) return null;
            pos = 0;
            if(rspBuf[pos++] != 0x00) return null;
            if(rspBuf.length <= 2) return null;

            len = LengthUtil.llvar2Len(rspBuf[pos++], rspBuf[pos++]);
            if(rspBuf.length < (1 + 2 + len)) return null;

            byte[] rst = new byte[len];
            System.arraycopy(rspBuf, pos, rst, 0, len);
            return rst;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * inData is sent as it is, with no framing added, so the caller must supply the complete
     * request body.
     */
    public RSAKeyPair SMCreateRSAKeyPair(byte[] inData) throws SDKException {
        // This is the largest read timeout in the class, 120000 against 10000 or less in every
        // other method.
        int readTimeout = 120000;
        byte[] CMD_CODE = {0x2A, 0x0D};
        if(inData == null) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

        Response response = Transfer.getInstance().translate(CMD_CODE, inData, readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            byte[] rspBuf = response.getData();
            if(rspBuf == null || rspBuf.length <= 0) return null;

            int pos = 0;
            if(rspBuf[pos++] != 0x00) return null;
            // At least the status byte plus a 3-byte public exponent must be present; the exponent
            // has a fixed width and no prefix.
            if(rspBuf.length <= 3) return null;

            byte[] pubExp = new byte[3];
            System.arraycopy(rspBuf, pos, pubExp, 0, pubExp.length);

            pos += pubExp.length;
            // This 6-byte bound is the only size check before the seven getLLVARBuffer reads that
            // follow.
            if(rspBuf.length <= 5) return null;

            // the key components follow the public exponent as consecutive LLVAR fields
            BufferSlice pub_modules = getLLVARBuffer(rspBuf, pos);
            pos = pub_modules.nextPos;
            // Each read starts at the previous slice's nextPos, so the field order pub_modules,
            // pri_modules, pri_f1, pri_f2, pri_e1, pri_e2, crt_val must match the reply, and a
            // wrong length in one field shifts every later field.
            BufferSlice pri_modules = getLLVARBuffer(rspBuf, pos);
            pos = pri_modules.nextPos;


            BufferSlice pri_f1 = getLLVARBuffer(rspBuf, pos);
            pos = pri_f1.nextPos;
            BufferSlice pri_f2 = getLLVARBuffer(rspBuf, pos);
            pos = pri_f2.nextPos;
            BufferSlice pri_e1 = getLLVARBuffer(rspBuf, pos);
            pos = pri_e1.nextPos;
            BufferSlice pri_e2 = getLLVARBuffer(rspBuf, pos);
            pos = pri_e2.nextPos;
            BufferSlice crt_val = getLLVARBuffer(rspBuf, pos);
            pos = crt_val.nextPos;

            RSAKeyPair rsaKeyPair = new RSAKeyPair();

            rsaKeyPair.setCRTCoefficient(crt_val.data);
            // pubExp holds the three raw bytes copied from reply offsets 1 to 3.
            rsaKeyPair.setPublicKeyExponent(pubExp);
            rsaKeyPair.setPublicKey(pub_modules.data);
            rsaKeyPair.setPrivateKey(pri_modules.data);
            rsaKeyPair.setPrivateKeyFactor1(pri_f1.data);
            rsaKeyPair.setPrivateKeyFactor2(pri_f2.data);
            rsaKeyPair.setPrivateKeyExponent1(pri_e1.data);
            rsaKeyPair.setPrivateKeyExponent2(pri_e2.data);


            return rsaKeyPair;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    public byte[] SMRSAPublicKeyComputation(byte[] pubExp, byte[] modulesLen, byte[] plain, byte[] pub_modules) throws SDKException {
        int readTimeout = 10000;
        byte[] CMD_CODE = {0x2A, 0x0E};
        // pubExp must be exactly 3 bytes and modulesLen exactly 4, matching the fixed-width fields
        // written without prefixes below.
        if(pub_modules == null || pubExp == null || plain == null || pubExp.length != 3 || modulesLen == null || modulesLen.length != 4) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

        // The 3 + 4 fixed bytes are followed by two LLVAR fields with two prefix bytes each: a
        // 256-byte plain and a 256-byte pub_modules give 3 + 4 + 2 + 256 + 256 + 2 = 523.
        byte[] buf = new byte[3 + 4 + 2 + pub_modules.length + plain.length + 2];

        int pos = 0;
        // appandFIXEDBuffer writes the array with no length prefix, as the buffer size allows, and
        // returns the next position.
        pos = appandFIXEDBuffer(buf, pos, pubExp);

        pos = appandFIXEDBuffer(buf, pos, modulesLen);

        // The wire order is pubExp, modulesLen, plain, pub_modules; the reply is decoded the same
        // way as in SM1.
        pos = appendLLVARBuffer(buf, pos, plain);

        pos = appendLLVARBuffer(buf, pos, pub_modules);

        Response response = Transfer.getInstance().translate(CMD_CODE, buf, readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            int rsp_len = 0;
            byte[] rspBuf = response.getData();
            if(rspBuf == null || rspBuf.length <= 0) return null;
            pos = 0;
            if(rspBuf[pos++] != 0x00) return null;
            if(rspBuf.length <= 2) return null;

            rsp_len = LengthUtil.llvar2Len(rspBuf[pos++], rspBuf[pos++]);
            if(rspBuf.length < (1 + 2 + rsp_len)) return null;

            byte[] rst = new byte[rsp_len];
            System.arraycopy(rspBuf, pos, rst, 0, rsp_len);
            return rst;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    public byte[] SMRSAPrivateKeyComputation(byte alog, byte[] signExp,byte[] modulesLen, byte[] plain, byte[] b_pri_signExp1   ,
                                             byte[] b_pri_signExp2,
                                             byte[] b_pri_factor1,
                                             byte[] b_pri_factor2,
                                             byte[] b_pri_factor3,
                                             byte[] b_pri_factor4,
                                             byte[] pri_modules) throws SDKException {
        int readTimeout = 10000;
        byte[] CMD_CODE = {0x2A, 0x0F};
        // plain, pri_modules, b_pri_factor4, signExp (exactly 3 bytes) and modulesLen (exactly 4
        // bytes) are required; the other five arrays may be null.
        if(plain == null || pri_modules == null || signExp == null || b_pri_factor4 == null || signExp.length != 3 || modulesLen == null || modulesLen.length != 4) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);

        // the optional components may be null and are then sent as empty fields
        byte[] buf = new byte[(b_pri_signExp1 == null ? 0 : b_pri_signExp1.length)
                + (b_pri_signExp2 == null ? 0 : b_pri_signExp2.length)
                + (b_pri_factor1 == null ? 0 : b_pri_factor1.length)
                + (b_pri_factor2 == null ? 0 : b_pri_factor2.length)
                + (b_pri_factor3 == null ? 0 : b_pri_factor3.length)
                + 17 + modulesLen.length + plain.length + pri_modules.length + signExp.length + b_pri_factor4.length];

        // The 17 in the size is one alog byte plus eight two-byte prefixes, one per LLVAR field:
        // with every optional part null, a 128-byte plain, a 4-byte factor4 and a 256-byte
        // pri_modules, the size is 17 + 4 + 128 + 256 + 3 + 4 = 412.
        int pos = 0;
        buf[pos++] = alog;

        // After the alog byte come the fixed-width signExp and modulesLen, then plain, the six
        // component fields and pri_modules as LLVAR fields in exactly this order.
        pos = appandFIXEDBuffer(buf, pos, signExp);
        pos = appandFIXEDBuffer(buf, pos, modulesLen);
        pos = appendLLVARBuffer(buf, pos, plain);

        pos = appendLLVARBuffer(buf, pos, b_pri_signExp1);
        pos = appendLLVARBuffer(buf, pos, b_pri_signExp2);
        pos = appendLLVARBuffer(buf, pos, b_pri_factor1);
        pos = appendLLVARBuffer(buf, pos, b_pri_factor2);
        pos = appendLLVARBuffer(buf, pos, b_pri_factor3);
        pos = appendLLVARBuffer(buf, pos, b_pri_factor4);
        pos = appendLLVARBuffer(buf, pos, pri_modules);

        Response response = Transfer.getInstance().translate(CMD_CODE, buf, readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            int rsp_len = 0;
            byte[] rspBuf = response.getData();
            if(rspBuf == null || rspBuf.length <= 0) return null;
            pos = 0;
            if(rspBuf[pos++] != 0x00) return null;
            if(rspBuf.length <= 2) return null;

            rsp_len = LengthUtil.llvar2Len(rspBuf[pos++], rspBuf[pos++]);
            if(rspBuf.length < (1 + 2 + rsp_len)) return null;

            byte[] rst = new byte[rsp_len];
            System.arraycopy(rspBuf, pos, rst, 0, rsp_len);
            return rst;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * n goes out as the only body byte; the reply's prefixed payload is returned without comparing
     * its length to n.
     */
    public byte[] getRandom(byte n) throws SDKException {
        int readTimeout = 10000;
        byte[] CMD_CODE = {0x2A, 0x10};
        byte[] buf = new byte[1];

        int pos = 0;
        buf[pos++] = n;

        Response response = Transfer.getInstance().translate(CMD_CODE, buf, readTimeout,0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            int len = 0;
            byte[] rspBuf = response.getData();
            if(rspBuf == null || rspBuf.length <= 0) return null;
            pos = 0;
            // Here a nonzero status throws TERMINAL_CMD_RSP_CODE_ERR_OTHER, while a missing or
            // too-short reply still returns null.
            if(rspBuf[pos++] != 0x00) throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
            if(rspBuf.length <= 2) return null;

            len = LengthUtil.llvar2Len(rspBuf[pos++], rspBuf[pos++]);
            if(rspBuf.length < (1 + 2 + len)) return null;

            byte[] rst = new byte[len];
            System.arraycopy(rspBuf, pos, rst, 0, len);
            return rst;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

}
