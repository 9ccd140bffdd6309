// A plain stand-in for the ShareSDK share and third-party sign-in SDK: the error of a WeChat action
// while the WeChat client app is not installed.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
	public WechatClientNotExistException() {
		super("WeChat client is not installed");
	}
}
