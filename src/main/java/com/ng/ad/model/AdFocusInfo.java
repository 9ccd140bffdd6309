/*
 * Holder for one focus ad; form id, click URL and image URL can be read back, while title and
 * package name have setters only.
 */
package com.ng.ad.model;

/** 焦点图广告。 */
public class AdFocusInfo {
    private String formId;
    private String clickUrl;
    private String title;
    private String imageUrl;
    private String packageName;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
