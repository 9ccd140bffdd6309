/*
 * Holds a favorite: its id, the owning user ids, the section, the content id and type, the
 * content's name, description and image, and a creation time. The eight-argument constructor
 * builds a new favorite on the client and leaves id and createTime for their setters.
 */
package smc.ng.data.pojo;

/**
 * A favorite (favoriteinfo/getByUserId.to; the favorite table's json_set). One of userId and
 * userthirdId is set.
 */
public class FavoriteInfo {
    private int id;
    private int userId;
    private int userthirdId;
    private int sectionId;
    private int contentId;
    private int contentType;
    private String contentName;
    private String contentDescription;
    private String contentImg;
    /**
     * This is 0 until setCreateTime runs or a filled object sets it.
     */
    private long createTime;

    public FavoriteInfo() {
    }

    public FavoriteInfo(int userId, int userthirdId, int sectionId, int contentId, int contentType,
                        String contentName, String contentDescription, String contentImg) {
        this.userId = userId;
        this.userthirdId = userthirdId;
        this.sectionId = sectionId;
        this.contentId = contentId;
        this.contentType = contentType;
        this.contentName = contentName;
        this.contentDescription = contentDescription;
        this.contentImg = contentImg;
    }

    /**
     * This is 0 on a favorite built by the eight-argument constructor until setId is called.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserthirdId() {
        return userthirdId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getContentId() {
        return contentId;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContentName() {
        return contentName;
    }

    public String getContentImg() {
        return contentImg;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
