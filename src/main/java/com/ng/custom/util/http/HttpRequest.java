/*
 * Asynchronous HTTP over HttpURLConnection. A caller sets the URL, params and options, then calls
 * send. send sets the status, shows the dialog, and hands execute to a shared thread pool. The
 * response is posted to the main looper, which dismisses the dialog, sets status 3 and invokes the
 * callback. execute builds the query or form body, derives a cache file from the final request,
 * and after an I/O error returns that file's last good body with code 0. A non-2xx answer neither
 * reads nor updates the cache.
 */
package com.ng.custom.util.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ng.custom.util.DigestUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An HTTP request that runs on a worker thread and calls back once on the main thread. While it
 * runs, a progress dialog shows the description over an Activity (unless turned off). Answers
 * are kept in the network cache, which stands in for the server when it can't be reached.
 */
public abstract class HttpRequest {

	private static final String TAG = "HttpRequest";
	/**
	 * One cached pool for all requests: it adds a thread per concurrent request and reuses idle
	 * ones.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Context context;
	private final String method;
	/**
	 * Bound to the main looper, so callbacks reach the UI thread whatever thread called send.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String url;
	private String query;
	private Map<String, ?> params;
	private String description;
	/**
	 * Used as both the connect and the read timeout, in milliseconds.
	 */
	private int timeout = 15000;
	private boolean showProgress = true;
	private boolean cancelable = true;
	private boolean useCache = true;
	/**
	 * volatile because the worker thread and the main thread write it while any thread may read
	 * it.
	 */
	private volatile int status;

	protected HttpRequest(Context context, String method) {
		this.context = context;
		this.method = method;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Name=value pairs, sent in the query (GET, DELETE) or as a form body (POST). */
	public void setParams(Map<String, ?> params) {
		this.params = params;
	}

	/** A ready-made "k=v&k2=v2" query, added to the URL as it is. */
	public void setQuery(String query) {
		this.query = query;
	}

	public void setTimeout(int millis) {
		this.timeout = millis;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	/** What the request does: the progress text and the log's word for it. */
	public void setDescription(String description) {
		this.description = description;
	}

	/** 0 new, 1 sent, 2 running, 3 answered (the callback runs or has run). */
	public int getStatus() {
		return status;
	}

	/**
	 * The worker reads the fields later without locking, so every setter call belongs before send.
	 * When a dialog is shown, send must run on the UI thread, since the dialog is created and
	 * shown there.
	 */
	public void send(final HttpCallback callback) {
		status = 1;
		// There is no dialog for a non-Activity context or when showProgress is off. Cancelling
		// the dialog closes only the dialog: the request keeps running and the callback still
		// fires.
		final ProgressDialog dialog = showProgress && context instanceof Activity ? showDialog() : null;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				status = 2;
				final HttpResponse2 response = execute();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The isShowing check covers a dialog the user has already cancelled.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						status = 3;
						if (callback != null) {
							callback.onResponse(response);
						}
					}
				});
			}
		});
	}

	private ProgressDialog showDialog() {
		Activity activity = (Activity) context;
		if (activity.isFinishing()) {
			return null;
		}
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(description == null ? "" : description);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	private HttpResponse2 execute() {
		// The ready-made query comes first, then the encoded params: query "a=1" and params {b: 2}
		// give "a=1&b=2".
		String form = join(query, encode(params));
		boolean inBody = "POST".equals(method);
		String target = url;
		// GET and DELETE put the form into the URL, joined with ? or & depending on whether the
		// URL already has a query.
		if (!inBody && form.length() > 0) {
			target += (url.indexOf('?') < 0 ? "?" : "&") + form;
		}
		// The cache key is the final URL, plus a newline and the body for POST, so POSTs with
		// different bodies use different files. A null file means no caching for this request.
		File cache = useCache ? cacheFile(target + (inBody ? "\n" + form : "")) : null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(target).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if (inBody) {
				byte[] body = form.getBytes(StandardCharsets.UTF_8);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				// Fixed-length mode sends the Content-Length up front and streams the body without
				// buffering it.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = connection.getResponseCode();
			// A non-2xx answer gives the real code with a null body.
			if (code < 200 || code >= 300) {
				Log.w(TAG, description + ": HTTP " + code + " from " + target);
				return new HttpResponse2(code, null);
			}
			byte[] body = read(connection.getInputStream());
			if (cache != null) {
				// Only a successful body replaces the cached copy; write failures are logged and
				// otherwise ignored.
				write(cache, body);
			}
			return new HttpResponse2(code, new String(body, StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.w(TAG, description + ": " + e + " from " + target);
			// Code 0 marks a request that did not complete: a non-null body came from the cache,
			// and a null body means no copy was available.
			if (cache != null && cache.isFile()) {
				try {
					return new HttpResponse2(0, new String(read(new FileInputStream(cache)), StandardCharsets.UTF_8));
				} catch (IOException ignored) {
					// the cached copy is unreadable: answer as without one
				}
			}
			return new HttpResponse2(0, null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private File cacheFile(String key) {
		// Files sit under android/data/<package>/cache/network on external storage, named by the
		// MD5 of the key, so identical requests share one file.
		File dir = new File(Environment.getExternalStorageDirectory(),
				"android/data/" + context.getPackageName() + "/cache/network");
		return dir.isDirectory() || dir.mkdirs() ? new File(dir, DigestUtil.digest(key.getBytes(StandardCharsets.UTF_8))) : null;
	}

	private static String encode(Map<String, ?> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, ?> e : params.entrySet()) {
					// Entries with null values are dropped. Keys and values are URL-encoded as
					// UTF-8, in the map's iteration order.
					if (e.getValue() != null) {
						sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	/**
	 * Joins two fragments with a single & and no stray separator. b must be non-null, which encode
	 * always ensures.
	 */
	private static String join(String a, String b) {
		if (a == null || a.isEmpty()) {
			return b;
		}
		return b.isEmpty() ? a : a + "&" + b;
	}

	/**
	 * Reads to the end of the stream and closes it even when a read fails.
	 */
	static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Overwrites the whole file; failures are only logged, because the response is already in
	 * hand.
	 */
	private static void write(File file, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "cache not written: " + e);
		}
	}
}
