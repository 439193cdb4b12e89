/*
 * Builds three terminal requests under command group 63 (sub-commands 1, 2 and 3), sends each
 * through Transfer.translate with a 3000 ms timeout and mode 0, and turns the reply into a value.
 * A reply whose code differs from TERMINAL_CMD_RSP_CODE_OK[0] becomes an SDKException carrying
 * that code.
 */
package com.evretec.command.terminal.query;

import com.evretec.command.CommandBase;
import com.evretec.command.Response;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;

public class TerminalQuery extends CommandBase {
    private static TerminalQuery instance = null;

    public static TerminalQuery getInstance() {
        if (instance == null) {
            instance = new TerminalQuery();
        }
        return instance;
    }

    /**
     * An item of 0 sends scope alone, and any other item sends scope and item. The answer is the
     * first data byte, except that a first byte of 2 means the value is in the second byte; with
     * no data it returns -2. For example, data {2, 7} gives 7 and data {5} gives 5.
     */
    public byte queryByte(byte scope, byte item) throws SDKException {
        byte[] command = new byte[]{63, 1};
        byte[] requestData = null;
        if (item == 0) {
            requestData = new byte[]{scope};
        } else {
            requestData = new byte[2];
            requestData[0] = scope;
            requestData[1] = item;
        }

        Response response = Transfer.getInstance().translate(command, requestData, 3000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResponseCode())) {
            byte[] resultData = response.getData();
            byte value = (byte) -2;
            if (resultData != null && resultData.length > 0) {
                value = resultData[0];
                if (value == (byte) 2) {
                    value = resultData[1];
                }
            }
            return value;
        } else {
            throw new SDKException(response.getResponseCode());
        }
    }

    /**
     * Always sends scope and item; only the first data byte is used, sign-extended, so 0xFF reads
     * as -1, and 254 comes back when there is no data.
     */
    public int queryInt(byte scope, byte item) throws SDKException {
        byte[] command = new byte[]{63, 2};
        byte[] requestData = new byte[]{scope, item};

        Response response = Transfer.getInstance().translate(command, requestData, 3000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResponseCode())) {
            byte[] resultData = response.getData();
            int value = 254;
            if (resultData != null && resultData.length > 0) {
                value = resultData[0];
            }
            return value;
        } else {
            throw new SDKException(response.getResponseCode());
        }
    }

    /**
     * data1 and data2 must be exactly two bytes each, or SDK_CMD_ERROR_PARAM is thrown; the reply
     * data is returned as it is.
     */
    public byte[] sendBlock(byte scope, byte index, byte subIndex, byte[] data1, byte[] data2, byte[] extraData) throws SDKException {
        byte[] command = new byte[]{63, 3};
        if (data1 == null || data1.length != 2) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        if (data2 == null || data2.length != 2) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // The 9 counts the three single bytes, the two 2-byte fields and two more bytes ahead of
        // extraData, so 4 extra bytes make a 13-byte request.
        int dataLength = 9 + (extraData == null ? 0 : extraData.length);
        byte[] requestData = new byte[dataLength];
        int offset = 0;
        requestData[offset++] = scope;
        requestData[offset++] = index;
        requestData[offset++] = subIndex;
        offset = appandFIXEDBuffer(requestData, offset, data1);
        offset = appandFIXEDBuffer(requestData, offset, data2);
        appendLLVARBuffer(requestData, offset, extraData);

        Response response = Transfer.getInstance().translate(command, requestData, 3000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResponseCode())) {
            return response.getData();
        } else {
            throw new SDKException(response.getResponseCode());
        }
    }
}
