/*
 * Static helpers for the app's version, map zoom level, distance and share-platform labels,
 * package presence, date parsing, file-to-Base64 reading and the storage root path. Each method
 * stands alone and shares no state beyond the constant scale table. Failures are logged and turned
 * into a fallback value (-1, "", null or false) instead of being thrown.
 */
package com.valrania.user.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具
 */
public class CommonUtil {
    private static final String TAG = "CommonUtil";

    /** 百度地图各缩放级别（3-19）对应的比例尺长度，单位米 */
    private static final int[] BD_SCALES = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000,
            20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20};

    /** 当前版本号 versionCode */
    public static int getVerCode(Context context) {
        try {
            // A result of -1 means the package manager could not resolve this app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            return -1;
        }
    }

    /** 当前版本名称 versionName */
    public static String getVerName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be absent, so null maps to "", the same value the lookup failure
            // returns.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            return "";
        }
    }

    /**
     * 百度地图缩放级别：选最大的级别，使 n 个比例尺长度能容下 distance 米
     */
    public static float getBDZoomScale(int distance, int n) {
        int parts = n < 1 ? 1 : n;
        // Scans from the closest level toward the widest and stops at the first scale whose n
        // lengths reach distance. Example: distance 3000, n 2: level 14 gives 1000*2 = 2000, which
        // is too short, and level 13 gives 2000*2 = 4000, so 13 is returned.
        for (int i = BD_SCALES.length - 1; i >= 0; i--) {
            // The long cast keeps a scale times a large n from overflowing int.
            if ((long) BD_SCALES[i] * parts >= distance) {
                // Index i holds the scale for level 3 + i, so the last entry (20) is level 19; a
                // distance beyond 2,000,000 * n falls through to level 3.
                return 3 + i;
            }
        }
        return 3;
    }

    /** 距离显示：不足 1 公里显示米，否则显示一位小数的公里 */
    public static String distanceKmStr(int meters) {
        if (meters < 1000) {
            return meters + "m";
        }
        // Locale.US keeps the dot separator whatever the device language, so 1540 gives "1.5km";
        // negative input takes the metre branch above.
        return String.format(Locale.US, "%.1fkm", meters / 1000.0);
    }

    /** 分享平台的中文名 */
    public static String getShareMeda(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN) {
            return "微信";
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            return "朋友圈";
        } else if (platform == SHARE_MEDIA.QQ) {
            return "QQ";
        } else if (platform == SHARE_MEDIA.QZONE) {
            return "QQ空间";
        }
        // Other platforms fall back to the enum constant's string form.
        return platform == null ? "" : platform.toString();
    }

    /** 是否安装了微信 */
    public static boolean isWeixinAvilible(Context context) {
        try {
            // Presence is judged only by whether the package manager resolves that package name;
            // the returned info is discarded.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" 转为日期，无法解析时返回 null */
    public static Date strToDate2(String str) {
        try {
            // A new formatter is built on each call, so no SimpleDateFormat is shared across
            // threads; parsing uses the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
        } catch (Exception e) {
            Log.e(TAG, "strToDate2: " + str, e);
            return null;
        }
    }

    /** 是否有 SD 卡 */
    public static boolean hasSDCard() {
        // Storage mounted read-only reports a different state, so it counts as absent.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 读取图片文件并转为 Base64（不换行），失败时返回 "" */
    public static String getPhotoBufferImgUrl(String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole file is read into memory in 8 KB chunks before it is encoded.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "getPhotoBufferImgUrl: " + filePath, e);
            return "";
        } finally {
            // The stream is closed on success and failure alike, and a failing close is swallowed
            // so it cannot replace the result.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** 存储根目录（以 "/" 结尾）：有 SD 卡时为 SD 卡根目录，否则为数据目录 */
    public static String getRootFilePath() {
        File root = hasSDCard() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        return root.getAbsolutePath() + "/";
    }
}
