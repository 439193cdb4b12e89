/*
 * Process-wide holder for the torn-transaction callbacks of two schemes and a failure counter.
 * getInstance creates the single shared object on first use, and every caller then reads and
 * writes the same fields.
 */
package com.lordador.clsskernel;

public class ClssTransHistoryParam {
	private ClssPaypassTornCallback paypassTornCallback = null;
	private ClssJCBTornCallback jcbTornCallback = null;
	private int paypassFailedCount = 0;
	private static volatile ClssTransHistoryParam instance = null;
	public static ClssTransHistoryParam getInstance() {
		// Each call takes the class lock, so two threads racing on the first call still get one
		// object.
		synchronized(ClssTransHistoryParam.class) {
			if (instance == null) {
				instance = new ClssTransHistoryParam();
			}
		}
		return instance;
	}
	public ClssPaypassTornCallback getPaypassTornCallback() 
	{
		return paypassTornCallback;
	}
	
	public void setPaypassTornCallback(ClssPaypassTornCallback callbacks) 
	{
		this.paypassTornCallback = callbacks;
	}

	public ClssJCBTornCallback getJCBTornCallback() 
	{
		return jcbTornCallback;
	}
	
	public void setJCBTornCallback(ClssJCBTornCallback callbacks) 
	{
		this.jcbTornCallback = callbacks;
	}
	
	public void setPaypassFailedCount(int count) {
		this.paypassFailedCount = count;
	}

	public int getPaypassFailedCount() {
		return this.paypassFailedCount;
	}
	

}
