/*
 * Callback for ID card reading: progress text from the reader, plus each state with optional
 * parsed data, identifier and photo.
 */
package com.evretec.smartposapi.idcard;

import android.graphics.Bitmap;

import cn.com.keshengxuanyi.mobilereader.UserInfo;

public interface IdCardListener {

    void idCardReadProgress(String code);

    void idCardReadResult(
            IdCardState state, UserInfo info, String uuid, Bitmap photo);
}
