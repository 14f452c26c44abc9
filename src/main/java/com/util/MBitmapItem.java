/*
 * Carries one pending image request from a cache-manager worker to its handler: target view, cache
 * key, source URL and fallback resource.
 */
package com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.Serializable;

public class MBitmapItem implements Serializable{

	private static final long serialVersionUID = 1L;

	public ImageView mImg;
	public String mKey="";
	public int mErrorBitmapId=-1;
	public String mUrl;
	
	public MBitmapItem(ImageView img,String key,String url,int errorId){
		mImg=img;
		mKey=key;
		this.mErrorBitmapId=errorId;
		mUrl=url;
	}
	
	/**
	 * Shows the cached bitmap, or mErrorBitmapId when the key misses and an id other than -1 was
	 * given, each fading from 30% to full opacity over 200 ms.
	 */
	public void setImg(Context mContext,MBitmapCacheManager bitmapCacheManager){
		
		if(mImg!=null){
			
			Bitmap map=bitmapCacheManager.getBitmap(mKey);
			
			if(map!=null&&!map.isRecycled()){
				mImg.startAnimation(MAnimUtil.getInstant(mContext).getApaleAnim(0.3f, 1f, 200));
				mImg.setImageBitmap(map);
			}else {
				if(mErrorBitmapId!=-1){
					mImg.startAnimation(MAnimUtil.getInstant(mContext).getApaleAnim(0.3f, 1f, 200));
					mImg.setImageResource(mErrorBitmapId);
				}
			}
		}
	}
}
