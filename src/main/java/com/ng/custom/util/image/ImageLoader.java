/*
 * Turns URLs and local paths into bitmaps on a shared pool of four threads. Each bitmap is decoded
 * with subsampling, then cut to a ratio or scaled to a size. load checks this instance's LruCache
 * first, keyed by URL and shape. On a miss the work runs on the pool, stores the bitmap in memory
 * and posts the callback to the main thread, unless release() raised the generation in between.
 * Downloads land in a disk cache named by a digest of the URL, and save and saveBitmap read and
 * write the same directory.
 */
package com.ng.custom.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import com.ng.custom.util.DigestUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs and local paths on worker threads, with a memory cache for this loader
 * and a disk cache of downloads shared by all. The callback runs on the main thread with the URL
 * exactly as given; on a memory hit it runs at once and the bitmap is returned too.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	/**
	 * Static, so every loader shares these four threads; tasks wait in the queue when all of them
	 * are busy.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

	/** Called with the bitmap (null when it could not be loaded) and the URL it was asked for. */
	public interface ImageLoadCallback {
		void onImageLoaded(Bitmap bitmap, String url);
	}

	public interface SaveCallback {
		void onSaved(boolean result);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Capacity is a sixteenth of the maximum heap in bytes, and sizeOf counts each bitmap by its
	 * byte count. With a 256 MB heap, about 16 MB of pixels stay cached before the least recently
	 * used entries are evicted.
	 */
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** Raised by release(): work started before it delivers nothing. */
	private volatile int generation;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public Bitmap load(String url, ImageLoadCallback callback) {
		return load(url, 0, 0, 0, callback);
	}

	/** The image cut to height = width x ratio, about its centre. */
	public Bitmap load(String url, double ratio, ImageLoadCallback callback) {
		return load(url, ratio, 0, 0, callback);
	}

	/** The image scaled to width x height; a side of 0 or less is left free. */
	public Bitmap load(String url, int width, int height, ImageLoadCallback callback) {
		return load(url, 0, width, height, callback);
	}

	private Bitmap load(final String url, final double ratio, final int width, final int height, final ImageLoadCallback callback) {
		// Every shaping argument is part of the key, so the same URL at another ratio or size is a
		// separate entry. For example, url x with width 200 gives "x|0.0|200x0".
		final String key = url + "|" + ratio + "|" + width + "x" + height;
		Bitmap cached = memory.get(key);
		if (cached != null) {
			if (callback != null) {
				callback.onImageLoaded(cached, url);
			}
			return cached;
		}
		// The generation at submit time; the main-thread check compares it with the current value
		// to drop deliveries from before a release().
		final int started = generation;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = shape(decode(url, width, height), ratio, width, height);
				} catch (Exception e) {
					Log.w(TAG, url + ": " + e);
				}
				if (bitmap != null) {
					memory.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Read on the main thread just before delivery, so a release() that runs
						// before this runnable suppresses the callback.
						if (started == generation && callback != null) {
							callback.onImageLoaded(result, url);
						}
					}
				});
			}
		});
		return null;
	}

	private Bitmap decode(String url, int width, int height) throws IOException {
		if (url == null || url.isEmpty()) {
			return null;
		}
		File file = isRemote(url) ? download(url) : new File(url.replaceFirst("^file://", ""));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With no target size, the image is decoded at full resolution.
		if (width > 0 || height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = 1;
			// Doubles inSampleSize while one more halving still leaves each constrained side at
			// least its target. A 4000x3000 image asked for width 900 stops at 4, which decodes
			// 1000 wide, because 8 would give only 500; shape then sets the exact size.
			while ((width <= 0 || options.outWidth / (options.inSampleSize * 2) >= width)
					&& (height <= 0 || options.outHeight / (options.inSampleSize * 2) >= height)) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private static boolean isRemote(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	/** The disk-cached copy of a URL, downloaded first when missing. */
	private File download(String url) throws IOException {
		File file = cacheFile(url);
		// An existing cache file is used with no network request, so an entry here is never
		// refreshed.
		if (!file.isFile()) {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				// Any status other than 200 throws before anything is written to the cache
				// directory.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				// a part file of its own, since two loads of one URL may download at once
				File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
				copy(connection.getInputStream(), new FileOutputStream(part));
				// If the rename fails but another load has already put the finished file in place,
				// the part file is deleted and that copy is used; otherwise the load fails.
				if (!part.renameTo(file) && !(part.delete() && file.isFile())) {
					throw new IOException("cannot write " + file);
				}
			} finally {
				connection.disconnect();
			}
		}
		return file;
	}

	private static Bitmap shape(Bitmap bitmap, double ratio, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		if (ratio > 0) {
			int w = bitmap.getWidth();
			// Keeps the full width when the height allows, else the full height. For example,
			// 1000x600 with ratio 0.75 wants h 750 > 600, so h = 600 and w = 800, cut from x =
			// 100.
			int h = (int) Math.round(w * ratio);
			if (h > bitmap.getHeight()) {
				h = bitmap.getHeight();
				w = (int) Math.round(h / ratio);
			}
			if (w != bitmap.getWidth() || h != bitmap.getHeight()) {
				bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, Math.max(1, w), Math.max(1, h));
			}
		} else if (width > 0 || height > 0) {
			// Scales by width when it is given, else by height. With both given the image is
			// stretched to exactly width x height; with one given, the other side keeps the aspect
			// ratio, so 1000x600 to width 500 gives 500x300.
			double scale = width > 0 ? (double) width / bitmap.getWidth() : (double) height / bitmap.getHeight();
			int w = width > 0 ? width : (int) Math.round(bitmap.getWidth() * scale);
			int h = height > 0 ? height : (int) Math.round(bitmap.getHeight() * scale);
			if (w != bitmap.getWidth() || h != bitmap.getHeight()) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, w), Math.max(1, h), true);
			}
		}
		return bitmap;
	}

	/** Copies the image into the public Pictures folder; onSaved on the main thread. */
	public void save(final String url, final SaveCallback callback) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				try {
					File source = isRemote(url) ? download(url) : new File(url);
					File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					// Names without a dot, like the digest-named cache files, get .jpg. An
					// existing picture of the same name is overwritten.
					String extension = source.getName().contains(".") ? "" : ".jpg";
					if (dir.isDirectory() || dir.mkdirs()) {
						copy(new FileInputStream(source), new FileOutputStream(new File(dir, source.getName() + extension)));
						saved = true;
					}
				} catch (Exception e) {
					Log.w(TAG, "save " + url + ": " + e);
				}
				final boolean result = saved;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onSaved(result);
						}
					}
				});
			}
		});
	}

	/** The disk cache: &lt;external storage&gt;/android/data/&lt;package&gt;/cache/image. */
	public File getCacheDir() {
		// Worked out and created on every call; a failed mkdirs is only logged, and writes into
		// the directory then fail.
		File dir = new File(Environment.getExternalStorageDirectory(), "android/data/" + context.getPackageName() + "/cache/image");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Log.w(TAG, "no cache dir " + dir);
		}
		return dir;
	}

	/** The name of a key's file in the disk cache: the MD5 of the key in hex. */
	public String getCacheFileName(String key) throws NoSuchAlgorithmException {
		return DigestUtil.digest(key.getBytes(StandardCharsets.UTF_8));
	}

	private File cacheFile(String url) throws IOException {
		try {
			return new File(getCacheDir(), getCacheFileName(url));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/** Writes a bitmap as PNG to the key's file in the disk cache, before returning. */
	public void saveBitmap(String key, Bitmap bitmap) throws NoSuchAlgorithmException {
		// Same directory and naming as downloads, so a key equal to a URL replaces that URL's
		// cached download.
		File file = new File(getCacheDir(), getCacheFileName(key));
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "saveBitmap " + file + ": " + e);
		}
	}

	/** Drops this loader's memory cache; loads still under way deliver nothing. */
	public void release() {
		// Raising the generation makes pending deliveries see a mismatch. evictAll clears only
		// this loader's memory, not the disk files.
		generation++;
		memory.evictAll();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			// Stops at the end of the stream; both streams are closed even when a read or write
			// throws.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
