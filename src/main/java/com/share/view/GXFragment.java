/*
 * Fragment listing the logged-in user's content in pages of pnum items, under a header of coin
 * figures and above a footer showing load state. setUser resets the list and requests page 0, and
 * scrolling to the last row while idle requests the next page. onEnd takes each reply, appends its
 * items and advances page only when items arrived. Each request carries a fresh latest.next(), and
 * the loading flag blocks another request until a reply arrives. After the first page, and
 * whenever the fragment is shown again, a delayed handler message starts loadImg, which fetches
 * missing icons for the visible rows on a worker thread.
 */
package com.share.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.activity.DetailActivity;
import com.share.activity.LoginActivity;
import com.share.activity.PublishActivity;
import com.share.activity.ShareApplication;
import com.share.adapter.GXAdapter;
import com.share.bean.Content;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.util.LatestRequest;
import com.share.util.NetUtil;
import com.util.MBitmapCacheManager;
import com.util.MObjectNetWorkUtil;
import com.util.MThreadManager;

import java.util.ArrayList;

public class GXFragment extends Fragment implements View.OnClickListener, MObjectNetWorkUtil.OnDataLoadEndListener, AdapterView.OnItemClickListener,AbsListView.OnScrollListener{


	//首页顶部
	private TextView tv_today;
	private TextView tv_sum;
	private TextView tv_ye;
	private TextView tv_count;

	private ListView lv_content;
	private ImageView img_add;
	private Button btn_publish;
	private LinearLayout lay_add;
	private TextView tv_loading,tv_bottom_loading;

	private User mUser;

	/**
	 * Number of the next page to request. It stays 0 until the first page returns items, and onEnd
	 * uses that to tell a first-page reply from a later one.
	 */
	private int page = 0;
	private int pnum = 10;
	/**
	 * Turns false once a reply holds fewer than pnum items, which stops further scroll requests.
	 */
	private boolean hasMore = true;
	private ArrayList<Content> mContents = new ArrayList<>();
	private BaseAdapter mAdapter;

	private View mView;
	private View footerView;
	private boolean loading = false;
	/** Page requests go through it, so a reply to one that a later setUser replaced is dropped. */
	private LatestRequest latest = new LatestRequest(this);

