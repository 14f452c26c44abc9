/*
 * Shows IconActivity.Icon entries as selectable icon cells. Each cell takes its bitmap from
 * MBitmapCacheManager by the entry's key, falling back to the default icon. A selection marker is
 * shown when the entry's ischeck flag is set, and views are reused through an Item holder kept in
 * the cell's tag.
 */
package com.share.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.share.R;
import com.share.activity.IconActivity;
import com.share.util.Contacts;
import com.util.MBitmapCacheManager;

import java.util.ArrayList;

public class IconAdapter extends BaseAdapter {

    /**
     * Kept by reference, so changes to ischeck in the caller's list show up once the cells are
     * bound again.
     */
    private ArrayList<IconActivity.Icon> mKeys;
    private Context mContxt;

    public IconAdapter(Context context,ArrayList<IconActivity.Icon> keys){
        mContxt = context;
        mKeys = keys;
    }

    @Override
    public int getCount() {
        return mKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return mKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(mContxt).inflate(R.layout.layout_icon_item, null);
            Item item = new Item();
            item.img_icon = convertView.findViewById(R.id.lii_img_icon);
            item.img_sel = convertView.findViewById(R.id.lii_img_icon_sel);
            convertView.setTag(item);
        }
        Item item = (Item) convertView.getTag();

        IconActivity.Icon icon = mKeys.get(position);
        item.icon = icon;
        MBitmapCacheManager bfm = MBitmapCacheManager.getIntant(mContxt);
        Bitmap bp = bfm.getBitmap(icon.key);
        // A missing or recycled cached bitmap is replaced with DEFAULT_ICON.
        if(bp == null || bp.isRecycled()){
            bp = Contacts.DEFAULT_ICON;
        }
        item.img_icon.setImageBitmap(bp);

        // Both branches set visibility because a reused cell may still show the previous entry's
        // marker.
        if(icon.ischeck)
            item.img_sel.setVisibility(View.VISIBLE);
        else
            item.img_sel.setVisibility(View.GONE);
        return convertView;
    }

    public class Item{
        public IconActivity.Icon icon;
        public ImageView img_icon,img_sel;
    }
}
