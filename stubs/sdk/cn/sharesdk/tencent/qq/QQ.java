// A plain stand-in for the ShareSDK share and third-party sign-in SDK: the QQ platform; sign-in
// goes through the web, sharing needs the QQ client app.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qzone.QQClientNotExistException;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context, NAME);
	}

	@Override
	protected Throwable missingClient(boolean share) {
		return share && !hasApp("com.tencent.mobileqq") ? new QQClientNotExistException() : null;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
