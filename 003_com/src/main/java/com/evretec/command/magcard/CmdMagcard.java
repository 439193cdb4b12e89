/*
 * Builds card-reader commands for the terminal, each a two-byte command starting with 0xD1, and
 * sends them through the shared Transfer instance. Each response becomes either a return value or
 * an SDKException carrying the response code. searchCard and the status queries poll for cards:
 * the insert and contactless queries start InsertCardTimer or NonContactCardTimer, and stopSearch
 * stops both before telling the terminal to stop. The two track readers parse the same response
 * header of one leading byte, a 10-byte card number, 20 reserved bytes and one more byte. Three
 * length-prefixed tracks follow, then a trailer that differs between the plain and encrypted
 * readers.
 */
package com.evretec.command.magcard;

import android.os.Build;

import com.evretec.command.BaseCommand;
import com.evretec.command.Transfer;
import com.evretec.command.TransferResponse;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.InsertCardTimer;
import com.evretec.smartposapi.card.NonContactCardTimer;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.utils.BinaryUtils;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

public class CmdMagcard extends BaseCommand
{

    /**
     * Single shared instance; it stays null until getInstance first runs.
     */
    private static CmdMagcard self = null;
    
    public static CmdMagcard getInstance()
    {
        if ( self == null )
        {
            self = new CmdMagcard();
        }
        
        return self;
    }

    /**
     * Sends 0xD1 0x01 with a six-byte parameter block whose first byte is cardType. How time is
     * encoded depends on the device model read from Build.MODEL, and any bytes left unwritten stay
     * zero.
     */
    public byte[] searchCard (byte cardType, int time)
        throws SDKException
    {
        byte[] cmd = { (byte) 0xD1, 0x01 };
        byte[] tm = StringUtil.intToBytes2(time);
        int offset = 0;
        byte[] params = new byte[6];
        params[offset++] = cardType;
        String deviceName = Build.MODEL;
		  // On P990 and P990-XD models, only one byte is written: time divided by 1000 with
		  // integer division, so 30000 becomes 30 and 1500 becomes 1. Other models get the bytes
		  // from StringUtil.intToBytes2, placed by appandFIXEDBuffer starting at offset 1.
		  if ("P990-XD".equals(deviceName)||"P990".equals(deviceName)) {
			  params[offset++] = (byte) (time / 1000);
		} else {
			appandFIXEDBuffer(params, offset, tm);
		}
        // A time of 0 is replaced only for the translate call. The parameter bytes built above
        // already hold the 0, so the terminal still receives it while translate gets
        // Integer.MAX_VALUE as its third argument.
        if ( time == 0 )
            time = Integer.MAX_VALUE;
        
        TransferResponse ret = Transfer.getInstance().translate(cmd, params, time, 0);
        
        if ( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(ret.getRespCode()) )
        {
            return ret.getParams();
        }
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    /**
     * Both card timers are stopped before 0xD1 0x02 is sent, so they stay stopped even when the
     * terminal then answers with an error and the method throws.
     */
    public boolean stopSearch ()
        throws SDKException
    {
        NonContactCardTimer.stop();
        InsertCardTimer.stop();
        byte[] cmd = { (byte) 0xD1, 0x02 };
        
        TransferResponse ret = Transfer.getInstance().translate(cmd, null, 1000, 0);
        
        if ( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(ret.getRespCode()) )
        {
            return true;
        }
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }

    /**
     * Open magnetic card reader
     * 
     * @throws SDKException
     */
    public void openMagCardReader ()
        throws SDKException
    {
        // Opening and closing share command 0xD1 0x07, and the single parameter byte chooses the
        // action: 0x00 here and 0x01 in colsedMagCardReader.
        byte[] cmd = { (byte) 0xD1, 0x07 };
        byte[] params = new byte[1];
        params[0] = 0x00;
        TransferResponse response = Transfer.getInstance().translate(cmd, params, 1000, 0);

        if ( !response.getRespCode().equals(SDKException.TERMINAL_CMD_RSP_CODE_OK[0]) )
        {
            throw new SDKException(response.getRespCode());
        }
    }

    /**
     * Close magnetic card reader
     * 
     * @throws SDKException
     */
    public void colsedMagCardReader ()
        throws SDKException
    {
        byte[] cmd = { (byte) 0xD1, 0x07 };
        byte[] params = new byte[1];
        params[0] = 0x01;
        TransferResponse ret = Transfer.getInstance().translate(cmd, params, 1000, 0);

        if ( !ret.getRespCode().equals(SDKException.TERMINAL_CMD_RSP_CODE_OK[0]) )
        {
            throw new SDKException(ret.getRespCode());
        }
    }

    /**
     * To check whether there is a card swiped
     * 
     * @return the first byte of the response
     * @throws SDKException
     */
    public int getSwipingCardStatus ()
        throws SDKException
    {
        // Returns the first response parameter byte cast to int, so it is sign-extended: 0x01
        // gives 1 and 0xFF gives -1.
        byte[] cmd = { (byte) 0xD1, 0x08 };
        TransferResponse response = Transfer.getInstance().translate(cmd, null, 1000, 0);
        if ( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode()) )
        {
            return (int) response.getParams()[0];
        }
        else
        {
            throw new SDKException(response.getRespCode());
        }
    }

