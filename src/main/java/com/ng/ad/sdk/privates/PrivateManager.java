package com.ng.ad.sdk.privates;

import android.content.Context;

import com.ng.ad.form.FormService;
import com.ng.ad.model.AdSize;
import com.ng.ad.sdk.privates.impl.CommiteLogListener;
import com.ng.ad.sdk.privates.impl.PrivateGetBannerListener;
import com.ng.ad.sdk.privates.impl.PrivateGetFocusListener;
import com.ng.ad.sdk.privates.impl.PrivateGetKakariListener;
import com.ng.ad.sdk.privates.impl.PrivateGetNativeListener;
import com.ng.ad.sdk.privates.impl.PrivateGetOpenScreenListener;
import com.ng.ad.sdk.privates.impl.PrivateGetSpotListener;
import com.ng.ad.sdk.privates.impl.PrivateGetVideoListener;
import com.ng.ad.utils.AdUrlHandler;

import java.util.Date;

/**
 * 
 * 
 *         **************************************************************<br/>
 *         Description: 各类广告信息获取、统计上报及点击处理的入口。<br/>
 *         **************************************************************
 */
public class PrivateManager {
	/**
	 * The instance holds no state. Every call below starts a fresh, independent request.
	 */
	private static PrivateManager mPrivateManager;

	private PrivateManager() {
	}

	public static PrivateManager getInstance() {
		if (mPrivateManager == null) {
			mPrivateManager = new PrivateManager();
		}
		return mPrivateManager;
	}

	/**
	 * 统计广告上报接口
	 * 
	 * @param formId
	 *            formId
	 * @param startDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 * @param playerTime
	 *            播放数据
	 * @param mListener
	 *            回调
	 */
	public void commiteLog(String formId, Date startDate, Date endDate,
			int playerTime, CommiteLogListener mListener) {
		// This public overload always reports action type 0 under the event name "play".
		FormService.reportEventWithListener(formId, 0, "play", startDate,
				endDate, playerTime, mListener);
	}

	/**
	 * 指定行为类型的统计上报接口
	 * 
	 * @param formId
	 * @param actionType
	 * @param startDate
	 * @param endDate
	 * @param playerTime
	 * @param mListener
	 */
	private void commiteLog(String formId, int actionType, Date startDate,
			Date endDate, int playerTime, CommiteLogListener mListener) {
		// Same report, but the action type is chosen by the caller. The event name is still
		// "play".
		FormService.reportEventWithListener(formId,
				actionType,
				"play", startDate, endDate,
				playerTime, mListener);
	}

	/**
	 * Banner广告
	 * 
	 * @param mListener
	 *            回调
	 */
	public void getBannerInfo(PrivateGetBannerListener mListener) {
		// No reference needs to be kept. The queued runnable holds the request as its FormListener
		// until the fetch runs.
		new PrivateGetBanner(mListener);
	}

	/**
	 * 焦点图广告-有尺寸
	 * 
	 * @param mListener
	 *            回调
	 */
	public void getFocusInfo(AdSize adSize, PrivateGetFocusListener mListener) {
		new PrivateGetFocus(adSize, mListener);
	}

	/**
	 * 焦点图广告-无尺寸
	 * 
	 * @param mListener
	 *            回调
	 */
	public void getFocusInfo(PrivateGetFocusListener mListener) {
		new PrivateGetFocus(mListener);
	}

	/**
	 * 角标广告
	 * 
	 * @param mListener
	 *            回调
	 */
	public void getKakariInfo(PrivateGetKakariListener mListener) {
		new PrivateGetKakari(mListener);
	}

	/**
	 * Native广告
	 * 
	 * @param mListener
	 *            回调
	 */
	public void getNativeInfo(PrivateGetNativeListener mListener) {
		new PrivateGetNative(mListener);
	}

	/**
	 * 开屏广告
	 * 
	 * @param context
	 *            上下文环境
	 * @param mListener
	 *            回调
	 */
	public void getOpenScreenInfo(Context context,
			PrivateGetOpenScreenListener mListener) {
		// Open screen, spot and video need a Context because they load through GetAdTask. The
		// handler-based types do not.
		new PrivateGetOpenScreen(context, mListener);
	}

	/**
	 * 插屏广告
	 * 
	 * @param context
	 *            上下文环境
	 * @param mListener
	 *            回调
	 */
	public void getSpotInfo(Context context, PrivateGetSpotListener mListener) {
		new PrivateGetSpot(context, mListener);
	}

	/**
	 * 视频广告
	 * 
	 * @param context
	 *            上下文环境
	 * @param mListener
	 *            回调
	 */
	public void getVideoInfo(Context context, PrivateGetVideoListener mListener) {
		new PrivateGetVideo(context, mListener);
	}

	/**
	 * 广告点击前处理
	 * 
	 * @param context
	 *            上下文环境
	 * @param adUrl
	 *            广告链接
	 */
	public void onClick(Context context, String adUrl) {
		// A new handler is built for every click, with null as its second argument.
		AdUrlHandler adUrlHandler = new AdUrlHandler(context, null);
		adUrlHandler.handleUrl(adUrl);
	}

}
