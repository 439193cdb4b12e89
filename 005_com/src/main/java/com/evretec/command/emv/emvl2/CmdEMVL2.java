/*
 * Drives a two-level EMV card transaction on a connected terminal by sending two-byte commands
 * through the shared Transfer channel and reading the replies. Most methods are single
 * request/response calls that pass a payload with a length prefix, check the response code, and
 * return the payload with its length prefix removed or throw SDKException. Interactive flows start
 * with beginExecuteProcess or getTranLog, which launch a listener thread that waits for one device
 * event and reports it through the shared static EMVL2Callback. The matching reply method
 * (chooseAid, cardNoCheck, inputPin, identityCheck, riskManage) must be called next; it sends the
 * answer and starts a new listener for the following event. Per-step boolean flags and the static
 * inEmvl2 flag link the listener to those reply methods.
 */
package com.evretec.command.emv.emvl2;

import android.os.Bundle;

import com.evretec.command.Command;
import com.evretec.command.RespResult;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.emv.emvl2.EMVL2Callback;
import com.evretec.smartposapi.emv.emvl2.ICCardLog;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.CommonUtil;
import com.evretec.utils.HexUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single instance is shared through getInstance, so the step flags below belong to that one
 * object, while callback and inEmvl2 are static and shared by every caller.
 */
public class CmdEMVL2 extends Command {

    private static final String   TAG = "CmdEMVL2";
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static CmdEMVL2       self = null ;
    /**
     * Set only after a flow or log request is accepted by the terminal (or through setCallback),
     * and read by the listener thread for every event it reports.
     */
    private static EMVL2Callback callback;
    
    public static CmdEMVL2 getInstance()
    {
        if(self == null)
        {
            self = new CmdEMVL2() ;
        }
        return self;
    }
    
