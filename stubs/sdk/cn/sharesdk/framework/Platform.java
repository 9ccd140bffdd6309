// A plain stand-in for the ShareSDK share and third-party sign-in SDK: one platform. Sign-in keeps
// one user per platform on this device; a share is logged and reported complete. A platform that
// needs its client app answers with its ...ClientNotExistException while that app is not installed.
// Every answer reaches the listener on the main looper.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {
	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	/** The exception to answer with while the client app this action needs is missing; a platform
	 * that works through the web needs none. */
	protected Throwable missingClient(boolean share) {
		return null;
	}

	protected boolean hasApp(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return new PlatformDb(context.getSharedPreferences("sharesdk_" + name, Context.MODE_PRIVATE));
	}

	public boolean isValid() {
		return getDb().getUserId() != null;
	}

	public void removeAccount() {
		getDb().clear();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Sign-in here only writes a local user through PlatformDb, where the real ShareSDK authorizes
	 * with the platform itself.
	 */
	public void authorize() {
		Throwable missing = missingClient(false);
		PlatformDb db = getDb();
		if (missing == null && db.getUserId() == null) {
			db.signIn(name);
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.getUserId());
		res.put("nickname", db.getUserName());
		res.put("icon", db.getUserIcon());
		answer(ACTION_AUTHORIZING, res, missing);
	}

	public void share(ShareParams params) {
		Throwable missing = missingClient(true);
		if (missing == null) {
			// A share is only logged and reported complete; nothing is sent to the platform.
			Log.i("ShareSDK", name + " shared " + params.values);
		}
		answer(ACTION_SHARE, new HashMap<String, Object>(params.values), missing);
	}

	private void answer(final int action, final HashMap<String, Object> res, final Throwable error) {
		final PlatformActionListener l = listener;
		if (l != null) {
			// Answers are posted to the main looper here, whereas the real ShareSDK calls the
			// listener on a background thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (error != null) {
						l.onError(Platform.this, action, error);
					} else {
						l.onComplete(Platform.this, action, res);
					}
				}
			});
		}
	}

	/** What a share sends; each platform's ShareParams takes the fields it uses. */
	public static class ShareParams {
		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}
	}
}
