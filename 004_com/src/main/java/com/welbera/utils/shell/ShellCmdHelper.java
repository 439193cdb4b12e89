/*
 * Runs shell commands and reports each outcome as a boolean, logging every step. A shared instance
 * from getInstance holds a ShellmoniterImp created in the constructor. The two executeCmd
 * overloads check that handle and the input, call excuteCmd, and treat only a result of 0 as
 * success; any other result or any exception gives false. The other command methods each build one
 * command string, single-quote caller values with shellQuote, and hand it to executeCmd, so they
 * share its 0-means-success rule.
 */
package com.welbera.utils.shell;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 执行shell命令帮助类
 */
public class ShellCmdHelper {

	private final String TAG = "ShellCmdHelper";

	/**
	 * 定义执行命令的超时时间
	 */
	public final static int TIMEOUT = 60000;

	/** 被监控器监控表柄 */
	private Shellmoniter shellMoniter;

	public ShellCmdHelper() {
		shellMoniter = new ShellmoniterImp();
	}

	private static ShellCmdHelper helper;

	/**
	 * 获取单例对象
	 */
	public static ShellCmdHelper getInstance() {
		// Creates the shared instance lazily on first call; the public constructor still allows
		// separate instances.
		if (helper == null) {
			helper = new ShellCmdHelper();
		}
		return helper;
	}

	public boolean executeCmd(String cmd) {
		int result = 0;

		if (shellMoniter == null) {
			// Clearing the shared instance makes the next getInstance call build a fresh helper
			// with a new ShellmoniterImp.
			helper = null;
			Log.e(TAG, "执行命令失败，shellMoniter句柄是空值");
			return false;
		}

		// Null and "" are rejected before any shell starts, but a string of spaces passes through.
		if (isEmptyString(cmd)) {
			Log.e(TAG, "执行命令失败，参数cmd是空值");
			return false;
		}

		try {
			result = shellMoniter.excuteCmd(cmd);
			Log.d(TAG, "执行命令结果：" + result);
			// Only exactly 0 counts as success; a result of 1 or -1 falls through to the failure
			// log and returns false.
			if (0 == result) {
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, cmd + "命令执行发生异常", e);
		}
		Log.e(TAG, cmd + "命令执行失败");
		return false;
	}

	public boolean executeCmd(String[] cmds) {
		int result = 0;

		if (shellMoniter == null) {
			helper = null;
			Log.e(TAG, "执行命令失败，shellMoniter句柄是空值");
			return false;
		}

		if (cmds == null || cmds.length == 0 ) {
			Log.e(TAG, "执行命令失败，参数cmd是空值");
			return false;
		}

		for (int i = 0; i < cmds.length; i++) {
			Log.d(TAG, "执行命令:" + cmds[i]);
		}
		try {
			// The whole array goes to excuteCmd in one call, so a single result covers every
			// command in it.
			result = shellMoniter.excuteCmd(cmds);
			Log.d(TAG, "执行命令结果-result：" + result);
			if (0 == result) {
				return true;
			}
			Log.e(TAG, cmds + "命令执行失败");
		} catch (Exception e) {
			Log.e(TAG, cmds + "命令执行发生异常", e);
		}
		Log.e(TAG, cmds + "命令执行失败");
		return false;
	}
	
	
	/**
	 * 终端进行重启
	 * */
	public boolean reboot(){
		boolean  result = executeCmd("reboot");
		Log.d(TAG, "执行reboot命令，结果："+result);
		return result;
	}
	
	/**
	 * 修改系统时间
	 * */
	public boolean modidyTime(String dataTime){
		
		// The timezone property is set before date runs, in array order, and both commands share
		// one combined result.
		String[] cmds = new String[]{"setprop persist.sys.timezone GMT",
				"/system/bin/date -s "+shellQuote(dataTime)};
		boolean  result = executeCmd(cmds);
		Log.d(TAG, "执行修改命令，结果："+result);
		return result;
	}
	
	/**
	 * 同步操作
	 * */
	public boolean sync(){
		boolean  result = executeCmd("sync");
		Log.d(TAG, "执行sync命令，结果："+result);
		return result;
	}
	
	/**
	 * 拷贝文件
	 * */
	public boolean cp(String srcPath, String dstPath) {
		if (isEmptyString(srcPath)) {
			Log.e(TAG, "执行cp命令失败，参数srcPath是空值");
			return false;
		}

		if (isEmptyString(dstPath)) {
			Log.e(TAG, "执行cp命令失败，参数dstPath是空值");
			return false;
		}

		boolean result = false;
		// Quoting keeps each path as one argument even with spaces, e.g. a path a b is passed as
		// 'a b'.
		String cmd = "busybox cp " + shellQuote(srcPath) + " " + shellQuote(dstPath);
		result = executeCmd(cmd);
		Log.d(TAG, "执行" + cmd + "命令，结果：" + result);
		return result;
	}
	
	
	/**
	 * 系统挂载
	 * */
	public boolean mount(String devID, String mPoint) {
		if (isEmptyString(devID)) {
			Log.e(TAG, "执行mount命令失败，参数devID是空值");
			return false;
		}

		if (isEmptyString(mPoint)) {
			Log.e(TAG, "执行mount命令失败，参数mPoint是空值");
			return false;
		}

		boolean result = false;
		// The type vfat and iocharset=utf8 are fixed; mount("/dev/block/sda1", "/mnt/usb") runs
		// mount -t vfat -o iocharset=utf8 '/dev/block/sda1' '/mnt/usb'.
		String cmd = "mount -t vfat -o iocharset=utf8 " + shellQuote(devID) + " " + shellQuote(mPoint);
		result = executeCmd(cmd);
		Log.d(TAG, "执行" + "mount -t vfat -o iocharset=utf8命令，" + "参数devID的值："
				+ devID + "，参数mPoint的值：" + mPoint + "，结果：" + result);
		return result;
	}
	
