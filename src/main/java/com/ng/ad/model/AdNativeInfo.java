/*
 * Holder for one native ad, with the same fields as the kakari holder plus an image URL; every
 * field has a setter and none has a getter in this class.
 */
package com.ng.ad.model;

/** 原生广告。 */
public class AdNativeInfo {
    private String formId;
    private String clickUrl;
    private String iconUrl;
    private String title;
    private String subTitle;
    private String packageName;
    private String imageUrl;

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
