package com.evretec.smartposapi.reader;

import android.graphics.Bitmap;

import cn.com.keshengxuanyi.mobilereader.UserInfo;

/**
 * onResult carries both success and failure. On failure the info and photo are null.
 */
public interface ReadCallback {
    /**
     * @param userInfo 人员信息
     * @param ticket 票号
     * @param photo 身份证照片
     */
    void onResult(ReadStatus status, UserInfo userInfo, String ticket, Bitmap photo);
    void onError(String msg);
}
