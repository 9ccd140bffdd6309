/*
 * Carries one subscriber notice as read-only values: the class has only getters, so nothing here
 * changes a notice once its fields are filled.
 */
package smc.ng.data.pojo;

/**
 * A new-subscriber notice (original/getUserFollow.to); id is 0 for a user without a self-media account.
 */
public class MessageSubscribeInfo {
    /**
     * Zero is a real value here, not a failed load, so an id of 0 still describes a valid notice.
     */
    private int id;
    private int thirdId;
    private String userName;
    private String headImg;
    private long createTime;

    public int getId() {
        return id;
    }

    public int getThirdId() {
        return thirdId;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public long getCreateTime() {
        return createTime;
    }
}
