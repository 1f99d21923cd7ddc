package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.backend.Backend.Reply;
import stub.backend.Backend.Req;

/**
 * Stand-in for the backend's group.* trends and common.upload (the original is not available):
 * agents' and projects' posts with pictures, likes and comments, and the uploaded pictures, which
 * the backend serves back under /files/.
 */
class TrendMethods {

    /** The area's data (store.areas "trend"). A topic: {id, uid, pid, content, addtime, pic[], likes[uid], comments[]}. */
    static class Trends {
        final List<JSONObject> topics = new ArrayList<JSONObject>();
        final Map<String, Backend.Upload> files = new LinkedHashMap<String, Backend.Upload>();
        long lastId;
        long lastComment;

        JSONObject topic(String id) {
            for (JSONObject t : topics) {
                if (t.optString("id").equals(id)) {
                    return t;
                }
            }
            return null;
        }

        /** Keeps an uploaded file and answers the URL the backend serves it at. */
        String keepFile(Backend b, Backend.Upload up) {
            String name = up.filename == null ? "" : up.filename.toLowerCase(Locale.US);
            int dot = name.lastIndexOf('.');
            String ext = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : ".jpg";
            name = (files.size() + 1) + ext;
            files.put(name, up);
            return b.url().replace("/api.php", "/files/") + name;
        }
    }

