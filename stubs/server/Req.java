// Stand-in for the app's backend (the real server can't be had): one request, its parameters and its reply.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {

    interface Route {
        void serve(Req r) throws Exception;
    }

    /** A failure answered as {code, msg}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    /** Runs a route under the store's lock; any error becomes a failure envelope. */
    static HttpHandler of(Route route) {
        return ex -> {
            try {
                Req r = new Req(ex);
                synchronized (Store.class) {
                    route.serve(r);
                }
            } catch (Fail f) {
                envelope(ex, 200, f.code, f.getMessage(), Json.obj());
            } catch (Exception e) {
                e.printStackTrace();
                envelope(ex, 200, -1, "服务器错误: " + e, Json.obj());
            } finally {
                ex.close();
            }
        };
    }

    final HttpExchange ex;
    /** The path without its leading slash, e.g. "article/list". */
    final String path;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) multipart(body, type);
        else form(new String(body, StandardCharsets.UTF_8));
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void multipart(byte[] body, String type) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int head = pos + delim.length(), end = s.indexOf("\r\n\r\n", head);
            if (end < 0) break;
            int next = s.indexOf("\r\n" + delim, end + 4);
            if (next < 0) break;
            String headers = s.substring(head, end);
            Matcher m = NAME.matcher(headers);
            if (m.find()) {
                byte[] content = Arrays.copyOfRange(body, end + 4, next);
                if (headers.contains("filename=")) files.put(m.group(1), content);
                else params.put(m.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    String str(String k) {
        return params.getOrDefault(k, "");
    }

    long num(String k) {
        return Long.parseLong(str(k).trim());
    }

    double dbl(String k) {
        return Double.parseDouble(str(k).trim());
    }

    int page() {
        return str("page").isEmpty() ? 1 : Math.max(1, (int) num("page"));
    }

    int size(int dflt) {
        return str("size").isEmpty() ? dflt : Math.max(1, (int) num("size"));
    }

    byte[] file(String k) {
        byte[] b = files.get(k);
        if (b == null) throw new Fail(-1, "没有上传文件");
        return b;
    }

    /** The user of the token parameter, or null for a guest. */
    Store.User user() {
        return Store.userOf(str("token"));
    }

    Store.User auth() {
        Store.User u = user();
        if (u == null) throw new Fail(-2, "请先登录");
        return u;
    }

    /** This server as the client addressed it, e.g. "http://server.example/". */
    String base() {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort() : host) + "/";
    }

    void ok(String msg, Object data) throws IOException {
        envelope(ex, 200, 0, msg, data);
    }

    void ok(Object data) throws IOException {
        ok("成功", data);
    }

    void notFound() throws IOException {
        envelope(ex, 404, -1, "没有这个接口: " + path, Json.obj());
    }

    void send(int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void envelope(HttpExchange ex, int status, int code, String msg, Object data) throws IOException {
        byte[] body = Json.write(Json.obj("code", code, "msg", msg, "data", data)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
