/*
 * Shows the logged-in user's recharge records as a paged list. onCreate fetches page 0 of pnum
 * records with the user's token. onEnd appends the records, advances page and sets hasMore.
 * onScrollStateChanged asks for the next page when the list stops on its last row. The loading
 * flag is set after each request and cleared in onEnd, so a new request is sent only after the
 * previous reply. Results for page 0 drive the full-screen status text; later pages only change
 * the footer text.
 */
package com.share.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.adapter.BillAdapter;
import com.share.bean.Bill;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.util.MBaseActivity;
import com.util.MObjectNetWorkUtil;

import java.util.ArrayList;

public class BillActivity extends MBaseActivity implements View.OnClickListener,
        MObjectNetWorkUtil.OnDataLoadEndListener, AbsListView.OnScrollListener {
    @Iview(R.id.lb_img_back)
    private ImageView img_back;
    @Iview(R.id.lb_tv_title)
    private TextView tv_title;
    @Iview(R.id.lb_lv_content)
    private ListView lv_content;
    @Iview(R.id.lb_tv_loading)
    private TextView tv_loading;
    @Iview(R.id.lb_ll_content_title)
    private LinearLayout lay_conent_title;
    /**
     * Text in the list footer, used for the end-of-list notice and for errors on later pages.
     */
    private TextView tv_bottom_loading;
    private BaseAdapter adapter;

    private void addFooterView() {
        // The footer is added as a row that cannot be selected. getCount includes it, so the last
        // visible position equals getCount()-1 only when the footer is on screen.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_footer_loading, null);
        lv_content.addFooterView(view, null, false);
        tv_bottom_loading = (TextView) view.findViewById(R.id.lfl_tv_loading);
    }

    private User mUser;
    /**
     * Zero-based page index sent with each request. It advances only when a page returns records,
     * so a failed page is requested again on the next scroll.
     */
    private int page = 0;
    private int pnum = 10;
    /**
     * Cleared once a page returns fewer than pnum records. With pnum 10, a page of 7 ends paging,
     * while a page of exactly 10 allows one more request that may come back empty.
     */
    private boolean hasMore = true;
    ArrayList<Bill> mBills = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bill);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
        ShareApplication application = (ShareApplication) getApplication();
        mUser = application.getLoginUser();
        lv_content.setAdapter(adapter = new BillAdapter(this, mBills));
        this.addFooterView();
        tv_title.setText("充值记录");
        NetUtil.getI(this).jzjl(new TypeToken<HttpObject<ArrayList<Bill>>>() {
        }.getType(), mUser.getToken(), page, pnum, this);
        // Marks the first request as pending, so a scroll before its reply does not send page 0
        // again.
        loading = true;
    }

    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
        lv_content.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lb_img_back:
                onBackPressed();
                break;
        }
    }

    private boolean loading = false;

    @Override
    public void onEnd(Object object) {
        loading = false;
        // page stays 0 until a non-empty page arrives, so a failed or empty first load keeps the
        // full-screen status text and the list stays hidden.
        if (page == 0) {
            if (object == null) {
                tv_loading.setText("获取数据异常,请重试");
            } else {
                HttpObject httpObject = (HttpObject) object;
                if (httpObject.getmState() == 1) {
                    ArrayList<Bill> bills = (ArrayList<Bill>) httpObject.getmObj();
                    if (bills.size() == 0) {
                        hasMore = false;
                        tv_loading.setText("没有资金记录");
                    } else {
                        // A short first page still shows its records; it only turns the footer
                        // into the no-more notice.
                        if (bills.size() < pnum) {
                            hasMore = false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        mBills.addAll(bills);
                        adapter.notifyDataSetChanged();
                        lay_conent_title.setVisibility(View.VISIBLE);
                        lv_content.setVisibility(View.VISIBLE);
                        tv_loading.setVisibility(View.GONE);
                        page++;
                    }
                } else {
                    tv_loading.setText(httpObject.getmTip());
                }
            }
        } else {
            if (object == null) {
                tv_bottom_loading.setText("数据加载失败");
            } else {
                HttpObject httpObject = (HttpObject) object;
                if (httpObject.getmState() == 1) {
                    ArrayList<Bill> bills = (ArrayList<Bill>) httpObject.getmObj();
                    if (bills.size() < pnum) {
                        hasMore = false;
                        tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                    }
                    // An empty later page adds nothing and leaves page unchanged; the size check
                    // above has already cleared hasMore.
                    if (bills.size() != 0) {
                        mBills.addAll(bills);
                        adapter.notifyDataSetChanged();
                        page++;
                    }
                } else {
                    tv_bottom_loading.setText(httpObject.getmTip());
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Loads more only when scrolling stops with the footer row visible, hasMore is set and no
        // request is pending.
        if (i == SCROLL_STATE_IDLE) {
            int position = absListView.getLastVisiblePosition();
            if (position == absListView.getCount() - 1) {
                if (hasMore && !loading) {
                    NetUtil.getI(this).jzjl(
                            new TypeToken<HttpObject<ArrayList<Bill>>>() {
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
