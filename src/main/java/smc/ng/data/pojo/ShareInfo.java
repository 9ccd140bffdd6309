/*
 * Carries the name, description, link and poster of one shared item, with a type code fixed at
 * construction choosing the wording. Both constructors read the app name from resources, and
 * getName and setDescription mix it with name or userName for types 4, 1111 and 1112.
 */
package smc.ng.data.pojo;

import android.content.Context;
import android.text.TextUtils;

import com.yixia.camera.R;

import smc.ng.data.ApiHelper;

public class ShareInfo {
	private String url;
	private String description;
	private String poster;
	private String name;

	private String userName;
	private String appName;
	private int type;

	public ShareInfo(Context context, int type) {
		appName = context.getResources().getString(R.string.app_name);
		this.type = type;
	}

	public ShareInfo(Context context, String userName, int type) {
		appName = context.getResources().getString(R.string.app_name);
		this.userName = userName;
		this.type = type;
	}

	/**
	 * Without the prefix, the bare name comes back. Type 4 wraps name in a watching sentence, and
	 * 1111 and 1112 ignore name in favour of a user-published sentence.
	 */
	public String getName(boolean isPrefix) {
		if (!isPrefix) {
			return name;
		}
		switch (type) {
		case 4:
			return "我在" + appName + "看《" + name + "》";
		case 1111:
		case 1112:
			return userName + "在" + appName + "发布了图文，快来围观吧";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Empty or null input falls back to the published sentence for 1112 and to name for every
	 * other type, so setName must run first.
	 */
	public void setDescription(String description) {
		switch (type) {
		case 1112:
			this.description = TextUtils.isEmpty(description) ? userName + "在"
					+ appName + "发布了图文，快来围观吧" : description;
			break;
		default:
			this.description = TextUtils.isEmpty(description) ? name
					: description;
		}
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The path follows the type argument, not the field. Type 4, contentId 12 and videoType 3 give
	 * the live path with id=12&contentType=4&sectionId=3, followed by the portal id.
	 */
	public void setUrl(int type, int contentId, int videoType) {
		switch (type) {
		case 4:
			this.url = "http://service.videoportal.example/portal/share_live/?id="
					+ contentId + "&contentType=" + type + "&sectionId="
					+ videoType;
			break;
		case 1111:
		case 1112:
			this.url = "http://service.videoportal.example/portal/share_twitter/?id="
					+ contentId + "&contentType=" + type + "&sectionId="
					+ videoType;
			break;
		default:
			this.url = "http://service.videoportal.example/portal/share_play/?id="
					+ contentId + "&contentType=" + type + "&sectionId="
					+ videoType;
			break;
		}
		this.url += "&portalId=" + ApiHelper.portalId;
	}

	public int getType() {
		return type;
	}

}
