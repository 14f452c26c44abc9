/*
 * Shows the logged-in user's past feedback entries as a paged list that asks for the next page
 * when the user scrolls to the bottom. onCreate fetches page 0 if someone is logged in,
 * onScrollStateChanged asks for further pages, and onEnd appends each reply to mQuestions, which
 * the adapter displays. The page counter and the hasMore and loading flags are shared by these
 * methods. page rises only after a non-empty page arrives, hasMore drops once a page is shorter
 * than pnum, and loading blocks a second scroll request while one is outstanding.
 */
package com.share.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.adapter.QuestionListAdapter;
import com.share.bean.HttpObject;
import com.share.bean.Question;
import com.share.bean.User;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.util.MBaseActivity;
import com.util.MObjectNetWorkUtil;

import java.util.ArrayList;

/**
 * 反馈意见记录
 */

public class QuestionListActivity extends MBaseActivity implements View.OnClickListener, MObjectNetWorkUtil.OnDataLoadEndListener, AbsListView.OnScrollListener {
    @Iview(R.id.lql_tv_content)
    private TextView tv_loading;
    @Iview(R.id.lql_img_back)
    private ImageView img_back;
    @Iview(R.id.lql_lv_content)
    private ListView lv_content;
    /**
     * Footer text used for load errors and the end-of-list notice; it stays null unless
     * addFooterView runs, which happens only when a user is logged in.
     */
    private TextView tv_bottom_loading;
    /**
     * Zero-based index of the next page to request; onEnd also uses it to tell whether a reply is
     * the first page.
     */
    private int page = 0;
    /**
     * Page size; a reply with fewer items is taken as the last page.
     */
    private int pnum = 10;
    private boolean hasMore = true;
    private BaseAdapter adapter;

    ArrayList<Question> mQuestions = new ArrayList<>();

    private boolean loading = false;

    private User mUser;//只有登陆了  才能显示

    private void addFooterView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_footer_loading, null);
        // The footer is added as non-selectable, and it counts in getCount, which the scroll check
        // relies on.
        lv_content.addFooterView(view, null, false);
        tv_bottom_loading = (TextView) view.findViewById(R.id.lfl_tv_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_question_list);

        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);

        ShareApplication app = (ShareApplication) getApplication();
        mUser = app.getLoginUser();
        // Without a login, no adapter or footer is set and no request is made; only the status
        // text changes.
        if(mUser == null) {
            tv_loading.setText("未登陆");
        } else {
            lv_content.setAdapter(adapter = new QuestionListAdapter(this, mQuestions));

            //添加footerView
            addFooterView();

            // The TypeToken tells the loader to parse the reply as an HttpObject wrapping an
            // ArrayList of Question.
            NetUtil.getI(this).getQuestions(new TypeToken<HttpObject<ArrayList<Question>>>() {}.getType(), mUser.getToken(), page, pnum, this);
            loading = true;
        }
    }

    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
        lv_content.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lql_img_back :
                onBackPressed();
                break;
            default:break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEnd(Object obj) {
        loading = false;
        // page stays 0 until a non-empty page arrives, so errors and empty results here go to the
        // full-screen status text rather than the footer.
        if(page == 0) {
            if(obj == null) {
                tv_loading.setText("获取数据异常,请重试");
            } else {
                HttpObject<Object> temp = (HttpObject<Object>) obj;
                if(temp.getmState() == 1) {
                    ArrayList<Question> questions = (ArrayList<Question>)temp.getmObj();
                    if(questions.size() == 0) {
                        hasMore = false;
                        tv_loading.setText("没有反馈记录");
                    } else {
                        // Example: a first reply of 7 items with pnum 10 sets hasMore false and
                        // shows the end notice, but the 7 items are still shown.
                        if(questions.size() < pnum) {
                            hasMore = false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        mQuestions.addAll(questions);
                        adapter.notifyDataSetChanged();
                        lv_content.setVisibility(View.VISIBLE);
                        tv_loading.setVisibility(View.GONE);
                        page++;
                    }
                } else {
                    tv_loading.setText(temp.getmTip());
                }
            }
        } else {
            if(obj == null) {
                tv_bottom_loading.setText("数据加载失败");
            } else {
                HttpObject<Object> temp = (HttpObject<Object>) obj;
                if(temp.getmState() == 1) {
                    ArrayList<Question> questions = (ArrayList<Question>)temp.getmObj();
                    if(questions.size() < pnum) {
                        hasMore = false;
                        tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                    }
                    // An empty later page leaves page unchanged and only marks the end.
                    if(questions.size() != 0) {
                        mQuestions.addAll(questions);
                        adapter.notifyDataSetChanged();
                        page++;
                    }

                } else {
                    tv_bottom_loading.setText(temp.getmTip());
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs when scrolling stops with the last row visible; because getCount includes the
        // footer, count - 1 is the footer's position.
        if(scrollState == SCROLL_STATE_IDLE && (view.getLastVisiblePosition() == view.getCount() - 1)) {
            if(hasMore && !loading) {
                NetUtil.getI(this).getQuestions(new TypeToken<HttpObject<ArrayList<Question>>>() {}.getType(), mUser.getToken(), page, pnum, this);
                loading = true;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
}
