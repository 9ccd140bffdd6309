/*
 * Holds one comment: the item it belongs to, its text, author, parent, time and like count, a list
 * of replies of the same type, and two client-side flags. The media fields have no setters, so a
 * comment built on the client takes them from the four-argument constructor, while the text,
 * author, parent and counts go through setters.
 */
package smc.ng.data.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a content item, with its replies (commentinfo/getCommentList.to); praise and query
 * are the client's own flags.
 */
public class CommentInfo {
    private int id;
    private int mediaid;
    private int mediatype;
    private String medianame;
    private String mediaimg;
    private String content;
    private int parentid;
    private int userid;
    private int userthirdid;
    private String userName;
    private String userImg;
    /**
     * This has no setter, so it stays 0 on a comment made by either constructor.
     */
    private long createtime;
    private int upcount;
    /**
     * Starts as an empty list, so replies can be added without a null check; getChildren returns
     * this same list, so changing it changes the comment.
     */
    private List<CommentInfo> children = new ArrayList<CommentInfo>();
    private boolean praise;
    private boolean query;

    /**
     * Leaves every field at its default, except children.
     */
    public CommentInfo() {
    }

    /**
     * Leaves the id, text, author and counts at their defaults until the setters fill them.
     */
    public CommentInfo(int mediaid, int mediatype, String medianame, String mediaimg) {
        this.mediaid = mediaid;
        this.mediatype = mediatype;
        this.medianame = medianame;
        this.mediaimg = mediaimg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMediaid() {
        return mediaid;
    }

    public int getMediatype() {
        return mediatype;
    }

    public String getMedianame() {
        return medianame;
    }

    public String getMediaimg() {
        return mediaimg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getUserthirdid() {
        return userthirdid;
    }

    public void setUserthirdid(int userthirdid) {
        this.userthirdid = userthirdid;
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

    public long getCreatetime() {
        return createtime;
    }

    public int getUpcount() {
        return upcount;
    }

    public void setUpcount(int upcount) {
        this.upcount = upcount;
    }

    public List<CommentInfo> getChildren() {
        return children;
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
