/*
 * Sends MIFARE card commands through the shared Transfer singleton, each as the byte -30 followed
 * by a step number from 1 to 9. The steps cover key loading, authentication, key verification,
 * block read and write, and value increment, decrement and restore. Array arguments are checked
 * before sending, and a bad one raises SDKException with SDK_CMD_ERROR_PARAM, while a non-OK
 * transfer code raises SDKException with that code. After an OK transfer the card's result byte is
 * handled in one of three ways: readBlock returns data only when it is zero, the void methods
 * throw MifareDriverException carrying it as hex text, and the ...Result methods return it, or -1
 * when the transfer code is not OK.
 */
package com.evretec.command.rf;

import com.evretec.command.Transfer;
import com.evretec.command.BaseCommand;
import com.evretec.command.TransferResponse;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

public class MifareCommand extends BaseCommand {
    /**
     * A lazily created single instance behind a private constructor.
     */
    private static MifareCommand instance = null;

    private MifareCommand() {
    }

    public static MifareCommand getInstance() {
        if (instance == null) {
            instance = new MifareCommand();
        }

        return instance;
    }

    /**
     * key is checked only for null, not for length, so the payload is keyType, keyIndex and then
     * every key byte; a 6-byte key gives an 8-byte payload.
     */
    public boolean loadKey(byte keyType, byte keyIndex, byte[] key) throws SDKException {
        byte[] cmd = new byte[]{-30, 1};
        byte[] data = null;
        if (key == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        int index = 0;
        data = new byte[2 + key.length];
        data[index++] = keyType;
        data[index++] = keyIndex;
        appandFIXEDBuffer(data, index, key);
        TransferResponse response = Transfer.getInstance().translate(cmd, data, 2000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            throw new SDKException(response.getResultCode());
        }
        return true;
    }

    /**
     * Sends the two given bytes without checking them. It returns true or throws.
     */
    public boolean initBlock(byte value0, byte value1) throws SDKException {
        byte[] cmd = new byte[]{-30, 2};
        int index = 0;
        byte[] data = new byte[2];
        data[index++] = value0;
        data[index++] = value1;
        TransferResponse response = Transfer.getInstance().translate(cmd, data, 2000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            throw new SDKException(response.getResultCode());
        }
        return true;
    }

    public boolean authenticate(byte authMode, byte[] rId, byte blockNo) throws SDKException {
        // rId must be exactly 4 bytes and blockNo 0 to 63. Because byte is signed, values 128 to
        // 255 arrive negative and fail the lower bound.
        if (rId != null && rId.length == 4) {
            if (blockNo >= 0 && blockNo <= 63) {
                byte[] cmd = new byte[]{-30, 3};
                int index = 0;
                // The payload is 6 bytes: authMode, the four rId bytes, then blockNo.
                byte[] data = new byte[2 + rId.length];
                data[index++] = authMode;
                // The return value of appandFIXEDBuffer is used as the next write position, so
                // blockNo lands at position 5, right after the four rId bytes.
                int ret = this.appandFIXEDBuffer(data, index, rId);
                data[ret++] = blockNo;
                // Authentication and key verification pass timeout 5000, while the other commands
                // here pass 2000.
                TransferResponse response = Transfer.getInstance().translate(cmd, data, 5000, 0);
                if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
                    throw new SDKException(response.getResultCode());
                }
                return true;
            } else {
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }
        } else {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
    }

    // The device result byte is always reported through MifareDriverException.
    public void verifyKey(byte keyType, byte[] rId, byte blockNo, byte[] key) throws SDKException, MifareDriverException {
        // rId must be 4 bytes, key 6 bytes and blockNo 0 to 63, checked in that order before any
        // transfer.
        if (rId != null && rId.length == 4) {
            if (key != null && key.length == 6) {
                if (blockNo >= 0 && blockNo <= 63) {
                    byte[] cmd = new byte[]{-30, 4};
                    int index = 0;
                    // The payload is 12 bytes: keyType at 0, rId at 1 to 4, blockNo at 5 and key
                    // at 6 to 11.
                    byte[] data = new byte[2 + rId.length + key.length];
                    data[index++] = keyType;
                    int ret = appandFIXEDBuffer(data, index, rId);
                    data[ret++] = blockNo;
                    appandFIXEDBuffer(data, ret, key);
                    TransferResponse response = Transfer.getInstance().translate(cmd, data, 5000, 0);
                    if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
                        throw new SDKException(response.getResultCode());
                    } else {
                        byte result = response.getData()[0];
                        // The byte is wrapped in a one-element array so that
                        // StringUtil.byte2HexStr can format it.
                        throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{result}));
                    }
                } else {
                    throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
                }
            } else {
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }
        } else {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
    }

    /**
     * Builds the same 12-byte request as verifyKey, but sends blockNo as given with no 0 to 63
     * check, and returns the result byte instead of throwing it.
     */
    public byte verifyKeyResult(byte keyType, byte[] rId, byte blockNo, byte[] key) throws SDKException, MifareDriverException {
        if (rId != null && rId.length == 4) {
            if (key != null && key.length == 6) {
                byte[] cmd = new byte[]{-30, 4};
                int index = 0;
                byte[] data = new byte[2 + rId.length + key.length];
                data[index++] = keyType;
                int ret = this.appandFIXEDBuffer(data, index, rId);
                data[ret++] = blockNo;
                this.appandFIXEDBuffer(data, ret, key);
                // -1 is returned when the transfer code is not OK, where the other methods throw
                // SDKException instead.
                byte result = -1;
                TransferResponse response = Transfer.getInstance().translate(cmd, data, 5000, 0);
                if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
                    result = response.getData()[0];
                }

                return result;
            } else {
                throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
            }
        } else {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
    }

    /**
     * The reply holds a result byte first. When it is zero, the block comes from getFIXBuffer
     * called with length 16 and position 1; any other value raises MifareDriverException with that
     * byte.
     */
    public byte[] readBlock(byte blockNo) throws SDKException, MifareDriverException {
        byte[] cmd = new byte[]{-30, 5};
        byte[] data = new byte[]{blockNo};
        TransferResponse response = Transfer.getInstance().translate(cmd, data, 2000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            throw new SDKException(response.getResultCode());
        } else {
            int i = 0;
            byte result = response.getData()[i++];
            if (result == 0) {
                return getFIXBuffer(response.getData(), 16, i).data;
            } else {
                throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{result}));
            }
        }
    }

    /**
     * data must be exactly 16 bytes; the request is blockNo followed by those bytes, 17 in all.
     */
    public void writeBlock(byte blockNo, byte[] data) throws SDKException, MifareDriverException {
        if (data != null && data.length == 16) {
            byte[] cmd = new byte[]{-30, 6};
            byte[] request = new byte[1 + data.length];
            int i = 0;
            request[i++] = blockNo;
            appandFIXEDBuffer(request, i, data);
            TransferResponse response = Transfer.getInstance().translate(cmd, request, 2000, 0);
            if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
                throw new SDKException(response.getResultCode());
            } else {
                // As in verifyKey, an OK transfer still ends in MifareDriverException carrying the
                // card's result byte, even when that byte is zero.
                byte result = response.getData()[0];
                throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{result}));
            }
        } else {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
    }

    /**
     * Sends the same 17-byte request as writeBlock and returns the card's result byte, or -1 if
     * the transfer code is not OK.
     */
    public byte writeBlockResult(byte blockNo, byte[] data) throws SDKException, MifareDriverException {
        if (data != null && data.length == 16) {
            byte[] cmd = new byte[]{-30, 6};
            byte[] request = new byte[1 + data.length];
            int i = 0;
            request[i++] = blockNo;
            appandFIXEDBuffer(request, i, data);
            byte result = -1;
            TransferResponse response = Transfer.getInstance().translate(cmd, request, 2000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
                result = response.getData()[0];
            }

            return result;
        } else {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
    }

    /**
     * data must be exactly 4 bytes, which gives a 5-byte request of blockNo and the four data
     * bytes. After an OK transfer the outcome always comes back as MifareDriverException.
     */
    public void increment(byte blockNo, byte[] data) throws SDKException, MifareDriverException {
        if (data != null && data.length == 4) {
            byte[] cmd = new byte[]{-30, 7};
            byte[] request = new byte[1 + data.length];
            int i = 0;
            request[i++] = blockNo;
            this.appandFIXEDBuffer(request, i, data);
            TransferResponse response = Transfer.getInstance().translate(cmd, request, 2000, 0);
            if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
                throw new SDKException(response.getResultCode());
            } else {
                byte result = response.getData()[0];
                throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{result}));
            }
        } else {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
    }

    /**
     * Sends the same request as increment but returns the result byte, or -1 when the transfer
     * code is not OK, and raises no MifareDriverException.
     */
    public byte incrementResult(byte blockNo, byte[] data) throws SDKException {
        if (data != null && data.length == 4) {
            byte[] cmd = new byte[]{-30, 7};
            byte[] request = new byte[1 + data.length];
            int i = 0;
            byte result = -1;
            request[i++] = blockNo;
            this.appandFIXEDBuffer(request, i, data);
            TransferResponse response = Transfer.getInstance().translate(cmd, request, 2000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
                result = response.getData()[0];
            }
            return result;
        } else {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
    }

    /**
     * Mirrors increment under step 8: 4 bytes of data, a 5-byte request, and the result reported
     * through MifareDriverException.
     */
    public void decrement(byte blockNo, byte[] data) throws SDKException, MifareDriverException {
        if (data != null && data.length == 4) {
            byte[] cmd = new byte[]{-30, 8};
            byte[] request = new byte[1 + data.length];
            int i = 0;
            request[i++] = blockNo;
            this.appandFIXEDBuffer(request, i, data);
            TransferResponse response = Transfer.getInstance().translate(cmd, request, 2000, 0);
            if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
                throw new SDKException(response.getResultCode());
            } else {
                byte result = response.getData()[0];
                throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{result}));
            }
        } else {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
    }

    /**
     * Sends the same request as decrement and returns the result byte, or -1 when the transfer
     * code is not OK.
     */
    public byte decrementResult(byte blockNo, byte[] data) throws SDKException {
        if (data != null && data.length == 4) {
            byte[] cmd = new byte[]{-30, 8};
            byte[] request = new byte[1 + data.length];
            int i = 0;
            byte result = -1;
            request[i++] = blockNo;
            this.appandFIXEDBuffer(request, i, data);
            TransferResponse response = Transfer.getInstance().translate(cmd, request, 2000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
                result = response.getData()[0];
            }

            return result;
        } else {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
    }

    /**
     * Sends blockNo and val unchecked as a 2-byte payload. As with the other void commands, an OK
     * transfer ends in MifareDriverException carrying the result byte.
     */
    public void restore(byte blockNo, byte val) throws SDKException, MifareDriverException {
        byte[] cmd = new byte[]{-30, 9};
        byte[] data = new byte[]{blockNo, val};
        TransferResponse response = Transfer.getInstance().translate(cmd, data, 2000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            throw new SDKException(response.getResultCode());
        } else {
            byte result = response.getData()[0];
            throw new MifareDriverException(StringUtil.byte2HexStr(new byte[]{result}));
        }
    }

}
