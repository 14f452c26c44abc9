/*
 * Binds a list of Msg objects to rows that show the time, a read or unread label, the message
 * text, and a selection icon that appears only in edit mode. getView inflates a row once, caches
 * its views in an Item holder stored as the view's tag, and rebinds that holder each time the row
 * is reused. Two flags set from outside, read-only and edit, change how every row is drawn, so the
 * list has to be redrawn after either one changes.
 */
package com.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.R;
import com.share.bean.Msg;

import java.util.ArrayList;

public class MsgAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * The caller's list is kept by reference, not copied, so the caller's later changes appear
	 * once the owning view is told the data changed.
	 */
	private ArrayList<Msg>	mMsgs;
	
	/**
	 * When true, getView writes state 1 into each Msg it draws, so the model changes and not only
	 * the row.
	 */
	private boolean mOnlyRead = false;
	private boolean mEdit = false;
	
	public MsgAdapter(Context context, ArrayList<Msg> msgs)
	{
		mContext = context;
		mMsgs = msgs;
		mOnlyRead = false;
	}
	public void setRead(boolean isread)
	{
		mOnlyRead = isread;
	}
	public void setEdit(boolean flag)
	{
		mEdit = flag;
	}
	@Override
	public int getCount() 
	{
		return mMsgs.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mMsgs.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_msg_adapter_item, null);
			Item t = new Item();
			t.tv_state = (TextView)convertView.findViewById(R.id.lmai_tv_state);
			t.tv_val = (TextView)convertView.findViewById(R.id.lmai_tv_msg);
			t.tv_time = (TextView)convertView.findViewById(R.id.lmai_tv_time);
			t.img_sel = (ImageView)convertView.findViewById(R.id.lmai_img_sel);
			convertView.setTag(t);
			
		}
		
		Msg mMsg = mMsgs.get(position);
		// The holder was attached as the tag at inflate time, so a recycled row skips the
		// findViewById lookups.
		Item it = (Item) convertView.getTag();
		it.msg = mMsg;
		// in read-only mode every shown message is marked as read
		if(mOnlyRead) it.msg.setState(1);
		it.tv_time.setText(mMsg.getCtime());
		// State 0 shows the unread label in the button color; any other state value is shown as
		// read.
		it.tv_state.setText(mMsg.getState() == 0?"未读":"已读");
		it.tv_state.setTextColor(mMsg.getState() == 0?mContext.getResources().getColor(R.color.colorButton):mContext.getResources().getColor(R.color.colorText));
		it.tv_val.setText(mMsg.getVal());
		if(mEdit)
		{
			it.img_sel.setVisibility(View.VISIBLE);
			// The checked flag lives on the Msg, not the row, so a selection survives row
			// recycling.
			if(it.msg.checked)
			{
				
				it.img_sel.setImageResource(R.drawable.msg_cb_sel);
			}
			else
			{
				it.img_sel.setImageResource(R.drawable.msg_cb_nor);
			}
		}
		else
		{
			it.img_sel.setVisibility(View.GONE);
		}
		return convertView;
	}
	public class Item{
		public Msg	msg;
		public ImageView img_sel;
		public TextView tv_state;
		public TextView tv_val;
		public TextView tv_time;
		
	}
	
}
