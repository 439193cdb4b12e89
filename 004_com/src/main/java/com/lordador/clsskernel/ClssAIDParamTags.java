package com.lordador.clsskernel;

/**
 * Tag numbers used as keys when AID parameters are set; two-byte values such as 0x9F06 are the
 * full tag, not a byte array, so each fits in an int.
 */
public class ClssAIDParamTags {

	/*============ ClssConfig ============*/
	public static final int CONFIG_SET_TAG_AID_AID 						= 0x9F06;//AID
	public static final int CONFIG_SET_TAG_AID_KERNEL_ID 				= 0x9F2A;//Kernel ID
	public static final int CONFIG_SET_TAG_AID_TRANS_TYPE 				= 0xDF29;//Transaction type
	public static final int CONFIG_SET_TAG_AID_TRANS_CURRENCY_CODE 		= 0xDF2A;//Transaction currency code
	public static final int CONFIG_SET_TAG_AID_PARTIAL_MATCH 			= 0xDF01;//Check if allowed partial name selection
	public static final int CONFIG_SET_TAG_AID_APP_VERSION 				= 0x9F09;//Application Version
	public static final int CONFIG_SET_TAG_AID_TAC_DEFAULT 				= 0xDF11;//Terminal Action Code-Default
	public static final int CONFIG_SET_TAG_AID_TAC_ONLINE 				= 0xDF12;//Terminal Action Code-Online
	public static final int CONFIG_SET_TAG_AID_TAC_DECLINE 				= 0xDF13;//Terminal Action Code-Decline
	public static final int CONFIG_SET_TAG_AID_TERM_FLOOR_LIMIT 		= 0x9f1b;//Terminal Floor Limit
	public static final int CONFIG_SET_TAG_AID_THRESHOLD_VALUE 			= 0xDF15;//Threshold Value for Biased Random Selection
	public static final int CONFIG_SET_TAG_AID_MAX_TARGET_PERCENT 		= 0xDF16;//Maximum Target Percentage
	public static final int CONFIG_SET_TAG_AID_TARGET_PERCENT 			= 0xDF17;//Target Percentage to be used for Random Selection
	public static final int CONFIG_SET_TAG_AID_DEFAULT_DDOL 			= 0xDF14;//Default DDOL
	public static final int CONFIG_SET_TAG_AID_DEFAULT_TDOL 			= 0xDF22;//Default TDOL
	public static final int CONFIG_SET_TAG_AID_CL_FLOOR_LIMIT 			= 0xDF19;//Contactless Floor Limit
	public static final int CONFIG_SET_TAG_AID_CL_TRANS_LIMIT 			= 0xDF20;//Reader Contactless Transaction Limit
	public static final int CONFIG_SET_TAG_AID_CVM_LIMIT 				= 0xDF21;//Reader Contactless CVM Required Limit
	public static final int CONFIG_SET_TAG_AID_CONFIG_BITS 				= 0xDF23;//Configuration bits

	/**
	 * The -Intl variants repeat the floor limit and random-selection settings in the private DFxx
	 * range, letting one AID carry a second set alongside the domestic values.
	 */
	public static final int CONFIG_SET_TAG_AID_TERM_FLOOR_LIMIT_I 		= 0xDF24;//Terminal Floor Limit-Intl
	public static final int CONFIG_SET_TAG_AID_THRESHOLD_VALUE_I 		= 0xDF25;//Threshold Value for Biased Random Selection-Intl
	public static final int CONFIG_SET_TAG_AID_MAX_TARGET_PERCENT_I 	= 0xDF26;//Maximum Target Percentage-Intl
	public static final int CONFIG_SET_TAG_AID_TARGET_PERCENT_I 		= 0xDF27;//Target Percentage to be used for Random Selection-Intl

	/**
	 * Shares the DF2x range with the tags above, so a new tag here must not reuse 0xDF20 to
	 * 0xDF2D.
	 */
	public static final int CONFIG_SET_TAG_PARAM_AID_TERMINAL_PRIORITY	= 0xDF2D;//Terminal priority
}
