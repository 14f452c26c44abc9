/*
 * Serializable holder for coin amounts, an info text, a creation time and nested Content and Msg
 * objects. It has plain getters and setters only, and the nested objects use m-prefixed accessor
 * names.
 */
package com.share.bean;

import java.io.Serializable;

public class Coin implements Serializable {
    /**
     * A fixed id keeps earlier serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private Content mContent;
    private String info;

    private Msg mMsg;

    /**
     * Plain ints with no range check; an unset value reads 0.
     */
    private int scoin;
    private int coin;
    private String ctime;

    public Content getmContent() {
        return mContent;
    }

    public void setmContent(Content mContent) {
        this.mContent = mContent;
    }

    public Msg getmMsg() {
        return mMsg;
    }

    public void setmMsg(Msg mMsg) {
        this.mMsg = mMsg;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getScoin() {
        return scoin;
    }

    public void setScoin(int scoin) {
        this.scoin = scoin;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }
}
