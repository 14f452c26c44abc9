/*
 * Lists the content the logged-in user has published, in pages of pnum items. Paging works like
 * the coin history screen: a first request in onCreate, more requests when an idle scroll reaches
 * the footer, and onEnd telling the first load apart by page. After the first page, and whenever
 * scrolling stops, loadImg walks the visible rows on a worker thread. It fills missing icons into
 * the bitmap cache and posts messages to mHandler, which redraws the adapter on the main thread.
 * onClick handles controls inside each row: changing a share's password through a dialog,
 * expanding or collapsing rows, deleting, and opening a share's request list, whose result lowers
 * pending counts in onActivityResult.
 */
package com.share.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.adapter.MyPublishAdapter;
import com.share.bean.Content;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.util.DialogUtil;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.share.util.ToastUtil;
import com.share.util.Util;
import com.util.MBaseActivity;
import com.util.MBitmapCacheManager;
import com.util.MObjectNetWorkUtil;
import com.util.MThreadManager;

import java.util.ArrayList;

public class MyPublishActivity extends MBaseActivity implements MObjectNetWorkUtil.OnDataLoadEndListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

    @Iview(R.id.lmp_img_back)
    private ImageView img_back;

    @Iview(R.id.lmp_tv_content)
    private TextView tv_content;

    @Iview(R.id.lmp_lv_content)
    private ListView lv_content;

    private TextView tv_bottom_loading;

    User mUser;
    /**
     * Page size; a reply shorter than this ends paging.
     */
    private int pnum = 10;
    /**
     * Index of the next page; 0 also marks the first load in onEnd.
     */
    private int page = 0;
    private MyPublishAdapter mAdapter;
    private boolean hasMore = true;
    private ArrayList<Content> mContents = new ArrayList<>();
    private boolean loading = false;
    /**
     * Content whose request list was opened last; onActivityResult lowers its count.
     */
    private Content mContent;
    /**
     * Row most recently toggled with the more button; it is collapsed when a different row is
     * toggled.
     */
    private MyPublishAdapter.Item cItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_publish);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
        ShareApplication mApplication = (ShareApplication) getApplication();
        mUser = mApplication.getLoginUser();
        lv_content.setOnItemClickListener(this);
        lv_content.setOnScrollListener(this);
        img_back.setOnClickListener(this);
        mAdapter = new MyPublishAdapter(this, mContents);
        mAdapter.setOnClickListener(this);
        lv_content.setAdapter(mAdapter);
        addFooterView();
        NetUtil.getI(this).getContentByToken(new TypeToken<HttpObject<ArrayList<Content>>>() {
        }.getType(), mUser.getToken(), "4", pnum, page, this);
        loading = true;
    }

    private void addFooterView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_footer_loading, null);
        lv_content.addFooterView(view, null, false);
        tv_bottom_loading = (TextView) view.findViewById(R.id.lfl_tv_loading);
    }

    @Override
    public void onEnd(Object object) {
        // Cleared first so a failed reply still allows a retry on the next idle scroll.
        loading = false;
        if (page == 0) {
            if (object == null) {
                tv_content.setText("获取数据异常,请重试");
            } else {
                HttpObject obj = (HttpObject) object;
                if (obj.getmState() == 1) {
                    ArrayList<Content> contents = (ArrayList<Content>) obj.getmObj();
                    if (contents.size() == 0) {
                        hasMore = false;
                        tv_content.setText("您还没有发布共享");
                    } else {
                        if (contents.size() < pnum) {
                            hasMore = false;
                            tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                        }
                        mContents.addAll(contents);
                        mAdapter.notifyDataSetChanged();
                        lv_content.setVisibility(View.VISIBLE);
                        tv_content.setVisibility(View.GONE);
                        // loadImg only inspects the list's current child views, so it is delayed
                        // 300 ms to let the new rows be laid out; what -1 selects loadImg in
                        // mHandler.
                        mHandler.sendEmptyMessageDelayed(-1, 300);
                        page++;
                    }
                } else {
                    tv_content.setText(obj.getmTip());
                }
            }
        } else {
            if (object == null) {
                tv_bottom_loading.setText("数据加载失败");
            } else {
                HttpObject obj = (HttpObject) object;
                if (obj.getmState() == 1) {
                    ArrayList<Content> contents = (ArrayList<Content>) obj.getmObj();
                    // Later pages report into the footer; a short page ends paging and a non-empty
                    // one is appended.
                    if (contents.size() < pnum) {
                        hasMore = false;
                        tv_bottom_loading.setText("^_^  没有更多了  ^_^");
                    }
                    if (contents.size() != 0) {
                        mContents.addAll(contents);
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
        // The row tag is the adapter's Item, which carries the Content shown in that row.
        MyPublishAdapter.Item item = (MyPublishAdapter.Item) view.getTag();
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("DATA", item.mContent);
        startActivity(intent);
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Runs on every idle state, not only when paging, so rows scrolled into view get their
            // icons.
            loadImg();
            // getCount includes the footer, e.g. 10 items plus footer give 11, so this fires when
            // position 10 is visible.
            if (absListView.getLastVisiblePosition() == absListView.getCount() - 1 && hasMore) {
                if (!loading) {
                    NetUtil.getI(this).getContentByToken(new TypeToken<HttpObject<ArrayList<Content>>>() {
                    }.getType(), mUser.getToken(), "4", pnum, page, this);
                    loading = true;
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }


    /**
     * Built with no Looper argument, so it binds to the thread that creates the activity and runs
     * both message kinds there: -1 starts loadImg, anything else (loadImg posts 1) refreshes the
     * adapter.
     */
    private Handler mHandler = new Handler() {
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
    };


    /**
     * For each visible child tagged with an Item, looks up the icon by content.iconKey; if it is
     * absent or recycled, it downloads the terrace icon on this worker thread and stores the
     * returned key back on the Content. It posts one refresh message per tagged row, whether or
     * not a download happened.
     */
    public void loadImg() {
        MThreadManager.getInstant().run(new Runnable() {
            @Override
            public void run() {
                MBitmapCacheManager manager = MBitmapCacheManager.getIntant(MyPublishActivity.this);
                for (int i = 0; i < lv_content.getChildCount(); i++) {
                    View view = lv_content.getChildAt(i);
                    if (view != null) {
                        Object obj = view.getTag();
                        if (obj != null && obj instanceof MyPublishAdapter.Item) {
                            MyPublishAdapter.Item item = (MyPublishAdapter.Item) obj;
                            Content content = item.mContent;
                            // The key lives on the Content rather than the view, so a recycled row
                            // view still finds the cached bitmap through its data.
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
     * Used after a delete: if that removed the last share, the list is swapped for the empty
     * message instead of being redrawn.
     */
    private void notifyDataSetChanged() {
        if (mAdapter != null) {
            if (mContents.size() == 0) {
                lv_content.setVisibility(View.GONE);
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText("您还没有发布共享");
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lmp_img_back: {
                onBackPressed();
            }
            break;
            // The adapter tags this view with its Item; the dialog edits that row's Content.
            case R.id.lmpai_tv_pass_update: {
                MyPublishAdapter.Item citem = (MyPublishAdapter.Item) view.getTag();
                DialogUtil.getI(this).showUpdatePass(this, citem.mContent);
            }
            break;
            case R.id.dup_img_close: {
                DialogUtil.getI(this).dismiss();
            }
            break;
            // The confirm button is tagged with the dialog's EditText, and its Content is stored
            // under the am_bv_view key. Empty input only sets a warning hint and sends nothing.
            case R.id.dup_btn_sure: {
                EditText et_conent = (EditText) view.getTag();
                final String npass = et_conent.getText().toString();
                if (Util.isEmpty(npass)) {
                    et_conent.setHint("不能为空");
                    et_conent.setHintTextColor(getResources().getColor(R.color.colorButton));
                } else {
                    final Content uContent = (Content) view.getTag(R.id.am_bv_view);
                    NetUtil.getI(this).updatePublishPass(HttpObject.class, mUser.getToken(), uContent.getId(), npass, new MObjectNetWorkUtil.OnDataLoadEndListener() {
                        @Override
                        public void onEnd(Object object) {
                            if (object == null) {
                                ToastUtil.getI(MyPublishActivity.this).show(ToastUtil.ERR, "密码更新失败");
                            } else {
                                HttpObject obj = (HttpObject) object;
                                if (obj.getmState() == 1) {
                                    DialogUtil.getI(MyPublishActivity.this).dismiss();
                                    ToastUtil.getI(MyPublishActivity.this).show(ToastUtil.SUCC, "密码更新成功");
                                    // The local Content is updated so the row shows the new
                                    // password without reloading the list.
                                    uContent.setPass(npass);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.getI(MyPublishActivity.this).show(ToastUtil.ERR, obj.getmTip());
                                }
                            }
                        }
                    });
                }
            }
            break;
            case R.id.lmpai_img_more: {
                MyPublishAdapter.Item sitem = (MyPublishAdapter.Item) view.getTag();
                // Rows are compared by their expandView, so tapping the same row twice does not
                // collapse it here.
                if (cItem != null && cItem.expandView != sitem.expandView) {
                    if (cItem.expandView.isOpened()) {
                        cItem.expandView.hide();
                    }
                    cItem.mContent.open = false;
                }
                // The adapter can hold its own expanded row; it is collapsed and cleared before
                // the tapped row is toggled.
                MyPublishAdapter.Item adapterItem = mAdapter.getExpandItem();
                if (adapterItem != null) {
                    if (mAdapter.getExpandItem().expandView.isOpened()) {
                        mAdapter.getExpandItem().expandView.hide();
                    }
                    mAdapter.getExpandItem().mContent.open = false;
                    // Collapsed, it is no longer the adapter's expanded row. Tapping that row again
                    // only collapses it.
                    mAdapter.setExpandItem(null);
                    if (sitem == adapterItem) {
                        return;
                    }
                }
                // Toggles the tapped row and mirrors the state in Content.open, then remembers it
                // as cItem.
                if (sitem.expandView.isOpened()) {
                    sitem.expandView.hide();
                    sitem.mContent.open = false;
                } else {
                    sitem.expandView.show();
                    sitem.mContent.open = true;
                }
                cItem = sitem;
            }
            break;

            case R.id.lmpai_img_del: {
                final MyPublishAdapter.Item ditem = (MyPublishAdapter.Item) view.getTag();
                // On success the Content is removed from mContents, the user's fcount is lowered
                // by one, and the private notifyDataSetChanged redraws the list or shows the empty
                // message.
                NetUtil.getI(this).delContent(HttpObject.class, mUser.getToken(), ditem.mContent.getId(), new MObjectNetWorkUtil.OnDataLoadEndListener() {
                    @Override
                    public void onEnd(Object object) {
                        if (object == null) {
                            ToastUtil.getI(MyPublishActivity.this).show(ToastUtil.ERR, "删除失败");
                        } else {
                            HttpObject obj = (HttpObject) object;
                            if (obj.getmState() == 1) {
                                ToastUtil.getI(MyPublishActivity.this).show(ToastUtil.SUCC, "删除成功");
                                mContents.remove(ditem.mContent);
                                mUser.setFcount(mUser.getFcount() - 1);
                                notifyDataSetChanged();
                            } else {
                                ToastUtil.getI(MyPublishActivity.this).show(ToastUtil.ERR, obj.getmTip());
                            }
                        }
                    }
                });
            }
            break;
            // Both views open the request list for this share by its id; mContent is kept so the
            // returned count can be applied to it.
            case R.id.lmpai_tv_reason:
            case R.id.lmpai_tv_req_list: {
                MyPublishAdapter.Item item = (MyPublishAdapter.Item) view.getTag();
                mContent = item.mContent;
                Intent intent = new Intent(this, ParTakeCodeActivity.class);
                intent.putExtra("CID", item.mContent.getId());
                startActivityForResult(intent, 1009);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mContent != null) {
            // Only request 1009 with result code 1 is handled. COUNT is subtracted from the user's
            // qcount and from the share's qCount, each clamped at 0, e.g. qCount 3 with COUNT 5
            // becomes 0.
            if (requestCode == 1009 && resultCode == 1) {
                int count = data.getIntExtra("COUNT", 0);
                mUser.setQcount(Math.max(mUser.getQcount() - count, 0));
                count = Math.max(mContent.getqCount() - count, 0);
                mContent.setqCount(count);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