	/**
	 * Builds the view once, wiring header, adapter, footer and listeners. It then applies the
	 * application's login user, which starts the first page request when someone is logged in.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The inflated view is reused across calls. It is removed from its old parent first because
		// a view cannot be added while it still has a parent.
		if(mView!=null){
			ViewGroup parent = (ViewGroup) mView.getParent();
			if(parent!=null){
				parent.removeView(mView);
			}
			return mView;
		}else{
			mView = inflater.inflate(R.layout.layout_gx, null);

			lv_content = mView.findViewById(R.id.lg_lv_content);
			tv_loading = mView.findViewById(R.id.lg_tv_content);
			img_add = mView.findViewById(R.id.lg_img_add);
			btn_publish = mView.findViewById(R.id.lg_btn_publish);
			lay_add = mView.findViewById(R.id.lg_lay_bottom_add);

			//设置顶部
			View v_header = inflater.inflate(R.layout.layout_gx_header,null);
			// Header added as not selectable, so item clicks never come from it.
			lv_content.addHeaderView(v_header,null,false);

			tv_today = v_header.findViewById(R.id.lg_tv_today);
			tv_sum = v_header.findViewById(R.id.lg_tv_sum);
			tv_ye = v_header.findViewById(R.id.lg_tv_ye);
			tv_count = v_header.findViewById(R.id.lg_tv_count);

			mAdapter = new GXAdapter(getContext(),mContents);
			lv_content.setAdapter(mAdapter);
			// The footer must exist before setUser below, which writes to tv_bottom_loading and
			// footerView.
			addFooterView();

			lv_content.setOnItemClickListener(this);
			btn_publish.setOnClickListener(this);
			img_add.setOnClickListener(this);
			lv_content.setOnScrollListener(this);

			ShareApplication application = (ShareApplication)getActivity().getApplication();
			setUser(application.getLoginUser());

			return mView;
		}
	}

	/**
	 * Colours, doubles in size and bolds the characters from start to end. For "12\n余额" with end
	 * 2, only "12" is highlighted.
	 */
	private SpannableStringBuilder getSpan(String msg, int start, int end){
		SpannableStringBuilder spannable = new SpannableStringBuilder(msg);
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorButton)),start,end,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(new RelativeSizeSpan(2f),start,end,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(new StyleSpan(Typeface.BOLD),start,end,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return spannable;
	}

	/**
	 * Refreshes only the balance figure; with no logged-in user the old text stays.
	 */
	public void invalidateCoin(){
		ShareApplication application = (ShareApplication) getActivity().getApplication();
		User user = application.getLoginUser();
		if(user!=null) {
			String msg = "" + user.getEcoin();
			tv_ye.setText(getSpan(msg + "\n余额", 0, msg.length()));
		}

	}
	public void setUser(User user){
		mUser = user;
		if(mUser !=null) {

			String msg = "" + user.getTcoin();
			tv_today.setText(getSpan(msg + "\n昨日收益", 0, msg.length()));

			msg = "" + user.getScoin();
			tv_sum.setText(getSpan(msg + "\n总收益", 0, msg.length()));

			msg = "" + user.getEcoin();
			tv_ye.setText(getSpan(msg + "\n余额", 0, msg.length()));

			// The share count is set inside an HTML font tag so that only the number is coloured.
			msg = "共有 <font color='#EC5E4A'>" + user.getGxcount() + "</font> 个共享";
			tv_count.setText(Html.fromHtml(msg));
			tv_count.setVisibility(View.VISIBLE);

			tv_loading.setVisibility(View.VISIBLE);
			tv_loading.setText("正在加载中");

			tv_bottom_loading.setText("正在加载中");

			// Clearing the list and resetting page and hasMore makes onEnd treat the coming reply
			// as a first page.
			mContents.clear();
			mAdapter.notifyDataSetChanged();
			page = 0;
			hasMore = true;

			// A fresh latest.next() replaces any earlier request still on its way.
			NetUtil.getI(getContext()).getContentByToken(new TypeToken<HttpObject<ArrayList<Content>>>(){}.getType(), mUser.getToken(), "3", pnum, page, latest.next());
			loading = true;
		}else{
			// With no user, each figure shows 0, with only that first character highlighted.
			tv_today.setText(getSpan("0\n昨日收益", 0, 1));
			tv_sum.setText(getSpan("0\n总收益", 0, 1));
			tv_ye.setText(getSpan("0\n余额", 0, 1));

			tv_count.setVisibility(View.GONE);

			tv_loading.setVisibility(View.GONE);

			// The add prompt is shown over an empty list, with the add icon and footer hidden.
			img_add.setVisibility(View.GONE);

			footerView.setVisibility(View.GONE);

			lv_content.setVisibility(View.VISIBLE);
			lay_add.setVisibility(View.VISIBLE);

			mContents.clear();
			mAdapter.notifyDataSetChanged();
			// A reply still on its way for the previous user is dropped.
			latest.drop();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.lg_btn_publish:
			case R.id.lg_img_add:
				// Both buttons lead to login first when nobody is logged in. The activity starts
				// them with codes 1001 or 1003, so results go to the activity, not to this
				// fragment.
				if(mUser==null){
					getActivity().startActivityForResult(new Intent(getContext(),LoginActivity.class),1001);
				}else
				{
					Intent intent = new Intent(getContext(), PublishActivity.class);
					getActivity().startActivityForResult(intent,1003);
				}
				break;
		}
	}

	private void addFooterView(){
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_footer_loading,null);
		lv_content.addFooterView(footerView, null, false);

		tv_bottom_loading = footerView.findViewById(R.id.lfl_tv_loading);
	}

	@Override
	public void onEnd(Object object) {

		// Cleared first so that a failed reply still lets scrolling request again.
		loading = false;
		if(page==0)
		{
			// A null object means the request failed; a state other than 1 shows the server's tip
			// instead.
			if(object == null){
				tv_loading.setText("获取数据异常,请重试");
			}
			else {
				HttpObject<ArrayList<Content>> httpObject = (HttpObject<ArrayList<Content>>) object;
				if (httpObject.getmState() == 1) {
					ArrayList<Content> array = httpObject.getmObj();

					// For example, 7 items with pnum 10 ends paging and sets the footer to its
					// no-more text.
					if (array.size() < pnum) {
						hasMore = false;
						tv_bottom_loading.setText("^_^  没有更多了  ^_^");
					}
					mContents.addAll(array);
					mAdapter.notifyDataSetChanged();

					lv_content.setVisibility(View.VISIBLE);
					tv_loading.setVisibility(View.GONE);

					// An empty first page leaves page at 0 and shows the add prompt; hasMore is
					// already false, since 0 is below pnum.
					if (mContents.size() == 0) {
						footerView.setVisibility(View.GONE);
						lay_add.setVisibility(View.VISIBLE);
						img_add.setVisibility(View.GONE);
					} else {
						// The 300 ms delay gives the list time to lay out rows before loadImg
						// reads its children.
						mHandler.sendEmptyMessageDelayed(-1, 300);
						footerView.setVisibility(View.VISIBLE);
						img_add.setVisibility(View.VISIBLE);
						lay_add.setVisibility(View.GONE);
						page++;
					}

				} else {
					tv_loading.setText(httpObject.getmTip());
				}
			}
		}else{
			if(object == null){
				tv_bottom_loading.setText("数据加载失败");
			}else {
				HttpObject<ArrayList<Content>> httpObject = (HttpObject<ArrayList<Content>>) object;
				if (httpObject.getmState() == 1) {
					ArrayList<Content> array = httpObject.getmObj();

					if (array.size() < pnum) {
						hasMore = false;
						tv_bottom_loading.setText("^_^  没有更多了  ^_^");
					}
					// An empty later page leaves page unchanged.
					if(array.size()!=0){
						mContents.addAll(array);
						mAdapter.notifyDataSetChanged();
						page++;
					}
				} else {
					tv_bottom_loading.setText(httpObject.getmTip());
				}
			}
		}
	}

	/**
	 * Walks the list's visible children on a worker thread, skipping any whose tag is not a
	 * GXAdapter.Item. When the cache has no bitmap for an item's iconKey, or it was recycled, it
	 * downloads the icon and stores the new key. A message 1 is posted for each item row, whether
	 * downloaded or not, to refresh the adapter.
	 */
	public void loadImg(){
		MThreadManager.getInstant().run(new Runnable() {
			@Override
			public void run() {
				MBitmapCacheManager manager = MBitmapCacheManager.getIntant(getContext());
				for(int i=0;i<lv_content.getChildCount();i++){
					View view = lv_content.getChildAt(i);
					if(view!=null){
						Object object = view.getTag();
						if(object!=null && object instanceof GXAdapter.Item){
							GXAdapter.Item item = (GXAdapter.Item) object;

							Content content = item.mContent;
							Bitmap bitmap = manager.getBitmap(content.iconKey);
							if(bitmap == null || bitmap.isRecycled()){
								content.iconKey = manager.downBitmapNoThreadAndSave(content.getmTerrace().getIcon(),-1,-1);
							}
							if(mHandler!=null){
								mHandler.obtainMessage(1).sendToTarget();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Message -1 starts loadImg; any other code refreshes the adapter. Handler's no-argument
	 * constructor binds it to the looper of the thread that creates the fragment.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == -1)
				loadImg();
			else
			{
				if(mAdapter!=null)
					mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// Icons are reloaded 300 ms after the fragment becomes visible again.
			mHandler.sendEmptyMessageDelayed(-1,300);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Header and footer are not selectable, so clicks come only from item rows tagged with a
		// GXAdapter.Item by the adapter.
		GXAdapter.Item item = (GXAdapter.Item)view.getTag();
		Intent intent = new Intent(getContext(), DetailActivity.class);
		intent.putExtra("DATA",item.mContent);
		getActivity().startActivityForResult(intent,1001);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE){
			loadImg();
			// getCount includes the header and footer, so this matches when the footer row is in
			// view. The user check guards the token read.
			if(absListView.getLastVisiblePosition()==absListView.getCount()-1 && hasMore && !loading && mUser != null){
				NetUtil.getI(getContext()).getContentByToken(new TypeToken<HttpObject<ArrayList<Content>>>(){}.getType(), mUser.getToken(), "3", pnum, page, latest.next());
				loading = true;
			}
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {

	}
}
