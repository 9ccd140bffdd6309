/*
 * Holds the result of parsing a shared page as read-only values. ok reports whether parsing
 * worked; the other fields hold the video's source, name, text, cover and owner page.
 */
package smc.ng.data.pojo;

/**
 * What the share-link parser (actualSnatch/getShareVideo) finds behind a shared page.
 */
public class ShareVideoInfo {
    private boolean ok;
    private String sourceUrl;
    private String name;
    private String content;
    private String cover;
    private String ownerUrl;

    public boolean isOk() {
        return ok;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public String getOwnerUrl() {
        return ownerUrl;
    }
}
