/*
 * Formats and compares date-time strings with SimpleDateFormat, using the device clock, default
 * time zone and locale, and a new formatter on every call. Most converters catch their own
 * exceptions and fall back to the input, an empty string or null array slots. showTime,
 * showChatTime and changeTimeFormatChinese turn a time into a relative label by comparing it with
 * now. The picker helpers trim day, hour and minute lists by the current time when the day is
 * "今天".
 */
package com.torsavik.homeparnter.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * 获得当前时间
	 * @param dataFormat
	 * @return
	 */
	public static String getCurTime(String dataFormat){
		SimpleDateFormat format = new SimpleDateFormat(dataFormat);
		return format.format(new Date());
	}
	
	/**
	 * 把时间转换成某格式
	 * @param dateStr
	 * @param dataFormat
	 * @param toFormat
	 * @return
	 */
	public static String changeTimeFormat(String dateStr, String dataFormat, String toFormat){
		try {
			SimpleDateFormat format = new SimpleDateFormat(dataFormat);
			SimpleDateFormat format2 = new SimpleDateFormat(toFormat);
			// If dateStr does not match dataFormat, the parse throws and dateStr comes back
			// unchanged.
			Date date = format.parse(dateStr);
			dateStr = format2.format(date);
		} catch (Exception e) {
		} finally{
		}
		return dateStr;
		
	}
	
	/**
	 * 把时间转换成某格式
	 * @param timestamp
	 * @param dataFormat
	 * @return
	 */
	public static String changeTimeFormat(long timestamp, String dataFormat){
		String dateStr = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat(dataFormat);
			Date date = new Date();
			// timestamp is in milliseconds since the epoch; any exception leaves the empty string.
			date.setTime(timestamp);
			dateStr = format.format(date);
		} catch (Exception e) {
		} finally{
		}
		return dateStr;
		
	}
	
	/**
	 * 把时间转换成某格式
	 * @param date
	 * @param dataFormat
	 * @return
	 */
	public static String changeTimeFormat(Date date, String dataFormat){
		String dateStr = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat(dataFormat);
			dateStr = format.format(date);
		} catch (Exception e) {
		} finally{
		}
		return dateStr;
		
	}
	
	/**
	 * 对时间按策略显示
	 * @param dateStr yyyyMMddHHmmss
	 * @return
	 */
	public static String showTime(String dateStr){
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			// Today's midnight in the same pattern, so zeroGap (seconds since midnight) can be
			// compared with gap (the age of dateStr in seconds).
			String todayZero = getCurTime("yyyyMMdd") + "000000";
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			long newTime = cal.getTimeInMillis();
			cal.setTime(dateFormat.parse(dateStr));
			long oldTime = cal.getTimeInMillis();
			cal.setTime(dateFormat.parse(todayZero));
			long zeroTime = cal.getTimeInMillis();
			long gap = (newTime - oldTime) / 1000;
			long zeroGap = (newTime - zeroTime) / 1000;
			// gap < zeroGap means dateStr is after today's midnight. Example at 10:00: zeroGap is
			// 36000, 09:58 gives gap 120 and "2分钟前", and 07:30 gives 9000 and "2小时前"; a future
			// time gives a negative gap and "刚刚".
			if(gap < zeroGap){
				if(gap < 60){
					dateStr = "刚刚";
				}else if(gap < 60 * 60){
					dateStr = (gap / 60) + "分钟前";
				}else{
					dateStr = (gap / 60 / 60) + "小时前";
				}
			}else if(gap < (zeroGap + 24 * 60 * 60)){
				dateStr = "昨天";
			}else{
				SimpleDateFormat simpleFormat = new SimpleDateFormat("MM月dd日");
				dateStr = simpleFormat.format(dateFormat.parse(dateStr));
			}
		} catch (Exception e) {
		}finally{
		}
		return dateStr;
	}
	
	/**
	 * 按微信策略对时间显示
	 * @param lastTime	yyyy-MM-dd HH:mm:ss
	 * @param thisTime
	 * @return
	 */
	public static String showChatTime(String lastTime, String thisTime){
		String newTime = "";
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm");
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM月dd日 HH:mm");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateFormat.parse(thisTime));
			long thisLong = calendar.getTimeInMillis();
			Date curDate = new Date();
			calendar.setTime(curDate);
			long cur = calendar.getTimeInMillis();
			// Absolute seconds between thisTime and now, measured from now rather than from
			// midnight, so a message 23 hours old gets 今天 and one 30 hours old gets 昨天.
			long gapCur = (thisLong - cur) / 1000;
			if(gapCur < 0){
				gapCur = -1 * gapCur;
			}
			
			Date thisDate = null;
			// An empty lastTime always gets a label; otherwise 10:00:00 followed by 10:02:59 gives
			// gap 179, under 180, and the empty string (no label).
			if("".equals(lastTime)){
				thisDate = dateFormat.parse(thisTime);
			}else{
				calendar.setTime(dateFormat.parse(lastTime));
				long lastLong = calendar.getTimeInMillis();
				long gap = (thisLong - lastLong) / 1000;
				if(gap < 3 * 60){
					return newTime;
				}
				thisDate = dateFormat.parse(thisTime);
			}
			if(gapCur < 24 * 60 * 60){	//今日内
				newTime = "今天 " + dateFormat1.format(thisDate);
			}else if(gapCur < 48 * 60 * 60){	//2日内
				newTime = "昨天 " + dateFormat1.format(thisDate);
			}else{
				newTime = dateFormat2.format(thisDate);
			}
		} catch (Exception e) {
		}finally{
		}
		return newTime;
	}

	/**
	 * 获得指定日期的前一天 
	 * @param dateStr yyyyMMdd
	 * @return String[0]--日期 yyyyMMdd
	 *         String[1]--显示日期时间 MM月dd日 E
	 */
	public static String[] beforeDay(String dateStr){
		String[] strs = new String[2];
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat dfShow = new SimpleDateFormat("MM月dd日 E");
			Date d = df.parse(dateStr);  
			Calendar c = Calendar.getInstance();      
			c.setTime(d);    
			// Calendar.add rolls across month and year ends, so the first of a month yields the
			// previous month's last day; unparseable input leaves both slots null.
			c.add(Calendar.DAY_OF_MONTH, -1);      
			Date date = c.getTime(); 
			strs[0] = df.format(date);
			strs[1] = dfShow.format(date);
		} catch (ParseException e) {
		} 
		return strs;

	}
	
	/**
	 * 获得指定日期后一天 
	 * @param dateStr yyyyMMdd
	 * @return String[0]--日期 yyyyMMdd
	 *         String[1]--显示日期时间 MM月dd日 E
	 */
	public static String[] afterDay(String dateStr){
		String[] strs = new String[2];
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat dfShow = new SimpleDateFormat("MM月dd日 E");
			Date d = df.parse(dateStr);  
			Calendar c = Calendar.getInstance();      
			c.setTime(d);    
			c.add(Calendar.DAY_OF_MONTH, 1);      
			Date date = c.getTime(); 
			strs[0] = df.format(date);
			strs[1] = dfShow.format(date);
		} catch (ParseException e) {
		} 
		return strs;
	}
	
	/**
	 * 获得某一天后的日期
	 * @param count
	 * @return
	 */
	public static String getDayAfterSingle(int count){
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, count);
		Date date = cal.getTime();
		SimpleDateFormat fd = new SimpleDateFormat("yyyyMMdd");
		return fd.format(date);
	}
	
	/**
	 * 获取当前及后count天的日期
	 * @param count
	 * @return
	 */
	public static String[] getDayAfter(int count){
		// The clock is read as a number: from 23:50, when today has no slot left, the list starts
		// at tomorrow. count must be at least 3, or the fixed labels overrun the array.
		String curTime = getCurTime("HHmm");
		String[] dates = new String[count];
		int start = 3;
		if (Integer.parseInt(curTime) >= 2350) {
			start = 2;
			dates[0] = "明天";
			dates[1] = "后天";
		}else{
			dates[0] = "今天";
			dates[1] = "明天";
			dates[2] = "后天";
		}
		// With count 5 before 23:50 the result is 今天, 明天, 后天, then today plus 3 and plus 4 in this
		// pattern.
		SimpleDateFormat fd = new SimpleDateFormat("yyyy年MM月dd日 E");
		for (int i = start; i < count; i++) {
			Calendar cal = Calendar.getInstance();
			// A fresh Calendar each pass: entry i is today plus i days, or plus i + 1 when the list
			// starts at tomorrow.
			cal.add(Calendar.DATE, start == 2 ? i + 1 : i);
			Date date = cal.getTime();
			dates[i] = fd.format(date);
		}
		
		return  dates;
	}
	
	/**
	 * 获取当前及后count天的日期 yyyyMMdd
	 * @param count
	 * @return
	 */
	public static String[] getDays(int count){
		// Entry i is today plus i days in yyyyMMdd; count must be non-negative, and zero gives an
		// empty array.
		String[] dates = new String[count];
		SimpleDateFormat fd = new SimpleDateFormat("yyyyMMdd");
		for (int i = 0; i < count; i++) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, i);
			Date date = cal.getTime();
			dates[i] = fd.format(date);
		}
		
		return  dates;
	}
	
	/**
	 * 返回当前时间后的小时数组
	 * @param day
	 * @return
	 */
	public static String[] getStringsAfterItem(String day){
		if("今天".equals(day)){	//今天要大于
			String curTime = getCurTime("HHmm");
			int curHour = Integer.parseInt(curTime.substring(0, 2));
			int curMin = Integer.parseInt(curTime.substring(2));
			int position = 0;
			// curHour + "" has no leading zero (9, not 09), so HOURS entries must match that text;
			// with no match, position stays 0.
			for(int i = 0; i < Constants.HOURS.length; i++){
				if(Constants.HOURS[i].equals(curHour + "")){
					position = i;
					break;
				}
			}
			// Example at 14:52: the list starts one past the entry "14"; when that is the last
			// entry, copyOfRange returns an empty array.
			if(curMin >= 50){
				position = position + 1;	//超过50分钟 去下个整点
			}
			
			return Arrays.copyOfRange(Constants.HOURS, position, Constants.HOURS.length);
		}else{
			return Constants.HOURS;	//未来小时
		}
	}
	
	/**
	 * 返回当前时间后小时后的分钟数组
	 * @param day
	 * @param hour
	 * @return
	 */
	public static String[] getStringsBetweenItem(String day, String hour){
		if("今天".equals(day)){	//今天要大于
			String curTime = getCurTime("HHmm");
			int curHour = Integer.parseInt(curTime.substring(0, 2));
			int curMin = Integer.parseInt(curTime.substring(2));
			int length = Constants.MINS.length;
			int position = 0;
			int param = Integer.parseInt(hour);
			// Minutes are trimmed only when the chosen hour is at or before the current hour;
			// later hours get the full list.
			if(param <= curHour){
				for(int i = 0; i < length; i++){
					if(i < (length -1)){	//非最后一个
						// Finds the bracket MINS[i] <= curMin < MINS[i+1] and starts at i+1; if
						// curMin is below the first entry or at or above the last, nothing matches
						// and the full list returns.
						if((Integer.parseInt(Constants.MINS[i]) <= curMin ) && (curMin < Integer.parseInt(Constants.MINS[i + 1]))){
							position = i + 1;
							break;
						}
					}
				}
				return Arrays.copyOfRange(Constants.MINS, position, length);
			}else{
				return Constants.MINS;
			}
			
		}else{
			return Constants.MINS;
		}
	}
	
	/**
	 * 把时间转换成某格式
	 * @param date yyyyMMddHHmm
	 * @return
	 */
	public static String changeTimeFormatChinese(String date){
		String newString;
		// The yyyyMMdd prefix is compared with today, tomorrow and the day after; date needs at
		// least 12 characters or substring throws.
		String[] dates = DateUtils.getDays(3);
		int i = 0, position = -1;
		for(i= 0; i < 3; i++){
			if((date.substring(0, 8)).equals(dates[i])){
				position = i;
				break;
			}
		}
		if(position == 0){
			// Characters 8-9 are the hour and 10-11 the minute, so a date ending in 1430 shows
			// "14:30".
			newString = "今天 " + date.substring(8, 10) + ":" + date.substring(10, 12);
		}else if(position == 1){
			newString = "明天 " + date.substring(8, 10) + ":" + date.substring(10, 12);
		}else if(position == 2){
			newString = "后天 " + date.substring(8, 10) + ":" + date.substring(10, 12);
		}else{
			// Any other day falls back to the full conversion, which returns date unchanged if it
			// does not match yyyyMMddHHmm.
			newString = DateUtils.changeTimeFormat(date, "yyyyMMddHHmm", "MM月dd日 E HH:mm");
		}
		return newString;
		
	}
}
