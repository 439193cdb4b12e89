package com.evretec.smartposapi.systemupdate.util;

/**
 * 终端策略文件 下载表  strategy 
 */
public class Strategy {

	private int id;	//int  自动增加的ID 主键
	private String jobid;	//varchar(32)  字符串 TMS 上的 jobID
	private String programid;	//varchar(32)  字符串 TMS 上的应用加密标识
	private String type;	//int not null  字符串   下载的文件类型
	private String version ;	//varchar(32)  字符串  策略文件的版本号
	private String mirrors ;	//varchar(256)  字符串 文件下载的镜像地址
	private String mirrorsBackup ;
	private String status ;	//int not null  字符串  表示下载状态 SUCCESS FAILURE UNDONE DOWNLOADING
	private String time ;	//timestamp   最后更新的时间
	private String upVsnFlag ;	//终端版本更新标志 0-不使用 1-升级镜像URL2,2-升级镜像URL3,5-直接升级
	private String upVsn;	//终端版本号
	private String upParamFlag ;	//参数下载更新标志 0-不使用 1-升级镜像URL2,2-升级镜像URL3,5-直接升级
	private String upParamVsn; //参数版本号
	private String upMediaFlag ;	//多媒体下载更新标志 0-不使用 1-升级镜像URL2,2-升级镜像URL3,5-直接升级
	private String upMediaVsn ;	//多媒体版本号

	private String updatetime ;	//varchar(15)  上次的时间戳 格式是long的String
	private String md5 ; 	//	varchar(64) 根据对应的下载的文件而生成的md5字串，用于检验下载的文件
	private String filename ; 	//	varchar(64) 保存在终端的文件名
	private String savepath ; 	//	varchar(64) 保存在终端的文件路径
	private String downloaded ; 	//	varchar(32) 已下载的块个数
	private String vsn ; 	//	varchar(32) 多媒体的版本号
	private String md5encry;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getJobid() {
		return jobid==null?"":jobid;
	}
	public void setJobid(String jobid) {
		if(jobid != null) {
			this.jobid = jobid.trim();
		}
	}
	public String getProgramid() {
		return programid==null?"":programid;
	}
	public void setProgramid(String programid) {
		if(programid != null) {
			this.programid = programid.trim();
		}
	}
	public String getType() {
		return type==null?"":type;
	}
	public void setType(String type) {
		if(type != null) {
			this.type = type.trim();
		}
	}
	public String getVersion() {
		return version==null?"":version;
	}
	public void setVersion(String version) {
		if(version != null) {
			this.version = version.trim();
		}
	}
	public String getMirrors() {
		return mirrors ==null?"":mirrors;
	}
	public void setMirrors(String mirrors ) {
		if(mirrors  != null) {
			this.mirrors  = mirrors .trim();
		}
	}
	/**
	 * @return the updatetime
	 */
	public String getUpdatetime() {
		return updatetime==null?"":updatetime;
	}
	/**
	 * @param updatetime the updatetime to set
	 */
	public void setUpdatetime(String updatetime) {
		if(updatetime != null) {
			this.updatetime = updatetime.trim();
		}
	}
	/**
	 * @return the md5
	 */
	public String getMd5() {
		return md5 ==null?"":md5;
	}
	/**
	 * @param md5 the md5 to set
	 */
	public void setMd5(String md5 ) {
		if(md5  != null) {
			this.md5  = md5 .trim();
		}
	}
	/**
	 * @return the filename
	 */
	public String getFilename() {
		return filename ==null?"":filename ;
	}
	/**
	 * @param filename  the filename  to set
	 */
	public void setFilename(String filename ) {
		if(filename  != null) {
			this.filename  = filename .trim();
		}
	}
	public String getSavepath() {
		return savepath ==null?"":savepath ;
	}
	public void setSavepath(String savepath ) {
		if(savepath  != null) {
			this.savepath  = savepath .trim();
		}
	}
	/**
	 * @return the downloaded 
	 */
	public String getDownloaded() {
		return downloaded ==null?"":downloaded ;
	}
	/**
	 * @param downloaded  the downloaded to set
	 */
	public void setDownloaded(String downloaded ) {
		if(downloaded  != null) {
			this.downloaded  = downloaded .trim();
		}
	}
	/**
	 * @return the vsn
	 */
	public String getVsn() {
		return vsn ==null?"":vsn ;
	}
	/**
	 * @param vsn the vsn to set
	 */
	public void setVsn(String vsn ) {
		if(vsn  != null) {
			this.vsn  = vsn .trim();
		}
	}
	public String getTime() {
		return time ==null?"":time;
	}
	public void setTime(String time ) {
		if(time  != null) {
			this.time  = time .trim();
		}
	}
	/**
	 * @return the mirrorsBackup
	 */
	public String getMirrorsBackup() {
		return mirrorsBackup==null?"":mirrorsBackup;
	}
	/**
	 * @param mirrorsBackup the mirrorsBackup to set
	 */
	public void setMirrorsBackup(String mirrorsBackup) {
		if(mirrorsBackup != null) {
			this.mirrorsBackup = mirrorsBackup.trim();
		}
	}
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status==null?"":status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		if(status != null) {
			this.status = status.trim();
		}
	}
	
	
	public String getUpVsnFlag() {
		return upVsnFlag==null?"":upVsnFlag;
	}
	public void setUpVsnFlag(String upVsnFlag) {
		if(upVsnFlag != null) {
			this.upVsnFlag = upVsnFlag.trim();
		}
	}
	public String getUpVsn() {
		return upVsn==null?"":upVsn;
	}
	public void setUpVsn(String upVsn) {
		if(upVsn != null) {
			this.upVsn = upVsn.trim();
		}
	}
	public String getUpParamFlag() {
		return upParamFlag==null?"":upParamFlag;
	}
	public void setUpParamFlag(String upParamFlag) {
		if(upParamFlag != null) {
			this.upParamFlag = upParamFlag.trim();
		}
	}
	public String getUpParamVsn() {
		return upParamVsn==null?"":upParamVsn;
	}
	public void setUpParamVsn(String upParamVsn) {
		if(upParamVsn != null) {
			this.upParamVsn = upParamVsn.trim();
		}
	}
	public String getUpMediaFlag() {
		return upMediaFlag==null?"":upMediaFlag;
	}
	public void setUpMediaFlag(String upMediaFlag) {
		if(upMediaFlag != null) {
			this.upMediaFlag = upMediaFlag.trim();
		}
	}
	public String getUpMediaVsn() {
		return upMediaVsn==null?"":upMediaVsn;
	}
	public void setUpMediaVsn(String upMediaVsn) {
		if(upMediaVsn != null) {
			this.upMediaVsn = upMediaVsn.trim();
		}
	}
	public String getMd5encry() {
		return md5encry;
	}
	public void setMd5encry(String md5encry) {
		this.md5encry = md5encry;
	}

}
