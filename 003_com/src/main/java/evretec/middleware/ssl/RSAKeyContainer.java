/*
 * Abstract RSA key source for the native SSL and CSR calls; subclasses supply the key material and
 * private-key operation.
 */
package evretec.middleware.ssl;

public abstract class RSAKeyContainer
{
    public abstract int getKeySize();

    public abstract byte[] getCertData();
    
    public abstract byte[] getN();

    public abstract byte[] getE();

    public abstract byte[] getRandom(int length);

    public abstract byte[] privateCalculate(byte[] data);
}
