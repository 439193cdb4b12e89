/*
 * Lists apps stored under privdata/app, one subfolder each. For every subfolder it takes the first
 * file whose name ends in ".apk", reads that archive's package data through Android's
 * PackageManager, and wraps the result in a TmsAppInfo. The single instance is built lazily and
 * takes its Context from DeviceMaster in the constructor, so DeviceMaster must already hold a
 * context at the first getInstance call.
 */
package com.evretec.command.apkscan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.apiservice.tms.TmsAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkFileScanner {
	/**
	 * A relative path, so java.io.File resolves it against the process's current working
	 * directory.
	 */
	private final String appDir = "privdata/app";
	private Context context;
	public static ApkFileScanner getInstance(){
		return InstanceHolder.getInstance();
	}
	private static final class InstanceHolder
	{
		private static ApkFileScanner instance = null;
		public static synchronized ApkFileScanner getInstance()
		{
			if( null == instance )
			{
				synchronized( InstanceHolder.class )
				{
					if( null == instance )
					{
						instance = new ApkFileScanner();
					}
				}
			}
			return instance;
		}
	}
	private ApkFileScanner(){
		// Kept for getArchiveInfo, which needs a Context to reach the PackageManager.
		context = DeviceMaster.getInstance().getContext();
	}
	
	/**
	 * Returns null both when the directory is missing and when it lists no entries, but returns an
	 * empty array when entries exist and none of them yields package info.
	 */
	public TmsAppInfo[] getAppInfos()
	{
		File file = new File(appDir);
		if(!file.exists() || !file.isDirectory()){//当目录为不存在，或者目录不是文件夹时
			return null;
		}
		File[] apkfiles = file.listFiles();//获取文件夹下所有文件
		int len = 0;
		if(apkfiles == null || (len = apkfiles.length) <= 0 ){//文件夹下没有子文件。
			return null;
		}
		List<TmsAppInfo> list = new ArrayList<TmsAppInfo>();
		PackageInfo pckinfo;
		File actfile;
		TmsAppInfo info;
		for(int i=0; i < len; i++){
			actfile = findApk(apkfiles[i]);
			if(actfile == null){
				continue;
			}
			// getArchiveInfo may return null; such a subfolder is skipped.
			pckinfo = getArchiveInfo(context, actfile.getPath());
			if(pckinfo == null){
				continue;
			}
			// The apk's own file name and the name of its enclosing subfolder are stored alongside
			// the version name, package name and version code.
			info = new TmsAppInfo(actfile.getName(), pckinfo.versionName, pckinfo.packageName , pckinfo.versionCode, apkfiles[i].getName());
			list.add(info);
		}
		return list.toArray(new TmsAppInfo[list.size()]);
	
	}
	/**
	 * Returns the first ".apk" entry in listFiles order, or null for a non-directory or a folder
	 * without one; the suffix match is case-sensitive, so "APP.APK" is not found.
	 */
	private File findApk(File dir){
		if(!dir.isDirectory() || !dir.exists() ){//当目录为不存在，或者目录不是文件夹时
			return null;
		}
		File[] files = dir.listFiles();
		String name;
		File file = null;
		for(File item : files){
			name = item.getName();
			if(name.endsWith(".apk")){
				file = item;
				break;
			}
		}
		return file;
	}

	public static PackageInfo getArchiveInfo(Context context, String filePath)
	{
		File file = new File(filePath);
		if(!file.exists()){
			return null;
		}
		PackageManager pm = context.getPackageManager();
		// GET_ACTIVITIES also asks for the archive's activity list; PackageManager returns null
		// when the file cannot be parsed as a package.
		return pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
	}
	
	

}
