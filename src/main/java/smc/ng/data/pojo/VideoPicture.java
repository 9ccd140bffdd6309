/*
 * Pairs a usage label with a picture address, both read-only, so a caller picks a picture by
 * comparing its label.
 */
package smc.ng.data.pojo;

/**
 * One picture of a VOD detail with its usage ("主海报" = main poster).
 */
public class VideoPicture {
    private String dpusagedesc;
    private String visitpath;

    public String getDpusagedesc() {
        return dpusagedesc;
    }

    public String getVisitpath() {
        return visitpath;
    }
}
