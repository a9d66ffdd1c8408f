// Stand-in for the app's backend: the core's endpoints (login, logout, shop types, system configs, chat user,
// app info, version, terms), those that several areas call (a user, profile completeness, my shop's review
// state, cancelling an order) and the AMap regeo call, computed from the StandInServer's state.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static server.StandInServer.fail;
import static server.StandInServer.html;
import static server.StandInServer.notFound;
import static server.StandInServer.ok;

final class CoreApi {
    private CoreApi() {
    }

    static void register(StandInServer s) {
        s.api("/api/login", r -> {
            JSONObject u = s.find("users", "username", r.str("username"));
            if (u == null || r.str("password") == null || !r.str("password").equals(u.getString("password")))
                return fail("用户名或密码错误");
            s.login(r, u);
            return s.userReply(u);
        });

        s.api("/api/logout", r -> {
            Long id = r.session == null ? null : s.sessions.remove(r.session);
            if (id == null) id = s.lastUserId;
            if (id != null && id.equals(s.lastUserId)) s.lastUserId = null;
            return ok();
        });

        s.api("/api/shopAllTypes", r -> ok("result", s.list("shopTypes")));

        s.api("/api/sys/upgradeNotes", r -> ok("result", s.list("sysConfigs")));

        s.prefix("/smt/api/sys/", r -> {
            JSONObject c = s.find("sysConfigs", "name", r.path.substring("/smt/api/sys/".length()));
            return c == null ? notFound() : html(c.getString("content"));
        });

        s.api("/api/loadChatUser", r -> {
            JSONObject u = s.find("users", "username", r.str("username"));
            if (u == null) return fail("用户不存在");
            JSONObject c = new JSONObject(true);
            for (String k : new String[]{"id", "username", "avatar", "name", "nickName"}) c.put(k, u.get(k));
            JSONObject shop = s.shopOf(u);
            c.put("shopName", shop == null ? null : shop.getString("name"));
            return ok("result", c);
        });

        s.api("/app/appInfo", r -> {
            if (r.str("info") == null) return fail("缺少info");
            s.list("appInfos").add(JSON.parseObject(r.str("info")));
            return ok();
        });

        s.api("/api/getUser", r -> {
            JSONObject u = s.byId("users", r.lng("id"));
            return u == null ? fail("用户不存在") : s.userReply(u);
        });

        s.api("/api/getUserInfoComplate", r -> {
            JSONObject u = s.byId("users", r.lng("id"));
            if (u == null) return fail("用户不存在");
            for (String k : new String[]{"name", "address", "idCard"})
                if (u.getString(k) == null || u.getString(k).isEmpty()) return fail("个人信息不完整");
            return ok();
        });

        s.api("/api/getShopModifyInfo", r -> {
            JSONObject shop = s.shopOf(s.user(r));
            return shop == null ? fail("没有商户信息") : ok("shop", shop);
        });

        s.api("/api/cancelOrder", r -> {
            JSONObject o = s.find("orders", "orderNo", r.str("orderNo"));
            if (o == null) return fail("订单不存在");
            if ("paid".equals(o.getString("state"))) return fail("订单已支付");
            o.put("state", "cancelled");
            return ok();
        });

        s.api("/api/checkVersion", r -> ok("result", s.data.getJSONObject("version")));

        s.api("/api/fwxy", r -> html(s.data.getString("terms")));

        // This route picks the entry of the places list nearest to location (squared degree
        // distance, longitude scaled by the cosine of latitude) and replies with only that entry's
        // address and adcode; it never reads the key parameter, unlike AMap's regeo service, which
        // requires a key and resolves any point to a full address with province, city and district
        // in addressComponent.
        s.route("/v3/geocode/regeo", r -> {
            JSONObject j = new JSONObject(true);
            JSONArray places = s.list("places");
            String loc = r.str("location");
            if (places.isEmpty() || loc == null || !loc.contains(",")) {
                j.put("status", "0");
                j.put("info", places.isEmpty() ? "NO_DATA" : "INVALID_PARAMS");
                return j;
            }
            String[] ll = loc.split(",");
            double lng = Double.parseDouble(ll[0].trim()), lat = Double.parseDouble(ll[1].trim());
            JSONObject best = null;
            double bestD = Double.MAX_VALUE;
            for (Object o : places) {
                JSONObject p = (JSONObject) o;
                double dLat = p.getDoubleValue("lat") - lat;
                double dLng = (p.getDoubleValue("lng") - lng) * Math.cos(Math.toRadians(lat));
                double d = dLat * dLat + dLng * dLng;
                if (d < bestD) {
                    bestD = d;
                    best = p;
                }
            }
            JSONObject comp = new JSONObject(true);
            comp.put("adcode", best.getString("adcode"));
            JSONObject geo = new JSONObject(true);
            geo.put("formatted_address", best.getString("address") != null ? best.getString("address") : best.getString("name"));
            geo.put("addressComponent", comp);
            j.put("status", "1");
            j.put("info", "OK");
            j.put("regeocode", geo);
            return j;
        });
    }
}
