/*
 * Base class for the per-type form managers; each subclass supplies loadAds into its own bucket
 * and getCount.
 */
package com.ng.ad.sdk;

import com.ng.ad.form.FormElement;

import java.util.ArrayList;

/**
 * 一类广告的表单管理：请求进行中标记（start/stop），新表单放入该类的表单桶，可用表单计数。
 */
public abstract class AdFormManager {
    /**
     * Declared volatile so that a start or stop on one thread is seen by the others.
     */
    private volatile boolean loading;

    public void start() {
        loading = true;
    }

    public void stop() {
        loading = false;
    }

    public abstract boolean loadAds(ArrayList<FormElement> forms);

    /** 可用表单数。 */
    public abstract int getCount();
}
