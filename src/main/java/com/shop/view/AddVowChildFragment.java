/*
 * Shows the products of one wish type in a paged grid. Paging state lives on the VType given to
 * setData (its products, page, hasMore and err), so each type keeps its loaded pages. The fragment
 * only copies that list into mProducts, which backs the adapter. When the view is built,
 * notifyDataSetChanged either requests the first page or shows what is stored.
 * OnAddVowChildDataListener then updates its own VType and redraws only while that type is still
 * the one shown. A delayed -1 message starts loadImg on a worker thread, which posts messages back
 * to refresh the grid; an idle scroll at the bottom requests the next page.
 */
package com.shop.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.bean.HttpObject;
import com.shop.activity.AddVowDetailActivity;
import com.shop.adapter.AddVowAdapter;
import com.shop.bean.Product;
import com.shop.bean.VType;
import com.shop.util.SNet;
import com.util.MBitmapCacheManager;
import com.util.MObjectNetWorkUtil;
import com.util.MThreadManager;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public class AddVowChildFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,AbsListView.OnScrollListener {

	private GridViewWithHeaderAndFooter mGridView;
	private VType mType;
	private TextView tv_loading;
	private View mView;
	private BaseAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; it is refilled from mType.products on each refresh and
	 * never appended to directly.
	 */
	private ArrayList<Product> mProducts = new ArrayList<>();
	/**
	 * Page size; a reply shorter than this ends paging for the type.
	 */
	private int pnum = 10;
	private TextView tv_bottom_loading;
	/**
	 * Set when a scroll fetch is sent and cleared in onEnd, so only one next-page request runs at
	 * a time.
	 */
	private boolean loading = false;

	/**
	 * Does not redraw by itself; the type only shows up through the next onCreateView, so this
	 * must be called before the view is built.
	 */
	public void setData(VType type) {
		mType = type;
	}

	/**
	 * Bound to the looper of the thread that builds the fragment; what -1 starts an image pass,
	 * and any other what just refreshes the adapter.
	 */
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
	 * Chooses among three states: products null means nothing is loaded yet, an empty list means
	 * the type has no items, and anything else is shown in the grid.
	 */
	private void notifyDataSetChanged() {

		
		if (mType.products == null) {
			tv_loading.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(mType.err)){
				tv_loading.setText(mType.err);
				// The error is shown once and then cleared, so the next onCreateView finds no
				// error and requests the first page again.
				mType.err = "";
			}else{
				tv_loading.setText("正在加载中");
				// Asynchronous; the reply goes to a listener bound to the type current at call
				// time.
				SNet.getI(getContext()).getProduct(new TypeToken<HttpObject<ArrayList<Product>>>() {}.getType(), mType.getId(), mType.page, pnum, new OnAddVowChildDataListener(mType));
			}
		} else if (mType.products.size() == 0) {
			tv_loading.setVisibility(View.VISIBLE);
			tv_loading.setText("暂无许愿商品");
		} else {
			tv_loading.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			// onEnd appends to the type's own list, so the whole list is copied in again rather
			// than only the new page.
			mProducts.clear();
			mProducts.addAll(mType.products);
			mAdapter.notifyDataSetChanged();
			if(!TextUtils.isEmpty(mType.err)){
				tv_bottom_loading.setText(mType.err);
			}else if(mType.hasMore){
				tv_bottom_loading.setText("正在加载中");
			}else {
				tv_bottom_loading.setText("^_^  没有更多了  ^_^");
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// A reused view is detached from its old parent first, since a view may have only one
		// parent.
		if(mView !=null){
			ViewGroup parent = (ViewGroup) mView.getParent();
			if(parent!=null){
				parent.removeView(mView);
			}
			if (mType != null) {
				notifyDataSetChanged();
			}
		}else {
			mView = inflater.inflate(R.layout.shop_add_vow_product, null);
			mGridView = (GridViewWithHeaderAndFooter) mView.findViewById(R.id.savp_gv_content);
			tv_loading = (TextView) mView.findViewById(R.id.savp_tv_content);
			addFooterView();
			mGridView.setAdapter(mAdapter = new AddVowAdapter(getContext(), mProducts));
			mGridView.setOnItemClickListener(this);
			mGridView.setOnScrollListener(this);
			if (mType != null) {
				notifyDataSetChanged();
			}

		
		}
		return mView;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Clearing the error and dropping mType means pending replies for the old type still update it
	 * but no longer redraw this grid.
	 */
	public void clear() {
		if(mType!=null){
			mType.err = "";
		}
		mType = null;
	}


	private void addFooterView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_footer_loading, null);
		// The footer is not selectable, so taps on it give no item click.
		mGridView.addFooterView(view,null,false);
		tv_bottom_loading = (TextView) view.findViewById(R.id.lfl_tv_loading);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Relies on AddVowAdapter storing an Item as each cell's tag.
		AddVowAdapter.Item item = (AddVowAdapter.Item) view.getTag();
		Intent intent = new Intent(getContext(), AddVowDetailActivity.class);
		intent.putExtra("DATA",item.mProduct);
		// Goes through the host activity with request code 1001, so the result reaches the
		// activity and not this fragment.
		getActivity().startActivityForResult(intent,1001);
	}

	/**
	 * Runs on a worker thread. For each visible cell, it downloads and caches the icon when the
	 * cached bitmap is missing or recycled, then stores the new key on the product.
	 */
	public void loadImg() {
		MThreadManager.getInstant().run(new Runnable() {
			@Override
			public void run() {
				MBitmapCacheManager manager = MBitmapCacheManager.getIntant(getContext());
				for (int i = 0; i < mGridView.getChildCount(); i++) {
					View view = mGridView.getChildAt(i);
					if (view != null) {
						Object obj = view.getTag();
						if (obj != null && obj instanceof AddVowAdapter.Item) {
							AddVowAdapter.Item item = (AddVowAdapter.Item) obj;
							Product content = item.mProduct;
							Bitmap bitmap = manager.getBitmap(content.iconKey);
							if (bitmap == null || bitmap.isRecycled()) {
								content.iconKey = manager.downBitmapNoThreadAndSave(content.getIcon(),-1,-1);
							}
							if (mHandler != null) {
								// Posted once per visible item, even when the bitmap was already
								// cached, so the adapter redraws on the handler thread.
								mHandler.obtainMessage(1).sendToTarget();
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			loadImg();
			// 滚动到底部时加载下一页; loading stays true until onEnd, so one request goes at a time.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && mType != null && mType.products != null && mType.hasMore && !loading) {
				SNet.getI(getContext()).getProduct(new TypeToken<HttpObject<ArrayList<Product>>>() {}.getType(), mType.getId(), mType.page, pnum, new OnAddVowChildDataListener(mType));
				loading = true;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
	
	
	public class OnAddVowChildDataListener implements MObjectNetWorkUtil.OnDataLoadEndListener{
		
		private VType oType ;

		public OnAddVowChildDataListener(VType type) {
			this.oType =type;
		}

		@Override
		public void onEnd(Object object) {
			// Cleared for every reply, whether it failed or is stale, so scrolling can request
			// again.
			loading = false;
			if (object == null) {
				oType.err = "数据加载异常";
			} else {
				oType.err = "";
				HttpObject obj = (HttpObject) object;
				if (obj.getmState() == 1) {
					if(oType.products == null){
						oType.products = new ArrayList<>();
					}
					ArrayList<Product> products = (ArrayList<Product>) obj.getmObj();
					// With pnum 10, a reply of 10 items moves page up by one and keeps hasMore; a
					// reply of 7 sets hasMore false and leaves page as it was.
					if(products.size()<pnum){
						oType.hasMore = false;
					}else{
						oType.page += 1;
					}
					if(products.size()>0){
						oType.products.addAll(products);
					}
				}else{
					// A server-side failure keeps the server's tip as the error to show.
					oType.err = obj.getmTip();
				}
			}
			
			// 只在仍显示该类型时刷新界面
			if (mType != null&&mType == oType) {
				notifyDataSetChanged();
				// Starts the image pass 300 ms later, after the grid has laid out its new cells.
				mHandler.sendEmptyMessageDelayed(-1, 300);
			}
		}
		
	}
}
