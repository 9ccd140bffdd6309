// A plain stand-in for the JPush push SDK. init registers this device (an id kept in the
// preferences "jpush"), the alias and tags are kept there too and answered with success on the
// main looper, and a push for this device (receive) arrives as the NOTIFICATION_RECEIVED broadcast,
// in the app's package category, that the app's receiver handles.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	private static final String TAG = "JPush";
	private static boolean debug;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	/**
	 * Registration here only stores a random id in the "jpush" preferences with no network call;
	 * the real JPush SDK gets its registration id from its service.
	 */
	public static void init(Context context) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains("registrationId")) {
			prefs.edit().putString("registrationId", UUID.randomUUID().toString().replace("-", "")).commit();
		}
		if (debug) {
			Log.d(TAG, "registered as " + prefs.getString("registrationId", null));
		}
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		prefs(context).edit().putString("alias", alias).putStringSet("tags", new HashSet<String>(tags)).commit();
		if (debug) {
			Log.d(TAG, "alias " + alias + ", tags " + tags);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The callback always gets 0 here, while the real SDK can report failure codes.
				callback.gotResult(0, alias, tags);
			}
		});
	}

	/**
	 * A push for this device: once init has registered it, the push comes to the app as the
	 * NOTIFICATION_RECEIVED broadcast with the push's extras JSON in EXTRA_EXTRA and the next
	 * notification id. Returns whether it was delivered.
	 */
	public static boolean receive(Context context, String extras) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains("registrationId")) {
			return false;
		}
		int id = prefs.getInt("notificationId", 0) + 1;
		prefs.edit().putInt("notificationId", id).commit();
		Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED).addCategory(context.getPackageName())
				.setPackage(context.getPackageName()).putExtra(EXTRA_EXTRA, extras).putExtra(EXTRA_NOTIFICATION_ID, id);
		context.sendBroadcast(intent);
		return true;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}
}
