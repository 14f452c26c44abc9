/*
 * Lists the wishes in progress in a paged list, with the fragment itself as the load listener for
 * every request. The first page is requested once, when the view is first built. onEnd uses page
 * == 0 to route first-page results to the center text and later results to the footer. page
 * advances only after a non-empty successful reply. An idle scroll at the bottom asks for the next
 * page, guarded by hasMore and loading. Icons are fetched off-thread by loadImg, started by a
 * delayed -1 message after the first page and whenever the fragment is shown again.
 */
package com.shop.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.activity.DetailActivity;
import com.share.adapter.GXAdapter;
import com.share.bean.HttpObject;
import com.shop.activity.AddVowActivity;
import com.shop.activity.AddVowDetailActivity;
import com.shop.adapter.VowIngAdapter;
import com.shop.bean.SVow;
import com.shop.util.SNet;
import com.util.MBitmapCacheManager;
import com.util.MObjectNetWorkUtil;
import com.util.MThreadManager;

import java.util.ArrayList;

public class VowFragment extends Fragment implements MObjectNetWorkUtil.OnDataLoadEndListener, View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * Index of the next page to request; it stays 0 until a non-empty first page arrives, which is
	 * what onEnd tests.
	 */
	private int page = 0;
	private int pnum = 10;
	/**
	 * Cleared once a reply holds fewer than pnum items, which stops scroll-triggered requests.
	 */
	private boolean hasMore = true;
	private ArrayList<SVow> mContents = new ArrayList<>();
	private BaseAdapter mAdapter;
	private ListView lv_content;
	private TextView tv_loading;
	private TextView tv_bottom_loading;
	private View footerView;
	private boolean loading = false;
	private View mView;
	private ImageView img_add;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if(mView!=null){
			container.removeView(mView);
		}else{
			mView = inflater.inflate(R.layout.shop_vow_list, null);
			lv_content = (ListView) mView.findViewById(R.id.svl_lv_content);
			tv_loading = (TextView) mView.findViewById(R.id.svl_tv_content);
			img_add = (ImageView) mView.findViewById(R.id.svl_img_add);
			lv_content.setAdapter(mAdapter = new VowIngAdapter(getContext(), mContents));
			lv_content.setOnItemClickListener(this);
			img_add.setOnClickListener(this);
			lv_content.setOnScrollListener(this);
			// Requested only when the view is first built; the reply comes back to onEnd.
			SNet.getI(getContext()).getIngVow(new TypeToken<HttpObject<ArrayList<SVow>>>() {
			}.getType(), page, pnum, this);
			addFooterView();
		}
		return mView;
	}

	private void addFooterView() {
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_footer_loading, null);
		lv_content.addFooterView(footerView, null, false);
		tv_bottom_loading = (TextView) footerView.findViewById(R.id.lfl_tv_loading);
	}

	@Override
	public void onEnd(Object object) {
		loading = false;
		// page is still 0 only until the first non-empty page succeeds, so failures and errors
		// here go to the center text.
		if (page == 0) {
			if (object == null) {
				tv_loading.setText("获取数据异常,请重试");
			} else {
				HttpObject obj = (HttpObject) object;
				if (obj.getmState() == 1) {
					ArrayList<SVow> vows = (ArrayList<SVow>) obj.getmObj();
					// An empty first page leaves the list hidden and shows the message in the
					// center.
					if (vows.size() == 0) {
						hasMore = false;
						tv_loading.setText("暂时没有用户许愿噢");
					} else {
						// For example, 4 of 10 items: hasMore turns false and the footer says
						// there are no more, but the 4 items are still shown and page becomes 1.
						if (vows.size() < pnum) {
							hasMore = false;
							tv_bottom_loading.setText("^_^  没有更多了  ^_^");
						}
						mContents.addAll(vows);
						mAdapter.notifyDataSetChanged();
						lv_content.setVisibility(View.VISIBLE);
						tv_loading.setVisibility(View.GONE);
						mHandler.sendEmptyMessageDelayed(-1, 300);
						page++;
					}
				} else {
					tv_loading.setText(obj.getmTip());
				}
			}

		} else {
			// A failed later page leaves page and hasMore unchanged, so the next idle scroll at
			// the bottom asks for the same page again.
			if (object == null) {
				tv_bottom_loading.setText("数据加载失败");
			} else {
				HttpObject obj = (HttpObject) object;
				if (obj.getmState() == 1) {
					ArrayList<SVow> vows = (ArrayList<SVow>) obj.getmObj();
					if (vows.size() < pnum) {
						hasMore = false;
						tv_bottom_loading.setText("^_^  没有更多了  ^_^");
					}
					// An empty later page sets hasMore false (0 < 10) without advancing page.
					if (vows.size() != 0) {
						mContents.addAll(vows);
						mAdapter.notifyDataSetChanged();
						page++;
					}

				} else {
					tv_bottom_loading.setText(obj.getmTip());
				}
			}
		}
	}

	/**
	 * Same worker-thread pass as the grid version; it reads each wish's product, so the product
	 * must be set.
	 */
	public void loadImg() {
		MThreadManager.getInstant().run(new Runnable() {
			@Override
			public void run() {
				MBitmapCacheManager im = MBitmapCacheManager.getIntant(getContext());
				for (int i = 0; i < lv_content.getChildCount(); i++) {
					View view = lv_content.getChildAt(i);
					if (view != null) {
						Object object = view.getTag();
						if (object != null && object instanceof VowIngAdapter.Item) {
							VowIngAdapter.Item item = (VowIngAdapter.Item) object;
							SVow vow = item.mVow;
							Bitmap icon = im.getBitmap(vow.getProduct().iconKey);
							if (icon == null || icon.isRecycled()) {
								vow.getProduct().iconKey = im.downBitmapNoThreadAndSave(vow.getProduct().getIcon(), -1, -1);
							}
							if (mHandler != null) {
								mHandler.obtainMessage(1).sendToTarget();
							}
						}
					}
				}
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				loadImg();
			} else {
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Starts a fresh image pass 300 ms after the fragment is shown again through show or hide.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			mHandler.sendEmptyMessageDelayed(-1, 300);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The add button opens the screen for choosing a new wish.
			case R.id.svl_img_add:
				getActivity().startActivity(new Intent(getContext(), AddVowActivity.class));
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VowIngAdapter.Item item = (VowIngAdapter.Item) view.getTag();
		Intent intent = new Intent(getContext(), AddVowDetailActivity.class);
		// Passes the wish's Product under DATA with request code 1001, the same key and code the
		// grid uses, so the detail screen gets a Product either way.
		intent.putExtra("DATA", item.mVow.getProduct());
		getActivity().startActivityForResult(intent, 1001);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadImg();
			// 滚动到底部时加载下一页
			if (view.getLastVisiblePosition() == view.getCount() - 1 && hasMore && !loading) {
				SNet.getI(getContext()).getIngVow(new TypeToken<HttpObject<ArrayList<SVow>>>() {
				}.getType(), page, pnum, this);
				loading = true;
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
}
