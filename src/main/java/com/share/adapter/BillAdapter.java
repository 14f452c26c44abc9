/*
 * Turns a list of Bill records into rows of layout_bill_item showing a 1-based row number, time,
 * state and price. Each row reuses its views through an Item holder kept in the row view's tag.
 * When a click listener has been set, it goes on the state cell, and that cell's tag carries the
 * row's Bill.
 */
package com.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.share.R;
import com.share.bean.Bill;

import java.util.ArrayList;

public class BillAdapter extends BaseAdapter {

    /**
     * Kept by reference, so changes to the caller's list appear once the adapter is told to
     * refresh.
     */
    private ArrayList<Bill> mBills;
    private Context mContext;
    private View.OnClickListener mListener;

    public BillAdapter(Context _c,ArrayList<Bill> bills){
        mBills = bills;
        mContext = _c;
    }
    @Override
    public int getCount() {
        return mBills.size();
    }

    @Override
    public Object getItem(int position) {
        return mBills.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // A holder is built only when a row view is first inflated; reused rows take it back
            // from the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_bill_item, null);
            Item item = new Item();
            item.tv_num = convertView.findViewById(R.id.lbi_tv_num);
            item.tv_je = convertView.findViewById(R.id.lbi_tv_je);
            item.tv_time = convertView.findViewById(R.id.lbi_tv_time);
            item.tv_cz = convertView.findViewById(R.id.lbi_tv_cz);
            convertView.setTag(item);
        }
        Item item = (Item) convertView.getTag();
        Bill bill = mBills.get(position);
        item.mBill = bill;
        item.tv_time.setText(bill.getCtime()+"");
        // Row numbers start at 1: position 0 shows "1".
        item.tv_num.setText((position+1)+"");
        item.tv_cz.setText(bill.getState());
        item.tv_je.setText(bill.getPrice());

        // Attached only if a listener was set before the row was bound. The click handler can read
        // the Bill from the clicked view's tag.
        if(mListener!=null){
            item.tv_cz.setTag(bill);
            item.tv_cz.setOnClickListener(mListener);
        }
        return convertView;
    }


    public void setOnClickListener(View.OnClickListener listener){
        mListener = listener;
    }

    public class Item{
        public TextView tv_num;
        public TextView tv_je;
        public TextView tv_time;
        public TextView tv_cz;

        public Bill mBill;
    }
}
