/*
 * Forwards contactless card commands (Mifare Classic, Plus, Mful, Mfdf, ISO, Ntag and ICODE) to a
 * remote IMifareNative AIDL interface, and turns each remote failure into a return value instead
 * of an exception. Every wrapper gets the proxy through getMifareMative, which builds it once from
 * ApiServiceFactory and keeps it in mMifareNative. When a call throws, the wrapper prints the
 * trace and drops the cached proxy, so the next call asks the factory again. It then returns -1
 * for numeric results or null for array results. throwErrIfRespCodeNotSuccessMifare turns a
 * non-zero status into a MifareDriverException, and throwNotSupport raises the SDK's
 * unsupported-command error. isSupportedNative is the one public check; it combines a board-model
 * test with the proxy lookup.
 */
package com.evretec.smartposapi.apiservice.card.mifare;

import android.os.Bundle;

import com.evretec.command.device.DeviceModel;
import com.evretec.exception.MifareDriverException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.aidl.ApiServiceFactory;
import com.evretec.utils.Log;

/**
 * Every card wrapper is protected, so the operations are reached through subclasses; only
 * isSupportedNative is public, and all wrappers share the single cached proxy held below.
 */
public class AbsMifareNative {
    /**
     * Filled lazily by getMifareMative and set back to null in the wrappers' catch blocks, so
     * after one failed call the next call fetches a new proxy instead of reusing the one that just
     * threw.
     */
    private IMifareNative mMifareNative;
    /**
     * Failure value for the int and byte wrappers. As a byte it is widened to int -1 by their
     * return statements, so a remote call that itself returns -1 reads the same as a call that
     * threw.
     */
    private byte ERROR_REMOTE = -1;
    /**
     * Get IMifareNative object.
     * 
     * @return IMifareNative
     * @throws Exception
     *             Exception
     */
    private IMifareNative getMifareMative() throws Exception{
        // The proxy is reused here, so a factory lookup happens only on the first call or after a
        // catch block has cleared the field.
        if (mMifareNative != null) {
            return mMifareNative;
        }
        // Stub.asInterface is the standard AIDL conversion from an IBinder. Any exception from the
        // factory or from getMifareNative propagates out, and the calling wrapper's catch turns it
        // into its failure value. A null binder is stored as null, and the wrapper then fails with
        // a NullPointerException that is caught the same way.
        mMifareNative = IMifareNative.Stub.asInterface(ApiServiceFactory.getInstance().getSmartPosApi(
                8).getMifareNative());
        return mMifareNative;
    }
    
    
    /**
     * @return 主板是否为MH1902T且Mifare本地服务可用
     */
    public boolean isSupportedNative() {
        // Starts false, so an exception from the model check or the proxy lookup leaves the answer
        // as not supported.
        boolean result = false;
        try {
            // The && short-circuits: when the model check fails, no proxy is requested at all.
            // When the proxy is requested and obtained, it stays cached for the wrappers that
            // follow.
            if (DeviceModel.isSecurityModel("MH1902T") && getMifareMative() != null)
                result = true;
        } catch (Exception e) {
            // This catch does not clear mMifareNative. A lookup that threw never reached the
            // assignment, so the field is still null and the next wrapper call retries the
            // factory.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pattern shared by the wrappers: one remote call inside try, with a catch that covers both
     * Exception and Error. Even an Error from the binder layer therefore becomes a failure value
     * here rather than escaping to the caller.
     */
    protected int MifareCommonInit() {
        try {
            return getMifareMative().MifareCommonInit();
        } catch (Exception | Error e) {
            e.printStackTrace();
            // Clearing the cache is what makes the next wrapper call query the factory again;
            // without it, a proxy that threw would be used again.
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * Array-returning wrappers use null as their failure value, so callers must check for null
     * before reading the length or the bytes.
     */
    protected byte[] MifareCommonGetVersion() {
        try {
            return getMifareMative().MifareCommonGetVersion();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    /**
     * A null result can mean either a failure caught here or a null returned by the service
     * itself, and the caller cannot tell the two apart from the value alone.
     */
    protected byte[] MifareSearchcard(int workmode) {
        try {
            return getMifareMative().MifareSearchcard(workmode);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    /**
     * The Ntag wrappers follow the same pattern. Block arguments are single Java bytes, so a
     * caller passing block 200 must cast it to (byte)-56, and the service receives the same bit
     * pattern 0xC8.
     */
    protected byte[] NtagGetVersion() {
        try {
            return getMifareMative().NtagGetVersion();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    protected byte[] NtagRead(byte block) {
        try {
            return getMifareMative().NtagRead(block);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    /**
     * startBlock and stopBlock are forwarded in that order with no range check, so any rule that
     * start must not pass stop is left to the service.
     */
    protected byte[] NtagFastRead(byte startBlock, byte stopBlock) {
        try {
            return getMifareMative().NtagFastRead(startBlock, stopBlock);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    /**
     * data is passed as given, and its length or nullness is not checked. The result is the
     * service's status, or -1 only when the call throws.
     */
    protected int NtagWrite(byte block, byte[] data) {
        try {
            return getMifareMative().NtagWrite(block, data);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * Same contract as NtagWrite. throwErrIfRespCodeNotSuccessMifare treats only 0 as success, so
     * both a service error code and this -1 become a MifareDriverException when fed to it.
     */
    protected int NtagCompatibiliyWrite(byte block, byte[] data) {
        try {
            return getMifareMative().NtagCompatibiliyWrite(block, data);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected byte[] NtagReadCnt() {
        try {
            return getMifareMative().NtagReadCnt();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    /**
     * The result is an int status. Passed through throwErrIfRespCodeNotSuccessMifare, a failed
     * call gives an exception whose message is "-1".
     */
    protected int NtagPwdAuth(byte[] key) {
        try {
            return getMifareMative().NtagPwdAuth(key);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * Returns the service's array unchanged, or null when the call throws.
     */
    protected byte[] NtagReadSig() {
        try {
            return getMifareMative().NtagReadSig();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    /**
     * All five arguments are forwarded in declaration order. A -1 here means the call threw or the
     * service returned -1, and in the first case the proxy has already been discarded.
     */
    protected int MifareClassicAuthenticate(byte type, byte sector, byte[] key, byte[] uid, byte pinpad) {
        try {
            return getMifareMative().MifareClassicAuthenticate(type, sector, key, uid, pinpad);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * Returns the array produced by the service for the block, or null after a thrown call.
     */
    protected byte[] MifareClassicRead(byte block) {
        try {
            return getMifareMative().MifareClassicRead(block);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    /**
     * Both block and value are forwarded. The returned array, or null on failure, is the result of
     * this wrapper.
     */
    protected byte[] MifareClassicReadValue(byte block, byte[] value) {
        try {
            return getMifareMative().MifareClassicReadValue(block, value);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    protected int MifareClassicWrite(byte block, byte[] data) {
        try {
            return getMifareMative().MifareClassicWrite(block, data);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifareClassicWriteValue(byte block, byte[] value, byte[] addresse) {
        try {
            return getMifareMative().MifareClassicWriteValue(block, value, addresse);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * Increment, decrement, transfer and restore each map to exactly one remote call. This layer
     * does not sequence them, so whether a transfer must follow an increment is left to the
     * caller.
     */
    protected int MifareClassicIncrement(byte block, byte[] value) {
        try {
            return getMifareMative().MifareClassicIncrement(block, value);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifareClassicDecrement(byte block, byte[] value) {
        try {
            return getMifareMative().MifareClassicDecrement(block, value);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifareClassicTransfer(byte block) {
        try {
            return getMifareMative().MifareClassicTransfer(block);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifareClassicRestore(byte block) {
        try {
            return getMifareMative().MifareClassicRestore(block);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * source_block and target_block keep their order in the remote call. Both are bytes, so
     * swapping them would compile and silently swap the blocks the service acts on.
     */
    protected int MifareClassicIncrementTransfer(byte source_block, byte target_block, byte[] value) {
        try {
            return getMifareMative().MifareClassicIncrementTransfer(source_block, target_block, value);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifareClassicDecrementTransfer(byte source_block, byte target_block, byte[] value) {
        try {
            return getMifareMative().MifareClassicDecrementTransfer(source_block, target_block, value);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifareClassicRestoreTransfer(byte source_block, byte target_block) {
        try {
            return getMifareMative().MifareClassicRestoreTransfer(source_block, target_block);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * Unlike the other wrappers, the result arrives as a Bundle holding a
     * ByteSecondaryArrayParcelable under the key "result", and that object's getValue gives the
     * byte[][] returned here. The int block is narrowed to short: 16384 passes unchanged, while
     * 70000 becomes 4464.
     */
    protected byte[][] MifarePlusAuthenticate(byte keytype, byte keynumber, byte authmode, int block, byte[] key, byte[] challenge, byte[] cmd) {
        try {
            // A null Bundle makes the next line throw a NullPointerException. A missing "result"
            // entry makes the line after it throw one. In both cases the catch returns null and
            // clears the proxy.
            Bundle bundle = getMifareMative().MifarePlusAuthenticate(keytype, keynumber, authmode, (short)block, key, challenge, cmd);
            ByteSecondaryArrayParcelable returnVal=bundle.getParcelable("result");
            return returnVal.getValue();
        } catch (Exception e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    /**
     * Here cmd is a single byte, not the byte[] cmd taken by MifarePlusAuthenticate. The int
     * status, or -1 after a thrown call, is returned.
     */
    protected int MifarePlusAuthenticateClassicSL2(byte type, byte sector, byte[] key, byte pinpad, byte[] challenge, byte cmd) {
        try {
            return getMifareMative().MifarePlusAuthenticateClassicSL2(type, sector, key, pinpad, challenge, cmd);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifarePlusRestAuthenticate() {
        try {
            return getMifareMative().MifarePlusRestAuthenticate();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * block is narrowed to short as in MifarePlusAuthenticate, while keynumber and key are
     * forwarded unchanged.
     */
    protected int MifarePlusWritePerso(byte keynumber, int block, byte[] key) {
        try {
            return getMifareMative().MifarePlusWritePerso(keynumber, (short)block, key);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * mode is forwarded unchanged. This wrapper is a separate call from MifarePlusWritePerso and
     * keeps no record of earlier writes.
     */
    protected int MifarePlusCommitPerso(byte mode) {
        try {
            return getMifareMative().MifarePlusCommitPerso(mode);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * Both arguments are bytes, so a block_num or block_addr above 127 must be passed as a
     * negative value with the same bits, for example 0x80 as -128.
     */
    protected byte[] MifarePlusMultiBlockRead(byte block_num, byte block_addr) {
        try {
            return getMifareMative().MifarePlusMultiBlockRead(block_num, block_addr);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    /**
     * data_buffer travels with block_num and block_addr, but its length is not compared with
     * block_num here.
     */
    protected int MifarePlusMultiBlockWrite(byte block_num, byte block_addr, byte[] data_buffer) {
        try {
            return getMifareMative().MifarePlusMultiBlockWrite(block_num, block_addr, data_buffer);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * The short cast keeps only the low 16 bits of block, so -1 and 65535 both reach the service
     * as -1. Two different int inputs can therefore address the same value remotely.
     */
    protected byte[] MifarePlusRead(byte keytype, byte keynumber, byte authmode, int block, byte cmd) {
        try {
            return getMifareMative().MifarePlusRead(keytype, keynumber, authmode, (short)block, cmd);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    protected int MifarePlusWrite(byte keytype, byte keynumber, byte authmode, int block, byte cmd, byte[] data) {
        try {
            return getMifareMative().MifarePlusWrite(keytype, keynumber, authmode, (short)block, cmd, data);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * addresse_data is forwarded next to the narrowed block. A null result means the call threw or
     * the service returned null.
     */
    protected byte[] MifarePlusReadValue(byte keytype, byte keynumber, byte authmode, int block, byte[] addresse_data) {
        try {
            return getMifareMative().MifarePlusReadValue(keytype, keynumber, authmode, (short)block, addresse_data);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    /**
     * Both addresse_data and value are forwarded unchanged after the narrowed block, and the int
     * status or -1 is returned.
     */
    protected int MifarePlusWriteValue(byte keytype, byte keynumber, byte authmode, int block, byte[] addresse_data, byte[] value) {
        try {
            return getMifareMative().MifarePlusWriteValue(keytype, keynumber, authmode, (short)block, addresse_data, value);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * Unlike the Classic value operations, the Plus ones take a cmd byte first and an int block
     * narrowed to short.
     */
    protected int MifarePlusIncrement(byte cmd, int block, byte[] value) {
        try {
            return getMifareMative().MifarePlusIncrement(cmd, (short)block, value);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifarePlusDecrement(byte cmd, int block, byte[] value) {
        try {
            return getMifareMative().MifarePlusDecrement(cmd, (short)block, value);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifarePlusTransfer(byte cmd, int block) {
        try {
            return getMifareMative().MifarePlusTransfer(cmd, (short)block);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifarePlusRestore(byte cmd, int block) {
        try {
            return getMifareMative().MifarePlusRestore(cmd, (short)block);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * The two block numbers are narrowed separately, so each must fit in a short to arrive
     * unchanged. For example, source 100 and target 101 pass as 100 and 101, while 65636 would
     * arrive as 100.
     */
    protected int MifarePlusIncrementTransfer(byte cmd, int source_block, int target_block, byte[] value) {
        try {
            return getMifareMative().MifarePlusIncrementTransfer(cmd, (short)source_block, (short)target_block, value);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifarePlusDecrementTransfer(byte cmd, int source_block, int target_block, byte[] value) {
        try {
            return getMifareMative().MifarePlusDecrementTransfer(cmd, (short)source_block, (short)target_block, value);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * Returns a byte, so the failure value is ERROR_REMOTE itself, byte -1 with bits 0xFF, the
     * same value the service would return as 0xFF.
     */
    protected byte MifareMfulChkTearingEvent(byte tearingblock) {
        try {
            return getMifareMative().MifareMfulChkTearingEvent(tearingblock);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifareMfulCompatibilityWrite(byte block, byte[] data) {
        try {
            return getMifareMative().MifareMfulCompatibilityWrite(block, data);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * startblock and endblock are forwarded in order without a check. The array read, or null, is
     * returned.
     */
    protected byte[] MifareMfulFastRead(byte startblock, byte endblock) {
        try {
            return getMifareMative().MifareMfulFastRead(startblock, endblock);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    protected int MifareMfulFastWrite(byte[] data) {
        try {
            return getMifareMative().MifareMfulFastWrite(data);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected byte[] MifareMfulGetVersion() {
        try {
            return getMifareMative().MifareMfulGetVersion();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    /**
     * cntaddr and value are forwarded unchanged. The int status, or -1 after a thrown call, is the
     * result.
     */
    protected int MifareMfulIncrCnt(byte cntaddr, byte[] value) {
        try {
            return getMifareMative().MifareMfulIncrCnt(cntaddr, value);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifareMfulLockSign(byte signtype) {
        try {
            return getMifareMative().MifareMfulLockSign(signtype);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * NtagPwdAuth returns an int status, but this one returns the service's byte array, so a
     * failure shows as null rather than -1.
     */
    protected byte[] MifareMfulPwdAuth(byte[] pwd) {
        try {
            return getMifareMative().MifareMfulPwdAuth(pwd);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    protected byte[] MifareMfulRead(byte addr) {
        try {
            return getMifareMative().MifareMfulRead(addr);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    protected byte[] MifareMfulReadCnt(byte cntaddr) {
        try {
            return getMifareMative().MifareMfulReadCnt(cntaddr);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    /**
     * signaddr picks what is read. The service's array, or null after a thrown call, is returned
     * unchanged.
     */
    protected byte[] MifareMfulReadSign(byte signaddr) {
        try {
            return getMifareMative().MifareMfulReadSign(signaddr);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    protected byte[] MifareMfulReadTTStatus(byte tearingblock) {
        try {
            return getMifareMative().MifareMfulReadTTStatus(tearingblock);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    protected int MifareMfulSectorSelect(byte sector) {
        try {
            return getMifareMative().MifareMfulSectorSelect(sector);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * The key array is forwarded as given. The status, or -1 after a thrown call, is returned and
     * can be fed to throwErrIfRespCodeNotSuccessMifare.
     */
    protected int MifareMfulUlcAuthenticate(byte[] key) {
        try {
            return getMifareMative().MifareMfulUlcAuthenticate(key);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * Another byte-returning wrapper: a thrown call yields (byte)-1, and a caller that widens the
     * result to int sees -1, not 255.
     */
    protected byte MifareMfulVirtualCardSelect(byte[] cid, byte kmuxsl) {
        try {
            return getMifareMative().MifareMfulVirtualCardSelect(cid, kmuxsl);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifareMfulWrite(byte block, byte[] data) {
        try {
            return getMifareMative().MifareMfulWrite(block, data);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifareMfulWriteSign(byte signaddr, byte[] sign) {
        try {
            return getMifareMative().MifareMfulWriteSign(signaddr, sign);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * appID and keyNo are narrowed to short, so an appID of 0x12345 reaches the service as 0x2345
     * (9029). keyType, rndB and cmdSet pass unchanged.
     */
    protected int MifareMfdfAuthenticate(int appID, byte[] key, int keyNo, byte keyType, byte[] rndB, byte cmdSet) {
        try {
            return getMifareMative().MifareMfdfAuthenticate((short)appID, key, (short)keyNo, keyType, rndB, cmdSet);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * Same signature and narrowing as MifareMfdfAuthenticate; only the remote method differs, so
     * calling the wrong variant is not detected at this layer.
     */
    protected int MifareMfdfAuthenticateAES(int appID, byte[] key, int keyNo, byte keyType, byte[] rndB, byte cmdSet) {
        try {
            return getMifareMative().MifareMfdfAuthenticateAES((short)appID, key, (short)keyNo, keyType, rndB, cmdSet);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * Third variant with the same arguments and narrowing, forwarded to MifareMfdfAuthenticateISO
     * on the service.
     */
    protected int MifareMfdfAuthenticateISO(int appID, byte[] key, int keyNo, byte keyType, byte[] rndB, byte cmdSet) {
        try {
            return getMifareMative().MifareMfdfAuthenticateISO((short)appID, key, (short)keyNo, keyType, rndB, cmdSet);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * Four int arguments (appID, keyNo, keyVs_c, keyVs_l) are narrowed to short, while keyvs_s
     * stays a byte. Several parameters share types, so a reordered argument would compile without
     * error.
     */
    protected int MifareMfdfChangeKey(int appID, byte[] key_c, int keyNo, byte[] key_s, int keyVs_c, int keyVs_l, byte keyType, byte[] key, byte keyvs_s) {
        try {
            return getMifareMative().MifareMfdfChangeKey((short)appID, key_c, (short)keyNo, key_s, (short)keyVs_c, (short)keyVs_l, keyType, key, keyvs_s);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifareMfdfChangeKeySettings(byte KeySetNew) {
        try {
            return getMifareMative().MifareMfdfChangeKeySettings(KeySetNew);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    protected byte[] MifareMfdfGetKeySettings() {
        try {
            return getMifareMative().MifareMfdfGetKeySettings();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    protected byte[] MifareMfdfGetKeyVersion(byte TotKey_Num) {
        try {
            return getMifareMative().MifareMfdfGetKeyVersion(TotKey_Num);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    /**
     * Seven arguments are forwarded in order. Here FileID and ISO_FileID are arrays, whereas
     * FileID is a single byte in the file-creation wrappers below.
     */
    protected int MifareMfdfCreateApplication(byte key_set_setting, byte[] mifare_app_identifier, byte num_of_keys, byte key_type, byte[] FileID, byte[] ISO_FileID, byte DF_Name_Flag) {
        try {
            return getMifareMative().MifareMfdfCreateApplication(key_set_setting, mifare_app_identifier, num_of_keys, key_type, FileID, ISO_FileID, DF_Name_Flag);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifareMfdfDeleteApplication(byte[] mifare_app_id) {
        try {
            return getMifareMative().MifareMfdfDeleteApplication(mifare_app_id);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifareMfdfFormatPICC() {
        try {
            return getMifareMative().MifareMfdfFormatPICC();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    protected byte[] MifareMfdfFreeMem() {
        try {
            return getMifareMative().MifareMfdfFreeMem();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    protected byte[] MifareMfdfGetApplicationIDs() {
        try {
            return getMifareMative().MifareMfdfGetApplicationIDs();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }
    
    protected byte[] MifareMfdfGetCardUID() {
        try {
            return getMifareMative().MifareMfdfGetCardUID();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    protected byte[] MifareMfdfGetDFNames(byte Max_Num_Of_DF_Name) {
        try {
            return getMifareMative().MifareMfdfGetDFNames(Max_Num_Of_DF_Name);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    protected byte[] MifareMfdfGetVersion() {
        try {
            return getMifareMative().MifareMfdfGetVersion();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    protected int MifareMfdfSelectApplication(byte[] mifare_app_identifier) {
        try {
            return getMifareMative().MifareMfdfSelectApplication(mifare_app_identifier);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * len is forwarded as its own byte and is not compared with data.length here, so the caller
     * must keep the two consistent.
     */
    protected int MifareMfdfSetConfiguration(byte configoption, byte[] data, byte len) {
        try {
            return getMifareMative().MifareMfdfSetConfiguration(configoption, data, len);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    /**
     * Its first parameter is named appID but typed byte, unlike the int appID narrowed to short in
     * the authenticate wrappers.
     */
    protected int MifareMfdfChangeFileSettings(byte appID, byte crypto_type, byte wr_crypto_type, byte[] iv) {
        try {
            return getMifareMative().MifareMfdfChangeFileSettings(appID, crypto_type, wr_crypto_type, iv);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    /**
     * Same six parameters as MifareMfdfCreateStdDataFile; only the remote method called differs.
     */
    protected int MifareMfdfCreateBackupDataFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size) {
        try {
            return getMifareMative().MifareMfdfCreateBackupDataFile(tp_config, FileID, ISO_FID, crypto_type, Access_Rights, file_size);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * Cyclic and linear record file creation take identical parameters, adding the record-size and
     * record-count arrays to the data-file list.
     */
    protected int MifareMfdfCreateCyclicRecordFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size_record, byte[] file_num_record) {
        try {
            return getMifareMative().MifareMfdfCreateCyclicRecordFile(tp_config, FileID, ISO_FID, crypto_type, Access_Rights, file_size_record, file_num_record);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    protected int MifareMfdfCreateLinearRecordFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size_record, byte[] file_num_record) {
        try {
            return getMifareMative().MifareMfdfCreateLinearRecordFile(tp_config, FileID, ISO_FID, crypto_type, Access_Rights, file_size_record, file_num_record);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    protected int MifareMfdfCreateStdDataFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size) {
        try {
            return getMifareMative().MifareMfdfCreateStdDataFile(tp_config, FileID, ISO_FID, crypto_type, Access_Rights, file_size);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    /**
     * value_min, value_max and the limited-credit value are byte arrays passed as given, and no
     * ordering between them is checked here.
     */
    protected int MifareMfdfCreateValueFile(byte tp_config, byte FileID, byte[] value_itm, byte[] value_min, byte[] value_max, byte[] value_LimitedCreditVal, byte Valueconf_byte) {
        try {
            return getMifareMative().MifareMfdfCreateValueFile(tp_config, FileID, value_itm, value_min, value_max, value_LimitedCreditVal, Valueconf_byte);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    protected int MifareMfdfDeleteFile(byte FileID) {
        try {
            return getMifareMative().MifareMfdfDeleteFile(FileID);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    protected byte[] MifareMfdfGetFileIDs() {
        try {
            return getMifareMative().MifareMfdfGetFileIDs();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    protected byte[] MifareMfdfGetFileSettings(byte fileId) {
        try {
            return getMifareMative().MifareMfdfGetFileSettings(fileId);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    protected byte[] MifareMfdfGetISOFileIDs() {
        try {
            return getMifareMative().MifareMfdfGetISOFileIDs();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    /**
     * Abort and commit are single calls, and this layer keeps no transaction state, so pairing a
     * credit or debit with a commit or abort is up to the caller.
     */
    protected int MifareMfdfAbortTransaction() {
        try {
            return getMifareMative().MifareMfdfAbortTransaction();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    protected int MifareMfdfClearRecordFile(byte FileID) {
        try {
            return getMifareMative().MifareMfdfClearRecordFile(FileID);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifareMfdfCommitTransaction() {
        try {
            return getMifareMative().MifareMfdfCommitTransaction();
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * value is a byte array forwarded unchanged, and no amount conversion happens in this wrapper.
     */
    protected int MifareMfdfCredit(byte FileID, byte crypto_type, byte[] value) {
        try {
            return getMifareMative().MifareMfdfCredit(FileID, crypto_type, value);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected int MifareMfdfDebit(byte FileID, byte crypto_type, byte[] value) {
        try {
            return getMifareMative().MifareMfdfDebit(FileID, crypto_type, value);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    protected byte[] MifareMfdfGetValue(byte Zone_Items, byte FileID) {
        try {
            return getMifareMative().MifareMfdfGetValue(Zone_Items, FileID);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    protected int MifareMfdfLimitedCredit(byte FileID, byte crypto_type, byte[] value) {
        try {
            return getMifareMative().MifareMfdfLimitedCredit(FileID, crypto_type, value);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    /**
     * file_offset and data_length stay int, with no narrowing, unlike the short casts in the
     * authenticate wrappers.
     */
    protected byte[] MifareMfdfReadData(byte FileID, byte crypto_type, int file_offset, int data_length) {
        try {
            return getMifareMative().MifareMfdfReadData(FileID, crypto_type, file_offset, data_length);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    /**
     * The order is data_length, numOfRecord, file_offset, which differs from the
     * offset-then-length order of MifareMfdfReadData, so call sites must follow each signature.
     */
    protected byte[] MifareMfdfReadRecords(byte FileID, byte crypto_type, int data_length, int numOfRecord, int file_offset) {
        try {
            return getMifareMative().MifareMfdfReadRecords(FileID, crypto_type, data_length, numOfRecord, file_offset);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    /**
     * length travels separately from message and is not checked against message.length here.
     */
    protected int MifareMfdfWriteData(byte FileID, byte crypto_type, int file_offset, byte[] message, int length) {
        try {
            return getMifareMative().MifareMfdfWriteData(FileID, crypto_type, file_offset, message, length);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    protected int MifareMfdfWriteRecord(byte FileID, byte crypto_type, int file_offset, byte[] message, int length) {
        try {
            return getMifareMative().MifareMfdfWriteRecord(FileID, crypto_type, file_offset, message, length);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    /**
     * length is a byte, so a record of 200 bytes has to be passed as (byte)-56. The status, or -1
     * after a thrown call, is returned.
     */
    protected int MifareMfdIsoAppendRecord(byte FileID, byte[] data, byte length) {
        try {
            return getMifareMative().MifareMfdIsoAppendRecord(FileID, data, length);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    /**
     * keyNo is narrowed to short, while rndB, opMode and keyType are forwarded unchanged.
     */
    protected int MifareMfdIsoAuthenticate(byte[] rndB, int keyNo, byte opMode, byte keyType) {
        try {
            return getMifareMative().MifareMfdIsoAuthenticate(rndB, (short)keyNo, opMode, keyType);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    /**
     * length is narrowed to short before the call. The challenge array from the service, or null
     * after a thrown call, is returned.
     */
    protected byte[] MifareMfdIsoGetChallenge(byte[] data, int length, byte opMode) {
        try {
            return getMifareMative().MifareMfdIsoGetChallenge(data, (short)length, opMode);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    /**
     * RestOfDD is narrowed to short, and the other three byte arguments are passed through in
     * order.
     */
    protected byte[] MifareMfdfIsoReadBinary(int RestOfDD, byte Options, byte Record, byte Length) {
        try {
            return getMifareMative().MifareMfdfIsoReadBinary((short)RestOfDD, Options, Record, Length);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    protected byte[] MifareMfdfIsoReadRecords(int RestOfDD, byte first_num, byte num, byte flag, byte logic_num) {
        try {
            return getMifareMative().MifareMfdfIsoReadRecords((short)RestOfDD, first_num, num, flag, logic_num);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    /**
     * Returns the service's response array rather than a status, so a failure shows as null.
     */
    protected byte[] MifareMfdfIsoSelectFile(byte selector_size, byte selector_type, byte[] cmd_para, byte[] selector) {
        try {
            return getMifareMative().MifareMfdfIsoSelectFile(selector_size, selector_type, cmd_para, selector);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    /**
     * Byte-returning like MifareMfulChkTearingEvent, so a thrown call and a service reply of 0xFF
     * both give -1.
     */
    protected byte MifareMfdfIsoUpdateBinary(byte Options, byte number, byte[] data, byte Length) {
        try {
            return getMifareMative().MifareMfdfIsoUpdateBinary(Options, number, data, Length);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    /**
     * The ICODE wrappers take the card's UID or UUID array on each call where they need it, and
     * this class stores none of that state.
     */
    protected int MifareIcodeInitialize(byte InitializeMode, byte AFI) {
        try {
            return getMifareMative().MifareIcodeInitialize(InitializeMode, AFI);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    protected int MifareIcodeDeinitialize(byte InitializeMode) {
        try {
            return getMifareMative().MifareIcodeDeinitialize(InitializeMode);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    /**
     * Mask and len are forwarded separately, and len is not compared with Mask.length.
     */
    protected byte[] MifareIcodeInventory(byte InventorylMode, byte AFI, byte[] Mask, byte len) {
        try {
            return getMifareMative().MifareIcodeInventory(InventorylMode, AFI, Mask, len);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    protected int MifareIcodeSendStayQuiet(byte[] UID) {
        try {
            return getMifareMative().MifareIcodeSendStayQuiet(UID);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    protected int MifareIcodeSelectPicc(byte[] UUID) {
        try {
            return getMifareMative().MifareIcodeSelectPicc(UUID);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }

    protected byte[] MifareIcodeGetPiccSystemInformation(byte[] UUID) {
        try {
            return getMifareMative().MifareIcodeGetPiccSystemInformation(UUID);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    /**
     * Takes only the UUID, with no block number, unlike MifareIcodeReadMultipleBlocks and
     * MifareIcodeWriteSingleBlock.
     */
    protected byte[] MifareIcodeReadSingleBlock(byte[] UUID) {
        try {
            return getMifareMative().MifareIcodeReadSingleBlock(UUID);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    protected byte[] MifareIcodeReadMultipleBlocks(byte[] UUID, byte BlockNumber, byte Format) {
        try {
            return getMifareMative().MifareIcodeReadMultipleBlocks(UUID, BlockNumber, Format);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return null;
        }
    }

    /**
     * BlockNumber and Data go with the UUID. The status, or -1 after a thrown call, is returned.
     */
    protected int MifareIcodeWriteSingleBlock(byte[] UUID, byte BlockNumber, byte[] Data) {
        try {
            return getMifareMative().MifareIcodeWriteSingleBlock(UUID, BlockNumber, Data);
        } catch (Exception | Error e) {
            e.printStackTrace();
            mMifareNative = null;
            return ERROR_REMOTE;
        }
    }
    
    /**
     * @param ErrCode
     *            错误码
     * @return 0，表示成功
     * @throws MifareDriverException 如果返回码不为0则会抛出异常
     */
    protected byte throwErrIfRespCodeNotSuccessMifare(int ErrCode) throws MifareDriverException {
        // Any non-zero code throws, including the -1 from the wrappers' catch blocks. For example,
        // 3 is logged and thrown with the message "3", and -1 with "-1".
        if (ErrCode != 0){
            Log.e("错误码：" + ErrCode);
            // The exception carries only the decimal text of the code, built by concatenating
            // ErrCode with an empty string.
            throw new MifareDriverException(ErrCode+"");
        }
        // Reached only when ErrCode is 0, so the returned byte is always 0 and carries nothing
        // beyond the fact that no exception was thrown.
        return 0;
    }
    
    /**
     * Never returns normally: each call throws an SDKException carrying
     * TERMINAL_CMD_RSP_CODE_ERR_UNSUPPORT, so statements after a call to it do not run.
     */
    protected void throwNotSupport() throws SDKException {
        throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_UNSUPPORT);
    }
}
