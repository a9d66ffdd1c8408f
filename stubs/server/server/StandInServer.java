// Stand-in for the app's backend (HttpConfig.BASE + "/smt") and for the AMap web API's regeo call.
// Loopback only; state lives in memory, seeded from data.json (stubs/server/data.json) on every start.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInServer {

    /** Answers one request: a JSONObject (sent as JSON) or a Raw reply. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A non-JSON reply (HTML page, 404, file bytes). */
    public record Raw(int status, String type, byte[] body) {
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    /** The whole state: the data file's lists, changed in place by the handlers. */
    public final JSONObject data;
    /** Session id (JSESSIONID cookie) → user id. */
    public final Map<String, Long> sessions = new HashMap<>();
    /** The user who logged in last: the fallback when a request has no known session. */
    public Long lastUserId;
    /** Files the app fetches under BASE_URL (e.g. "/image/avatar/1.png"): uploads; else the seeds in files/ beside data.json. */
    public final Map<String, byte[]> files = new HashMap<>();

    private StandInServer(int port) throws IOException {
        data = loadData();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::dispatch);
        CoreApi.register(this);
        VideoSdkApi.register(this);
        AccountApi.register(this);
        MessageApi.register(this);
        VideoApi.register(this);
        MoneyApi.register(this);
        ShopApi.register(this);
        PersonalApi.register(this);
    }

    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.base());
        Thread.currentThread().join();
    }

    private static JSONObject loadData() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/data.json")) {
            if (in == null) throw new IOException("data.json not on the class path");
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        }
    }

    // ---- routing ----

    /** An app endpoint: path as in HttpConfig (e.g. "/api/login"), served under "/smt". */
    public void api(String path, Handler h) {
        routes.put("/smt" + path, h);
    }

    /** Any exact path (e.g. "/v3/geocode/regeo"). */
    public void route(String fullPath, Handler h) {
        routes.put(fullPath, h);
    }

    /** Every path under a prefix (e.g. "/smt/api/sys/") that has no exact route. */
    public void prefix(String fullPrefix, Handler h) {
        prefixes.put(fullPrefix, h);
    }

    private synchronized void dispatch(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = new Req(ex);
            Handler h = routes.get(r.path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefixes.entrySet())
                    if (r.path.startsWith(e.getKey())) {
                        h = e.getValue();
                        break;
                    }
            }
            out = h != null ? h.handle(r) : r.path.startsWith("/smt/") ? file(r.path.substring(4)) : notFound();
        } catch (Exception e) {
            JSONObject j = fail(e.toString());
            out = new Raw(500, "application/json;charset=utf-8", j.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json;charset=utf-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type());
        ex.sendResponseHeaders(raw.status(), raw.body().length == 0 ? -1 : raw.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body());
        }
    }

    // ---- replies ----

    public static JSONObject ok() {
        JSONObject j = new JSONObject(true);
        j.put("success", true);
        return j;
    }

    public static JSONObject ok(String key, Object value) {
        JSONObject j = ok();
        j.put(key, value);
        return j;
    }

    public static JSONObject fail(String msg) {
        JSONObject j = new JSONObject(true);
        j.put("success", false);
        j.put("msg", msg);
        return j;
    }

    public static Raw html(String body) {
        return new Raw(200, "text/html;charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static Raw notFound() {
        return new Raw(404, "application/json;charset=utf-8",
                fail("not found").toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** A paged list reply: rows of page `page` (1-based) of size `pageSize` (default 10), totalPage, pageNo. */
    public static JSONObject page(Req r, List<?> all) {
        int page = Math.max(1, r.integer("page", 1));
        int size = Math.max(1, r.integer("pageSize", 10));
        int from = Math.min(all.size(), (page - 1) * size);
        JSONObject j = ok("rows", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        j.put("totalPage", (all.size() + size - 1) / size);
        j.put("pageNo", page);
        return j;
    }

    /** A stored or seeded file as a reply, typed by its extension, or 404. */
    public Raw file(String path) throws IOException {
        byte[] b = files.get(path);
        if (b == null && !path.contains("..")) {
            try (InputStream in = StandInServer.class.getResourceAsStream("/files" + path)) {
                if (in != null) b = in.readAllBytes();
            }
        }
        if (b == null) return notFound();
        String type = java.net.URLConnection.guessContentTypeFromName(path);
        return new Raw(200, type != null ? type : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", b);
    }

    /** Stores an uploaded file under "/dir/<random>.<ext of name>" and returns that path. */
    public String saveFile(String dir, String name, byte[] bytes) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String path = "/" + dir + "/" + UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : name.substring(dot));
        files.put(path, bytes);
        return path;
    }

    // ---- state ----

    /** A list of the data file (e.g. "users"), created empty when absent. */
    public JSONArray list(String name) {
        JSONArray a = data.getJSONArray(name);
        if (a == null) data.put(name, a = new JSONArray());
        return a;
    }

    /** The first row of a list whose field equals the value (compared as text), or null. */
    public JSONObject find(String list, String field, Object value) {
        if (value == null) return null;
        for (Object o : list(list)) {
            JSONObject row = (JSONObject) o;
            if (String.valueOf(value).equals(row.getString(field))) return row;
        }
        return null;
    }

    public JSONObject byId(String list, Long id) {
        return find(list, "id", id);
    }

    // ---- users and sessions ----

    /** The user of the request's session, else the user who logged in last, else null. */
    public JSONObject user(Req r) {
        Long id = r.session == null ? null : sessions.get(r.session);
        return byId("users", id != null ? id : lastUserId);
    }

    /** Starts a session for the user: sets the JSESSIONID cookie and makes the user the fallback. */
    public void login(Req r, JSONObject user) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, user.getLong("id"));
        lastUserId = user.getLong("id");
        r.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
    }

    /** The user as sent to the app: a copy without the password. */
    public static JSONObject pub(JSONObject user) {
        if (user == null) return null;
        JSONObject j = new JSONObject(true);
        j.putAll(user);
        j.remove("password");
        return j;
    }

    /** The user's shop (shop id == owner's user id), or null. */
    public JSONObject shopOf(JSONObject user) {
        return user == null ? null : byId("shops", user.getLong("id"));
    }

    /**
     * A new unpaid order of the user's for what (e.g. "upgrade", "recharge", "videoFee"), amount in fen, paid
     * through channel (Ping++'s: "alipay", "wx", ...). The reply that the app hands to Pingpp.createPayment:
     * success, "orderNo" and "charge" (the charge as JSON text).
     */
    public JSONObject order(JSONObject user, String what, long amount, String channel) {
        String no = String.valueOf(System.currentTimeMillis()) + list("orders").size();
        JSONObject o = new JSONObject(true);
        o.put("orderNo", no);
        o.put("userId", user.getLong("id"));
        o.put("what", what);
        o.put("amount", amount);
        o.put("state", "unpaid");
        list("orders").add(o);
        JSONObject charge = new JSONObject(true);
        charge.put("id", "ch_" + no);
        charge.put("object", "charge");
        charge.put("order_no", no);
        charge.put("amount", amount);
        charge.put("channel", channel);
        charge.put("paid", false);
        JSONObject j = ok("orderNo", no);
        j.put("charge", charge.toJSONString());
        return j;
    }

    /** success + "user" + "shop", as login, register and the other sign-in calls reply. */
    public JSONObject userReply(JSONObject user) {
        JSONObject j = ok("user", pub(user));
        j.put("shop", shopOf(user));
        return j;
    }
}
