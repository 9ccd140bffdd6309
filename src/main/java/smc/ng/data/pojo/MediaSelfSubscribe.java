/*
 * Holds a followed author's id, name, head image and autoName. It is built either empty or by
 * copying a feed item's author fields.
 */
package smc.ng.data.pojo;

/**
 * A self-media author the user follows (user/getAllUserInFollow.to).
 */
public class MediaSelfSubscribe {
    private int id;
    private String name;
    private String headImg;
    private String autoName;

    public MediaSelfSubscribe() {
    }

    /** The author of a feed item. */
    public MediaSelfSubscribe(MediaSelfContent content) {
        // The item's creator id becomes this author's id.
        this.id = content.getCreator();
        this.name = content.getUserName();
        this.headImg = content.getUserImg();
        this.autoName = content.getAutoName();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getAutoName() {
        return autoName;
    }
}
