package com.shop.util;

import android.content.Context;

import com.util.MDeviceUtil;
import com.util.MObjectNetWorkUtil;

import java.util.HashMap;

/**
 * One shared instance for the whole process.
 */
public class SNet {

	private static SNet util;
	private Context mContext;

	private SNet() {
	}

	public static SNet getI(Context context) {
		if (util == null) {
			util = new SNet();
		}
		// Every call replaces the stored Context with the caller's application context, which the
		// device id is read through; the process-wide instance keeps no closed screen alive.
		util.mContext = context.getApplicationContext();
		return util;
	}
	
	/**
	 * 获取正在收集数据
	 * @param clz 打包类
	 * @param page 页码
	 * @param pnum 每页的条数
	 * @param listener 数据加载监听
	 */
	public void getIngVow(Object clz,int page,int pnum,MObjectNetWorkUtil.OnDataLoadEndListener listener){
		HashMap<String, String> params = new HashMap<>();
		// All three requests send type "1" and the device id.
		params.put("type", "1");
		params.put("dvid", MDeviceUtil.getDeviceId(mContext));
		// Numbers go as decimal strings; VowFragment starts page at 0 and uses 10 per page.
		params.put("pnum", pnum+"");
		params.put("page", page+"");
		String path = "http://www.vowshop.example/share_vow/vow";
		// The listener gets the result parsed into clz; callers treat a null result as a failed
		// load.
		MObjectNetWorkUtil.getCInstant().submitObjectPostData(path, params, clz, listener);
	}
	
	/**
	 * 获取许愿类型
	 * @param clz 打包类
	 * @param listener 数据加载监听
	 */
	public void getType(Object clz,MObjectNetWorkUtil.OnDataLoadEndListener listener){
		HashMap<String, String> params = new HashMap<>();
		params.put("type", "1");
		params.put("dvid", MDeviceUtil.getDeviceId(mContext));
		String path = "http://www.vowshop.example/share_vow/type";
		MObjectNetWorkUtil.getCInstant().submitObjectPostData(path, params, clz, listener);
	}
	
	/**
	 * 根据vow类型ID获取相应的许愿商品
	 * @param clz 打包类型
	 * @param tid vow类型ID
	 * @param page 页码
	 * @param pnum 每页的条数
	 * @param listener 数据加载监听
	 */
	public void getProduct(Object clz,int tid,int page,int pnum,MObjectNetWorkUtil.OnDataLoadEndListener listener){
		HashMap<String, String> params = new HashMap<>();
		params.put("type", "1");
		params.put("tid", ""+tid);
		params.put("pnum", pnum+"");
		params.put("page", page+"");
		params.put("dvid", MDeviceUtil.getDeviceId(mContext));
		String path = "http://www.vowshop.example/share_vow/product";
		MObjectNetWorkUtil.getCInstant().submitObjectPostData(path, params, clz, listener);
		
	}
}
