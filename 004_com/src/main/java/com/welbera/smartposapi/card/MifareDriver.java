/*
 * Wraps the rf-package MifareDriver singleton behind a class of the same simple name. Most public
 * methods pass their arguments unchanged to
 * com.evretec.smartposapi.card.rf.MifareDriver.getInstance(). The variants that return a byte
 * catch exceptions and return -1 instead. getTagInfo adds tag probing. Private helpers
 * authenticate card blocks with fixed hex keys, read sector trailers, mapping blocks and data
 * blocks, and pack the derived fields into a 10-byte array. In every helper, each read is preceded
 * by an authentication call on a block of the same sector or mapping area.
 */
package com.welbera.smartposapi.card;

import android.util.Log;

import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.icc.Icc;
import com.evretec.utils.StringUtil;

public class MifareDriver {

    public static final String TAG = "MifareDriver";
    /**
     * Created lazily on the first getInstance call and shared by every caller afterwards.
     */
    private static MifareDriver instance = null;

    private MifareDriver() {

    }

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one instance.
     */
    public static synchronized MifareDriver getInstance() {
        if (instance == null) {
            instance = new MifareDriver();
        }
        return instance;
    }

    public boolean saveKey(byte keyType, byte keyIdx, byte[] key) throws SDKException {
        return com.evretec.smartposapi.card.rf.MifareDriver.getInstance().
                saveKey(keyType, keyIdx, key);
    }

    public boolean loadKey(byte keyType, byte keyIdx) throws SDKException {
        return com.evretec.smartposapi.card.rf.MifareDriver.getInstance().
                loadKey(keyType, keyIdx);
    }

    public boolean certificationWithLoadKey(byte keyType, byte[] snr, byte blockNo)
            throws SDKException {
        return com.evretec.smartposapi.card.rf.MifareDriver.getInstance().
                certificationWithLoadKey(keyType, snr, blockNo);
    }

    public void certificationWithExternalKey(byte keyType, byte[] snr,
                                             byte blockNo, byte[] key) throws SDKException, MifareDriverException {
        com.evretec.smartposapi.card.rf.MifareDriver.getInstance().
                certificationWithExternalKey(keyType, snr, blockNo, key);
    }

    /**
     * Returns the underlying status byte. Any exception is printed and turned into -1, so callers
     * see failure only through the return value, even though the throws clause remains.
     */
    public byte authWithExternalKey(byte keyType, byte[] snr, byte blockNo, byte[] key) throws

