package com.ng.ad.sdk.kakari;

import com.ng.ad.form.FormElement;
import com.ng.ad.sdk.AdFormManager;

import java.util.ArrayList;

/**
 * 挂角广告的表单管理：新表单放入FormBucket，可用表单计数。
 */
public class KakariAdManager extends AdFormManager {
    private static KakariAdManager instance = null;

    public static synchronized KakariAdManager getInstance() {
        if (instance == null) {
            instance = new KakariAdManager();
        }
        return instance;
    }

    @Override
    public boolean loadAds(ArrayList<FormElement> forms) {
        return FormBucket.getInstance().putForms(forms);
    }

    @Override
    public int getCount() {
        return FormBucket.getInstance().countValid();
    }
}
