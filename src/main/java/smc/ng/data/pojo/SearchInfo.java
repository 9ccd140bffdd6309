/*
 * Holds one search hit as read-only values with getters only. A hit mixes content fields (name,
 * description, cover, sourceUrl, playCount) with publisher fields (userImg, userName, creator,
 * followCount). type is kept as the raw int and is given no meaning in this class.
 */
package smc.ng.data.pojo;

/**
 * One search hit (search/search.to).
 */
public class SearchInfo {
    private int id;
    private int type;
    private String name;
    private String description;
    private String cover;
    private String sourceUrl;
    private String userImg;
    private String userName;
    private String creator;
    private int playCount;
    private int followCount;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCover() {
        return cover;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreator() {
        return creator;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getFollowCount() {
        return followCount;
    }
}
