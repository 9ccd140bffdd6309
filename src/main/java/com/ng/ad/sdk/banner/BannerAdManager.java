/*
 * Lazily created singleton that stores banner forms in AdFormBucket and counts that bucket's
 * available forms.
 */
package com.ng.ad.sdk.banner;

import com.ng.ad.form.FormElement;
import com.ng.ad.sdk.AdFormManager;

import java.util.ArrayList;

/**
 * 横幅广告的表单管理：新表单放入AdFormBucket，可用表单计数。
 */
public class BannerAdManager extends AdFormManager {
    private static BannerAdManager instance = null;

    public static synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    @Override
    public boolean loadAds(ArrayList<FormElement> forms) {
        // Returns whatever putForms reports for the batch.
        return AdFormBucket.getInstance().putForms(forms);
    }

    @Override
    public int getCount() {
        return AdFormBucket.getInstance().countAvailable();
    }
}
