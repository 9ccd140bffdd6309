/*
 * Holds a single read-only visitpath string.
 */
package smc.ng.data.pojo;

/**
 * One picture of a self-media detail.
 */
public class MediaSelfVideoPicture {
    private String visitpath;

    public String getVisitpath() {
        return visitpath;
    }
}
