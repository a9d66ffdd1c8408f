// Stand-in for the app's backend: the personal centre's endpoints (the "我的" tab's header and menu, becoming
// a shop, the sign-in entry, the profile and avatar), computed from the StandInServer's state: users, shops,
// updateCfgs (the upgrade levels) and browses (who watched which shop's ad).
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static server.StandInServer.fail;
import static server.StandInServer.ok;

final class PersonalApi {
    private PersonalApi() {
    }

    static void register(StandInServer s) {
        s.api("/api/isUpdate", r -> higher(s, s.user(r)).isEmpty() ? fail("已是最高等级") : ok());

        s.api("/api/displaySign", r -> s.byId("users", r.lng("id")) == null ? fail("用户不存在") : ok());

        // today's counts: users that I introduced who became shops or members, and who watched my shop's ad
        s.api("/api/todayStatistics", r -> {
            JSONObject u = s.user(r);
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long today = c.getTimeInMillis();
            int shop = 0, member = 0, video = 0;
            for (Object o : s.list("users")) {
                JSONObject child = (JSONObject) o;
                if (u.getString("username").equals(child.getString("parent")) && child.getLongValue("createDate") >= today) {
                    if (child.getIntValue("userType") == 3) shop++;
                    else member++;
                }
            }
            for (Object o : s.list("browses")) {
                JSONObject b = (JSONObject) o;
                if (u.getLong("id").equals(b.getLong("shopId")) && b.getLongValue("createDate") >= today) video++;
            }
            JSONObject j = ok("shop", shop);
            j.put("member", member);
            j.put("video", video);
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
    }

    /** The upgrade levels above the user's (a lower leve is a higher rank: 8 member, 7 trial ... 3 four-star). */
    static List<JSONObject> higher(StandInServer s, JSONObject user) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : s.list("updateCfgs"))
            if (((JSONObject) o).getIntValue("leve") < user.getIntValue("leve")) l.add((JSONObject) o);
        return l;
    }
}
