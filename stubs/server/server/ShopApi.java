// Stand-in for the app's backend: the home tab, the shop map and the shops' pages (ads, guide videos, the shops
// near a point, one shop, its viewers and ratings), favourites, appointments and the shops and members a user
// introduced, computed from the StandInServer's state (lists shops, ads, guideVideos, evaluates (a view and rating of a
// shop's video, as MoneyApi reads them), pointRecords, favorites, appointments; a user's "parent" is the id of the
// user who introduced them).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static server.StandInServer.fail;
import static server.StandInServer.ok;
import static server.StandInServer.page;

final class ShopApi {
    private static final long DAY = 24 * 3600 * 1000L;

    private ShopApi() {
    }

    static void register(StandInServer s) {
        s.api("/api/indexAd", r -> ok("list", s.list("ads")));

        s.api("/api/guideVideo", r -> {
            String path = s.data.getJSONObject("guideVideos").getString(r.str("type"));
            return path == null ? fail("没有引导视频") : ok("msg", s.base() + "/smt" + path);
        });

        s.api("/api/getShop", r -> {
            JSONObject shop = s.byId("shops", r.lng("id"));
            return shop == null ? fail("商户不存在") : ok("result", view(s, shop));
        });

        // the shops with an approved video within 50 km: the newest first, and the most rated first
        s.api("/api/hotVideo", r -> {
            double lat = num(r, "lat"), lng = num(r, "lng");
            List<JSONObject> near = shops(s, x -> (x.getString("video") != null || x.getString("aliVideo") != null)
                    && approved(x) && distance(x, lat, lng) <= 50000);
            near.sort(Comparator.comparing((JSONObject x) -> x.getLong("id")).reversed());
            JSONObject j = ok("new", new ArrayList<>(near.subList(0, Math.min(10, near.size()))));
            near.sort(Comparator.comparing((JSONObject x) -> rows(s, "evaluates", "shopId", x.getLong("id")).size())
                    .thenComparing(x -> x.getFloatValue("score")).reversed());
            j.put("hot", near.subList(0, Math.min(10, near.size())));
            return j;
        });

        // the shops inside the map's visible box, of the type (and subtype) asked for; "num" is echoed
        s.api("/api/searchService", r -> {
            Long type = r.lng("type"), subType = r.lng("subType");
            JSONObject j = ok("rows", shops(s, x -> x.get("lat") != null && x.get("lng") != null
                    && x.getDoubleValue("lat") >= num(r, "minLat") && x.getDoubleValue("lat") <= num(r, "maxLat")
                    && x.getDoubleValue("lng") >= num(r, "minLng") && x.getDoubleValue("lng") <= num(r, "maxLng")
                    && (type == null || type.equals(x.getLong("type")))
                    && (subType == null || subType.equals(x.getLong("subType")))));
            j.put("num", r.integer("num", 0));
            return j;
        });

        // the page that a shared video link opens
        s.prefix("/smt/share/video/", r -> {
            JSONObject shop = s.byId("shops", Long.valueOf(r.path.substring("/smt/share/video/".length())));
            return shop == null ? StandInServer.notFound() : StandInServer.html("<html><body><h3>" + shop.getString("name")
                    + "</h3><video controls src=\"/smt" + shop.getString("video") + "\"></video></body></html>");
        });

        // the shop's viewers: who rated it, the latest first, once each
        s.api("/api/browse", r -> {
            List<JSONObject> list = rows(s, "evaluates", "shopId", r.lng("shopId"));
            list.sort(Comparator.comparing((JSONObject e) -> e.getLong("createDate")).reversed());
            JSONArray out = new JSONArray();
            List<Long> seen = new ArrayList<>();
            for (JSONObject e : list) {
                if (seen.contains(e.getLong("userId"))) continue;
                seen.add(e.getLong("userId"));
                JSONObject v = copy(e);
                v.put("user", StandInServer.pub(s.byId("users", e.getLong("userId"))));
                out.add(v);
            }
            return ok("list", out);
        });

        // one rating a shop a day; 5 points, and 5 more when the user is within the shop's radius
        s.api("/api/evaluate", r -> {
            JSONObject u = s.user(r), shop = s.byId("shops", r.lng("shopId"));
            if (u == null || shop == null) return fail("商户不存在");
            if (shop.getLong("id").equals(u.getLong("id"))) return fail("不能评价自己的商户");
            long now = System.currentTimeMillis();
            for (JSONObject e : rows(s, "evaluates", "shopId", shop.getLong("id")))
                if (e.getLong("userId").equals(u.getLong("id")) && e.getLongValue("createDate") / DAY == now / DAY)
                    return fail("您今天已经评价过该商户");
            int give = r.str("distance") != null && num(r, "distance") <= shop.getIntValue("radius") ? 5 : 0;
            JSONObject e = new JSONObject(true);
            e.put("id", nextId(s, "evaluates"));
            e.put("shopId", shop.getLong("id"));
            e.put("userId", u.getLong("id"));
            e.put("score", num(r, "score"));
            e.put("evaluate", r.str("evaluate"));
            e.put("createDate", now);
            s.list("evaluates").add(e);
            JSONObject p = new JSONObject(true);
            p.put("id", nextId(s, "pointRecords"));
            p.put("userId", u.getLong("id"));
            p.put("type", 1);
            p.put("userName", shop.getString("name"));
            p.put("role", "广告");
            p.put("point", 5 + give);
            p.put("timestamp", now);
            s.list("pointRecords").add(p);
            double total = 0;
            List<JSONObject> all = rows(s, "evaluates", "shopId", shop.getLong("id"));
            for (JSONObject x : all) total += x.getDoubleValue("score");
            shop.put("score", (float) (total / all.size()));
            u.put("point", u.getIntValue("point") + 5 + give);
            JSONObject j = ok("point", 5 + give);
            j.put("give", give);
            return j;
        });

        s.api("/api/favorite", r -> {
            JSONObject u = s.user(r), shop = s.byId("shops", r.lng("shopId"));
            if (u == null || shop == null) return fail("商户不存在");
            for (JSONObject f : rows(s, "favorites", "userId", u.getLong("id")))
                if (f.getLong("shopId").equals(shop.getLong("id"))) return fail("您已经收藏过该商户");
            JSONObject f = new JSONObject(true);
            f.put("id", nextId(s, "favorites"));
            f.put("userId", u.getLong("id"));
            f.put("shopId", shop.getLong("id"));
            f.put("modifyDate", System.currentTimeMillis());
            s.list("favorites").add(f);
            return ok();
        });

        s.api("/api/favoriteList", r -> mine(s, r, "favorites", "modifyDate"));

        s.api("/api/appointment", r -> {
            JSONObject u = s.user(r), shop = s.byId("shops", r.lng("shopId"));
            if (u == null || shop == null) return fail("商户不存在");
            long time;
            try {
                time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.str("time")).getTime();
            } catch (ParseException | NullPointerException e) {
                return fail("预约时间有误");
            }
            if (time < System.currentTimeMillis()) return fail("预约时间已过");
            JSONObject a = new JSONObject(true);
            a.put("id", nextId(s, "appointments"));
            a.put("userId", u.getLong("id"));
            a.put("shopId", shop.getLong("id"));
            a.put("startDate", time);
            s.list("appointments").add(a);
            return ok();
        });

