package com.ng.ad.sdk.natives;

import com.ng.ad.form.FormElement;

import java.util.ArrayList;

/**
 * 原生广告的表单管理：请求进行中标记（start/stop），新表单放入FormBucket，可用表单计数。
 */
public class NativeAdManager {
    private static NativeAdManager instance = null;
    private volatile boolean loading;

    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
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
        return FormBucket.getInstance().putElements(forms);
    }

    /** 可用表单数。 */
    public int getCount() {
        return FormBucket.getInstance().countValid();
    }
}
