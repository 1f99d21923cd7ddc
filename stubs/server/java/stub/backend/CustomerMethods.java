package stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.backend.Backend.Reply;
import stub.backend.Backend.Req;

/**
 * Stand-in for the backend's customer.* and house.getHouseCustomer (the original is not available):
 * each agent's customers, their reports to projects with the progress through constant/Status, the
 * appeals, proof photos, operation logs and follow-up notes. Seeded from /seed-customer.json; kept in
 * store.areas under "customer".
 */
public class CustomerMethods {

    /** The area's data: customers, reports (customer x project) and notes, all JSON, by id. */
    public static class Data {
        final Store store;
        /** c_id -> {c_id, uid, c_name, c_phone, c_isfocus, sex, zongjia, quyu, huxing, c_desc, addtime}. */
        final Map<String, JSONObject> customers = new LinkedHashMap<String, JSONObject>();
        /** Reports: {c_id, h_id, status, applystatus, visittime, applyvisittime, applyvisittype, uptime, oplog, certify}. */
        final List<JSONObject> reports = new ArrayList<JSONObject>();
        /** log id -> {id, c_id, content, addtime}. */
        final Map<String, JSONObject> logs = new LinkedHashMap<String, JSONObject>();
        /** Uploaded proof photos, by id (see the reports' certify lists). */
        final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
        long lastId;

        Data(Store store, JSONObject seed) throws JSONException {
            this.store = store;
            long now = now();
            JSONArray a = seed.getJSONArray("customers");
            for (int i = 0; i < a.length(); i++) {
                JSONObject c = a.getJSONObject(i);
                JSONArray rs = (JSONArray) c.remove("reports");
                c.put("addtime", now - 86400L * (a.length() - i));
                customers.put(c.getString("c_id"), c);
                for (int j = 0; rs != null && j < rs.length(); j++) {
                    JSONObject r = rs.getJSONObject(j);
                    JSONObject report = report(c.getString("c_id"), r.getString("h_id"), r.getInt("status"));
                    report.put("applystatus", r.optInt("applystatus"));
                    report.put("visittime", r.optInt("visittime") > 0 ? now - 86400L : 0);
                    report.put("uptime", now - 3600L * (a.length() - i));
                    reports.add(report);
                }
                lastId = Math.max(lastId, Long.parseLong(c.getString("c_id")));
            }
            a = seed.getJSONArray("logs");
            for (int i = 0; i < a.length(); i++) {
                JSONObject l = a.getJSONObject(i);
                l.put("addtime", now - 7200L * (a.length() - i));
                logs.put(l.getString("id"), l);
                lastId = Math.max(lastId, Long.parseLong(l.getString("id")));
            }
        }

        String newId() {
            return String.valueOf(++lastId);
        }

        /** The agent's report of the request's customer `c_id` to its project `h_id`, or null. */
        JSONObject report(Store.Account a, Req req) throws JSONException {
            JSONObject c = customer(a, req.str("c_id"));
            return c == null ? null : report(c.getString("c_id"), req.str("h_id"));
        }

        /** The caller's customer, or null. */
        JSONObject customer(Store.Account a, String cid) {
            JSONObject c = customers.get(cid);
            return c != null && a != null && a.user.optString("u_id").equals(c.optString("uid")) ? c : null;
        }

        JSONObject report(String cid, String hid) {
            for (JSONObject r : reports) {
                if (r.optString("c_id").equals(cid) && r.optString("h_id").equals(hid)) {
                    return r;
                }
            }
            return null;
        }

        /** A new report of the customer to the project, with the given status and an empty history. */
        JSONObject report(String cid, String hid, int status) throws JSONException {
            JSONObject r = new JSONObject();
            r.put("c_id", cid).put("h_id", hid).put("status", status).put("applystatus", 0)
                    .put("visittime", 0).put("applyvisittime", 0).put("applyvisittype", 0).put("uptime", now())
                    .put("oplog", new JSONArray()).put("certify", new JSONArray());
            return r;
        }

        /** The customer's most recently changed report, or null. */
        JSONObject latest(String cid) {
            JSONObject best = null;
            for (JSONObject r : reports) {
                if (r.optString("c_id").equals(cid) && (best == null || r.optLong("uptime") >= best.optLong("uptime"))) {
                    best = r;
                }
            }
            return best;
        }

