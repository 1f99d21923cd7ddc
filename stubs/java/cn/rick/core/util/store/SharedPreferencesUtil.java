// Stand-in for the cn.rick app framework's SharedPreferencesUtil(the original is not available); see the class comment.
package cn.rick.core.util.store;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the cn.rick app framework's SharedPreferencesUtil (the original is not available): a thin wrapper around one SharedPreferences file. */
public class SharedPreferencesUtil {

    private final SharedPreferences prefs;

    public SharedPreferencesUtil(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /** Removes every entry whose key contains the given text. */
    public void cleanContain(String part) {
        if (part == null) {
            return;
        }
        List<String> keys = new ArrayList<String>();
        for (String key : prefs.getAll().keySet()) {
            if (key.contains(part)) {
                keys.add(key);
            }
        }
        if (keys.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }
}
