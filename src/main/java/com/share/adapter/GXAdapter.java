/*
 * Binds the user's shared Content entries to rows showing an icon, a plain-text summary (platform,
 * yesterday's income, total income, account) and a badge with the places still open. Icons come
 * from MBitmapCacheManager by iconKey, with the loading icon shown when the cache has nothing
 * usable. Rows reuse views through the Item holder kept in each row's tag.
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
import com.util.MBitmapCacheManager;

import java.util.ArrayList;

public class GXAdapter extends BaseAdapter {

    private ArrayList<Content> mContents;
    private Context mContext;

    public GXAdapter(Context _c,ArrayList<Content> contents){
        mContents = contents;
        mContext = _c;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // Uses the same row layout as ContentAdapter but never binds lcai_img_mf, so that view
            // keeps whatever visibility the layout gives it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_content_adapter_item, null);
            Item item = new Item();
            item.img = (ImageView) convertView
                    .findViewById(R.id.lcai_img_icon);
            item.tv_content = (TextView) convertView
                    .findViewById(R.id.lcai_tv_content);
            item.tv_end = (TextView) convertView
                    .findViewById(R.id.lcai_tv_end);
            convertView.setTag(item);
        }
        Item item = (Item) convertView.getTag();
        Content mContent = mContents.get(position);
        item.mContent = mContent;
        // Lines are separated with "\n" and set as plain text, not HTML.
        String con =
                "共享平台 : " + mContent.getmTerrace().getName() +
                        "\n昨日收益 : " + mContent.getTcoin() + " V豆" +
                        "\n累计收益 : " + mContent.getScoin()+ " V豆" +
                        "\n共享帐号 : "+mContent.getAccount();
        item.tv_content.setText(con);

        // c = num - cnum. For example, 4 and 4 give 0, so the badge shows the full state; 4 and 1
        // give "差3人".
        int c = mContent.getNum()-mContent.getCnum();

        if(c > 0){
            item.tv_end.setText("差"+c+"人");
            item.tv_end.setBackgroundResource(R.drawable.lay_content_adapter_item_can);
        }else {
            item.tv_end.setText("已满");
            item.tv_end.setBackgroundResource(R.drawable.lay_content_adapter_item_cant);
        }
        MBitmapCacheManager bfm = MBitmapCacheManager.getIntant(mContext);
        Bitmap bp = bfm.getBitmap(mContent.iconKey);
        // A null or recycled cached bitmap falls back to the loading icon.
        if(bp == null || bp.isRecycled())
            bp = Contacts.DEFAULT_LOADING_ICON;
        item.img.setImageBitmap(bp);
        return convertView;
    }

    public class Item{
        public ImageView img;
        public TextView tv_content;
        public TextView tv_end;
        public Content mContent;
    }
}
