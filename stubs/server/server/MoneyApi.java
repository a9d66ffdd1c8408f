// Stand-in for the app's backend: money, points and ad statistics (point totals and records, withdrawals,
// recharge orders, daily sign-in, who saw my ad), computed from the StandInServer's state: the lists
// pointRecords, cashes, signs and evaluates (a viewer's view of a shop's ad, shop id == owner's user id).
package server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.StandInServer.fail;
import static server.StandInServer.ok;
import static server.StandInServer.page;
import static server.StandInServer.pub;

final class MoneyApi {
    private MoneyApi() {
    }

    static void register(StandInServer s) {
        s.api("/api/scoreStatistics", r -> {
            JSONObject j = ok();
            for (JSONObject p : rows(s, "pointRecords", "userId", r.lng("userId"), "timestamp", date(r, "startDate"), date(r, "endDate")))
                j.put(p.getString("type"), j.getIntValue(p.getString("type")) + p.getIntValue("point"));
            return j;
        });

        s.api("/api/scoreRecord", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject p : rows(s, "pointRecords", "userId", r.lng("userId"), "timestamp", date(r, "startDate"), date(r, "endDate")))
                if (p.getIntValue("type") == r.integer("type", 1)) l.add(p);
            return page(r, l);
        });

        s.api("/api/lastCash", r -> {
            List<JSONObject> l = rows(s, "cashes", "userId", s.user(r).getLong("id"), "createDate", null, null);
            return ok("cash", l.isEmpty() ? null : l.get(0));
        });

        s.api("/api/cash", r -> {
            JSONObject u = s.user(r);
            int money = r.integer("money", 0);
            if (u.getString("idCard") == null) return fail("请先完善您的身份证信息后再提现");
            if (money <= 0 || money * 100 > u.getIntValue("point")) return fail("提现金额不能大于余额");
            u.put("point", u.getIntValue("point") - money * 100);
            JSONObject c = new JSONObject(true);
            c.put("id", (long) s.list("cashes").size() + 1);
            c.put("userId", u.getLong("id"));
            c.put("money", money);
            c.put("type", "alipay".equals(r.str("way")) ? 1 : 2);
            c.put("account", r.str("account"));
            c.put("accountName", r.str("name"));
            c.put("state", 0);
            c.put("createDate", System.currentTimeMillis());
            c.put("modifyDate", System.currentTimeMillis());
            s.list("cashes").add(c);
            JSONObject j = ok("user", pub(u));
            j.put("msg", "提现申请已提交，" + money + "元将转到您的" + (c.getIntValue("type") == 1 ? "支付宝" : "微信") + "账号");
            return j;
        });

        s.api("/api/cashRecord", r -> page(r, rows(s, "cashes", "userId", r.lng("userId"), "createDate", null, null)));

        s.api("/api/recharge", r -> {
            int money = r.integer("money", 0);
            return money <= 0 ? fail("请录入充值金额") : s.order(s.user(r), "recharge", money * 100L, r.str("way"));
        });

        s.api("/api/getSign", r -> {
            List<JSONObject> l = new ArrayList<>();
            int sum = 0;
            Calendar c = Calendar.getInstance();
            for (JSONObject g : rows(s, "signs", "userId", r.lng("id"), "signDate", null, null)) {
                c.setTimeInMillis(g.getLongValue("signDate"));
                if (c.get(Calendar.YEAR) == r.integer("year", 0) && c.get(Calendar.MONTH) == r.integer("month", -1)) {
                    l.add(g);
                    sum += g.getIntValue("point");
                }
            }
            JSONObject j = ok("list", l);
            j.put("sum", sum);
            return j;
        });

        s.api("/api/sign", r -> {
            long today = today(0);
            if (!rows(s, "signs", "userId", r.lng("id"), "signDate", today, today(1)).isEmpty()) return fail("今天已经签到过了");
            JSONObject g = new JSONObject(true);
            g.put("userId", r.lng("id"));
            g.put("signDate", System.currentTimeMillis());
            g.put("point", 100);
            s.list("signs").add(g);
            return ok();
        });

        s.api("/api/seeMeVideo", r -> page(r, viewers(s, r.lng("userId"), date(r, "startDate"), date(r, "endDate"))));

        s.api("/api/todayBrower", r -> page(r, viewers(s, s.user(r).getLong("id"), today(0), today(1))));

        s.api("/api/seeMeVideoDetail", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject e : rows(s, "evaluates", "shopId", r.lng("userId"), "createDate", null, null))
                if (e.getLong("userId").equals(r.lng("id"))) l.add(view(s, e));
            return page(r, l);
        });
    }

    /** The rows of a list whose field equals value, dated in [from, to) where given, newest first. */
    private static List<JSONObject> rows(StandInServer s, String list, String field, Long value, String dateField, Long from, Long to) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : s.list(list)) {
            JSONObject row = (JSONObject) o;
            long at = row.getLongValue(dateField);
            if (String.valueOf(value).equals(row.getString(field)) && (from == null || at >= from) && (to == null || at < to))
                l.add(row);
        }
        l.sort((a, b) -> Long.compare(b.getLongValue(dateField), a.getLongValue(dateField)));
        return l;
    }

    /** Who saw the shop's ad in [from, to): one row a viewer, with the count and the last time. */
    private static List<JSONObject> viewers(StandInServer s, Long shopId, Long from, Long to) {
        Map<Long, JSONObject> by = new LinkedHashMap<>();
        for (JSONObject e : rows(s, "evaluates", "shopId", shopId, "createDate", from, to)) {
            JSONObject v = by.computeIfAbsent(e.getLong("userId"), k -> view(s, e));
            v.put("sum", v.getIntValue("sum") + 1);
        }
        return new ArrayList<>(by.values());
    }

    private static JSONObject view(StandInServer s, JSONObject e) {
        JSONObject v = new JSONObject(true);
        v.put("id", e.get("id"));
        v.put("evaluate", e.get("evaluate"));
        v.put("createDate", e.get("createDate"));
        v.put("user", pub(s.byId("users", e.getLong("userId"))));
        return v;
    }

    /** A "yyyy-MM-dd HH:mm:ss" param as epoch ms, or null when absent. */
    private static Long date(Req r, String name) throws java.text.ParseException {
        return r.str(name) == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.str(name)).getTime();
    }

    /** The start of today plus days. */
    private static long today(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }
}
