/*
 * Reads the trigger-type extra that AdUrlHandler sets; a null intent or a missing extra gives 0.
 */
package com.ng.ad.utils;

import android.content.Intent;

/**
 * 详情页的打开方式：1 网页，2 应用列表网页，3 通知。
 */
public class TtggIntents {
	public static final String EXTRA_TRIGGER_TYPE = "ttgg_trigger_type";

	public static int getTriggerType(Intent intent) {
		return intent == null ? 0 : intent.getIntExtra(EXTRA_TRIGGER_TYPE, 0);
	}
}
