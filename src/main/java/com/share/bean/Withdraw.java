/*
 * Read-only record of one withdrawal: every field has only a getter, so all values come from
 * parsing.
 */
package com.share.bean;

import java.io.Serializable;

/**
 * A withdrawal record; state 1 is paid out, 0 is processing.
 */
public class Withdraw implements Serializable {
    private static final long serialVersionUID = 1L;

    private int state;
    /**
     * price is kept as text and never parsed here.
     */
    private String price;
    private String vcode;//提现码
    private String info;
    private String ctime;
    private int ecoin;//提现后的V豆

    public int getState() {
        return state;
    }

    public String getPrice() {
        return price;
    }

    public String getVcode() {
        return vcode;
    }

    public String getInfo() {
        return info;
    }

    public String getCtime() {
        return ctime;
    }

    public int getEcoin() {
        return ecoin;
    }
}
