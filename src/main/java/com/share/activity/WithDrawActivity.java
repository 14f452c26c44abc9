/*
 * Lets a logged-in user request a withdrawal of their V豆 balance and shows the code returned for
 * it. onCreate reads the user from the application and puts the current balance in the amount
 * hint. setListener routes every clickable view to onClick. onClick fills in preset amounts and
 * records the chosen payout channel in bView, then validates the form and sends the request
 * through NetUtil, passing this activity as the callback. onEnd receives the reply, re-enables
 * submit, and either shows an error or swaps to the result panel. On success it stores vcode for
 * the copy button and updates the user's balance.
 */
package com.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.bean.Withdraw;
import com.share.util.Contacts;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.share.util.ToastUtil;
import com.share.util.Util;
import com.util.MBaseActivity;
import com.util.MObjectNetWorkUtil;

public class WithDrawActivity extends MBaseActivity implements
        View.OnClickListener, MObjectNetWorkUtil.OnDataLoadEndListener{

    @Iview(R.id.lt_btn_one)
    private Button btn_one;
    @Iview(R.id.lt_btn_two)
    private Button btn_two;
    @Iview(R.id.lt_btn_three)
    private Button btn_three;
    @Iview(R.id.lt_btn_four)
    private Button btn_four;
    @Iview(R.id.lt_btn_five)
    private Button btn_five;
    @Iview(R.id.lt_btn_six)
    private Button btn_six;
    @Iview(R.id.lt_btn_sure)
    private Button btn_sure;

    /**
     * Copies vcode. Until a withdrawal succeeds in onEnd, vcode still holds its initial value.
     */
    @Iview(R.id.ls_btn_copy)
    private Button btn_copy;
    /**
     * The two payout channel options. Choosing lay_zfb sends type "2"; choosing any other channel
     * sends "1".
     */
    @Iview(R.id.lt_ll_wx)
    private LinearLayout lay_wx;
    @Iview(R.id.lt_ll_zfb)
    private LinearLayout lay_zfb;

    @Iview(R.id.lt_img_jzlj)
    private ImageView img_history;
    @Iview(R.id.lt_img_back)
    private ImageView img_back;
    /**
     * On success lay_work is hidden and lay_succ is shown, so the form cannot be submitted again
     * from the same screen.
     */
    @Iview(R.id.lt_lay_work)
    private LinearLayout lay_work;
    @Iview(R.id.lt_lay_result)
    private RelativeLayout lay_succ;
    @Iview(R.id.ls_tv_tip)
    private TextView tv_tip;
    @Iview(R.id.ls_tv_vcode)
    private TextView tv_vcode;
    @Iview(R.id.ls_tv_data)
    private TextView tv_data;
    @Iview(R.id.lt_et_account)
    private EditText et_account;
    @Iview(R.id.lt_et_num)
    private EditText et_price;

    /**
     * The channel layout currently highlighted. It stays null until a channel is tapped, and
     * submit refuses to send while it is null.
     */
    View bView;
    /**
     * Taken from ShareApplication and may be null. Its token authorises the request, and its ecoin
     * is overwritten with the balance returned on success.
     */
    User mUser;
    /**
     * Read from the two inputs when submit is tapped, after the earlier checks pass.
     */
    private String num,account;
    /**
     * The withdrawal code from the last successful reply.
     */
    String vcode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tx);
        StatusBarUtil.setStatusBarMode(this,true,R.color.colorWhite);
        // getLoginUser may return null; the null check below and the check before submitting cover
        // that case.
        ShareApplication application = (ShareApplication) getApplication();
        mUser = application.getLoginUser();
        // Shows the exchange rate and the user's current ecoin as the hint, so the field looks
        // empty until something is typed.
        if(mUser != null)
            et_price.setHint("100V豆=1元 \u53EF\u63D0\u73B0"+mUser.getEcoin()+"V豆");
    }

    @Override
    public void setListener() {
        btn_one.setOnClickListener(this);
        btn_two.setOnClickListener(this);
        btn_three.setOnClickListener(this);
        btn_four.setOnClickListener(this);
        btn_five.setOnClickListener(this);
        btn_six.setOnClickListener(this);
        btn_sure.setOnClickListener(this);

        lay_wx.setOnClickListener(this);
        lay_zfb.setOnClickListener(this);

        img_history.setOnClickListener(this);
        img_back.setOnClickListener(this);
        btn_copy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ls_btn_copy:
                Util.copy(this, vcode);
                btn_copy.setText("复制成功");
                break;
            case R.id.lt_btn_one:
            case R.id.lt_btn_two:
            case R.id.lt_btn_three:
            case R.id.lt_btn_four:
            case R.id.lt_btn_five:
            case R.id.lt_btn_six:
                // the preset amount is stored in the button's tag
                int value = Integer.parseInt(v.getTag().toString());
                et_price.setText(""+value);
                break;
            case R.id.lt_btn_sure:
                // Checks run in order: amount, account, channel, then login. The first failure
                // breaks out before any request is sent. Empty fields are flagged through a
                // coloured hint rather than a toast.
                num = et_price.getText().toString();
                if(Util.isEmpty(num)){
                    et_price.setHint("不能为空");
                    et_price.setHintTextColor(getResources().getColor(R.color.colorButton));
                    break;
                }
                account = et_account.getText().toString();
                if(Util.isEmpty(account)){
                    et_account.setHint("不能为空");
                    et_account.setHintTextColor(getResources().getColor(R.color.colorButton));
                    break;
                }
                if(bView == null) {
                    ToastUtil.getI(this).show(ToastUtil.ERR,"请选择支付方式");
                    break;
                }
                // The request carries the user's token, so a screen opened without a user stops here.
                if(mUser == null) {
                    ToastUtil.getI(this).show(ToastUtil.ERR,"请选登陆");
                    break;
                }

                // Example: if the highlighted view is lt_ll_wx, type stays "1"; if it is
                // lt_ll_zfb, type becomes "2".
                String type = "1";
                if(bView.getId() == R.id.lt_ll_zfb)
                    type = "2";

                // Submit stays disabled until onEnd runs, so a second request cannot start while
                // one is pending.
                btn_sure.setClickable(false);
                // The TypeToken tells NetUtil to parse the reply as HttpObject<Withdraw>. The
                // parsed object, or null on failure, arrives in onEnd.
                NetUtil.getI(this).tx(new TypeToken<HttpObject<Withdraw>>(){}.getType(),mUser.getToken(),num,account,type,this);
                break;
            case R.id.lt_img_back:
                onBackPressed();
                break;
            case R.id.lt_img_jzlj:
                startActivity(new Intent(this,TXListActivity.class));
                break;
            case R.id.lt_ll_wx:
            case R.id.lt_ll_zfb:
                // Resets the previous selection's background before highlighting the tapped view.
                // Tapping the same channel twice resets it and then re-highlights it, so it ends
                // selected.
                if(bView != null)
                    bView.setBackgroundResource(R.drawable.update_pass_btn);
                v.setBackgroundResource(R.drawable.cz_zf_btn);
                bView = v;
                break;
        }
    }

    @Override
    public void onEnd(Object obj) {
        // Re-enabled before any branch runs, so every outcome, failure included, allows another
        // attempt.
        btn_sure.setClickable(true);
        if(obj == null) {
            ToastUtil.getI(this).show(ToastUtil.ERR,"提现失败");
        }else {
            HttpObject httpObject = (HttpObject) obj;
            // Only state 1 counts as success; any other state shows the server's tip and keeps the
            // form visible.
            if(httpObject.getmState() == 1){
                Withdraw w = (Withdraw) httpObject.getmObj();
                lay_work.setVisibility(View.GONE);
                lay_succ.setVisibility(View.VISIBLE);
                tv_tip.setText("申请已提交");
                // Saved so the copy button copies the code now shown in tv_vcode.
                vcode = w.getVcode();
                tv_vcode.setText(Html.fromHtml("您的提现码:<font color='#EC5E4A'>"+w.getVcode()+"</font>"));
                // The info text from the server is rendered as HTML.
                tv_data.setText(Html.fromHtml(w.getInfo()));
                // Increments the shared Contacts counter by one for each successful withdrawal.
                Contacts.setCont(Contacts.getCont()+1);
                // Replaces the user's ecoin with the balance from the reply, not with a value
                // computed on the client.
                mUser.setEcoin(w.getEcoin());

                // Result code 1 tells the calling activity that a withdrawal was submitted.
                setResult(1);
            }else {
                ToastUtil.getI(this).show(ToastUtil.ERR,httpObject.getmTip());
            }
        }
    }
}
