/*
 * Holder for one video ad; getSingleVideoInfos returns the stored list itself, so changes made
 * through it show up in this object, and the list is null until set.
 */
package com.ng.ad.model;

import java.util.ArrayList;

/** 视频贴片广告：整段地址、总时长（毫秒）和各片段。 */
public class AdVideoInfo {
    private String videoUrl;
    private long duration;
    private ArrayList<SingleVideoInfo> singleVideoInfos;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public ArrayList<SingleVideoInfo> getSingleVideoInfos() {
        return singleVideoInfos;
    }

    public void setSingleVideoInfos(ArrayList<SingleVideoInfo> singleVideoInfos) {
        this.singleVideoInfos = singleVideoInfos;
    }
}
