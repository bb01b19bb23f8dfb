// Stand-in for the app's server (API host, app update, ad config, recipe API, pictures and web pages):
// a small loopback HTTP server on the JDK's com.sun.net.httpserver that answers by path only.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    static final String API = "/one-wave-news/";
    static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /** Fields BaseRequest adds after signing; they are never part of the signature. */
    private static final Set<String> COMMON = new HashSet<>(Arrays.asList(
            "sign", "apk_sign", "apk_ver_name", "apk_ver_code", "channel"));
    /** Routes whose request class puts token among its own (signed) params: the routes of a logged-in user. */
    static final Set<String> TOKEN_SIGNED = new HashSet<>(Arrays.asList(
            "get-user-info", "update-user-info", "task-list", "submit-task", "sign-in", "wechat-bind",
            "coin-record", "money-record", "withdrawals-record", "withdrawals", "lottery-count", "lottery-count-add"));
    /** TaskDetailActivity's plain (unsigned) posts with the user's token. */
    static final Set<String> TASK_POSTS = new HashSet<>(Arrays.asList("receive-task", "commit-task"));
    /** Every signed API route. */
    private static final Set<String> ROUTES = new HashSet<>(Arrays.asList(
            "send-sms", "login", "sign-task-list", "get-article-channel", "get-article-list", "get-top-list",
            "get-related-article-list", "get-banner-list"));

    static {
        ROUTES.addAll(TOKEN_SIGNED);
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Accounts accounts = new Accounts();
    private final Content content = new Content();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to the phone and not yet used, or null. */
    public String lastSmsCode(String phone) {
        return accounts.lastSmsCode(phone);
    }

    /** The user of that phone (public fields), or null. */
    public Accounts.User user(String phone) {
        return accounts.user(phone);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8808);
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
            if (path.startsWith(API)) {
                String route = path.substring(API.length());
                JSONObject reply = null;
                if (route.equals("app-update")) { // a plain form post, not signed
                    reply = content.appUpdate(p, base);
                } else if (TASK_POSTS.contains(route)) {
                    reply = accounts.api(route, p, base);
                } else if (ROUTES.contains(route)) {
                    if (!signOk(route, p)) {
                        reply = Accounts.err(403, "签名错误");
                    } else {
                        reply = accounts.api(route, p, base);
                        if (reply == null) reply = content.api(route, p, base);
                    }
                }
                if (reply != null) {
                    send(ex, 200, "application/json;charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            Content.Body body = content.page(path, p, base);
            if (body == null) {
                send(ex, 404, "text/plain;charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                sendRanged(ex, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The request's own params as BaseRequest signs them: sorted keys, non-empty values other than "null". */
    static boolean signOk(String route, Map<String, String> p) {
        TreeMap<String, String> own = new TreeMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String v = e.getValue();
            if (!COMMON.contains(e.getKey()) && !v.isEmpty() && !"null".equals(v)) own.put(e.getKey(), v);
        }
        String token = own.remove("token");
        String sign = p.get("sign");
        if (token != null && TOKEN_SIGNED.contains(route)) {
            own.put("token", token);
            if (sign(own).equals(sign)) return true;
            own.remove("token"); // the request's own token was unset and the login token was added after signing
        }
        return sign(own).equals(sign);
    }

    static String sign(TreeMap<String, String> own) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : own.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb + "&key=" + SIGN_KEY);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Query string and urlencoded or multipart form body together; a multipart file's bytes are kept as an
     * ISO-8859-1 string under its field name.
     */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            parse(new String(out.toByteArray(), StandardCharsets.UTF_8), p);
            return p;
        }
        String body = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find()) continue;
            String value = part.substring(head + 4, part.length() - 2);
            p.put(name.group(1), part.substring(0, head).contains("filename=") ? value
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void parse(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** Serves a body whole, or the asked part of it for a "Range: bytes=N-[M]" header (206, or 416 past the end). */
    private static void sendRanged(HttpExchange ex, Content.Body body) throws IOException {
        byte[] data = body.data;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || m.group(1).isEmpty()) {
            send(ex, 200, body.type, data);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
        if (from >= data.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, body.type, Arrays.copyOfRange(data, (int) from, (int) to + 1));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
        ex.close();
    }
}
