/*
 * Serializable data holder for one wish entry as the wish list receives it, plain getters and
 * setters over its fields plus a nested Product.
 */
package com.shop.bean;

import java.io.Serializable;

public class SVow implements Serializable {
	/**
	 * Fixed so that serialized instances keep matching this class across builds as long as its
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String suname;// 用户名
	private String etime;// 结束时间
	private int statu;// 状态
	private int id;// id
	private String commend;// 推荐语
	private String cimg;// 中奖用户图像
	private String cmtime;// 中奖用户当前时间
	/**
	 * The wish list reads this product's iconKey and icon with no null check, so every entry that
	 * is shown must carry one.
	 */
	private Product product;
	/**
	 * Kept as a float, with no range enforced here.
	 */
	private float sprogress;// 收集进度
	private int svl_id;// 收集记录ID

	public int getSvl_id() {
		return svl_id;
	}

	public void setSvl_id(int svl_id) {
		this.svl_id = svl_id;
	}

	public float getSprogress() {
		return sprogress;
	}

	public void setSprogress(float sprogress) {
		this.sprogress = sprogress;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSuname() {
		return suname;
	}

	public void setSuname(String suname) {
		this.suname = suname;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public int getStatu() {
		return statu;
	}

	public void setStatu(int statu) {
		this.statu = statu;
	}

	public String getCommend() {
		return commend;
	}

	public void setCommend(String commend) {
		this.commend = commend;
	}

	public String getCimg() {
		return cimg;
	}

	public void setCimg(String cimg) {
		this.cimg = cimg;
	}

	public String getCmtime() {
		return cmtime;
	}

	public void setCmtime(String cmtime) {
		this.cmtime = cmtime;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

}
