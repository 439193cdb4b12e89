/*
 * Wraps each operation of a terminal's cryptographic module as one request–reply exchange through
 * the Transfer singleton: the version query, SM1 to SM4 operations, SM2 key generation, signing
 * and verification, RSA key generation and computation, and random numbers. Each method builds a
 * two-byte command code and packs its arguments into a params array with the inherited
 * appendLLVARBuffer and appandFIXEDBuffer helpers. It then calls translate and throws SDKException
 * with the reply code unless that code equals TERMINAL_CMD_RSP_CODE_OK[0]. On an accepted reply
 * the first params byte is a status, and 0x00 lets the method decode its payload; on a non-zero
 * status thirteen methods return null or false, and getGMVersion, SM2CreateKeyPair and getRandom
 * throw. The only shared state is the instance held in self.
 */
package com.evretec.command.gmalgorithm;

import com.evretec.command.Command;
import com.evretec.command.RespResult;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.gmalgorithm.GMInfo;
import com.evretec.smartposapi.gmalgorithm.RSAKeyPair;
import com.evretec.smartposapi.gmalgorithm.SM2KeyPair;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.StringUtil;

public class CmdStateSecret extends Command {

    /**
     * Holds the shared instance: created by the first getInstance call and handed back by later
     * calls.
     */
    private static CmdStateSecret self = null;
    /**
     * Private, so instances come only from getInstance.
     */
    private CmdStateSecret() {
    }
    /**
     * Creates self only while it is still null, then returns the same object on every later call.
     */
    public static CmdStateSecret getInstance() {
        if (self == null)
            self = new CmdStateSecret();
        return self;
    }

