// Stand-in for the cn.rick app framework's JSONObject(the original is not available); see the class comment.
package cn.rick.core.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Stand-in for the cn.rick app framework's JSONObject (the original is not available): an org.json-style object that hands the work to Android's org.json and raises the checked cn.rick JSONException. */
public class JSONObject {

    private final org.json.JSONObject inner;

    public JSONObject() {
        inner = new org.json.JSONObject();
    }

    public JSONObject(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("JSON text is null");
        }
        try {
            inner = new org.json.JSONObject(json);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Builds an object from a bean: every non-static field of the bean's class and its superclasses
     * becomes a key of the same name (the naming ReflectUtil reads back). A Map gives its entries,
     * a String is parsed as JSON text, a JSONObject is copied.
     */
    public JSONObject(Object bean) {
        if (bean instanceof JSONObject) {
            inner = copyOf(((JSONObject) bean).inner);
        } else if (bean instanceof org.json.JSONObject) {
            inner = copyOf((org.json.JSONObject) bean);
        } else if (bean instanceof String) {
            try {
                inner = new org.json.JSONObject((String) bean);
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException("not a JSON object: " + bean, e);
            }
        } else {
            Object wrapped = toJsonValue(bean);
            inner = wrapped instanceof org.json.JSONObject ? (org.json.JSONObject) wrapped
                    : new org.json.JSONObject();
        }
    }

    JSONObject(org.json.JSONObject inner) {
        this.inner = inner;
    }

    org.json.JSONObject unwrap() {
        return inner;
    }

    public boolean has(String name) {
        return inner.has(name);
    }

    public int getInt(String name) throws JSONException {
        try {
            return inner.getInt(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /** Returns the value as text; objects and arrays come back as their JSON text. */
    public String getString(String name) throws JSONException {
        try {
            return inner.getString(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray getJSONArray(String name) throws JSONException {
        try {
            return new JSONArray(inner.getJSONArray(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject put(String name, long value) throws JSONException {
        try {
            inner.put(name, value);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    /** Puts a value; a null value removes the key (org.json behaviour). */
    public JSONObject put(String name, Object value) throws JSONException {
        try {
            inner.put(name, toJsonValue(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
        return this;
    }

    /**
     * The value under the key, or null when absent or JSON null. Nested objects and arrays come back
     * as cn.rick JSONObject / JSONArray; other values as String, Boolean or a Number.
     */
    public Object opt(String name) {
        return wrap(inner.opt(name));
    }

    /** The keys of this object. */
    public Iterator<String> keys() {
        return inner.keys();
    }

    @Override
    public String toString() {
        return inner.toString();
    }

    static Object wrap(Object value) {
        if (value == null || value == org.json.JSONObject.NULL) {
            return null;
        }
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    private static org.json.JSONObject copyOf(org.json.JSONObject src) {
        try {
            return new org.json.JSONObject(src.toString());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns a Java value (bean, collection, array, wrapper, primitive) into an org.json value. */
    static Object toJsonValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof JSONObject) {
            return ((JSONObject) value).inner;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).unwrap();
        }
        if (value instanceof org.json.JSONObject || value instanceof org.json.JSONArray
                || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Collection) {
            org.json.JSONArray arr = new org.json.JSONArray();
            for (Object item : (Collection<?>) value) {
                Object v = toJsonValue(item);
                arr.put(v == null ? org.json.JSONObject.NULL : v);
            }
            return arr;
        }
        if (value.getClass().isArray()) {
            org.json.JSONArray arr = new org.json.JSONArray();
            int n = java.lang.reflect.Array.getLength(value);
            for (int i = 0; i < n; i++) {
                Object v = toJsonValue(java.lang.reflect.Array.get(value, i));
                arr.put(v == null ? org.json.JSONObject.NULL : v);
            }
            return arr;
        }
        org.json.JSONObject obj = new org.json.JSONObject();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    obj.put(String.valueOf(e.getKey()), toJsonValue(e.getValue()));
                }
                return obj;
            }
            for (Field f : fieldsOf(value.getClass())) {
                f.setAccessible(true);
                obj.put(f.getName(), toJsonValue(f.get(value)));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot convert " + value.getClass().getName(), e);
        }
        return obj;
    }

    private static List<Field> fieldsOf(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                    continue;
                }
                fields.add(f);
            }
        }
        return fields;
    }
}
