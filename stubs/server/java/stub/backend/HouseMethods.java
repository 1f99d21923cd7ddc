/*
 * Loads /seed-house.json once in register() into a Data object, expanding each seed project's
 * photo path lists and compact building specs into full room tables, and stores that object in the
 * store's areas under "house". Each handler then reads that shared, synchronized-on-write Data:
 * list and search handlers filter the raw projects by city and request parameters, and build rows
 * through summary(). Detail and ad handlers hand out copies whose "/img/" paths are rewritten to
 * this server's port and served by images(). Favourites live only in memory, in per-user
 * insertion-ordered sets.
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import stub.backend.Backend.Reply;
import stub.backend.Backend.Req;

/**
 * Stand-in for the backend's index.*, common.getAdList and house.* methods (the original is not
 * available): projects (houses) with their photos, house types and sales-control tables, the
 * house-search dictionary, ads, notices, score-mall products, the agent's counters and favourites.
 * Data from /seed-house.json, kept in store().areas under "house" (a HouseMethods.Data).
 */
public class HouseMethods {

    /** Fields of a project used only for searching; not part of the app's House. */
    private static final String[] PRIVATE_KEYS = {"city", "region", "kind", "tags", "lines", "coop"};

    /** The house area's data; other areas look projects up with project(id). */
    public static class Data {
        private final Backend backend;
        private final JSONObject dict;
        private final Map<String, JSONObject> projects = new LinkedHashMap<String, JSONObject>();
        private final JSONArray ads;
        private final JSONArray notices;
        private final JSONArray products;
        private final Map<String, Set<String>> subscribe = new HashMap<String, Set<String>>();

        Data(Backend backend, JSONObject seed) throws JSONException {
            this.backend = backend;
            dict = seed.getJSONObject("dict");
            ads = seed.getJSONArray("ads");
            notices = seed.getJSONArray("notices");
            products = seed.getJSONArray("products");
            JSONArray list = seed.getJSONArray("projects");
            for (int i = 0; i < list.length(); i++) {
                put(list.getJSONObject(i));
            }
            JSONObject subs = seed.getJSONObject("subscribe");
            Iterator<String> uids = subs.keys();
            while (uids.hasNext()) {
                String uid = uids.next();
                JSONArray pids = subs.getJSONArray(uid);
                for (int i = 0; i < pids.length(); i++) {
                    favs(uid).add(pids.getString(i));
                }
            }
        }

        /** The project as the app's House reads it (photo addresses absolute), or null. */
        public synchronized JSONObject project(String id) {
            JSONObject p = id == null ? null : projects.get(id);
            if (p == null) {
                return null;
            }
            JSONObject copy = (JSONObject) absolute(copy(p));
            for (String k : PRIVATE_KEYS) {
                copy.remove(k);
            }
            return copy;
        }

        /** The city's projects, as project(id) gives them, in seed order. */
        public synchronized List<JSONObject> projects(String city) {
            List<JSONObject> all = new ArrayList<JSONObject>();
            for (JSONObject p : projects.values()) {
                if (p.optString("city").equals(city)) {
                    all.add(project(p.optString("pid")));
                }
            }
            return all;
        }

        /**
         * Adds or replaces a project given in the seed's form: photo groups as lists of paths, and
         * buildings as {buildingnumber, units, floors, rooms, hometype, roomarea, price, sold,
         * booked}, expanded to the app's building -> unit -> floor -> rooms.
         */
        public synchronized void put(JSONObject seedProject) throws JSONException {
            JSONObject p = copy(seedProject);
            String[] groups = {"photoimpression", "photoreality", "photoHomeSimple", "photosupport",
                    "phototemplate", "phototraffic"};
            for (String g : groups) {
                JSONArray paths = p.optJSONArray(g);
                JSONArray photos = new JSONArray();
                for (int i = 0; paths != null && i < paths.length(); i++) {
                    photos.put(new JSONObject().put("path", paths.getString(i)));
                }
                p.put(g, photos);
            }
            if (!p.has("photohome")) {
                p.put("photohome", new JSONArray());
            }
            JSONArray buildings = new JSONArray();
            JSONArray specs = p.optJSONArray("building");
            for (int i = 0; specs != null && i < specs.length(); i++) {
                buildings.put(building(specs.getJSONObject(i)));
            }
            p.put("building", buildings);
            projects.put(p.getString("pid"), p);
        }

