/*
 * Listener with one method that receives an integer event code and a Bundle of event data.
 */
package com.evretec.smartposapi.emv.emvl2;

import android.os.Bundle;

public interface EMVL2Callback {
	
	public abstract void callback(int event,Bundle bundle);
	 
}
