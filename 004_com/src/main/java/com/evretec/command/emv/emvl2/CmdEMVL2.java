/*
 * Wraps the terminal's EMV level-2 commands. Each method packs a two-byte command code and a body
 * into a request, sends it through Transfer, and either returns the decoded reply or throws
 * SDKException with the terminal's response code. The card-transaction flow is a loop.
 * beginExecuteProcess or getTranLog starts it, stores the static callback and spawns a listener
 * thread. That thread waits for one terminal event, sets a step flag and reports the event to the
 * callback. The matching reply method (chooseAid, cardNoCheck, inputPin, identityCheck,
 * riskManage) acts only while its flag is set, clears it, answers the terminal and starts a new
 * listener. The static inEmvl2 flag is set while a command is waiting for an event and cleared
 * when the event arrives.
 */
package com.evretec.command.emv.emvl2;

import android.os.Bundle;

import com.evretec.command.CommandBase;
import com.evretec.command.Response;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emvold.emvl2.EMVL2Callback;
import com.evretec.smartposapi.emvold.emvl2.ICCardLog;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.CommonUtil;
import com.evretec.utils.HexUtil;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide command object; the EMV flow state lives partly in static fields and partly in the
 * step flags of the instance returned by getInstance.
 */
public class CmdEMVL2 extends CommandBase {
    private static final String TAG = "";
    private static CmdEMVL2 self = null;
    /**
     * Static, so one callback serves every listener thread; beginExecuteProcess, getTranLog and
     * setCallback all replace it, and the latest assignment wins.
     */
    private static EMVL2Callback callback;
    /**
     * Set to true whenever a request that expects a terminal event is sent, and reset to false on
     * every path the listener thread takes, including errors.
     */
    public static boolean inEmvl2 = false;
    /**
     * Lazily creates the instance on first call and returns that same object afterwards, so the
     * step flags persist between calls.
     */
    public static CmdEMVL2 getInstance(){
        if(self==null){
            self = new CmdEMVL2();
        }
        return self;
    }

