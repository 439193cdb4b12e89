package com.lordador.clsskernel;

/**
 * Host stand-in: the running kernel's process type and kernel ID.
 */
public class ClssProcessTypeInfo {
	private final int processType;
	private final int kernelID;

	public ClssProcessTypeInfo(int processType, int kernelID) {
		this.processType = processType;
		this.kernelID = kernelID;
	}

	public int getProcessType() {
		return processType;
	}

	public int getKernelID() {
		return kernelID;
	}
}