        private static JSONObject building(JSONObject spec) throws JSONException {
            JSONArray units = new JSONArray();
            JSONArray unitNames = spec.getJSONArray("units");
            Set<String> sold = strings(spec.optJSONArray("sold"));
            Set<String> booked = strings(spec.optJSONArray("booked"));
            int area = spec.getInt("roomarea");
            int price = spec.getInt("price");
            for (int u = 0; u < unitNames.length(); u++) {
                String unit = unitNames.getString(u);
                JSONArray floors = new JSONArray();
                // top floor first, as a sales-control table reads
                for (int f = spec.getInt("floors"); f >= 1; f--) {
                    JSONArray rooms = new JSONArray();
                    for (int r = 1; r <= spec.getInt("rooms"); r++) {
                        String name = String.valueOf(f * 100 + r);
                        String status = sold.contains(unit + name) ? "已售"
                                : booked.contains(unit + name) ? "已定" : "待售";
                        rooms.put(new JSONObject().put("roonname", name).put("homestatus", status)
                                .put("hometype", spec.getString("hometype")).put("area", area + "㎡")
                                .put("price", price + "元/㎡")
                                .put("totalprice", Math.round(area * (double) price / 10000) + "万"));
                    }
                    floors.put(new JSONObject().put("floor", f + "层").put("rooms", rooms));
                }
                units.put(new JSONObject().put("unit", unit).put("floor", floors));
            }
            return new JSONObject().put("buildingnumber", spec.getString("buildingnumber")).put("unit", units);
        }

        private Set<String> favs(String uid) {
            Set<String> s = subscribe.get(uid);
            if (s == null) {
                s = new LinkedHashSet<String>();
                subscribe.put(uid, s);
            }
            return s;
        }

        /** A copy where every "/img/..." path is an address on this backend (see images()). */
        private Object absolute(Object v) {
            try {
                if (v instanceof JSONObject) {
                    JSONObject o = (JSONObject) v;
                    Iterator<String> keys = o.keys();
                    List<String> names = new ArrayList<String>();
                    while (keys.hasNext()) {
                        names.add(keys.next());
                    }
                    for (String k : names) {
                        o.put(k, absolute(o.get(k)));
                    }
                } else if (v instanceof JSONArray) {
                    JSONArray a = (JSONArray) v;
                    for (int i = 0; i < a.length(); i++) {
                        a.put(i, absolute(a.get(i)));
                    }
                } else if (v instanceof String && ((String) v).startsWith("/img/")) {
                    return "http://127.0.0.1:" + backend.port() + v;
                }
                return v;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void register(final Backend b) {
        final Data data;
        try {
            data = new Data(b, Store.seed("/seed-house.json"));
        } catch (JSONException e) {
            throw new IllegalStateException("backend: bad /seed-house.json", e);
        }
        b.store().areas.put("house", data);

        // Notices: [{id, title, url}] of all cities and of the caller's city.
        b.on("index.getNoticeList", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                JSONArray out = new JSONArray();
                for (JSONObject n : ofCity(data.notices, req.str("city"))) {
                    out.put(new JSONObject().put("id", n.getLong("id")).put("title", n.getString("title"))
                            .put("url", n.getString("url")));
                }
                return Reply.ok("获取成功", out);
            }
        });

        // One notice by `tid`: {id, title, addtime, content}.
        b.on("index.getNoticeDetail", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                for (int i = 0; i < data.notices.length(); i++) {
                    JSONObject n = data.notices.getJSONObject(i);
                    if (String.valueOf(n.getLong("id")).equals(req.str("tid"))) {
                        JSONObject o = copy(n);
                        o.remove("city");
                        return Reply.ok("获取成功", o);
                    }
                }
                return Reply.fail("该公告不存在");
            }
        });

