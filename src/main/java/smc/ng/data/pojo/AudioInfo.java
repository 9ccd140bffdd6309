/*
 * Holds an audio item's name, cover image, source url and play count; it has only getters, so the
 * values are read as received.
 */
package smc.ng.data.pojo;

/**
 * An audio item (type 112): getContentDetail.to parameterMap.contentInfo.
 */
public class AudioInfo {
    private String name;
    private String cover;
    private String sourceurl;
    private int playcount;

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public int getPlaycount() {
        return playcount;
    }
}
