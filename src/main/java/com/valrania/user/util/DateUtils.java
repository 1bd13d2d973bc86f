/*
 * Thin wrappers that parse and format dates with a caller-supplied SimpleDateFormat pattern,
 * creating a new formatter on each call so that no formatter is shared between threads.
 */
package com.valrania.user.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期转换
 */
public class DateUtils {

    /** 按格式把字符串转为日期，无法解析时返回 null */
    public static Date strToDate(String pattern, String value) {
        try {
            return new SimpleDateFormat(pattern).parse(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 按格式输出毫秒时间 */
    public static String dateToStr(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
