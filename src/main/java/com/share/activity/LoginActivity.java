/*
 * Signs a user in by phone and password, by WeChat, or by Alipay, and stores the returned user.
 * Password and WeChat logins go through NetUtil with this activity as listener, so their replies
 * land in onEnd. The Alipay path runs its second request as a background task and forwards the
 * result through mHandler, which calls the same onEnd. On success, onEnd puts the user on the
 * application object, saves its token under "token" in the "share" preferences, sets result 1 and
 * closes the screen. The login button's text and clickability mark a pending request and are reset
 * on each failure branch.
 */
package com.share.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.util.AuthResult;
import com.share.util.Contacts;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.share.util.ToastUtil;
import com.share.util.Util;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.util.MBaseActivity;
import com.util.MObjectNetWorkUtil;
import com.util.MThreadManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends MBaseActivity implements View.OnClickListener, MObjectNetWorkUtil.OnDataLoadEndListener {

    @Iview(R.id.ll_et_phone)
    EditText et_phone;
    @Iview(R.id.ll_et_pass)
    EditText et_pass;
    @Iview(R.id.ll_btn_login)
    Button btn_login;
    @Iview(R.id.ll_tv_reg)
    TextView tv_reg;
    @Iview(R.id.ll_img_back)
    private ImageView img_back;
    @Iview(R.id.ll_tv_forget)
    TextView tv_forget;
    @Iview(R.id.ll_img_wx)
    private ImageView img_wx;
    @Iview(R.id.ll_img_zfb)
    private ImageView img_zfb;

    /**
     * Read from the "CID" extra in onCreate and sent with the password login; stays -1 when the
     * extra is absent.
     */
    private int cid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
        cid = getIntent().getIntExtra("CID", -1);
    }

    @Override
    public void setListener() {
        tv_reg.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        img_back.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        img_wx.setOnClickListener(this);
        img_zfb.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_tv_forget:
                startActivity(new Intent(this, ForgetPassActivity.class));
                break;
            case R.id.ll_btn_login:
                // An empty field stops the login and turns that field's hint into a warning
                // instead of showing a toast; the phone is checked first, so only the first empty
                // field is flagged.
                String cphone = et_phone.getText().toString();
                if (Util.isEmpty(cphone)) {
                    et_phone.setHint("不能为空");
                    et_phone.setHintTextColor(getResources().getColor(R.color.colorButton));
                    return;
                }
                String pass = et_pass.getText().toString();
                if (Util.isEmpty(pass)) {
                    et_pass.setHint("不能为空");
                    et_pass.setHintTextColor(getResources().getColor(R.color.colorButton));
                    return;
                }
                NetUtil.getI(this).login(new TypeToken<HttpObject<User>>() {
                }.getType(), cphone, pass, cid, this);
                break;
            case R.id.ll_tv_reg:
                startActivity(new Intent(this, RegActivity.class));
                break;
            case R.id.ll_img_back:
                onBackPressed();
                break;
            case R.id.ll_img_wx:
                // Without the app installed the request could not be handled, so the user is told
                // and nothing is sent.
                if (!Contacts.wxapi.isWXAppInstalled()) {
                    ToastUtil.getI(this).show(ToastUtil.ERR, "您还没有安装微信");
                    return;
                }
                // This method handles no reply to the request; a non-empty "VCode" preference,
                // checked in onResume, is what starts the server-side WeChat login.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "app_wechat";
                Contacts.wxapi.sendReq(req);
                break;
            case R.id.ll_img_zfb:
                loadZFBData();
                break;
        }
    }

    @Override
    public void onEnd(Object object) {
        if (object == null) {
            btn_login.setClickable(true);
            btn_login.setText("登陆");
            ToastUtil.getI(this).show(ToastUtil.ERR, "登陆失败");
            return;
        }
        HttpObject obj = (HttpObject) object;
        if (obj.getmState() == 1) {
            ToastUtil.getI(this).show(ToastUtil.SUCC, "登陆成功");
            ShareApplication application = (ShareApplication) getApplication();
            User user = (User) obj.getmObj();
            application.setUser(user);
            SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
            // commit writes synchronously, so the token is stored before the screen closes.
            sp.edit().putString("token", user.getToken()).commit();
            // Result 1 tells the calling screen that a login succeeded.
            setResult(1);
            onBackPressed();
        } else {
            btn_login.setClickable(true);
            btn_login.setText("登陆");
            ToastUtil.getI(this).show(ToastUtil.ERR, obj.getmTip());
        }
    }

    /**
     * Overridden to just finish, so the back icon in onClick and the success branch of onEnd close
     * the screen the same way.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty "VCode" starts the WeChat login. It is blanked before the request so a later
        // resume does not send the same code again. The button stays locked until onEnd answers.
        SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
        String v = sp.getString("VCode", "");
        if (!Util.isEmpty(v)) {
            sp.edit().putString("VCode", "").commit();
            loadWXData(v);
            btn_login.setText("登陆中");
            btn_login.setClickable(false);
        }
    }

    /**
     * First step of Alipay login: a POST asks the server for an authorization string, which comes
     * back in the reply's tip field. On state 1, the SDK authorization and the second POST run as
     * a task on MThreadManager, and the outcome is posted to mHandler instead of touching views
     * directly.
     */
    private void loadZFBData() {
        final String url = "https://share-api.example/share/zf?type=2";
        btn_login.setText("登陆中");
        btn_login.setClickable(false);
        final MObjectNetWorkUtil util = MObjectNetWorkUtil.getCInstant();
        util.submitObjectPostData(url, null, HttpObject.class, new MObjectNetWorkUtil.OnDataLoadEndListener() {
            @Override
            public void onEnd(final Object object) {
                if (object == null) {
                    btn_login.setClickable(true);
                    btn_login.setText("登陆");
                    ToastUtil.getI(LoginActivity.this).show(ToastUtil.ERR, "获取支付宝信息失败");
                    return;
                }
                HttpObject obj = (HttpObject) object;
                if (obj.getmState() == 1) {
                    MThreadManager.getInstant().run(new Runnable() {
                        @Override
                        public void run() {
                            // 构造AuthTask 对象
                            AuthTask authTask = new AuthTask(LoginActivity.this);
                            // 调用授权接口，获取授权结果
                            Map<String, String> result = authTask.authV2(obj.getmTip(), true);
                            // AuthResult wraps the raw result map; its status and result code are
                            // compared below.
                            AuthResult authResult = new AuthResult(result, true);
                            String resultStatus = authResult.getResultStatus();
                            // 判断resultStatus 为“9000”且result_code
                            // 为“200”则代表授权成功
                            if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                                // 将授权结果提交到服务器完成登陆
                                final String url = "https://share-api.example/share/zf";
                                HashMap<String, String> par = new HashMap<>();
                                try {
                                    par.put("type", "3");
                                    // The SDK's result string is URL-encoded and posted as "val"
                                    // with type 3. If encoding throws, "val" is left out and the
                                    // request still goes out.
                                    par.put("val", URLEncoder.encode(authResult.getResult(), "UTF-8"));
                                } catch (Exception e) {
                                }

                                // This overload returns the parsed reply to the calling thread
                                // instead of invoking a listener.
                                Object obj = util.submitObjectPostData(url, par, new TypeToken<HttpObject<User>>() {
                                }.getType());
                                if (obj == null) {
                                    mHandler.sendEmptyMessage(-1);
                                } else {
                                    mHandler.obtainMessage(1, obj).sendToTarget();
                                }
                            } else {
                                // 其他状态值则为授权失败
                                mHandler.sendEmptyMessage(-1);
                            }
                        }
                    });

                } else {
                    btn_login.setClickable(true);
                    btn_login.setText("登陆");
                    ToastUtil.getI(LoginActivity.this).show(ToastUtil.ERR, obj.getmTip());
                }
            }
        });
    }

    /**
     * Created with the activity, so handleMessage runs on the main thread. A what of 1 carries the
     * login reply into onEnd; any other value (-1 here) means authorization or the second request
     * failed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                onEnd(msg.obj);
            } else {
                btn_login.setClickable(true);
                btn_login.setText("登陆");
                ToastUtil.getI(LoginActivity.this).show(ToastUtil.ERR, "授权失败");
            }
        }
    };

    /**
     * The WeChat code is exchanged on the server through NetUtil, and the reply reaches onEnd just
     * like a password login.
     */
    private void loadWXData(String code) {
        NetUtil.getI(this).loginByWX(new TypeToken<HttpObject<User>>() {
        }.getType(), code, this);
    }
}
