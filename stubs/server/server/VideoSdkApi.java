// Stand-in for the Aliyun VOD upload service that the bundled video SDK's uploader (AliyunUploader, through
// stubs/vod) sends videos to: PUT /vod/upload?fileName=&title=&auth= with the file's bytes stores the file
// (served back under /smt/vod/...) and lists it in "vodVideos"; a request without credentials is refused.
// The video SDK's downloader fetches its resource packs (seeds in files/videosdk/) under /smt/videosdk/, by
// byte range as a file server sends them.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import static server.StandInServer.fail;
import static server.StandInServer.ok;

final class VideoSdkApi {
    private VideoSdkApi() {
    }

    static void register(StandInServer s) {
        s.route("/vod/upload", r -> {
            if (r.str("auth") == null) {
                JSONObject j = fail("缺少上传凭证");
                j.put("code", "InvalidAccessKeyId");
                return j;
            }
            JSONObject v = new JSONObject(true);
            v.put("videoId", "v" + (s.list("vodVideos").size() + 1));
            v.put("title", r.str("title"));
            v.put("path", s.saveFile("vod", r.str("fileName"), r.body));
            s.list("vodVideos").add(v);
            return ok("videoId", v.getString("videoId"));
        });

        s.prefix("/smt/videosdk/", r -> {
            StandInServer.Raw f = s.file(r.path.substring(4));
            String range = r.ex.getRequestHeaders().getFirst("Range");
            if (f.status() != 200 || range == null || !range.startsWith("bytes=")) return f;
            String[] ends = range.substring(6).split("-", -1);
            int from = Integer.parseInt(ends[0]);
            int to = ends[1].isEmpty() ? f.body().length - 1 : Math.min(Integer.parseInt(ends[1]), f.body().length - 1);
            r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + f.body().length);
            return new StandInServer.Raw(206, f.type(), Arrays.copyOfRange(f.body(), from, to + 1));
        });
    }
}
