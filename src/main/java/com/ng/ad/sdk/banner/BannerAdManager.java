package com.ng.ad.sdk.banner;

import com.ng.ad.form.FormElement;

import java.util.ArrayList;

/**
 * 横幅广告的表单管理：请求进行中标记（start/stop），新表单放入AdFormBucket，可用表单计数。
 */
public class BannerAdManager {
    private static BannerAdManager instance = null;
    private volatile boolean loading;

    public static synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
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
        return AdFormBucket.getInstance().putForms(forms);
    }

    /** 可用表单数。 */
    public int getCount() {
        return AdFormBucket.getInstance().countAvailable();
    }
}
