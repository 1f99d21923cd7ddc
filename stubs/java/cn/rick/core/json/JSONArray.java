// Stand-in for the cn.rick app framework's JSONArray(the original is not available); see the class comment.
package cn.rick.core.json;

import java.util.Collection;

/** Stand-in for the cn.rick app framework's JSONArray (the original is not available): an org.json-style array that hands the work to Android's org.json and raises the checked cn.rick JSONException. */
public class JSONArray {

    private final org.json.JSONArray inner;

    public JSONArray(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("JSON text is null");
        }
        try {
            inner = new org.json.JSONArray(json);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    /** An array of the collection's items (beans become objects, see JSONObject(Object)). */
    public JSONArray(Collection<?> items) {
        Object v = JSONObject.toJsonValue(items);
        inner = v instanceof org.json.JSONArray ? (org.json.JSONArray) v : new org.json.JSONArray();
    }

    JSONArray(org.json.JSONArray inner) {
        this.inner = inner;
    }

    org.json.JSONArray unwrap() {
        return inner;
    }

    public int length() {
        return inner.length();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(inner.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /** The item at the index (null when absent or JSON null); objects/arrays come back wrapped. */
    public Object opt(int index) {
        return JSONObject.wrap(inner.opt(index));
    }

    @Override
    public String toString() {
        return inner.toString();
    }
}
