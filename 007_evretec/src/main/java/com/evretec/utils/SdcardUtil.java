package com.evretec.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * SD卡工具
 */
public class SdcardUtil
{
    /**
     * 获取SD卡可用空间
     * @param context 上下文
     * @return 可用字节数; SD卡未挂载或读取失败时返回0
     */
    public static long getSDAvailableSizeNumber(Context context)
    {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            return 0;
        }

        try
        {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }
}
