/*
 * Holds a category's id and name, both read-only.
 */
package smc.ng.data.pojo;

/**
 * A content category (original/getContentCategoryList.to).
 */
public class MediaSelfClassify {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
