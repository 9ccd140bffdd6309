/*
 * Shared base for the SDK's server requests. It gathers device data (model, IMEI, IMSI, optional
 * location, network type) and app config into a query string, a POST form list or a JSON body, and
 * turns a server reply into a Result. Subclasses implement execute to send a request and
 * processResult to read the payload, and handleResponse calls processResult only when parsing
 * yields code 0. saveConfig writes server-sent settings into ClientProfile and the stored score,
 * and needs context to have been set by the subclass.
 */
package com.ng.ad.request;

import android.content.Context;
import android.location.Location;

import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.ClientProfile;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.MyDeviceProfile;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class BaseRequest {
	
	private static final String TAG = "Ttgg";
	
	protected Context context;
	
	/**
	 * 构造字符串形式的GET请求参数.
	 * @param context
	 * @param token
	 * @return
	 */
	public static String buildParams(Context context, String token) {
		
		// Every pair after the first is preceded by '&', and token, latitude and longitude are
		// added only when present, e.g. model=X&imei=Y&imsi=Z&token=T&productId=P... Network type
		// goes out under netChannel here but under net in the POST and JSON forms.
		StringBuilder sbBuilder = new StringBuilder("");
		
		sbBuilder.append(formatParam("model", MyDeviceProfile.getInstance().model));
		sbBuilder.append("&");
		
		sbBuilder.append(formatParam("imei", MyDeviceProfile.getInstance().imei));
		sbBuilder.append("&");
		
		sbBuilder.append(formatParam("imsi", MyDeviceProfile.getInstance().imsi));
		
		if (token != null) {
			sbBuilder.append("&");
			sbBuilder.append(formatParam("token", token));
		}
		
		sbBuilder.append("&");
		sbBuilder.append(formatParam("productId", TtggConfig.getInstance().appProdId));

		//Android系统版本号
		sbBuilder.append("&");
		sbBuilder.append(formatParam("sysVer", String.valueOf(MyDeviceProfile.getInstance().sysVer)));
		
		//软件版本
		sbBuilder.append("&");
		sbBuilder.append(formatParam("versoft", "android_v0.9.0"));
		
		//测试模式
		sbBuilder.append("&");
		sbBuilder.append(formatParam("testMode", String.valueOf(TtggConfig.getInstance().testMode)));
		
		Location location = MyDeviceProfile.getInstance().location;
		if (location != null) {
			sbBuilder.append("&");
			sbBuilder.append(formatParam("latitude", String.valueOf(location.getLatitude())));
			sbBuilder.append("&");
			sbBuilder.append(formatParam("longitude", String.valueOf(location.getLongitude())));
		}
		
		sbBuilder.append("&");
		sbBuilder.append(formatParam("channelId", String.valueOf(TtggConfig.getInstance().channelId)));
		
		sbBuilder.append("&");
		sbBuilder.append(formatParam("netChannel", String.valueOf(CommonUtils.getNetworkTypeCode(context))));
		
		//应用包名
		sbBuilder.append("&");
		sbBuilder.append(formatParam("appPackageName", TtggConfig.getInstance().getPackageName()));

		return sbBuilder.toString();
	}
	
	/**
	 * String.valueOf turns a null value into the text null before encoding, so a missing field is
	 * sent as key=null rather than failing; if UTF-8 were unsupported the raw value is used
	 * unencoded.
	 */
	private static String formatParam(String key, String value) {
		try {
			return key + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return key + "=" + value;
		}
	}
	
	
	/**
	 * 执行请求并返回结果。
	 * 
	 * @return     请求结果，code为0表示成功
	 */
	public abstract Result execute();
	
	
	/**
	 * 处理返回结果。
	 * @param resultData
	 * @param result
	 */
	public abstract void processResult(JSONObject resultData, Result result);
	
	/**
	 * 从响应数据中解析返回结果，成功时再交由processResult处理。
	 * @param resultData
	 * @return      请求结果
	 */
	public Result handleResponse(JSONObject resultData) {
		Result result = parseResult(resultData);
		
		// Payload processing runs only on success; any other code, including the default -1 for a
		// null reply, is returned untouched.
		if (result.code == 0) {
			processResult(resultData, result);
		}
		return result;
	}
	
	/**
	 * 解析返回数据体中的返回结果code和desc值。
	 * @param jsonObject
	 * @return
	 */
	public Result parseResult(JSONObject jsonObject) {
		Result result = new Result();
		if (jsonObject != null) {
			
			// A reply may carry its status nested under optCode; the nested object then replaces
			// the reply for the code and desc checks.
			if (jsonObject.has("optCode")) {
				jsonObject = jsonObject.optJSONObject("optCode");
			}
			// Both code and desc must be present to be read; if either is missing the reply counts
			// as success, so processResult still runs.
			if (jsonObject.has("code") && jsonObject.has("desc")) {
				try {
					// If reading fails partway, code may already be set while desc keeps its
					// default; the exception is only printed.
					result.code = jsonObject.getInt("code");
					result.desc = jsonObject.getString("desc");
					TtggLog.logDebug(TAG, "[MyStack]execute() return code = " + result.code);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				result.code = 0;
			}
		} else if (jsonObject == null) {
			TtggLog.logError(TAG, "[MyStack]execute() jsonObject == null !");
		}
		return result;
	}
	
	/**
	 * 生成POST表单请求参数。
	 * @param token
	 * @return
	 */
	public ArrayList<BasicNameValuePair> buildPostParams(String token) {
		Location location = MyDeviceProfile.getInstance().location;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();	
		//设备型号
		params.add(new BasicNameValuePair("model", MyDeviceProfile.getInstance().model));	
		//设备IMEI
		params.add(new BasicNameValuePair("imei", MyDeviceProfile.getInstance().imei));
		
		params.add(new BasicNameValuePair("imsi", MyDeviceProfile.getInstance().imsi));
		
		//软件版本
		params.add(new BasicNameValuePair("versoft", "android_v0.9.0"));
		
		
		//Android系统版本号
		params.add(new BasicNameValuePair("sysVer", String.valueOf(MyDeviceProfile.getInstance().sysVer)));
		
		//应用包名
		params.add(new BasicNameValuePair("appPackageName", TtggConfig.getInstance().getPackageName()));
		
		params.add(new BasicNameValuePair("productId", TtggConfig.getInstance().appProdId));
		
		// testMode is sent as its string form here, while buildJsonBody stores the raw value.
		params.add(new BasicNameValuePair("testMode", String.valueOf(TtggConfig.getInstance().testMode)));
		if (location != null) {
			try {
				params.add(new BasicNameValuePair("latitude", String.valueOf(location.getLatitude())));	
				params.add(new BasicNameValuePair("longitude", String.valueOf(location.getLongitude())));
			} catch (Exception e) {}
		}
		
		//渠道号
		params.add(new BasicNameValuePair("channelId", String.valueOf(TtggConfig.getInstance().channelId)));	
		
		//网络类型
		int net = CommonUtils.getNetworkTypeCode(context);
		params.add(new BasicNameValuePair("net", String.valueOf(net)));
		
		
		if (token != null) {
			params.add(new BasicNameValuePair("token", token));
		}
		
		
		return params;
	}
	
	/**
	 * Builds the same device fields as buildPostParams into one JSON object; an exception stops
	 * filling and returns the fields put so far, never null.
	 */
	public JSONObject buildJsonBody(String token) {
		JSONObject jsonObject = new JSONObject();
		try {
			Location 	location = MyDeviceProfile.getInstance().location;
			//设备型号
			jsonObject.put("model", MyDeviceProfile.getInstance().model);
			//设备IMEI
			jsonObject.put("imei", MyDeviceProfile.getInstance().imei);
			
			jsonObject.put("imsi", MyDeviceProfile.getInstance().imsi);
			
			//软件版本
			jsonObject.put("versoft", "android_v0.9.0");
			
			//Android系统版本号
			jsonObject.put("sysVer", String.valueOf(MyDeviceProfile.getInstance().sysVer));
			
			//应用包名
			jsonObject.put("appPackageName", TtggConfig.getInstance().getPackageName());
			
			jsonObject.put("productId", TtggConfig.getInstance().appProdId);
			
			jsonObject.put("testMode", TtggConfig.getInstance().testMode);
			if (token != null) {
				jsonObject.put("token", token);
			}
			
			if (location != null) {
				// Coordinates are stored as numbers here, unlike the string values in the other
				// two builders.
				jsonObject.put("latitude", location.getLatitude());	
				jsonObject.put("longitude", location.getLongitude());
			}
			//渠道号
			jsonObject.put("channelId", String.valueOf(TtggConfig.getInstance().channelId));	
			jsonObject.put("net", String.valueOf(CommonUtils.getNetworkTypeCode(context)));
			
		} catch (Exception e) {}
		return jsonObject;
	}
	
	protected void saveConfig(JSONObject jsonObject) {
		
		if (jsonObject != null) {
			try {
				// Each setting falls back to a default when absent, e.g. a reply without logWindow
				// sets it to 3 and one without adkViewInterval sets it to 30.
				ClientProfile.logWindow = jsonObject.optInt("logWindow", 3);
				ClientProfile.adkViewInterval = jsonObject.optInt("adkViewInterval", 30);
				ClientProfile.eraseAd = jsonObject.optInt("eraseAd", 100);
				ClientProfile.eraseAdSwitch = jsonObject.optBoolean("eraseAdSwicth", false);
				// The profile is saved before the score is read, so these settings persist even if
				// the currentScore step throws below.
				ClientProfile.getInstance().save(context);
				// getString throws when currentScore is absent, ending the method; the text check
				// skips empty values and the literal null, and optInt then yields 0 for
				// non-numeric text.
				String currentScore = jsonObject.getString("currentScore");
				if (currentScore != null && currentScore.length() > 0 && !currentScore.equals("null")) {
					int number = jsonObject.optInt("currentScore", 0);
					AppDataStore.setScores(context, number);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
