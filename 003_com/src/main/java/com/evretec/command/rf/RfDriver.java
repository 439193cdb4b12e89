/*
 * Sends contactless reader commands to the terminal through the shared Transfer singleton, each as
 * a two-byte command beginning with 0x2e with at most one parameter buffer. The three switch
 * commands (RF power, auto-poll, antenna) send one mode byte and report true only when the reply's
 * first byte is 0x00. search parses a found card's type and identifiers into an RFSearchResult.
 * nfcCommand passes a raw command through and returns its status and reply. Any transport response
 * code other than OK is thrown as an SDKException.
 */
package com.evretec.command.rf;

import com.evretec.command.BaseCommand;
import com.evretec.command.Transfer;
import com.evretec.command.TransferResponse;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.card.rf.NfcCommInfo;

/**
 * 射频卡驱动层命令类
 *
 */
public class RfDriver extends BaseCommand {

    /**
     * Lazily created shared driver; getInstance uses the same double-checked pattern as
     * MifarePlusDriver.
     */
    private static RfDriver instance = null;

    private RfDriver() {

    }

    public static RfDriver getInstance() {
        if (instance == null) {
            synchronized (RfDriver.class) {
                if (instance == null) {
                    instance = new RfDriver();
                }
            }
        }

        return instance;
    }

    /**
     * 开启和关闭RF设备
     *
     * @param mode 操作模式  0-关闭 1-开启
     * @return 返回值 true-操作成功 false-操作失败
     * @throws SDKException
     */
    public boolean setRfEnabled(byte mode) throws SDKException {
        //构造命令参数
        byte[] cmd = new byte[]{0x2e, 0x01};
        int index = 0;
        byte[] param = new byte[1];
        param[index++] = mode; //开启or关闭

        //驱动层透传命令并返回结果
        TransferResponse response = Transfer.getInstance().translate(cmd, param, 2000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            // false covers both an empty reply and a nonzero status byte, so the caller cannot
            // tell them apart.
            if (response.getData() != null && response.getData().length > 0 && response.getData()[0] == 0x00) {

                return true;
            }
            return false;
        }
        throw new SDKException(response.getRespCode());
    }

    /**
     * 检测卡片，搜索到卡片后该函数立即返回。
     *
     * @param searchMode 寻卡类型(未参与指令)
     * @return 寻到的卡片信息 {@link RFSearchResult}
     * @throws SDKException
     */
    public RFSearchResult search(byte searchMode) throws SDKException {
        //构造命令参数
        byte[] cmd = new byte[]{0x2e, 0x04};

        //驱动层透传命令并返回结果
        TransferResponse transferResponse = Transfer.getInstance().translate(cmd, null, 1000, 0);

        RFSearchResult result;
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(transferResponse.getRespCode())) {
            byte[] data = transferResponse.getData();
            int index = 0;
            // A reply counts as a found card only when its first byte is 4. Otherwise, including
            // null data, the method returns null instead of throwing. The card type byte follows,
            // then SNR, ATQA and info as length-prefixed fields.
            if (data != null && data[index++] == 4) {
                result = new RFSearchResult();
                result.setCaryType(data[index++]);
                ParsedBuffer snr = getLLVARBuffer(data, index);
                result.setSNR(snr.data);
                index = snr.nextOffset;
                // Returns early once the offset reaches the end of the reply, so a reply holding
                // only SNR leaves ATQA and info unset.
                if (index >= data.length) return result;

                ParsedBuffer atqa = getLLVARBuffer(data, index);
                result.setATQA(atqa.data);
                index = atqa.nextOffset;
                if (index >= data.length) return result;

                ParsedBuffer info = getLLVARBuffer(data, index);
                result.setInfo(info.data);
                return result;
            } else {
                return null;
            }
        }
        throw new SDKException(transferResponse.getRespCode());
    }

    /**
     * nfc直接指令并返回数据
     *
     * @param command APDU指令或者TPDU指令
     * @param apdu    数据
     * @return 直接指令返回结果{@link NfcCommInfo}
     * @throws SDKException
     */
    public NfcCommInfo nfcCommand(byte command, byte[] apdu
    ) throws SDKException {
        //构造命令参数
        byte[] cmd = new byte[]{0x2e, 0x02};
        int index = 0;
        // One byte for the command selector plus two for the apdu field's header; a null apdu
        // gives a 3-byte buffer.
        byte[] param = new byte[3 + (apdu != null ? apdu.length : 0)];
        param[index++] = command;
        appendLLVARBuffer(param, index, apdu);

        //驱动层透传命令并返回结果
        TransferResponse response = Transfer.getInstance().translate(cmd, param, 5000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            NfcCommInfo info = new NfcCommInfo();
            // An empty or null reply leaves code and data at their NfcCommInfo defaults. The reply
            // data is parsed from offset 1 only when the status code is 0x00.
            if (response.getData() != null && response.getData().length > 0) {
                info.setCode(response.getData()[0]);
                if (info.getCode() == 0x00) {
                    ParsedBuffer parsedBuffer = getLLVARBuffer(response.getData(), 1);
                    info.setData(parsedBuffer.data);
                }
            }
            return info;
        }

        throw new SDKException(response.getRespCode());
    }

    /**
     * 开启和关闭非接自动寻卡功能。
     *
     * @param mode 功能开启或关闭 0-关闭 1-开启
     * @return 返回值 true-操作成功 false-操作失败
     * @throws SDKException
     */
    public boolean setAutoPoll(byte mode) throws SDKException {
        //构造命令参数
        byte[] cmd = new byte[]{0x2e, 0x03};
        int index = 0;
        byte[] param = new byte[1];
        param[index++] = mode;

        //驱动层透传命令并返回结果
        TransferResponse response = Transfer.getInstance().translate(cmd, param, 2000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            // Same success rule as setRfEnabled: a non-empty reply whose first byte is 0x00.
            if (response.getData() != null && response.getData().length > 0 && response.getData()[0] == 0x00) {

                return true;
            }
            return false;
        }
        throw new SDKException(response.getRespCode());
    }

    /**
     * nfc天线的开启和关闭
     *
     * @param mode 操作模式 1-open, 0-close antenna
     * @return 返回值 true-操作成功 false-操作失败
     * @throws SDKException
     */
    public boolean setAntenna(byte mode) throws SDKException {
        //构造命令参数
        byte[] cmd = new byte[]{0x2e, 0x05};
        int index = 0;
        byte[] param = new byte[1];
        param[index++] = mode;

        //驱动层透传命令并返回结果
        TransferResponse response = Transfer.getInstance().translate(cmd, param, 2000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            // Same success rule as setRfEnabled; any other first byte, or no data, returns false.
            if (response.getData() != null && response.getData().length > 0 && response.getData()[0] == 0x00) {

                return true;
            }
            return false;
        }
        throw new SDKException(response.getRespCode());
    }

}
