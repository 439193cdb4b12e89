package com.evretec.smartposapi.barcode;

/**
 * ErrorCode
 * 
 *
 */
public class ErrorCode {
	/**
	 * if not error,will be return 0
	 */
	public static final int SUCCESS=0;
	
	/**
	 * verify failed
	 */
	public static final int VERIFY_FAILED=-9;
	/**
	 * Same value as SUCCESS.
	 */
	public static final int ACTIVITY_SUCCESS=0;
	/**
	 * Also returned for a model type that cannot be activated.
	 */
	public static final int ACTIVITY_FAILED=-1;
	
	/**
	 * activate check result license expired
	 */
	public static final int LICENSE_EXPIRED=-2;
	/**
	 * activate check result license invalid
	 */
	public static final int LICENSE_INVALID=-3;
	/**
	 * activate check result license file not exist
	 */
	public static final int LICENSE_FILE_NOT_EXIST=-4;
	/**
	 * local activate exception
	 */
	public static final int LOCAL_ACTIVITY_EXCEPITON=-5;
	public static final int LOCAL_ACTIVITY_LICENSE_DATA_NULL=-6;
    public static final int LICENSE_FILE_WRITE_FAILED=-7;
    
    /**
     * The chosen model's library is not loaded.
     */
    public static final int DECODE_MODLE_NOT_SUPPORT=-8;
    
	
}
