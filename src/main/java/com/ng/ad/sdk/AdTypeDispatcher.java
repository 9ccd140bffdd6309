/*
 * Routes lifecycle calls for an ad format code to the singleton manager that handles it. Codes 5,
 * 6, 0 and 3 go to the native, kakari, banner and focus managers, and every other code is ignored.
 * Each of the four public methods repeats the same switch, so a new code must be added to all of
 * them to behave consistently. The dispatcher keeps no state of its own and enforces no order
 * among load, start, count and stop.
 */
package com.ng.ad.sdk;

import com.ng.ad.form.FormElement;
import com.ng.ad.sdk.banner.BannerAdManager;
import com.ng.ad.sdk.focus.FocusAdManager;
import com.ng.ad.sdk.kakari.KakariAdManager;
import com.ng.ad.sdk.natives.NativeAdManager;

import java.util.ArrayList;

public class AdTypeDispatcher  {
	private static final String TAG = "Ttgg";
	
	/**
	 * Created lazily by getInstance; the synchronized accessor makes concurrent first calls still
	 * share one instance.
	 */
	private static AdTypeDispatcher instance = null;
	private Object lock = new Object();

	private AdTypeDispatcher() {
	}

	public final static synchronized AdTypeDispatcher getInstance() {
		if (instance == null) {
			instance = new AdTypeDispatcher();
		}
		return instance;
	}

	public void stop(int adFormat) {
		switch (adFormat) {
		case 5:
			NativeAdManager.getInstance().stop();
			break;
		case 6:
			KakariAdManager.getInstance().stop();
			break;
		case 0:
			BannerAdManager.getInstance().stop();
			break;
		case 3:
			FocusAdManager.getInstance().stop();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the chosen manager's loadAds result, or false for an unrecognised code such as 1,
	 * because ret keeps its initial value.
	 */
	public boolean loadAds(int adFormat, ArrayList<FormElement> newFormElements) {
		boolean ret = false;
		switch (adFormat) {
		case 5:
			ret = NativeAdManager.getInstance().loadAds(newFormElements);
			break;
		case 6:
			ret = KakariAdManager.getInstance().loadAds(newFormElements);
			break;
		case 0:
			ret = BannerAdManager.getInstance().loadAds(newFormElements);
			break;
		case 3:
			ret = FocusAdManager.getInstance().loadAds(newFormElements);
			break;
		default:
			break;
		}
		return ret;
	}
	
	
	public void start(int adFormat) {
		switch (adFormat) {
		case 5:
			NativeAdManager.getInstance().start();
			break;
		case 6:
			KakariAdManager.getInstance().start();
			break;
		case 0:
			BannerAdManager.getInstance().start();
			break;
		case 3:
			FocusAdManager.getInstance().start();
			break;
		default:
			break;
		}
	}
	
	

	/**
	 * Returns 0 for any unrecognised code, so a caller cannot tell an unknown format from a
	 * manager that has nothing loaded.
	 */
	public int getCount(int adFormat) {
		int count = 0;
		switch (adFormat) {
		case 5:
			count = NativeAdManager.getInstance().getCount();
			break;
		case 6:
			count = KakariAdManager.getInstance().getCount();
			break;
		case 0:
			count = BannerAdManager.getInstance().getCount();
			break;
		case 3:
			count = FocusAdManager.getInstance().getCount();
			break;
		default:
			break;
		}
		return count;
	}
}
