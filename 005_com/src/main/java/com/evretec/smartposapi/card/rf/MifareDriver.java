package com.evretec.smartposapi.card.rf;

import com.evretec.command.rf.CmdMifareDriver;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;

/**
 * 
 * Operate with Mifare card directly.
 *
 */
public class MifareDriver {

    /**
     * Lazily created on first getInstance call; the class keeps no state of its own beyond this
     * reference.
     */
    private static MifareDriver self = null;

    private MifareDriver() {
    }

    /**
     * Get instance of this class.
     *
     * @return return the instance of this class.
     */
    public static synchronized MifareDriver getInstance() {
        if (self == null) {
            self = new MifareDriver();
        }
        return self;
    }

    /**
     * Save password to the reader.
     *
     * @param keyType
     *      Password type.
     * @param keyIdx
     *      Index of password.
     * @param key
     *      Password.
     * @return Boolean
     *      True represent success, fail for false.
     * @throws SDKException
     */
    public boolean saveKey(byte keyType, byte keyIdx, byte[] key)throws SDKException {
        return CmdMifareDriver.getInstance().saveKey(keyType, keyIdx, key);
    }

    /**
     * Load the password to the reader to use for verifying keys.
     *
     * @param keyType
     *      Password type.
     * @param keyIdx
     *      Index of password.
     * @return Boolean
     *      True represent success, fail for false.
     * @throws SDKException
     */
    public boolean loadKey(byte keyType, byte keyIdx)throws SDKException {
        return CmdMifareDriver.getInstance().loadKey(keyType,keyIdx);
    }

    /**
     * Verifing the passwords loaded into the reader.
     *
     * @param keyType
     *      Password type.
     * @param SNR
     *      Card serial number.
     * @param blockNo
     *      Certified block number.
     * @return Boolean
     *      True represent success, fail for false.
     * @throws SDKException
     */
    public boolean certificationWithLoadKey(byte keyType, byte[] SNR, byte blockNo)throws SDKException {
        return CmdMifareDriver.getInstance().certificationWithLoadKey(keyType,SNR,blockNo);
    }

    /**
     * Using external password for verification.
     *
     * @param keyType
     *      Password type.
     * @param SNR
     *      Card serial number.
     * @param blockNo
     *      Certified block number.
     * @param key
     *      Password.
     * @throws SDKException
     */
    public void certificationWithExternalKey(byte keyType, byte[] SNR, byte blockNo, byte[] key)throws SDKException, MifareDriverException {
        CmdMifareDriver.getInstance().certificationWithExternalKey(keyType,SNR,blockNo,key);
    }

    /**
     * Using external password for verification by sector,Certified the data block corresponding to a sector number.
     *
     * @param keyType
     *      Password type.
     * @param SNR
     *      Card serial number.
     * @param sectorNo
     *      Sector number, The range of the value is 0~15.
     * @param key
     *      Password.
     * @throws SDKException
     */
    public void certificationSector(byte keyType, byte[] SNR, byte sectorNo, byte[] key)throws SDKException, MifareDriverException {
        // Out-of-range sectors are rejected before any reader command is sent.
        if (sectorNo < 0 || sectorNo > 15) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        // first block of the sector
        byte blockNo = (byte)(sectorNo*4);
        CmdMifareDriver.getInstance().certificationWithExternalKey(keyType,SNR,blockNo,key);
    }


    /**
     * Read data from data block on Mifare card.
     *
     * @param blockNo
     *      Block number.
     * @return byte[]
     *      Data in the block.
     * @throws SDKException
     */
    public byte[] read(byte blockNo)throws SDKException,MifareDriverException {
        return CmdMifareDriver.getInstance().read(blockNo);
    }

    /**
     * Write data to the data block on the card.
     *
     * @param blockNo
     *      Block  number.
     * @param data
     *      Written data.
     * @throws SDKException
     */
    public void write(byte blockNo, byte[] data)throws SDKException, MifareDriverException {
        CmdMifareDriver.getInstance().write(blockNo,data);
    }

    /**
     * The value block data is using for incremental operation of assignment.
     *
     * @param blockNo
     *      Block  number.
     * @param data
     *      Appended data.
     * @throws SDKException
     */
    public void appand(byte blockNo, byte[] data)throws SDKException, MifareDriverException {
        CmdMifareDriver.getInstance().appand(blockNo,data);
    }

    /**
     * The value block data is using for decrement operation of assignment.
     *
     * @param blockNo
     *      Block  number.
     * @param data
     *      Decrement data.
     * @throws SDKException
     */
    public void reduction(byte blockNo, byte[] data)throws SDKException, MifareDriverException {
        CmdMifareDriver.getInstance().reduction(blockNo,data);
    }

    /**
     * Transparently transfer the value block data of the card to another value block.
     *
     * @param toBackUpBlockNo
     *      Block  number.
     * @param waitBackUpBlockNo
     *      Block  number.
     * @throws SDKException
     */
    public void backup(byte toBackUpBlockNo, byte waitBackUpBlockNo)throws SDKException, MifareDriverException {
        CmdMifareDriver.getInstance().backup(toBackUpBlockNo,waitBackUpBlockNo);
    }

}
