package com.android.util;

import org.apache.commons.lang.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具，服务端时间格式为 yyyy-MM-ddTHH:mm:ss
 */
public class DateUtil
{
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	public static final SimpleDateFormat REFRESH_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	private static final SimpleDateFormat FULL_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * yyyy-MM-dd 转时间戳，无法解析时返回0
	 */
	public static long parseToLong(String date)
	{
		try
		{
			return DATE_FORMAT.parse(date).getTime();
		} catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * yyyy-MM-dd HH:mm 转时间戳，无法解析时返回0
	 */
	public static long tsParseToLong(String date)
	{
		try
		{
			return REFRESH_FORMAT.parse(date).getTime();
		} catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * 服务端时间截取前n位
	 */
	private static String cut(String date, int len)
	{
		if (StringUtils.isBlank(date))
		{
			return "";
		}
		return date.length() > len ? date.substring(0, len) : date;
	}

	/**
	 * 显示为 yyyy-MM-dd HH:mm
	 */
	public static String formatShowDate(String date)
	{
		return cut(date, 16).replace("T", " ");
	}

	/**
	 * 显示为 yyyy-MM-ddTHH:mm（保留T）
	 */
	public static String formatShowDate1(String date)
	{
		return cut(date, 16);
	}

	/**
	 * 显示为 yyyy-MM-dd
	 */
	public static String formatShowDate3(String date)
	{
		return cut(date, 10);
	}

	/**
	 * 显示为 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatShowDate4(String date)
	{
		return cut(date, 19).replace("T", " ");
	}

	/**
	 * 提货日期显示：今天/明天/后天，其它显示 MM月dd日
	 */
	public static String showDatailTime1(String date)
	{
		long ts = parseToLong(date);
		if (ts == 0)
		{
			return date;
		}
		Calendar today = Calendar.getInstance();
		int days = (int) ((ts - parseToLong(DATE_FORMAT.format(today.getTime()))) / (24 * 3600 * 1000L));
		if (days == 0)
		{
			return "今天";
		} else if (days == 1)
		{
			return "明天";
		} else if (days == 2)
		{
			return "后天";
		}
		return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date(ts));
	}

	/**
	 * 发布距离现在的时间
	 */
	public static String showDetailTime2(long ts)
	{
		long minutes = (System.currentTimeMillis() - ts) / (60 * 1000L);
		if (minutes < 1)
		{
			return "刚刚";
		} else if (minutes < 60)
		{
			return minutes + "分钟前";
		} else if (minutes < 24 * 60)
		{
			return (minutes / 60) + "小时前";
		}
		return (minutes / (24 * 60)) + "天前";
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 显示为 yyyy-MM-dd HH:mm
	 */
	public static String parseCustomDate(String date)
	{
		try
		{
			return REFRESH_FORMAT.format(FULL_FORMAT.parse(date));
		} catch (Exception e)
		{
			return date;
		}
	}

	public static String formatShowTime(long ts)
	{
		return FULL_FORMAT.format(new Date(ts));
	}
}
