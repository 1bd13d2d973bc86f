// Stand-in for uCrop (not served by any registry): no crop screen. start() centre-crops the source
// picture to the asked aspect ratio on a background thread, writes it to the destination, then
// calls the activity's onActivityResult(REQUEST_CROP, RESULT_OK | RESULT_ERROR, data).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    private static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    private static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    private static final String TAG = "UCrop";
    private static final int MAX_DECODE_SIZE = 2048;

    private final Uri source;
    private final Uri destination;
    private float aspectX;
    private float aspectY;
    private Options options = new Options();

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        aspectX = x;
        aspectY = y;
        return this;
    }

    public UCrop withOptions(Options options) {
        this.options = options;
        return this;
    }

    public void start(final Activity activity) {
        final ContentResolver resolver = activity.getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                int resultCode;
                try {
                    crop(resolver);
                    data.putExtra(EXTRA_OUTPUT_URI, destination);
                    resultCode = Activity.RESULT_OK;
                } catch (Exception e) {
                    Log.e(TAG, "crop failed", e);
                    data.putExtra(EXTRA_ERROR, e);
                    resultCode = RESULT_ERROR;
                }
                // The result is handed to the activity's onActivityResult by reflection, so only
                // that activity sees it, whereas uCrop's crop screen returns through
                // startActivityForResult.
                deliver(activity, resultCode, data);
            }
        }).start();
    }

    private void crop(ContentResolver resolver) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(resolver, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= MAX_DECODE_SIZE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(resolver, opts);
        if (bitmap == null) {
            throw new IOException("无法读取图片：" + source);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int degrees = rotation();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        int cw = w;
        int ch = h;
        // Without an aspect ratio the whole picture is kept and only turned upright, whereas uCrop
        // lets the user choose the frame.
        if (aspectX > 0 && aspectY > 0) {
            // the ratio applies to the upright picture
            float ratio = degrees % 180 != 0 ? aspectY / aspectX : aspectX / aspectY;
            if ((float) w / h > ratio) {
                cw = Math.max(1, Math.round(h * ratio));
            } else {
                ch = Math.max(1, Math.round(w / ratio));
            }
        }
        Bitmap out = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch, matrix, true);
        OutputStream os = "file".equals(destination.getScheme())
                ? new FileOutputStream(destination.getPath()) : resolver.openOutputStream(destination);
        if (os == null) {
            throw new IOException("无法写入：" + destination);
        }
        try {
            out.compress(options.format, options.quality, os);
        } finally {
            os.close();
        }
    }

    private Bitmap decode(ContentResolver resolver, BitmapFactory.Options opts) throws IOException {
        InputStream in = "file".equals(source.getScheme())
                ? new FileInputStream(source.getPath()) : resolver.openInputStream(source);
        if (in == null) {
            throw new IOException("无法读取图片：" + source);
        }
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    /** Degrees the camera's EXIF tag asks to turn a file picture; 0 otherwise. */
    private int rotation() {
        // Pictures from content URIs are never turned here, whereas uCrop reads the orientation
        // from any source.
        if (!"file".equals(source.getScheme())) {
            return 0;
        }
        try {
            int o = new ExifInterface(source.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    private static void deliver(final Activity activity, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CROP, resultCode, data);
                } catch (Exception e) {
                    Log.e(TAG, "cannot deliver the crop result", e);
                }
            }
        });
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent intent) {
        return (Throwable) intent.getSerializableExtra(EXTRA_ERROR);
    }

    /**
     * Only the output format and quality are kept; uCrop's settings for its crop screen have no
     * counterpart here.
     */
    public static class Options {

        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 90;

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            this.format = format;
        }

        public void setCompressionQuality(int quality) {
            this.quality = quality;
        }
    }
}
