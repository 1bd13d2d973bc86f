// Stand-in for KJFrame's KJHttp (not served by any registry): real GET requests with
// HttpURLConnection on a background thread; the callback runs on the main thread.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each GET on a shared cached thread pool with 15-second connect and read timeouts, sending
 * only the headers from the params. It reads the body as UTF-8, taking the error stream for
 * statuses of 400 and up. On an IOException the status becomes -1 and the body becomes the
 * exception message. The result is posted to the main looper, where a 2xx status calls onSuccess
 * and any other status calls onFailure.
 */
public class KJHttp {

    private static final String TAG = "KJHttp";
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void get(final String url, final HttpParams params, final HttpCallBack callback) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (params != null) {
                        for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
                            conn.setRequestProperty(h.getKey(), h.getValue());
                        }
                    }
                    code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    body = in == null ? "" : readAll(in);
                } catch (IOException e) {
                    Log.w(TAG, "GET " + url + " failed", e);
                    body = String.valueOf(e.getMessage());
                    code = -1;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                deliver(callback, code, body);
            }
        });
    }

    private static void deliver(final HttpCallBack callback, final int code, final String body) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (code >= 200 && code < 300) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(code, body);
                }
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