	/**
	 * 取消系统挂载
	 * */
	public boolean umount(String mPoint) {

		if (isEmptyString(mPoint)) {
			Log.e(TAG, "执行umount命令失败，参数mPoint是空值");
			return false;
		}

		boolean result = false;
		String cmd = "umount " + shellQuote(mPoint);
		result = executeCmd(cmd);
		Log.d(TAG, "执行umount命令，参数mPoint的值：" + mPoint + "，结果：" + result);
		return result;
	}
	
	/**
	 * 修改文件权限命令
	 * */
	public boolean chmod(String permission, String path) {
		if (isEmptyString(permission)) {
			Log.e(TAG, "执行chmod命令失败，参数permission是空值");
			return false;
		}

		if (isEmptyString(path)) {
			Log.e(TAG, "执行chmod命令失败，参数path是空值");
			return false;
		}

		boolean result = false;
		// -R applies the mode to path and everything under it; the mode is quoted too, so 755 is
		// passed as '755'.
		String cmd = "chmod -R " + shellQuote(permission) + " " + shellQuote(path);
		result = executeCmd(cmd);
		Log.d(TAG, "执行" + "chmod -R" + "命令，" + "参数permission的值：" + permission
				+ "，参数path的值：" + path + "，结果：" + result);
		return result;
	}
	
	/**
	 * 修改文件权限为777命令
	 * */
	public boolean chmod777(String path) {
		if (isEmptyString(path)) {
			Log.e(TAG, "执行chmod命令失败，参数path是空值");
			return false;
		}

		boolean result = false;
		String cmd = "chmod -R " + "777" + " " + shellQuote(path);
		result = executeCmd(cmd);
		Log.d(TAG, "执行chmod" + "777 -R" + "命令，" + "参数path的值：" + path + "，结果："
				+ result);
		return result;
	}
	
	/**
	 * 卸载应用
	 * */
	public boolean uninstallApk(String pkgName) {

		if (isEmptyString(pkgName)) {
			Log.e(TAG, "执行pm uninstall命令失败，参数pkgName是空值" + "，参数pkgName的值：" + pkgName);
			return false;
		}

		boolean result = false;
		String cmd = "pm uninstall " + shellQuote(pkgName);
		result = executeCmd(cmd);
		Log.d(TAG, "执行pm uninstall命令，应用包名：" + pkgName + "，结果：" + result);
		return result;
	}
	
	/**
	 * 获取USB存储设备的设备号
	 * */
	public String getRecognizedUsbDeviceID() {
		String devID = null;
		// Probes sda1 through sda9 in order and returns the first that exists; sda itself and
		// sda10 upward are never checked, and null means none of the nine exists.
		for (int i = 1; i < 10; i++) {
			String temp = "/dev/block/sda" + i;
			File file = new File(temp);
			if (file.exists()) {
				devID = temp;
				Log.d(TAG, "USB存储设备的设备号：" + devID);
				break;
			}
		}
		return devID;
	}

	/**
	 * 检测字符串是否空值
	 */
	public boolean isEmptyString(String str) {
		// Only null and the exact empty string count as empty; whitespace-only strings do not.
		return (str == null || "".equals(str));
	}

	/**
	 * 将参数用单引号包裹，作为shell中的单个字面参数
	 */
	private static String shellQuote(String arg) {
		// Each embedded single quote is closed, escaped and reopened, e.g. a'b becomes 'a'\''b',
		// so the shell sees one literal argument. A null arg throws NullPointerException; cp,
		// mount, umount, chmod, chmod777 and uninstallApk reject null before calling this.
		return "'" + arg.replace("'", "'\\''") + "'";
	}
	
	/**
	 * 读取getevent输出的触摸屏数据
	 * **/
	public boolean doCmdCheckTouchScreen() {

		Process process = null;
		DataOutputStream os = null;
		BufferedReader is = null; // 正常流
		boolean justForBack = true;
		try {
			String cmd = "getevent";
			// getevent is started directly rather than through Shellmoniter, and the loop below
			// reads its output until the stream ends, blocking the calling thread meanwhile.
			process = Runtime.getRuntime().exec(cmd);
			String str = null;

			InputStream error = process.getInputStream(); // 进程的正常输出流
			is = new BufferedReader(new InputStreamReader(error));

			while ((str = is.readLine()) != null)
				Log.i(TAG, "---得到的触摸屏数据:" + str);

		} catch (Exception ex) {
			ex.printStackTrace();
			// False results only from an exception while starting or reading; reaching the end of
			// output returns true.
			justForBack = false;
		} finally {
			Log.i(TAG, "doCmdCheckTouchScreen over--------------");
			try {
				if (os != null) {
					os.close();
				}
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null)
				process.destroy();
		}
		return justForBack;
	}
	
}
