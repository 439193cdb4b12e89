package com.evretec.smartposapi.idcard;

import android.graphics.Bitmap;

import cn.com.keshengxuanyi.mobilereader.UserInfo;

/**
 * Also called on HeadPortraitThread, so not always on the UI thread. Every state except SUCCESS
 * passes null userinfo, uuid and photo.
 */
public interface IdCardListener {
    /**
     * 身份证读取后的回调接口
     * @param idCardState       身份证识别结果，可能的情况有：
     *                          IdCardState.SUCCESS：识别成功，此时回传参数userinfo为用户信息，photo为身份证照片
     *                          IdCardState.ERROR_SERVICE：服务不可用,请检查服务是否可用，可试着尝试重新初始化sdk
     *                          IdCardState.ERROR_EXCEPTION：识别过程中发生异常
     *                          IdCardState.ERROR_DATA：读取到的数据传输过程中出现错误
     * @param userinfo          身份证用户信息
     * @param uuid              身份证uuid
     * @param photo             身份证照片
     */
    void idCardReadResult(IdCardState idCardState, UserInfo userinfo, String uuid,Bitmap photo);
}
