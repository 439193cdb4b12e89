/*
 * Wipes the PIN pad key area and then, only if no external SD card is detected, broadcasts
 * android.intent.action.MASTER_CLEAR. It returns -2 if formatting the key area fails and 0
 * otherwise, even when the broadcast is skipped.
 */
package com.evretec.smartposapi.system;

import android.content.Context;
import android.content.Intent;
import android.os.StatFs;

import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.ped.Ped;
import com.evretec.utils.SdPath;

import java.io.File;
import java.text.DecimalFormat;

/**
 * ses-security-system
 * <br/>恢复出厂设置
 */
public class FactoryResetUtil {

    public static int resetFactory(Context context) {

        boolean success = false;
        try {
            // An SDK or PIN pad exception leaves success false, so it also yields -2.
            success = Ped.getInstance().formatKeyArea();
        } catch (SDKException e) {
            e.printStackTrace();
        } catch (PINPADException e) {
            e.printStackTrace();
        }
        if (!success) {
            return -2;
        }
        if (!isExternalSDexit()) {
            Intent intent = new Intent("android.intent.action.MASTER_CLEAR");
            context.sendBroadcast(intent);
        }
        return 0;
    }

    /**
     * 判断外置SD卡是否存在
     */
    private static boolean isExternalSDexit() {

        try {
            File userFile = new File(SdPath.getRealExternalSDpath()); // 获得外置SD卡目录
            StatFs fs = new StatFs(userFile.getPath());// 取得外置SD卡大小信息
            long count = fs.getBlockCount();// block总数
            long size = fs.getBlockSize();// 每个block 字节
            // The first two divisions are long division, which cuts the size to whole MiB: 1000
            // blocks of 4096 bytes give 3 MiB, about 0.003 GB, which formats as "0" and counts as
            // no card.
            double maxSize = count * size / 1024 / 1024 / 1024.0;// 总大小(GB)
            double userSize = maxSize;
            DecimalFormat df = new DecimalFormat("#.##");
            String userSizeStr = df.format(userSize);
            if (!userSizeStr.equals("0")) {
                return true;// 外置SD卡存在
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        }

    }

}
