/*
 * Shows the logged-in user's messages in a paged list and lets them be opened, marked read,
 * deleted or cleared. Pages of pnum messages are fetched through NetUtil into mMsgs, which backs
 * the MsgAdapter. page counts the pages received, while hasMore and loading decide when scrolling
 * to the footer may request the next page. Edit mode turns taps into check toggles and shows the
 * clear, delete and read-all actions. Each read, delete or clear action updates the list and the
 * unread counter in Contacts locally first, then sends its request with no listener.
 */
package com.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.adapter.MsgAdapter;
import com.share.bean.HttpObject;
import com.share.bean.Msg;
import com.share.bean.User;
import com.share.util.Contacts;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.share.util.ToastUtil;
import com.util.MAnimUtil;
import com.util.MBaseActivity;
import com.util.MObjectNetWorkUtil;

import java.util.ArrayList;

public class MessageActivity extends MBaseActivity implements MObjectNetWorkUtil.OnDataLoadEndListener, AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {

    @Iview(R.id.lm_img_back)
    private ImageView img_back;
    @Iview(R.id.lm_img_edit)
    private ImageView img_edit;
    @Iview(R.id.lm_lv_content)
    private ListView lv_content;
    @Iview(R.id.lm_tv_loading)
    private TextView tv_loading;
    /**
     * Not bound by annotation: it sits in the footer inflated by addFooterView and is assigned
     * there.
     */
    private TextView tv_bottom_loading;
    @Iview(R.id.lm_tv_clear)
    private TextView tv_clear;
    @Iview(R.id.lm_tv_del)
    private TextView tv_del;
    @Iview(R.id.lm_tv_read_all)
    private TextView tv_read_all;

    User mUser = null;
    /**
     * Index of the next page to request. It rises only after a page with data arrives, so a failed
     * request asks for the same page again.
     */
    private int page = 0;
    private int pnum = 10;
    /**
     * Cleared once a page returns fewer than pnum items; for example, with pnum 10 a reply of 7
     * ends paging.
     */
    private boolean hasMore = true;

