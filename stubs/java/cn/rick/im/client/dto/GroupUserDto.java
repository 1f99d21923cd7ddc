/** Stand-in for the cn.rick IM client's GroupUserDto (the original is not available): one group-membership entry of the sync feed (not applied by the app). */
package cn.rick.im.client.dto;

import cn.rick.core.bean.BaseBean;

public class GroupUserDto extends BaseBean {

    private static final long serialVersionUID = 1L;

    // Filled by ReflectUtil from the sync feed's "sinfo" objects.
    private long groupid;
    private long openid;
    private String nickname;
    private int type;

    public GroupUserDto() {
    }
}
