// A plain stand-in for the ShareSDK share and third-party sign-in SDK: the activity the WeChat app
// starts with a request. It reads the request from the intent, hands it to the matching method
// and finishes. Extras: "_wxapi_command_type" (3 = get a message, 4 = show a message) and, for an
// app-extend message, "_wxappextendobject_extInfo".
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		WXMediaMessage msg = new WXMediaMessage();
		if (intent.hasExtra("_wxappextendobject_extInfo")) {
			WXAppExtendObject obj = new WXAppExtendObject();
			obj.extInfo = intent.getStringExtra("_wxappextendobject_extInfo");
			msg.mediaObject = obj;
		}
		// Any other command, such as WeChat's answer to a share, is dropped here, whereas ShareSDK
		// passes such answers on to the platform's listener.
		switch (intent.getIntExtra("_wxapi_command_type", 0)) {
		case 3:
			onGetMessageFromWXReq(msg);
			break;
		case 4:
			onShowMessageFromWXReq(msg);
			break;
		}
		finish();
	}

	/** WeChat asks this app for a message to send. */
	public abstract void onGetMessageFromWXReq(WXMediaMessage msg);

	/** WeChat asks this app to show a message that it shared. */
	public abstract void onShowMessageFromWXReq(WXMediaMessage msg);
}
