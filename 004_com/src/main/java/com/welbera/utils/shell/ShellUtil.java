package com.welbera.utils.shell;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs shell commands in one "sh" (or "su" when isRoot) process and returns its exit code and,
 * when asked for, what it printed.
 */
public class ShellUtil {

    private static final String COMMAND_SU = "su";
    private static final String COMMAND_SH = "sh";
    private static final String COMMAND_EXIT = "exit\n";
    private static final String COMMAND_LINE_END = "\n";

    public static CommandResult execCommand(String command, boolean isRoot) {
        return execCommand(new String[]{command}, isRoot, true);
    }

    public static CommandResult execCommand(String command, boolean isRoot, boolean isNeedResultMsg) {
        return execCommand(new String[]{command}, isRoot, isNeedResultMsg);
    }

    public static CommandResult execCommand(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        return execCommand(commands, isRoot, isNeedResultMsg, false);
    }

    /**
     * @param isNeedResultMsg read the output into successMsg / errorMsg
     * @param keepLineBreaks  end each output line with "\n" (else the lines are joined as they are)
     * @return the exit code, -1 when the process could not be run
     */
    public static CommandResult execCommand(String[] commands, boolean isRoot, boolean isNeedResultMsg,
                                            boolean keepLineBreaks) {
        int result = -1;
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, null, null);
        }
        Process process = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? COMMAND_SU : COMMAND_SH);
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command == null) {
                    continue;
                }
                os.write(command.getBytes());
                os.writeBytes(COMMAND_LINE_END);
                os.flush();
            }
            os.writeBytes(COMMAND_EXIT);
            os.flush();
            // drain both pipes at once (stderr on its own thread), else a full pipe blocks the command
            final BufferedReader errReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            final StringBuilder[] err = new StringBuilder[1];
            Thread errThread = new Thread(() -> {
                try {
                    err[0] = read(errReader, keepLineBreaks);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            errThread.start();
            successMsg = read(new BufferedReader(new InputStreamReader(process.getInputStream())), keepLineBreaks);
            errThread.join();
            if (isNeedResultMsg) {
                errorMsg = err[0];
            } else {
                successMsg = null;
            }
            result = process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(),
                errorMsg == null ? null : errorMsg.toString());
    }

    private static StringBuilder read(BufferedReader reader, boolean keepLineBreaks) throws IOException {
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                if (keepLineBreaks) {
                    sb.append(COMMAND_LINE_END);
                }
            }
        } finally {
            reader.close();
        }
        return sb;
    }

    /** Exit code and output of a shell run. */
    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result) {
            this.result = result;
        }

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
