/*
 * One friend_feed change in the IM sync, made of an action string, the affected user in finfo, and
 * a dateline that orders it against every other feed entry.
 */
package com.selnorio.sell.ui.im.model;

import cn.rick.im.client.dto.UserDto;

public class FriendSync extends BaseSyncBean {
    /**
     * ImSyncManager acts only on "add", "delete" and "update"; any other value changes no stored
     * user.
     */
    private String action;

    private UserDto finfo;

    private long dateline;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public UserDto getFinfo() {
        return finfo;
    }

    public void setFinfo(UserDto finfo) {
        this.finfo = finfo;
    }

    @Override
    public long getDateline() {
        return dateline;
    }

    @Override
    public void setDateline(long dateline) {
        this.dateline = dateline;
    }
}
