/** Stand-in for the cn.rick IM client's GroupinfoDto (the original is not available): one IM group as synced from the server and kept in IMDBService. */
package cn.rick.im.client.dto;

import cn.rick.core.bean.BaseBean;

public class GroupinfoDto extends BaseBean {

    private static final long serialVersionUID = 1L;

    // Field names follow the server's group JSON (filled by ReflectUtil).
    private long groupid;
    private String groupname;
    private String face;
    private String groupdesc;
    private int type;

    public GroupinfoDto() {
    }

    public long getGroupid() {
        return groupid;
    }

    public void setGroupid(long groupid) {
        this.groupid = groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getGroupdesc() {
        return groupdesc;
    }

    public void setGroupdesc(String groupdesc) {
        this.groupdesc = groupdesc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** URL-decodes the text fields (the sync feed sends them URL-encoded). */
    public void convertURIEncoding() {
        groupname = UserDto.decode(groupname);
        face = UserDto.decode(face);
        groupdesc = UserDto.decode(groupdesc);
    }

    @Override
    public String toString() {
        return "GroupinfoDto[" + groupid + "," + groupname + ",type=" + type + "]";
    }
}
