/*
 * Runs shell commands through a Shellmoniter created in the constructor and reports each outcome
 * as a boolean. Most task methods check their string arguments, wrap them with shellQuote, build
 * one command line and hand it to an executeCmd overload. Both overloads count a zero result from
 * the monitor as success and log any other result or exception as failure. A lazily created static
 * instance is shared through getInstance, and executeCmd clears it when the monitor is missing.
 * The touch-screen check is separate: it starts getevent directly and streams its output to the
 * log.
 */
package com.evretec.utils.shell;

import com.evretec.utils.Log;
import com.welbera.utils.shell.Shellmoniter;
import com.welbera.utils.shell.ShellmoniterImp;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 执行Shell命令类对象
 */
public class ShellCmdHelper {
	
	private Shellmoniter shellMoniter;
	private final String TAG = "ShellCmdHelper";
	/**
	 * Lazily created shared instance. executeCmd resets it to null when shellMoniter is missing,
	 * so the next getInstance call builds a new one.
	 */
	private static ShellCmdHelper helper;
	public static final int TIMEOUT = 60000;
	
	/**
	 * Creates the shared instance on first use. The constructor is public, so separate instances
	 * can also exist alongside it.
	 */
	public static  ShellCmdHelper getInstance()
	{
		if(helper== null)
		{
			helper =  new ShellCmdHelper();
		}
		return helper;
	}
	
	public ShellCmdHelper()
	{
		this.shellMoniter = new ShellmoniterImp(); 
	} 
	
    /**
     * 执行一个shell命令（字符串形式）
     * 
     * @param cmd
     * @return
     */
    public boolean executeCmd(String cmd)
    {
        if(shellMoniter == null)
        {
        	// Drops the shared instance so that a later getInstance call constructs a new helper
        	// with a new monitor.
        	helper = null;
        	Log.e(TAG, "执行命令失败，shellMoniter句柄是空值");
            return false;
        }
        else
        {
            // Null and "" are rejected here, before anything reaches the monitor.
            if(isEmptyString(cmd))
            {
            	Log.e(TAG, "执行命令失败，参数cmd是空值");
                return false;
            }
            try {
            	
        		// The monitor's result is read like an exit status: only 0 returns true, and any
        		// other value or an exception falls through to the failure log and false.
        		int excuteCmd = shellMoniter.excuteCmd(cmd);
        		Log.d(TAG, "执行命令结果：" + excuteCmd);
        		if(excuteCmd == 0)
        		{
        			return true;
        		}
        	} catch (Exception e) {
        		Log.e(TAG, cmd + "命令执行发生异常", e);
        	}
    		Log.e(TAG, cmd + "命令执行失败");
            return false;
        }
    }
    
    /**
     * 执行多个个shell命令（字符串数组形式）
     * 
     * @param cmds
     * @return
     */
    public boolean executeCmd(String[] cmds)
    {
    	if(shellMoniter == null)
        {
        	helper = null;
        	Log.e(TAG, "执行命令失败，shellMoniter句柄是空值");
            return false;
        }
        else
        {
        	if(cmds == null || cmds.length==0)
            {
            	Log.e(TAG, "执行命令失败，参数cmd是空值");
                return false;
            }
        	// Each command is logged individually before the whole array is run as one batch.
        	for(int i=0;i<cmds.length;i++)
        	{
        		Log.d(TAG, "执行命令:" + cmds[i]);
        	}
        	try {
        		// The whole array goes to the monitor in one call, so a single result covers every
        		// command. The method returns true only when that result is 0.
        		int result = shellMoniter.excuteCmd(cmds);
        		Log.d(TAG, "执行命令结果-result：" + result);
        		if(result == 0)
        		{
        			return true;
        		}
        		else
        		{
            		Log.e(TAG, cmds + "命令执行失败");
        		}
        	} catch (Exception e) {
        		Log.e(TAG, cmds + "命令执行发生异常", e);
        	}
            Log.e(TAG, cmds + "命令执行失败");
            return false;
        }
    }
    
    /**
     * 重启系统
     * 
     * @return
     */
    public boolean reboot()
    {
    	boolean result = executeCmd("reboot");
    	Log.d(this.TAG, "执行reboot命令，结果：" + result);
    	return result;
    }
    
