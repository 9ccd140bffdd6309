/*
 * Static helpers for caching images and text on storage, downloading files over HTTP, reading
 * connectivity and screen metrics, and building simple bitmaps, drawables and dialogs. Cached
 * images are found by chaining getCacheRootPath, then getCacheSubDir for a numeric type, then
 * getFileNameFromUrl for the last URL segment, which getCachedBitmap decodes. Files named by
 * FileNameGenerator live in FileUtils' download directory, either bare or with ".apk". Two static
 * fields hold state across calls: a list of installed non-system packages built once, and the
 * network dialog currently on screen.
 */
package com.ng.ad.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import com.ng.ad.install.FileNameGenerator;

public class CommonUtils {
	/**
	 * Log tag, used only by getNetworkTypeCode.
	 */
	private static final String TAG = "Ttgg";

	public CommonUtils() {
	}

	/**
	 * Rounds half away from zero by adding plus or minus 0.5 before truncating. With density 1.5,
	 * 10 dip gives 15.5 and then 15, and -3 dip gives -5.0 and then -5.
	 */
	public static int dipToPx(Context context, int dip) {
		float f1 = context.getResources().getDisplayMetrics().density;
		int i;
		if (dip >= 0)
			i = 1;
		else
			i = -1;
		return (int) (i * 0.5F + dip * f1);
	}

	/**
	 * Returns null when no file with that name exists in the type's cache folder, or when
	 * BitmapFactory cannot decode it.
	 */
	public static Bitmap getCachedBitmap(int adType, String url) {
		Object obj = null;
		File file = new File(
				getCacheSubDir(adType),
				getFileNameFromUrl(url));
		if (file.exists()) {
			obj = BitmapFactory
					.decodeFile(file.getAbsolutePath());
		}
		return (Bitmap) obj;
	}

	/**
	 * Recycles the input bitmap, so callers must use only the returned copy afterwards.
	 */
	public static Bitmap toRoundedCorners(Bitmap bitmap,
			float radius) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Bitmap output = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		// The colour only has to be opaque: the rounded rectangle acts as a mask, not as visible
		// paint.
		paint.setColor(-12434878);
		canvas.drawRoundRect(rectF, radius, radius,
				paint);

