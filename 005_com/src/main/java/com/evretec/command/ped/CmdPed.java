/*
 * Wraps PED key-management and cryptography commands for a terminal as one shared instance. Each
 * method packs its arguments into a byte buffer, sends it with a two-byte command code and a
 * millisecond timeout through Transfer's shared instance, then reads the reply. Most replies count
 * as accepted only when the response code equals the first OK code, and then the first parameter
 * byte is a status where 0 means success. A non-zero status becomes a PINPADException carrying
 * that byte in hex, and a bad response code becomes an SDKException carrying that code.
 * Variable-length fields go through the inherited LLVAR helpers, and fixed-size fields go through
 * appandFIXEDBuffer.
 */
package com.evretec.command.ped;

import com.evretec.command.Command;
import com.evretec.command.RespResult;
import com.evretec.command.Transfer;
import com.evretec.command.terminal.APPVersion;
import com.evretec.command.terminal.CmdTerminal;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.ped.MACResult;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.StringUtil;

import java.util.Arrays;

/**
 * PED 指令操作类,提供多个操作密码相关的方法
 *
 */
public class CmdPed extends Command {
    /**
     * Holds the single instance. It stays null until getInstance is first called.
     */
    private static CmdPed self = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CmdPed getInstance() {
        if (self == null) {
            self = new CmdPed();
        }

        return self;
    }

