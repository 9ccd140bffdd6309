/*
 * Holds the read-only name, play count, play source, actors and description of one VOD item; only
 * getters exist, so nothing here changes them after filling.
 */
package smc.ng.data.pojo;

/**
 * The content part of a VOD detail (DemandInfo.contentInfo).
 */
public class VideoContentInfo {
    private String name;
    private int playcount;
    private String sourceurl;
    private String actor;
    private String description;

    public String getName() {
        return name;
    }

    public int getPlaycount() {
        return playcount;
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public String getActor() {
        return actor;
    }

    public String getDescription() {
        return description;
    }
}
