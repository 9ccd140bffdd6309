/*
 * Holds the release's version number, its filepath, a forceupdate int and a description, all
 * read-only.
 */
package smc.ng.data.pojo;

/**
 * The newest client release: section/getClient.to jsonObject.
 */
public class ClientInfo {
    private int version;
    private String filepath;
    private int forceupdate;
    private String description;

    public int getVersion() {
        return version;
    }

    public String getFilepath() {
        return filepath;
    }

    public int getForceupdate() {
        return forceupdate;
    }

    public String getDescription() {
        return description;
    }
}
