/*
 * Runs a command or command array and returns an int result.
 */
package com.welbera.utils.shell;

public interface Shellmoniter {
	/***
	 * 执行命令
	 * 
	 * @param cmd
	 */
	int excuteCmd(String cmd) throws Exception;

	int excuteCmd(String[] cmd) throws Exception;
}
