/*
 * Formats dates as text in the device's default time zone.
 */
package com.evdelix.channel_base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** 秒级时间戳转 yyyy-MM-dd HH:mm:ss */
    public static String dateChange(int seconds) {
        // 1000L makes the product long, so large second counts don't overflow int.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000L));
    }

    /** 今天 yyyy-MM-dd */
    public static String nowDay() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
