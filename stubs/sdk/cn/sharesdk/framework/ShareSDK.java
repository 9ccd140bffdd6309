// A plain stand-in for the ShareSDK share and third-party sign-in SDK: it hands out the platforms.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static Context appContext;

	/** Keeps the application context; the platforms keep their sign-ins in its preferences. */
	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	/** A platform by its NAME, or null for a name no platform has. */
	public static Platform getPlatform(Context context, String name) {
		Context c = context != null ? context.getApplicationContext() : appContext;
		// Only these five names are known here, whereas ShareSDK also offers the other platforms
		// an app sets up.
		switch (name) {
		case SinaWeibo.NAME: return new SinaWeibo(c);
		case QQ.NAME: return new QQ(c);
		case QZone.NAME: return new QZone(c);
		case Wechat.NAME: return new Wechat(c);
		case WechatMoments.NAME: return new WechatMoments(c);
		default: return null;
		}
	}
}
