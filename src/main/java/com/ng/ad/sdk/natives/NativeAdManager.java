/*
 * Lazily created singleton that stores native forms in the natives FormBucket and counts that
 * bucket's valid forms.
 */
package com.ng.ad.sdk.natives;

import com.ng.ad.form.FormElement;
import com.ng.ad.sdk.AdFormManager;

import java.util.ArrayList;

/**
 * 原生广告的表单管理：新表单放入FormBucket，可用表单计数。
 */
public class NativeAdManager extends AdFormManager {
    private static NativeAdManager instance = null;

    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    @Override
    public boolean loadAds(ArrayList<FormElement> forms) {
        // This bucket takes new forms through putElements rather than putForms.
        return FormBucket.getInstance().putElements(forms);
    }

    @Override
    public int getCount() {
        return FormBucket.getInstance().countValid();
    }
}
