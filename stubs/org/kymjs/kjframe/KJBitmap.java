// Stand-in for KJFrame's KJBitmap (not served by any registry): loads a picture from a URL on a
// background thread and shows it in the view (an ImageView's image, otherwise the background).
package org.kymjs.kjframe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import org.kymjs.kjframe.bitmap.BitmapCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KJBitmap {

    private static final String TAG = "KJBitmap";
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L << 20)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /** The last URL asked for each view, so a late answer for an older URL is dropped. */
    private static final Map<View, String> WANTED = new WeakHashMap<View, String>();

    public void displayWithErrorBitmap(View view, String url, int errorResId) {
        load(view, url, errorResId, null);
    }

    public void display(View view, String url, BitmapCallBack callBack) {
        load(view, url, 0, callBack);
    }

    private void load(final View view, final String url, final int errorResId, final BitmapCallBack callBack) {
        WANTED.put(view, url);
        Bitmap cached = url == null ? null : CACHE.get(url);
        if (cached != null) {
            finish(view, url, cached, errorResId, callBack, null);
            return;
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = fetch(url);
                    CACHE.put(url, bitmap);
                } catch (Exception e) {
                    Log.w(TAG, "load " + url + " failed: " + e);
                    error = e;
                }
                final Bitmap b = bitmap;
                final Exception err = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(view, url, b, errorResId, callBack, err);
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String url) throws IOException {
        if (url == null || url.length() == 0) {
            throw new IOException("no url");
        }
        URLConnection conn = new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() >= 300) {
            throw new IOException("HTTP " + ((HttpURLConnection) conn).getResponseCode());
        }
        InputStream in = conn.getInputStream();
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not a picture");
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    private static void finish(View view, String url, Bitmap bitmap, int errorResId,
                               BitmapCallBack callBack, Exception error) {
        String wanted = WANTED.get(view);
        if (wanted == null ? url != null : !wanted.equals(url)) {
            return;
        }
        WANTED.remove(view);
        if (bitmap != null) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else {
                view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
            }
        } else if (errorResId != 0) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(errorResId);
            } else {
                view.setBackgroundResource(errorResId);
            }
        }
        if (callBack != null) {
            if (bitmap != null) {
                callBack.onSuccess(bitmap);
            } else {
                callBack.onFailure(error);
            }
            callBack.onFinish();
        }
    }
}
