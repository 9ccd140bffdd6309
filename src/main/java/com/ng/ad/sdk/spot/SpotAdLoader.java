/*
 * Fetches spot ads from the server, caches the splashAd array in spot.dat, prunes cached images
 * and turns the response into a Result whose data lists AdSpotInfo entries. loadSpotForms is the
 * single entry point. It first checks the cached file for a product id change. Then, when a
 * network is available, it posts device and app parameters, stores interval settings, rewrites
 * spot.dat and removes images the response no longer references. Finally processResult parses the
 * response and builds the list. The constructor sets the static isLoading flag, and only
 * processResult clears it.
 */
package com.ng.ad.sdk.spot;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.ng.ad.form.AdSizeUtil;
import com.ng.ad.form.FormConfig;
import com.ng.ad.model.AdSpotInfo;
import com.ng.ad.request.HttpClient2;
import com.ng.ad.request.Result;
import com.ng.ad.sign.UrlSigner;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.MyDeviceProfile;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotAdLoader {
	public static boolean isLoading = false;

	/**
	 * Product id seen earlier; when it differs from the stored id, the images named in the old
	 * spot.dat are deleted.
	 */
	public static String cachedChannel = "";

	private Context context;

	private String cacheDir;

	private final String tag = "AdSdk";

	public SpotAdLoader(Context context) {
		isLoading = true;
		this.context = context;
		this.cacheDir = CommonUtils.getCacheSubDir(9);

	}

	/**
	 * Deletes the cached image for each splashAd entry. Entries whose name is not a bare file name
	 * are skipped, and a JSON error quietly stops the loop.
	 */
	private void deleteStaleImages(JSONObject jsonObject) {
		boolean has = jsonObject.has("splashAd");
		try {
			if (has) {
				JSONArray array = jsonObject.getJSONArray("splashAd");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String url = obj.getString("appImageUrl");
					String name = CommonUtils.getFileNameFromUrl(url);
					if (!isPlainFileName(name)) {
						continue;
					}
					File file = new File(this.cacheDir, name);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		} catch (JSONException e) {
		}
	}

	private static boolean isPlainFileName(String name) {
		if (name == null || name.equals(".") || name.equals("..")) {
			return false;
		}
		return new File(name).getName().equals(name);
	}

	/**
	 * Keeps only the images named by the response's splashAd URLs, plus the file called close;
	 * everything else in the cache directory is deleted. Example: the cache holds a.png, b.png and
	 * close, and the response names a.png, so only b.png is deleted. Without a splashAd key the
	 * keep set is empty, so everything except close goes. A null response does nothing.
	 */
	private void clearUnusedImages(JSONObject jsonObject) {

		HashSet keepNames = new HashSet();
		if (null != jsonObject) {
			if (jsonObject.has("splashAd")) {
				try {
					JSONArray array = jsonObject.getJSONArray("splashAd");
					for (int i = 0; i < array.length(); i++) {
						String name = CommonUtils.getFileNameFromUrl(array
								.getJSONObject(i).optString("appImageUrl"));
						keepNames.add(name);
					}
				} catch (JSONException e) {
					new File(this.cacheDir).delete();
					return;
				}
			}
			String[] files = new File(this.cacheDir).list();

			if (files != null) {
				int i = 0;
				int n = files.length;
				while (i < n) {
					String f = files[i];
					if (!(TextUtils.isEmpty(f))
							&& (!(keepNames.contains(f)))
							&& (!(f.equals("close")))) {
						File file = new File(this.cacheDir, f);
						if (file.exists()) {
							file.delete();
						}
					}
					i++;
				}
			}
			keepNames.clear();
		}
	}

	public Result loadSpotForms() {
		JSONObject result = null;
		// The cached file is used only to detect a product id change; its ads never go into the
		// returned Result.
		String s = CommonUtils.readTextFile(this.cacheDir, "spot.dat");

		if (!(CommonUtils.isBlank(s))) {
			JSONObject json = null;
			boolean isUpdate = false;
			try {
				json = new JSONObject(s);
			} catch (JSONException e) {
				new File(this.cacheDir).delete();
			}

			// A blank cachedChannel is first filled with the current id, so the check below
			// differs only when an earlier value was recorded.
			if (CommonUtils.isBlank(cachedChannel)) {
				cachedChannel = AppDataStore.getAppProdId(this.context);
			}
			if (!(cachedChannel.equals(AppDataStore
					.getAppProdId(this.context)))) {
				isUpdate = true;
			}

			if ((isUpdate) && (json != null)) {
				try {
					deleteStaleImages(json);
				} catch (Exception e) {
					new File(this.cacheDir).delete();
				}
			}

		}
		if (CommonUtils.isNetworkAvailable(this.context)) {
			// The count and size come from FormConfig and AdSizeUtil; the same type argument 9
			// also selects the cache directory in the constructor.
			int adcount = FormConfig.getRetryTimes();
			int width = AdSizeUtil.getSizeForType(9);
			int height = AdSizeUtil.getSizeForTypeAlt(9);
			String token = UrlSigner.signQueryE(
					MyDeviceProfile.getInstance().imei,
					TtggConfig.getInstance().appProdId,
					TtggConfig.getInstance().appSecret);
			ArrayList<BasicNameValuePair> params = buildRequestParams(token);

			params.add(new BasicNameValuePair("adcount", String.valueOf(adcount)));
			params.add(new BasicNameValuePair("width", String.valueOf(width)));
			params.add(new BasicNameValuePair("height", String.valueOf(height)));
			params.add(new BasicNameValuePair("isH5", "false"));
			HttpClient2 client = new HttpClient2();
			result = client
					.post("http://203.0.113.10:80/api/splash.bin", params);
			// parseResult counts a response that lacks code or desc as code 0.
			Result info = parseResult(result);
			if(info.code == 0){
				//更新配置
				JSONObject productInfo = result.optJSONObject("productInfo");
				// A missing splashMinIdleTime falls back to 180. The value is stored both as St
				// and as the spot interval, and the last spot time is reset to 0.
				int splashMinIdleTime = productInfo.optInt("splashMinIdleTime", 180);
				//设置广告时间间隔
				AppDataStore.setSt(context,splashMinIdleTime);
				AppDataStore.setSpotIntervalTime(context, splashMinIdleTime);
				AppDataStore.setLastSpotTime(context, 0L);
				// The old spot.dat is deleted before pruning, so a failed write below leaves no
				// cache file rather than the previous one.
				File cacheFile = new File(this.cacheDir, "spot.dat");
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
				clearUnusedImages(result);
				JSONArray array = result.optJSONArray("splashAd");
				if (array != null) {

					TtggLog.logDebug(this.tag,
							new StringBuilder("splashAd-----------------")
									.append(array.toString()).toString());
					try {
						// Only the splashAd array is cached, wrapped in a new object, and the
						// write time is stored as the spot due time.
						JSONObject json = new JSONObject();
						json.put("splashAd", array);
						CommonUtils.writeTextFile(this.cacheDir,
								json.toString(), "spot.dat");
						AppDataStore.setSpotDueTime(context,System.currentTimeMillis());	
					} catch (JSONException e) {
					}

				} else {
					TtggLog.logError(this.tag, "splashAd si null");
				}
			}
		}

		// With no network available, result is still null when it reaches processResult.
		return processResult(result);
	}

	/**
	 * Builds the Result and fills its data on code 0. This is the only place that clears
	 * isLoading.
	 */
	protected Result processResult(JSONObject jsonObject) {
		Result result = parseResult(jsonObject);
		if (result.code == 0)
			saveSpots(jsonObject, result);
		isLoading = false;
		return result;
	}

	/**
	 * Collects device, app and network fields. Latitude and longitude are added only when a
	 * location is known, and the token only when it is non-null.
	 */
	protected ArrayList<BasicNameValuePair> buildRequestParams(String token) {
		Location location = MyDeviceProfile.getInstance().location;
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("model",
				MyDeviceProfile.getInstance().model));
		list.add(new BasicNameValuePair("imei",
				MyDeviceProfile.getInstance().imei));
		list.add(new BasicNameValuePair("imsi",
				MyDeviceProfile.getInstance().imsi));
		list.add(new BasicNameValuePair("versoft",
				"android_v0.9.0"));
		list.add(new BasicNameValuePair("sysVer",
				String.valueOf(MyDeviceProfile.getInstance().sysVer)));
		list.add(new BasicNameValuePair("appPackageName",
				TtggConfig.getInstance().getPackageName()));
		list.add(new BasicNameValuePair("productId",
				TtggConfig.getInstance().appProdId));
		list.add(new BasicNameValuePair("testMode", String
				.valueOf(TtggConfig.getInstance().testMode)));

		if (location != null) {
			try {
				String latitude = String.valueOf(location.getLatitude());
				String longitude = String.valueOf(location.getLongitude());
				list.add(new BasicNameValuePair("latitude", latitude));
				list.add(new BasicNameValuePair("longitude", longitude));
			} catch (Exception e) {
			}
		}
		list.add(new BasicNameValuePair("channelId", String
				.valueOf(TtggConfig.getInstance().channelId)));
		list.add(new BasicNameValuePair("net", String
				.valueOf(CommonUtils.getNetworkTypeCode(this.context))));
		if (token != null)
			list.add(new BasicNameValuePair("token", token));
		return list;
	}

	/**
	 * Skips any entry whose mcpaPackageName is an installed user package; the installed list is
	 * fetched again for every entry. A missing id, mcpaPackageName, appImageUrl, clickEffect or
	 * delay throws a JSONException, which drops the whole list and leaves result.data untouched. A
	 * non-empty list also starts an ImagePreloadTask.
	 */
	protected void saveSpots(JSONObject jsonObject, Result result) {
		boolean has = jsonObject.has("splashAd");

		try {
			if (has) {
				JSONArray array = jsonObject.getJSONArray("splashAd");

				ArrayList list = new ArrayList();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					List pkgs = CommonUtils
							.getInstalledUserPackages(this.context);
					if (!(pkgs.contains(obj.optString("mcpaPackageName", "")))) {
						AdSpotInfo spot = new AdSpotInfo();
						spot.setFormId(obj.getString("id"));
						spot.setPackageName(obj.getString("mcpaPackageName"));
						spot.setImageUrl(obj.getString("appImageUrl"));
						spot.setClickUrl(obj.getString("clickEffect"));
						spot.setDelay(obj.getInt("delay"));
						spot.setNewBrowser(obj.optBoolean("openNewWidow", false));
						list.add(spot);
					}
					
				}
				if (list.size() > 0) {
					ImagePreloadTask task = new ImagePreloadTask(list);
					task.execute(new Void[] {});
				}

				result.data = list;
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Unwraps an optCode object when one is present, then reads code and desc. If either is
	 * missing, the code is 0. Example: {"optCode":{"code":3,"desc":"x"}} gives code 3 and desc
	 * "x".
	 */
	protected Result parseResult(JSONObject result) {
		Result info = new Result();
		if (result != null) {

			if (result.has("optCode")) {
				result = result.optJSONObject("optCode");
			}

			if ((result.has("code")) && (result.has("desc"))) {
				try {
					info.code = result.getInt("code");
					info.desc = result.getString("desc");
				} catch (Exception e) {
				}
			} else {
				info.code = 0;
			}

		}
		return info;
	}
}
