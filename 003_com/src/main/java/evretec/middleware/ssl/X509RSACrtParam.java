package evretec.middleware.ssl;

/**
 * Holds the inputs for building an RSA X.509 certificate. Every field is set once in the
 * constructor and no setters exist.
 */
public class X509RSACrtParam {
	private RSAKeyContainer subjectKey; 
	
    private RSAKeyContainer	issuerKey;
    
    private String subjectName;
    
    private String issuerName;
    
    private int mdAlg;
    
	/**
	 * The name keeps the spelling of its getter, so renaming it means renaming getSerailNo as
	 * well.
	 */
	private String 	serailNo;
	
	private String 	effectiveDate;
	
	private String 	expiryDate;

	/**
	 * Construct certificate parameters from details.
	 * 
	 * @param pKeyContainer the subject key
	 * @param pIssuerKeyContainer the issuer key
	 * @param pSubjectName the subject Name
	 * @param pIssuerName the issuer Name
	 * @param pMdAlg digest algorithm, one of {@link SSLMDType}
	 * @param pSerailNo serial number
	 * @param pEffectiveDate effective date
	 * @param pExpiryDate expiry date
	 */
	public X509RSACrtParam( RSAKeyContainer pKeyContainer,RSAKeyContainer pIssuerKeyContainer, String pSubjectName,String pIssuerName,int pMdAlg,String pSerailNo,String pEffectiveDate,String pExpiryDate )
	{
		// Key containers are kept by reference, so later changes to them show through the getters.
		subjectKey = pKeyContainer;
		issuerKey = pIssuerKeyContainer;
		subjectName = pSubjectName;
		issuerName = pIssuerName;
		// Stored as given and not checked against SSLMDType, so a caller can pass any int here.
		mdAlg = pMdAlg;
		serailNo = pSerailNo;
		effectiveDate = pEffectiveDate;
		expiryDate = pExpiryDate;
		
		
	}

	public int getMdAlg() {
		return mdAlg;
	}

	public RSAKeyContainer getIssuerKey() {
		return issuerKey;
	}

	public RSAKeyContainer getSubjectKey() {
		return subjectKey;
	}

	public String getEffectiveDate() {
		return effectiveDate;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public String getIssuerName() {
		return issuerName;
	}

	public String getSerailNo() {
		return serailNo;
	}

	public String getSubjectName() {
		return subjectName;
	}
}
