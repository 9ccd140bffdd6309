/*
 * Process-wide singleton of SDK settings. Until init runs, getAppContext returns null and
 * getPackageName returns "". init also loads ClientProfile from preferences. initFromStore runs
 * init with the product id, secret and test mode that AppDataStore saved.
 */
package com.ng.ad.utils;

import android.content.Context;

import com.ng.ad.model.MyInstallModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告SDK的进程内配置：应用上下文、产品号、密钥、测试模式。
 */
public class TtggConfig {
	private static TtggConfig instance = null;

	private Context appContext;
	public String appProdId;
	public String appSecret;
	public int channelId;
	public boolean testMode;
	public Class<?> activityClass;
	public Map<String, MyInstallModel> installModels = new HashMap<String, MyInstallModel>();

	private TtggConfig() {
	}

	public static synchronized TtggConfig getInstance() {
		if (instance == null) {
			instance = new TtggConfig();
		}
		return instance;
	}

	public void init(Context context, String prodId, String secret, boolean testMode) {
		// Keeps the application context, not the caller's, so the singleton never holds an
		// Activity.
		this.appContext = context.getApplicationContext();
		this.appProdId = prodId;
		this.appSecret = secret;
		this.testMode = testMode;
		ClientProfile.getInstance().load(this.appContext);
	}

	public void initFromStore(Context context) {
		init(context, AppDataStore.getAppProdId(context), AppDataStore.getAppSecret(context),
				AppDataStore.isAppTestMode(context));
	}

	public Context getAppContext() {
		return appContext;
	}

	public String getPackageName() {
		return appContext == null ? "" : appContext.getPackageName();
	}
}
