/*
 * Supplies an RSA key's modulus, exponent, size, certificate, private-key operations and random
 * bytes. It does this by delegating to the SafetyCertification and Ped singletons, with the key
 * named by its label string. The modulus, exponent and key size come together from one loadKeyPair
 * call on first request and are cached in fields. Private operations and certificate reads go to
 * the module every time. SDK and encoding exceptions are printed and become null results.
 */
package evretec.middleware.k21key;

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

/**
 * RSA key container backed by a key pair held by the terminal's safety module,
 * addressed by its label.
 */
public class K21PrivateKeyContainer extends RSAKeyContainer{
	private String keyLabel = null;
	private byte[] publicKey = null;
	private byte[] publicExponent = null;
	/**
	 * -1 means not yet loaded. It stays -1 after a failed lookup, so each getKeySize call retries
	 * the lookup.
	 */
	private int keySize = -1;
	
	// random bytes fetched from the PED, consumed from the front
	private byte[] randomPool = null;
	/**
	 * Count of unread bytes at the tail of randomPool. Bytes before index randomPool.length -
	 * randomAvailable have already been handed out.
	 */
	private int randomAvailable = 0;
	
	public K21PrivateKeyContainer(String label){
		keyLabel = label;
	}

	/**
	 * Runs the private-key operation in the safety module under this label and logs the input as
	 * hex first. It returns null if the SDK throws or yields no result.
	 */
	public byte[] privateCalculate(byte[] data){
		OperationResult retOpt = null;
		try {
			Log.d("K21PrivateKeyContainer", "privateKeyOperation: " + StringUtil.byte2HexStr(data));
			retOpt = SafetyCertification.getInstance().privateKeyOperation((byte) 2, 
					(byte) 1, 
					keyLabel.getBytes("GBK"), 
					data);
		} catch (SDKException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(retOpt!=null){
			return retOpt.getData();
		}else{
			return null;
		}
	}
	
	public int getKeySize(){
		if(keySize==-1){
			loadKeyPair();
		}
		return keySize;
	}
	
	public byte[] getCertData(){
		AccessResult retData = null;
		try {
			retData = SafetyCertification.getInstance().certificateAccess((byte) 1, 
					keyLabel.getBytes("GBK"), 
					null);
		} catch (SDKException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if(retData!=null){
			return retData.getData();
		}else{
			return null;
		}
	}
	
	/**
	 * A null result or an exception leaves the cached fields unchanged, so getN, getE and
	 * getKeySize try again on their next call.
	 */
	private void loadKeyPair(){
		PbpvKeyPair retKeyPair = null;
		try {
			retKeyPair = SafetyCertification.getInstance().getKeyPair((byte) 2, keyLabel.getBytes("UTF-8"));
			if(retKeyPair!=null){
				publicExponent = retKeyPair.getPublicKeyExponent();
				publicKey = retKeyPair.getPublicKey();
				keySize = retKeyPair.getPublicKeyModelLength();
			}			
		} catch (SDKException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] getN() {
		if(publicKey==null){
			loadKeyPair();
		}
		return publicKey;
	}

	@Override
	public byte[] getE() {
		if(publicExponent==null){
			loadKeyPair();
		}
		return publicExponent;
	}


	@Override
	public byte[] getRandom(int size) {
		try {
			// A short pool triggers a fresh fetch from the PED, and any leftover unread bytes are
			// dropped rather than combined with the new block.
			if(randomAvailable<size){
				randomPool = Ped.getInstance().getRandom((byte) 0x40);
				if(randomPool!=null){
					randomAvailable = randomPool.length;
				}
			}
			
			// A failed fetch keeps the old, too small count, so this returns null, as does any
			// request larger than the new pool.
			if(randomAvailable<size){
				return null;
			}
			
			byte[] data = new byte[size];
			for(int i=0; i<size; i++){
				// For example, with a 32-byte pool and 28 available, a request for 8 copies
				// indices 4 to 11 and leaves 20.
				data[i] = randomPool[randomPool.length-randomAvailable+i];
			}
			randomAvailable -= size;
			
			return data;
		} catch (SDKException e) {
			e.printStackTrace();
		}
		return null;
	}

}