    ArrayList<Msg> mMsgs = new ArrayList<Msg>();
    MsgAdapter adapter;
    /**
     * True while a getMsg request is pending, so scrolling cannot start a second one.
     */
    private boolean loading = false;
    private boolean edit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
        setContentView(R.layout.layout_msg);
        ShareApplication application = (ShareApplication) getApplication();
        mUser = application.getLoginUser();
        lv_content.setAdapter(adapter = new MsgAdapter(this, mMsgs));
        // The footer must exist before the first reply, because onEnd writes to tv_bottom_loading.
        addFooterView();
        // mUser is dereferenced without a check, so a logged-in user is required before this
        // screen opens.
        NetUtil.getI(this).getMsg(new TypeToken<HttpObject<ArrayList<Msg>>>() {
                }.getType(),
                page, pnum, mUser.getToken(), this);
        loading = true;
    }


    @Override
    public void setListener() {
        lv_content.setOnItemClickListener(this);
        tv_read_all.setOnClickListener(this);
        lv_content.setOnScrollListener(this);
        img_back.setOnClickListener(this);
        img_edit.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        tv_del.setOnClickListener(this);
    }

    @Override
    public void onEnd(Object object) {
        loading = false;
        if (page == 0) {
            if (object == null) {
                tv_loading.setText("获取数据异常,请重试");
                return;
            }
            HttpObject obj = (HttpObject) object;
            if (obj.getmState() == 1) {
                ArrayList<Msg> msgs = (ArrayList<Msg>) obj.getmObj();
                if (msgs.size() == 0) {
                    hasMore = false;
                    tv_loading.setText("没有消息记录");
                    return;
                }
                // A short first page both shows its items and marks the end; for example, 3 items
                // with pnum 10 sets hasMore false and changes the footer text.
                if (msgs.size() < pnum) {
                    hasMore = false;
                    tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                }
                mMsgs.addAll(msgs);
                adapter.notifyDataSetChanged();
                lv_content.setVisibility(View.VISIBLE);
                tv_loading.setVisibility(View.GONE);
                img_edit.setVisibility(View.VISIBLE);
                page++;
            } else {
                tv_loading.setText(obj.getmTip());
            }
        } else {
            if (object == null) {
                tv_bottom_loading.setText("数据加载失败");
                return;
            }
            HttpObject obj = (HttpObject) object;
            if (obj.getmState() == 1) {
                ArrayList<Msg> msgs = (ArrayList<Msg>) obj.getmObj();
                // The size check comes before the empty check, so an empty later page still ends
                // paging and updates the footer before returning.
                if (msgs.size() < pnum) {
                    hasMore = false;
                    tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                }
                if (msgs.size() == 0) {
                    //没有更多了
                    return;
                }
                mMsgs.addAll(msgs);
                adapter.notifyDataSetChanged();
                page++;
            } else {
                tv_bottom_loading.setText(obj.getmTip());
            }
        }
    }

    private void addFooterView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_footer_loading, null);
        // Passing false makes the footer unselectable, so taps on it never reach onItemClick and
        // its cast of the row tag.
        lv_content.addFooterView(view, null, false);
        tv_bottom_loading = (TextView) view.findViewById(R.id.lfl_tv_loading);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row's tag is read as a MsgAdapter.Item. In edit mode its msg's checked flag flips
        // and the list redraws; otherwise the message opens.
        MsgAdapter.Item item = (MsgAdapter.Item) view.getTag();
        if (edit) {
            item.msg.checked = !item.msg.checked;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            Intent intent = new Intent(this, MsgDetailActivity.class);
            intent.putExtra("MSG", item.msg);
            // Marked read locally before opening, taking one off the counter if it was unread.
            // The detail screen returns result 1, which triggers the refresh in onActivityResult.
            if (item.msg.getState() == 0) Contacts.setCont(Contacts.getCont() - 1);
            item.msg.setState(1);
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Only request 1001 answered with result 1 redraws the list, which then shows the read state
     * set in onItemClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == 1) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * show and hide run the same MAnimUtil animation with reversed start and end values over 300
     * ms. hide leaves the view INVISIBLE, so it keeps its layout space.
     */
    private void show(View view) {
        Animation anim = MAnimUtil.getInstant(this).getScaleApaleAnim(0F, 1F, 0F, 1F, 0.5F, 0.5F, 0F, 1F, 300, true);
        view.startAnimation(anim);
        view.setVisibility(View.VISIBLE);
    }

    private void hide(View view) {
        Animation anim = MAnimUtil.getInstant(this).getScaleApaleAnim(1F, 0F, 1F, 0F, 0.5F, 0.5F, 1F, 0F, 300, true);
        view.startAnimation(anim);
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lm_img_back:
                onBackPressed();
                break;
            // Marks every row read through the adapter, zeroes the counter and tells the server,
            // ignoring the reply.
            case R.id.lm_tv_read_all:
                if (mUser != null) {
                    if (adapter != null) {
                        adapter.setRead(true);
                        adapter.notifyDataSetChanged();
                    }
                    Contacts.setCont(0);
                    NetUtil.getI(this).oneKey(HttpObject.class, mUser.getToken(), null);
                }
                break;
            // Toggles the three action views and the adapter's edit mode together. edit is flipped
            // after both branches, so the next tap reverses them.
            case R.id.lm_img_edit:
                if (edit) {
                    hide(tv_clear);
                    hide(tv_del);
                    hide(tv_read_all);
                    adapter.setEdit(false);
                } else {
                    show(tv_clear);
                    show(tv_del);
                    show(tv_read_all);
                    adapter.setEdit(true);
                }
                edit = !edit;
                adapter.notifyDataSetChanged();
                break;
            // Empties mMsgs, swaps the list for the tv_loading text and sends msgClear with no
            // listener for the reply.
            case R.id.lm_tv_clear:
                if (mUser != null) {
                    mMsgs.clear();
                    lv_content.setVisibility(View.GONE);
                    tv_loading.setText("暂无更多消息");
                    tv_loading.setVisibility(View.VISIBLE);
                    img_edit.setVisibility(View.GONE);
                    hide(tv_clear);
                    hide(tv_del);
                    hide(tv_read_all);
                    edit = !edit;
                    Contacts.setCont(0);
                    NetUtil.getI(this).msgClear(HttpObject.class, mUser.getToken(), null);
                }
                break;
            case R.id.lm_tv_del:
                // One pass splits mMsgs into checked rows and unchecked rows. Checked rows have
                // their ids joined into a comma list, and their unread ones counted. Unchecked
                // rows are kept in tmsg. For example, checked ids 4 and 9, with 9 unread, give ids
                // "4,9" and unread 1.
                String ids = "";
                int unread = 0;
                ArrayList<Msg> tmsg = new ArrayList<Msg>();
                for (Msg msg :
                        mMsgs) {
                    if (msg.checked) {
                        if (msg.getState() == 0) unread++;
                        if (ids.equals("")) {
                            ids += msg.getId() + "";
                        } else {
                            ids += "," + msg.getId();
                        }
                    } else {
                        tmsg.add(msg);
                    }
                }
                // An empty ids string means nothing was checked, so no request is sent.
                if (ids.equals("")) {
                    ToastUtil.getI(this).show(ToastUtil.ERR, "请选择要删除的消息");
                    return;
                }
                // If every row was deleted, the screen switches to its empty state and leaves edit
                // mode; otherwise mMsgs is refilled with the kept rows.
                if (tmsg.size() == 0) {
                    lv_content.setVisibility(View.GONE);
                    tv_loading.setText("暂无更多消息");
                    tv_loading.setVisibility(View.VISIBLE);
                    img_edit.setVisibility(View.GONE);
                    hide(tv_clear);
                    hide(tv_del);
                    hide(tv_read_all);
                    edit = !edit;
                } else {
                    mMsgs.clear();
                    mMsgs.addAll(tmsg);
                    adapter.notifyDataSetChanged();
                }
                // The list and the unread counter are updated locally first. The delete request's
                // reply is ignored.
                Contacts.setCont(Contacts.getCont() - unread);
                NetUtil.getI(this).msgDel(HttpObject.class, mUser.getToken(), ids, null);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // getCount includes the footer, so this fires when scrolling stops with the footer as the
        // last visible row. hasMore and loading then decide whether the next page is requested.
        if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
            if (hasMore && !loading) {
                NetUtil.getI(this).getMsg(new TypeToken<HttpObject<ArrayList<Msg>>>() {
                        }.getType(),
                        page, pnum, mUser.getToken(), this);
                loading = true;
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    /**
     * In edit mode, back leaves edit mode by simulating a tap on the edit icon instead of closing
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (edit){
            img_edit.performClick();
        }else{
            super.onBackPressed();
        }
    }
}
