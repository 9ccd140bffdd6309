/*
 * Holds a programme's start time, name and channel id, plus a time string that, unlike the other
 * fields, can be set afterwards.
 */
package smc.ng.data.pojo;

import java.util.Date;

/**
 * One programme of a channel's schedule (pms-service broadcast_program_list).
 */
public class BroadcastProgram {
    private Date startTime;
    private String programName;
    private int channelId;
    /**
     * This is separate from startTime; nothing here derives one from the other.
     */
    private String time;

    public Date getStartTime() {
        return startTime;
    }

    public String getProgramName() {
        return programName;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
