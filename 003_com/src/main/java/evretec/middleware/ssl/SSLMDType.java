/*
 * Integer codes for message digest algorithms, numbered from zero (none) upward. X509RSACrtParam
 * takes one of them as its digest choice.
 */
package evretec.middleware.ssl;

public class SSLMDType
{

	/** Enumeration of digest identifiers. */

	  public static final int	SSL_MD_NONE	= 0x0;
	  /**
	   * These are plain ints, so nothing here stops a value outside this range being passed on.
	   */
	  public static final int   SSL_MD_MD2	=0x1;
	  public static final int   SSL_MD_MD4	= 0x2;
	  public static final int   SSL_MD_MD5	=  0x3;
	  public static final int   SSL_MD_SHA1	= 0x4;
	  public static final int   SSL_MD_SHA224=0x5;
	  public static final int   SSL_MD_SHA256=  0x6;
	  public static final int   SSL_MD_SHA384=  0x7;
	  public static final int   SSL_MD_SHA512=  0x8;
	  public static final int	SSL_MD_RIPEMD160	=0x9;
	  public static final int	SSL_MD_SM3	=0xa;

}
