// Stand-in for the app's backend: one HTTP request as its handlers see it (query and form params, session cookie).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Req {
    public final HttpExchange ex;
    public final String path;
    public final byte[] body;
    public final Map<String, String> params = new HashMap<>();
    public final String session;
    /** The file parts of a multipart/form-data body, by field name. */
    public final Map<String, Part> files = new HashMap<>();

    /** One uploaded file: the name the client gave it and its bytes. */
    public record Part(String filename, byte[] bytes) {
    }

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.path = ex.getRequestURI().getPath();
        this.body = ex.getRequestBody().readAllBytes();
        parse(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded"))
            parse(new String(body, StandardCharsets.UTF_8));
        else if (type.startsWith("multipart/form-data") && type.contains("boundary="))
            multipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
        this.session = cookie("JSESSIONID");
    }

    private void parse(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body at the boundary: file parts go to files, the others to params. */
    private void multipart(String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int at = text.indexOf(delim);
        while (at >= 0) {
            int start = at + delim.length();
            if (text.startsWith("--", start)) break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delim, headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = text.substring(start, headEnd);
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            if (name != null) {
                if (filename != null) files.put(name, new Part(filename, value));
                else params.put(name, new String(value, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    private String cookie(String name) {
        String all = ex.getRequestHeaders().getFirst("Cookie");
        if (all == null) return null;
        for (String c : all.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return null;
    }

    /** The param, or null when absent or empty. */
    public String str(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    public Long lng(String name) {
        String v = str(name);
        return v == null ? null : Long.valueOf(v.trim());
    }

    public int integer(String name, int def) {
        String v = str(name);
        return v == null ? def : Integer.parseInt(v.trim());
    }
}
