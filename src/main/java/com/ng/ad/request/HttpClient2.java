/*
 * Sends POST requests over HttpURLConnection and parses the reply as a JSONObject. Both public
 * methods build a body string and share send. send sets the timeouts from FormConfig, writes the
 * body as UTF-8 and reads the reply only on status 200. Every failure ends in null.
 */
package com.ng.ad.request;

import com.ng.ad.form.FormConfig;
import com.ng.ad.utils.TtggLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * POST请求（表单或JSON），应答按JSON解析；任何失败返回null。
 */
public class HttpClient2 {
	private static final String TAG = "Ttgg";

	public JSONObject post(String url, List<BasicNameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		try {
			// A null value is sent as empty text: the name "a b" with a null value becomes "a+b=".
			for (BasicNameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			// An encoding failure ends the request before any connection is opened.
			return null;
		}
		return send(url, "application/x-www-form-urlencoded", sb.toString());
	}

	public JSONObject post(String url, JSONObject body) {
		return send(url, "application/json", body.toString());
	}

	private JSONObject send(String url, String contentType, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Timeouts are configured in seconds: 10 gives 10000 ms to connect and 10000 ms for
			// each read.
			conn.setConnectTimeout(FormConfig.getTimeoutSeconds() * 1000);
			conn.setReadTimeout(FormConfig.getTimeoutSeconds() * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, returns null.
			if (conn.getResponseCode() != 200) {
				TtggLog.logError(TAG, "post " + url + " -> " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// Reads in 4 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			// A reply that is not a JSON object throws here and is caught below, giving null.
			return new JSONObject(new String(buf.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			TtggLog.logError(TAG, "post " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on success and failure alike, so the connection is always released.
				conn.disconnect();
			}
		}
	}
}
