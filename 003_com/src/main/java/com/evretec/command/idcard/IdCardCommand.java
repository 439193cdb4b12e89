/*
 * Wraps the card reader's E1 commands, plus one D1 command, behind a lazily created singleton.
 * Each command method builds a two-byte command code and an optional payload and sends it through
 * Transfer with a millisecond timeout. It then either returns the reply data or throws
 * SDKException carrying the non-OK response code. Write commands frame their payload as a block
 * byte, an optional seconds byte, two length bytes from LengthUtil and the bytes. The card-reading
 * calls pass the card record to parseIdCard, which can run the native photo decoder through a file
 * on external storage and then slices UTF-16LE text fields at fixed offsets into an IDCardInfo.
 */
package com.evretec.command.idcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.ivsign.android.IDCReader.IDCReaderSDK;
import com.evretec.command.Transfer;
import com.evretec.command.icc.IDCardInfo;
import com.evretec.command.BaseCommand;
import com.evretec.command.TransferResponse;
import com.evretec.exception.SDKException;
import com.evretec.utils.ByteUtil;
import com.welbera.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class IdCardCommand extends BaseCommand {

    /**
     * Private so instances come only from getInstance.
     */
    private IdCardCommand() {
    }

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static IdCardCommand instance = null;

    public static IdCardCommand getInstance() {
        if (instance == null)
            instance = new IdCardCommand();
        return instance;
    }

    /**
     * Milliseconds, passed straight to translate by readBlock and writeDataResult; the other
     * methods use their own literal timeouts or multiply a seconds argument by 1000.
     */
    protected final int defaultTimeout = 2000;

    /**
     * Sends a single step byte with command E1 01 and returns the reply data as received, with no
     * length parsing; timeout is in seconds, so 3 becomes a 3000 ms wait.
     */
    public byte[] transferRaw(byte step, int timeout) throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x01};
        byte[] data = {step};

        // Transfer takes the wait in milliseconds; the final argument is 0 in every call in this
        // class.
        TransferResponse response = Transfer.getInstance().translate(cmd, data, timeout * 1000, 0);

        // Only the first entry of TERMINAL_CMD_RSP_CODE_OK counts as success; the same check
        // recurs in every command method below, and any other code becomes the exception's code.
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            return response.getData();
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Asks for one block with command E1 03 and a fixed 5 s wait, returning the data field of
     * getLLVARBuffer applied at offset 0; readBlock sends the same command but returns the reply
     * unparsed.
     */
    public byte[] queryBlock(byte block) throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x03};
        byte[] data = {block};

        TransferResponse response = Transfer.getInstance().translate(cmd, data, 5 * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {

            return getLLVARBuffer(response.getData(), 0).data;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Sends one switch byte with E1 04; returns true on an OK code and otherwise throws, so it
     * never returns false.
     */
    public boolean setSwitch(byte sw) throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x04};
        byte[] data = {sw};

        TransferResponse response = Transfer.getInstance().translate(cmd, data, 5 * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {

            return true;
        } else {

            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Frames the payload as block byte, two length bytes from LengthUtil.len2LLVAR, then the
     * bytes, and sends it as E1 05 with a 5 s wait. For a 10-byte array the frame is 13 bytes; for
     * null it is 3 bytes with both length bytes zero.
     */
    public byte[] writeData(byte writeBlock, byte[] writeData) throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x05};

        // One block byte plus two length bytes, before any payload.
        int temp = 3;

        if (writeData != null)
            temp += writeData.length;

        byte[] data = new byte[temp];
        int count = 0;
        data[count++] = writeBlock;

        if (writeData != null) {
            // Only the first two bytes of the encoding are used, matching the two slots reserved
            // in temp.
            byte[] llvar = LengthUtil.len2LLVAR(writeData.length);
            data[count++] = llvar[0];
            data[count++] = llvar[1];
            System.arraycopy(writeData, 0, data, count, writeData.length);
        } else {
            data[count++] = 0x00;
            data[count++] = 0x00;
        }

        TransferResponse response = Transfer.getInstance().translate(cmd, data, 5 * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {

            return getLLVARBuffer(response.getData(), 0).data;
        } else {

            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Same framing as writeData with a seconds byte after the block byte, so the frame is 4 bytes
     * plus payload; that byte is also the wait, e.g. 8 gives 8000 ms.
     */
    public byte[] writeDataWithTimeout(byte writeBlock, byte seconds, byte[] writeData) throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x07};

        int temp = 4;

        if (writeData != null)
            temp += writeData.length;

        byte[] data = new byte[temp];
        int count = 0;
        data[count++] = writeBlock;
        data[count++] = seconds;

        if (writeData != null) {
            byte[] llvar = LengthUtil.len2LLVAR(writeData.length);
            data[count++] = llvar[0];
            data[count++] = llvar[1];
            System.arraycopy(writeData, 0, data, count, writeData.length);
        } else {
            data[count++] = 0x00;
            data[count++] = 0x00;
        }

        TransferResponse response = Transfer.getInstance().translate(cmd, data, seconds * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {

            return getLLVARBuffer(response.getData(), 0).data;
        } else {

            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Sends E1 03 like queryBlock, but with the 2000 ms default timeout and the reply data
     * returned as is.
     */
    public byte[] readBlock(byte block) throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x03};
        byte[] data = {block};

        TransferResponse response = Transfer.getInstance().translate(cmd, data, defaultTimeout, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            return response.getData();
        } else {

            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Sends the same frame as writeData with the 2000 ms default timeout, then turns the reply's
     * first byte into a new TransferResponse instead of throwing on a device-level failure.
     */
    public TransferResponse writeDataResult(byte writeBlock, byte[] writeData) throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x05};

        int temp = 3;

        if (writeData != null)
            temp += writeData.length;

        byte[] data = new byte[temp];
        int count = 0;
        data[count++] = writeBlock;

        if (writeData != null) {
            byte[] llvar = LengthUtil.len2LLVAR(writeData.length);
            data[count++] = llvar[0];
            data[count++] = llvar[1];
            System.arraycopy(writeData, 0, data, count, writeData.length);
        } else {
            data[count++] = 0x00;
            data[count++] = 0x00;
        }

        TransferResponse response = Transfer.getInstance().translate(cmd, data, defaultTimeout, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            // First byte of the payload is the device's own result code
            byte[] tempData = response.getData();
            TransferResponse tempResponse = new TransferResponse();
            // The byte becomes its signed decimal text, so 0x00 gives "0" and 0xFF gives "-1".
            tempResponse.setRspCode(tempData[0] + "");
            // Data is only attached on "0": a payload 00 AA BB CC DD yields data AA BB CC DD,
            // while a non-zero first byte returns just the code for the caller to inspect.
            if (tempResponse.getRspCode().equals("0")) {
                byte[] tempResponseData = new byte[tempData.length - 1];
                System.arraycopy(tempData, 1, tempResponseData, 0, tempResponseData.length);
                tempResponse.setData(tempResponseData);
            }
            return tempResponse;
        } else {

            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Command E1 08; the reply goes through getLLVARBuffer at offset 0 and its data is returned.
     */
    public byte[] readSector(byte timeout) throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x08};
        byte[] data = {timeout};

        // The byte is the scan timeout in seconds, sent to the reader and used for the wait.
        TransferResponse response = Transfer.getInstance().translate(cmd, data, timeout * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {

            return getLLVARBuffer(response.getData(), 0).data;
        } else {

            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Command E1 06 with the timeout narrowed to one byte for the reader, while the local wait
     * uses the full int in seconds times 1000; the photo is always decoded because needPhoto is
     * passed as true.
     */
    public IDCardInfo readPhoto(int timeout) throws SDKException, IOException {
        byte[] cmd = {(byte) 0xE1, 0x06};
        byte[] data = {(byte) timeout};

        TransferResponse response = Transfer.getInstance().translate(cmd, data, timeout * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {

            // Reply is a 2-byte length prefix plus the card record that readIdCard parses.
            return parseIdCard(getLLVARBuffer(response.getData(), 0).data, false, true);
        } else {

            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Command E1 09 with no payload; a first reply byte of 0x00 means present, any other value
     * absent, and a null payload raises COMMUNICATE_ERR_RESULT_NULL.
     */
    public boolean isCardPresent() throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x09};
        TransferResponse response = Transfer.getInstance().translate(cmd, null, 5 * 1000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            if (response.getData() == null) {
                throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
            }
            return response.getData()[0] == 0x00 ? true : false;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Turns a card record into IDCardInfo. The record needs at least 260 bytes, since 256 text
     * bytes are copied from offset 4. With needPhoto it may hold at most 1285 bytes, since it must
     * fit after the 10-byte header in the 1295-byte decoder buffer; outside those sizes arraycopy
     * throws.
     */
    private IDCardInfo parseIdCard(byte[] data, boolean unusedFlag, boolean needPhoto) throws SDKException {

        IDCardInfo personInfo = new IDCardInfo();


        // Input that ByteUtil.isNullOrZero flags is rejected before any copying.
        if (ByteUtil.isNullOrZero(data)) {
            throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL);
        }

        // Text fields start after a 4-byte header
        byte[] baseInfo = new byte[256];
        // Offsets used below index into baseInfo, so each equals the record offset minus 4.
        System.arraycopy(data, 4, baseInfo, 0, baseInfo.length);

        if (needPhoto) {

            // Prepend the frame header expected by the photo decoder
            byte[] idCardData = new byte[1295];
            // The ten header bytes fill indexes 0 to 9 and the record follows from index 10.
            System.arraycopy(StringUtil.hexStr2Bytes("AAAAAA96690508000090"), 0, idCardData, 0, 10);
            System.arraycopy(data, 0, idCardData, 10, data.length);


            Log.i("", "idCardData.length : " + idCardData.length);

            Log.i("", "idCardData : " + StringUtil.byte2HexStr(idCardData));

            try {
                // Init must return 0 before unpack is called; any other status ends decoding.
                int status = IDCReaderSDK.Init();

                if (status != 0) {
                    Log.i("", "2照片解码异常");
                    throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_DECODE);
                }

                // unpack works on a larger buffer: the 1295 framed bytes are copied to its start
                // and the remaining 89 bytes stay zero.
                byte[] cardMsg = new byte[1384];

                byte[] Photo_Flag = {5, 0, 1, 0, 91, 3, 51, 1, 90, -77, 0x1E, 0};

                for (int i = 0; i < idCardData.length; i++) {

                    cardMsg[i] = idCardData[i];
                }
                // A status of 1 means the decoder produced the photo file read below; any other
                // value is treated as a decode error.
                status = IDCReaderSDK.unpack(cardMsg, Photo_Flag);

                if (status != 1) {
                    Log.i("", "1照片解码异常");
                    throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_DECODE);
                } else {
                    Log.i("", "读卡成功");

                    try {

                        // The decoder writes the photo to this file
                        String photo_path = Environment.getExternalStorageDirectory() + "/wltlib/zp.bmp";


                        FileInputStream fis = new FileInputStream(photo_path);
                        Bitmap bm = BitmapFactory.decodeStream(fis);
                        fis.close();

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        // The bitmap is re-encoded as PNG so the stored photo is a byte array
                        // independent of the file, then recycled to free its pixels.
                        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

                        bm.recycle();

                        byte[] fileData = baos.toByteArray();

                        baos.close();

                        personInfo.setPhoto(fileData);

                        // The bitmap file is deleted once its bytes are taken, so it does not
                        // remain on external storage.
                        File file = new File(photo_path);

                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }


                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_DECODE_FILE_NOT_FOUND);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR);
                    }

                }

            } catch (Exception e) {
                // Every exception from the decoding block, including the SDKExceptions thrown
                // above, lands here and is rethrown as a new SDKException built from its message,
                // so callers see that message rather than the specific code.
                Log.i("", "3照片解码异常");
                throw new SDKException(e.getMessage());
            }
        }

        try {
            // Each field is a UTF-16LE slice of baseInfo at two bytes per character; the name
            // takes 30 bytes, 15 characters, trimmed of padding.
            personInfo.setName(new String(baseInfo, 0, 30, "UTF-16LE").trim());
            // One character; "1" maps to 男 (male) and anything else to 女 (female).
            String gender = new String(baseInfo, 30, 2, "UTF-16LE");

            if (gender.equals("1"))
                gender = "男";
            else
                gender = "女";
            personInfo.setGender(gender);

            // Two characters parsed as a number, e.g. "01" gives 1 and then 汉; text that does not
            // parse leaves the nation empty.
            String nation = new String(baseInfo, 32, 4, "UTF-16LE");

            try {
                nation = nationFromCode(Integer.parseInt(nation.toString()));
            } catch (Exception ne) {
                nation = "";
            }

            personInfo.setNation(nation);
            // Birthday is 8 characters at 36, address 35 at 52, card number 18 at 122, issuing
            // institution 15 at 158, validity start and end 8 each at 188 and 204, so 220 of the
            // 256 bytes are read.
            personInfo.setBirthday(new String(baseInfo, 36, 16, "UTF-16LE").trim());
            personInfo.setAddress(new String(baseInfo, 52, 70, "UTF-16LE").trim());
            personInfo.setCardNum(new String(baseInfo, 122, 36, "UTF-16LE").trim());
            personInfo.setRegistInstitution(new String(baseInfo, 158, 30, "UTF-16LE").trim());
            personInfo.setValidStartDate(new String(baseInfo, 188, 16, "UTF-16LE").trim());
            personInfo.setValidEndDate(new String(baseInfo, 204, 16, "UTF-16LE").trim());

            return personInfo;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Java requires UTF-16LE support, so this null return is not reached with the charset
            // used here.
            return null;
        }
    }

    /**
     * Maps nation codes 1 to 56, 97 and 98 to Chinese ethnic group names; any other code,
     * including 0, yields an empty string, which parseIdCard stores as is.
     */
    private String nationFromCode(int code) {
        String result = "";

        switch (code) {
            case 1:
                result = "汉";
                break;
            case 2:
                result = "蒙古";
                break;
            case 3:
                result = "回";
                break;
            case 4:
                result = "藏";
                break;
            case 5:
                result = "维吾尔";
                break;
            case 6:
                result = "苗";
                break;
            case 7:
                result = "彝";
                break;
            case 8:
                result = "壮";
                break;
            case 9:
                result = "布依";
                break;
            case 10:
                result = "朝鲜";
                break;
            case 11:
                result = "满";
                break;
            case 12:
                result = "侗";
                break;
            case 13:
                result = "瑶";
                break;
            case 14:
                result = "白";
                break;
            case 15:
                result = "土家";
                break;
            case 16:
                result = "哈尼";
                break;
            case 17:
                result = "哈萨克";
                break;
            case 18:
                result = "傣";
                break;
            case 19:
                result = "黎";
                break;
            case 20:
                result = "傈僳";
                break;
            case 21:
                result = "佤";
                break;
            case 22:
                result = "畲";
                break;
            case 23:
                result = "高山";
                break;
            case 24:
                result = "拉祜";
                break;
            case 25:
                result = "水";
                break;
            case 26:
                result = "东乡";
                break;
            case 27:
                result = "纳西";
                break;
            case 28:
                result = "景颇";
                break;
            case 29:
                result = "柯尔克孜";
                break;
            case 30:
                result = "土";
                break;
            case 31:
                result = "达斡尔";
                break;
            case 32:
                result = "仫佬";
                break;
            case 33:
                result = "羌";
                break;
            case 34:
                result = "布朗";
                break;
            case 35:
                result = "撒拉";
                break;
            case 36:
                result = "毛南";
                break;
            case 37:
                result = "仡佬";
                break;
            case 38:
                result = "锡伯";
                break;
            case 39:
                result = "阿昌";
                break;
            case 40:
                result = "普米";
                break;
            case 41:
                result = "塔吉克";
                break;
            case 42:
                result = "怒";
                break;
            case 43:
                result = "乌孜别克";
                break;
            case 44:
                result = "俄罗斯";
                break;
            case 45:
                result = "鄂温克";
                break;
            case 46:
                result = "德昂";
                break;
            case 47:
                result = "保安";
                break;
            case 48:
                result = "裕固";
                break;
            case 49:
                result = "京";
                break;
            case 50:
                result = "塔塔尔";
                break;
            case 51:
                result = "独龙";
                break;
            case 52:
                result = "鄂伦春";
                break;
            case 53:
                result = "赫哲";
                break;
            case 54:
                result = "门巴";
                break;
            case 55:
                result = "珞巴";
                break;
            case 56:
                result = "基诺";
                break;
            // 97 and 98 lie outside the numbered sequence and map to the labels for "other" and
            // for Chinese citizens of foreign origin.
            case 97:
                result = "其他";
                break;
            case 98:
                result = "外国血统中国籍人士";
                break;
        }

        return result;
    }

    /**
     * Command E1 0A with a 5 s wait; returns the first reply byte, or -1 when the reply carries no
     * data.
     */
    public byte getStatus() throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x0A};

        TransferResponse response = Transfer.getInstance().translate(cmd, null, 5 * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {

            byte[] respData = response.getData();

            if (respData != null && respData.length > 0) {
                return respData[0];
            } else {

                return -1;
            }
        } else {

            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Command E1 0B with a 5 s wait. The reply is a status byte, two length bytes, then the
     * record; a status of 0x00 with a positive length parses exactly 1285 bytes from offset 3, so
     * shorter replies return null.
     */
    public IDCardInfo readIdCard() throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x0B};

        TransferResponse response = Transfer.getInstance().translate(cmd, null, 5 * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {

            byte[] data = response.getData();

            // Fewer than three bytes cannot hold status and length, so null is returned rather
            // than an exception.
            if (data.length < 3) {
                return null;
            }

            if (data[0] != 0x00) {

                // Status 0x0F returns an IDCardInfo with only the read flag 1 set, so callers must check
                // the read flag before reading fields.
                if (data[0] == 0x0F) {
                    System.out.println("---0x0F= " + data[0]);
                    IDCardInfo personInfo = new IDCardInfo();
                    personInfo.setReadFlag(0x01);
                    return personInfo;
                }

                // Any other non-zero status is reported only through null.
                System.out.println("----result[0] = " + data[0]);
                return null;
            }

            // The decoded length is only checked for being positive; the copy size stays fixed at
            // 1285 whatever its value.
            int len = LengthUtil.llvar2Len(data[1], data[2]);

            System.out.println("len = " + len);

            if (len <= 0) {

                return null;
            }

            byte[] temp = new byte[1285];
            if (data.length - 3 < temp.length) {

                return null;
            }
            System.arraycopy(data, 3, temp, 0, temp.length);

            return parseIdCard(temp, false, true);
        } else {

            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Command E1 0C; returns the length prefix and payload without parsing.
     */
    public byte[] readIdCardBytes() throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x0C};

        TransferResponse response = Transfer.getInstance().translate(cmd, null, 5 * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {

            byte[] result = response.getData();

            if (result.length < 3) {
                return null;
            }

            if (result[0] != 0x00) {

                System.out.println("result[0] = " + result[0]);

                return null;
            }

            int len = LengthUtil.llvar2Len(result[1], result[2]);

            System.out.println("len = " + len);

            if (len <= 0) {

                return null;
            }

            // Keeps offset 1 plus len + 2 bytes inside the reply, e.g. len 1285 needs a reply of
            // at least 1288 bytes.
            if (len > result.length - 3) {

                return null;
            }

            // Length prefix plus payload
            byte[] temp = new byte[len + 2];

            // Starting at 1 skips only the status byte, so the copy begins with the two length
            // bytes; for len 1285 the result is 1287 bytes.
            System.arraycopy(result, 1, temp, 0, temp.length);


            return temp;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Command E1 0D; true on OK, otherwise throws.
     */
    public boolean resetDevice() throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x0D};

        TransferResponse response = Transfer.getInstance().translate(cmd, null, 5 * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {

            return true;
        } else {

            throw new SDKException(response.getRspCode());
        }
    }


    /**
     * Same E1 0A command as getStatus but with a 2 s wait; an empty reply throws instead of giving
     * -1, and only a first byte of 0x00 returns true.
     */
    public boolean isReady() throws SDKException {

        byte[] cmd = {(byte) 0xE1, 0x0A};

        TransferResponse response = Transfer.getInstance().translate(cmd, null, 2 * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {

            byte[] result = response.getData();

            if (result == null || result.length <= 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL[0]);
            }

            if (result[0] == 0x00) {

                return true;
            } else {

                return false;
            }
        } else {

            throw new SDKException(response.getRspCode());
        }
    }


    /**
     * Command E1 0F with a 2 s wait; true only when the first reply byte is 0x00, and a missing or
     * empty payload throws.
     */
    public boolean checkDevice() throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x0F};

        TransferResponse response = Transfer.getInstance().translate(cmd, null, 2 * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {

            byte[] result = response.getData();

            if (result == null || result.length <= 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL[0]);
            }

            if (result[0] == 0x00) {

                return true;
            } else {

                return false;
            }
        } else {

            throw new SDKException(response.getRspCode());
        }
    }


    /**
     * Command E1 0E with the same reply handling as checkDevice.
     */
    public boolean selfTest() throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x0E};

        TransferResponse response = Transfer.getInstance().translate(cmd, null, 2 * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {

            byte[] result = response.getData();

            if (result == null || result.length <= 0) {
                throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL[0]);
            }

            if (result[0] == 0x00) {

                return true;
            } else {

                return false;
            }
        } else {

            throw new SDKException(response.getRspCode());
        }
    }


    /**
     * Same E1 0B request and 1285-byte parse as readIdCard but with a 2 s wait; any non-zero
     * status, 0x0F included, returns null instead of a flagged IDCardInfo.
     */
    public IDCardInfo readIdCardFast() throws SDKException {
        byte[] cmd = {(byte) 0xE1, 0x0B};

        TransferResponse response = Transfer.getInstance().translate(cmd, null, 2 * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {

            byte[] result = response.getData();

            if (result.length < 3) {
                return null;
            }

            if (result[0] != 0x00) {
                return null;
            }

            int len = LengthUtil.llvar2Len(result[1], result[2]);

            System.out.println("len = " + len);

            if (len <= 0) {
                return null;
            }

            byte[] temp = new byte[1285];
            if (result.length - 3 < temp.length) {
                return null;
            }
            System.arraycopy(result, 3, temp, 0, temp.length);

            return parseIdCard(temp, false, true);
        } else {
            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * The only command here from the D1 group; sends one mode byte and returns true or throws.
     */
    public boolean setMode(byte mode) throws SDKException {

        byte[] cmd = {(byte) 0xD1, 0x0B};

        byte[] data = {mode};

        TransferResponse response = Transfer.getInstance().translate(cmd, data, 5 * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {

            return true;
        } else {

            throw new SDKException(response.getRspCode());
        }
    }

    /**
     * Command E1 10 with the two parameter bytes in order; the reply passes through getLLVARBuffer
     * at offset 0 and its data is returned.
     */
    public byte[] readLlvarPair(byte param1, byte param2) throws SDKException {

        byte[] cmd = {(byte) 0xE1, 0x10};

        byte[] data = {param1, param2};

        TransferResponse response = Transfer.getInstance().translate(cmd, data, 5 * 1000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            return getLLVARBuffer(response.getData(), 0).data;
        } else {
            throw new SDKException(response.getRspCode());
        }
    }
}
