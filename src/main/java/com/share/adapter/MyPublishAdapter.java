/*
 * Renders the Content records the user has published, each with plain-text details, a status
 * badge, an optional reason or request-count line, a more icon, a delete icon, and an expandable
 * panel holding request-list and password-update actions. getView reuses the holder Item from the
 * row tag, tags every clickable view with that holder and attaches the one listener from
 * setOnClickListener, so the click handler finds the record through the tag. Each Content's open
 * flag decides whether its panel is drawn expanded. The holder of the last expanded row drawn is
 * kept in mItem, where getExpandItem and setExpandItem read and replace it.
 */
package com.share.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.R;
import com.share.bean.Content;
import com.share.util.Contacts;
import com.share.util.Util;
import com.andexert.expandablelayout.library.ExpandableLayoutItem;
import com.util.MBitmapCacheManager;

import java.util.ArrayList;

public class MyPublishAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<Content> mContents;
	
	private View.OnClickListener mListener;
	/**
	 * Holds the row whose panel was most recently drawn open; getView sets it only when open is
	 * true and never resets it, and setExpandItem can overwrite it.
	 */
	private Item mItem;
	public MyPublishAdapter(Context context, ArrayList<Content> contens)
	{
		mContents = contens;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return mContents.size();
	}

	@Override
	public Object getItem(int position) {
		return mContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_my_publish_adapter_item, null);
			Item t = new Item();
			t.img = (ImageView) convertView.findViewById(R.id.lmpai_img_icon);
			t.tv_content = (TextView) convertView.findViewById(R.id.lmpai_tv_content);
			t.tv_end = (TextView) convertView.findViewById(R.id.lmpai_tv_end);
			t.tv_reason = (TextView)convertView.findViewById(R.id.lmpai_tv_reason);
			t.v_line = convertView.findViewById(R.id.lmpi_v_line);
			t.img_more = (ImageView)convertView.findViewById(R.id.lmpai_img_more);
			t.expandView = (ExpandableLayoutItem)convertView.findViewById(R.id.lmpai_lay_work);
			t.tv_req = (TextView)convertView.findViewById(R.id.lmpai_tv_req_list);
			t.tv_update = (TextView)convertView.findViewById(R.id.lmpai_tv_pass_update);
			t.img_del = (ImageView)convertView.findViewById(R.id.lmpai_img_del);
			convertView.setTag(t);
		}
		Item item = (Item) convertView.getTag();
		Content mContent = mContents.get(position);
		item.mContent = mContent;
		// The text uses newline separators, unlike the HTML used in the participation list, so a
		// plain setText is enough.
		String msg = "共享平台 : " + mContent.getmTerrace().getName() + "\n共享帐号 : " + mContent.getAccount() 
				+ "\n共享密码 : " + mContent.getPass() + "\n截至时间 : " + mContent.getEtime();
		item.tv_content.setText(msg);
		String state = "";
		String reason = "";
		int bgid = R.drawable.lay_content_adapter_item_cant;
		
		
		item.tv_req.setTag(item);
		item.tv_req.setOnClickListener(mListener);			
		item.tv_update.setTag(item);
		item.tv_update.setOnClickListener(mListener);
		item.img_del.setOnClickListener(mListener);
		item.img_del.setTag(item);
		// The reason line is a request-list link only for the states below that set it again.
		item.tv_reason.setOnClickListener(null);
		// Background resource 0 removes any selector a recycled row kept from a state-1 or state-0
		// record.
		item.tv_reason.setBackgroundResource(0);
		boolean moreshow = false;
		// States 1 and 0 share the request-count logic, but only state 1 shows the more icon and
		// hides the delete icon.
		if(mContent.getState() == 1)
		{
			
			state = "上架中";
			bgid = R.drawable.lay_content_adapter_item_can;
			moreshow = true;
			item.img_del.setVisibility(View.GONE);
			// With a count of 3 the reason becomes a line saying 3 users sent requests and turns
			// clickable; a count of 0 or less leaves reason empty.
			if(mContent.getqCount() <= 0)
			{
				item.tv_reason.setVisibility(View.GONE);
			}
			else
			{
				reason = "有" + mContent.getqCount() + "位用户发来请求";
				item.tv_reason.setBackgroundResource(R.drawable.list_item_selector);
				item.tv_reason.setTag(item);
				item.tv_reason.setOnClickListener(mListener);
			}
		}
		else if(mContent.getState() == 0)
		{
			state = "审核中";
			bgid = R.drawable.lay_mpdi_sh;
			if(mContent.getqCount() <= 0)
			{
				item.tv_reason.setVisibility(View.GONE);
			}
			else
			{
				reason = "有" + mContent.getqCount() + "位用户发来请求";
				item.tv_reason.setBackgroundResource(R.drawable.list_item_selector);
				item.tv_reason.setTag(item);
				item.tv_reason.setOnClickListener(mListener);
			}
		}
		else if(mContent.getState() == -2 || mContent.getState() == -1)
		{
			state = "已结束";
			item.tv_reason.setVisibility(View.GONE);
			item.img_del.setVisibility(View.VISIBLE);
		}
		else if(mContent.getState() == -3)
		{
			state = "未通过";
			reason = "原因:" + mContent.getReason();
			item.img_del.setVisibility(View.VISIBLE);
		}
		else if(mContent.getState() == -4)
		{
			state = "强制下架";
			reason = "原因:" + mContent.getReason();
			item.img_del.setVisibility(View.VISIBLE);
		}
		
		
		item.img_more.setTag(item);
		item.img_more.setOnClickListener(this.mListener);
		// Missing or recycled cached icons fall back to the loading icon, the same way as the
		// other content list.
		MBitmapCacheManager mCache = MBitmapCacheManager.getIntant(mContext);
		Bitmap bitmap = mCache.getBitmap(mContent.iconKey);
		if(bitmap == null || bitmap.isRecycled())
		{
			bitmap = Contacts.DEFAULT_LOADING_ICON;
		}
		// moreshow is true only for state 1, so the more icon appears only on live listings.
		item.img_more.setVisibility(moreshow?View.VISIBLE:View.GONE);
		item.img.setImageBitmap(bitmap);
		// This check runs last, so whether the reason line and its divider show depends only on
		// whether reason is empty, whatever was set above.
		if(Util.isEmpty(reason)){
			item.tv_reason.setVisibility(View.GONE);
			item.v_line.setVisibility(View.GONE);
		}
		else {
			item.v_line.setVisibility(View.VISIBLE);
			item.tv_reason.setVisibility(View.VISIBLE);
			item.tv_reason.setText(reason);
		}
		item.tv_end.setText(state);
		item.tv_end.setBackgroundResource(bgid);
		
		// The panel state is applied on every bind because a recycled row keeps the expanded state
		// of its previous record; for example, a row reused for a closed record would otherwise
		// stay open.
		if(mContent.open){
			item.expandView.showNow();
			// If several records are open, mItem ends up as the last one drawn, which depends on
			// the scroll order.
			mItem = item;
		}
		else{
			item.expandView.hideNow();
		}
		return convertView;
	}

	/**
	 * Returns null until an open row has been drawn or setExpandItem has been called.
	 */
	public Item getExpandItem(){
		return mItem;
	}
	public void setExpandItem(Item it){
		mItem = it;
	}
	public void setOnClickListener(View.OnClickListener listener){
		mListener = listener;
	}
	public class Item{
		public Content mContent;
		public ImageView img;
		public ExpandableLayoutItem expandView;
		public TextView tv_content;
		public TextView tv_update;
		public TextView tv_req;
		public TextView tv_end;
		public TextView tv_reason;
		public View v_line;
		public ImageView img_more;
		public ImageView img_del;
		
	}
}
