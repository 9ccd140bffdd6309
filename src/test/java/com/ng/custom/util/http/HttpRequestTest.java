/*
 * Exercises the HttpRequest family against StubServer's echo route, which answers with the method,
 * path, raw body and parameters it received. That lets each test assert on the request as the
 * server saw it. run sends a request and waits for the callback, checking that the answer comes on
 * the main thread and leaves the request in status 3. Error statuses, unreachable hosts and the
 * response cache have their own tests.
 */
package com.ng.custom.util.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        // echoes what arrived, so that each test sees its request as the server saw it
        StubServer.route("echo.util.test", ex -> {
            // /fail answers 500 with a text body, used to check that an error status yields no
            // body.
            if (ex.path.equals("/fail")) {
                ex.send(500, "text/plain", "failed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("method", ex.method);
            o.addProperty("path", ex.path);
            o.addProperty("body", ex.body);
            JsonObject params = new JsonObject();
            // The echoed parameters come back as strings, so the number 1 sent as start is seen as
            // "1".
            ex.params.forEach(params::addProperty);
            o.add("params", params);
            ex.json(o);
        });
    }

    static HttpResponse2 run(HttpRequest request) throws InterruptedException {
        // One-element arrays let the callback store the response and its thread for the polling
        // loop to read.
        final HttpResponse2[] got = new HttpResponse2[1];
        final Thread[] thread = new Thread[1];
        request.send(response -> {
            got[0] = response;
            thread[0] = Thread.currentThread();
        });
        // Up to 1000 rounds of 10 ms, about 10 s; the answer is posted to the paused main looper,
        // which runs nothing until idled.
        for (int i = 0; i < 1000 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", got[0]);
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
        // Every answered request must end with getStatus() equal to 3.
        assertEquals(3, request.getStatus());
        return got[0];
    }

    private static JSONObject json(HttpResponse2 response) {
        return (JSONObject) response.getJson();
    }

    @Test
    public void getSendsParamsAndQueryInTheUrlAndAnswersOnTheMainThread() throws Exception {
        HttpRequest request = new HttpGetRequest(context);
        // The query set here, the id in the URL and the params map all reach the server; "a b&c"
        // arrives intact, so the value is encoded.
        request.setQuery("ids=3,7");
        request.setUrl("http://echo.util.test/list.to?id=1110");
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("start", 1);
        params.put("name", "a b&c");
        request.setParams(params);
        HttpResponse2 response = run(request);
        assertEquals(200, response.getCode());
        JSONObject body = json(response);
        assertEquals("GET", body.get("method"));
        // A GET sends an empty body.
        assertEquals("", body.get("body"));
        JSONObject p = (JSONObject) body.get("params");
        assertEquals("1110", p.get("id"));
        assertEquals("3,7", p.get("ids"));
        assertEquals("1", p.get("start"));
        assertEquals("a b&c", p.get("name"));
    }

    @Test
    public void postSendsAFormBodyAndDeleteUsesDelete() throws Exception {
        HttpRequest post = new HttpPostRequest(context);
        post.setUrl("http://echo.util.test/add.to");
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("userId", 5);
        params.put("name", "名字");
        post.setParams(params);
        JSONObject body = json(run(post));
        assertEquals("POST", body.get("method"));
        // The POST body is form-encoded in the LinkedHashMap's insertion order, and the UTF-8
        // bytes of 名字 are percent-encoded.
        assertEquals("userId=5&name=%E5%90%8D%E5%AD%97", body.get("body"));
        assertEquals("名字", ((JSONObject) body.get("params")).get("name"));

        HttpRequest delete = new HttpDeleteRequest(context);
        delete.setUrl("http://echo.util.test/delete.to");
        delete.setParams(params);
        body = json(run(delete));
        assertEquals("DELETE", body.get("method"));
        // DELETE carries the same params; the echo shows userId as "5".
        assertEquals("5", ((JSONObject) body.get("params")).get("userId"));
    }

    @Test
    public void aFailingStatusOrHostAnswersWithNoBody() throws Exception {
        for (String url : new String[]{"http://echo.util.test/fail", "http://no-such-host.util.test/x", "http://localhost:1/x"}) {
            HttpRequest request = new HttpGetRequest(context);
            request.setUrl(url);
            HttpResponse2 response = run(request);
            assertNull(url, response.getBody());
            assertNull(url, response.getJson());
            // Expected codes: the server's 500 for /fail, 404 for the unknown host and 0 when
            // nothing listens on the port.
            assertEquals(url, url.endsWith("fail") ? 500 : url.contains("no-such") ? 404 : 0, response.getCode());
        }
    }

    @Test
    public void theCacheAnswersWhenTheHostIsUnreachableUnlessTurnedOff() throws Exception {
        // A JDK HttpServer on a free local port, so it can be stopped to make the host
        // unreachable.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] b = "{\"n\":1}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/config.to";
        HttpRequest first = new HttpGetRequest(context);
        first.setUrl(url);
        assertEquals("{\"n\":1}", run(first).getBody());
        server.stop(0);

        HttpRequest cached = new HttpGetRequest(context);
        cached.setUrl(url);
        // With the server stopped, the same URL still answers with the first response's body, from
        // the cache.
        assertEquals("{\"n\":1}", run(cached).getBody());
        HttpRequest uncached = new HttpGetRequest(context);
        uncached.setUrl(url);
        uncached.setUseCache(false);
        // With setUseCache(false), the unreachable host gives a null body.
        assertNull(run(uncached).getBody());
    }
}
