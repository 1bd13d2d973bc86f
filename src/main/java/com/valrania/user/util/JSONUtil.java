/*
 * Converts between JSON text and Java objects, parsing with org.json and walking beans by
 * reflection. Reading runs through convert, which dispatches on the target class to scalar
 * coercion, arrays, collections or toBean. toBean fills a new instance key by key through
 * Prop.set, which recurses back into convert. Writing runs through toJson, which recurses over
 * arrays, collections, maps and beans. Both directions share the per-class property table that
 * props builds and caches in PROPS.
 */
package com.valrania.user.util;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JSON 与实体类互转（org.json + 反射）。
 * Properties are found like Jackson does: fields and public getX/isX/setX methods, renamed by
 * {@link JsonProperty}, dropped by {@link JsonIgnore} or {@link JsonIgnoreProperties#value()}.
 * Reading sets through the setter, else straight into the field; unknown keys are ignored, and a
 * value that cannot be converted is logged and skipped. Writing uses getters (or public fields)
 * and writes null values as JSON null.
 */
public class JSONUtil {
    private static final String TAG = "JSONUtil";
    /**
     * Filled lazily without locking: two threads may build the same table at once and the later
     * put wins, which is harmless because both tables are built identically.
     */
    private static final Map<Class<?>, Map<String, Prop>> PROPS = new ConcurrentHashMap<Class<?>, Map<String, Prop>>();

    /** JSON 文本转为 cls 的对象（文本是数组而 cls 是数组类型时得到数组） */
    @SuppressWarnings("unchecked")
    public static <T> T JSONToObj(String json, Class<T> cls) throws Exception {
        // nextValue accepts any top-level value. Because cls also serves as the generic type, a
        // List target has no element type and its items come out as plain maps, lists and scalars.
        return (T) convert(new JSONTokener(json).nextValue(), cls, cls);
    }

    /** JSON 数组文本转为 cls 对象的列表 */
    @SuppressWarnings("unchecked")
    public static <T> List<T> JSONToList(String json, Class<T> cls) throws Exception {
        // Each element is converted to cls, so a JSON null element becomes a null list entry.
        JSONArray array = new JSONArray(json);
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            list.add((T) convert(array.get(i), cls, cls));
        }
        return list;
    }

    /** 对象（实体、列表、数组、Map 或基本值）转为 JSON 文本 */
    public static String objectToJsonString(Object obj) throws Exception {
        Object json = toJson(obj);
        // toJson returns scalars unquoted, so strings are quoted and escaped here (a"b becomes
        // "a\"b"); objects, arrays, booleans and JSONObject.NULL print through toString.
        if (json instanceof String) {
            return JSONObject.quote((String) json);
        } else if (json instanceof Number) {
            return JSONObject.numberToString((Number) json);
        }
        return String.valueOf(json);
    }

    // ---------------------------------------------------------------- JSON -> Java

    private static Object convert(Object v, Class<?> raw, Type type) throws Exception {
        // Both a Java null and JSON null give null, which Prop.set then skips for primitive
        // targets.
        if (v == null || v == JSONObject.NULL) {
            return null;
        }
        if (raw == String.class) {
            // Any JSON value is accepted as a string: 5 gives "5" and a nested object gives its
            // JSON text.
            return v.toString();
        } else if (raw == int.class || raw == Integer.class) {
            // Numeric targets accept numbers, booleans and numeric strings. Narrowing truncates,
            // so "12.7" into an int gives 12, and an empty string gives null.
            Number n = toNumber(v);
            return n == null ? null : Integer.valueOf(n.intValue());
        } else if (raw == long.class || raw == Long.class) {
            Number n = toNumber(v);
            return n == null ? null : Long.valueOf(n.longValue());
        } else if (raw == double.class || raw == Double.class) {
            Number n = toNumber(v);
            return n == null ? null : Double.valueOf(n.doubleValue());
        } else if (raw == float.class || raw == Float.class) {
            Number n = toNumber(v);
            return n == null ? null : Float.valueOf(n.floatValue());
        } else if (raw == short.class || raw == Short.class) {
            Number n = toNumber(v);
            return n == null ? null : Short.valueOf(n.shortValue());
        } else if (raw == byte.class || raw == Byte.class) {
            Number n = toNumber(v);
            return n == null ? null : Byte.valueOf(n.byteValue());
        } else if (raw == boolean.class || raw == Boolean.class) {
            if (v instanceof Boolean) {
                return v;
            } else if (v instanceof Number) {
                // Numbers are true when their int value is non-zero; strings are true only for
                // "true" in any case or "1", so "yes" gives false.
                return ((Number) v).intValue() != 0;
            }
            String s = v.toString().trim();
            return s.isEmpty() ? null : Boolean.valueOf(s.equalsIgnoreCase("true") || s.equals("1"));
        } else if (raw == Object.class) {
            return plain(v);
        } else if (raw.isArray()) {
            JSONArray array = asArray(v);
            Object result = Array.newInstance(raw.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Object item = convert(array.get(i), raw.getComponentType(), raw.getComponentType());
                // Null items keep the array's default (0, false or null), because Array.set cannot
                // store null into a primitive array.
                if (item != null) {
                    Array.set(result, i, item);
                }
            }
            return result;
        } else if (Collection.class.isAssignableFrom(raw)) {
            // The element type comes from the declared generic type, so List<Foo> gives Foo while
            // a raw List gives Object and plain items.
            Type itemType = typeArg(type, 0);
            Collection<Object> result = newCollection(raw);
            JSONArray array = asArray(v);
            for (int i = 0; i < array.length(); i++) {
                result.add(convert(array.get(i), rawClass(itemType), itemType));
            }
            return result;
        }
        // Every other class is treated as a bean, and a JSON string that holds object text is
        // parsed first.
        return toBean(asObject(v), raw);
    }

    private static Object toBean(JSONObject obj, Class<?> cls) throws Exception {
        // A no-argument constructor of any visibility is required; if it is missing, the exception
        // escapes the whole conversion rather than being skipped.
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        Map<String, Prop> props = props(cls);
        Iterator<String> keys = obj.keys();
        // The loop runs over the JSON keys, not the properties, so properties absent from the
        // input keep whatever the constructor set.
        while (keys.hasNext()) {
            String key = keys.next();
            Prop prop = props.get(key);
            // Getter-only properties cannot be written and are skipped like unknown keys.
            if (prop == null || (prop.setter == null && prop.field == null)) {
                continue; // 未知字段忽略
            }
            try {
                prop.set(bean, obj.get(key));
            } catch (Exception e) {
                Log.w(TAG, cls.getSimpleName() + "." + key + " not set: " + e);
            }
        }
        return bean;
    }

    private static Number toNumber(Object v) {
        if (v instanceof Number) {
            return (Number) v;
        } else if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        String s = v.toString().trim();
        // BigDecimal also parses exponent forms such as "1e3"; a non-numeric string throws
        // NumberFormatException.
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    /** JSON 值转为普通的 Map / List / 基本值 */
    private static Object plain(Object v) throws JSONException {
        if (v == JSONObject.NULL) {
            return null;
        } else if (v instanceof JSONObject) {
            // The LinkedHashMap keeps members in the order keys() yields them.
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            JSONObject obj = (JSONObject) v;
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, plain(obj.get(key)));
            }
            return map;
        } else if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<Object>();
            JSONArray array = (JSONArray) v;
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        return v;
    }

    private static JSONArray asArray(Object v) throws JSONException {
        if (v instanceof JSONArray) {
            return (JSONArray) v;
        } else if (v instanceof String && ((String) v).trim().startsWith("[")) {
            // A string whose trimmed text starts with "[" is parsed as array JSON, so
            // double-encoded arrays convert too; asObject below applies the same rule with "{".
            return new JSONArray((String) v);
        }
        throw new JSONException("not a JSON array: " + v);
    }

    private static JSONObject asObject(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            return (JSONObject) v;
        } else if (v instanceof String && ((String) v).trim().startsWith("{")) {
            return new JSONObject((String) v);
        }
        throw new JSONException("not a JSON object: " + v);
    }

    @SuppressWarnings("unchecked")
    private static Collection<Object> newCollection(Class<?> raw) throws Exception {
        // Concrete classes are created through their public no-argument constructor. Interfaces
        // and abstract types get a HashSet for any Set type and an ArrayList otherwise, so List or
        // Collection gives ArrayList.
        if (!raw.isInterface() && !Modifier.isAbstract(raw.getModifiers())) {
            return (Collection<Object>) raw.newInstance();
        }
        return Set.class.isAssignableFrom(raw) ? new HashSet<Object>() : new ArrayList<Object>();
    }

    /**
     * Falls back to Object.class for raw types or an index past the end, which makes items come
     * out plain.
     */
    private static Type typeArg(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        return Object.class;
    }

    private static Class<?> rawClass(Type type) {
        // A wildcard uses its first upper bound (? extends Foo gives Foo); type variables and
        // generic arrays fall back to Object.
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        } else if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    // ---------------------------------------------------------------- Java -> JSON

    private static Object toJson(Object o) throws Exception {
        // Null becomes JSONObject.NULL because putting a Java null into a JSONObject removes the
        // key instead of writing null.
        if (o == null) {
            return JSONObject.NULL;
        } else if (o instanceof String || o instanceof Boolean || o instanceof JSONObject || o instanceof JSONArray) {
            return o;
        } else if (o instanceof Float) {
            // Going through the float's string avoids widening noise, so 0.1f is written as 0.1
            // rather than 0.10000000149011612.
            return Double.valueOf(o.toString());
        } else if (o instanceof Number) {
            return o;
        } else if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        } else if (o.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(o); i++) {
                array.put(toJson(Array.get(o, i)));
            }
            return array;
        } else if (o instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) o) {
                array.put(toJson(item));
            }
            return array;
        } else if (o instanceof Map) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                obj.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return obj;
        }
        // Beans write every property in table order. A getter is preferred and a public field is
        // used otherwise; a private field without a getter is not written.
        JSONObject obj = new JSONObject();
        for (Prop prop : props(o.getClass()).values()) {
            if (prop.getter != null) {
                obj.put(prop.name, toJson(prop.getter.invoke(o)));
            } else if (prop.field != null && Modifier.isPublic(prop.field.getModifiers())) {
                obj.put(prop.name, toJson(prop.field.get(o)));
            }
        }
        return obj;
    }

    // ---------------------------------------------------------------- bean properties

    private static class Prop {
        /**
         * One JSON property and the members behind it, any of which may be null; toBean calls set
         * only when a setter or a field is present.
         */
        String name;
        Field field;
        Method getter;
        Method setter;
        boolean ignored;

        void set(Object bean, Object jsonValue) throws Exception {
            // The setter's parameter type wins over the field's type, and its generic form carries
            // collection element types into convert.
            Class<?> raw = setter != null ? setter.getParameterTypes()[0] : field.getType();
            Type type = setter != null ? setter.getGenericParameterTypes()[0] : field.getGenericType();
            Object value = convert(jsonValue, raw, type);
            // For example, an empty string or JSON null for an int property leaves 0 or the
            // constructor's value in place.
            if (value == null && raw.isPrimitive()) {
                return; // null 不写入基本类型，保留默认值
            }
            if (setter != null) {
                setter.invoke(bean, value);
            } else {
                field.set(bean, value);
            }
        }
    }

    /** 属性表，键为 JSON 名，按字段声明顺序（父类在前） */
    private static Map<String, Prop> props(Class<?> cls) {
        // On a cache miss the table is built in three steps: fields, then public accessor methods,
        // then filtering by name.
        Map<String, Prop> cached = PROPS.get(cls);
        if (cached != null) {
            return cached;
        }
        Set<String> ignored = new HashSet<String>();
        List<Class<?>> chain = new ArrayList<Class<?>>();
        // Walks from cls up to, but not including, Object, inserting each class at the front so
        // that superclass fields come first; the JsonIgnoreProperties names of every class in the
        // chain are merged.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
            JsonIgnoreProperties jip = c.getAnnotation(JsonIgnoreProperties.class);
            if (jip != null) {
                ignored.addAll(Arrays.asList(jip.value()));
            }
        }
        Map<String, Prop> byJavaName = new LinkedHashMap<String, Prop>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Synthetic fields, such as an inner class's outer-instance reference, are skipped
                // along with static and transient fields.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                Prop prop = new Prop();
                prop.name = jsonName(f, f.getName());
                prop.field = f;
                prop.ignored = isIgnored(f);
                // Entries are keyed by Java name, so a subclass field that shares a superclass
                // field's name replaces its entry but keeps the superclass's position.
                byJavaName.put(f.getName(), prop);
            }
        }
        // getMethods yields only public methods, inherited ones included, in no fixed order;
        // methods declared on Object are skipped so that getClass never becomes a property.
        for (Method method : cls.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.isBridge() || method.isSynthetic()
                    || method.getDeclaringClass() == Object.class) {
                continue;
            }
            String n = method.getName();
            int argc = method.getParameterTypes().length;
            // isX counts as a getter only when it returns primitive boolean, so an isX returning
            // Boolean is ignored; the return type of a setter is not checked.
            boolean isGetter = argc == 0 && n.startsWith("is") && n.length() > 2 && method.getReturnType() == boolean.class;
            boolean getter = isGetter || (argc == 0 && n.startsWith("get") && n.length() > 3 && method.getReturnType() != void.class);
            boolean setter = argc == 1 && n.startsWith("set") && n.length() > 3;
            if (!getter && !setter) {
                continue;
            }
            String base = n.substring(isGetter ? 2 : 3);
            // A method attaches to a field whose name equals the base ignoring case, and an isX
            // getter may also attach to a field named isX: isActive() matches a field called
            // active or isActive.
            Prop prop = findByField(byJavaName, base, isGetter);
            if (prop == null) {
                // Method-only properties live under a "#" key, so they can never collide with a
                // Java field name.
                prop = byJavaName.get("#" + decapitalize(base));
            }
            if (prop == null) {
                prop = new Prop();
                prop.name = decapitalize(base);
                byJavaName.put("#" + prop.name, prop);
            }
            // A JsonProperty on the method replaces the name, even one taken from the field's
            // annotation; JsonIgnore on either the field or the method ignores the property.
            prop.name = jsonName(method, prop.name);
            prop.ignored |= isIgnored(method);
            // The first getter seen is kept. A later setter overload whose parameter type equals
            // the field type replaces an earlier one, so setAge(int) wins over setAge(String) for
            // an int field.
            if (getter && prop.getter == null) {
                prop.getter = method;
            } else if (setter && (prop.setter == null || (prop.field != null
                    && method.getParameterTypes()[0] == prop.field.getType()))) {
                prop.setter = method;
            }
        }
        Map<String, Prop> result = new LinkedHashMap<String, Prop>();
        for (Prop prop : byJavaName.values()) {
            // Ignored properties, names listed in JsonIgnoreProperties and later duplicates of a
            // JSON name are dropped, so the first property in order keeps the name.
            if (!prop.ignored && !ignored.contains(prop.name) && !result.containsKey(prop.name)) {
                result.put(prop.name, prop);
            }
        }
        PROPS.put(cls, result);
        return result;
    }

    private static Prop findByField(Map<String, Prop> byJavaName, String base, boolean isGetter) {
        for (Map.Entry<String, Prop> e : byJavaName.entrySet()) {
            String fieldName = e.getKey();
            // The scan runs in table order, so when several fields match ignoring case, the
            // earliest one (superclass first) is chosen.
            if (fieldName.equalsIgnoreCase(base) || (isGetter && fieldName.equalsIgnoreCase("is" + base))) {
                return e.getValue();
            }
        }
        return null;
    }

    /** Jackson 的命名：开头连续的大写字母都改为小写，如 Name -> name，URL -> url */
    private static String decapitalize(String base) {
        StringBuilder sb = new StringBuilder(base);
        // Every leading upper-case letter is lowered, so URLPath gives urlpath.
        for (int i = 0; i < sb.length() && Character.isUpperCase(sb.charAt(i)); i++) {
            sb.setCharAt(i, Character.toLowerCase(sb.charAt(i)));
        }
        return sb.toString();
    }

    private static String jsonName(AnnotatedElement element, String defaultName) {
        JsonProperty jp = element.getAnnotation(JsonProperty.class);
        // An empty JsonProperty value keeps the default name.
        return (jp != null && jp.value() != null && !jp.value().isEmpty()) ? jp.value() : defaultName;
    }

    private static boolean isIgnored(AnnotatedElement element) {
        JsonIgnore ji = element.getAnnotation(JsonIgnore.class);
        return ji != null && ji.value();
    }
}
