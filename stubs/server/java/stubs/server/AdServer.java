/*
 * Stand-in for the in-app ad SDK's ad server (its fixed addresses 203.0.113.x, reached through the
 * proxy setting): the config sync (init.bin), ad forms by type (getform.bin), spot and video ads
 * (splash.bin, video.bin), show/click logs (showlog.bin), CPA app configs and install logs, the
 * promoted apps' packages, the video ads' media, and the landing pages that the ads' click
 * addresses name. It answers from the "ads" part of stub-data.json: a known product id is
 * required, a log upload needs a config sync of that product and device first (else the re-init
 * code 20004), and the logs it receives are kept and listed back. It is not the real server.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer {
    /** Show/click logs received, each with the product id it came from. */
    public static final List<JsonObject> SHOW_LOGS = new CopyOnWriteArrayList<>();
    /** CPA install logs received. */
    public static final List<JsonObject> INSTALL_LOGS = new CopyOnWriteArrayList<>();
    /** Requests per path, e.g. "/api/getform.bin?searchType=3" counts as "/api/getform.bin#3". */
    public static final Map<String, Integer> HITS = new ConcurrentHashMap<>();
    private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

    private AdServer() {
    }

    public static void register() {
        StubServer.route("203.0.113.*", AdServer::handle);
        StubServer.route("landing.videoapp.example", AdServer::landing);
    }

    /** The landing page of the ad (form, spot or video) whose click address this is. */
    private static void landing(StubServer.Exchange ex) throws IOException {
        String url = "http://" + ex.host + ex.path;
        JsonArray ads = ads().getAsJsonArray("forms").deepCopy();
        ads.addAll(ads().getAsJsonArray("spots"));
        ads.addAll(ads().getAsJsonObject("video").getAsJsonArray("seq"));
        JsonObject ad = null;
        for (JsonElement e : ads) {
            ad = ad == null && url.equals(str(e.getAsJsonObject(), "clickEffect")) ? e.getAsJsonObject() : ad;
        }
        if (ad == null) {
            ex.send(404, "text/plain", ("no ad clicks to " + url).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = str(ad, "title") != null ? str(ad, "title") : "ad " + str(ad, "id");
        String html = "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
                + (str(ad, "subtitle") == null ? "" : str(ad, "subtitle")) + "</p></body></html>";
        ex.send(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Forgets sessions, logs and counts. */
    public static void reset() {
        SHOW_LOGS.clear();
        INSTALL_LOGS.clear();
        HITS.clear();
        SESSIONS.clear();
    }

    public static int hits(String key) {
        return HITS.getOrDefault(key, 0);
    }

    private static JsonObject ads() {
        return StubServer.data().getAsJsonObject("ads");
    }

    private static void handle(StubServer.Exchange ex) throws IOException {
        if (ex.path.startsWith("/apk/")) {
            // The body is the path's own text, not a package archive.
            ex.send(200, "application/vnd.android.package-archive", ex.path.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (ex.path.matches(".*\\.(m3u8|mp4)$") && ads().toString().contains("\"http://" + ex.host + ex.path + "\"")) {
            StubServer.media(ex);
            return;
        }
        boolean json = ex.body.startsWith("{");
        JsonObject body = json ? JsonParser.parseString(ex.body).getAsJsonObject() : new JsonObject();
        String productId = json ? str(body, "productId") : ex.params.get("productId");
        String imei = json ? str(body, "imei") : ex.params.get("imei");
        String type = ex.params.get("searchType");
        HITS.merge(ex.path + (type == null ? "" : "#" + type), 1, Integer::sum);
        JsonObject product = productId == null || !ads().getAsJsonObject("products").has(productId)
                ? null : ads().getAsJsonObject("products").getAsJsonObject(productId);
        if (product == null) {
            ex.json(status(10001, "unknown product " + productId));
            return;
        }
        String session = productId + "/" + imei;
        JsonObject out = status(0, "ok");
        switch (ex.path) {
            case "/api/init.bin":
                SESSIONS.add(session);
                for (Map.Entry<String, JsonElement> e : ads().getAsJsonObject("config").entrySet()) {
                    out.add(e.getKey(), e.getValue());
                }
                break;
            case "/api/getform.bin":
                JsonElement showType = ads().getAsJsonObject("types").get(type);
                out.add("adList", limit(select(ads().getAsJsonArray("forms"), "showType",
                        showType == null ? null : showType.getAsString()), ex.params.get("adcount")));
                out.add("productInfo", product);
                break;
            case "/api/splash.bin":
                out.add("splashAd", limit(ads().getAsJsonArray("spots"), ex.params.get("adcount")));
                out.add("productInfo", product);
                break;
            case "/api/video.bin":
                out.add("m3u8", ads().get("video"));
                out.add("productInfo", product);
                break;
            case "/api/showlog.bin":
                if (!SESSIONS.contains(session)) {
                    out = status(20004, "re-init");
                    break;
                }
                JsonArray logs = body.has("bannerShowLogs") && body.get("bannerShowLogs").isJsonArray()
                        ? body.getAsJsonArray("bannerShowLogs") : new JsonArray();
                for (JsonElement log : logs) {
                    JsonObject copy = log.getAsJsonObject().deepCopy();
                    copy.addProperty("productId", productId);
                    SHOW_LOGS.add(copy);
                }
                break;
            case "/api/cpaappconf.bin":
            case "/api/mopenappconf.bin":
                JsonArray apps = select(ads().getAsJsonArray("apps"), "downAppidEncode", ex.params.get("downAppidEncode"));
                if (apps.size() == 0) {
                    out = status(10002, "unknown app");
                } else {
                    for (Map.Entry<String, JsonElement> e : apps.get(0).getAsJsonObject().entrySet()) {
                        out.add(e.getKey(), e.getValue());
                    }
                }
                break;
            case "/api/installlog.bin":
                for (JsonElement log : body.getAsJsonArray("installLogs")) {
                    INSTALL_LOGS.add(log.getAsJsonObject());
                }
                break;
            default:
                ex.send(404, "text/plain", ("no ad path " + ex.path).getBytes(StandardCharsets.UTF_8));
                return;
        }
        ex.json(out);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject status(int code, String desc) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("desc", desc);
        JsonObject out = new JsonObject();
        out.add("optCode", status);
        return out;
    }

    private static JsonArray select(JsonArray list, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonArray limit(JsonArray list, String count) {
        int n = count == null ? list.size() : Integer.parseInt(count);
        JsonArray out = new JsonArray();
        List<JsonElement> all = new ArrayList<>(list.asList());
        for (int i = 0; i < all.size() && i < n; i++) {
            out.add(all.get(i));
        }
        return out;
    }
}
