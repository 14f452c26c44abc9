/*
 * Binds Content entries to rows showing an icon, an HTML summary (platform, share count, price,
 * remaining time) and a badge with the number of places still open. Icons are looked up in
 * MBitmapCacheManager by iconKey, and the loading icon is shown when the cache has nothing usable.
 * Rows reuse views through the Item holder kept in each row's tag.
 */
package com.share.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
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

public class ContentAdapter extends BaseAdapter {

    private ArrayList<Content> mContents;
    private Context mContext;

    public ContentAdapter(Context _c,ArrayList<Content> contents){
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
        // Every row reports id 0, so ids do not tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_content_adapter_item, null);
            Item item = new Item();
            item.img = convertView
                    .findViewById(R.id.lcai_img_icon);
            item.tv_content = convertView
                    .findViewById(R.id.lcai_tv_content);
            item.tv_end = convertView
                    .findViewById(R.id.lcai_tv_end);
            item.img_mf = convertView.findViewById(R.id.lcai_img_mf);
            convertView.setTag(item);
        }
        Item item = (Item) convertView.getTag();
        Content mContent = mContents.get(position);
        item.mContent = mContent;

        String beans;
        // A coin of zero or less counts as free: the price is shown in red HTML and the free
        // marker appears. Otherwise the price reads, for example, "5 V豆/天".
        if(mContent.getCoin() <= 0){
            beans = "<font color='#EC5E4A'>免费</font>";
            item.img_mf.setVisibility(View.VISIBLE);
        }else {
            // Visibility is set in both branches because a reused row may carry the previous
            // item's marker state.
            item.img_mf.setVisibility(View.GONE);
            beans =  mContent.getCoin()+ " V豆/天";
        }

        // Lines are joined with <br/> because the text goes through Html.fromHtml. The terrace
        // returned by getmTerrace must not be null.
        String con =
                "共享平台 : " + mContent.getmTerrace().getName() +
                        "<br/>共享人数 : " + mContent.getNum() + "人<br/>"+
                        "共享价格 : " + beans +
                        "<br/>剩余时间 : " + mContent.getStr_time();
        item.tv_content.setText(Html.fromHtml(con));

        MBitmapCacheManager bfm = MBitmapCacheManager.getIntant(mContext);
        // A cache miss or a recycled bitmap falls back to the loading icon, so a bitmap that has
        // been released is never drawn.
        Bitmap bp = bfm.getBitmap(mContent.iconKey);
        if(bp == null || bp.isRecycled())
            bp = Contacts.DEFAULT_LOADING_ICON;
        item.img.setImageBitmap(bp);

        // c is the number of places left. For example, num 5 and cnum 3 give "差2人" on the open
        // background; cnum equal to or above num shows the full badge.
        int c = mContent.getNum()-mContent.getCnum();

        if(c > 0){
            item.tv_end.setText("差"+c+"人");
            item.tv_end.setBackgroundResource(R.drawable.lay_content_adapter_item_can);
        }else {
            item.tv_end.setText("已满");
            item.tv_end.setBackgroundResource(R.drawable.lay_content_adapter_item_cant);
        }


        return convertView;
    }

    public class Item{
        public ImageView img;
        public TextView tv_content;
        public TextView tv_end;
        public ImageView img_mf;
        public Content mContent;
    }
}
