/*
 * Holder for one banner ad: form id, click and image URLs, title and package name, filled through
 * setters; this class exposes no getters.
 */
package com.ng.ad.model;

/** 横幅广告。 */
public class AdBannerInfo {
    private String formId;
    private String clickUrl;
    private String imageUrl;
    private String title;
    private String packageName;

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
