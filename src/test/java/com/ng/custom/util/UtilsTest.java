/*
 * Plain JUnit checks of the shared helpers, each pinning one input to its output. The JSON readers
 * are fed right, missing and wrong-typed keys to show their fallbacks. URL building, time
 * formatting, digest, file extension and size formatting are checked on concrete numbers.
 */
package com.ng.custom.util;

import static org.junit.Assert.*;

import org.json.simple.JSONObject;
import org.junit.Test;

public class UtilsTest {

    @Test
    public void jsonUtilsReadPresentMissingAndWrongTypedKeys() {
        JSONObject json = JsonUtils.parseObject("{\"id\":7,\"n\":\"12\",\"ok\":\"true\",\"f\":2.5,"
                + "\"list\":[{\"a\":1}],\"map\":{\"result\":\"success\"},\"text\":\"x\"}");
        assertEquals(7, JsonUtils.getInt(json.get("id"), 0));
        // String values are parsed, so "12" reads as 12, while "x" under text is not a number and
        // gives the default -1.
        assertEquals(12, JsonUtils.getInt(json.get("n"), 0));
        assertEquals(-1, JsonUtils.getInt(json.get("missing"), -1));
        assertEquals(-1, JsonUtils.getInt(json.get("text"), -1));
        assertTrue(JsonUtils.getBoolean(json.get("ok"), false));
        // The string "true" reads as true; a non-boolean string gives the default, here true.
        assertTrue(JsonUtils.getBoolean(json.get("text"), true));
        assertEquals(2.5f, JsonUtils.toFloat(json.get("f")), 0);
        // A missing key gives the default text.
        assertEquals("[]", JsonUtils.getString(json.get("missing"), "[]"));
        assertEquals("7", JsonUtils.getString(json.get("id")));
        // nested values come back as JSON text, ready for Gson
        assertEquals("[{\"a\":1}]", JsonUtils.getString(json.get("list"), "[]"));
        // json-simple parses integers as Long, so the nested value is 1L.
        assertEquals(1L, ((JSONObject) JsonUtils.toArray(json.get("list")).get(0)).get("a"));
        assertEquals("success", JsonUtils.parseObject(json.get("map")).get("result"));
        // parseObject takes JSON text or an already-parsed value and gives null for an array, a
        // plain string, bad text, empty text and null; toArray likewise gives null for an object.
        assertNull(JsonUtils.parseObject(json.get("list")));
        assertNull(JsonUtils.parseObject(json.get("text")));
        assertNull(JsonUtils.parseObject("not json"));
        assertNull(JsonUtils.parseObject(""));
        assertNull(JsonUtils.parseObject(null));
        assertNull(JsonUtils.toArray(json.get("map")));
    }

    @Test
    public void appendParamJoinsWithQuestionMarkOrAmpersandAndEncodes() {
        // appendParam adds ? when the URL has no query and & after that, and URL-encodes the
        // value: : becomes %3A, / %2F, ? %3F and = %3D.
        assertEquals("http://h/a.jpg?w=320", TimeUtils.appendParam("http://h/a.jpg", "w", 320));
        assertEquals("http://h/a.jsp?w=320&h=180",
                TimeUtils.appendParam(TimeUtils.appendParam("http://h/a.jsp", "w", 320), "h", 180));
        assertEquals("http://h/r.jsp?url=http%3A%2F%2Fp%2Fx.jpg%3Fa%3D1",
                TimeUtils.appendParam("http://h/r.jsp", "url", "http://p/x.jpg?a=1"));
        assertNull(TimeUtils.appendParam(null, "w", 1));
    }

    @Test
    public void formatTimeDigestAndFileNames() {
        // formatTime takes milliseconds and drops the remainder: 999 gives 00:00 and 65000 gives
        // 01:05; from one hour up an unpadded hour field appears, so 3661000 gives 1:01:01.
        assertEquals("00:00", TimeUtils.formatTime(999));
        assertEquals("01:05", TimeUtils.formatTime(65_000));
        assertEquals("1:01:01", TimeUtils.formatTime(3_661_000));
        // The digest comes back as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.digest("abc".getBytes()));
        // The extension is taken from the path only: the query and fragment are dropped even
        // though they contain dots, and a path with no dot gives "".
        assertEquals("apk", FileExtensionUtil.getExtension("http://h/d/app-1.2.apk?x=a.b#c"));
        assertEquals("", FileExtensionUtil.getExtension("http://h.example/download"));
        assertEquals("512B", FileExtensionUtil.formatSize(512));
        // Sizes step by 1024: 1572864 is 1.5 × 1024 × 1024 and prints as 1.5MB, while anything
        // under 1024 prints in B.
        assertEquals("1.5MB", FileExtensionUtil.formatSize(1572864));
    }
}
