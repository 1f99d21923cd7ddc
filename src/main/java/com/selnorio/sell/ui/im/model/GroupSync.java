/*
 * One mtag_feed change in the IM sync, made of an action, the group data in taginfo, and a
 * dateline that orders it among all feeds.
 */
package com.selnorio.sell.ui.im.model;

import cn.rick.im.client.dto.GroupinfoDto;

public class GroupSync extends BaseSyncBean {
    private String action;

    /**
     * ImSyncManager calls convertURIEncoding on this before using it, so a null value here ends
     * that sync run in its catch block.
     */
    private GroupinfoDto taginfo;

    private long dateline;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public GroupinfoDto getTaginfo() {
        return taginfo;
    }

    public void setTaginfo(GroupinfoDto taginfo) {
        this.taginfo = taginfo;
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
