/*
 * Binds a list of Withdraw records to rows inflated from layout_tx_list_item. Each row keeps an
 * Item holder in its tag, so views are looked up only once. Each bind fills in a 1-based row
 * number, the time, a state label mapped from the state code, the price, and a fixed detail label
 * in colorButton.
 */
package com.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.share.R;
import com.share.bean.Withdraw;

import java.util.ArrayList;

//提现记录列表
public class TXListAdapter extends BaseAdapter{
    
    //item
    public class Item{
        /**
         * View references cached once per inflated row and reused whenever the row is recycled.
         */
        public TextView tv_time,tv_state,tv_je,tv_work,tv_num;
        /**
         * Reset on every bind, so the tag always carries the record the row currently shows.
         */
        public Withdraw withdraw;
    }
        
    //数据源
    private ArrayList<Withdraw> mWithdraws;
    private Context mContext;

    public TXListAdapter(Context context,ArrayList<Withdraw> withdraws){
        mWithdraws = withdraws;
        mContext = context;
    }
    @Override
    public int getCount() {
        return mWithdraws.size();
    }

    @Override
    public Object getItem(int i) {
        return mWithdraws.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow a record when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only a row that was not recycled is inflated and given a holder. Recycled rows already
        // carry their Item tag.
        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_tx_list_item,null);
            Item item = new Item();
            item.tv_num = (TextView)view.findViewById(R.id.ltli_tv_num);
            item.tv_je = (TextView)view.findViewById(R.id.ltli_tv_je);
            item.tv_time = (TextView)view.findViewById(R.id.ltli_tv_time);
            item.tv_state = (TextView)view.findViewById(R.id.ltli_tv_state);
            item.tv_work = (TextView)view.findViewById(R.id.ltli_tv_work);
            view.setTag(item);
        }
        Item item = (Item)view.getTag();

        Withdraw withdraw = mWithdraws.get(i);
        item.withdraw = withdraw;
        // The string concatenation turns the value into text, so a null time shows as "null".
        item.tv_time.setText(""+withdraw.getCtime());
        // Numbering starts at 1: position 0 shows "1" and position 4 shows "5".
        item.tv_num.setText(""+(i+1));
        String tip;
        // State 1 maps to withdrawn and 0 to processing. Any other code, for example -1, shows the
        // unknown label.
        if(withdraw.getState()==1) {
            tip = "已提现";
        }else if(withdraw.getState()==0) {
            tip = "处理中";
        }else{
            tip = "未知";
        }
        item.tv_state.setText(tip);
        item.tv_je.setText(withdraw.getPrice());
        // Colour and text are set on every bind, so a recycled row never keeps another row's
        // values.
        item.tv_work.setTextColor(mContext.getResources().getColor(R.color.colorButton));
        item.tv_work.setText("详情");
        return view;
    }
}