        /** The project, from the house area. */
        JSONObject project(String pid) {
            return ((HouseMethods.Data) store.areas.get("house")).project(pid);
        }

        /** The city's projects, for the project picker. */
        List<JSONObject> projects(String city) {
            return ((HouseMethods.Data) store.areas.get("house")).projects(city);
        }

        /** The number of the agent's customers reported to the project (House.houseregers). */
        public int regCount(String uid, String pid) {
            int n = 0;
            for (JSONObject r : reports) {
                JSONObject c = customers.get(r.optString("c_id"));
                if (r.optString("h_id").equals(pid) && c != null && c.optString("uid").equals(uid)) {
                    n++;
                }
            }
            return n;
        }

        /** The agent's reports whose status is at least 1, 6 and 9: reported, visited, subscribed or further. */
        public int[] progress(String uid) {
            int[] n = new int[3];
            for (JSONObject r : reports) {
                JSONObject c = customers.get(r.optString("c_id"));
                if (c != null && c.optString("uid").equals(uid)) {
                    int s = r.optInt("status");
                    n[0] += s >= 1 ? 1 : 0;
                    n[1] += s >= 6 ? 1 : 0;
                    n[2] += s >= 9 ? 1 : 0;
                }
            }
            return n;
        }

        /** The proof photos uploaded for the customer's report to the project, oldest first. */
        public List<byte[]> certificates(String cid, String hid) {
            List<byte[]> out = new ArrayList<byte[]>();
            JSONObject r = report(cid, hid);
            JSONArray a = r == null ? new JSONArray() : r.optJSONArray("certify");
            for (int i = 0; i < a.length(); i++) {
                out.add(pictures.get(a.optJSONObject(i).optString("id")));
            }
            return out;
        }

