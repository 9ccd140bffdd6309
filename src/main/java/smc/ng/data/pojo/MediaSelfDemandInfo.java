/*
 * Groups a self-media detail's content info, its media and picture lists, the author's UserInfo
 * and a horizontal picture string.
 */
package smc.ng.data.pojo;

import java.util.List;

/**
 * A self-media detail (types 1, 2, 1113): the whole parameterMap of getContentDetail.to.
 */
public class MediaSelfDemandInfo {
    private MediaSelfVideoInfo contentInfo;
    private List<MediaSelfVideoMedia> contentMediaList;
    private List<MediaSelfVideoPicture> contentPictureList;
    private UserInfo userInfo;
    private String horizontalPic;

    public MediaSelfVideoInfo getContentInfo() {
        return contentInfo;
    }

    public List<MediaSelfVideoMedia> getContentMediaList() {
        return contentMediaList;
    }

    public List<MediaSelfVideoPicture> getContentPictureList() {
        return contentPictureList;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getHorizontalPic() {
        return horizontalPic;
    }

    /**
     * This is the only setter; every other field keeps what it was filled with.
     */
    public void setHorizontalPic(String horizontalPic) {
        this.horizontalPic = horizontalPic;
    }
}
