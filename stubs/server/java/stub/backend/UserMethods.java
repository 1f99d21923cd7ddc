package stub.backend;

import stub.backend.Backend.Reply;
import stub.backend.Backend.Req;

/**
 * Stand-in for the backend's user.* methods (the original is not available): cities and sign-in.
 */
class UserMethods {

    static void register(Backend b) {
        // The supported cities: [{key, fullname, name, lat, lng}].
        b.on("user.getCity", new Backend.Handler() {
            public Reply handle(Req req) {
                return Reply.ok("获取成功", req.store.cities());
            }
        });

        // Sign-in with `username` (the phone number; `phone` is taken when username is absent) and `password`.
        b.on("user.login", new Backend.Handler() {
            public Reply handle(Req req) {
                String phone = req.get("username") != null ? req.str("username") : req.str("phone");
                String password = req.get("password") == null ? "" : req.get("password");
                if (phone.length() == 0 || password.length() == 0) {
                    return Reply.fail("请输入手机号和密码");
                }
                Store.Account a = req.store.byPhone(phone);
                if (a == null) {
                    return Reply.fail("该手机号尚未注册");
                }
                if (!password.equals(a.password)) {
                    return Reply.fail("密码错误，请重新输入");
                }
                return Reply.ok("登录成功", req.store.userJson(a));
            }
        });
    }
}
