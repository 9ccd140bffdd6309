/*
 * Holds the app's shared static helpers: URL builders, a lazily built Gson, server clock
 * correction, comment, follow, client-info and profile requests, FTP upload and delete, bitmap
 * shaping and compression, and hand-built dialogs. The network helpers all follow one pattern:
 * fill a parameter map, set up an HttpRequest with a path from toApiUrl and no progress UI, then
 * in the HttpCallback walk the body through JsonUtils to a parameterMap or jsonObject field and
 * report once through the ResultCallback. State lives in static fields: the Gson instance, the
 * clock offset that syncServerTime writes and currentServerTime reads, the certification icon
 * cache, and layout values such as sizeScale and textSize that toScaledSize and the dialogs read.
 * Time sync and FTP work run on new threads. The dialog helpers build views, so they belong on the
 * UI thread.
 */
package smc.ng.data;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.ResultCallback;
import com.ng.custom.util.TimeUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpDeleteRequest;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.ClientInfo;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.MediaSelfInfo;
import smc.ng.data.pojo.ShareVideoInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.app.R;
import smc.ng.fristvideo.activity.BindDialogShow;
import smc.ng.fristvideo.activity.GiveDialog;
import smc.ng.fristvideo.activity.MyLoginActivity;

public class ApiHelper {
    public static String statusCode;
    public static String errorMessage;
    public static String statusMessage;
 	public static String fileName;
    public static String errorCode;
    public static String statusTitle;
    public static String filePath;
    public static String fileUrl;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * These shared formatters use the device locale. dateTimeFormat has the same pattern that
     * getGson gives Gson for dates, so strings formatted here parse back through the shared Gson.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Joins the fixed CDN origin with path as is, so path should start with "/". For example,
     * "/a.jpg" becomes the origin followed by "/a.jpg".
     */
    public static String toCdnUrl(String path) {
        return "http://cdn.videoapp.example:2080" + path;
 	}

    /**
     * Same plain concatenation as toCdnUrl, against the API origin. Every request helper below
     * builds its URL here.
     */
    public static String toApiUrl(String path) {
 		return "http://api.videoapp.example:8080" + path;
 	}

    /**
     * Passes -1 as the mode so that only the w and h parameters are added.
     */
    public static String resizeImageUrl(String url, int width, int height) {
 		return resizeImageUrlWithMode(url, width, height, -1);
 	}

    /**
     * Adds w, then h, then m only when resizeMode is not -1, each through TimeUtils.appendParam.
     * For example, width 200, height 100 and mode -1 give the url with w=200 and h=100 and no m.
     */
    private static String resizeImageUrlWithMode(String url, int width, int height, int resizeMode) {
        String result = TimeUtils.appendParam(TimeUtils.appendParam(url, "w", width), "h", height);
		return (-1 == resizeMode) ? result : TimeUtils.appendParam(result, "m", resizeMode);
	}

    /**
     * Returns "" for null. Only URLs ending in ".jsp" or ".png" are wrapped: the original URL
     * becomes the url parameter of the resize endpoint, and w and h are added only when positive.
     * Any other URL comes back unchanged.
     */
    public static String proxyImageUrl(String url, int width, int height) {
        String resizedImageUrl = null;
        if (null == url) {
            resizedImageUrl = "";
        } else {
            // For example, "x.png" with width 300 and height 0 becomes the resize endpoint with
            // url=x.png and w=300, and no h because height is not above 0.
            if (!TextUtils.isEmpty(url) && (url.endsWith(".jsp") || url.endsWith(".png"))) {
                url = TimeUtils.appendParam("http://img.videoapp.example:8080/img/image_resize.jsp", "url", url);
                if (width > 0) {
                    url = TimeUtils.appendParam(url, "w", width);
                }
                if (height > 0) {
                    url = TimeUtils.appendParam(url, "h", height);
                }
            }
            resizedImageUrl = url;
        }
        return resizedImageUrl;
    }

