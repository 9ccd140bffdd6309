package com.ng.ad.sdk.kakari;

import com.ng.ad.form.FormElement;

import java.util.ArrayList;

/**
 * 挂角广告的表单管理：请求进行中标记（start/stop），新表单放入FormBucket，可用表单计数。
 */
public class KakariAdManager {
    private static KakariAdManager instance = null;
    private volatile boolean loading;

    public static synchronized KakariAdManager getInstance() {
        if (instance == null) {
            instance = new KakariAdManager();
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
        return FormBucket.getInstance().putForms(forms);
    }

    /** 可用表单数。 */
    public int getCount() {
        return FormBucket.getInstance().countValid();
    }
}
