/*
 * Holds one content item of a section list: server data with getters, plus four client flags with
 * setters. type, cover, cover2 and area also have setters, so the client may overwrite those
 * server values in place. Every other field is read-only once filled.
 */
package smc.ng.data.pojo;

/**
 * An item of a topic-service section list; loadContentImg, loadHeadimg, praise and query are the
 * client's own flags.
 */
public class SectionContentInfo {
    private int id;
    private int type;
    private int sectionId;
    private String name;
    private String showName;
    private String description;
    private String cover;
    private String cover2;
    private String visitPath;
    private String sourceUrl;
    /**
     * createTime is text, not a number as in PlayRecordInfo, so it is never compared numerically
     * here.
     */
    private String createTime;
    /**
     * isHot is kept as the int sent and is not turned into a boolean here, so callers compare it
     * as a number.
     */
    private int isHot;
    private int playCount;
    private int originalId;
    private String originalName;
    private String headImg;
    private String autoName;
    private String area;
    /**
     * These four flags start false on every new item, and only their setters change them in this
     * class.
     */
    private boolean loadContentImg;
    private boolean loadHeadimg;
    private boolean praise;
    private boolean query;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Overwrites the server's type, so every later getType call sees the client's value instead.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getName() {
        return name;
    }

    public String getShowName() {
        return showName;
    }

    public String getDescription() {
        return description;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Like setType, replaces the server value in place; cover2 has its own setter and is changed
     * independently.
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover2() {
        return cover2;
    }

    public void setCover2(String cover2) {
        this.cover2 = cover2;
    }

    public String getVisitPath() {
        return visitPath;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getIsHot() {
        return isHot;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getOriginalId() {
        return originalId;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getAutoName() {
        return autoName;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public boolean isLoadContentImg() {
        return loadContentImg;
    }

    public void setLoadContentImg(boolean loadContentImg) {
        this.loadContentImg = loadContentImg;
    }

    public boolean isLoadHeadimg() {
        return loadHeadimg;
    }

    public void setLoadHeadimg(boolean loadHeadimg) {
        this.loadHeadimg = loadHeadimg;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public boolean isQuery() {
        return query;
    }

    public void setQuery(boolean query) {
        this.query = query;
    }
}
