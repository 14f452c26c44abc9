/*
 * Shows the requests tied to one id passed in as the "CID" extra, lets the logged-in user answer
 * each one with a code, and reports how many were answered back to the caller. onCreate asks
 * NetUtil for the list with the activity as listener, and onEnd builds a ParTakeCodeAdapter whose
 * row buttons lead back into onClick. onClick also handles the buttons of dialogs opened through
 * DialogUtil. A code typed there is sent with submitLoginCode and, on success, written into that
 * row's User and added to count. onBackPressed returns count as "COUNT".
 */
package com.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.adapter.ParTakeCodeAdapter;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.util.Contacts;
import com.share.util.DialogUtil;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.share.util.ToastUtil;
import com.share.util.Util;
import com.util.MBaseActivity;
import com.util.MObjectNetWorkUtil;

import java.util.ArrayList;

/**
 * 验证码请求列表
 */
public class ParTakeCodeActivity extends MBaseActivity implements MObjectNetWorkUtil.OnDataLoadEndListener, View.OnClickListener {
    @Iview(R.id.lql_img_back)
    private ImageView img_back;

    @Iview(R.id.lql_tv_title)
    private TextView tv_title;

    @Iview(R.id.lql_tv_content)
    private TextView tv_loading;

    @Iview(R.id.lql_lv_content)
    private ListView lv_content;

    /**
     * The logged-in user whose token goes with every request; the resend and submit actions do
     * nothing while it is null.
     */
    private User mUser;
    /**
     * Id read from the "CID" extra, which every request on this screen sends; -1 means the extra
     * was absent.
     */
    private int cid;
    /**
     * Number of codes the server accepted on this screen; it goes back as the "COUNT" extra only
     * when above zero.
     */
    private int count=0;
    /**
     * Created only when the fetched list is non-empty; the submit callback calls
     * notifyDataSetChanged on it.
     */
    private ParTakeCodeAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this,true, R.color.colorWhite);
        setContentView(R.layout.layout_question_list);
        ShareApplication application = (ShareApplication) getApplication();
        mUser = application.getLoginUser();
        cid = getIntent().getIntExtra("CID",-1);
        // -1 is the default given to getIntExtra, so it marks a missing extra.
        if(cid == -1){
            finish();
        }
        tv_title.setText("请求列表");
        //获取列表信息
        NetUtil.getI(this).getParTakeCode(new TypeToken<HttpObject<ArrayList<User>>>(){}.getType(),mUser.getToken(),cid,this);
    }

    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
    }

    @Override
    public void onEnd(Object object) {
        // A null object means the request failed. State 1 means success, and any other state puts
        // the server's tip text in the loading view. The list is shown only when it is non-empty,
        // so with zero users the loading view stays up with its message.
        if(object == null){
            tv_loading.setText("数据获取失败");
        }else{
            HttpObject obj = (HttpObject) object;
            if(obj.getmState() == 1){
                ArrayList<User> users = (ArrayList<User>) obj.getmObj();
                if(users.size() == 0){
                    tv_loading.setText("暂无相关请求");
                }else{
                    tv_loading.setVisibility(View.GONE);
                    lv_content.setVisibility(View.VISIBLE);
                    mAdapter = new ParTakeCodeAdapter(this,users);
                    mAdapter.setOnClickListener(this);
                    lv_content.setAdapter(mAdapter);
                }
            }else{
                tv_loading.setText(obj.getmTip());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 1 with the count is set only after at least one submit succeeded; otherwise
        // the screen closes with no result set.
        if(count > 0){
            Intent intent = new Intent();
            intent.putExtra("COUNT",count);
            setResult(1,intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()){
            case R.id.lql_img_back:
                this.onBackPressed();
                break;

            // Close button of a dialog opened through DialogUtil, which shares this click
            // listener.
            case R.id.dmc_img_close:
                DialogUtil.getI(this).dismiss();
                break;


            case R.id.pcai_tv_result:
                // Row views carry their adapter Item as tag, and its mUser is the requester for
                // that row.
                final ParTakeCodeAdapter.Item citem = (ParTakeCodeAdapter.Item)view.getTag();
                DialogUtil.getI(this).showCodeMsg(this,citem.mUser);
                break;

            case R.id.pcai_btn_resend:
                if(mUser !=null){
                    final ParTakeCodeAdapter.Item ditem = (ParTakeCodeAdapter.Item)view.getTag();
                    User tempUser = ditem.mUser;
                    // State 0 sends a reminder through resendNot; any other state just shows the
                    // code dialog again for that user.
                    if(tempUser.getMstate() == 0){
                        NetUtil.getI(this).resendNot(HttpObject.class,mUser.getToken(),cid,tempUser.getId(), new MObjectNetWorkUtil.OnDataLoadEndListener() {
                            @Override
                            public void onEnd(Object object) {
                                if (object == null) {
                                    ToastUtil.getI(ParTakeCodeActivity.this).show(ToastUtil.ERR, "操作失败");
                                } else {
                                    HttpObject obj = (HttpObject) object;

                                    if (obj.getmState() == 1) {
                                        ToastUtil.getI(ParTakeCodeActivity.this).show(ToastUtil.SUCC, "已通知参与人");
                                    }else{
                                        ToastUtil.getI(ParTakeCodeActivity.this).show(ToastUtil.ERR, obj.getmTip());
                                    }
                                }
                            }
                        });
                    }else{
                        DialogUtil.getI(this).showCodeMsg(this,ditem.mUser);
                    }
                }
                break;

            case R.id.dmc_btn_sure:
                if(mUser !=null){
                    // The dialog's confirm button carries the input EditText as its plain tag and
                    // the target User under the am_bv_view key.
                    final EditText et_conent = (EditText)view.getTag();
                    String msg_code = et_conent.getText().toString();
                    // An empty code is refused in place: the hint becomes a warning in colorButton
                    // and nothing is sent.
                    if(Util.isEmpty(msg_code)){
                        et_conent.setHint("不能为空");
                        et_conent.setHintTextColor(getResources().getColor(R.color.colorButton));
                    }else{
                        final User user = (User) view.getTag(R.id.am_bv_view);
                        NetUtil.getI(this).submitLoginCode(HttpObject.class,mUser.getToken(),cid,msg_code,user.getId(), new MObjectNetWorkUtil.OnDataLoadEndListener() {
                            @Override
                            public void onEnd(Object object) {
                                if (object == null) {
                                    ToastUtil.getI(ParTakeCodeActivity.this).show(ToastUtil.ERR, "操作失败");
                                } else {
                                    HttpObject obj = (HttpObject) object;
                                    if (obj.getmState() == 1) {
                                        ToastUtil.getI(ParTakeCodeActivity.this).show(ToastUtil.SUCC, "已通知请求人");
                                        // The local row is updated to match the server: state 2
                                        // plus the submitted code, then the list redraws. count
                                        // and the shared Contacts counter change only on this
                                        // success path, the counter dropping by one per accepted
                                        // code, for example from 3 to 2.
                                        user.setMstate(2);
                                        user.setMcode(msg_code);
                                        mAdapter.notifyDataSetChanged();
                                        DialogUtil.getI(ParTakeCodeActivity.this).dismiss();
                                        count++;
                                        Contacts.setCont(Contacts.getCont()-1);
                                    }else{
                                        ToastUtil.getI(ParTakeCodeActivity.this).show(ToastUtil.ERR, obj.getmTip());
                                    }
                                }
                            }
                        });
                    }
                }
                break;

            default:
                break;
        }
    }
}