        s.api("/api/appointmentList", r -> mine(s, r, "appointments", "startDate"));

        s.api("/api/recommendShop", r -> {
            List<JSONObject> shops = new ArrayList<>();
            for (JSONObject u : introduced(s, r)) {
                JSONObject shop = s.shopOf(u);
                if (shop != null) shops.add(view(s, shop));
            }
            return page(r, shops);
        });

        s.api("/api/recommendUser", r -> {
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject u : introduced(s, r)) if (s.shopOf(u) == null) users.add(StandInServer.pub(u));
            return page(r, users);
        });
    }

    /** A shop as the app reads it: with its owner ("user") and the thumbnail's full address. */
    private static JSONObject view(StandInServer s, JSONObject shop) {
        JSONObject v = copy(shop);
        v.put("user", StandInServer.pub(s.byId("users", shop.getLong("id"))));
        String thumb = shop.getString("thumbnail");
        if (thumb != null && thumb.startsWith("/")) v.put("thumbnail", s.base() + "/smt" + thumb);
        return v;
    }

    private static List<JSONObject> shops(StandInServer s, Predicate<JSONObject> which) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list("shops")) if (which.test((JSONObject) o)) out.add(view(s, (JSONObject) o));
        return out;
    }

    /**
     * The session user's rows of a list (favorites, appointments), newest date first, paged, each with its shop;
     * success false when the request has no user (its session ended).
     */
    private static JSONObject mine(StandInServer s, Req r, String list, String date) {
        JSONObject u = s.user(r);
        if (u == null) return fail("未登录");
        List<JSONObject> rows = rows(s, list, "userId", u.getLong("id"));
        rows.sort(Comparator.comparing((JSONObject x) -> x.getLong(date)).reversed());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : rows) {
            JSONObject shop = s.byId("shops", x.getLong("shopId"));
            if (shop == null) continue;
            JSONObject v = copy(x);
            v.put("shop", view(s, shop));
            v.put("user", StandInServer.pub(s.byId("users", shop.getLong("id"))));
            out.add(v);
        }
        return page(r, out);
    }

    /** The users whose "parent" is the session user. */
    private static List<JSONObject> introduced(StandInServer s, Req r) {
        JSONObject me = s.user(r);
        return me == null ? new ArrayList<>() : rows(s, "users", "parent", me.getLong("id"));
    }

    private static List<JSONObject> rows(StandInServer s, String list, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list(list))
            if (value != null && String.valueOf(value).equals(((JSONObject) o).getString(field))) out.add((JSONObject) o);
        return out;
    }

    private static JSONObject copy(JSONObject o) {
        JSONObject c = new JSONObject(true);
        c.putAll(o);
        return c;
    }

    private static long nextId(StandInServer s, String list) {
        long max = 0;
        for (Object o : s.list(list)) max = Math.max(max, ((JSONObject) o).getLongValue("id"));
        return max + 1;
    }

    private static double num(Req r, String name) {
        return r.str(name) == null ? 0 : Double.parseDouble(r.str(name));
    }

    /** Whether the shop's video passed review: state 2, or a video with no review on record (VideoUploadActivity). */
    private static boolean approved(JSONObject shop) {
        JSONObject attr = shop.getJSONObject("attr");
        return attr != null ? attr.getIntValue("state") == 2 : shop.getString("video") != null && !shop.getString("video").isEmpty();
    }

    /** Metres from the shop to the point (haversine). */
    private static double distance(JSONObject shop, double lat, double lng) {
        if (shop.get("lat") == null || shop.get("lng") == null) return Double.MAX_VALUE;
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(shop.getDoubleValue("lat"));
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(shop.getDoubleValue("lng") - lng) / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(a));
    }
}
