/*
 * Drives a contactless card slot in one of two ways: through the native INfcCard API when
 * isSupportedNative reports support, or by sending framed commands through TransferManager, each
 * with a header of 0x2E plus an operation byte. initCard, searchCard2, communicate2, powerOff2 and
 * isCardExist2 each make this choice on every call. The card-level helpers, such as readMemory,
 * writeBlock and authenticate, build an opcode-plus-arguments payload and send it through
 * communicate2 on slot 1. They yield data or true only when the reply code is 0. transmit,
 * queryCardStatus and readCardApdu instead use the inherited translate and fetch helpers, and the
 * last two unpack TLV fields from the reply.
 */
package com.evretec.command.nfc;

import android.text.TextUtils;

import com.evretec.command.AbsCommand;
import com.evretec.command.CommandResponse;
import com.evretec.command.TransferManager;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.card.nfc.INfcCard;
import com.evretec.smartposapi.card.rf.NfcCommInfo;
import com.evretec.smartposapi.card.rf.RFSearchResultInfo;
import com.evretec.smartposapi.systemupdate.util.BytesUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class NfcCardCommand extends AbsCommand {


    /**
     * Shared instance, created lazily by getInstance; the private constructor leaves getInstance
     * as the only way to obtain one.
     */
    private static NfcCardCommand instance = null;

    private NfcCardCommand() {

    }


    public static NfcCardCommand getInstance() {
        if (instance == null) {
            synchronized (NfcCardCommand.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited to enter the block.
                if (instance == null) {
                    instance = new NfcCardCommand();
                }
            }
        }

        return instance;
    }

    /**
     * On the native path the result comes straight from INfcCard.init. Otherwise it sends a
     * one-byte payload holding the slot number and returns true only when the first reply byte is
     * 0. A null or empty reply gives false, and a non-OK response code throws SDKException.
     */
    public boolean initCard(final byte slotNo) throws SDKException {
        if(INfcCard.getInstance().isSupportedNative()) {
            return INfcCard.getInstance().init(slotNo);
        }else {
            final byte[] header = new byte[]{0x2E, 0x01};
            int bufferOffset = 0;
            byte[] reqData = new byte[1];
            reqData[bufferOffset++] = slotNo;

            CommandResponse cmdResp = TransferManager.getInstance().transceive(header, reqData, 2000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(cmdResp.getRespCode())) {
                boolean ret = false;
                if (cmdResp.getData() != null && cmdResp.getData().length > 0 && cmdResp.getData()[0] == 0) {
                    ret = true;
                }

                return ret;
            } else {
                throw new SDKException(cmdResp.getRespCode());
            }
        }
    }

    /**
     * Native results are wrapped with code 0 when a card was found and code -1 when searchCard
     * returned null, so this path never returns null. The framed path returns null when the reply
     * is null or does not start with 4.
     */
    public RFSearchResult searchCard2(final byte slotNo) throws SDKException {
        if(INfcCard.getInstance().isSupportedNative()) {
            RFSearchResultInfo rFSearchResultInfo = INfcCard.getInstance().searchCard(slotNo);
            RFSearchResult rfSearchResult = new RFSearchResult();
            if(null != rFSearchResultInfo){
                rfSearchResult.setSNR(rFSearchResultInfo.getSerialNumber());
                rfSearchResult.setATQA(rFSearchResultInfo.getATQA());
                rfSearchResult.setInfo(rFSearchResultInfo.getInfo());
                rfSearchResult.setCaryType(rFSearchResultInfo.getCardType());
                rfSearchResult.setCode((byte)0);
            }else{
                rfSearchResult.setCode((byte)-1);
            }
            return rfSearchResult;
        }else {
            final byte[] header = new byte[]{0x2E, 0x04};

            CommandResponse cmdResp = TransferManager.getInstance().transceive(header, null, 1000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(cmdResp.getRespCode())) {

                byte[] data = cmdResp.getData();

                int offset = 0;

                // Reply layout is a marker byte that must equal 4, then the card type byte, then
                // the serial number, ATQA and info buffers, each read with getLLVARBuffer.
                if (data != null && data[offset++] == 4) {

                    RFSearchResult ret = new RFSearchResult();

                    // control area
                    byte carType = data[offset++];
                    ret.setCaryType(carType);

                    // serial number
                    ParsedBuffer sntBuffer = this.getLLVARBuffer(data, offset);
                    ret.setSNR(sntBuffer.data);
                    offset = sntBuffer.nextOffset;

                    // A reply that ends after the serial number is still accepted; ATQA and info
                    // are simply left unset on the returned result.
                    if (offset >= data.length) {
                        return ret;
                    }

                    // atqa
                    ParsedBuffer atqaBuffer = this.getLLVARBuffer(data, offset);
                    ret.setATQA(atqaBuffer.data);
                    offset = atqaBuffer.nextOffset;

                    if (offset >= data.length) {
                        return ret;
                    }

                    // info
                    ParsedBuffer infoBuffer = this.getLLVARBuffer(data, offset);
                    ret.setInfo(infoBuffer.data);

                    return ret;
                }


            } else {
                throw new SDKException(cmdResp.getRespCode());
            }

            return null;

        }
    }


    /**
     * On the native path a null reply from INfcCard.communicate leaves both code and data unset on
     * the returned NfcCommInfo.
     */
    public NfcCommInfo communicate2(final byte slotNo, final byte[] data) throws SDKException {
        if(INfcCard.getInstance().isSupportedNative()) {
            byte[] bytes = INfcCard.getInstance().communicate(slotNo, data);
            NfcCommInfo nfcCommInfo = new NfcCommInfo();
            if(null != bytes)
            {
                nfcCommInfo.setCode((byte)0);
                nfcCommInfo.setData(bytes);
            }
            return nfcCommInfo;

        }else {
            final byte[] header = new byte[]{0x2E, 0x02};
            int bufferOffset = 0;
            int dataLen = data == null ? 0 : data.length;

            // Sized for the slot byte, two more bytes and the payload; with null data the buffer
            // is 3 bytes and appendLLVARBuffer is given null.
            byte[] reqData = new byte[3 + dataLen];
            reqData[bufferOffset++] = slotNo;
            appendLLVARBuffer(reqData, bufferOffset, data);

            // Passes 5000 to transceive where the other framed commands pass 2000 or 1000.
            CommandResponse cmdResp = TransferManager.getInstance().transceive(header, reqData, 5000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(cmdResp.getRespCode())) {

                final NfcCommInfo ret = new NfcCommInfo();

                // The first reply byte is the card-level status. The remaining bytes are parsed
                // from offset 1 only when that status is 0, so on failure the code is set but data
                // stays unset. An empty reply returns an NfcCommInfo with nothing set.
                if (cmdResp.getData() != null && cmdResp.getData().length > 0) {
                    ret.setCode(cmdResp.getData()[0]);
                    if (ret.getCode() == 0) {

                        ParsedBuffer parsedBuffer = this.getLLVARBuffer(cmdResp.getData(), 1);

                        ret.setData(parsedBuffer.data);
                    }
                }

                return ret;

            } else {
                throw new SDKException(cmdResp.getRespCode());
            }
        }

    }

    /**
     * Same reply rule as initCard: true only when the first reply byte is 0. A null or empty reply
     * gives false.
     */
    public boolean powerOff2(final byte slotNo) throws SDKException {
        if(INfcCard.getInstance().isSupportedNative()) {
            return INfcCard.getInstance().powerOff(slotNo);
        }else {
            final byte[] header = new byte[]{0x2E, 0x03};
            int bufferOffset = 0;
            byte[] reqData = new byte[1];
            reqData[bufferOffset++] = slotNo;

            CommandResponse cmdResp = TransferManager.getInstance().transceive(header, reqData, 2000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(cmdResp.getRespCode())) {

                boolean ret = false;
                if (cmdResp.getData() != null && cmdResp.getData().length > 0 && cmdResp.getData()[0] == 0) {
                    ret = true;
                }

                return ret;
            } else {
                throw new SDKException(cmdResp.getRespCode());
            }
        }
    }


    /**
     * Same framing and reply rule as powerOff2, using operation byte 0x05.
     */
    public boolean isCardExist2(final byte slotNo) throws SDKException {
        if(INfcCard.getInstance().isSupportedNative()) {
            return INfcCard.getInstance().isCardExist(slotNo);
        }else {
            final byte[] header = new byte[]{0x2E, 0x05};
            int bufferOffset = 0;
            byte[] reqData = new byte[1];
            reqData[bufferOffset++] = slotNo;

            CommandResponse cmdResp = TransferManager.getInstance().transceive(header, reqData, 2000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(cmdResp.getRespCode())) {

                // 0：卡在位

                boolean ret = false;
                if (cmdResp.getData() != null && cmdResp.getData().length > 0 && cmdResp.getData()[0] == 0) {
                    ret = true;
                }

                return ret;
            } else {
                throw new SDKException(cmdResp.getRespCode());
            }
        }
    }

    public byte[] readMemory(byte address) throws SDKException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so a negative address
        // byte such as (byte) 0x90 is still written as 0x90.
        byteArrayOutputStream.write(0x30);
        byteArrayOutputStream.write(address);

        // Card-level commands are always sent to slot 1, whatever slot initCard or searchCard2
        // used. A non-zero card status yields null rather than an exception.
        NfcCommInfo nfcCommInfo = communicate2((byte) 1, byteArrayOutputStream.toByteArray());
        byte[] readBuffer = null;
        if(nfcCommInfo.getCode() == 0){
            readBuffer = nfcCommInfo.getData();
        }

        return readBuffer;
    }

    public byte[] readBlockRange(byte addressStart, byte addressEnd) throws SDKException {
        // Addresses are compared as unsigned values, so 0x80 and above count as high addresses.
        if((addressEnd & 0xFF) < (addressStart & 0xFF)){
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // The payload is 3 bytes: the opcode, then the start address, then the end address. For
        // example, addresses 4 and 7 give {0x3A, 0x04, 0x07}.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(0x3A);
        byteArrayOutputStream.write(addressStart);
        byteArrayOutputStream.write(addressEnd);

        NfcCommInfo nfcCommInfo = communicate2((byte) 1, byteArrayOutputStream.toByteArray());
        byte[] readBuffer = null;
        if(nfcCommInfo.getCode() == 0){
            readBuffer = nfcCommInfo.getData();
        }

        return readBuffer;
    }

    /**
     * The value must be exactly 4 bytes, so the payload is always 6 bytes: the opcode, the address
     * and the value.
     */
    public boolean writeValue(byte address, byte[] param) throws SDKException {
        if(param == null || param.length != 4){
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(0xA2);
        byteArrayOutputStream.write(address);
        try {
            byteArrayOutputStream.write(param);
        } catch (IOException e) {
            e.printStackTrace();
        }

        NfcCommInfo nfcCommInfo = communicate2((byte) 1, byteArrayOutputStream.toByteArray());
        // Success means the card-level code is 0. A transport-level failure surfaces as
        // SDKException from communicate2 instead of false.
        if(nfcCommInfo.getCode() == 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * The block must be exactly 16 bytes, giving an 18-byte payload. Any other length is rejected
     * before anything is sent.
     */
    public boolean writeBlock(byte address, byte[] param) throws SDKException {
        if(param == null || param.length != 16){
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(0xA0);
        byteArrayOutputStream.write(address);
        try {
            byteArrayOutputStream.write(param);
        } catch (IOException e) {
            e.printStackTrace();
        }

        NfcCommInfo nfcCommInfo = communicate2((byte) 1, byteArrayOutputStream.toByteArray());
        if(nfcCommInfo.getCode() == 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Same shape as readMemory, with opcode 0x39: one address byte, and null unless the card
     * status is 0.
     */
    public byte[] readValue(byte address) throws SDKException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(0x39);
        byteArrayOutputStream.write(address);

        NfcCommInfo nfcCommInfo = communicate2((byte) 1, byteArrayOutputStream.toByteArray());
        byte[] readBuffer = null;
        if(nfcCommInfo.getCode() == 0){
            readBuffer = nfcCommInfo.getData();
        }

        return readBuffer;
    }

    /**
     * Same request and reply handling as readMemory, using opcode 0xA5.
     */
    public byte[] readSector(byte address) throws SDKException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(0xA5);
        byteArrayOutputStream.write(address);

        NfcCommInfo nfcCommInfo = communicate2((byte) 1, byteArrayOutputStream.toByteArray());
        byte[] readBuffer = null;
        if(nfcCommInfo.getCode() == 0){
            readBuffer = nfcCommInfo.getData();
        }

        return readBuffer;
    }

    /**
     * Unlike the other writers, param has no length check; it is sent as is after the single
     * opcode byte.
     */
    public boolean writeRaw(byte[] param) throws SDKException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(0x1B);
        try {
            byteArrayOutputStream.write(param);
        } catch (IOException e) {
            e.printStackTrace();
        }

        NfcCommInfo nfcCommInfo = communicate2((byte) 1, byteArrayOutputStream.toByteArray());
        if(nfcCommInfo.getCode() == 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Same request and reply handling as readMemory, using opcode 0x3C and a page number in place
     * of an address.
     */
    public byte[] readPageData(byte page) throws SDKException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(0x3C);
        byteArrayOutputStream.write(page);

        NfcCommInfo nfcCommInfo = communicate2((byte) 1, byteArrayOutputStream.toByteArray());
        byte[] readBuffer = null;
        if(nfcCommInfo.getCode() == 0){
            readBuffer = nfcCommInfo.getData();
        }

        return readBuffer;
    }

    public byte[] readKeySlot(byte keySlot) throws SDKException {
        // The signed comparison accepts only 0, 1 or 2; bytes of 0x80 and above are negative and
        // therefore rejected.
        if(keySlot > 2 || keySlot < 0){
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(0x3E);
        byteArrayOutputStream.write(keySlot);

        NfcCommInfo nfcCommInfo = communicate2((byte) 1, byteArrayOutputStream.toByteArray());
        byte[] readBuffer = null;
        if(nfcCommInfo.getCode() == 0){
            readBuffer = nfcCommInfo.getData();
        }

        return readBuffer;
    }

    /**
     * Requires a 16-byte key and a 4-byte serial number, giving a 21-byte payload: the opcode,
     * then the key, then the serial. Returns the card's reply data, or null when the card status
     * is not 0.
     */
    public byte[] authenticate(byte[] keyValue, byte[] cardSerialNumber) throws SDKException {
        if(keyValue == null || keyValue.length != 16 || cardSerialNumber == null || cardSerialNumber.length != 4){
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(0x4B);
        try {
            byteArrayOutputStream.write(keyValue);
            byteArrayOutputStream.write(cardSerialNumber);
        } catch (IOException e) {
            e.printStackTrace();
        }

        NfcCommInfo nfcCommInfo = communicate2((byte) 1, byteArrayOutputStream.toByteArray());
        byte[] readAuthenticateCode = null;
        if(nfcCommInfo.getCode() == 0){
            readAuthenticateCode = nfcCommInfo.getData();
        }

        return readAuthenticateCode;
    }

    /**
     * Sends the slot byte and then the LLVAR-wrapped data through translate with CMD_COMMUNICATE.
     * It has no native branch, and unlike communicate2 it throws when the response code is not a
     * success.
     */
    public byte[] transmit(final byte slot, final byte[] data) throws SDKException {

        final ByteArrayOutputStream inputBuffer = new ByteArrayOutputStream();

        inputBuffer.write(slot);

        appendLLVARBuffer(inputBuffer, data);


        final ResponseBuffer cmdResp = this.translate(CMD_COMMUNICATE, inputBuffer.toByteArray());
        this.throwErrIfRespCodeNotSuccess(cmdResp);

        return this.fetchAsByteArray(cmdResp, (short) -1024);
    }

    public RFSearchResultInfo queryCardStatus(byte slotNo, byte cardType, boolean isActiveIssue) throws SDKException {

        // The flag is sent as a full byte: true becomes 0x00 and false becomes 0xFF.
        int tempIsActiveIssue = isActiveIssue ? 0x00 : 0xFF;


        final ResponseBuffer cmdResp = this.translate(CMD_GET_RF_CARD_STATUS, new byte[]{slotNo, cardType, (byte) tempIsActiveIssue});

        // The fields are taken from the same cmdResp with successive fetch calls, in this order:
        // status, card type, serial number, ATQA and info. No response-code check is made first.
        byte cardSts = this.fetchAsByte(cmdResp);

        RFSearchResultInfo rfSearchResultInfo = new RFSearchResultInfo();

        rfSearchResultInfo.setCardStatus(cardSts);
        rfSearchResultInfo.setCardType(fetchAsByte(cmdResp));
        rfSearchResultInfo.setSerialNumber(fetchAsByteArray(cmdResp, (short) -16));
        rfSearchResultInfo.setATQA(fetchAsByteArray(cmdResp, (short) -1024));
        rfSearchResultInfo.setInfo(fetchAsByteArray(cmdResp, (short) -1024));

        Log.i("CardReader:" + rfSearchResultInfo.getCardType());
        // for these card types on slot 0 the info field holds TLV details
        if (slotNo == 0 && (rfSearchResultInfo.getCardType() == 0x14 || rfSearchResultInfo.getCardType() == 0x24
                || rfSearchResultInfo.getCardType() == 0x44 || rfSearchResultInfo.getCardType() == (byte) 0x84)) {
            Map<String, String> result = TlvUtil.tlvToMap(rfSearchResultInfo.getInfo());
            String cardTypeValue = result.get("DF01");
            String cardMode = result.get("DF02");
            String deviceId = result.get("DF03");
            String cplcInfo = result.get("DF04");
            String caldAid = result.get("DF05");
            String uidInfo = result.get("DF06");
            Log.d("CardReader", "cardType=" + cardTypeValue);
            Log.d("CardReader", "cardInfo=" + StringUtil.byte2HexStr(rfSearchResultInfo.getInfo()));
            // TextUtils.isEmpty treats both a missing tag and an empty value as absent, which
            // leaves the detailed card type unset. Otherwise the DF01 string is turned into bytes
            // by str2Bcd and then into an int by bytesToInt.
            if (!TextUtils.isEmpty(cardTypeValue)) {
                byte[] out = BytesUtil.str2Bcd(cardTypeValue);
                Log.d("CardReader", StringUtil.byte2HexStr(out));
                rfSearchResultInfo.setCardTypeDetail(bytesToInt(out));
            }
            rfSearchResultInfo.setCardMode(cardMode);
            rfSearchResultInfo.setUid(deviceId);
            // The info field is replaced: the TLV blob becomes the bytes of the hex string in
            // DF06, while DF03 is stored as the uid.
            rfSearchResultInfo.setInfo(StringUtil.hexStr2Bytes(uidInfo));
        }
        // Runs when bit 3 (0x08) of the card type is set.
        if ((rfSearchResultInfo.getCardType() & 0x08) != 0) {
            // None of 0x14, 0x24, 0x44 or 0x84 has bit 0x08 set, so this block and the one above
            // never both run for the same card. For example, 0x14 is 0001 0100.
            Map<String, String> result = TlvUtil.tlvToMap(rfSearchResultInfo.getInfo());

            String terminalNumber = result.get("DF13");
            String reEncryptUseAmt = result.get("DF1B");
            String csn = result.get("DF1C");

            // Info is replaced by the bytes of the DF1C hex string.
            rfSearchResultInfo.setInfo(StringUtil.hexStr2Bytes(csn));
        }

        return rfSearchResultInfo;
    }

    public byte[] readCardApdu() throws SDKException {
        // Sends header 0x9F 0x02 with no payload. The reply is checked twice: first the transport
        // response code, then the TLV status carried in tag DF35.
        final ResponseBuffer cmdResp = this.translate(new byte[]{(byte) 0x9F, 0x02}, null);
        this.throwErrIfRespCodeNotSuccess(cmdResp);
        byte[] rspApdu = this.fetchAsByteArray(cmdResp, (short) -8192);
        Log.i("data:" + StringUtil.byte2HexStr(rspApdu));
        Map<String, String> result = TlvUtil.tlvToMap(rspApdu);
        String cdoe = result.get("DF35");
        Log.i("cdoe:" + cdoe);
        throwErrIfTLVRespCodeNotSuccess(cdoe);

        // The APDU is the hex string in tag DF08. The method returns null when that tag is missing
        // or empty.
        String apdu = result.get("DF08");
        byte[] ret = null;
        if (!TextUtils.isEmpty(apdu)) {
            Log.i("apdu:" + apdu);
            ret = StringUtil.hexStringToByte(apdu);
        }
        return ret;
    }


    /**
     * Reads the first four bytes little-endian, with bytes[0] as the lowest byte; for example
     * {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513. The input needs at least four bytes, and any
     * bytes after index 3 are ignored.
     */
    private static int bytesToInt(byte[] bytes) {
        return (bytes[3] & 0xff) << 24 | (bytes[2] & 0xff) << 16 | + (bytes[1] & 0xff) << 8 | (bytes[0] & 0xff) << 0;
    }

}
