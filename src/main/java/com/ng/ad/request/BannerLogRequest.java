/*
 * Reports banner display records to a log endpoint. execute signs a request string from device and
 * app config, wraps it in the common device fields from BaseRequest, attaches the records as a
 * JSON array and posts it. The reply goes through handleResponse, and on success processResult
 * stores the number of records sent.
 */
package com.ng.ad.request;

import android.content.Context;

import com.ng.ad.form.FormLogRecord;
import com.ng.ad.sign.UrlSigner;
import com.ng.ad.utils.DateUtils;
import com.ng.ad.utils.MyDeviceProfile;
import com.ng.ad.utils.TtggConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Banner打点日志统计请求。
 */
public class BannerLogRequest extends BaseRequest {

	/**
	 * Records to report; used both to build the payload and, on success, as the count in the
	 * result data.
	 */
	private ArrayList<FormLogRecord> banners;
	
	public BannerLogRequest(Context context, ArrayList<FormLogRecord> banners) {
		this.context = context;
		this.banners = banners;
	}

	private JSONObject bannerToJson(FormLogRecord record) {
		JSONObject jsonObject = new JSONObject();
		try {
			//自动广告展示的bannerId
			jsonObject.put("bannerId", record.formId);
			
			//自动广告展示的creator
			jsonObject.put("creator", record.type);
			jsonObject.put("stime", DateUtils.format(record.startTime));  
			jsonObject.put("etime", DateUtils.format(record.endTime));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Returns null rather than an empty array when the list is null or empty.
	 */
	private JSONArray buildBannerLogs() {
		JSONArray jsonArray = null;
		try {
			if (banners != null && banners.size() > 0) {
				jsonArray = new JSONArray();
				for (FormLogRecord banner : banners) {
					jsonArray.put(bannerToJson(banner));
				}
			}
		} catch (Exception e) {}
		return jsonArray;
	}

	@Override
	public Result execute() {
		Result result = null;
		
		try {
			String url = UrlSigner.signShowRequest(MyDeviceProfile.getInstance().imei,
					TtggConfig.getInstance().appProdId,
					TtggConfig.getInstance().appSecret,
					MyDeviceProfile.getInstance().model);
			// The signed string is passed as the token, so it travels in the body's token field.
			JSONObject jsonBody = this.buildJsonBody(url);
			jsonBody.put("bannerShowLogs", buildBannerLogs());
			HttpClient2  httpClient = new HttpClient2();
			
			JSONObject jsonObject = httpClient.post("http://203.0.113.10:80/api/showlog.bin",  jsonBody);
			
			result = handleResponse(jsonObject);
			
		} catch (Exception e) {
			// Any failure, network errors included, yields a fresh Result whose code keeps its
			// default of -1.
			result = new Result();
		}
		
		return result;
	}
	
	@Override
	public void processResult(JSONObject jsonObject, Result result) {
		result.data = banners.size();
	}
}
