/*
 * Stand-in for the live service the SDK talks to (its HTTPS API, its socket.io server, its media
 * and page hosts, its document-player page, its analytics and report collectors), run on this
 * machine from one data folder. HTTPS on 127.0.0.1:443 (and the same on plain HTTP :80), socket.io
 * over TLS on 127.0.0.1:9443, and an admin interface on http://127.0.0.1:9080 for whoever plays
 * the teacher. See the README.
 *
 * Run: java standin.StandInServer [dataDir]; in tests: StandInServer.start(dataDir), which is
 * idempotent and reuses a stand-in already answering on the admin port.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    public static final int HTTPS_PORT = Integer.getInteger("standin.httpsPort", 443);
    public static final int HTTP_PORT = Integer.getInteger("standin.httpPort", 80);
    public static final int SOCKET_PORT = Integer.getInteger("standin.socketPort", 9443);
    public static final int ADMIN_PORT = Integer.getInteger("standin.adminPort", 9080);
    /** Path of URLConstant.BASE_DP_URL: the document-player page. */
    static final String DP_PATH = "/static/dp/index.html";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static StandInServer running;

    private final Room room;
    private final Pusher pusher;
    private final List<Map<String, Object>> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> posts = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> reports = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws Exception {
        String dir = args.length > 0 ? args[0] : "stubs/server/data";
        start(dir);
        System.out.println("stand-in for " + dir + ": https://127.0.0.1:" + HTTPS_PORT + ", socket.io 127.0.0.1:"
                + SOCKET_PORT + ", admin http://127.0.0.1:" + ADMIN_PORT);
    }

    /** Starts the stand-in once per JVM; does nothing if one (of this JVM or another) already answers. */
    public static synchronized void start(String dataDir) throws Exception {
        if (running != null || ping()) {
            return;
        }
        try {
            running = new StandInServer(new File(dataDir));
        } catch (java.net.BindException e) {
            // another stand-in (another class loader's or JVM's) is taking the ports: use it once it answers
            for (int i = 0; i < 50 && !ping(); i++) {
                Thread.sleep(200);
            }
            if (!ping()) {
                throw e;
            }
        }
    }

    static boolean ping() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ADMIN_PORT + "/ping").openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(2000);
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private StandInServer(File dir) throws Exception {
        String store = System.getProperty("standin.keystore", System.getProperty("javax.net.ssl.trustStore", "target/standin/standin.p12"));
        String password = System.getProperty("standin.storepass", System.getProperty("javax.net.ssl.trustStorePassword", "standin"));
        byte[] keyStore = Files.readAllBytes(new File(store).toPath());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new ByteArrayInputStream(keyStore), password.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        room = new Room(dir, SOCKET_PORT);
        pusher = new Pusher(room, SOCKET_PORT, keyStore, password);
        List<HttpServer> servers = new ArrayList<>();
        try {
            listen(ssl, servers);
        } catch (IOException e) {
            pusher.stop();
            for (HttpServer s : servers) {
                s.stop(0);
            }
            throw e;
        }
    }

    private void listen(SSLContext ssl, List<HttpServer> servers) throws IOException {
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servers.add(https);
        if (HTTP_PORT > 0) {
            servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0));
        }
        for (HttpServer s : servers) {
            s.createContext("/", this::serve);
        }
        HttpServer admin = HttpServer.create(new InetSocketAddress("127.0.0.1", ADMIN_PORT), 0);
        admin.createContext("/", this::admin);
        servers.add(admin);
        for (HttpServer s : servers) {
            s.setExecutor(pool);
            s.start(); // the admin last: once it answers, all is up
        }
    }

    // ---- the service ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            Map<String, String> q = query(uri.getRawQuery());
            String host = Room.str(ex.getRequestHeaders().getFirst("Host"));
            requests.add(Room.obj("method", ex.getRequestMethod(), "host", host, "path", path, "query", q));
            if ("POST".equals(ex.getRequestMethod())) {
                // the analytics collector: form posts of CCEventReportRequest
                posts.add(Room.obj("host", host, "path", path, "params", query(body(ex)),
                        "phoneInfo", ex.getRequestHeaders().getFirst("phoneInfo")));
                json(ex, 200, Room.obj("result", "OK", "data", Room.obj()));
                return;
            }
            if (path.startsWith("/report/") || path.startsWith("/servlet/report")) {
                reports.add(Room.obj("host", host, "path", path, "query", q));
                json(ex, 200, Room.obj("result", "OK"));
                return;
            }
            if (path.equals(DP_PATH)) {
                send(ex, 200, "text/html; charset=utf-8", DOC_PAGE.getBytes(StandardCharsets.UTF_8));
                return;
            }
            File f = room.file(path);
            if (f != null) {
                sendFile(ex, f);
                return;
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            for (String part : cookie == null ? new String[0] : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2) {
                    q.putIfAbsent(kv[0], kv[1]);
                }
            }
            Object answer = room.answer(path, q);
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                json(ex, 200, answer);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void sendFile(HttpExchange ex, File f) throws IOException {
        byte[] all = Files.readAllBytes(f.toPath());
        int from = 0, to = all.length - 1, code = 200;
        Matcher m = RANGE.matcher(Room.str(ex.getRequestHeaders().getFirst("Range")));
        if (m.matches() && !(m.group(1) + m.group(2)).isEmpty()) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, all.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        }
        String name = f.getName();
        String type = name.endsWith(".wav") ? "audio/wav" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".flv") ? "video/x-flv" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, code, type, Arrays.copyOfRange(all, from, to + 1));
    }

    // ---- the admin interface ----

    private void admin(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = body(ex);
            Object out;
            switch (ex.getRequestURI().getPath()) {
                case "/ping":
                    send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                    return;
                case "/emit": {
                    String payload = body.isEmpty() ? q.getOrDefault("payload", "") : body;
                    Object[] args = payload.isEmpty() ? new Object[0]
                            : new Object[]{"1".equals(q.get("json")) ? Room.JSON.readValue(payload, Object.class) : payload};
                    out = Room.obj("sent", pusher.emit(q.get("ns"), q.get("to"), q.get("event"), args));
                    break;
                }
                case "/received": {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (Map<String, Object> e : copy(pusher.received)) {
                        if (matches(q, "event", e) && matches(q, "viewerId", e) && matches(q, "ns", e)) {
                            list.add(e);
                        }
                    }
                    out = list;
                    break;
                }
                case "/posts": out = copy(posts); break;
                case "/reports": out = copy(reports); break;
                case "/requests": out = copy(requests); break;
                case "/viewers": out = pusher.connected(); break;
                case "/disconnect": out = Room.obj("sent", pusher.disconnect(q.get("to"))); break;
                case "/live":
                    if (q.containsKey("status")) {
                        room.setLiveStatus(Room.num(q.get("status")));
                    }
                    out = Room.obj("status", room.liveStatus());
                    break;
                case "/template": out = room.template(q); break;
                case "/answer": out = room.teacherAnswer(q.get("question"), "1".equals(q.get("private")), body); break;
                case "/reset":
                    room.load();
                    for (List<?> l : Arrays.asList(requests, posts, reports, pusher.received)) {
                        l.clear();
                    }
                    out = Room.obj("reset", true);
                    break;
                default:
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            json(ex, 200, out);
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static boolean matches(Map<String, String> q, String key, Map<String, Object> e) {
        return !q.containsKey(key) || q.get(key).equals(e.get(key));
    }

    private static List<Map<String, Object>> copy(List<Map<String, Object>> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    // ---- plumbing ----

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String part : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = part.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange ex, int code, Object o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", Room.JSON.writeValueAsBytes(o));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /**
     * The document-player page: shows the current page image and the strokes drawn on it, and
     * defines the functions DocWebView calls; tells the SDK through its "android" bridge.
     */
    private static final String DOC_PAGE = """
            <!doctype html>
            <html><head><meta charset="utf-8"><title>document</title>
            <style>html,body{margin:0;height:100%}#doc{position:relative;width:100%;height:100%}
            #doc img,#doc canvas{position:absolute;left:0;top:0;width:100%;height:100%;object-fit:contain}</style></head>
            <body><div id="doc"><img id="page" alt=""><canvas id="ink"></canvas></div>
            <script>
            var current = {}, draws = [];
            function tell(name) { var a = [].slice.call(arguments, 1); if (window.android && android[name]) android[name].apply(android, a); }
            function parse(x) { return typeof x === "string" ? JSON.parse(x) : (x || {}); }
            function show(v) {
              current = { docid: v.docid || v.encryptDocId || v.docId, page: +(v.page || v.pageNum || 0), url: v.url };
              var img = document.getElementById("page");
              img.onload = function () { tell("dpImageLoadComplete", img.naturalWidth, img.naturalHeight); redraw(); };
              img.onerror = function () { tell("dpImageLoadError", "cannot load " + v.url); };
              if (!v.url || v.url === "#") { img.removeAttribute("src"); tell("dpwhiteBoardComplete", v.width || 0, v.height || 0); redraw(); }
              else img.src = v.url;
            }
            function add(d) {
              d = parse(d); if (d.value) d = parse(d.value); if (d.data) d = parse(d.data);
              if (d.type === 2) draws.push(d);
              else if (d.type === 0) draws = draws.filter(function (x) { return !(x.docid === d.docid && x.page === d.page); });
              else if (d.type >= 6) draws = [];
            }
            function redraw() {
              var c = document.getElementById("ink"), g = c.getContext("2d");
              c.width = c.clientWidth; c.height = c.clientHeight; g.clearRect(0, 0, c.width, c.height);
              draws.forEach(function (d) {
                if (d.docid !== current.docid || d.page !== current.page) return;
                g.strokeStyle = "#" + ("00000" + (d.color || 0).toString(16)).slice(-6); g.lineWidth = d.thickness || 1; g.globalAlpha = d.alpha || 1;
                g.beginPath(); (d.draw || []).forEach(function (p, i) { g[i ? "lineTo" : "moveTo"](p.x * c.width, p.y * c.height); }); g.stroke();
              });
            }
            window.pageChange = function (a) { a = parse(a); show(a.value ? parse(a.value) : a); };
            window.animationChange = function () { var c = document.getElementById("ink"); tell("dpAnimateComplete", c.clientWidth, c.clientHeight); };
            window.setDocCss = function (css) { document.getElementById("doc").style.cssText += css; };
            window.resize = redraw;
            window.clear = function () { draws = []; redraw(); };
            window.resetWithMeta = function (meta) {
              meta = parse(meta); draws = []; (meta.draw || []).forEach(add);
              var pages = meta.pageChange || []; if (pages.length) show(pages[pages.length - 1]); else redraw();
            };
            window.cacheAndDraw = function (d) { add(d); redraw(); };
            window.cacheHistoryDraws = function (list) { parse(list).forEach(function (x) { add(x.data || x); }); redraw(); };
            window.onload = function () { tell("dpLoadComplete"); };
            </script></body></html>
            """;
}
