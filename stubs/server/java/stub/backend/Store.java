package stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's database (the original is not available): the in-memory data of the
 * stub server, seeded from the class-path resource /backend-seed.json. Methods are synchronized;
 * handlers run while holding this object's lock.
 */
public class Store {

    /** One registered agent: the login password and the User object as sent to the app. */
    public static class Account {
        public String password;
        /** Keys are the fields of the app's model.User (u_id, u_username, u_openId, pointinfo ...). */
        public final JSONObject user;

        Account(String password, JSONObject user) {
            this.password = password;
            this.user = user;
        }
    }

    /** The cities answered by user.getCity: {key, fullname, name, lat, lng}. */
    final JSONArray cities;
    /** The dictionary shared by all cities (bank_list, home_type, house_region). */
    private final JSONObject dict;
    /** Per city key, the dictionary entries that replace the shared ones. */
    private final JSONObject cityDict;
    /** Accounts by u_id, in registration order. */
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private long lastUid;
    private long lastOpenId;

    private Store(JSONObject seed) throws JSONException {
        cities = seed.getJSONArray("cities");
        dict = seed.getJSONObject("dict");
        cityDict = seed.optJSONObject("cityDict") != null ? seed.getJSONObject("cityDict") : new JSONObject();
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            put(new Account(u.getString("password"), withDefaults(u.getJSONObject("user"))));
        }
    }

    /** Each area's own data (houses, customers, trends, ...), by area name; see the *Methods classes. */
    public final Map<String, Object> areas = new LinkedHashMap<String, Object>();

    /** Reads a JSON seed file (e.g. /seed-house.json) from the class path. */
    public static JSONObject seed(String name) {
        InputStream in = Store.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("backend: " + name + " not on the class path");
        }
        try {
            return new JSONObject(new String(Backend.readAll(in), Backend.UTF8));
        } catch (Exception e) {
            throw new IllegalStateException("backend: cannot read " + name, e);
        }
    }

    /** Reads /backend-seed.json from the class path. */
    public static Store load() {
        InputStream in = Store.class.getResourceAsStream("/backend-seed.json");
        if (in == null) {
            throw new IllegalStateException("backend: /backend-seed.json not on the class path");
        }
        try {
            return new Store(new JSONObject(new String(Backend.readAll(in), Backend.UTF8)));
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot read /backend-seed.json", e);
        } catch (JSONException e) {
            throw new IllegalStateException("backend: bad /backend-seed.json", e);
        }
    }

    public synchronized JSONArray cities() {
        return copy(cities);
    }

    /** The dictionary for a city key: the shared entries with that city's entries over them. */
    public synchronized JSONObject dict(String cityKey) {
        try {
            JSONObject d = new JSONObject(dict.toString());
            JSONObject own = cityKey == null ? null : cityDict.optJSONObject(cityKey);
            if (own != null) {
                Iterator<String> keys = own.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    d.put(k, own.get(k));
                }
            }
            return d;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized Account byId(String uid) {
        return uid == null ? null : accounts.get(uid);
    }

    /** The account whose login name (u_username) is this phone number, or null. */
    public synchronized Account byPhone(String phone) {
        if (phone == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (phone.equals(a.user.optString("u_username"))) {
                return a;
            }
        }
        return null;
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<Account>(accounts.values());
    }

    /**
     * Creates an account for a phone with the given user fields (may be null); u_id and u_openId
     * are allocated, every other User field gets a default.
     */
    public synchronized Account addUser(String phone, String password, JSONObject fields) {
        try {
            JSONObject u = fields == null ? new JSONObject() : new JSONObject(fields.toString());
            u.put("u_id", String.valueOf(lastUid + 1));
            u.put("u_openId", String.valueOf(lastOpenId + 1));
            u.put("u_username", phone);
            if (u.optString("u_phone").length() == 0) {
                u.put("u_phone", phone);
            }
            Account a = new Account(password, withDefaults(u));
            put(a);
            return a;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of the account's User object, to send to the app. */
    public synchronized JSONObject userJson(Account a) {
        try {
            return new JSONObject(a.user.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void put(Account a) {
        String uid = a.user.optString("u_id");
        accounts.put(uid, a);
        lastUid = Math.max(lastUid, parseLong(uid));
        lastOpenId = Math.max(lastOpenId, parseLong(a.user.optString("u_openId")));
    }

    /** Fills every field of model.User that is missing, so the app never meets a null block. */
    private static JSONObject withDefaults(JSONObject u) throws JSONException {
        String[] strings = {"u_id", "u_username", "u_realname", "u_nickname", "u_openId", "u_remarkname",
                "u_avater", "u_gender", "u_money", "u_city", "u_address", "u_idnum", "u_phone", "u_cpname",
                "u_cpavater", "u_cpposition", "u_reccode", "u_shopname"};
        for (String k : strings) {
            if (!u.has(k) || u.isNull(k)) {
                u.put(k, "");
            }
        }
        String[] ints = {"u_topiccount", "u_isfriend", "u_type"};
        for (String k : ints) {
            if (!u.has(k)) {
                u.put(k, 0);
            }
        }
        if (!u.has("u_tag")) {
            u.put("u_tag", new JSONArray());
        }
        if (!u.has("u_workexperience")) {
            u.put("u_workexperience", new JSONArray());
        }
        block(u, "pointinfo", "totalusablepoint", 0, "totaloverpoint", 0);
        block(u, "salaryinfo", "getsalary", 0, "waitsalary", 0);
        block(u, "cashinfo", "totalcash", 0);
        block(u, "creditinfo", "creditgrade", 1, "creditnum", 0, "positive", 0, "neutral", 0, "negative", 0);
        block(u, "qiandao", "staus", 0, "num", 5);
        return u;
    }

    private static void block(JSONObject u, String name, Object... keyValues) throws JSONException {
        JSONObject b = u.optJSONObject(name);
        if (b == null) {
            b = new JSONObject();
            u.put(name, b);
        }
        for (int i = 0; i < keyValues.length; i += 2) {
            String k = (String) keyValues[i];
            if (!b.has(k)) {
                b.put(k, keyValues[i + 1]);
            }
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONArray copy(JSONArray a) {
        try {
            return new JSONArray(a.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
