/*
 * Groups a VOD detail's content info, media list, picture list and a horizontal picture string;
 * only the horizontal picture can be set afterwards.
 */
package smc.ng.data.pojo;

import java.util.List;

/**
 * A VOD detail (type 111): the whole parameterMap of getContentDetail.to.
 */
public class DemandInfo {
    private VideoContentInfo contentInfo;
    private List<VideoMedia> contentMediaList;
    private List<VideoPicture> contentPictureList;
    private String horizontalPic;

    public VideoContentInfo getContentInfo() {
        return contentInfo;
    }

    public List<VideoMedia> getContentMediaList() {
        return contentMediaList;
    }

    public List<VideoPicture> getContentPictureList() {
        return contentPictureList;
    }

    public String getHorizontalPic() {
        return horizontalPic;
    }

    /**
     * This is the only setter; the lists and the content info keep what they were filled with.
     */
    public void setHorizontalPic(String horizontalPic) {
        this.horizontalPic = horizontalPic;
    }
}
