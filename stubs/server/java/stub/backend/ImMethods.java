package stub.backend;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stub.backend.Backend.Reply;
import stub.backend.Backend.Req;

/**
 * Stand-in for the backend's im.* methods (the original is not available): friends and friend
 * applications, groups ("MTag") with their members, applications and invitations, user search,
 * phone-contact matching, the change feed that im.sync answers, and the IM client's file upload.
 * Users are the Store's accounts, known here by their openid. What reaches another user
 * (applications, agreements, removals) is also sent to that user over the IM server as a chat
 * message from the system account "1", whose conversation the app shows as its applications entry.
 */
class ImMethods {

    /** The area's data (store.areas "im"). */
    static class Im {
        /** owner openid -> friend openid -> the owner's notes on that friend. */
        final Map<String, Map<String, Friend>> friends = new HashMap<String, Map<String, Friend>>();
        /** Pending friend applications {from, to, note}. */
        final List<String[]> friendApplies = new ArrayList<String[]>();
        final List<Group> groups = new ArrayList<Group>();
        /** Pending {type "1" (from asks to join), groupid, from, note} / {type "2" (from invites to), groupid, from, to}. */
        final List<String[]> groupApplies = new ArrayList<String[]>();
        /** What im.sync answers: {owner, kind (friend_feed / mtag_feed), action, info, dateline}. */
        final List<Object[]> feeds = new ArrayList<Object[]>();
        /** owner openid -> the phone numbers of the owner's address book. */
        final Map<String, Set<String>> phones = new HashMap<String, Set<String>>();
        int costpoint;
        int maxmembernum;
        long lastGroupId = 10000;
        long lastDateline;

        boolean isFriend(String a, String b) {
            Map<String, Friend> f = friends.get(a);
            return f != null && f.containsKey(b);
        }

        Group group(String id) {
            for (Group g : groups) {
                if (g.id.equals(id)) {
                    return g;
                }
            }
            return null;
        }
    }

    static class Friend {
        String remark = "";
        final List<String> tags = new ArrayList<String>();
    }

    static class Group {
        String id;
        String name;
        String face;
        String desc;
        String owner;
        /** Openids, the owner first. */
        final List<String> members = new ArrayList<String>();
    }

    /** Whether the two users (openids) are friends; for other areas. */
    static boolean isFriend(Store store, String a, String b) {
        Im im = (Im) store.areas.get("im");
        return im != null && im.isFriend(a, b);
    }

