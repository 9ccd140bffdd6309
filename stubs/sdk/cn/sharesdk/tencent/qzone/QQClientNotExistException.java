// A plain stand-in for the ShareSDK share and third-party sign-in SDK: the error of a QQ action
// while the QQ client app is not installed.
package cn.sharesdk.tencent.qzone;

public class QQClientNotExistException extends Exception {
	public QQClientNotExistException() {
		super("QQ client is not installed");
	}
}