        // Banner ads of the caller's city: [{pic, ad_type, ad_url, related}].
        b.on("common.getAdList", new Backend.Handler() {
            public Reply handle(Req req) {
                JSONArray out = new JSONArray();
                for (JSONObject ad : ofCity(data.ads, req.str("city"))) {
                    JSONObject o = copy(ad);
                    o.remove("city");
                    out.put(data.absolute(o));
                }
                return Reply.ok("获取成功", out);
            }
        });

        // The pictures of the city's cooperating projects: [{path}].
        b.on("index.getProjectIcon", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                JSONArray out = new JSONArray();
                for (JSONObject p : data.projects.values()) {
                    if (p.optBoolean("coop") && p.optString("city").equals(req.str("city"))) {
                        out.put(data.absolute(new JSONObject().put("path", p.getString("pic"))));
                    }
                }
                return Reply.ok("获取成功", out);
            }
        });

        // Score-mall products: [{path, url}].
        b.on("index.getProductsList", new Backend.Handler() {
            public Reply handle(Req req) {
                return Reply.ok("获取成功", data.absolute(copy(data.products)));
            }
        });

        // The caller's report / visit / deal counters and those of the agent with the most deals
        // (then visits, then reports): {top1, you}.
        b.on("index.businessData", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录");
                }
                CustomerMethods.Data customers = CustomerMethods.data(req);
                int[] best = {0, 0, 0};
                for (Store.Account other : req.store.accounts()) {
                    int[] n = customers.progress(other.user.optString("u_id"));
                    if (n[2] > best[2] || n[2] == best[2] && (n[1] > best[1] || n[1] == best[1] && n[0] > best[0])) {
                        best = n;
                    }
                }
                JSONObject top = counters(best);
                JSONObject you = counters(customers.progress(a.user.optString("u_id")));
                return Reply.ok("获取成功", new JSONObject().put("top1", top).put("you", you));
            }
        });

        // The search filters of the caller's city: [{dkey, dvalue, conds: [{dkey, dvalue}]}].
        b.on("house.getHouseSearchDictNew", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                JSONObject city = data.dict.optJSONObject(req.str("city"));
                JSONArray out = new JSONArray();
                out.put(group("house_status", "状态", "不限", data.dict.getJSONArray("status")));
                out.put(group("house_region", "区域", "全城", city == null ? new JSONArray() : city.getJSONArray("regions")));
                if (city != null) {
                    JSONObject lines = city.getJSONObject("lines");
                    Iterator<String> keys = lines.keys();
                    List<String> sorted = new ArrayList<String>();
                    while (keys.hasNext()) {
                        sorted.add(keys.next());
                    }
                    Collections.sort(sorted);
                    for (String k : sorted) {
                        JSONArray line = lines.getJSONArray(k);
                        out.put(group(k, line.getString(0), "不限", line.getJSONArray(1)));
                    }
                }
                out.put(group("house_near", "附近", "不限", data.dict.getJSONArray("near")));
                out.put(group("house_type", "类型", "不限", data.dict.getJSONArray("kinds")));
                out.put(group("house_tag", "特色", "不限", data.dict.getJSONArray("tags")));
                return Reply.ok("获取成功", out);
            }
        });

        // The city's projects matching `keyword` and the filters, page `page` of `pagesize`.
        b.on("house.getHouseList", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                String keyword = req.str("keyword").toLowerCase(Locale.CHINA);
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject p : data.projects.values()) {
                    if (p.optString("city").equals(req.str("city")) && matches(p, req, data)
                            && (keyword.length() == 0 || contains(p, keyword, data))) {
                        found.add(p);
                    }
                }
                final double[] here = position(req);
                if (here != null && req.str("house_near").length() > 0) {
                    Collections.sort(found, new Comparator<JSONObject>() {
                        public int compare(JSONObject x, JSONObject y) {
                            return Double.compare(distance(here, x), distance(here, y));
                        }
                    });
                }
                int size = Math.max(1, req.integer("pagesize", 20));
                int from = (Math.max(1, req.integer("page", 1)) - 1) * size;
                JSONArray out = new JSONArray();
                for (int i = from; i < found.size() && i < (long) from + size; i++) {
                    out.put(summary(data, found.get(i), here));
                }
                return Reply.ok("获取成功", out);
            }
        });

        // Projects (of any city) inside the box from (leftlat, leftlng) to (rightlat, rightlng).
        b.on("house.getHouseListByLL", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                double lat1 = number(req, "leftlat"), lng1 = number(req, "leftlng");
                double lat2 = number(req, "rightlat"), lng2 = number(req, "rightlng");
                JSONArray out = new JSONArray();
                for (JSONObject p : data.projects.values()) {
                    double lat = p.optDouble("lat", -1), lng = p.optDouble("lng", -1);
                    if (lat == -1 && lng == -1) {
                        continue;
                    }
                    if (lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2)
                            && lng >= Math.min(lng1, lng2) && lng <= Math.max(lng1, lng2)) {
                        out.put(summary(data, p, position(req)));
                    }
                }
                return Reply.ok("获取成功", out);
            }
        });

        // The project `h_id` with the caller's favourite flag and reported-customer count.
        b.on("house.getHouseDetail", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                String pid = req.str("h_id");
                JSONObject p = data.project(pid);
                if (p == null) {
                    return Reply.fail("该楼盘不存在");
                }
                Store.Account a = req.caller();
                String uid = a == null ? null : a.user.optString("u_id");
                p.put("subscribe", uid != null && data.favs(uid).contains(pid) ? 1 : 0);
                p.put("houseregers", uid == null ? 0 : regCount(b.store(), uid, pid));
                double[] here = position(req);
                p.put("distance", here == null || p.optDouble("lat", -1) == -1 ? "" : format(distance(here, p)));
                return Reply.ok("获取成功", p);
            }
        });

        b.on("house.addSubscribe", subscribe(data, true));
        b.on("house.delSubscribe", subscribe(data, false));
    }

    /**
     * Serves the project photos ("/img/..."): a small picture of one colour per path (the real
     * photos are not available), so the app's image loader and picture saving have something to get.
     */
    static HttpHandler images() {
        return new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(0x808080 | (path.hashCode() & 0x7F7F7F)));
                g.fillRect(0, 0, 160, 120);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.size());
                OutputStream out = ex.getResponseBody();
                png.writeTo(out);
                out.close();
            }
        };
    }

    private static Backend.Handler subscribe(final Data data, final boolean on) {
        return new Backend.Handler() {
            public Reply handle(Req req) {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录");
                }
                String pid = req.str("h_id");
                if (!data.projects.containsKey(pid)) {
                    return Reply.fail("该楼盘不存在");
                }
                Set<String> favs = data.favs(a.user.optString("u_id"));
                if (on) {
                    favs.add(pid);
                    return Reply.ok("关注成功", null);
                }
                favs.remove(pid);
                return Reply.ok("已取消关注", null);
            }
        };
    }

    /** Reported / visited / subscribed counts as the app's StatisticPerformance reads them. */
    private static JSONObject counters(int[] n) throws JSONException {
        return new JSONObject().put("totalreport", n[0]).put("totlavisit", n[1]).put("totaldeal", n[2]);
    }

    /** The agent's customers reported to the project, as the customer area counts them. */
    private static int regCount(Store store, String uid, String pid) {
        return ((CustomerMethods.Data) store.areas.get("customer")).regCount(uid, pid);
    }

    /** A filter group: the "any" option (empty key) first, then [key, text] pairs. */
    private static JSONObject group(String key, String text, String any, JSONArray pairs) throws JSONException {
        JSONArray conds = new JSONArray();
        conds.put(new JSONObject().put("dkey", "").put("dvalue", any));
        for (int i = 0; i < pairs.length(); i++) {
            JSONArray pair = pairs.getJSONArray(i);
            conds.put(new JSONObject().put("dkey", pair.getString(0)).put("dvalue", pair.getString(1)));
        }
        return new JSONObject().put("dkey", key).put("dvalue", text).put("conds", conds);
    }

    /** Whether the project passes every non-empty filter of the request. */
    private static boolean matches(JSONObject p, Req req, Data data) throws JSONException {
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            String key = e.getKey();
            String value = e.getValue().trim();
            if (value.length() == 0) {
                continue;
            }
            if (key.equals("house_status")) {
                if (!value.equals(String.valueOf(p.optInt("projectstatus")))) {
                    return false;
                }
            } else if (key.equals("house_region")) {
                if (!value.equals(p.optString("region"))) {
                    return false;
                }
            } else if (key.equals("house_type")) {
                if (!value.equals(p.optString("kind"))) {
                    return false;
                }
            } else if (key.equals("house_tag")) {
                if (!strings(p.optJSONArray("tags")).contains(value)) {
                    return false;
                }
            } else if (key.startsWith("line")) {
                JSONObject lines = p.optJSONObject("lines");
                if (lines == null || !strings(lines.optJSONArray(key)).contains(value)) {
                    return false;
                }
            } else if (key.equals("house_near")) {
                double[] here = position(req);
                double radius;
                try {
                    radius = Double.parseDouble(value);
                } catch (NumberFormatException ex) {
                    continue;
                }
                if (here != null && (p.optDouble("lat", -1) == -1 || distance(here, p) > radius)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether the keyword is in the project's name, address or region name. */
    private static boolean contains(JSONObject p, String keyword, Data data) throws JSONException {
        String region = "";
        JSONObject city = data.dict.optJSONObject(p.optString("city"));
        JSONArray regions = city == null ? new JSONArray() : city.getJSONArray("regions");
        for (int i = 0; i < regions.length(); i++) {
            if (regions.getJSONArray(i).getString(0).equals(p.optString("region"))) {
                region = regions.getJSONArray(i).getString(1);
            }
        }
        String text = (p.optString("name") + " " + p.optString("address") + " " + region).toLowerCase(Locale.CHINA);
        return text.contains(keyword);
    }

    /** The fields of a list row (HouseAdapter, map markers), with the distance from the caller. */
    private static JSONObject summary(Data data, JSONObject p, double[] here) throws JSONException {
        String[] keys = {"pid", "name", "pic", "price", "priceunit", "commision", "housetype", "address",
                "projectstatus", "lat", "lng"};
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, p.has(k) ? p.get(k) : k.equals("projectstatus") ? 0 : k.startsWith("l") ? -1 : (Object) "");
        }
        o.put("distance", here == null || p.optDouble("lat", -1) == -1 ? "" : format(distance(here, p)));
        return (JSONObject) data.absolute(o);
    }

    /** The caller's position {lat, lng} when sent, else null. */
    private static double[] position(Req req) {
        try {
            if (req.str("lat").length() > 0 && req.str("lng").length() > 0) {
                return new double[] {Double.parseDouble(req.str("lat")), Double.parseDouble(req.str("lng"))};
            }
        } catch (NumberFormatException e) {
            // no usable position
        }
        return null;
    }

    private static double number(Req req, String key) {
        try {
            return Double.parseDouble(req.str(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Metres between the position and the project (great-circle). */
    private static double distance(double[] here, JSONObject p) {
        double lat1 = Math.toRadians(here[0]), lat2 = Math.toRadians(p.optDouble("lat"));
        double dLat = lat2 - lat1, dLng = Math.toRadians(p.optDouble("lng") - here[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String format(double metres) {
        return metres < 1000 ? Math.round(metres) + "m" : String.format(Locale.US, "%.1fkm", metres / 1000);
    }

    /** The entries whose "city" is empty (all cities) or the given city key. */
    private static List<JSONObject> ofCity(JSONArray list, String cityKey) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            String city = o.optString("city");
            if (city.length() == 0 || city.equals(cityKey)) {
                out.add(o);
            }
        }
        return out;
    }

    private static Set<String> strings(JSONArray a) {
        Set<String> s = new LinkedHashSet<String>();
        for (int i = 0; a != null && i < a.length(); i++) {
            s.add(a.optString(i));
        }
        return s;
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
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
