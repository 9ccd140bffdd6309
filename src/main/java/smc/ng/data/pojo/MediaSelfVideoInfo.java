/*
 * Holds a self-media item's name, play count, actor, description, source url, status and creator,
 * all read-only; creator is an int id, not a name.
 */
package smc.ng.data.pojo;

/**
 * The content part of a self-media detail.
 */
public class MediaSelfVideoInfo {
    private String name;
    private int playcount;
    private String actor;
    private String description;
    private String sourceurl;
    private int status;
    private int creator;

    public String getName() {
        return name;
    }

    public int getPlaycount() {
        return playcount;
    }

    public String getActor() {
        return actor;
    }

    public String getDescription() {
        return description;
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public int getStatus() {
        return status;
    }

    public int getCreator() {
        return creator;
    }
}
