package com.evretec.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件读写工具
 */
public class FileUtils
{
    private static final int BUFFER_SIZE = 8192;

    /**
     * @param filePath 文件路径
     * @return 文件存在时返回 true
     */
    public static boolean isFileExists(String filePath)
    {
        return filePath != null && new File(filePath).exists();
    }

    /**
     * 删除文件
     * @param filePath 文件路径
     * @return 文件不存在或删除成功时返回 true
     */
    public static boolean deleteFile(String filePath)
    {
        if (filePath == null)
        {
            return false;
        }
        File file = new File(filePath);
        return !file.exists() || (file.isFile() && file.delete());
    }

    /**
     * 复制文件, 目标已存在时被覆盖
     * @param srcPath  源文件路径
     * @param destPath 目标文件路径
     * @return 成功时返回 true
     */
    public static boolean copyFile(String srcPath, String destPath)
    {
        if (!isFileExists(srcPath) || destPath == null)
        {
            return false;
        }

        InputStream is = null;
        try
        {
            is = new FileInputStream(srcPath);
            return writeFileFromIS(destPath, is, false);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            CloseUtils.closeIO(is);
        }
    }

    /**
     * 将输入流写入文件, 父目录不存在时先创建; 写完后关闭输入流
     * @param filePath 文件路径
     * @param is       输入流
     * @param append   是否追加在文件末尾
     * @return 成功时返回 true
     */
    public static boolean writeFileFromIS(String filePath, InputStream is, boolean append)
    {
        if (filePath == null)
        {
            CloseUtils.closeIO(is);
            return false;
        }
        return writeFileFromIS(new File(filePath), is, append);
    }

    /**
     * 将输入流写入文件, 父目录不存在时先创建; 写完后关闭输入流
     * @param file   文件
     * @param is     输入流
     * @param append 是否追加在文件末尾
     * @return 成功时返回 true
     */
    public static boolean writeFileFromIS(File file, InputStream is, boolean append)
    {
        if (file == null || is == null || !createOrExistsParent(file))
        {
            CloseUtils.closeIO(is);
            return false;
        }

        OutputStream os = null;
        try
        {
            os = new FileOutputStream(file, append);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, len);
            }
            os.flush();
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            CloseUtils.closeIO(is, os);
        }
    }

    /**
     * 将字符串写入文件, 父目录不存在时先创建
     * @param filePath 文件路径
     * @param content  内容
     * @param append   是否追加在文件末尾
     * @return 成功时返回 true
     */
    public static boolean writeFileFromString(String filePath, String content, boolean append)
    {
        if (filePath == null || content == null)
        {
            return false;
        }

        File file = new File(filePath);
        if (!createOrExistsParent(file))
        {
            return false;
        }

        FileWriter writer = null;
        try
        {
            writer = new FileWriter(file, append);
            writer.write(content);
            writer.flush();
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            CloseUtils.closeIO(writer);
        }
    }

    /**
     * 读取文件的全部字节
     * @param filePath 文件路径
     * @return 文件内容; 文件不存在或读取失败时返回 null
     */
    public static byte[] readFile2Bytes(String filePath)
    {
        if (!isFileExists(filePath))
        {
            return null;
        }

        InputStream is = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            is = new FileInputStream(filePath);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, len);
            }
            return os.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            CloseUtils.closeIO(is, os);
        }
    }

    /**
     * 按行读取文件为字符串, 行之间以"\n"连接, 末尾不带换行, 所以只有一行 "85\n" 的文件得到 "85"
     * @param filePath    文件路径
     * @param charsetName 编码, null 时使用默认编码
     * @return 文件内容; 文件不存在或读取失败时返回 null
     */
    public static String readFile2String(String filePath, String charsetName)
    {
        if (!isFileExists(filePath))
        {
            return null;
        }

        InputStream is = null;
        BufferedReader reader = null;
        try
        {
            is = new FileInputStream(filePath);
            reader = charsetName == null || charsetName.trim().length() == 0
                    ? new BufferedReader(new InputStreamReader(is))
                    : new BufferedReader(new InputStreamReader(is, charsetName));
            StringBuilder sb = new StringBuilder();
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null)
            {
                if (!first)
                {
                    sb.append('\n');
                }
                sb.append(line);
                first = false;
            }
            return sb.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            CloseUtils.closeIO(reader, is);
        }
    }

    private static boolean createOrExistsParent(File file)
    {
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null || parent.exists() || parent.mkdirs();
    }
}
