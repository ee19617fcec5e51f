// Stand-in for the app's backend servers, which can't be had here: one HTTP(S) server on 127.0.0.1 that answers
// every host of stubs/server/hosts, with in-memory state (State) seeded from stubs/server/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One handler for every host of stubs/server/hosts, on 127.0.0.1 port 80 and, with target/stubserver/server.p12,
 * port 443.
 */
public final class Backend implements HttpHandler {
    static final String[] PREFIXES = {"/moneyball/api", "/moneyball/admin", "/app/api", "/ball/api", "/ball", "/api", "/app"};
    static final List<String> API_HOSTS = Arrays.asList("app.example", "server.example", "sportsapp.example",
            "api.sportsapp.example", "app-server.example", "api.example", "sports.example", "ballapp.example",
            "feed-server.example", "service.example");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final State state;

    private Backend(State state) { this.state = state; }

    /** Starts the server once per JVM; a System property guards it, as several class loaders may load this class. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty("stubserver.started") != null) return;
            try {
                System.setProperty("java.awt.headless", "true");
                Backend handler = new Backend(new State("stubs/server/seed.json"));
                char[] password = "changeit".toCharArray();
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream("target/stubserver/server.p12")) {
                    keys.load(in, password);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                for (HttpServer s : new HttpServer[] {http, https}) {
                    s.createContext("/", handler);
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stubserver");
                        t.setDaemon(true);
                        return t;
                    }));
                }
                // The servers' dispatcher threads take the daemon flag of the thread that starts them.
                Thread starter = new Thread(() -> {
                    http.start();
                    https.start();
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start (run stubs/server/keystore.sh from the project root)", e);
            }
            System.setProperty("stubserver.started", "true");
        }
    }

    /** The last SMS code sent to a mobile; purpose is "register", "reset" or "bind". */
    public static String smsCode(String mobile, String purpose) {
        return System.getProperty("stubserver.sms." + purpose + "." + mobile);
    }

    /** The text of the last captcha image served. */
    public static String captcha() {
        return System.getProperty("stubserver.captcha");
    }

    /** One request: method, host, path, raw Authorization token, and the query, form and multipart fields. */
    static final class Req {
        final String method, host, path, token;
        final Map<String, String> p = new HashMap<>();
        byte[] file;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            path = uri.getPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            String t = ex.getRequestHeaders().getFirst("Authorization");
            token = t == null ? "" : t.trim();
            form(uri.getRawQuery());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            InputStream in = ex.getRequestBody();
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            String type = String.valueOf(ex.getRequestHeaders().get("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^\";,\\]]+)").matcher(type);
            if (type.contains("multipart/form-data") && b.find()) multipart(body.toByteArray(), b.group(1));
            else form(new String(body.toByteArray(), StandardCharsets.UTF_8));
        }

