/*
 * Shows a list of Terrace platforms as selectable tiles whose background marks the checked ones.
 * The constructor clears isChecked on every Terrace in the list it is given, which it shares with
 * the caller, so each new adapter starts with nothing selected. Clicks go to the row view itself
 * through the listener from setOnClickListener, and the handler reaches the Terrace through the
 * holder in the row tag.
 */
package com.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.share.R;
import com.share.bean.Terrace;

import java.util.ArrayList;

public class PublishTerraceAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<Terrace> mTerraces;
	
	private View.OnClickListener mListener;
	
	public PublishTerraceAdapter(Context context,ArrayList<Terrace> terraces)
	{
		mContext = context;
		mTerraces = terraces;
		// This changes the caller's own objects, so any selection stored in these Terrace objects
		// is lost whenever an adapter is built on them.
		for(Terrace t:mTerraces)
		{
			t.isChecked = false;
		}
	}
	@Override
	public int getCount() {
		return mTerraces.size();
	}

	@Override
	public Object getItem(int position) {
		return mTerraces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.publish_terrace_adapter_item, null);
			Item t = new Item();
			t.tv_name = (TextView) convertView.findViewById(R.id.ptai_tv_name);
			convertView.setTag(t);
		}
		// The listener is set on every bind rather than only at inflate time, so a listener
		// supplied after the first rows were made still reaches them on redraw.
		convertView.setOnClickListener(mListener);
		Item item = (Item) convertView.getTag();
		Terrace mTerrace = mTerraces.get(position);
		item.tv_name.setText(mTerrace.getName());
		item.terrace = mTerrace;
		// The background is chosen from isChecked on each bind, so after toggling the flag the
		// adapter must be notified before the tile changes.
		if(mTerrace.isChecked)
		{
			convertView.setBackgroundResource(R.drawable.publish_terrace_adapter_item_sel);
		}
		else
		{
			convertView.setBackgroundResource(R.drawable.publish_terrace_adapter_item);
		}
		return convertView;
	}

	public void setOnClickListener(View.OnClickListener listener)
	{
		mListener = listener;
	}
	public class Item{
		public Terrace terrace;
		public TextView tv_name;
	}
}
