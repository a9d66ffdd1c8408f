// Stand-in for the app's backend: the personal centre's endpoints (the "我的" tab's header and menu, upgrades,
// becoming a shop, the sign-in entry, the profile and avatar, the real-name check, the business licence, my shop
// and its offer and recruitment texts), computed from the StandInServer's state: users, shops, userAttrs (real-name
// reviews), updateCfgs (the upgrade levels) and evaluates (who watched which shop's ad); uploaded images are kept
// in its files with a thumbnail.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import static server.StandInServer.fail;
import static server.StandInServer.ok;

final class PersonalApi {
    private PersonalApi() {
    }

    static void register(StandInServer s) {
        s.api("/api/isUpdate", r -> higher(s, s.user(r)).isEmpty() ? fail("已是最高等级") : ok());

        s.api("/api/updateCfg", r -> ok("datas", higher(s, s.user(r))));

        // an upgrade to one of the levels above mine, paid through Ping++ (way: alipay or wx); the price is in yuan
        s.api("/api/userUpdate", r -> {
            JSONObject u = s.user(r);
            for (JSONObject c : higher(s, u)) {
                if (c.getString("leve").equals(r.str("leve")))
                    return s.order(u, "upgrade", c.getLongValue("money") * 100, r.str("way"));
            }
            return fail("没有这个等级");
        });

        s.api("/api/displaySign", r -> s.byId("users", r.lng("id")) == null ? fail("用户不存在") : ok());

        // today's counts: users I introduced who became shops or members, and people who watched my shop's ad
        s.api("/api/todayStatistics", r -> {
            Long me = s.user(r).getLong("id");
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long today = c.getTimeInMillis();
            int shop = 0, member = 0;
            for (Object o : s.list("users")) {
                JSONObject child = (JSONObject) o;
                if (me.equals(child.getLong("parent")) && child.getLongValue("createDate") >= today) {
                    if (child.getIntValue("userType") == 3) shop++;
                    else member++;
                }
            }
            Set<Long> viewers = new HashSet<>();
            for (Object o : s.list("evaluates")) {
                JSONObject e = (JSONObject) o;
                if (me.equals(e.getLong("shopId")) && e.getLongValue("createDate") >= today)
                    viewers.add(e.getLong("userId"));
            }
            JSONObject j = ok("shop", shop);
            j.put("member", member);
            j.put("video", viewers.size());
            return j;
        });

        s.api("/api/memToShop", r -> {
            JSONObject u = s.user(r);
            if (u.getIntValue("userType") == 3) return fail("您已经是商户了");
            u.put("userType", 3);
            return s.userReply(u);
        });

        s.api("/api/saveUser", r -> {
            if (r.str("address") == null) return fail("地址不能为空");
            // the backend's nickname column holds 20 characters: a longer one fails in its database (500)
            if (r.str("nickName") != null && r.str("nickName").length() > 20)
                throw new IllegalStateException("Data too long for column 'nick_name'");
            JSONObject u = s.user(r);
            u.put("address", r.str("address"));
            u.put("nickName", r.str("nickName"));
            u.put("income", r.str("income") == null ? null : r.integer("income", 0));
            return ok("user", StandInServer.pub(u));
        });

        s.api("/api/avatar", r -> {
            Req.Part file = r.files.get("file");
            if (file == null) return fail("没有选择头像");
            JSONObject u = s.user(r);
            u.put("avatar", s.saveFile("image/avatar", file.filename(), file.bytes()));
            return ok("path", u.getString("avatar"));
        });

        s.api("/api/userAttr", r -> ok("attr", s.find("userAttrs", "userId", s.user(r).getLong("id"))));

        s.api("/api/uploadFile", r -> {
            Req.Part file = r.files.get("file");
            if (file == null) return fail("没有选择文件");
            String path = saveImage(s, "image/upload", file);
            JSONObject j = ok("path", path);
            j.put("thumb", thumb(path));
            return j;
        });

        // the real-name check: the name and number at once, the ID photos for review
        // (the review's state: 1 pending, 2 passed, 3 refused)
        s.api("/api/idCard", r -> {
            if (r.str("name") == null || r.str("idCard") == null) return fail("姓名和身份证号不能为空");
            JSONObject u = s.user(r);
            u.put("name", r.str("name"));
            u.put("idCard", r.str("idCard"));
            JSONObject a = s.find("userAttrs", "userId", u.getLong("id"));
            if (a == null) {
                a = new JSONObject(true);
                a.put("userId", u.getLong("id"));
                s.list("userAttrs").add(a);
            }
            if ("true".equals(r.str("change"))) {
                a.put("front", r.str("idCardZ"));
                a.put("back", r.str("idCardF"));
                a.put("frontThumb", r.str("idCardThumbZ"));
                a.put("backThumb", r.str("idCardThumbF"));
            }
            a.put("state", 1);
            a.remove("remark");
            return ok("user", StandInServer.pub(u));
        });

        s.api("/api/saveRegno", r -> {
            JSONObject shop = s.shopOf(s.user(r));
            if (shop == null) return fail("请先填写商户信息");
            if (r.files.get("regno") == null) return fail("没有选择营业执照");
            shop.put("regNo", saveImage(s, "image/regno", r.files.get("regno")));
            return ok();
        });

        // my shop (shop id == my user id) as the form sent it; having one makes me a shop user
        s.api("/api/saveShop", r -> {
            JSONObject form = JSON.parseObject(r.str("shopJson"));
            if (form == null || form.getString("name") == null || form.get("type") == null)
                return fail("商户信息不完整");
            JSONObject u = s.user(r);
            JSONObject shop = s.shopOf(u);
            if (shop == null) {
                shop = new JSONObject(true);
                shop.put("id", u.getLong("id"));
                s.list("shops").add(shop);
            }
            for (String k : SHOP_FORM) shop.put(k, form.get(k));
            u.put("userType", 3);
            JSONObject reply = new JSONObject(true);
            reply.putAll(shop);
            reply.put("user", StandInServer.pub(u));
            return ok("shop", reply);
        });

        s.api("/api/saveBenefit", r -> shopText(s, r, "benefit"));

        s.api("/api/saveRecruit", r -> shopText(s, r, "recruit"));
    }