    /**
     * To check whether there is a card inserted
     * 
     * @throws SDKException
     */
    public int getInsertCardStatus ()
        throws SDKException
    {
        // The 30-second insert timer starts before the query is sent, so it is running even when
        // the terminal returns an error; stopSearch is what stops it.
        InsertCardTimer.start(InsertCardTimer.TIME_30_SECOND);
        byte[] cmd = { (byte) 0xD1, 0x09 };
        TransferResponse response = Transfer.getInstance().translate(cmd, null, 1000, 0);

        if ( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode()) )
        {
            return (int) response.getParams()[0];
        }
        else
        {
            throw new SDKException(response.getRespCode());
        }
    }

    /**
     * To check whether there is a contactless card inserted
     * 
     * @throws SDKException
     */
    public RFSearchResult getRFCardStatus ()
        throws SDKException
    {
        // The 30-second contactless timer starts before the query is sent, so it is running even
        // when the call throws; stopSearch is what stops it.
        NonContactCardTimer.start(NonContactCardTimer.TIME_30_SECOND);
        byte[] cmd = { (byte) 0xD1, 0x0A };
        TransferResponse response = Transfer.getInstance().translate(cmd, null, 1000, 0);

        if ( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode()) )
        {
            byte[] params = response.getParams();

            int offset = 0;
            // Returns null when there are no parameters or the first byte is not 0x04. The check
            // also advances offset to 1, so the card type is then read from index 1.
            if ( params == null || params[offset++] != 0x04 )
                return null;

            RFSearchResult rfSearchResult = new RFSearchResult();
            rfSearchResult.setCaryType(params[offset++]);
            // getLLVARBuffer reads a length-prefixed field starting at offset, and its index field
            // becomes the offset for the next field.
            ParsedBuffer parsedBuffer = getLLVARBuffer(params, offset);
            
            rfSearchResult.setSNR(parsedBuffer.data);
            offset = parsedBuffer.index;
            // If the parameters end right after the SNR field, the result is returned without an
            // ATQA.
            if ( offset >= params.length )
                return rfSearchResult;
            
            parsedBuffer = getLLVARBuffer(params, offset);
            rfSearchResult.setATQA(parsedBuffer.data);
            return rfSearchResult;

        }
        else
        {
            throw new SDKException(response.getRespCode());
        }
    }

    /**
     * Read unencrypted track data
     * 
     * @throws SDKException
     */
    public CardInfo readTrackUnEncrypt(boolean isClear) throws SDKException {
        // Sends 0xD1 0x04 with parameter bytes 0x07 and then 1 or 0 for isClear. It then parses
        // the card number, three tracks and a validation byte from the response.
        byte[] cmd = new byte[] { (byte) 0xD1, (byte) 0x04 };
        byte[] byteParams = new byte[2];
        byteParams[0] = 0x07;
        byteParams[1] = (byte)(isClear ?1:0);
        TransferResponse response = Transfer.getInstance().translate(cmd,
                byteParams, 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(response.getRespCode())) {
            CardInfo cardInfo = new CardInfo();
            byte[] track_info;
            int offset = 0;
            int oneLen;
            track_info = response.getParams();
            // skip the leading byte
            offset = offset + 1;
            // The 10 card-number bytes become a hex string and every uppercase 'F' is removed.
            // With uppercase hex, bytes 12 34 56 78 9F FF FF FF FF FF give "123456789".
            byte[] cardNo = new byte[10];
            System.arraycopy(track_info, offset, cardNo, 0, cardNo.length);
            String tempCardNo = StringUtil.byte2HexStr(cardNo).replace("F", "");
            offset = offset + cardNo.length;
            cardInfo.setCardNo(tempCardNo);

            byte[] reserved = new byte[20];
            System.arraycopy(track_info, offset, reserved, 0, reserved.length);
            offset = offset + reserved.length;
            // After the 20 reserved bytes, one more byte is skipped, so the track 1 length starts
            // at index 32 (1 + 10 + 20 + 1).
            offset = offset + 1;

            // Each track is a two-byte length decoded by LengthUtil.llvar2Len, followed by that
            // many bytes. A length of 0 leaves the track unset and moves offset only past the two
            // length bytes.
            oneLen = LengthUtil.llvar2Len(track_info[offset++],
                    track_info[offset++]);

            byte[] tk1 = null;
            if (oneLen > 0) {
                tk1 = new byte[oneLen];
                System.arraycopy(track_info, offset, tk1, 0, oneLen);
                offset = offset + oneLen;
                cardInfo.setTk1(StringUtil.byteToStr(tk1));
            }

            // Track 2 starts right after track 1's data, or right after its length bytes when
            // track 1 was empty.
            oneLen = LengthUtil.llvar2Len(track_info[offset++],
                    track_info[offset++]);
            byte[] tk2 = null;
            if (oneLen > 0) {
                tk2 = new byte[oneLen];
                System.arraycopy(track_info, offset, tk2, 0, oneLen);
                offset = offset + oneLen;
                cardInfo.setTk2(StringUtil.byteToStr(tk2));
                // The valid date and service code come from the second part of splitting on '='.
                // With "4000123412341234=2912201000", the part "2912201000" gives valid date
                // "2912" and service code "201"; fewer than 7 characters leaves both unset.
                if (!StringUtil.isEmpty(cardInfo.getTk2())
                        && cardInfo.getTk2().contains("=")) {
                    String[] track2_ = cardInfo.getTk2().split("=");
                    if (track2_ != null && track2_.length >= 2
                            && track2_[1].length() >= 7) {
                        String expiredTime = track2_[1].substring(0, 4);
                        cardInfo.setValidDate(expiredTime);
                        String serviceCode = track2_[1].substring(4, 7);
                        cardInfo.setServiceCode(serviceCode);
                    }
                }
            }

            oneLen = LengthUtil.llvar2Len(track_info[offset++],
                    track_info[offset++]);
            byte[] tk3 = null;
            if (oneLen > 0) {
                tk3 = new byte[oneLen];
                System.arraycopy(track_info, offset, tk3, 0, oneLen);
                offset = offset + oneLen;
                cardInfo.setTk3(StringUtil.byteToStr(tk3));
            }

            // The byte after track 3 sets the validity results: -1 (0xFF) marks all three tracks
            // as 2, 0 marks all three as 0, and any other value starts them at 0 and sets flags
            // from single bits.
            byte byte0 = track_info[offset++];
            if (byte0 == -1) {//failure
                cardInfo.setTk1ValidResult(2);
                cardInfo.setTk2ValidResult(2);
                cardInfo.setTk3ValidResult(2);
            } else if (byte0 == 0) {//success
                cardInfo.setTk1ValidResult(0);
                cardInfo.setTk2ValidResult(0);
                cardInfo.setTk3ValidResult(0);
            } else {
                // Characters 7, 6 and 5 of the binary string set the track 1, 2 and 3 validity to
                // 1, and characters 3, 2 and 1 set the track 1, 2 and 3 odd/even results to 1. For
                // "00010011", track 1 and track 2 validity and the track 1 odd/even result become
                // 1. Odd/even results are only ever set to 1 here, so a '0' bit leaves whatever
                // CardInfo starts with.
                String bytebit = BinaryUtils.bytes2BinaryStr(new byte[] { byte0 });
                cardInfo.setTk1ValidResult(0);
                cardInfo.setTk2ValidResult(0);
                cardInfo.setTk3ValidResult(0);
                if (bytebit.charAt(7) == '1') {//卡有效性 成功
                    cardInfo.setTk1ValidResult(1);
                }
                if (bytebit.charAt(6) == '1') {
                    cardInfo.setTk2ValidResult(1);
                }
                if (bytebit.charAt(5) == '1') {
                    cardInfo.setTk3ValidResult(1);
                }

                if (bytebit.charAt(3) == '1') {//奇偶性校验 成功
                    cardInfo.setTk1OddEvenValidResult(1);
                }
                if (bytebit.charAt(2) == '1') {
                    cardInfo.setTk2OddEvenValidResult(1);
                }
                if (bytebit.charAt(1) == '1') {
                    cardInfo.setTk3OddEvenValidResult(1);
                }
            }

            return cardInfo;
        } else {
            throw new SDKException(response.getRespCode());
        }
    }

    /**
     * Read encrypted track data
     * 
     * @param espMode
     *            must have a length of 10
     * @param TWKLen
     *            must have a length of 8
     * @param PAN
     *            must have a length of 12
     * @param userData
     *            sent only when TWKIndex is 0x07
     * @throws SDKException
     */
    public CardInfo readTrackDataWithEncrypted(byte dataEncryptionAlgorithm,
            byte espKeyIndex, byte[] espMode, byte TWKIndex, byte TKFlag,
            byte[] TWKLen, byte[] PAN, byte TRACKID, byte[] userData, boolean isClear)
            throws SDKException {
        byte[] cmd = new byte[] { (byte) 0xD1, (byte) 0x05 }; // Command
        int oneLen;
        byte[] espKey = espMode;
        // espMode, TWKLen and PAN are required with lengths 10, 8 and 12. A null array or a wrong
        // length throws SDK_CMD_ERROR_PARAM before anything is sent.
        if (espKey == null || TWKLen == null || PAN == null) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        } else if (espKey.length != 10 || TWKLen.length != 8
                || PAN.length != 12) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }

        // userData only adds to the buffer size when TWKIndex is 0x07; with any other index it is
        // left out and a zero length is sent.
        int paramsLength = 0;
        if (userData != null) {
            if (TWKIndex == 0x07) {
                paramsLength = paramsLength + userData.length;
            }
        }
        byte[] byteParams;
        // The buffer is the 30 bytes of espMode, TWKLen and PAN, plus 10 when TWKIndex is 0x07 or
        // 8 otherwise. For example, TWKIndex 0x07 with 5 user-data bytes gives 45 bytes, and any
        // other index gives 38.
        if (TWKIndex == 0x07) {
            byteParams = new byte[10 + espKey.length + TWKLen.length
                    + PAN.length + paramsLength];
        } else {
            byteParams = new byte[8 + espKey.length + TWKLen.length
                    + PAN.length + paramsLength];
        }

        // Bytes are written in this order: algorithm, key index, espMode, TWKIndex, TKFlag,
        // TWKLen, PAN, TRACKID, user-data length and data, and finally the isClear byte.
        int offset = 0;
        byteParams[offset++] = dataEncryptionAlgorithm;
        byteParams[offset++] = espKeyIndex;

        System.arraycopy(espKey, 0, byteParams, offset, espKey.length);
        offset = offset + espKey.length;

        byteParams[offset++] = TWKIndex;
        byteParams[offset++] = TKFlag;

        System.arraycopy(TWKLen, 0, byteParams, offset, TWKLen.length);
        offset = offset + TWKLen.length;

        System.arraycopy(PAN, 0, byteParams, offset, PAN.length);
        offset = offset + PAN.length;

        byteParams[offset++] = TRACKID;
        if (userData != null) {
            if (TWKIndex == 0x07) {
                byte[] userDataLen;
                userDataLen = LengthUtil.len2LLVAR(userData.length);
                System.arraycopy(userDataLen, 0, byteParams, offset,
                        userDataLen.length);
                offset += userDataLen.length;
                // offset is advanced past the user data, so the isClear byte below follows it.
                System.arraycopy(userData, 0, byteParams, offset, userData.length);
                offset += userData.length;
            } else {
                // When no user data is sent, here and in the null branch below, the length field
                // is two zero bytes.
                byte[] userDataLen = new byte[2];
                userDataLen[0] = 0x00;
                userDataLen[1] = 0x00;
                System.arraycopy(userDataLen, 0, byteParams, offset,
                        userDataLen.length);
                offset += userDataLen.length;
            }
        } else {
            byte[] userDataLen = new byte[2];
            userDataLen[0] = 0x00;
            userDataLen[1] = 0x00;
            System.arraycopy(userDataLen, 0, byteParams, offset,
                    userDataLen.length);
            offset += userDataLen.length;
        }
        byteParams[offset++] = (byte)(isClear ?1:0);
        TransferResponse response = Transfer.getInstance().translate(cmd,
                byteParams, 1000, 0);
        // The response header is parsed as in readTrackUnEncrypt, so the first track length sits
        // at index 32. The three tracks carry encrypted data stored as strings.
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(response.getRespCode())) {
            CardInfo cardInfo = new CardInfo();
            byte[] track_info;
            track_info = response.getParams();
            offset = 0;
            // skip the leading byte
            offset = offset + 1;
            byte[] cardNo = new byte[10];
            System.arraycopy(track_info, offset, cardNo, 0, cardNo.length);
            String tempCardNo = StringUtil.byte2HexStr(cardNo).replace("F", "");
            offset = offset + cardNo.length;
            cardInfo.setCardNo(tempCardNo);

            byte[] reserved = new byte[20];
            System.arraycopy(track_info, offset, reserved, 0, reserved.length);
            offset = offset + reserved.length;
            offset = offset + 1;

            oneLen = LengthUtil.llvar2Len(track_info[offset++],
                    track_info[offset++]);
            Log.d("Command", "oneLen:"+ oneLen);
            byte[] encryptedTk1 = null;
            if (oneLen > 0) {
                encryptedTk1 = new byte[oneLen];
                System.arraycopy(track_info, offset, encryptedTk1, 0, oneLen);
                offset = offset + oneLen;
                cardInfo.setEncryptedTk1(StringUtil.byteToStr(encryptedTk1));
            }

            oneLen = LengthUtil.llvar2Len(track_info[offset++],
                    track_info[offset++]);
            byte[] encryptedTk2 = null;
            if (oneLen > 0) {
                encryptedTk2 = new byte[oneLen];
                System.arraycopy(track_info, offset, encryptedTk2, 0, oneLen);
                offset = offset + oneLen;
                cardInfo.setEncryptedTk2(StringUtil.byteToStr(encryptedTk2));
            }

            oneLen = LengthUtil.llvar2Len(track_info[offset++],
                    track_info[offset++]);
            byte[] encryptedTk3 = null;
            if (oneLen > 0) {
                encryptedTk3 = new byte[oneLen];
                System.arraycopy(track_info, offset, encryptedTk3, 0, oneLen);
                offset = offset + oneLen;
                cardInfo.setEncryptedTk3(StringUtil.byteToStr(encryptedTk3));
            }


            // The 7 bytes after track 3 hold the valid date in the first 4 and the service code in
            // the last 3, each converted with StringUtil.byteToStr.
            byte[] serviceCode = new byte[7];// expire + Service code
            System.arraycopy(track_info, offset, serviceCode, 0,serviceCode.length);
            offset = offset + serviceCode.length;

            byte[] expire = new byte[4];
            System.arraycopy(serviceCode, 0, expire, 0, expire.length);
            cardInfo.setValidDate(StringUtil.byteToStr(expire));

            byte[] serviceCode_ = new byte[3];
            System.arraycopy(serviceCode, 4, serviceCode_, 0, serviceCode_.length);
            cardInfo.setServiceCode(StringUtil.byteToStr(serviceCode_));

            // Ten further bytes are stepped over to reach the trailing length-prefixed field.
            byte[] passwordCounter = new byte[10];
            System.arraycopy(track_info, offset,passwordCounter, 0, passwordCounter.length);
            offset = offset + passwordCounter.length;

			/*ESP Data*/
            oneLen = LengthUtil.llvar2Len(track_info[offset++],
                    track_info[offset++]);
            if (oneLen > 0) {
                byte[] Userdata = new byte[oneLen];
                System.arraycopy(track_info, offset, Userdata, 0, Userdata.length);
                offset = offset + oneLen;
            }
            return cardInfo;
        } else {
            throw new SDKException(response.getRespCode());
        }
    }

    /**
     * Sends 0xD1 0x06 with one parameter byte, 1 when isNeedCLrc is true and 0 otherwise. It
     * returns on the OK code and throws with the response code otherwise.
     */
    public void setCheckLrc(boolean isNeedCLrc) throws SDKException {
        byte[] cmd = new byte[] { (byte) 0xD1, (byte) 0x06 }; // Command
        byte[] byteParams = new byte[1];
        if (isNeedCLrc) {
            byteParams[0] = 1;
        } else {
            byteParams[0] = 0;
        }
        TransferResponse response = Transfer.getInstance().translate(cmd,
                byteParams, 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            return;
        } else {
            throw new SDKException(response.getRespCode());
        }
    }

}
