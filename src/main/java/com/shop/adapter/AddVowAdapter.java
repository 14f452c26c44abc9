/*
 * List adapter that shows products as rows with a status tag, a cached image and a name. Inflated
 * rows are reused through an Item holder kept in each view's tag, so only the contents are rebound
 * on scroll.
 */
package com.shop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.R;
import com.share.util.Contacts;
import com.shop.bean.Product;
import com.util.MBitmapCacheManager;

import java.util.ArrayList;

public class AddVowAdapter extends BaseAdapter{

    private ArrayList<Product> mProducts;
    private Context mContext;

    public AddVowAdapter(Context context , ArrayList<Product> products){
        mContext = context;
        mProducts = products;
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int i) {
        return mProducts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The holder is created only when a row is inflated. Recycled rows keep their holder and
        // are just rebound below.
        if(view == null){
            view =  LayoutInflater.from(mContext).inflate(R.layout.shop_add_vow_adapter , null);
            Item item = new Item();
            item.img_icon = (ImageView) view.findViewById(R.id.sava_img_icon);
            item.tv_statu = (TextView) view.findViewById(R.id.sava_tv_statu);
            item.tv_name  = (TextView) view.findViewById(R.id.sava_tv_name);

            view.setTag(item);
        }

        Product product = mProducts.get(i);
        Item item = (Item) view.getTag();
        // mProduct is overwritten on every bind, so it always refers to the product currently
        // shown in this row.
        item.mProduct = product;

        //设置状态标签
        if(product.getNum() > 0){
            item.tv_statu.setBackgroundResource(R.drawable.lay_content_adapter_item_can);
            item.tv_statu.setText("可许愿");
        }else{
            item.tv_statu.setBackgroundResource(R.drawable.lay_content_adapter_item_cant);
            item.tv_statu.setText("无货");
        }

        //设置图片
        MBitmapCacheManager manager = MBitmapCacheManager.getIntant(mContext);
        Bitmap icon = manager.getBitmap(product.iconKey);
        // On a cache miss or a recycled bitmap, the placeholder is shown and product.iconKey is
        // reset to an empty string.
        if(icon == null || icon.isRecycled()){
            item.img_icon.setImageDrawable(Contacts.DEFAULT_LOADING_WHITE_ICON);
            product.iconKey = "";
        }else {
            item.img_icon.setImageBitmap(icon);
        }

        item.tv_name.setText(product.getSname());

        return view;
    }

    public class Item{
        public Product mProduct;
        public ImageView img_icon;
        public TextView tv_name;
        public TextView tv_statu;
    }
}