    /**
     * 执行系统修改时间命令
     * 
     * @param time:yyyyMMdd.hhmmss(例如：20090401.101010 （到秒就行，不要加上毫秒啦）)
     * @return
     */
    public boolean modidyTime(String time)
    {
    	// The timezone property is set first and the date second, in a single batch. time must be
    	// non-null because shellQuote dereferences it; for example, 20090401.101010 becomes
    	// /system/bin/date -s '20090401.101010'.
    	boolean result = executeCmd(new String[] {"setprop persist.sys.timezone GMT", "/system/bin/date -s " + shellQuote(time)});
    	Log.d(this.TAG, "执行修改命令，结果：" + result);
    	return result;
    }
    
    public boolean sync()
    {
    	boolean result = executeCmd("sync");
        Log.d(this.TAG, "执行sync命令，结果：" + result);
        return result;
    }
    
    public boolean cp(String srcPath, String dstPath)
    {
    	if(isEmptyString(srcPath))
    	{
    		Log.e(this.TAG, "执行cp命令失败，参数srcPath是空值");
    		return false;
    	}
    	else if(isEmptyString(dstPath))
    	{
    		Log.e(this.TAG, "执行cp命令失败，参数dstPath是空值");
    		return false;
    	}
    	
    	// Quoting keeps a path with spaces as one argument, so /sdcard/my file is passed as
    	// '/sdcard/my file'.
    	boolean result = executeCmd("busybox cp " + shellQuote(srcPath) + " " + shellQuote(dstPath));
    	Log.d(this.TAG, "执行busybox cp " + srcPath + " " + dstPath + "命令，结果：" + result);
    	return result;
    }
    
    /**
     * 执行挂载命令
     * 
     * @param devID
     * @param mPoint
     */
    public boolean mount(String devID, String mPoint)
    {
    	if(isEmptyString(devID))
    	{
    		Log.e(this.TAG, "执行mount命令失败，参数devID是空值");
    		return false;
    	}
    	else if(isEmptyString(mPoint))
    	{
    		Log.e(this.TAG, "执行mount命令失败，参数mPoint是空值");
    		return false;
    	}
    	// Mounts the device as vfat with UTF-8 file-name encoding. Both values are quoted so each
    	// stays a single argument.
    	boolean result = executeCmd("mount -t vfat -o iocharset=utf8 " + shellQuote(devID) + " " + shellQuote(mPoint));
    	Log.d(this.TAG, "执行mount -t vfat -o iocharset=utf8命令，参数devID的值：" + devID + "，参数mPoint的值：" + mPoint + "，结果：" + result);
    	return result;
    }
    
    /**
     * 执行卸载命令
     * 
     * @param mPoint
     */
    public boolean umount(String mPoint)
    {
    	if(isEmptyString(mPoint))
    	{
    		Log.e(this.TAG, "执行umount命令失败，参数mPoint是空值");
    		return false;
    	}
    	boolean result = executeCmd("umount " + shellQuote(mPoint));
    	Log.d(this.TAG, "执行umount命令，参数mPoint的值：" + mPoint + "，结果：" + result);
    	return result;
    }
    						
    
    /**
     * 修改文件或者目录权限
     * 
     * @param permission:
     * 		U G O
     * 		0 0 0 	X	- -noaction
     * 		0 0 1	X	- -X(--x)
     * 		0 1 0	X	- -W(-w-)
     * 		0 1 1	X	- -WX(-w-)
     * 		1 0 0	X	- -R(r-)
     * 		1 0 1	X	- -RX(r-x)
     * 		1 1 0	X	- -RW (rw-)
     * 		1 1 1	X	- -RWX (rwx)
     * @param path
     * @return
     */
    public boolean chmod(String permission, String path)
    {
    	if(isEmptyString(permission))
    	{
    		Log.e(this.TAG, "执行chmod命令失败，参数permission是空值");
    		return false;
    	}
    	else if(isEmptyString(path))
    	{
    		Log.e(this.TAG, "执行chmod命令失败，参数path是空值");
    		return false;
    	}
    	// -R applies the mode to the whole tree under path. permission is passed as given, for
    	// example "755".
    	boolean result = executeCmd("chmod -R " + shellQuote(permission) + " " + shellQuote(path));
    	Log.d(this.TAG, "执行chmod -R命令，参数permission的值："+permission+"，参数path的值：" + path + "，结果：" + result);
    	return result;
    }
    
