/*
 * Bottom tab bar with three tabs, each an icon and a label. Clicking a tab moves the selected
 * state from the highlighted pair to the clicked pair, then reports the tab's index to the
 * registered listener. The index comes from the clicked view's tag, and the sy pair starts
 * selected. A separate badge text shows a positive count or hides.
 */
package com.share.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.R;

public class BottomView extends LinearLayout implements View.OnClickListener {

	private OnBottomClickListener mListener;
	private ImageView img_gx,img_wd,img_sy,img_current;
	private TextView tv_gx,tv_wd,tv_sy,tv_current,tv_msg;
	/**
	 * Index of the selected tab, compared with the clicked tab's tag so that a repeat click on the
	 * selected tab does nothing.
	 */
	private int mIndex = 0;//默认是首页

	public BottomView(Context context) {
		super(context);
		init();
	}
	public BottomView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public BottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init(){
		// Inflated with a null root, so its size comes from the MATCH_PARENT values given to
		// addView at the end.
		View v_bottom = LayoutInflater.from(getContext()).inflate(R.layout.bottom_view,null) ;

		v_bottom.findViewById(R.id.bv_ll_sy).setOnClickListener(this);
		v_bottom.findViewById(R.id.bv_ll_gx).setOnClickListener(this);
		v_bottom.findViewById(R.id.bv_ll_wd).setOnClickListener(this);
		img_gx = v_bottom.findViewById(R.id.bv_img_gx);
		img_sy = v_bottom.findViewById(R.id.bv_img_sy);
		img_wd = v_bottom.findViewById(R.id.bv_img_wd);
		tv_sy = v_bottom.findViewById(R.id.bv_tv_sy);
		tv_gx = v_bottom.findViewById(R.id.bv_tv_gx);
		tv_wd = v_bottom.findViewById(R.id.bv_tv_wd);
		tv_msg = v_bottom.findViewById(R.id.bv_tv_msg);

		// The sy pair is marked selected and recorded as current so the first click to another tab
		// can clear it.
		tv_sy.setSelected(true);
		img_sy.setSelected(true);
		tv_current = tv_sy;
		img_current = img_sy;

		addView(v_bottom,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}

	public interface OnBottomClickListener{
		public void onClick(int index);
	}

	public void setOnBottomClickListener(OnBottomClickListener listener){
		mListener = listener;
	}

	@Override
	public void onClick(View view) {
		// The tag must hold integer text; a missing tag or non-numeric text throws here. The
		// switch below picks the views by id, not by this index.
		int index = Integer.parseInt(view.getTag().toString());
		if (mIndex != index) {
			mIndex = index;
			if(img_current !=null)
				img_current.setSelected(false);
			if(tv_current !=null)
				tv_current.setSelected(false);
			switch (view.getId()) {
				case R.id.bv_ll_sy:
					img_sy.setSelected(true);
					tv_sy.setSelected(true);
					tv_current = tv_sy;
					img_current = img_sy;
					break;
				case R.id.bv_ll_gx:
					img_gx.setSelected(true);
					tv_gx.setSelected(true);
					tv_current = tv_gx;
					img_current = img_gx;
					break;
				case R.id.bv_ll_wd:
					img_wd.setSelected(true);
					tv_wd.setSelected(true);
					tv_current = tv_wd;
					img_current = img_wd;
					break;
			}
			// The listener is told only on a change of tab, after the highlight has moved.
			if(mListener !=null)
				mListener.onClick(index);
		}
	}

	/**
	 * A count of 5 shows "5"; zero or a negative count hides the badge with INVISIBLE, which keeps
	 * its space in the layout.
	 */
	public void setMsg(int count){
		if(count>0){
			tv_msg.setVisibility(VISIBLE);
			tv_msg.setText(count+"");
		}else{
			tv_msg.setVisibility(INVISIBLE);
		}
	}

}
