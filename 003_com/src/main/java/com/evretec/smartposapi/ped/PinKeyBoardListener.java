package com.evretec.smartposapi.ped;

import com.evretec.exception.PINPADException;

/**
 * Callbacks of the soft PIN keyboard (PinKeyboardUtil).
 */
public interface PinKeyBoardListener {

	/**
	 * The entry ended: result carries the PINPAD code (PINPAD_CODE_OK on success); pin is the
	 * PIN block (or the plain PIN when not encrypting), null when nothing was entered or on error.
	 */
	void onInputResult(PINPADException result, byte[] pin);

	/** A key was pressed: '*' (0x2a) for a digit, else the key's code. */
	void onKeyCodeCallback(int keyCode);
}
