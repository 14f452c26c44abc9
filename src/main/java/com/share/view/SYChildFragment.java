/*
 * Shows one category's paged content list with three sort tabs, loading pages from the network
 * into a ListView. The Terrace given to setData holds the paging state: page, pnum, mSort, sindex,
 * imgRes, hasMore and its cached mContents, so that state outlives this fragment's views, while
 * the field mContents is the adapter's own copy. Requests go out from notifyDataSetChanged (first
 * page when the cache is empty), onClick (sort change, restarting at page 0) and
 * onScrollStateChanged (next page at the list end). Replies arrive in onEnd, which treats page 0
 * as a replacement and later pages as appends. Icons are fetched on a worker thread in loadImg,
 * and myHandler refreshes the adapter.
 */
package com.share.view;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.activity.DetailActivity;
import com.share.activity.ShareApplication;
import com.share.activity.WebDownLoadActivity;
import com.share.adapter.ContentAdapter;
import com.share.bean.Content;
import com.share.bean.HttpObject;
import com.share.bean.Terrace;
import com.share.bean.User;
import com.share.util.LatestRequest;
import com.share.util.NetUtil;
import com.share.util.Util;
import com.util.MBitmapCacheManager;
import com.util.MObjectNetWorkUtil;
import com.util.MThreadManager;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class SYChildFragment extends Fragment implements View.OnClickListener, MObjectNetWorkUtil.OnDataLoadEndListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Kept after the view is destroyed so onCreateView can hand back the same inflated tree
     * instead of inflating again.
     */
    private View mView;
    private Terrace mTerrace;
    private ListView mListView;
    private TextView tv_content, tv_bottom_loading;
    private BaseAdapter mAdapter;
    /**
     * sortLays and sortImgs are parallel by index: 0 is the time tab, 1 price, 2 cnum. Each image
     * is child 1 of its layout, and its tag holds a boolean string giving that tab's direction.
     */
    private LinearLayout[] sortLays;
    private ImageView[] sortImgs;
    /**
     * Index of the selected sort tab; onClick compares against it to tell a repeat tap, which
     * flips direction, from a switch to another tab.
     */
    private int bindex = 0;

    public SYChildFragment() {

    }

    /**
     * Must be called before the view is created for anything to show, since onCreateView only
     * refreshes when mTerrace is non-null.
     */
    public void setData(Terrace terrace) {
        mTerrace = terrace;
    }

    /**
     * Rebuilds the screen from the Terrace. If the cache is empty and hasMore is false, the
     * no-results text is shown and nothing else changes. If the cache is empty but more may exist,
     * page mTerrace.page is requested. Otherwise the cached items are copied into the adapter
     * list. In both of the last two cases the tab visuals are reset.
     */
    private void notifyDataSetChanged() {
        if (mTerrace.mContents.size() == 0 && !mTerrace.hasMore) {
            tv_content.setText("暂无相关共享");
            tv_content.setVisibility(View.VISIBLE);
        } else {
            mContents.clear();
            if (mTerrace.mContents.size() == 0) {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText("正在加载中");
                // Passing latest.next() as the listener routes the reply through LatestRequest
                // before it reaches onEnd.
                NetUtil.getI(getContext()).getContent(new TypeToken<HttpObject<ArrayList<Content>>>() {
                                                      }.getType(), mTerrace.getId(), mTerrace.pnum, mTerrace.page, mTerrace.mSort,
                        latest.next());
                loading = true;
            } else {
                mContents.addAll(mTerrace.mContents);
                tv_content.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                if (!mTerrace.hasMore) {
                    tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                }
                mAdapter.notifyDataSetChanged();
            }
            // Resets all tabs to their default icons (up, down, down), then marks tab sindex with
            // the icon stored in imgRes. sindex must be 0 to 2.
            for (LinearLayout v : sortLays) {
                v.setSelected(false);
            }
            sortImgs[0].setImageResource(R.drawable.up);
            sortImgs[1].setImageResource(R.drawable.down);
            sortImgs[2].setImageResource(R.drawable.down);
            sortLays[mTerrace.sindex].setSelected(true);
            ImageView cimg = sortImgs[mTerrace.sindex];
            cimg.setImageResource(mTerrace.imgRes);
            bindex = mTerrace.sindex;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuse branch: the view is re-synced with the Terrace each time it is reattached, so a
        // page the pager brings back shows the current cache.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            if (mTerrace != null) {
                notifyDataSetChanged();
            }
            return mView;
        }
        mView = inflater.inflate(R.layout.layout_sy_child, null);
        mListView = (ListView) mView.findViewById(R.id.lsc_lv_content);
        tv_content = (TextView) mView.findViewById(R.id.lsc_tv_content);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        sortLays = new LinearLayout[]{(LinearLayout) mView.findViewById(R.id.lsc_lay_sort_time),
                (LinearLayout) mView.findViewById(R.id.lsc_lay_sort_price),
                (LinearLayout) mView.findViewById(R.id.lsc_lay_sort_cnum)};
        sortImgs = new ImageView[]{(ImageView) sortLays[0].getChildAt(1), (ImageView) sortLays[1].getChildAt(1), (ImageView) sortLays[2].getChildAt(1)};
        for (LinearLayout v : sortLays) {
            v.setOnClickListener(this);
        }
        // The adapter renders the very list in mContents, so clearing or adding to it and then
        // calling notifyDataSetChanged updates the rows.
        mListView.setAdapter(mAdapter = new ContentAdapter(getContext(), mContents));
        // Must run before notifyDataSetChanged, which writes to tv_bottom_loading. The footer is
        // added as not selectable.
        addFooterView();
        if (mTerrace != null) {
            notifyDataSetChanged();
        }
        return mView;
    }


    @Override
    public void onDestroyView() {
        // With the Terrace cleared, onEnd returns early for late replies, and a reused view is not
        // refreshed until setData is called again.
        mTerrace = null;
        super.onDestroyView();
    }

    private void addFooterView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_footer_loading, null);
        mListView.addFooterView(view, null, false);
        tv_bottom_loading = (TextView) view.findViewById(R.id.lfl_tv_loading);
    }

    @Override
    public void onClick(View view) {
        // Each sort layout's tag holds its index as a string, "0" to "2".
        int index = Integer.parseInt(view.getTag().toString());
        // The key is the index followed by the direction boolean. Repeat tap on tab 1 with tag
        // "true": up is true, the key becomes "1false", the tag flips to false and the icon is
        // down_sel. Switching to tab 2 whose tag is "false": the key becomes "2false" and the icon
        // is down_sel, while the old tab gets its plain up or down icon. Util.getSortByIndex turns
        // the key into mSort.
        String key = "" + index;
        if (bindex == index) {
            ImageView cimg = sortImgs[index];
            boolean up = Boolean.parseBoolean(cimg.getTag().toString());
            key += (!up) + "";
            cimg.setTag(!up);
            mTerrace.imgRes = up ? R.drawable.down_sel : R.drawable.up_sel;
            cimg.setImageResource(mTerrace.imgRes);
        } else {
            sortLays[bindex].setSelected(false);
            view.setSelected(true);
            ImageView cimg = sortImgs[index];
            boolean up = Boolean.parseBoolean(cimg.getTag().toString());
            mTerrace.imgRes = !up ? R.drawable.down_sel : R.drawable.up_sel;
            cimg.setImageResource(mTerrace.imgRes);
            key = key + "" + up;
            cimg = sortImgs[bindex];
            cimg.setImageResource(Boolean.parseBoolean(cimg.getTag().toString()) ? R.drawable.up : R.drawable.down);
            bindex = index;
        }
        // Paging restarts: page 0 and an emptied cache make onEnd treat the reply as a full
        // replacement of the list.
        mTerrace.page = 0;
        mTerrace.hasMore = true;
        tv_bottom_loading.setText("正在加载中");
        mTerrace.mSort = Util.getSortByIndex(key);
        mTerrace.mContents.clear();
        mTerrace.sindex = index;
        NetUtil.getI(getContext()).getContent(new TypeToken<HttpObject<ArrayList<Content>>>() {
                                              }.getType(), mTerrace.getId(), mTerrace.pnum, mTerrace.page, mTerrace.mSort,
                latest.next());
        // A sort tap always sends, even when a page request is outstanding; only the scroll path
        // checks loading.
        loading = true;
    }


    @Override
    public void onEnd(Object object) {
        // Cleared before any check, so a failed or empty reply still lets the next scroll to the
        // bottom retry.
        loading = false;
        if (mTerrace == null) {
            return;
        }
        // Page 0 is the first page of the current sort, so the list is replaced rather than
        // appended to.
        if (mTerrace.page == 0) {
            if (object == null) {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText("获取数据异常,请重试");
            } else {
                HttpObject<ArrayList<Content>> obj = (HttpObject<ArrayList<Content>>) object;
                if (obj.getmState() == 1) {
                    ArrayList<Content> contents = obj.getmObj();
                    // An empty first page ends paging and shows the no-results text.
                    if (contents.size() == 0) {//无数据了
                        mTerrace.hasMore = false;
                        mContents.clear();
                        mAdapter.notifyDataSetChanged();
                        tv_content.setVisibility(View.VISIBLE);
                        tv_content.setText("暂无相关共享");
                    } else {
                        // A short page is the last one: with pnum 10 and 7 items returned, hasMore
                        // becomes false and the footer says there is no more.
                        if (contents.size() < mTerrace.pnum) {//判断是否加载完
                            mTerrace.hasMore = false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        mContents.clear();
                        mTerrace.mContents.addAll(contents);
                        mContents.addAll(contents);
                        mAdapter.notifyDataSetChanged();
                        mListView.setVisibility(View.VISIBLE);
                        tv_content.setVisibility(View.GONE);

                        // Message -1 runs loadImg after 300 ms, once the new rows have been laid
                        // out and can be walked.
                        mHandler.sendEmptyMessageDelayed(-1, 300);
                        // The page advances only after a non-empty success, so a failed request is
                        // retried for the same page.
                        mTerrace.page++;
                        // Returns to the top, offset by the list's top padding, since the list
                        // contents were just replaced.
                        mListView.smoothScrollToPositionFromTop(0, getResources().getDimensionPixelOffset(R.dimen.listview_padding_top));
                    }
                } else {
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content.setText(obj.getmTip());
                }
            }
        } else {
            // Later pages report failure in the footer only, leaving the rows already shown.
            if (object == null) {
                tv_bottom_loading.setText("数据加载失败");
            } else {
                HttpObject<ArrayList<Content>> obj = (HttpObject<ArrayList<Content>>) object;
                if (obj.getmState() == 1) {
                    ArrayList<Content> contents = obj.getmObj();
                    // A short page ends paging. An empty page appends nothing and does not
                    // advance; if pnum is above zero, 0 is below it and hasMore is already false.
                    if (contents.size() < mTerrace.pnum) {
                        mTerrace.hasMore = false;
                        tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                    }
                    if (contents.size() == 0) {
                    } else {
                        mContents.addAll(contents);
                        mTerrace.mContents.addAll(contents);
                        mAdapter.notifyDataSetChanged();
                        mTerrace.page++;
                    }
                } else {
                    tv_bottom_loading.setText(obj.getmTip());
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Each row's tag is the adapter's Item, which carries its Content.
        ContentAdapter.Item item = (ContentAdapter.Item) view.getTag();
        int coin = item.mContent.getCoin();
        // Free content (coin 0) opens WebDownLoadActivity, without extras, for a logged-in user
        // with a non-empty durl. Every other case opens DetailActivity with the Content under
        // "DATA", started from the activity with request code 1001.
        if (coin == 0) {
            ShareApplication application = (ShareApplication) getActivity().getApplication();
            User cuser = application.getLoginUser();
            if (cuser != null && !TextUtils.isEmpty(cuser.getDurl())) {
                Intent wd = new Intent(getContext(), WebDownLoadActivity.class);
                getActivity().startActivity(wd);
                return;
            }
        }
        Intent intent = new Intent(getContext(), DetailActivity.class);
        intent.putExtra("DATA", item.mContent);
        getActivity().startActivityForResult(intent, 1001);
    }


    /**
     * The adapter's rows; mTerrace.mContents is the copy that survives view recreation.
     */
    private ArrayList<Content> mContents = new ArrayList<>();
    /**
     * Created with the fragment, so its messages are handled on the thread that built the
     * fragment.
     */
    private myHandler mHandler = new myHandler();
    /**
     * Set when a page request goes out and cleared in onEnd; the scroll path will not send while
     * it is true.
     */
    private boolean loading = false;
    /** Requests go through it, so a reply to one that a later request (another sort) replaced is dropped. */
    private LatestRequest latest = new LatestRequest(this);

    /**
     * Runs on an MThreadManager thread. It walks the rows currently on screen and, for each Item
     * whose cached bitmap is missing or recycled, downloads the terrace icon synchronously and
     * stores the new cache key in content.iconKey. It then posts message 1 for each Item so the
     * adapter redraws.
     */
    public void loadImg() {
        MThreadManager.getInstant().run(new Runnable() {
            @Override
            public void run() {
                MBitmapCacheManager manager = MBitmapCacheManager.getIntant(getContext());
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    View view = mListView.getChildAt(i);
                    if (view != null) {
                        Object obj = view.getTag();
                        if (obj != null && obj instanceof ContentAdapter.Item) {
                            ContentAdapter.Item item = (ContentAdapter.Item) obj;
                            Content content = item.mContent;
                            Bitmap icon = manager.getBitmap(content.iconKey);
                            if (icon == null || icon.isRecycled()) {
                                content.iconKey = manager.downBitmapNoThreadAndSave(content.getmTerrace().getIcon(), -1, -1);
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

    /**
     * 滑动监听
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Icons load only when scrolling stops, not during a fling.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                loadImg();
                break;
        }
        // getCount includes the footer, so the last visible position equals getCount() - 1 when
        // the footer row is on screen, i.e. the list is at its bottom.
        if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {//最后一个item
            // Requests page mTerrace.page only when more may exist and no request is pending.
            if (mTerrace.hasMore && !loading) {
                NetUtil.getI(getContext()).getContent(new TypeToken<HttpObject<ArrayList<Content>>>() {
                                                      }.getType(), mTerrace.getId(), mTerrace.pnum, mTerrace.page, mTerrace.mSort,
                        latest.next());
                loading = true;
            }
        }
    }


    /**
     * Message -1, from onEnd, starts loadImg; any other message, such as 1 from loadImg, refreshes
     * the adapter.
     */
    class myHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                loadImg();
            } else {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }
}
