/*
 * Drives a terminal's card readers by sending two-byte commands starting with 0xD1 through
 * TransferManager, each with a small parameter buffer. Each method compares the reply's result
 * code with the first entry of SDKException.TERMINAL_CMD_RSP_CODE_OK and throws an SDKException
 * carrying the terminal's code otherwise. Card search, reader open and close, status polling for
 * swipe, insert and contactless readers, and reading magnetic track data in clear or encrypted
 * form all share that one transceive path. Replies are parsed by position with a running offset,
 * and variable fields carry two-byte length prefixes decoded by LengthUtil or the inherited
 * getLLVARBuffer.
 */
package com.evretec.command.magcard;

import android.os.Build;
import android.util.Log;

import com.evretec.command.AbsCommand;
import com.evretec.command.CommandResponse;
import com.evretec.command.TransferManager;
import com.evretec.command.device.DeviceModel;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.CardTimerTask;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.utils.BinaryUtils;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.StringUtil;

/**
 * 刷卡模块处理
 */
public class CmdMagcard extends AbsCommand{

	/**
	 * Holds the instance handed out by getInstance; it stays null until the first getInstance
	 * call.
	 */
	private static CmdMagcard self = null;

    /**
     * Creates the shared instance lazily on first call. The constructor is public, so other code
     * can still create separate instances.
     */
    public static CmdMagcard getInstance() {
        if (self == null) {
            self = new CmdMagcard();
        }
        return self;
    }


    public CmdMagcard() {

    }

    /**
     * Sends command 0xD1 0x01 with a six-byte buffer: the search mode at offset 0, then the
     * timeout. It returns the reply data unparsed. The buffer stays six bytes on every model, so
     * bytes the timeout does not fill are sent as zero.
     */
    public byte[] searchCard(byte searchMode, int cardTimeOutMS) throws SDKException {
        int offset = 0;
        //cmd+len+searchMode+timeout
        byte[] timeoutBytes;
        timeoutBytes = StringUtil.intToBytes2(cardTimeOutMS);
        byte[] paramBuf = new byte[6];
        paramBuf[offset++] = searchMode;
        String model = Build.MODEL;
        if("P990-XD".equals(model) || "P990".equals(model)){
            // On the two P990 models the timeout goes out as whole seconds in one byte. For
            // example, 30000 ms becomes 30. Only the low eight bits are sent, so 300000 ms gives
            // 300, which goes out as 44.
            paramBuf[offset++] = (byte)(cardTimeOutMS/1000);
        }else{
            // On other models the timeout bytes from intToBytes2 are passed to the inherited
            // helper at offset 1, right after the mode byte.
            appandFIXEDBuffer(paramBuf, offset, timeoutBytes);
        }

        // This runs after paramBuf is filled, so the terminal still receives a zero timeout. Only
        // the host-side wait passed to transceive becomes Integer.MAX_VALUE.
        if (cardTimeOutMS==0) {
            cardTimeOutMS = Integer.MAX_VALUE ;
        }

        //send
        CommandResponse response = TransferManager.getInstance().transceive(new byte[]{(byte) 0xD1, 0x01}, paramBuf, cardTimeOutMS, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            return response.getData();
        } else {
            throw new SDKException(response.getResultCode());
        }

    }

    

    public boolean stopSearch() throws SDKException {

        // The local card timer is stopped before the terminal is told to stop. Command 0xD1 0x02
        // carries no parameters, so paramBuf stays null.
        CardTimerTask.stop();

        byte[] paramBuf = null;

        CommandResponse response = TransferManager.getInstance().transceive(new byte[]{(byte) 0xD1, 0x02}, paramBuf, 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            return true;
        } else {
            throw new SDKException(response.getResultCode());
        }

    }

    
    /**
     * Opening and closing share command 0xD1 0x07. Here a single 0x00 byte selects open, and
     * colsedMagCardReader sends 0x01 instead.
     */
    public void openMagCardReader() throws SDKException {
        byte[] paramBuf = new byte[1];

        paramBuf[0] = 0x00;

        CommandResponse response = TransferManager.getInstance().transceive(new byte[]{(byte) 0xD1, 0x07}, paramBuf, 1000, 0);

        if (!response.getResultCode().equals(SDKException.TERMINAL_CMD_RSP_CODE_OK[0])) {
            throw new SDKException(response.getResultCode());
        }
    }

    
    public void colsedMagCardReader() throws SDKException {
        byte[] paramBuf = new byte[1];
 
        paramBuf[0] = 0x01;

        CommandResponse response = TransferManager.getInstance().transceive(new byte[]{(byte) 0xD1, 0x07}, paramBuf, 1000, 0);

        if (!response.getResultCode().equals(SDKException.TERMINAL_CMD_RSP_CODE_OK[0])) {
            throw new SDKException(response.getResultCode());
        }

    }


