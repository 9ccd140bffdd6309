/*
 * Mutable bean describing one video ad, with a plain getter and setter per field and no
 * validation.
 */
package com.ng.ad.model;

public class SingleVideoInfo {
    private String formId;
    private int bid;
    private String title;
    private String clickUrl;
    private String packageName;
    private int delay;
    private String videoUrl;
    private long start;
    private long end;
    /**
     * Boxed Double, so it can be null, and getVideoDuration then returns null.
     */
    private Double videoDuration;

    /**
     * Delegates to Object.equals, so two instances are equal only when they are the same object;
     * hashCode is left as Object's, which matches that.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    /**
     * Compares only the bid field. For example, an object with bid 7 gives true for equalsBid(7)
     * and false for equalsBid(8), whatever its other fields hold.
     */
    public boolean equalsBid(int bid) {
        boolean equ=false;
        if(bid==this.bid){
            equ= true;
        }
        return equ;
    }

    public int getBid() {
        return bid;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public int getDelay() {
        return delay;
    }

    public long getEnd() {
        return end;
    }

    public String getFormId() {
        return formId;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getStart() {
        return start;
    }

    public String getTitle() {
        return title;
    }

    public Double getVideoDuration() {
        return videoDuration;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoDuration(Double videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Concatenates every field; null strings and a null duration appear as "null".
     */
    @Override
    public String toString() {
        return "SingleVideoInfo [formId=" + formId + ", bid=" + bid
                + ", title=" + title + ", clickUrl=" + clickUrl
                + ", packageName=" + packageName + ", delay=" + delay
                + ", videoUrl=" + videoUrl + ", start=" + start + ", end="
                + end + ", videoDuration=" + videoDuration + "]";
    }

}
