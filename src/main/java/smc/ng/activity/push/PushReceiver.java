/*
 * Handles JPush broadcasts: each one is logged with its extras, but only the notification-received
 * action is processed further. For that action, the EXTRA_EXTRA string is parsed as JSON, and its
 * "extras" value is parsed again as a second JSON object. When that inner object's action is
 * "message", a MessageCountInfo is built with an unread count of one, the push content and the
 * current server time. This is passed to AccountManager.accumulateSystemMessage.
 */
package smc.ng.activity.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ng.custom.util.JsonUtils;

import java.util.Set;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.MessageCountInfo;

public class PushReceiver extends BroadcastReceiver {

	private final String TAG = "PushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.i(TAG, "onReceive - " + intent.getAction() + ", extras: " + dumpExtras(bundle));

		// Every other action is only logged by the line above and otherwise ignored.
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			handleNotification(context, bundle);
		}
	}

	// 解析JPush传过来的消息extras字段
	private synchronized void handleNotification(Context context, Bundle bundle) {
		// The "extras" value is read as a string and parsed a second time, so it must itself hold
		// JSON with "action" and "content" keys.
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.i(TAG, "extra=" + extra);

		if (!TextUtils.isEmpty(extra)) {
			JSONObject json = JsonUtils.parseObject(extra);
			if (json != null) {
				JSONObject extras = JsonUtils.parseObject(JsonUtils.getString(json.get("extras"), ""));
				if (extras != null) {
					String action = JsonUtils.getString(extras.get("action"), "");
					if ("message".equals(action)) {
						// 系统消息
						AccountManager am = AccountManager.getInstance();
						MessageCountInfo info = new MessageCountInfo();
						// Each "message" push adds exactly one unread item (accumulateSystemMessage
						// adds this count to the stored one), and its content replaces the last
						// system text.
						info.setSystemCount(1); // 未读数+1
						info.setSystemStr(JsonUtils.getString(extras.get("content"), ""));
						info.setSystemUpdateTime(ApiHelper.currentServerTime());

						am.accumulateSystemMessage(info);
					}
				}
				// Returning once the outer JSON parses means the warning below is logged only for
				// an empty or unparseable extra. A missing inner object or another action ends
				// here silently.
				return;
			}
		}
		Log.i(TAG, "接收到extra为null或json格式不正确");
	}

	/**
	 * The notification id is read with getInt because Bundle.getString returns null for a value
	 * that is not a String. Every other key is printed through getString.
	 */
	private static String dumpExtras(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
