package com.evretec.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil
{
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * @return 当前时间
     */
    public static Date now()
    {
        return new Date();
    }

    /**
     * @return 当前时间, 格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurDateStr()
    {
        return getCurDateStr(DEFAULT_FORMAT);
    }

    /**
     * @param format 日期格式, 例如 yyyyMMdd
     * @return 按格式输出的当前时间
     */
    public static String getCurDateStr(String format)
    {
        return date2Str(now(), format);
    }

    /**
     * @param date   日期
     * @param format 日期格式
     * @return 按格式输出的日期; date 为 null 时返回空字符串
     */
    public static String date2Str(Date date, String format)
    {
        if (date == null)
        {
            return "";
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * 字符串转日期. 只看其中的数字: 8位为 yyyyMMdd, 12位为 yyyyMMddHHmm, 14位为 yyyyMMddHHmmss,
     * 所以 "2024-01-31 23:59:59" 与 "20240131235959" 相同
     * @param str 日期字符串
     * @return 日期; 无法解析时返回 null
     */
    public static Date str2Date(String str)
    {
        if (str == null)
        {
            return null;
        }

        String digits = StringUtil.getNumForStr(str.trim());
        String format;
        switch (digits.length())
        {
            case 8:
                format = "yyyyMMdd";
                break;
            case 12:
                format = "yyyyMMddHHmm";
                break;
            case 14:
                format = "yyyyMMddHHmmss";
                break;
            default:
                return null;
        }

        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            sdf.setLenient(false);
            return sdf.parse(digits);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 判断日期是否在区间内(含两端)
     * @param start 开始日期
     * @param end   结束日期
     * @param date  被判断的日期
     * @return 任一为 null 时返回 false
     */
    public static boolean between(Date start, Date end, Date date)
    {
        if (start == null || end == null || date == null)
        {
            return false;
        }
        return !date.before(start) && !date.after(end);
    }

    /**
     * 日期加若干年后按格式输出
     * @param date   日期
     * @param years  年数, 可为负数
     * @param format 日期格式
     * @return 按格式输出的日期
     */
    public static String addYear(Date date, int years, String format)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, years);
        return date2Str(calendar.getTime(), format);
    }
}
