/*
 * Holds a channel's id, name, logo and screenshot, the names of the programme now playing and the
 * next one with their start times, two replay ints and its two source lists. Only the screenshot
 * URL can be replaced after the object is filled.
 */
package smc.ng.data.pojo;

import java.util.List;
import java.util.Map;

/**
 * A live TV channel (type 4) as pms-service sends it; liveSources and rewindSources hold its
 * streams ({name, url} each) for the live and the catch-up play.
 */
public class BroadcastChannel {
    private int id;
    private String channelName;
    private String channelLogo;
    private String screenshotURL;
    private String programPlaying;
    /**
     * Start times stay as strings; nothing here parses them.
     */
    private String programPlayingStartTime;
    private String programNext;
    private String programNextStartTime;
    private int replayFlag;
    private int replayTime;
    /**
     * Each list may hold several streams; this class does not pick one.
     */
    private List<Map<String, String>> liveSources;
    private List<Map<String, String>> rewindSources;

    public int getId() {
        return id;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelLogo() {
        return channelLogo;
    }

    public String getScreenshotURL() {
        return screenshotURL;
    }

    /**
     * This is the only setter in the class; every other field keeps the value it was filled with.
     */
    public void setScreenshotURL(String screenshotURL) {
        this.screenshotURL = screenshotURL;
    }

    public String getProgramPlaying() {
        return programPlaying;
    }

    public String getProgramPlayingStartTime() {
        return programPlayingStartTime;
    }

    public String getProgramNext() {
        return programNext;
    }

    public String getProgramNextStartTime() {
        return programNextStartTime;
    }

    public int getReplayFlag() {
        return replayFlag;
    }

    public int getReplayTime() {
        return replayTime;
    }

    public List<Map<String, String>> getLiveSources() {
        return liveSources;
    }

    public List<Map<String, String>> getRewindSources() {
        return rewindSources;
    }
}
