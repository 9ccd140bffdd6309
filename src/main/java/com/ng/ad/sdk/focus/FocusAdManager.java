package com.ng.ad.sdk.focus;

import com.ng.ad.form.FormElement;
import com.ng.ad.sdk.AdFormManager;

import java.util.ArrayList;

/**
 * 焦点图广告的表单管理：新表单放入FocusFormBucket，可用表单计数。
 */
public class FocusAdManager extends AdFormManager {
    private static FocusAdManager instance = null;

    public static synchronized FocusAdManager getInstance() {
        if (instance == null) {
            instance = new FocusAdManager();
        }
        return instance;
    }

    @Override
    public boolean loadAds(ArrayList<FormElement> forms) {
        return FocusFormBucket.getInstance().putElements2(forms);
    }

    @Override
    public int getCount() {
        return FocusFormBucket.getInstance().countValid();
    }
}
