/*
 * Stand-in for: the smartpos service app's contactless card engine, the service side of the
 * project's com.evretec.smartposapi.apiservice.card.mifare.IMifareNative (SmartPosApi.getMifareNative).
 *
 * It models one card in the field: a UID, a byte memory (Mifare Classic 16-byte blocks at
 * block*16, Ultralight / NTAG 4-byte pages at page*4, ICODE 4-byte blocks at block*4), sector
 * keys kept in the Classic trailers, a value transfer buffer, NTAG counters, password and
 * signature. Reads and writes go to that memory; Classic reads and writes need the sector to be
 * authenticated with the key that its trailer holds. Mifare Plus, DESFire and ISO commands are not
 * modelled here: they answer with an error (-1, or null for data).
 * Status codes: 0 success, 1 block/address error, 2 operation error (no card, not authenticated,
 * wrong key), 3 key type error.
 */
package com.evretec.host;

import android.os.Bundle;

import com.evretec.smartposapi.apiservice.card.mifare.IMifareNative;

import java.util.Arrays;

public class MifareNativeService extends IMifareNative.Stub {

    public static final int OK = 0;
    public static final int BLOCK_ERROR = 1;
    public static final int OPERATE_ERROR = 2;
    public static final int KEY_TYPE_ERROR = 3;
    private static final int NOT_MODELLED = -1;

    private final byte[] memory = new byte[4096];
    private byte[] uid = null;
    private byte[] version = new byte[8];
    private byte[] signature = new byte[32];
    private byte[] password = {-1, -1, -1, -1};
    private byte[] pack = {0, 0};
    private final int[] counters = new int[3];
    private int authSector = -1;
    private boolean pwdAuthed = false;
    private byte[] transferBuffer = null;

    public MifareNativeService() {
        for (int sector = 0; sector < 16; sector++) {
            byte[] trailer = {-1, -1, -1, -1, -1, -1, (byte) 0xFF, 0x07, (byte) 0x80, 0x69, -1, -1, -1, -1, -1, -1};
            System.arraycopy(trailer, 0, memory, (sector * 4 + 3) * 16, 16);
        }
    }

    // ------------------------------------------------------------ host side

    private static final java.util.Map<Object, MifareNativeService> BY_APP = new java.util.WeakHashMap<Object, MifareNativeService>();

    /** The one the contactless card engine of a smartpos service app stand-in (created on first use). */
    public static synchronized MifareNativeService of(Object smartPosService) {
        MifareNativeService engine = BY_APP.get(smartPosService);
        if (engine == null) {
            engine = new MifareNativeService();
            BY_APP.put(smartPosService, engine);
        }
        return engine;
    }

    /** Puts a card with this UID in the field (null takes it away). */
    public synchronized void putCard(byte[] uid) {
        this.uid = uid == null ? null : uid.clone();
        authSector = -1;
        pwdAuthed = false;
    }

    /** Writes raw bytes into the card memory at the offset (block*16 for Classic, page*4 for NTAG). */
    public synchronized void setMemory(int offset, byte[] data) {
        System.arraycopy(data, 0, memory, offset, data.length);
    }

    // ------------------------------------------------------------ common

    private boolean present() {
        return uid != null;
    }

    private byte[] pages(int page, int count) {
        int from = (page & 0xFF) * 4;
        if (!present() || from + count * 4 > memory.length) {
            return null;
        }
        return Arrays.copyOfRange(memory, from, from + count * 4);
    }

    private int writePage(int page, byte[] data) {
        if (!present()) {
            return OPERATE_ERROR;
        }
        if (data == null || data.length < 4 || (page & 0xFF) * 4 + 4 > memory.length) {
            return BLOCK_ERROR;
        }
        System.arraycopy(data, 0, memory, (page & 0xFF) * 4, 4);
        return OK;
    }

