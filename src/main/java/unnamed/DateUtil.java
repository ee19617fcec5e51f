/*
 * Turns millisecond timestamps into display strings for feeds, relative dates and message lists,
 * plus plain month-day, time and date-time formats, a weekday name, a request id and a
 * blank-string check. The three relative formatters use the same method. First they compare
 * today's and the target's yyyy-MM-dd strings. Then they count whole local days between the two by
 * adding the time zone offset and dividing by 24 hours, and pick the text from that count.
 * Formatters, the calendar and the month/day scratch fields are static and shared by all callers.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class DateUtil {
	private static final Pattern emailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	private static final SimpleDateFormat dateTimeSlashFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	private static final Pattern phonePattern = Pattern.compile("^((\\(\\d{3}\\))|(\\d{3}\\-))?13\\d{9}|14[57]\\d{8}|15\\d{9}|18\\d{9}$");
	private static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");// 月和日
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");// 日期
	private static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");// 年份
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 日期和时间
	private static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");// 月和日时间
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");// 小时和分钟
	private static String weekText = "";
	/**
	 * getWeekDayName replaces this with a fresh instance on each call; the relative formatters use
	 * their own local Calendar instead.
	 */
	public static Calendar calendar = Calendar.getInstance();

	private static String monthPart;
	private static String dayPart;
	/**
	 * Scratch state written by formatFeedTime and formatShortTime while stripping leading zeros;
	 * after a call it holds the pieces from the last call.
	 */
	private static String[] datePieces;

	/**
	 * 转换日期
	 */
	public static Date toDate(long date) {
		// Callers treat a null result as unreadable input and return Unknown.
		Date d = null;
		try {
			d = new Date(date);
		} catch (Exception e) {
			return null;
		}
		return d;
	}

	/**
	 * 动态数显示时间格式 A：时间戳为当天      X分钟前、X小时前
	 * B：时间戳为昨日         昨天 19:40
	 * C：否则为当年           4-11 16:40
	 * D：非当年               2016-1-13 19:41
	 */
	public static String formatFeedTime(long timestamp){
		String d = "Unknown";
		String today = "";
		String target = "";
		Date date = toDate(timestamp);
		if (date == null) {
			return d;
		}
		// 当前日期
		Calendar calendar = Calendar.getInstance();

		today = dateFormat.format(calendar.getTime());

		// 目标时间
		target = dateFormat.format(date);
		// 判断是否是当天
		if (today.equals(target)) {
			// Integer division truncates: 59 minutes ago gives 0 hours and takes the minutes
			// branch, 61 minutes gives 1 hour. Under one minute, for example 20 seconds, divides
			// to 0 and Math.max lifts it to 1.
			int hours = (int)((calendar.getTimeInMillis() - date.getTime()) / (3600 * 1000));
			// 小时为0的话，显示分钟
			if (hours == 0) {
				// 时间差不足1分钟的按1分钟算
				long minute = Math.max((calendar.getTimeInMillis() - date.getTime()) / (60 * 1000), 1);
				d = minute + "分钟前";
			} else {
				d = hours + "小时前";
			}
			return d;
		}

		//判断该时间距离今天的时长
		long timeStamp = date.getTime();
		final long timeSpace = 1000 * 60 * 60 * 24; //24小时的时间差
		// Adding the zone offset before dividing gives a local day number. At UTC+8, 23:30 local
		// is 15:30 UTC, and adding 8 hours keeps it on the local date, so midnight splits days in
		// local time rather than UTC.
		long targetDay = (timeStamp + calendar.getTimeZone().getOffset(timeStamp))/timeSpace;

		long todayStamp = calendar.getTimeInMillis();
		long todaySpace = (todayStamp + calendar.getTimeZone().getOffset(todayStamp))/timeSpace;

		// Number of local calendar days from the target to today: 1 is yesterday, and negative
		// means the target is on a later day.
		int space = (int)(todaySpace - targetDay);

		switch (space) {
		case 0:
			int hours = (int)((calendar.getTimeInMillis() - date.getTime()) / (3600 * 1000));
			// 小时为0的话，显示分钟
			if (hours == 0) {
				// 时间差不足1分钟的按1分钟算
				long minute = Math.max((calendar.getTimeInMillis() - date.getTime()) / (60 * 1000), 1);
				d = minute + "分钟前";
			} else {
				d = hours + "小时前";
			}
			break;

		case 1:
			// Chosen by day count, not hour gap: 23:50 yesterday seen at 00:10 today shows as
			// yesterday with 23:50.
			d = "昨天 " + timeFormat.format(date);
			break;

		default:
			// target is yyyy-MM-dd, so a prefix match with the current yyyy means the same year.
			if (target.startsWith(yearFormat.format(calendar.getTime()))) {
				d = monthDayTimeFormat.format(date);
				// MM-dd HH:mm splits on the dash into two pieces, for example 04 and 11 16:40,
				// which become 4-11 16:40 once leading zeros are dropped.
				datePieces = d.split("-");

				if (datePieces.length == 2) {

					// Only one leading zero can occur in a two-digit month or day, so removing the
					// first character is enough: 01 becomes 1.
					if (datePieces[0].startsWith("0")) {
						monthPart = datePieces[0].substring(1,datePieces[0].length());
					}else{
						monthPart = datePieces[0];
					}

					if (datePieces[1].startsWith("0")) {
						dayPart = datePieces[1].substring(1,datePieces[1].length());
					}else{
						dayPart = datePieces[1];
					}
					d = monthPart + "-" + dayPart;
				}
			} else {
				d = dateTimeFormat.format(date);
				// yyyy-MM-dd HH:mm splits into three pieces, for example 2016, 01 and 13 19:41,
				// rebuilt as 2016-1-13 19:41.
				datePieces = d.split("-");

				if (datePieces.length == 3) {
					if (datePieces[1].startsWith("0")) {
						monthPart = datePieces[1].substring(1,datePieces[1].length());
					}else{
						monthPart = datePieces[1];
					}

					if (datePieces[2].startsWith("0")) {
						dayPart = datePieces[2].substring(1,datePieces[2].length());
					}else{
						dayPart = datePieces[2];
					}
					d = datePieces[0] + "-" + monthPart + "-" + dayPart;
				}
			}
			break;
		}

		return d;
	}

	/**
	 * 判断是否超过20分钟
	 */
	public static boolean isOverTwentyMinutes(long timestamp) {


		Date date = new Date();
		long now = date.getTime();
		// Whole minutes, truncated, so the result is true only from 21 full minutes on: 20 minutes
		// 59 seconds gives 20 and returns false.
		long interval = (now - timestamp)/(1000*60);

		if(interval > 20){
			return true;
		}else{
			return false;
		}

	}

	/**
	 * 相对日期显示格式 A：时间戳为当天      X分钟前、X小时前
	 * B：时间戳为昨日         昨天
	 * C：时间戳为前日         前天
	 * D：3到10天前            X天前
	 * E：更早                 04-11 16:40
	 */
	public static String formatRelativeDate(long timestamp){
		String d = "Unknown";
		String today = "";
		String target = "";
		Date date = toDate(timestamp);
		if (date == null) {
			return d;
		}
		// From here the default is an empty string, which is returned when space is negative
		// because the default branch then sets nothing.
		d = "";
		// 当前日期
		Calendar calendar = Calendar.getInstance();

		today = dateFormat.format(calendar.getTime());

		// 目标时间
		target = dateFormat.format(date);
		// 判断是否是当天
		if (today.equals(target)) {
			int hours = (int)((calendar.getTimeInMillis() - date.getTime()) / (3600 * 1000));
			// 小时为0的话，显示分钟
			if (hours == 0) {
				// 时间差不足1分钟的按1分钟算
				long minute = Math.max((calendar.getTimeInMillis() - date.getTime()) / (60 * 1000), 1);
				d = minute + "分钟前";
			} else {
				d = hours + "小时前";
			}
			return d;
		}

		//判断该时间距离今天的时长
		long timeStamp = date.getTime();
		final long timeSpace = 1000 * 60 * 60 * 24; //24小时的时间差
		long targetDay = (timeStamp + calendar.getTimeZone().getOffset(timeStamp))/timeSpace;

		long todayStamp = calendar.getTimeInMillis();
		long todaySpace = (todayStamp + calendar.getTimeZone().getOffset(todayStamp))/timeSpace;

		int space = (int)(todaySpace - targetDay);

		switch (space) {
		case 0:
			int hours = (int)((calendar.getTimeInMillis() - date.getTime()) / (3600 * 1000));
			// 小时为0的话，显示分钟
			if (hours == 0) {
				// 时间差不足1分钟的按1分钟算
				long minute = Math.max((calendar.getTimeInMillis() - date.getTime()) / (60 * 1000), 1);
				d = minute + "分钟前";
			} else {
				d = hours + "小时前";
			}
			break;

		case 1:
			d = "昨天";
			break;

		case 2:
			d = "前天";
			break;

		default:
			// 3 to 10 days give a day count; 11 or more give MM-dd HH:mm with leading zeros kept,
			// such as 04-11 16:40.
			if (space > 2 && space <= 10) {
				d = space + "天前";
			}else if(space > 10){
				d = monthDayTimeFormat.format(date);
			}
			break;
		}

		return d;
	}

	/**
	 * 消息列表显示时间格式 A：时间戳为当天      04:50
	 * B：时间戳为昨日     昨天
	 * C：时间戳为前日     前天
	 * D：更早             4-11
	 */
	public static String formatShortTime(long timestamp){
		String d = "Unknown";
		String today = "";
		String target = "";
		Date date = toDate(timestamp);
		if (date == null) {
			return d;
		}
		d = "";
		// 当前日期
		Calendar calendar = Calendar.getInstance();

		today = dateFormat.format(calendar.getTime());

		// 目标时间
		target = dateFormat.format(date);
		// 判断是否是当天
		if (today.equals(target)) {
			// Same-day timestamps show only HH:mm.
			return timeFormat.format(timestamp);
		}

		//判断该时间距离今天的时长
		long timeStamp = date.getTime();
		final long timeSpace = 1000 * 60 * 60 * 24; //24小时的时间差
		long targetDay = (timeStamp + calendar.getTimeZone().getOffset(timeStamp))/timeSpace;

		long todayStamp = calendar.getTimeInMillis();
		long todaySpace = (todayStamp + calendar.getTimeZone().getOffset(todayStamp))/timeSpace;

		int space = (int)(todaySpace - targetDay);

		switch (space) {
			case 0:
				return timeFormat.format(timestamp);

			case 1:
				d = "昨天";
				break;

			case 2:
				d = "前天";
				break;

			default:
				// Three or more days back gives month-day without leading zeros, 04-11 becoming
				// 4-11; a negative space leaves the empty string.
				if (space > 2) {
					d = monthDayFormat.format(date);
					datePieces = d.split("-");

					if (datePieces.length == 2) {

						if (datePieces[0].startsWith("0")) {
							monthPart = datePieces[0].substring(1,datePieces[0].length());
						}else{
							monthPart = datePieces[0];
						}

						if (datePieces[1].startsWith("0")) {
							dayPart = datePieces[1].substring(1,datePieces[1].length());
						}else{
							dayPart = datePieces[1];
						}
						d = monthPart + "-" + dayPart;
					}
				}
				break;
		}

		return d;
	}
	
	/**
	 * 生成requestId
	 */
	public static long generateRequestId(){
		// The int cast keeps the low 32 bits of the clock, which may be negative, and % keeps that
		// sign, so Math.abs maps the value into 0..99999.
		return Math.abs((int)System.currentTimeMillis() % 100000);
	}

	
	/**
	 * 显示月和日
	 */
	public static String formatMonthDay(long timestamp){
		String d = monthDayFormat.format(timestamp);
		return (String) d;
	}

	
	/**
	 * 显示时间（小时分钟）
	 */
	public static String formatTime(long timestamp){
		String d = timeFormat.format(timestamp);
		return (String) d;
	}
	
	/**
	 * 显示格式为yyyy/MM/dd HH:mm的时间
	 */
	public static String formatDateTime(long timestamp) {
		String d = dateTimeSlashFormat.format(timestamp);
		return (String) d;
	}

	/**
	 * 获取星期几
	 */
	public static String getWeekDayName(long timestamp) {
		try {
			Date date = new Date(timestamp);
			calendar = Calendar.getInstance();
			calendar.setTime(date);
			// DAY_OF_WEEK always returns one of the seven constants, so weekText is set here; the
			// field also keeps the last result between calls.
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				weekText = "周一";
				break;
			case Calendar.TUESDAY:
				weekText = "周二";
				break;
			case Calendar.WEDNESDAY:
				weekText = "周三";
				break;
			case Calendar.THURSDAY:
				weekText = "周四";
				break;
			case Calendar.FRIDAY:
				weekText = "周五";
				break;
			case Calendar.SATURDAY:
				weekText = "周六";
				break;
			case Calendar.SUNDAY:
				weekText = "周日";
				break;
			}

		} catch (Exception e) {

			e.printStackTrace();
			return weekText;
		}

		return weekText;
	}

	private static String[] urlPrefixes = { "http://www.", "http://m.",
			"http://s.", "http://wap.", "http://www.", "http://",
			"https://www.", "https://m.", "https://s.", "https://wap.",
			"https://www.", "https://" };

	private static String[] urlSchemes={"http://","https//"};
	
	/**
	 * 是否为空串
	 */
	public static boolean isBlank(String s) {
		// The literal text null counts as blank, as does text made only of spaces, tabs, CR and
		// LF; any other character, including other whitespace, counts as content.
		if (s == null || "".equals(s) || s.equals("null")) {
			return true;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

}
