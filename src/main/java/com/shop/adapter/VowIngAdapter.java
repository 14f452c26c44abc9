/*
 * List adapter for SVow entries. Each row shows a status label, a progress bar with its
 * percentage, the product image and a text block with the product name and the vower's name. Rows
 * reuse inflated views through an Item holder kept in the view tag.
 */
package com.shop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.share.R;
import com.share.util.Contacts;
import com.shop.bean.SVow;
import com.util.MBitmapCacheManager;

import java.util.ArrayList;

public class VowIngAdapter  extends BaseAdapter{

    private ArrayList<SVow> mVows;
    private Context mContext;

    public VowIngAdapter(Context context , ArrayList<SVow> vows){
        mContext = context;
        mVows = vows;
    }

    @Override
    public int getCount() {
        return mVows.size();
    }

    @Override
    public Object getItem(int i) {
        return mVows.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            view =  LayoutInflater.from(mContext).inflate(R.layout.shop_vow_ing_adapter , null);
            Item item = new Item();

            item.img_icon = (ImageView) view.findViewById(R.id.svia_img_icon);
            item.tv_statu = (TextView) view.findViewById(R.id.svia_tv_statu);
            item.mBar      = (ProgressBar) view.findViewById(R.id.svia_bar_jd);
            item.tv_content= (TextView) view.findViewById(R.id.svia_tv_content);
            item.tv_pro    = (TextView) view.findViewById(R.id.svia_tv_pro);

            view.setTag(item);
        }

        SVow sVow = mVows.get(i);
        Item item = (Item) view.getTag();
        item.mVow = sVow;

        // Status 1 is in progress, 3 is shipped and 4 is ended. Status 2 shows success when svl_id
        // is -1 and awaiting shipment otherwise. Any other code leaves the text from the row's
        // previous binding.
        switch (sVow.getStatu()){
            case 1:
                item.tv_statu.setText("许愿中");
                break;
            case 2:
                if(sVow.getSvl_id() == -1){
                    item.tv_statu.setText("许愿成功");
                }else {
                    item.tv_statu.setText("待发货");
                }
                break;
            case 3:
                item.tv_statu.setText("已发货");
                break;
            case 4:
                item.tv_statu.setText("已结束");
                break;
        }

        // sprogress is scaled by 100 and truncated toward zero. For example, 0.456 becomes 45 and
        // is shown as "45%".
        int progress = (int) (sVow.getSprogress() * 100);
        item.mBar.setProgress(progress);
        item.tv_pro.setText(progress+"%");

        //设置图片
        MBitmapCacheManager manager = MBitmapCacheManager.getIntant(mContext);
        Bitmap icon = manager.getBitmap(sVow.getProduct().iconKey);
        // A missing or recycled bitmap falls back to DEFAULT_LOADING_ICON. Unlike the other
        // adapters, the product's iconKey is left unchanged.
        if(icon == null || icon.isRecycled())
            icon = Contacts.DEFAULT_LOADING_ICON;

        item.img_icon.setImageBitmap(icon);
        //设置内容
        String val = "许愿商品 : " + sVow.getProduct().getSname() + "\n许愿人 : " + sVow.getSuname() + "\n剩余时间 : ";
        item.tv_content.setText(val);

        return view;
    }

    public class Item{
        public SVow mVow;
        public ImageView img_icon;
        public ProgressBar mBar;
        public TextView tv_statu;
        public TextView tv_content;
        public TextView tv_pro;
    }
}
