/*
 * Plain data holder for a group application. It carries the group's id, name, leader, face and
 * description, plus agreeopenid, py, an integer type and a note. Every value is read and written
 * through getters and setters with no checks, so the class itself decides nothing about which
 * values are valid.
 */
package com.selnorio.sell.ui.im.model;

import cn.rick.core.bean.BaseBean;

public class IMGroupApplyInfo extends BaseBean {
    private String groupid;

    private String groupleader;

    private String agreeopenid;

    private String groupname;

    private String face;

    private String py;

    /**
     * Defaults to 0 when it is never set, unlike the String fields, which default to null.
     */
    private int type;

    private String groupdesc;

    private String note;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroupleader() {
        return groupleader;
    }

    public void setGroupleader(String groupleader) {
        this.groupleader = groupleader;
    }

    public String getAgreeopenid() {
        return agreeopenid;
    }

    public void setAgreeopenid(String agreeopenid) {
        this.agreeopenid = agreeopenid;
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

    public String getGroupdesc() {
        return groupdesc;
    }

    public void setGroupdesc(String groupdesc) {
        this.groupdesc = groupdesc;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
