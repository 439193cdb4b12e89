/*
 * Gives callers one shared object for driving a DESFire card through a remote card service. Each
 * card operation fetches the service proxy again, passes its arguments on unchanged and returns
 * the service's result. Card search and raw exchange bypass that service and go to CardReader2 and
 * TlvCommand instead. The nested classes only hold named byte and short codes for callers to pass
 * as arguments, and no method here reads them. Any failure in the service lookup or call reaches
 * the caller as an SDKException that keeps only the message text.
 */
package com.evretec.smartposapi.card.rf;

import com.evretec.command.nfc.TlvCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.aidl.ApiServiceFactory;
import com.evretec.smartposapi.apiservice.card.mifare.IMifareDesfire;
import com.evretec.smartposapi.card.CardReader2;

/**
 * Desfire 卡服务 提供Desfire 卡操作相关功能。
 */
public class MifareDesfire {

	/**
	 * Lazily created shared instance. Only getInstance sets it, and nothing resets it, so every
	 * caller after the first receives the same object.
	 */
	private static MifareDesfire INATANCE;

	public static MifareDesfire getInstance() {

		// The unlocked check lets calls made after creation skip the lock. The second check inside
		// the lock stops two threads that both saw null from each building an instance.
		if (INATANCE == null) {
			synchronized (MifareDesfire.class) {
				if (INATANCE == null) {
					INATANCE = new MifareDesfire();
				}
			}
		}
		return INATANCE;

	}

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private MifareDesfire() {

	}

	/**
	 * Looks the service up on every call instead of caching it, so each operation uses whatever
	 * binder ApiServiceFactory returns at that moment. Any exception here, such as a failed
	 * lookup, propagates to the calling wrapper, which rethrows it as SDKException.
	 */
	private IMifareDesfire getService() throws Exception {
		return IMifareDesfire.Stub.asInterface(ApiServiceFactory.getInstance()
				.getSmartPosApi(7).getMifareDesfire());
	}

	/**
	 * Hands the timeout and callback unchanged to the shared CardReader2 search. The outcome
	 * arrives through the callback, not as a return value, and this method neither throws nor
	 * waits itself.
	 */
	public void searchCard(int timeout, CardReader2.OnRfCardSearchCallback callback) {
		
		CardReader2.getInstance().searchCard(timeout, callback);
	}

	/**
	 * Sends the raw bytes through TlvCommand with TYPE_1 and returns its reply. Unlike the
	 * wrappers below it does not touch the remote service, and any SDKException comes directly
	 * from TlvCommand.
	 */
	public byte[] comm(byte[] data) throws SDKException {
		return TlvCommand.getInstance().sendTlvCommand(data, TlvCommand.TYPE_1);
	}

	/**
	 * Byte codes for authentication modes. The private constructor, repeated in each sibling
	 * class, means these classes hold constants only and are never instantiated.
	 */
	public static final class AuthenticationModes {

		private AuthenticationModes() {
		}

		public static final byte MFDF_NOT_AUTHENTICATED = (byte) 0xFF;

		public static final byte MFDF_AUTHENTICATE = (byte) 0x0A;

		public static final byte MFDF_AUTHENTICATEISO = (byte) 0x1A;

		public static final byte MFDF_AUTHENTICATEAES = (byte) 0xAA;

	}

	/**
	 * Short flags for key diversification. The change-key flags 0x0002 through 0x0020 each occupy
	 * a distinct bit, so OR-ing two of them keeps both, while MFDF_NO_DIVERSIFICATION has all
	 * sixteen bits set.
	 */
	public static final class DiversificationOptions {

		private DiversificationOptions() {
		}

		public static final short MFDF_NO_DIVERSIFICATION = (short) 0xFFFF;

		public static final short MFDF_CHGKEY_DIV_NEW_KEY = (short) 0x0002;

		public static final short MFDF_CHGKEY_DIV_OLD_KEY = (short) 0x0004;

		public static final short MFDF_CHGKEY_DIV_NEW_KEY_ONERND = (short) 0x0008;

		public static final short MFDF_CHGKEY_DIV_OLD_KEY_ONERND = (short) 0x0010;

		public static final short MFDF_CHGKEY_DIV_METHOD_CMAC = (short) 0x0020;

