package com.evretec.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭流的工具
 */
public class CloseUtils
{
    /**
     * 关闭IO, null 被跳过, 关闭时的异常只打印
     * @param closeables 需要关闭的对象
     */
    public static void closeIO(Closeable... closeables)
    {
        if (closeables == null)
        {
            return;
        }
        for (Closeable closeable : closeables)
        {
            if (closeable != null)
            {
                try
                {
                    closeable.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
