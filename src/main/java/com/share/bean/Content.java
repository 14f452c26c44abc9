/*
 * Serializable record that gathers codes and states, a main User and a list of users, several time
 * strings, coin counts, a Terrace, account details, counters and a type string. Every member is a
 * plain getter and setter with no checks or conversion. Two public fields outside the accessors,
 * iconKey and open, hold extra per-item data. open starts false.
 */
package com.share.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Content implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Unset String fields are null and unset int fields are 0. A reader cannot tell a real 0 from
     * a value that was never set.
     */
    private String mcode;
    private int mstate;
    private User mUser;
    /**
     * Not initialised, so getcUsers returns null until setcUsers is called. Callers iterating it
     * must check for null.
     */
    private ArrayList<User> cUsers;
    private String etime;
    private int hour;
    private String str_time;
    private int tcoin;
    private int scoin;
    /**
     * Public and also exposed through getmTerrace and setmTerrace. Both routes read and write the
     * same reference.
     */
    public Terrace mTerrace;
    /**
     * cnum, num and dnum are separate counters, and nothing here keeps them consistent with cUsers
     * or with each other.
     */
    private int cnum;

    private int id;
    private int stid;
    private int suid;
    private String account;
    private String pass;
    private int num;
    private int iopen;
    /**
     * Independent of mstate: each has its own accessors, and setting one leaves the other
     * unchanged.
     */
    private int state;
    private String reason;
    private String roomid;
    private int dnum;
    /**
     * Times are kept as given strings and are never parsed or checked here, so any format passes
     * through unchanged.
     */
    private String ctime;
    private String itime;
    /**
     * coin, tcoin and scoin are separate ints, and no sum or relation between them is kept.
     */
    private int coin;

    /**
     * Its accessors are named getqCount and setqCount, keeping the lower-case q after get and set.
     */
    private int qCount;

    private int spid;

    /**
     * Stored as given, and nothing here limits which values ltype may take.
     */
    private String ltype;

    public String getLtype() {
        return ltype;
    }

    public void setLtype(String ltype) {
        this.ltype = ltype;
    }

    public int getqCount() {
        return qCount;
    }

    public void setqCount(int qCount) {
        this.qCount = qCount;
    }

    public int getSpid() {
        return spid;
    }

    public void setSpid(int spid) {
        this.spid = spid;
    }

    public String getMcode() {
        return mcode;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public int getMstate() {
        return mstate;
    }

    public void setMstate(int mstate) {
        this.mstate = mstate;
    }

    public User getmUser() {
        return mUser;
    }

    public void setmUser(User mUser) {
        this.mUser = mUser;
    }

    public ArrayList<User> getcUsers() {
        return cUsers;
    }

    public void setcUsers(ArrayList<User> cUsers) {
        this.cUsers = cUsers;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public String getStr_time() {
        return str_time;
    }

    public void setStr_time(String str_time) {
        this.str_time = str_time;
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

    public Terrace getmTerrace() {
        return mTerrace;
    }

    public void setmTerrace(Terrace mTerrace) {
        this.mTerrace = mTerrace;
    }

    public int getCnum() {
        return cnum;
    }

    public void setCnum(int cnum) {
        this.cnum = cnum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStid() {
        return stid;
    }

    public void setStid(int stid) {
        this.stid = stid;
    }

    public int getSuid() {
        return suid;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getIopen() {
        return iopen;
    }

    public void setIopen(int iopen) {
        this.iopen = iopen;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public int getDnum() {
        return dnum;
    }

    public void setDnum(int dnum) {
        this.dnum = dnum;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getItime() {
        return itime;
    }

    public void setItime(String itime) {
        this.itime = itime;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    /*=============扩展=================*/
    //图片校验码
    public String iconKey;
    //是否有展开项
    public boolean open = false;
}