            SDKException, MifareDriverException {
        try {
            return com.evretec.smartposapi.card.rf.MifareDriver.getInstance().authWithExternalKey(keyType, snr, blockNo, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Only SDKException is caught and printed. A MifareDriverException from the underlying driver
     * still reaches the caller.
     */
    public void certificationSector(byte keyType, byte[] snr,
                                    byte sectorNo, byte[] key) throws SDKException,
            MifareDriverException {
        try {
            com.evretec.smartposapi.card.rf.MifareDriver.getInstance().certificationSector(keyType, snr, sectorNo, key);
        } catch (SDKException e) {
            e.printStackTrace();
        }

    }

    public byte[] read(byte blockNo) throws SDKException, MifareDriverException {
        return com.evretec.smartposapi.card.rf.MifareDriver.getInstance().read(blockNo);
    }

    public void write(byte blockNo, byte[] data) throws SDKException, MifareDriverException {
        com.evretec.smartposapi.card.rf.MifareDriver.getInstance().write(blockNo, data);
    }

    /**
     * Uses the same pattern as authWithExternalKey: any exception is printed and the method
     * returns -1.
     */
    public byte writeData(byte blockNo, byte[] data) throws SDKException {

        try {
            return com.evretec.smartposapi.card.rf.MifareDriver.getInstance().writeData(blockNo, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Forwards directly, so exceptions from the underlying appand reach the caller. appandData is
     * the variant that returns -1 instead.
     */
    public void appand(byte blockNo, byte[] data) throws SDKException,
            MifareDriverException {
        com.evretec.smartposapi.card.rf.MifareDriver.getInstance().appand(blockNo, data);
    }

    public byte appandData(byte blockNo, byte[] data) throws SDKException {
        try {
            return com.evretec.smartposapi.card.rf.MifareDriver.getInstance().appandData(blockNo, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void reduction(byte blockNo, byte[] data) throws SDKException,
            MifareDriverException {
        com.evretec.smartposapi.card.rf.MifareDriver.getInstance().reduction(blockNo, data);
    }

    public byte reductionData(byte blockNo, byte[] data) throws SDKException {
        try {
            return com.evretec.smartposapi.card.rf.MifareDriver.getInstance().reductionData(blockNo, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Passes both block numbers through in the same order.
     */
    public void backup(byte toBackUpBlockNo, byte waitBackUpBlockNo)
            throws SDKException, MifareDriverException {
        com.evretec.smartposapi.card.rf.MifareDriver.getInstance().backup(toBackUpBlockNo, waitBackUpBlockNo);
    }

    /**
     * Fills byte 0 with the tag type, byte 1 with the version, byte 2 with the RF technology, byte
     * 3 with the read/write state, byte 4 with the NDEF life cycle and byte 9 with the mifare
     * flag. Bytes 5 to 8 are always zero. If the card does not match the check below, all ten
     * bytes are zero.
     */
    public byte[] getTagInfo(int cardType, byte[] serialNumber, byte[] ATQA) {

        byte[] tagInfo = new byte[10];

        byte nfcTagType = 0;
        byte rfTechnology = 0;
        byte nfcTagVersion = 0;
        byte tagRWState = 0;
        byte ndefLifeCycle = 0;
        byte mifare = 0;

        // Probing happens only when cardType is 68 and the StringUtil.byte2HexStr text of ATQA
        // equals "0400", ignoring case.
        if (cardType == 68 && StringUtil.byte2HexStr(ATQA).equalsIgnoreCase("0400")) {

            mifare = 1;
            rfTechnology = 65;

            boolean isNdefFormatable = isNdefFormat(serialNumber);
            if (isNdefFormatable) {
                nfcTagType = 2;
                // The version and read/write state come from the sector 0 trailer, while the life
                // cycle is checked for sector 1.
                nfcTagVersion = getNfcTagVersion(0, serialNumber);
                tagRWState = getTagRWState(0, serialNumber);
                ndefLifeCycle = getNdefLifeCycle(1, serialNumber);
            } else {
                // The tag type is 2 in both branches. Only the version, state and life-cycle
                // fields depend on the format check.
                nfcTagType = 2;
                try {
                    // reset the RF slot after the failed authentication attempts
                    Icc.getInstance().close((byte) 4);
                    // A failure in close or iccInit is only printed, and tagInfo is still
                    // returned.
                    Icc.getInstance().iccInit((byte) 4);
                } catch (SDKException e) {
                    e.printStackTrace();
                }

            }
        }


        // Any field not set in the branches above keeps its initial value of 0.
        tagInfo[0] = nfcTagType;
        tagInfo[1] = nfcTagVersion;
        tagInfo[2] = rfTechnology;
        tagInfo[3] = tagRWState;
        tagInfo[4] = ndefLifeCycle;
        tagInfo[9] = mifare;
        return tagInfo;
    }

    /**
     * Authenticates block 0 with the first key and then block 4 with the second, both with key
     * type 0x60. It returns false at the first failed step.
     */
    private boolean isNdefFormat(byte[] serialNum) {
        boolean ret = false;

        // Passing a String key selects the private overload, which returns a boolean.
        ret = authWithExternalKey((byte) 0x60, serialNum, (byte) 0, "a0a1a2a3a4a5");
        if (!ret) {
            return false;
        }

        ret = authWithExternalKey((byte) 0x60, serialNum, (byte) 4, "d3f7d3f7d3f7");
        if (!ret) {
            return false;
        }
        return true;
    }

    /**
     * Reads the trailer block sector*4+3, which is block 3 for sector 0 and block 7 for sector 1.
     * The authentication result is ignored; only a null read result makes the method return 0.
     */
    private byte getNfcTagVersion(int sector, byte[] serialNum) {

        byte nfcTagVersion = 0;
        if (sector == 0) {
            authWithExternalKey((byte) 0x60, serialNum, (byte) (sector * 4 + 3), "a0a1a2a3a4a5");
        } else {
            authWithExternalKey((byte) 0x60, serialNum, (byte) (sector * 4 + 3), "d3f7d3f7d3f7");
        }

        byte[] bytesBuff = null;
        try {
            bytesBuff = com.evretec.smartposapi.card.rf.MifareDriver.getInstance().read((byte) (sector * 4 + 3));
        } catch (SDKException e) {
            e.printStackTrace();
        } catch (MifareDriverException e) {
            e.printStackTrace();
        }
        if (bytesBuff == null) {
            return nfcTagVersion;
        }
        Log.i(TAG, "bytesBuff=" + StringUtil.byte2HexStr(bytesBuff));

        // Takes byte 9 of the trailer. Bits 7-6 are shifted to bits 5-4, and bits 5-4 are shifted
        // to bits 1-0. For example, 0x40 gives 0x10 (16), and 0x10 gives 0x01. The read must
        // return at least 10 bytes.
        nfcTagVersion = (byte) ((bytesBuff[9] & 0xC0) >>> 2 | (bytesBuff[9] & 0x30) >>> 4);

        Log.i(TAG, "TagVersion=" + nfcTagVersion);

        return nfcTagVersion;
    }

    /**
     * Authenticates and reads the same trailer block as getNfcTagVersion. It returns 1 only when
     * the access bytes match the pattern expected for that sector, and 0 in every other case.
     */
    private byte getTagRWState(int sector, byte[] serialNum) {

        if (sector == 0) {
            authWithExternalKey((byte) 0x60, serialNum, (byte) (sector * 4 + 3), "a0a1a2a3a4a5");
        } else {
            authWithExternalKey((byte) 0x60, serialNum, (byte) (sector * 4 + 3), "d3f7d3f7d3f7");
        }

        byte[] bytesBuff = null;
        try {
            bytesBuff = com.evretec.smartposapi.card.rf.MifareDriver.getInstance().read((byte) (sector * 4 + 3));
        } catch (SDKException e) {
            e.printStackTrace();
        } catch (MifareDriverException e) {
            e.printStackTrace();
        }
        if (bytesBuff == null) {
            return 0;
        }
        Log.i(TAG, "bytesBuff=" + StringUtil.byte2HexStr(bytesBuff));
        // With two hex characters per byte, characters 12 to 17 cover trailer bytes 6 to 8.
        String accBit = StringUtil.byte2HexStr(bytesBuff).substring(12, 18);
        Log.i(TAG, "accBit=" + accBit + ";");
        if (sector == 0) {
            if (accBit.equalsIgnoreCase("787788")) {
                return 1;
            } else if (accBit.equalsIgnoreCase("F780F0")) {
                return 0;
            } else {
                return 0;
            }
        } else {
            if (accBit.equalsIgnoreCase("7F0788")) {
                return 1;
            } else if (accBit.equalsIgnoreCase("F780F0")) {
                return 0;
            } else {
                return 0;
            }
        }
    }

    /**
     * Returns (byte) -1 for a sector outside 0 to 15 and 0 for sector 0. Otherwise it checks the
     * sector's mapping entry, then the low nibble of the trailer's byte 9, then the first non-zero
     * byte of the sector's first block. From these it yields 1, 2, 3 or 0.
     */
    private byte getNdefLifeCycle(int sector, byte[] serialNum) {
        int ret = -1;
        if (sector > 15 || sector < 0) {
            return (byte) ret;
        }
        if (sector == 0) {
            return 0;
        }
        byte[] bytesBuff = null;
        byte gpbAccBit = 0;
        // Mapping entries for sectors 1 to 7 are read from block 1, and entries for sectors 8 to
        // 15 from block 2. Both reads follow authentication on block 3.
        if (sector > 0 && sector <= 7) {
            authWithExternalKey((byte) 0x60, serialNum, (byte) 3, "a0a1a2a3a4a5");
            try {
                bytesBuff = com.evretec.smartposapi.card.rf.MifareDriver.getInstance().read((byte) 1);
            } catch (SDKException e) {
                e.printStackTrace();
            } catch (MifareDriverException e) {
                e.printStackTrace();
            }
            if (bytesBuff == null) {
                return 0;
            }
            String mapping = StringUtil.byte2HexStr(bytesBuff);
            Log.i(TAG, "map1=" + mapping + ";");
            // Each sector's entry is four hex characters, or two bytes. For sector 1 the entry is
            // characters 4 to 7, which are bytes 2 and 3 of block 1.
            mapping = mapping.substring(sector * 4, sector * 4 + 4);
            Log.i(TAG, "map2=" + mapping + ";");
            // The entry must equal "03e1", ignoring case, or the sector is reported as 0.
            if (!mapping.equalsIgnoreCase("03e1")) {
                return 0;
            }
        } else {
            authWithExternalKey((byte) 0x60, serialNum, (byte) 3, "a0a1a2a3a4a5");
            try {
                bytesBuff = com.evretec.smartposapi.card.rf.MifareDriver.getInstance().read((byte) 2);
            } catch (SDKException e) {
                e.printStackTrace();
            } catch (MifareDriverException e) {
                e.printStackTrace();
            }
            if (bytesBuff == null) {
                return 0;
            }
            String mapping = StringUtil.byte2HexStr(bytesBuff);
            Log.i(TAG, "map1=" + mapping + ";");
            // Offsets restart at block 2. For sector 8 the entry is characters 0 to 3, and for
            // sector 15 it is characters 28 to 31.
            mapping = mapping.substring((sector - 8) * 4, (sector - 8) * 4 + 4);
            Log.i(TAG, "map2=" + mapping + ";");
            if (!mapping.equalsIgnoreCase("03e1")) {
                return 0;
            }
        }


        authWithExternalKey((byte) 0x60, serialNum, (byte) (sector * 4 + 3), "d3f7d3f7d3f7");
        try {
            bytesBuff = com.evretec.smartposapi.card.rf.MifareDriver.getInstance().read((byte) (sector * 4 + 3));
        } catch (SDKException e) {
            e.printStackTrace();
        } catch (MifareDriverException e) {
            e.printStackTrace();
        }
        // Keeps only the low nibble of byte 9 of the sector trailer.
        gpbAccBit = (byte) (bytesBuff[9] & 0x0F);
        Log.i(TAG, "gpbAccBit=" + gpbAccBit);

        authWithExternalKey((byte) 0x60, serialNum, (byte) (sector * 4), "d3f7d3f7d3f7");
        try {
            bytesBuff = com.evretec.smartposapi.card.rf.MifareDriver.getInstance().read((byte) (sector * 4));
        } catch (SDKException e) {
            e.printStackTrace();
        } catch (MifareDriverException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "TLV=" + StringUtil.bytesToHexString(bytesBuff));

        int firstTagIndex = 0;
        // Skips leading zero bytes. If every byte is zero, the index equals the length and the
        // method returns 0.
        for (firstTagIndex = 0; firstTagIndex < bytesBuff.length; firstTagIndex++) {
            if (bytesBuff[firstTagIndex] != 0) {
                break;
            }
        }
        Log.i(TAG, "firstTagIndex=" + firstTagIndex);
        if (firstTagIndex == bytesBuff.length) {
            return 0;
        }
        // Needs 0x03 at the first non-zero byte. If the next byte is 0x00 and the nibble is 0, the
        // result is 1. If the next byte is non-zero, the result is 2 with nibble 0 or 3 with
        // nibble 0x03. For example, a block starting 03 00 with nibble 0 gives 1. Any other
        // combination gives 0.
        if (gpbAccBit == 0 && bytesBuff[firstTagIndex] == 0x03 && bytesBuff[firstTagIndex + 1] == 0X00) {
            Log.i(TAG, "Initialised=1");
            return 1;
        } else if (gpbAccBit == 0 && bytesBuff[firstTagIndex] == 0x03 && bytesBuff[firstTagIndex + 1] != 0X00) {
            Log.i(TAG, "read/write=2");
            return 2;
        } else if (gpbAccBit == 0X03 && bytesBuff[firstTagIndex] == 0x03 && bytesBuff[firstTagIndex + 1] != 0X00) {
            Log.i(TAG, "read-only=3");
            return 3;
        } else {
            Log.i(TAG, "Invalid=0");
            return 0;
        }
    }


    /**
     * Converts the hex key text with StringUtil.hexStr2Bytes and calls the underlying
     * authWithExternalKey. If either exception is thrown, ret stays -1. It returns true only when
     * the status is 0.
     */
    private boolean authWithExternalKey(byte keyType, byte[] serialNumber, byte index, String authKey) {
        byte ret = -1;
        String retStr = "";
        try {
            ret = com.evretec.smartposapi.card.rf.MifareDriver.getInstance().authWithExternalKey(keyType, serialNumber, index, StringUtil.hexStr2Bytes(authKey));
        } catch (SDKException e) {
            e.printStackTrace();
        } catch (MifareDriverException e) {
            e.printStackTrace();
        }
        // Statuses 1, 2, 3 and -1 each log their own message before returning false. Any other
        // value logs the empty retStr and also returns false.
        switch (ret) {
            case 0:
                retStr = "认证成功";
                Log.i(TAG, retStr);
                return true;
            case 1:
                retStr = "块号有误";
                break;
            case 2:
                retStr = "外部认证失败";
                break;
            case 3:
                retStr = "key类型有误";
                break;
            case -1:
                retStr = "其他错误";
                break;
        }
        Log.i(TAG, retStr);
        return false;
    }

}
