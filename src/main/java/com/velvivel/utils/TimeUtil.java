/*
 * Parses date strings into android.text.format.Time and formats Time values and millisecond
 * durations. It also compares two minute-precision date strings and gives the current time,
 * optionally offset from a stored base date. The date formats, the builder and the formatter are
 * static and shared by every call.
 */
package com.velvivel.utils;

import android.content.Context;
import android.text.format.Time;

import com.velvivel.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * Time 클래스를 Util 형태로 사용할 수 있도록 추출함
 */
public class TimeUtil {
	private static final String TAG = TimeUtil.class.getSimpleName();
	/**
	 * Patterns are tried in this order and the first that parses wins, so the dashed pattern comes
	 * before the compact one, which would read "2012-07-15" as month 0 of 2012.
	 */
	static SimpleDateFormat[] formats = new SimpleDateFormat[] { 
		new SimpleDateFormat("y-M-d H:m:s"),
		//ex: 20120715124836
		new SimpleDateFormat("yyyyMMddHHmmss"),
		new SimpleDateFormat("y/M/d H:m:s"),
		new SimpleDateFormat("dd MMM yyyy H:m:s Z", Locale.US),
		new SimpleDateFormat("EEE, dd MMM yyyy H:m:s Z", Locale.US), };

	/**
	 * Tries each pattern in order and returns the first successful parse. If every pattern throws,
	 * it logs once per failed pattern and returns null.
	 */
	public static Time parse(String strTime) {

		for (SimpleDateFormat fmt : formats) {
			try {
				Date date = fmt.parse(strTime);
				return makeTime(date);
			} catch (ParseException e) {
				// 여기서 오는 예외는 파서의 패턴이 달라서 생기는 문제
				// 처리를 성공할때까지 패턴을 바꿔가면서 처리함
				DebugLogger.e(TAG, "ParseException!!");
			}
		}
		return null;
	}

	private static Time makeTime(Date date) {
		// 제대로 파싱이 됨
		Time time = new Time();
		// Time.set(millis) fills the fields in the Time object's zone, which for new Time() is the
		// device default.
		time.set(date.getTime());
		return time;
	}

	public static String getYmdHms(Time time) {
		// A null time gives an empty string; otherwise the result looks like 2012/07/15 12:48:36.
		return time == null ? "" : time.format("%Y/%m/%d %H:%M:%S");
	}
	
	public static String getYmdHms2(Time time) {
		return time == null ? "" : time.format("%Y년 %m월 %d일 (%H:%M:%S)");
	}

	public static String getYmd(Time time) {
		return time == null ? "" : time.format("%Y/%m/%d");
	}

	private static StringBuilder sFormatBuilder = new StringBuilder();
	private static Formatter sFormatter = new Formatter(sFormatBuilder,
			Locale.getDefault());
	private static final Object[] sTimeArgs = new Object[5];

	public static String makeTimeString(Context context, int millis) {
		// 시간 Formatting 을 위한 함수 실제로는 milisecond를 받지만 내부적으로 초로 변경함
		int secs = millis / 1000;
		// Durations under an hour use the short format resource and longer ones the long resource;
		// both read the same five arguments.
		String durationformat = context.getString(secs < 3600 ? R.string.durationformatshort
				: R.string.durationformatlong);
		// The shared builder is emptied first because the shared Formatter appends to it.
		sFormatBuilder.setLength(0);
		final Object[] timeArgs = sTimeArgs;
		// The arguments are hours, total minutes, minutes within the hour, total seconds and
		// seconds within the minute. For 3,725,000 ms this gives 3725 s and [1, 62, 2, 3725, 5],
		// with the long format.
		timeArgs[0] = secs / 3600;
		timeArgs[1] = secs / 60;
		timeArgs[2] = (secs / 60) % 60;
		timeArgs[3] = secs;
		timeArgs[4] = secs % 60;
		return sFormatter.format(durationformat, timeArgs).toString();
	}

	private static Date fromDate;
	private static long baseSystemTime;

	public static long getCurrentTimeMillis() {
		// Without a base date this is the system clock. Otherwise it is the base date plus the
		// time elapsed since baseSystemTime, e.g. base 1,000,000, baseSystemTime 500 and clock 800
		// give 1,000,300.
		if (fromDate == null) {
			return getSystemCurrentTimeMillis();
		} else {
			long currentTime = fromDate.getTime()
					+ (getSystemCurrentTimeMillis() - baseSystemTime);
			return new Date(currentTime).getTime();
		}		
	}

	private static long getSystemCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Returns 1 when DATE1 is later, -1 when it is earlier, and 0 when they are equal or either
	 * string fails to parse as yyyy-MM-dd HH:mm.
	 */
	public static int compare_date(String DATE1, String DATE2) {
		
		   DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		   try
		   {
		       Date dt1 = df.parse(DATE1);
		       Date dt2 = df.parse(DATE2);
		       if (dt1.getTime() > dt2.getTime())
		       {
		           System.out.println("dt1 在dt2前");
		           return 1;
		       }
		       else if (dt1.getTime() < dt2.getTime() )
		       {
		           System.out.println("dt1在dt2后");
		           return -1;
		       }
		       else
		       {
		           return 0;
		       }
		   }
		         
		   catch (Exception exception)
		   {
		       exception.printStackTrace();
		   }
		   return 0;
    }
}