    /**
     * 设置参数
     *
     * @param data
     * @return true 成功
     * @throws SDKException
     */
    public boolean setParam(byte[] data)throws SDKException{
        // Command 0x1C 0x11; the body is the caller's data behind a length prefix, two bytes more
        // than data.length.
        byte[] emvL2Param = new byte[]{0x1C, 0x11};
        byte[] sendData = null;
        int variedDataLenOffset = 0;
        if (data != null) {
            sendData = new byte[data.length + 2];
            // When data is null, sendData stays null and the command goes out with no body.
            variedDataLenOffset = appendLLVARBuffer(sendData, variedDataLenOffset, data);
        }
        Response response = Transfer.getInstance().translate(emvL2Param, sendData,
                3000, 0);
        // Returns true only on an OK response code; any other code is thrown, so this method never
        // returns false.
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            return true;
        } else {
            throw new SDKException(response.getRspCode());
        }

    }

    /**
     * 操作aid, 添加 修改 还是删除取决子命令
     *
     * @param phase
     * @param data
     * @return
     * @throws SDKException
     */
    public boolean operateAID(byte phase, byte[]data) throws SDKException{
        // Body layout is one phase byte, then the length-prefixed data, which is why the buffer is
        // 3 plus data.length.
        byte[] emvAid = new byte[]{0x1C, 0x12};
        byte[] sendData = null;
        int variedDataLenOffset = 0;
        if (data==null){
            // With no data the buffer is three bytes: the phase, then two zero bytes that Java
            // initialises, i.e. a zero-length payload.
            sendData = new byte[3];
            sendData[variedDataLenOffset++] = phase;
        }else{
            sendData = new byte[3 + data.length];
            sendData[variedDataLenOffset++] = phase;
            variedDataLenOffset = appendLLVARBuffer(sendData, variedDataLenOffset, data);
        }
        Response response = Transfer.getInstance().translate(emvAid, sendData,
                3000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            // The first reply byte is read as a hex pair; 0xFF gives "FF" and returns false, and
            // any other value, e.g. 0x00 giving "00", returns true.
            String result = StringUtil.byte2HexStr(response.getData()).substring(0, 2);
            if("FF".equals(result)){
                return false;
            }else{
                return true;
            }

        } else {
            throw new SDKException(response.getRspCode());
        }

    }

    /**
     * 操作RID,添加 修改还是删除取决于子命令
     * @param phase
     * @param data
     * @return
     * @throws SDKException
     */
    public boolean operateRID(byte phase, byte[]data) throws SDKException{
        // Same frame layout as operateAID (phase byte, then length-prefixed data) under command
        // 0x1C 0x13.
        byte[] emvAid = new byte[]{0x1C, 0x13};
        byte[] sendData = null;
        int variedDataLenOffset = 0;
        if (data==null){
            sendData = new byte[3];
            sendData[variedDataLenOffset++] = phase;
        }else{
            sendData = new byte[3 + data.length];
            sendData[variedDataLenOffset++] = phase;
            variedDataLenOffset = appendLLVARBuffer(sendData, variedDataLenOffset, data);
        }
        Response response = Transfer.getInstance().translate(emvAid, sendData,
                3000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            // As in operateAID, a first reply byte of 0xFF means false and anything else means
            // true.
            String result = StringUtil.byte2HexStr(response.getData()).substring(0, 2);
            if("FF".equals(result)){
                return false;
            }else{
                return true;
            }

        } else {
            throw new SDKException(response.getRspCode());
        }

    }

    /**
     * 获取AID
     * @return
     * @throws SDKException
     */
    public String getAID() throws SDKException{
        // Uses the AID command with a one-byte body of 4 to read the entries one by one; the
        // result is all AIDs in hex joined by "|".
        return getRecursionData(new byte[] {0x1C, 0x12},new byte[]{4},3);
    }

    /**
     * 获取RID
     * @return
     * @throws SDKException
     */
    public String getRID() throws SDKException{
        // Same read-all request as getAID, sent under the RID command 0x1C 0x13.
        return getRecursionData(new byte[] {0x1C, 0x13},new byte[]{4},3);
    }

    /**
     * Fetches one entry per request and recurses until the terminal marks the last one, so one
     * request is sent per stored entry.
     */
    private String getRecursionData(byte[]command,byte[] sendBuffer,int lastoldLenth)
            throws SDKException {

        Response response = Transfer.getInstance().translate(command,
                sendBuffer, 3000,
                0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            // Reply layout: byte 0 is the last-entry flag, bytes 1 and 2 are skipped, and the
            // remaining bytes are the entry itself.
            byte lastOrNot = response.getData()[0];
            // Entry length is the reply length minus three; e.g. a 10-byte reply yields a 7-byte
            // entry copied from offset 3.
            byte[] aidorrid = new byte[response.getData().length - 1 - 2];
            System.arraycopy(response.getData(), 3, aidorrid, 0,
                    aidorrid.length);

            if (0x01 == lastOrNot) {
                // 最后一条
                return StringUtil.byte2HexStr(aidorrid);
            } else if (0x00 == lastOrNot) {
                // Flag 0x00 means more entries follow: the same request is repeated and the
                // results chain as "E1|E2|E3", the last coming from the call that saw flag 0x01.
                return StringUtil.byte2HexStr(aidorrid) + "|"
                        + getRecursionData(command,sendBuffer, lastoldLenth);
            }

            // Any flag other than 0x00 or 0x01 ends the chain with null, and the caller's
            // concatenation then ends in the text "null".
            return null;
        } else {
            throw new SDKException(response.getRspCode());
        }

    }
    /**
     * 取TLV报文信息
     * @param data
     * @return
     * @throws SDKException
     */
    public byte[] getTLVData(byte[]data) throws SDKException{
        // Sends the data behind a length prefix and returns the reply after cutOffLLVARLength has
        // processed it.
        byte[] emvAid = new byte[]{0x1C, 0x21};
        byte[] sendData = null;
        int variedDataLenOffset = 0;
        if (data != null) {
            sendData = new byte[2 + data.length];
            variedDataLenOffset = appendLLVARBuffer(sendData,variedDataLenOffset, data);
        }
        Response response = Transfer.getInstance().translate(emvAid, sendData,
                3000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            return cutOffLLVARLength(response.getData());
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * 结束标准流程
     * @throws SDKException
     */
    public void endStandardProcess()throws SDKException{
        // Command 0x1C 0x28 with no body; success returns silently, any other response code is
        // thrown.
        byte[] emvAid = new byte[]{0x1C, 0x28};
        Response response = Transfer.getInstance().translate(emvAid, null,
                3000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            return ;
        } else {
            throw new SDKException(response.getRspCode());
        }

    }

    /**
     * 二次授权
     * @param data
     * @return
     * @throws SDKException
     */
    public byte[] twiceAuthorization(byte[] data) throws SDKException {
        // Same frame and reply handling as getTLVData, under command 0x1C 0x22.
        byte[] emvAid = new byte[]{0x1C, 0x22};
        byte[] sendData = null;
        int variedDataLenOffset = 0;
        if (data != null) {
            sendData = new byte[2 + data.length];
            variedDataLenOffset = appendLLVARBuffer(sendData,variedDataLenOffset, data);
        }
        Response response = Transfer.getInstance().translate(emvAid, sendData,
                3000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            return cutOffLLVARLength(response.getData());
        } else {
            throw new SDKException(response.getRspCode());
        }

    }

    /**
     * QPBOC流程
     * @param timeout
     * @param data
     * @return
     * @throws SDKException
     */
    public byte[] executeQPBOCStandardProcess(int timeout,byte[]data)
            throws SDKException{
        byte[] emvAid = new byte[]{0x1C, 0x08};
        byte[] sendData = null;
        int variedDataLenOffset = 0;
        if (data != null) {
            sendData = new byte[2 + data.length];
            variedDataLenOffset = appendLLVARBuffer(sendData,variedDataLenOffset, data);
        }
        // The timeout is given in seconds and multiplied by 1000 here, e.g. 60 becomes 60000; the
        // fixed-delay commands pass 3000 directly.
        Response response = Transfer.getInstance().translate(emvAid, sendData, timeout*1000,
                0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            return cutOffLLVARLength(response.getData());
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * IC标准流程
     * @param timeout
     * @param data
     * @return
     * @throws SDKException
     */
    public byte[] executeStandardProcess(int timeout,byte[]data)
            throws SDKException{
        // Identical to executeQPBOCStandardProcess except for the command code 0x1C 0x05.
        byte[] emvAid = new byte[]{0x1C, 0x05};
        byte[] sendData = null;
        int variedDataLenOffset = 0;
        if (data != null) {
            sendData = new byte[2 + data.length];
            variedDataLenOffset = appendLLVARBuffer(sendData,variedDataLenOffset, data);
        }
        Response response = Transfer.getInstance().translate(emvAid, sendData, timeout*1000,
                0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            return cutOffLLVARLength(response.getData());
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Step flags: the listener thread sets one when the matching terminal event arrives, and the
     * reply method clears it before answering, so each event is answered at most once.
     */
    private boolean aidSelectStep = false;
    private boolean panConfirmStep = false;
    private boolean getPinStep = false;
    private boolean risk_manageStep = false;
    private boolean id_checkStep = false;
    /**
     * 0x1c14
     * 指示 EMV L2引擎根据 TXN_AMOUNT请开始走 EMV 流程 （在指示 EMV L2引擎走 EMV 流程之前，需要先指示 EMV L2引擎重置）。
     * @param timeout
     * @param data
     * @param callback
     * @return
     */
    public boolean beginExecuteProcess(int timeout, byte[]data, EMVL2Callback callback)
            throws SDKException{

        // Clears every step flag from a previous transaction so that no stale reply method sends a
        // command in the new flow.
        aidSelectStep = false;
        panConfirmStep = false;
        getPinStep = false;
        risk_manageStep = false;
        id_checkStep = false;
        inEmvl2=true;
        // The terminal is reset before the start command is sent, so the flow always begins from a
        // fresh terminal state.
        TerminalManager.getInstance().reset();
        byte[] emvAid = new byte[]{0x1C, 0x14};
        byte[] sendData = null;
        if(data == null){
            // A null body is rejected with SDK_CMD_ERROR_PARAM.
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        sendData = new byte[2+data.length];
        int variedDataLenOffset = 0;
        variedDataLenOffset = appendLLVARBuffer(sendData,variedDataLenOffset,data);
        Response response = Transfer.getInstance().translate(emvAid, sendData, timeout*1000,
                0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            // The callback is stored before the listener thread starts, because that thread reads
            // the static field when the event arrives.
            CmdEMVL2.callback = callback;
            startListenIn();
            return true;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * 获取电子现金余额
     * @param type
     * @return
     * @throws SDKException
     */
    public byte[] getECBalance(byte type) throws SDKException{
        byte[] emvAid = new byte[]{0x1C, 0x23};
        // The body is only the single type byte, with no length prefix.
        byte[] sendData = new byte[]{type};
        Response response = Transfer.getInstance().translate(emvAid, sendData,
                3000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            return cutOffLLVARLength(response.getData());
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * 获取交易日志
     * @param type
     * @return
     * @throws SDKException
     */
    public boolean getTranLog(byte type,byte timeout,byte mode, EMVL2Callback callback)
            throws SDKException {
        byte[] emvAid = new byte[]{0x1C, 0x24};
        // Body is three raw bytes in this order: type, timeout, mode.
        byte[] sendData = new byte[]{type,timeout,mode};
        inEmvl2 = true;
        Response response = Transfer.getInstance().translate(emvAid,
                sendData, 3000,
                0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            // Like beginExecuteProcess, this only starts the listener; the log itself reaches the
            // callback as event 38 with code 6.
            CmdEMVL2.callback = callback;
            startListenIn();
            return true;
        } else {
            throw new SDKException(response.getRspCode());

        }
    }

    // 在后台线程中等待终端上报的EMV事件，并通过回调通知
    private void startListenIn() throws SDKException {
        // Each call spawns a new thread that handles exactly one event and ends; the reply methods
        // call this again to wait for the next event.
        new Thread() {
            @Override
            public void run() {
                try {
                    // No command and no body, with mode 2 and an 8000 wait, ask Transfer for the
                    // next event the terminal reports.
                    Response response = Transfer.getInstance().translate(null,
                            null, 8000, 2);
                    String str = "";
                    Bundle bundle = new Bundle();
                    // Maps terminal events to callback codes: 32 to 0, 21 to 1, 22 to 2, 23 to 3,
                    // 24 to 4, 25 to 5 and 38 to 6; anything else resets the terminal and reports
                    // -1 with a null bundle.
                    switch (response.getEventType()) {
                        case 32:
                            inEmvl2=false;
                            byte[] data = response.getData();
                            bundle.putString("key_first_result",StringUtil.bytesToHexString(cutOffLLVARLength(data)));
                            // Callbacks run on this background thread, not on the thread that
                            // called the public method.
                            callback.callback(0, bundle);
                            break;
                        case 21: {
                            inEmvl2=false;
                            aidSelectStep = true;
                            String result="";
                            result = StringUtil.bytesToHexString(cutOffLLVARLength(response.getData()));
                            String choose ="";
                            // Input of two hex characters or fewer skips parsing, and
                            // key_choose_app is then the empty string.
                            if(!StringUtil.isEmpty(result)&&result.length()>2){
                                // Each entry is tag 84, a length byte and that many data bytes.
                                for(int p = 0;p+4<=result.length();){
                                    // Two hex characters per byte: for the entry "8403414243", len
                                    // is 3, the name spans characters 4 to 10, and p moves on by
                                    // 4+6 to 10.
                                    int len = Integer.parseInt(result.substring(p+2,p+4),16);
                                    String str2=new String(HexUtil.toBCD(result.substring(p+4,p+4+len*2)));
                                    choose+=str2+"|";
                                    p+=4+len*2;
                                }
                            }
                            // Drops the trailing "|" left by the loop, so two names come out as
                            // "A|B".
                            bundle.putString("key_choose_app", choose.isEmpty()?choose:choose.substring(0,choose.length()-1));
                            bundle.putBoolean("key_is_first",true);
                            callback.callback(1, bundle);
                            break;
                        }
                        case 22: {
                            inEmvl2=false;
                            panConfirmStep = true;
                            String typeStrngd = StringUtil.bytesToHexString(cutOffLLVARLength(response.getData()));
                            Map<String,String> typeMap = TlvUtil.tlvToMap(typeStrngd);
                            // A null map from tlvToMap is reported as a null key_cardno_check
                            // rather than failing.
                            if(typeMap==null){
                                bundle.putString("key_cardno_check", null);
                            }else{
                                bundle.putString("key_cardno_check", typeMap.get(TAG).replace("", ""));
                            }
                            callback.callback(2, bundle);
                            break;}
                        case 23: {
                            getPinStep = true;
                            byte[] dbs = response.getData();
                            // This event's data is read raw, without cutOffLLVARLength: byte 0 is
                            // the PIN type, byte 1 the remaining tries and byte 2 the timeout.
                            String str2 = StringUtil.bytesToHexString(dbs);

                            bundle.putString("key_pin_type", str2.substring(0,2));
                            // Parsed as hex, so the data "02031E" gives type "02", 3 tries left
                            // and a timeout of 30.
                            bundle.putInt("key_left_times", Integer.parseInt(str2.substring(2,4),16));
                            bundle.putInt("key_pin_timeout", Integer.parseInt(str2.substring(4,6),16));
                            callback.callback(3, bundle);
                            // Unlike most events, inEmvl2 is cleared only after the callback
                            // returns, so it still reads true inside the callback for events 23
                            // and 24.
                            inEmvl2=false;
                            break;
                        }
                        case 24: {
                            id_checkStep = true;
                            bundle.putString("key_id_check", StringUtil.bytesToHexString(cutOffLLVARLength(response.getData())));
                            callback.callback(4, bundle);
                            inEmvl2=false;
                            break;
                        }
                        case 25: {
                            inEmvl2=false;
                            risk_manageStep = true;
                            String dat = StringUtil.bytesToHexString(cutOffLLVARLength(response.getData()));
                            bundle.putString("key_risk_manage", dat);
                            callback.callback(5, bundle);
                            break;}
                        case 38: {
                            inEmvl2=false;
                            String resultTemp = StringUtil.bytesToHexString(cutOffLLVARLength(response.getData()));
                            Map<String,String> resultMap = TlvUtil.tlvToMap(resultTemp);
                            String getcardLogType = resultMap.get(TAG);
                            // The parsed log list is attached only when the response type is "09";
                            // key_resp_type is set in every case.
                            if("09".equals(getcardLogType)){
                                List<ICCardLog> logList = new ArrayList<ICCardLog>();
                                bundle.putSerializable("key_get_cardlog", (Serializable) parseLog(resultMap.get(TAG)));
                            }
                            bundle.putString("key_resp_type", getcardLogType);
                            callback.callback(6, bundle);
                            break;
                        }
                        default: {
                            inEmvl2=false;
                            TerminalManager.getInstance().reset();
                            callback.callback(-1, null);
                            break;
                        }

                    }
                } catch (SDKException e1) {
                    Log.e(TAG,"emv error:"+e1.toString());
                    e1.printStackTrace();
                    try {
                        // A failed reset is only printed, so the callback is still notified.
                        TerminalManager.getInstance().reset();
                    } catch (SDKException e) {
                        e.printStackTrace();
                    }
                    inEmvl2=false;
                    callback.callback(-1, null);
                }
                super.run();
            }
        }.start();
    }

    /**
     * Does nothing and returns true when no application-selection event is pending, so calling it
     * outside that step is harmless.
     */
    public boolean chooseAid(byte appIndex, int timeout) throws SDKException{
        if(aidSelectStep){
            // The flag is cleared before sending, so a failed send cannot be retried through this
            // method until the event comes again.
            aidSelectStep = false;
            inEmvl2=true;
            byte[] emvAid = new byte[]{0x1C, 0x15};
            // The cast keeps only the low 8 bits of timeout, e.g. 300 is sent as 44.
            byte[] sendData = new byte[]{appIndex, (byte)timeout};
            Response response = Transfer.getInstance().translate(emvAid, sendData,
                    3, 1);
            // Success is judged by getResult() being 0 rather than by the response code, and a
            // failure returns false instead of throwing.
            if (response.getResult()==0) {
                startListenIn();
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Answers the card-number confirmation event with the caller's one-byte result; returns true
     * without sending when no such event is pending.
     */
    public boolean cardNoCheck(byte checkResult) throws SDKException{
        if(panConfirmStep){
            inEmvl2=true;
            panConfirmStep = false;
            byte[] emvAid = new byte[]{0x1C, 0x16};
            byte[] sendData = new byte[]{checkResult};
            Response response = Transfer.getInstance().translate(emvAid, sendData,
                    5, 1);
            if (response.getResult()==0) {
                startListenIn();
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public boolean inputPin(byte onlineIntput,byte timeout,byte doPin,
                            String cardNo,String pwdBlock,byte type,byte[]keyParam)throws SDKException{
        // Answers the PIN event; returns true without sending when getPinStep is not set.
        if(getPinStep){
            inEmvl2=true;
            getPinStep = false;
            byte[] emvAid = new byte[]{0x1C, 0x17};
            // An empty card number discards the PIN block as well, as does a null PIN block; both
            // cases send an empty block.
            if(StringUtil.isEmpty(cardNo)||pwdBlock==null)
                pwdBlock="";
            if(cardNo==null)
                cardNo="";
            byte[] data = HexUtil.toByte(pwdBlock);
            // Layout: three control bytes, a 20-byte card-number slot, the type byte, then two
            // length-prefixed fields for the PIN block and keyParam.
            byte[] sendData = new byte[3+20+1+2+2+(data==null?0:data.length)+(keyParam==null?0:keyParam.length)];
            int offset = 0;
            sendData[offset++] = onlineIntput;
            sendData[offset++] = timeout;
            sendData[offset++] = doPin;
            int left = 20-cardNo.length();
            if(left>0){
                String temp = "";
                for(int i=0;i<left;i++){
                    cardNo+=temp;
                }
            }
            byte[] cardnoB = HexUtil.toByte(cardNo);
            System.arraycopy(cardnoB, 0, sendData, offset, cardNo.length());
            offset+=cardNo.length();
            sendData[offset++] = type;
            // The PIN block is appended first and keyParam second; the terminal reads them in this
            // order.
            offset = appendLLVARBuffer(sendData, offset, data);
            offset = appendLLVARBuffer(sendData, offset, keyParam);
            Response response = Transfer.getInstance().translate(emvAid, sendData,
                    5, 1);
            if (response.getResult()==0) {
                startListenIn();
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public boolean identityCheck(byte certResult)throws SDKException{
        // Answers the identity-check event with one result byte; returns true without sending when
        // no such event is pending.
        if(id_checkStep){
            inEmvl2=true;
            id_checkStep = false;
            byte[] emvAid = new byte[]{0x1C, 0x18};
            byte[] sendData = new byte[]{certResult};
            Response response = Transfer.getInstance().translate(emvAid, sendData,
                    5, 1);
            if (response.getResult()==0) {
                startListenIn();
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    // 发送风险管理结果
    public boolean riskManage(byte checkResult,byte[]prama)throws SDKException{
        if(risk_manageStep){
            inEmvl2=true;
            risk_manageStep = false;
            byte[] emvAid = new byte[]{0x1C, 0x19};
            // One result byte plus a length-prefixed parameter block; a null prama still reserves
            // the prefix bytes, giving a 3-byte body.
            byte[] sendData = new byte[3+(prama==null?0:prama.length)];
            int offset = 0;
            sendData[offset++] = checkResult;
            offset = appendLLVARBuffer(sendData, offset, prama);
            Response response = Transfer.getInstance().translate(emvAid, sendData,
                    5, 1);
            if (response.getResult()==0) {
                startListenIn();
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    // 获取IC卡数据
    public byte[] getTag(byte[] list, byte type)throws SDKException{
        // Read request on 0x1C 0x25: byte 0 is 1, byte 1 is the caller's type, then the tag list
        // behind a length prefix.
        byte[] emvAid = new byte[]{0x1C, 0x25};
        byte[] sendData = null;
        int variedDataLenOffset = 0;
        if (list != null) {
            sendData = new byte[4 + list.length];
            sendData[variedDataLenOffset++] = 1;
            sendData[variedDataLenOffset++] = type;
            variedDataLenOffset = appendLLVARBuffer(sendData,variedDataLenOffset, list);
        }
        Response response = Transfer.getInstance().translate(emvAid, sendData,
                5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            // The first reply byte is a status: 0 means the rest holds the tag data, and any other
            // value returns null.
            if(response.getData()[0]==0){
                byte[]data = new byte[response.getData().length-1];
                System.arraycopy(response.getData(), 1, data, 0, response.getData().length-1);
                return cutOffLLVARLength(data);
            }else{
                return null;
            }
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    // 设置IC卡数据
    public boolean setTag(byte[] list)throws SDKException{
        // Shares command 0x1C 0x25 with getTag; a leading 0 and 0xFF in the type slot select
        // writing the given TLV list.
        byte[] emvAid = new byte[]{0x1C, 0x25};
        byte[] sendData = null;
        int variedDataLenOffset = 0;
        if (list != null) {
            sendData = new byte[4 + list.length];
            sendData[variedDataLenOffset++] = 0;
            sendData[variedDataLenOffset++] = (byte) 0xff;
            variedDataLenOffset = appendLLVARBuffer(sendData,variedDataLenOffset, list);
        }
        Response response = Transfer.getInstance().translate(emvAid, sendData,
                5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            // A zero status byte means the write succeeded; a nonzero one returns false, while a
            // bad response code still throws.
            if(response.getData()[0]==0){
                return true;
            }else{
                return false;
            }
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Replaces the static callback that the current and all later listener threads will use.
     */
    public static void setCallback(EMVL2Callback emvCallback) {
        callback = emvCallback;
    }

    // 解析交易日志
    private List<ICCardLog> parseLog(String Tlv3)throws SDKException{
        // A null or empty input gives an empty list, not an exception.
        if(StringUtil.isEmpty(Tlv3)){
            return new ArrayList<ICCardLog>();
        }
        List<ICCardLog> list = new ArrayList<ICCardLog>();
        // Any exception while parsing an entry becomes SDKException with
        // TERMINAL_CMD_RSP_CODE_ERR_OTHER, and no partial list is returned.
        try {
            String[] tlvs = Tlv3.split("");
            for (int i = 0; i < tlvs.length; i++) {
                ICCardLog log = new ICCardLog();
                String data = tlvs[i];
                Map<String,String> map =new HashMap<String,String>();
                map = TlvUtil.tlvToMap(data);
                log.setTransAmount(CommonUtil.unformatAmount(map.get("")));
                log.setOtherAmount(CommonUtil.unformatAmount(map.get("")));
                log.setTransDate(map.get(""));
                log.setTransTime(map.get(""));
                log.setTermCountryCode(map.get(""));
                log.setTransCurrencyCode(map.get(""));
                log.setTransCount(map.get(""));
                String str = map.get("");
                byte[]tag = null;
                if(str != null)
                    tag = StringUtil.hexStr2Bytes(str);
                log.setTransTypeInt(tag[0]);
                String sakdjf = map.get("");
                // Every "00" in the hex text is removed before decoding; if nothing is left, the
                // merchant name is set to the empty string.
                sakdjf = sakdjf.replace("00", "");
                if(!StringUtil.isEmpty(sakdjf))
                    log.setMerchantName(new String(HexUtil.toBCD(sakdjf), ""));
                else
                    log.setMerchantName("");
                list.add(log);
            }
        } catch (Exception e) {
            throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
        }

        return list;
    }

    /**
     * Double-brace initialisation: an anonymous HashMap subclass filled with eight two-digit hex
     * keys when each instance is created.
     */
    private Map<String, String> typeMap = new HashMap<String, String>() {
        {
            put("31",
                    "");
            put(
                    "00",
                    "");
            put("03",
                    "");
            put(
                    "60",
                    "");
            put(
                    "62",
                    "");
            put(
                    "63",
                    "");
            put("17",
                    "");
            put(
                    "28",
                    "");
        }
    };

    /**
     * 清除交易日志
     *
     * @return
     * @throws SDKException
     */
    public boolean clearLog()throws SDKException{
        byte[] emvAid = new byte[]{0x1C, 0x27};
        // The body is two zero bytes, as Java initialises new arrays.
        byte[] sendData = new byte[2];
        Response response = Transfer.getInstance().translate(
                emvAid, sendData, 3000,
                0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            return true;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * 验证脱机PIN
     * @param pinKeyIndex
     * @param pin
     * @param publicKey
     * @return
     * @throws SDKException
     */
    public byte[] verifyOffLinePIN(byte pinKeyIndex,byte[]pin,byte[]publicKey)throws SDKException{
        // Buffer size is the key index byte, the PIN bytes and a two-byte length, plus the key,
        // e.g. 1+8+2+128 = 139 for an 8-byte PIN and a 128-byte key.
        byte[]data = new byte[pin.length+1+(publicKey==null?2:(publicKey.length+2))];
        int offset = 0;
        data[offset++] = pinKeyIndex;
        System.arraycopy(pin, 0, data, offset, pin.length);
        offset+=pin.length;
        // With no public key, a zero length is still written, so the terminal always finds the
        // length field after the PIN.
        byte[]pinKeyIndexB = LengthUtil.len2LLVAR(publicKey==null?0:publicKey.length);
        System.arraycopy(pinKeyIndexB, 0, data, offset, pinKeyIndexB.length);
        offset+=pinKeyIndexB.length;
        if(publicKey!=null)
            System.arraycopy(publicKey, 0, data, offset, publicKey.length);
        // This command uses the 0x8F group, not the 0x1C group used by the other methods.
        byte[] emvAid = new byte[]{(byte)0x8F, 0x01};
        byte[] sendData = data;
        Response response = Transfer.getInstance().translate(
                emvAid, sendData, 5000,
                0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            byte[] resp = response.getData();
            // A nonzero first byte is thrown with that byte in signed decimal as both codes, so
            // 0xFF appears as "-1".
            if(resp[0]!=0x00)
                throw new SDKException(resp[0]+"", resp[0]+"");
            byte b [] = new byte[2];
            // On success the two bytes after the status byte are returned.
            System.arraycopy(resp, 1, b, 0, 2);
            return b;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

}
