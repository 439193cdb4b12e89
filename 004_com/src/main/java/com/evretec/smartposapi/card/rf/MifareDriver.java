package com.evretec.smartposapi.card.rf;

import com.evretec.command.rf.MifareCommand;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;

/**
 * classic card device driver.
 */
public class MifareDriver {

    private static MifareDriver self = null;

    /**
     * private constructor.
     */
    private MifareDriver() {
    }

    /**
     * classic card drivers - getInstance() method.
     *
     * @return mifareDriver
     */
    public static synchronized MifareDriver getInstance() {
        if (self == null) {
            self = new MifareDriver();
        }
        return self;
    }

    /**
     * Save Encryption Key's interface.
     *
     * @param keyIndex save key's index,The range:0~31
     * @param keyType  key's type A/B: A(0x00), B(0x04)
     * @param keyValue six bytes key
     * @return boolean - Whether the key is saved successful.
     * @throws SDKException
     */
    public boolean saveKey(byte keyIndex, byte keyType, byte[] keyValue) throws SDKException {
        // saveKey forwards to loadKey and loadKey forwards to configure; the public names do not
        // match the command names.
        return MifareCommand.getInstance().loadKey(keyIndex, keyType, keyValue);
    }

    /**
     * loading saved Key to devices's RAM.
     *
     * @param keyType  keyType key's type A/B: A(0x00), B(0x04).
     * @param keyIndex keyIndex A sector can only load 1 key (A or B) to the RAM.The index range: 0~31
     * @return boolean
     * @throws SDKException User defined flagScture exception
     */
    public boolean loadKey(byte keyIndex, byte keyType) throws SDKException {
        // Argument order here is index then type, the reverse of certificationWithLoadKey's
        // key-type-first order.
        return MifareCommand.getInstance().configure(keyIndex, keyType);
    }

    /**
     * Card authentication by using device loaded-key.
     *
     * @param keyType keyType A/B: A(0x00), B(0x04).
     * @param uid     card's UID 4-bytes
     * @param block   Please input a block id, each sector can only authenticate 1 block.
     * @return boolean
     * @throws SDKException User defined flagScture exception
     */
    public boolean certificationWithLoadKey(byte keyType, byte[] uid, byte block) throws SDKException {
        return MifareCommand.getInstance().authenticate(keyType, uid, block);
    }

    /**
     * Card authentication by using a external of device loaded-key.
     *
     * @param keyType keyType A/B: A(0x00), B(0x04).
     * @param uid     card's UID 4-bytes
     * @param block   Please input a block id, each sector can only authenticate 1 block.
     * @param key     The user inputs the specified secret key
     * @throws SDKException         User defined flagScture exception
     * @throws MifareDriverException Card algorithm exception
     */
    public void certificationWithExternalKey(byte keyType, byte[] uid, byte block, byte[] key)
            throws SDKException, MifareDriverException {
        MifareCommand.getInstance().authenticateKey(keyType, uid, block, key);
    }

