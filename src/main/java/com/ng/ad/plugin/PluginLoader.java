/*
 * Lazily created singleton; createAdShowDetail builds a new AdShowDetail on every call and hands
 * it back as an ActivityProxy.
 */
package com.ng.ad.plugin;

import com.ng.ad.proxy.ActivityProxy;
import com.ng.ad.sdk.AdShowDetail;

public class PluginLoader {
	private static PluginLoader instance = null;

	public static synchronized PluginLoader getInstance() {
		if (instance == null) {
			instance = new PluginLoader();
		}
		return instance;
	}

	public ActivityProxy createAdShowDetail() {
		return new AdShowDetail();
	}
}
