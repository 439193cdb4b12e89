/*
 * Holds a byte array as per-connection state for the native SSL calls.
 */
package evretec.middleware.ssl;

public class SSLContext {
	
	byte[] cPtrData = null;
	
	public void setcPtrData(byte[] data)
	{
		cPtrData = data;
	}
	
    public byte[] getcPtrData()
    {
        return cPtrData;
    }
}
