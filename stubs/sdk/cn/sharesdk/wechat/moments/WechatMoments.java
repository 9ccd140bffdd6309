// A plain stand-in for the ShareSDK share and third-party sign-in SDK: the WeChat Moments platform,
// which shares only through the WeChat client app.
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context, NAME);
	}

	@Override
	protected Throwable missingClient(boolean share) {
		return hasApp("com.tencent.mm") ? null : new WechatClientNotExistException();
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
