/*
 * Holds one download or upgrade result as a plain bean whose fields match the result_log table
 * columns. Every String getter returns an empty string in place of null, and every setter ignores
 * null and stores the trimmed value, so a field once set cannot be cleared back to null, and a
 * value such as " 00 " is kept as "00".
 */
package com.evretec.smartposapi.systemupdate.util;

/**
 * 记录每次下载与升级的结果以记录日志
 */
public class ResultLog {
	/**
	 * Assigned by the database; a newly built object holds 0 until it is filled from a row.
	 */
	private int id;	//int  自动增加的ID 主键
	private String jobid;	//varchar(32)  字符串 jobID
	private String programid;	//varchar(32)  字符串
	private String type ;	//int not null  字符串
	private String version  ;	//varchar(32)  字符串
	private String result  ;	//varchar(2) default '' TMS结果码

	/**
	 * Follows the same null and trim rules as the other fields, but no result_log query in
	 * ResultLogDaoImpl reads or writes it.
	 */
	private String fileType = null;	//文件类型
	public String getFileType() {
		return this.fileType==null?"":fileType;
	}
	public void setFileType(String fileType) {
		if(fileType != null) {
			this.fileType = fileType.trim();
		}
	}
	private String begintime ;	//varchar(15) 下载开始时间
	private String endtime  ;	//varchar(15) 下载结束时间
	private String savePath ;//普通文件的存储路径
	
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
	public String getResult() {
		return result==null?"":result;
	}
	public void setResult(String result) {
		if(result != null) {
			this.result = result.trim();
		}
	}
	
	public String getBegintime() {
		return begintime==null?"":begintime;
	}
	public void setBegintime(String begintime) {
		if(begintime != null) {
			this.begintime = begintime.trim();
		}
	}
	public String getEndtime() {
		return endtime==null?"":endtime;
	}
	public void setEndtime(String endtime) {
		if(endtime != null) {
			this.endtime = endtime.trim();
		}
	}
	public String getSavePath() {
		return savePath==null?"":savePath;
	}
	public void setSavePath(String savePath) {
		if(savePath != null) {
			this.savePath = savePath.trim();
		}
	}

}
