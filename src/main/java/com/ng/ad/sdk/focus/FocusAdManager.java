/*
 * Lazily created singleton that stores focus forms in FocusFormBucket and counts that bucket's
 * valid forms.
 */
package com.ng.ad.sdk.focus;

import com.ng.ad.form.FormElement;
import com.ng.ad.sdk.AdFormManager;

import java.util.ArrayList;

/**
 * Form manager of the focus ads: new forms go into FocusFormBucket, which counts the usable ones.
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
        // Returns whatever putForms reports for the batch.
        return FocusFormBucket.getInstance().putForms(forms);
    }

    @Override
    public int getCount() {
        return FocusFormBucket.getInstance().countValid();
    }
}
