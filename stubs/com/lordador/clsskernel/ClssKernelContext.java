package com.lordador.clsskernel;

/**
 * Host stand-in: the kernel's handle for one transaction, carrying its parameters.
 */
public class ClssKernelContext {
	private ClssTransParam transParam;
	private ClssTransHistoryParam historyParam;

	public ClssTransParam getTransParam() {
		return transParam;
	}

	public void setTransParam(ClssTransParam transParam) {
		this.transParam = transParam;
	}

	public ClssTransHistoryParam getHistoryParam() {
		return historyParam;
	}

	public void setHistoryParam(ClssTransHistoryParam historyParam) {
		this.historyParam = historyParam;
	}
}
