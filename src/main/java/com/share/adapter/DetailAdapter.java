/*
 * Shows the seats of a share as numbered slots, one per User in the list. A free slot shows
 * placeholder text and the unknown icon. A taken slot shows the phone, time and cached avatar,
 * falling back to the default icon. The current user's row is coloured with the button colour and
 * all other rows with the text colour.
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
import com.share.bean.User;
import com.share.util.Contacts;
import com.util.MBitmapCacheManager;

import java.util.ArrayList;

public class DetailAdapter extends BaseAdapter {

    private ArrayList<User> mUsers;
    private Context mContext;

    public DetailAdapter(Context _c,ArrayList<User> users){
        mUsers = users;
        mContext = _c;
    }
    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_detail_item, null);
            Item item = new Item();
            item.tv_name = (TextView) convertView.findViewById(R.id.ldi_tv_name);
            item.tv_time = (TextView) convertView.findViewById(R.id.ldi_tv_time);
            item.img_icon = (ImageView) convertView.findViewById(R.id.ldi_img_icon);
            convertView.setTag(item);
        }
        Item item = (Item) convertView.getTag();
        User mUser = mUsers.get(position);
        Bitmap bp = null;
        // an id of -1 marks a free slot
        if(mUser.getId() == -1){
            String con = "位置"+(position+1)+" : " + "虚位以待";
            item.tv_name.setText(con);
            // The time is cleared so a reused row does not keep the previous occupant's time.
            item.tv_time.setText("");
            bp = Contacts.DEFAULT_UNKONW_ICON;
        }else {
            // Slots are numbered from 1: position 2 shows "位置3".
            String con = "位置"+(position+1)+" : " + mUser.getPhone();
            item.tv_name.setText(con);
            item.tv_time.setText(mUser.getCtime());
            MBitmapCacheManager bfm = MBitmapCacheManager.getIntant(mContext);
            bp = bfm.getBitmap(mUser.iconKey);
            // A taken slot without a usable cached avatar gets DEFAULT_ICON, unlike a free slot,
            // which always gets DEFAULT_UNKONW_ICON.
            if(bp == null || bp.isRecycled())
                bp = Contacts.DEFAULT_ICON;
        }
        item.img_icon.setImageBitmap(bp);

        int color;
        // The colour is recomputed on every bind and applied to both texts, for free and taken
        // slots alike, so reused rows never keep the highlight.
        if(mUser.isSelf()){
            color = mContext.getResources().getColor(R.color.colorButton);
        }else{
            color = mContext.getResources().getColor(R.color.colorText);
        }
        item.tv_time.setTextColor(color);
        item.tv_name.setTextColor(color);
        return convertView;
    }


    public class Item{
        public TextView tv_name;
        public TextView tv_time;

        public ImageView img_icon;
    }
}