    private static byte[] counterBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16)};
    }

    @Override
    public synchronized int MifareCommonInit() {
        return present() ? OK : OPERATE_ERROR;
    }

    @Override
    public synchronized byte[] MifareCommonGetVersion() {
        return present() ? version.clone() : null;
    }

    @Override
    public synchronized byte[] MifareSearchcard(int workmode) {
        return present() ? uid.clone() : null;
    }

    // ------------------------------------------------------------ NTAG

    @Override
    public synchronized byte[] NtagGetVersion() {
        return MifareCommonGetVersion();
    }

    @Override
    public synchronized byte[] NtagRead(byte block) {
        return pages(block, 4);
    }

    @Override
    public synchronized byte[] NtagFastRead(byte startBlock, byte stopBlock) {
        int count = (stopBlock & 0xFF) - (startBlock & 0xFF) + 1;
        return count < 1 ? null : pages(startBlock, count);
    }

    @Override
    public synchronized int NtagWrite(byte block, byte[] data) {
        return writePage(block, data);
    }

    @Override
    public synchronized int NtagCompatibiliyWrite(byte block, byte[] data) {
        return writePage(block, data);
    }

    @Override
    public synchronized byte[] NtagReadCnt() {
        return present() ? counterBytes(counters[2]) : null;
    }

    @Override
    public synchronized int NtagPwdAuth(byte[] key) {
        pwdAuthed = present() && Arrays.equals(key, password);
        return pwdAuthed ? OK : OPERATE_ERROR;
    }

    @Override
    public synchronized byte[] NtagReadSig() {
        return present() ? signature.clone() : null;
    }

    // ------------------------------------------------------------ Mifare Classic

    private boolean classicBlockReady(byte block) {
        return present() && (block & 0xFF) < 64 && (block & 0xFF) / 4 == authSector;
    }

    @Override
    public synchronized int MifareClassicAuthenticate(byte type, byte sector, byte[] key, byte[] uid, byte pinpad) {
        authSector = -1;
        if (!present() || uid == null || !Arrays.equals(Arrays.copyOf(uid, this.uid.length), this.uid)) {
            return OPERATE_ERROR;
        }
        int block = sector & 0xFF;
        if (block >= 64) {
            return BLOCK_ERROR;
        }
        int trailer = ((block / 4) * 4 + 3) * 16;
        int keyOffset;
        if (type == 0x60) {
            keyOffset = trailer;
        } else if (type == 0x61) {
            keyOffset = trailer + 10;
        } else {
            return KEY_TYPE_ERROR;
        }
        if (key == null || !Arrays.equals(key, Arrays.copyOfRange(memory, keyOffset, keyOffset + 6))) {
            return OPERATE_ERROR;
        }
        authSector = block / 4;
        return OK;
    }

    @Override
    public synchronized byte[] MifareClassicRead(byte block) {
        return classicBlockReady(block) ? Arrays.copyOfRange(memory, (block & 0xFF) * 16, (block & 0xFF) * 16 + 16) : null;
    }

    @Override
    public synchronized byte[] MifareClassicReadValue(byte block, byte[] value) {
        byte[] data = MifareClassicRead(block);
        return data == null ? null : Arrays.copyOf(data, 4);
    }

    @Override
    public synchronized int MifareClassicWrite(byte block, byte[] data) {
        if (!classicBlockReady(block)) {
            return OPERATE_ERROR;
        }
        if (data == null || data.length != 16) {
            return BLOCK_ERROR;
        }
        System.arraycopy(data, 0, memory, (block & 0xFF) * 16, 16);
        return OK;
    }

    /** The value in a Classic value block (4 bytes, little-endian, first in the block). */
    private int valueOf(byte block) {
        int at = (block & 0xFF) * 16;
        return (memory[at] & 0xFF) | (memory[at + 1] & 0xFF) << 8 | (memory[at + 2] & 0xFF) << 16 | memory[at + 3] << 24;
    }

    private static int le(byte[] v) {
        return (v[0] & 0xFF) | (v[1] & 0xFF) << 8 | (v[2] & 0xFF) << 16 | v[3] << 24;
    }

    private static byte[] valueBlock(int value, byte block) {
        byte[] v = {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
        byte[] out = new byte[16];
        for (int i = 0; i < 4; i++) {
            out[i] = v[i];
            out[4 + i] = (byte) ~v[i];
            out[8 + i] = v[i];
        }
        out[12] = block;
        out[13] = (byte) ~block;
        out[14] = block;
        out[15] = (byte) ~block;
        return out;
    }

    @Override
    public synchronized int MifareClassicWriteValue(byte block, byte[] value, byte[] addresse) {
        if (value == null || value.length < 4) {
            return BLOCK_ERROR;
        }
        return MifareClassicWrite(block, valueBlock(le(value), addresse == null || addresse.length == 0 ? block : addresse[0]));
    }

    private int step(byte block, byte[] value, int sign) {
        if (!classicBlockReady(block)) {
            return OPERATE_ERROR;
        }
        if (value == null || value.length < 4) {
            return BLOCK_ERROR;
        }
        transferBuffer = Arrays.copyOf(valueBlock(valueOf(block) + sign * le(value), block), 4);
        return OK;
    }

    @Override
    public synchronized int MifareClassicIncrement(byte block, byte[] value) {
        return step(block, value, 1);
    }

    @Override
    public synchronized int MifareClassicDecrement(byte block, byte[] value) {
        return step(block, value, -1);
    }

    @Override
    public synchronized int MifareClassicTransfer(byte block) {
        if (!classicBlockReady(block) || transferBuffer == null) {
            return OPERATE_ERROR;
        }
        System.arraycopy(valueBlock(le(transferBuffer), block), 0, memory, (block & 0xFF) * 16, 16);
        transferBuffer = null;
        return OK;
    }

    @Override
    public synchronized int MifareClassicRestore(byte block) {
        if (!classicBlockReady(block)) {
            return OPERATE_ERROR;
        }
        transferBuffer = Arrays.copyOfRange(memory, (block & 0xFF) * 16, (block & 0xFF) * 16 + 4);
        return OK;
    }

    @Override
    public synchronized int MifareClassicIncrementTransfer(byte source_block, byte target_block, byte[] value) {
        int r = MifareClassicIncrement(source_block, value);
        return r == OK ? MifareClassicTransfer(target_block) : r;
    }

    @Override
    public synchronized int MifareClassicDecrementTransfer(byte source_block, byte target_block, byte[] value) {
        int r = MifareClassicDecrement(source_block, value);
        return r == OK ? MifareClassicTransfer(target_block) : r;
    }

    @Override
    public synchronized int MifareClassicRestoreTransfer(byte source_block, byte target_block) {
        int r = MifareClassicRestore(source_block);
        return r == OK ? MifareClassicTransfer(target_block) : r;
    }

    // ------------------------------------------------------------ Mifare Ultralight

    @Override
    public synchronized byte MifareMfulChkTearingEvent(byte tearingblock) {
        return present() ? (byte) 0xBD : (byte) OPERATE_ERROR;
    }

    @Override
    public synchronized int MifareMfulCompatibilityWrite(byte block, byte[] data) {
        return writePage(block, data);
    }

    @Override
    public synchronized byte[] MifareMfulFastRead(byte startblock, byte endblock) {
        return NtagFastRead(startblock, endblock);
    }

    @Override
    public synchronized int MifareMfulFastWrite(byte[] data) {
        return NOT_MODELLED;
    }

    @Override
    public synchronized byte[] MifareMfulGetVersion() {
        return MifareCommonGetVersion();
    }

    /** Steps the counter by one and hands its new value back in the caller's buffer (3 bytes, least significant first). */
    @Override
    public synchronized int MifareMfulIncrCnt(byte cntaddr, byte[] value) {
        if (!present()) {
            return OPERATE_ERROR;
        }
        if ((cntaddr & 0xFF) > 2 || value == null || value.length < 3) {
            return BLOCK_ERROR;
        }
        counters[cntaddr]++;
        System.arraycopy(counterBytes(counters[cntaddr]), 0, value, 0, 3);
        return OK;
    }

    @Override
    public synchronized int MifareMfulLockSign(byte signtype) {
        return NOT_MODELLED;
    }

    @Override
    public synchronized byte[] MifareMfulPwdAuth(byte[] pwd) {
        return NtagPwdAuth(pwd) == OK ? pack.clone() : null;
    }

    @Override
    public synchronized byte[] MifareMfulRead(byte addr) {
        return pages(addr, 4);
    }

    @Override
    public synchronized byte[] MifareMfulReadCnt(byte cntaddr) {
        return present() && (cntaddr & 0xFF) <= 2 ? counterBytes(counters[cntaddr]) : null;
    }

    @Override
    public synchronized byte[] MifareMfulReadSign(byte signaddr) {
        return NtagReadSig();
    }

    @Override
    public synchronized byte[] MifareMfulReadTTStatus(byte tearingblock) {
        return null;
    }

    @Override
    public synchronized int MifareMfulSectorSelect(byte sector) {
        return NOT_MODELLED;
    }

    @Override
    public synchronized int MifareMfulUlcAuthenticate(byte[] key) {
        return NOT_MODELLED;
    }

    @Override
    public synchronized byte MifareMfulVirtualCardSelect(byte[] cid, byte kmuxsl) {
        return (byte) NOT_MODELLED;
    }

    @Override
    public synchronized int MifareMfulWrite(byte block, byte[] data) {
        return writePage(block, data);
    }

    @Override
    public synchronized int MifareMfulWriteSign(byte signaddr, byte[] sign) {
        return NOT_MODELLED;
    }

    // ------------------------------------------------------------ ICODE

    @Override
    public synchronized int MifareIcodeInitialize(byte InitializeMode, byte AFI) {
        return MifareCommonInit();
    }

    @Override
    public synchronized int MifareIcodeDeinitialize(byte InitializeMode) {
        return OK;
    }

    @Override
    public synchronized byte[] MifareIcodeInventory(byte InventorylMode, byte AFI, byte[] Mask, byte len) {
        return present() ? uid.clone() : null;
    }

    @Override
    public synchronized int MifareIcodeSendStayQuiet(byte[] UID) {
        return present() && Arrays.equals(UID, uid) ? OK : OPERATE_ERROR;
    }

    @Override
    public synchronized int MifareIcodeSelectPicc(byte[] UUID) {
        return MifareIcodeSendStayQuiet(UUID);
    }

    @Override
    public synchronized byte[] MifareIcodeGetPiccSystemInformation(byte[] UUID) {
        return present() && Arrays.equals(UUID, uid) ? uid.clone() : null;
    }

    /** The request is the UID followed by the block number. */
    @Override
    public synchronized byte[] MifareIcodeReadSingleBlock(byte[] UUID) {
        if (!present() || UUID == null || UUID.length != uid.length + 1) {
            return null;
        }
        return pages(UUID[uid.length], 1);
    }

    @Override
    public synchronized byte[] MifareIcodeReadMultipleBlocks(byte[] UUID, byte BlockNumber, byte Format) {
        return present() && Arrays.equals(UUID, uid) ? pages(BlockNumber, Format & 0xFF) : null;
    }

    @Override
    public synchronized int MifareIcodeWriteSingleBlock(byte[] UUID, byte BlockNumber, byte[] Data) {
        return present() && Arrays.equals(UUID, uid) ? writePage(BlockNumber, Data) : OPERATE_ERROR;
    }

    // ------------------------------------------------------------ not modelled: Mifare Plus, DESFire, ISO

    @Override public Bundle MifarePlusAuthenticate(byte keytype, byte keynumber, byte authmode, short block, byte[] key, byte[] challenge, byte[] cmd) { return null; }
    @Override public int MifarePlusAuthenticateClassicSL2(byte type, byte sector, byte[] key, byte pinpad, byte[] challenge, byte cmd) { return NOT_MODELLED; }
    @Override public int MifarePlusRestAuthenticate() { return NOT_MODELLED; }
    @Override public int MifarePlusWritePerso(byte keynumber, short block, byte[] key) { return NOT_MODELLED; }
    @Override public int MifarePlusCommitPerso(byte mode) { return NOT_MODELLED; }
    @Override public byte[] MifarePlusMultiBlockRead(byte block_num, byte block_addr) { return null; }
    @Override public int MifarePlusMultiBlockWrite(byte block_num, byte block_addr, byte[] data_buffer) { return NOT_MODELLED; }
    @Override public byte[] MifarePlusRead(byte keytype, byte keynumber, byte authmode, short block, byte cmd) { return null; }
    @Override public int MifarePlusWrite(byte keytype, byte keynumber, byte authmode, short block, byte cmd, byte[] data) { return NOT_MODELLED; }
    @Override public byte[] MifarePlusReadValue(byte keytype, byte keynumber, byte authmode, short block, byte[] addresse_data) { return null; }
    @Override public int MifarePlusWriteValue(byte keytype, byte keynumber, byte authmode, short block, byte[] addresse_data, byte[] value) { return NOT_MODELLED; }
    @Override public int MifarePlusIncrement(byte cmd, short block, byte[] value) { return NOT_MODELLED; }
    @Override public int MifarePlusDecrement(byte cmd, short block, byte[] value) { return NOT_MODELLED; }
    @Override public int MifarePlusTransfer(byte cmd, short block) { return NOT_MODELLED; }
    @Override public int MifarePlusRestore(byte cmd, short block) { return NOT_MODELLED; }
    @Override public int MifarePlusIncrementTransfer(byte cmd, short source_block, short target_block, byte[] value) { return NOT_MODELLED; }
    @Override public int MifarePlusDecrementTransfer(byte cmd, short source_block, short target_block, byte[] value) { return NOT_MODELLED; }
    @Override public int MifareMfdfAuthenticate(short appID, byte[] key, short keyNo, byte keyType, byte[] rndB, byte cmdSet) { return NOT_MODELLED; }
    @Override public int MifareMfdfAuthenticateAES(short appID, byte[] key, short keyNo, byte keyType, byte[] rndB, byte cmdSet) { return NOT_MODELLED; }
    @Override public int MifareMfdfAuthenticateISO(short appID, byte[] key, short keyNo, byte keyType, byte[] rndB, byte cmdSet) { return NOT_MODELLED; }
    @Override public int MifareMfdfChangeKey(short appID, byte[] key_c, short keyNo, byte[] key_s, short keyVs_c, short keyVs_l, byte keyType, byte[] key, byte keyvs_s) { return NOT_MODELLED; }
    @Override public int MifareMfdfChangeKeySettings(byte KeySetNew) { return NOT_MODELLED; }
    @Override public byte[] MifareMfdfGetKeySettings() { return null; }
    @Override public byte[] MifareMfdfGetKeyVersion(byte TotKey_Num) { return null; }
    @Override public int MifareMfdfCreateApplication(byte key_set_setting, byte[] mifare_app_identifier, byte num_of_keys, byte key_type, byte[] FileID, byte[] ISO_FileID, byte DF_Name_Flag) { return NOT_MODELLED; }
    @Override public int MifareMfdfDeleteApplication(byte[] mifare_app_id) { return NOT_MODELLED; }
    @Override public int MifareMfdfFormatPICC() { return NOT_MODELLED; }
    @Override public byte[] MifareMfdfFreeMem() { return null; }
    @Override public byte[] MifareMfdfGetApplicationIDs() { return null; }
    @Override public byte[] MifareMfdfGetCardUID() { return null; }
    @Override public byte[] MifareMfdfGetDFNames(byte Max_Num_Of_DF_Name) { return null; }
    @Override public byte[] MifareMfdfGetVersion() { return null; }
    @Override public int MifareMfdfSelectApplication(byte[] mifare_app_identifier) { return NOT_MODELLED; }
    @Override public int MifareMfdfSetConfiguration(byte configoption, byte[] data, byte len) { return NOT_MODELLED; }
    @Override public int MifareMfdfChangeFileSettings(byte appID, byte crypto_type, byte wr_crypto_type, byte[] iv) { return NOT_MODELLED; }
    @Override public int MifareMfdfCreateBackupDataFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size) { return NOT_MODELLED; }
    @Override public int MifareMfdfCreateCyclicRecordFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size_record, byte[] file_num_record) { return NOT_MODELLED; }
    @Override public int MifareMfdfCreateLinearRecordFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size_record, byte[] file_num_record) { return NOT_MODELLED; }
    @Override public int MifareMfdfCreateStdDataFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size) { return NOT_MODELLED; }
    @Override public int MifareMfdfCreateValueFile(byte tp_config, byte FileID, byte[] value_itm, byte[] value_min, byte[] value_max, byte[] value_LimitedCreditVal, byte Valueconf_byte) { return NOT_MODELLED; }
    @Override public int MifareMfdfDeleteFile(byte FileID) { return NOT_MODELLED; }
    @Override public byte[] MifareMfdfGetFileIDs() { return null; }
    @Override public byte[] MifareMfdfGetFileSettings(byte fileId) { return null; }
    @Override public byte[] MifareMfdfGetISOFileIDs() { return null; }
    @Override public int MifareMfdfAbortTransaction() { return NOT_MODELLED; }
    @Override public int MifareMfdfClearRecordFile(byte FileID) { return NOT_MODELLED; }
    @Override public int MifareMfdfCommitTransaction() { return NOT_MODELLED; }
    @Override public int MifareMfdfCredit(byte FileID, byte crypto_type, byte[] value) { return NOT_MODELLED; }
    @Override public int MifareMfdfDebit(byte FileID, byte crypto_type, byte[] value) { return NOT_MODELLED; }
    @Override public byte[] MifareMfdfGetValue(byte Zone_Items, byte FileID) { return null; }
    @Override public int MifareMfdfLimitedCredit(byte FileID, byte crypto_type, byte[] value) { return NOT_MODELLED; }
    @Override public byte[] MifareMfdfReadData(byte FileID, byte crypto_type, int file_offset, int data_length) { return null; }
    @Override public byte[] MifareMfdfReadRecords(byte FileID, byte crypto_type, int data_length, int numOfRecord, int file_offset) { return null; }
    @Override public int MifareMfdfWriteData(byte FileID, byte crypto_type, int file_offset, byte[] message, int length) { return NOT_MODELLED; }
    @Override public int MifareMfdfWriteRecord(byte FileID, byte crypto_type, int file_offset, byte[] message, int length) { return NOT_MODELLED; }
    @Override public int MifareMfdIsoAppendRecord(byte FileID, byte[] data, byte length) { return NOT_MODELLED; }
    @Override public int MifareMfdIsoAuthenticate(byte[] rndB, short keyNo, byte opMode, byte keyType) { return NOT_MODELLED; }
    @Override public byte[] MifareMfdIsoGetChallenge(byte[] data, short length, byte opMode) { return null; }
    @Override public byte[] MifareMfdfIsoReadBinary(short RestOfDD, byte Options, byte Record, byte Length) { return null; }
    @Override public byte[] MifareMfdfIsoReadRecords(short RestOfDD, byte first_num, byte num, byte flag, byte logic_num) { return null; }
    @Override public byte[] MifareMfdfIsoSelectFile(byte selector_size, byte selector_type, byte[] cmd_para, byte[] selector) { return null; }
    @Override public byte MifareMfdfIsoUpdateBinary(byte Options, byte number, byte[] data, byte Length) { return (byte) NOT_MODELLED; }
}
