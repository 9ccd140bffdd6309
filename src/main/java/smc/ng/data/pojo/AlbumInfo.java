/*
 * Holds an album's name, cover, description, source url, play count and artist. With no setters
 * and no constructor arguments, the fields can only be filled by means that bypass them, such as
 * reflection.
 */
package smc.ng.data.pojo;

/**
 * An album (content type 115), as albuminfo/get.to sends it under parameterMap.albumInfo.
 */
public class AlbumInfo {
    private String albumname;
    private String cover;
    private String description;
    private String sourceurl;
    private int playcount;
    private String artist;

    public String getAlbumname() {
        return albumname;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public int getPlaycount() {
        return playcount;
    }

    public String getArtist() {
        return artist;
    }
}