    /**
     * Non-interactive calls：Use an external key to authenticating the card
     *
     * @param keyType keyType A/B: A(0x00), B(0x04).
     * @param uid     card's UID 4-bytes
     * @param block   Please input a block id, each sector can only authenticate 1 block.
     * @param key     The user inputs the specified secret key
     * @return authenticate，success 0x00，faild 0x01
     * @throws SDKException         User defined flagScture exception
     * @throws MifareDriverException Card algorithm exception
     */
    public byte authWithExternalKey(byte keyType, byte[] uid, byte block, byte[] key)
            throws SDKException, MifareDriverException {
        // Every exception, including SDKException, is caught, so the declared throws never happen
        // and -1 is the only failure signal.
        try {
            return MifareCommand.getInstance().tryAuthenticate(keyType, uid, block, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Perform certification operations via external keys,Authenticate all blocks of a sector.
     *
     * @param keyType keyType A/B: A(0x00), B(0x04).
     * @param uid     card's UID 4 bytes
     * @param block   The sector id ranges from 0 to 15 . The range of block ids
     *                that is subordinate to a sector is -- for Sector 0:0x00~0x03(block 0~3),
     *                sector 1: 0x04~0x07(block 4~7)......
     * @param key     The user inputs the specified secret key
     * @throws SDKException         User defined flagScture exception
     * @throws MifareDriverException Card algorithm exception
     */
    public void certificationSector(byte keyType, byte[] uid, byte block, byte[] key)
            throws SDKException, MifareDriverException {
        // Checked as a sector number 0 to 15, not a block id; values outside that throw
        // SDK_CMD_ERROR_PARAM.
        if (block < 0 || block > 15) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // Converts the sector to its first block, four blocks per sector: sector 3 becomes block
        // 12. The maximum, 15 times 4 = 60, fits in a byte.
        block = (byte) (block * 4);
        MifareCommand.getInstance().authenticateKey(keyType, uid, block, key);
    }

    /**
     * Read Mifare S50/S70 card data
     * For m1 cards，please authenticate first,Then read its data.
     *
     * @param block block id(s50:0~63,s70:0~256)
     * @return byte[]
     * @throws SDKException         User defined flagScture exception
     * @throws MifareDriverException Card algorithm exception
     */
    public byte[] read(byte block) throws SDKException, MifareDriverException {
        return MifareCommand.getInstance().readBlock(block);
    }

    /**
     * write（Mifare S50/S70）
     *
     * @param block    block id(s50:0~63,s70:0~256)
     * @param writeBuf the data buffer needs to be written
     * @throws SDKException         User defined flagScture exception
     * @throws MifareDriverException Card algorithm exception
     */
    public void write(byte block, byte[] writeBuf) throws SDKException, MifareDriverException {
        MifareCommand.getInstance().writeBlock(block, writeBuf);
    }

    /**
     * non-interactive writes Mifare S50/S70
     *
     * @param block    block id(s50:0~63,s70:0~256)
     * @param writeBuf the data buffer needs to be written
     * @return tag
     * @throws SDKException User defined flagScture exception
     */
    public byte writeData(byte block, byte[] writeBuf) throws SDKException {
        // Failures of the write are reported as -1 rather than thrown; callers must check the
        // returned tag.
        try {
            return MifareCommand.getInstance().tryWriteBlock(block, writeBuf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Accumulates to the total.
     *
     * @param block    block id(s50:0~63,s70:0~256)
     * @param writeBuf the data buffer needs to be written
     * @throws SDKException         User defined flagScture exception
     * @throws MifareDriverException Card algorithm exception
     */
    public void appand(byte block, byte[] writeBuf) throws SDKException, MifareDriverException {
        MifareCommand.getInstance().incrementValue(block, writeBuf);
    }

    /**
     * Accumulates to the total, non-interactive
     *
     * @param block    block id(s50:0~63,s70:0~256)
     * @param writeBuf the data buffer needs to be written
     * @return tag
     * @throws SDKException         User defined flagScture exception
     */
    public byte appandData(byte block, byte[] writeBuf) throws SDKException {
        try {
            return MifareCommand.getInstance().tryIncrementValue(block, writeBuf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Subtraction, interactive
     *
     * @param block    block id(s50:0~63,s70:0~256)
     * @param writeBuf the data buffer needs to be written
     * @throws SDKException         User defined flagScture exception
     * @throws MifareDriverException Card algorithm exception
     */
    public void reduction(byte block, byte[] writeBuf) throws SDKException, MifareDriverException {
        MifareCommand.getInstance().decrementValue(block, writeBuf);
    }

    /**
     * Subtraction, non-interactive
     *
     * @param block    block id(s50:0~63,s70:0~256)
     * @param writeBuf the data buffer needs to be written
     * @return tag
     * @throws SDKException         User defined flagScture exception
     */
    public byte reductionData(byte block, byte[] writeBuf) throws SDKException {
        try {
            return MifareCommand.getInstance().tryDecrementValue(block, writeBuf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * backup
     *
     * @param swid    The block id marked for recovery
     * @param revdrid source-data block id
     * @throws SDKException         User defined flagScture exception
     * @throws MifareDriverException Card algorithm exception
     */
    public void backup(byte swid, byte revdrid) throws SDKException, MifareDriverException {
        // The arguments go to restoreValue in the same order: swid first, then revdrid.
        MifareCommand.getInstance().restoreValue(swid, revdrid);
    }
}
