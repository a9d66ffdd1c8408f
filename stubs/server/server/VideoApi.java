// Stand-in for the app's backend: the shop video's endpoints (uploading my shop's video, which goes to review, and
// the order for the fee of replacing it), computed from the StandInServer's state. The shops and users that these
// jobs start from are seeded in data.json's lists "videoShops" and "videoUsers", joined here to "shops" and "users".
package server;

import com.alibaba.fastjson.JSONObject;

import static server.StandInServer.fail;
import static server.StandInServer.ok;

final class VideoApi {
    private VideoApi() {
    }

    static void register(StandInServer s) {
        s.list("users").addAll(s.list("videoUsers"));
        s.list("shops").addAll(s.list("videoShops"));

        // The uploaded file becomes the shop's video, served under /smt, and waits for review.
        s.api("/api/saveVideo", r -> {
            JSONObject shop = s.shopOf(s.user(r));
            Req.Part video = r.files.get("video");
            if (shop == null) return fail("没有商户信息");
            if (video == null) return fail("请选择视频");
            String path = s.saveFile("video/shop", video.filename(), video.bytes());
            shop.put("video", path);
            shop.put("aliVideo", null);
            JSONObject attr = shop.getJSONObject("attr") != null ? shop.getJSONObject("attr") : new JSONObject(true);
            attr.put("state", 1);
            attr.put("remark", null);
            attr.put("video", path);
            shop.put("attr", attr);
            return ok();
        });

        // Replacing a video costs 200 yuan: an unpaid order and its Ping++ charge for the chosen way.
        s.api("/api/videoFee", r -> {
            JSONObject u = s.user(r);
            if (u == null) return fail("请先登录");
            return s.order(u, "videoFee", 20000, r.str("way"));
        });
    }
}