		public static final short MFDF_DIV_METHOD_ENCR = (short) 0x00;

		public static final short MFDF_DIV_METHOD_CMAC = (short) 0x0001;

		public static final short MFDF_DIV_OPTION_2K3DES_FULL = (short) 0x0000;

		public static final short MFDF_DIV_OPTION_2K3DES_HALF = (short) 0x0000;
	}

	/**
	 * The last code equals the first two OR-ed together: 0x01 | 0x02 = 0x03, the value for file ID
	 * and DF name both present.
	 */
	public static final class CreationCommands {

		private CreationCommands() {
		}

		public static final byte MFDF_ISO_FILE_INFO_NOT_AVAILABLE = 0x00;

		public static final byte MFDF_ISO_FILE_ID_AVAILABLE = 0x01;

		public static final byte MFDF_ISO_DF_NAME_AVAILABLE = 0x02;

		public static final byte MFDF_ISO_FILE_ID_DF_NAME_AVAILABLE = 0x03;

	}

	/**
	 * Short codes numbering key types upward from 0, with -1 reserved as the invalid marker.
	 */
	public static final class KeyTypes {

		private KeyTypes() {
		}

		public static final short CRYPTOSYM_KEY_TYPE_AES128 = 0;

		public static final short CRYPTOSYM_KEY_TYPE_AES192 = 1;

		public static final short CRYPTOSYM_KEY_TYPE_AES256 = 2;

		public static final short CRYPTOSYM_KEY_TYPE_DES = 3;

		public static final short CRYPTOSYM_KEY_TYPE_2K3DES = 4;

		public static final short CRYPTOSYM_KEY_TYPE_3K3DES = 5;

		public static final short CRYPTOSYM_KEY_TYPE_MIFARE = 5;

		public static final short CRYPTOSYM_KEY_TYPE_INVALID = -1;

	}

	public static final class DiversificationTypes {

		private DiversificationTypes() {
		}

		public static final short CRYPTOSYM_DIV_MODE_DESFIRE = (short) 0x0000;

		public static final short CRYPTOSYM_DIV_MODE_MIFARE_PLUS = (short) 0x0001;

		public static final short CRYPTOSYM_DIV_MODE_MIFARE_ULTRALIGHT = (short) 0x0002;

		public static final short CRYPTOSYM_DIV_MODE_MASK = (short) 0xFFFF;

		public static final short CRYPTOSYM_DIV_OPTION_2K3DES_FULL = (short) 0x0000;

		public static final short CRYPTOSYM_DIV_OPTION_2K3DES_HALF = (short) 0x0000;

	}

	/**
	 * Single-byte values for ISO 7816 select parameters; no method in this class reads them.
	 */
	public static final class ISO7816Commands {

		private ISO7816Commands() {
		}

		public static final byte MFDF_FCI_RETURNED = 0x00;

		public static final byte MFDF_FCI_NOT_RETURNED = 0x0C;

		public static final byte MFDF_SELECTOR_0 = 0x00;

		public static final byte MFDF_SELECTOR_2 = 0x02;

		public static final byte MFDF_SELECTOR_4 = 0x04;

	}

	public static final class CreateValueFileCommands {

		private CreateValueFileCommands() {
		}

		public static final byte MFDF_ENABLE_LIMITEDCREDIT = 0x01;

		public static final byte MFDF_ENABLE_FREE_GETVALUE = 0x02;

	}

	public static final class CommunicationModes {

		private CommunicationModes() {
		}

		public static final byte MFDF_COMMUNICATION_PLAIN = 0x00;

		public static final byte MFDF_COMMUNICATION_MACD = 0x10;

		public static final byte MFDF_COMMUNICATION_ENC = 0x30;

	}

	public static final class SetConfigurationCommands {

		private SetConfigurationCommands() {
		}

		public static final byte MFDF_SET_CONFIG_OPTION1 = 0;

		public static final byte MFDF_SET_CONFIG_OPTION2 = 1;

		public static final byte MFDF_SET_CONFIG_OPTION3 = 2;

	}

	public static final class Configurations {

		private Configurations() {
		}

		public static final byte MFDF_ADDITIONAL_INFO = (byte) 0xA1;