    public boolean chmod777(String path)
    {
    	if(isEmptyString(path))
    	{
    		Log.e(this.TAG, "执行chmod命令失败，参数path是空值");
    		return false;
    	}
    	boolean result = executeCmd("chmod -R 777 " + shellQuote(path));
    	Log.d(this.TAG, "执行chmod777 -R命令，参数path的值：" + path + "，结果：" + result);
    	return result;
    }
    
    /**
     * 安装应用程序
     * 
     * @param apkPath
     * @return
     */
    public boolean installApk(String apkPath)
    {
    	if(isEmptyString(apkPath))
    	{
    		Log.e(this.TAG, "执行pm install -r 命令失败，参数apkPath是空值");
    		return false;
    	}
    	File file = new File(apkPath);
    	if(!file.exists() || !file.isFile() || !file.canRead())
    	{
    		Log.e(this.TAG, "执行pm install -r 命令失败，参数apkPath对应的APK文件不可访问，参数apkPath的值：" + apkPath);
    	}
    	
    	// The -r flag tells pm to replace an already installed package of the same name.
    	boolean result = executeCmd("pm install -r " + shellQuote(apkPath));
    	Log.d(this.TAG, "执行pm install -r命令，参数apkPath的值：" + apkPath + "，结果：" + result);
    	
    	return result;
    }
    
    /**
     * 卸载指定的应用程序
     * 
     * @param pkgName
     * @return
     */
    public boolean uninstallApk(String pkgName)
    {
    	if(isEmptyString(pkgName))
    	{
    		Log.e(this.TAG, "执行pm uninstall命令失败，参数pkgName是空值，参数pkgName的值：" + pkgName);
    		return false;
    	}
    	
    	boolean result = executeCmd("pm uninstall " + shellQuote(pkgName)); 
    	Log.d(this.TAG, "执行pm uninstall命令，应用包名：" + pkgName + "，结果：" + result);
    	
    	return result;
    }
    
    /**
     * 获取标准下可识别USB存储设备的设备号
     * 
     * @return 正常返回设备变号字符串/异常返回null
     */
    public String getRecognizedUsbDeviceID()
    {
    	// Probes /dev/block/sda1 through sda9 in order and returns the first node that exists. If
    	// only sda1 exists, it returns "/dev/block/sda1"; if none of the nine exist, it returns
    	// null.
    	for(int i=1; i<10; i++)
    	{
    		String path = "/dev/block/sda" + i;
    		File file = new File(path);
    		if(file.exists())		//有且只有一个U盘时，设备号从1开始
    		{
            	Log.d(TAG, "USB存储设备的设备号：" + path);
    			return path;
    		}
    	}
		return null;
    }
    
    /**
     * Wraps value in single quotes and turns each embedded ' into '\'' (close quote, escaped
     * quote, reopen). For example, it's becomes 'it'\''s'. value must be non-null.
     */
    private static String shellQuote(String value)
    {
    	return "'" + value.replace("'", "'\\''") + "'";
    }
    
    /**
     * Returns true only for null or ""; a whitespace-only string counts as non-empty.
     */
    public boolean isEmptyString(String value)
    {
    	if(value == null || "".equals(value))
    	{
    		return true;
    	}
    	return false;
    }
    
    /**
     * Runs getevent directly instead of through the monitor and logs every output line. It returns
     * true once the output stream ends and false on any exception; in both cases the finally block
     * closes the reader and destroys the process.
     */
    public boolean doCmdCheckTouchScreen() {
		// 定义命令
		Process p = null;
		int runningState = -1;
		DataOutputStream os = null;
		BufferedReader reader = null;
		try {
			p = Runtime.getRuntime().exec(
					"getevent");

			// 执行命令
			InputStream ins = null;
			ins = p.getInputStream();

			reader = new BufferedReader(new InputStreamReader(ins));
			String line;
			// readLine blocks until getevent prints a line or closes its output, so this loop
			// lasts as long as the process keeps its output open.
			while ((line = reader.readLine()) != null) {
				Log.i(TAG, "---得到的触摸屏数据:" + line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			Log.i(TAG, "doCmdCheckTouchScreen over--------------");
			try {
				if (os != null) {
					os.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (p != null) {
				p.destroy();
			}
		}
		return true;

	}
}
