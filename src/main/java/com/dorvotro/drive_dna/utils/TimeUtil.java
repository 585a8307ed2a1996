/*
 * Converts between millisecond timestamps and the server's comma-separated date text. Each call
 * builds its own formatter, so no formatter state is shared between threads, and Locale.US keeps
 * the text independent of the default locale.
 */
package com.dorvotro.drive_dna.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式转换的工具类
 */
public class TimeUtil {

    //服务器的时间格式，如“2017-01-19,22:15:05”
    public static final String format1 = "yyyy-MM-dd,HH:mm:ss";

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * 毫秒时间戳按本地时区格式化
     */
    public static String dateLongFormatString(long millis, String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date(millis));
    }

    /**
     * 本地时间(format1)转为同一时刻的UTC时间(format1)，格式错误时返回null
     */
    public static String parseToUTC(String localTime) {
        try {
            // Parses in the device's default time zone; in a zone at UTC+8, 08:00:00 becomes
            // 00:00:00 of the same day.
            Date date = new SimpleDateFormat(format1, Locale.US).parse(localTime);
            SimpleDateFormat utc = new SimpleDateFormat(format1, Locale.US);
            utc.setTimeZone(UTC);
            return utc.format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * UTC时间(format1)转为毫秒时间戳，格式错误时返回0
     */
    public static long stringTolong(String utcTime) {
        try {
            SimpleDateFormat utc = new SimpleDateFormat(format1, Locale.US);
            utc.setTimeZone(UTC);
            return utc.parse(utcTime).getTime();
        } catch (ParseException e) {
            // Two times compared after one of them fails to parse show a gap measured from the
            // epoch.
            return 0;
        }
    }
}
