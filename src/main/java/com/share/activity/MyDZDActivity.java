/*
 * Shows the logged-in user's coin history as a paged list. onCreate requests the first page of
 * pnum records, and onScrollStateChanged requests the next page once the list comes to rest on its
 * last row. Every reply arrives in onEnd, which uses page to tell the first load from later ones.
 * The loading flag blocks a second request while one is pending, hasMore stops requests after a
 * short page, and page advances only after a successful non-empty page, so a failed request asks
 * for the same page again. A row tap opens the linked content, and taps on the adapter's inner
 * views open a message.
 */
package com.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.adapter.DZDAdapter;
import com.share.bean.Coin;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.util.MBaseActivity;
import com.util.MObjectNetWorkUtil;

import java.util.ArrayList;

public class MyDZDActivity extends MBaseActivity implements MObjectNetWorkUtil.OnDataLoadEndListener, AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {

    @Iview(R.id.ld_img_back)
    private ImageView img_back;

    @Iview(R.id.ld_tv_loading)
    private TextView tv_content;

    @Iview(R.id.ld_ic_title)
    private LinearLayout ll_title;

    @Iview(R.id.ld_lv_content)
    private ListView lv_content;

    private User mUser;

    /**
     * Zero-based index of the next page to request; while it is still 0, onEnd treats the reply as
     * the first load.
     */
    int page = 0;
    /**
     * Page size; a reply with fewer records ends paging, e.g. 13 coins against 20 sets hasMore to
     * false.
     */
    int pnum = 20;
    private boolean hasMore = true;
    ArrayList<Coin> mCoins = new ArrayList<>();
    private DZDAdapter mAdapter;
    /**
     * Set when a request is issued and cleared in onEnd, so scrolling cannot start overlapping
     * requests.
     */
    private boolean loading = false;

    private TextView tv_bottom_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dzd);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
        ShareApplication mApplication = (ShareApplication) getApplication();
        mUser = mApplication.getLoginUser();

        // The adapter is built on mCoins itself, so later addAll plus notifyDataSetChanged is
        // enough to show new rows.
        lv_content.setAdapter(mAdapter = new DZDAdapter(this, mCoins));
        lv_content.setOnItemClickListener(this);
        lv_content.setOnScrollListener(this);
        mAdapter.setOnClickListener(this);
        img_back.setOnClickListener(this);
        // The footer must exist before any reply arrives, because onEnd writes status text into
        // tv_bottom_loading.
        addFooterView();
        NetUtil.getI(this).getCoinHistory(new TypeToken<HttpObject<ArrayList<Coin>>>() {
        }.getType(), mUser.getToken(), page, pnum, this);
        loading = true;
    }

    private void addFooterView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_footer_loading, null);
        lv_content.addFooterView(view, null, false);
        tv_bottom_loading = (TextView) view.findViewById(R.id.lfl_tv_loading);
    }

    @Override
    public void onEnd(Object object) {
        // Cleared before any branch, so even a failed reply lets the next idle scroll retry.
        loading = false;
        if (page == 0) {
            if (object == null) {
                tv_content.setText("获取数据异常,请重试");
            } else {
                HttpObject obj = (HttpObject) object;
                if (obj.getmState() == 1) {
                    ArrayList<Coin> coins = (ArrayList<Coin>) obj.getmObj();
                    // An empty first page leaves the list hidden and shows the empty message in
                    // the full-screen text view.
                    if (coins.size() == 0) {
                        hasMore = false;
                        tv_content.setText("还没有帐单信息");
                    } else {
                        if (coins.size() < pnum) {
                            hasMore = false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        ll_title.setVisibility(View.VISIBLE);
                        mCoins.addAll(coins);
                        mAdapter.notifyDataSetChanged();
                        lv_content.setVisibility(View.VISIBLE);
                        tv_content.setVisibility(View.GONE);
                        // Advanced only here and in the matching later-page branch, so failures
                        // and empty pages keep the same index.
                        page++;
                    }
                } else {
                    tv_content.setText(obj.getmTip());
                }
            }
        } else {
            // Errors on later pages go to the footer, leaving the rows already shown in place.
            if (object == null) {
                tv_bottom_loading.setText("数据加载失败");
            } else {
                HttpObject obj = (HttpObject) object;
                if (obj.getmState() == 1) {
                    ArrayList<Coin> coins = (ArrayList<Coin>) obj.getmObj();
                    if (coins.size() < pnum) {
                        hasMore = false;
                        tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                    }
                    // An empty later page only stops paging; nothing is added and page stays put.
                    if (coins.size() != 0) {
                        mCoins.addAll(coins);
                        mAdapter.notifyDataSetChanged();
                        page++;
                    }
                } else {
                    tv_bottom_loading.setText(obj.getmTip());
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        DZDAdapter.Item item = (DZDAdapter.Item) view.getTag();
        // Opens the detail screen only when the coin has linked content whose id is not -1.
        if (item.mCoin.getmContent() != null && item.mCoin.getmContent().getId() != -1) {
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("DATA", item.mCoin.getmContent());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ld_img_back) {
            onBackPressed();
        } else {
            // Every click other than back comes from a view the adapter wired to this listener,
            // and that view's tag holds its Coin.
            Coin coin = (Coin) view.getTag();
            Intent intent = new Intent(this, MsgDetailActivity.class);
            intent.putExtra("MSG", coin.getmMsg());
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // getCount includes the footer, so this fires when the footer row is visible, e.g. 20
            // coins plus footer give count 21 and a last visible position of 20.
            if (absListView.getLastVisiblePosition() == absListView.getCount() - 1 && hasMore) {
                if (!loading) {
                    NetUtil.getI(this).getCoinHistory(new TypeToken<HttpObject<ArrayList<Coin>>>() {
                    }.getType(), mUser.getToken(), page, pnum, this);
                    loading = true;
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }
}
