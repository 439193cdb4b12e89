/*
 * String, date, validation and random helpers share no state. They cover padding and hex checks,
 * re-decoding a string's bytes under a named charset, SimpleDateFormat conversions between Date,
 * epoch milliseconds and text, and the same IP and port rules as CommonHelper but without logging
 * a bad count or range. They also generate random digits, compare dotted version strings
 * numerically, and read an activity's display metrics. Each call builds its own formatter or
 * Random, so nothing is cached between calls.
 */
package com.evretec.smartposapi.systemupdate.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;

import com.evretec.utils.CommonUtil;
import org.apache.log4j.Logger;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class CommonUtils {
	private final static Logger logger = Logger.getLogger(CommonUtil.class);

	public final static String HEX_STRING = "0123456789ABCDEFabcdef";
	public final static String YYYYMMDD = "";
	public final static String HHMMSS = "";
	public final static String YYYYMMDDHHMMSS = "";
	public final static String YYYYMMDDHHMMssSSS = "";
	public final static String FILL_ZERO_STRING = "00000000000000000000000000000000";
	/**
	 * Pad sources for fillAtBack. The longest result it can return is dest's length plus the
	 * filler's length.
	 */
	public final static String FILL_ZERO_ASCII = "\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0";
	
	/**
	 * 将字符串采用出右边扩充方式填充为指定长度字符串
	 * @param dest
	 * @param fillStr
	 * @param totalLen
	 * @return
	 */
	public static String fillAtBack(String dest, String fillStr, int totalLen) {
		dest = isEmptyString(dest) ? fillStr : dest;
		// A null or empty dest is replaced by the filler, and the result is cut to totalLen, so
		// the method also truncates. For example, ("12", "0000", 4) gives "1200" and ("123456",
		// "0000", 4) gives "1234". A totalLen beyond the combined length throws
		// StringIndexOutOfBoundsException.
		return (dest+fillStr).substring(0, totalLen);
	}
	
	/**
	 * 判断字符串是否为空
	 * @param source
	 * @return
	 */
	public static boolean isEmptyString(String source) {
		if(null == source || "".equals(source)) { return true; }
		return false;
	}
	
	/**
	 * 判断字符串是否为有效的16进制字符串
	 * @param source
	 * @return
	 */
	public static boolean isHexString(String source) {
		boolean flag = true;
		// A null or empty string is not hex. Otherwise every character must be 0-9, A-F or a-f, so
		// "1aF" passes and "0x1F" fails on the x.
		if(!isEmptyString(source)) {
			for(char c : source.toCharArray()) {
				if(HEX_STRING.indexOf(c) == -1) {
					flag = false;
					break;
				}
			}
			return flag;
		}else {
			return false;
		}
	}
	
	/**
	 * 将字符串进行指定编码
	 * @param dest
	 * @param charsetName
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String encodeString(String dest, String charsetName) {
		if(isEmptyString(dest)) { return null; }
		if(isEmptyString(charsetName)) {
			charsetName = "";
		}
		// getBytes() encodes with the platform default charset, and the bytes are then decoded
		// with charsetName. A name Charset.forName does not know makes it throw.
		return new String(dest.getBytes(), Charset.forName(charsetName));
	}
	
	/**
	 * 获取当前的时间，格式声明为参数
	 * @param dateFormat
	 * @return
	 */
	public static String getCurrentDate(String dateFormat) {
		// Uses the default locale and time zone. An invalid pattern throws
		// IllegalArgumentException.
		return new SimpleDateFormat(dateFormat).format(new Date());
	}
	
	/**
	 * 将日期转换为指定格式的发生时间格式和
	 * @param date 时间参数
	 * @param dateFormat 时间格式
	 * @return
	 */
	public static String dateToString(Date date, String dateFormat){
		return new SimpleDateFormat(dateFormat).format(date);
	}
	
	/**
	 * 将时间格式的字符串转化为时间
	 * @param dateStr
	 * @param dateFormat
	 * @return
	 */
	public static Date dateFromString(String dateStr, String dateFormat){
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
			// Text that cannot be parsed is logged and null is returned, so callers must check for
			// null.
			return simpleDateFormat.parse(dateStr);
		} catch (Exception e) {
			logger.error("字符串转换到时间格式发生异常",e);
		}
		return null;
	}
	
	/**
	 * 将时间期按照格式转换转换为字符串
	 * @param date
	 * @param dateFormat
	 * @return
	 */
	public static String dateStringFromLong(long date, String dateFormat) {
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		Calendar calendar = Calendar.getInstance();
		// date is epoch milliseconds and is rendered in the device's time zone.
		calendar.setTimeInMillis(date);
		return format.format(calendar.getTime());
	}
	
	/**
	 * 将日期时间(long)类型转化为Date类型
	 * @param date
	 * @return
	 */
	public static Date dateFromLong(long date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		return calendar.getTime();
	}
	
	/**
	 * 将时间类型转化为日期时间(long)类型
	 * @param date
	 * @return
	 */
	public static long dateToLong(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Inverse of dateFromLong. A null date throws.
		return calendar.getTimeInMillis();
	}
	
	/**
	 * 校验IP地址是否合法
	 * @param ipStr
	 * @return
	 */
	public static boolean isIpValid(String ipStr) {
		String[] strs = ipStr.split("\\.");
		if (strs.length != 4) {
			return false;
		}
		for (int i = 0; i < strs.length; i++) {
			try {
				Integer ip = Integer.valueOf(strs[i]);
				if (ip < 0 || ip > 255) {
					return false;
				}
			} catch (Exception e) {
				logger.error("校验IP地址是否合法发生异常",e);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 校验端口是否合法
	 * @param port
	 * @return
	 */
	public static boolean isPortValid(int port) {
		if (port < 1024 || port > 65535) {
			return false;
		}
		return true;
	}
	
	/**
	 * 获取0-N之间的随机数
	 */
	public static int getRandom(int N){
	    // Math.random() lies in [0, 1), so the result runs from 0 to N-1. N = 10 gives 0..9, and N
	    // = 0 always gives 0.
	    return Integer.valueOf((int)(Math.random()*N));
	}
	
	/**
	 * 根据长度随机生成数字
	 * @param length
	 * @return
	 */
	public static String getRandomWithLength(int length) {
	    StringBuffer content = new StringBuffer();
	    Random rand = new Random();
	    final String str = "0123456789";
	    
	    for (int i = 0; i < length; i++) {
	    	// Each digit is drawn independently, so leading zeros occur: length 4 may give "0371".
	    	content.append(str.charAt(rand.nextInt(str.length())));
	    }
	    return content.toString();
	}
	/**
     * 版本号对比方法
     * 
     * @param version1
     *            待对比的版本号1
     * @param version2
     *            待对比的版本号2
     * @return 0=相等、-1=version1<version2、1=version1>version2
     */
    public static int cmpVersion(String version1, String version2) {
        try{
            if(version1.equals(version2)) return 0;

            // Fields are compared as numbers, not text, so "1.10" is greater than "1.9".
            String[] versionStr1 = version1.split("\\.");//注意此处为正则匹配，不能用".";
            String[] versionStr2 = version2.split("\\.");
            long diff = 0;

            /* 依次比较版本号每一位大小，当对比到最后一位或出现不等位时，返回比较结果 */
            int min = Math.min(versionStr1.length, versionStr2.length);
            int i = 0;
            while (i < min) {
                diff = Long.parseLong(versionStr1[i]) - Long.parseLong(versionStr2[i]);
                if (diff != 0) {
                    break;
                }
                i++;
            }

            /* 如果位数不一致，比较多余位数 */
            if (diff == 0) {
                for (int j = i; j < versionStr1.length; j++) {
                    if (Integer.parseInt(versionStr1[j]) > 0) {
                        return 1;
                    }
                }

                for (int j = i; j < versionStr2.length; j++) {
                    if (Integer.parseInt(versionStr2[j]) > 0) {
                        return -1;
                    }
                }
                return 0;
            } else {
                return diff > 0 ? 1 : -1;
            }
        }catch(Exception e){
            e.printStackTrace();
            logger.debug("版本号对比出现异常---");
            // A non-numeric field or a null argument returns -1, the same result as version1 <
            // version2.
            return -1;
        }
    }

    private static String formatVersion(String[] vers) {
        String tempStr = "";

        for (int i = 0; i < vers.length; i++) {
            // Left-pads each field with zeros and keeps its last three characters, so
            // {"1","12","3"} gives "001012003" and a field "1234" becomes "234".
            tempStr += ("000" + vers[i].trim()).substring(("000" + vers[i].trim()).length() - 3, ("000" + vers[i].trim()).length());
        }

        return tempStr;
    }

	public static DisplayMetrics getDefaultDisplay(Activity mActivity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Fills the metrics for the display the activity's window manager reports as default.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
