/*
 * Container for one sync response, holding three separate feed lists. ImSyncManager merges them
 * into a single list sorted by dateline before applying them.
 */
package com.selnorio.sell.ui.im.model;

import cn.rick.core.bean.BaseBean;

import java.util.List;

public class SyncModel extends BaseBean {
    /**
     * ImSyncManager reads all three lists and needs each to be non-null, because a null list ends
     * that sync run in its catch block.
     */
    private List<FriendSync> friend_feed;

    private List<GroupSync> mtag_feed;

    private List<GroupUserSync> mtagspace_feed;

    public List<FriendSync> getFriend_feed() {
        return friend_feed;
    }

    public void setFriend_feed(List<FriendSync> friend_feed) {
        this.friend_feed = friend_feed;
    }

    public List<GroupSync> getMtag_feed() {
        return mtag_feed;
    }

    public void setMtag_feed(List<GroupSync> mtag_feed) {
        this.mtag_feed = mtag_feed;
    }

    public List<GroupUserSync> getMtagspace_feed() {
        return mtagspace_feed;
    }

    public void setMtagspace_feed(List<GroupUserSync> mtagspace_feed) {
        this.mtagspace_feed = mtagspace_feed;
    }
}
