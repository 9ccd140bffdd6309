// A plain stand-in for the ShareSDK share and third-party sign-in SDK: the app data a WeChat
// message hands back to the app that shared it.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
	public String extInfo;
}