    /**
     * 国密算法操作: 获取国密算法版本信息
     */
    public GMInfo getGMVersion() throws SDKException {
        // Expected reply layout: status byte, two-byte version length, version bytes, two-byte
        // serial length, serial bytes.
        byte[] sendCmd = {1 * 16 + 13, 1 * 16 + 10};// {0x1D, 0x1A};
        byte[] params;
        int pos = 0;
        int versionLen;
        int gmSNLen;
        byte[] version;
        byte[] gmSN;
        GMInfo info;
        {
            // Sends the bare command, with null as its params.
            RespResult resp = Transfer.getInstance().translate(sendCmd, null, 2000, 0);
            // Any reply code other than the first OK code is rethrown as SDKException at the end
            // of this block, so info is only built for accepted replies.
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                info = new GMInfo();
                params = resp.getParams();
                pos = 0;
                // ret is the status byte; any non-zero value ends in
                // TERMINAL_CMD_RSP_CODE_ERR_OTHER in the else branch below.
                byte ret = params[pos++];
                if (ret == 0x00) {
                    // The two length bytes are rendered as a hex string and that string is then
                    // parsed as a decimal int, so the length travels as decimal digits: bytes 0x00
                    // 0x16 give "0016" and a length of 16, not 22.
                    versionLen = Integer.valueOf(StringUtil.byte2HexStr(
                            new byte[]{params[pos++], params[pos++]}));
                    // A zero length leaves gmVersion unset on info, and pos then sits right on the
                    // serial-number length bytes.
                    if (versionLen > 0) {
                        version = new byte[versionLen];
                        System.arraycopy(params, pos, version, 0, version.length);
                        pos += version.length;
                        // The version bytes are kept as text via byteToStr, whereas the serial
                        // below is stored as a hex string.
                        info.setGmVersion(StringUtil.byteToStr(version));
                    }

                    // Same decimal-digit length encoding as the version length; pos now points
                    // just past the version bytes.
                    gmSNLen = Integer.valueOf(StringUtil.byte2HexStr(new byte[]{params[pos++], params[pos++]}));
                    if (gmSNLen > 0) {
                        gmSN = new byte[gmSNLen];
                        System.arraycopy(params, pos, gmSN, 0, gmSN.length);
                        pos += gmSN.length;
                        info.setGmSN(StringUtil.bytesToHexString(gmSN));
                    }
                    // info may come back with either field unset when its length was zero.
                    return info;
                } else {
                    throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
                }
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: 恢复国密初始化状态
     */
    public boolean init() throws SDKException {
        // No params are sent and the reply payload is ignored; any accepted reply code yields
        // true, so this method never returns false and fails only by throwing.
        byte[] sendCmd = {2 * 16 + 10, 1};// {0x2A, 0x01};
        {
            RespResult resp = Transfer.getInstance().translate(sendCmd, null, 2000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                return true;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: SM1算法密钥加解密
     *
     * @param calMode                 计算模式
     * @param roundsNumber            计算轮数
     * @param key                     密钥
     * @param data                    源数据
     * @return
     */
    public byte[] SM1(byte calMode,
                       byte roundsNumber,
                       byte[] key,
                       byte[] data) throws SDKException {
        // Request layout: calMode, roundsNumber, then key and data, each as a length-prefixed
        // field.
        byte[] sendCmd = {2 * 16 + 10, 2};// {0x2A, 0x02};
        byte[] params;
        {
            if (key == null || data == null) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            // Sizing reserves two header bytes for calMode and roundsNumber plus two length bytes
            // for each of the two LLVAR fields: a 16-byte key and 32 bytes of data need 6 + 16 +
            // 32 = 54 bytes.
            params = new byte[6 + key.length + data.length];
            int pos = 0;
            params[pos++] = calMode;
            params[pos++] = roundsNumber;
            // appendLLVARBuffer returns the offset just after the field it wrote, so pos has to be
            // threaded through each call in order.
            pos = appendLLVARBuffer(params, pos, key);
            pos = appendLLVARBuffer(params, pos, data);
            RespResult resp = Transfer.getInstance().translate(sendCmd, params, 10000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                params = resp.getParams();
                // An accepted reply with no params, a non-zero status or a short payload all reach
                // the return null below instead of an exception.
                if(params!=null&&params.length>0){
                    pos = 0;
                    int ret=params[pos++];
                    // length > 2 ensures the two length bytes after the status byte exist before
                    // llvar2Len reads them.
                    if(ret==0x00&&params.length>2){
                        int len=LengthUtil.llvar2Len(params[pos++],params[pos++]);
                        // The payload must fit after the 3-byte header: with len 16, params needs
                        // at least 19 bytes and bytes 3 to 18 are copied; any bytes after that are
                        // ignored.
                        if(params.length>=3+len){
                            byte[] result=new byte[len];
                            System.arraycopy(params,pos,result,0,len);
                            return result;
                        }
                    }
                }
                // null here means the device accepted the command but returned no usable result.
                return null;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: 生成SM2密钥
     * @return
     */
    public SM2KeyPair SM2CreateKeyPair() throws SDKException {
        // Expected reply layout: status byte, 64-byte public key, 32-byte private key, with no
        // length prefixes.
        byte[] sendCmd = {2 * 16 + 10, 3};// {0x2A, 0x03};
        byte[] params;
        {
            RespResult resp = Transfer.getInstance().translate(sendCmd, null, 5000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                params = resp.getParams();
                if(params!=null&&params.length>0){
                    int pos=0;
                    int ret=params[pos++];
                    // Unlike most methods here, a non-zero status throws instead of returning
                    // null.
                    if(ret!=0x00){
                        throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
                    }
                    // 1 + 32*3 = 97 bytes covers the status plus 64 + 32 key bytes; a shorter
                    // reply falls through to return null.
                    if(params.length>=1+32*3){
                        byte[] pubKey=new byte[64];
                        // The public key is taken from bytes 1 to 64 and the private key from
                        // bytes 65 to 96.
                        System.arraycopy(params,pos,pubKey,0,pubKey.length);
                        pos += pubKey.length;
                        byte[] priKey=new byte[32];
                        System.arraycopy(params,pos,priKey,0,priKey.length);
                        SM2KeyPair keyPair=new SM2KeyPair();
                        keyPair.setPrivateKey(priKey);
                        keyPair.setPublicKey(pubKey);
                        return keyPair;
                    }
                }
                return null;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: SM2计算
     *
     * @param calMode
     * @param keyType
     * @param key
     * @param data
     * @return
     */
    public byte[] SM2(byte calMode,
                       byte keyType,
                       byte[] key,
                       byte[] data) throws SDKException {
        // Same request and reply framing as SM1, with keyType in the second header byte.
        byte[] sendCmd = {2 * 16 + 10, 4};// {0x2A, 0x04};
        byte[] params;
        {
            if (key == null || data == null) throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            // Two header bytes plus two length bytes for each of key and data give the 6 extra
            // bytes.
            params = new byte[6 + key.length + data.length];
            int pos = 0;
            params[pos++] = calMode;
            params[pos++] = keyType;
            pos = appendLLVARBuffer(params, pos, key);
            pos = appendLLVARBuffer(params, pos, data);

            RespResult resp = Transfer.getInstance().translate(sendCmd, params, 10000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                params = resp.getParams();
                if(params!=null&&params.length>0){
                    pos = 0;
                    int ret=params[pos++];
                    // Decoded exactly as in SM1: status, a two-byte length read by llvar2Len, then
                    // that many bytes, or null when anything is short.
                    if(ret==0x00&&params.length>2){
                        int len=LengthUtil.llvar2Len(params[pos++],params[pos++]);
                        if(params.length>=3+len){
                            byte[] result=new byte[len];
                            System.arraycopy(params,pos,result,0,len);
                            return result;
                        }
                    }
                }
                return null;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: SM2签名
     *
     * @param ID
     * @param priKey
     * @param pubKey
     * @param data
     * @return
     */
    public byte[] SM2Sign(byte[] ID,
                           byte[] priKey,
                           byte[] pubKey,
                           byte[] data) throws SDKException {
        // Four LLVAR fields in the order ID, priKey, pubKey, data; the order of the append calls
        // fixes their order in the request.
        byte[] sendCmd = {2 * 16 + 10, 5};// {0x2A, 0x05};
        byte[] params;
        {
            if (ID == null || data == null || priKey == null || pubKey == null)
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            // 8 is two length bytes for each of the four fields; there is no fixed header byte in
            // this command.
            params = new byte[8 + ID.length + data.length + priKey.length + pubKey.length];
            int pos = 0;
            pos = appendLLVARBuffer(params, pos, ID);
            pos = appendLLVARBuffer(params, pos, priKey);
            pos = appendLLVARBuffer(params, pos, pubKey);
            pos = appendLLVARBuffer(params, pos, data);

            RespResult resp = Transfer.getInstance().translate(sendCmd, params, 10000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                params = resp.getParams();
                if(params!=null&&params.length>0){
                    pos = 0;
                    int ret=params[pos++];
                    // The signature is read as a fixed 64 bytes straight after the status, with no
                    // length prefix; length > 64 means at least 65 bytes, and anything past offset
                    // 64 is dropped.
                    if(ret==0x00&&params.length>64){
                        byte[] result=new byte[64];
                        System.arraycopy(params,pos,result,0,result.length);
                        return result;
                    }
                }
                return null;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: SM2预签名
     *
     * @param priKey
     * @param data
     * @return
     */
    public byte[] SM2SignPre(byte[] priKey,
                              byte[] data) throws SDKException {
        // Two LLVAR fields, priKey then data, so 4 length bytes are reserved.
        byte[] sendCmd = {2 * 16 + 10, 6};// {0x2A, 0x06};
        byte[] params;
        {
            if (data == null || priKey == null)
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            params = new byte[4 + data.length + priKey.length];
            int pos = 0;
            pos = appendLLVARBuffer(params, pos, priKey);
            pos = appendLLVARBuffer(params, pos, data);

            RespResult resp = Transfer.getInstance().translate(sendCmd, params, 10000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                params = resp.getParams();
                if(params!=null&&params.length>0){
                    pos = 0;
                    int ret=params[pos++];
                    // Same fixed 64-byte read after the status byte as in SM2Sign.
                    if(ret==0x00&&params.length>64){
                        byte[] result=new byte[64];
                        System.arraycopy(params,pos,result,0,result.length);
                        return result;
                    }
                }
                return null;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: SM2验签计算
     *
     * @param ID
     * @param priKey
     * @param pubKey
     * @param originalData
     * @param signData
     * @return
     */
    public boolean SM2CheckSign(byte[] ID,
                                 byte[] priKey,
                                 byte[] pubKey,
                                 byte[] originalData,
                                 byte[] signData) throws SDKException {
        // Five LLVAR fields in the order ID, priKey, pubKey, originalData, signData, hence the 10
        // reserved length bytes.
        byte[] sendCmd = {2 * 16 + 10, 7};// {0x2A, 0x07};
        byte[] params;
        {
            if (ID == null || signData == null ||
                    priKey == null || pubKey == null ||
                    originalData == null)
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            params = new byte[10 + ID.length + signData.length + priKey.length + pubKey.length + originalData.length];
            int pos = 0;
            pos = appendLLVARBuffer(params, pos, ID);
            pos = appendLLVARBuffer(params, pos, priKey);
            pos = appendLLVARBuffer(params, pos, pubKey);
            pos = appendLLVARBuffer(params, pos, originalData);
            pos = appendLLVARBuffer(params, pos, signData);

            RespResult resp = Transfer.getInstance().translate(sendCmd, params, 10000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                params = resp.getParams();
                if(params!=null&&params.length>0){
                    pos = 0;
                    int ret=params[pos++];
                    // Only status 0x00 gives true; an empty payload or any other status returns
                    // false, so false covers both cases.
                    if(ret==0x00){
                        return true;
                    }
                }
                return false;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: SM2P预验签计算
     * @param pubKey
     * @param abstractData
     * @param signedAbstractData
     * @return
     */
    public boolean SM2CheckSignPre(byte[] pubKey,
                                        byte[] abstractData,
                                        byte[] signedAbstractData) throws SDKException {
        // Three LLVAR fields in the order pubKey, abstractData, signedAbstractData, hence 6 length
        // bytes.
        byte[] sendCmd = {2 * 16 + 10, 8};// {0x2A, 0x08};
        byte[] params;
        {
            if (abstractData == null || pubKey == null ||
                    signedAbstractData == null)
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            params = new byte[6 + abstractData.length + pubKey.length + signedAbstractData.length];
            int pos = 0;
            pos = appendLLVARBuffer(params, pos, pubKey);
            pos = appendLLVARBuffer(params, pos, abstractData);
            pos = appendLLVARBuffer(params, pos, signedAbstractData);

            RespResult resp = Transfer.getInstance().translate(sendCmd, params, 10000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                params = resp.getParams();
                if(params!=null&&params.length>0){
                    pos = 0;
                    int ret=params[pos++];
                    // As in SM2CheckSign, the result comes only from the status byte and no
                    // payload is read.
                    if(ret==0x00){
                        return true;
                    }
                }
                return false;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: SM2获取签名摘要值
     * @param ID
     * @param pubKey
     * @param data
     * @return
     */
    public byte[] SM2GetSignAbstract(byte[] ID,
                                          byte[] pubKey,
                                          byte[] data) throws SDKException {
        // Fields ID, pubKey and data are sent length-prefixed, and the digest comes back
        // length-prefixed like SM1's result.
        byte[] sendCmd = {2 * 16 + 10, 9};// {0x2A, 0x09};
        byte[] params;
        {
            if (data == null || pubKey == null ||
                    ID == null)
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            params = new byte[6 + ID.length + data.length + pubKey.length];
            int pos = 0;
            pos = appendLLVARBuffer(params, pos, ID);
            pos = appendLLVARBuffer(params, pos, pubKey);
            pos = appendLLVARBuffer(params, pos, data);

            RespResult resp = Transfer.getInstance().translate(sendCmd, params, 10000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                params = resp.getParams();
                if(params!=null&&params.length>0){
                    pos = 0;
                    int ret=params[pos++];
                    if(ret==0x00&&params.length>2){
                        int len=LengthUtil.llvar2Len(params[pos++],params[pos++]);
                        if(params.length>=3+len){
                            byte[] result=new byte[len];
                            System.arraycopy(params,pos,result,0,len);
                            return result;
                        }
                    }
                }
                return null;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: SM3获取摘要
     * @param data
     * @return
     */
    public byte[] SM3GetAbstract(byte[] data) throws SDKException {
        byte[] sendCmd = {2 * 16 + 10, 10};// {0x2A, 0x0A};
        byte[] params;
        {
            if (data == null)
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            // A single LLVAR field, so params is data plus its two length bytes.
            params = new byte[2 + data.length];
            int pos = 0;
            pos = appendLLVARBuffer(params, pos, data);

            RespResult resp = Transfer.getInstance().translate(sendCmd, params, 10000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                params = resp.getParams();
                if(params!=null&&params.length>0){
                    pos = 0;
                    int ret=params[pos++];
                    if(ret==0x00&&params.length>2){
                        int len=LengthUtil.llvar2Len(params[pos++],params[pos++]);
                        if(params.length>=3+len){
                            byte[] result=new byte[len];
                            System.arraycopy(params,pos,result,0,len);
                            return result;
                        }
                    }
                }
                return null;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: SM4算法密钥加解密
     *
     * @param calMode
     * @param algorithmType
     * @param key
     * @param data
     * @param CBCInitVector
     * @return
     */
    public byte[] SM4(byte calMode,
                       byte algorithmType,
                       byte[] key,
                       byte[] data,
                       byte[] CBCInitVector) throws SDKException {
        // Header calMode and algorithmType, then key, data and CBCInitVector as LLVAR fields: 2 +
        // 3*2 = 8 extra bytes; CBCInitVector must be non-null on every call.
        byte[] sendCmd = {2 * 16 + 10, 11};// {0x2A, 0x0B};
        byte[] params;
        {
            if (data == null || key == null || CBCInitVector == null)
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            params = new byte[8 + data.length + key.length + CBCInitVector.length];
            int pos = 0;
            params[pos++] = calMode;
            params[pos++] = algorithmType;
            pos = appendLLVARBuffer(params, pos, key);
            pos = appendLLVARBuffer(params, pos, data);
            pos = appendLLVARBuffer(params, pos, CBCInitVector);

            RespResult resp = Transfer.getInstance().translate(sendCmd, params, 10000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                params = resp.getParams();
                if(params!=null&&params.length>0){
                    pos = 0;
                    int ret=params[pos++];
                    if(ret==0x00&&params.length>2){
                        int len=LengthUtil.llvar2Len(params[pos++],params[pos++]);
                        if(params.length>=3+len){
                            byte[] result=new byte[len];
                            System.arraycopy(params,pos,result,0,len);
                            return result;
                        }
                    }
                }
                return null;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: SM4计算MAC
     *
     * @param key
     * @param data
     * @param IV
     * @return
     */
    public byte[] SM4CalculateMAC(byte[] key,
                                  byte[] data,
                                  byte[] IV) throws SDKException {
        byte[] sendCmd = {2 * 16 + 10, 12};// {0x2A, 0x0C};
        byte[] params;
        {
            if (data == null || key == null ||
                    IV == null)
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            // Fields key, data and IV in that order, each length-prefixed, 6 length bytes in all.
            params = new byte[6 + data.length + key.length + IV.length];
            int pos = 0;
            pos = appendLLVARBuffer(params, pos, key);
            pos = appendLLVARBuffer(params, pos, data);
            pos = appendLLVARBuffer(params, pos, IV);

            RespResult resp = Transfer.getInstance().translate(sendCmd, params, 10000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                params = resp.getParams();
                if(params!=null&&params.length>0){
                    pos = 0;
                    int ret=params[pos++];
                    if(ret==0x00&&params.length>2){
                        int len=LengthUtil.llvar2Len(params[pos++],params[pos++]);
                        if(params.length>=3+len){
                            byte[] result=new byte[len];
                            System.arraycopy(params,pos,result,0,len);
                            return result;
                        }
                    }
                }
                return null;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: RSA创建密钥对
     * @param lens
     * @return
     */
    public RSAKeyPair SMCreateRSAKeyPair(byte[] lens) throws SDKException {
        // lens is sent unchanged as the whole params array, with no length prefix added.
        byte[] sendCmd = {2 * 16 + 10, 13};// {0x2A, 0x0D};
        byte[] params;
        {
            if (lens == null)
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            params = lens;

            RespResult resp = Transfer.getInstance().translate(sendCmd, params, 10000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                params = resp.getParams();
                if(params!=null&&params.length>0){
                    int pos = 0;
                    Command.DataWithOffset buff;
                    int ret=params[pos++];
                    // Expected reply layout: status, a 3-byte public exponent, then seven LLVAR
                    // fields read in turn.
                    if(ret==0x00&&params.length>3){
                        byte[] publicKeyExp=new byte[3];
                        System.arraycopy(params,pos,publicKeyExp,0,publicKeyExp.length);
                        pos+=publicKeyExp.length;
                        // This check only guarantees the status, the exponent and one two-byte
                        // prefix (1 + 3 + 2 = 6 bytes); each getLLVARBuffer call returns a field
                        // and the offset after it, so the seven reads must stay in this order.
                        if(params.length>5){
                            buff=getLLVARBuffer(params,pos);
                            pos=buff.offset;
                            byte[] publicKey=buff.buffer;

                            buff=getLLVARBuffer(params,pos);
                            pos=buff.offset;
                            byte[] privateKey=buff.buffer;

                            buff=getLLVARBuffer(params,pos);
                            pos=buff.offset;
                            byte[] privateKeyFactor1=buff.buffer;

                            buff=getLLVARBuffer(params,pos);
                            pos=buff.offset;
                            byte[] privateKeyFactor2=buff.buffer;

                            buff=getLLVARBuffer(params,pos);
                            pos=buff.offset;
                            byte[] privateKeyExp1=buff.buffer;

                            buff=getLLVARBuffer(params,pos);
                            pos=buff.offset;
                            byte[] privateKeyExp2=buff.buffer;

                            buff=getLLVARBuffer(params,pos);
                            pos=buff.offset;
                            byte[] CRTCoefficient=buff.buffer;

                            // The order of the setters does not matter; only the read order above
                            // has to match the reply.
                            RSAKeyPair keyPair=new RSAKeyPair();
                            keyPair.setCRTCoefficient(CRTCoefficient);
                            keyPair.setPublicKeyExponent(publicKeyExp);
                            keyPair.setPublicKey(publicKey);
                            keyPair.setPrivateKey(privateKey);
                            keyPair.setPrivateKeyFactor1(privateKeyFactor1);
                            keyPair.setPrivateKeyFactor2(privateKeyFactor2);
                            keyPair.setPrivateKeyExponent1(privateKeyExp1);
                            keyPair.setPrivateKeyExponent2(privateKeyExp2);
                            return keyPair;
                        }
                    }
                }
                return null;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: RSA公钥计算
     *
     * @param publicKeyExp
     * @param pairLen
     * @param publicKey
     * @param data
     * @return
     */
    public byte[] SMRSAPublicKeyComputation(byte[] publicKeyExp,
                                             byte[] pairLen,
                                             byte[] publicKey,
                                             byte[] data) throws SDKException {
        // Request layout: the 3-byte exponent and 4-byte pairLen are written raw, then publicKey
        // and data are written length-prefixed.
        byte[] sendCmd = {2 * 16 + 10, 14};// {0x2A, 0x0E};
        byte[] params;
        {
            if (data == null || publicKeyExp == null || publicKey == null
                    || publicKeyExp.length!=3 || pairLen==null||pairLen.length!=4)
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            // 4 is two length bytes for each of publicKey and data; the fixed fields add only
            // their own 3 + 4 bytes, which is why their exact lengths are checked above.
            params = new byte[4 + data.length + publicKeyExp.length + publicKey.length + pairLen.length];
            int pos = 0;
            pos = appandFIXEDBuffer(params, pos, publicKeyExp);
            pos = appandFIXEDBuffer(params, pos, pairLen);
            pos = appendLLVARBuffer(params, pos, publicKey);
            pos = appendLLVARBuffer(params, pos, data);

            RespResult resp = Transfer.getInstance().translate(sendCmd, params, 10000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                params = resp.getParams();
                if(params!=null&&params.length>0){
                    pos = 0;
                    int ret=params[pos++];
                    if(ret==0x00&&params.length>2){
                        int len=LengthUtil.llvar2Len(params[pos++],params[pos++]);
                        if(params.length>=3+len){
                            byte[] result=new byte[len];
                            System.arraycopy(params,pos,result,0,len);
                            return result;
                        }
                    }
                }
                return null;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: RSA密钥计算
     *
     * @param algoType
     * @param publicKeyExp
     * @param pairLen
     * @param privateKey
     * @param priKeyFactor1
     * @param priKeyFactor2
     * @param priExp1
     * @param priExp2
     * @param CRTCoefficient
     * @param publicKey
     * @param data
     * @return
     */
    public byte[] SMRSAPrivateKeyComputation(byte algoType,
                                           byte[] publicKeyExp,
                                           byte[] pairLen,
                                           byte[] privateKey,
                                           byte[] priKeyFactor1,
                                           byte[] priKeyFactor2,
                                           byte[] priExp1,
                                           byte[] priExp2,
                                           byte[] CRTCoefficient,
                                           byte[] publicKey,
                                           byte[] data) throws SDKException {
        byte[] sendCmd = {2 * 16 + 10, 15};// {0x2A, 0x0F};
        byte[] params;
        {
            // The five CRT components may be null; a null one counts as length 0 in the sizing but
            // still has its two prefix bytes reserved.
            int privateKeyFactor1Len=priKeyFactor1==null?0:priKeyFactor1.length;
            int privateKeyFactor2Len=priKeyFactor2==null?0:priKeyFactor2.length;
            int privateKeyExpLen1=priExp1==null?0:priExp1.length;
            int privateKeyExpLen2=priExp2==null?0:priExp2.length;
            int CRTCoefficientLen=CRTCoefficient==null?0:CRTCoefficient.length;
            if (privateKey == null || data == null|| publicKeyExp == null
                    ||publicKey==null||publicKeyExp.length!=3||pairLen==null||pairLen.length!=4)
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            // 17 is one algoType byte plus two length bytes for each of the eight LLVAR fields:
            // with a 3-byte exponent, 4-byte pairLen, 128-byte private key, public key and data,
            // and null CRT parts, the array is 17 + 4 + 128 + 128 + 3 + 128 = 408 bytes.
            params = new byte[17 +pairLen.length+privateKey.length + data.length
                    + privateKeyFactor1Len+privateKeyFactor2Len+privateKeyExpLen1+privateKeyExpLen2+CRTCoefficientLen
                    + publicKeyExp.length+publicKey.length];
            int pos = 0;
            // algoType leads, followed by the two fixed fields and then the eight LLVAR fields in
            // the order below.
            params[pos++]=algoType;
            pos = appandFIXEDBuffer(params, pos, publicKeyExp);
            pos = appandFIXEDBuffer(params, pos, pairLen);
            pos = appendLLVARBuffer(params, pos, privateKey);
            pos = appendLLVARBuffer(params, pos, priKeyFactor1);
            pos = appendLLVARBuffer(params, pos, priKeyFactor2);
            pos = appendLLVARBuffer(params, pos, priExp1);
            pos = appendLLVARBuffer(params, pos, priExp2);
            pos = appendLLVARBuffer(params, pos, CRTCoefficient);
            pos = appendLLVARBuffer(params, pos, publicKey);
            pos = appendLLVARBuffer(params, pos, data);

            RespResult resp = Transfer.getInstance().translate(sendCmd, params, 10000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                params = resp.getParams();
                if(params!=null&&params.length>0){
                    pos = 0;
                    int ret=params[pos++];
                    if(ret==0x00&&params.length>2){
                        int len=LengthUtil.llvar2Len(params[pos++],params[pos++]);
                        if(params.length>=3+len){
                            byte[] result=new byte[len];
                            System.arraycopy(params,pos,result,0,len);
                            return result;
                        }
                    }
                }
                return null;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

    /**
     * 国密算法操作: 生成随机数
     * @param number 随机数个数
     * @return
     */
    public byte[] getRandom(byte number) throws SDKException {
        byte[] sendCmd = {2 * 16 + 10, 16};// {0x2A, 0x10};
        byte[] params;
        {
            // number is sent as the only params byte, with no length prefix.
            params = new byte[]{number};

            RespResult resp = Transfer.getInstance().translate(sendCmd, params, 10000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(resp.getRespCode())) {
                params = resp.getParams();
                if(params!=null&&params.length>0){
                    int pos = 0;
                    int ret=params[pos++];
                    // A non-zero status throws here, while a zero status with a short or truncated
                    // payload reaches return null.
                    if(ret==0x00){
                        if(params.length>2){
                            int len=LengthUtil.llvar2Len(params[pos++],params[pos++]);
                            if(params.length>=3+len){
                                byte[] result=new byte[len];
                                System.arraycopy(params,pos,result,0,len);
                                return result;
                            }
                        }
                    }else{
                        throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
                    }
                }
                return null;
            } else {
                throw new SDKException(resp.getRespCode());
            }
        }
    }

}
