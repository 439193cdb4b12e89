/*
 * Copies an update package to external storage, writes a recovery command file and reboots the
 * device into recovery, reporting the outcome to a listener; it also runs shell commands and logs
 * their output. updateSystem starts a background thread, and only one runs at a time. That thread
 * deletes stale copies, copies the source with copyFile, turns copyFile's return codes into
 * listener error codes, writes /cache/recovery/command and asks PowerManager to reboot. The static
 * update_file_path is shared by all instances and is reassigned on each run. Each log method
 * passes a fixed command to doCmdGetLog, which sends the command's standard output to log4j line
 * by line.
 */
package com.evretec.utils;

import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;

import org.apache.log4j.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SystemUtils {
	/**
	 * Static, so it is shared by every instance; each run overwrites it with the external-storage
	 * path before copying, so only the first run deletes a copy under /cache.
	 */
	private static String update_file_path = "/cache/update.zip";
	
	private UpdateThread mUpdateThread = null;
	private static Logger logger = Logger.getLogger(SystemUtils.class);
	
		
	/**
	 * While an earlier update thread is still alive, a new call returns without starting anything
	 * and without calling the listener.
	 */
	public synchronized void updateSystem(Context context, String sourcePath, UpdateSysteListener listener){
		if(mUpdateThread != null && mUpdateThread.isAlive()){
			return;
		}
		
		mUpdateThread = new UpdateThread(context, sourcePath, listener);
		mUpdateThread.start();		
		
	}
	
	private class UpdateThread extends Thread{
		private Context context = null;
		private String sourcePath = null;
		private UpdateSysteListener listener = null;
		
		public UpdateThread(Context context, String sourcePath, UpdateSysteListener listener){
			this.context = context;
			this.sourcePath = sourcePath;
			this.listener = listener;
		}
		@Override
		public void run() {
			super.run();
			try {
				File check = new File(update_file_path);
				if(check != null && check.exists()){
					check.delete();
				}
				
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				File path_check = new File(path + File.separator + "update.zip");
				if(check != null && path_check.exists()){
					path_check.delete();
				}
				
				update_file_path = path_check.getAbsolutePath();

				Log.d("", "SystemUtils临时升级路径为:"+update_file_path);
				
				// copyFile returns -1 when the source is missing and -2 on any exception, and
				// these reach the listener as -1 and -2; any exception thrown later in this method
				// becomes -3.
				int ret = copyFile(sourcePath,update_file_path);
				if(ret == -1){
					if(listener != null)
						listener.onError(-1, "file does not exist");
					return ;
				}else if(ret != 0){
					if(listener != null)
						listener.onError(-2, "file operation error");
					return ;
				}
				
				// Write the recovery command, then reboot into recovery
				File command = new File("/cache/recovery");
				if(!command.exists()){
					command.mkdir();
				}
				FileWriter commands = new FileWriter(command.getPath()+"/command");

				if(!TextUtils.isEmpty(command.getPath()+"/command")){
					// Recovery reads this command file after the reboot; the line written here
					// names the package path it installs from.
					commands.write ("--update_package=/data/media/0/update.zip");
					commands.write("\n");	
				}
				
				commands.close();
								
				PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
				// If the reboot succeeds this call does not return, so onSuccess runs only when
				// the reboot request returns without throwing.
				pm.reboot("recovery");
								
				listener.onSuccess();
						
			} catch (Exception e) {
				e.printStackTrace();
				if(listener != null)
					listener.onError(-3, "Unknown exception");
			}
		}
	}

	public interface UpdateSysteListener{
		void onSuccess();
		void onError(int code, String msg);
	}

	/**
	 * Copies in 1024-byte chunks and overwrites toFile; it returns 0 on success, -1 when fromFile
	 * does not exist and -2 on any exception.
	 */
	public int copyFile(String fromFile, String toFile) {
		int ret = 0;
		try {
			File file = new File(fromFile);
			if(!file.exists())
				return -1;
			
			InputStream fosfrom = new FileInputStream(fromFile);
			FileOutputStream fosto = new FileOutputStream(toFile);

			byte bt[] = new byte[1024];
			int c;
			int bytes = 0;
			while ((c = fosfrom.read(bt)) != -1) {
				bytes += c;
				fosto.write(bt, 0, c);
			}
			
			fosfrom.close();
			fosto.close();
			
		} catch (Exception ex) {
			ex.printStackTrace();
			ret = -2;
		}
		return ret;
	}
	
	//读取android日志
	
	public static boolean writeAndroidKernelLog(){
		String cmdLine ="dmesg";
		return doCmdGetLog(cmdLine);

	}
	
	//读取串口日志
		
	public static boolean writeSerialPortKernelLog(){
		String cmdLine ="cat sys/kernel/debug/ipc_logging/msm_serial_hs/log";
		return doCmdGetLog(cmdLine);
	}

	
	/**
	 * Runs cmdline through Runtime.exec and logs each standard-output line at info level between
	 * begin and end debug markers; it returns false only when reading that output throws.
	 */
	private static boolean doCmdGetLog(String cmdline){
		boolean ret = true;

		InputStream is = null;
		BufferedReader br = null;
		Process process = null;
	
		String cmdString = cmdline;
		
		try{
	        process = Runtime.getRuntime().exec(cmdString);
	    
	    }catch (IOException e) {
			e.printStackTrace();
		}
		is = process.getInputStream();
        br =new BufferedReader(new InputStreamReader(is));

        String line = null;
        logger.debug("doCmdGetLog begin--------------");
        is = process.getErrorStream();
        try {
        	
        	while( (line = br.readLine()) != null){
        		logger.info(line);
        	}

		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
        finally{
        	logger.debug("doCmdGetLog over--------------");
        	
        	try {
				br.close();
				br = null;
			} catch (IOException e) {
				e.printStackTrace();
			}

        }
        
    	return ret;

	} 
}