    static void register(final Backend b) {
        final Store store = b.store();
        final Trends data = new Trends();
        store.areas.put("trend", data);
        try {
            seed(store, data);
        } catch (JSONException e) {
            throw new IllegalStateException("backend: bad /seed-trend.json", e);
        }

        // Newest posts (of one project when `pid` is given), paged.
        b.on("group.getTopicList", list(b, data, 0));
        // Posts ordered by likes + comments, then newest.
        b.on("group.getHotTopicList", list(b, data, 1));
        // Posts of mine, or that I liked or commented.
        b.on("group.getRelateTopicList", list(b, data, 2));

        // Posts of one user (`fopenid`) or one project (`pid`), newest first, paged.
        b.on("group.getTopicListByUid", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                String fopenid = req.str("fopenid");
                int pid = req.integer("pid", 0);
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject t : data.topics) {
                    boolean match = pid > 0 ? t.optInt("pid") == pid
                            : t.optInt("pid") == 0 && fopenid.length() > 0 && fopenid.equals(openid(store, t));
                    if (match) {
                        found.add(t);
                    }
                }
                return page(b, req, found);
            }
        });

        b.on("group.getTopicContentByTid", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                JSONObject t = data.topic(req.str("tid"));
                if (t == null) {
                    return Reply.fail("该动态不存在或已被删除");
                }
                return Reply.ok("获取成功", info(b, t, req.caller()));
            }
        });

        // type 0: like, or take my like back; type 1: comment `content`. Answers the updated post.
        b.on("group.addTopicComment", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Store.Account me = req.caller();
                if (me == null) {
                    return Reply.fail("请先登录");
                }
                JSONObject t = data.topic(req.str("tid"));
                if (t == null) {
                    return Reply.fail("该动态不存在或已被删除");
                }
                String uid = me.user.optString("u_id");
                String msg;
                if (req.integer("type", 0) == 0) {
                    JSONArray likes = t.getJSONArray("likes");
                    int at = indexOf(likes, uid);
                    if (at >= 0) {
                        likes.remove(at);
                        msg = "-1";
                    } else {
                        likes.put(uid);
                        msg = "+1";
                    }
                } else {
                    if (req.str("content").length() == 0) {
                        return Reply.fail("评论内容不能为空");
                    }
                    addComment(data, t, uid, req.str("content"), System.currentTimeMillis() / 1000);
                    msg = "评论成功";
                }
                return Reply.ok(msg, info(b, t, me));
            }
        });

        // A new post of mine: `content` and `pics` (a JSON array of picture URLs; nulls dropped).
        b.on("group.addTopic", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Store.Account me = req.caller();
                if (me == null) {
                    return Reply.fail("请先登录");
                }
                if (req.str("content").length() == 0) {
                    return Reply.fail("先说点什么吧！");
                }
                JSONArray pics = new JSONArray();
                JSONArray sent = req.str("pics").length() == 0 ? new JSONArray() : new JSONArray(req.str("pics"));
                for (int i = 0; i < sent.length(); i++) {
                    String url = sent.isNull(i) ? "" : sent.optString(i).trim();
                    if (url.length() > 0 && !url.equals("null")) {
                        pics.put(url);
                    }
                }
                if (pics.length() > 9) {
                    return Reply.fail("图片最多只能上传9张");
                }
                String uid = me.user.optString("u_id");
                newTopic(data, uid, 0, req.str("content"), System.currentTimeMillis() / 1000, pics);
                count(store, uid, 1);
                return Reply.ok("发布成功", null);
            }
        });

        b.on("group.delTopic", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Store.Account me = req.caller();
                if (me == null) {
                    return Reply.fail("请先登录");
                }
                JSONObject t = data.topic(req.str("tid"));
                if (t == null) {
                    return Reply.fail("该动态不存在或已被删除");
                }
                if (!t.optString("uid").equals(me.user.optString("u_id"))) {
                    return Reply.fail("只能删除自己的动态");
                }
                data.topics.remove(t);
                count(store, t.optString("uid"), -1);
                return Reply.ok("删除成功", null);
            }
        });

        // Keeps the multipart `pic` and answers its URL.
        b.on("common.upload", new Backend.Handler() {
            public Reply handle(Req req) {
                if (req.caller() == null) {
                    return Reply.fail("请先登录");
                }
                Backend.Upload up = req.files.get("pic");
                if (up == null || up.data.length == 0) {
                    return Reply.fail("请选择图片");
                }
                return Reply.ok("上传成功", data.keepFile(b, up));
            }
        });
    }

    /** The seed posts: {uid | pid, content, ago (seconds before now), pic[], likes[uid], comments[{uid, content, ago}]}. */
    private static void seed(Store store, Trends data) throws JSONException {
        JSONArray seed = Store.seed("/seed-trend.json").getJSONArray("topics");
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < seed.length(); i++) {
            JSONObject s = seed.getJSONObject(i);
            JSONObject t = newTopic(data, s.optString("uid"), s.optInt("pid"), s.getString("content"),
                    now - s.getLong("ago"), s.optJSONArray("pic"));
            JSONArray likes = s.optJSONArray("likes");
            for (int j = 0; likes != null && j < likes.length(); j++) {
                t.getJSONArray("likes").put(likes.getString(j));
            }
            JSONArray comments = s.optJSONArray("comments");
            for (int j = 0; comments != null && j < comments.length(); j++) {
                JSONObject c = comments.getJSONObject(j);
                addComment(data, t, c.getString("uid"), c.getString("content"), now - c.getLong("ago"));
            }
            count(store, t.optString("uid"), 1);
        }
    }

    /** Serves the kept files at /files/NAME. */
    static HttpHandler files(final Backend b) {
        return new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                String name = path.substring(path.lastIndexOf('/') + 1);
                Backend.Upload up;
                synchronized (b.store()) {
                    Trends data = (Trends) b.store().areas.get("trend");
                    up = data == null ? null : data.files.get(name);
                }
                if (up == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", up.contentType == null ? "image/jpeg" : up.contentType);
                ex.sendResponseHeaders(200, up.data.length);
                OutputStream out = ex.getResponseBody();
                out.write(up.data);
                out.close();
            }
        };
    }

    private static Backend.Handler list(final Backend b, final Trends data, final int type) {
        return new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Store.Account me = req.caller();
                int pid = req.integer("pid", 0);
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject t : data.topics) {
                    if (pid > 0 && t.optInt("pid") != pid) {
                        continue;
                    }
                    if (type == 2 && !related(b.store(), t, me)) {
                        continue;
                    }
                    found.add(t);
                }
                if (type == 1) {
                    Collections.sort(found, new Comparator<JSONObject>() {
                        public int compare(JSONObject x, JSONObject y) {
                            return heat(y) - heat(x);
                        }
                    });
                }
                return page(b, req, found);
            }
        };
    }

    /** Mine or my friend's, or liked or commented by me. */
    private static boolean related(Store store, JSONObject t, Store.Account me) throws Exception {
        if (me == null) {
            return false;
        }
        String uid = me.user.optString("u_id");
        if (t.optString("uid").equals(uid) || friend(store, me, t.optString("uid")) || indexOf(t.getJSONArray("likes"), uid) >= 0) {
            return true;
        }
        JSONArray comments = t.getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            if (comments.getJSONObject(i).optString("uid").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private static int heat(JSONObject t) {
        return t.optJSONArray("likes").length() + t.optJSONArray("comments").length();
    }

    /** One page (`page` from 1, `pagesize`) of the topics, kept newest first, as TrendInfo. */
    private static Reply page(Backend b, Req req, List<JSONObject> topics) throws Exception {
        int size = Math.max(1, req.integer("pagesize", 10));
        int from = (Math.max(1, req.integer("page", 1)) - 1) * size;
        Store.Account me = req.caller();
        JSONArray out = new JSONArray();
        for (int i = from; i < topics.size() && i < from + size; i++) {
            out.put(info(b, topics.get(i), me));
        }
        return Reply.ok("获取成功", out);
    }

    /** A topic as the app's TrendInfo, seen by `me` (may be null). */
    private static JSONObject info(Backend b, JSONObject t, Store.Account me) throws Exception {
        Store store = b.store();
        JSONObject o = new JSONObject();
        o.put("id", t.getString("id"));
        o.put("uid", t.optString("uid"));
        o.put("pid", t.optInt("pid"));
        o.put("content", t.optString("content"));
        o.put("addtime", t.getLong("addtime"));
        o.put("pic", new JSONArray(t.getJSONArray("pic").toString()));
        if (t.optInt("pid") > 0) {
            JSONObject p = project(store, t.optString("pid"));
            o.put("openid", "");
            o.put("realname", p == null ? "楼盘" + t.optInt("pid") : p.optString("name"));
            o.put("avatar", p == null ? "" : p.optString("pic"));
        } else {
            JSONObject u = poster(store, t.optString("uid"));
            o.put("openid", u.optString("u_openId"));
            o.put("realname", name(u));
            o.put("avatar", u.optString("u_avater"));
        }
        JSONArray likes = t.getJSONArray("likes");
        JSONArray zan = new JSONArray();
        for (int i = likes.length() - 1; i >= 0; i--) {
            zan.put(name(poster(store, likes.getString(i))));
        }
        o.put("zan_count", zan.length());
        o.put("zan", zan);
        JSONArray comments = t.getJSONArray("comments");
        JSONArray cs = new JSONArray();
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            JSONObject u = poster(store, c.getString("uid"));
            JSONObject out = new JSONObject();
            out.put("id", c.getString("id"));
            out.put("uid", c.getString("uid"));
            out.put("openid", u.optString("u_openId"));
            out.put("realname", name(u));
            out.put("avatar", u.optString("u_avater"));
            out.put("content", c.getString("content"));
            out.put("addtime", c.getLong("addtime"));
            cs.put(out);
        }
        o.put("comment_count", cs.length());
        o.put("comment", cs);
        boolean mine = me != null && t.optString("uid").equals(me.user.optString("u_id"));
        o.put("isFriend", mine ? 2 : friend(store, me, t.optString("uid")) ? 1 : 0);
        o.put("share_url", b.url() + "?method=group.getTopicContentByTid&tid=" + t.getString("id"));
        return o;
    }

    private static JSONObject poster(Store store, String uid) {
        Store.Account a = store.byId(uid);
        return a == null ? new JSONObject() : a.user;
    }

    /** Whether the poster `uid` is a friend of mine (the IM area's friendships). */
    private static boolean friend(Store store, Store.Account me, String uid) {
        ImMethods.Im im = (ImMethods.Im) store.areas.get("im");
        Store.Account a = store.byId(uid);
        if (im == null || me == null || a == null) {
            return false;
        }
        Map<String, ImMethods.Friend> mine = im.friends.get(me.user.optString("u_openId"));
        return mine != null && mine.containsKey(a.user.optString("u_openId"));
    }

    private static String name(JSONObject u) {
        String n = u.optString("u_realname");
        return n.length() > 0 ? n : u.optString("u_nickname");
    }

    private static String openid(Store store, JSONObject t) {
        Store.Account a = store.byId(t.optString("uid"));
        return a == null ? "" : a.user.optString("u_openId");
    }

    /** The project from the house area, or null when it has none of that id. */
    private static JSONObject project(Store store, String id) {
        HouseMethods.Data house = (HouseMethods.Data) store.areas.get("house");
        return house == null ? null : house.project(id);
    }

    private static JSONObject newTopic(Trends data, String uid, int pid, String content, long addtime,
            JSONArray pics) throws JSONException {
        JSONObject t = new JSONObject();
        t.put("id", String.valueOf(++data.lastId));
        t.put("uid", uid);
        t.put("pid", pid);
        t.put("content", content);
        t.put("addtime", addtime);
        t.put("pic", pics == null ? new JSONArray() : pics);
        t.put("likes", new JSONArray());
        t.put("comments", new JSONArray());
        data.topics.add(0, t);
        Collections.sort(data.topics, new Comparator<JSONObject>() {
            public int compare(JSONObject x, JSONObject y) {
                return Long.compare(y.optLong("addtime"), x.optLong("addtime"));
            }
        });
        return t;
    }

    private static void addComment(Trends data, JSONObject t, String uid, String content, long addtime) throws JSONException {
        JSONObject c = new JSONObject();
        c.put("id", String.valueOf(++data.lastComment));
        c.put("uid", uid);
        c.put("content", content);
        c.put("addtime", addtime);
        t.getJSONArray("comments").put(c);
    }

    /** Keeps the poster's u_topiccount (shown on the user's card) equal to the number of posts. */
    private static void count(Store store, String uid, int delta) throws JSONException {
        Store.Account a = store.byId(uid);
        if (a != null) {
            a.user.put("u_topiccount", a.user.optInt("u_topiccount") + delta);
        }
    }

    private static int indexOf(JSONArray a, String value) {
        for (int i = 0; i < a.length(); i++) {
            if (value.equals(a.optString(i))) {
                return i;
            }
        }
        return -1;
    }
}
