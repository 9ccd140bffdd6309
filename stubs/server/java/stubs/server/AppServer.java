/*
 * Stand-in for the app's own servers: the topic-service api host, the pms-service cdn host, the
 * reward and withdrawal hosts, the share-link parser, the image resizer, the picture host and the
 * portal pages. It answers from the "app" key of stub-data.json and keeps what the requests store
 * (users, favorites, play records, reservations, comments, praise, follows, publications,
 * withdrawals, when each message list was last read) in memory until the next register(); the
 * picture host serves the files uploaded to the FTP stand-in, the cdn host the media the data
 * names. It is not the real server.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class AppServer {

    private static JsonObject db;
    private static int nextId;
    /** The pay platform's answer to a tip: unpaid, unless a test's own call says otherwise. */
    private static boolean paymentsComplete;

    private AppServer() {
    }

    /** Routes the app's hosts here, with the state reset to the data file. */
    public static synchronized void register() {
        db = StubServer.data().getAsJsonObject("app").deepCopy();
        nextId = 1000;
        paymentsComplete = false;
        StubServer.route("api.videoapp.example", AppServer::api);
        StubServer.route("cdn.videoapp.example", AppServer::cdn);
        StubServer.route("reward.example", AppServer::reward);
        StubServer.route("wx.videoapp.example", AppServer::reward);
        StubServer.route("share.example", AppServer::shareParser);
        StubServer.route("fx.share-parser.example", AppServer::shareParser);
        StubServer.route("img.videoapp.example", ex -> ex.send(200, "image/png", StubServer.placeholderPng()));
        StubServer.imageRoute("pic-host.example", AppServer::picture);
        StubServer.route("www.videoportal.example", AppServer::portal);
        StubServer.route("service.videoportal.example", AppServer::portal);
    }

    /** For tests only: whether the pay platform completes the tips it is asked for. */
    public static synchronized void completePayments(boolean complete) {
        paymentsComplete = complete;
    }

    /** The answer as JSON, or 404 where no route gave one. */
    private static void reply(StubServer.Exchange ex, Object out) throws IOException {
        if (out == null) {
            ex.send(404, "text/plain", ("no such endpoint " + ex.path).getBytes(StandardCharsets.UTF_8));
        } else {
            ex.json(out);
        }
    }

    // ---- the api host: /topic-service/<group>/<name>.to

    private static void api(StubServer.Exchange ex) throws IOException {
        JsonObject out;
        synchronized (AppServer.class) {
            String p = ex.path.replaceFirst("^/topic-service/", "").replaceFirst("\\.to$", "");
            Map<String, String> q = ex.params;
            String group = p.contains("/") ? p.substring(0, p.indexOf('/')) : p;
            switch (group) {
                case "user": out = user(p.substring(5), q); break;
                case "section": out = section(p.substring(8), q); break;
                case "original": out = original(p.substring(9), q); break;
                case "favoriteinfo": out = favorite(p.substring(13), q); break;
                case "playRecord": out = playRecord(p.substring(11), q); break;
                case "reserveinfo": out = reserve(p.substring(12), q); break;
                case "commentinfo": out = comment(p.substring(12), q); break;
                case "messageinfo": out = message(p.substring(12), q); break;
                case "search": out = search(q); break;
                case "albuminfo": out = album(p.substring(10), q); break;
                case "inform": out = "inform/add".equals(p) ? inform(q) : null; break;
                default: out = null;
            }
        }
        reply(ex, out);
    }

    /** A report of a content: stored with its reason and reporter. */
    private static JsonObject inform(Map<String, String> q) {
        if (content(num(q, "videoId"), num(q, "videoType")) == null || q.get("reason") == null || q.get("reason").isEmpty()) {
            return pm("result", "fail");
        }
        arr("informs").add(obj("videoId", num(q, "videoId"), "videoType", num(q, "videoType"), "reason", q.get("reason"),
                "content", q.get("content"), "userId", num(q, "userId"), "createTime", now()));
        return pm("result", "success");
    }

    private static JsonObject user(String name, Map<String, String> q) {
        JsonObject u;
        switch (name) {
            case "login":
                u = first("users", x -> eq(x, "account", q.get("account")) && eq(x, "password", q.get("password")));
                return u == null ? word("userNameOrPasswordError") : pm("result", "loginSuccess", "user", u);
            case "loginThird":
                u = first("users", x -> eq(x, "openId", q.get("openId")) && eq(x, "accountType", q.get("accountType")));
                if (u == null) {
                    u = new JsonObject();
                    int third = ++nextId;
                    u.addProperty("id", 0);
                    u.addProperty("userId", third);
                    u.addProperty("thirdId", third);
                    u.addProperty("openId", q.get("openId"));
                    u.addProperty("accountType", q.get("accountType"));
                    arr("users").add(u);
                }
                u.addProperty("thirdNickName", q.get("thirdNickName"));
                u.addProperty("thirdImg", q.get("thirdImg"));
                if (i(u, "id") == 0) {
                    u.addProperty("userName", q.get("thirdNickName"));
                    u.addProperty("userImg", q.get("thirdImg"));
                }
                return pm("result", "loginSuccess", "user", u);
            case "register":
                if (first("users", x -> eq(x, "account", q.get("account"))) != null) {
                    return pm("result", "userExits");
                }
                u = new JsonObject();
                int id = ++nextId;
                u.addProperty("id", id);
                u.addProperty("userId", id);
                u.addProperty("account", q.get("account"));
                u.addProperty("phone", q.get("phone"));
                u.addProperty("password", q.get("password"));
                u.addProperty("name", q.get("account"));
                u.addProperty("userName", q.get("account"));
                arr("users").add(u);
                return pm("result", "registeSuccess", "user", u);
            case "getUserIdByPhone":
                u = first("users", x -> i(x, "id") > 0 && (eq(x, "phone", q.get("phone")) || eq(x, "account", q.get("phone"))));
                return pm("result", u == null ? "noUser" : s(u, "id"));
            case "updateUser":
                u = userById(num(q, "userId"));
                if (u == null) {
                    return pm("message", "noUser");
                }
                final JsonObject self = u;
                String nick = q.get("name");
                if (nick != null && first("users", x -> x != self && eq(x, "name", nick)) != null) {
                    return pm("message", "nickNameExits");
                }
                String[][] keys = {{"headImg", "headimg"}, {"name", "name"}, {"description", "description"}, {"sex", "sex"}, {"password", "password"}};
                for (String[] k : keys) {
                    if (q.get(k[0]) != null) {
                        u.addProperty(k[1], "headImg".equals(k[0]) ? pictureUrl(q.get(k[0])) : q.get(k[0]));
                    }
                }
                if (nick != null) {
                    u.addProperty("userName", nick);
                }
                if (q.get("headImg") != null) {
                    u.add("userImg", u.get("headimg"));
                }
                return pm("message", "修改成功", "user", u);
            case "accountRelate": {
                JsonObject phoneUser = first("users", x -> i(x, "id") > 0 && eq(x, "account", q.get("account")) && eq(x, "password", q.get("password")));
                if (phoneUser == null) {
                    return word("userNameOrPasswordError");
                }
                JsonObject other = first("users", x -> eq(x, "openId", q.get("openId")) && eq(x, "accountType", q.get("accountType")));
                if (has(phoneUser, "openId") || (other != null && i(other, "id") > 0)) {
                    return word("relateExist");
                }
                int third = other == null ? ++nextId : i(other, "thirdId");
                arr("users").remove(other);
                phoneUser.addProperty("thirdId", third);
                for (String k : new String[]{"openId", "accountType", "thirdNickName", "thirdImg"}) {
                    phoneUser.addProperty(k, q.get(k));
                }
                JsonObject reply = new JsonObject();
                reply.add("jsonObject", phoneUser);
                return reply;
            }
            case "cancleRelate":
                u = userById(num(q, "userId"));
                if (u == null || !has(u, "openId") || !eq(u, "accountType", q.get("accountType"))) {
                    return pm("result", "noCancle");
                }
                for (String k : new String[]{"openId", "accountType", "thirdNickName", "thirdImg", "thirdId"}) {
                    u.remove(k);
                }
                return pm("result", "success");
            case "updateAuth":
                u = userById(num(q, "userId"));
                if (u == null || !contains(u.getAsJsonArray("autorityList"), q.get("auth"))) {
                    return pm("result", "fail");
                }
                u.addProperty("autoname", q.get("auth"));
                return pm("result", "success");
            case "getAutorityList":
                u = userById(num(q, "userId"));
                return pm("result", u == null || !u.has("autorityList") ? new JsonArray() : u.get("autorityList"));
            case "getUserMessage":
                return mediaSelfInfo(num(q, "userId"), num(q, "myId"), num(q, "myThirdId"));
            case "getAllUserInFollow": {
                int fan = who(q);
                JsonArray list = new JsonArray();
                for (JsonObject f : all("follows", x -> i(x, "followerId") == fan)) {
                    JsonObject m = userById(i(f, "followedId"));
                    if (m != null) {
                        list.add(obj("id", m.get("id"), "name", m.get("name"), "headImg", m.get("headimg"), "autoName", m.get("autoname")));
                    }
                }
                return page(list, q);
            }
            default:
                return null;
        }
    }

    private static JsonObject mediaSelfInfo(int userId, int myId, int myThirdId) {
        JsonObject u = userById(userId);
        JsonObject m = new JsonObject();
        if (u == null) {
            return pmOf(m);
        }
        for (String[] k : new String[][]{{"id", "id"}, {"name", "name"}, {"headImg", "headimg"}, {"authName", "autoname"}, {"sex", "sex"}, {"description", "description"}}) {
            if (u.has(k[1])) {
                m.add(k[0], u.get(k[1]));
            }
        }
        List<JsonObject> works = all("contents", x -> i(x, "creator") == userId);
        m.addProperty("contentCount", works.size());
        m.addProperty("mediaCount", count(works, 1));
        m.addProperty("audioCount", count(works, 2));
        m.addProperty("albumCount", count(works, 3));
        m.addProperty("imgAndTextCount", count(works, 1111) + count(works, 1112));
        m.addProperty("followCount", all("follows", x -> i(x, "followedId") == userId).size());
        int me = myId != 0 ? myId : myThirdId;
        m.addProperty("isFollow", me != 0 && first("follows", x -> i(x, "followerId") == me && i(x, "followedId") == userId) != null ? 1 : 0);
        return pmOf(m);
    }

    private static JsonObject section(String name, Map<String, String> q) {
        int id = num(q, "id");
        // The data is one portal's, the app's (portalId 1): a request for another portal finds nothing.
        if (q.containsKey("portalId") && num(q, "portalId") != 1) {
            return page(new JsonArray(), q);
        }
        switch (name) {
            case "subList":
                return page(array(all("sections", x -> i(x, "parent") == id)), q);
            case "detail": {
                JsonObject reply = new JsonObject();
                reply.add("jsonObject", first("sections", x -> i(x, "id") == id));
                return reply;
            }
            case "contentList": {
                List<JsonObject> list = all("contents", x -> i(x, "sectionId") == id);
                sort(list, q.get("sort"));
                JsonArray out = new JsonArray();
                list.forEach(c -> out.add(topic(c)));
                return page(out, q);
            }
            case "getSubListAndContentList": {
                JsonArray rows = new JsonArray();
                for (JsonObject s : all("sections", x -> i(x, "parent") == id)) {
                    JsonObject row = s.deepCopy();
                    JsonArray children = new JsonArray();
                    for (JsonObject c : all("sections", x -> i(x, "parent") == i(s, "id"))) {
                        JsonObject child = c.deepCopy();
                        JsonArray contents = new JsonArray();
                        all("contents", x -> i(x, "sectionId") == i(c, "id")).forEach(x -> contents.add(topic(x)));
                        child.add("commonContents", contents);
                        children.add(child);
                    }
                    row.add("children", children);
                    rows.add(row);
                }
                return page(rows, q);
            }
            case "getContentDetail":
                return detail(num(q, "contentId"), num(q, "contentType"));
            case "getAbout": {
                int sectionId = num(q, "sectionId");
                int mediaId = num(q, "mediaId");
                int mediaType = num(q, "mediaType");
                JsonArray out = new JsonArray();
                all("contents", x -> i(x, "sectionId") == sectionId && i(x, "id") != mediaId && i(x, "type") == mediaType).forEach(c -> out.add(topic(c)));
                return page(out, q);
            }
            case "getClient": {
                JsonObject reply = new JsonObject();
                reply.add("jsonObject", first("clients", x -> eq(x, "type", q.get("type"))));
                return reply;
            }
            case "updateUpCount":
                return praise(num(q, "contentId"), num(q, "contentType"), q.containsKey("saveUserId") ? num(q, "saveUserId") : num(q, "saveUserThirdId"));
            default:
                return null;
        }
    }

    /** Praise once per user and item; the item's count goes up with it. */
    private static JsonObject praise(int id, int type, int user) {
        if (first("praises", x -> i(x, "id") == id && i(x, "type") == type && i(x, "user") == user) != null) {
            return pm("result", "repeat");
        }
        arr("praises").add(obj("id", id, "type", type, "user", user));
        JsonObject target = type == 101 ? first("comments", x -> i(x, "id") == id) : content(id, type);
        if (target != null) {
            String key = type == 101 ? "upcount" : "upCount";
            target.addProperty(key, i(target, key) + 1);
        }
        return pm("result", "success");
    }

    private static JsonObject detail(int id, int type) {
        JsonObject c = content(id, type);
        JsonObject m = new JsonObject();
        if (c == null) {
            return pmOf(m);
        }
        JsonObject info = obj("name", c.get("name"), "sourceurl", c.get("sourceUrl"), "playcount", c.get("playCount"),
                "actor", c.get("actor"), "description", c.get("description"), "cover", c.get("cover"),
                "status", c.has("status") ? c.get("status") : 1, "creator", c.get("creator"));
        m.add("contentInfo", info);
        m.add("contentMediaList", c.has("media") ? c.get("media") : new JsonArray());
        JsonArray pictures = new JsonArray();
        if (has(c, "cover")) {
            pictures.add(obj("visitpath", c.get("cover"), "dpusagedesc", "主海报"));
        }
        m.add("contentPictureList", pictures);
        JsonObject author = userById(i(c, "creator"));
        if (author != null) {
            m.add("userInfo", obj("id", author.get("id"), "name", author.get("name"), "headimg", author.get("headimg"), "autoname", author.get("autoname")));
        }
        return pmOf(m);
    }

    private static JsonObject album(String name, Map<String, String> q) {
        JsonObject a = content(num(q, "albumId"), 115);
        if ("get".equals(name)) {
            return a == null ? pmOf(new JsonObject()) : pm("albumInfo", obj("albumname", a.get("name"), "cover", a.get("cover"),
                    "description", a.get("description"), "sourceurl", a.get("sourceUrl"), "playcount", a.get("playCount"), "artist", a.get("actor")));
        }
        return "getContentByAlbum".equals(name) ? page(episodes(a), q) : null;
    }

    private static JsonArray episodes(JsonObject album) {
        JsonArray out = new JsonArray();
        if (album != null && album.has("items")) {
            for (JsonElement e : album.getAsJsonArray("items")) {
                JsonObject c = first("contents", x -> i(x, "id") == e.getAsInt());
                if (c != null) {
                    out.add(obj("id", c.get("id"), "type", c.get("type"), "name", c.get("name"), "cover", c.get("cover")));
                }
            }
        }
        return out;
    }

    private static JsonObject original(String name, Map<String, String> q) {
        int id = num(q, "id");
        switch (name) {
            case "setFollow":
            case "setUnFollow": {
                int fan = q.containsKey("followId") ? num(q, "followId") : num(q, "followThirdId");
                int followed = num(q, "followedId");
                JsonObject f = first("follows", x -> i(x, "followerId") == fan && i(x, "followedId") == followed);
                if ("setFollow".equals(name)) {
                    if (f == null) {
                        arr("follows").add(obj("followerId", fan, "followedId", followed, "createTime", System.currentTimeMillis()));
                    }
                    return pm("result", "关注成功");
                }
                arr("follows").remove(f);
                return pm("result", f == null ? "未关注" : "取消关注成功");
            }
            case "getVideoInfoList": {
                int userId = num(q, "userId");
                int type = num(q, "type");
                List<JsonObject> list = all("contents", x -> i(x, "creator") == userId
                        && (type == 0 || i(x, "type") == type || (type == 4 && (i(x, "type") == 1111 || i(x, "type") == 1112))));
                sort(list, q.containsKey("orderBy") ? q.get("orderBy") : "createTime desc");
                return selfPage(list, q, num(q, "myId"));
            }
            case "getNewBest":
            case "getImgAndText": {
                boolean imgTxt = "getImgAndText".equals(name);
                List<JsonObject> list = all("contents", x -> i(x, "creator") > 0 && (!imgTxt || i(x, "type") == 1111 || i(x, "type") == 1112));
                sort(list, "createTime desc");
                return selfPage(list, q, who(q));
            }
            case "getFollowUpdateMessage":
            case "getUnFollowMessage": {
                int fan = who(q);
                boolean followed = "getFollowUpdateMessage".equals(name);
                List<JsonObject> list = all("contents", x -> i(x, "creator") > 0 && followed == follows(fan, i(x, "creator")));
                sort(list, "createTime desc");
                return selfPage(list, q, fan);
            }
            case "getUserFollow": {
                int userId = num(q, "userId");
                read(userId, 0, name);
                JsonArray list = new JsonArray();
                for (JsonObject f : all("follows", x -> i(x, "followedId") == userId)) {
                    JsonObject fan = first("users", x -> i(x, "id") == i(f, "followerId") || (i(x, "id") == 0 && i(x, "thirdId") == i(f, "followerId")));
                    if (fan != null) {
                        boolean own = i(fan, "id") > 0;
                        list.add(obj("id", fan.get("id"), "thirdId", fan.get("thirdId"), "userName", own ? fan.get("name") : fan.get("thirdNickName"),
                                "headImg", own ? fan.get("headimg") : fan.get("thirdImg"), "createTime", f.get("createTime")));
                    }
                }
                return page(list, q);
            }
            case "getContentCategoryList":
                return page(arr("categories"), q);
            case "addOgiInfo": {
                JsonObject c = new JsonObject();
                c.addProperty("id", ++nextId);
                c.addProperty("type", num(q, "type"));
                c.addProperty("status", 1);
                c.addProperty("creator", num(q, "userId"));
                c.addProperty("createTime", now());
                String[][] keys = {{"name", "name"}, {"description", "description"}, {"category", "category"}, {"sourceUrl", "sourceUrl"}, {"imgPath", "cover"}};
                for (String[] k : keys) {
                    if (q.get(k[0]) != null) {
                        c.addProperty(k[1], q.get(k[0]));
                    }
                }
                String size = q.get("dpFileSize");
                if (size != null && size.matches("\\d+\\*\\d+")) {
                    c.addProperty("width", Integer.parseInt(size.split("\\*")[0]));
                    c.addProperty("height", Integer.parseInt(size.split("\\*")[1]));
                }
                if (c.has("cover")) {
                    c.addProperty("cover", pictureUrl(s(c, "cover")));
                }
                arr("contents").add(c);
                return pm("result", "success", "id", c.get("id"));
            }
            case "editOgiInfo": {
                JsonObject c = content(id, num(q, "contentType"));
                if (c == null) {
                    return pm("result", "fail");
                }
                c.addProperty("name", q.get("name"));
                c.addProperty("description", q.get("description"));
                if (q.get("category") != null) {
                    c.addProperty("category", q.get("category"));
                }
                return pm("result", "success");
            }
            case "deleteVideoInfo":
            case "deleteAlbum": {
                boolean found = q.get("id") != null;
                for (String one : found ? q.get("id").split(",") : new String[0]) {
                    JsonObject c = first("contents", x -> s(x, "id").equals(one.trim()) && ("deleteAlbum".equals(name) == (i(x, "type") == 3)));
                    found &= c != null;
                    arr("contents").remove(c);
                }
                return pm("message", found ? "删除成功" : "删除失败");
            }
            case "getVideoInfoByAlbum": {
                JsonObject a = content(id, 3);
                if (a == null) {
                    return pmOf(new JsonObject());
                }
                JsonObject author = userById(i(a, "creator"));
                return pm("albumDetai", obj("albumname", a.get("name"), "imgpath", a.get("cover"), "description", a.get("description"),
                        "userId", a.get("creator"), "name", author == null ? null : author.get("name")), "contentList", episodes(a));
            }
            default:
                return null;
        }
    }

    private static JsonObject favorite(String name, Map<String, String> q) {
        switch (name) {
            case "add": {
                int user = q.containsKey("userid") ? num(q, "userid") : 0;
                int third = user == 0 ? num(q, "userthirdid") : 0;
                JsonObject f = first("favorites", x -> i(x, "userId") == user && i(x, "userthirdId") == third
                        && i(x, "contentId") == num(q, "contentid") && i(x, "contentType") == num(q, "contenttype"));
                if (f == null) {
                    f = obj("id", ++nextId, "userId", user, "userthirdId", third, "sectionId", num(q, "sectionid"),
                            "contentId", num(q, "contentid"), "contentType", num(q, "contenttype"), "contentName", q.get("contentname"),
                            "contentDescription", q.get("contentdescription"), "contentImg", q.get("contentimg"), "createTime", System.currentTimeMillis());
                    arr("favorites").add(f);
                }
                return pm("result", "success", "id", f.get("id"));
            }
            case "delete":
                return deleteIds("favorites", q.get("favoriteId"));
            case "getByUserId": {
                int user = num(q, "userId");
                int third = num(q, "userThirdId");
                int type = num(q, "contentType");
                List<JsonObject> list = all("favorites", x -> ((user > 0 && i(x, "userId") == user) || (third > 0 && i(x, "userthirdId") == third))
                        && (type == 0 || i(x, "contentType") == type));
                list.sort(Comparator.comparingLong((JsonObject x) -> x.get("createTime").getAsLong()).reversed());
                return page(array(list), q);
            }
            default:
                return null;
        }
    }

    private static JsonObject playRecord(String name, Map<String, String> q) {
        switch (name) {
            case "add": {
                JsonObject r = obj("id", ++nextId, "userId", num(q, "userid"), "userThirdId", num(q, "userthirdid"),
                        "sectionId", num(q, "sectionid"), "contentId", num(q, "contentid"), "contentType", num(q, "contenttype"),
                        "name", q.get("name"), "poster", q.get("poster"), "publisher", q.get("publisher"),
                        "seriesIndex", num(q, "seriesindex"), "seriesName", q.get("seriesname"), "complete", "true".equals(q.get("complete")),
                        "watchDuration", lng(q, "watchduration"), "videoDuration", lng(q, "videoduration"), "updateTime", lng(q, "watchtime"));
                arr("playRecords").remove(first("playRecords", x -> owns(x, r) && i(x, "contentId") == i(r, "contentId") && i(x, "contentType") == i(r, "contentType")));
                arr("playRecords").add(r);
                return pm("result", "success", "id", r.get("id"));
            }
            case "update": {
                JsonObject r = first("playRecords", x -> i(x, "id") == num(q, "id"));
                if (r == null) {
                    return pm("result", "fail");
                }
                r.addProperty("watchDuration", lng(q, "watchduration"));
                r.addProperty("updateTime", lng(q, "watchtime"));
                return pm("result", "success");
            }
            case "delete":
                return deleteIds("playRecords", q.get("playRecordId"));
            case "getByUserId": {
                int user = num(q, "userId");
                int third = num(q, "userThirdId");
                List<JsonObject> list = all("playRecords", x -> (user > 0 && i(x, "userId") == user) || (third > 0 && i(x, "userThirdId") == third));
                list.sort(Comparator.comparingLong((JsonObject x) -> x.get("updateTime").getAsLong()).reversed());
                return page(array(list), q);
            }
            default:
                return null;
        }
    }

    private static JsonObject reserve(String name, Map<String, String> q) {
        switch (name) {
            case "add": {
                String user = q.containsKey("userid") ? q.get("userid") : null;
                String third = user == null ? q.get("userthirdId") : null;
                JsonObject r = obj("id", ++nextId, "userid", user == null ? 0 : Integer.parseInt(user), "userthirdid", third,
                        "channelid", num(q, "channelid"), "sectionid", num(q, "sectionid"), "reservetime", q.get("reservetime"),
                        "reservecontent", q.get("reservecontent"), "channelname", q.get("channelname"), "channelimg", q.get("channelimg"),
                        "createtime", System.currentTimeMillis());
                arr("reserves").add(r);
                return pm("result", "success", "id", r.get("id"));
            }
            case "delete":
                return deleteIds("reserves", q.get("reserveId"));
            case "getListByUser": {
                int user = num(q, "userId");
                String third = q.get("userThirdId");
                return page(array(all("reserves", x -> (user > 0 && i(x, "userid") == user) || (third != null && eq(x, "userthirdid", third)))), q);
            }
            default:
                return null;
        }
    }

    private static JsonObject comment(String name, Map<String, String> q) {
        switch (name) {
            case "add": {
                int user = num(q, "userid");
                int third = user == 0 ? num(q, "userthirdid") : 0;
                JsonObject author = user > 0 ? userById(user) : first("users", x -> i(x, "thirdId") == third);
                JsonObject c = obj("id", ++nextId, "mediaid", num(q, "mediaid"), "mediatype", num(q, "mediatype"),
                        "medianame", q.get("medianame"), "mediaimg", q.get("mediaimg"), "content", q.get("content"),
                        "parentid", num(q, "parentid"), "userid", user, "userthirdid", third, "upcount", 0,
                        "userName", author == null ? null : author.get(user > 0 ? "name" : "thirdNickName"),
                        "userImg", author == null ? null : author.get(user > 0 ? "headimg" : "thirdImg"),
                        "createtime", System.currentTimeMillis());
                arr("comments").add(c);
                return pm("result", "success", "id", c.get("id"));
            }
            case "delete": {
                int id = num(q, "commentId");
                JsonObject c = first("comments", x -> i(x, "id") == id);
                arr("comments").remove(c);
                all("comments", x -> i(x, "parentid") == id).forEach(arr("comments")::remove);
                return pm("result", c == null ? "fail" : "success");
            }
            case "getCommentList": {
                List<JsonObject> top = all("comments", x -> i(x, "parentid") == 0 && i(x, "mediaid") == num(q, "mediaId") && i(x, "mediatype") == num(q, "mediaType"));
                top.sort(Comparator.comparingLong((JsonObject x) -> x.get("createtime").getAsLong()).reversed());
                JsonArray list = new JsonArray();
                for (JsonObject c : top) {
                    JsonObject row = c.deepCopy();
                    row.add("children", array(all("comments", x -> i(x, "parentid") == i(c, "id"))));
                    list.add(row);
                }
                return pm("count", list.size(), "commentInfoList", page(list, q).get("jsonObject"));
            }
            case "updateUpCount":
                return praise(num(q, "commentId"), 101, q.containsKey("saveUserId") ? num(q, "saveUserId") : num(q, "saveUserThirdId"));
            case "getCommentByUserId":
            case "getReplayByUserId":
                read(num(q, "userId"), num(q, "userThirdId"), name);
                return page(notices(num(q, "userId"), num(q, "userThirdId"), "getReplayByUserId".equals(name)), q);
            default:
                return null;
        }
    }

    /** Comments on the user's works, or replies to the user's comments, newest first. */
    private static JsonArray notices(int user, int third, boolean replies) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : all("comments", x -> true)) {
            JsonObject parent = first("comments", x -> i(x, "id") == i(c, "parentid"));
            boolean hit = replies
                    ? parent != null && ((user > 0 && i(parent, "userid") == user) || (third > 0 && i(parent, "userthirdid") == third))
                    : i(c, "parentid") == 0 && user > 0 && first("contents", x -> i(x, "id") == i(c, "mediaid") && i(x, "type") == i(c, "mediatype") && i(x, "creator") == user) != null;
            if (hit) {
                list.add(obj("id", c.get("id"), "mediaId", c.get("mediaid"), "mediaType", c.get("mediatype"), "mediaName", c.get("medianame"),
                        "mediaImg", c.get("mediaimg"), "userName", c.get("userName"), "userImg", c.get("userImg"), "content", c.get("content"),
                        "myContent", parent == null ? null : parent.get("content"), "createTime", c.get("createtime")));
            }
        }
        list.sort(Comparator.comparingLong((JsonObject x) -> x.get("createTime").getAsLong()).reversed());
        return array(list);
    }

    private static JsonObject message(String name, Map<String, String> q) {
        if ("getList".equals(name)) {
            return page(arr("messages"), q);
        }
        if (!"getMessageCount".equals(name)) {
            return null;
        }
        int user = num(q, "userId");
        int third = num(q, "userThirdId");
        JsonArray comments = notices(user, third, false);
        JsonArray replies = notices(user, third, true);
        List<JsonObject> fans = all("follows", x -> user > 0 && i(x, "followedId") == user);
        fans.sort(Comparator.comparingLong((JsonObject x) -> x.get("createTime").getAsLong()).reversed());
        JsonObject count = obj("commencount", unread(comments, user, third, "getCommentByUserId"),
                "replaycount", unread(replies, user, third, "getReplayByUserId"), "followcount", unread(array(fans), user, 0, "getUserFollow"));
        latest(count, comments, "comment");
        latest(count, replies, "replay");
        if (!fans.isEmpty()) {
            JsonObject fan = userById(i(fans.get(0), "followerId"));
            count.addProperty("followstr", fan == null ? "" : s(fan, "name") + "订阅了你");
            count.add("followupdatetime", fans.get(0).get("createTime"));
        }
        JsonArray list = new JsonArray();
        list.add(count);
        JsonObject reply = new JsonObject();
        reply.add("jsonObject", list);
        return reply;
    }

    /** Marks a user's list of one kind read now (the user by the own id, else the third-party id). */
    private static void read(int user, int third, String list) {
        int reader = user > 0 ? user : -third;
        arr("reads").remove(first("reads", x -> i(x, "reader") == reader && eq(x, "list", list)));
        arr("reads").add(obj("reader", reader, "list", list, "time", System.currentTimeMillis()));
    }

    /** The number of items of a list newer than the user's last reading of it. */
    private static long unread(JsonArray items, int user, int third, String list) {
        int reader = user > 0 ? user : -third;
        JsonObject r = first("reads", x -> i(x, "reader") == reader && eq(x, "list", list));
        long since = r == null ? 0 : r.get("time").getAsLong();
        long n = 0;
        for (JsonElement e : items) {
            n += e.getAsJsonObject().get("createTime").getAsLong() > since ? 1 : 0;
        }
        return n;
    }

    private static void latest(JsonObject count, JsonArray notices, String kind) {
        if (notices.size() > 0) {
            JsonObject n = notices.get(0).getAsJsonObject();
            count.addProperty(kind + "str", s(n, "userName") + ":" + s(n, "content"));
            count.add(kind + "updatetime", n.get("createTime"));
        }
    }

    /** Self-media ("ori"), users ("user") or picked contents ("reptile") matching the keywords. */
    private static JsonObject search(Map<String, String> q) {
        String key = q.get("keywords") == null ? "" : q.get("keywords");
        String type = q.get("type");
        JsonArray out = new JsonArray();
        if ("user".equals(type)) {
            for (JsonObject u : all("users", x -> i(x, "id") > 0 && s(x, "name").contains(key))) {
                out.add(obj("id", u.get("id"), "type", 0, "name", u.get("name"), "userName", u.get("name"), "userImg", u.get("headimg"),
                        "description", u.get("description"), "creator", s(u, "id"),
                        "followCount", all("follows", x -> i(x, "followedId") == i(u, "id")).size()));
            }
        } else {
            boolean ori = "ori".equals(type);
            for (JsonObject c : all("contents", x -> (i(x, "creator") > 0) == ori && (s(x, "name").contains(key) || s(x, "description").contains(key)))) {
                JsonObject author = userById(i(c, "creator"));
                out.add(obj("id", c.get("id"), "type", c.get("type"), "name", c.get("name"), "description", c.get("description"),
                        "cover", c.get("cover"), "sourceUrl", c.get("sourceUrl"), "playCount", c.get("playCount"), "creator", s(c, "creator"),
                        "userName", author == null ? null : author.get("name"), "userImg", author == null ? null : author.get("headimg")));
            }
        }
        return page(out, q);
    }

    // ---- the cdn host: /pms-service/...

    private static void cdn(StubServer.Exchange ex) throws IOException {
        if (ex.path.startsWith("/client/") && first("clients", x -> s(x, "filepath").endsWith(ex.path)) != null) {
            ex.send(200, "application/vnd.android.package-archive", apk(ex.path));
            return;
        }
        if (ex.path.matches(".*\\.(m3u8|mp4|mp3)$")) {
            boolean named;
            synchronized (AppServer.class) {
                named = db.toString().contains("\"http://" + ex.host + ":2080" + ex.path + "\"");
            }
            if (named) {
                StubServer.media(ex);
                return;
            }
        }
        Map<String, String> q = ex.params;
        int id = num(q, "id");
        Object out;
        synchronized (AppServer.class) {
            switch (ex.path.replaceFirst("^/pms-service/", "")) {
                case "section/content_list": {
                    JsonArray items = new JsonArray();
                    if (num(q, "contentType") == 4) {
                        all("channels", x -> contains(x.getAsJsonArray("sectionIds"), String.valueOf(id))).forEach(c -> items.add(channel(c)));
                    } else {
                        all("pmsContents", x -> i(x, "sectionId") == id).forEach(items::add);
                    }
                    int start = Math.max(num(q, "start"), 0);
                    int limit = q.containsKey("limit") ? num(q, "limit") : 10;
                    JsonArray results = new JsonArray();
                    for (int k = start; k < Math.min(items.size(), start + limit); k++) {
                        results.add(items.get(k));
                    }
                    out = obj("results", results, "totalCount", items.size());
                    break;
                }
                case "section/subsection_list":
                    out = array(all("pmsSections", x -> i(x, "parent") == id));
                    break;
                case "section/section_detail":
                    out = first("pmsSections", x -> i(x, "id") == id);
                    break;
                case "broadcast/broadcast_detail": {
                    JsonObject c = first("channels", x -> i(x, "id") == id);
                    out = c == null ? new JsonArray() : channel(c);
                    break;
                }
                case "broadcast/broadcast_program_list": {
                    JsonObject c = first("channels", x -> i(x, "id") == num(q, "channelId"));
                    out = c == null ? new JsonArray() : programmes(c, parseDay(q.get("dateTime")));
                    break;
                }
                default:
                    out = null;
            }
        }
        reply(ex, out);
    }

    /** A channel with the programme on now and the next one from its daily schedule. */
    private static JsonObject channel(JsonObject c) {
        JsonObject out = c.deepCopy();
        out.remove("schedule");
        out.remove("sectionIds");
        Date now = new Date();
        JsonArray today = programmes(c, now);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        today.addAll(programmes(c, tomorrow.getTime()));
        for (int k = 0; k + 1 < today.size(); k++) {
            JsonObject p = today.get(k).getAsJsonObject();
            JsonObject next = today.get(k + 1).getAsJsonObject();
            if (s(next, "startTime").compareTo(format("yyyy-MM-dd HH:mm:ss", now)) > 0 && s(p, "startTime").compareTo(format("yyyy-MM-dd HH:mm:ss", now)) <= 0) {
                out.add("programPlaying", p.get("programName"));
                out.add("programPlayingStartTime", p.get("startTime"));
                out.add("programNext", next.get("programName"));
                out.add("programNextStartTime", next.get("startTime"));
            }
        }
        return out;
    }

    private static JsonArray programmes(JsonObject c, Date day) {
        JsonArray out = new JsonArray();
        String date = format("yyyy-MM-dd", day);
        for (JsonElement e : c.getAsJsonArray("schedule")) {
            JsonObject p = e.getAsJsonObject();
            out.add(obj("startTime", date + " " + s(p, "time") + ":00", "programName", p.get("programName"), "channelId", c.get("id")));
        }
        return out;
    }

    // ---- reward, withdrawal, share parser, portal

    private static void reward(StubServer.Exchange ex) throws IOException {
        Map<String, String> q = ex.params;
        JsonObject out;
        synchronized (AppServer.class) {
            switch (ex.path.replaceFirst("^/dShang/(dShang/)?", "")) {
                case "dShangRecord": {
                    String payer = q.get("payment_user_id");
                    List<JsonObject> list = all("rewards", x -> eq(x, "payment_user_id", payer));
                    double sum = list.stream().mapToDouble(x -> x.get("amount").getAsDouble()).sum();
                    out = obj("all_count", list.size(), "sum_amount", sum, "record", page(array(list), q).get("jsonObject"));
                    break;
                }
                case "shRecord": {
                    List<JsonObject> list = all("rewards", x -> eq(x, "payee_user_id", q.get("payee_user_id")));
                    out = obj("all_count", list.size(), "record", page(array(list), q).get("jsonObject"));
                    break;
                }
                case "PayeeUserInfo": {
                    JsonArray users = new JsonArray();
                    users.add(obj("amount", balance(q.get("user_id"))));
                    out = obj("user", users);
                    break;
                }
                case "dShangPay": {
                    JsonObject payer = userById(num(q, "payment_user_id"));
                    JsonObject payee = userById(num(q, "payee_user_id"));
                    int cents = num(q, "amount");
                    if (payer == null || payee == null || cents <= 0 || !paymentsComplete) {
                        out = obj("return_msg_show", payer == null || payee == null ? "用户不存在" : cents <= 0 ? "金额有误" : "支付未完成");
                        break;
                    }
                    JsonObject video = first("contents", x -> s(x, "id").equals(q.get("pay_self_video_id")));
                    arr("rewards").add(obj("payment_user_id", s(payer, "id"), "payee_user_id", s(payee, "id"),
                            "payment_user_name", payer.get("name"), "payment_headImg", picPath(payer),
                            "payee_user_name", payee.get("name"), "payee_headImg", picPath(payee),
                            "pay_self_video_id", q.get("pay_self_video_id"), "pay_self_video_id_name", video == null ? "" : s(video, "name"),
                            "pay_self_type", video == null ? 0 : i(video, "type"), "amount", cents / 100.0, "pay_time_str", now()));
                    out = obj("return_msg_show", "打赏成功");
                    break;
                }
                case "zhifuToUser": {
                    int cents = num(q, "amount");
                    double amount = cents / 100.0;
                    String reason = cents < 200 ? "单次提现不少于2元" : cents > 200000 ? "单次提现不超过2000元"
                            : amount > balance(q.get("user_id")) ? "余额不足" : null;
                    if (reason == null) {
                        arr("withdrawals").add(obj("user_id", q.get("user_id"), "take_amount", amount, "take_pay_amount", amount,
                                "requests_msg", "提现申请已提交", "requests_status", 0, "create_update_time", now()));
                    }
                    out = obj("return_msg_show", reason == null ? "取现请求成功" : reason);
                    break;
                }
                case "txRecord": {
                    List<JsonObject> list = all("withdrawals", x -> eq(x, "user_id", q.get("user_id")));
                    java.util.Collections.reverse(list);
                    list.sort(Comparator.comparing((JsonObject x) -> s(x, "create_update_time")).reversed());
                    out = obj("all_count", list.size(), "record", page(array(list), q).get("jsonObject"));
                    break;
                }
                default:
                    out = null;
            }
        }
        reply(ex, out);
    }

    private static double balance(String user) {
        double in = all("rewards", x -> eq(x, "payee_user_id", user)).stream().mapToDouble(x -> x.get("amount").getAsDouble()).sum();
        double out = all("withdrawals", x -> eq(x, "user_id", user)).stream().mapToDouble(x -> x.get("take_amount").getAsDouble()).sum();
        return Math.round((in - out) * 100) / 100.0;
    }

    private static void shareParser(StubServer.Exchange ex) throws IOException {
        JsonObject v;
        synchronized (AppServer.class) {
            v = first("sharedVideos", x -> eq(x, "ownerUrl", ex.params.get("shareURL")));
        }
        ex.json(v == null ? obj("ok", false) : obj("ok", true, "sourceUrl", v.get("sourceUrl"), "name", v.get("name"),
                "content", v.get("content"), "cover", v.get("cover"), "ownerUrl", v.get("ownerUrl")));
    }

    private static void portal(StubServer.Exchange ex) throws IOException {
        JsonObject page = first("pages", x -> ex.path.startsWith(s(x, "path")));
        if (page == null) {
            ex.send(404, "text/plain", ("no such page " + ex.path).getBytes(StandardCharsets.UTF_8));
        } else {
            JsonObject play = page.getAsJsonObject("play");
            JsonObject c = play == null ? null : content(i(play, "id"), i(play, "type"));
            // the page's button plays a content through the bridge the app's browser adds (PlayerJsBridge)
            String button = c == null ? "" : "<button onclick=\"egdtvAndroid.play(" + i(play, "type") + "," + i(play, "sectionId")
                    + "," + i(play, "id") + ")\">" + s(c, "name") + "</button>";
            String html = "<html><body><h3>" + s(page, "title") + "</h3><p>" + s(page, "text") + "</p>" + button + "</body></html>";
            ex.send(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The picture host: a file uploaded to the FTP stand-in's folder, else the placeholder. The
     * folder is the host's root and its /pic/ root alike (the reward lists name pictures under /pic/).
     */
    private static void picture(StubServer.Exchange ex) throws IOException {
        java.io.File file = new java.io.File(FtpStub.home(), ex.path.replaceFirst("^/pic/", "/"));
        boolean uploaded = file.isFile() && file.getCanonicalPath().startsWith(FtpStub.home().getCanonicalPath());
        ex.send(200, uploaded ? "image/jpeg" : "image/png", uploaded ? java.nio.file.Files.readAllBytes(file.toPath()) : StubServer.placeholderPng());
    }

    /** A picture's address on the picture host; uploads are named by their path on the FTP host. */
    private static String pictureUrl(String path) {
        return path.contains("://") ? path : "http://pic-host.example/" + path.replaceFirst("^/+", "");
    }

    /** A user's head image as the reward lists give it: its path under the picture host's /pic/ root. */
    private static String picPath(JsonObject user) {
        return s(user, "headimg").replaceFirst("^http://pic-host\\.example/(pic/)?", "");
    }

    // ---- views of a stored content

    private static JsonObject topic(JsonObject c) {
        JsonObject out = c.deepCopy();
        out.remove("media");
        out.remove("items");
        JsonObject author = userById(i(c, "creator"));
        if (author != null) {
            out.add("originalId", author.get("id"));
            out.add("originalName", author.get("name"));
            out.add("headImg", author.get("headimg"));
            out.add("autoName", author.get("autoname"));
        }
        return out;
    }

    private static JsonObject selfPage(List<JsonObject> list, Map<String, String> q, int viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list) {
            JsonObject author = userById(i(c, "creator"));
            int w = i(c, "width");
            int h = i(c, "height");
            out.add(obj("id", c.get("id"), "type", c.get("type"), "status", c.has("status") ? c.get("status") : 1, "name", c.get("name"),
                    "description", c.get("description"), "albumname", i(c, "type") == 3 ? c.get("name") : null, "imgpath", c.get("cover"),
                    "visitPath", has(c, "visitPath") ? c.get("visitPath") : c.get("cover"), "modifyTime", c.get("createTime"), "creator", c.get("creator"),
                    "userName", author == null ? null : author.get("name"), "userImg", author == null ? null : author.get("headimg"),
                    "autoName", author == null ? null : author.get("autoname"), "upCount", i(c, "upCount"),
                    "commonCount", all("comments", x -> i(x, "mediaid") == i(c, "id") && i(x, "mediatype") == i(c, "type")).size(),
                    "subscribeStatus", follows(viewer, i(c, "creator")) ? 1 : 0,
                    "dpFileWidth", w, "dpFileHeight", h, "dpFileScale", w > 0 ? (double) h / w : 0.5625));
        }
        return page(out, q);
    }

    // ---- helpers

    private static JsonArray arr(String key) {
        if (!db.has(key)) {
            db.add(key, new JsonArray());
        }
        return db.getAsJsonArray(key);
    }

    private static List<JsonObject> all(String key, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(key)) {
            if (p.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static JsonObject first(String key, Predicate<JsonObject> p) {
        List<JsonObject> list = all(key, p);
        return list.isEmpty() ? null : list.get(0);
    }

    private static JsonObject content(int id, int type) {
        return first("contents", x -> i(x, "id") == id && (type == 0 || i(x, "type") == type));
    }

    private static JsonObject userById(int id) {
        return id <= 0 ? null : first("users", x -> i(x, "id") == id);
    }

    /** The requesting user: the own id, else the third-party id. */
    private static int who(Map<String, String> q) {
        return q.containsKey("userId") ? num(q, "userId") : num(q, "userThirdId");
    }

    private static boolean follows(int fan, int followed) {
        return fan != 0 && first("follows", x -> i(x, "followerId") == fan && i(x, "followedId") == followed) != null;
    }

    private static boolean owns(JsonObject a, JsonObject b) {
        return i(a, "userId") == i(b, "userId") && i(a, "userThirdId") == i(b, "userThirdId");
    }

    private static long count(List<JsonObject> list, int type) {
        return list.stream().filter(x -> i(x, "type") == type).count();
    }

    private static void sort(List<JsonObject> list, String sort) {
        if (sort != null && sort.startsWith("playCount")) {
            list.sort(Comparator.comparingInt((JsonObject x) -> i(x, "playCount")).reversed());
        } else if (sort != null && sort.startsWith("createTime")) {
            Comparator<JsonObject> byTime = Comparator.comparing(x -> s(x, "createTime"));
            list.sort(sort.endsWith("desc") ? byTime.reversed() : byTime);
        }
    }

    /** Deletes the comma-separated ids of a list; success only when every id was there. */
    private static JsonObject deleteIds(String key, String ids) {
        boolean all = ids != null && !ids.isEmpty();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JsonObject x = first(key, o -> s(o, "id").equals(id.trim()));
            all &= x != null;
            arr(key).remove(x);
        }
        return pm("result", all ? "success" : "fail");
    }

    /** Topic-service paging: start is the 1-based page, limit its size. */
    private static JsonObject page(JsonArray list, Map<String, String> q) {
        int limit = q.containsKey("limit") ? num(q, "limit") : list.size();
        int start = Math.max(num(q, "start"), 1);
        JsonObject reply = new JsonObject();
        reply.add("jsonObject", pageOf(list, (start - 1) * limit, limit));
        reply.addProperty("totalCount", list.size());
        return reply;
    }

    private static JsonArray pageOf(JsonArray list, int offset, int limit) {
        JsonArray out = new JsonArray();
        for (int k = Math.max(offset, 0); k < list.size() && k < offset + (limit <= 0 ? list.size() : limit); k++) {
            out.add(list.get(k));
        }
        return out;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[k], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[k], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[k], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) kv[k], v.toString());
            }
        }
        return o;
    }

    private static JsonObject pm(Object... kv) {
        return pmOf(obj(kv));
    }

    private static JsonObject pmOf(JsonObject map) {
        JsonObject reply = new JsonObject();
        reply.add("parameterMap", map);
        return reply;
    }

    private static JsonObject word(String status) {
        return obj("jsonString", status);
    }

    private static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? 0 : (int) e.getAsDouble();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean has(JsonObject o, String key) {
        return !s(o, key).isEmpty();
    }

    private static boolean eq(JsonObject o, String key, String value) {
        return value != null && has(o, key) && s(o, key).equals(value);
    }

    private static boolean contains(JsonArray list, String value) {
        if (list != null) {
            for (JsonElement e : list) {
                if (e.getAsString().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int num(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(q.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long lng(Map<String, String> q, String key) {
        try {
            return Long.parseLong(q.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static Date parseDay(String yyyyMMdd) {
        try {
            return new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd);
        } catch (Exception e) {
            return new Date();
        }
    }

    /** A small package file (a zip with a manifest entry naming the path) for the client update. */
    private static byte[] apk(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"smc.ng.fristvideo.a\"><!-- " + path + " --></manifest>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
