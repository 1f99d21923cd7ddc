/** Stand-in for the cn.rick IM client's UserDto (the original is not available): one IM contact (friend, stranger or system account) as synced from the server and kept in IMDBService. */
package cn.rick.im.client.dto;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import cn.rick.core.bean.BaseBean;

public class UserDto extends BaseBean {

    private static final long serialVersionUID = 1L;

    /** Account types: system rows (1 highlighted account, 2 system messages), friends, strangers. */
    public static final int TYPE_SYS_SPECIAL = 1;
    public static final int TYPE_SYS_MESSAGE = 2;
    public static final int TYPE_FRIEND = 11;
    public static final int TYPE_STRANGER = 12;

    // Field names follow the server's user JSON (filled by ReflectUtil).
    private long openid;
    private String username;
    private String face;
    private String desc;
    private String position;
    private String py;
    private int type;
    private String remarkname;

    public UserDto() {
    }

    public long getOpenid() {
        return openid;
    }

    public void setOpenid(long openid) {
        this.openid = openid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRemarkname() {
        return remarkname;
    }

    public void setRemarkname(String remarkname) {
        this.remarkname = remarkname;
    }

    /** The remark name when one is set, else the nickname, else the openid. */
    public String getShowName() {
        if (remarkname != null && remarkname.trim().length() > 0) {
            return remarkname;
        }
        if (username != null && username.length() > 0) {
            return username;
        }
        return String.valueOf(openid);
    }

    /** URL-decodes the text fields (the sync feed sends them URL-encoded). */
    public void convertURIEncoding() {
        username = decode(username);
        face = decode(face);
        desc = decode(desc);
        position = decode(position);
        py = decode(py);
        remarkname = decode(remarkname);
    }

    static String decode(String value) {
        if (value == null || (value.indexOf('%') < 0 && value.indexOf('+') < 0)) {
            return value;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        } catch (IllegalArgumentException e) {
            // not URL-encoded after all (a lone '%')
            return value;
        }
    }

    /** Two users are the same contact when their openids are equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserDto)) {
            return false;
        }
        return openid == ((UserDto) o).openid;
    }

    @Override
    public int hashCode() {
        return (int) (openid ^ (openid >>> 32));
    }

    @Override
    public String toString() {
        return "UserDto[" + openid + "," + username + ",type=" + type + "]";
    }
}
