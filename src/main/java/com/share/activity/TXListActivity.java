/*
 * Shows the logged-in user's withdrawal records as a paged list. The first page is fetched in
 * onCreate, and later pages are fetched when the list comes to rest with its last row on screen.
 * Each request passes the current page index and page size pnum to getTXHistory, with this
 * activity as the callback. onEnd appends the results to mWithdraws, the list the adapter draws
 * from, and then advances page. The loading flag blocks overlapping requests, hasMore stops
 * requests once a page shorter than pnum arrives, and tapping a row opens TXListDetailActivity
 * with that record.
 */
package com.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.adapter.TXListAdapter;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.bean.Withdraw;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.util.MBaseActivity;
import com.util.MObjectNetWorkUtil;

import java.util.ArrayList;

public class TXListActivity extends MBaseActivity implements View.OnClickListener, MObjectNetWorkUtil.OnDataLoadEndListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    @Iview(R.id.ltl_img_back)
    private ImageView img_back;
    @Iview(R.id.ltl_ll_content_title)
    private LinearLayout lay_conent_title;
    @Iview(R.id.ltl_lv_content)
    private ListView lv_content;
    @Iview(R.id.ltl_tv_loading)
    private TextView tv_loading;
    /**
     * Not annotated like the other views; it is assigned in addFooterView from the inflated
     * footer, so it stays null until that runs.
     */
    private TextView tv_bottom_loading;
    @Iview(R.id.ltl_tv_title)
    private TextView tv_title;

    private User mUser;
    /**
     * page is the zero-based index of the next page to request and advances only after a
     * successful non-empty page, so a failed page is requested again with the same index; pnum is
     * both the page size and the threshold for spotting the last page.
     */
    private int page = 0, pnum = 10;
    private boolean hasMore = true;
    /**
     * The same list instance is given to TXListAdapter, so appending here and calling
     * notifyDataSetChanged is how new rows reach the screen.
     */
    ArrayList<Withdraw> mWithdraws = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * True from the moment a request is sent until onEnd runs; onScrollStateChanged sends nothing
     * while it is set.
     */
    private boolean loading = false;

    //添加底部footer
    private void addFooterView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_footer_loading, null);
        // Passing false for isSelectable keeps the footer from producing item clicks, so
        // onItemClick only sees record rows.
        lv_content.addFooterView(view, null, false);
        tv_bottom_loading = (TextView) view.findViewById(R.id.lfl_tv_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tx_list);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
        ShareApplication application = (ShareApplication) getApplication();
        mUser = application.getLoginUser();
        lv_content.setAdapter(adapter = new TXListAdapter(this, mWithdraws));
        // Added before the first request is sent, so tv_bottom_loading already exists when onEnd
        // writes to it.
        addFooterView();
        tv_title.setText("提现记录");
        // Requests page 0; the anonymous TypeToken subclass captures the generic type
        // HttpObject<ArrayList<Withdraw>> so the response can be parsed into it.
        NetUtil.getI(this).getTXHistory(new TypeToken<HttpObject<ArrayList<Withdraw>>>() {
        }.getType(), mUser.getToken(), page, pnum, this);
        loading = true;
    }

    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
        lv_content.setOnScrollListener(this);
        lv_content.setOnItemClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ltl_img_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onEnd(Object object) {//当存在数据时设置标题栏
        loading = false;
        // While page is still 0 nothing has been shown yet, so results and errors go to the
        // full-screen tv_loading; later pages report through the footer text instead.
        if (page == 0) {
            if (object == null) {
                tv_loading.setText("获取数据异常,请重试");
            } else {
                HttpObject obj = (HttpObject) object;
                if (obj.getmState() == 1) {
                    ArrayList<Withdraw> withdraws = (ArrayList<Withdraw>) obj.getmObj();
                    if (withdraws.size() == 0) {//没有提现记录
                        hasMore = false;
                        tv_loading.setText("没有资金记录");
                    } else {
                        // With pnum 10 and 7 records returned, hasMore turns false, the footer
                        // says there is no more, and page becomes 1.
                        if (withdraws.size() < pnum) {
                            hasMore = false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        mWithdraws.addAll(withdraws);
                        adapter.notifyDataSetChanged();
                        lay_conent_title.setVisibility(View.VISIBLE);
                        lv_content.setVisibility(View.VISIBLE);
                        tv_loading.setVisibility(View.GONE);
                        page++;
                    }
                } else {
                    tv_loading.setText(obj.getmTip());
                }
            }
        } else {
            if (object == null) {
                tv_bottom_loading.setText("数据加载失败");
            } else {
                HttpObject obj = (HttpObject) object;
                if (obj.getmState() == 1) {
                    ArrayList<Withdraw> withdraws = (ArrayList<Withdraw>) obj.getmObj();
                    // If a later page returns exactly 10 records, hasMore stays true and the next
                    // idle scroll at the bottom asks for the following page; if that page returns
                    // 0, hasMore turns false and page stays put.
                    if (withdraws.size() < pnum) {
                        hasMore = false;
                        tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                    }
                    if (withdraws.size() != 0) {
                        mWithdraws.addAll(withdraws);
                        adapter.notifyDataSetChanged();
                        page++;
                    }
                } else {
                    tv_bottom_loading.setText(obj.getmTip());
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // getCount includes the footer row, so this matches only when the footer itself is
        // visible; for example, 10 records plus the footer give a count of 11, so position 10 must
        // be on screen.
        if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
            if (hasMore && !loading) {//还有数据可以加载
                NetUtil.getI(this).getTXHistory(new TypeToken<HttpObject<ArrayList<Withdraw>>>() {
                }.getType(), mUser.getToken(), page, pnum, this);
                loading = true;
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Relies on TXListAdapter having set an Item tag on each row view.
        TXListAdapter.Item item = (TXListAdapter.Item) view.getTag();
        Withdraw withdraw = item.withdraw;
        Intent intent = new Intent(this, TXListDetailActivity.class);
        intent.putExtra("DATA", withdraw);
        startActivity(intent);
    }
}
