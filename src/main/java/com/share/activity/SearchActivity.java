/*
 * Searches shared content by the code typed in the field, lists the results and then fills in
 * their icons. A tap on search, or Enter, sends the query with this activity as the callback.
 * onEnd swaps the status text for the list and, 300 ms later, posts a message that makes mHandler
 * run loadImg. loadImg hands a Runnable to MThreadManager; it checks each visible row's icon in
 * MBitmapCacheManager, fetches missing ones and posts refresh messages that redraw the adapter.
 * Tapping a row opens DetailActivity, and its result code 2 is passed on as this screen's result
 * 1.
 */
package com.share.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.adapter.ContentAdapter;
import com.share.bean.Content;
import com.share.bean.HttpObject;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.share.util.Util;
import com.util.MBaseActivity;
import com.util.MBitmapCacheManager;
import com.util.MObjectNetWorkUtil;
import com.util.MThreadManager;
import com.util.MUtil;

import java.util.ArrayList;

public class SearchActivity extends MBaseActivity implements View.OnClickListener, MObjectNetWorkUtil.OnDataLoadEndListener, AdapterView.OnItemClickListener{
    @Iview(R.id.ls_img_back)
    private ImageView img_back;
    @Iview(R.id.ls_et_val)
    private EditText et_name;
    @Iview(R.id.ls_btn_serach)
    private Button btn_search;
    @Iview(R.id.ls_tv_content)
    private TextView tv_content;
    @Iview(R.id.ls_lv_content)
    private ListView lv_content;


    /**
     * Null until the first non-empty result; the handler checks it before refreshing.
     */
    private BaseAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_search);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
    }

    @Override
    public void setListener() {
        btn_search.setOnClickListener(this);
        img_back.setOnClickListener(this);
        lv_content.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than back is treated as the search button.
        if(v.getId() == R.id.ls_img_back) {
            onBackPressed();
        } else {
            String name = et_name.getText().toString();

            if(Util.isEmpty(name)) {
                et_name.setHint("请输入好友的邀请码");
                et_name.setHintTextColor(getResources().getColor(R.color.colorButton));
            } else {
                // Shows the in-progress text in place of the list until onEnd decides what to
                // display.
                tv_content.setVisibility(View.VISIBLE);
                lv_content.setVisibility(View.GONE);
                tv_content.setText("正在搜索中...");

                MUtil.hiddenInput(this, et_name);

                // The reply is parsed as an HttpObject wrapping an ArrayList of Content.
                NetUtil.getI(this).search(new TypeToken<HttpObject<ArrayList<Content>>>() {}.getType(), name, this);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEnd(Object obj) {
        if(obj == null) {
            tv_content.setText("数据搜索失败");
            return;
        } else {
            HttpObject<Object> temp = (HttpObject<Object>) obj;
            if(temp.getmState() == 1) {
                ArrayList<Content> contents = (ArrayList<Content>) temp.getmObj();
                if(contents.size() == 0){
                    tv_content.setText("暂无搜索结果或正在审核中");
                } else {
                    // Each successful search builds a new adapter, which replaces the previous
                    // results instead of appending to them.
                    lv_content.setAdapter(mAdapter = new ContentAdapter(this, contents));
                    tv_content.setVisibility(View.GONE);
                    lv_content.setVisibility(View.VISIBLE);
                    // The delay lets the list lay out its rows before loadImg reads getChildCount;
                    // with no rows laid out, the loop does nothing.
                    mHandler.sendEmptyMessageDelayed(-1, 300);
                }
            } else {
                tv_content.setText(temp.getmTip());
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatch = true;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
                // Enter is consumed; its key-down runs the same path as tapping search, once a
                // press. Other keys go to default handling.
                dispatch = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    btn_search.performClick();
                break;
            default:dispatch = super.dispatchKeyEvent(event);break;
        }

        return dispatch;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row view's tag is the adapter's Item holder, and its mContent is passed to
        // DetailActivity under the key DATA.
        ContentAdapter.Item item = (ContentAdapter.Item) view.getTag();

        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("DATA", item.mContent);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from the detail request is passed on, as result 1; other results
        // leave this screen's result unchanged.
        if(requestCode == 1001 && resultCode == 2) {
            setResult(1);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A what of -1 starts icon loading; any other what, such as the 1 posted by loadImg,
            // only refreshes the list.
            if(msg.what == -1) {
                loadImg();
            } else {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    public void loadImg() {
        MThreadManager.getInstant().run(new Runnable() {

            @Override
            public void run() {
                MBitmapCacheManager cacheManager = MBitmapCacheManager.getIntant(SearchActivity.this);

                // Only rows currently attached to the list are visited, so items off screen are
                // not checked here.
                for(int i = 0;i < lv_content.getChildCount();i++) {
                    View view = lv_content.getChildAt(i);
                    if(view != null) {
                        Object object = view.getTag();

                        if(object != null && object instanceof ContentAdapter.Item) {
                            ContentAdapter.Item item = (ContentAdapter.Item) object;
                            Content content = item.mContent;
                            // iconKey looks up the cached bitmap; if it is missing or recycled,
                            // the icon is downloaded from the item's terrace icon address and
                            // iconKey is replaced by the key returned.
                            Bitmap bm = cacheManager.getBitmap(content.iconKey);
                            if(bm == null || bm.isRecycled()) {
                                content.iconKey = cacheManager.downBitmapNoThreadAndSave(content.getmTerrace().getIcon(), -1, -1);
                            }
                            if(mHandler != null) {
                                // Posted once for each row with an Item tag, even when the icon
                                // was already cached.
                                mHandler.obtainMessage(1).sendToTarget();
                            }
                        }

                    }
                }
            }
        });
    }
}
