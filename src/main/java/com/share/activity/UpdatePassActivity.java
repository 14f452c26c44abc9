/*
 * Lets the logged-in user either set a first password or change an existing one, depending on the
 * user's ineed flag. When ineed is 0, onCreate retitles the screen and hides the old-password row.
 * When ineed is 1, the confirm handler requires the old password. On confirm, the fields are
 * checked in order and the first failure stops the handler. updatePass then sends the new
 * password, the old one (empty when not required) and the token; on success ineed is set to 1 and
 * the screen closes.
 */
package com.share.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class UpdatePassActivity extends MBaseActivity implements View.OnClickListener {
    @Iview(R.id.lup_img_back)
    private ImageView img_back;
    @Iview(R.id.lup_tv_title)
    private TextView tv_title;
    @Iview(R.id.lup_ll_src_pass)
    private LinearLayout lay_src_pass;
    @Iview(R.id.lup_src_pass)
    private EditText et_s_pass;
    @Iview(R.id.lup_new_pass)
    private EditText et_new_pass;
    @Iview(R.id.lup_pass_again)
    private EditText et_again_pass;
    @Iview(R.id.lup_btn_sure)
    private Button btn_sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_update_pass);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
        ShareApplication application = (ShareApplication) getApplication();
        User user = application.getLoginUser();
        // Only ineed 0 changes the layout; any other value keeps the layout's title and
        // old-password row.
        if (user != null && user.getIneed() == 0) {//设置新密码
            tv_title.setText("设置新密码");
            lay_src_pass.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lup_img_back:
                onBackPressed();
                break;
            case R.id.lup_btn_sure:
                ShareApplication application = (ShareApplication) getApplication();
                final User user = application.getLoginUser();
                // With no logged-in user the confirm tap does nothing.
                if (user != null) {
                    // Stays empty when the old password is not required, and is sent to updatePass
                    // as it is.
                    String spass = "";
                    // Tests for exactly 1, so a value other than 0 or 1 leaves the old-password
                    // row visible but unread.
                    if(user.getIneed()==1) {
                        spass = et_s_pass.getText().toString();
                        if (Util.isEmpty(spass)) {
                            // An empty field is flagged by swapping in a warning hint and hint
                            // colour, which shows because the field is empty, rather than by a
                            // toast.
                            et_s_pass.setHint("不能为空");
                            et_s_pass.setHintTextColor(getResources().getColor(R.color.colorButton));
                            return;
                        }
                    }
                    String pass = et_new_pass.getText().toString();
                    if (Util.isEmpty(pass)) {
                        et_new_pass.setHint("不能为空");
                        et_new_pass.setHintTextColor(getResources().getColor(R.color.colorButton));
                        return;
                    }
                    String againPass = et_again_pass.getText().toString();
                    if (Util.isEmpty(againPass)) {
                        et_again_pass.setHint("不能为空");
                        et_again_pass.setHintTextColor(getResources().getColor(R.color.colorButton));
                        return;
                    }
                    // Compared only after both fields are non-empty; for example "abc1" against
                    // "abc2" ends with an error toast and no request.
                    if (!pass.equals(againPass)) {
                        ToastUtil.getI(this).show(ToastUtil.ERR, "两次密码不一致");
                        return;
                    }
                    // user is final so the callback below can update it.
                    NetUtil.getI(this).updatePass(HttpObject.class, pass, spass, user.getToken(), new MObjectNetWorkUtil.OnDataLoadEndListener() {
                        @Override
                        public void onEnd(Object object) {
                            // A null object means no parsed response reached the callback, so the
                            // generic failure text is shown.
                            if (object == null) {
                                ToastUtil.getI(UpdatePassActivity.this).show(ToastUtil.ERR, "修改失败");
                            } else {
                                HttpObject obj = (HttpObject) object;
                                if (obj.getmState() == 1) {
                                    ToastUtil.getI(UpdatePassActivity.this).show(ToastUtil.SUCC, "修改成功");
                                    // Marks the user as having a password, so the next visit to
                                    // this screen shows and requires the old-password field.
                                    user.setIneed(1);
                                    onBackPressed();
                                } else {
                                    ToastUtil.getI(UpdatePassActivity.this).show(ToastUtil.ERR, obj.getmTip());
                                }
                            }
                        }
                    });
                }
                break;

        }
    }

}
