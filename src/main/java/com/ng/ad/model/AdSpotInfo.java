/*
 * Holder for one spot ad with getters and setters, except newBrowser, which can only be set; delay
 * stays 0 and newBrowser stays false until set.
 */
package com.ng.ad.model;

/** 插屏广告。 */
public class AdSpotInfo {
    private String formId;
    private String packageName;
    private String imageUrl;
    private String clickUrl;
    private int delay;
    private boolean newBrowser;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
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

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setNewBrowser(boolean newBrowser) {
        this.newBrowser = newBrowser;
    }
}
