package com.shop.bean;

import java.util.ArrayList;

/**
 * A product type, and the paging state of its tab. products stays null until loaded.
 */
public class VType {
	private int id;
	private String sname;

	public int getId() {
		return id;
	}

	public String getSname() {
		return sname;
	}

	/*=============扩展=================*/
	public ArrayList<Product> products = null;
	public String err;
	public boolean hasMore = true;
	public int page = 0;
}
