/*
 * Serializable user record holding identity, login and token fields, counters, three coin
 * balances, withdrawal fields, and download fields with preset defaults. Members are plain
 * accessors, except that the two counters read through getCcount and getFcount are clamped so they
 * never come out negative. Fields given initial values (tState, qq, durl, dmd5, isSelf) read those
 * values until a setter overwrites them.
 */
package com.share.bean;

import java.io.Serializable;

public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String s;

    /*提示标志*/
    private int tState = -1000;
    private int ineed;
    private String qq = "100000001";//当前qq
    /**
     * durl and dmd5 start as empty strings, so their getters return non-null until a setter passes
     * null.
     */
    private String durl = "";//下载链接
    private String dmd5 = "";//md5

    private int ccount;
    private int fcount;
    private int id;
    private String phone;
    private String pass;
    private String icon;//头像地址
    private String ctime;
    /**
     * Public and with no accessors, so it is read and written directly.
     */
    public String iconKey;
    private int qcount;
    private int gxcount;

    /*
      提现相关信息
     */
    private String bphone;
    private String mtime;
    private String mstime;
    private int mstate;
    private String mcode;
    private String matime;

    /**
     * tcoin, scoin and ecoin are separate balances, and nothing here keeps any sum or relation
     * between them.
     */
    private int tcoin;
    private int scoin;
    private int ecoin;

    private String token;
    private boolean isSelf = false;

    public String getDmd5() {
        return dmd5;
    }

    public void setDmd5(String dmd5) {
        this.dmd5 = dmd5;
    }

    public String getDurl() {
        return durl;
    }

    public void setDurl(String durl) {
        this.durl = durl;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public int getQcount() {
        return qcount;
    }

    public void setQcount(int qcount) {
        this.qcount = qcount;
    }

    public String getMcode() {
        return mcode;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public String getMatime() {
        return matime;
    }

    public void setMatime(String matime) {
        this.matime = matime;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public String getMstime() {
        return mstime;
    }

    public void setMstime(String mstime) {
        this.mstime = mstime;
    }

    public int getMstate() {
        return mstate;
    }

    public void setMstate(int mstate) {
        this.mstate = mstate;
    }

    public String getBphone() {
        return bphone;
    }

    public void setBphone(String bphone) {
        this.bphone = bphone;
    }

    /**
     * tState starts at -1000 rather than the int default 0, so a stored 0 can be told apart from
     * the initial value.
     */
    public int gettState() {
        return tState;
    }

    public void settState(int tState) {
        this.tState = tState;
    }

    public int getIneed() {
        return ineed;
    }

    public void setIneed(int ineed) {
        this.ineed = ineed;
    }

    public int getGxcount() {
        return gxcount;
    }

    public void setGxcount(int gxcount) {
        this.gxcount = gxcount;
    }

    public boolean isSelf() {
        return isSelf;
    }

    /**
     * isSelf defaults to false, and the setter's name drops the "is" prefix.
     */
    public void setSelf(boolean self) {
        isSelf = self;
    }

    public int getCcount() {
        // The getter clamps but the setter stores the raw value. For example, after setCcount(-3)
        // the field holds -3 and getCcount returns 0, while 5 returns 5.
        return ccount <= 0 ? 0 : ccount;
    }

    public void setCcount(int ccount) {
        this.ccount = ccount;
    }

    public int getFcount() {
        // Same clamp as getCcount: a stored value of zero or below reads as 0.
        return fcount <= 0 ? 0 : fcount;
    }

    public void setFcount(int fcount) {
        this.fcount = fcount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public int getTcoin() {
        return tcoin;
    }

    public void setTcoin(int tcoin) {
        this.tcoin = tcoin;
    }

    public int getScoin() {
        return scoin;
    }

    public void setScoin(int scoin) {
        this.scoin = scoin;
    }

    public int getEcoin() {
        return ecoin;
    }

    public void setEcoin(int ecoin) {
        this.ecoin = ecoin;
    }
}