    /**
     * Sends command 1A 05 to load a work key under a master key and returns the check value from
     * the reply. The buffer is sized exactly: 3 index and type bytes, 2 length bytes plus wKey,
     * decKeyType, then 2 length bytes plus kcv. For example, a 16-byte wKey and a 4-byte kcv give
     * 28 bytes.
     */
    public byte[] loadWorkKey(byte keyType, byte mKeyIndex, byte wKeyIndex, byte decKeyType, byte[] wKey, byte[] kcv) throws SDKException, PINPADException {
        byte[] cmd = {0x1A, 0x05};

        if (wKey == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        int kcvLen = (kcv == null) ? 0 : kcv.length;
        byte[] params = new byte[5 + wKey.length + 2 + kcvLen + 1];

        int pos = 0;
        params[pos++] = keyType;
        params[pos++] = mKeyIndex;
        params[pos++] = wKeyIndex;
        pos = appendLLVARBuffer(params, pos, wKey);
        params[pos++] = decKeyType;
        pos = appendLLVARBuffer(params, pos, kcv);

        RespResult respResult = Transfer.getInstance().translate(cmd, params, 10000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            byte[] result = respResult.getParams();
            int p = 0;
            byte ret = result[p++];
            if (ret == 0) {
                byte[] cv = null;
                // Key types 0x11, 0x12 and 0x13 return a 16-byte check value after the status
                // byte, so the reply needs at least 17 bytes. Every other type returns 8 bytes and
                // needs at least 9. A shorter reply raises SDK_CMD_TERMINAL_RESULT instead of
                // failing inside the array copy.
                if (keyType == 0x11 || keyType == 0x12 || keyType == 0x13) {
                    if (result.length < 17) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    } else {
                        cv = new byte[16];
                    }
                } else {
                    if (result.length < 9) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    } else {
                        cv = new byte[8];
                    }
                }

                System.arraycopy(result, p, cv, 0, cv.length);
                return cv;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{ret}));
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * Sends command 1A 02 to load a master key, with the 5-second timeout used by most commands
     * here. The layout is 5 single bytes (KEK type, two indexes, the TMS flag as 1 or 0, key
     * type), then an LLVAR master key, then an LLVAR kcv. That is 9 bytes plus both data lengths,
     * matching the allocation.
     */
    public byte[] loadMasterKey(byte KEKType, byte mKeyIdx, byte kekIdx, boolean isTMS, int keyType, byte[] masterKey, byte[] kcv) throws SDKException, PINPADException {
        byte[] cmd = {0x1A, 0x02};

        if (masterKey == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        int kcvLen = (kcv == null) ? 0 : kcv.length;
        byte[] params = new byte[7 + masterKey.length + 2 + kcvLen];

        int pos = 0;
        params[pos++] = KEKType;
        params[pos++] = mKeyIdx;
        params[pos++] = kekIdx;
        byte isTMSByte = (byte) (isTMS ? 1 : 0);
        params[pos++] = isTMSByte;
        params[pos++] = (byte) keyType;
        // The length prefix is written by hand with len2LLVAR here, then the data is copied. This
        // gives the same two-byte-length-then-data shape that appendLLVARBuffer produces for kcv.
        byte[] dataLen = LengthUtil.len2LLVAR(masterKey.length);
        params[pos++] = dataLen[0];
        params[pos++] = dataLen[1];

        System.arraycopy(masterKey, 0, params, pos, masterKey.length);
        pos += masterKey.length;
        pos = appendLLVARBuffer(params, pos, kcv);

        RespResult respResult = Transfer.getInstance().translate(cmd, params, 5 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            byte[] result = respResult.getParams();
            int p = 0;
            byte ret = result[p++];
            if (ret == 0) {
                byte[] cv = null;
                // Only key type 0x03 expects a 16-byte check value. All other types read 8 bytes,
                // with the same minimum reply lengths of 17 and 9.
                if (keyType == 0x03) {
                    if (result.length < 17) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    } else {
                        cv = new byte[16];
                    }
                } else {
                    if (result.length < 9) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    } else {
                        cv = new byte[8];
                    }
                }

                System.arraycopy(result, p, cv, 0, cv.length);
                return cv;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{ret}));
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * Sends command 1A 04 to compute a MAC and returns it as a hex string inside a MACResult. Data
     * is zero-padded to a multiple of 8 bytes before sending. The IV field width depends on the
     * terminal's application version.
     */
    public MACResult calculateMAC(byte keyIndex, byte keySystem, byte MACType, byte blockMark, byte[] data, byte[] CBCInitVec, byte desType, byte[] random, byte keyType) throws SDKException, PINPADException {
        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int dataLength = data.length;
        int sendDataLen;
        // Rounds the length up to the next multiple of 8. For example, 13 bytes become 16 (13 % 8
        // = 5, plus 3), 16 stays 16, and empty data stays 0. The padding bytes are the zeros of
        // the newly allocated array.
        if (dataLength % 8 == 0) {
            sendDataLen = dataLength;
        } else {
            sendDataLen = dataLength + (8 - dataLength % 8);
        }

        byte[] sendData = new byte[sendDataLen];
        System.arraycopy(data, 0, sendData, 0, data.length);

        int randomLen = (random == null) ? 0 : random.length;
        // Asks CmdTerminal for the application version before building the buffer, because the IV
        // size depends on it.
        APPVersion version = CmdTerminal.getInstance().getK21AppVersion();
        // Default sizing for an 8-byte IV: 4 header bytes, 2 length bytes, the data, 8 IV bytes,
        // desType, 2 length bytes plus random, and keyType. That totals 18 plus the data and
        // random lengths, which the constant 13 accounts for.
        byte[] params = new byte[4 + 13 + sendData.length + randomLen + 1];

        byte[] initVec = null;
        // Terminal type 1 above version 122, or terminal type 4, takes a 16-byte IV. The constant
        // 21 is the 13 above plus the 8 extra IV bytes. A supplied IV is copied left-aligned into
        // a zeroed field only if it fits. A longer one is not copied, so an all-zero IV is sent.
        if ((version.getTerminalType() == 1 && version.getVersion() > 122) || version.getTerminalType() == 4) {
            params = new byte[4 + 21 + sendData.length + randomLen + 1];
            initVec = new byte[16];
            if (CBCInitVec != null && CBCInitVec.length <= 16) {
                System.arraycopy(CBCInitVec, 0, initVec, 0, CBCInitVec.length);
            }
        } else {
            initVec = new byte[8];
            if (CBCInitVec != null && CBCInitVec.length <= 8) {
                System.arraycopy(CBCInitVec, 0, initVec, 0, CBCInitVec.length);
            }
        }

        int pos = 0;

        params[pos++] = keyIndex;
        params[pos++] = keySystem;
        params[pos++] = MACType;
        params[pos++] = blockMark;

        byte[] dataLen = LengthUtil.len2LLVAR(sendData.length);
        params[pos++] = dataLen[0];
        params[pos++] = dataLen[1];

        System.arraycopy(sendData, 0, params, pos, sendData.length);
        pos += sendData.length;

        // Writes the IV at its fixed width with no length prefix. The terminal can therefore
        // locate desType directly after it.
        pos = appandFIXEDBuffer(params, pos, initVec);

        params[pos++] = desType;

        pos = appendLLVARBuffer(params, pos, random);

        params[pos++] = keyType;

        byte[] cmd = {0x1A, 0x04};

        RespResult respResult = Transfer.getInstance().translate(cmd, params, 5 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            byte[] result = respResult.getParams();
            int p = 0;
            byte ret = result[p++];
            if (ret == 0) {
                MACResult macResult = new MACResult();
                byte[] mac = new byte[8];
                // A desType of 0x02 yields a 16-byte MAC. Any other value yields 8 bytes, read
                // straight after the status byte.
                if (desType == 0x02) {
                    mac = new byte[16];
                }
                System.arraycopy(result, p, mac, 0, mac.length);
                macResult.setMAC(StringUtil.byte2HexStr(mac));

                return macResult;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{ret}));
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * Sends command 1A 1A to encrypt a PIN, with a 1-second timeout. It returns a two-slot array
     * in which only slot 0 is filled, holding the encrypted block as hex. An empty password is
     * accepted only when keysType is 0x04, and a null password is always rejected.
     */
    public String[] encryptPIN(byte mKeyIdx, byte keysType, byte PANFlag, byte[] PAN, String password, byte[] random, byte desType) throws SDKException, PINPADException {
        byte[] cmd = {0x1A, 0x1A};

        if (password == null || (password.length() <= 0 && keysType != 0x04)) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // The password is converted with GBK, and its byte length sets the LLVAR field size. So
        // the buffer is sized from bytes, not characters.
        byte[] passwordBytes = StringUtil.str2bytesGBK(password);

        int randomLen = (random == null) ? 0 : random.length;
        // The layout is 3 single bytes, a fixed 20-byte PAN field, an LLVAR password, an LLVAR
        // random, and desType. That is 28 bytes plus the password and random lengths.
        byte[] params = new byte[7 + 20 + passwordBytes.length + randomLen + 1];
        int pos = 0;

        params[pos++] = mKeyIdx;
        params[pos++] = keysType;
        params[pos++] = PANFlag;

        // The PAN field is always 20 bytes, filled with 0xFF after any shorter PAN. A PAN longer
        // than 20 bytes is not copied, so the field stays all 0xFF.
        byte[] panBuf = new byte[20];
        Arrays.fill(panBuf, (byte) 0xFF);
        if (PAN != null && PAN.length <= 20) {
            System.arraycopy(PAN, 0, panBuf, 0, PAN.length);
        }

        System.arraycopy(panBuf, 0, params, pos, panBuf.length);
        pos += panBuf.length;

        pos = appendLLVARBuffer(params, pos, passwordBytes);

        pos = appendLLVARBuffer(params, pos, random);

        params[pos++] = desType;

        RespResult respResult = Transfer.getInstance().translate(cmd, params, 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            byte[] result = respResult.getParams();
            int p = 0;
            byte ret = result[p++];
            if (ret == 0) {
                // The encrypted PIN is read as an LLVAR block starting right after the status
                // byte.
                DataWithOffset dataWithOffset = getLLVARBuffer(result, p);

                String[] pinResult = new String[2];
                pinResult[0] = StringUtil.byte2HexStr(dataWithOffset.buffer);

                return pinResult;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{ret}));
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * Sends command 1A 1B to store a plaintext key at an index. It returns true on status 0 and
     * otherwise throws.
     */
    public boolean loadPlainDesKey(byte keyIdx, byte[] key) throws SDKException, PINPADException {
        byte[] cmd = {0x1A, 0x1B};

        if (key == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] params = new byte[1 + 2 + key.length];
        int pos = 0;

        params[pos++] = keyIdx;

        // The returned position is not needed because the key is the last field. The buffer was
        // sized as index byte, 2 length bytes and the key.
        appendLLVARBuffer(params, pos, key);

        RespResult respResult = Transfer.getInstance().translate(cmd, params, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            byte[] result = respResult.getParams();
            int p = 0;
            byte ret = result[p++];
            if (ret == 0) {
                return true;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{ret}));
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * Sends command 1A 1C to ask the terminal for a work key's check value. It uses the same size
     * rule as loadWorkKey: 16 bytes for types 0x11 to 0x13 and 8 bytes otherwise.
     */
    public byte[] calculateWKeyKCV(byte mKeyIdx, byte WKeyType) throws SDKException, PINPADException {
        byte[] cmd = {0x1A, 0x1C};

        byte[] params = new byte[1 + 1];
        params[0] = mKeyIdx;
        params[1] = WKeyType;

        RespResult respResult = Transfer.getInstance().translate(cmd, params, 10000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            byte[] result = respResult.getParams();
            int p = 0;
            byte ret = result[p++];
            if (ret == 0) {
                byte[] cv = null;
                if (WKeyType == 0x11 || WKeyType == 0x12 || WKeyType == 0x13) {
                    if (result.length < 17) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    } else {
                        cv = new byte[16];
                    }
                } else {
                    if (result.length < 9) {
                        throw new SDKException(SDKException.SDK_CMD_TERMINAL_RESULT);
                    } else {
                        cv = new byte[8];
                    }
                }

                System.arraycopy(result, p, cv, 0, cv.length);
                return cv;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{ret}));
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * Sends command 1A 1D with 4 single-byte settings followed by the LLVAR data. It returns the
     * LLVAR result block that follows the status byte.
     */
    public byte[] DESComputation(byte keyType, byte keyIdx, byte algorithmType, byte algorithmMode, byte[] data) throws PINPADException, SDKException {
        byte[] cmd = {0x1A, 0x1D};

        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] params = new byte[1 * 4 + 2 + data.length];

        int pos = 0;
        params[pos++] = keyType;
        params[pos++] = keyIdx;
        params[pos++] = algorithmType;
        params[pos++] = algorithmMode;

        appendLLVARBuffer(params, pos, data);

        RespResult respResult = Transfer.getInstance().translate(cmd, params, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            byte[] result = respResult.getParams();
            int p = 0;
            byte ret = result[p++];
            if (ret == 0) {
                DataWithOffset dataWithOffset = getLLVARBuffer(result, p);

                return dataWithOffset.buffer;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{ret}));
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }

    }

    /**
     * Sends command 1A 03 to encrypt data with a work key and returns the LLVAR result block. The
     * layout is 4 header bytes, LLVAR data, a fixed IV and LLVAR random. With an 8-byte IV that is
     * 16 bytes plus the data and random lengths.
     */
    public byte[] desEncByWKey(byte mKeyIdx, byte keyType, byte encryptMode, byte desType, byte[] data, byte[] CBCInitVec, byte[] random) throws SDKException, PINPADException {
        byte[] cmd = {0x1A, 0x03};

        if (data == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        int randomLen = (random == null) ? 0 : random.length;
        APPVersion version = CmdTerminal.getInstance().getK21AppVersion();
        byte[] params = new byte[4 + 12 + data.length + randomLen];

        byte[] initVec = null;
        // Unlike calculateMAC, only terminal type 1 above version 122 gets the 16-byte IV here,
        // and the buffer grows by the 8 extra bytes. Type 4 keeps the 8-byte IV. An IV that does
        // not fit the field is not copied, which leaves it zero.
        if (version.getTerminalType() == 1 && version.getVersion() > 122) {
            params = new byte[4 + 12 + data.length + randomLen + 8];
            initVec = new byte[16];
            if (CBCInitVec != null && CBCInitVec.length <= 16) {
                System.arraycopy(CBCInitVec, 0, initVec, 0, CBCInitVec.length);
            }
        } else {
            initVec = new byte[8];
            if (CBCInitVec != null && CBCInitVec.length <= 8) {
                System.arraycopy(CBCInitVec, 0, initVec, 0, CBCInitVec.length);
            }
        }

        int pos = 0;

        params[pos++] = mKeyIdx;
        params[pos++] = keyType;
        params[pos++] = encryptMode;
        params[pos++] = desType;

        pos = appendLLVARBuffer(params, pos, data);

        pos = appandFIXEDBuffer(params, pos, initVec);

        pos = appendLLVARBuffer(params, pos, random);

        RespResult respResult = Transfer.getInstance().translate(cmd, params, 5 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            byte[] result = respResult.getParams();
            int p = 0;
            byte ret = result[p++];
            if (ret == 0) {
                DataWithOffset dataWithOffset = getLLVARBuffer(result, p);

                return dataWithOffset.buffer;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{ret}));
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * Sends command 1A 1E with an index and a key type. It returns true on status 0 and otherwise
     * throws.
     */
    public boolean deleteMasterKey(byte keyIdx, byte keyType) throws PINPADException, SDKException {
        byte[] cmd = {0x1A, 0x1E};

        byte[] params = new byte[1 + 1];
        params[0] = keyIdx;
        params[1] = keyType;
        RespResult respResult = Transfer.getInstance().translate(cmd, params, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            byte[] result = respResult.getParams();
            int p = 0;
            byte ret = result[p++];
            if (ret == 0) {
                return true;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{ret}));
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * Sends command 1A 1F with no parameters. Success depends only on the response code, and no
     * status byte is read from the reply.
     */
    public boolean formatKeyArea() throws PINPADException, SDKException {
        byte[] cmd = {0x1A, 0x1F};

        RespResult respResult = Transfer.getInstance().translate(cmd, null, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return true;
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * Sends command 1A 2A with the requested byte count as a single byte.
     */
    public byte[] getRandom(byte len) throws SDKException {
        if (len < 0 || len > 255) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] cmd = {0x1A, 0x2A};

        byte[] params = new byte[1];
        params[0] = len;
        RespResult respResult = Transfer.getInstance().translate(cmd, params, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            byte[] result = respResult.getParams();
            // This reply has no status byte to check, so the LLVAR random block is read from
            // offset 0.
            DataWithOffset dataWithOffset = getLLVARBuffer(result, 0);
            return dataWithOffset.buffer;
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * Sends command 1A 19 to load a KEK from a public key. The base size of 4 covers the two
     * single bytes plus the modulus length prefix. For example, a 3-byte exponent and a 256-byte
     * modulus give 263 bytes.
     */
    public boolean loadKEK(byte encryptMode, byte KEKIdx, byte[] publicKeyExp, byte[] publicKeyModulus) throws PINPADException, SDKException {
        byte[] cmd = {0x1A, 0x19};

        int paramsLen = 1 * 2 + 2;
        if (publicKeyExp != null) {
            // When supplied, the exponent must be exactly 3 bytes, because it is written as a
            // fixed field with no length prefix.
            if (publicKeyExp.length != 3) {
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }
            paramsLen += publicKeyExp.length;
        }
        if (publicKeyModulus != null) {
            paramsLen += publicKeyModulus.length;
        }

        byte[] params = new byte[paramsLen];
        int pos = 0;
        params[pos++] = encryptMode;
        params[pos++] = KEKIdx;
        pos = appandFIXEDBuffer(params, pos, publicKeyExp);
        pos = appendLLVARBuffer(params, pos, publicKeyModulus);

        RespResult respResult = Transfer.getInstance().translate(cmd, params, 10000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            byte[] result = respResult.getParams();
            int p = 0;
            byte ret = result[p++];
            if (ret == 0) {
                return true;
            } else {
                throw new PINPADException(StringUtil.byte2HexStr(new byte[]{ret}));
            }
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * Sends command 1A 2C with a direction byte, a count byte and LLVAR coordinates. The buffer
     * size is taken from coords.length directly, so coords must not be null.
     */
    public byte[] touchScreenPinpad(byte randomNumDir, byte num, byte[] coords) throws SDKException {
        byte[] cmd = {0x1A, 0x2C};

        byte[] params = new byte[2 + 2 + coords.length];
        int pos = 0;
        params[pos++] = randomNumDir;
        params[pos++] = num;
        pos = appendLLVARBuffer(params, pos, coords);

        RespResult respResult = Transfer.getInstance().translate(cmd, params, 10000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            byte[] result = respResult.getParams();
            int p = 0;
            byte ret = result[p++];
            if (ret == 0) {
                // Copies everything after the status byte into a new array and reads the LLVAR
                // block from offset 0 of that copy. This is the same as reading from offset 1 of
                // the reply.
                byte[] cv = new byte[result.length - 1];
                System.arraycopy(result, p, cv, 0, cv.length);
                DataWithOffset dataWithOffset = getLLVARBuffer(cv, 0);

                return dataWithOffset.buffer;
            } else {
                // Here a non-zero status becomes an SDKException holding the status as a signed
                // decimal string, not a PINPADException in hex. For example, status byte 0x85
                // gives the text -123.
                throw new SDKException(ret + "");
            }

        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * Sends command 1A 2D and returns the reply parameters as they are. It checks neither the
     * response code nor any status byte.
     */
    public byte[] getTouchScreenState() throws SDKException {
        byte[] cmd = {0x1A, 0x2D};

        RespResult respResult = Transfer.getInstance().translate(cmd, null, 10000, 0);
        return respResult.getParams();
    }

    /**
     * Sends command 1A 2E to switch the touch-screen PIN entry. A tag of 0x00 requires pinLen. The
     * layout is tag, optional LLVAR pinLen, timeout and offline PIN tag, so the buffer is 3 bytes
     * when pinLen is null.
     */
    public boolean switchTouchScreen(byte tag, byte[] pinLen, byte timeout, byte offlinePinTag) throws SDKException {
        byte[] cmd = {0x1A, 0x2E};


        if (tag == 0x00 && pinLen == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        byte[] params = new byte[1 + (pinLen == null ? 0 : 2 + pinLen.length) + 1 + 1];
        int pos = 0;
        params[pos++] = tag;
        if (pinLen != null) {
            pos = appendLLVARBuffer(params, pos, pinLen);
        }
        params[pos++] = timeout;
        params[pos++] = offlinePinTag;

        RespResult respResult = Transfer.getInstance().translate(cmd, params, 10000, 0);
        // This method reports a bad response code by returning false instead of throwing. It never
        // reads a status byte.
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return true;
        } else {
            return false;
        }
    }

}
