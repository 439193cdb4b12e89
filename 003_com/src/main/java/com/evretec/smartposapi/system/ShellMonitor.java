/*
 * Runs a command string through sosu with -c and judges the outcome by the process's error output.
 * executeCmd returns true when nothing was written to stderr, and executeCmdArr returns the stdout
 * text in that case. Both return a failure value when anything reaches stderr or the call throws,
 * and neither reads the exit code. Both wait for the process to end before reading its streams,
 * then close the streams and destroy the process in finally.
 */
package com.evretec.smartposapi.system;

import android.text.TextUtils;

import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * @hide
 * ShellMonitor.java
 * ses-security-system
 * <br/> 程序的shell交互
 */
public class ShellMonitor {
    private static final String TAG = ShellMonitor.class.getSimpleName();

    /**
     * 执行程序<br/>
     *
     * @param cmd cmd命令行字符串
     * @return 是否执行程序成功
     */
    public static boolean executeCmd(String cmd) {
        boolean result = false;
        Log.i(TAG,"cmd#" + cmd);
        InputStream is = null;
        InputStream errorStream = null;
        Process proc = null;
        try {
            // The whole cmd string is one array element, so Runtime.exec does not split it on
            // spaces and it reaches sosu intact after -c.
            String[] args = {"sosu", "-c", cmd};
            proc = Runtime.getRuntime().exec(args);
            if (proc != null) {
                proc.waitFor();
            } else {
                return false;
            }
            errorStream = proc.getErrorStream();
            String errorinfo = getInfo(errorStream);
            // getInfo returns "" for a stream with no lines, so any single line on stderr, even a
            // warning, makes the result false.
            if (TextUtils.isEmpty(errorinfo)) {
                is = proc.getInputStream();
                String inputInfo = getInfo(is);
                Log.i(TAG, "" + inputInfo);
                // Stdout is read only to be logged; its content does not affect the result.
                result = true;
            } else {
                Log.e(TAG, "" + errorinfo);
            }

        } catch (IOException e) {
            Log.e(TAG, "Execute error", e);
            result = false;
        } catch (InterruptedException e) {
            Log.e(TAG, "Execute error", e);
            result = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "close input stream", e);
                }
            }
            if (errorStream != null) {
                try {
                    errorStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "close error stream", e);
                }
            }
            // Runs on every exit, including after an exception during waitFor, so the child's
            // pipes are released and the process is destroyed.
            if (proc != null) {
                if (proc.getOutputStream() != null) {
                    try {
                        proc.getOutputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                proc.destroy();
            }

        }
        return result;
    }

    /**
     * 执行程序<br/>
     *
     * @param cmdArr cmd命令行字符串
     * @return 程序的输出，执行失败时为null
     */
    public static String executeCmdArr(String cmdArr) {

        String result = null;

        // An empty or null command returns null without starting a process.
        if (StringUtil.isEmpty(cmdArr)) {
            Log.e(TAG, "cmd  param error");
            return null;
        }

        InputStream is = null;
        InputStream errorStream = null;
        Process proc = null;
        try {
            String[] args = new String[]{"sosu", "-c", cmdArr};
            for (int j = 0; j < args.length; j++) {
                Log.d(TAG, "finalcmd--:" + args[j]);
            }
            proc = Runtime.getRuntime().exec(args);
            if (proc != null) {
                proc.waitFor();
            } else {
                return null;
            }
            errorStream = proc.getErrorStream();
            String errorinfo = getInfo(errorStream);
            if (TextUtils.isEmpty(errorinfo)) {
                is = proc.getInputStream();
                String inputInfo = getInfo(is);
                Log.i(TAG, "" + inputInfo);
                // The lines come back joined with "\n" and ending in one, so two lines give
                // "a\nb\n". A command with no output yields "" rather than null.
                result = inputInfo;
            } else {
                // When stderr has content, result stays null even if stdout also had output.
                Log.e(TAG, "" + errorinfo);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Execute error" + e.toString());
        } catch (InterruptedException e) {
            Log.e(TAG, "Execute error", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "close input stream", e);

                }
            }
            if (errorStream != null) {
                try {
                    errorStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "close error stream", e);

                }
            }
            if (proc != null) {
                if (proc.getOutputStream() != null) {
                    try {
                        proc.getOutputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                proc.destroy();
            }

        }
        return result;


    }

    /**
     * Reads the stream line by line to its end and then closes it. A read error ends the loop
     * early and returns whatever was read up to that point.
     */
    private static String getInfo(InputStream is) {
        if (is == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is));
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return sb.toString();
    }
}
