/*
 * Lazily created singleton that stores kakari forms in the kakari FormBucket and counts that
 * bucket's valid forms.
 */
package com.ng.ad.sdk.kakari;

import com.ng.ad.form.FormElement;
import com.ng.ad.sdk.AdFormManager;

import java.util.ArrayList;

/**
 * Form manager of the kakari ads: new forms go into FormBucket, which counts the usable ones.
 */
public class KakariAdManager extends AdFormManager
{
    private static KakariAdManager instance = null;

    public static synchronized KakariAdManager getInstance()
    {
        if (instance == null)
        {
            instance = new KakariAdManager();
        }
        return instance;
    }

    @Override
    public boolean loadAds(ArrayList<FormElement> forms)
    {
        // Returns whatever putForms reports for the batch.
        return FormBucket.getInstance().putForms(forms);
    }

    @Override
    public int getCount()
    {
        return FormBucket.getInstance().countValid();
    }
}
