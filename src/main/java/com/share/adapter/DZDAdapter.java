/*
 * Lists Coin balance changes as rows of layout_dzd_adapter_item, each showing a 1-based serial
 * number, time, signed amount, running balance and a detail label. Views are reused through the
 * Item holder kept in the row's tag. When a click listener has been set, it goes on the detail
 * label, with the Coin as that label's tag.
 */
package com.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.share.R;
import com.share.bean.Coin;

import java.util.ArrayList;

public class DZDAdapter extends BaseAdapter {

    private ArrayList<Coin> mCoins;
    private Context mContext;
    private View.OnClickListener mListener;

    public DZDAdapter(Context _c,ArrayList<Coin> coins){
        mCoins = coins;
        mContext = _c;
    }
    @Override
    public int getCount() {
        return mCoins.size();
    }

    @Override
    public Object getItem(int position) {
        return mCoins.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_dzd_adapter_item, null);
            Item item = new Item();
            item.tv_cz = convertView.findViewById(R.id.ldai_tv_cz);
            item.tv_jj = convertView.findViewById(R.id.ldai_tv_jj);
            item.tv_xh = convertView.findViewById(R.id.ldai_tv_num);
            item.tv_ye = convertView.findViewById(R.id.ldai_tv_ye);
            item.tv_yy = convertView.findViewById(R.id.ldai_tv_yy);
            convertView.setTag(item);
        }
        Item item = (Item) convertView.getTag();
        Coin coin = mCoins.get(position);
        item.mCoin = coin;
        item.tv_yy.setText(coin.getCtime()+"");
        item.tv_xh.setText((position+1)+"");
        String value;
        // Only positive amounts get a "+" prefix. For example, 30 shows "+30", -20 shows "-20" and
        // 0 shows "0".
        if(coin.getCoin() > 0)
            value = "+"+coin.getCoin();
        else
            value = ""+coin.getCoin();
        item.tv_jj.setText(value);
        // The label text and colour are set on every bind, even though they never change from row
        // to row.
        item.tv_cz.setText("详情");
        item.tv_cz.setTextColor(mContext.getResources().getColor(R.color.colorButton));
        item.tv_ye.setText(coin.getScoin()+"");

        // Set only when a listener exists. The handler reads the clicked Coin from the view's tag.
        if(mListener!=null){
            item.tv_cz.setTag(coin);
            item.tv_cz.setOnClickListener(mListener);
        }
        return convertView;
    }


    public void setOnClickListener(View.OnClickListener listener){
        mListener = listener;
    }

    public class Item{
        public TextView tv_cz;
        public TextView tv_xh;
        public TextView tv_jj;
        public TextView tv_ye;
        public TextView tv_yy;

        public Coin mCoin;
    }
}
