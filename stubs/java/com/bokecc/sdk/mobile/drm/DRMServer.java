/*
 * Stand-in for the DRM library's DRMServer: a local HTTP proxy on 127.0.0.1 that the player reads
 * a protected media URL through. It serves GET /?url=<URL-encoded http(s) URL> by fetching that
 * URL and streaming its bytes to the player, passing the request's Range header on and the
 * answer's status, Content-Type, Content-Length, Content-Range and Accept-Ranges headers back.
 * The stream cipher (keyed by DESUtil.token) is not rebuilt: the bytes pass unchanged, so only
 * streams that are not encrypted play through it.
 * reset() and disconnectCurrentStream() close the streams being served; stop() also closes the
 * server. Built on com.sun.net.httpserver.HttpServer.
 */
package com.bokecc.sdk.mobile.drm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DRMServer {

    private static final int TIMEOUT_MS = 10000;
    private static final String[] PASSED_HEADERS = {
            "Content-Type", "Content-Range", "Accept-Ranges"
    };

    private HttpServer server;
    private ExecutorService executor;
    private final Set<HttpURLConnection> currentStreams =
            Collections.synchronizedSet(new HashSet<HttpURLConnection>());

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer created = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        created.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "DRMServer");
                thread.setDaemon(true);
                return thread;
            }
        });
        created.setExecutor(executor);
        created.start();
        server = created;
    }

    /** The port the server listens on, or 0 before start(). */
    public synchronized int getPort() {
        return server == null ? 0 : server.getAddress().getPort();
    }

    /** Called after a new key is set: the streams served with the old one are closed. */
    public void reset() {
        disconnectCurrentStream();
    }

    public void disconnectCurrentStream() {
        HttpURLConnection[] streams;
        synchronized (currentStreams) {
            streams = currentStreams.toArray(new HttpURLConnection[0]);
            currentStreams.clear();
        }
        for (HttpURLConnection stream : streams) {
            stream.disconnect();
        }
    }

    public void stop() {
        disconnectCurrentStream();
        synchronized (this) {
            if (server != null) {
                server.stop(0);
                server = null;
            }
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    private void serve(HttpExchange exchange) {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
                return;
            }
            String target = targetUrl(exchange.getRequestURI().getRawQuery());
            String lower = target == null ? "" : target.toLowerCase(Locale.ROOT);
            if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1);
                return;
            }
            proxy(exchange, target);
        } catch (IOException closed) {
            // The player hung up, or disconnectCurrentStream closed the upstream: the stream ends.
        } finally {
            exchange.close();
        }
    }

    private void proxy(HttpExchange exchange, String target) throws IOException {
        HttpURLConnection upstream = (HttpURLConnection) new URL(target).openConnection();
        currentStreams.add(upstream);
        try {
            upstream.setConnectTimeout(TIMEOUT_MS);
            upstream.setReadTimeout(TIMEOUT_MS);
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) {
                upstream.setRequestProperty("Range", range);
            }
            int code;
            try {
                code = upstream.getResponseCode();
            } catch (IOException e) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_GATEWAY, -1);
                return;
            }
            for (String name : PASSED_HEADERS) {
                String value = upstream.getHeaderField(name);
                if (value != null) {
                    exchange.getResponseHeaders().set(name, value);
                }
            }
            InputStream in = code >= 400 ? upstream.getErrorStream() : upstream.getInputStream();
            if (in == null) {
                exchange.sendResponseHeaders(code, -1);
                return;
            }
            long length = upstream.getContentLengthLong();
            // 0 asks for a chunked answer when the length is unknown; -1 means an empty body.
            exchange.sendResponseHeaders(code, length > 0 ? length : (length == 0 ? -1 : 0));
            try (InputStream body = in; OutputStream out = exchange.getResponseBody()) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = body.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            currentStreams.remove(upstream);
            upstream.disconnect();
        }
    }

    private static String targetUrl(String rawQuery) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("url=")) {
                try {
                    return URLDecoder.decode(pair.substring(4), "UTF-8");
                } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
