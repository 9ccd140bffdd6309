package com.ng.ad.sdk.focus;

import com.ng.ad.form.FormElement;

import java.util.ArrayList;

/**
 * 焦点图广告的表单管理：请求进行中标记（start/stop），新表单放入FocusFormBucket，可用表单计数。
 */
public class FocusAdManager {
    private static FocusAdManager instance = null;
    private volatile boolean loading;

    public static synchronized FocusAdManager getInstance() {
        if (instance == null) {
            instance = new FocusAdManager();
        }
        return instance;
    }

    public void start() {
        loading = true;
    }

    public void stop() {
        loading = false;
    }

    public boolean loadAds(ArrayList<FormElement> forms) {
        return FocusFormBucket.getInstance().putElements2(forms);
    }

    /** 可用表单数。 */
    public int getCount() {
        return FocusFormBucket.getInstance().countValid();
    }
}
