// Stand-in for the app's backend: the account endpoints (QQ/WeChat sign-in, SMS codes, register, forgotten and
// changed password, changed phone number, bound QQ/WeChat accounts), help pages, feedback and the guide page.
// SMS codes are kept in the "smsCodes" list and written to the log, where an SMS gateway would send them.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import static server.StandInServer.fail;
import static server.StandInServer.html;
import static server.StandInServer.notFound;
import static server.StandInServer.ok;

final class AccountApi {
    private AccountApi() {
    }

    static void register(StandInServer s) {
        // users who passed the first step of a number change (the code sent to their current number)
        Set<Long> mobileChecked = new HashSet<>();
        Random random = new Random();

        for (String media : new String[]{"qq", "weixin"}) {
            s.api(media.equals("qq") ? "/api/loginQQ" : "/api/loginWx", r -> {
                JSONObject u = s.find("users", media + "OpenId", r.str("openid"));
                if (u == null) return fail("该账号尚未注册");
                s.login(r, u);
                return s.userReply(u);
            });
        }

        s.api("/api/sendMsg", r -> {
            String mobile = r.str("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
            String code = String.format("%06d", random.nextInt(1000000));
            s.list("smsCodes").remove(s.find("smsCodes", "mobile", mobile));
            JSONObject c = new JSONObject(true);
            c.put("mobile", mobile);
            c.put("code", code);
            s.list("smsCodes").add(c);
            System.out.println("[sms] " + mobile + ": 验证码 " + code);
            return ok();
        });

        s.api("/api/verMsg", r -> {
            if (s.find("users", "username", r.str("username")) == null) return fail("该手机号未注册");
            return codeOk(s, r.str("username"), r.str("verCode")) ? ok() : fail("验证码不正确");
        });

        s.api("/api/forgetPwd", r -> {
            JSONObject u = s.find("users", "username", r.str("username"));
            if (u == null || r.str("password") == null || !useCode(s, r.str("username"), r.str("verCode")))
                return fail("验证码不正确");
            u.put("password", r.str("password"));
            return ok();
        });

        s.api("/api/register", r -> {
            String username = r.str("username");
            if (username == null || r.str("password") == null) return fail("手机号和密码不能为空");
            if (s.find("users", "username", username) != null) return fail("该手机号已注册");
            JSONObject parent = s.find("users", "username", r.str("parent"));
            if (parent == null) return fail("推荐人不存在");
            if (!useCode(s, username, r.str("phoneCode"))) return fail("验证码不正确");
            boolean isShop = "true".equals(r.str("isShop"));
            long id = 0;
            for (Object o : s.list("users")) id = Math.max(id, ((JSONObject) o).getLongValue("id"));
            JSONObject u = new JSONObject(true);
            u.put("id", ++id);
            u.put("username", username);
            u.put("password", r.str("password"));
            u.put("parent", parent.getLong("id"));
            u.put("leve", 8);
            u.put("userType", isShop ? 3 : 2);
            for (String k : new String[]{"point", "adFee", "profit", "videoFee"}) u.put(k, 0);
            u.put("createDate", System.currentTimeMillis());
            for (String k : new String[]{"qqOpenId", "qqName", "weixinOpenId", "weixinName"}) u.put(k, r.str(k));
            s.list("users").add(u);
            if (isShop) {
                JSONObject shop = new JSONObject(true);
                shop.put("id", id);
                shop.put("type", r.lng("shopType"));
                shop.put("address", r.str("areacodeName"));
                s.list("shops").add(shop);
            }
            s.login(r, u);
            return s.userReply(u);
        });

        s.api("/api/modifyMobile", r -> {
            JSONObject u = s.user(r);
            if (u == null || !u.getString("username").equals(r.str("mobile"))) return fail("不是当前绑定的手机号");
            Integer.parseInt(r.str("validatecode")); // read as a number: one too long for it is a server error (500)
            if (!useCode(s, r.str("mobile"), r.str("validatecode"))) return fail("验证码不正确");
            mobileChecked.add(u.getLong("id"));
            return ok();
        });

        s.api("/api/modifyMobileNext", r -> {
            JSONObject u = s.user(r);
            if (u == null || !mobileChecked.contains(u.getLong("id"))) return fail("请先验证当前手机号");
            String mobile = r.str("mobile");
            if (s.find("users", "username", mobile) != null) return fail("该手机号已注册");
            if (!useCode(s, mobile, r.str("validatecode"))) return fail("验证码不正确");
            mobileChecked.remove(u.getLong("id"));
            u.put("username", mobile);
            return s.userReply(u);
        });

        s.api("/api/modifyPwd", r -> {
            JSONObject u = s.user(r);
            if (u == null || !u.getString("password").equals(r.str("oldPassword"))) return fail("旧密码不正确");
            if (r.str("password") == null) return fail("新密码不能为空");
            u.put("password", r.str("password"));
            return ok();
        });

        s.api("/api/bindAccount", r -> {
            JSONObject u = s.user(r);
            String type = r.str("type");
            if (u == null || !("qq".equals(type) || "weixin".equals(type)) || r.str("openId") == null)
                return fail("绑定失败");
            JSONObject other = s.find("users", type + "OpenId", r.str("openId"));
            if (other != null && other != u) return fail("该账号已绑定其他用户");
            u.put(type + "OpenId", r.str("openId"));
            u.put(type + "Name", r.str("name"));
            return ok("user", StandInServer.pub(u));
        });

        s.api("/api/unBindAccount", r -> {
            JSONObject u = s.user(r);
            String type = r.str("type");
            if (u == null || !("qq".equals(type) || "weixin".equals(type))) return fail("解绑失败");
            u.put(type + "OpenId", null);
            u.put(type + "Name", null);
            return ok("user", StandInServer.pub(u));
        });

        s.api("/api/help", r -> ok("result", s.list("helps")));

        // HelpActivity links each row by its position in the list: /help/0 is the first entry
        s.prefix("/smt/help/", r -> {
            int i = Integer.parseInt(r.path.substring("/smt/help/".length()));
            if (i < 0 || i >= s.list("helps").size()) return notFound();
            JSONObject h = s.list("helps").getJSONObject(i);
            return html("<html><head><meta charset=\"utf-8\"></head><body><h3>" + h.getString("title") + "</h3>"
                    + h.getString("content") + "</body></html>");
        });

        s.api("/api/contactSave", r -> {
            if (r.str("content") == null) return fail("请填写意见");
            JSONObject c = new JSONObject(true);
            for (String k : new String[]{"type", "content", "userId", "mobile"}) c.put(k, r.str(k));
            c.put("createDate", System.currentTimeMillis());
            s.list("contacts").add(c);
            return ok();
        });

        s.api("/teaching", r -> html(s.data.getString("teaching")));
    }

    private static boolean codeOk(StandInServer s, String mobile, String code) {
        JSONObject c = s.find("smsCodes", "mobile", mobile);
        return c != null && c.getString("code").equals(code);
    }

    /** Checks the code sent to the number and uses it up. */
    private static boolean useCode(StandInServer s, String mobile, String code) {
        if (!codeOk(s, mobile, code)) return false;
        s.list("smsCodes").remove(s.find("smsCodes", "mobile", mobile));
        return true;
    }
}
