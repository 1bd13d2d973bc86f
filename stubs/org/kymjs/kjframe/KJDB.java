// Stand-in for KJFrame's KJDB (not served by any registry): stores plain objects in SQLite, one
// table per class, one column per simple field (found by reflection), key column "id".
package org.kymjs.kjframe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KJDB {

    private static final String TAG = "KJDB";
    private static final String DB_NAME = "KJLibrary.db";
    private static final Map<String, KJDB> DBS = new HashMap<String, KJDB>();

    private final SQLiteDatabase db;
    private final boolean debug;
    private final Set<Class<?>> checked = new HashSet<Class<?>>();

    private KJDB(SQLiteDatabase db, boolean debug) {
        this.db = db;
        this.debug = debug;
    }

    public static synchronized KJDB create(Context context, boolean isDebug) {
        String path = context.getDatabasePath(DB_NAME).getAbsolutePath();
        KJDB kjdb = DBS.get(path);
        if (kjdb == null || !kjdb.db.isOpen()) {
            kjdb = new KJDB(context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null), isDebug);
            DBS.put(path, kjdb);
        }
        return kjdb;
    }

    /** Inserts the object as a new row; an int/long field "id" receives the new row id. */
    public synchronized void save(Object entity) {
        Class<?> cls = entity.getClass();
        checkTable(cls);
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(cls)) {
                put(values, f.getName(), f.get(entity));
            }
            long rowId = db.insert(table(cls), null, values);
            Field idField = idField(cls);
            if (rowId != -1 && idField != null) {
                Class<?> t = idField.getType();
                idField.set(entity, t == long.class || t == Long.class ? (Object) rowId : (Object) (int) rowId);
            }
            if (debug) {
                Log.d(TAG, "save " + table(cls) + " id=" + rowId);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public <T> List<T> findAll(Class<T> cls) {
        return query(cls, null, null);
    }

    public <T> List<T> findAll(Class<T> cls, String orderBy) {
        return query(cls, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> cls, String where) {
        return query(cls, where, null);
    }

    public synchronized void deleteByWhere(Class<?> cls, String where) {
        checkTable(cls);
        int n = db.delete(table(cls), where, null);
        if (debug) {
            Log.d(TAG, "delete " + table(cls) + " where " + where + ": " + n);
        }
    }

    private synchronized <T> List<T> query(Class<T> cls, String where, String orderBy) {
        checkTable(cls);
        List<T> list = new ArrayList<T>();
        Cursor c = db.query(table(cls), null, where, null, null, null, orderBy);
        try {
            Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            Field idField = idField(cls);
            while (c.moveToNext()) {
                T item = ctor.newInstance();
                for (Field f : columns(cls)) {
                    read(c, f, item);
                }
                if (idField != null) {
                    read(c, idField, item);
                }
                list.add(item);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        if (debug) {
            Log.d(TAG, "find " + table(cls) + " where " + where + " order " + orderBy + ": " + list.size());
        }
        return list;
    }

    private void checkTable(Class<?> cls) {
        if (checked.contains(cls)) {
            return;
        }
        String table = table(cls);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> have = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                have.add(c.getString(c.getColumnIndex("name")).toLowerCase());
            }
        } finally {
            c.close();
        }
        for (Field f : columns(cls)) {
            if (!have.contains(f.getName().toLowerCase())) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
            }
        }
        checked.add(cls);
    }

    private static String table(Class<?> cls) {
        return cls.getName().replace('.', '_').replace('$', '_');
    }

    private static Field idField(Class<?> cls) {
        for (Class<?> k = cls; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                Class<?> t = f.getType();
                if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())
                        && (t == int.class || t == Integer.class || t == long.class || t == Long.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** The stored fields: not static, not transient, of a simple type, other than "id". */
    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> k = cls; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only the Java transient keyword excludes a field here; KJDB's own table, id,
                // property and transient annotations are not read.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.getName().equalsIgnoreCase("id") || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return null;
    }

    private static void put(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof Boolean) {
            values.put(key, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Double || v instanceof Float) {
            values.put(key, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            values.put(key, ((Number) v).longValue());
        } else {
            values.put(key, v.toString());
        }
    }

    private static void read(Cursor c, Field f, Object item) throws IllegalAccessException {
        int i = c.getColumnIndex(f.getName());
        if (i < 0 || c.isNull(i)) {
            return;
        }
        Class<?> t = f.getType();
        Object v;
        if (t == String.class) {
            v = c.getString(i);
        } else if (t == int.class || t == Integer.class) {
            v = c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            v = c.getLong(i);
        } else if (t == short.class || t == Short.class) {
            v = c.getShort(i);
        } else if (t == byte.class || t == Byte.class) {
            v = (byte) c.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            v = c.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            v = c.getFloat(i);
        } else {
            v = c.getDouble(i);
        }
        f.set(item, v);
    }
}
