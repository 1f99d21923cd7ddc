package stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stub.backend.Backend.Reply;
import stub.backend.Backend.Req;

/**
 * Stand-in for the backend's my.*, user.register/changepass/sendAuthcode and
 * common.feedback/update (the original is not available): the agent's own account, its records
 * (commission, withdrawals, points, reviews, bank cards, work history, messages, team) and the SMS
 * codes, which the stand-in SMS gateway writes to the log instead of sending.
 */
public class MyMethods {

    /** The area's data (store.areas "my"). Records are lists of JSON objects by u_id, newest first. */
    static class My {
        final Map<String, Map<String, List<JSONObject>>> records = new HashMap<String, Map<String, List<JSONObject>>>();
        final List<JSONObject> broadcast = new ArrayList<JSONObject>();
        /** The last SMS code sent to each phone number. */
        final Map<String, String> codes = new HashMap<String, String>();
        /** The invitation code each agent registered with, by u_id. */
        final Map<String, String> referrers = new HashMap<String, String>();
        /** The day ("yyyyMMdd") each agent last signed in, by u_id. */
        final Map<String, String> signDays = new HashMap<String, String>();
        final List<JSONObject> feedback = new ArrayList<JSONObject>();
        JSONObject version;
        long lastId;
        final Random random = new Random();

        List<JSONObject> list(String uid, String kind) {
            Map<String, List<JSONObject>> r = records.get(uid);
            if (r == null) {
                r = new HashMap<String, List<JSONObject>>();
                records.put(uid, r);
            }
            List<JSONObject> l = r.get(kind);
            if (l == null) {
                l = new ArrayList<JSONObject>();
                r.put(kind, l);
            }
            return l;
        }

        /** Adds a record at the top of the list, with a new id and addtime. */
        JSONObject add(String uid, String kind, JSONObject o, long addtime) throws JSONException {
            o.put("id", String.valueOf(++lastId));
            o.put("addtime", addtime);
            list(uid, kind).add(0, o);
            return o;
        }
    }

    /** The SMS code last sent to the phone (the stand-in gateway only logs it), or null. */
    public static String smsCode(Store store, String phone) {
        synchronized (store) {
            return ((My) store.areas.get("my")).codes.get(phone);
        }
    }

