/*
 * Exposes DUKPT key handling on the PIN pad through one shared instance, passing each request on
 * to the PinPadCommands or CmdMagcard singletons. The MAC, track-read, PIN-block and
 * data-encryption methods run their device command first, then call getCurrentukptKsn and attach
 * that value, hex-encoded, to the result as its KSN. Hex input strings and byte results are
 * converted with StringUtil here.
 */
package com.evretec.smartposapi.gmalgorithm;

import com.evretec.command.pin.PinPadCommands;
import com.evretec.command.magcard.CmdMagcard;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.smartposapi.ped.MACResult;
import com.evretec.utils.StringUtil;

import java.io.UnsupportedEncodingException;


public class Dukpt {

	private static Dukpt self = null;
	
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static Dukpt getInstance() {
			
		if(self==null){
			self = new Dukpt();
		}
		return self;
	}
	
		public byte[] loadDukptKey(byte keyIndex, byte sourceKeyType,
				byte destKeyType, byte[] sourceKey,byte[] sourceCheckValue,byte[] ksn) throws SDKException,
				PINPADException {

			// Passes every argument unchanged to PinPadCommands.getTrackEncrypted and returns its
			// bytes as they are.
			return PinPadCommands.getInstance().getTrackEncrypted(keyIndex, sourceKeyType, destKeyType, sourceKey, sourceCheckValue, ksn);
		}
		
		public byte[] getCurrentukptKsn() throws SDKException, PINPADException {
			
			// The bytes from PinPadCommands.getKeyChecksum are what every result in this class
			// records as its KSN, after hex encoding.
			return PinPadCommands.getInstance().getKeyChecksum();

		}
		
		public  MACResult calculateMAC(byte keyIndex, byte dataMode,
				String input, byte[] output, byte macMode, byte sMode, boolean islast) throws SDKException,
				PINPADException {
			
			// high bit set marks a block that is not the last one
		    if(islast != true){
		    	// For example, sMode 1 on a block that is not the last becomes 129, which the byte
		    	// cast stores as -127; on the last block sMode is passed unchanged.
		    	sMode = (byte) (128 + sMode);
		    }
			MACResult m = PinPadCommands.getInstance().calcMac((byte) 1, 
					keyIndex, dataMode, (byte) 3, StringUtil.hexStr2Bytes(input), output, macMode, null, sMode);
			
			// The KSN is fetched only after calcMac returns, so it is read after the MAC command
			// has run.
			m.setKSN(StringUtil.byte2HexStr(getCurrentukptKsn()));
			
			return m;
		}
		
		
		public  CardInfo readTrackDataWithEncrypted(byte keyIndex,byte[] time,
				byte keysType, byte desType, byte macMode,byte[] macValue,boolean mustNeedCard) throws SDKException,
				PINPADException {
			
			CardInfo cardInfo=CmdMagcard.getInstance().readTrackDataWithEncrypted(
					(byte) 1, keyIndex, time, keysType, desType, "12345678".getBytes(),
					"123456789012".getBytes(), macMode, macValue,mustNeedCard);
			try {
				// The encrypted track 2 arrives as a String; ISO-8859-1 maps each char from 0 to
				// 255 back to one byte, so this rewrites it as hex with two digits per byte. Every
				// Java platform must support ISO-8859-1, so the catch is not expected to run.
				cardInfo.setEncryptedTk2(StringUtil.byte2HexStr(cardInfo.getEncryptedTk2().getBytes("ISO-8859-1")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			cardInfo.setDupktKSN(StringUtil.byte2HexStr(getCurrentukptKsn()));
			return cardInfo;
			
		}
		
		
	
		public  PinResult encryptPinblockEcb(int keyIndex ,String pan,byte pinBlockFormat) throws SDKException,
				PINPADException {
			// Only the first element of the returned array is kept, as the PIN block.
			String info[] = PinPadCommands.getInstance().encryptPinBlock(
					(byte) keyIndex, (byte) 1, (byte) 2, null, pan, null, pinBlockFormat);
			
			return new PinResult(info[0],StringUtil.byte2HexStr(getCurrentukptKsn()));
		}
		
		public  PinResult encryptPinblockCbc(int keyIndex ,String pan,byte[] pvv,byte pinBlockFormat) throws SDKException,
		PINPADException {
			// A null pvv leaves the PAN untouched.
			if(pvv != null){
				byte[] data = StringUtil.hexStringToByte(pan);
				// With a 16-digit hex PAN (8 bytes), an 8-byte pvv passes, while a 12-byte pvv
				// (not a multiple of 8) or a 16-byte pvv (longer than the PAN) throws
				// SDK_CMD_ERROR_PARAM.
				if(pvv.length%8 != 0 || pvv.length > data.length){
					throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
				}
				// XORs pvv into the leading bytes of the PAN and leaves the rest as they are; the
				// result is hex-encoded again and sent in place of the PAN.
				for (int i = 0; i < pvv.length; i++) {
					data[i] = (byte) (data[i] ^ pvv[i]);
				}
				pan = StringUtil.byte2HexStr(data);
			}
			
			String info[] = PinPadCommands.getInstance().encryptPinBlock((byte) keyIndex, 
					(byte) 1, (byte) 2, null, pan, null, pinBlockFormat);
		
			return new PinResult(info[0],StringUtil.byte2HexStr(getCurrentukptKsn()));
			
		}
		

			public boolean isDukptKeyExist(byte dukptKeyId) throws SDKException, PINPADException {
			
				return	PinPadCommands.getInstance().isKeyPresent(dukptKeyId);
			}
			
			
			public void delDukptKey(byte dukptKeyId) throws SDKException, PINPADException {
				PinPadCommands.getInstance().deleteKey(dukptKeyId);
			}
			
			
			/**
			 * Pairs the hex ciphertext with the hex KSN read after encryption; as a non-static
			 * inner class, each instance holds a reference to its Dukpt.
			 */
			public class EncryptDataResult {

				private String ciphertext;
				private String KSN;
				

				public EncryptDataResult(String ciphertext,String KSN) {
					this.ciphertext = ciphertext;
					this.KSN = KSN;
				}

				public String getCiphertext() {
					return ciphertext;
				}

				public String getKSN() {
					return KSN;
				}

				@Override
				public String toString() {
					return "EncryptDataResult [ciphertext=" + ciphertext
							+ ", KSN=" + KSN + "]";
				}
				
				

			}
				public EncryptDataResult encryptData(byte keyTpyeIndex, byte inputType, byte padType,
													 String input, byte[] output) throws SDKException, PINPADException{

					// Worked values: inputType 2 gives 17 (0x11), inputType 3 gives 33 (0x21), and
					// any other value leaves 1.
					byte info = (byte)1;		
				
					// input type is encoded in the high nibble of the mode byte
					if(inputType == 2)
						info += 16;
					else if(inputType == 3)
						info += 32;
							
					byte newinfo = (byte)(info);
					
					// inputType is also sent unchanged as its own argument beside the combined
					// mode byte, and the hex input is decoded to bytes first.
					byte[] b = PinPadCommands.getInstance().getPinBlockEx((byte) 1,
							keyTpyeIndex, newinfo, (byte)padType, (byte)inputType, StringUtil.hexStr2Bytes(input), output, null);
					
					EncryptDataResult result = new EncryptDataResult(StringUtil.byte2HexStr(b), StringUtil.byte2HexStr(getCurrentukptKsn()));
					return result;
			
				
			
		}
		
		 

}
