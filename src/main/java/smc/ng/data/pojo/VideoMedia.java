/*
 * Pairs a clarity label with the address to play at that clarity; both values are read-only.
 */
package smc.ng.data.pojo;

/**
 * One play URL of a VOD detail with its clarity name.
 */
public class VideoMedia {
    private String mediausagedesc;
    private String visitpath;

    public String getMediausagedesc() {
        return mediausagedesc;
    }

    public String getVisitpath() {
        return visitpath;
    }
}
