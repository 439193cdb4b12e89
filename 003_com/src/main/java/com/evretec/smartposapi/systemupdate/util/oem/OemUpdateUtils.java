/*
 * Applies an OEM update package: one installOem overload unzips the package at apkPath into
 * targetPath, reads command.xml into a list of XmlFiles entries, and then makes three passes over
 * that list. The passes delete entries inside /oem, check that those deletions took effect, and
 * then copy, flash or install the other entries by type. installService puts the verifier service
 * files and the key folder under /oem/app/verifi/. installApp later checks each app against the
 * certificate in that key folder, so an app entry depends on that key being present.
 * isDeleteComplate runs last and compares source and destination sizes to decide the result.
 */
package com.evretec.smartposapi.systemupdate.util.oem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.RemoteException;

import com.evretec.smartposapi.systemupdate.util.APKUnPackUtil;
import com.evretec.smartposapi.systemupdate.util.CopyFileUtil;
import com.evretec.smartposapi.systemupdate.util.FileOptUtil;
import com.evretec.smartposapi.systemupdate.util.ReadKeyUtil;
import com.evretec.smartposapi.systemupdate.util.RedFileXMLUtil;
import com.evretec.smartposapi.systemupdate.util.oem.bean.XmlFiles;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.SysProp;
import com.evretec.utils.ZipUtils;
import org.apache.log4j.Logger;
import com.evretec.utils.shell.ShellCmdHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import evretec.middleware.apksignlib.verify.ApkVerifyApi;
import evretec.middleware.apkverify.ApkVerifyService;

public class OemUpdateUtils {
	public boolean flag = true;
	/**
	 * Path of the update zip given to the constructor. Both installOem overloads unzip it before
	 * they read anything else.
	 */
	private String apkPath = "";
	/**
	 * Folder that the package is unzipped into. Source paths from command.xml are relative to it,
	 * and isDeleteComplate reads its source files from here again after the copy pass.
	 */
	@SuppressLint("SdCardPath")
	public static final String targetPath = "/mnt/sdcard/mtms/";

	private final Logger logger = Logger.getLogger(OemUpdateUtils.class);

	public OemUpdateUtils(String apkPath) {
		this.apkPath = apkPath;
	}

