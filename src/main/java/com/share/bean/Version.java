/*
 * Serializable description of one app version: a force-update flag, a download path, an id, a
 * description, a numeric code, a name and an md5 string. It has plain accessors only, with no
 * checks or interpretation of the values.
 */
package com.share.bean;

import java.io.Serializable;

public class Version implements Serializable {
    private static final long serialVersionUID = 1L;

    //是否强制更新
    private int s_force;
    //下载路径
    private String s_durl;
    //主键id
    private int id;
    //版本描述
    private String s_info;
    //版本编号
    private int s_vcode;
    //版本名称
    private String s_vname;
    //md5
    private String s_md5;

    /**
     * Kept as a raw int, so any meaning of its values is decided by the caller.
     */
    public int getS_force() {
        return s_force;
    }

    public void setS_force(int s_force) {
        this.s_force = s_force;
    }

    public String getS_durl() {
        return s_durl;
    }

    public void setS_durl(String s_durl) {
        this.s_durl = s_durl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getS_info() {
        return s_info;
    }

    public void setS_info(String s_info) {
        this.s_info = s_info;
    }

    /**
     * The version code is an int and can be compared numerically, while s_vname is free text.
     */
    public int getS_vcode() {
        return s_vcode;
    }

    public void setS_vcode(int s_vcode) {
        this.s_vcode = s_vcode;
    }

    public String getS_vname() {
        return s_vname;
    }

    public void setS_vname(String s_vname) {
        this.s_vname = s_vname;
    }

    /**
     * Stored as given, and nothing here compares it with a downloaded file.
     */
    public String getS_md5() {
        return s_md5;
    }

    public void setS_md5(String s_md5) {
        this.s_md5 = s_md5;
    }
}
