package com.ng.ad.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ng.ad.impl.IAdViewBaseNotifier;
import com.ng.ad.install.FileNameGenerator;
import com.ng.ad.model.MyCpaAppModel;
import com.ng.ad.request.CpaAppConfRequest;
import com.ng.ad.request.Result;
import com.ng.ad.sdk.activity.TtggActivity;

/**
 * 广告点击效果的路由：http(s)链接在详情页(TtggActivity)中打开；mcpa://&lt;downAppidEncode&gt;
 * 取应用配置后下载安装；其余交给系统(ACTION_VIEW)。
 */
public class AdUrlHandler {
	private static final String TAG = "Ttgg";
	private final Context context;
	private final IAdViewBaseNotifier notifier;

	public AdUrlHandler(Context context, IAdViewBaseNotifier notifier) {
		this.context = context;
		this.notifier = notifier;
	}

	public void handleUrl(String url) {
		TtggLog.logDebug(TAG, "handleUrl: " + url);
		// A null or empty URL is dropped without notifying anyone.
		if (url == null || url.length() == 0) {
			return;
		}
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				Intent intent = new Intent(context, TtggActivity.class);
				intent.setData(Uri.parse(url));
				intent.putExtra(TtggIntents.EXTRA_TRIGGER_TYPE, 1);
				// NEW_TASK lets the start succeed when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else if (url.startsWith("mcpa://")) {
				downloadApp(url.substring("mcpa://".length()));
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			TtggLog.logError(TAG, "handleUrl failed: " + e);
			if (notifier != null) {
				notifier.onFailedAdCb(String.valueOf(e.getMessage()));
			}
		}
	}

	private void downloadApp(final String downAppidEncode) {
		final Context appContext = context.getApplicationContext();
		// The config request runs on its own thread, so handleUrl returns before it finishes. Its
		// outcome never reaches the notifier; failures are only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Result result = new CpaAppConfRequest(appContext, downAppidEncode).execute();
				// Only code 0 with non-null data continues to the download, and the data is cast
				// to MyCpaAppModel.
				if (result.code == 0 && result.data != null) {
					new FileNameGenerator(appContext, (MyCpaAppModel) result.data).start();
				} else {
					TtggLog.logError(TAG, "cpaappconf failed: " + result.code + " " + result.desc);
				}
			}
		}).start();
	}
}
