/*
 * Holds one live-programme reservation: who made it, which channel and section, when and what,
 * plus the channel's name and picture for display. Its setters let the client build a record
 * itself, not only read one the server sent.
 */
package smc.ng.data.pojo;

/**
 * A reservation of a live programme (reserveinfo/getListByUser.to; the reserve table's json_set).
 */
public class ReserveInfo {
    private int id;
    /**
     * userid and userthirdid have setters but no getters here; userthirdid is a string while the
     * other ids are ints.
     */
    private int userid;
    private String userthirdid;
    private int channelid;
    private int sectionid;
    /**
     * reservetime is kept as text, unlike the numeric createtime, so any time arithmetic needs it
     * parsed first.
     */
    private String reservetime;
    private String reservecontent;
    private String channelname;
    private String channelimg;
    private long createtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setUserthirdid(String userthirdid) {
        this.userthirdid = userthirdid;
    }

    public int getChannelid() {
        return channelid;
    }

    public void setChannelid(int channelid) {
        this.channelid = channelid;
    }

    public int getSectionid() {
        return sectionid;
    }

    public void setSectionid(int sectionid) {
        this.sectionid = sectionid;
    }

    public String getReservetime() {
        return reservetime;
    }

    public void setReservetime(String reservetime) {
        this.reservetime = reservetime;
    }

    public String getReservecontent() {
        return reservecontent;
    }

    public void setReservecontent(String reservecontent) {
        this.reservecontent = reservecontent;
    }

    public String getChannelname() {
        return channelname;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    public String getChannelimg() {
        return channelimg;
    }

    public void setChannelimg(String channelimg) {
        this.channelimg = channelimg;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }
}
