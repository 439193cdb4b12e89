package com.lordador.clssConvert;

public class ClssConfigTags {
    /* AID参数 */
    public static final int TAG_PARAM_AID_AID = 0x9F06;
    public static final int TAG_PARAM_AID_KERNEL_ID = 0x9F2A;
    public static final int TAG_PARAM_AID_TRANS_TYPE = 0x9C;
    public static final int TAG_PARAM_AID_TRANS_CURRENCY_CODE = 0x5F2A;
    public static final int TAG_PARAM_AID_PARTIAL_MATCH = 0xDF01;
    public static final int TAG_PARAM_AID_APP_VERSION = 0x9F09;
    public static final int TAG_PARAM_AID_TAC_DEFAULT = 0xDF11;
    public static final int TAG_PARAM_AID_TAC_ONLINE = 0xDF12;
    public static final int TAG_PARAM_AID_TAC_DECLINE = 0xDF13;
    public static final int TAG_PARAM_AID_TERM_FLOOR_LIMIT = 0x9F1B;
    public static final int TAG_PARAM_AID_THRESHOLD_VALUE = 0xDF15;
    public static final int TAG_PARAM_AID_MAX_TARGET_PERCENT = 0xDF16;
    public static final int TAG_PARAM_AID_TARGET_PERCENT = 0xDF17;
    public static final int TAG_PARAM_AID_DEFAULT_DDOL = 0xDF14;
    public static final int TAG_PARAM_AID_DEFAULT_TDOL = 0xDF22;
    public static final int TAG_PARAM_AID_CL_FLOOR_LIMIT = 0xDF19;
    public static final int TAG_PARAM_AID_CL_TRANS_LIMIT = 0xDF20;
    public static final int TAG_PARAM_AID_CVM_LIMIT = 0xDF21;
    /**
     * Two-byte little endian field holding the CLSS_EP_* bit flags below.
     */
    public static final int TAG_PARAM_AID_CONFIG_BITS = 0xDF23;
    public static final int TAG_PARAM_AID_TTQ = 0x9F66;

    /* 公钥参数 */
    public static final int TAG_PARAM_CAPK_RID = 0x9F06;
    public static final int TAG_PARAM_CAPK_INDEX = 0x9F22;
    public static final int TAG_PARAM_CAPK_EXPIRED_DATE = 0xDF05;
    public static final int TAG_PARAM_CAPK_HASH_ALG = 0xDF06;		// 1 : Hash Algorithm
    /**
     * Only the value 1 means RSA; every other value is taken as SM2.
     */
    public static final int TAG_PARAM_CAPK_PK_ALG = 0xDF07;			// 1 : Public key algorithm, 1:RSA, otherwise SM2
    public static final int TAG_PARAM_CAPK_PK_VALUE1 = 0xDF02;		// RSA: Modulus; SM2: key XY
    public static final int TAG_PARAM_CAPK_PK_VALUE2 = 0xDF03;		// Public key hash value

    //  Card Reader Parameters
    public static final int CLSS_EP_STATUS_CHECK_PRESENT_BIT = 0x00000001;/**< the Status Check bit is present*/
    public static final int CLSS_EP_STATUS_CHECK_SUPPORT_BIT = 0x00000002;/**< if the Status Check bit is present, this indicates whether status check is supported*/
    public static final int CLSS_EP_ZERO_AMOUNT_ALLOWED_PRESENT_BIT = 0x00000004;/**< the Zero Amount Check bit is present*/
    public static final int CLSS_EP_ZERO_AMOUNT_ALLOWED_SUPPORT_BIT = 0x00000008;/**< if the Zero Amount Check bit is present, this indicates whether zero amount is supported*/
    /**
     * Bits 0x10 through 0x100 and 0x800 upward are declared, but AidConvert does not read them.
     */
    public static final int CLSS_EP_READER_CLSS_TRANS_LIMIT_PRESENT_BIT = 0x00000010;/**< Tag DF20 (Reader Contactless Transaction Limit) is present*/
    public static final int CLSS_EP_READER_CLSS_FLOOR_LIMIT_PRESENT_BIT = 0x00000020;/**< Tag DF19 (Reader Contactless Floor Limit) is present*/
    public static final int CLSS_EP_TERMINAL_FLOOR_LIMIT_PRESENT_BIT = 0x00000040;/**< Tag 9F1B (Terminal Floor Limit) is present*/
    public static final int CLSS_EP_READER_CVM_REQUIRED_LIMIT_BIT = 0x00000080;/**< Terminal Contactless CVM Required Limit */
    public static final int CLSS_EP_TERMINAL_TRANS_QUALIFIERS_BIT = 0x00000100;/**< Terminal Transaction Qualifiers (TTQ) is present*/
    public static final int CLSS_EP_EXTENDED_SELECTION_PRESENT_BIT = 0x00000200;/**< the Extended Select bit is present*/
    public static final int CLSS_EP_EXTENDED_SELECTION_SUPPORT_BIT = 0x00000400;/**< if the Extended Select bit is present, this indicates whether the Extended Select is supported*/
    public final static int CLSS_EP_CLSS_CHIP_PROCESSING_SUPPORTED_BIT = 0x00000800;
    public final static int CLSS_EP_CLSS_MSD_PROCESSING_SUPPORTED_BIT = 0x00001000;
    public final static int CLSS_EP_CLSS_TRANS_LIMIT_CHECK_BIT = 0x00002000;
    public final static int CLSS_EP_CLSS_FLOOR_LIMIT_CHECK_BIT = 0x00004000;
    public final static int CLSS_EP_CLSS_CVM_REQUIRED_LIMIT_CHECK_BIT = 0x00008000;
}
