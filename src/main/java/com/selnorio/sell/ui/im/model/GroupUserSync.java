/*
 * One mtagspace_feed change, made of an action, a GroupUserDto in sinfo, and a dateline.
 */
package com.selnorio.sell.ui.im.model;

import cn.rick.im.client.dto.GroupUserDto;

/**
 * ImSyncManager sorts these entries with the other feeds and records their dateline as the last
 * sync time, but it stores nothing from sinfo.
 */
public class GroupUserSync extends BaseSyncBean {
    private String action;

    private GroupUserDto sinfo;

    private long dateline;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public long getDateline() {
        return dateline;
    }

    @Override
    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public GroupUserDto getSinfo() {
        return sinfo;
    }

    public void setSinfo(GroupUserDto sinfo) {
        this.sinfo = sinfo;
    }
}
