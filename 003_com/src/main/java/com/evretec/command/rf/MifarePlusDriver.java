/*
 * Wraps each Mifare Plus card operation as one terminal command. Every command method builds a
 * two-byte command beginning with 0x5F and an optional parameter buffer, sends it through the
 * shared Transfer singleton, and turns the reply into a byte or a MifarePlusCommInfo. A transport
 * response code other than the OK code is always thrown as an SDKException carrying that code. On
 * transport success, the first data byte is a card-level status. The methods that return
 * MifarePlusCommInfo parse the fields after it only when it is 0x00, and store it with setRespCode
 * either way.
 */
package com.evretec.command.rf;

import com.evretec.command.BaseCommand;
import com.evretec.command.Transfer;
import com.evretec.command.TransferResponse;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.rf.MifarePlusCommInfo;

/**
 * Mifare Plus驱动层命令类
 *
 */
public class MifarePlusDriver extends BaseCommand {
    private final String driverTag = "CmdMifarePlusDriver";

    /**
     * Single shared driver, created lazily by getInstance; the private constructor leaves
     * getInstance as the only way to obtain one.
     */
    private static MifarePlusDriver instance = null;

    private MifarePlusDriver() {

    }

    /**
     * The second null check inside the class lock stops a caller that waited on the lock from
     * building another driver after the first caller already created one.
     */
    public static MifarePlusDriver getInstance() {
        if (instance == null) {
            synchronized (MifarePlusDriver.class) {
                if (instance == null) {
                    instance = new MifarePlusDriver();
                }
            }
        }

        return instance;
    }


    /**
     * 获取天线场的状态
     *
     * @return 天线场状态, 指令返回的数据为空时返回-1
     * @throws SDKException
     */
    public byte getFieldStatus() throws SDKException {
        // 构造命令参数并发送命令
        byte[] cmd = new byte[]{0x5F, (byte) 0x01};
        // On success the reply's first byte is returned as the field status.
        TransferResponse response = Transfer.getInstance().translate(cmd, null, 2000, 0);

        // 判断指令是否成功执行并返回数据
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            byte[] rspData = response.getData();
            if (hasData(rspData)) {
                return rspData[0];
            }

            // A status byte of 0xFF is also -1 as a signed Java byte, so an empty reply and that
            // status look the same to the caller.
            return -1;
        }

