/*
 * Downloads a URL over HTTP into "update.apk" and reports progress in kilobytes on an optional
 * progress dialog. The call blocks on network reads, so it must run off the main thread. A non-200
 * response and any I/O failure are thrown to the caller.
 */
package com.valrania.user.util;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新包（在子线程中调用）
 */
public class DownLoadManager {

    /**
     * 下载文件到缓存目录，同时更新进度条（单位 KB）
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(30000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("download failed: HTTP " + conn.getResponseCode());
        }
        int total = conn.getContentLength();
        // The content length is -1 when the server sends none, and the maximum is then left
        // unchanged; a 5,000,000-byte file gives a maximum of 4882.
        if (pd != null && total > 0) {
            pd.setMax(total / 1024);
        }
        // The dialog's context picks the directory: external cache, then internal cache, then the
        // JVM temp directory when there is no dialog.
        Context context = pd != null ? pd.getContext() : null;
        File dir = null;
        if (context != null) {
            dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        }
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir"));
        }
        // The same name is used on every call, so each download overwrites the previous file.
        File file = new File(dir, "update.apk");
        InputStream in = conn.getInputStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int len;
            int done = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                if (pd != null) {
                    pd.setProgress(done / 1024);
                }
            }
        } finally {
            // The streams and the connection are released even when a read fails; a partial file
            // is left in place.
            out.close();
            in.close();
            conn.disconnect();
        }
        return file;
    }
}
