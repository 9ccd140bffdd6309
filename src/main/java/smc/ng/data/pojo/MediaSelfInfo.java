/*
 * Holds a self-media author's id, name, head image, authName, sex and description, a follower
 * count, five content counts and a follow state. The profile fields and followCount are read-only,
 * while the five counts and isFollow can be overwritten after loading.
 */
package smc.ng.data.pojo;

/**
 * A self-media profile: the whole parameterMap of user/getUserMessage.to.
 */
public class MediaSelfInfo {
    private int id;
    private String name;
    private String headImg;
    private String authName;
    private String sex;
    private String description;
    /**
     * This has no setter, so following or unfollowing does not change it here.
     */
    private int followCount;
    /**
     * These are five separate counts; nothing here checks that contentCount equals the sum of the
     * others.
     */
    private int contentCount;
    private int mediaCount;
    private int imgAndTextCount;
    private int audioCount;
    private int albumCount;
    /**
     * This is an int rather than a boolean; setIsFollow stores whatever value it is given.
     */
    private int isFollow;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getAuthName() {
        return authName;
    }

    public String getSex() {
        return sex;
    }

    public String getDescription() {
        return description;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getContentCount() {
        return contentCount;
    }

    public void setContentCount(int contentCount) {
        this.contentCount = contentCount;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    public int getImgAndTextCount() {
        return imgAndTextCount;
    }

    public void setImgAndTextCount(int imgAndTextCount) {
        this.imgAndTextCount = imgAndTextCount;
    }

    public int getAudioCount() {
        return audioCount;
    }

    public void setAudioCount(int audioCount) {
        this.audioCount = audioCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }
}
