/*
 * Fetches the video ad data. fetch signs a token, posts device and app parameters to the video
 * endpoint, and on a successful reply stores the idle interval and rewrites the cached video.dat
 * file. handleResponse then parses the reply into a Result whose data is an AdVideoInfo with its
 * segments. The static loading flag is set by the constructor and cleared only in handleResponse.
 * With no network no request is made, and handleResponse receives null, so the Result keeps its
 * defaults.
 */
package com.ng.ad.sdk.video;

import android.content.Context;
import android.location.Location;

import com.ng.ad.form.FormConfig;
import com.ng.ad.model.AdVideoInfo;
import com.ng.ad.model.SingleVideoInfo;
import com.ng.ad.request.HttpClient2;
import com.ng.ad.request.Result;
import com.ng.ad.sign.UrlSigner;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.MyDeviceProfile;
import com.ng.ad.utils.TtggConfig;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfoLoader {
	private final String logTag = "MyStackVideo";
	/**
	 * This flag is shared by all instances; VideoInfoTask also sets it before any loader is built.
	 */
	public static boolean loading = false;
	public static String cachedUrl="";
	private Context context;
	
	public VideoInfoLoader(Context _ctx){
		loading = true;
		this.context = _ctx;
	}
	
	
	public Result fetch(){
		
		JSONObject jsonValue = null;
		if (CommonUtils.isNetworkAvailable(context)) {
			String token = UrlSigner.signQueryLower(
					MyDeviceProfile.getInstance().imei,
					TtggConfig.getInstance().appProdId,
					TtggConfig.getInstance().appSecret);

			ArrayList<BasicNameValuePair> params = buildParams(token);

			jsonValue = new HttpClient2().post(
					"http://203.0.113.10:80/api/video.bin", params);

			// This parse only decides whether to update the stored settings and the cache;
			// handleResponse parses the same reply again to build the returned Result.
			Result result = parseResult(jsonValue);
			if (result.code == 0) {
				JSONObject productInfo = jsonValue.optJSONObject("productInfo");
				// If the key is missing, splashMinIdleTime defaults to 180. The same value goes
				// into both stored interval settings, and the stored last time is reset to 0.
				int splashMinIdleTime = productInfo.optInt("splashMinIdleTime",
						180);
				AppDataStore.setVideoSt(context, splashMinIdleTime);
				AppDataStore.setVideoIntervalTime(context, splashMinIdleTime);
				AppDataStore.setVideoLastTimeAlt(context, 0);

				File videoDataFile = new File(CommonUtils.getCacheRootPath()
						+ "video.dat");

				// The old cache is deleted after every successful reply, even one without an m3u8
				// block, so an earlier file never outlives a newer successful fetch.
				if (videoDataFile.exists()) {
					videoDataFile.delete();
				}

				JSONObject m3u8Obj = jsonValue.optJSONObject("m3u8");
				
				if (m3u8Obj != null) {
					try {
						
						// The block is wrapped under an "m3u8" key, so the file has the same
						// top-level shape as the server reply. The due time is stamped only after
						// the write call returns.
						JSONObject newObj = new JSONObject();
						newObj.put("m3u8", m3u8Obj);
						
						CommonUtils.writeTextFile(CommonUtils.getCacheRootPath(),
								newObj.toString(),
								"video.dat");
						AppDataStore.setVideoDueTime(context,
								System.currentTimeMillis());
					} catch (JSONException e) {
					}
				}
			}
		}
		
		return handleResponse(jsonValue);
	}

	// ==================================
	/**
	 * 处理请求结果
	 */
	public Result handleResponse(JSONObject jsonValue) {
		
		// Code 0 counts as success, and this includes replies that carry no code or desc at all.
		Result result = parseResult(jsonValue);
		
		if (result.code == 0)
			parseSegments(jsonValue, result);

		// The flag is cleared on every path through here, whether the fetch succeeded or failed.
		loading = false;
		return result;
	}

	// =========请求参数===========================
	public ArrayList<BasicNameValuePair> buildParams(String token) {

		Location loc = MyDeviceProfile.getInstance().location;
		// The adcount parameter reuses the form retry count from FormConfig.
		String adCount = String.valueOf(FormConfig.getRetryTimes());

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("model", MyDeviceProfile
				.getInstance().model));
		params.add(new BasicNameValuePair("imei", MyDeviceProfile
				.getInstance().imei));
		params.add(new BasicNameValuePair("imsi", MyDeviceProfile
				.getInstance().imsi));
		params.add(new BasicNameValuePair("versoft", "android_v0.9.0"));
		params.add(new BasicNameValuePair("sysVer",
				String.valueOf(MyDeviceProfile.getInstance().sysVer)));
		params.add(new BasicNameValuePair("appPackageName", TtggConfig
				.getInstance().getPackageName()));
		params.add(new BasicNameValuePair("productId", TtggConfig.getInstance().appProdId));
		params.add(new BasicNameValuePair("testMode", String
				.valueOf(com.ng.ad.utils.TtggConfig.getInstance().testMode)));
		// Latitude and longitude are sent only when the device profile has a location.
		if (loc != null) {
			try {
				params.add(new BasicNameValuePair("latitude", String.valueOf(loc
						.getLatitude())));
				params.add(new BasicNameValuePair("longitude", String.valueOf(loc
						.getLongitude())));
			} catch (Exception e) {
				// 没有获取到经纬度信息
			}

		}
		// 渠道
		params.add(new BasicNameValuePair("channelId",
				String.valueOf(TtggConfig.getInstance().channelId)));
		// 网络类型代码
		params.add(new BasicNameValuePair("netChannel", String
				.valueOf(com.ng.ad.utils.CommonUtils.getNetworkTypeCode(context))));

		// The token is left out when signing returns null.
		if (token != null) {
			params.add(new BasicNameValuePair("token", token));
		}
		params.add(new BasicNameValuePair("adcount", adCount));
		params.add(new BasicNameValuePair("width", String
				.valueOf(MyDeviceProfile.getInstance().screenWidth)));
		params.add(new BasicNameValuePair("height", String
				.valueOf(MyDeviceProfile.getInstance().screenHeight)));
		params.add(new BasicNameValuePair("duration", String
				.valueOf(30)));

		return params;
	}



	// 解析得到的数据
	public void parseSegments(JSONObject jsonObject, Result result) {

		// The AdVideoInfo is stored in result.data only when the m3u8 object has both a url and a
		// seq array. A reply with a url but no seq leaves data unset.
		try {

			if (jsonObject.has("m3u8")) {
				AdVideoInfo adVideoInfo = new AdVideoInfo();

				JSONObject m3u8 = jsonObject.optJSONObject("m3u8");

				if (m3u8 != null && m3u8.has("url")) {

					adVideoInfo.setVideoUrl(m3u8.optString("url"));
					if(m3u8.has("duration")){
						adVideoInfo.setDuration(m3u8.optLong("duration"));
					}
					if(m3u8.has("seq")){
						JSONArray forms = m3u8.getJSONArray("seq");
						ArrayList<SingleVideoInfo> infos = new ArrayList<SingleVideoInfo>();
						SingleVideoInfo info = null;
						for (int i = 0; i < forms.length(); i++) {
							JSONObject formObj = forms.getJSONObject(i);
							info = new SingleVideoInfo();
							info.setFormId(formObj.optString("formId"));
							info.setBid(formObj.optInt("id"));
							info.setClickUrl(formObj.optString("clickEffect"));
							info.setStart(formObj.optLong("start"));
							info.setEnd(formObj.optLong("end"));
							// The delay field is read with getInt, so a missing delay throws. The
							// exception is caught below and the whole segment list is dropped. The
							// other fields fall back to optX defaults.
							info.setDelay(formObj.getInt("delay"));
							info.setVideoUrl(formObj.optString("m3u8", ""));
							infos.add(info);
						}
						adVideoInfo.setSingleVideoInfos(infos);
						result.data = adVideoInfo;
					}
				}
			}

		} catch (Exception e) {
			// ignore
		}

	}
	
	/**
	 * If an optCode key is present, code and desc are read from that object instead of the top
	 * level. A reply missing either key counts as success with code 0, and a null reply returns a
	 * fresh Result unchanged. For example, {"optCode":{"code":1,"desc":"x"}} yields code 1 and
	 * desc "x".
	 */
	public Result parseResult(JSONObject jsonObject){

		Result result = new Result();

		if (jsonObject != null) {
			if (jsonObject.has("optCode")) {
				jsonObject = jsonObject.optJSONObject("optCode");
			}

			if (jsonObject.has("code") && jsonObject.has("desc")) {
				try {
					result.code = jsonObject.getInt("code");
					result.desc = jsonObject.getString("desc");
				} catch (Exception e) {
					// ignore
				}
			} else {
				result.code = 0;
			}
		}

		return result;
	}
}