    private static Gson gson;
    /**
     * Builds the shared instance on the first call and returns the same one after that. Every
     * JSON-to-object conversion in this class goes through it, so the date pattern and Timestamp
     * adapter apply everywhere.
     */
    public static Gson getGson() {
        if (null == gson) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
            // 初始化系统时间类型转换器
            gsonBuilder.registerTypeAdapter(Timestamp.class, new com.ng.custom.util.adapter.TimestampAdapter());
            gson = gsonBuilder.create();
        }
        return gson;
    }

    /** The share parser's answer, or null when its body is not JSON. */
    public static ShareVideoInfo parseShareVideo(String body) {
        // Only JsonParseException is caught here. Any other runtime exception from fromJson
        // reaches the caller.
        try {
            return getGson().fromJson(body, ShareVideoInfo.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes the shorter screen side in dp and multiplies it by size and by the static sizeScale.
     * For example, 1080x1920 px at density 3 gives 360 dp, and size 0.05 with sizeScale 1 gives
     * 18. The result is 0 while sizeScale is 0.
     */
    public static float toScaledSize(Context context, float size) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density * size * sizeScale;
    }

    /**
     * The localized pattern for times older than a minute. It is separate from dateTimeFormat
     * because formatRelativeTime shows it to users.
     */
    private static SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault());
	public static String formatRelativeTime(long time) {
		String relative;
	    // Compares against the corrected server clock, not the raw device clock, so that a device
	    // clock that is off does not move the one-minute window.
	    long current = currentServerTime();
	    // The test is current - time <= 60000, so a timestamp in the future also counts as just
	    // now. For example, with current 1,000,000, time 950,000 gives a difference of 50,000 and
	    // shows "刚刚", while time 900,000 gives 100,000 and is formatted as a date.
	    if (60000L >= current - time) {
	        // 1分钟内显示“刚刚”
	        relative = "刚刚";
	    } else {
	        relative = localDateFormat.format(new Date(time));
	    }
	    return relative;
	}

    /**
     * Reads the current metrics on each call, so the value follows rotation. The static
     * screenWidth field is not touched.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
	 	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Milliseconds to add to the device clock to get server time. It stays 0 until syncServerTime
     * succeeds.
     */
    private static long timeOffset;
    /**
     * Returns at once. The network round trip runs on its own thread, and timeOffset changes
     * whenever that finishes, so currentServerTime may give the uncorrected clock for a while.
     */
    public static void syncServerTime() {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://www.baidu.com/");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    int responseCode = urlConnection.getResponseCode();
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        // The offset is the response's Date header minus the local clock at
                        // receipt. For example, a header 5,000 ms ahead gives an offset of +5000.
                        timeOffset = urlConnection.getDate() - System.currentTimeMillis();
                    } else {
                        // A non-200 answer resets the offset to 0. An exception leaves the
                        // previous offset in place.
                        timeOffset = 0;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Adds the offset from the last successful sync to the device clock. With no sync, this is
     * plain System.currentTimeMillis().
     */
    public static long currentServerTime() {
        return timeOffset + System.currentTimeMillis();
    }

    /**
     * Calendar numbers days from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives 0 to 6 with
     * Sunday as 0. For example, a Wednesday gives 4 - 1 = 3.
     */
    public static int getDayOfWeek(Date date) {
        int dayOfWeek;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek < 0) {
            dayOfWeek = 0;
        }
        return dayOfWeek;
    }

    /**
     * Fills the author fields of comment in place from the current user, sends the comment as GET
     * parameters, and calls back exactly once with the same comment object and a success flag.
     */
    public static void postComment(Context context, CommentInfo comment, final ResultCallback<Boolean, CommentInfo> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        final UserInfo currentUser = AccountManager.getInstance().getCurrentUser();
        if (null != currentUser) {
            // A third-party login (type 1) that is not bound to an account posts under its
            // third-party id, nickname and avatar. Every other user posts under the account id,
            // name and avatar. With no logged-in user, no identity parameter is sent and the
            // comment keeps its own author fields.
            if (1 == currentUser.getLoginType() && !currentUser.isBinding()) {
                comment.setUserthirdid(currentUser.getThirdId());
                comment.setUserName(currentUser.getThirdNickName());
                comment.setUserImg(currentUser.getThirdImg());

                params.put("userthirdid", currentUser.getThirdId());
            } else {
                comment.setUserid(currentUser.getId());
                comment.setUserName(currentUser.getName());
                comment.setUserImg(currentUser.getHeadimg());

                params.put("userid", currentUser.getId());
            }
        }
        params.put("mediaid", comment.getMediaid());
        params.put("mediatype", comment.getMediatype());
        params.put("medianame", comment.getMedianame());
        params.put("mediaimg", comment.getMediaimg());
        params.put("content", comment.getContent());
        // parentid is sent only when positive, so 0 or a negative value posts a top-level comment
        // instead of a reply.
        if (0 < comment.getParentid()) {
            params.put("parentid", comment.getParentid());
        }

        HttpRequest httpRequest = new HttpGetRequest(context);
        httpRequest.setUrl(toApiUrl("/topic-service/commentinfo/add.to"));
        httpRequest.setDescription("发送评论");
        httpRequest.setParams(params);
        httpRequest.setShowProgress(false);
        httpRequest.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 httpResponse2) {
                // success is true only if the body parses, has a parameterMap object, and its
                // result equals "success". Every other path, including a null response, falls
                // through to the false callback below.
                boolean success = false;
                if (null != httpResponse2) {
                    JSONObject resultObject = JsonUtils.parseObject(httpResponse2.getBody());
                    if (null != resultObject) {
                        JSONObject parameterMap = JsonUtils.parseObject(resultObject.get("parameterMap"));
                        if (null != parameterMap) {
                            String resultValue = JsonUtils.getString(parameterMap.get("result"), "");
                            if ("success".equals(resultValue) && null != callback) {
                                success = true;
                                callback.onResult(success, comment);
                            }
                        }
                    }
                }
                // Makes sure the callback fires once on failure. The success branch above has
                // already fired it when success is true.
                if (!success && null != callback) {
                    callback.onResult(success, comment);
                }
            }
        });
    }

    /**
     * Works like postComment but uses a DELETE request carrying only commentId. The callback has
     * no payload and gets true only when parameterMap.result equals "success".
     */
    public static void deleteComment(Context context, int commentId, final ResultCallback<Boolean, Void> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("commentId", commentId);

        HttpRequest httpRequest = new HttpDeleteRequest(context);
        httpRequest.setUrl(toApiUrl("/topic-service/commentinfo/delete.to"));
        httpRequest.setDescription("删除评论");
        httpRequest.setParams(params);
        httpRequest.setShowProgress(false);
        httpRequest.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 httpResponse2) {
                boolean success = false;
                if (null != httpResponse2) {
                    JSONObject resultObject = JsonUtils.parseObject(httpResponse2.getBody());
                    if (null != resultObject) {
                        JSONObject parameterMap = JsonUtils.parseObject(resultObject.get("parameterMap"));
                        if (null != parameterMap) {
                            String resultValue = JsonUtils.getString(parameterMap.get("result"), "");
                            if ("success".equals(resultValue) && null != callback) {
                                success = true;
                                callback.onResult(success, null);
                            }
                        }
                    }
                }
                if (!success && null != callback) {
                    callback.onResult(success, null);
                }
            }
        });
    }

    /**
     * Scales the image to a square whose side is the shorter edge, so a non-square input is
     * squashed rather than cropped. It then masks it to a circle. For example, 200x100 becomes
     * 100x100 with radius 50.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        final int width = Math.min(bitmap.getWidth(), bitmap.getHeight());

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, width, false);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setAntiAlias(true);
        // ARGB_4444 keeps an alpha channel, so the area outside the circle stays transparent.
        Bitmap circleBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_4444);
        android.graphics.Canvas canvas = new android.graphics.Canvas(circleBitmap);
        canvas.drawCircle(width / 2, width / 2, width / 2, paint);
        // SRC_IN draws the bitmap only where the circle already left opaque pixels. For this
        // reason the circle must be drawn before the Xfermode is set and the bitmap drawn.
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledBitmap, 0, 0, paint);
        return circleBitmap;
    }

    /**
     * sizeScale multiplies every toScaledSize result. textSize is read as an sp value by the
     * confirm and exit dialogs.
     */
    public static float sizeScale;
    public static float titleTextSize;
    public static float textSize;
    public static float marginSmall;
    public static float marginMedium;
    public static float marginLarge;
    public static float paddingSmall;
    public static float paddingMedium;
    public static float paddingLarge;
    public static float lineSpacing;
    public static int avatarSize = 64;
    /**
     * portalId is sent as the portalId parameter of fetchClientInfo.
     */
    public static int portalId = 1;
    public static String appKey = "YOUR_APP_KEY";
    
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, density 2.625 and
     * 16 dp give 42.0 + 0.5, which is 42.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (displayMetrics.density * dp + 0.5f);
    }
    
    /**
     * Asks for the Android client entry with status 3 under the current portalId. The callback's
     * first argument is always null. The second is the parsed ClientInfo, or null when there is no
     * response, the body is not JSON, or jsonObject is missing or "{}".
     */
    public static void fetchClientInfo(Context context, final ResultCallback<Void, ClientInfo> callback) {
    	HttpRequest request = new HttpGetRequest(context);
    	request.setDescription("客户端信息");
    	request.setShowProgress(false);
    	request.setUrl(toApiUrl("/topic-service/section/getClient.to"));
    	
    	HashMap<String, Object> params = new HashMap<String, Object>();
    	params.put("type", "android");
    	params.put("status", 3);
    	params.put("portalId", portalId);
    	request.setParams(params);
    	request.send(new HttpCallback() {
			@Override
			public void onResponse(HttpResponse2 response) {
				ClientInfo clientInfo = null;
		    	if (null != response) {
		    		JSONObject result = JsonUtils.parseObject(response.getBody());
		    		if (null != result) {
		    			// A missing jsonObject defaults to "{}", so one equality check covers both
		    			// absent and empty objects and skips parsing.
		    			String json = JsonUtils.getString(result.get("jsonObject"), "{}");
		    			if (!"{}".equals(json)) {
		    				clientInfo = ApiHelper.getGson().fromJson(json, ClientInfo.class);
		    			}
		    		}
		    	}
		    	if (null != callback) {
		    		callback.onResult(null, clientInfo);
		    	}
			}
    	});
    }

    /**
     * Opens the system installer on a file Uri with the package-archive MIME type.
     * FLAG_ACTIVITY_NEW_TASK lets the installer start as its own task.
     */
    public static void installApk(Activity activity, String apkPath) {
    	File apkFile = new File(apkPath);
    	Intent installIntent = new Intent();
    	installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	installIntent.setAction(Intent.ACTION_VIEW);
    	installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
    	activity.startActivity(installIntent);
    }
    
    /**
     * Both branches finish the activity and then end the app's own process. They differ only in
     * which ActivityManager call they make for the package, chosen by SDK level.
     */
    public static void restartApp(Activity activity) {
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
        	activity.finish();
        	android.os.Process.killProcess(android.os.Process.myPid());
			ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        	manager.restartPackage(activity.getPackageName());
        	System.exit(0);
        } else {
        	activity.finish();
        	android.os.Process.killProcess(android.os.Process.myPid());
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            manager.killBackgroundProcesses(activity.getPackageName());
        	System.exit(0);
        }
    }    
    
    /**
     * Reads the raw sensitive_words resource line by line and returns the first line that occurs
     * anywhere in text. It returns null when none match or when reading fails. An empty line in
     * the resource would match any text, because every string contains "".
     */
    public static String findSensitiveWord(Context context, String text) {
    	String result = null;
    	BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.sensitive_words)));
    	try {
    		String line;
    		while(null != (line = reader.readLine())) {
    			if (text.contains(line)){
                    result = line;
                    break;
    			}
    		}
    		// Closed here on the normal path and in the catch on failure. A null text throws
    		// inside the loop, which is caught, so the method returns null.
    		reader.close();
    	} catch (Exception e){
    		result = null;
    		try {
    			reader.close();
    		} catch (IOException e1) {
    			e1.printStackTrace();
    		}
    	}
    	return result;
    }

    /**
     * Parallel arrays filled once: certificationNames[i] is shown with the drawable
     * certificationIcons[i]. certificationCount is their shared length.
     */
    private static String[] certificationNames;
    private static int certificationCount;
    private static int[] certificationIcons;
    /**
     * Sets the icon whose name matches certification exactly and returns true. An empty, null or
     * unknown name clears the image and returns false.
     */
    public static boolean setCertificationIcon(ImageView imageView, String certification) {
    	boolean containsIcon = false;
    	if (!TextUtils.isEmpty(certification)) {
    	    if (null == certificationNames) {
    	        // The cache is filled from the resources of the first ImageView passed in and
    	        // reused for every later call.
    	        certificationNames = imageView.getResources().getStringArray(R.array.mediaself_certification_names);
                certificationCount = certificationNames.length;
                certificationIcons = new int[certificationCount];
                TypedArray typedArray = imageView.getResources().obtainTypedArray(R.array.mediaself_certification_icons);
                for (int index = 0; index < certificationCount; index++) {
                    // An entry with no resource id gives 0, which setImageResource treats as no
                    // image.
                    certificationIcons[index] = typedArray.getResourceId(index, 0);
                }
                typedArray.recycle();
    	    }
            for (int index = 0; index < certificationCount; index++) {
                if (certification.equals(certificationNames[index])) {
                    imageView.setImageResource(certificationIcons[index]);
                    containsIcon = true;
                    break;
                }
            }
            if (!containsIcon) {
                // 未匹配到认证名称时清空图标
                imageView.setImageBitmap(null);
            }
    	} else {
    	    imageView.setImageBitmap(null);
    	}
    	return containsIcon;
    }
    
    private static SimpleDateFormat hourKeyFormat = new SimpleDateFormat("yyy-MM-dd-HH", Locale.getDefault());
    /**
     * Builds a cache key that changes every hour for the same resource path. Host, port and query
     * are ignored.
     */
    public static String buildCacheKey(String url) {
        // 解析url，生成缓存key
        String cacheKey = url.substring(url.indexOf("://") + 3);
        cacheKey = cacheKey.substring(cacheKey.indexOf("/") + 1);
        // 移除url中的params参数
        int paramsIndex = cacheKey.indexOf("?");
        // The test is > 0, not >= 0, so a "?" at the very start of the path is kept rather than
        // leaving an empty key.
        if (paramsIndex > 0) {
            cacheKey = cacheKey.substring(0, paramsIndex);
        }
        // 拼接一个小时的timestamp
        String timestamp = hourKeyFormat.format(new Date(System.currentTimeMillis()));
        // Adding the current hour makes the same path hash to a new key each hour, so entries
        // built from it go stale after about an hour.
        cacheKey += timestamp;
        // 对路径和时间戳进行hash，并返回hash串
        cacheKey = com.ng.custom.util.DigestUtil.digest(cacheKey.getBytes());
        return cacheKey;
    }
    
    /**
     * Logs in to the fixed upload host on port 21 with the configured account. It returns the
     * uploader's own success flag, and IOException goes to the caller.
     */
    public static boolean loginFtp(com.ng.custom.util.ftp.FtpUploader ftpClient) throws IOException {
    	return ftpClient.login("upload.videoapp.example", 21, "YOUR_FTP_USER", "YOUR_FTP_PASSWORD");
    }
    
    /**
     * Re-encodes as JPEG at quality 100, 90, 80 and so on until the bytes fit under 1 MiB
     * (1,048,576). At most nine passes run.
     */
    public static byte[] compressToLimit(Bitmap bitmap) {
    	byte[] data = null;
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	int quality = 100;
    	// If quality 20 still does not fit, quality drops to 10, the loop ends, and the quality-20
    	// bytes are returned even though they are over the limit.
    	while (quality > 10) {
    		// reset() reuses the stream's buffer, so each pass measures only its own encoding.
    		baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            data = baos.toByteArray();
            if (1024 * 1024 > data.length) {
            	break;
            } else {
            	quality -= 10;
            }
    	}
    	return data;
    }
    
    /**
     * Returns at once. Uploading happens on a background thread and reports no result.
     */
    public static void uploadFiles(final String...filePaths) {
    	onFtp(filePaths, false);
    }

    /** Deletes files uploaded before (paths as on the FTP host), off the main thread like uploadFiles. */
    public static void deleteUploadedFiles(final String[] paths) {
    	onFtp(paths, true);
    }

    /**
     * Starts one thread per call and logs in once for the whole batch. It then uploads or deletes
     * each path in order. An exception stops the remaining paths, and disconnect always runs in
     * finally. A failed login does nothing for any path.
     */
    private static void onFtp(final String[] filePaths, final boolean delete) {
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			com.ng.custom.util.ftp.FtpUploader ftpClient = new com.ng.custom.util.ftp.FtpUploader();
    			try {
    				if (ApiHelper.loginFtp(ftpClient)) {
    					for (String filePath : filePaths) {
    						if (delete) {
    							ftpClient.delete(filePath);
    						} else {
    							ftpClient.upload(filePath);
    						}
    					}
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			} finally {
    				try {
    					ftpClient.disconnect();
    				} catch (IOException e1) {
    					e1.printStackTrace();
    				}
    			}
    		}
		}).start();
    }

    /**
     * Asks for userId's profile as seen by the current user. myId is always sent, as 0 with no
     * user. myThirdId is sent only when non-zero. The callback gets true and the info, or false
     * and null.
     */
    public static void fetchMediaSelfInfo(Context context, int userId, UserInfo currentUser, final ResultCallback<Boolean , MediaSelfInfo> callback) {
        int myId = 0;
        int myThirdId = 0;
        if (null != currentUser) {
            if (0 != currentUser.getId()) {
                myId = currentUser.getId();
            }
            if (0 != currentUser.getThirdId()) {
                myThirdId = currentUser.getThirdId();
            }
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("myId", myId);
        if (0 != myThirdId) {
        	params.put("myThirdId", myThirdId);
        }
        HttpRequest request = new HttpGetRequest(context);
        request.setUrl(toApiUrl("/topic-service/user/getUserMessage.to"));
        request.setShowProgress(false);
        request.setParams(params);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                JSONObject result = JsonUtils.parseObject(response.getBody());
                if (null != result) {
                    // parameterMap is taken as a JSON string and decoded straight into
                    // MediaSelfInfo, so its fields must match MediaSelfInfo's.
                    String json = JsonUtils.getString(result.get("parameterMap"), "");
                    if (!TextUtils.isEmpty(json)) {
                        Gson gson = ApiHelper.getGson();
                        MediaSelfInfo mediaSelfInfo = gson.fromJson(json, new TypeToken<MediaSelfInfo>() {}.getType());
                        if (null != mediaSelfInfo && null != callback) {
                            callback.onResult(true, mediaSelfInfo);
                            return;
                        }
                    }
                }
                if (null != callback) {
                    callback.onResult(false, null);
                }
            } 
        });
    }

    /**
     * The follow flag picks the follow or unfollow endpoint. The follower identity is chosen as in
     * postComment: an unbound type-1 login sends followThirdId, every other user sends followId.
     * currentUser is read directly, so it is expected to be non-null here.
     */
    public static void setFollow(Context context, boolean follow, UserInfo currentUser, int  mediaId, final ResultCallback<Boolean, Void> callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (1 == currentUser.getLoginType() && !currentUser.isBinding()) {
            params.put("followThirdId", currentUser.getThirdId());
        } else {
            params.put("followId", currentUser.getId());
        }
        params.put("followedId", mediaId);
        HttpRequest request = new HttpGetRequest(context);
        if (follow) {
            request.setUrl(toApiUrl("/topic-service/original/setFollow.to"));
        } else {
            request.setUrl(toApiUrl("/topic-service/original/setUnFollow.to"));
        }
        request.setParams(params);
        request.setShowProgress(false);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                JSONObject result = JsonUtils.parseObject(response.getBody());
                if (null != result) {
                    JSONObject parameterMap = JsonUtils.parseObject(result.get("parameterMap"));
                    if (null != parameterMap) {
                        String resultValue = JsonUtils.getString(parameterMap.get("result"), "");
                        // Success means parameterMap.result ends with the suffix 成功, not an exact
                        // match. Any other value, or a body that is missing, gives false.
                        if (null != callback && resultValue.endsWith("成功")) {
                            callback.onResult(true, null);
                            return;
                        }
                    }
                }
                if (null != callback) {
                    callback.onResult(false, null);
                }
            }
        });
    }

    /**
     * Shows a non-cancelable dialog with the message over OK and Cancel buttons. OK calls back
     * true and Cancel calls back false, each after dismissing. Since back and outside taps are
     * disabled, the callback runs only from a button.
     */
    public static void showConfirmDialog(Context context, String message, final ResultCallback<Boolean, Void> callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() runs before setContentView so the dialog window exists when its content is
        // replaced with the hand-built layout below.
        dialog.show();

        int screenWidth = getScreenWidth(context);
        // The dialog is 80% of screen width and each button takes half of that. For example, a
        // 1080 px screen gives an 864 px dialog and 432x108 buttons.
        int dialogWidth = (int) (screenWidth * 0.8);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundColor(0xFFFFFFFF);

        TextView messageText = new TextView(context);
        // The fixed ids 100 and 101 exist only so the RelativeLayout rules below can place the
        // buttons under the text and Cancel to the right of OK.
        messageText.setId(100);
        messageText.setPadding(20, 20, 20, 20);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        messageText.setTextColor(0xFF000000);
        messageText.setText(message);
        layout.addView(messageText);

        // Only the buttons are built with the ConfirmDialog style. The message text above was
        // created with the plain context.
        context = new android.view.ContextThemeWrapper(context, R.style.ConfirmDialog);
        Button okButton = new Button(context);
        okButton.setId(101);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        okButton.setTextColor(0xFF000000);
        okButton.setGravity(Gravity.CENTER);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != callback) {
                    callback.onResult(true, null);
                }
            }
        });
        RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(dialogWidth / 2, screenWidth / 10);
        okParams.addRule(RelativeLayout.BELOW, 100);
        okButton.setLayoutParams(okParams);
        layout.addView(okButton);

        Button cancelButton = new Button(context);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        cancelButton.setTextColor(0xFF000000);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != callback) {
                    callback.onResult(false, null);
                }
            }
        });
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(dialogWidth / 2, screenWidth / 10);
        cancelParams.addRule(RelativeLayout.BELOW, 100);
        cancelParams.addRule(RelativeLayout.RIGHT_OF, 101);
        cancelButton.setLayoutParams(cancelParams);
        layout.addView(cancelButton);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(layout, params);
        dialog.setCancelable(false);
    }

    /**
     * Shows a square loading view one fifth of the screen width on each side and returns the
     * dialog, so the caller can dismiss it. Back still cancels and calls onCancelListener, while
     * outside taps do not.
     */
    public static AlertDialog showLoadingDialog(Context context, DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setOnCancelListener(onCancelListener);
 	    dialog.show();
 	    View dialogView = View.inflate(context, R.layout.loading_dialog, null);
 	    int screenWidth = getScreenWidth(context);
	    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth / 5, screenWidth / 5);
 	    dialog.setContentView(dialogView, params);
 		dialog.setCanceledOnTouchOutside(false);
 		return dialog;
    }

    /**
     * Like showConfirmDialog but with a single centered exit button, 40 px narrower than the
     * dialog, that calls back true. The dialog cannot be dismissed any other way.
     */
    public static void showExitDialog(Context context, String message, final ResultCallback<Boolean, Void> callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();

        int screenWidth = getScreenWidth(context);
        int dialogWidth = (int) (screenWidth * 0.8);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundColor(0xFFFFFFFF);

        TextView messageText = new TextView(context);
        messageText.setId(100);
        messageText.setPadding(20, 20, 20, 20);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        messageText.setTextColor(0xFF000000);
        messageText.setText(message);
        layout.addView(messageText);

        Button exitButton = new Button(context);
        exitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        exitButton.setTextColor(0xFF000000);
        exitButton.setGravity(Gravity.CENTER);
        exitButton.setText("退出");
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != callback) {
                    callback.onResult(true, null);
                }
            }
        });
        RelativeLayout.LayoutParams exitParams = new RelativeLayout.LayoutParams(dialogWidth - 40, screenWidth / 10);
        exitParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        exitParams.addRule(RelativeLayout.BELOW, 100);
        exitButton.setLayoutParams(exitParams);
        layout.addView(exitButton);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(layout, params);
        dialog.setCancelable(false);
    }

    /**
     * Returns the parsed value, or defaultValue for null, empty or non-numeric input. For example,
     * "12" gives 12 and "abc" gives defaultValue.
     */
    public static int parseIntOrDefault(String intValue, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(intValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends a user with no login, or a missing mediaInfo, to the login screen. It sends a
     * third-party login that is not bound to the bind screen. Otherwise it opens the reward dialog
     * for videoId.
     */
    public static void showRewardDialog(Activity activity, UserInfo mediaInfo, String videoId) {
        AccountManager accountManager = AccountManager.getInstance();
        UserInfo currentUserInfo = accountManager.getCurrentUser();
        // 判断用户是否登陆
        if (null == currentUserInfo || null == mediaInfo) {
            Toast.makeText(activity, "请登录后使用打赏功能", Toast.LENGTH_SHORT).show();
            Intent loginIntent = new Intent(activity, MyLoginActivity.class);
            activity.startActivity(loginIntent);
        } else {
            // 判断用户是否已绑定
            int loginType = currentUserInfo.getLoginType();
            boolean isBinding = currentUserInfo.isBinding();
            // Any loginType other than 0 counts here, which is wider than the loginType == 1 test
            // in postComment and setFollow.
            if (0 != loginType && !isBinding) {
                Intent bindIntent = new Intent(activity, BindDialogShow.class);
                activity.startActivity(bindIntent);
            } else {
                String fromUserId = String.valueOf(currentUserInfo.getId());
                String toUserId = String.valueOf(mediaInfo.getId());
                // The two ids come from String.valueOf(int) and are never empty, so in practice
                // only an empty or null videoId stops the dialog.
                if (!TextUtils.isEmpty(fromUserId) && !TextUtils.isEmpty(toUserId) && !TextUtils.isEmpty(videoId)) {
                    GiveDialog rewardDialog = new GiveDialog(activity, mediaInfo, 0, 0, fromUserId, toUserId, videoId, R.style.myTransparent);
                    rewardDialog.show();
                    // The window attributes are changed after show(), when the dialog's window has
                    // been set up. On a 1080x1920 screen the window becomes 810 px wide (0.75 x
                    // 1080) and 1066 px high (1920 / 1.8), with a 0.8 dim behind it.
                    android.view.WindowManager.LayoutParams attributes = rewardDialog.getWindow().getAttributes();
                    attributes.alpha = 1;
                    attributes.dimAmount = 0.8f;
                    attributes.width = (int) (getScreenWidth(activity) * 0.75);
                    attributes.height = (int) (getScreenHeight(activity) / 1.8);
                    rewardDialog.getWindow().setAttributes(attributes);
                }
            }
        }
    }

}