    /** Sets a text of the shop of user "id" (a shop's id is its owner's) as typed, empty too. */
    private static Object shopText(StandInServer s, Req r, String field) {
        JSONObject shop = s.byId("shops", r.lng("id"));
        if (shop == null) return fail("没有商户信息");
        shop.put(field, r.params.get(field));
        return ok();
    }

    /** The fields of ShopInfoActivity's form. */
    private static final String[] SHOP_FORM = {"name", "phone", "content", "lat", "lng", "address", "areaCode", "type",
            "subType", "sex", "minAge", "maxAge", "minIncome", "maxIncome", "radius", "benefit", "benefitStartTime",
            "benefitEndTime", "disPhone"};

    /** A stored image's thumbnail path: "_thumb" before the extension, as the app asks for it. */
    private static String thumb(String path) {
        return path.replace(".", "_thumb.");
    }

    /** Stores an uploaded image under dir, and beside it its thumbnail, at most 200 px wide. */
    private static String saveImage(StandInServer s, String dir, Req.Part file) throws IOException {
        String path = s.saveFile(dir, file.filename(), file.bytes());
        byte[] small = file.bytes();
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(small));
        if (img != null && img.getWidth() > 200) {
            int h = Math.max(1, img.getHeight() * 200 / img.getWidth());
            BufferedImage t = new BufferedImage(200, h, BufferedImage.TYPE_INT_RGB);
            t.createGraphics().drawImage(img, 0, 0, 200, h, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(t, "jpg", out);
            small = out.toByteArray();
        }
        s.files.put(thumb(path), small);
        return path;
    }

    /** The upgrade levels above the user's (a lower leve is a higher rank: 8 member, 7 trial ... 3 four-star). */
    private static List<JSONObject> higher(StandInServer s, JSONObject user) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : s.list("updateCfgs"))
            if (((JSONObject) o).getIntValue("leve") < user.getIntValue("leve")) l.add((JSONObject) o);
        return l;
    }
}