        String p(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        /** a=1&&b=2: the empty pairs that the app's "&&" makes are skipped. */
        void form(String s) throws IOException {
            if (s == null) return;
            for (String pair : s.split("&")) {
                if (pair.length() == 0) continue;
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        void multipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;
                int next = indexOf(body, delim, start);
                int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || head < 0 || head > next) break;
                String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(headers);
                byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
                if (headers.contains("filename=")) file = data;
                else if (name.find()) p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                pos = next;
            }
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            synchronized (state) {
                route(ex, r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    void route(HttpExchange ex, Req r) throws Exception {
        String path = r.path;
        if (r.method.equals("POST") && path.equals("/") && r.p.containsKey("token")) { // Qiniu form upload
            upload(ex, r);
            return;
        }
        if (path.startsWith("/contract/") || path.equals("/app/") || path.startsWith("/wechat/")) { // web pages
            String page = page(path, r);
            if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                        + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        for (String prefix : PREFIXES) {
            if (!path.startsWith(prefix + "/")) continue;
            String rest = path.substring(prefix.length() + 1).replaceAll("/+$", "");
            if (rest.equals("captcha/image")) {
                send(ex, 200, "image/png", png(110, 40, 0xEEF2F7, state.captcha(r.p("time"))));
                return;
            }
            Object out = state.api(rest, r);
            if (out != null) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
                return;
            }
            break;
        }
        if (r.method.equals("GET")) { // media hosts: uploaded files by key, drawn placeholders (dark, so white text on them reads) for the rest
            String key = path.substring(1);
            byte[] file = state.files.get(key);
            String query = String.valueOf(ex.getRequestURI().getQuery());
            // A vframe query gets a drawn placeholder here, not a frame cut from the stored video
            // as Qiniu's vframe processing returns. Any other processing query is ignored, and the
            // stored bytes come back unchanged.
            if (file != null && !query.startsWith("vframe")) {
                send(ex, 200, key.endsWith(".mp4") ? "video/mp4" : key.endsWith(".jpg") ? "image/jpeg" : "image/png", file);
                return;
            }
            if (file != null || query.startsWith("vframe") || !API_HOSTS.contains(r.host) && !key.endsWith(".mp4")) {
                send(ex, 200, "image/png", png(120, 120, 0x404040 | key.hashCode() & 0x3F3F3F, null));
                return;
            }
        }
        send(ex, 404, "application/json; charset=utf-8", "{\"code\":404,\"data\":null,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
    }

    /** The Qiniu SDK's form upload: fields token, key, file; isOK() needs HTTP 200, X-Reqid and a JSON body. */
    void upload(HttpExchange ex, Req r) throws Exception {
        String[] parts = r.p("token").split(":");
        String policy = parts.length == 3 ? new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8) : "";
        // Only the policy part of the token is decoded and searched for a scope field. Qiniu also
        // checks the token's signature against the account's secret key and refuses a passed
        // deadline; neither is checked here.
        if (!policy.contains("\"scope\"") || r.file == null) {
            send(ex, 401, "application/json", "{\"error\":\"bad token or file\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Qiniu answers with its etag, a URL-safe Base64 of SHA-1 over 4 MB blocks. This hash
        // shares only its 28-character length, being a cut SHA-256 hex of the file's Base64 text.
        String hash = State.sha256(Base64.getEncoder().encodeToString(r.file)).substring(0, 28);
        String key = r.p.containsKey("key") ? r.p("key") : hash;
        state.files.put(key, r.file);
        ex.getResponseHeaders().set("X-Reqid", state.hex(8));
        send(ex, 200, "application/json", GSON.toJson(State.m("key", key, "hash", hash)).getBytes(StandardCharsets.UTF_8));
    }

    String page(String path, Req r) {
        if (path.equals("/contract/terms.html")) {
            return "<h2>用户协议 &amp; 隐私条款</h2><p>使用本应用即表示您同意遵守社区规则。我们只在提供服务所需的范围内使用您的手机号和资料。</p>";
        }
        if (path.equals("/contract/赛事通会员服务协议.html")) {
            return "<h2>会员服务协议</h2><p>会员按月、季度或年开通，有效期内可阅读付费内容。</p>";
        }
        if (path.equals("/app/")) {
            State.User u = state.users.get(state.tokens.get(r.p("token")));
            return u == null ? "<p>请先登录</p>" : "<h2>自媒体申请</h2><p>" + u.nickName
                    + "，请填写申请信息：</p><form><input name=\"name\" placeholder=\"真实姓名\"><input name=\"intro\" placeholder=\"简介\"></form>";
        }
        State.Article a = state.articles.get(path.replaceAll("^/wechat/|\\.html$", ""));
        return a == null ? null : "<h2>" + a.title + "</h2><p>" + State.TAG.matcher(a.freeContent).replaceAll("") + "</p>";
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A PNG: with digits, a captcha in seven-segment strokes over noise lines (no fonts needed); without, a placeholder. */
    static byte[] png(int w, int h, int rgb, String digits) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        Random random = new Random();
        if (digits == null) {
            g.setColor(new Color(rgb).brighter());
            g.fillOval(w / 4, h / 4, w / 2, h / 2);
        } else {
            int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
            int[][] rects = {{0, 0, 14, 3}, {11, 0, 3, 14}, {11, 13, 3, 14}, {0, 24, 14, 3}, {0, 13, 3, 14}, {0, 0, 3, 14}, {0, 12, 14, 3}};
            for (int i = 0; i < 6; i++) {
                g.setColor(new Color(random.nextInt(0xFFFFFF)));
                g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
            }
            for (int i = 0; i < digits.length(); i++) {
                int x = 12 + i * 24, y = 6 + random.nextInt(6), mask = segments[digits.charAt(i) - '0'];
                g.setColor(new Color(random.nextInt(0x80), random.nextInt(0x80), random.nextInt(0x80)));
                for (int s = 0; s < 7; s++) if ((mask >> s & 1) != 0) g.fillRect(x + rects[s][0], y + rects[s][1], rects[s][2], rects[s][3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