        throw new SDKException(response.getRespCode());
    }


    /**
     * 获取卡片基本信息
     *
     * @return 卡片信息对象 {@link MifarePlusCommInfo}
     * @throws SDKException
     */
    public MifarePlusCommInfo getCardInfo() throws SDKException {
        // 构造命令参数并发送命令
        byte[] cmd = new byte[]{0x5F, (byte) 0x02};
        MifarePlusCommInfo mifarePlusCardInfo = new MifarePlusCommInfo();

        TransferResponse response = Transfer.getInstance().translate(cmd, null, 2000, 0);

        // 判断指令是否成功执行并返回数据
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {

            byte[] rspData = response.getData();
            // Fields are parsed only when the status byte is 0x00. SNR starts at offset 1, right
            // after the status. ATQA and SAK each start at the nextOffset of the field before
            // them, so they must be read in this order.
            if (hasData(rspData) && rspData[0] == (byte) 0x00) {

                // 获取SNR
                ParsedBuffer snrBuffer = getLLVARBuffer(rspData, 1);
                mifarePlusCardInfo.setSnr(snrBuffer.data);

                // 获取ATQA
                ParsedBuffer atqaBuffer = getLLVARBuffer(rspData, snrBuffer.nextOffset);
                mifarePlusCardInfo.setAtqa(atqaBuffer.data);

                // 获取SAK
                ParsedBuffer sakBuffer = getLLVARBuffer(rspData, atqaBuffer.nextOffset);
                mifarePlusCardInfo.setSak(sakBuffer.data);
            }

            // The status is stored even when parsing was skipped, so a caller can see a nonzero
            // card status with SNR, ATQA and SAK left unset.
            mifarePlusCardInfo.setRespCode(rspData[0]);
            return mifarePlusCardInfo;
        }

        throw new SDKException(response.getRespCode());
    }


    /**
     * 获取卡片的ATS信息
     *
     * @return 卡片的ATS.
     * @throws SDKException
     */
    public MifarePlusCommInfo getAtsInfo() throws SDKException {
        // 构造命令参数并发送命令
        byte[] cmd = new byte[]{0x5F, (byte) 0x03};
        MifarePlusCommInfo mifarePlusCardInfo = new MifarePlusCommInfo();

        TransferResponse response = Transfer.getInstance().translate(cmd, null, 2000, 0);

        // 判断指令是否成功执行并返回数据
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {

            byte[] rspData = response.getData();
            // ATS is a single length-prefixed field read from offset 1, after the status byte, and
            // only on status 0x00.
            if (hasData(rspData) && rspData[0] == (byte) 0x00) {

                // 获取ATS
                ParsedBuffer atsBuffer = getLLVARBuffer(rspData, 1);
                mifarePlusCardInfo.setAts(atsBuffer.data);
            }

            mifarePlusCardInfo.setRespCode(rspData[0]);
            return mifarePlusCardInfo;
        }

        throw new SDKException(response.getRespCode());
    }


    /**
     * 获取卡片的能力参数信息(PDC Capabilities, Security Level, KMF)
     *
     * @param selKMF
     * @param levelAfterReset
     * @param securityLevel
     * @param address
     * @param readerCapabilities
     * @param cardCapabilities
     * @return 返回卡片的能力信息
     * @throws SDKException
     */
    public MifarePlusCommInfo getCapabilities(byte selKMF, byte levelAfterReset, byte securityLevel,
                                              byte[] address,
                                              byte[] readerCapabilities, byte[] cardCapabilities,
                                              byte[] authUID) throws SDKException {

        // 构造命令参数
        byte[] cmd = new byte[]{0x5F, (byte) 0x04};
        // The size is 3 single bytes, 2 address bytes and 2 header bytes for each of the three
        // length-prefixed fields (3+2+6=11), plus their payloads; a null array adds no payload.
        // Example: 4-byte reader and card capabilities with a null authUID give 11+4+4=19 bytes.
        byte[] data = new byte[11 + ((readerCapabilities == null) ? 0 : readerCapabilities.length) +
                ((cardCapabilities == null) ? 0 : cardCapabilities.length) +
                ((authUID == null) ? 0 : authUID.length)];
        data[0] = selKMF;
        data[1] = levelAfterReset;
        data[2] = securityLevel;
        // address is copied as a fixed-length field at offset 3. Each following append starts at
        // the offset the previous call returned, which keeps the three variable fields packed end
        // to end.
        int offset = appandFIXEDBuffer(data, 3, address);      // FIX[2] 必须

        offset = appendLLVARBuffer(data, offset, readerCapabilities);
        offset = appendLLVARBuffer(data, offset, cardCapabilities);
        appendLLVARBuffer(data, offset, authUID);

        MifarePlusCommInfo mifarePlusCardInfo = new MifarePlusCommInfo();

        TransferResponse response = Transfer.getInstance().translate(cmd, data, 2000, 0);

        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {

            byte[] rspData = response.getData();
            // The fields are chained like those in getCardInfo: PCD capabilities 1 from offset 1,
            // then capabilities 2 and KMF, each read from the previous field's nextOffset.
            if (hasData(rspData) && rspData[0] == (byte) 0x00) {

                // 获取PCD CAPABILITIES-1
                ParsedBuffer pcdCapabilitiesBuffer1 = getLLVARBuffer(rspData, 1);
                mifarePlusCardInfo.setPcdCaps1(pcdCapabilitiesBuffer1.data);

                // 获取PCD CAPABILITIES-2
                ParsedBuffer pcdCapabilitiesBuffer2 = getLLVARBuffer(rspData, pcdCapabilitiesBuffer1.nextOffset);
                mifarePlusCardInfo.setPcdCaps2(pcdCapabilitiesBuffer2.data);

                // 获取KMF
                ParsedBuffer kmfBuffer = getLLVARBuffer(rspData, pcdCapabilitiesBuffer2.nextOffset);
                mifarePlusCardInfo.setKmf(kmfBuffer.data);

            }

            mifarePlusCardInfo.setRespCode(rspData[0]);
            return mifarePlusCardInfo;
        }

        throw new SDKException(response.getRespCode());
    }


    /**
     * 执行MIFARE Plus卡片操作(MAD信息)
     *
     * @param madAid
     * @param keyAType
     * @param keyA
     * @return
     * @throws SDKException
     */
    public byte execute(byte madAid, byte[] keyA, byte[] keyAType) throws SDKException {
        // 构造命令参数并发送命令
        byte[] cmd = new byte[]{0x5F, (byte) 0x05};

        // One byte for madAid plus four more, plus the keyAType payload. keyAType must not be
        // null, because its length sizes the buffer.
        byte[] param = new byte[5 + keyAType.length];
        param[0] = madAid;
        // keyA goes in as a fixed-length field right after madAid, and keyAType follows as a
        // length-prefixed field at the offset that call returns.
        int offset = appandFIXEDBuffer(param, 1, keyA);
        appendLLVARBuffer(param, offset, keyAType);

        TransferResponse response = Transfer.getInstance().translate(cmd, param, 2000, 0);

        // 判断指令是否成功执行并返回数据
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {

            byte[] rspData = response.getData();
            if (hasData(rspData)) {
                // The card's status byte is handed back unparsed; meaning of values other than the
                // empty-reply -1 is left to the caller.
                return rspData[0];
            }

            return -1;    // 指令返回的数据为空
        }

        throw new SDKException(response.getRespCode());
    }


    /**
     * 设置Mifare Plus卡片的安全等级
     *
     * @param level
     * @return
     * @throws SDKException
     */
    public byte setLevel(byte level) throws SDKException {
        // 构造命令参数并发送命令
        byte[] cmd = new byte[]{0x5F, (byte) 0x06};

        // The only parameter is the requested security level byte, sent as given.
        byte[] param = new byte[1];
        param[0] = level;

        TransferResponse response = Transfer.getInstance().translate(cmd, param, 2000, 0);

        // 判断指令是否成功执行并返回数据
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {

            byte[] rspData = response.getData();
            if (hasData(rspData)) {
                return rspData[0];
            }

            return -1;    // 指令返回的数据为空
        }

        throw new SDKException(response.getRespCode());
    }


    /**
     * Mifare Plus读扇区命令
     *
     * @param readType
     * @param block
     * @param keyType
     * @param keyVer
     * @param keyData
     * @param macReq
     * @param macPara
     * @return 响应信息对象 {@link MifarePlusCommInfo}
     * @throws SDKException
     */
    public MifarePlusCommInfo readBlock(byte readType, byte block, byte keyType, byte keyVer, byte[] keyData,
                                        byte macReq, byte[] macPara) throws SDKException {
        // 构造命令参数并发送命令
        byte[] cmd = new byte[]{0x5F, (byte) 0x07};

        // Seven single bytes (readType, block, keyType, keyVer, two key bytes, macReq) come first,
        // and macPara follows as a length-prefixed field from offset 7. macPara must not be null,
        // because its length sizes the buffer, and the extra 2 bytes cover its header.
        byte[] param = new byte[9 + macPara.length];
        param[0] = readType;
        param[1] = block;
        param[2] = keyType;
        param[3] = keyVer;
        // Only the first two bytes of keyData are sent; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        param[4] = keyData[0];
        param[5] = keyData[1];
        param[6] = macReq;
        appendLLVARBuffer(param, 7, macPara);

        MifarePlusCommInfo mifarePlusCardInfo = new MifarePlusCommInfo();

        TransferResponse response = Transfer.getInstance().translate(cmd, param, 2000, 0);

        // 判断指令是否成功执行并返回数据
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            byte[] rspData = response.getData();
            // 仅当读方式为0x00且执行成功时返回读取的数据
            if (hasData(rspData) && readType == (byte) 0x00 && rspData[0] == (byte) 0x00) {
                // The block data is everything after the status byte: a 17-byte reply yields 16
                // bytes.
                byte[] blockData = new byte[rspData.length - 1];
                System.arraycopy(rspData, 1, blockData, 0, blockData.length);
                mifarePlusCardInfo.setReadData(blockData);
            }

            // For any readType other than 0x00 only this status is filled in, even on card
            // success.
            mifarePlusCardInfo.setRespCode(rspData[0]);
            return mifarePlusCardInfo;
        }

        throw new SDKException(response.getRespCode());
    }


    /**
     * Mifare Plus写扇区命令
     *
     * @param writeType 写方式(0x00标准写，0x80透明写)
     * @param block     块地址
     * @param keyType   密钥类型(0xD3 AES key---0x90 AES KEY---0x60 3-DES KEY---0x10 3-DES KEY)
     * @param keyVer    密钥版本
     * @param keyData   密钥
     * @return 写入结果，指令返回的第一个字节，数据为空时返回-1.
     * @throws SDKException
     */
    public byte writeBlock(byte writeType, byte block, byte keyType, byte keyVer, byte[] keyData,
                           byte[] dataToWrite) throws SDKException {
        // 构造命令参数并发送命令
        byte[] cmd = new byte[]{0x5F, (byte) 0x08};

        byte[] param = new byte[6 + dataToWrite.length];
        param[0] = writeType;
        param[1] = block;
        param[2] = keyType;
        param[3] = keyVer;
        // As in readBlock, only keyData[0] and keyData[1] are taken from the key array.
        param[4] = keyData[0];
        param[5] = keyData[1];
        appendLLVARBuffer(param, 4, dataToWrite);

        TransferResponse response = Transfer.getInstance().translate(cmd, param, 2000, 0);

        // 判断指令是否成功执行并返回数据
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            byte[] rspData = response.getData();
            if (hasData(rspData)) {
                return rspData[0];
            }

            return -1;
        }

        throw new SDKException(response.getRespCode());
    }


    /**
     * 获取Mifare Plus卡种信息
     *
     * @return 可通过卡片信息对象 {@link MifarePlusCommInfo},
     * 获取卡种信息以及卡片的安全等级.
     * @throws SDKException
     */
    public MifarePlusCommInfo getCardType() throws SDKException {
        // 构造命令参数并发送命令
        byte[] cmd = new byte[]{0x5F, (byte) 0x09};

        MifarePlusCommInfo mifarePlusCardInfo = new MifarePlusCommInfo();

        TransferResponse response = Transfer.getInstance().translate(cmd, null, 2000, 0);

        // 判断指令是否成功执行并返回数据
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            byte[] rspData = response.getData();

            // Card type and card level are each one byte, read with the fixed-length helper. The
            // level starts at the type field's nextOffset, and each value is taken as data[0] of
            // its parsed field.
            if (hasData(rspData) && rspData[0] == (byte) 0x00) {
                // 获取Card Type
                ParsedBuffer cardTypeBuffer = getFIXBuffer(rspData, 1, 1);
                mifarePlusCardInfo.setCardType(cardTypeBuffer.data[0]);

                // 获取Card Level
                ParsedBuffer cardLevelBuffer = getFIXBuffer(rspData, 1, cardTypeBuffer.nextOffset);
                mifarePlusCardInfo.setCardLevel(cardLevelBuffer.data[0]);
            }

            mifarePlusCardInfo.setRespCode(rspData[0]);
            return mifarePlusCardInfo;
        }

        throw new SDKException(response.getRespCode());
    }


    /**
     * Mifare Plus卡片复位命令
     *
     * @return 复位结果，指令返回的第一个字节，数据为空时返回-1
     * @throws SDKException
     */
    public byte resetCard() throws SDKException {
        // 构造命令参数并发送命令
        byte[] cmd = new byte[]{0x5F, (byte) 0x0A};

        // This sends no parameters; the reply is handled like getFieldStatus, returning the first
        // byte or -1 when the reply is empty.
        TransferResponse response = Transfer.getInstance().translate(cmd, null, 2000, 0);

        // 判断指令是否成功执行并返回数据
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
            byte[] rspData = response.getData();
            if (hasData(rspData)) {
                return rspData[0];
            }

            return -1;
        }

        throw new SDKException(response.getRespCode());
    }


    /**
     * Null and zero-length replies both count as no data. The byte-returning commands use this to
     * choose between the first byte and -1.
     */
    private boolean hasData(byte[] data) {
        return data != null && data.length > 0;
    }

}
