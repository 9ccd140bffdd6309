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
	private static final String TAG = "Ttgg";

	public CommonUtils() {
	}

	public static int dipToPx(Context paramContext, int paramInt) {
		float f1 = paramContext.getResources().getDisplayMetrics().density;
		int i;
		if (paramInt >= 0)
			i = 1;
		else
			i = -1;
		return (int) (i * 0.5F + paramInt * f1);
	}

	public static Bitmap getCachedBitmap(int paramInt, String paramString) {
		Object obj = null;
		File localFile = new File(
				getCacheSubDir(paramInt),
				getFileNameFromUrl(paramString));
		if (localFile.exists()) {
			obj = BitmapFactory
					.decodeFile(localFile.getAbsolutePath());
		}
		return (Bitmap) obj;
	}

	public static Bitmap toRoundedCorners(Bitmap bitmap,
			float paramFloat) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Bitmap localBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas localCanvas = new Canvas(localBitmap);
		Paint localPaint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		RectF localRectF = new RectF(rect);

		localPaint.setAntiAlias(true);
		localCanvas.drawARGB(0, 0, 0, 0);

		localPaint.setColor(-12434878);
		localCanvas.drawRoundRect(localRectF, paramFloat, paramFloat,
				localPaint);

		localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		localCanvas.drawBitmap(bitmap, rect, rect, localPaint);

		if (bitmap != null) {
			bitmap.recycle();
		}
		return localBitmap;
	}

	public static StateListDrawable createPressedSelector(
			Drawable drawable1, Drawable drawable2) {
		StateListDrawable localStateListDrawable = new StateListDrawable();

		localStateListDrawable.addState(new int[] {
				android.R.attr.state_pressed, android.R.attr.state_enabled },
				drawable2);

		localStateListDrawable.addState(new int[] { android.R.attr.state_enabled },
				drawable1);

		localStateListDrawable.addState(new int[0], drawable1);

		return localStateListDrawable;
	}

	public static ArrayList<String> userPackages = null;

	private static Dialog dialog = null;

	/**
	 * 返回缓存子文件夹的路径
	 * 
	 * @param paramInt
	 *            广告类型
	 * @return 缓存子文件夹的路径
	 */

	public static String getCacheSubDir(int paramInt) {
		String str = getCacheRootPath();
		switch (paramInt) {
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

	public static String getFileNameFromUrl(String paramString) {
		String filename = "";
		if(!TextUtils.isEmpty(paramString)
				&& paramString.lastIndexOf("/") != -1) {
			filename = paramString.substring(paramString.lastIndexOf("/") + 1,
					paramString.length());
		}
		return filename;
	}

	public static String readTextFile(String dirPath,
			String fileName) {
		String str = "";
		try {
			File localFile = new File(dirPath);
			if (!localFile.isDirectory()) {
				localFile.mkdirs();
			}
			localFile = new File(dirPath, fileName);
			if (localFile.isFile()) {
				FileInputStream localFileInputStream = new FileInputStream(
						localFile);
				ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				while (true) {
					int i = localFileInputStream.read(buffer);
					if (i == -1) {
						break;
					}
					localByteArrayOutputStream.write(buffer, 0,
							i);
				}
				localFileInputStream.close();
				str = new String(localByteArrayOutputStream.toByteArray(),
						"utf-8");
				localByteArrayOutputStream.flush();
				localByteArrayOutputStream.close();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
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
					throw new RuntimeException("IOException occurred. ", ie);
				}
			}
		}
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}


	public static boolean isNetworkAvailable(Context paramContext) {

		ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext.getSystemService("connectivity");
		boolean bool = false;
		NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo(); 
		if(localNetworkInfo != null)
			bool = localNetworkInfo.isAvailable(); 
		return bool;
	}

	public static int getNetworkType(Context paramContext){
		ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext.getSystemService("connectivity");
		boolean bool = false;
		NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo(); 
		if(localNetworkInfo != null)
			bool = localNetworkInfo.isAvailable(); 

		if(bool){
			NetworkInfo[] networkInfos = localConnectivityManager.getAllNetworkInfo();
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

	public static int toHalfPx(Context paramContext,
			int paramInt) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, paramInt / 2, paramContext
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

	public static File getApkFile(String part1, String part2,
			String part3) {
		String str = FileNameGenerator.generateFileName(part1, part2, part3);
		return new File(FileUtils.getDownloadDir(), new StringBuilder(
				String.valueOf(str)).append(".apk").toString());
	}

	public static String getCacheRootPath() {
		String str;
		if (isExternalStorageMounted()) {
			File localFile = new File(
					new StringBuilder(String.valueOf(Environment
							.getExternalStorageDirectory().getAbsolutePath()))
							.append("/Android/data/ttggCache/").toString());
			if (!localFile.exists()) {
				localFile.mkdirs();
			}
			str = new StringBuilder(String.valueOf(Environment
					.getExternalStorageDirectory().getAbsolutePath()))
					.append("/Android/data/ttggCache/").toString();
		} else {
			File localFile = new File(new StringBuilder(String
					.valueOf(TtggConfig
							.getInstance().getAppContext().getCacheDir()))
					.append("/Android/data/ttggCache/").toString());
			if (!localFile.exists()) {
				localFile.mkdirs();
			}
			String absolutePath = TtggConfig.getInstance()
					.getAppContext().getCacheDir()
					.getAbsolutePath();
			str = new StringBuilder(String.valueOf(absolutePath))
					.append("/Android/data/ttggCache/").toString();
		}
		return str;
	}

	public static void downloadFile(String url,
			String filePath) {
		try {
			HttpClient localHttpClient = new DefaultHttpClient();
			localHttpClient.getParams().setParameter(
					"http.connection.timeout", Integer.valueOf(180000));

			localHttpClient.getParams().setParameter(
					"http.socket.timeout", Integer.valueOf(60000));
			if (System.getProperty("http.proxyHost") != null) // the JVM proxy setting
				localHttpClient.getParams().setParameter("http.route.default-proxy", new HttpHost(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80)));
			HttpGet localHttpGet = new HttpGet(url);
			BasicHttpContext localBasicHttpContext = new BasicHttpContext();

			HttpResponse localHttpResponse = localHttpClient.execute(
					localHttpGet, localBasicHttpContext);

			int statusCode = localHttpResponse.getStatusLine()
					.getStatusCode();

			if (statusCode != 200) {
				return;
			}

			HttpEntity localHttpEntity = localHttpResponse.getEntity();

			InputStream localInputStream = localHttpEntity
					.getContent();
			BufferedInputStream localBufferedInputStream = new BufferedInputStream(
					localInputStream);

			FileOutputStream localFileOutputStream = new FileOutputStream(
					new File(filePath));
			byte[] buffer = new byte[1024];
			while (true) {
				int i = localBufferedInputStream.read(buffer);
				if (i == -1) {
					localFileOutputStream.flush();
					localFileOutputStream.close();
					localBufferedInputStream.close();
					localInputStream.close();
					break;
				}

				localFileOutputStream.write(buffer, 0, i);
			}

		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public static boolean isBlank(String str) {
		return (str == null) || ("".equals(str.trim()));
	}

	/**
	 * 
	 * @param paramActivity
	 *            上下文
	 * @return 适合本机的分辨率
	 */

	public static int getScreenBucket(Context paramActivity) {
		int width = ((Activity) paramActivity)
				.getWindowManager().getDefaultDisplay().getWidth();
		int height = ((Activity) paramActivity)
				.getWindowManager().getDefaultDisplay().getHeight();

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

	public static ArrayList<String> getInstalledUserPackages(
			Context paramActivity) {
		PackageInfo localPackageInfo;
		if (userPackages == null) {
			userPackages = new ArrayList<String>();
			List<PackageInfo> localList = paramActivity
					.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < localList.size(); ++i) {
				localPackageInfo = (PackageInfo) localList.get(i);
				if ((localPackageInfo.versionName == null)
						|| ((localPackageInfo.versionName != null) && (localPackageInfo.versionName
								.equals(Build.VERSION.RELEASE)))
						|| ((localPackageInfo.applicationInfo.flags & 0x1) > 0))
					continue;
				userPackages.add(localPackageInfo.packageName);
			}
		}
		return userPackages;
	}

	public static void showNetworkDialog(Context paramActivity) {
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new AlertDialog.Builder(paramActivity)
				.setTitle("网络设置提示")
				.setMessage(
						"当前网络连接不可用,是否进行设置？")
				.setPositiveButton("设置",
						new NetworkSettingsClickListener(new NetworkDialogHelper(paramActivity)))
				.setNegativeButton("取消", new DismissClickListener()).create();

		dialog.show();
	}

	public static int getScreenRotationDegrees(Context paramContext) {
		Context i_Context = paramContext;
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

	public static int getScreenWidth(Context mContext) {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context mContext) {
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}

}