    static void register(final Backend b) {
        final Store store = b.store();
        final My my = new My();
        store.areas.put("my", my);
        try {
            seed(store, my);
        } catch (JSONException e) {
            throw new IllegalStateException("backend: bad /seed-my.json", e);
        }

        // A 6-digit code for `phone`, written to the log by the stand-in SMS gateway.
        b.on("user.sendAuthcode", new Backend.Handler() {
            public Reply handle(Req req) {
                String phone = req.str("phone");
                if (!phone.matches("1[3-9]\\d{9}")) {
                    return Reply.fail("手机号码格式不正确");
                }
                String code = String.valueOf(100000 + my.random.nextInt(900000));
                my.codes.put(phone, code);
                System.out.println("[backend] SMS to " + phone + ": 您的验证码是" + code);
                return Reply.ok("验证码已发送，请注意查收", null);
            }
        });

        // New agent: realname, phone, password, code, optional recommend (a u_reccode). Answers the User.
        b.on("user.register", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                String phone = req.str("phone");
                String realname = req.str("realname");
                String password = req.str("password");
                String recommend = req.str("recommend");
                if (realname.length() < 2 || realname.length() > 8) {
                    return Reply.fail("姓名长度2-8个字符");
                }
                if (!phone.matches("1[3-9]\\d{9}")) {
                    return Reply.fail("手机号码格式不正确");
                }
                if (password.length() < 6 || password.length() > 16) {
                    return Reply.fail("密码长度不符（6-16个字符）");
                }
                if (store.byPhone(phone) != null) {
                    return Reply.fail("该手机号已注册");
                }
                Store.Account inviter = recommend.length() > 0 ? byReccode(store, recommend) : null;
                if (recommend.length() > 0 && inviter == null) {
                    return Reply.fail("推荐人邀请码不存在");
                }
                if (!useCode(my, phone, req.str("code"))) {
                    return Reply.fail("验证码错误");
                }
                JSONObject fields = new JSONObject();
                fields.put("u_realname", realname);
                fields.put("u_nickname", realname);
                Store.Account a = store.addUser(phone, password, fields);
                a.user.put("u_reccode", "A" + a.user.optString("u_openId"));
                String uid = a.user.optString("u_id");
                if (inviter != null) {
                    my.referrers.put(uid, inviter.user.optString("u_reccode"));
                }
                my.list(uid, "joined").add(new JSONObject().put("addtime", now()));
                return Reply.ok("注册成功", store.userJson(a));
            }
        });

        // New password (`newpass`) for the account of `phone`, with the code sent to that phone.
        b.on("user.changepass", new Backend.Handler() {
            public Reply handle(Req req) {
                String phone = req.str("phone");
                Store.Account a = store.byPhone(phone);
                String pass = req.str("newpass");
                if (a == null) {
                    return Reply.fail("该手机号尚未注册");
                }
                if (pass.length() < 6 || pass.length() > 16) {
                    return Reply.fail("密码长度不符（6-16个字符）");
                }
                if (!useCode(my, phone, req.str("code"))) {
                    return Reply.fail("验证码错误");
                }
                a.password = pass;
                return Reply.ok("密码修改成功", null);
            }
        });

        b.on("my.my", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录");
                }
                signState(my, a);
                return Reply.ok("获取成功", store.userJson(a));
            }
        });

        // Daily sign-in: once a day, adds qiandao.num points.
        b.on("my.signup", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录");
                }
                signState(my, a);
                JSONObject sign = a.user.getJSONObject("qiandao");
                if (sign.optInt("staus") == 1) {
                    return Reply.fail("今天已经签过到了，明天再来吧");
                }
                String uid = a.user.optString("u_id");
                int num = sign.optInt("num");
                my.add(uid, "points", new JSONObject().put("title", "每日签到").put("num", num).put("type", 1), now());
                JSONObject points = a.user.getJSONObject("pointinfo");
                points.put("totalusablepoint", points.optInt("totalusablepoint") + num);
                sign.put("staus", 1);
                my.signDays.put(uid, today());
                return Reply.ok("签到成功", store.userJson(a));
            }
        });

        // The multipart `avatar` is kept and served back (by the trends area's /files/); u_avater is its URL.
        b.on("my.updateAvatar", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录");
                }
                Backend.Upload up = req.files.get("avatar");
                if (up == null || up.data.length == 0) {
                    return Reply.fail("请选择头像图片");
                }
                a.user.put("u_avater", ((TrendMethods.Trends) store.areas.get("trend")).keepFile(b, up));
                return Reply.ok("头像修改成功", store.userJson(a));
            }
        });

        // nickname (2-8), idnum (an ID number), gender "1"/"0" (anything else keeps the old one).
        b.on("my.updateInfo", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录");
                }
                String nickname = req.str("nickname");
                String idnum = req.str("idnum").toUpperCase();
                if (nickname.length() < 2 || nickname.length() > 8) {
                    return Reply.fail("昵称长度2-8个字符");
                }
                if (!idnum.matches("\\d{15}|\\d{17}[\\dX]")) {
                    return Reply.fail("请输入正确的身份证号");
                }
                a.user.put("u_nickname", nickname);
                a.user.put("u_idnum", idnum);
                String gender = req.str("gender");
                if (gender.equals("1") || gender.equals("0")) {
                    a.user.put("u_gender", gender);
                }
                return Reply.ok("更新成功", store.userJson(a));
            }
        });

        // New login phone `newphone`, confirmed with the account password `pwd` and the code sent to newphone.
        b.on("my.updateMobile", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录");
                }
                String phone = req.str("newphone");
                if (!phone.matches("1[3-9]\\d{9}")) {
                    return Reply.fail("手机号码格式不正确");
                }
                if (!a.password.equals(req.get("pwd"))) {
                    return Reply.fail("密码错误");
                }
                if (store.byPhone(phone) != null) {
                    return Reply.fail("该手机号已被使用");
                }
                if (!useCode(my, phone, req.str("code"))) {
                    return Reply.fail("验证码错误");
                }
                a.user.put("u_username", phone);
                a.user.put("u_phone", phone);
                return Reply.ok("更新成功", store.userJson(a));
            }
        });

        // Commission records; status 1 = only the pending ones.
        b.on("my.getSalaryList", records(my, "salary", "status", 1));
        b.on("my.getCashList", records(my, "cash", null, 0));
        // Points records; status 1 = income, 2 = spending.
        b.on("my.getPointList", records(my, "points", "type", 1));
        // Reviews; status 1 good, 0 neutral, -1 bad; absent = all.
        b.on("my.getCreditList", records(my, "credits", "type", -1));
        b.on("my.getBankCardList", records(my, "cards", null, 0));
        b.on("my.getWorkExpList", records(my, "experience", null, 0));

        b.on("my.addBankCard", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录");
                }
                String name = req.str("name");
                String bank = req.str("depositname");
                String number = req.str("banknumber").replace(" ", "");
                if (name.length() == 0 || bank.length() == 0) {
                    return Reply.fail("请填写开户名和开户银行");
                }
                if (!number.matches("\\d{12,19}")) {
                    return Reply.fail("银行卡号格式不正确");
                }
                JSONObject card = new JSONObject().put("name", name).put("depositname", bank).put("banknumber", number);
                my.add(a.user.optString("u_id"), "cards", card, now());
                return Reply.ok("添加成功", card);
            }
        });

        b.on("my.delBankCard", new Backend.Handler() {
            public Reply handle(Req req) {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录");
                }
                if (remove(my.list(a.user.optString("u_id"), "cards"), req.str("id")) == null) {
                    return Reply.fail("银行卡不存在");
                }
                return Reply.ok("删除成功", null);
            }
        });

        // A withdrawal of `num` to the given card, at most the balance and 10000, with the code sent to the own phone.
        b.on("my.applyCash", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录");
                }
                double num;
                try {
                    num = Double.parseDouble(req.str("num"));
                } catch (NumberFormatException e) {
                    return Reply.fail("请输入正确的提现金额");
                }
                JSONObject cash = a.user.getJSONObject("cashinfo");
                int balance = a.user.getJSONObject("salaryinfo").optInt("getsalary") - cash.optInt("totalcash");
                if (num <= 0 || num > balance) {
                    return Reply.fail("您提现金额超出了账户金额");
                }
                if (num > 10000) {
                    return Reply.fail("您提现金额超出了单笔提现限额");
                }
                String number = req.str("banknumber");
                if (req.str("name").length() == 0 || req.str("depositname").length() == 0 || number.length() < 4) {
                    return Reply.fail("请添加提现银行卡信息");
                }
                if (!useCode(my, a.user.optString("u_username"), req.str("code"))) {
                    return Reply.fail("验证码错误");
                }
                String amount = num == Math.floor(num) ? String.valueOf((long) num) : String.valueOf(num);
                my.add(a.user.optString("u_id"), "cash", new JSONObject()
                        .put("title", "提现到" + req.str("depositname") + " 尾号:" + number.substring(number.length() - 4))
                        .put("num", amount).put("status", 0), now());
                cash.put("totalcash", cash.optInt("totalcash") + (int) Math.round(num));
                return Reply.ok("申请提现成功", null);
            }
        });

        // The caller's messages and those to everyone, newest first.
        b.on("my.getPushMessageList", new Backend.Handler() {
            public Reply handle(Req req) {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录", new JSONArray());
                }
                List<JSONObject> all = new ArrayList<JSONObject>(my.list(a.user.optString("u_id"), "messages"));
                all.addAll(my.broadcast);
                Collections.sort(all, NEWEST_FIRST);
                return Reply.ok("获取成功", page(all, req));
            }
        });

        // The agents who registered with the caller's invitation code, newest first.
        b.on("my.getTeam", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录", new JSONArray());
                }
                String code = a.user.optString("u_reccode");
                List<JSONObject> team = new ArrayList<JSONObject>();
                for (Store.Account m : store.accounts()) {
                    String uid = m.user.optString("u_id");
                    if (code.length() > 0 && code.equals(my.referrers.get(uid))) {
                        List<JSONObject> joined = my.list(uid, "joined");
                        team.add(0, new JSONObject().put("u_id", uid)
                                .put("u_nickname", m.user.optString("u_nickname"))
                                .put("u_realname", m.user.optString("u_realname"))
                                .put("u_avater", m.user.optString("u_avater"))
                                .put("u_username", m.user.optString("u_username"))
                                .put("addtime", joined.isEmpty() ? 0 : joined.get(0).optLong("addtime")));
                    }
                }
                return Reply.ok("获取成功", page(team, req));
            }
        });

        Backend.Handler editExp = new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录");
                }
                String start = req.str("starttime");
                String end = req.str("endtime");
                if (req.str("company_name").length() == 0 || req.str("company_position").length() == 0) {
                    return Reply.fail("请填写公司名称和职位");
                }
                if (!start.matches("\\d{6}") || !(end.equals("0") || end.matches("\\d{6}"))) {
                    return Reply.fail("请选择开始和结束时间");
                }
                if (!end.equals("0") && start.compareTo(end) > 0) {
                    return Reply.fail("开始时间不能晚于结束时间哦");
                }
                String uid = a.user.optString("u_id");
                JSONObject exp;
                if (req.get("id") != null) {
                    exp = find(my.list(uid, "experience"), req.str("id"));
                    if (exp == null) {
                        return Reply.fail("该经历不存在");
                    }
                } else {
                    exp = my.add(uid, "experience", new JSONObject(), now());
                }
                exp.put("company_name", req.str("company_name")).put("company_position", req.str("company_position"))
                        .put("starttime", start).put("endtime", end).put("desc", req.str("desc"));
                syncExperience(my, a);
                return Reply.ok("保存成功", exp.optString("id"));
            }
        };
        b.on("my.addWorkExp", editExp);
        b.on("my.updateWorkExp", editExp);

        b.on("my.delWorkExp", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录");
                }
                if (remove(my.list(a.user.optString("u_id"), "experience"), req.str("id")) == null) {
                    return Reply.fail("该经历不存在");
                }
                syncExperience(my, a);
                return Reply.ok("删除成功", null);
            }
        });

        b.on("common.feedback", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                String text = req.str("feedback");
                if (text.length() == 0) {
                    return Reply.fail("请填写反馈内容");
                }
                Store.Account a = req.caller();
                my.feedback.add(new JSONObject().put("uid", a == null ? "" : a.user.optString("u_id"))
                        .put("feedback", text).put("addtime", now()));
                return Reply.ok("提交成功，感谢您的反馈", null);
            }
        });

        // The newest app version (VersionInfo: version, code, url, desc, force).
        b.on("common.update", new Backend.Handler() {
            public Reply handle(Req req) throws JSONException {
                return Reply.ok("获取成功", new JSONObject(my.version.toString()));
            }
        });
    }

    private static final Comparator<JSONObject> NEWEST_FIRST = new Comparator<JSONObject>() {
        public int compare(JSONObject x, JSONObject y) {
            return Long.compare(y.optLong("addtime"), x.optLong("addtime"));
        }
    };

    /** A paged list handler of one record kind; `status` (when sent and at least `min`) filters on `field`. */
    private static Backend.Handler records(final My my, final String kind, final String field, final int min) {
        return new Backend.Handler() {
            public Reply handle(Req req) {
                Store.Account a = req.caller();
                if (a == null) {
                    return Reply.fail("请先登录", new JSONArray());
                }
                List<JSONObject> found = new ArrayList<JSONObject>();
                boolean filter = field != null && req.get("status") != null && req.integer("status", min - 1) >= min;
                for (JSONObject o : my.list(a.user.optString("u_id"), kind)) {
                    if (!filter || o.optInt(field) == req.integer("status", 0)) {
                        found.add(o);
                    }
                }
                return Reply.ok("获取成功", page(found, req));
            }
        };
    }

    private static JSONArray page(List<JSONObject> list, Req req) {
        int size = Math.max(1, req.integer("pagesize", 10));
        long from = (long) (Math.max(1, req.integer("page", 1)) - 1) * size;
        JSONArray out = new JSONArray();
        for (long i = from; i < list.size() && i < from + size; i++) {
            out.put(list.get((int) i));
        }
        return out;
    }

    private static JSONObject find(List<JSONObject> list, String id) {
        for (JSONObject o : list) {
            if (o.optString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject remove(List<JSONObject> list, String id) {
        JSONObject o = find(list, id);
        if (o != null) {
            list.remove(o);
        }
        return o;
    }

    /** A code is good once: the one last sent to that phone. */
    private static boolean useCode(My my, String phone, String code) {
        String sent = my.codes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        my.codes.remove(phone);
        return true;
    }

    private static Store.Account byReccode(Store store, String code) {
        for (Store.Account a : store.accounts()) {
            if (code.equalsIgnoreCase(a.user.optString("u_reccode"))) {
                return a;
            }
        }
        return null;
    }

    /** A new day opens the sign-in again. */
    private static void signState(My my, Store.Account a) throws JSONException {
        String day = my.signDays.get(a.user.optString("u_id"));
        if (day != null && !day.equals(today())) {
            a.user.getJSONObject("qiandao").put("staus", 0);
        }
    }

    /** User.u_workexperience mirrors the work-history list. */
    private static void syncExperience(My my, Store.Account a) throws JSONException {
        JSONArray exps = new JSONArray();
        for (JSONObject o : my.list(a.user.optString("u_id"), "experience")) {
            exps.put(o);
        }
        a.user.put("u_workexperience", exps);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static void seed(Store store, My my) throws JSONException {
        JSONObject seed = Store.seed("/seed-my.json");
        my.version = seed.getJSONObject("version");
        long now = now();
        JSONObject refs = seed.getJSONObject("referrers");
        Iterator<String> keys = refs.keys();
        while (keys.hasNext()) {
            String uid = keys.next();
            my.referrers.put(uid, refs.getString(uid));
        }
        JSONArray broadcast = seed.getJSONArray("broadcast");
        for (int i = 0; i < broadcast.length(); i++) {
            JSONObject m = broadcast.getJSONObject(i);
            m.put("id", String.valueOf(++my.lastId));
            m.put("addtime", now - m.optLong("ago"));
            m.remove("ago");
            my.broadcast.add(m);
        }
        JSONObject records = seed.getJSONObject("records");
        keys = records.keys();
        while (keys.hasNext()) {
            String uid = keys.next();
            JSONObject kinds = records.getJSONObject(uid);
            Iterator<String> k = kinds.keys();
            while (k.hasNext()) {
                String kind = k.next();
                JSONArray items = kinds.getJSONArray(kind);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.getJSONObject(i);
                    my.add(uid, kind, o, now - o.optLong("ago"));
                    o.remove("ago");
                }
                Collections.sort(my.list(uid, kind), NEWEST_FIRST);
            }
            Store.Account a = store.byId(uid);
            if (a != null) {
                syncExperience(my, a);
            }
        }
    }
}
