/*
 * Backs an RSA key container with a key and certificate held by the terminal's secure module and
 * found by alias. Private-key operations and certificate reads call SafetyCertification each time.
 * The public modulus, exponent and key length are loaded once by getPublicKey and cached. Failures
 * are printed and show up as null, or -1 for the key size.
 */
package evretec.middleware.ssldriver;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.ped.Ped;
import com.evretec.smartposapi.safetycerti.SafetyCertification;
import com.evretec.smartposapi.terminal.AccessResult;
import com.evretec.smartposapi.terminal.OperationResult;
import com.evretec.smartposapi.terminal.PbpvKeyPair;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.UnsupportedEncodingException;

import evretec.middleware.ssl.RSAKeyContainer;

public class K21PrivateKeyContainer extends RSAKeyContainer {
	
	private byte[] modulus = null, exponent = null;
	/**
	 * Stays -1 until getPublicKey succeeds, which is how getKeySize decides to load.
	 */
	private int modulusLen = -1;
	private String alias;
	private byte[] random = null;
	/**
	 * Count of unread bytes at the tail of random, so the next unread byte is at random.length -
	 * randomRemain.
	 */
	private int randomRemain = 0;
	
	public K21PrivateKeyContainer(String alias) {
		this.alias = alias;
	}
	
	@Override
	public byte[] privateCalculate(byte[] data) {
		OperationResult operationResult = null;
		try {
			Log.d("K21PrivateKeyContainer", "privateKeyOperation: " + StringUtil.byte2HexStr(data));
			operationResult = SafetyCertification.getInstance().privateKeyOperation((byte)0x02, (byte)0x01, alias.getBytes("GBK"), data);
		} catch (SDKException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(operationResult != null){
			return operationResult.getData();
		}else{
			return null;
		}
	}

	@Override
	public int getKeySize() {
		if(modulusLen == -1){
			getPublicKey();
		}
		return modulusLen;
	}

	@Override
	public byte[] getCertData() {
		AccessResult result = null;
		try {
			result = SafetyCertification.getInstance().certificateAccess((byte)0x01, 
					alias.getBytes("GBK"), null);
		} catch (SDKException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(result != null){
			return result.getData();
		}else{
			return null;
		}
	}
	
	private void getPublicKey(){
		try {
			// The alias is encoded as UTF-8 here but as GBK elsewhere, and these match only for
			// ASCII aliases.
			PbpvKeyPair pbpvKeyPair = SafetyCertification.getInstance().getKeyPair((byte)0x02, alias.getBytes("UTF-8"));
			if(pbpvKeyPair != null){
				exponent = pbpvKeyPair.getPublicKeyExponent();
				modulus = pbpvKeyPair.getPublicKey();
				modulusLen = pbpvKeyPair.getPublicKeyModelLength();
			}
		} catch (SDKException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] getN() {
		if(modulus == null){
			getPublicKey();
		}
		return modulus;
	}

	@Override
	public byte[] getE() {
		if(exponent == null){
			getPublicKey();
		}
		return exponent;
	}

	@Override
	public byte[] getRandom(int len) {
		byte[] ret = null;
		try {
			// refill the buffered random block from the PED when too few bytes are left
			if (randomRemain < len) {
				// A refill replaces the whole buffer, so leftover bytes that are fewer than len
				// are dropped.
				random = Ped.getInstance().getRandom((byte) 64);
				if (random != null) {
					randomRemain = random.length;
				}
			}
			// Reached when the PED gave null or len is larger than the fresh block.
			if (randomRemain < len) {
				return null;
			}

			ret = new byte[len];
			for (int i = 0; i < len; i++) {
				// After a 64-byte refill, getRandom(20) copies indices 0 to 19 and leaves 44, so
				// the next call starts at 64 - 44 = 20.
				ret[i] = random[random.length - randomRemain + i];
			}
			randomRemain -= len;
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