    /**
     * Returns the first byte of the reply data as a signed value, so a reply byte of 0xFF comes
     * back as -1.
     */
    public int getSwipingCardStatus() throws SDKException {

        byte[] paramBuf = null;

        CommandResponse response = TransferManager.getInstance().transceive(new byte[]{(byte) 0xD1, 0x08}, paramBuf, 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            return response.getData()[0];
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    
    /**
     * Same pattern as getSwipingCardStatus but with command 0xD1 0x09. The first reply byte is
     * returned with sign extension.
     */
    public int getInsertCardStatus() throws SDKException {

        byte[] paramBuf = null;

        CommandResponse response = TransferManager.getInstance().transceive(new byte[]{(byte) 0xD1, 0x09}, paramBuf, 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            return response.getData()[0];
        } else {
            throw new SDKException(response.getResultCode());
        }
    }


    /**
     * Polls the contactless reader with 0xD1 0x0A and no parameters. The expected reply is a
     * marker byte equal to 4, a card type byte, a length-prefixed serial number and an optional
     * length-prefixed ATQA.
     */
    public RFSearchResult getRFCardStatus() throws SDKException {
        byte[] paramBuf = null;
        CommandResponse response = TransferManager.getInstance().transceive(new byte[]{(byte) 0xD1, 0x0A}, paramBuf, 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            byte[] resultContent = response.getData();
            int offset = 0;

            // A null reply body, or a first byte other than 4, yields null rather than an
            // exception, so callers must check for null.
            if (resultContent == null || resultContent[offset++] != 4) {
                return null;
            } else {
                RFSearchResult result = new RFSearchResult();
                result.setCaryType(resultContent[offset++]);
                ParsedBuffer buffer = getLLVARBuffer(resultContent, offset);
                offset = buffer.nextOffset;
                result.setSNR(buffer.data);

                // When the serial number reaches the end of the reply, the result is returned with
                // ATQA left unset.
                if (offset >= resultContent.length) {
                    return result;
                }

                buffer = getLLVARBuffer(resultContent, offset);
                offset = buffer.nextOffset;
                result.setATQA(buffer.data);

                return result;
            }
        } else {
            throw new SDKException(response.getResultCode());
        }

    }


    
    /**
     * Uses the same command code as getRFCardStatus but sends parameters. On MH1902T security
     * chips it sends three bytes, 00 01 00; otherwise it sends four bytes, 00 00 00 01. The reply
     * is parsed exactly as in getRFCardStatus, including the null return when the first byte is
     * not 4.
     */
    public RFSearchResult getM1CardStatus() throws SDKException {

        byte[] paramBuf ;
        if(DeviceModel.isSecurityModel("MH1902T")){
        	paramBuf = new byte[3];
        	int offset = 0;
            paramBuf[offset++] = (byte) 0x00;
            paramBuf[offset++] = (byte) 0x01;
            paramBuf[offset++] = (byte) 0x00;
        }else{
        	paramBuf = new byte[4];
        	
        	int offset = 0;
            paramBuf[offset++] = (byte) 0x00;
            paramBuf[offset++] = (byte) 0x00;
            paramBuf[offset++] = (byte) 0x00;
            paramBuf[offset++] = (byte) 0x01;
        }
       
        CommandResponse response = TransferManager.getInstance().transceive(new byte[]{(byte) 0xD1, 0x0A}, paramBuf, 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            byte[] resultContent = response.getData();
            int offset = 0;
            if (resultContent == null || resultContent[offset++] != 4) {
                return null;
            } else {
                RFSearchResult result = new RFSearchResult();
                result.setCaryType(resultContent[offset++]);
                ParsedBuffer buffer = getLLVARBuffer(resultContent, offset);
                offset = buffer.nextOffset;
                result.setSNR(buffer.data);

                if (offset >= resultContent.length) {
                    return result;
                }

                buffer = getLLVARBuffer(resultContent, offset);
                offset = buffer.nextOffset;
                result.setATQA(buffer.data);

                return result;
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }


    
    /**
     * Sends 0xD1 0x04 with 0x07 and the returnResult flag, then parses a fixed layout: one skipped
     * byte, a 10-byte card number, a 20-byte field, one encryption-mode byte, three
     * length-prefixed tracks and one track-result byte. A reply shorter than this layout throws
     * ArrayIndexOutOfBoundsException during parsing.
     */
    public CardInfo readTrackUnEncrypt(boolean returnResult) throws SDKException {
        int offset = 0;

        byte[] paramBuf = new byte[2];
        paramBuf[offset++] = 0x07;
        paramBuf[offset++] = returnResult? (byte)1:(byte)0;

        //send
        CommandResponse response = TransferManager.getInstance().transceive(new byte[]{(byte) 0xD1, 0x04}, paramBuf, 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(response.getResultCode())) {
            CardInfo cardInfo = new CardInfo();

            byte[] resp = response.getData();
            offset = 0;

            offset++;//skip first byte
            byte[] tempBuf = new byte[10];
            System.arraycopy(resp, offset, tempBuf, 0, tempBuf.length);
            offset += tempBuf.length;
            // Ten bytes give twenty hex digits, and every 'F' is then deleted. For example, bytes
            // 12 34 5F followed by seven FF bytes would give "12345" if the hex text is uppercase.
            cardInfo.setCardNo(StringUtil.byte2HexStr(tempBuf).replace("F", ""));

            // These 20 bytes are copied only to advance the offset; their content is not stored in
            // CardInfo.
            tempBuf = new byte[20];
            System.arraycopy(resp, offset, tempBuf, 0, tempBuf.length);
            offset += tempBuf.length;

            offset += 1;//skip encryption mode

            // Both offset++ expressions are evaluated left to right, so the first length byte is
            // passed first. A zero length consumes no data bytes and leaves that track unset.
            int oneLen = LengthUtil.llvar2Len(resp[offset++], resp[offset++]);

            if (oneLen > 0) {
                byte[] oneBuf = new byte[oneLen];
                System.arraycopy(resp, offset, oneBuf, 0, oneLen);
                offset += oneLen;
                cardInfo.setTk1(StringUtil.byteToStr(oneBuf));
            }

            oneLen = LengthUtil.llvar2Len(resp[offset++], resp[offset++]);

            if (oneLen > 0) {
                byte[] oneBuf = new byte[oneLen];
                System.arraycopy(resp, offset, oneBuf, 0, oneLen);
                offset += oneLen;
                cardInfo.setTk2(StringUtil.byteToStr(oneBuf));
            }
            oneLen = LengthUtil.llvar2Len(resp[offset++], resp[offset++]);
            if (oneLen > 0) {
                byte[] oneBuf = new byte[oneLen];
                System.arraycopy(resp, offset, oneBuf, 0, oneLen);
                offset += oneLen;
                cardInfo.setTk3(StringUtil.byteToStr(oneBuf));
            }

            // The result byte is read as a signed value, which is why 0xFF is compared as -1
            // below.
            int trackResultChar = resp[offset++];

            // A value of 0xFF marks all three tracks with 2, and 0 marks all three with 0. Any
            // other value is decoded bit by bit.
            if (trackResultChar == -1) { //0xff
                cardInfo.setTk1ValidResult(2);
                cardInfo.setTk2ValidResult(2);
                cardInfo.setTk3ValidResult(2);

            } else if(trackResultChar == 0){
                cardInfo.setTk1ValidResult(0);
                cardInfo.setTk2ValidResult(0);
                cardInfo.setTk3ValidResult(0);
            }else {
            	byte[] bytes=new byte[1];
            	bytes[0]=(byte)trackResultChar;
                String resultCharStr = BinaryUtils.bytes2BinaryStr(bytes);

                cardInfo.setTk1ValidResult(0);
                cardInfo.setTk2ValidResult(0);
                cardInfo.setTk3ValidResult(0);

                // Characters 7, 6 and 5 of the binary string flag tracks 1, 2 and 3. If the string
                // is eight characters with the most significant bit first, 0x05 gives "00000101",
                // which sets tracks 1 and 3 to 1 and leaves track 2 at 0.
                if (resultCharStr.charAt(7) == '1') {
                    cardInfo.setTk1ValidResult(1);
                }

                if (resultCharStr.charAt(6) == '1') {
                    cardInfo.setTk2ValidResult(1);
                }

                if (resultCharStr.charAt(5) == '1') {
                    cardInfo.setTk3ValidResult(1);
                }
            }

            return cardInfo;
        } else {
            throw new SDKException(response.getResultCode());
        }

    }


    /**
     * Builds the 0xD1 0x05 request from PAN and ICC key indexes and data, an ICC public block, a
     * mode byte, an optional length-prefixed range and a result flag. It then parses encrypted
     * tracks plus the card's valid date and service code from the reply.
     */
    public CardInfo readTrackDataWithEncrypted(byte panKeyIndex, byte panMacKeyIndex, byte[] panData,
                                               byte iccKeyIndex, byte iccMacKeyIndex, byte[] iccData,byte[] iccPub, byte ickMode, byte[] rangeStr,
                                               boolean result) throws SDKException {


        if (panData == null || iccData == null || iccPub == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // Fixed sizes are enforced: 10 bytes of PAN data, 8 of ICC data and 12 of ICC public data.
        // Any other length throws SDK_CMD_ERROR_PARAM before anything is sent.
        if (panData.length != 10 || iccData.length != 8 || iccPub.length != 12) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        int len = 0;

        if(rangeStr != null){
            len += rangeStr.length;
        }

        // The constant 8 covers the four key-index bytes, the mode byte, the two-byte range length
        // and the result flag. With no range the buffer is 8+10+8+12 = 38 bytes, and a 5-byte
        // range makes it 43.
        byte[] paramBuf = new byte[8 + panData.length + iccData.length
                + iccPub.length + len];
        int offset = 0;

        paramBuf[offset++] = panKeyIndex;
        paramBuf[offset++] = panMacKeyIndex;
        System.arraycopy(panData, 0, paramBuf, offset, panData.length);
        offset += panData.length;

        paramBuf[offset++] = iccKeyIndex;
        paramBuf[offset++] = iccMacKeyIndex;
        System.arraycopy(iccData, 0, paramBuf, offset, iccData.length);
        offset += iccData.length;
        System.arraycopy(iccPub, 0, paramBuf, offset, iccPub.length);
        offset += iccPub.length;

        paramBuf[offset++] = ickMode;

        if(rangeStr != null){
            byte[] llvar = LengthUtil.len2LLVAR(rangeStr.length);
            System.arraycopy(llvar, 0, paramBuf, offset, llvar.length);
            offset += llvar.length;
            System.arraycopy(rangeStr, 0, paramBuf, offset, rangeStr.length);
            offset += rangeStr.length;
        } else {
            // Without a range, a zero two-byte length is written so the result flag still lands at
            // the same relative position.
            paramBuf[offset++] = 0x00;
            paramBuf[offset++] = 0x00;
        }

        paramBuf[offset++] = (byte)(result?1:0);

        //send
        CommandResponse response = TransferManager.getInstance().transceive(new byte[]{(byte) 0xD1, 0x05}, paramBuf, 1000, 0);

        // The reply starts with the same prefix as the unencrypted read. Track contents are stored
        // as encrypted strings, and no track-validity byte is parsed here.
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(response.getResultCode())) {
            CardInfo cardInfo = new CardInfo();

            byte[] resp = response.getData();
            // Only logs the length; a null body still reaches arraycopy below and throws a
            // NullPointerException.
            Log.d("Command", "result length:" + (resp == null ? 0 : resp.length));
            offset = 0;

            offset++;//skip first byte
            byte[] tempBuf = new byte[10];
            System.arraycopy(resp, offset, tempBuf, 0, tempBuf.length);
            offset += tempBuf.length;
            cardInfo.setCardNo(StringUtil.byte2HexStr(tempBuf).replace("F", ""));

            tempBuf = new byte[20];
            System.arraycopy(resp, offset, tempBuf, 0, tempBuf.length);
            offset += tempBuf.length;

            offset += 1;//skip encryption mode

            int oneLen = LengthUtil.llvar2Len(resp[offset++], resp[offset++]);
            Log.d("Command", "oneLen:" + oneLen);
            if (oneLen > 0) {
                byte[] oneBuf = new byte[oneLen];
                System.arraycopy(resp, offset, oneBuf, 0, oneLen);
                offset += oneLen;
                cardInfo.setEncryptedTk1(StringUtil.byteToStr(oneBuf));
            }

            oneLen = LengthUtil.llvar2Len(resp[offset++], resp[offset++]);

            if (oneLen > 0) {
                byte[] oneBuf = new byte[oneLen];
                System.arraycopy(resp, offset, oneBuf, 0, oneLen);
                offset += oneLen;
                cardInfo.setEncryptedTk2(StringUtil.byteToStr(oneBuf));
            }

            oneLen = LengthUtil.llvar2Len(resp[offset++], resp[offset++]);

            if (oneLen > 0) {
                byte[] oneBuf = new byte[oneLen];
                System.arraycopy(resp, offset, oneBuf, 0, oneLen);
                offset += oneLen;
                cardInfo.setEncryptedTk3(StringUtil.byteToStr(oneBuf));
            }

            // This 7-byte block splits into a 4-byte valid date and a 3-byte service code, and
            // each part is converted to text on its own.
            byte[] oneBuf = new byte[7];
            System.arraycopy(resp, offset, oneBuf, 0, oneBuf.length);
            offset += oneBuf.length;
            byte[] validDate = new byte[4];
            System.arraycopy(oneBuf, 0, validDate, 0, 4);
            cardInfo.setValidDate(StringUtil.byteToStr(validDate));
            byte[] serviceCode = new byte[3];
            System.arraycopy(oneBuf, 4, serviceCode, 0, 3);
            cardInfo.setServiceCode(StringUtil.byteToStr(serviceCode));
            
            //skip 10-byte field
            byte[] rule = new byte[10];
    		// The 10-byte field is copied into a local buffer and dropped, only moving the offset
    		// forward.
    		System.arraycopy(resp, offset, rule, 0, rule.length);
            offset += rule.length;
            
            // Issuer data is read according to its length prefix but is not placed into the
            // returned CardInfo.
            int issuerDataLen = LengthUtil.llvar2Len(resp[offset++], resp[offset++]);
            if(issuerDataLen>0){
            	byte[] issuerData = new byte[issuerDataLen];
            	System.arraycopy(resp, offset, issuerData, 0, issuerDataLen);
            	offset += issuerDataLen;
            }

            return cardInfo;
        } else {
            throw new SDKException(response.getResultCode());
        }

    }


    
    /**
     * Sends 1 or 0 with command 0xD1 0x06 and returns normally only when the terminal answers with
     * the OK code.
     */
    public void setCheckLrc(boolean checkLrc) throws SDKException {
        byte[] paramBuf = new byte[1];
        int offset = 0;
        paramBuf[offset++] = (byte)(checkLrc?1:0);

        CommandResponse response = TransferManager.getInstance().transceive(new byte[]{(byte) 0xD1, 0x06}, paramBuf, 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            return;
        } else {
            throw new SDKException(response.getResultCode());
        }
    }
}
