/*
 * Renders the Content records the user has taken part in. Each row shows the platform, account,
 * password, login type and remaining time as HTML text, plus a status badge, an optional reason
 * line and an icon from the shared bitmap cache. getView reuses the holder Item from the row's tag
 * and resets every button and listener on each bind. It then turns them back on according to the
 * record's state and, for state 1, its mstate. All clickable views share the one listener from
 * setOnClickListener and carry the holder as their tag, so the handler tells rows apart through
 * the tag's mContent.
 */
package com.share.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.R;
import com.share.bean.Content;
import com.share.util.Contacts;
import com.share.util.Util;
import com.util.MBitmapCacheManager;

import java.util.ArrayList;

public class MyParTakeAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<Content> mContents;

	/**
	 * One listener is shared by the delete icon, the resend button, the login-method button and
	 * the clickable reason line; rows drawn before it is set keep a null listener until they are
	 * redrawn.
	 */
	private View.OnClickListener mListener;
	public MyParTakeAdapter(Context context,ArrayList<Content> Contents) 
	{
		mContents = Contents;
		mContext = context;
	}

	@Override
	public int getCount() 
	{
		return mContents.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mContents.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_partake_adapter_item, null);

			Item t = new Item();
			t.img = (ImageView) convertView.findViewById(R.id.lpai_img_icon);
			t.tv_content = (TextView) convertView.findViewById(R.id.lpai_tv_content);
			t.tv_end = (TextView) convertView.findViewById(R.id.lpai_tv_end);
			t.tv_reason = (TextView)convertView.findViewById(R.id.lpai_tv_reason);
			t.v_line = convertView.findViewById(R.id.lpai_v_line);
			t.btn_resend = (Button) convertView.findViewById(R.id.lpai_btn_resend);
			t.img_del = (ImageView) convertView.findViewById(R.id.lpai_img_del);
			t.btn_login_method = (Button)convertView.findViewById(R.id.lpai_btn_login_method);
			convertView.setTag(t);
		}
		Item item = (Item) convertView.getTag();
		Content mContent = mContents.get(position);
		item.mContent = mContent;
		// The account, password and login type are wrapped in font tags so Html.fromHtml colors
		// them, and br tags give line breaks because the text is parsed as HTML rather than shown
		// as plain text.
		String msg = "共享平台 : " + mContent.getmTerrace().getName() + "<br/>共享帐号 : <font color='#EC5E4A'>" + mContent.getAccount() + "</font><br/>共享密码 : <font color='#EC5E4A'>" + mContent.getPass() 
				+ "</font><br/>登陆方式 : <font color='#EC5E4A'>" + mContent.getLtype() + "</font><br/>剩余时间 : " + mContent.getStr_time();
		
		item.tv_content.setText(Html.fromHtml(msg));
		String state = "";
		String reason = "";
		// This is the default badge background; states 1 and 0 replace it, while the ended,
		// rejected and force-removed states keep it.
		int bgid = R.drawable.lay_content_adapter_item_cant;
		// A recycled row may still carry visible buttons or a clickable reason line from an
		// earlier record, so all of them are cleared here before the state checks turn back on
		// what this record needs.
		item.btn_resend.setVisibility(View.GONE);
		item.btn_login_method.setVisibility(View.GONE);
		item.btn_login_method.setOnClickListener(this.mListener);
		item.btn_login_method.setTag(item);
		item.tv_reason.setBackgroundColor(Color.TRANSPARENT);
		item.tv_reason.setOnClickListener(null);
		
		item.btn_resend.setOnClickListener(null);
		item.img_del.setOnClickListener(this.mListener);
		item.img_del.setTag(item);
		// State 1 is the live listing: the delete icon is hidden, the login-method button is
		// shown, and mstate picks the verification-code step.
		if(mContent.getState() == 1)
		{

			state = "上架中";
			bgid = R.drawable.lay_content_adapter_item_can;

			item.img_del.setVisibility(View.GONE);
			item.btn_login_method.setVisibility(View.VISIBLE);
			
			// mstate 0 and 2 show the resend button and 1 makes the reason line itself clickable;
			// any other mstate leaves reason empty, so the reason line is hidden further down.
			switch(mContent.getMstate())
			{
			case 0:
				reason = "验证码:等待提供中";
				item.btn_resend.setVisibility(View.VISIBLE);					
				item.btn_resend.setTag(item);
				item.btn_resend.setOnClickListener(this.mListener);
				break;
			case 1:
				reason = "获取登陆验证码";
				item.tv_reason.setBackgroundResource(R.drawable.list_item_selector);
				item.tv_reason.setTag(item);
				item.tv_reason.setOnClickListener(this.mListener);
				item.btn_login_method.setVisibility(View.VISIBLE);
				break;
			case 2:
				reason = "验证码:" + mContent.getMcode();
				item.btn_resend.setVisibility(View.VISIBLE);					
				item.btn_resend.setTag(item);
				item.btn_resend.setOnClickListener(this.mListener);
				break;
			}

		}
		else if(mContent.getState() == 0)
		{
			state = "审核中";
			bgid = R.drawable.lay_mpdi_sh;
			item.img_del.setVisibility(View.GONE);
		}
		else if(mContent.getState() == -2 || mContent.getState() == -1)
		{
			// States -1 and -2 leave reason empty, so only the badge and the delete icon show for
			// them.
			state = "已结束";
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
		item.tv_end.setText(state);
		item.tv_end.setBackgroundResource(bgid);
	
		// An empty reason hides both the reason line and its divider; for example, state 0 never
		// sets a reason, so it always ends up here.
		if(Util.isEmpty(reason)){
			item.tv_reason.setVisibility(View.GONE);
			item.v_line.setVisibility(View.GONE);
		}
		else {
			item.v_line.setVisibility(View.VISIBLE);
			item.tv_reason.setVisibility(View.VISIBLE);
			item.tv_reason.setText(reason);
		}
		
		MBitmapCacheManager mCache = MBitmapCacheManager.getIntant(mContext);
		Bitmap bitmap = mCache.getBitmap(mContent.iconKey);
		// A missing or recycled cached bitmap falls back to the loading icon, so the ImageView is
		// never handed a recycled bitmap.
		if(bitmap == null || bitmap.isRecycled()) 
		{
			bitmap = Contacts.DEFAULT_LOADING_ICON;
		}
		item.img.setImageBitmap(bitmap);
		return convertView;
	}
	
	public void setOnClickListener(View.OnClickListener listener){
		mListener = listener;
	}

	public class Item{
		public Content mContent;
		public ImageView img;
		public TextView tv_content;
		public ImageView img_del;
		public TextView tv_end;
		public TextView tv_reason;
		public View v_line;
		public Button btn_resend;
		public Button btn_login_method;
	}
}
