// A plain stand-in for the ShareSDK share and third-party sign-in SDK: a message from the WeChat app.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
	/** What the message carries, e.g. a WXAppExtendObject; null when it carries nothing. */
	public Object mediaObject;
}
