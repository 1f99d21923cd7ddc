/** Stand-in for the cn.rick IM client's MessageDto (the original is not available): one chat message, a row of IMDBService. */
package cn.rick.im.client.dto;

import java.io.Serializable;

public class MessageDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Message kinds (the body format depends on it). */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VOICE = 2;
    public static final int TYPE_VCARD = 3;
    public static final int TYPE_WAP = 4;
    public static final int TYPE_H5 = 5;

    /** Send states: sent, sending, failed. */
    public static final int STATUS_SENT = 1;
    public static final int STATUS_SENDING = 11;
    public static final int STATUS_FAILED = 12;

    private int id;
    private long starttime;
    private String fromuser;
    private String touser;
    private String subject;
    private String message;
    private int status;
    private int type;
    private String groupid;

    public MessageDto() {
    }

    /**
     * @param starttime epoch milliseconds
     * @param touser peer openid, or the group id for a group message
     * @param subject "1" marks a system notice
     * @param groupid the group id for a group message, else null
     */
    public MessageDto(long starttime, String fromuser, String touser, String subject,
            String message, int status, int type, String groupid) {
        this.starttime = starttime;
        this.fromuser = fromuser;
        this.touser = touser;
        this.subject = subject;
        this.message = message;
        this.status = status;
        this.type = type;
        this.groupid = groupid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public String getFromuser() {
        return fromuser;
    }

    public void setFromuser(String fromuser) {
        this.fromuser = fromuser;
    }

    public String getTouser() {
        return touser;
    }

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public boolean isGroupMessage() {
        return groupid != null && groupid.length() > 0;
    }

    @Override
    public String toString() {
        return "MessageDto[" + id + "," + fromuser + "->" + touser + ",type=" + type + ",status="
                + status + "]";
    }
}