		// SRC_IN keeps source pixels only where the mask was drawn, so the corners outside the
		// radius stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		if (bitmap != null) {
			bitmap.recycle();
		}
		return output;
	}

	/**
	 * StateListDrawable uses the first state set that matches, so the pressed entry must come
	 * first. The empty set added last matches any state, so drawable1 is shown whenever the view
	 * is not both pressed and enabled.
	 */
	public static StateListDrawable createPressedSelector(
			Drawable drawable1, Drawable drawable2) {
		StateListDrawable selector = new StateListDrawable();

		selector.addState(new int[] {
				android.R.attr.state_pressed, android.R.attr.state_enabled },
				drawable2);

		selector.addState(new int[] { android.R.attr.state_enabled },
				drawable1);

		selector.addState(new int[0], drawable1);

		return selector;
	}

	/**
	 * Filled on the first call to getInstalledUserPackages and reused afterwards; it is rebuilt
	 * only when set back to null.
	 */
	public static ArrayList<String> userPackages = null;

	/**
	 * Dialog currently shown by showNetworkDialog, so a later call can dismiss it before showing a
	 * new one.
	 */
	private static Dialog dialog = null;

	/**
	 * 返回缓存子文件夹的路径
	 * 
	 * @param adType
	 *            广告类型
	 * @return 缓存子文件夹的路径
	 */

	public static String getCacheSubDir(int adType) {
		String str = getCacheRootPath();
		// Type 9 maps to "spot/" and type 4 to "openScreen/". Any other type uses the root itself,
		// and the result always ends in a separator.
		switch (adType) {
		default:
			break;
		case 9:
			str = new StringBuilder(String.valueOf(str)).append("spot")
					.append(File.separator).toString();
			break;
		case 4:
			str = new StringBuilder(String.valueOf(str)).append("openScreen")
					.append(File.separator).toString();
			break;
		}
		return str;
	}

	public static String getFileNameFromUrl(String url) {
		String filename = "";
		if(!TextUtils.isEmpty(url)
				&& url.lastIndexOf("/") != -1) {
			filename = url.substring(url.lastIndexOf("/") + 1,
					url.length());
		}
		return filename;
	}

	/**
	 * Creates the directory as a side effect even though it only reads. Returns "" when the file
	 * is absent or any exception occurs, and decodes the bytes as UTF-8.
	 */
	public static String readTextFile(String dirPath,
			String fileName) {
		String str = "";
		try {
			File file = new File(dirPath);
			if (!file.isDirectory()) {
				file.mkdirs();
			}
			file = new File(dirPath, fileName);
			if (file.isFile()) {
				FileInputStream in = new FileInputStream(
						file);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				while (true) {
					int i = in.read(buffer);
					if (i == -1) {
						break;
					}
					out.write(buffer, 0,
							i);
				}
				in.close();
				str = new String(out.toByteArray(),
						"utf-8");
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 这个方法用来写一些零散的数据
	 * 
	 * @param path
	 *            文件存放路径
	 * @param str
	 *            要写入的字符串
	 * @param filename
	 *            可变化的文件名
	 */

	public static void writeTextFile(String path, String str,
			String filename) {
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			if (!file.isDirectory()) {
				file.mkdirs();
			}
			file = new File(path, filename);
			if (!file.isFile()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			fos.write(str.getBytes("utf-8"));
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (final IOException ie) {
					// A failure while closing is rethrown unchecked, unlike the write failures
					// above, which are only printed.
					throw new RuntimeException("IOException occurred. ", ie);
				}
			}
		}
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}


	/**
	 * False when no network is active.
	 */
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
		boolean bool = false;
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 
		if(networkInfo != null)
			bool = networkInfo.isAvailable(); 
		return bool;
	}

	/**
	 * Returns 0 when nothing is available, 1 for mobile and 2 for Wi-Fi. If both are connected,
	 * the one listed first by getAllNetworkInfo wins.
	 */
	public static int getNetworkType(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
		boolean bool = false;
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 
		if(networkInfo != null)
			bool = networkInfo.isAvailable(); 

		if(bool){
			NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
			for(int i = 0; i < networkInfos.length; i++){
				if(networkInfos[i].getState() == NetworkInfo.State.CONNECTED){
					if(networkInfos[i].getType() == ConnectivityManager.TYPE_MOBILE)
						return 1;
					if(networkInfos[i].getType() == ConnectivityManager.TYPE_WIFI)
						return 2;
				}
			}

		}
		return 0;
	}

	/**
	 * dip / 2 is integer division before scaling, so 5 dip at density 2 gives 2 and then 4 px.
	 */
	public static int toHalfPx(Context context,
			int dip) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip / 2, context
						.getResources().getDisplayMetrics());
	}

	/**
	 * 旋转图片
	 * 
	 * @param bitmap
	 *            要旋转的图片
	 * @param rotate
	 *            旋转角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float rotate) {

		// Null is returned for a null or zero-sized input. createBitmap sizes the result to the
		// rotated bounds, so 100x50 at 90 degrees gives 50x100.
		Bitmap bmp = null;
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			if ((width != 0) && (height != 0)) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotate, width / 2, height / 2);
				bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			}
		}
		return bmp;

	}

	/**
	 * Shares its directory and name generation with getCacheFile and differs only by the ".apk"
	 * suffix.
	 */
	public static File getApkFile(String part1, String part2,
			String part3) {
		String str = FileNameGenerator.generateFileName(part1, part2, part3);
		return new File(FileUtils.getDownloadDir(), new StringBuilder(
				String.valueOf(str)).append(".apk").toString());
	}

	/**
	 * Uses external storage when mounted, otherwise the app cache directory. The fallback needs
	 * TtggConfig to already hold an app context. The folder is created if missing, and the
	 * returned path ends in "/" so getCacheSubDir can append to it directly.
	 */
	public static String getCacheRootPath() {
		String str;
		if (isExternalStorageMounted()) {
			File cacheDir = new File(
					new StringBuilder(String.valueOf(Environment
							.getExternalStorageDirectory().getAbsolutePath()))
							.append("/Android/data/ttggCache/").toString());
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			str = new StringBuilder(String.valueOf(Environment
					.getExternalStorageDirectory().getAbsolutePath()))
					.append("/Android/data/ttggCache/").toString();
		} else {
			File cacheDir = new File(new StringBuilder(String
					.valueOf(TtggConfig
							.getInstance().getAppContext().getCacheDir()))
					.append("/Android/data/ttggCache/").toString());
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			String absolutePath = TtggConfig.getInstance()
					.getAppContext().getCacheDir()
					.getAbsolutePath();
			str = new StringBuilder(String.valueOf(absolutePath))
					.append("/Android/data/ttggCache/").toString();
		}
		return str;
	}

	/**
	 * Connect timeout 180 s, socket timeout 60 s. Nothing is reported to the caller, so success
	 * can only be judged by the file at filePath.
	 */
	public static void downloadFile(String url,
			String filePath) {
		FileOutputStream out = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					"http.connection.timeout", Integer.valueOf(180000));

			httpClient.getParams().setParameter(
					"http.socket.timeout", Integer.valueOf(60000));
			if (System.getProperty("http.proxyHost") != null) // the JVM proxy setting
				httpClient.getParams().setParameter("http.route.default-proxy", new HttpHost(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80)));
			HttpGet httpGet = new HttpGet(url);
			BasicHttpContext httpContext = new BasicHttpContext();

			HttpResponse response = httpClient.execute(
					httpGet, httpContext);

			int statusCode = response.getStatusLine()
					.getStatusCode();

			// A non-200 status returns before any file is opened, so an older file at filePath is
			// left untouched.
			if (statusCode != 200) {
				return;
			}

			HttpEntity entity = response.getEntity();

			InputStream in = entity
					.getContent();
			BufferedInputStream bufferedIn = new BufferedInputStream(
					in);

			out = new FileOutputStream(
					new File(filePath));
			byte[] buffer = new byte[1024];
			while (true) {
				int i = bufferedIn.read(buffer);
				if (i == -1) {
					out.flush();
					out.close();
					bufferedIn.close();
					in.close();
					break;
				}

				out.write(buffer, 0, i);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A part-written file would pass for a finished download with the callers.
			if (out != null) {
				try { out.close(); } catch (IOException ignored) { }
				new File(filePath).delete();
			}
		}
	}

	/**
	 * Whitespace-only strings count as blank, as does null.
	 */
	public static boolean isBlank(String str) {
		return (str == null) || ("".equals(str.trim()));
	}

	/**
	 * 
	 * @param activity
	 *            上下文
	 * @return 适合本机的分辨率
	 */

	public static int getScreenBucket(Context activity) {
		// The context must be an Activity or the cast throws.
		int width = ((Activity) activity)
				.getWindowManager().getDefaultDisplay().getWidth();
		int height = ((Activity) activity)
				.getWindowManager().getDefaultDisplay().getHeight();

		// The shorter side decides the bucket. Sides from 321 to 719 match no branch and fall
		// through to 480, so 600 gives 480 and 1080x1920 gives 1080.
		if (width < height) {
			// portrait mode
			if (width < 320) {
				return 240;
			} else if (width == 320) {
				return 320;
			} else if (width >= 720 && width < 1080) {
				return 720;
			} else if (width >= 1080 && width < 1800) {
				return 1080;
			} else if (width >= 1800) {
				return 1800;
			}
		} else {
			if (height < 320) {
				return 240;
			} else if (height == 320) {
				return 320;
			} else if (height >= 720 && height < 1080) {
				return 720;
			} else if (height >= 1080 && height < 1800) {
				return 1080;
			} else if (height >= 1800) {
				return 1800;
			}
		}
		return 480;
	}

	public static File getCacheFile(String part1,
			String part2, String part3) {
		String str = FileNameGenerator.generateFileName(part1, part2, part3);
		return new File(FileUtils.getDownloadDir(), str);
	}

	/**
	 * A package is skipped when its versionName is null or equals the OS release string, or when
	 * flag bit 0x1, the system flag, is set. After the first call the context is ignored and the
	 * cached list is returned.
	 */
	public static ArrayList<String> getInstalledUserPackages(
			Context context) {
		PackageInfo packageInfo;
		if (userPackages == null) {
			userPackages = new ArrayList<String>();
			List<PackageInfo> packages = context
					.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packages.size(); ++i) {
				packageInfo = (PackageInfo) packages.get(i);
				if ((packageInfo.versionName == null)
						|| ((packageInfo.versionName != null) && (packageInfo.versionName
								.equals(Build.VERSION.RELEASE)))
						|| ((packageInfo.applicationInfo.flags & 0x1) > 0))
					continue;
				userPackages.add(packageInfo.packageName);
			}
		}
		return userPackages;
	}

	public static void showNetworkDialog(Context activity) {
		// Only a showing dialog is dismissed; otherwise the old reference is simply replaced.
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new AlertDialog.Builder(activity)
				.setTitle("网络设置提示")
				.setMessage(
						"当前网络连接不可用,是否进行设置？")
				.setPositiveButton("设置",
						new NetworkSettingsClickListener(new NetworkDialogHelper(activity)))
				.setNegativeButton("取消", new DismissClickListener()).create();

		dialog.show();
	}

	public static int getScreenRotationDegrees(Context context) {
		Context i_Context = context;
		// Rotation constants 0 to 3 map to 0, 90, 180 and 270 degrees, and any other value gives
		// 0.
		switch (((WindowManager) i_Context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
		default:
			return 0;
		case 0:
			return 0;
		case 1:
			return 90;
		case 2:
			return 180;
		case 3:
			return 270;
		}

	}

	/**
	 * 获取当前网络
	 * 
	 * WIFI-0
	 * 2G/3G-1
	 * 其他-2
	 * 4G-3
	 * 
	 * @return 网络类型代码
	 */
	public static int getNetworkTypeCode(Context mContext) {
		ConnectivityManager mConnectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		String network_type = "";
		int mNetworkType = 2;
		if(info != null && info.isConnected()) {
			if(info.getType() == ConnectivityManager.TYPE_WIFI){
				network_type = "WIFI";
				mNetworkType = 0;
			}else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
				network_type = info.getSubtypeName();
				TtggLog.logDebug(TAG, "Network getSubtypeName : " + network_type);
				// 判断网络类型
				switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_IDEN: // 2G
					mNetworkType = 1;
					network_type = "2G";
					break;
				case 0xf: // 3G
					mNetworkType = 1;
					network_type = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:// 4G
					mNetworkType = 3;
					network_type = "4G";
					break;
				// When the subtype is not matched, the subtype name decides: these three names
				// give 1, and any other name gives 2.
				default:
					// 中国移动 联通 电信 三种3G制式
					if (network_type.equalsIgnoreCase("TD-SCDMA")
							|| network_type.equalsIgnoreCase("WCDMA")
							|| network_type.equalsIgnoreCase("CDMA2000")) {
						network_type = "3G";
						mNetworkType = 1;
					} else {
						mNetworkType = 2;
					}
				}
				TtggLog.logDebug(TAG, "Network getSubtype : " + Integer.valueOf(mNetworkType).toString());
			}
		}
		TtggLog.logDebug(TAG, "Network Type : " + network_type);
		return mNetworkType;
	}

	/**
	 * Pixel size in the current orientation, so width and height swap when the device rotates.
	 */
	public static int getScreenWidth(Context mContext) {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context mContext) {
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}

}
