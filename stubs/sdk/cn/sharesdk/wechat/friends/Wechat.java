// A plain stand-in for the ShareSDK share and third-party sign-in SDK: the WeChat platform, which
// signs in and shares only through the WeChat client app.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context, NAME);
	}

	@Override
	protected Throwable missingClient(boolean share) {
		return hasApp("com.tencent.mm") ? null : new WechatClientNotExistException();
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
