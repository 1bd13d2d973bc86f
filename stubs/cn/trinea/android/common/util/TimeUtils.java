// Stand-in for Trinea android-common's TimeUtils (not served by any registry): the helper the app calls.
package cn.trinea.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    private TimeUtils() {
    }

    /** Formats a time in milliseconds with the given format. */
    public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(timeInMillis));
    }
}
