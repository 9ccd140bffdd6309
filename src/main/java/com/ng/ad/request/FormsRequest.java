/*
 * Asks the ad server for up to adCount ads of one searchType at a given width and height, and
 * turns the reply's adList into FormElement objects. requestForms signs the request values with
 * the device and app credentials, posts them, and hands the reply to handleResponse. processResult
 * parses the list, and only keeps ads that match the requested type, parse cleanly and get their
 * icon downloaded.
 */
package com.ng.ad.request;

import android.content.Context;

import com.ng.ad.form.FormElement;
import com.ng.ad.sign.UrlSigner;
import com.ng.ad.utils.AdType;
import com.ng.ad.utils.MyDeviceProfile;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FormsRequest extends BaseRequest {
	private static final String TAG = "Ttgg";

	private int adCount;
	private int width;
	private int height;
	private int searchType;

	public FormsRequest(Context context, int adCount, int width, int height, int searchType) {
		this.context = context;
		this.adCount = adCount;
		this.width = width;
		this.height = height;
		this.searchType = searchType;
	}

	/**
	 * A missing adList gives an empty list, not null. Entries that fail are logged and skipped, so
	 * the list can hold fewer ads than were returned. For example, 3 entries with one icon failing
	 * to download give 2 forms.
	 */
	private ArrayList<FormElement> parseFormList(JSONArray adList) {
		ArrayList<FormElement> formsList = new ArrayList<FormElement>();

		if (adList == null) {
			TtggLog.logError(TAG, "adList is null");
			return formsList;
		}

		TtggLog.logInfo(TAG, "adList --------------------- " + adList.toString());

		for (int i = 0; i < adList.length(); i++) {
			JSONObject object = adList.optJSONObject(i);

			FormElement form = parseForm(object);

			if (form != null && form.downloadIcon()) {
				formsList.add(form);
			} else if (form != null) {

				TtggLog.logError(TAG, "[MyStackGetForms] parseJSONArray2FormsList() one form failed!formId=" + form.id);
			} else {

				TtggLog.logError(TAG, "[MyStackGetForms] parseJSONArray2FormsList() one form failed! form == null!");

			}
		}

		return formsList;
	}

	/**
	 * Rejects any entry whose showType differs from the name AdType gives for the requested
	 * searchType, so ads of another type never get into the list.
	 */
	private FormElement parseForm(JSONObject object) {
		if (!AdType.getAdName(searchType).equals(object.optString("showType"))) {
			TtggLog.logError(TAG, "请求的广告类型 ：" + AdType.getAdName(searchType) + "   返回的广告类型 ：" + object.optString("showType"));
			return null;
		}
		// The concrete FormElement type is chosen by searchType, and its own parseJson decides
		// whether the entry is complete.
		FormElement form = FormElement.createByType(searchType);

		if (!form.parseJson(object))
			return null;
		return form;
	}

	@Override
	public Result execute() {
		return requestForms();
	}

	@Override
	public void processResult(JSONObject json, Result result) {
		result.data = parseFormList(json.optJSONArray("adList"));
	}

	public Result requestForms() {
		String manafacturer = MyDeviceProfile.getInstance().manafacturer;

		String model = MyDeviceProfile.getInstance().model;

		// The signature covers count, size, model, IMEI, product id and app secret; it becomes the
		// signing input of the common parameters, and the plain values are also sent as separate
		// fields below.
		String originData = UrlSigner.signBannerRequest(adCount, width, height, model,
				MyDeviceProfile.getInstance().imei, TtggConfig.getInstance().appProdId, TtggConfig.getInstance().appSecret);

		ArrayList<BasicNameValuePair> postParams = buildPostParams(originData);
		postParams.add(new BasicNameValuePair("adcount", String.valueOf(adCount)));
		postParams.add(new BasicNameValuePair("width", String.valueOf(width)));
		postParams.add(new BasicNameValuePair("height", String.valueOf(height)));
		postParams.add(new BasicNameValuePair("deviceManufacturerCode", manafacturer));
		postParams.add(new BasicNameValuePair("searchType", String.valueOf(searchType)));

		TtggLog.logInfo(TAG, "[MyStackGetForms]getFormsList(), params:" + postParams.toString());

		HttpClient2 httpClient = new HttpClient2();
		String formsUrl = "http://203.0.113.200:80/api/getform.bin";

		return handleResponse(httpClient.post(formsUrl, postParams));
	}
}
