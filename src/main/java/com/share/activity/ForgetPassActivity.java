/*
 * Resets a password through phone verification in two network steps. The send-code tap validates
 * the phone number and asks the server for a code. The reply comes back to this activity's own
 * onEnd, which on success starts a 120-second countdown on mHandler; the send text stays
 * unclickable until the countdown reaches zero. The confirm tap checks the phone, the new password
 * and the code, then submits all three through an anonymous listener that toasts the outcome and
 * leaves the screen on success.
 */
package com.share.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.R;
import com.share.bean.HttpObject;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.share.util.ToastUtil;
import com.share.util.Util;
import com.util.MBaseActivity;
import com.util.MObjectNetWorkUtil;
import com.util.MUtil;

public class ForgetPassActivity extends MBaseActivity implements View.OnClickListener, MObjectNetWorkUtil.OnDataLoadEndListener {
    @Iview(R.id.lfp_et_phone)
    private EditText et_phone;
    @Iview(R.id.lfp_tv_send_code)
    private TextView tv_send;
    @Iview(R.id.lfp_et_pass)
    private EditText et_pass;
    @Iview(R.id.lfp_et_code)
    private EditText et_code;
    @Iview(R.id.lfp_btn_sure)
    private Button btn_sure;
    @Iview(R.id.lfp_img_back)
    private ImageView img_back;

    // Countdown for the resend button: msg.what holds the remaining seconds
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            // Each tick shows the remaining count and, while it is above zero, posts itself again
            // one second later with one less. A run started at 120 shows 120, 119 and so on down
            // to 0, and only the zero message restores the send label and clickability.
            tv_send.setText("" + msg.what);
            if (msg.what>0) {
                mHandler.sendEmptyMessageDelayed(msg.what - 1, 1000);
            } else {
                tv_send.setText("发送");
                tv_send.setClickable(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_forget_pass);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
    }

    @Override
    public void setListener() {
        tv_send.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lfp_tv_send_code:
                String phone = et_phone.getText().toString();
                if(Util.isEmpty(phone)){
                    et_phone.setHint("请输入手机号");
                    et_phone.setHintTextColor(getResources().getColor(R.color.colorButton));
                }else if(!MUtil.isMobileNO(phone)){
                    ToastUtil.getI(this).show(ToastUtil.ERR, "手机号码不合法");
                }else{
                    // The label is disabled before the request so repeated taps cannot send
                    // several codes; onEnd re-enables it on failure, or the countdown does after a
                    // success.
                    tv_send.setClickable(false);
                    NetUtil.getI(this).sendForget(HttpObject.class, phone.trim(), this);
                }
                break;
            case R.id.lfp_btn_sure:
                String cphone = et_phone.getText().toString();
                // Fields are checked in the order phone, password, code, and only the first empty
                // one gets the warning hint; nothing is sent until all three are filled.
                if(Util.isEmpty(cphone)){
                    et_phone.setHint("不能为空");
                    et_phone.setHintTextColor(getResources().getColor(R.color.colorButton));
                }else{
                    String pass = et_pass.getText().toString();
                    if(Util.isEmpty(pass)){
                        et_pass.setHint("不能为空");
                        et_pass.setHintTextColor(getResources().getColor(R.color.colorButton));
                    }else{
                        String code = et_code.getText().toString();
                        if(Util.isEmpty(code)){
                            et_code.setHint("不能为空");
                            et_code.setHintTextColor(getResources().getColor(R.color.colorButton));
                        }else{
                            NetUtil.getI(this).forgetPass(HttpObject.class,cphone,pass,code,new MObjectNetWorkUtil.OnDataLoadEndListener() {
                                @Override
                                public void onEnd(Object object) {
                                    // A null reply counts as a failed request; otherwise mState 1
                                    // means success and any other state shows the server's tip
                                    // text.
                                    if (object == null) {
                                        ToastUtil.getI(ForgetPassActivity.this).show(ToastUtil.ERR, "密码更改失败");
                                    } else {
                                        HttpObject obj = (HttpObject) object;
                                        if (obj.getmState() == 1) {
                                            ToastUtil.getI(ForgetPassActivity.this).show(ToastUtil.SUCC, "密码更改成功");
                                            onBackPressed();
                                        } else {
                                            ToastUtil.getI(ForgetPassActivity.this).show(ToastUtil.ERR, obj.getmTip());
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            case R.id.lfp_img_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onEnd(Object object) {
        // Handles only the send-code reply, because the confirm request passes its own listener
        // instead of this activity.
        if(object == null){
            tv_send.setClickable(true);
            ToastUtil.getI(this).show(ToastUtil.ERR,"发送失败");
        }else{
            HttpObject obj = (HttpObject) object;
            if(obj.getmState() == 1){
                ToastUtil.getI(this).show(ToastUtil.SUCC,"发送成功");
                // Starting at 120 with no delay shows the count at once and blocks a new code
                // request for roughly two minutes.
                mHandler.sendEmptyMessage(120);
            }else{
                tv_send.setClickable(true);
                ToastUtil.getI(this).show(ToastUtil.ERR,obj.getmTip());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown stops with the screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
