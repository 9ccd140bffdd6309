/*
 * Holds a self-media album's owner id, name, album name, description and image path, all
 * read-only; name and albumname are separate fields.
 */
package smc.ng.data.pojo;

/**
 * A self-media album (type 3): original/getVideoInfoByAlbum.to parameterMap.albumDetai.
 */
public class MediaSelfAlbumInfo {
    private int userId;
    private String name;
    private String albumname;
    private String description;
    private String imgpath;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAlbumname() {
        return albumname;
    }

    public String getDescription() {
        return description;
    }

    public String getImgpath() {
        return imgpath;
    }
}
