// Stand-in for the cache service of the cn.rick app framework(the original is not available); see the class comment.
package cn.rick.core.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import android.content.SharedPreferences;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectUtil;

/**
 * Stand-in for the cache service of the cn.rick app framework (the original is not available):
 * string values and lists of beans kept in the application's SharedPreferences. Entries are stored
 * under "cache:" + key (so a preference clean by part of the key also reaches them); lists are
 * stored as JSON arrays of the beans' fields and read back with ReflectUtil.
 */
public class CacheService {

    private static final String PREFIX = "cache:";

    private final SharedPreferences prefs;

    public CacheService(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The cached text for the key, or null. */
    public String getCache(String key) {
        return prefs.getString(PREFIX + key, null);
    }

    public void addCache(String key, String value) {
        prefs.edit().putString(PREFIX + key, value).commit();
    }

    public void deleteCache(String key) {
        prefs.edit().remove(PREFIX + key).commit();
    }

    /** Removes every entry of this cache (other preferences are kept). */
    public void clearCache() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getKey().startsWith(PREFIX)) {
                editor.remove(e.getKey());
            }
        }
        editor.commit();
    }

    /** Whether the list under the key holds an item with the same field values. */
    public <E> boolean hasListItem(String key, E item) {
        JSONArray stored = readArray(key);
        if (stored == null || item == null) {
            return false;
        }
        String wanted = textOf(item);
        for (int i = 0; i < stored.length(); i++) {
            Object o = stored.opt(i);
            if (o != null && wanted.equals(textOf(o))) {
                return true;
            }
        }
        return false;
    }

    /** Appends the item to the list under the key. */
    public <E> void addListItem(String key, E item) {
        List<Object> items = new ArrayList<Object>();
        JSONArray stored = readArray(key);
        if (stored != null) {
            for (int i = 0; i < stored.length(); i++) {
                items.add(stored.opt(i));
            }
        }
        items.add(item);
        addCache(key, new JSONArray(items).toString());
    }

    /** Replaces the list under the key. */
    public <E> void putList(String key, List<E> list) {
        if (list == null) {
            deleteCache(key);
            return;
        }
        addCache(key, new JSONArray(list).toString());
    }

    /**
     * The list under the key, with items rebuilt as objects of the prototype's class; an empty
     * (mutable) list when nothing is stored.
     */
    @SuppressWarnings("unchecked")
    public <E> List<E> getListWithCast(E prototype, String key) {
        List<E> list = new ArrayList<E>();
        JSONArray stored = readArray(key);
        if (stored == null || prototype == null) {
            return list;
        }
        Class<E> clazz = (Class<E>) prototype.getClass();
        for (int i = 0; i < stored.length(); i++) {
            Object o = stored.opt(i);
            try {
                if (o instanceof JSONObject) {
                    list.add(ReflectUtil.copy(clazz, (JSONObject) o));
                } else if (o != null && prototype instanceof String) {
                    list.add((E) o.toString());
                }
            } catch (Exception e) {
                CorePreferences.ERROR("cache item " + key + "[" + i + "] unreadable", e);
            }
        }
        return list;
    }

    private JSONArray readArray(String key) {
        String text = getCache(key);
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            CorePreferences.ERROR("cache list " + key + " unreadable", e);
            return null;
        }
    }

    private static String textOf(Object item) {
        return new JSONArray(Collections.singletonList(item)).toString();
    }
}
