/*
 * Holds a pms-service item's id, name and horizontal picture as read-only values; it is a smaller
 * type, separate from SectionContentInfo.
 */
package smc.ng.data.pojo.live;

/**
 * An item of a pms-service section list (hot words, live banners).
 */
public class SectionContent {
    private int id;
    private String name;
    private String horizontalPic;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHorizontalPic() {
        return horizontalPic;
    }
}
