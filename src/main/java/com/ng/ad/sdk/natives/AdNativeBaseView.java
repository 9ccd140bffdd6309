/*
 * Abstract RelativeLayout base for native ad containers. Each constructor stores the context and
 * runs a private init hook. Subclasses receive each delivered form through notifierOneAdsReached.
 * The listener stored here is read by ScheduleFormListener on failures and passed by subclasses
 * into the ad views they create.
 */
package com.ng.ad.sdk.natives;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ng.ad.form.FormElement;
import com.ng.ad.impl.IAdNativeViewNotifier;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.ClientProfile;

public abstract class AdNativeBaseView extends RelativeLayout{

	/**
	 * 卡片广告 列表项
	 */
	public static final int LIST_ITEM = 1;
	
	/**
	 * 卡片广告 网格项
	 */
	public static final int GRID_ITEM = 2;
	
	private static final String TAG = "Ttgg";
	private Context mContext;
	private FormElement curFormElement;
	private IAdNativeViewNotifier adViewNotifier;
	
	protected AdNativeBaseView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init(this.mContext);
	}

	protected AdNativeBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(this.mContext);
	}

	protected AdNativeBaseView(Context context) {
		super(context);
		this.mContext = context;
		init(this.mContext);
	}
	
	private void init(Context context){
		
	}
	
	/**
	 * Called by ScheduleFormListener with the form that was just fetched; implementations decide
	 * whether and how to show it.
	 */
	protected abstract void notifierOneAdsReached(FormElement form);
	
	/**
	 * 去广告活动时，操作此方法
	 * @return
	 */
	private boolean isCanErase(){
		// Returns true only when the erase switch is on and the stored score reaches the required
		// score; for example, scores 100 against a threshold of 80 give true, and 79 gives false.
		boolean eraseAdSwitch = ClientProfile.eraseAdSwitch;
		if (eraseAdSwitch) {
			int myScores = AppDataStore.getScores(getContext());
			int eraseAdNeedScores = ClientProfile.eraseAd;
			if (myScores>=eraseAdNeedScores) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Stored until replaced; the getter may return null, and ScheduleFormListener checks for that
	 * before calling it.
	 */
	public void setAdViewListener(IAdNativeViewNotifier adViewNotifier) {
		this.adViewNotifier = adViewNotifier;
	}

	public IAdNativeViewNotifier getAdViewListener() {
		return adViewNotifier;
	}
}
