/*
 * Keeps four unread counts (comment, reply, follow and system), each with its latest text and a
 * long update time, and every one can be read and written. getCount adds the four counts into one
 * total; the texts and times play no part in it, so clearing a category means setting its count to
 * 0.
 */
package smc.ng.data.pojo;

/**
 * Unread message counters: the server's comment, reply and follow counts with their latest
 * text and time, and the system count that pushes add locally.
 */
public class MessageCountInfo {
    private int commencount;
    private int replaycount;
    private int followcount;
    /**
     * The update times are plain longs; nothing here compares or orders them.
     */
    private long commentupdatetime;
    private long replayupdatetime;
    private long followupdatetime;
    private String commentstr;
    private String replaystr;
    private String followstr;
    /**
     * The system fields hold 0, null and 0 until their setters run.
     */
    private int systemCount;
    private String systemStr;
    private long systemUpdateTime;

    /** All unread items: system, comment, reply and follow. */
    public int getCount() {
        // Example: system 2, comment 3, reply 0 and follow 1 give 6. The sum is an int, so it
        // wraps if the counts together pass Integer.MAX_VALUE.
        return systemCount + commencount + replaycount + followcount;
    }

    public int getCommencount() {
        return commencount;
    }

    public void setCommencount(int commencount) {
        this.commencount = commencount;
    }

    public int getReplaycount() {
        return replaycount;
    }

    public void setReplaycount(int replaycount) {
        this.replaycount = replaycount;
    }

    public int getFollowcount() {
        return followcount;
    }

    public void setFollowcount(int followcount) {
        this.followcount = followcount;
    }

    public long getCommentupdatetime() {
        return commentupdatetime;
    }

    public void setCommentupdatetime(long commentupdatetime) {
        this.commentupdatetime = commentupdatetime;
    }

    public long getReplayupdatetime() {
        return replayupdatetime;
    }

    public void setReplayupdatetime(long replayupdatetime) {
        this.replayupdatetime = replayupdatetime;
    }

    public long getFollowupdatetime() {
        return followupdatetime;
    }

    public void setFollowupdatetime(long followupdatetime) {
        this.followupdatetime = followupdatetime;
    }

    public String getCommentstr() {
        return commentstr;
    }

    public void setCommentstr(String commentstr) {
        this.commentstr = commentstr;
    }

    public String getReplaystr() {
        return replaystr;
    }

    public void setReplaystr(String replaystr) {
        this.replaystr = replaystr;
    }

    public String getFollowstr() {
        return followstr;
    }

    public void setFollowstr(String followstr) {
        this.followstr = followstr;
    }

    public int getSystemCount() {
        return systemCount;
    }

    /**
     * Setting this changes getCount at once, since the total is computed on each call rather than
     * stored.
     */
    public void setSystemCount(int systemCount) {
        this.systemCount = systemCount;
    }

    public String getSystemStr() {
        return systemStr;
    }

    public void setSystemStr(String systemStr) {
        this.systemStr = systemStr;
    }

    public long getSystemUpdateTime() {
        return systemUpdateTime;
    }

    public void setSystemUpdateTime(long systemUpdateTime) {
        this.systemUpdateTime = systemUpdateTime;
    }
}
