/*
 * Plain data for one inbox message: id and ctime only have getters, so they keep their parsed
 * values, while val and state can be changed in memory.
 */
package com.share.bean;

import java.io.Serializable;

/**
 * An inbox message; state 0 is unread.
 */
public class Msg implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String val;
    private String ctime;
    private int state;

    public int getId() {
        return id;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getCtime() {
        return ctime;
    }

    public int getState() {
        return state;
    }

    /**
     * Setting a nonzero state marks the message read only on this object; nothing here tells the
     * server.
     */
    public void setState(int state) {
        this.state = state;
    }

    /*=============扩展=================*/
    //编辑时是否选中
    public boolean checked = false;
}
