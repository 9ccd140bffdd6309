/*
 * Holds one notice: its id, the item it concerns (id, type, name and image), a user name and
 * image, two texts (content and myContent) and a creation time. Every field is read-only once
 * filled.
 */
package smc.ng.data.pojo;

/**
 * A comment or reply notice (commentinfo/getCommentByUserId.to, getReplayByUserId.to).
 */
public class MessageCommentInfo {
    private int id;
    private int mediaId;
    private int mediaType;
    private String mediaName;
    private String mediaImg;
    private String userName;
    private String userImg;
    private String content;
    private String myContent;
    /**
     * This is a plain long; this class does not format it.
     */
    private long createTime;

    public int getId() {
        return id;
    }

    public int getMediaId() {
        return mediaId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getMediaName() {
        return mediaName;
    }

    public String getMediaImg() {
        return mediaImg;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getContent() {
        return content;
    }

    public String getMyContent() {
        return myContent;
    }

    public long getCreateTime() {
        return createTime;
    }
}
