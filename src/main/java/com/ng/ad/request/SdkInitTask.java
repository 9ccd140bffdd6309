/*
 * Posts a config sync request whose token signs the device IMEI with the app's product id and
 * secret. The reply is handed to saveConfig.
 */
package com.ng.ad.request;

import android.content.Context;

import com.ng.ad.sign.UrlSigner;
import com.ng.ad.utils.MyDeviceProfile;
import com.ng.ad.utils.TtggConfig;

import org.json.JSONObject;

/**
 * SDK初始化（配置同步）请求：应答中的配置由saveConfig保存。
 */
public class SdkInitTask extends BaseRequest {

	public SdkInitTask(Context context) {
		this.context = context;
	}

	@Override
	public Result execute() {
		// The token is computed anew on every execute.
		String token = UrlSigner.signQueryLower(MyDeviceProfile.getInstance().imei,
				TtggConfig.getInstance().appProdId, TtggConfig.getInstance().appSecret);
		return handleResponse(new HttpClient2().post("http://203.0.113.200:80/api/init.bin", buildPostParams(token)));
	}

	@Override
	public void processResult(JSONObject json, Result result) {
		saveConfig(json);
	}
}
