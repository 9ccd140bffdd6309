/*
 * Holds one play record: which section and content it belongs to, how it is shown, and how far it
 * was watched. One constructor keys a record by section, content and type; another builds one from
 * just a type and a name. The setters then fill in display and progress data. complete has no
 * setter, so in this class it stays false unless the field is filled directly.
 */
package smc.ng.data.pojo;

/**
 * A play record (playRecord/getByUserId.to; the play_record table's json_set); updateTime is
 * when it was last watched, 0 when never saved.
 */
public class PlayRecordInfo {
    private int id;
    private int sectionId;
    private int contentId;
    private int contentType;
    private String name;
    private String poster;
    private String publisher;
    private int seriesIndex;
    private String seriesName;
    private long updateTime;
    /**
     * Compared against videoDuration in isComplete, so both must be in the same unit.
     */
    private long watchDuration;
    private long videoDuration;
    private boolean complete;

    public PlayRecordInfo() {
    }

    public PlayRecordInfo(int sectionId, int contentId, int contentType) {
        this.sectionId = sectionId;
        this.contentId = contentId;
        this.contentType = contentType;
    }

    public PlayRecordInfo(int contentType, String name) {
        this.contentType = contentType;
        this.name = name;
    }

    /** Watched to the end: as the server says, or the whole duration watched. */
    public boolean isComplete() {
        // The duration test needs videoDuration above 0, because with both durations at 0 the
        // check 0 >= 0 would mark an unknown video complete. Example: 600 watched of 600 gives
        // true; 599 of 600 gives false unless the server flag is set.
        return complete || (videoDuration > 0 && watchDuration >= videoDuration);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getContentId() {
        return contentId;
    }

    public int getContentType() {
        return contentType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getWatchDuration() {
        return watchDuration;
    }

    public void setWatchDuration(long watchDuration) {
        this.watchDuration = watchDuration;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }
}