    /**
     * 设置参数
     * @param param LLVAR byte[]
     * @return
     * @throws SDKException
     */
    public boolean setParam(byte[] param) throws SDKException{
        // Command 1C 11; the payload is the given bytes behind a two-byte length prefix, and a
        // null param sends no payload at all.
        byte[] Cmd = { (byte) 0x1C, 0x11};
        byte[] params = null;
        if (param != null) {
            int pos = 0;
            // Two extra bytes hold the length prefix that appendLLVARBuffer writes ahead of the
            // data; the same sizing rule is used by every LLVAR payload in this class.
            params = new byte[2 + param.length];
            pos = appendLLVARBuffer(params, pos, param);
        }
        // Synchronous call with a 3000 timeout and mode 0; any response code other than the OK
        // code becomes an SDKException carrying that code.
        RespResult respResult = Transfer.getInstance().translate(Cmd, params, 3000, 0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())){
            return true;
        }
        throw new SDKException(respResult.getRespCode());
    }
    
    /**
     * 添加、删除终端AID
     * @param addFlag 0：追加AID   1：删除指定AID
     * @param AIDData LLVAR 删除指定AID时，为空
     * @return 操作结果 true成功、false失败
     * @throws SDKException
     */
    public boolean operateAID(byte addFlag, byte[] AIDData) throws SDKException{
        byte[] Cmd = { (byte) 0x1C, 0x12};
        byte[] params = null;
        int pos = 0;
        if (AIDData == null) {
            // With no AID data the payload is the flag byte followed by two zero bytes, which is
            // an empty length-prefixed field since new Java arrays start zeroed.
            params = new byte[3];
            params[pos++] = addFlag;
        }else{
            params = new byte[3 + AIDData.length];
            params[pos++] = addFlag;
            pos = appendLLVARBuffer(params, pos, AIDData);
        }
        RespResult respResult = Transfer.getInstance().translate(Cmd, params, 3000, 0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())){
            // The terminal can answer OK and still refuse the change; a first response byte of FF
            // is reported as false rather than as an exception.
            if("FF".equals(StringUtil.byte2HexStr(respResult.getParams()).substring(0, 2))){
                return false ;
            }
            return true;
        }
        throw new SDKException(respResult.getRespCode());
    }
    
    /**
     * 添加、删除证书
     * @param addFlag 0：追加证书   1：删除指定证书
     * @param RIDData 添加证书时，欲加入证书信息，格式如下：RID|KEYIDX：HASHIDX：模：指数 删除时为HEX字符串
     * @return 操作结果 true成功、false失败
     * @throws SDKException
     */
    public boolean operateRID(byte addFlag, byte[] RIDData) throws SDKException{
        // Same layout and result handling as operateAID, but on command 1C 13 for certificate
        // records.
        byte[] Cmd = { (byte) 0x1C, 0x13};
        byte[] params = null;
        int pos = 0;
        if (RIDData == null) {
            params = new byte[3];
            params[pos++] = addFlag;
        }else{
            params = new byte[3 + RIDData.length];
            params[pos++] = addFlag;
            pos = appendLLVARBuffer(params, pos, RIDData);
        }
        RespResult respResult = Transfer.getInstance().translate(Cmd, params, 3000, 0);
        if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())){
            if("FF".equals(StringUtil.byte2HexStr(respResult.getParams()).substring(0, 2))){
                return false ;
            }
            return true;
        }
        throw new SDKException(respResult.getRespCode());
    }
    
    
    /**
     * 查询终端AID
     * @return AID信息
     * @throws SDKException
     */
    public String getAID() throws SDKException{
        byte[] Cmd = { (byte) 0x1C, 0x12};
        // Query mode 04 of the same command that operateAID uses for adding and deleting; the
        // reply may arrive in several pieces, which getRecursionData joins.
        byte[] params = {0x04};
        int type = 3;
       return getRecursionData(Cmd, params, type);
    }
   
    /**
     * 查询终端证书
     * @return 证书信息
     * @throws SDKException
     */
    public String getRID() throws SDKException{
        byte[] Cmd = { (byte) 0x1C, 0x13};
        // Query mode 04 on the certificate command, collected piece by piece like getAID.
        byte[] params = {0x04};
        int type = 3;
       return getRecursionData(Cmd, params, type);
    }
    
    /** 查询终端AID/证书
     * @return AID/证书信息
     * @throws SDKException
     */
    private String getRecursionData(byte[] cmd,byte[] params, int type) throws SDKException{
       
        RespResult respResult = Transfer.getInstance().translate(cmd, params, 3000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            // Reply layout is a status byte, then two length bytes that are skipped, then the
            // data, so the data starts at index 3 and is three bytes shorter than the reply.
            byte resultCode = respResult.getParams()[0] ;
            byte[] datainfo = new byte[respResult.getParams().length - 1 - 2];
            System.arraycopy(respResult.getParams(), 3, datainfo, 0, datainfo.length);
            // Status 1 marks the last piece. Status 0 means more follows, so the same command is
            // sent again and the pieces are joined with "|"; for example pieces AA, BB and then a
            // final CC give "AA|BB|CC". Any other status returns null.
            if(1 == resultCode){//后续不返回
                return StringUtil.byte2HexStr(datainfo);
            }else if( ((byte)0x00) == resultCode){//后续返回
                return StringUtil.byte2HexStr(datainfo) + "|" + getRecursionData(cmd, params, type);
            }else{
                return null ;
            }
        } else{
            throw new SDKException(respResult.getRespCode());
        }
    }
    
    /**
     * 获取TLV数据
     * @param tlvList 为LLVAR字节数组
     * @return 接口执行结果
     * @throws SDKException
     */
    public byte[] getTLVData(byte[] tlvList) throws SDKException {
        byte[] Cmd = { (byte) 0x1C, 0x21};
        byte[] params = null;
        if (tlvList != null) {
            int pos = 0;
            params = new byte[2 + tlvList.length];
            pos = appendLLVARBuffer(params, pos, tlvList);
        }
        RespResult respResult = Transfer.getInstance().translate(Cmd, params, 3000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            // Strips the length prefix from the reply so the caller gets only the TLV bytes.
            return cutOffLLVARLength(respResult.getParams());
        } else {
            throw new SDKException(respResult.getRespCode());
        }

    }
    
    /**
     * 结束本次标准流程
     * 
     * @return 无
     * @throws SDKException
     */
    public void endStandardProcess() throws SDKException {
        byte[] Cmd = { (byte) 0x1C, 0x28 };
        RespResult respResult = Transfer.getInstance().translate(Cmd, null, 3000, 0);
        // Returns nothing on success; a non-OK response code is the only failure signal.
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * 二次授权接口
     * 
     * @param tlvList 为LLVAR字节数组
     * @return tlvList 为LLVAR字节数组
     * @throws SDKException
     */
    public byte[] twiceAuthorization(byte[] tlvList) throws SDKException {

        byte[] Cmd = { (byte) 0x1C, 0x22 };
        byte[] params = null;
        if (tlvList != null) {
            int pos = 0;
            params = new byte[2 + tlvList.length];
            pos = appendLLVARBuffer(params, pos, tlvList);
        }

        RespResult respResult = Transfer.getInstance().translate(Cmd, params, 3000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return cutOffLLVARLength(respResult.getParams());
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }
    
    /**
     * QPBOC执行标准流程
     * @param timeOut 超时时间
     * @param pbocTLVList 终端参数TLV列表，为空时，使用终端内的默认设置
     * @throws SDKException
     */
    public byte[] executeQPBOCStandardProcess(int timeOut, byte[] pbocTLVList) throws SDKException {
        byte[] Cmd = { (byte) 0x1C, 0x08 };
        byte[] params = null;
        if (pbocTLVList != null) {
            int pos = 0;
            params = new byte[2 + pbocTLVList.length];
            pos = appendLLVARBuffer(params, pos, pbocTLVList);
        }
        // The caller's timeout is in seconds and is scaled to the milliseconds used by the 3000
        // values elsewhere; for example, 60 becomes 60000.
        RespResult respResult = Transfer.getInstance().translate(Cmd, params, (timeOut * 1000), 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return cutOffLLVARLength(respResult.getParams());
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }

    /**
     * PBOC执行标准流程
     * @param timeOut 超时时间
     * @param pbocTLVList 终端参数TLV列表，为空时，使用终端内的默认设置
     * @throws SDKException
     */
    public byte[] executeStandardProcess(int timeOut, byte[] pbocTLVList) throws SDKException {

        // Same request shape as the contactless flow above, on command 1C 05, and it returns the
        // terminal's TLV result directly without the listener.
        byte[] Cmd = { (byte) 0x1C, 0x05 };
        byte[] params = null;
        if (pbocTLVList != null) {
            int pos = 0;
            params = new byte[2 + pbocTLVList.length];
            pos = appendLLVARBuffer(params, pos, pbocTLVList);
        }
        RespResult respResult = Transfer.getInstance().translate(Cmd, params, (timeOut * 1000), 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
            return cutOffLLVARLength(respResult.getParams());
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }
   
   
    /**
     * Each flag is set by the listener when the matching device request arrives and cleared by the
     * reply method that answers it, so a reply is sent at most once per request.
     */
    private boolean aidSelectStep    = false; // app
    private boolean panConfirmStep   = false; // cardNo
    private boolean getPinStep       = false;
    private boolean risk_manageStep  = false;
    private boolean id_checkStep     = false;
    
    /**
     * True from the moment a request is sent until the listener thread receives the terminal's
     * next event or fails; readable by other code to tell that an EMV exchange is waiting on the
     * device.
     */
    public static boolean inEmvl2 = false;   // show in

    /**
     * 开始一次标准流程
     * 
     * @param timeOut
     * @param pbocTLVList
     * @param callback
     * @return 
     * @throws SDKException
     */
    public boolean beginExecuteProcess(int timeOut, byte[] pbocTLVList, EMVL2Callback callback)
            throws SDKException {
        // Clears any step left over from an earlier flow, so stale flags cannot let a reply method
        // send an answer the device never asked for.
        this.aidSelectStep    = false;
        this.panConfirmStep   = false;
        this.getPinStep       = false;
        this.risk_manageStep  = false;
        this.id_checkStep     = false;
        inEmvl2 = true ;//need judge the IN

        // The terminal is reset before the new flow begins; a failure here throws before any flow
        // command is sent.
        TerminalManager.getInstance().reset();

        byte[] Cmd = { (byte) 0x1C, 0x14 };

        byte[] params;

        // Unlike the other flow methods, this one needs a TLV list: a null list throws
        // SDK_CMD_ERROR_PARAM instead of falling back to defaults.
        if (pbocTLVList != null) {
            params = new byte[2 + pbocTLVList.length];
            int pos = 0;
            pos = appendLLVARBuffer(params, pos, pbocTLVList);
        } else {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        RespResult respResult = Transfer.getInstance().translate(Cmd, params, (timeOut * 1000), 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {

            // The callback is stored only after the terminal accepts the start command, so a
            // rejected start leaves the previous callback in place.
            CmdEMVL2.callback = callback;
            startListenIn();
            return true;
        } else {
            throw new SDKException(respResult.getRespCode());
        }
    }
    
    
    /**
     * 查询电子现金余额
     * @param accIndicator 00：账户未知 01：主账户 02：储蓄账户 03：支票账户
     * @return
     * @throws SDKException
     */
   public byte[] getECBalance(byte accIndicator) throws SDKException{
       byte[] Cmd = { (byte) 0x1C, 0x23};
       byte[] params = {accIndicator};
       RespResult respResult = Transfer.getInstance().translate(Cmd, params, 3000, 0);
       if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
           return cutOffLLVARLength(respResult.getParams());
       } else {
           throw new SDKException(respResult.getRespCode());
       }
   }

   /**
    * 获取交易记录
    * @param accIndicator 00：账户未知 01：主账户 02：储蓄账户 03：支票账户
    * @param id 标示具体哪条交易记录（从1到15，其中1表示最新记录），任意值获取记录表所以日志
    * @return
    * @throws SDKException
    */
   public boolean getTranLog(byte accIndicator, byte id, EMVL2Callback eCallback)
           throws SDKException {
       byte[] Cmd = { (byte) 0x1C, 0x24};
       // Payload is the account indicator followed by the record id; the records themselves come
       // back later as a 0x26 event handled by the listener.
       byte[] params = {accIndicator, id};
       inEmvl2 = true ;//need judge the IN 
       RespResult respResult = Transfer.getInstance().translate(Cmd, params, 3000, 0);
       if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
           callback = eCallback;
           startListenIn();
           return true;
       } else {
           throw new SDKException(respResult.getRespCode());
       }
   }

   
   /**
    * 监听接口 返回主动调用设备接口后，设备执行后返回的数据（包括流程结束后的返回的数据） 使用轮询方式，直到收到数据后，自动关闭
    * 
    * @return
    */
   private void startListenIn() throws SDKException{
       // A new thread per wait: it performs one blocking read, reports one event, and ends, so
       // each reply method must start it again for the next step.
       new Thread(){
           @Override
           public void run() {
               try {
                   byte[] Cmd = null;
                   // A null command with mode 2 and an 8000 timeout reads the next unsolicited
                   // frame from the terminal; a timeout or error lands in the catch below.
                   RespResult respResult = Transfer.getInstance().translate(Cmd, null, 8000, 2);
                   Bundle bundle = new Bundle();
                   String temString = "";
                   // Dispatch is on the command byte of the received frame; callback codes are 0
                   // flow end, 1 app choice, 2 card number, 3 PIN, 4 identity check, 5 risk
                   // management, 6 transaction log, and -1 for an unknown frame or failure.
                   switch (respResult.getRespCmd()) {
                       case (byte) 0x20:
                           // 标准流程结束
                           CmdEMVL2.inEmvl2 = false;
                           temString = StringUtil.bytesToHexString(cutOffLLVARLength(respResult.getParams()));
                           bundle.putString("key_first_result", temString);
                           callback.callback(0, bundle);
                           break;
                       case (byte) 0x26:
                           // 获取交易记录
                           CmdEMVL2.inEmvl2 = false;
                           temString = StringUtil.bytesToHexString(cutOffLLVARLength(respResult.getParams()));
                           Map<String, String> tlvMap = TlvUtil.tlvToMap(temString);
                           String DF75 = tlvMap.get("DF75");
                           // DF75 carries the result type; the log list is parsed from DF77 only
                           // when it is 09, and the type is handed on in every case.
                           if("09".equals(DF75)){
                               List<ICCardLog> icCardLogs = new ArrayList<ICCardLog>();
                               icCardLogs = parseLog(tlvMap.get("DF77"));//交易记录
                               bundle.putSerializable("key_get_cardlog", (Serializable) icCardLogs);
                           }
                           bundle.putString("key_resp_type", DF75);
                           callback.callback(6, bundle);
                           break;
                       case (byte) 0x15:
                           CmdEMVL2.inEmvl2 = false;
                           CmdEMVL2.this.aidSelectStep = true;
                           // 选择应用
                           temString = StringUtil.bytesToHexString(cutOffLLVARLength(respResult.getParams()));
                           String result = "";
                          if(!StringUtil.isEmpty(temString) && temString.length() > 2){
                             // Each entry is the tag byte 84, a length byte and that many data
                             // bytes. Entries are walked by their lengths, so data bytes are never
                             // taken as a tag.
                             int p = 0; //可选应用列表
                             while (p + 4 <= temString.length()) {
                                 // The length byte counts data bytes, so the hex substring spans
                                 // len * 2 characters; an entry with length 07 moves p forward by
                                 // 4 + 14 = 18 characters.
                                 int len = Integer.parseInt(temString.substring(p + 2, p + 4), 16);
                                 result  += new String(HexUtil.toBCD(temString.substring(p + 4, p + 4 + len * 2))) + "|";
                                 p += 4 + len * 2;
                            }
                          }
                          // If temString is empty or has two chars or fewer, result stays "" and
                          // the list is handed on empty.
                          result = result.isEmpty() ? result : result.substring(0, result.length() - 1);
                          bundle.putString("key_choose_app", result);
                          bundle.putBoolean("key_is_first", true);
                          callback.callback(1, bundle);
                           break;
                       case (byte) 0x19:
                           // 风险管理
                           CmdEMVL2.inEmvl2 = false;
                           CmdEMVL2.this.risk_manageStep = true;
                           temString = StringUtil.bytesToHexString(cutOffLLVARLength(respResult.getParams()));
                           bundle.putString("key_risk_manage", temString);
                           callback.callback(5, bundle);
                           break;
                       case (byte) 0x16:
                           // 卡号确认
                           CmdEMVL2.inEmvl2 = false;
                           CmdEMVL2.this.panConfirmStep = true;
                           temString = StringUtil.bytesToHexString(cutOffLLVARLength(respResult.getParams()));
                           Map<String, String> dataMap = TlvUtil.tlvToMap(temString);
                           // The card number comes from tag 5A with every F removed; for example
                           // 1234567890123F becomes 1234567890123.
                           bundle.putString("key_cardno_check", dataMap == null ? null : dataMap.get("5A").replace("F", ""));
                           callback.callback(2, bundle);
                           break;
                       case (byte) 0x17:
                           // 获取PIN
                           CmdEMVL2.this.getPinStep = true;
                           // The PIN request is read without removing a length prefix: byte 0 is
                           // the PIN type (00 online, anything else offline), byte 1 the tries
                           // left and byte 2 the timeout, so 000305 gives type 00, 3 tries and
                           // timeout 5.
                           temString = StringUtil.bytesToHexString(respResult.getParams());
                           bundle.putString("key_pin_type", temString.substring(0, 2));//00在线密码 其他脱机密码
                           bundle.putInt("key_left_times", Integer.parseInt(temString.substring(2, 4), 16) );
                           bundle.putInt("key_pin_timeout", Integer.parseInt(temString.substring(4, 6), 16));
                           callback.callback(3, bundle);
                           // For the PIN and identity steps inEmvl2 is cleared after the callback
                           // returns, while the other cases clear it before calling back.
                           CmdEMVL2.inEmvl2 = false;
                           break;
                       case (byte) 0x18:
                           // 身份验证
                           CmdEMVL2.this.id_checkStep = true;
                           temString = StringUtil.bytesToHexString(cutOffLLVARLength(respResult.getParams()));
                           bundle.putString("key_id_check", temString);
                           callback.callback(4, bundle);
                           CmdEMVL2.inEmvl2 = false;
                           break;
                       // An unrecognised frame resets the terminal and reports -1 with a null
                       // bundle, ending the flow.
                       default:
                           CmdEMVL2.inEmvl2 = false;
                           TerminalManager.getInstance().reset();
                           callback.callback(-1, null);
                           break;
                   }
               } catch (SDKException e) {//RETURN ERR
                   Log.e("CmdEMVL2", "emv error:" + e.toString());
                   e.printStackTrace();
                   try {
                    TerminalManager.getInstance().reset();
                } catch (SDKException e1) {
                    e1.printStackTrace();
                }
                   CmdEMVL2.inEmvl2 = false;
                   callback.callback(-1, null);
               }
               super.run();
             }
       }.start();

   }
  
   public boolean chooseAid(byte confirm, int AppIndex) throws SDKException{
   // Answers only an outstanding app-selection request; when none is pending it sends nothing and
   // still returns true.
   if(aidSelectStep){
	this.aidSelectStep    = false ;
	inEmvl2 = true ;//need judge the IN
       byte[] Cmd = {0x1C, 0x15};
       byte[] params = {confirm, (byte)AppIndex};
       // Reply calls use mode 1 and are judged by the execute id instead of the response code; id
       // 0 means sent, and only then does the listener restart.
       RespResult respResult = Transfer.getInstance().translate(Cmd, params, 3, 1);
       if(respResult.getExecuteId() == 0){
           startListenIn();
           return true;
       }
       else{
           return false;
       }
   }else{
       return true ;
   }
   }
   
   public boolean cardNoCheck(byte confirm) throws SDKException{
       // Same pattern as chooseAid for the card-number confirmation step: clear the flag, send one
       // confirm byte, and listen again if the send succeeded.
       if(panConfirmStep){
           inEmvl2 = true ;//need judge the IN
           this.panConfirmStep    = false ;
           byte[] Cmd = {0x1C, 0x16};
           byte[] params = {confirm};
           RespResult respResult = Transfer.getInstance().translate(Cmd, params, 5, 1);
           if(respResult.getExecuteId() == 0){
               startListenIn();
               return true;
           }
           else{
               return false;
           }
       } else{
           return true ;
       }
       
   }
   
   
   /**
    * 回应获取密码接口
    * @return 是否成功执行
    * @param pinBlock  密码密文块数据，
    * @param confirm  为0x01正常，为0x00取消，为0x02旁路
    * @param encryptMode 密码结构
    * @param pinLen 密码长度
    * @param keyIndex 主密钥索引号 
    */
   public boolean inputPin(byte keyIndex, byte encryptMode, byte pinLen, String cardNo,
           String pinBlock, byte confirm, byte[] panSeq) throws SDKException{
       // Sends nothing and returns true unless the listener has seen a PIN request since the last
       // answer.
       if(getPinStep ){
           inEmvl2 = true ;//need judge the IN
           this.getPinStep    = false ;
           byte[] Cmd = {0x1C, 0x17};
           byte[] PIN = null;

           // A blank cardNo or a null pinBlock sends an empty PIN block. A null cardNo is sent
           // as an empty one.
           if (StringUtil.isEmpty(cardNo) || pinBlock == null){
               pinBlock="";
           }
           if (cardNo == null){
               cardNo="";
           }
           PIN = HexUtil.toByte(pinBlock);
           
           // Three header bytes, a 20-byte card-number field, one confirm byte and two 2-byte
           // length prefixes give the fixed 25 + 3; the PIN block and PAN sequence lengths are
           // added on top.
           byte[] params = new byte[3 + 25 + (PIN == null ? 0 : PIN.length) + (panSeq == null ? 0 : panSeq.length)];
           int pos = 0;
           params[pos++] = keyIndex ;
           params[pos++] = encryptMode ;
           params[pos++] = pinLen ;
           
           // The card number is right-padded with F up to 20 characters; a 16-digit number gets
           // four F added, and one with 20 or more characters is left as is.
           int dValue = 20 - cardNo.length();
           if (dValue > 0) {
               String fString = "F";
               for (int i = 0; i < dValue; i++) {
                   cardNo += fString;
               }
           }
           
           // The converted bytes are copied into the card-number field, and pos advances past the
           // whole 20-byte field.
           byte[] cardBytes = HexUtil.toByte(cardNo);
           System.arraycopy(cardBytes, 0, params, pos, cardBytes.length);
           pos += cardNo.length();
           
           // The confirm byte follows the card field: 01 continue, 00 cancel, 02 bypass.
           params[pos++] = confirm ;
           pos = appendLLVARBuffer(params, pos, PIN);
           // A null panSeq still writes its two-byte length prefix, matching the space reserved
           // for it above.
           pos = appendLLVARBuffer(params, pos, panSeq);
           RespResult respResult = Transfer.getInstance().translate(Cmd, params, 5, 1);
           if(respResult.getExecuteId() == 0){
               startListenIn();
               return true;
           }
           else{
               return false;
           }
       }else{
           return true ;
       }
   }
   
   
   /**
    * 回应脱机密码接口
    * @return 是否成功执行
    * @param result 0：成功 1：失败
    */
   public boolean identityCheck(byte result) throws SDKException{
       if(id_checkStep){
           inEmvl2 = true ;//need judge the IN
           this.id_checkStep    = false ;
           byte[] Cmd = {0x1C, 0x18};
           byte[] params = {result};
           RespResult respResult = Transfer.getInstance().translate(Cmd, params, 5, 1);
           if(respResult.getExecuteId() == 0){
               startListenIn();
               return true;
           }
           else{
               return false;
           }
       }else{
           return true ;
       }
   }
   
   /**
    * 回应风险管理请求
    * @param confirm 0x01:正常， 0x00:取消
    * @param reversalData 当DF75返回处理为03（冲正结束）时，需传入该域，并填入需要返回给PBOC内核的标签量43数据。
    *                     LLVAR
    * @return 是否成功执行
    */
   public boolean riskManage(byte confirm, byte[] reversalData) throws SDKException{
       // Sent only when a risk-management request is pending; the reversal data matters when DF75
       // reported 03, and otherwise may be null.
       if(risk_manageStep){
           inEmvl2 = true ;//need judge the IN
           this.risk_manageStep    = false ;
           byte[] Cmd = {0x1C, 0x19};
           // A null reversalData is sent as an empty LLVAR (two zero length bytes).
           byte[] params = new byte[1 + 2 + (reversalData == null ? 0 : reversalData.length)];
           
           int pos = 0;
           
           params[pos++] = confirm;
           
           pos = appendLLVARBuffer(params, pos, reversalData);
           RespResult respResult = Transfer.getInstance().translate(Cmd, params, 5, 1);
           if(respResult.getExecuteId() == 0){
               startListenIn();
               return true;
           }
           else{
               return false;
           }
           
       }
       // With no pending risk-management request nothing is sent and true is returned, as in the
       // other reply methods.
       return true;
   }
   
   /**
    * 读电子现金存折值 
    * @param tag 定义：“DFEE39”：读电子现金存折值、“DFED56”：查询电子现金清疑交易
    * @param flag
    * @return
    * @throws SDKException
    */
   public byte[] getTag(byte[] tag, byte flag) throws SDKException{
       byte[] Cmd = { (byte) 0x1C, 0x25};
       byte[] params = null;
       if (tag != null) {
           int pos = 0;
           params = new byte[4 + tag.length];
           // Payload is 01 for read, the flag byte, then the tag behind a length prefix; a null
           // tag sends no payload.
           params[pos++] = 0x01;//get
           params[pos++] = flag;
           pos = appendLLVARBuffer(params, pos, tag);
       }
       RespResult respResult = Transfer.getInstance().translate(Cmd, params, 5000, 0);
       if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
           // The first reply byte is a status; only 00 yields data, taken from index 1 with its
           // length prefix removed, and any other status gives null.
           byte retResult = respResult.getParams()[0];
           if (retResult == 0x00) {
               byte[] tempResult = new byte[respResult.getParams().length - 1];
               System.arraycopy(respResult.getParams(), 1, tempResult, 0, respResult.getParams().length - 1);
               return cutOffLLVARLength(tempResult);
           } else {
               return null;

           }
       } else {
           throw new SDKException(respResult.getRespCode());
       }

   }
   
   /**
    * 设置电子现金存折值 
    * @param data
    * @return
    * @throws SDKException
    */
   public boolean setTag(byte[] data) throws SDKException {
       // Same command as getTag, but with 00 for write and a fixed FF flag ahead of the
       // length-prefixed data.
       byte[] Cmd = { (byte) 0x1C, 0x25 };
       byte[] params = null;
       if (data != null) {
           int pos = 0;
           params = new byte[4 + data.length];
           params[pos++] = 0x00;
           params[pos++] = (byte) 0xFF;
           pos = appendLLVARBuffer(params, pos, data);
       }
       RespResult respResult = Transfer.getInstance().translate(Cmd, params, 5000, 0);
       if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())) {
           // A non-zero status byte is reported as false while the response code was still OK.
           byte retResult = respResult.getParams()[0];
           if (retResult == 0x00) {
               return true;
           } else {
               return false;

           }
       } else {
           throw new SDKException(respResult.getRespCode());
       }
   }

    /**
     * Replaces the shared callback directly, which affects the listener thread of any flow already
     * waiting.
     */
    public static void setCallback(EMVL2Callback callback) {
        CmdEMVL2.callback = callback;
    }
    
   /**
    * Turns the DF77 hex string into log records; an empty or null string gives an empty list.
    */
   private List<ICCardLog> parseLog(String logsString) throws SDKException{

       if (!StringUtil.isEmpty(logsString)) {
           List<ICCardLog> logs = new ArrayList<ICCardLog>();
           try {
               // Records are separated by the hex text 0D0A, and each piece is parsed as its own
               // TLV string.
               String[] logArr = logsString.split("0D0A");
               ICCardLog log = null;
               for (int i = 0; i < logArr.length; i++) {
                   log = new ICCardLog();
                   String logString = logArr[i];
                   Map<String, String> map = new HashMap<String, String>();
                   map = TlvUtil.tlvToMap(logString);
                   
                   log.setTransAmount(CommonUtil.unformatAmount(map.get("9F02")));
                   log.setOtherAmount(CommonUtil.unformatAmount(map.get("9F03")));
                   log.setTransDate(map.get("9A"));
                   log.setTransTime(map.get("9F21"));
                   log.setTermCountryCode(map.get("9F1A"));
                   log.setTransCurrencyCode(map.get("5F2A"));
                   log.setTransCount(map.get("9F36"));

                   String transType = map.get("9C");
                   byte[] transBytes = null;
                   if (transType != null) {
                       transBytes = StringUtil.hexStr2Bytes(transType);
                   }

                   // The transaction type is the first byte of tag 9C; any exception while
                   // building a record, including one raised here, becomes an SDKException with
                   // the generic error code, so the whole list is lost.
                   log.setTransTypeInt(transBytes[0]);

                   // Every 00 pair is removed from the merchant-name hex before it is converted
                   // and decoded as GBK text; if nothing is left, the name is set to an empty
                   // string.
                   String merChantName = map.get("9F4E").replace("00", "");
                   if(!StringUtil.isEmpty(merChantName)){
                       log.setMerchantName(new String(HexUtil.toBCD(merChantName), "GBK"));
                    }else{
                        log.setMerchantName("");
                    }
                   logs.add(log);
               }
            } catch (Exception e) {
                throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
            }
            return logs;
        }

        return new ArrayList<ICCardLog>();
    }
    
    /**
     * Anonymous HashMap subclass filled at construction, pairing two-character transaction type
     * codes (as found in tag 9C) with Chinese display names.
     */
    private Map<String, String> typeMap = new HashMap<String, String>(){
        {
            put("31","余额查询");
            put("00","消费");
            put("03","预授权");
            put("60","指定账户圈存");
            put("62","非指定账户圈存");
            put("63","现金充值");
            put("17","现金充值撤销");
            put("28","脱机退货");
        };
    };
    
   /**
    * 清空交易日志
    * @throws SDKException
    */
   public boolean clearLog() throws SDKException { 
		byte[] Cmd = { (byte) 0x1C, 0x27 };
		
		// Sends two zero bytes as the payload, an empty length-prefixed field, and treats only a
		// non-OK response code as failure.
		byte[] params = new byte[2];
		RespResult respResult = Transfer.getInstance().translate(Cmd, params, 3000, 0);
		if(SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(respResult.getRespCode())){
			return true;
		}
		throw new SDKException(respResult.getRespCode());
	}
}
