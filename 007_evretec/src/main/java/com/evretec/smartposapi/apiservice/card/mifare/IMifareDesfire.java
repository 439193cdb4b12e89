package com.evretec.smartposapi.apiservice.card.mifare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the smartpos service's DESFire card engine (SmartPosApi.getMifareDesfire),
 * called by MifareDesfire. Written by hand in the form the aidl tool gives; arrays are in-parameters.
 */
public interface IMifareDesfire extends IInterface {
	boolean init() throws RemoteException;
	int authenticate(short keyNumber, byte[] key, short type, byte algorithm, byte[] divInput, byte option) throws RemoteException;
	int authenticateAES(short keyNumber, byte[] key, short type, byte algorithm, byte[] divInput, byte option) throws RemoteException;
	int authenticateISO(short keyNumber, byte[] key, short type, byte algorithm, byte[] divInput, byte option) throws RemoteException;
	int changeKey(short keyNumber, byte[] key, short newKeyNumber, byte[] newKey, short type, short algorithm, byte divLength, byte[] divInput, byte option) throws RemoteException;
	int changeKeySettings(byte newKeySettings) throws RemoteException;
	byte[] getKeySettings() throws RemoteException;
	byte[] getKeyVersion(byte keyNumber) throws RemoteException;
	int createApplication(byte AID, byte[] KSETTINGS, byte KNUM, byte CRYPTOALGO, byte[] DFNAME, byte[] ISOFILEID, byte ISOCOMMANDSSET) throws RemoteException;
	int deleteApplication(byte[] AID) throws RemoteException;
	int formatPICC() throws RemoteException;
	byte[] freeMem() throws RemoteException;
	byte[] getApplicationIDs() throws RemoteException;
	byte[] getCardUID() throws RemoteException;
	byte[] getDFNames(byte DFCount) throws RemoteException;
	byte[] getVersion() throws RemoteException;
	int selectApplication(byte[] AID) throws RemoteException;
	int setConfiguration(byte option, byte[] data, byte keyNumber) throws RemoteException;
	int changeFileSettings(byte FID, byte COMMSETTINGS, byte ACCESSRIGHTS, byte[] input) throws RemoteException;
	int createBackupDataFile(byte FID, byte COMMSETTINGS, byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] FILESIZE, byte[] ISOFILEID) throws RemoteException;
	int createCyclicRecordFile(byte FID, byte COMMSETTINGS, byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] RECORDSIZE, byte[] MAXNUMRECORDS, byte[] ISOFILEID) throws RemoteException;
	int createLinearRecordFile(byte FID, byte COMMSETTINGS, byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] RECORDSIZE, byte[] MAXNUMRECORDS, byte[] ISOFILEID) throws RemoteException;
	int createStdDataFile(byte FID, byte COMMSETTINGS, byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] FILESIZE, byte[] ISOFILEID) throws RemoteException;
	int createValueFile(byte FID, byte COMMSETTINGS, byte[] ACCESKRIGHTS, byte[] LOWERLIMITS, byte[] UPPERLIMITS, byte[] VALUE, byte LIMITEDCREDITENABLED) throws RemoteException;
	int deleteFile(byte FID) throws RemoteException;
	byte[] getFileIDs() throws RemoteException;
	byte[] getFileSettings(byte FID) throws RemoteException;
	byte[] getISOFileIDs() throws RemoteException;
	int abortTransaction() throws RemoteException;
	int clearRecordFile(byte FID) throws RemoteException;
	int commitTransaction() throws RemoteException;
	int credit(byte FID, byte COMMSETTINGS, byte[] VALUE) throws RemoteException;
	int debit(byte FID, byte COMMSETTINGS, byte[] VALUE) throws RemoteException;
	byte[] getValue(byte FID, byte COMMSETTINGS) throws RemoteException;
	int limitedCredit(byte FID, byte COMMSETTINGS, byte[] VALUE) throws RemoteException;
	byte[] readData(byte FID, byte COMMSETTINGS, int OFFSET, int LENGTH) throws RemoteException;
	byte[] readRecords(byte FID, byte COMMSETTINGS, int RECORDNUMBER, int RECORDCOUNT, int LENGTH) throws RemoteException;
	int writeData(byte FID, byte COMMSETTINGS, int OFFSET, byte[] DATA, int LENGTH) throws RemoteException;
	int writeRecord(byte FID, byte COMMSETTINGS, int OFFSET, byte[] DATA, int LENGTH) throws RemoteException;
	int appendRecord(byte FID, byte[] DATA, byte COMMSETTINGS) throws RemoteException;
	int isoAuthenticate(byte[] actualKeyNo, short keyNo, byte outLen, byte inRplLen) throws RemoteException;
	byte[] isoGetChallenge(byte[] REQRESP, short SW, byte option) throws RemoteException;
	byte[] isoReadBinary(short FID, byte OFFSETMSB, byte OFFSETLSB, byte LENGTH) throws RemoteException;
	byte[] isoReadRecords(short FID, byte OFFSETMSB, byte OFFSETLSB, byte LENGTH, byte CONT) throws RemoteException;
	byte[] isoSelectFile(byte P1, byte STATUSWORDS, byte[] DATA, byte[] SW) throws RemoteException;
	byte isoUpdateBinary(byte P1, byte FCINOTNEEDED, byte[] SELECTFILE, byte SW) throws RemoteException;

	abstract class Stub extends Binder implements IMifareDesfire {
		private static final String DESCRIPTOR = "com.evretec.smartposapi.apiservice.card.mifare.IMifareDesfire";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object itself when the binder lives in this process, else a proxy. */
		public static IMifareDesfire asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IMifareDesfire) {
				return (IMifareDesfire) iin;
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
			case TRANSACTION_init: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = init();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_authenticate: {
				data.enforceInterface(DESCRIPTOR);
				short _keyNumber = (short) data.readInt();
				byte[] _key = data.createByteArray();
				short _type = (short) data.readInt();
				byte _algorithm = data.readByte();
				byte[] _divInput = data.createByteArray();
				byte _option = data.readByte();
				int _result = authenticate(_keyNumber, _key, _type, _algorithm, _divInput, _option);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_authenticateAES: {
				data.enforceInterface(DESCRIPTOR);
				short _keyNumber = (short) data.readInt();
				byte[] _key = data.createByteArray();
				short _type = (short) data.readInt();
				byte _algorithm = data.readByte();
				byte[] _divInput = data.createByteArray();
				byte _option = data.readByte();
				int _result = authenticateAES(_keyNumber, _key, _type, _algorithm, _divInput, _option);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_authenticateISO: {
				data.enforceInterface(DESCRIPTOR);
				short _keyNumber = (short) data.readInt();
				byte[] _key = data.createByteArray();
				short _type = (short) data.readInt();
				byte _algorithm = data.readByte();
				byte[] _divInput = data.createByteArray();
				byte _option = data.readByte();
				int _result = authenticateISO(_keyNumber, _key, _type, _algorithm, _divInput, _option);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_changeKey: {
				data.enforceInterface(DESCRIPTOR);
				short _keyNumber = (short) data.readInt();
				byte[] _key = data.createByteArray();
				short _newKeyNumber = (short) data.readInt();
				byte[] _newKey = data.createByteArray();
				short _type = (short) data.readInt();
				short _algorithm = (short) data.readInt();
				byte _divLength = data.readByte();
				byte[] _divInput = data.createByteArray();
				byte _option = data.readByte();
				int _result = changeKey(_keyNumber, _key, _newKeyNumber, _newKey, _type, _algorithm, _divLength, _divInput, _option);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_changeKeySettings: {
				data.enforceInterface(DESCRIPTOR);
				byte _newKeySettings = data.readByte();
				int _result = changeKeySettings(_newKeySettings);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getKeySettings: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = getKeySettings();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getKeyVersion: {
				data.enforceInterface(DESCRIPTOR);
				byte _keyNumber = data.readByte();
				byte[] _result = getKeyVersion(_keyNumber);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_createApplication: {
				data.enforceInterface(DESCRIPTOR);
				byte _AID = data.readByte();
				byte[] _KSETTINGS = data.createByteArray();
				byte _KNUM = data.readByte();
				byte _CRYPTOALGO = data.readByte();
				byte[] _DFNAME = data.createByteArray();
				byte[] _ISOFILEID = data.createByteArray();
				byte _ISOCOMMANDSSET = data.readByte();
				int _result = createApplication(_AID, _KSETTINGS, _KNUM, _CRYPTOALGO, _DFNAME, _ISOFILEID, _ISOCOMMANDSSET);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_deleteApplication: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _AID = data.createByteArray();
				int _result = deleteApplication(_AID);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_formatPICC: {
				data.enforceInterface(DESCRIPTOR);
				int _result = formatPICC();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_freeMem: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = freeMem();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getApplicationIDs: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = getApplicationIDs();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getCardUID: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = getCardUID();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getDFNames: {
				data.enforceInterface(DESCRIPTOR);
				byte _DFCount = data.readByte();
				byte[] _result = getDFNames(_DFCount);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getVersion: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = getVersion();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_selectApplication: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _AID = data.createByteArray();
				int _result = selectApplication(_AID);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setConfiguration: {
				data.enforceInterface(DESCRIPTOR);
				byte _option = data.readByte();
				byte[] _data = data.createByteArray();
				byte _keyNumber = data.readByte();
				int _result = setConfiguration(_option, _data, _keyNumber);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_changeFileSettings: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte _COMMSETTINGS = data.readByte();
				byte _ACCESSRIGHTS = data.readByte();
				byte[] _input = data.createByteArray();
				int _result = changeFileSettings(_FID, _COMMSETTINGS, _ACCESSRIGHTS, _input);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_createBackupDataFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte _COMMSETTINGS = data.readByte();
				byte[] _ACCESSRIGHTS = data.createByteArray();
				byte _FILEOPTIONS = data.readByte();
				byte[] _FILESIZE = data.createByteArray();
				byte[] _ISOFILEID = data.createByteArray();
				int _result = createBackupDataFile(_FID, _COMMSETTINGS, _ACCESSRIGHTS, _FILEOPTIONS, _FILESIZE, _ISOFILEID);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_createCyclicRecordFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte _COMMSETTINGS = data.readByte();
				byte[] _ACCESSRIGHTS = data.createByteArray();
				byte _FILEOPTIONS = data.readByte();
				byte[] _RECORDSIZE = data.createByteArray();
				byte[] _MAXNUMRECORDS = data.createByteArray();
				byte[] _ISOFILEID = data.createByteArray();
				int _result = createCyclicRecordFile(_FID, _COMMSETTINGS, _ACCESSRIGHTS, _FILEOPTIONS, _RECORDSIZE, _MAXNUMRECORDS, _ISOFILEID);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_createLinearRecordFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte _COMMSETTINGS = data.readByte();
				byte[] _ACCESSRIGHTS = data.createByteArray();
				byte _FILEOPTIONS = data.readByte();
				byte[] _RECORDSIZE = data.createByteArray();
				byte[] _MAXNUMRECORDS = data.createByteArray();
				byte[] _ISOFILEID = data.createByteArray();
				int _result = createLinearRecordFile(_FID, _COMMSETTINGS, _ACCESSRIGHTS, _FILEOPTIONS, _RECORDSIZE, _MAXNUMRECORDS, _ISOFILEID);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_createStdDataFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte _COMMSETTINGS = data.readByte();
				byte[] _ACCESSRIGHTS = data.createByteArray();
				byte _FILEOPTIONS = data.readByte();
				byte[] _FILESIZE = data.createByteArray();
				byte[] _ISOFILEID = data.createByteArray();
				int _result = createStdDataFile(_FID, _COMMSETTINGS, _ACCESSRIGHTS, _FILEOPTIONS, _FILESIZE, _ISOFILEID);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_createValueFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte _COMMSETTINGS = data.readByte();
				byte[] _ACCESKRIGHTS = data.createByteArray();
				byte[] _LOWERLIMITS = data.createByteArray();
				byte[] _UPPERLIMITS = data.createByteArray();
				byte[] _VALUE = data.createByteArray();
				byte _LIMITEDCREDITENABLED = data.readByte();
				int _result = createValueFile(_FID, _COMMSETTINGS, _ACCESKRIGHTS, _LOWERLIMITS, _UPPERLIMITS, _VALUE, _LIMITEDCREDITENABLED);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_deleteFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				int _result = deleteFile(_FID);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getFileIDs: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = getFileIDs();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getFileSettings: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte[] _result = getFileSettings(_FID);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getISOFileIDs: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _result = getISOFileIDs();
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_abortTransaction: {
				data.enforceInterface(DESCRIPTOR);
				int _result = abortTransaction();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_clearRecordFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				int _result = clearRecordFile(_FID);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_commitTransaction: {
				data.enforceInterface(DESCRIPTOR);
				int _result = commitTransaction();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_credit: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte _COMMSETTINGS = data.readByte();
				byte[] _VALUE = data.createByteArray();
				int _result = credit(_FID, _COMMSETTINGS, _VALUE);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_debit: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte _COMMSETTINGS = data.readByte();
				byte[] _VALUE = data.createByteArray();
				int _result = debit(_FID, _COMMSETTINGS, _VALUE);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getValue: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte _COMMSETTINGS = data.readByte();
				byte[] _result = getValue(_FID, _COMMSETTINGS);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_limitedCredit: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte _COMMSETTINGS = data.readByte();
				byte[] _VALUE = data.createByteArray();
				int _result = limitedCredit(_FID, _COMMSETTINGS, _VALUE);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_readData: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte _COMMSETTINGS = data.readByte();
				int _OFFSET = data.readInt();
				int _LENGTH = data.readInt();
				byte[] _result = readData(_FID, _COMMSETTINGS, _OFFSET, _LENGTH);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_readRecords: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte _COMMSETTINGS = data.readByte();
				int _RECORDNUMBER = data.readInt();
				int _RECORDCOUNT = data.readInt();
				int _LENGTH = data.readInt();
				byte[] _result = readRecords(_FID, _COMMSETTINGS, _RECORDNUMBER, _RECORDCOUNT, _LENGTH);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_writeData: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte _COMMSETTINGS = data.readByte();
				int _OFFSET = data.readInt();
				byte[] _DATA = data.createByteArray();
				int _LENGTH = data.readInt();
				int _result = writeData(_FID, _COMMSETTINGS, _OFFSET, _DATA, _LENGTH);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_writeRecord: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte _COMMSETTINGS = data.readByte();
				int _OFFSET = data.readInt();
				byte[] _DATA = data.createByteArray();
				int _LENGTH = data.readInt();
				int _result = writeRecord(_FID, _COMMSETTINGS, _OFFSET, _DATA, _LENGTH);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_appendRecord: {
				data.enforceInterface(DESCRIPTOR);
				byte _FID = data.readByte();
				byte[] _DATA = data.createByteArray();
				byte _COMMSETTINGS = data.readByte();
				int _result = appendRecord(_FID, _DATA, _COMMSETTINGS);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_isoAuthenticate: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _actualKeyNo = data.createByteArray();
				short _keyNo = (short) data.readInt();
				byte _outLen = data.readByte();
				byte _inRplLen = data.readByte();
				int _result = isoAuthenticate(_actualKeyNo, _keyNo, _outLen, _inRplLen);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_isoGetChallenge: {
				data.enforceInterface(DESCRIPTOR);
				byte[] _REQRESP = data.createByteArray();
				short _SW = (short) data.readInt();
				byte _option = data.readByte();
				byte[] _result = isoGetChallenge(_REQRESP, _SW, _option);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_isoReadBinary: {
				data.enforceInterface(DESCRIPTOR);
				short _FID = (short) data.readInt();
				byte _OFFSETMSB = data.readByte();
				byte _OFFSETLSB = data.readByte();
				byte _LENGTH = data.readByte();
				byte[] _result = isoReadBinary(_FID, _OFFSETMSB, _OFFSETLSB, _LENGTH);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_isoReadRecords: {
				data.enforceInterface(DESCRIPTOR);
				short _FID = (short) data.readInt();
				byte _OFFSETMSB = data.readByte();
				byte _OFFSETLSB = data.readByte();
				byte _LENGTH = data.readByte();
				byte _CONT = data.readByte();
				byte[] _result = isoReadRecords(_FID, _OFFSETMSB, _OFFSETLSB, _LENGTH, _CONT);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_isoSelectFile: {
				data.enforceInterface(DESCRIPTOR);
				byte _P1 = data.readByte();
				byte _STATUSWORDS = data.readByte();
				byte[] _DATA = data.createByteArray();
				byte[] _SW = data.createByteArray();
				byte[] _result = isoSelectFile(_P1, _STATUSWORDS, _DATA, _SW);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_isoUpdateBinary: {
				data.enforceInterface(DESCRIPTOR);
				byte _P1 = data.readByte();
				byte _FCINOTNEEDED = data.readByte();
				byte[] _SELECTFILE = data.createByteArray();
				byte _SW = data.readByte();
				byte _result = isoUpdateBinary(_P1, _FCINOTNEEDED, _SELECTFILE, _SW);
				reply.writeNoException();
				reply.writeByte(_result);
				return true;
			}
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IMifareDesfire {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean init() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_init, _data, _reply, 0);
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int authenticate(short keyNumber, byte[] key, short type, byte algorithm, byte[] divInput, byte option) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(keyNumber);
					_data.writeByteArray(key);
					_data.writeInt(type);
					_data.writeByte(algorithm);
					_data.writeByteArray(divInput);
					_data.writeByte(option);
					mRemote.transact(TRANSACTION_authenticate, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int authenticateAES(short keyNumber, byte[] key, short type, byte algorithm, byte[] divInput, byte option) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(keyNumber);
					_data.writeByteArray(key);
					_data.writeInt(type);
					_data.writeByte(algorithm);
					_data.writeByteArray(divInput);
					_data.writeByte(option);
					mRemote.transact(TRANSACTION_authenticateAES, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int authenticateISO(short keyNumber, byte[] key, short type, byte algorithm, byte[] divInput, byte option) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(keyNumber);
					_data.writeByteArray(key);
					_data.writeInt(type);
					_data.writeByte(algorithm);
					_data.writeByteArray(divInput);
					_data.writeByte(option);
					mRemote.transact(TRANSACTION_authenticateISO, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int changeKey(short keyNumber, byte[] key, short newKeyNumber, byte[] newKey, short type, short algorithm, byte divLength, byte[] divInput, byte option) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(keyNumber);
					_data.writeByteArray(key);
					_data.writeInt(newKeyNumber);
					_data.writeByteArray(newKey);
					_data.writeInt(type);
					_data.writeInt(algorithm);
					_data.writeByte(divLength);
					_data.writeByteArray(divInput);
					_data.writeByte(option);
					mRemote.transact(TRANSACTION_changeKey, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int changeKeySettings(byte newKeySettings) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(newKeySettings);
					mRemote.transact(TRANSACTION_changeKeySettings, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getKeySettings() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getKeySettings, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getKeyVersion(byte keyNumber) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(keyNumber);
					mRemote.transact(TRANSACTION_getKeyVersion, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int createApplication(byte AID, byte[] KSETTINGS, byte KNUM, byte CRYPTOALGO, byte[] DFNAME, byte[] ISOFILEID, byte ISOCOMMANDSSET) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(AID);
					_data.writeByteArray(KSETTINGS);
					_data.writeByte(KNUM);
					_data.writeByte(CRYPTOALGO);
					_data.writeByteArray(DFNAME);
					_data.writeByteArray(ISOFILEID);
					_data.writeByte(ISOCOMMANDSSET);
					mRemote.transact(TRANSACTION_createApplication, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int deleteApplication(byte[] AID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(AID);
					mRemote.transact(TRANSACTION_deleteApplication, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int formatPICC() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_formatPICC, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] freeMem() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_freeMem, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getApplicationIDs() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getApplicationIDs, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getCardUID() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getCardUID, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getDFNames(byte DFCount) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(DFCount);
					mRemote.transact(TRANSACTION_getDFNames, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getVersion, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int selectApplication(byte[] AID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(AID);
					mRemote.transact(TRANSACTION_selectApplication, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setConfiguration(byte option, byte[] data, byte keyNumber) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(option);
					_data.writeByteArray(data);
					_data.writeByte(keyNumber);
					mRemote.transact(TRANSACTION_setConfiguration, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int changeFileSettings(byte FID, byte COMMSETTINGS, byte ACCESSRIGHTS, byte[] input) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					_data.writeByte(COMMSETTINGS);
					_data.writeByte(ACCESSRIGHTS);
					_data.writeByteArray(input);
					mRemote.transact(TRANSACTION_changeFileSettings, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int createBackupDataFile(byte FID, byte COMMSETTINGS, byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] FILESIZE, byte[] ISOFILEID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					_data.writeByte(COMMSETTINGS);
					_data.writeByteArray(ACCESSRIGHTS);
					_data.writeByte(FILEOPTIONS);
					_data.writeByteArray(FILESIZE);
					_data.writeByteArray(ISOFILEID);
					mRemote.transact(TRANSACTION_createBackupDataFile, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int createCyclicRecordFile(byte FID, byte COMMSETTINGS, byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] RECORDSIZE, byte[] MAXNUMRECORDS, byte[] ISOFILEID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					_data.writeByte(COMMSETTINGS);
					_data.writeByteArray(ACCESSRIGHTS);
					_data.writeByte(FILEOPTIONS);
					_data.writeByteArray(RECORDSIZE);
					_data.writeByteArray(MAXNUMRECORDS);
					_data.writeByteArray(ISOFILEID);
					mRemote.transact(TRANSACTION_createCyclicRecordFile, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int createLinearRecordFile(byte FID, byte COMMSETTINGS, byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] RECORDSIZE, byte[] MAXNUMRECORDS, byte[] ISOFILEID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					_data.writeByte(COMMSETTINGS);
					_data.writeByteArray(ACCESSRIGHTS);
					_data.writeByte(FILEOPTIONS);
					_data.writeByteArray(RECORDSIZE);
					_data.writeByteArray(MAXNUMRECORDS);
					_data.writeByteArray(ISOFILEID);
					mRemote.transact(TRANSACTION_createLinearRecordFile, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int createStdDataFile(byte FID, byte COMMSETTINGS, byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] FILESIZE, byte[] ISOFILEID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					_data.writeByte(COMMSETTINGS);
					_data.writeByteArray(ACCESSRIGHTS);
					_data.writeByte(FILEOPTIONS);
					_data.writeByteArray(FILESIZE);
					_data.writeByteArray(ISOFILEID);
					mRemote.transact(TRANSACTION_createStdDataFile, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int createValueFile(byte FID, byte COMMSETTINGS, byte[] ACCESKRIGHTS, byte[] LOWERLIMITS, byte[] UPPERLIMITS, byte[] VALUE, byte LIMITEDCREDITENABLED) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					_data.writeByte(COMMSETTINGS);
					_data.writeByteArray(ACCESKRIGHTS);
					_data.writeByteArray(LOWERLIMITS);
					_data.writeByteArray(UPPERLIMITS);
					_data.writeByteArray(VALUE);
					_data.writeByte(LIMITEDCREDITENABLED);
					mRemote.transact(TRANSACTION_createValueFile, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int deleteFile(byte FID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					mRemote.transact(TRANSACTION_deleteFile, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getFileIDs() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getFileIDs, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getFileSettings(byte FID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					mRemote.transact(TRANSACTION_getFileSettings, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getISOFileIDs() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getISOFileIDs, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int abortTransaction() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_abortTransaction, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int clearRecordFile(byte FID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					mRemote.transact(TRANSACTION_clearRecordFile, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int commitTransaction() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_commitTransaction, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int credit(byte FID, byte COMMSETTINGS, byte[] VALUE) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					_data.writeByte(COMMSETTINGS);
					_data.writeByteArray(VALUE);
					mRemote.transact(TRANSACTION_credit, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int debit(byte FID, byte COMMSETTINGS, byte[] VALUE) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					_data.writeByte(COMMSETTINGS);
					_data.writeByteArray(VALUE);
					mRemote.transact(TRANSACTION_debit, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getValue(byte FID, byte COMMSETTINGS) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					_data.writeByte(COMMSETTINGS);
					mRemote.transact(TRANSACTION_getValue, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int limitedCredit(byte FID, byte COMMSETTINGS, byte[] VALUE) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					_data.writeByte(COMMSETTINGS);
					_data.writeByteArray(VALUE);
					mRemote.transact(TRANSACTION_limitedCredit, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] readData(byte FID, byte COMMSETTINGS, int OFFSET, int LENGTH) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					_data.writeByte(COMMSETTINGS);
					_data.writeInt(OFFSET);
					_data.writeInt(LENGTH);
					mRemote.transact(TRANSACTION_readData, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] readRecords(byte FID, byte COMMSETTINGS, int RECORDNUMBER, int RECORDCOUNT, int LENGTH) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					_data.writeByte(COMMSETTINGS);
					_data.writeInt(RECORDNUMBER);
					_data.writeInt(RECORDCOUNT);
					_data.writeInt(LENGTH);
					mRemote.transact(TRANSACTION_readRecords, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int writeData(byte FID, byte COMMSETTINGS, int OFFSET, byte[] DATA, int LENGTH) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					_data.writeByte(COMMSETTINGS);
					_data.writeInt(OFFSET);
					_data.writeByteArray(DATA);
					_data.writeInt(LENGTH);
					mRemote.transact(TRANSACTION_writeData, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int writeRecord(byte FID, byte COMMSETTINGS, int OFFSET, byte[] DATA, int LENGTH) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					_data.writeByte(COMMSETTINGS);
					_data.writeInt(OFFSET);
					_data.writeByteArray(DATA);
					_data.writeInt(LENGTH);
					mRemote.transact(TRANSACTION_writeRecord, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int appendRecord(byte FID, byte[] DATA, byte COMMSETTINGS) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(FID);
					_data.writeByteArray(DATA);
					_data.writeByte(COMMSETTINGS);
					mRemote.transact(TRANSACTION_appendRecord, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int isoAuthenticate(byte[] actualKeyNo, short keyNo, byte outLen, byte inRplLen) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(actualKeyNo);
					_data.writeInt(keyNo);
					_data.writeByte(outLen);
					_data.writeByte(inRplLen);
					mRemote.transact(TRANSACTION_isoAuthenticate, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] isoGetChallenge(byte[] REQRESP, short SW, byte option) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(REQRESP);
					_data.writeInt(SW);
					_data.writeByte(option);
					mRemote.transact(TRANSACTION_isoGetChallenge, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] isoReadBinary(short FID, byte OFFSETMSB, byte OFFSETLSB, byte LENGTH) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(FID);
					_data.writeByte(OFFSETMSB);
					_data.writeByte(OFFSETLSB);
					_data.writeByte(LENGTH);
					mRemote.transact(TRANSACTION_isoReadBinary, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] isoReadRecords(short FID, byte OFFSETMSB, byte OFFSETLSB, byte LENGTH, byte CONT) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(FID);
					_data.writeByte(OFFSETMSB);
					_data.writeByte(OFFSETLSB);
					_data.writeByte(LENGTH);
					_data.writeByte(CONT);
					mRemote.transact(TRANSACTION_isoReadRecords, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] isoSelectFile(byte P1, byte STATUSWORDS, byte[] DATA, byte[] SW) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(P1);
					_data.writeByte(STATUSWORDS);
					_data.writeByteArray(DATA);
					_data.writeByteArray(SW);
					mRemote.transact(TRANSACTION_isoSelectFile, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte isoUpdateBinary(byte P1, byte FCINOTNEEDED, byte[] SELECTFILE, byte SW) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByte(P1);
					_data.writeByte(FCINOTNEEDED);
					_data.writeByteArray(SELECTFILE);
					_data.writeByte(SW);
					mRemote.transact(TRANSACTION_isoUpdateBinary, _data, _reply, 0);
					_reply.readException();
					return _reply.readByte();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_authenticate = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_authenticateAES = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_authenticateISO = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_changeKey = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_changeKeySettings = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getKeySettings = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_getKeyVersion = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_createApplication = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_deleteApplication = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_formatPICC = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_freeMem = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_getApplicationIDs = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_getCardUID = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_getDFNames = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_selectApplication = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_setConfiguration = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_changeFileSettings = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_createBackupDataFile = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_createCyclicRecordFile = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_createLinearRecordFile = IBinder.FIRST_CALL_TRANSACTION + 21;
		static final int TRANSACTION_createStdDataFile = IBinder.FIRST_CALL_TRANSACTION + 22;
		static final int TRANSACTION_createValueFile = IBinder.FIRST_CALL_TRANSACTION + 23;
		static final int TRANSACTION_deleteFile = IBinder.FIRST_CALL_TRANSACTION + 24;
		static final int TRANSACTION_getFileIDs = IBinder.FIRST_CALL_TRANSACTION + 25;
		static final int TRANSACTION_getFileSettings = IBinder.FIRST_CALL_TRANSACTION + 26;
		static final int TRANSACTION_getISOFileIDs = IBinder.FIRST_CALL_TRANSACTION + 27;
		static final int TRANSACTION_abortTransaction = IBinder.FIRST_CALL_TRANSACTION + 28;
		static final int TRANSACTION_clearRecordFile = IBinder.FIRST_CALL_TRANSACTION + 29;
		static final int TRANSACTION_commitTransaction = IBinder.FIRST_CALL_TRANSACTION + 30;
		static final int TRANSACTION_credit = IBinder.FIRST_CALL_TRANSACTION + 31;
		static final int TRANSACTION_debit = IBinder.FIRST_CALL_TRANSACTION + 32;
		static final int TRANSACTION_getValue = IBinder.FIRST_CALL_TRANSACTION + 33;
		static final int TRANSACTION_limitedCredit = IBinder.FIRST_CALL_TRANSACTION + 34;
		static final int TRANSACTION_readData = IBinder.FIRST_CALL_TRANSACTION + 35;
		static final int TRANSACTION_readRecords = IBinder.FIRST_CALL_TRANSACTION + 36;
		static final int TRANSACTION_writeData = IBinder.FIRST_CALL_TRANSACTION + 37;
		static final int TRANSACTION_writeRecord = IBinder.FIRST_CALL_TRANSACTION + 38;
		static final int TRANSACTION_appendRecord = IBinder.FIRST_CALL_TRANSACTION + 39;
		static final int TRANSACTION_isoAuthenticate = IBinder.FIRST_CALL_TRANSACTION + 40;
		static final int TRANSACTION_isoGetChallenge = IBinder.FIRST_CALL_TRANSACTION + 41;
		static final int TRANSACTION_isoReadBinary = IBinder.FIRST_CALL_TRANSACTION + 42;
		static final int TRANSACTION_isoReadRecords = IBinder.FIRST_CALL_TRANSACTION + 43;
		static final int TRANSACTION_isoSelectFile = IBinder.FIRST_CALL_TRANSACTION + 44;
		static final int TRANSACTION_isoUpdateBinary = IBinder.FIRST_CALL_TRANSACTION + 45;
	}
}