		public static final byte MFDF_WRAPPED_MODE = (byte) 0xA2;

	}

	/**
	 * The two chaining codes are separate bits, 0x01 and 0x02, so combining them gives 0x03, while
	 * the default is 0.
	 */
	public static final class ExchangeModes {

		private ExchangeModes() {
		}

		public static final byte EXCHANGE_DEFAULT = (byte) 0x00;

		public static final byte EXCHANGE_TXCHAINING = (byte) 0x01;

		public static final byte EXCHANGE_RXCHAINING = (byte) 0x02;

	}

	/**
	 * Asks the service to initialise and returns its answer. Like every wrapper below, it fetches
	 * the service again and rethrows any exception, including one from the lookup, as SDKException
	 * with only the message, so the original type and cause are not kept.
	 */
	public boolean init() throws SDKException {
		try {
			return getService().init();
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * Passes all six arguments through and returns the service's int status unchanged. The three
	 * authenticate variants differ only in which service method they call.
	 */
	public int authenticate(short keyNumber, byte[] key, short type,
			byte algorithm, byte[] divInput, byte option) throws SDKException {
		try {
			return getService().authenticate(keyNumber, key, type, algorithm,
					divInput, option);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public int authenticateAES(short keyNumber, byte[] key, short type,
			byte algorithm, byte[] divInput, byte option) throws SDKException {
		try {
			return getService().authenticateAES(keyNumber, key, type,
					algorithm, divInput, option);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public int authenticateISO(short keyNumber, byte[] key, short type,
			byte algorithm, byte[] divInput, byte option) throws SDKException {
		try {
			return getService().authenticateISO(keyNumber, key, type,
					algorithm, divInput, option);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * Sends the current key, the new key, and divLength with divInput to the service as given.
	 * Nothing here checks that divLength matches the length of divInput.
	 */
	public int changeKey(short keyNumber, byte[] key, short newKeyNumber,
			byte[] newKey, short type, short algorithm, byte divLength,
			byte[] divInput, byte option) throws SDKException {
		try {
			return getService().changeKey(keyNumber, key, newKeyNumber, newKey,
					type, algorithm, divLength, divInput, option);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public int changeKeySettings(byte newKeySettings) throws SDKException {
		try {
			return getService().changeKeySettings(newKeySettings);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * Returns the service's array as is. A null or empty result is passed back to the caller, not
	 * turned into an error.
	 */
	public byte[] getKeySettings() throws SDKException {
		try {
			return getService().getKeySettings();
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public byte[] getKeyVersion(byte keyNumber) throws SDKException {
		try {
			return getService().getKeyVersion(keyNumber);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * Takes the application ID as a single byte, whereas deleteApplication and selectApplication
	 * take a byte array. Each is forwarded in the form it was received.
	 */
	public int createApplication(byte AID, byte[] KSETTINGS, byte KNUM,
			byte CRYPTOALGO, byte[] DFNAME, byte[] ISOFILEID,
			byte ISOCOMMANDSSET) throws SDKException {
		try {
			return getService().createApplication(AID, KSETTINGS, KNUM,
					CRYPTOALGO, DFNAME, ISOFILEID, ISOCOMMANDSSET);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public int deleteApplication(byte[] AID) throws SDKException {
		try {
			return getService().deleteApplication(AID);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * Sends the format request without arguments or confirmation and returns the service status
	 * unchanged.
	 */
	public int formatPICC() throws SDKException {
		try {
			return getService().formatPICC();
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public byte[] freeMem() throws SDKException {
		try {
			return getService().freeMem();
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public byte[] getApplicationIDs() throws SDKException {
		try {
			return getService().getApplicationIDs();
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public byte[] getCardUID() throws SDKException {
		try {
			return getService().getCardUID();
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * DFCount goes to the service as given, and the returned array is neither sized nor split
	 * here.
	 */
	public byte[] getDFNames(byte DFCount) throws SDKException {
		try {
			return getService().getDFNames(DFCount);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public byte[] getVersion() throws SDKException {
		try {
			return getService().getVersion();
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public int selectApplication(byte[] AID) throws SDKException {
		try {
			return getService().selectApplication(AID);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * option, data and keyNumber are passed through unchanged, with no check of data length.
	 */
	public int setConfiguration(byte option, byte[] data, byte keyNumber)
			throws SDKException {
		try {
			return getService().setConfiguration(option, data, keyNumber);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public int changeFileSettings(byte FID, byte COMMSETTINGS, byte ACCESSRIGHTS,
			byte[] input) throws SDKException {
		try {
			return getService().changeFileSettings(FID, COMMSETTINGS,
					ACCESSRIGHTS, input);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * Access rights, file size and ISO file ID arrive as byte arrays already encoded by the
	 * caller, and this wrapper converts none of them.
	 */
	public int createBackupDataFile(byte FID, byte COMMSETTINGS,
			byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] FILESIZE,
			byte[] ISOFILEID) throws SDKException {
		try {
			return getService().createBackupDataFile(FID, COMMSETTINGS,
					ACCESSRIGHTS, FILEOPTIONS, FILESIZE, ISOFILEID);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public int createCyclicRecordFile(byte FID, byte COMMSETTINGS,
			byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] RECORDSIZE,
			byte[] MAXNUMRECORDS, byte[] ISOFILEID) throws SDKException {
		try {
			return getService().createCyclicRecordFile(FID, COMMSETTINGS,
					ACCESSRIGHTS, FILEOPTIONS, RECORDSIZE, MAXNUMRECORDS,
					ISOFILEID);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public int createLinearRecordFile(byte FID, byte COMMSETTINGS,
			byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] RECORDSIZE,
			byte[] MAXNUMRECORDS, byte[] ISOFILEID) throws SDKException {
		try {
			return getService().createLinearRecordFile(FID, COMMSETTINGS,
					ACCESSRIGHTS, FILEOPTIONS, RECORDSIZE, MAXNUMRECORDS,
					ISOFILEID);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * Same argument shape as createBackupDataFile and forwarded the same way, with no conversion
	 * of the size array.
	 */
	public int createStdDataFile(byte FID, byte COMMSETTINGS,
			byte[] ACCESSRIGHTS, byte FILEOPTIONS, byte[] FILESIZE, byte[] ISOFILEID)
			throws SDKException {
		try {
			return getService().createStdDataFile(FID, COMMSETTINGS,
					ACCESSRIGHTS, FILEOPTIONS, FILESIZE, ISOFILEID);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * Limits and initial value are caller-encoded byte arrays. The limited-credit flag is one
	 * byte, and no check here relates the limits to the value.
	 */
	public int createValueFile(byte FID, byte COMMSETTINGS, byte[] ACCESKRIGHTS,
			byte[] LOWERLIMITS, byte[] UPPERLIMITS, byte[] VALUE, byte LIMITEDCREDITENABLED)
			throws SDKException {
		try {
			return getService().createValueFile(FID, COMMSETTINGS,
					ACCESKRIGHTS, LOWERLIMITS, UPPERLIMITS, VALUE,
					LIMITEDCREDITENABLED);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public int deleteFile(byte FID) throws SDKException {
		try {
			return getService().deleteFile(FID);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public byte[] getFileIDs() throws SDKException {
		try {
			return getService().getFileIDs();
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public byte[] getFileSettings(byte FID) throws SDKException {
		try {
			return getService().getFileSettings(FID);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public byte[] getISOFileIDs() throws SDKException {
		try {
			return getService().getISOFileIDs();
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * Forwards the abort without arguments. Whether staged changes are discarded is left to the
	 * service, and its status is returned as is.
	 */
	public int abortTransaction() throws SDKException {
		try {
			return getService().abortTransaction();
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public int clearRecordFile(byte FID) throws SDKException {
		try {
			return getService().clearRecordFile(FID);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * Forwards the commit without arguments and returns the service status unchanged.
	 */
	public int commitTransaction() throws SDKException {
		try {
			return getService().commitTransaction();
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * VALUE is sent as the caller encoded it. No sign or range check happens here, and debit and
	 * limitedCredit below behave the same way.
	 */
	public int credit(byte FID, byte COMMSETTINGS, byte[] VALUE) throws SDKException {
		try {
			return getService().credit(FID, COMMSETTINGS, VALUE);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public int debit(byte FID, byte COMMSETTINGS, byte[] VALUE) throws SDKException {
		try {
			return getService().debit(FID, COMMSETTINGS, VALUE);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public byte[] getValue(byte FID, byte COMMSETTINGS) throws SDKException {
		try {
			return getService().getValue(FID, COMMSETTINGS);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public int limitedCredit(byte FID, byte COMMSETTINGS, byte[] VALUE)
			throws SDKException {
		try {
			return getService().limitedCredit(FID, COMMSETTINGS, VALUE);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * OFFSET and LENGTH are plain ints passed without checks, so a negative or oversized value
	 * reaches the service unchanged.
	 */
	public byte[] readData(byte FID, byte COMMSETTINGS, int OFFSET, int LENGTH)
			throws SDKException {
		try {
			return getService().readData(FID, COMMSETTINGS, OFFSET, LENGTH);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * Record number, record count and length are forwarded as ints without validation.
	 */
	public byte[] readRecords(byte FID, byte COMMSETTINGS, int RECORDNUMBER,
			int RECORDCOUNT, int LENGTH) throws SDKException {
		try {
			return getService().readRecords(FID, COMMSETTINGS, RECORDNUMBER,
					RECORDCOUNT, LENGTH);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public int writeData(byte FID, byte COMMSETTINGS, int OFFSET, byte[] DATA,
			int LENGTH) throws SDKException {
		try {
			return getService().writeData(FID, COMMSETTINGS, OFFSET, DATA,
					LENGTH);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public int writeRecord(byte FID, byte COMMSETTINGS, int OFFSET, byte[] DATA,
			int LENGTH) throws SDKException {

		try {
			return getService().writeRecord(FID, COMMSETTINGS, OFFSET, DATA,
					LENGTH);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * The argument order differs from writeRecord: DATA comes before COMMSETTINGS, and the service
	 * call keeps that same order.
	 */
	public int appendRecord(byte FID, byte[] DATA, byte COMMSETTINGS)
			throws SDKException {
		try {

			return getService().appendRecord(FID, DATA, COMMSETTINGS);
		} catch (Exception e) {

			throw new SDKException(e.getMessage());
		}
	}

	public int isoAuthenticate(byte[] actualKeyNo, short keyNo, byte outLen,
			byte inRplLen) throws SDKException {
		try {
			return getService().isoAuthenticate(actualKeyNo, keyNo, outLen,
					inRplLen);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * SW is passed as a short alongside the request array and option, and the challenge bytes come
	 * back unchanged.
	 */
	public byte[] isoGetChallenge(byte[] REQRESP, short SW, byte option)
			throws SDKException {
		try {
			return getService().isoGetChallenge(REQRESP, SW, option);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * The caller splits the offset into high and low bytes. For example, offset 0x0123 is passed
	 * as OFFSETMSB 0x01 and OFFSETLSB 0x23.
	 */
	public byte[] isoReadBinary(short FID, byte OFFSETMSB, byte OFFSETLSB,
			byte LENGTH) throws SDKException {
		try {
			return getService()
					.isoReadBinary(FID, OFFSETMSB, OFFSETLSB, LENGTH);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	public byte[] isoReadRecords(short FID, byte OFFSETMSB, byte OFFSETLSB,
			byte LENGTH, byte CONT) throws SDKException {
		try {
			return getService().isoReadRecords(FID, OFFSETMSB, OFFSETLSB,
					LENGTH, CONT);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * P1, the status-word byte, DATA and the SW array all go through unchanged, and the service's
	 * array is returned as is.
	 */
	public byte[] isoSelectFile(byte P1, byte STATUSWORDS, byte[] DATA,
			byte[] SW) throws SDKException {
		try {
			return getService().isoSelectFile(P1, STATUSWORDS, DATA, SW);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

	/**
	 * Returns a single byte rather than an array or int, taken directly from the service.
	 */
	public byte isoUpdateBinary(byte P1, byte FCINOTNEEDED, byte[] SELECTFILE,
			byte SW) throws SDKException {
		try {
			return getService().isoUpdateBinary(P1, FCINOTNEEDED, SELECTFILE,
					SW);
		} catch (Exception e) {
			throw new SDKException(e.getMessage());
		}
	}

}
