// A plain stand-in for the ShareSDK share and third-party sign-in SDK: the signed-in platform user,
// kept in the platform's preferences until the account is removed.
package cn.sharesdk.framework;

import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {
	private final SharedPreferences prefs;

	PlatformDb(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public String getUserId() {
		return prefs.getString("userId", null);
	}

	public String getUserName() {
		return prefs.getString("userName", null);
	}

	public String getUserIcon() {
		return prefs.getString("userIcon", null);
	}

	/** Signs this device's user in on the platform: a new id, a name and a picture address. */
	void signIn(String platform) {
		// The id is random and made on the device, whereas ShareSDK takes it from the platform's
		// answer to a sign-in.
		String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		prefs.edit().putString("userId", id).putString("userName", platform + "_" + id.substring(0, 6))
				.putString("userIcon", "http://" + platform.toLowerCase() + ".example/avatar/" + id + ".png").commit();
	}

	void clear() {
		prefs.edit().clear().commit();
	}
}
