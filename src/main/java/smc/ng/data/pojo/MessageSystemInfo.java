/*
 * Holds one system notice as three read-only strings; sendtime stays as text and is never parsed
 * into a number here.
 */
package smc.ng.data.pojo;

/**
 * A system notice (messageinfo/getList.to).
 */
public class MessageSystemInfo {
    private String title;
    private String content;
    private String sendtime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSendtime() {
        return sendtime;
    }
}
