/*
 * Formats numbers with a fixed number of decimals, always with a dot separator, and turns
 * one-decimal hour strings into spoken Chinese forms.
 */
package com.valrania.user.util;

import java.util.Locale;

/**
 * 数字格式化
 */
public class FormatUtil {

    /** 保留两位小数（金额），如 80 -> "80.00" */
    public static String doubleToStrFormat2(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** 保留一位小数（小时），如 1.46 -> "1.5" */
    public static String doubleToStrFormat1(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * 把一位小数的小时数改成口语：去掉 ".0"，"0.5" -> "半"，"1.5" -> "1个半"。
     * 其它小数原样返回，如 "1.3"。
     */
    public static String replace0Dian5(String hours) {
        if (hours == null) {
            return "";
        }
        // For example, "2.0" gives "2" and "0.0" gives "0".
        if (hours.endsWith(".0")) {
            return hours.substring(0, hours.length() - 2);
        }
        // This check must come before the general ".5" rule, which would otherwise produce "0个半".
        if (hours.equals("0.5")) {
            return "半";
        }
        if (hours.endsWith(".5")) {
            return hours.substring(0, hours.length() - 2) + "个半";
        }
        return hours;
    }
}
