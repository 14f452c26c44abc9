/*
 * Shows an array of explanatory strings as a numbered list. Each row puts its 1-based number
 * beside the string rendered as HTML, and rows reuse views through an Item holder kept in the
 * row's tag.
 */
package com.share.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.share.R;

public class ExplainAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The array length sets the row count.
     */
    private String[] mMsgs;

    public ExplainAdapter(Context _c,String[] msg){
        mContext = _c;
        mMsgs = msg;
    }

    @Override
    public int getCount() {
        return mMsgs.length;
    }

    @Override
    public Object getItem(int position) {
        return mMsgs[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.explain_adapter_item, null);
            Item item = new Item();
            item.tv_num = convertView.findViewById(R.id.eai_tv_num);
            item.tv_content = convertView.findViewById(R.id.eai_tv_content);
            convertView.setTag(item);
        }

        Item item = (Item) convertView.getTag();
        // Numbering starts at 1 for position 0.
        item.tv_num.setText((position+1)+"");
        // Markup in each string, such as <br/> or <font>, is interpreted by Html.fromHtml instead
        // of being shown as text.
        item.tv_content.setText(Html.fromHtml(mMsgs[position]));
        return convertView;
    }

    public class Item{
        public TextView tv_num;
        public TextView tv_content;
    }
}
