/*
 * Pairs mediausagedesc with visitpath, both read-only strings.
 */
package smc.ng.data.pojo;

/**
 * One play URL of a self-media detail with its clarity name.
 */
public class MediaSelfVideoMedia {
    private String mediausagedesc;
    private String visitpath;

    public String getMediausagedesc() {
        return mediausagedesc;
    }

    public String getVisitpath() {
        return visitpath;
    }
}
