package com.evretec.smartposapi.systemupdate;

import java.util.List;

/**
 * UpInfo异步提交信息返回回调接口
 */
 public interface OnUpInfoCallback {
	 /**
	 * UpInfo异步提交响应码返回回调函数
	 * @param code 响应码
	 * @param message 响应描述
	 */
	void onError(String code, String message);
	/**
	 * UpInfo异步提交响应码返回回调函数
	 * @param flag 返回提交是否成功标识,成功true/失败false
	 * @param appInfos 下载列表
	 * @param downFlag 是否下载标志,是否有新的软件等配置文件可以下载,true存在可以下载/false没有可以下载的文件
	 * @param tempDownNum 临时下载次数
	 */
	void onUpEnd(boolean flag, List<UpdateAppInfo> appInfos,boolean downFlag,int tempDownNum);
}
