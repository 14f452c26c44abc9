/*
 * Tops up the logged-in user's balance through Alipay. Preset buttons fill the amount field from
 * their tags, and tapping one of the two payment layouts marks it as chosen in bView. When the
 * chosen layout is the Alipay one, the confirm tap asks the server for an order string and hands
 * it to the Alipay PayTask on a worker thread. The SDK result is posted back to mHandler, which
 * re-enables the confirm button; on a success status it raises the cached user's coin balance and
 * sets result 1 for the caller.
 */
package com.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.share.R;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.util.Contacts;
import com.share.util.NetUtil;
import com.share.util.PayResult;
import com.share.util.StatusBarUtil;
import com.share.util.ToastUtil;
import com.share.util.Util;
import com.util.MBaseActivity;
import com.util.MObjectNetWorkUtil;
import com.util.MThreadManager;

import java.util.Map;

public class FundActivity extends MBaseActivity implements View.OnClickListener{
    @Iview(R.id.lc_btn_one)
    private Button btn_one;
    @Iview(R.id.lc_btn_two)
    private Button btn_two;
    @Iview(R.id.lc_btn_three)
    private Button btn_three;
    @Iview(R.id.lc_btn_four)
    private Button btn_four;
    @Iview(R.id.lc_btn_five)
    private Button btn_five;
    @Iview(R.id.lc_btn_six)
    private Button btn_six;
    @Iview(R.id.lc_et_num)
    private EditText et_num;
    @Iview(R.id.lc_ll_wx)
    private LinearLayout lay_wx;
    @Iview(R.id.lc_ll_zfb)
    private LinearLayout lay_zfb;
    @Iview(R.id.lc_img_back)
    private ImageView img_back;
    @Iview(R.id.lc_btn_sure)
    private Button btn_sure;
    @Iview(R.id.lc_img_jzlj)
    private ImageView img_jzjl;

    /**
     * Holds the currently highlighted payment layout, or null until one is tapped; the confirm
     * step reads its id to pick the payment route.
     */
    View bView;
    /**
     * The amount is captured when confirm is tapped and read again when the payment result
     * arrives, so later edits to the field do not change the credited amount.
     */
    private String num;

    /**
     * Message code that marks an Alipay result arriving in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cz);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
    }

    @Override
    public void setListener() {
        img_back.setOnClickListener(this);
        btn_one.setOnClickListener(this);
        btn_two.setOnClickListener(this);
        btn_three.setOnClickListener(this);
        btn_four.setOnClickListener(this);
        btn_five.setOnClickListener(this);
        btn_six.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        lay_wx.setOnClickListener(this);
        lay_zfb.setOnClickListener(this);
        img_jzjl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lc_img_back:
                onBackPressed();
                break;
            case R.id.lc_btn_one:
            case R.id.lc_btn_two:
            case R.id.lc_btn_three:
            case R.id.lc_btn_four:
            case R.id.lc_btn_five:
            case R.id.lc_btn_six:
                // Each preset button's tag carries its amount as text; parsing it to int and back
                // writes a plain number into the field, replacing anything typed.
                int value = Integer.parseInt(v.getTag().toString());
                et_num.setText(""+ value);
                break;
            case R.id.lc_ll_wx:
            case R.id.lc_ll_zfb:
                // Only one payment layout stays highlighted: the previous choice gets the plain
                // background back before the tapped one is marked.
                if(bView != null){
                    bView.setBackgroundResource(R.drawable.update_pass_btn);
                }
                v.setBackgroundResource(R.drawable.cz_zf_btn);
                bView = v;
                break;
            case R.id.lc_btn_sure:
                num = et_num.getText().toString();
                if(Util.isEmpty(num)){
                    et_num.setHint("不能为空");
                    et_num.setHintTextColor(getResources().getColor(R.color.colorButton));
                }else{
                    if(bView == null){
                        ToastUtil.getI(this).show(ToastUtil.ERR,"请选择支付方式");
                    }else{
                        if(bView.getId() == R.id.lc_ll_zfb){
                            // The button stays disabled for the payment round trip; the failure
                            // branches below and mHandler turn it back on.
                            btn_sure.setClickable(false);
                            //支付宝支付
                            payByZFB(num);
                        }
                    }
                }
                break;
            case R.id.lc_img_jzlj:
                startActivity(new Intent(this, BillActivity.class));
                break;
        }
    }

    private void payByZFB(String price){
        ShareApplication app  = (ShareApplication) getApplication();
        User user = app.getLoginUser();
        // This needs a logged-in user, since the user's token goes to the server with the amount;
        // on mState 1 the reply's mTip is passed to payV2 as the order string.
        NetUtil.getI(this).payByZFB(HttpObject.class, user.getToken(), price, new MObjectNetWorkUtil.OnDataLoadEndListener() {
            @Override
            public void onEnd(Object object) {
                if(object == null){
                    btn_sure.setClickable(true);
                    ToastUtil.getI(FundActivity.this).show(ToastUtil.ERR,"支付失败");
                }else{
                    HttpObject httpObject = (HttpObject) object;
                    if(httpObject.getmState() == 1){
                        MThreadManager.getInstant().run(new Runnable() {
                            @Override
                            public void run() {
                                // payV2 blocks until the Alipay flow ends, so it runs on a worker
                                // thread. Its result map goes back through mHandler, which was
                                // created on the main thread and can therefore touch views.
                                PayTask alipay = new PayTask(FundActivity.this);
                                Map<String, String> result = alipay.payV2(httpObject.getmTip(), true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        });
                    }else{
                        btn_sure.setClickable(true);
                        ToastUtil.getI(FundActivity.this).show(ToastUtil.ERR,httpObject.getmTip());
                    }
                }
            }
        });
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The button is re-enabled before the status check so it works again whatever the
            // outcome.
            btn_sure.setClickable(true);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        ToastUtil.getI(FundActivity.this).show(ToastUtil.SUCC, "支付成功");
                        // Success also bumps the shared Contacts counter and credits the cached
                        // user with 100 coins per unit paid; for example, an amount of 25 adds
                        // 2500. setResult(1) happens only when a user is cached.
                        Contacts.setCont(Contacts.getCont() + 1);
                        ShareApplication shareApplication = (ShareApplication) getApplication();
                        User user = shareApplication.getLoginUser();
                        if (user != null) {
                            int amount = Integer.parseInt(num) * 100;
                            user.setEcoin(user.getEcoin() + amount);
                            FundActivity.this.setResult(1);
                        }
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.getI(FundActivity.this).show(ToastUtil.ERR, "支付结果确认中");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            ToastUtil.getI(FundActivity.this).show(ToastUtil.ERR, "支付失败");
                        }
                    }
                    break;
                }
            }
        }
    };
}