    static void register(final Backend b) {
        final Store store = b.store();
        final Im im = new Im();
        store.areas.put("im", im);
        try {
            seed(store, im, Store.seed("/seed-im.json"));
        } catch (JSONException e) {
            throw new IllegalStateException("backend: bad /seed-im.json", e);
        }

        // The changes of my friends and groups after `timeline` (the dateline of the last one applied).
        b.on("im.sync", req -> {
            String me = me(req);
            long timeline = parseLong(req.str("timeline"));
            JSONObject data = new JSONObject();
            data.put("friend_feed", new JSONArray());
            data.put("mtag_feed", new JSONArray());
            data.put("mtagspace_feed", new JSONArray());
            for (Object[] f : im.feeds) {
                if (f[0].equals(me) && (Long) f[4] > timeline) {
                    JSONObject e = new JSONObject();
                    e.put("action", f[2]);
                    e.put("friend_feed".equals(f[1]) ? "finfo" : "taginfo", f[3]);
                    e.put("dateline", f[4]);
                    data.getJSONArray((String) f[1]).put(e);
                }
            }
            return Reply.ok("同步成功", data);
        });

        // Agents whose nickname or name holds the keyword, or whose phone is it (not me).
        b.on("im.getUserList", req -> {
            String me = me(req);
            String key = req.str("keyword");
            JSONArray list = new JSONArray();
            for (Store.Account a : store.accounts()) {
                String id = a.user.optString("u_openId");
                if (key.length() > 0 && !id.equals(me) && (name(a).contains(key)
                        || a.user.optString("u_realname").contains(key) || key.equals(a.user.optString("u_phone")))) {
                    list.put(userDto(im, me, a, false));
                }
            }
            return Reply.ok("获取成功", list);
        });

        // All groups, or those whose name holds / number is the keyword; paged.
        b.on("im.getMTagList", req -> {
            String me = me(req);
            String key = req.str("keyword");
            int page = Math.max(1, req.integer("page", 1));
            int size = Math.max(1, req.integer("pagesize", 10));
            List<Group> found = new ArrayList<Group>();
            for (Group g : im.groups) {
                if (key.length() == 0 || g.name.contains(key) || g.id.equals(key)) {
                    found.add(g);
                }
            }
            JSONArray list = new JSONArray();
            for (int i = (int) Math.min((long) (page - 1) * size, found.size()); i < found.size() && list.length() < size; i++) {
                list.put(groupInfo(store, im, me, found.get(i), false));
            }
            return Reply.ok("获取成功", list);
        });

        // The groups with the most members.
        b.on("im.getHotMTagList", req -> {
            String me = me(req);
            List<Group> sorted = new ArrayList<Group>(im.groups);
            Collections.sort(sorted, (x, y) -> y.members.size() - x.members.size());
            JSONArray list = new JSONArray();
            for (int i = 0; i < sorted.size() && i < 7; i++) {
                list.put(groupInfo(store, im, me, sorted.get(i), false));
            }
            return Reply.ok("获取成功", list);
        });

        // The groups my friends created.
        b.on("im.getMyfriendMTagList", req -> {
            String me = me(req);
            JSONArray list = new JSONArray();
            for (Group g : im.groups) {
                if (im.isFriend(me, g.owner)) {
                    list.put(groupInfo(store, im, me, g, false));
                }
            }
            return Reply.ok("获取成功", list);
        });

        // My usable points and what creating a group costs.
        b.on("im.createGroupCost", req -> {
            Store.Account a = req.caller();
            if (a == null) {
                return Reply.fail("请先登录");
            }
            JSONObject data = new JSONObject();
            data.put("totalusablepoint", a.user.getJSONObject("pointinfo").optInt("totalusablepoint"));
            data.put("costpoint", im.costpoint);
            return Reply.ok("获取成功", data);
        });

        // Creates my group (groupname, describe, pic) for costpoint points.
        b.on("im.createMTag", req -> {
            Store.Account a = req.caller();
            if (a == null) {
                return Reply.fail("请先登录");
            }
            if (req.str("groupname").length() == 0) {
                return Reply.fail("请输入群名称");
            }
            JSONObject points = a.user.getJSONObject("pointinfo");
            int usable = points.optInt("totalusablepoint");
            if (usable <= im.costpoint) {
                return Reply.fail("您的积分不足，无法创建群组");
            }
            points.put("totalusablepoint", usable - im.costpoint);
            points.put("totaloverpoint", points.optInt("totaloverpoint") + im.costpoint);
            Group g = newGroup(im, a.user.optString("u_openId"), req.str("groupname"), req.str("describe"), req.str("pic"));
            feedGroup(im, g, g.owner, "add");
            return Reply.ok("创建成功", g.id);
        });

        // The owner edits the group's name, description and face.
        b.on("im.updateMTag", req -> {
            Group g = im.group(req.str("groupid"));
            String me = me(req);
            if (g == null || !g.owner.equals(me)) {
                return Reply.fail("只有群主可以修改群资料");
            }
            if (req.str("groupname").length() == 0) {
                return Reply.fail("请输入群名称");
            }
            g.name = req.str("groupname");
            g.desc = req.str("describe");
            if (req.str("pic").length() > 0) {
                g.face = req.str("pic");
            }
            for (String m : g.members) {
                feedGroup(im, g, m, "update");
            }
            return Reply.ok("修改成功", null);
        });

        // The owner dissolves the group.
        b.on("im.deleteMTag", req -> {
            Group g = im.group(req.str("groupid"));
            String me = me(req);
            if (g == null || !g.owner.equals(me)) {
                return Reply.fail("只有群主可以解散群");
            }
            for (String m : g.members) {
                feedGroup(im, g, m, "delete");
                if (!m.equals(me)) {
                    notify(m, "群组“" + g.name + "”已被群主解散");
                }
            }
            im.groups.remove(g);
            for (Iterator<String[]> it = im.groupApplies.iterator(); it.hasNext();) {
                if (it.next()[1].equals(g.id)) {
                    it.remove();
                }
            }
            return Reply.ok("群已解散", null);
        });

        // A member invites `addopenid`; the invitee agrees with im.agreeInviteJoinMTag.
        b.on("im.addMTagMember", req -> {
            Group g = im.group(req.str("groupid"));
            String me = me(req);
            Store.Account to = byOpenid(store, req.str("addopenid"));
            if (g == null || !g.members.contains(me)) {
                return Reply.fail("您不是该群成员");
            }
            if (to == null) {
                return Reply.fail("该用户不存在");
            }
            String toId = to.user.optString("u_openId");
            if (g.members.contains(toId)) {
                return Reply.fail(name(to) + "已在群中");
            }
            dropGroupApply(im, "2", g.id, me, toId);
            im.groupApplies.add(new String[] {"2", g.id, me, toId});
            notify(toId, name(req.caller()) + "邀请你加入群组“" + g.name + "”");
            return Reply.ok("已邀请" + name(to), null);
        });

        // I ask to join the group, with a `note` for the owner.
        b.on("im.applyJoinMTag", req -> {
            Group g = im.group(req.str("groupid"));
            String me = me(req);
            if (g == null) {
                return Reply.fail("该群不存在");
            }
            if (g.members.contains(me)) {
                return Reply.fail("您已是该群成员");
            }
            dropGroupApply(im, "1", g.id, me, null);
            im.groupApplies.add(new String[] {"1", g.id, me, req.str("note")});
            notify(g.owner, name(req.caller()) + "申请加入群组“" + g.name + "”：" + req.str("note"));
            return Reply.ok("申请已发送，请等待群主同意", null);
        });

        // The owner removes `delopenid`.
        b.on("im.deleteMTagMember", req -> {
            Group g = im.group(req.str("groupid"));
            String me = me(req);
            String del = req.str("delopenid");
            if (g == null || !g.owner.equals(me)) {
                return Reply.fail("只有群主可以删除成员");
            }
            if (del.equals(me) || !g.members.remove(del)) {
                return Reply.fail("该用户不是群成员");
            }
            feedGroupDelete(im, g, del);
            notify(del, "你已被移出群组“" + g.name + "”");
            return Reply.ok("删除成功", null);
        });

        // I leave the group (its owner dissolves it instead).
        b.on("im.quitMTag", req -> {
            Group g = im.group(req.str("groupid"));
            String me = me(req);
            if (g == null || !g.members.contains(me)) {
                return Reply.fail("您不是该群成员");
            }
            if (g.owner.equals(me)) {
                return Reply.fail("群主不能退出，请解散该群");
            }
            g.members.remove(me);
            feedGroupDelete(im, g, me);
            return Reply.ok("已退出该群", null);
        });

        // The group with its members, as I see it.
        b.on("im.getMTagDetail", req -> {
            Group g = im.group(req.str("groupid"));
            if (g == null) {
                return Reply.fail("该群不存在");
            }
            return Reply.ok("获取成功", groupInfo(store, im, me(req), g, true));
        });

        // Requests to join my groups (type 1) and invitations to me (type 2).
        b.on("im.getInviteJoinMTagList", req -> {
            String me = me(req);
            JSONArray list = new JSONArray();
            for (String[] ap : im.groupApplies) {
                Group g = im.group(ap[1]);
                boolean toMe = "1".equals(ap[0]) ? g.owner.equals(me) : ap[3].equals(me);
                if (!toMe) {
                    continue;
                }
                Store.Account from = byOpenid(store, ap[2]);
                JSONObject o = new JSONObject();
                o.put("type", Integer.parseInt(ap[0]));
                o.put("groupid", g.id);
                o.put("groupname", g.name);
                o.put("groupdesc", g.desc);
                o.put("face", g.face);
                o.put("py", py(g.name));
                o.put("groupleader", "1".equals(ap[0]) ? g.owner : ap[2]);
                o.put("agreeopenid", "1".equals(ap[0]) ? ap[2] : me);
                o.put("note", "1".equals(ap[0]) ? name(from) + "申请加入：" + ap[3] : name(from) + "邀请你加入该群");
                list.put(o);
            }
            return Reply.ok("获取成功", list);
        });

        // The owner lets `agreeopenid` in.
        b.on("im.agreeJoinMTag", req -> {
            Group g = im.group(req.str("groupid"));
            String me = me(req);
            String who = req.str("agreeopenid");
            if (g == null || !g.owner.equals(me)) {
                return Reply.fail("只有群主可以同意申请");
            }
            if (!dropGroupApply(im, "1", g.id, who, null)) {
                return Reply.fail("该申请已处理");
            }
            join(im, g, who);
            notify(who, "群主已同意你加入群组“" + g.name + "”");
            return Reply.ok("已同意", null);
        });

        // I accept the invitation of `inviteopenid`.
        b.on("im.agreeInviteJoinMTag", req -> {
            Group g = im.group(req.str("groupid"));
            String me = me(req);
            if (g == null || !dropGroupApply(im, "2", g.id, req.str("inviteopenid"), me)) {
                return Reply.fail("该邀请已失效");
            }
            join(im, g, me);
            return Reply.ok("已加入该群", null);
        });

        // Another agent's card as I see it (friendship, my remark and tags).
        b.on("im.getVCardDetail", req -> {
            String me = me(req);
            Store.Account a = byOpenid(store, req.str("fopenId"));
            if (a == null) {
                return Reply.fail("该用户不存在");
            }
            JSONObject u = store.userJson(a);
            String id = u.optString("u_openId");
            if (!id.equals(me)) {
                for (String k : new String[] {"pointinfo", "salaryinfo", "cashinfo", "u_money", "u_idnum"}) {
                    u.remove(k);
                }
            }
            Friend f = im.friends.containsKey(me) ? im.friends.get(me).get(id) : null;
            u.put("u_isfriend", f != null ? 1 : 0);
            u.put("u_remarkname", f != null ? f.remark : "");
            u.put("u_tag", new JSONArray(f != null ? f.tags : new ArrayList<String>()));
            return Reply.ok("获取成功", u);
        });

        // I ask `fopenId` to be my friend, with a `note`.
        b.on("im.applyfriend", req -> {
            String me = me(req);
            Store.Account to = byOpenid(store, req.str("fopenId"));
            if (to == null || me.length() == 0) {
                return Reply.fail("该用户不存在");
            }
            String toId = to.user.optString("u_openId");
            if (toId.equals(me)) {
                return Reply.fail("不能添加自己为好友");
            }
            if (im.isFriend(me, toId)) {
                return Reply.fail("你们已经是好友了");
            }
            dropFriendApply(im, me, toId);
            im.friendApplies.add(new String[] {me, toId, req.str("note")});
            notify(toId, name(req.caller()) + "申请加你为好友：" + req.str("note"));
            return Reply.ok("好友申请已发送", null);
        });

        // The friend applications to me.
        b.on("im.getInviteApplyfriendList", req -> {
            String me = me(req);
            JSONArray list = new JSONArray();
            for (String[] ap : im.friendApplies) {
                Store.Account from = byOpenid(store, ap[0]);
                if (ap[1].equals(me) && from != null) {
                    JSONObject o = new JSONObject();
                    o.put("openid", ap[0]);
                    o.put("username", name(from));
                    o.put("face", from.user.optString("u_avater"));
                    o.put("note", ap[2]);
                    list.put(o);
                }
            }
            return Reply.ok("获取成功", list);
        });

        // I accept the application of `fopenId`.
        b.on("im.agreefriend", req -> {
            String me = me(req);
            String from = req.str("fopenId");
            if (!dropFriendApply(im, from, me)) {
                return Reply.fail("该申请已处理");
            }
            dropFriendApply(im, me, from);
            befriend(store, im, me, from);
            notify(from, name(req.caller()) + "已同意加你为好友");
            return Reply.ok("已添加为好友", null);
        });

        // Ends the friendship with `fopenId` for both.
        b.on("im.cancelfriend", req -> {
            String me = me(req);
            String other = req.str("fopenId");
            if (!im.isFriend(me, other)) {
                return Reply.fail("你们还不是好友");
            }
            for (String[] p : new String[][] {{me, other}, {other, me}}) {
                feed(im, p[0], "friend_feed", "delete", userDto(im, p[0], byOpenid(store, p[1]), true));
                im.friends.get(p[0]).remove(p[1]);
            }
            notify(other, name(req.caller()) + "已解除与你的好友关系");
            return Reply.ok("已解除好友关系", null);
        });

        // My remark name for a friend.
        b.on("im.updateFriendRemarkname", req -> {
            String me = me(req);
            String other = req.str("fopenId");
            if (!im.isFriend(me, other)) {
                return Reply.fail("你们还不是好友");
            }
            im.friends.get(me).get(other).remark = req.str("fremarkname");
            feed(im, me, "friend_feed", "update", userDto(im, me, byOpenid(store, other), true));
            return Reply.ok("备注已修改", null);
        });

        // A tag of mine on a friend.
        b.on("im.addFriendTag", req -> {
            String me = me(req);
            String other = req.str("fopenId");
            String tag = req.str("ftagname");
            if (!im.isFriend(me, other)) {
                return Reply.fail("你们还不是好友");
            }
            if (tag.length() == 0) {
                return Reply.fail("请输入标签");
            }
            List<String> tags = im.friends.get(me).get(other).tags;
            if (tags.contains(tag)) {
                return Reply.fail("该标签已存在");
            }
            tags.add(tag);
            return Reply.ok("标签已添加", null);
        });

        // The phone numbers of my address book (`cphone`, comma-separated).
        b.on("im.createMobileContact", req -> {
            String me = me(req);
            Set<String> mine = new LinkedHashSet<String>();
            for (String p : req.str("cphone").split(",")) {
                String digits = p.replaceAll("[^0-9]", "");
                if (digits.length() > 0) {
                    mine.add(digits);
                }
            }
            im.phones.put(me, mine);
            return Reply.ok("上传成功", null);
        });

        // The agents among my address book's numbers.
        b.on("im.getMobileContact", req -> {
            String me = me(req);
            Set<String> mine = im.phones.get(me);
            JSONArray list = new JSONArray();
            for (Store.Account a : store.accounts()) {
                String id = a.user.optString("u_openId");
                if (mine != null && !id.equals(me) && mine.contains(a.user.optString("u_phone"))) {
                    JSONObject u = new JSONObject();
                    u.put("u_openId", id);
                    u.put("u_phone", a.user.optString("u_phone"));
                    u.put("u_nickname", name(a));
                    u.put("u_isfriend", im.isFriend(me, id) ? 1 : 0);
                    list.put(u);
                }
            }
            return Reply.ok("获取成功", list);
        });

        // The IM client's upload (multipart part `file`): keeps the file, answers its URL.
        b.on("im.upload", req -> {
            Backend.Upload up = req.files.get("file");
            if (up == null || up.data.length == 0) {
                return Reply.fail("请选择文件");
            }
            return Reply.ok("上传成功", ((TrendMethods.Trends) store.areas.get("trend")).keepFile(b, up));
        });
    }

