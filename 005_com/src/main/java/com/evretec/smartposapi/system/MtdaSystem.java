/*
 * Backs up and restores app data directories under /data/data/ by zipping and unzipping them with
 * ZipUtils. Both operations set the persist.sys.root_access property to "1" and open permissions
 * on the data directory through shell commands run by executeCmd. They then do the archive work,
 * and in a finally block remove other-user access, set the directory to 751 and set the property
 * back to "0". Both return 0 on success and -1 on failure.
 */
package com.evretec.smartposapi.system;

import android.os.SystemProperties;

import com.evretec.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MtdaSystem {
	public MtdaSystem(){
		
	}

	private String dataPath = "/data/data/";

	/**
	 * 将指定应用的数据目录打包到 path
	 *@param packageName
	 *@param path
	 */
	public int backup(List<String> packageName,String path){
		
		SystemProperties.set("persist.sys.root_access", "1");
			int flag = -1;
			if(path==null){
				return flag;
			}
			// The parent directory is opened first, and each package directory is opened again
			// inside the loop.
			String cmd = "chmod -R 777 "+dataPath;
			executeCmd(cmd);
			ArrayList<File> resFileList = new ArrayList<File>();
			for(int i=0;i<packageName.size();i++){
				String adapterPath=dataPath+packageName.get(i);
				// The path is quoted so that a package name containing spaces or quotes stays one
				// shell argument.
				cmd = "chmod -R 777 "+shellQuote(adapterPath);
				executeCmd(cmd);
				File f=new File(adapterPath);
				resFileList.add(f);
			}
			try {
				// Every listed package directory goes into the single archive named by path.
				ZipUtils.zipFiles(resFileList, new File(path));
				flag = 0;
			} catch (Exception e) {
				e.printStackTrace();
				flag = -1;
			}finally{
				// The finally block restores permissions and the property whether the zip
				// succeeded or threw.
				executeCmd("chmod -R o-rwx "+dataPath);
				String cmd2="chmod  751 " +dataPath;
				executeCmd(cmd2);
				SystemProperties.set("persist.sys.root_access", "0");
			}
			return flag;
	}
	
	public int restore(String path){
		int flag = -1;
		SystemProperties.set("persist.sys.root_access", "1");
		String cmd;
		try{
			cmd = "chmod -R 777 "+dataPath;
			executeCmd(cmd);
			// The archive is extracted directly into dataPath.
			ZipUtils.upZipFile(new File(path), dataPath);
			flag = 0;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			executeCmd("chmod -R o-rwx "+dataPath);
			String cmd2="chmod  751 " +dataPath;
			executeCmd(cmd2);
			SystemProperties.set("persist.sys.root_access", "0");
		}
		return flag;
	}
	private static String shellQuote(String s){
		// The string is wrapped in single quotes and each inner quote becomes '\''. For example,
		// a'b becomes 'a'\''b'.
		return "'" + s.replace("'", "'\\''") + "'";
	}

	public void executeCmd(String string){
		// The command runs through sosu -c as one string, and the call blocks until that process
		// exits. The exit code is ignored.
		String[] cmd = {"sosu","-c",string};
		Runtime converRuntime = Runtime.getRuntime();
		try {
			converRuntime.exec(cmd).waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			// The interrupt flag is restored so that callers can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
	
}
