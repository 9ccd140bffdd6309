/*
 * Stand-in for the servers the app and its ad SDK call (the api, cdn, image, share, reward and
 * portal hosts, and the ad server's fixed addresses): one small HTTP server on 127.0.0.1 that the
 * JVM reaches through its standard proxy properties (http.proxyHost/http.proxyPort), so that every
 * request arrives here with its absolute URI and is answered by host and path. It answers from the
 * data file it ships (stub-data.json) and from what the requests store; image paths answer with a
 * small placeholder PNG, but on the picture host, which serves what was uploaded. It is not the
 * real server.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class StubServer {

    /** Answers the requests of one host. */
    public interface Route {
        void handle(Exchange ex) throws IOException;
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    /** Hosts whose routes answer image paths themselves. */
    private static final Set<String> IMAGE_HOSTS = ConcurrentHashMap.newKeySet();
    private static HttpServer server;
    private static JsonObject data;

    private StubServer() {
    }

    /** Routes a host (or a host prefix ending with '*') to a handler. */
    public static void route(String host, Route route) {
        ROUTES.put(host, route);
    }

    /** Routes a host whose image paths its route answers, not the placeholder. */
    public static void imageRoute(String host, Route route) {
        route(host, route);
        IMAGE_HOSTS.add(host);
    }

    /** The data file, stub-data.json, as shipped. */
    public static synchronized JsonObject data() {
        if (data == null) {
            try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
                data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return data;
    }

    /**
     * Starts the server on the port of http.proxyPort (a free one when unset or taken, as when
     * another class loader, such as another Robolectric sandbox, started its own copy), then points
     * the proxy properties at it, so that requests reach the routes registered with this copy.
     */
    public static synchronized int start() throws IOException {
        if (server == null) {
            String port = System.getProperty("http.proxyPort");
            InetAddress loopback = InetAddress.getLoopbackAddress();
            try {
                server = HttpServer.create(new InetSocketAddress(loopback, port == null ? 0 : Integer.parseInt(port)), 0);
            } catch (BindException taken) {
                server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            }
            AdServer.register();
            AppServer.register();
            server.createContext("/", StubServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        String port = String.valueOf(server.getAddress().getPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        return server.getAddress().getPort();
    }

    private static void dispatch(HttpExchange http) throws IOException {
        Exchange ex = new Exchange(http);
        try {
            Route route = ROUTES.get(ex.host);
            if (route == null) {
                for (Map.Entry<String, Route> e : ROUTES.entrySet()) {
                    String key = e.getKey();
                    if (key.endsWith("*") && ex.host.startsWith(key.substring(0, key.length() - 1))) {
                        route = e.getValue();
                    }
                }
            }
            if (ex.path.matches("(?i).*\\.(png|jpe?g|gif|webp|bmp)$") && !IMAGE_HOSTS.contains(ex.host)) {
                ex.send(200, "image/png", placeholderPng());
            } else if (route != null) {
                route.handle(ex);
            } else {
                ex.send(404, "text/plain", ("no stand-in for " + ex.host).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            ex.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            http.close();
        }
    }

    static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x9E9E9E));
        g.fillRect(0, 0, 32, 18);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A media file that the data names: an (empty) HLS playlist, or the file's first bytes. */
    static void media(Exchange ex) throws IOException {
        boolean hls = ex.path.endsWith(".m3u8");
        // Every media path other than a playlist answers the same 1024 zero bytes with status 200,
        // whatever file the data names, and the playlist ends with no segments, so a player gets
        // no media to decode from either.
        ex.send(200, hls ? "application/vnd.apple.mpegurl" : ex.path.endsWith(".mp3") ? "audio/mpeg" : "video/mp4",
                hls ? "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8) : new byte[1024]);
    }

    /** One request: its host, path and parameters (query and form body), and the answer. */
    public static final class Exchange {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String body;
        private final HttpExchange http;

        Exchange(HttpExchange http) throws IOException {
            this.http = http;
            URI uri = http.getRequestURI();
            String hostHeader = http.getRequestHeaders().getFirst("Host");
            method = http.getRequestMethod();
            host = uri.getHost() != null ? uri.getHost() : hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
            path = uri.getRawPath() == null ? "" : uri.getRawPath();
            parse(uri.getRawQuery());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = http.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            String type = http.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
        }

        private void parse(String query) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public void send(int status, String contentType, byte[] bytes) throws IOException {
            http.getResponseHeaders().set("Content-Type", contentType);
            http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = http.getResponseBody()) {
                out.write(bytes);
            }
        }

        public void json(Object json) throws IOException {
            send(200, "application/json;charset=UTF-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }
    }
}
