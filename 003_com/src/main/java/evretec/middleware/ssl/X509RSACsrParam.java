/*
 * Plain holder for the inputs of a certificate signing request that SSLApi.createReq hands to the
 * native library. These are the public modulus and exponent, a digest code, a subject name and a
 * private key container. Values come from the full constructor or the setters and are read back
 * through the getters. Nothing is copied or checked, so arrays stay shared with the caller and
 * nulls are kept.
 */
package evretec.middleware.ssl;

public class X509RSACsrParam
{
    /**
     * Digest codes for mdAlg, numbered 0 to 10; setMdAlg accepts any int, and nothing here limits
     * it to these values.
     */
    public static final int X509CSR_MD_NONE = 0;
    public static final int X509CSR_MD_MD2 = 1;
    public static final int X509CSR_MD_MD4 = 2;
    public static final int X509CSR_MD_MD5 = 3;
    public static final int X509CSR_MD_SHA1 = 4;
    public static final int X509CSR_MD_SHA224 = 5;
    public static final int X509CSR_MD_SHA256 = 6;
    public static final int X509CSR_MD_SHA384 = 7;
    public static final int X509CSR_MD_SHA512 = 8;
    public static final int X509CSR_MD_RIPEMD160 = 9;
    public static final int X509CSR_MD_SM3 = 10;
    private byte[] publicKeyN;
    private byte[] publicKeyE;
    private int mdAlg;
    private String subjectName;
    private RSAKeyContainer rsaKey;

    /**
     * Leaves arrays, name and key null and mdAlg at 0, which equals X509CSR_MD_NONE.
     */
    public X509RSACsrParam()
    {
    }

    /**
     * Each setter only stores its argument, so the order of these calls has no effect.
     */
    public X509RSACsrParam(byte[] pub_n, byte[] pub_e, int md_alg, String subject_name, RSAKeyContainer private_key)
    {
        this.setMdAlg(md_alg);
        this.setPublicKeyN(pub_n);
        this.setPublicKeyE(pub_e);
        this.setSubjectName(subject_name);
        this.setPrivateKey(private_key);
    }

    public void setMdAlg(int mdAlg)
    {
        this.mdAlg = mdAlg;
    }

    public void setPublicKeyN(byte[] pub_n)
    {
        this.publicKeyN = pub_n;
    }

    public void setPublicKeyE(byte[] pub_e)
    {
        this.publicKeyE = pub_e;
    }

    public void setSubjectName(String subject_name)
    {
        this.subjectName = subject_name;
    }
    
    public void setPrivateKey(RSAKeyContainer private_key)
    {
        this.rsaKey = private_key;
    }

    public byte[] getPublicKeyE()
    {
        return publicKeyE;
    }
    
    public byte[] getPublicKeyN()
    {
        return publicKeyN;
    }
    
    public int getMdAlg()
    {
        return mdAlg;
    }
    
    public RSAKeyContainer getPrivateKey()
    {
        return rsaKey;
    }
    
    public String getSubjectName()
    {
        return subjectName;
    }
}
