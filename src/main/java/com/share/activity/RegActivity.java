/*
 * Registers an account with a phone number, a password and an SMS code. Tapping send checks the
 * phone number and asks the server for a code. This activity's onEnd handles that reply and, on
 * success, starts a 120-second countdown on the send button, driven by mHandler. Tapping register
 * checks that all three fields are filled and sends them with an anonymous callback, which closes
 * the screen on success. The send button stays unclickable from the request until a failed reply
 * or the end of the countdown.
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

/***
 * 注册
 */

public class RegActivity extends MBaseActivity implements View.OnClickListener, MObjectNetWorkUtil.OnDataLoadEndListener  {
    @Iview(R.id.lr_img_back)
    private ImageView img_back;
    @Iview(R.id.lr_et_phone)
    EditText et_phone;
    @Iview(R.id.lr_et_pass)
    EditText et_pass;
    @Iview(R.id.lr_et_code)
    EditText et_code;
    @Iview(R.id.lr_tv_send_code)
    TextView tv_send;
    @Iview(R.id.lr_btn_reg)
    Button btn_reg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_reg);

        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
    }

    @Override
    public void setListener() {
        tv_send.setOnClickListener(this);
        btn_reg.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lr_img_back:
                onBackPressed();
                break;
            case R.id.lr_tv_send_code :
                String phone = et_phone.getText().toString();

                if(Util.isEmpty(phone)) {
                    et_phone.setHint("请输入手机号");
                    et_phone.setHintTextColor(getResources().getColor(R.color.colorButton));
                    break;
                }

                // MUtil.isMobileNO checks the untrimmed text; only the value that is sent is
                // trimmed.
                if(!MUtil.isMobileNO(phone)) {
                    ToastUtil.getI(this).show(ToastUtil.ERR, "手机号码不合法");
                    break;
                }

                // Blocks repeat requests; a failed onEnd or the countdown reaching 0 makes it
                // clickable again.
                tv_send.setClickable(false);
                NetUtil.getI(this).send(HttpObject.class, phone.trim(), this);
                break;
            case R.id.lr_btn_reg :
                //注册
                String cphone = et_phone.getText().toString();

                if(Util.isEmpty(cphone)) {
                    et_phone.setHint("不能为空");
                    et_phone.setHintTextColor(getResources().getColor(R.color.colorButton));
                    break;
                }

                String pass = et_pass.getText().toString();

                if(Util.isEmpty(pass)) {
                    et_pass.setHint("不能为空");
                    et_pass.setHintTextColor(getResources().getColor(R.color.colorButton));
                    break;
                }

                String code = et_code.getText().toString();

                if(Util.isEmpty(code)) {
                    et_code.setHint("不能为空");
                    et_code.setHintTextColor(getResources().getColor(R.color.colorButton));
                    break;
                }

                // The reply goes to this anonymous listener, not to the activity's onEnd, which
                // handles only the code request. The phone is sent as typed, without trimming.
                NetUtil.getI(this).reg(HttpObject.class, cphone, pass, code, new MObjectNetWorkUtil.OnDataLoadEndListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onEnd(Object obj) {
                        if(obj == null) {
                            ToastUtil.getI(RegActivity.this).show(ToastUtil.ERR, "注册失败");
                            return;
                        } else {
                            HttpObject<Object> temp = (HttpObject<Object>) obj;
                            // State 1 means the account was registered, and the screen closes; any
                            // other state shows the server's tip.
                            if(temp.getmState() == 1) {
                                ToastUtil.getI(RegActivity.this).show(ToastUtil.SUCC, "注册成功");
                                onBackPressed();
                            } else {
                                ToastUtil.getI(RegActivity.this).show(ToastUtil.ERR, temp.getmTip());
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The countdown stops with the screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Countdown where each message's what is the number of seconds left. It shows that number and
     * re-sends what - 1 after one second. Example: 120 starts a run of 121 messages, from 120 down
     * to 0, about two minutes. At 0 the label and clickability are restored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_send.setText("" + msg.what);
            if(msg.what > 0) {
                mHandler.sendEmptyMessageDelayed(msg.what - 1, 1000);
            } else {
                tv_send.setText("发送");
                tv_send.setClickable(true);
            }
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    public void onEnd(Object obj) {

        if(obj == null) {
            // A null reply counts as a failed send, so the button is enabled again at once.
            tv_send.setClickable(true);
            ToastUtil.getI(this).show(ToastUtil.ERR, "发送失败");
            return;
        } else {
            HttpObject<Object> temp = (HttpObject<Object>) obj;
            if(temp.getmState() == 1) {
                ToastUtil.getI(this).show(ToastUtil.SUCC, "发送成功");
                // Starts the countdown at 120 seconds; the button stays unclickable throughout.
                mHandler.sendEmptyMessage(120);
            } else {
                tv_send.setClickable(true);
                ToastUtil.getI(this).show(ToastUtil.ERR, temp.getmTip());
            }
        }
    }
}