        /** Adds a line to a report's operation log, newest first. */
        void op(JSONObject r, Store.Account a, String text) throws JSONException {
            JSONArray old = r.getJSONArray("oplog");
            JSONArray log = new JSONArray();
            String name = a.user.optString("u_realname");
            log.put(new JSONObject().put("opname", name.length() > 0 ? name : a.user.optString("u_username"))
                    .put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()))
                    .put("opcontent", text));
            for (int i = 0; i < old.length(); i++) {
                log.put(old.get(i));
            }
            r.put("oplog", log).put("uptime", now());
        }

        /** A customer as a list row: with the status and project of the given report (-1 and "" without). */
        JSONObject row(JSONObject c, JSONObject r) throws JSONException {
            JSONObject o = new JSONObject(c.toString());
            o.remove("uid");
            JSONObject p = r == null ? null : project(r.optString("h_id"));
            o.put("c_status", r == null ? -1 : r.getInt("status"));
            o.put("c_prjname", p == null ? "" : p.optString("name"));
            return o;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static Data data(Req req) {
        return (Data) req.store.areas.get("customer");
    }

    static boolean mobile(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }

    /** The given page (1-based) of the list. */
    static JSONArray page(List<JSONObject> all, Req req) {
        int size = Math.max(1, req.integer("pagesize", 20));
        int page = Math.max(1, req.integer("page", 1));
        JSONArray out = new JSONArray();
        long from = (long) (page - 1) * size;
        for (long i = from; i < all.size() && i < from + size; i++) {
            out.put(all.get((int) i));
        }
        return out;
    }

    static void register(Backend b) {
        try {
            b.store().areas.put("customer", new Data(b.store(), Store.seed("/seed-customer.json")));
        } catch (JSONException e) {
            throw new IllegalStateException("backend: bad /seed-customer.json", e);
        }

        // The caller's customers, newest first: `keyword` (name or phone), `status` (a report in that
        // status; -1 = none, -3 = an appeal pending), `pid` (not yet reported to that project), paging.
        b.on("customer.getCustomerList", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录", new JSONArray());
                }
                Data d = data(req);
                String keyword = req.str("keyword");
                String status = req.str("status");
                String pid = req.str("pid");
                List<JSONObject> rows = new ArrayList<JSONObject>();
                List<JSONObject> all = new ArrayList<JSONObject>(d.customers.values());
                for (int i = all.size() - 1; i >= 0; i--) {
                    JSONObject c = all.get(i);
                    if (d.customer(a, c.getString("c_id")) == null) {
                        continue;
                    }
                    if (keyword.length() > 0 && !c.optString("c_name").contains(keyword)
                            && !c.optString("c_phone").contains(keyword)) {
                        continue;
                    }
                    if (pid.length() > 0 && d.report(c.getString("c_id"), pid) != null) {
                        continue;
                    }
                    JSONObject shown = d.latest(c.getString("c_id"));
                    if (status.length() > 0) {
                        JSONObject match = null;
                        for (JSONObject r : d.reports) {
                            if (r.optString("c_id").equals(c.getString("c_id"))
                                    && (status.equals("-3") ? r.optInt("applystatus") == 1
                                    : status.equals(String.valueOf(r.optInt("status"))))
                                    && (match == null || r.optLong("uptime") >= match.optLong("uptime"))) {
                                match = r;
                            }
                        }
                        if (match == null && !(status.equals("-1") && shown == null)) {
                            continue;
                        }
                        shown = match;
                    }
                    rows.add(d.row(c, shown));
                }
                return Reply.ok("获取成功", page(rows, req));
            }
        });

        // One customer with its reports (c_houses: the project with status, appeal, visit, oplog) and
        // the latest note (c_log).
        b.on("customer.getCustomerDetail", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Data d = data(req);
                JSONObject c = d.customer(req.caller(), req.str("c_id"));
                if (c == null) {
                    return Reply.fail("客户不存在");
                }
                JSONObject o = d.row(c, d.latest(c.getString("c_id")));
                JSONArray houses = new JSONArray();
                for (JSONObject r : d.reports) {
                    if (!r.optString("c_id").equals(c.getString("c_id"))) {
                        continue;
                    }
                    JSONObject p = d.project(r.optString("h_id"));
                    JSONObject h = new JSONObject();
                    h.put("pid", r.optString("h_id")).put("name", p == null ? "" : p.optString("name"))
                            .put("isok", p == null ? 0 : p.optInt("isok"))
                            .put("protecttips", p == null ? "" : p.optString("protecttips"));
                    for (String k : new String[] {"status", "applystatus", "visittime", "oplog", "certify"}) {
                        h.put(k, r.get(k));
                    }
                    houses.put(h);
                }
                o.put("c_houses", houses);
                JSONObject last = null;
                for (JSONObject l : d.logs.values()) {
                    if (l.optString("c_id").equals(c.getString("c_id"))
                            && (last == null || l.optLong("addtime") >= last.optLong("addtime"))) {
                        last = l;
                    }
                }
                if (last != null) {
                    o.put("c_log", last);
                }
                return Reply.ok("获取成功", o);
            }
        });

        // Add (or with `editid` edit) a customer; with `h_id` the new customer is reported to that project.
        b.on("customer.addCustomer", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Store.Account a = req.caller();
                Data d = data(req);
                if (a == null) {
                    return Reply.fail("请先登录");
                }
                String name = req.str("c_name");
                String phone = req.str("c_phone");
                if (name.length() == 0) {
                    return Reply.fail("请输入客户姓名");
                }
                if (!mobile(phone)) {
                    return Reply.fail("请输入正确的11位手机号码");
                }
                String editid = req.str("editid");
                JSONObject c = null;
                if (editid.length() > 0) {
                    c = d.customer(a, editid);
                    if (c == null) {
                        return Reply.fail("客户不存在");
                    }
                }
                for (JSONObject o : d.customers.values()) {
                    if (o != c && d.customer(a, o.getString("c_id")) != null && phone.equals(o.optString("c_phone"))) {
                        return Reply.fail("该手机号的客户已存在：" + o.optString("c_name"));
                    }
                }
                String hid = req.str("h_id");
                if (hid.length() > 0 && d.project(hid) == null) {
                    return Reply.fail("楼盘不存在");
                }
                if (c == null) {
                    c = new JSONObject().put("c_id", d.newId()).put("uid", a.user.optString("u_id"))
                            .put("addtime", now());
                    d.customers.put(c.getString("c_id"), c);
                }
                c.put("c_name", name).put("c_phone", phone).put("c_isfocus", req.integer("c_isfocus", 0))
                        .put("sex", req.integer("sex", 1)).put("c_desc", req.str("c_desc"))
                        .put("zongjia", req.get("zongjia") == null ? "0,1000" : req.str("zongjia"))
                        .put("quyu", req.str("quyu")).put("huxing", req.str("huxing"));
                if (hid.length() > 0) {
                    JSONObject r = d.report(c.getString("c_id"), hid, 1);
                    d.op(r, a, "报备客户");
                    d.reports.add(r);
                    return Reply.ok("报备成功", d.row(c, r));
                }
                return Reply.ok(editid.length() > 0 ? "修改成功" : "添加成功", d.row(c, d.latest(c.getString("c_id"))));
            }
        });

        // Deletes the caller's customer with its reports and notes.
        b.on("customer.delCustomer", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Data d = data(req);
                JSONObject c = d.customer(req.caller(), req.str("c_id"));
                if (c == null) {
                    return Reply.fail("客户不存在");
                }
                String cid = c.getString("c_id");
                d.customers.remove(cid);
                for (Iterator<JSONObject> it = d.reports.iterator(); it.hasNext();) {
                    if (it.next().optString("c_id").equals(cid)) {
                        it.remove();
                    }
                }
                for (Iterator<JSONObject> it = d.logs.values().iterator(); it.hasNext();) {
                    if (it.next().optString("c_id").equals(cid)) {
                        it.remove();
                    }
                }
                return Reply.ok("删除成功", null);
            }
        });

        // Reports customers (`c_id`, a comma list) to projects (`h_id`, a comma list): status 1 (已报备).
        b.on("customer.addHouseCustomer", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Store.Account a = req.caller();
                Data d = data(req);
                List<String[]> pairs = new ArrayList<String[]>();
                for (String hid : req.str("h_id").split(",")) {
                    if (d.project(hid.trim()) == null) {
                        return Reply.fail("楼盘不存在");
                    }
                    for (String cid : req.str("c_id").split(",")) {
                        JSONObject c = d.customer(a, cid.trim());
                        if (c == null) {
                            return Reply.fail("客户不存在");
                        }
                        if (d.report(cid.trim(), hid.trim()) != null) {
                            return Reply.fail(c.optString("c_name") + "已报备过该楼盘");
                        }
                        pairs.add(new String[] {cid.trim(), hid.trim()});
                    }
                }
                for (String[] p : pairs) {
                    JSONObject r = d.report(p[0], p[1], 1);
                    d.op(r, a, "报备客户");
                    d.reports.add(r);
                }
                return Reply.ok("报备成功", null);
            }
        });

        // The agent's next step on a report: book a visit (4, a future applyvisittime, applyvisittype
        // 0 self / 1 accompanied, refused when the project only takes accompanied visits), or request
        // subscription (7, from 6), contract (10, from 9), commission (13, from 12).
        b.on("customer.updateHouseCustomer", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Store.Account a = req.caller();
                Data d = data(req);
                JSONObject r = d.report(a, req);
                if (r == null) {
                    return Reply.fail("该客户未报备此楼盘");
                }
                int from = r.getInt("status");
                int to = req.integer("status", 0);
                String text;
                if (to == 4 && (from == 1 || from == 3 || from > 100)) {
                    long time = req.integer("applyvisittime", 0);
                    if (time <= now()) {
                        return Reply.fail("预约时间需晚于当前时间！");
                    }
                    int type = req.integer("applyvisittype", 1);
                    JSONObject p = d.project(req.str("h_id"));
                    if (type == 0 && p != null && p.optInt("isok") == 1) {
                        return Reply.fail("该楼盘仅支持带看");
                    }
                    r.put("applyvisittime", time).put("applyvisittype", type);
                    text = "预约到访 " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time * 1000L))
                            + (type == 0 ? " 自行到访" : " 带看");
                } else if ((to == 7 && from == 6) || (to == 10 && from == 9) || (to == 13 && from == 12)) {
                    text = to == 7 ? "申请认购" : to == 10 ? "申请签约" : "申请结佣";
                } else {
                    return Reply.fail("当前状态不能进行此操作");
                }
                r.put("status", to);
                d.op(r, a, text);
                return Reply.ok("提交成功", null);
            }
        });

        // An appeal (`content`) against a refused step (2, 5, 8, 11, 14): applystatus becomes 1.
        b.on("customer.addApply", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Store.Account a = req.caller();
                Data d = data(req);
                JSONObject r = d.report(a, req);
                if (r == null) {
                    return Reply.fail("该客户未报备此楼盘");
                }
                if (req.str("content").length() == 0) {
                    return Reply.fail("请填写申诉理由");
                }
                int s = r.getInt("status");
                if (s != 2 && s != 5 && s != 8 && s != 11 && s != 14) {
                    return Reply.fail("当前状态无需申诉");
                }
                if (r.getInt("applystatus") != 0) {
                    return Reply.fail("申诉处理中，请耐心等待");
                }
                r.put("applystatus", 1);
                d.op(r, a, "申诉：" + req.str("content"));
                return Reply.ok("申诉已提交", null);
            }
        });

        // A proof photo (`pic`) for a report: kept (Data.picture), served under /files/ and listed in the report's certify.
        b.on("customer.addCertify", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Store.Account a = req.caller();
                Data d = data(req);
                JSONObject r = d.report(a, req);
                if (r == null) {
                    return Reply.fail("该客户未报备此楼盘");
                }
                Backend.Upload pic = req.files.get("pic");
                if (pic == null || pic.data.length == 0) {
                    return Reply.fail("请选择图片");
                }
                String id = d.newId();
                d.pictures.put(id, pic.data);
                String url = ((TrendMethods.Trends) req.store.areas.get("trend")).keepFile(b, pic);
                r.getJSONArray("certify").put(new JSONObject().put("id", id).put("filename", pic.filename).put("url", url));
                d.op(r, a, "上传凭证");
                return Reply.ok("上传成功", null);
            }
        });

        // A customer's notes, newest first, paged.
        b.on("customer.getCustomerLog", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Data d = data(req);
                JSONObject c = d.customer(req.caller(), req.str("c_id"));
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject l : d.logs.values()) {
                    if (c != null && l.optString("c_id").equals(c.getString("c_id"))) {
                        rows.add(0, l);
                    }
                }
                return c == null ? Reply.fail("客户不存在", new JSONArray()) : Reply.ok("获取成功", page(rows, req));
            }
        });

        // Adds a note to a customer, or with `log_id` changes one.
        b.on("customer.addCustomerLog", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Data d = data(req);
                JSONObject c = d.customer(req.caller(), req.str("c_id"));
                if (c == null) {
                    return Reply.fail("客户不存在");
                }
                if (req.str("content").length() == 0) {
                    return Reply.fail("请填写日志内容");
                }
                String lid = req.str("log_id");
                if (lid.length() > 0) {
                    JSONObject l = d.logs.get(lid);
                    if (l == null || !l.optString("c_id").equals(c.getString("c_id"))) {
                        return Reply.fail("日志不存在");
                    }
                    l.put("content", req.str("content"));
                    return Reply.ok("修改成功", null);
                }
                JSONObject l = new JSONObject().put("id", d.newId()).put("c_id", c.getString("c_id"))
                        .put("content", req.str("content")).put("addtime", now());
                d.logs.put(l.getString("id"), l);
                return Reply.ok("添加成功", null);
            }
        });

        b.on("customer.delCustomerLog", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Data d = data(req);
                JSONObject c = d.customer(req.caller(), req.str("c_id"));
                JSONObject l = d.logs.get(req.str("log_id"));
                if (c == null || l == null || !l.optString("c_id").equals(c.getString("c_id"))) {
                    return Reply.fail("日志不存在");
                }
                d.logs.remove(l.getString("id"));
                return Reply.ok("删除成功", null);
            }
        });

        // The caller's customers reported to project `h_id`, with that report's status.
        b.on("house.getHouseCustomer", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Store.Account a = req.caller();
                Data d = data(req);
                JSONArray rows = new JSONArray();
                for (JSONObject r : d.reports) {
                    JSONObject c = d.customer(a, r.optString("c_id"));
                    if (c != null && r.optString("h_id").equals(req.str("h_id"))) {
                        rows.put(d.row(c, r));
                    }
                }
                return Reply.ok("获取成功", rows);
            }
        });

        // The city's projects a customer (`cid`) can still be reported to: {pid, name, ...}, paged.
        b.on("house.getSimpleHouseList", new Backend.Handler() {
            public Reply handle(Req req) throws Exception {
                Data d = data(req);
                String cid = req.str("cid");
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject p : d.projects(req.str("city"))) {
                    if (cid.length() == 0 || d.report(cid, p.optString("pid")) == null) {
                        rows.add(p);
                    }
                }
                return Reply.ok("获取成功", page(rows, req));
            }
        });
    }
}
