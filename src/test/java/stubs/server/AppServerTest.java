package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;

/** The app's endpoints of the server stand-in, asked over plain HTTP through the proxy properties. */
public class AppServerTest {
    private static final String API = "http://api.videoapp.example:8080/topic-service/";
    private static final String PW = "e10adc3949ba59abbe56e057f20f883e";

    @BeforeClass
    public static void start() throws Exception {
        StubServer.start();
    }

    @Before
    public void reset() {
        AppServer.register();
    }

    private static String call(String url, String form) throws Exception {
        StringBuilder ascii = new StringBuilder();
        url.codePoints().forEach(ch -> ascii.append(ch < 128 ? String.valueOf((char) ch) : URLEncoder.encode(new String(Character.toChars(ch)), StandardCharsets.UTF_8)));
        HttpURLConnection c = (HttpURLConnection) new URL(ascii.toString()).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(buf);
        }
        return buf.toString("UTF-8");
    }

    private static JsonObject api(String path) throws Exception {
        return JsonParser.parseString(call(API + path, null)).getAsJsonObject();
    }

    private static JsonObject pm(String path) throws Exception {
        return api(path).getAsJsonObject("parameterMap");
    }

    private static JsonArray list(String path) throws Exception {
        return api(path).getAsJsonArray("jsonObject");
    }

    @Test
    public void loginChecksThePasswordAndRegisterStoresTheUser() throws Exception {
        assertEquals("userNameOrPasswordError", api("user/login.to?account=13800000001&password=wrong").get("jsonString").getAsString());
        JsonObject ok = pm("user/login.to?account=13800000001&password=" + PW);
        assertEquals("loginSuccess", ok.get("result").getAsString());
        assertEquals(1, ok.getAsJsonObject("user").get("id").getAsInt());
        assertEquals("userExits", pm("user/register.to?account=13800000001&phone=13800000001&password=x").get("result").getAsString());
        JsonObject reg = pm("user/register.to?account=13900000009&phone=13900000009&password=abc");
        assertEquals("registeSuccess", reg.get("result").getAsString());
        assertEquals("loginSuccess", pm("user/login.to?account=13900000009&password=abc").get("result").getAsString());
        assertEquals(reg.getAsJsonObject("user").get("id").getAsString(), pm("user/getUserIdByPhone.to?phone=13900000009").get("result").getAsString());
        assertEquals("nickNameExits", pm("user/updateUser.to?userId=1&name=老周").get("message").getAsString());
    }

    @Test
    public void favoritesAreStoredListedPerUserAndDeleted() throws Exception {
        String add = call(API + "favoriteinfo/add.to", "contentid=101&contenttype=111&userid=1&sectionid=10&contentname=a&contentdescription=&contentimg=x");
        int id = JsonParser.parseString(add).getAsJsonObject().getAsJsonObject("parameterMap").get("id").getAsInt();
        call(API + "favoriteinfo/add.to", "contentid=103&contenttype=112&userthirdid=501&sectionid=12&contentname=b&contentimg=y");
        JsonArray mine = list("favoriteinfo/getByUserId.to?userId=1&start=1&limit=1000&contentType=0");
        assertEquals(1, mine.size());
        assertEquals(101, mine.get(0).getAsJsonObject().get("contentId").getAsInt());
        assertEquals("success", pm("favoriteinfo/delete.to?favoriteId=" + id).get("result").getAsString());
        assertEquals(0, list("favoriteinfo/getByUserId.to?userId=1&start=1&limit=1000&contentType=0").size());
    }

    @Test
    public void playRecordsAreAddedUpdatedAndDeleted() throws Exception {
        int id = pm("playRecord/add.to?userid=1&sectionid=10&contentid=101&contenttype=111&name=a&watchduration=5&videoduration=60&watchtime=100")
                .get("id").getAsInt();
        pm("playRecord/update.to?id=" + id + "&watchduration=30&watchtime=200");
        JsonObject r = list("playRecord/getByUserId.to?userId=1&start=1&limit=10000").get(0).getAsJsonObject();
        assertEquals(30, r.get("watchDuration").getAsInt());
        assertEquals(200, r.get("updateTime").getAsLong());
        assertEquals("success", pm("playRecord/delete.to?playRecordId=" + id).get("result").getAsString());
        assertEquals("fail", pm("playRecord/delete.to?playRecordId=" + id).get("result").getAsString());
    }

    @Test
    public void reservationsAreStoredPerUserAndCancelled() throws Exception {
        int id = pm("reserveinfo/add.to?userthirdId=501&reservecontent=午间新闻&channelid=4001&sectionid=4010&reservetime=2026-12-20%2012:00:00&channelname=n")
                .get("id").getAsInt();
        assertEquals(0, list("reserveinfo/getListByUser.to?userId=1&start=1&limit=1000").size());
        assertEquals("午间新闻", list("reserveinfo/getListByUser.to?userThirdId=501&start=1&limit=1000").get(0).getAsJsonObject().get("reservecontent").getAsString());
        pm("reserveinfo/delete.to?reserveId=" + id);
        assertEquals(0, list("reserveinfo/getListByUser.to?userThirdId=501&start=1&limit=1000").size());
    }

    @Test
    public void commentsRepliesPraiseAndNoticesAreKept() throws Exception {
        pm("commentinfo/add.to?userid=2&mediaid=202&mediatype=1112&medianame=雨后&content=真美");
        JsonObject page = pm("commentinfo/getCommentList.to?mediaId=201&mediaType=1&commonType=2&start=1&limit=20");
        assertEquals(1, page.get("count").getAsInt());
        assertEquals(702, page.getAsJsonArray("commentInfoList").get(0).getAsJsonObject().getAsJsonArray("children").get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals("success", pm("section/updateUpCount.to?contentId=201&contentType=1&upCountType=up&saveUserId=2").get("result").getAsString());
        assertEquals("repeat", pm("section/updateUpCount.to?contentId=201&contentType=1&upCountType=up&saveUserId=2").get("result").getAsString());
        assertEquals(2, list("commentinfo/getCommentByUserId.to?userId=1&start=1&limit=10").size());
        assertEquals("好有生活气息", list("commentinfo/getReplayByUserId.to?userId=2&start=1&limit=10").get(0).getAsJsonObject().get("myContent").getAsString());
        JsonObject count = list("messageinfo/getMessageCount.to?userId=1").get(0).getAsJsonObject();
        assertEquals(2, count.get("commencount").getAsInt());
        assertEquals(1, count.get("followcount").getAsInt());
    }

    @Test
    public void followsChangeTheFeedsAndTheProfile() throws Exception {
        assertEquals(0, list("original/getFollowUpdateMessage.to?userThirdId=501&start=1&limit=10").size());
        assertTrue(pm("original/setFollow.to?followThirdId=501&followedId=2").get("result").getAsString().endsWith("成功"));
        JsonArray feed = list("original/getFollowUpdateMessage.to?userThirdId=501&start=1&limit=10");
        assertEquals(2, feed.size());
        assertEquals(1, feed.get(0).getAsJsonObject().get("subscribeStatus").getAsInt());
        assertEquals(2, list("user/getAllUserInFollow.to?userThirdId=501&start=1&limit=10").get(0).getAsJsonObject().get("id").getAsInt());
        JsonObject info = pm("user/getUserMessage.to?userId=2&myThirdId=501");
        assertEquals(1, info.get("isFollow").getAsInt());
        assertEquals(1, info.get("albumCount").getAsInt());
        pm("original/setUnFollow.to?followThirdId=501&followedId=2");
        assertEquals(0, pm("user/getUserMessage.to?userId=2&myThirdId=501").get("isFollow").getAsInt());
    }

    @Test
    public void sectionListsFilterSortAndPage() throws Exception {
        assertEquals(4, list("section/subList.to?start=0&limit=1000&id=926").size());
        JsonArray sorted = list("section/contentList.to?start=1&limit=10&id=1122&sort=playCount%20desc");
        assertEquals(201, sorted.get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals("小鱼", sorted.get(0).getAsJsonObject().get("originalName").getAsString());
        assertEquals(202, list("section/contentList.to?start=2&limit=1&id=1122&sort=playCount%20desc").get(0).getAsJsonObject().get("id").getAsInt());
        JsonObject detail = pm("section/getContentDetail.to?contentId=101&contentType=111");
        assertEquals(2, detail.getAsJsonArray("contentMediaList").size());
        assertEquals(2, list("search/search.to?type=reptile&keywords=海&start=1&limit=10").size());
    }

    @Test
    public void liveChannelsShowTheProgrammeOnNow() throws Exception {
        JsonObject page = JsonParser.parseString(call("http://cdn.videoapp.example:2080/pms-service/section/content_list?id=4010&contentType=4&start=1&limit=10", null)).getAsJsonObject();
        assertEquals(2, page.get("totalCount").getAsInt());
        assertEquals(1, page.getAsJsonArray("results").size());
        JsonObject ch = JsonParser.parseString(call("http://cdn.videoapp.example:2080/pms-service/broadcast/broadcast_detail?id=4001", null)).getAsJsonObject();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        assertTrue(ch.get("programPlayingStartTime").getAsString().compareTo(now) <= 0);
        assertTrue(ch.get("programNextStartTime").getAsString().compareTo(now) > 0);
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals(5, JsonParser.parseString(call("http://cdn.videoapp.example:2080/pms-service/broadcast/broadcast_program_list?channelId=4001&dateTime=" + day, null)).getAsJsonArray().size());
    }

    @Test
    public void rewardsSumAndWithdrawalsLowerTheBalance() throws Exception {
        String r = "http://reward.example:8080/dShang/";
        assertEquals(7.5, JsonParser.parseString(call(r + "dShangRecord?payment_user_id=2&payment_user_id_type=1&start=0&limit=10", null)).getAsJsonObject().get("sum_amount").getAsDouble(), 0.001);
        String w = call("http://wx.videoapp.example:8080/dShang/dShang/zhifuToUser?user_id=1&amount=500", null);
        assertEquals("取现请求成功", JsonParser.parseString(w).getAsJsonObject().get("return_msg_show").getAsString());
        JsonObject balance = JsonParser.parseString(call(r + "dShang/PayeeUserInfo?user_id=1", null)).getAsJsonObject();
        assertEquals(2.5, balance.getAsJsonArray("user").get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        w = call("http://wx.videoapp.example:8080/dShang/dShang/zhifuToUser?user_id=1&amount=300", null);
        assertFalse(w.contains("取现请求成功"));
        String tip = r + "dShang/dShangPay?payment_user_id=2&payment_user_id_type=1&payee_user_id=1&pay_self_video_id=201&amount=400";
        assertTrue(call(tip, null).contains("支付未完成"));
        AppServer.completePayments(true);
        assertTrue(call(tip, null).contains("打赏成功"));
        JsonObject got = JsonParser.parseString(call(r + "dShang/shRecord?payee_user_id=1&start=1&limit=1", null)).getAsJsonObject();
        assertEquals("清晨的菜市场", got.getAsJsonArray("record").get(0).getAsJsonObject().get("pay_self_video_id_name").getAsString());
        assertFalse(call("http://wx.videoapp.example:8080/dShang/dShang/zhifuToUser?user_id=1&amount=199", null).contains("取现请求成功"));
        call("http://wx.videoapp.example:8080/dShang/dShang/zhifuToUser?user_id=1&amount=300", null);
        JsonObject tx = JsonParser.parseString(call(r + "dShang/txRecord?user_id=1&start=1&limit=10", null)).getAsJsonObject();
        assertEquals(2, tx.get("all_count").getAsInt());
        assertEquals(3.0, tx.getAsJsonArray("record").get(0).getAsJsonObject().get("take_amount").getAsDouble(), 0.001);
    }

    @Test
    public void selfMediaDeletesEveryGivenIdAndTheUpdateIsServed() throws Exception {
        assertEquals("删除成功", pm("original/deleteVideoInfo.to?id=201,202,206").get("message").getAsString());
        assertEquals(0, list("original/getVideoInfoList.to?userId=1&type=0&start=1&limit=10").size());
        assertEquals("删除失败", pm("original/deleteVideoInfo.to?id=201").get("message").getAsString());
        String apk = api("section/getClient.to?type=android&status=3&portalId=1").getAsJsonObject("jsonObject").get("filepath").getAsString();
        assertTrue(call(apk, null).startsWith("PK"));
    }

    @Test
    public void shareParserFindsOnlyKnownPages() throws Exception {
        String p = "http://share.example:8080/actualSnatch/getShareVideo?shareURL=";
        JsonObject ok = JsonParser.parseString(call(p + "http%3A%2F%2Fshare.example%3A8080%2Fv%2Fsunset", "")).getAsJsonObject();
        assertTrue(ok.get("ok").getAsBoolean());
        assertFalse(JsonParser.parseString(call(p + "http%3A%2F%2Fx.example%2Fnone", null)).getAsJsonObject().get("ok").getAsBoolean());
    }
}
