/*
 * Collects a feedback message and an optional contact text and sends them with the logged-in
 * user's token through NetUtil, with this activity as the callback. onClick handles the back,
 * history, submit and contact-service taps, and onEnd receives the server reply. Submitting
 * disables the button and changes its label until onEnd restores both, so the button cannot start
 * a second submission while one is pending.
 */
package com.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.R;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.share.util.ToastUtil;
import com.share.util.Util;
import com.util.MBaseActivity;
import com.util.MObjectNetWorkUtil;

/**
 * 用户反馈
 */

public class QuestionActivity extends MBaseActivity implements View.OnClickListener, MObjectNetWorkUtil.OnDataLoadEndListener{
    @Iview(R.id.lq_img_back)
    private ImageView img_back;
    @Iview(R.id.lq_img_jzlj)
    private ImageView img_history;
    @Iview(R.id.lq_et_content)
    private EditText et_content;
    @Iview(R.id.lq_btn_sure)
    private Button btn_sure;
    @Iview(R.id.lq_et_user)
    private EditText et_user;
    @Iview(R.id.lq_tv_lxkf)
    private TextView tv_lxkf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_question);

        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
    }

    @Override
    public void setListener() {
        btn_sure.setOnClickListener(this);
        img_history.setOnClickListener(this);
        img_back.setOnClickListener(this);
        tv_lxkf.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lq_img_back :
                onBackPressed();
                break;
            case R.id.lq_img_jzlj :
                startActivity(new Intent(this, QuestionListActivity.class));
                break;
            case R.id.lq_btn_sure :
                String content = et_content.getText().toString();

                // When Util.isEmpty reports the message empty, nothing is sent; the field's hint
                // is replaced and recoloured instead of showing a toast.
                if(Util.isEmpty(content)) {
                    et_content.setHint("不能为空");
                    et_content.setHintTextColor(getResources().getColor(R.color.colorButton));
                    break;
                }

                String user = et_user.getText().toString();

                if(user == null) {
                    user = "";
                }

                // The login user comes from ShareApplication; when it is null the tap ends here,
                // with no request and no message to the user.
                ShareApplication app = (ShareApplication) getApplication();
                User mUser = app.getLoginUser();
                if(mUser != null) {
                    // Further taps are blocked before the call, and onEnd is the only place that
                    // makes the button clickable again.
                    btn_sure.setClickable(false);
                    btn_sure.setText("数据反馈中");
                    NetUtil.getI(this).addQuestion(HttpObject.class, mUser.getToken(), content, user, this);
                }
                break;
            case R.id.lq_tv_lxkf :
                ShareApplication application = (ShareApplication) getApplication();
                // Uses the logged-in user's QQ value, or the fixed number in the literal when no
                // one is logged in.
                Util.joinQQ(this, application.getLoginUser() == null ? "10000000" : application.getLoginUser().getQq());
                break;
            default:break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEnd(Object obj) {
        // Restored first, so the button works again whether the reply was null, a failure or a
        // success.
        btn_sure.setClickable(true);
        btn_sure.setText("提  交");
        // A null reply is treated as a failed request.
        if(obj == null) {
            ToastUtil.getI(this).show(ToastUtil.ERR, "反馈失败");
            return;
        } else {
            HttpObject<Object> temp = (HttpObject<Object>) obj;
            // A state of 1 is success; any other state shows the server's tip text as the error.
            if(temp.getmState() == 1) {
                ToastUtil.getI(this).show(ToastUtil.SUCC, "反馈成功");
            } else {
                ToastUtil.getI(this).show(ToastUtil.ERR, temp.getmTip());
            }
        }
    }
}
