/*
 * File-backed object cache: get hands out one shared instance bound to the cache directory, put
 * writes a value with Java serialization into a file named after the key's hash, and getAsObject
 * reads it back. Errors are logged and swallowed, so callers see a failed entry as null.
 */
package com.valrania.user.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 简单的文件缓存：每个键一个文件，放在应用缓存目录下的 ACache 目录中
 */
public class ACache {
    private static final String TAG = "ACache";
    private static ACache instance;
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // A new instance is made on the first call, or when the context's cache directory differs
        // from the one held, so a later context with another directory replaces the shared one.
        if (instance == null || !instance.cacheDir.equals(dir)) {
            instance = new ACache(dir);
        }
        return instance;
    }

    private File fileOf(String key) {
        // The file name is the key's hashCode as text, so key "a" gives file "97"; negative hashes
        // keep their minus sign.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    /** 保存对象，value 为 null 时删除该键 */
    public void put(String key, Serializable value) {
        File file = fileOf(key);
        if (value == null) {
            file.delete();
            return;
        }
        ObjectOutputStream out = null;
        try {
            // Created again here too, since the cache directory can be cleared after the
            // constructor ran.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(value);
        } catch (Exception e) {
            Log.e(TAG, "put " + key, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** 读取对象，没有或读取失败时返回 null */
    public Object getAsObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The caller must cast the result to the type it stored.
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "getAsObject " + key, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
