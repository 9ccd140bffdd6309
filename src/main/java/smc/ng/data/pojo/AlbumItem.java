/*
 * Holds one episode's id, type, name and cover image, readable only through getters.
 */
package smc.ng.data.pojo;

/**
 * One episode of an album.
 */
public class AlbumItem {
    private int id;
    private int type;
    private String name;
    private String cover;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}
