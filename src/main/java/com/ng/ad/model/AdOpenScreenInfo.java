/*
 * Holder for one open-screen ad with a getter and a setter for every field; delay is a plain int
 * whose unit is not fixed here, and it stays 0 until set.
 */
package com.ng.ad.model;

/** 开机广告。 */
public class AdOpenScreenInfo {
    private String formId;
    private String imageUrl;
    private String clickUrl;
    private String packageName;
    private int delay;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