	/**
	 * oem升级
	 *
	 * @param context
	 * @param verifyService
	 * @return 0: 安装成功   -8:无验签服务   -7:so 格式不对   -6:sysapp 验签失败   -5:安装app失败 -4:拷贝后的文件校验失败   -3:安装服务失败 -2 :删除文件没有成功或logo写入失败     -1:xml中没有数据     -99:其他异常
	 * @throws IOException
	 */
	public int installOem(Context context, ApkVerifyService verifyService) throws IOException {
		// Every failure exits at once with its own negative code, so steps already done for
		// earlier entries stay in place. Only a full run through all three passes reaches the
		// final size check.
		logger.debug("installOem into########---verifyService:" + verifyService);

		//解压文件到 /mnt/sdcard/mtms/  1.apk  2.command.xml
		ZipUtils.unzip(apkPath, targetPath);

		//获取命令行执行器
		ShellCmdHelper shellHelper = ShellCmdHelper.getInstance();
		// The folder is opened up before command.xml and the extracted files are read from it.
		shellHelper.chmod777(targetPath);

		//读取command.xml中的数据
		List<XmlFiles> files = new RedFileXMLUtil()
				.getFiles("/mnt/sdcard/mtms/" + "/command.xml", context);

		// A null or empty list stops the run before anything on the device is touched.
		if (files == null || files.size() == 0) {
			return -1; // xml中没有数据
		}

		//*****删除不需要的文件
		for (int i = 0; i < files.size(); i++) {
			XmlFiles xmlFile = files.get(i);
			String type = (xmlFile.getType());
			String path = (xmlFile.getPath()); //在 /oem 目录内
			if ("delete".equals(type)) {
				//只在 /oem 中
				if (isRange(path)) {
					// A path with no dot gives lastIndexOf -1, so substring(0) returns the whole
					// path and ext equals path. For example, "/oem/media" is a folder and
					// "/oem/media/logo.img" gives "img", so it is a file. Any dot anywhere in the
					// path marks it as a file.
					String ext = path.substring(path.lastIndexOf(".") + 1);
					if (ext.equals(path)) {
						File dir = new File(path); //删除的目录
						// The folder is emptied and then created again if it disappeared. A later
						// check counts only the entries left inside it.
						FileOptUtil.deleteDirFile(dir, false);
						Log.d("tag", "installOem:" + dir.exists());
						if (!dir.exists()) { //新建目录
							dir.mkdirs();
						}

						//修改权限
						shellHelper.chmod777(path);

					} else { //删除的文件
						// Only delete entries that isRange accepts, meaning paths under "/oem/",
						// are acted on. Other delete entries are ignored here, but the next pass
						// still checks them.
						FileOptUtil.deleteFile(path);
					}
				}
			}
		}

		// Waits one second before the deletion check. If the thread is interrupted, the trace is
		// printed and the check runs anyway.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}


		//判断删除是否成功
		for (int i = 0; i < files.size(); i++) {
			XmlFiles xmlFile = files.get(i);
			String type = (xmlFile.getType());
			String path = (xmlFile.getPath()); //在 /oem 目录内
			String destPath = (xmlFile.getDestPath());
			if ("delete".equals(type)) {
				String ext = path.substring(path.lastIndexOf(".") + 1);
				// The file or folder test here is the same one used in the delete pass. For files,
				// the check fails if the file still exists.
				if (!ext.equals(path)) {
					File deleteFile = new File(path);
					//检测是否删除成功
					if (deleteFile.exists()) { //文件仍存在，则说明删除失败
						logger.error("\u6587\u4ef6\u6ca1\u6709\u88ab\u6210\u529f\u5220\u9664,\u8be5\u6587\u4ef6\u4e3a:" + deleteFile.getAbsolutePath());
						return -2;
					}
				} else { //删除目录
					File dir = new File(path);
					//检测目录是否删除成功
					if (dir.listFiles() != null && dir.listFiles().length > 0) { //文件夹不为空，则说明删除失败
						logger.error("\u6587\u4ef6\u5939\u6ca1\u6709\u88ab\u6210\u529f\u5220\u9664,\u8be5\u6587\u4ef6\u4e3a:" + dir.getAbsolutePath());
						return -2;
					}
				}
			}
		}

		//*****上面代码都是做删除用
		logger.info("\u5220\u9664\u5b8c\u6210\uff0c\u51c6\u5907\u62f7\u8d1d\u6216\u5b89\u88c5\u6587\u4ef6-----------------");

		//*****开始拷贝或安装
		for (int i = 0; i < files.size(); i++) {
			XmlFiles xmlFile = files.get(i);
			String type = (xmlFile.getType());
			String path = (xmlFile.getPath()); //zip包内路径
			String destPath = (xmlFile.getDestPath());
			// The text after the last dot of the destination picks the allowed format for each
			// type. For example, "/oem/logo/splash.img" gives "img".
			String destExt = destPath.substring(destPath.lastIndexOf(".") + 1);

			logger.info("path-->" + path);

			if ("delete".equals(type)) { //删除类型操作跳过
				continue;
			}
			//如果是分区中的目录不存在，就创建目录
			//获取目标路径,去掉文件名称
			String destParentPath = destPath
					.substring(0, destPath.lastIndexOf("/") + 1);
			// Missing parent folders of the destination are created. For example,
			// "/oem/app/pay/pay.apk" gives "/oem/app/pay/".
			File destParentDir = new File(destParentPath);
			if (!destParentDir.exists()) {
				destParentDir.mkdirs();
			}

			// For animation and logo, a wrong extension is only logged and the entry is skipped.
			// The final size check will then fail if the destination is not there.
			if ("animation".equals(type)) { //*****动画
				if ("zip".equals(destExt)) {
					CopyFileUtil.copyFile(targetPath + "/" + path, destPath, true);
					shellHelper.chmod777(destParentPath);
				} else {
					logger.error("animation\u683c\u5f0f\u4e0d\u5bf9,\u4e0d\u662f\u4ee5zip\u4e3a\u540e\u7f00:" + destExt);
				}

			} else if ("logo".equals(type)) { //*****开机动画
				if ("img".equals(destExt)) {
					CopyFileUtil.copyFile(targetPath + "/" + path, destPath, true);
					shellHelper.chmod777(destParentPath);

					// logoCmd catches errors from the dd run itself. This -2 return can only be
					// reached by an exception thrown outside that catch.
					try {
						logoCmd(destPath);
					} catch (Exception e) {
						e.printStackTrace();
						return -2;
					}

				} else {
					logger.error("\u5f00\u673a\u52a8\u753blogo\u683c\u5f0f\u4e0d\u5bf9,\u4e0d\u662f\u4ee5img\u4e3a\u540e\u7f00\u7ed3\u5c3e:" + destExt);
				}
			} else if ("file".equals(type)) { //*****文件
				CopyFileUtil.copyFile(targetPath + "/" + path, destPath, true);
				shellHelper.chmod777(destParentPath);

			} else if ("app".equals(type)) { //*****app
				if ("apk".equals(destExt)) { //app 安装
					logger.debug("=======\u5b89\u88c5app========");
					// App entries need the verifier service. Without it, the run stops with -8
					// before this app is installed.
					if (verifyService == null) {
						logger.error("\u65e0\u9a8c\u7b7e\u670d\u52a1\uff0cverifyService:is null");
						return -8;
					}
					// installApp verifies the APK, copies it and places its native libraries. It
					// returns false on any failure, which maps to -5.
					boolean installRet = installApp(xmlFile, verifyService);
					if (!installRet) {
						return -5;
					}
				} else {
					logger.error("app\u683c\u5f0f\u4e0d\u5bf9,\u8be5\u6587\u4ef6\u4e0d\u662f\u4ee5apk\u4e3a\u540e\u7f00:" + destExt);
				}
			} else if ("service".equals(type)) { //*****service
				try {
					boolean installRet = true;

					File oemVerifyDir = new File("/oem/app/verifi/");
					// Two or more entries in /oem/app/verifi/ mean the service is already
					// installed. In that case installRet stays true and nothing is written. With
					// zero or one entry, installService runs.
					if (oemVerifyDir != null && oemVerifyDir.list() != null && oemVerifyDir.list().length > 1) { //有相关文件，则不更新(一个apk和一个lib 都存在才判断是已经存在)
						logger.warn("\u7ec8\u7aef\u5df2\u6709\u9a8c\u7b7e\u670d\u52a1\uff0c\u4e0d\u66f4\u65b0\uff0c\u9632\u5207\u673a--");
					} else { //不存在，准备安装
						logger.debug("\u7ec8\u7aef\u65e0\u9a8c\u7b7e\u670d\u52a1\uff0c\u51c6\u5907\u66f4\u65b0");
						installRet = installService(targetPath + "/" + path, destPath, context);
					}

					if (!installRet) {
						return -3;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					logger.error(e.toString());
					return -99;
				}
			} else if ("sysapp".equals(type)) { //*****系统app
				// A system app must pass signature checking against the key from ReadKeyUtil, with
				// key number 0 and version enforcement on. Otherwise the run stops with -6 before
				// the copy.
				ApkVerifyApi apiApi = new ApkVerifyApi();
				String apkPath = targetPath + "/" + path;
				boolean verifyRes = apiApi
						.ApkVerifyWithCapkString(apkPath, ReadKeyUtil.readKey(context), 0,
								true);
				if (!verifyRes) { //sysapp 验证没通过
					return -6;
				}

				CopyFileUtil.copyFile(apkPath, destPath, true);
				shellHelper.chmod777(destParentPath);
				logger.info("sysapp\u9a8c\u8bc1\u901a\u8fc7:" + apkPath);
			} else if ("so".equals(type)) { //*****so
				// Unlike animation and logo, a wrong extension for a so entry aborts the whole
				// update with -7.
				if ("so".equals(destExt)) {
					CopyFileUtil.copyFile(targetPath + "/" + path, destPath, true);
					shellHelper.chmod777(destParentPath);
				} else {
					return -7; //so 格式不对
				}
			}
		}

		//更新完,检测是否都成功
		if (isDeleteComplate(files)) {
			// isDeleteComplate checks every entry that was copied. A missing destination or a size
			// mismatch turns into -4.
			return 0;
		} else {
			return -4;
		}

	}

	/**
	 * oem升级
	 *
	 * @param context
	 * @throws IOException
	 */
	@Deprecated
	public boolean installOem(Context context) throws IOException {
		// Same three passes as the overload above, but failures collapse to false. Apps are
		// installed without verification, and the service always goes to
		// "/oem/verifi/apkverifyservice.apk". The sysapp and so types have no branch here, yet
		// isDeleteComplate still checks their destinations.
		logger.debug("installOem into---");

		//解压文件到 /mnt/sdcard/mtms/  1.apk  2.command.xml
		ZipUtils.unzip(apkPath, targetPath);

		//获取命令行执行器
		ShellCmdHelper shellHelper = ShellCmdHelper.getInstance();
		shellHelper.chmod777(targetPath);

		//读取command.xml中的数据
		List<XmlFiles> files = new RedFileXMLUtil()
				.getFiles(targetPath + "/command.xml", context);

		if (files == null || files.size() == 0) {
			return false;
		}

		//*****删除不需要的文件
		for (int i = 0; i < files.size(); i++) {
			XmlFiles xmlFile = files.get(i);
			String type = (xmlFile.getType());
			String path = (xmlFile.getPath()); //在 /oem 目录内
			if ("delete".equals(type)) {
				//在 /oem 中
				if (isRange(path)) {
					Log.d("tag", "installOem  DELETE:" + path);
					String ext = path.substring(path.lastIndexOf(".") + 1);
					// An empty ext, as for a path ending in ".", is treated as a file rather than
					// a folder.
					if (!StringUtil.isEmpty(ext) && ext.equals(path)) { //删除的目录
						File dir = new File(path); //删除的目录
						FileOptUtil.deleteDirFile(dir, false);
						if (dir != null && !dir.exists()) { //新建目录
							dir.mkdirs();
						}

						//修改权限
						shellHelper.chmod777(path);

					} else { //删除的文件
						FileOptUtil.deleteFile(path);
					}
				}
			}
		}

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}


		//判断删除是否成功
		for (int i = 0; i < files.size(); i++) {
			XmlFiles xmlFile = files.get(i);
			String type = (xmlFile.getType());
			String path = (xmlFile.getPath()); //在 /oem 目录内
			String destPath = (xmlFile.getDestPath());
			if ("delete".equals(type)) {
				String ext = path.substring(path.lastIndexOf(".") + 1);
				// Mirrors the folder or file split of the delete pass, so an empty ext is checked
				// as a file here too.
				if (!StringUtil.isEmpty(ext) && !ext.equals(path)) {
					File deleteFile = new File(path);
					//检测是否删除成功
					if (deleteFile != null && deleteFile.exists()) { //文件仍存在，则说明删除失败
						logger.error("\u6587\u4ef6\u6ca1\u6709\u88ab\u6210\u529f\u5220\u9664,\u8be5\u6587\u4ef6\u4e3a:" + deleteFile.getAbsolutePath());
						return false;
					}
				} else { //删除目录
					File dir = new File(path);
					logger.debug("dir:" + dir);
					if (dir != null) {
						logger.debug("dir.listFiles():" + dir.listFiles());
					}
					//检测目录是否删除成功
					if (dir != null && dir.listFiles() != null && dir.listFiles().length > 0) { //文件夹不为空，则说明删除失败
						logger.error("\u6587\u4ef6\u5939\u6ca1\u6709\u88ab\u6210\u529f\u5220\u9664,\u8be5\u6587\u4ef6\u4e3a:" + dir.getAbsolutePath());
						return false;
					}
				}
			}
		}

		//*****上面代码都是做删除用
		logger.info("\u5220\u9664\u5b8c\u6210\uff0c\u51c6\u5907\u62f7\u8d1d\u6216\u5b89\u88c5\u6587\u4ef6-------------------");

		//*****开始拷贝或安装
		for (int i = 0; i < files.size(); i++) {
			XmlFiles xmlFile = files.get(i);
			String type = (xmlFile.getType());
			String path = (xmlFile.getPath()); //zip包内路径
			String destPath = (xmlFile.getDestPath());
			String destExt = destPath.substring(destPath.lastIndexOf(".") + 1);

			logger.info("path-->" + path);

			if ("delete".equals(type)) { //删除类型操作跳过
				continue;
			}
			//如果是分区中的目录不存在，就创建目录
			//获取目标路径,去掉文件名称
			String destParentPath = destPath
					.substring(0, destPath.lastIndexOf("/") + 1);
			File destParentDir = new File(destParentPath);
			if (destParentDir != null && !destParentDir.exists()) {
				destParentDir.mkdirs();
			}

			if ("animation".equals(type)) { //*****动画

				if ("zip".equals(destExt)) {
					CopyFileUtil.copyFile(targetPath + "/" + path, destPath, true);
					shellHelper.chmod777(destParentPath);
				} else {
					logger.error("animation\u683c\u5f0f\u4e0d\u5bf9,\u4e0d\u662f\u4ee5zip\u4e3a\u540e\u7f00:" + destExt);
				}

			} else if ("logo".equals(type)) { //*****开机动画
				if ("img".equals(destExt)) {
					boolean copyRes = CopyFileUtil.copyFile(targetPath + "/" + path, destPath, true);
					logger.debug("copyRes:" + copyRes);
					shellHelper.chmod777(destParentPath);

					try {
						logoCmd(destPath);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}

				} else {
					logger.error("\u5f00\u673a\u52a8\u753blogo\u683c\u5f0f\u4e0d\u5bf9,\u4e0d\u662f\u4ee5img\u4e3a\u540e\u7f00\u7ed3\u5c3e:" + destExt);
				}
			} else if ("file".equals(type)) { //*****文件
				CopyFileUtil.copyFile(targetPath + "/" + path, destPath, true);
				shellHelper.chmod777(destParentPath);

			} else if ("app".equals(type)) { //*****app
				if ("apk".equals(destExt)) { //app 安装
					// The void installApp throws instead of returning a result. An IOException
					// leaves this method without the final check.
					installApp(xmlFile);
				} else {
					logger.error("app\u683c\u5f0f\u4e0d\u5bf9,\u8be5\u6587\u4ef6\u4e0d\u662f\u4ee5apk\u4e3a\u540e\u7f00:" + destExt);
				}
			} else if ("service".equals(type)) {
				try {
					logger.debug("SERVICE");
					//更新服务
					boolean installRet = installService(targetPath + "/" + path, "/oem/verifi/apkverifyservice.apk", context);
					if (!installRet) {
						return false;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
					logger.error(e.toString());
					return false;
				}
			}
		}

		// The result is simply the outcome of the size check over the copied entries.
		logger.info("----- 2");
		boolean deleteRet = isDeleteComplate(files);
		logger.info("----- 3 result:" + deleteRet);
		//更新完,检测是否都成功
		return deleteRet;
	}

	/**
	 * Writes an image file to the splash block device with dd. It raises the
	 * persist.sys.root_access property only for the duration of the command.
	 */
	public void logoCmd(String destPath) {
		SysProp.set("persist.sys.root_access", "1");
		try {
			//路径加引号，防止被shell解释
			String quotedPath = "'" + destPath.replace("'", "'\\''") + "'";
			// Passes an argument array, so only the "-c" string is parsed by a shell, not the
			// array itself.
			Process process = Runtime.getRuntime().exec(new String[]{"sosu", "-c", "dd if=" + quotedPath + " of=/dev/block/bootdevice/by-name/splash"});

			// Blocks until dd finishes. The exit code is not read, so a failed write is not
			// reported to the caller.
			process.waitFor();
			logger.info(" sosu  ---- " + "Runtime.getRuntime().exec");

		} catch (Exception e) {
			logger.error("Cannot set run dd", e);
		} finally {
			// Runs in finally, so the root access property is reset to "0" even when exec or
			// waitFor throws.
			SysProp.set("persist.sys.root_access", "0");
		}
	}

	/**
	 * 安装验签服务: 1.验签  2.复制apk到destPath  3.取出lib和assets到指定文件夹
	 *
	 * @param apkPath：需要验签的文件路径
	 * @param destPath：apk的目标路径
	 * @param context
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private boolean installService(String apkPath, String destPath, Context context) throws IOException, InterruptedException {
		// The copy and extraction happen only after verifyRes is true. A failed check also deletes
		// the source APK.
		logger.debug("installService--------apkPath:" + apkPath);
		ApkVerifyApi apiApi = new ApkVerifyApi();
		logger.debug("installService--------apkPath:xxx");
		String caString = ReadKeyUtil.readKey(context);
		logger.debug("caString:" + caString);
		// Any exception from the verifier is logged and leaves verifyRes false, so it is handled
		// the same as a failed signature.
		boolean verifyRes = false;
		try {
			//apkname, caString, keyNo, enforceSafeWorldVer 参数说明
			//@param   apkname 需要验签的APK文件名 示例：/sdcard/quickpay.apk。或者/mnt/sdcard/quickpay.apk。 注意：该文件需要具有可读权限
			//@param   caString 验签根证书，需要明文输入。
			//@param   keyNo  采用哪个公钥进行验证，只支持0或1。
			//@param   enforceSafeWorldVer 是否使用安全世界强制校验APK版本号。0:不强制也不校验，1：强制校验。
			verifyRes = apiApi
					.ApkVerifyWithCapkString(apkPath, caString, 0, true);
		} catch (Exception e) {
			e.toString();
			logger.error(e.toString());
		}
		logger.debug("installService--------verrify res:" + verifyRes);

		if (verifyRes) {
			//拷贝service apk
			boolean copyRes = CopyFileUtil.copyFile(apkPath, destPath, true);
			logger.debug("copyRes:" + copyRes);

			logger.debug("unzipfile-------------");
			//解压apk,里面有lib和assets文件
			String tempPath = apkPath.substring(apkPath.lastIndexOf("/") + 1);
			String unzipfile = "/mnt/sdcard/evretec_assistant/" + "/" + tempPath
					.substring(0, tempPath.indexOf(".")); //拼接的解压后的文件
			APKUnPackUtil.decompress(apkPath, unzipfile);
			logger.debug("unzipfile ok-------------");

			//获取命令行执行器
			ShellCmdHelper shellHelper = ShellCmdHelper.getInstance();

			logger.debug("mkdir-------------");
			//先创建文件夹
			FileOptUtil.createDir("/mnt/sdcard/evretec_assistant/" + "/verifi/");
			FileOptUtil.createDir("/mnt/sdcard/evretec_assistant/" + "/verifi/" + "/lib/");
			FileOptUtil.createDir("/mnt/sdcard/evretec_assistant/" + "/verifi/" + "/lib/" + "/arm/");
			FileOptUtil.createDir("/mnt/sdcard/evretec_assistant/" + "/verifi/" + "/key/");
			logger.debug("mkdir ok-------------");

			logger.debug("copy apk-------------");

			//放到/evretec_assistant 文件中 , 然后复制到/oem/app 中,并修改权限为755
			CopyFileUtil.copyDirectory(unzipfile + "/lib/armeabi-v7a/", "/mnt/sdcard/evretec_assistant/" + "/verifi/" + "/lib/" + "/arm/", true);
			logger.debug("copy so ok-------------");

			logger.debug("copy key-------------");
			CopyFileUtil.copyDirectory(unzipfile + "/assets/", "/mnt/sdcard/evretec_assistant/" + "/verifi/" + "/key/", true);
			logger.debug("copy key ok-------------");

			//删除/sdcard/unzipfile
			FileOptUtil.deleteDir(unzipfile);

			logger.debug("copy to oem-------------");
			//放到/oem/app 文件中,并修改权限为755
			CopyFileUtil.copyDirectory("/mnt/sdcard/evretec_assistant/", "/oem/app/", true);
			logger.debug("copy to oem app ok-------------");

			// Sets mode 755 on the verifier folder, then pauses 200 ms before the staging folder
			// is deleted.
			shellHelper.chmod("755", "/oem/app/verifi/");
			Thread.sleep(200);

			//删除sdcard上的临时文件
			FileOptUtil.deleteDir("/mnt/sdcard/evretec_assistant/");
			Thread.sleep(200);

			logger.debug("over-------------");

			return true;
		} else {
			logger.debug("verrify failed-------------");
			// A file that fails verification is removed from the extraction folder, so it cannot
			// be copied by a later step.
			FileOptUtil.deleteFile(apkPath);
			return false;
		}
	}

	/**
	 * Returns false on a failed signature check, a RemoteException or any other exception. It
	 * returns true once the APK and any native libraries are in place under the destination
	 * folder.
	 */
	public boolean installApp(XmlFiles xmlFile, ApkVerifyService verifyService) {
		try {
			String path = (xmlFile.getPath());
			String destPath = (xmlFile.getDestPath());
			String srcApkPath = targetPath + "/" + xmlFile.getPath();
			String destParentPath = destPath
					.substring(0, destPath.lastIndexOf("/") + 1); //目标文件的目录
			logger.debug("oem\u5b89\u88c5app:" + path + "-----------------------");

			try {
				// Verification goes through the verifier service using the certificate that
				// installService placed in /oem/app/verifi/key/.
				boolean verifyRes = verifyService
						.verifyApk(targetPath + "/" + path, "/oem/app/verifi/key/ca.pk_cer");
				logger.debug("\u9a8c\u8bc1apk\u5e94\u7528:" + targetPath + "/" + path + "  \u7ed3\u679c:" + verifyRes);
				if (!verifyRes) {
					logger.error("\u9a8c\u8bc1apk\u5e94\u7528\u5931\u8d25 \uff0c\u5b89\u88c5oem\u5931\u8d25");
					return false;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}

			//解压文件,找出lib文件，添加到终端
			String unzipPath = targetPath + "/" + path.substring(0, path.lastIndexOf(".")) + "/"; //需要解压到的zip文件路径
			ZipUtils.unzip(targetPath + path, unzipPath);

			//获取命令行执行器
			ShellCmdHelper shellHelper = new ShellCmdHelper();

			// The APK itself is copied before the libraries, so a failure in the library steps
			// leaves the APK already at destPath.
			CopyFileUtil.copyFile(srcApkPath, destPath, true);
			shellHelper.chmod777(destParentPath);

			String libArmFilePath = unzipPath + "lib/armeabi/";
			String libArmV7FilePath = unzipPath + "lib/armeabi-v7a/";

			File libArm = new File(libArmFilePath);
			File libArmV7 = new File(libArmV7FilePath);
			logger.info(libArmFilePath + "--->" + libArm.exists());
			logger.info(libArmV7FilePath + "--->" + libArmV7.exists());
			//如果是armeabi平台,就拷贝lib/armeabi/  到/lib/arm
			if (libArm.exists()) {
				logger.info("\u521b\u5efa\u76ee\u5f551");
				FileOptUtil.createDir(destParentPath + "/lib/");
				FileOptUtil.createDir(destParentPath + "/lib/arm/");
				CopyFileUtil.copyDirectory(libArmFilePath, destParentPath + "/lib/arm/", true);
				shellHelper.chmod777(destParentPath + "/lib/");
				shellHelper.chmod777(destParentPath + "/lib/arm/");
			}

			// When both ABIs are present, lib/arm is deleted and filled from armeabi-v7a instead.
			// For example, an APK with both folders ends with only the v7a libraries.
			if (libArmV7.exists()) {
				if (libArm.exists()) {
					FileOptUtil.deleteDir(destParentPath + "/lib/arm/");
				}

				logger.info("\u521b\u5efa\u76ee\u5f552");
				//拷贝armeabi-v7a  到/lib/arm
				FileOptUtil.createDir(destParentPath + "/lib/");
				FileOptUtil.createDir(destParentPath + "/lib/arm/");
				CopyFileUtil.copyDirectory(libArmV7FilePath, destParentPath + "/lib/arm/", true);
				shellHelper.chmod777(destParentPath + "/lib/");
				shellHelper.chmod777(destParentPath + "/lib/arm/");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Same library placement as the verifying overload, but it does no signature check, does not
	 * catch exceptions and returns no result.
	 */
	@Deprecated
	public void installApp(XmlFiles xmlFile) throws IOException {
		String path = (xmlFile.getPath());
		String destPath = (xmlFile.getDestPath());
		String srcApkPath = targetPath + "/" + xmlFile.getPath();
		String destParentPath = destPath
				.substring(0, destPath.lastIndexOf("/") + 1); //目标文件的目录
		logger.debug("oem\u5b89\u88c5app:" + path + "-----------------------");

		//解压文件,找出lib文件，添加到终端
		String unzipPath = targetPath + "/" + path.substring(0, path.lastIndexOf(".")) + "/"; //需要解压到的zip文件路径
		// Unzips from srcApkPath, the full path under targetPath.
		ZipUtils.unzip(srcApkPath, unzipPath);

		//获取命令行执行器
		ShellCmdHelper shellHelper = new ShellCmdHelper();

		CopyFileUtil.copyFile(srcApkPath, destPath, true);
		shellHelper.chmod777(destParentPath);

		String libArmFilePath = unzipPath + "lib/armeabi/";
		String libArmV7FilePath = unzipPath + "lib/armeabi-v7a/";

		File libArm = new File(libArmFilePath);
		File libArmV7 = new File(libArmV7FilePath);
		logger.info(libArmFilePath + "--->" + libArm.exists());
		logger.info(libArmV7FilePath + "--->" + libArmV7.exists());
		//如果是armeabi平台,就拷贝lib/armeabi/  到/lib/arm
		if (libArm != null && libArm.exists()) {
			logger.info("\u521b\u5efa\u76ee\u5f551");
			FileOptUtil.createDir(destParentPath + "/lib/");
			FileOptUtil.createDir(destParentPath + "/lib/arm/");
			CopyFileUtil.copyDirectory(libArmFilePath, destParentPath + "/lib/arm/", true);
			shellHelper.chmod777(destParentPath + "/lib/");
			shellHelper.chmod777(destParentPath + "/lib/arm/");
		}

		if (libArmV7 != null && libArmV7.exists()) {
			if (libArm.exists()) {
				FileOptUtil.deleteDir(destParentPath + "/lib/arm/");
			}

			logger.info("\u521b\u5efa\u76ee\u5f552");
			//拷贝armeabi-v7a  到/lib/arm
			FileOptUtil.createDir(destParentPath + "/lib/");
			FileOptUtil.createDir(destParentPath + "/lib/arm/");
			CopyFileUtil.copyDirectory(libArmV7FilePath, destParentPath + "/lib/arm/", true);
			shellHelper.chmod777(destParentPath + "/lib/");
			shellHelper.chmod777(destParentPath + "/lib/arm/");
		}
	}

	/**
	 * 判断是否在/oem分区中
	 *
	 * @return
	 */
	public static boolean isRange(String path) {
		// Requires the trailing slash, so "/oem" itself and "/oemdata/x" are both outside the
		// range. A null path throws.
		if (path.startsWith("/oem/")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据Command.xml检测拷贝的文件是否都存在且大小一致
	 *
	 * @param files
	 * @return
	 */
	public boolean isDeleteComplate(List<XmlFiles> files) {
		// Returns false at the first entry whose destination is missing or whose length differs
		// from its source under targetPath. It returns true when every checked entry matches, and
		// also for an empty list.
		for (int i = 0; i < files.size(); i++) {
			XmlFiles xmlFile = files.get(i);
			String type = (xmlFile.getType());
			String path = (xmlFile.getPath());
			String destPath = (xmlFile.getDestPath());
			// Delete entries leave nothing to compare. Service entries are skipped because
			// installService may skip the copy or delete its source.
			if ("delete".equals(type) || "service".equals(type)) { //删除类及service操作不做判断
				continue;
			}
			//zip包内文件 /mnt/sdcard/mtms/*
			File srcFile = new File(targetPath + "/" + path);
			//分区内的文件
			File destFile = new File(destPath);

			//检测是否被操作
			if (!destFile.exists()) {
				logger.error("destFile not exists!!!  srcFile;" + srcFile.getAbsolutePath() + "   destFile:" + destFile
						.getAbsolutePath());
				return false;
			}
			//拷贝的文件，查看文件大小是否一致
			if (srcFile.length() != destFile.length()) {
				logger.error("\u62f7\u8d1d\u540e\u7684\u6587\u4ef6\u5927\u5c0f\u4e0d\u4e00\u81f4,\u6e90\u6587\u4ef6" + srcFile.getAbsolutePath() + "\u5927\u5c0f\u4e3a:" + srcFile.length() + "  \u76ee\u6807\u6587\u4ef6:" + destPath + "\u5927\u5c0f\u4e3a:" + destFile
						.length());
				return false;
			}
		}

		return true;
	}

}