    // ------------------------------------------------------------------ the work on the data

    private static void seed(Store store, Im im, JSONObject seed) throws JSONException {
        im.costpoint = seed.getInt("costpoint");
        im.maxmembernum = seed.getInt("maxmembernum");
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (store.byPhone(u.getString("phone")) == null) {
                store.addUser(u.getString("phone"), u.getString("password"), u.getJSONObject("user"));
            }
        }
        JSONArray friends = seed.getJSONArray("friends");
        for (int i = 0; i < friends.length(); i++) {
            befriend(store, im, openid(store, friends.getJSONArray(i).getString(0)),
                    openid(store, friends.getJSONArray(i).getString(1)));
        }
        JSONArray groups = seed.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject o = groups.getJSONObject(i);
            Group g = newGroup(im, openid(store, o.getString("owner")), o.getString("name"), o.getString("desc"), "");
            feedGroup(im, g, g.owner, "add");
            JSONArray members = o.getJSONArray("members");
            for (int j = 0; j < members.length(); j++) {
                g.members.add(openid(store, members.getString(j)));
                feedGroup(im, g, g.members.get(g.members.size() - 1), "add");
            }
        }
        JSONArray applies = seed.getJSONArray("friendApplies");
        for (int i = 0; i < applies.length(); i++) {
            JSONObject o = applies.getJSONObject(i);
            im.friendApplies.add(new String[] {openid(store, o.getString("from")), openid(store, o.getString("to")), o.getString("note")});
        }
    }

    private static void befriend(Store store, Im im, String a, String b) throws JSONException {
        for (String[] p : new String[][] {{a, b}, {b, a}}) {
            if (!im.friends.containsKey(p[0])) {
                im.friends.put(p[0], new HashMap<String, Friend>());
            }
            im.friends.get(p[0]).put(p[1], new Friend());
            feed(im, p[0], "friend_feed", "add", userDto(im, p[0], byOpenid(store, p[1]), true));
        }
    }

    private static Group newGroup(Im im, String owner, String name, String desc, String face) {
        Group g = new Group();
        g.id = String.valueOf(++im.lastGroupId);
        g.name = name;
        g.desc = desc;
        g.face = face;
        g.owner = owner;
        g.members.add(owner);
        im.groups.add(g);
        return g;
    }

    private static void join(Im im, Group g, String who) throws JSONException {
        if (!g.members.contains(who)) {
            g.members.add(who);
            feedGroup(im, g, who, "add");
        }
    }

    private static void feedGroup(Im im, Group g, String member, String action) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("groupid", Long.parseLong(g.id));
        info.put("groupname", enc(g.name));
        info.put("face", enc(g.face));
        info.put("groupdesc", enc(g.desc));
        info.put("type", g.owner.equals(member) ? 1 : 0);
        feed(im, member, "mtag_feed", action, info);
    }

    private static void feedGroupDelete(Im im, Group g, String member) throws JSONException {
        feedGroup(im, g, member, "delete");
    }

    private static void feed(Im im, String owner, String kind, String action, JSONObject info) {
        im.lastDateline = Math.max(System.currentTimeMillis(), im.lastDateline + 1);
        im.feeds.add(new Object[] {owner, kind, action, info, im.lastDateline});
    }

    private static boolean dropFriendApply(Im im, String from, String to) {
        boolean found = false;
        for (Iterator<String[]> it = im.friendApplies.iterator(); it.hasNext();) {
            String[] ap = it.next();
            if (ap[0].equals(from) && ap[1].equals(to)) {
                it.remove();
                found = true;
            }
        }
        return found;
    }

    /** Drops the pending group items of this kind (to = null: any addressee). */
    private static boolean dropGroupApply(Im im, String type, String groupid, String from, String to) {
        boolean found = false;
        for (Iterator<String[]> it = im.groupApplies.iterator(); it.hasNext();) {
            String[] ap = it.next();
            if (ap[0].equals(type) && ap[1].equals(groupid) && ap[2].equals(from) && (to == null || to.equals(ap[3]))) {
                it.remove();
                found = true;
            }
        }
        return found;
    }

    // ------------------------------------------------------------------ what the app reads

    /** A user as the library's UserDto, as `viewer` sees it; URL-encoded for the sync feed. */
    private static JSONObject userDto(Im im, String viewer, Store.Account a, boolean encoded) throws JSONException {
        String id = a.user.optString("u_openId");
        Friend f = im.friends.containsKey(viewer) ? im.friends.get(viewer).get(id) : null;
        JSONObject o = new JSONObject();
        o.put("openid", Long.parseLong(id));
        o.put("username", encoded ? enc(name(a)) : name(a));
        o.put("face", encoded ? enc(a.user.optString("u_avater")) : a.user.optString("u_avater"));
        o.put("desc", encoded ? enc(a.user.optString("u_cpname")) : a.user.optString("u_cpname"));
        o.put("position", encoded ? enc(a.user.optString("u_cpposition")) : a.user.optString("u_cpposition"));
        o.put("py", py(name(a)));
        o.put("type", f != null ? 11 : 12);
        String remark = f != null ? f.remark : "";
        o.put("remarkname", encoded ? enc(remark) : remark);
        return o;
    }

    /** A group as the app's IMGroupInfo; type = the viewer's relation (1 owner, 0 member, 2 none). */
    private static JSONObject groupInfo(Store store, Im im, String viewer, Group g, boolean withMembers) throws JSONException {
        Store.Account owner = byOpenid(store, g.owner);
        JSONObject o = new JSONObject();
        o.put("groupid", g.id);
        o.put("groupname", g.name);
        o.put("face", g.face);
        o.put("groupdesc", g.desc);
        o.put("membernum", String.valueOf(g.members.size()));
        o.put("maxmembernum", String.valueOf(im.maxmembernum));
        o.put("type", g.owner.equals(viewer) ? 1 : g.members.contains(viewer) ? 0 : 2);
        o.put("groupownname", name(owner));
        o.put("groupposition", owner.user.optString("u_cpposition"));
        o.put("pic", "");
        o.put("share_url", "");
        JSONArray members = new JSONArray();
        for (int i = 0; withMembers && i < g.members.size(); i++) {
            Store.Account a = byOpenid(store, g.members.get(i));
            Friend f = im.friends.containsKey(viewer) ? im.friends.get(viewer).get(g.members.get(i)) : null;
            JSONObject m = new JSONObject();
            m.put("openid", g.members.get(i));
            m.put("u_nickname", name(a));
            m.put("u_avater", a.user.optString("u_avater"));
            m.put("u_fremarkname", f != null ? f.remark : "");
            m.put("u_mtag", a.user.optString("u_cpposition"));
            m.put("u_type", g.owner.equals(g.members.get(i)) ? 1 : 0);
            members.put(m);
        }
        o.put("memberlist", members);
        return o;
    }

    private static String me(Req req) {
        Store.Account a = req.caller();
        return a == null ? "" : a.user.optString("u_openId");
    }

    static Store.Account byOpenid(Store store, String openid) {
        for (Store.Account a : store.accounts()) {
            if (a.user.optString("u_openId").equals(openid)) {
                return a;
            }
        }
        return null;
    }

    private static String openid(Store store, String phone) {
        return store.byPhone(phone).user.optString("u_openId");
    }

    private static String name(Store.Account a) {
        if (a == null) {
            return "";
        }
        String nick = a.user.optString("u_nickname");
        return nick.length() > 0 ? nick : a.user.optString("u_realname");
    }

    private static final String PY_BOUNDS = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String PY_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /** The initial (A-Z) of a name's pinyin, "#" when it has none. */
    static String py(String name) {
        if (name == null || name.length() == 0) {
            return "#";
        }
        char c = name.charAt(0);
        if (c < 128) {
            return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
        }
        Collator collator = Collator.getInstance(Locale.CHINA);
        String letter = "#";
        for (int i = 0; i < PY_BOUNDS.length() && collator.compare(String.valueOf(c), PY_BOUNDS.substring(i, i + 1)) >= 0; i++) {
            letter = PY_LETTERS.substring(i, i + 1);
        }
        return letter;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ the system account

    private static final ExecutorService NOTIFIER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "backend-im-notify");
        t.setDaemon(true);
        return t;
    });
    private static XMPPConnection system;

    /**
     * Sends a text to the user over the IM server as the system account "1" (created on first
     * use), in the background; the server keeps it until the user logs in. Dropped when no IM
     * server answers (host: the setting selnorio.im.host, port 6222).
     */
    private static void notify(final String toOpenid, final String text) {
        NOTIFIER.execute(() -> {
            try {
                XMPPConnection c = system;
                if (c == null || !c.isConnected() || !c.isAuthenticated()) {
                    c = systemConnection();
                    system = c;
                }
                c.getChatManager().createChat(toOpenid + "@" + c.getServiceName(), null).sendMessage(text);
            } catch (Exception e) {
                System.out.println("[backend] IM notice to " + toOpenid + " not sent: " + e);
                system = null;
            }
        });
    }

    private static XMPPConnection systemConnection() throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("selnorio.im.host", "localhost"), 6222);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSASLAuthenticationEnabled(true);
        config.setReconnectionAllowed(false);
        config.setRosterLoadedAtLogin(false);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        try {
            c.login("1", "sys123456", "backend");
        } catch (XMPPException notYet) {
            c.disconnect();
            c = new XMPPConnection(config);
            c.connect();
            c.getAccountManager().createAccount("1", "sys123456");
            c.login("1", "sys123456", "backend");
        }
        return c;
    }
}
