package com.evretec.smartposapi.apiservice.card.mifare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the smartpos service's contactless card engine (SmartPosApi.getMifareNative):
 * Mifare Classic / Plus / Ultralight / DESFire, NTAG and ICODE operations, called by AbsMifareNative.
 * Written by hand in the form the aidl tool gives; arrays are in-parameters, except
 * MifareMfulIncrCnt's value, which is in and out.
 */
public interface IMifareNative extends IInterface {
	int MifareCommonInit() throws RemoteException;
	byte[] MifareCommonGetVersion() throws RemoteException;
	byte[] MifareSearchcard(int workmode) throws RemoteException;
	byte[] NtagGetVersion() throws RemoteException;
	byte[] NtagRead(byte block) throws RemoteException;
	byte[] NtagFastRead(byte startBlock, byte stopBlock) throws RemoteException;
	int NtagWrite(byte block, byte[] data) throws RemoteException;
	int NtagCompatibiliyWrite(byte block, byte[] data) throws RemoteException;
	byte[] NtagReadCnt() throws RemoteException;
	int NtagPwdAuth(byte[] key) throws RemoteException;
	byte[] NtagReadSig() throws RemoteException;
	int MifareClassicAuthenticate(byte type, byte sector, byte[] key, byte[] uid, byte pinpad) throws RemoteException;
	byte[] MifareClassicRead(byte block) throws RemoteException;
	byte[] MifareClassicReadValue(byte block, byte[] value) throws RemoteException;
	int MifareClassicWrite(byte block, byte[] data) throws RemoteException;
	int MifareClassicWriteValue(byte block, byte[] value, byte[] addresse) throws RemoteException;
	int MifareClassicIncrement(byte block, byte[] value) throws RemoteException;
	int MifareClassicDecrement(byte block, byte[] value) throws RemoteException;
	int MifareClassicTransfer(byte block) throws RemoteException;
	int MifareClassicRestore(byte block) throws RemoteException;
	int MifareClassicIncrementTransfer(byte source_block, byte target_block, byte[] value) throws RemoteException;
	int MifareClassicDecrementTransfer(byte source_block, byte target_block, byte[] value) throws RemoteException;
	int MifareClassicRestoreTransfer(byte source_block, byte target_block) throws RemoteException;
	android.os.Bundle MifarePlusAuthenticate(byte keytype, byte keynumber, byte authmode, short block, byte[] key, byte[] challenge, byte[] cmd) throws RemoteException;
	int MifarePlusAuthenticateClassicSL2(byte type, byte sector, byte[] key, byte pinpad, byte[] challenge, byte cmd) throws RemoteException;
	int MifarePlusRestAuthenticate() throws RemoteException;
	int MifarePlusWritePerso(byte keynumber, short block, byte[] key) throws RemoteException;
	int MifarePlusCommitPerso(byte mode) throws RemoteException;
	byte[] MifarePlusMultiBlockRead(byte block_num, byte block_addr) throws RemoteException;
	int MifarePlusMultiBlockWrite(byte block_num, byte block_addr, byte[] data_buffer) throws RemoteException;
	byte[] MifarePlusRead(byte keytype, byte keynumber, byte authmode, short block, byte cmd) throws RemoteException;
	int MifarePlusWrite(byte keytype, byte keynumber, byte authmode, short block, byte cmd, byte[] data) throws RemoteException;
	byte[] MifarePlusReadValue(byte keytype, byte keynumber, byte authmode, short block, byte[] addresse_data) throws RemoteException;
	int MifarePlusWriteValue(byte keytype, byte keynumber, byte authmode, short block, byte[] addresse_data, byte[] value) throws RemoteException;
	int MifarePlusIncrement(byte cmd, short block, byte[] value) throws RemoteException;
	int MifarePlusDecrement(byte cmd, short block, byte[] value) throws RemoteException;
	int MifarePlusTransfer(byte cmd, short block) throws RemoteException;
	int MifarePlusRestore(byte cmd, short block) throws RemoteException;
	int MifarePlusIncrementTransfer(byte cmd, short source_block, short target_block, byte[] value) throws RemoteException;
	int MifarePlusDecrementTransfer(byte cmd, short source_block, short target_block, byte[] value) throws RemoteException;
	byte MifareMfulChkTearingEvent(byte tearingblock) throws RemoteException;
	int MifareMfulCompatibilityWrite(byte block, byte[] data) throws RemoteException;
	byte[] MifareMfulFastRead(byte startblock, byte endblock) throws RemoteException;
	int MifareMfulFastWrite(byte[] data) throws RemoteException;
	byte[] MifareMfulGetVersion() throws RemoteException;
	int MifareMfulIncrCnt(byte cntaddr, byte[] value) throws RemoteException;
	int MifareMfulLockSign(byte signtype) throws RemoteException;
	byte[] MifareMfulPwdAuth(byte[] pwd) throws RemoteException;
	byte[] MifareMfulRead(byte addr) throws RemoteException;
	byte[] MifareMfulReadCnt(byte cntaddr) throws RemoteException;
	byte[] MifareMfulReadSign(byte signaddr) throws RemoteException;
	byte[] MifareMfulReadTTStatus(byte tearingblock) throws RemoteException;
	int MifareMfulSectorSelect(byte sector) throws RemoteException;
	int MifareMfulUlcAuthenticate(byte[] key) throws RemoteException;
	byte MifareMfulVirtualCardSelect(byte[] cid, byte kmuxsl) throws RemoteException;
	int MifareMfulWrite(byte block, byte[] data) throws RemoteException;
	int MifareMfulWriteSign(byte signaddr, byte[] sign) throws RemoteException;
	int MifareMfdfAuthenticate(short appID, byte[] key, short keyNo, byte keyType, byte[] rndB, byte cmdSet) throws RemoteException;
	int MifareMfdfAuthenticateAES(short appID, byte[] key, short keyNo, byte keyType, byte[] rndB, byte cmdSet) throws RemoteException;
	int MifareMfdfAuthenticateISO(short appID, byte[] key, short keyNo, byte keyType, byte[] rndB, byte cmdSet) throws RemoteException;
	int MifareMfdfChangeKey(short appID, byte[] key_c, short keyNo, byte[] key_s, short keyVs_c, short keyVs_l, byte keyType, byte[] key, byte keyvs_s) throws RemoteException;
	int MifareMfdfChangeKeySettings(byte KeySetNew) throws RemoteException;
	byte[] MifareMfdfGetKeySettings() throws RemoteException;
	byte[] MifareMfdfGetKeyVersion(byte TotKey_Num) throws RemoteException;
	int MifareMfdfCreateApplication(byte key_set_setting, byte[] mifare_app_identifier, byte num_of_keys, byte key_type, byte[] FileID, byte[] ISO_FileID, byte DF_Name_Flag) throws RemoteException;
	int MifareMfdfDeleteApplication(byte[] mifare_app_id) throws RemoteException;
	int MifareMfdfFormatPICC() throws RemoteException;
	byte[] MifareMfdfFreeMem() throws RemoteException;
	byte[] MifareMfdfGetApplicationIDs() throws RemoteException;
	byte[] MifareMfdfGetCardUID() throws RemoteException;
	byte[] MifareMfdfGetDFNames(byte Max_Num_Of_DF_Name) throws RemoteException;
	byte[] MifareMfdfGetVersion() throws RemoteException;
	int MifareMfdfSelectApplication(byte[] mifare_app_identifier) throws RemoteException;
	int MifareMfdfSetConfiguration(byte configoption, byte[] data, byte len) throws RemoteException;
	int MifareMfdfChangeFileSettings(byte appID, byte crypto_type, byte wr_crypto_type, byte[] iv) throws RemoteException;
	int MifareMfdfCreateBackupDataFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size) throws RemoteException;
	int MifareMfdfCreateCyclicRecordFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size_record, byte[] file_num_record) throws RemoteException;
	int MifareMfdfCreateLinearRecordFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size_record, byte[] file_num_record) throws RemoteException;
	int MifareMfdfCreateStdDataFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size) throws RemoteException;
	int MifareMfdfCreateValueFile(byte tp_config, byte FileID, byte[] value_itm, byte[] value_min, byte[] value_max, byte[] value_LimitedCreditVal, byte Valueconf_byte) throws RemoteException;
	int MifareMfdfDeleteFile(byte FileID) throws RemoteException;
	byte[] MifareMfdfGetFileIDs() throws RemoteException;
	byte[] MifareMfdfGetFileSettings(byte fileId) throws RemoteException;
	byte[] MifareMfdfGetISOFileIDs() throws RemoteException;
	int MifareMfdfAbortTransaction() throws RemoteException;
	int MifareMfdfClearRecordFile(byte FileID) throws RemoteException;
	int MifareMfdfCommitTransaction() throws RemoteException;
	int MifareMfdfCredit(byte FileID, byte crypto_type, byte[] value) throws RemoteException;
	int MifareMfdfDebit(byte FileID, byte crypto_type, byte[] value) throws RemoteException;
	byte[] MifareMfdfGetValue(byte Zone_Items, byte FileID) throws RemoteException;
	int MifareMfdfLimitedCredit(byte FileID, byte crypto_type, byte[] value) throws RemoteException;
	byte[] MifareMfdfReadData(byte FileID, byte crypto_type, int file_offset, int data_length) throws RemoteException;
	byte[] MifareMfdfReadRecords(byte FileID, byte crypto_type, int data_length, int numOfRecord, int file_offset) throws RemoteException;
	int MifareMfdfWriteData(byte FileID, byte crypto_type, int file_offset, byte[] message, int length) throws RemoteException;
	int MifareMfdfWriteRecord(byte FileID, byte crypto_type, int file_offset, byte[] message, int length) throws RemoteException;
	int MifareMfdIsoAppendRecord(byte FileID, byte[] data, byte length) throws RemoteException;
	int MifareMfdIsoAuthenticate(byte[] rndB, short keyNo, byte opMode, byte keyType) throws RemoteException;
	byte[] MifareMfdIsoGetChallenge(byte[] data, short length, byte opMode) throws RemoteException;
	byte[] MifareMfdfIsoReadBinary(short RestOfDD, byte Options, byte Record, byte Length) throws RemoteException;
	byte[] MifareMfdfIsoReadRecords(short RestOfDD, byte first_num, byte num, byte flag, byte logic_num) throws RemoteException;
	byte[] MifareMfdfIsoSelectFile(byte selector_size, byte selector_type, byte[] cmd_para, byte[] selector) throws RemoteException;
	byte MifareMfdfIsoUpdateBinary(byte Options, byte number, byte[] data, byte Length) throws RemoteException;
	int MifareIcodeInitialize(byte InitializeMode, byte AFI) throws RemoteException;
	int MifareIcodeDeinitialize(byte InitializeMode) throws RemoteException;
	byte[] MifareIcodeInventory(byte InventorylMode, byte AFI, byte[] Mask, byte len) throws RemoteException;
	int MifareIcodeSendStayQuiet(byte[] UID) throws RemoteException;
	int MifareIcodeSelectPicc(byte[] UUID) throws RemoteException;
	byte[] MifareIcodeGetPiccSystemInformation(byte[] UUID) throws RemoteException;
	byte[] MifareIcodeReadSingleBlock(byte[] UUID) throws RemoteException;
	byte[] MifareIcodeReadMultipleBlocks(byte[] UUID, byte BlockNumber, byte Format) throws RemoteException;
	int MifareIcodeWriteSingleBlock(byte[] UUID, byte BlockNumber, byte[] Data) throws RemoteException;

	abstract class Stub extends Binder implements IMifareNative {
		private static final String DESCRIPTOR = "com.evretec.smartposapi.apiservice.card.mifare.IMifareNative";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object itself when the binder lives in this process, else a proxy. */
		public static IMifareNative asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IMifareNative) {
				return (IMifareNative) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_MifareCommonInit: {
				data.enforceInterface(DESCRIPTOR);
				int _result = MifareCommonInit();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareCommonGetVersion: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = MifareCommonGetVersion();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareSearchcard: {
				data.enforceInterface(DESCRIPTOR);
				int _workmode = data.readInt();
				byte[] _result = MifareSearchcard(_workmode);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_NtagGetVersion: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = NtagGetVersion();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_NtagRead: {
				data.enforceInterface(DESCRIPTOR);
				byte _block = data.readByte();
				byte[] _result = NtagRead(_block);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_NtagFastRead: {
				data.enforceInterface(DESCRIPTOR);
				byte _startBlock = data.readByte();
				byte _stopBlock = data.readByte();
				byte[] _result = NtagFastRead(_startBlock, _stopBlock);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_NtagWrite: {
				data.enforceInterface(DESCRIPTOR);
				byte _block = data.readByte();
				byte[] _data = data.createByteArray();
				int _result = NtagWrite(_block, _data);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_NtagCompatibiliyWrite: {
				data.enforceInterface(DESCRIPTOR);
				byte _block = data.readByte();
				byte[] _data = data.createByteArray();
				int _result = NtagCompatibiliyWrite(_block, _data);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_NtagReadCnt: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = NtagReadCnt();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_NtagPwdAuth: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _key = data.createByteArray();
				int _result = NtagPwdAuth(_key);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_NtagReadSig: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = NtagReadSig();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareClassicAuthenticate: {
				data.enforceInterface(DESCRIPTOR);
				byte _type = data.readByte();
				byte _sector = data.readByte();
				byte[] _key = data.createByteArray();
				byte[] _uid = data.createByteArray();
				byte _pinpad = data.readByte();
				int _result = MifareClassicAuthenticate(_type, _sector, _key, _uid, _pinpad);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareClassicRead: {
				data.enforceInterface(DESCRIPTOR);
				byte _block = data.readByte();
				byte[] _result = MifareClassicRead(_block);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareClassicReadValue: {
				data.enforceInterface(DESCRIPTOR);
				byte _block = data.readByte();
				byte[] _value = data.createByteArray();
				byte[] _result = MifareClassicReadValue(_block, _value);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareClassicWrite: {
				data.enforceInterface(DESCRIPTOR);
				byte _block = data.readByte();
				byte[] _data = data.createByteArray();
				int _result = MifareClassicWrite(_block, _data);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareClassicWriteValue: {
				data.enforceInterface(DESCRIPTOR);
				byte _block = data.readByte();
				byte[] _value = data.createByteArray();
				byte[] _addresse = data.createByteArray();
				int _result = MifareClassicWriteValue(_block, _value, _addresse);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareClassicIncrement: {
				data.enforceInterface(DESCRIPTOR);
				byte _block = data.readByte();
				byte[] _value = data.createByteArray();
				int _result = MifareClassicIncrement(_block, _value);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareClassicDecrement: {
				data.enforceInterface(DESCRIPTOR);
				byte _block = data.readByte();
				byte[] _value = data.createByteArray();
				int _result = MifareClassicDecrement(_block, _value);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareClassicTransfer: {
				data.enforceInterface(DESCRIPTOR);
				byte _block = data.readByte();
				int _result = MifareClassicTransfer(_block);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareClassicRestore: {
				data.enforceInterface(DESCRIPTOR);
				byte _block = data.readByte();
				int _result = MifareClassicRestore(_block);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareClassicIncrementTransfer: {
				data.enforceInterface(DESCRIPTOR);
				byte _source_block = data.readByte();
				byte _target_block = data.readByte();
				byte[] _value = data.createByteArray();
				int _result = MifareClassicIncrementTransfer(_source_block, _target_block, _value);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareClassicDecrementTransfer: {
				data.enforceInterface(DESCRIPTOR);
				byte _source_block = data.readByte();
				byte _target_block = data.readByte();
				byte[] _value = data.createByteArray();
				int _result = MifareClassicDecrementTransfer(_source_block, _target_block, _value);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareClassicRestoreTransfer: {
				data.enforceInterface(DESCRIPTOR);
				byte _source_block = data.readByte();
				byte _target_block = data.readByte();
				int _result = MifareClassicRestoreTransfer(_source_block, _target_block);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifarePlusAuthenticate: {
				data.enforceInterface(DESCRIPTOR);
				byte _keytype = data.readByte();
				byte _keynumber = data.readByte();
				byte _authmode = data.readByte();
				short _block = (short) data.readInt();
				byte[] _key = data.createByteArray();
				byte[] _challenge = data.createByteArray();
				byte[] _cmd = data.createByteArray();
				android.os.Bundle _result = MifarePlusAuthenticate(_keytype, _keynumber, _authmode, _block, _key, _challenge, _cmd);
				reply.writeNoException();
				if (_result != null) { reply.writeInt(1); _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE); } else { reply.writeInt(0); }
				return true;
			}
			case TRANSACTION_MifarePlusAuthenticateClassicSL2: {
				data.enforceInterface(DESCRIPTOR);
				byte _type = data.readByte();
				byte _sector = data.readByte();
				byte[] _key = data.createByteArray();
				byte _pinpad = data.readByte();
				byte[] _challenge = data.createByteArray();
				byte _cmd = data.readByte();
				int _result = MifarePlusAuthenticateClassicSL2(_type, _sector, _key, _pinpad, _challenge, _cmd);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifarePlusRestAuthenticate: {
				data.enforceInterface(DESCRIPTOR);
				int _result = MifarePlusRestAuthenticate();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifarePlusWritePerso: {
				data.enforceInterface(DESCRIPTOR);
				byte _keynumber = data.readByte();
				short _block = (short) data.readInt();
				byte[] _key = data.createByteArray();
				int _result = MifarePlusWritePerso(_keynumber, _block, _key);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifarePlusCommitPerso: {
				data.enforceInterface(DESCRIPTOR);
				byte _mode = data.readByte();
				int _result = MifarePlusCommitPerso(_mode);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifarePlusMultiBlockRead: {
				data.enforceInterface(DESCRIPTOR);
				byte _block_num = data.readByte();
				byte _block_addr = data.readByte();
				byte[] _result = MifarePlusMultiBlockRead(_block_num, _block_addr);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifarePlusMultiBlockWrite: {
				data.enforceInterface(DESCRIPTOR);
				byte _block_num = data.readByte();
				byte _block_addr = data.readByte();
				byte[] _data_buffer = data.createByteArray();
				int _result = MifarePlusMultiBlockWrite(_block_num, _block_addr, _data_buffer);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifarePlusRead: {
				data.enforceInterface(DESCRIPTOR);
				byte _keytype = data.readByte();
				byte _keynumber = data.readByte();
				byte _authmode = data.readByte();
				short _block = (short) data.readInt();
				byte _cmd = data.readByte();
				byte[] _result = MifarePlusRead(_keytype, _keynumber, _authmode, _block, _cmd);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifarePlusWrite: {
				data.enforceInterface(DESCRIPTOR);
				byte _keytype = data.readByte();
				byte _keynumber = data.readByte();
				byte _authmode = data.readByte();
				short _block = (short) data.readInt();
				byte _cmd = data.readByte();
				byte[] _data = data.createByteArray();
				int _result = MifarePlusWrite(_keytype, _keynumber, _authmode, _block, _cmd, _data);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifarePlusReadValue: {
				data.enforceInterface(DESCRIPTOR);
				byte _keytype = data.readByte();
				byte _keynumber = data.readByte();
				byte _authmode = data.readByte();
				short _block = (short) data.readInt();
				byte[] _addresse_data = data.createByteArray();
				byte[] _result = MifarePlusReadValue(_keytype, _keynumber, _authmode, _block, _addresse_data);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifarePlusWriteValue: {
				data.enforceInterface(DESCRIPTOR);
				byte _keytype = data.readByte();
				byte _keynumber = data.readByte();
				byte _authmode = data.readByte();
				short _block = (short) data.readInt();
				byte[] _addresse_data = data.createByteArray();
				byte[] _value = data.createByteArray();
				int _result = MifarePlusWriteValue(_keytype, _keynumber, _authmode, _block, _addresse_data, _value);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifarePlusIncrement: {
				data.enforceInterface(DESCRIPTOR);
				byte _cmd = data.readByte();
				short _block = (short) data.readInt();
				byte[] _value = data.createByteArray();
				int _result = MifarePlusIncrement(_cmd, _block, _value);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifarePlusDecrement: {
				data.enforceInterface(DESCRIPTOR);
				byte _cmd = data.readByte();
				short _block = (short) data.readInt();
				byte[] _value = data.createByteArray();
				int _result = MifarePlusDecrement(_cmd, _block, _value);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifarePlusTransfer: {
				data.enforceInterface(DESCRIPTOR);
				byte _cmd = data.readByte();
				short _block = (short) data.readInt();
				int _result = MifarePlusTransfer(_cmd, _block);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifarePlusRestore: {
				data.enforceInterface(DESCRIPTOR);
				byte _cmd = data.readByte();
				short _block = (short) data.readInt();
				int _result = MifarePlusRestore(_cmd, _block);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifarePlusIncrementTransfer: {
				data.enforceInterface(DESCRIPTOR);
				byte _cmd = data.readByte();
				short _source_block = (short) data.readInt();
				short _target_block = (short) data.readInt();
				byte[] _value = data.createByteArray();
				int _result = MifarePlusIncrementTransfer(_cmd, _source_block, _target_block, _value);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifarePlusDecrementTransfer: {
				data.enforceInterface(DESCRIPTOR);
				byte _cmd = data.readByte();
				short _source_block = (short) data.readInt();
				short _target_block = (short) data.readInt();
				byte[] _value = data.createByteArray();
				int _result = MifarePlusDecrementTransfer(_cmd, _source_block, _target_block, _value);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfulChkTearingEvent: {
				data.enforceInterface(DESCRIPTOR);
				byte _tearingblock = data.readByte();
				byte _result = MifareMfulChkTearingEvent(_tearingblock);
				reply.writeNoException();
				reply.writeByte(_result);
				return true;
			}
			case TRANSACTION_MifareMfulCompatibilityWrite: {
				data.enforceInterface(DESCRIPTOR);
				byte _block = data.readByte();
				byte[] _data = data.createByteArray();
				int _result = MifareMfulCompatibilityWrite(_block, _data);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfulFastRead: {
				data.enforceInterface(DESCRIPTOR);
				byte _startblock = data.readByte();
				byte _endblock = data.readByte();
				byte[] _result = MifareMfulFastRead(_startblock, _endblock);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfulFastWrite: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _data = data.createByteArray();
				int _result = MifareMfulFastWrite(_data);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfulGetVersion: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = MifareMfulGetVersion();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfulIncrCnt: {
				data.enforceInterface(DESCRIPTOR);
				byte _cntaddr = data.readByte();
				byte[] _value = data.createByteArray();
				int _result = MifareMfulIncrCnt(_cntaddr, _value);
				reply.writeNoException();
				reply.writeInt(_result);
				reply.writeByteArray(_value);
				return true;
			}
			case TRANSACTION_MifareMfulLockSign: {
				data.enforceInterface(DESCRIPTOR);
				byte _signtype = data.readByte();
				int _result = MifareMfulLockSign(_signtype);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfulPwdAuth: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _pwd = data.createByteArray();
				byte[] _result = MifareMfulPwdAuth(_pwd);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfulRead: {
				data.enforceInterface(DESCRIPTOR);
				byte _addr = data.readByte();
				byte[] _result = MifareMfulRead(_addr);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfulReadCnt: {
				data.enforceInterface(DESCRIPTOR);
				byte _cntaddr = data.readByte();
				byte[] _result = MifareMfulReadCnt(_cntaddr);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfulReadSign: {
				data.enforceInterface(DESCRIPTOR);
				byte _signaddr = data.readByte();
				byte[] _result = MifareMfulReadSign(_signaddr);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfulReadTTStatus: {
				data.enforceInterface(DESCRIPTOR);
				byte _tearingblock = data.readByte();
				byte[] _result = MifareMfulReadTTStatus(_tearingblock);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfulSectorSelect: {
				data.enforceInterface(DESCRIPTOR);
				byte _sector = data.readByte();
				int _result = MifareMfulSectorSelect(_sector);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfulUlcAuthenticate: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _key = data.createByteArray();
				int _result = MifareMfulUlcAuthenticate(_key);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfulVirtualCardSelect: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _cid = data.createByteArray();
				byte _kmuxsl = data.readByte();
				byte _result = MifareMfulVirtualCardSelect(_cid, _kmuxsl);
				reply.writeNoException();
				reply.writeByte(_result);
				return true;
			}
			case TRANSACTION_MifareMfulWrite: {
				data.enforceInterface(DESCRIPTOR);
				byte _block = data.readByte();
				byte[] _data = data.createByteArray();
				int _result = MifareMfulWrite(_block, _data);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfulWriteSign: {
				data.enforceInterface(DESCRIPTOR);
				byte _signaddr = data.readByte();
				byte[] _sign = data.createByteArray();
				int _result = MifareMfulWriteSign(_signaddr, _sign);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfAuthenticate: {
				data.enforceInterface(DESCRIPTOR);
				short _appID = (short) data.readInt();
				byte[] _key = data.createByteArray();
				short _keyNo = (short) data.readInt();
				byte _keyType = data.readByte();
				byte[] _rndB = data.createByteArray();
				byte _cmdSet = data.readByte();
				int _result = MifareMfdfAuthenticate(_appID, _key, _keyNo, _keyType, _rndB, _cmdSet);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfAuthenticateAES: {
				data.enforceInterface(DESCRIPTOR);
				short _appID = (short) data.readInt();
				byte[] _key = data.createByteArray();
				short _keyNo = (short) data.readInt();
				byte _keyType = data.readByte();
				byte[] _rndB = data.createByteArray();
				byte _cmdSet = data.readByte();
				int _result = MifareMfdfAuthenticateAES(_appID, _key, _keyNo, _keyType, _rndB, _cmdSet);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfAuthenticateISO: {
				data.enforceInterface(DESCRIPTOR);
				short _appID = (short) data.readInt();
				byte[] _key = data.createByteArray();
				short _keyNo = (short) data.readInt();
				byte _keyType = data.readByte();
				byte[] _rndB = data.createByteArray();
				byte _cmdSet = data.readByte();
				int _result = MifareMfdfAuthenticateISO(_appID, _key, _keyNo, _keyType, _rndB, _cmdSet);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfChangeKey: {
				data.enforceInterface(DESCRIPTOR);
				short _appID = (short) data.readInt();
				byte[] _key_c = data.createByteArray();
				short _keyNo = (short) data.readInt();
				byte[] _key_s = data.createByteArray();
				short _keyVs_c = (short) data.readInt();
				short _keyVs_l = (short) data.readInt();
				byte _keyType = data.readByte();
				byte[] _key = data.createByteArray();
				byte _keyvs_s = data.readByte();
				int _result = MifareMfdfChangeKey(_appID, _key_c, _keyNo, _key_s, _keyVs_c, _keyVs_l, _keyType, _key, _keyvs_s);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfChangeKeySettings: {
				data.enforceInterface(DESCRIPTOR);
				byte _KeySetNew = data.readByte();
				int _result = MifareMfdfChangeKeySettings(_KeySetNew);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfGetKeySettings: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = MifareMfdfGetKeySettings();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfGetKeyVersion: {
				data.enforceInterface(DESCRIPTOR);
				byte _TotKey_Num = data.readByte();
				byte[] _result = MifareMfdfGetKeyVersion(_TotKey_Num);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfCreateApplication: {
				data.enforceInterface(DESCRIPTOR);
				byte _key_set_setting = data.readByte();
				byte[] _mifare_app_identifier = data.createByteArray();
				byte _num_of_keys = data.readByte();
				byte _key_type = data.readByte();
				byte[] _FileID = data.createByteArray();
				byte[] _ISO_FileID = data.createByteArray();
				byte _DF_Name_Flag = data.readByte();
				int _result = MifareMfdfCreateApplication(_key_set_setting, _mifare_app_identifier, _num_of_keys, _key_type, _FileID, _ISO_FileID, _DF_Name_Flag);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfDeleteApplication: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _mifare_app_id = data.createByteArray();
				int _result = MifareMfdfDeleteApplication(_mifare_app_id);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfFormatPICC: {
				data.enforceInterface(DESCRIPTOR);
				int _result = MifareMfdfFormatPICC();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfFreeMem: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = MifareMfdfFreeMem();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfGetApplicationIDs: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = MifareMfdfGetApplicationIDs();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfGetCardUID: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = MifareMfdfGetCardUID();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfGetDFNames: {
				data.enforceInterface(DESCRIPTOR);
				byte _Max_Num_Of_DF_Name = data.readByte();
				byte[] _result = MifareMfdfGetDFNames(_Max_Num_Of_DF_Name);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfGetVersion: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = MifareMfdfGetVersion();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfSelectApplication: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _mifare_app_identifier = data.createByteArray();
				int _result = MifareMfdfSelectApplication(_mifare_app_identifier);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfSetConfiguration: {
				data.enforceInterface(DESCRIPTOR);
				byte _configoption = data.readByte();
				byte[] _data = data.createByteArray();
				byte _len = data.readByte();
				int _result = MifareMfdfSetConfiguration(_configoption, _data, _len);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfChangeFileSettings: {
				data.enforceInterface(DESCRIPTOR);
				byte _appID = data.readByte();
				byte _crypto_type = data.readByte();
				byte _wr_crypto_type = data.readByte();
				byte[] _iv = data.createByteArray();
				int _result = MifareMfdfChangeFileSettings(_appID, _crypto_type, _wr_crypto_type, _iv);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfCreateBackupDataFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _tp_config = data.readByte();
				byte _FileID = data.readByte();
				byte[] _ISO_FID = data.createByteArray();
				byte _crypto_type = data.readByte();
				byte[] _Access_Rights = data.createByteArray();
				byte[] _file_size = data.createByteArray();
				int _result = MifareMfdfCreateBackupDataFile(_tp_config, _FileID, _ISO_FID, _crypto_type, _Access_Rights, _file_size);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfCreateCyclicRecordFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _tp_config = data.readByte();
				byte _FileID = data.readByte();
				byte[] _ISO_FID = data.createByteArray();
				byte _crypto_type = data.readByte();
				byte[] _Access_Rights = data.createByteArray();
				byte[] _file_size_record = data.createByteArray();
				byte[] _file_num_record = data.createByteArray();
				int _result = MifareMfdfCreateCyclicRecordFile(_tp_config, _FileID, _ISO_FID, _crypto_type, _Access_Rights, _file_size_record, _file_num_record);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfCreateLinearRecordFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _tp_config = data.readByte();
				byte _FileID = data.readByte();
				byte[] _ISO_FID = data.createByteArray();
				byte _crypto_type = data.readByte();
				byte[] _Access_Rights = data.createByteArray();
				byte[] _file_size_record = data.createByteArray();
				byte[] _file_num_record = data.createByteArray();
				int _result = MifareMfdfCreateLinearRecordFile(_tp_config, _FileID, _ISO_FID, _crypto_type, _Access_Rights, _file_size_record, _file_num_record);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfCreateStdDataFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _tp_config = data.readByte();
				byte _FileID = data.readByte();
				byte[] _ISO_FID = data.createByteArray();
				byte _crypto_type = data.readByte();
				byte[] _Access_Rights = data.createByteArray();
				byte[] _file_size = data.createByteArray();
				int _result = MifareMfdfCreateStdDataFile(_tp_config, _FileID, _ISO_FID, _crypto_type, _Access_Rights, _file_size);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfCreateValueFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _tp_config = data.readByte();
				byte _FileID = data.readByte();
				byte[] _value_itm = data.createByteArray();
				byte[] _value_min = data.createByteArray();
				byte[] _value_max = data.createByteArray();
				byte[] _value_LimitedCreditVal = data.createByteArray();
				byte _Valueconf_byte = data.readByte();
				int _result = MifareMfdfCreateValueFile(_tp_config, _FileID, _value_itm, _value_min, _value_max, _value_LimitedCreditVal, _Valueconf_byte);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfDeleteFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _FileID = data.readByte();
				int _result = MifareMfdfDeleteFile(_FileID);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfGetFileIDs: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = MifareMfdfGetFileIDs();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfGetFileSettings: {
				data.enforceInterface(DESCRIPTOR);
				byte _fileId = data.readByte();
				byte[] _result = MifareMfdfGetFileSettings(_fileId);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfGetISOFileIDs: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = MifareMfdfGetISOFileIDs();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfAbortTransaction: {
				data.enforceInterface(DESCRIPTOR);
				int _result = MifareMfdfAbortTransaction();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfClearRecordFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _FileID = data.readByte();
				int _result = MifareMfdfClearRecordFile(_FileID);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfCommitTransaction: {
				data.enforceInterface(DESCRIPTOR);
				int _result = MifareMfdfCommitTransaction();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfCredit: {
				data.enforceInterface(DESCRIPTOR);
				byte _FileID = data.readByte();
				byte _crypto_type = data.readByte();
				byte[] _value = data.createByteArray();
				int _result = MifareMfdfCredit(_FileID, _crypto_type, _value);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfDebit: {
				data.enforceInterface(DESCRIPTOR);
				byte _FileID = data.readByte();
				byte _crypto_type = data.readByte();
				byte[] _value = data.createByteArray();
				int _result = MifareMfdfDebit(_FileID, _crypto_type, _value);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfGetValue: {
				data.enforceInterface(DESCRIPTOR);
				byte _Zone_Items = data.readByte();
				byte _FileID = data.readByte();
				byte[] _result = MifareMfdfGetValue(_Zone_Items, _FileID);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfLimitedCredit: {
				data.enforceInterface(DESCRIPTOR);
				byte _FileID = data.readByte();
				byte _crypto_type = data.readByte();
				byte[] _value = data.createByteArray();
				int _result = MifareMfdfLimitedCredit(_FileID, _crypto_type, _value);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfReadData: {
				data.enforceInterface(DESCRIPTOR);
				byte _FileID = data.readByte();
				byte _crypto_type = data.readByte();
				int _file_offset = data.readInt();
				int _data_length = data.readInt();
				byte[] _result = MifareMfdfReadData(_FileID, _crypto_type, _file_offset, _data_length);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfReadRecords: {
				data.enforceInterface(DESCRIPTOR);
				byte _FileID = data.readByte();
				byte _crypto_type = data.readByte();
				int _data_length = data.readInt();
				int _numOfRecord = data.readInt();
				int _file_offset = data.readInt();
				byte[] _result = MifareMfdfReadRecords(_FileID, _crypto_type, _data_length, _numOfRecord, _file_offset);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfWriteData: {
				data.enforceInterface(DESCRIPTOR);
				byte _FileID = data.readByte();
				byte _crypto_type = data.readByte();
				int _file_offset = data.readInt();
				byte[] _message = data.createByteArray();
				int _length = data.readInt();
				int _result = MifareMfdfWriteData(_FileID, _crypto_type, _file_offset, _message, _length);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfWriteRecord: {
				data.enforceInterface(DESCRIPTOR);
				byte _FileID = data.readByte();
				byte _crypto_type = data.readByte();
				int _file_offset = data.readInt();
				byte[] _message = data.createByteArray();
				int _length = data.readInt();
				int _result = MifareMfdfWriteRecord(_FileID, _crypto_type, _file_offset, _message, _length);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdIsoAppendRecord: {
				data.enforceInterface(DESCRIPTOR);
				byte _FileID = data.readByte();
				byte[] _data = data.createByteArray();
				byte _length = data.readByte();
				int _result = MifareMfdIsoAppendRecord(_FileID, _data, _length);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdIsoAuthenticate: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _rndB = data.createByteArray();
				short _keyNo = (short) data.readInt();
				byte _opMode = data.readByte();
				byte _keyType = data.readByte();
				int _result = MifareMfdIsoAuthenticate(_rndB, _keyNo, _opMode, _keyType);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareMfdIsoGetChallenge: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _data = data.createByteArray();
				short _length = (short) data.readInt();
				byte _opMode = data.readByte();
				byte[] _result = MifareMfdIsoGetChallenge(_data, _length, _opMode);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfIsoReadBinary: {
				data.enforceInterface(DESCRIPTOR);
				short _RestOfDD = (short) data.readInt();
				byte _Options = data.readByte();
				byte _Record = data.readByte();
				byte _Length = data.readByte();
				byte[] _result = MifareMfdfIsoReadBinary(_RestOfDD, _Options, _Record, _Length);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfIsoReadRecords: {
				data.enforceInterface(DESCRIPTOR);
				short _RestOfDD = (short) data.readInt();
				byte _first_num = data.readByte();
				byte _num = data.readByte();
				byte _flag = data.readByte();
				byte _logic_num = data.readByte();
				byte[] _result = MifareMfdfIsoReadRecords(_RestOfDD, _first_num, _num, _flag, _logic_num);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfIsoSelectFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _selector_size = data.readByte();
				byte _selector_type = data.readByte();
				byte[] _cmd_para = data.createByteArray();
				byte[] _selector = data.createByteArray();
				byte[] _result = MifareMfdfIsoSelectFile(_selector_size, _selector_type, _cmd_para, _selector);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareMfdfIsoUpdateBinary: {
				data.enforceInterface(DESCRIPTOR);
				byte _Options = data.readByte();
				byte _number = data.readByte();
				byte[] _data = data.createByteArray();
				byte _Length = data.readByte();
				byte _result = MifareMfdfIsoUpdateBinary(_Options, _number, _data, _Length);
				reply.writeNoException();
				reply.writeByte(_result);
				return true;
			}
			case TRANSACTION_MifareIcodeInitialize: {
				data.enforceInterface(DESCRIPTOR);
				byte _InitializeMode = data.readByte();
				byte _AFI = data.readByte();
				int _result = MifareIcodeInitialize(_InitializeMode, _AFI);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareIcodeDeinitialize: {
				data.enforceInterface(DESCRIPTOR);
				byte _InitializeMode = data.readByte();
				int _result = MifareIcodeDeinitialize(_InitializeMode);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareIcodeInventory: {
				data.enforceInterface(DESCRIPTOR);
				byte _InventorylMode = data.readByte();
				byte _AFI = data.readByte();
				byte[] _Mask = data.createByteArray();
				byte _len = data.readByte();
				byte[] _result = MifareIcodeInventory(_InventorylMode, _AFI, _Mask, _len);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareIcodeSendStayQuiet: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _UID = data.createByteArray();
				int _result = MifareIcodeSendStayQuiet(_UID);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareIcodeSelectPicc: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _UUID = data.createByteArray();
				int _result = MifareIcodeSelectPicc(_UUID);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_MifareIcodeGetPiccSystemInformation: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _UUID = data.createByteArray();
				byte[] _result = MifareIcodeGetPiccSystemInformation(_UUID);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareIcodeReadSingleBlock: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _UUID = data.createByteArray();
				byte[] _result = MifareIcodeReadSingleBlock(_UUID);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareIcodeReadMultipleBlocks: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _UUID = data.createByteArray();
				byte _BlockNumber = data.readByte();
				byte _Format = data.readByte();
				byte[] _result = MifareIcodeReadMultipleBlocks(_UUID, _BlockNumber, _Format);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_MifareIcodeWriteSingleBlock: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _UUID = data.createByteArray();
				byte _BlockNumber = data.readByte();
				byte[] _Data = data.createByteArray();
				int _result = MifareIcodeWriteSingleBlock(_UUID, _BlockNumber, _Data);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IMifareNative {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public int MifareCommonInit() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_MifareCommonInit, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareCommonGetVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_MifareCommonGetVersion, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareSearchcard(int workmode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(workmode);
					mRemote.transact(TRANSACTION_MifareSearchcard, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] NtagGetVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_NtagGetVersion, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] NtagRead(byte block) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(block);
					mRemote.transact(TRANSACTION_NtagRead, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] NtagFastRead(byte startBlock, byte stopBlock) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(startBlock);
					_data.writeByte(stopBlock);
					mRemote.transact(TRANSACTION_NtagFastRead, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int NtagWrite(byte block, byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(block);
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_NtagWrite, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int NtagCompatibiliyWrite(byte block, byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(block);
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_NtagCompatibiliyWrite, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] NtagReadCnt() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_NtagReadCnt, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int NtagPwdAuth(byte[] key) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(key);
					mRemote.transact(TRANSACTION_NtagPwdAuth, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] NtagReadSig() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_NtagReadSig, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareClassicAuthenticate(byte type, byte sector, byte[] key, byte[] uid, byte pinpad) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(type);
					_data.writeByte(sector);
					_data.writeByteArray(key);
					_data.writeByteArray(uid);
					_data.writeByte(pinpad);
					mRemote.transact(TRANSACTION_MifareClassicAuthenticate, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareClassicRead(byte block) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(block);
					mRemote.transact(TRANSACTION_MifareClassicRead, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareClassicReadValue(byte block, byte[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(block);
					_data.writeByteArray(value);
					mRemote.transact(TRANSACTION_MifareClassicReadValue, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareClassicWrite(byte block, byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(block);
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_MifareClassicWrite, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareClassicWriteValue(byte block, byte[] value, byte[] addresse) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(block);
					_data.writeByteArray(value);
					_data.writeByteArray(addresse);
					mRemote.transact(TRANSACTION_MifareClassicWriteValue, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareClassicIncrement(byte block, byte[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(block);
					_data.writeByteArray(value);
					mRemote.transact(TRANSACTION_MifareClassicIncrement, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareClassicDecrement(byte block, byte[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(block);
					_data.writeByteArray(value);
					mRemote.transact(TRANSACTION_MifareClassicDecrement, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareClassicTransfer(byte block) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(block);
					mRemote.transact(TRANSACTION_MifareClassicTransfer, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareClassicRestore(byte block) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(block);
					mRemote.transact(TRANSACTION_MifareClassicRestore, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareClassicIncrementTransfer(byte source_block, byte target_block, byte[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(source_block);
					_data.writeByte(target_block);
					_data.writeByteArray(value);
					mRemote.transact(TRANSACTION_MifareClassicIncrementTransfer, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareClassicDecrementTransfer(byte source_block, byte target_block, byte[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(source_block);
					_data.writeByte(target_block);
					_data.writeByteArray(value);
					mRemote.transact(TRANSACTION_MifareClassicDecrementTransfer, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareClassicRestoreTransfer(byte source_block, byte target_block) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(source_block);
					_data.writeByte(target_block);
					mRemote.transact(TRANSACTION_MifareClassicRestoreTransfer, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public android.os.Bundle MifarePlusAuthenticate(byte keytype, byte keynumber, byte authmode, short block, byte[] key, byte[] challenge, byte[] cmd) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(keytype);
					_data.writeByte(keynumber);
					_data.writeByte(authmode);
					_data.writeInt(block);
					_data.writeByteArray(key);
					_data.writeByteArray(challenge);
					_data.writeByteArray(cmd);
					mRemote.transact(TRANSACTION_MifarePlusAuthenticate, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifarePlusAuthenticateClassicSL2(byte type, byte sector, byte[] key, byte pinpad, byte[] challenge, byte cmd) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(type);
					_data.writeByte(sector);
					_data.writeByteArray(key);
					_data.writeByte(pinpad);
					_data.writeByteArray(challenge);
					_data.writeByte(cmd);
					mRemote.transact(TRANSACTION_MifarePlusAuthenticateClassicSL2, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifarePlusRestAuthenticate() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_MifarePlusRestAuthenticate, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifarePlusWritePerso(byte keynumber, short block, byte[] key) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(keynumber);
					_data.writeInt(block);
					_data.writeByteArray(key);
					mRemote.transact(TRANSACTION_MifarePlusWritePerso, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifarePlusCommitPerso(byte mode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(mode);
					mRemote.transact(TRANSACTION_MifarePlusCommitPerso, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifarePlusMultiBlockRead(byte block_num, byte block_addr) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(block_num);
					_data.writeByte(block_addr);
					mRemote.transact(TRANSACTION_MifarePlusMultiBlockRead, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifarePlusMultiBlockWrite(byte block_num, byte block_addr, byte[] data_buffer) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(block_num);
					_data.writeByte(block_addr);
					_data.writeByteArray(data_buffer);
					mRemote.transact(TRANSACTION_MifarePlusMultiBlockWrite, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifarePlusRead(byte keytype, byte keynumber, byte authmode, short block, byte cmd) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(keytype);
					_data.writeByte(keynumber);
					_data.writeByte(authmode);
					_data.writeInt(block);
					_data.writeByte(cmd);
					mRemote.transact(TRANSACTION_MifarePlusRead, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifarePlusWrite(byte keytype, byte keynumber, byte authmode, short block, byte cmd, byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(keytype);
					_data.writeByte(keynumber);
					_data.writeByte(authmode);
					_data.writeInt(block);
					_data.writeByte(cmd);
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_MifarePlusWrite, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifarePlusReadValue(byte keytype, byte keynumber, byte authmode, short block, byte[] addresse_data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(keytype);
					_data.writeByte(keynumber);
					_data.writeByte(authmode);
					_data.writeInt(block);
					_data.writeByteArray(addresse_data);
					mRemote.transact(TRANSACTION_MifarePlusReadValue, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifarePlusWriteValue(byte keytype, byte keynumber, byte authmode, short block, byte[] addresse_data, byte[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(keytype);
					_data.writeByte(keynumber);
					_data.writeByte(authmode);
					_data.writeInt(block);
					_data.writeByteArray(addresse_data);
					_data.writeByteArray(value);
					mRemote.transact(TRANSACTION_MifarePlusWriteValue, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifarePlusIncrement(byte cmd, short block, byte[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(cmd);
					_data.writeInt(block);
					_data.writeByteArray(value);
					mRemote.transact(TRANSACTION_MifarePlusIncrement, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifarePlusDecrement(byte cmd, short block, byte[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(cmd);
					_data.writeInt(block);
					_data.writeByteArray(value);
					mRemote.transact(TRANSACTION_MifarePlusDecrement, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifarePlusTransfer(byte cmd, short block) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(cmd);
					_data.writeInt(block);
					mRemote.transact(TRANSACTION_MifarePlusTransfer, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifarePlusRestore(byte cmd, short block) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(cmd);
					_data.writeInt(block);
					mRemote.transact(TRANSACTION_MifarePlusRestore, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifarePlusIncrementTransfer(byte cmd, short source_block, short target_block, byte[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(cmd);
					_data.writeInt(source_block);
					_data.writeInt(target_block);
					_data.writeByteArray(value);
					mRemote.transact(TRANSACTION_MifarePlusIncrementTransfer, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifarePlusDecrementTransfer(byte cmd, short source_block, short target_block, byte[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(cmd);
					_data.writeInt(source_block);
					_data.writeInt(target_block);
					_data.writeByteArray(value);
					mRemote.transact(TRANSACTION_MifarePlusDecrementTransfer, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte MifareMfulChkTearingEvent(byte tearingblock) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(tearingblock);
					mRemote.transact(TRANSACTION_MifareMfulChkTearingEvent, _data, _reply, 0);
					_reply.readException();
					return _reply.readByte();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfulCompatibilityWrite(byte block, byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(block);
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_MifareMfulCompatibilityWrite, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfulFastRead(byte startblock, byte endblock) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(startblock);
					_data.writeByte(endblock);
					mRemote.transact(TRANSACTION_MifareMfulFastRead, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfulFastWrite(byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_MifareMfulFastWrite, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfulGetVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_MifareMfulGetVersion, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfulIncrCnt(byte cntaddr, byte[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(cntaddr);
					_data.writeByteArray(value);
					mRemote.transact(TRANSACTION_MifareMfulIncrCnt, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					_reply.readByteArray(value);
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfulLockSign(byte signtype) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(signtype);
					mRemote.transact(TRANSACTION_MifareMfulLockSign, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfulPwdAuth(byte[] pwd) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(pwd);
					mRemote.transact(TRANSACTION_MifareMfulPwdAuth, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfulRead(byte addr) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(addr);
					mRemote.transact(TRANSACTION_MifareMfulRead, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfulReadCnt(byte cntaddr) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(cntaddr);
					mRemote.transact(TRANSACTION_MifareMfulReadCnt, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfulReadSign(byte signaddr) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(signaddr);
					mRemote.transact(TRANSACTION_MifareMfulReadSign, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfulReadTTStatus(byte tearingblock) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(tearingblock);
					mRemote.transact(TRANSACTION_MifareMfulReadTTStatus, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfulSectorSelect(byte sector) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(sector);
					mRemote.transact(TRANSACTION_MifareMfulSectorSelect, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfulUlcAuthenticate(byte[] key) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(key);
					mRemote.transact(TRANSACTION_MifareMfulUlcAuthenticate, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte MifareMfulVirtualCardSelect(byte[] cid, byte kmuxsl) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(cid);
					_data.writeByte(kmuxsl);
					mRemote.transact(TRANSACTION_MifareMfulVirtualCardSelect, _data, _reply, 0);
					_reply.readException();
					return _reply.readByte();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfulWrite(byte block, byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(block);
					_data.writeByteArray(data);
					mRemote.transact(TRANSACTION_MifareMfulWrite, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfulWriteSign(byte signaddr, byte[] sign) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(signaddr);
					_data.writeByteArray(sign);
					mRemote.transact(TRANSACTION_MifareMfulWriteSign, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfAuthenticate(short appID, byte[] key, short keyNo, byte keyType, byte[] rndB, byte cmdSet) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appID);
					_data.writeByteArray(key);
					_data.writeInt(keyNo);
					_data.writeByte(keyType);
					_data.writeByteArray(rndB);
					_data.writeByte(cmdSet);
					mRemote.transact(TRANSACTION_MifareMfdfAuthenticate, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfAuthenticateAES(short appID, byte[] key, short keyNo, byte keyType, byte[] rndB, byte cmdSet) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appID);
					_data.writeByteArray(key);
					_data.writeInt(keyNo);
					_data.writeByte(keyType);
					_data.writeByteArray(rndB);
					_data.writeByte(cmdSet);
					mRemote.transact(TRANSACTION_MifareMfdfAuthenticateAES, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfAuthenticateISO(short appID, byte[] key, short keyNo, byte keyType, byte[] rndB, byte cmdSet) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appID);
					_data.writeByteArray(key);
					_data.writeInt(keyNo);
					_data.writeByte(keyType);
					_data.writeByteArray(rndB);
					_data.writeByte(cmdSet);
					mRemote.transact(TRANSACTION_MifareMfdfAuthenticateISO, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfChangeKey(short appID, byte[] key_c, short keyNo, byte[] key_s, short keyVs_c, short keyVs_l, byte keyType, byte[] key, byte keyvs_s) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(appID);
					_data.writeByteArray(key_c);
					_data.writeInt(keyNo);
					_data.writeByteArray(key_s);
					_data.writeInt(keyVs_c);
					_data.writeInt(keyVs_l);
					_data.writeByte(keyType);
					_data.writeByteArray(key);
					_data.writeByte(keyvs_s);
					mRemote.transact(TRANSACTION_MifareMfdfChangeKey, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfChangeKeySettings(byte KeySetNew) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(KeySetNew);
					mRemote.transact(TRANSACTION_MifareMfdfChangeKeySettings, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfGetKeySettings() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_MifareMfdfGetKeySettings, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfGetKeyVersion(byte TotKey_Num) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(TotKey_Num);
					mRemote.transact(TRANSACTION_MifareMfdfGetKeyVersion, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfCreateApplication(byte key_set_setting, byte[] mifare_app_identifier, byte num_of_keys, byte key_type, byte[] FileID, byte[] ISO_FileID, byte DF_Name_Flag) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(key_set_setting);
					_data.writeByteArray(mifare_app_identifier);
					_data.writeByte(num_of_keys);
					_data.writeByte(key_type);
					_data.writeByteArray(FileID);
					_data.writeByteArray(ISO_FileID);
					_data.writeByte(DF_Name_Flag);
					mRemote.transact(TRANSACTION_MifareMfdfCreateApplication, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfDeleteApplication(byte[] mifare_app_id) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(mifare_app_id);
					mRemote.transact(TRANSACTION_MifareMfdfDeleteApplication, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfFormatPICC() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_MifareMfdfFormatPICC, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfFreeMem() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_MifareMfdfFreeMem, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfGetApplicationIDs() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_MifareMfdfGetApplicationIDs, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfGetCardUID() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_MifareMfdfGetCardUID, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfGetDFNames(byte Max_Num_Of_DF_Name) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(Max_Num_Of_DF_Name);
					mRemote.transact(TRANSACTION_MifareMfdfGetDFNames, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfGetVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_MifareMfdfGetVersion, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfSelectApplication(byte[] mifare_app_identifier) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(mifare_app_identifier);
					mRemote.transact(TRANSACTION_MifareMfdfSelectApplication, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfSetConfiguration(byte configoption, byte[] data, byte len) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(configoption);
					_data.writeByteArray(data);
					_data.writeByte(len);
					mRemote.transact(TRANSACTION_MifareMfdfSetConfiguration, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfChangeFileSettings(byte appID, byte crypto_type, byte wr_crypto_type, byte[] iv) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(appID);
					_data.writeByte(crypto_type);
					_data.writeByte(wr_crypto_type);
					_data.writeByteArray(iv);
					mRemote.transact(TRANSACTION_MifareMfdfChangeFileSettings, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfCreateBackupDataFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(tp_config);
					_data.writeByte(FileID);
					_data.writeByteArray(ISO_FID);
					_data.writeByte(crypto_type);
					_data.writeByteArray(Access_Rights);
					_data.writeByteArray(file_size);
					mRemote.transact(TRANSACTION_MifareMfdfCreateBackupDataFile, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfCreateCyclicRecordFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size_record, byte[] file_num_record) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(tp_config);
					_data.writeByte(FileID);
					_data.writeByteArray(ISO_FID);
					_data.writeByte(crypto_type);
					_data.writeByteArray(Access_Rights);
					_data.writeByteArray(file_size_record);
					_data.writeByteArray(file_num_record);
					mRemote.transact(TRANSACTION_MifareMfdfCreateCyclicRecordFile, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfCreateLinearRecordFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size_record, byte[] file_num_record) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(tp_config);
					_data.writeByte(FileID);
					_data.writeByteArray(ISO_FID);
					_data.writeByte(crypto_type);
					_data.writeByteArray(Access_Rights);
					_data.writeByteArray(file_size_record);
					_data.writeByteArray(file_num_record);
					mRemote.transact(TRANSACTION_MifareMfdfCreateLinearRecordFile, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfCreateStdDataFile(byte tp_config, byte FileID, byte[] ISO_FID, byte crypto_type, byte[] Access_Rights, byte[] file_size) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(tp_config);
					_data.writeByte(FileID);
					_data.writeByteArray(ISO_FID);
					_data.writeByte(crypto_type);
					_data.writeByteArray(Access_Rights);
					_data.writeByteArray(file_size);
					mRemote.transact(TRANSACTION_MifareMfdfCreateStdDataFile, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfCreateValueFile(byte tp_config, byte FileID, byte[] value_itm, byte[] value_min, byte[] value_max, byte[] value_LimitedCreditVal, byte Valueconf_byte) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(tp_config);
					_data.writeByte(FileID);
					_data.writeByteArray(value_itm);
					_data.writeByteArray(value_min);
					_data.writeByteArray(value_max);
					_data.writeByteArray(value_LimitedCreditVal);
					_data.writeByte(Valueconf_byte);
					mRemote.transact(TRANSACTION_MifareMfdfCreateValueFile, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfDeleteFile(byte FileID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FileID);
					mRemote.transact(TRANSACTION_MifareMfdfDeleteFile, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfGetFileIDs() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_MifareMfdfGetFileIDs, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfGetFileSettings(byte fileId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(fileId);
					mRemote.transact(TRANSACTION_MifareMfdfGetFileSettings, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfGetISOFileIDs() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_MifareMfdfGetISOFileIDs, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfAbortTransaction() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_MifareMfdfAbortTransaction, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfClearRecordFile(byte FileID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FileID);
					mRemote.transact(TRANSACTION_MifareMfdfClearRecordFile, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfCommitTransaction() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_MifareMfdfCommitTransaction, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfCredit(byte FileID, byte crypto_type, byte[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FileID);
					_data.writeByte(crypto_type);
					_data.writeByteArray(value);
					mRemote.transact(TRANSACTION_MifareMfdfCredit, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfDebit(byte FileID, byte crypto_type, byte[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FileID);
					_data.writeByte(crypto_type);
					_data.writeByteArray(value);
					mRemote.transact(TRANSACTION_MifareMfdfDebit, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfGetValue(byte Zone_Items, byte FileID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(Zone_Items);
					_data.writeByte(FileID);
					mRemote.transact(TRANSACTION_MifareMfdfGetValue, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfLimitedCredit(byte FileID, byte crypto_type, byte[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FileID);
					_data.writeByte(crypto_type);
					_data.writeByteArray(value);
					mRemote.transact(TRANSACTION_MifareMfdfLimitedCredit, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfReadData(byte FileID, byte crypto_type, int file_offset, int data_length) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FileID);
					_data.writeByte(crypto_type);
					_data.writeInt(file_offset);
					_data.writeInt(data_length);
					mRemote.transact(TRANSACTION_MifareMfdfReadData, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfReadRecords(byte FileID, byte crypto_type, int data_length, int numOfRecord, int file_offset) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FileID);
					_data.writeByte(crypto_type);
					_data.writeInt(data_length);
					_data.writeInt(numOfRecord);
					_data.writeInt(file_offset);
					mRemote.transact(TRANSACTION_MifareMfdfReadRecords, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfWriteData(byte FileID, byte crypto_type, int file_offset, byte[] message, int length) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FileID);
					_data.writeByte(crypto_type);
					_data.writeInt(file_offset);
					_data.writeByteArray(message);
					_data.writeInt(length);
					mRemote.transact(TRANSACTION_MifareMfdfWriteData, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdfWriteRecord(byte FileID, byte crypto_type, int file_offset, byte[] message, int length) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FileID);
					_data.writeByte(crypto_type);
					_data.writeInt(file_offset);
					_data.writeByteArray(message);
					_data.writeInt(length);
					mRemote.transact(TRANSACTION_MifareMfdfWriteRecord, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdIsoAppendRecord(byte FileID, byte[] data, byte length) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FileID);
					_data.writeByteArray(data);
					_data.writeByte(length);
					mRemote.transact(TRANSACTION_MifareMfdIsoAppendRecord, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareMfdIsoAuthenticate(byte[] rndB, short keyNo, byte opMode, byte keyType) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(rndB);
					_data.writeInt(keyNo);
					_data.writeByte(opMode);
					_data.writeByte(keyType);
					mRemote.transact(TRANSACTION_MifareMfdIsoAuthenticate, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdIsoGetChallenge(byte[] data, short length, byte opMode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(data);
					_data.writeInt(length);
					_data.writeByte(opMode);
					mRemote.transact(TRANSACTION_MifareMfdIsoGetChallenge, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfIsoReadBinary(short RestOfDD, byte Options, byte Record, byte Length) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(RestOfDD);
					_data.writeByte(Options);
					_data.writeByte(Record);
					_data.writeByte(Length);
					mRemote.transact(TRANSACTION_MifareMfdfIsoReadBinary, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfIsoReadRecords(short RestOfDD, byte first_num, byte num, byte flag, byte logic_num) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(RestOfDD);
					_data.writeByte(first_num);
					_data.writeByte(num);
					_data.writeByte(flag);
					_data.writeByte(logic_num);
					mRemote.transact(TRANSACTION_MifareMfdfIsoReadRecords, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareMfdfIsoSelectFile(byte selector_size, byte selector_type, byte[] cmd_para, byte[] selector) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(selector_size);
					_data.writeByte(selector_type);
					_data.writeByteArray(cmd_para);
					_data.writeByteArray(selector);
					mRemote.transact(TRANSACTION_MifareMfdfIsoSelectFile, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte MifareMfdfIsoUpdateBinary(byte Options, byte number, byte[] data, byte Length) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(Options);
					_data.writeByte(number);
					_data.writeByteArray(data);
					_data.writeByte(Length);
					mRemote.transact(TRANSACTION_MifareMfdfIsoUpdateBinary, _data, _reply, 0);
					_reply.readException();
					return _reply.readByte();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareIcodeInitialize(byte InitializeMode, byte AFI) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(InitializeMode);
					_data.writeByte(AFI);
					mRemote.transact(TRANSACTION_MifareIcodeInitialize, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareIcodeDeinitialize(byte InitializeMode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(InitializeMode);
					mRemote.transact(TRANSACTION_MifareIcodeDeinitialize, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareIcodeInventory(byte InventorylMode, byte AFI, byte[] Mask, byte len) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(InventorylMode);
					_data.writeByte(AFI);
					_data.writeByteArray(Mask);
					_data.writeByte(len);
					mRemote.transact(TRANSACTION_MifareIcodeInventory, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareIcodeSendStayQuiet(byte[] UID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(UID);
					mRemote.transact(TRANSACTION_MifareIcodeSendStayQuiet, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareIcodeSelectPicc(byte[] UUID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(UUID);
					mRemote.transact(TRANSACTION_MifareIcodeSelectPicc, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareIcodeGetPiccSystemInformation(byte[] UUID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(UUID);
					mRemote.transact(TRANSACTION_MifareIcodeGetPiccSystemInformation, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareIcodeReadSingleBlock(byte[] UUID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(UUID);
					mRemote.transact(TRANSACTION_MifareIcodeReadSingleBlock, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] MifareIcodeReadMultipleBlocks(byte[] UUID, byte BlockNumber, byte Format) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(UUID);
					_data.writeByte(BlockNumber);
					_data.writeByte(Format);
					mRemote.transact(TRANSACTION_MifareIcodeReadMultipleBlocks, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int MifareIcodeWriteSingleBlock(byte[] UUID, byte BlockNumber, byte[] Data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(UUID);
					_data.writeByte(BlockNumber);
					_data.writeByteArray(Data);
					mRemote.transact(TRANSACTION_MifareIcodeWriteSingleBlock, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_MifareCommonInit = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_MifareCommonGetVersion = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_MifareSearchcard = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_NtagGetVersion = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_NtagRead = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_NtagFastRead = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_NtagWrite = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_NtagCompatibiliyWrite = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_NtagReadCnt = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_NtagPwdAuth = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_NtagReadSig = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_MifareClassicAuthenticate = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_MifareClassicRead = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_MifareClassicReadValue = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_MifareClassicWrite = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_MifareClassicWriteValue = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_MifareClassicIncrement = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_MifareClassicDecrement = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_MifareClassicTransfer = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_MifareClassicRestore = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_MifareClassicIncrementTransfer = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_MifareClassicDecrementTransfer = IBinder.FIRST_CALL_TRANSACTION + 21;
		static final int TRANSACTION_MifareClassicRestoreTransfer = IBinder.FIRST_CALL_TRANSACTION + 22;
		static final int TRANSACTION_MifarePlusAuthenticate = IBinder.FIRST_CALL_TRANSACTION + 23;
		static final int TRANSACTION_MifarePlusAuthenticateClassicSL2 = IBinder.FIRST_CALL_TRANSACTION + 24;
		static final int TRANSACTION_MifarePlusRestAuthenticate = IBinder.FIRST_CALL_TRANSACTION + 25;
		static final int TRANSACTION_MifarePlusWritePerso = IBinder.FIRST_CALL_TRANSACTION + 26;
		static final int TRANSACTION_MifarePlusCommitPerso = IBinder.FIRST_CALL_TRANSACTION + 27;
		static final int TRANSACTION_MifarePlusMultiBlockRead = IBinder.FIRST_CALL_TRANSACTION + 28;
		static final int TRANSACTION_MifarePlusMultiBlockWrite = IBinder.FIRST_CALL_TRANSACTION + 29;
		static final int TRANSACTION_MifarePlusRead = IBinder.FIRST_CALL_TRANSACTION + 30;
		static final int TRANSACTION_MifarePlusWrite = IBinder.FIRST_CALL_TRANSACTION + 31;
		static final int TRANSACTION_MifarePlusReadValue = IBinder.FIRST_CALL_TRANSACTION + 32;
		static final int TRANSACTION_MifarePlusWriteValue = IBinder.FIRST_CALL_TRANSACTION + 33;
		static final int TRANSACTION_MifarePlusIncrement = IBinder.FIRST_CALL_TRANSACTION + 34;
		static final int TRANSACTION_MifarePlusDecrement = IBinder.FIRST_CALL_TRANSACTION + 35;
		static final int TRANSACTION_MifarePlusTransfer = IBinder.FIRST_CALL_TRANSACTION + 36;
		static final int TRANSACTION_MifarePlusRestore = IBinder.FIRST_CALL_TRANSACTION + 37;
		static final int TRANSACTION_MifarePlusIncrementTransfer = IBinder.FIRST_CALL_TRANSACTION + 38;
		static final int TRANSACTION_MifarePlusDecrementTransfer = IBinder.FIRST_CALL_TRANSACTION + 39;
		static final int TRANSACTION_MifareMfulChkTearingEvent = IBinder.FIRST_CALL_TRANSACTION + 40;
		static final int TRANSACTION_MifareMfulCompatibilityWrite = IBinder.FIRST_CALL_TRANSACTION + 41;
		static final int TRANSACTION_MifareMfulFastRead = IBinder.FIRST_CALL_TRANSACTION + 42;
		static final int TRANSACTION_MifareMfulFastWrite = IBinder.FIRST_CALL_TRANSACTION + 43;
		static final int TRANSACTION_MifareMfulGetVersion = IBinder.FIRST_CALL_TRANSACTION + 44;
		static final int TRANSACTION_MifareMfulIncrCnt = IBinder.FIRST_CALL_TRANSACTION + 45;
		static final int TRANSACTION_MifareMfulLockSign = IBinder.FIRST_CALL_TRANSACTION + 46;
		static final int TRANSACTION_MifareMfulPwdAuth = IBinder.FIRST_CALL_TRANSACTION + 47;
		static final int TRANSACTION_MifareMfulRead = IBinder.FIRST_CALL_TRANSACTION + 48;
		static final int TRANSACTION_MifareMfulReadCnt = IBinder.FIRST_CALL_TRANSACTION + 49;
		static final int TRANSACTION_MifareMfulReadSign = IBinder.FIRST_CALL_TRANSACTION + 50;
		static final int TRANSACTION_MifareMfulReadTTStatus = IBinder.FIRST_CALL_TRANSACTION + 51;
		static final int TRANSACTION_MifareMfulSectorSelect = IBinder.FIRST_CALL_TRANSACTION + 52;
		static final int TRANSACTION_MifareMfulUlcAuthenticate = IBinder.FIRST_CALL_TRANSACTION + 53;
		static final int TRANSACTION_MifareMfulVirtualCardSelect = IBinder.FIRST_CALL_TRANSACTION + 54;
		static final int TRANSACTION_MifareMfulWrite = IBinder.FIRST_CALL_TRANSACTION + 55;
		static final int TRANSACTION_MifareMfulWriteSign = IBinder.FIRST_CALL_TRANSACTION + 56;
		static final int TRANSACTION_MifareMfdfAuthenticate = IBinder.FIRST_CALL_TRANSACTION + 57;
		static final int TRANSACTION_MifareMfdfAuthenticateAES = IBinder.FIRST_CALL_TRANSACTION + 58;
		static final int TRANSACTION_MifareMfdfAuthenticateISO = IBinder.FIRST_CALL_TRANSACTION + 59;
		static final int TRANSACTION_MifareMfdfChangeKey = IBinder.FIRST_CALL_TRANSACTION + 60;
		static final int TRANSACTION_MifareMfdfChangeKeySettings = IBinder.FIRST_CALL_TRANSACTION + 61;
		static final int TRANSACTION_MifareMfdfGetKeySettings = IBinder.FIRST_CALL_TRANSACTION + 62;
		static final int TRANSACTION_MifareMfdfGetKeyVersion = IBinder.FIRST_CALL_TRANSACTION + 63;
		static final int TRANSACTION_MifareMfdfCreateApplication = IBinder.FIRST_CALL_TRANSACTION + 64;
		static final int TRANSACTION_MifareMfdfDeleteApplication = IBinder.FIRST_CALL_TRANSACTION + 65;
		static final int TRANSACTION_MifareMfdfFormatPICC = IBinder.FIRST_CALL_TRANSACTION + 66;
		static final int TRANSACTION_MifareMfdfFreeMem = IBinder.FIRST_CALL_TRANSACTION + 67;
		static final int TRANSACTION_MifareMfdfGetApplicationIDs = IBinder.FIRST_CALL_TRANSACTION + 68;
		static final int TRANSACTION_MifareMfdfGetCardUID = IBinder.FIRST_CALL_TRANSACTION + 69;
		static final int TRANSACTION_MifareMfdfGetDFNames = IBinder.FIRST_CALL_TRANSACTION + 70;
		static final int TRANSACTION_MifareMfdfGetVersion = IBinder.FIRST_CALL_TRANSACTION + 71;
		static final int TRANSACTION_MifareMfdfSelectApplication = IBinder.FIRST_CALL_TRANSACTION + 72;
		static final int TRANSACTION_MifareMfdfSetConfiguration = IBinder.FIRST_CALL_TRANSACTION + 73;
		static final int TRANSACTION_MifareMfdfChangeFileSettings = IBinder.FIRST_CALL_TRANSACTION + 74;
		static final int TRANSACTION_MifareMfdfCreateBackupDataFile = IBinder.FIRST_CALL_TRANSACTION + 75;
		static final int TRANSACTION_MifareMfdfCreateCyclicRecordFile = IBinder.FIRST_CALL_TRANSACTION + 76;
		static final int TRANSACTION_MifareMfdfCreateLinearRecordFile = IBinder.FIRST_CALL_TRANSACTION + 77;
		static final int TRANSACTION_MifareMfdfCreateStdDataFile = IBinder.FIRST_CALL_TRANSACTION + 78;
		static final int TRANSACTION_MifareMfdfCreateValueFile = IBinder.FIRST_CALL_TRANSACTION + 79;
		static final int TRANSACTION_MifareMfdfDeleteFile = IBinder.FIRST_CALL_TRANSACTION + 80;
		static final int TRANSACTION_MifareMfdfGetFileIDs = IBinder.FIRST_CALL_TRANSACTION + 81;
		static final int TRANSACTION_MifareMfdfGetFileSettings = IBinder.FIRST_CALL_TRANSACTION + 82;
		static final int TRANSACTION_MifareMfdfGetISOFileIDs = IBinder.FIRST_CALL_TRANSACTION + 83;
		static final int TRANSACTION_MifareMfdfAbortTransaction = IBinder.FIRST_CALL_TRANSACTION + 84;
		static final int TRANSACTION_MifareMfdfClearRecordFile = IBinder.FIRST_CALL_TRANSACTION + 85;
		static final int TRANSACTION_MifareMfdfCommitTransaction = IBinder.FIRST_CALL_TRANSACTION + 86;
		static final int TRANSACTION_MifareMfdfCredit = IBinder.FIRST_CALL_TRANSACTION + 87;
		static final int TRANSACTION_MifareMfdfDebit = IBinder.FIRST_CALL_TRANSACTION + 88;
		static final int TRANSACTION_MifareMfdfGetValue = IBinder.FIRST_CALL_TRANSACTION + 89;
		static final int TRANSACTION_MifareMfdfLimitedCredit = IBinder.FIRST_CALL_TRANSACTION + 90;
		static final int TRANSACTION_MifareMfdfReadData = IBinder.FIRST_CALL_TRANSACTION + 91;
		static final int TRANSACTION_MifareMfdfReadRecords = IBinder.FIRST_CALL_TRANSACTION + 92;
		static final int TRANSACTION_MifareMfdfWriteData = IBinder.FIRST_CALL_TRANSACTION + 93;
		static final int TRANSACTION_MifareMfdfWriteRecord = IBinder.FIRST_CALL_TRANSACTION + 94;
		static final int TRANSACTION_MifareMfdIsoAppendRecord = IBinder.FIRST_CALL_TRANSACTION + 95;
		static final int TRANSACTION_MifareMfdIsoAuthenticate = IBinder.FIRST_CALL_TRANSACTION + 96;
		static final int TRANSACTION_MifareMfdIsoGetChallenge = IBinder.FIRST_CALL_TRANSACTION + 97;
		static final int TRANSACTION_MifareMfdfIsoReadBinary = IBinder.FIRST_CALL_TRANSACTION + 98;
		static final int TRANSACTION_MifareMfdfIsoReadRecords = IBinder.FIRST_CALL_TRANSACTION + 99;
		static final int TRANSACTION_MifareMfdfIsoSelectFile = IBinder.FIRST_CALL_TRANSACTION + 100;
		static final int TRANSACTION_MifareMfdfIsoUpdateBinary = IBinder.FIRST_CALL_TRANSACTION + 101;
		static final int TRANSACTION_MifareIcodeInitialize = IBinder.FIRST_CALL_TRANSACTION + 102;
		static final int TRANSACTION_MifareIcodeDeinitialize = IBinder.FIRST_CALL_TRANSACTION + 103;
		static final int TRANSACTION_MifareIcodeInventory = IBinder.FIRST_CALL_TRANSACTION + 104;
		static final int TRANSACTION_MifareIcodeSendStayQuiet = IBinder.FIRST_CALL_TRANSACTION + 105;
		static final int TRANSACTION_MifareIcodeSelectPicc = IBinder.FIRST_CALL_TRANSACTION + 106;
		static final int TRANSACTION_MifareIcodeGetPiccSystemInformation = IBinder.FIRST_CALL_TRANSACTION + 107;
		static final int TRANSACTION_MifareIcodeReadSingleBlock = IBinder.FIRST_CALL_TRANSACTION + 108;
		static final int TRANSACTION_MifareIcodeReadMultipleBlocks = IBinder.FIRST_CALL_TRANSACTION + 109;
		static final int TRANSACTION_MifareIcodeWriteSingleBlock = IBinder.FIRST_CALL_TRANSACTION + 110;
	}
}
