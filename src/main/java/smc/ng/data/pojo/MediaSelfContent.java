/*
 * Holds one feed item. It carries its content fields (id, type, status, text, image and play
 * paths), its author (creator id, name, image, autoName and subscription state), its counters and
 * picture size, and four client-side booleans. MediaSelfSubscribe builds an author from creator,
 * userName, userImg and autoName. status, imgpath, visitPath, modifyTime, creator, commonCount and
 * the dpFile fields have no setters; the rest can be changed after loading.
 */
package smc.ng.data.pojo;

import java.io.Serializable;

/**
 * An item of a self-media feed; loadContentImg, loadHeadimg, praise and query are the client's
 * own flags. Travels as the intent extra "content".
 */
public class MediaSelfContent implements Serializable {
    /**
     * Every field is a primitive or a String, so the whole object serializes as it is; the fixed
     * id keeps a serialized copy readable by this class.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private int type;
    private int status;
    private String name;
    private String description;
    private String albumname;
    private String imgpath;
    private String visitPath;
    private String userName;
    private String userImg;
    private String autoName;
    /**
     * Kept as the string received, not parsed into a time.
     */
    private String modifyTime;
    /**
     * The author's id, which MediaSelfSubscribe copies as its own id.
     */
    private int creator;
    private int subscribeStatus;
    private int upCount;
    private int commonCount;
    private int dpFileWidth;
    private int dpFileHeight;
    /**
     * This is a separate value; nothing in this class derives it from the width and height.
     */
    private double dpFileScale;
    /**
     * These client-side flags are plain fields, not transient, so they travel with the item when
     * it is serialized.
     */
    private boolean loadContentImg;
    private boolean loadHeadimg;
    private boolean praise;
    private boolean query;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAlbumname() {
        return albumname;
    }

    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }

    public String getImgpath() {
        return imgpath;
    }

    public String getVisitPath() {
        return visitPath;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public String getAutoName() {
        return autoName;
    }

    public void setAutoName(String autoName) {
        this.autoName = autoName;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public int getCreator() {
        return creator;
    }

    public int getSubscribeStatus() {
        return subscribeStatus;
    }

    public void setSubscribeStatus(int subscribeStatus) {
        this.subscribeStatus = subscribeStatus;
    }

    public int getUpCount() {
        return upCount;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public int getCommonCount() {
        return commonCount;
    }

    public int getDpFileWidth() {
        return dpFileWidth;
    }

    public int getDpFileHeight() {
        return dpFileHeight;
    }

    public double getDpFileScale() {
        return dpFileScale;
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
