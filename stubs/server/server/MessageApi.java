// Stand-in for the app's backend: the logged-in user's messages and system notices (a paged list each, newest
// first; read one, delete one, read all), the unread message count and the notice pages that WebActivity shows.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.StandInServer.fail;
import static server.StandInServer.html;
import static server.StandInServer.notFound;
import static server.StandInServer.ok;

final class MessageApi {
    private MessageApi() {
    }

    static void register(StandInServer s) {
        box(s, "messages", "/api/message", "/api/readMessage", "/api/delMessage", "/api/readMessageAll");
        box(s, "notices", "/api/notice", "/api/readNotice", "/api/delNotice", "/api/readNoticeAll");

        s.api("/api/noRreadMsgCount", r -> {
            List<JSONObject> rows = rows(s, "messages", r);
            if (rows == null) return fail("未登录");
            rows.removeIf(m -> m.getIntValue("readState") != 0);
            return ok("count", rows.size());
        });

        s.prefix("/smt/notice/", r -> {
            JSONObject n = s.find("notices", "noticeId", r.path.substring("/smt/notice/".length()));
            return n == null ? notFound() : html("<html><head><meta charset=\"utf-8\"><title>" + n.getString("title")
                    + "</title></head><body><h3>" + n.getString("title") + "</h3><p>" + n.getString("content") + "</p></body></html>");
        });
    }

    /** The endpoints of a list whose rows each belong to one user (userId): a page of them, read, delete, read all. */
    private static void box(StandInServer s, String list, String page, String read, String del, String readAll) {
        s.api(page, r -> {
            List<JSONObject> rows = rows(s, list, r);
            return rows == null ? fail("未登录") : StandInServer.page(r, rows);
        });
        s.api(read, r -> {
            JSONObject row = own(s, list, r);
            if (row == null) return fail("没有这条记录");
            row.put("readState", 1);
            return ok();
        });
        s.api(del, r -> {
            JSONObject row = own(s, list, r);
            if (row == null) return fail("没有这条记录");
            s.list(list).remove(row);
            return ok();
        });
        s.api(readAll, r -> {
            List<JSONObject> rows = rows(s, list, r);
            if (rows == null) return fail("未登录");
            for (JSONObject row : rows) row.put("readState", 1);
            return ok();
        });
    }

    /** The request user's rows of the list, newest first; null when nobody is logged in. */
    private static List<JSONObject> rows(StandInServer s, String list, Req r) {
        JSONObject u = s.user(r);
        if (u == null) return null;
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : s.list(list))
            if (u.getLong("id").equals(((JSONObject) o).getLong("userId"))) rows.add((JSONObject) o);
        rows.sort(Comparator.comparing((JSONObject row) -> row.getLongValue("timestamp")).reversed());
        return rows;
    }

    /** The row with the request's id, if it is the request user's. */
    private static JSONObject own(StandInServer s, String list, Req r) {
        JSONObject row = s.byId(list, r.lng("id"));
        List<JSONObject> rows = rows(s, list, r);
        return rows != null && rows.contains(row) ? row : null;
    }
}
