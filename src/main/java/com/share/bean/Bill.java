package com.share.bean;

/**
 * A top-up record. State and price are display texts.
 */
public class Bill {
    private String ctime;
    private String state;
    private String price;

    public String getCtime() {
        return ctime;
    }

    public String getState() {
        return state;
    }

    public String getPrice() {
        return price;
    }
}
