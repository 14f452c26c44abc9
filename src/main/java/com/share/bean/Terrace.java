package com.share.bean;

import com.share.R;
import com.share.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A platform, and also the paging state of its home tab. Gson fills it through the no-arg
 * constructor, so the tab defaults below apply to every parsed copy.
 */
public class Terrace implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String icon;//图标地址
    private int mnum;//最大参与人数, 小于0为不可删除
    private int recommend;//1 默认显示
    private int imsg;//1 需要短信登陆验证码

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getMnum() {
        return mnum;
    }

    public int getRecommend() {
        return recommend;
    }

    public int getImsg() {
        return imsg;
    }

    /*=============扩展=================*/
    //选择平台时是否选中
    public boolean isChecked;
    //当前页已加载的共享
    public transient ArrayList<Content> mContents;
    public boolean hasMore;
    public int pnum;
    public int page;
    //排序码
    public int mSort;
    //选中的排序项
    public int sindex;
    //选中排序项的箭头
    public int imgRes;

    public Terrace() {
        mContents = new ArrayList<>();
        hasMore = true;
        pnum = 10;
        page = 0;
        sindex = 0;
        imgRes = R.drawable.up_sel;
        mSort = Util.getSortByIndex("0true");
        isChecked = false;
    }
}
