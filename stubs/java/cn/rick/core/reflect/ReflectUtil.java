// Stand-in for the cn.rick app framework's ReflectUtil(the original is not available); see the class comment.
package cn.rick.core.reflect;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;

import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;

/**
 * Stand-in for the cn.rick app framework's ReflectUtil (the original is not available): copies JSON
 * into beans by name (JSON key == field name, or a "set" + capitalised key setter), converting
 * text/numbers, nested beans and generic lists.
 */
public class ReflectUtil {

    private ReflectUtil() {
    }

    /** Creates an instance of clazz with its no-arg constructor and fills it from json. */
    public static <T> T copy(Class<T> clazz, JSONObject json) throws ReflectException {
        if (clazz == null) {
            throw new ReflectException("no target class");
        }
        if (json == null) {
            throw new ReflectException("no JSON for " + clazz.getName());
        }
        T bean = newInstance(clazz);
        fill(bean, json);
        return bean;
    }

    /**
     * Fills an existing bean from json: keys without a matching field or setter are ignored, and
     * fields whose key is absent keep their value.
     */
    public static void fill(Object bean, JSONObject json) throws ReflectException {
        if (bean == null || json == null) {
            throw new ReflectException("nothing to fill");
        }
        Class<?> clazz = bean.getClass();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            Field field = findField(clazz, key);
            try {
                if (field != null) {
                    Object converted = convert(value, field.getType(), field.getGenericType(), key);
                    if (converted == null && field.getType().isPrimitive()) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(bean, converted);
                    continue;
                }
                Method setter = findSetter(clazz, key);
                if (setter != null) {
                    Object converted = convert(value, setter.getParameterTypes()[0],
                            setter.getGenericParameterTypes()[0], key);
                    if (converted == null && setter.getParameterTypes()[0].isPrimitive()) {
                        continue;
                    }
                    setter.setAccessible(true);
                    setter.invoke(bean, converted);
                }
            } catch (ReflectException e) {
                throw e;
            } catch (Exception e) {
                throw new ReflectException("cannot set '" + key + "' of " + clazz.getName(), e);
            }
        }
    }

    private static <T> T newInstance(Class<T> clazz) throws ReflectException {
        try {
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new ReflectException("cannot instantiate " + clazz.getName(), e);
        }
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isFinal(m)) {
                    return null;
                }
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Method findSetter(Class<?> clazz, String key) {
        if (key.length() == 0) {
            return null;
        }
        String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == 1
                        && !Modifier.isStatic(m.getModifiers())) {
                    return m;
                }
            }
        }
        return null;
    }

    /** Converts a JSON value (String, Number, Boolean, JSONObject, JSONArray or null) to the target type. */
    private static Object convert(Object value, Class<?> type, Type generic, String key)
            throws ReflectException {
        if (value == null) {
            return null;
        }
        if (type == String.class || type == CharSequence.class) {
            return value.toString();
        }
        if (type == Object.class) {
            return value;
        }
        if (type == JSONObject.class) {
            if (value instanceof JSONObject) {
                return value;
            }
            try {
                return new JSONObject(value.toString());
            } catch (JSONException e) {
                throw new ReflectException("'" + key + "' is not a JSON object", e);
            }
        }
        if (type == JSONArray.class) {
            if (value instanceof JSONArray) {
                return value;
            }
            try {
                return new JSONArray(value.toString());
            } catch (JSONException e) {
                throw new ReflectException("'" + key + "' is not a JSON array", e);
            }
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class
                || type == Character.class) {
            return convertSimple(value, type, key);
        }
        if (type.isEnum()) {
            for (Object c : type.getEnumConstants()) {
                if (((Enum<?>) c).name().equals(value.toString())) {
                    return c;
                }
            }
            return null;
        }
        if (Collection.class.isAssignableFrom(type) || type.isArray()) {
            JSONArray array = asArray(value, key);
            if (array == null) {
                return null;
            }
            Class<?> itemClass;
            Type itemType;
            if (type.isArray()) {
                itemClass = type.getComponentType();
                itemType = itemClass;
            } else {
                itemType = typeArgument(generic, 0);
                itemClass = rawClass(itemType);
            }
            List<Object> items = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                items.add(convert(array.opt(i), itemClass, itemType, key + "[" + i + "]"));
            }
            if (type.isArray()) {
                Object arr = Array.newInstance(itemClass, items.size());
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.get(i);
                    if (item != null || !itemClass.isPrimitive()) {
                        Array.set(arr, i, item);
                    }
                }
                return arr;
            }
            Collection<Object> coll = newCollection(type);
            coll.addAll(items);
            return coll;
        }
        if (Map.class.isAssignableFrom(type)) {
            JSONObject obj = asObject(value, key);
            if (obj == null) {
                return null;
            }
            Type valueType = typeArgument(generic, 1);
            Class<?> valueClass = rawClass(valueType);
            Map<String, Object> map = type.isInterface() || Modifier.isAbstract(type.getModifiers())
                    ? new LinkedHashMap<String, Object>() : newMap(type);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, convert(obj.opt(k), valueClass, valueType, key + "." + k));
            }
            return map;
        }
        // a nested bean
        JSONObject obj = asObject(value, key);
        if (obj == null) {
            return null;
        }
        return copy(type, obj);
    }

    private static JSONArray asArray(Object value, String key) throws ReflectException {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        String text = value.toString().trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            throw new ReflectException("'" + key + "' is not a JSON array", e);
        }
    }

    private static JSONObject asObject(Object value, String key) throws ReflectException {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        String text = value.toString().trim();
        if (text.length() == 0) {
            return null;
        }
        if (value instanceof JSONArray && ((JSONArray) value).length() == 0) {
            return null; // an empty array sent in place of an empty object
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new ReflectException("'" + key + "' is not a JSON object", e);
        }
    }

    private static Object convertSimple(Object value, Class<?> type, String key)
            throws ReflectException {
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                return ((Number) value).doubleValue() != 0;
            }
            String s = value.toString().trim();
            if (s.length() == 0) {
                return null;
            }
            return "true".equalsIgnoreCase(s) || (isNumber(s) && Double.parseDouble(s) != 0);
        }
        if (type == char.class || type == Character.class) {
            String s = value.toString();
            return s.length() == 0 ? null : s.charAt(0);
        }
        Number n;
        if (value instanceof Number) {
            n = (Number) value;
        } else if (value instanceof Boolean) {
            n = ((Boolean) value) ? 1 : 0;
        } else {
            String s = value.toString().trim();
            if (s.length() == 0 || "null".equals(s)) {
                return null;
            }
            try {
                if (type == long.class || type == Long.class || type == int.class
                        || type == Integer.class || type == short.class || type == Short.class
                        || type == byte.class || type == Byte.class) {
                    try {
                        n = Long.valueOf(s);
                    } catch (NumberFormatException e) {
                        n = Double.valueOf(s);
                    }
                } else {
                    n = Double.valueOf(s);
                }
            } catch (NumberFormatException e) {
                throw new ReflectException("'" + key + "' is not a number: " + s, e);
            }
        }
        if (type == int.class || type == Integer.class) {
            return n.intValue();
        }
        if (type == long.class || type == Long.class) {
            return n.longValue();
        }
        if (type == double.class || type == Double.class) {
            return n.doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return n.floatValue();
        }
        if (type == short.class || type == Short.class) {
            return n.shortValue();
        }
        if (type == byte.class || type == Byte.class) {
            return n.byteValue();
        }
        return n;
    }

    private static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Type typeArgument(Type generic, int index) {
        if (generic instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
            if (args.length > index) {
                return args[index];
            }
        }
        return Object.class;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            return upper.length > 0 ? rawClass(upper[0]) : Object.class;
        }
        return Object.class;
    }

    @SuppressWarnings("unchecked")
    private static Collection<Object> newCollection(Class<?> type) throws ReflectException {
        if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
            if (Set.class.isAssignableFrom(type)) {
                return new HashSet<Object>();
            }
            if (type.isAssignableFrom(ArrayList.class)) {
                return new ArrayList<Object>();
            }
            return new LinkedList<Object>();
        }
        return (Collection<Object>) newInstance(type);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> newMap(Class<?> type) throws ReflectException {
        if (type.isAssignableFrom(HashMap.class)) {
            return new HashMap<String, Object>();
        }
        return (Map<String, Object>) newInstance(type);
    }
}
