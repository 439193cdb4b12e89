/*
 * Adapts ShellUtil.execCommand to Shellmoniter: both overloads pass the command with two false
 * flags and return only the result field, while excuteCmdRetCommandResult passes true as the last
 * flag and returns the whole CommandResult.
 */
package com.welbera.utils.shell;

public class ShellmoniterImp implements Shellmoniter {
	@Override
	public int excuteCmd(String cmd) throws Exception {
		ShellUtil.CommandResult commandResult = ShellUtil
				.execCommand(cmd, false, false);
		return commandResult.result;
	}

	@Override
	public int excuteCmd(String[] cmd) throws Exception {
		ShellUtil.CommandResult commandResult = ShellUtil
				.execCommand(cmd, false, false);
		return commandResult.result;
	}
	
	/**
	 * 直接返回 执行的 shell 命令的结果
	 * @param cmd
	 * @return
	 * @throws Exception
	 */
	public ShellUtil.CommandResult excuteCmdRetCommandResult(String cmd) throws Exception {
		return ShellUtil.execCommand(cmd, false, true);
	}
}
