/*
 * Lists the users who asked for a login verification code, showing each user's avatar, phone
 * number and request time, a reply status and a resend button. getView reuses the holder from the
 * row tag and loads the avatar from the shared bitmap cache. If the cache has nothing, it falls
 * back first to an asset file named by the user's icon and then to a default icon. The buttons are
 * then set according to the user's mstate, and the clickable views carry the holder as their tag
 * and share the listener from setOnClickListener.
 */
package com.share.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.R;
import com.share.bean.User;
import com.share.util.Contacts;
import com.util.MBitmapCacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ParTakeCodeAdapter extends BaseAdapter{

	private ArrayList<User> mUsers;
	private Context mContext;
	private View.OnClickListener mListener;
	public ParTakeCodeAdapter(Context context,ArrayList<User> users)
	{
		mContext = context;
		mUsers = users;
	}
	@Override
	public int getCount()
	{
		return mUsers.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position is used as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.partake_code_adapterr_item, null);
			Item t = new Item();
			t.img_icon = (ImageView) convertView.findViewById(R.id.pcai_img_icon);
			t.tv_content = (TextView) convertView.findViewById(R.id.pcai_tv_content);
			t.tv_result = (TextView) convertView.findViewById(R.id.pcai_tv_result);
			t.btn_resend = (Button)convertView.findViewById(R.id.pcai_btn_resend);
			convertView.setTag(t);
		}
		Item item = (Item) convertView.getTag();
		User mUser = mUsers.get(position);
		item.mUser = mUser;
		MBitmapCacheManager mCache = MBitmapCacheManager.getIntant(mContext);
		Bitmap bitmap = mCache.getBitmap(mUser.iconKey);
		// On a cache miss the asset is decoded and added to the cache, and the returned key is
		// stored on the User, so later binds of the same user hit the cache.
		if(bitmap == null || bitmap.isRecycled())
		{
			// fall back to the icon bundled in assets and cache it
			try (InputStream in = mContext.getResources().getAssets().open(mUser.getIcon())) {
				
				bitmap = BitmapFactory.decodeStream(in);
				mUser.iconKey = mCache.addLocalBitmap(bitmap);
			} catch (IOException e) {}
		}
		// This check also covers a decode that returned null.
		if(bitmap == null || bitmap.isRecycled()) {
			bitmap = Contacts.DEFAULT_ICON;
		}
		item.img_icon.setImageBitmap(bitmap);
		item.tv_content.setText("用户" + mUser.getPhone() + "与" + mUser.getMtime() + "向您请求登陆短信验证码。");
		// The listener is cleared first so a recycled row does not keep the reply listener from an
		// earlier state-0 record.
		item.tv_result.setOnClickListener(null);
		// mstate 0 makes the result text a clickable reply action; mstate 2 shows the code already
		// sent and turns the button into a re-reply action.
		switch(mUser.getMstate())
		{
		case 0:
			item.tv_result.setText("点击回复");
			item.tv_result.setOnClickListener(this.mListener);
			item.tv_result.setTag(item);
			
			item.btn_resend.setTag(item);
			item.btn_resend.setText("未接收到");
			item.btn_resend.setTextColor(mContext.getResources().getColor(R.color.colorGreen_nor));
			item.btn_resend.setOnClickListener(this.mListener);
			item.btn_resend.setBackgroundResource(R.drawable.partake_code_btn_not);
			break;
		
		case 2:
			item.tv_result.setText("已回复:"+mUser.getMcode());
			item.btn_resend.setTag(item);
			item.btn_resend.setOnClickListener(this.mListener);
			item.btn_resend.setBackgroundResource(R.drawable.publish_terrace_adapter_item_sel);
			item.btn_resend.setText("重新回复");
			item.btn_resend.setTextColor(mContext.getResources().getColor(R.color.colorButton));
			break;
		}
		return convertView;
	}

	public void setOnClickListener(View.OnClickListener listener)
	{
		mListener = listener;
	}
	public class Item{
		public User mUser;
		public ImageView img_icon;
		public TextView tv_content;
		public TextView tv_result;
		public Button btn_resend;
	}
}
