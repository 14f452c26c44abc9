package com.shop.bean;

import java.io.Serializable;

/**
 * A product that can be wished for; imgs holds ';'-separated image URLs.
 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sname;// 名称
	private int num;// 剩余数量
	private String icon;// 图标地址
	private String imgs;// 图片地址, ;分隔

	public String getSname() {
		return sname;
	}

	public int getNum() {
		return num;
	}

	public String getIcon() {
		return icon;
	}

	public String getImgs() {
		return imgs;
	}

	/*=============扩展=================*/
	// 图片校验码
	public String iconKey;
}
