/*
 * fromJSON builds the model from a JSON object using optString, so a missing key gives a default
 * value instead of throwing.
 */
package com.ng.ad.model;

import org.json.JSONObject;

/**
 * CPA推广应用的配置（cpaappconf.bin的应答）。
 */
public class MyCpaAppModel {
	public String id;
	public String appUid;
	public String name;
	public String appVer;
	public String downAppidEncode;
	public String downloadUrl;

	public static MyCpaAppModel fromJSON(JSONObject json) {
		MyCpaAppModel model = new MyCpaAppModel();
		model.id = json.optString("id");
		model.appUid = json.optString("appUid");
		model.name = json.optString("name");
		model.appVer = json.optString("appVer");
		model.downAppidEncode = json.optString("downAppidEncode");
		model.downloadUrl = json.optString("downloadUrl");
		return model;
	}
}
