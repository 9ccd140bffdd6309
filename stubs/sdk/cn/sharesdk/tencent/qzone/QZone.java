// A plain stand-in for the ShareSDK share and third-party sign-in SDK: the QZone platform; sign-in
// goes through the web, sharing needs the QQ client app.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context, NAME);
	}

	@Override
	protected Throwable missingClient(boolean share) {
		return share && !hasApp("com.tencent.mobileqq") ? new QQClientNotExistException() : null;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
