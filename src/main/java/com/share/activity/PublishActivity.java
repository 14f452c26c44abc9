/*
 * Lets the logged-in user publish a shared account for one platform. The user picks a platform in
 * a dialog, fills in account, password, participant count, price and days, and the form goes out
 * through NetUtil.publish. onClick handles the form and the buttons of dialogs opened through
 * DialogUtil. mListener handles the platform dialog and keeps a pending choice in tempTreeace,
 * which becomes selTerrace only on confirm. onEnd reads the publish reply. A state of -2 opens a
 * bind-phone dialog whose confirm saves the phone and then clicks the publish button again, so the
 * same form is resent without retyping.
 */
package com.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.share.R;
import com.share.adapter.PublishTerraceAdapter;
import com.share.bean.HttpObject;
import com.share.bean.Terrace;
import com.share.bean.User;
import com.share.util.Contacts;
import com.share.util.DialogUtil;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.share.util.ToastUtil;
import com.share.util.Util;
import com.util.MBaseActivity;
import com.util.MObjectNetWorkUtil;
import com.util.MUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发布分享
 */
public class PublishActivity extends MBaseActivity implements View.OnClickListener, MObjectNetWorkUtil.OnDataLoadEndListener {

    @Iview(R.id.lp_img_back)
    private ImageView img_back;

    @Iview(R.id.lp_tv_bz)
    TextView tv_bz;

    @Iview(R.id.lp_img_must)
    ImageView img_must;

    @Iview(R.id.lp_btn_publish)
    Button btn_publish;

    @Iview(R.id.lp_ll_type)
    LinearLayout lay_type;

    @Iview(R.id.lp_tv_type)
    TextView et_type;

    @Iview(R.id.lp_et_account)
    EditText et_account;

    @Iview(R.id.lp_et_pass)
    EditText et_pass;

    @Iview(R.id.lp_et_num)
    EditText et_num;

    @Iview(R.id.lp_et_price)
    EditText et_price;

    @Iview(R.id.lp_et_day)
    EditText et_day;

    @Iview(R.id.lp_rg_open)
    RadioGroup rg_open;

    //密码是否显示
    @Iview(R.id.lp_img_pass_show)
    private ImageView img_pass_show;

    /**
     * Platform confirmed in the dialog; publish refuses to send while it is null, and its id goes
     * out as "stid".
     */
    Terrace selTerrace;
    /**
     * Row tapped but not yet confirmed in the platform dialog; its isChecked flag marks that row
     * as checked.
     */
    Terrace tempTreeace;
    /**
     * Adapter returned by showPublish, kept so row taps can refresh the check marks.
     */
    private BaseAdapter mBaseAdapter;
    //平台
    private ArrayList<Terrace> terraces;

    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
        setContentView(R.layout.layout_publish);

        String msg = "<font color='#EC5E4A'>备注：</font><br>&nbsp;&nbsp;&nbsp;&nbsp;1、开始共享只是进入审核阶段，预计审核时间1个工作日，请务必正确填写相关信息。" +
                "<br>&nbsp;&nbsp;&nbsp;&nbsp;2、共享结束时，请及时修改密码，防止别人侵害自身的正当权益。" +
                "<br>&nbsp;&nbsp;&nbsp;&nbsp;3、共享价格为0时，则为免费共享。" +
                "<br>&nbsp;&nbsp;&nbsp;&nbsp;4、具体事项请查看右上角发布声明。";
        tv_bz.setText(Html.fromHtml(msg));

        ShareApplication application = (ShareApplication) getApplication();
        mUser = application.getLoginUser();
        // Platform list held by the application; while it is null, every action other than back
        // and dialog close is ignored.
        terraces = application.getTerraces();

        et_type.requestFocus();
        // The tag holds the show-password flag. It must be set here because the toggle casts it to
        // boolean, and a null tag would fail on unboxing.
        img_pass_show.setTag(false);
    }

    @Override
    public void setListener() {
        btn_publish.setOnClickListener(this);
        lay_type.setOnClickListener(this);
        img_must.setOnClickListener(this);
        img_back.setOnClickListener(this);
        img_pass_show.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        //发布操作, 只有用户不为空的时候才进行发布操作
        if (view.getId() == R.id.dbp_img_close) {
            DialogUtil.getI(this).dismiss();
        } else if (view.getId() == R.id.lp_img_back) {
            this.onBackPressed();
        } else if (mUser != null && terraces != null) {
            switch (view.getId()) {
                case R.id.dbp_btn_sure:
                    // Confirm of the bind-phone dialog, whose tag is the phone EditText. An empty
                    // entry gets a warning hint, and a number rejected by MUtil.isMobileNO gets an
                    // error toast; only a valid number is sent.
                    final EditText et_conent = (EditText) view.getTag();
                    final String bind_phone = et_conent.getText().toString();
                    if (Util.isEmpty(bind_phone)) {
                        et_conent.setHint("不能为空");
                        et_conent.setHintTextColor(getResources().getColor(R.color.colorButton));
                    } else if(!MUtil.isMobileNO(bind_phone)){
                        ToastUtil.getI(this).show(ToastUtil.ERR, "手机号不合法");
                    }else{
                        NetUtil.getI(this).upateBindPhone(HttpObject.class, mUser.getToken(), bind_phone, new MObjectNetWorkUtil.OnDataLoadEndListener() {
                            @Override
                            public void onEnd(Object object) {
                                if (object == null) {
                                    ToastUtil.getI(PublishActivity.this).show(ToastUtil.ERR, "绑定失败");
                                } else {
                                    HttpObject obj = (HttpObject) object;
                                    if (obj.getmState() == 1) {
                                        // Publishing is retried by clicking the button again with
                                        // the form as filled. Then the dialog closes, the user's
                                        // bound phone is updated locally, and result code 1 is set
                                        // for the caller.
                                        btn_publish.performClick();
                                        DialogUtil.getI(PublishActivity.this).dismiss();
                                        mUser.setBphone(bind_phone);
                                        setResult(1);
                                    }else{
                                        ToastUtil.getI(PublishActivity.this).show(ToastUtil.ERR, obj.getmTip());
                                    }
                                }
                            }
                        });
                    }
                    break;

                case R.id.lp_btn_publish:
                    // Fields are checked in order: type, account, password, count, price, days.
                    // The first empty one gets a warning hint and break leaves the switch, so each
                    // tap warns about one field only. With account and price both empty, only
                    // account is marked.
                    if (Util.isEmpty(et_type.getText().toString()) || selTerrace == null) {
                        et_type.setHint("不能为空");
                        et_type.setHintTextColor(getResources().getColor(R.color.colorButton));
                    } else {
                        String account = et_account.getText().toString();
                        if (Util.isEmpty(account)) {
                            et_account.setHint("不能为空");
                            et_account.setHintTextColor(getResources().getColor(R.color.colorButton));
                            break;
                        }

                        String pass = et_pass.getText().toString();
                        if (Util.isEmpty(pass)) {
                            et_pass.setHint("不能为空");
                            et_pass.setHintTextColor(getResources().getColor(R.color.colorButton));
                            break;
                        }

                        String num = et_num.getText().toString();
                        if (Util.isEmpty(num)) {
                            et_num.setHint("不能为空");
                            et_num.setHintTextColor(getResources().getColor(R.color.colorButton));
                            break;
                        }

                        String price = et_price.getText().toString();
                        if (Util.isEmpty(price)) {
                            et_price.setHint("不能为空");
                            et_price.setHintTextColor(getResources().getColor(R.color.colorButton));
                            break;
                        }

                        String day = et_day.getText().toString();
                        if (Util.isEmpty(day)) {
                            et_day.setHint("不能为空");
                            et_day.setHintTextColor(getResources().getColor(R.color.colorButton));
                            break;
                        }

                        // 1 when the yes radio is checked, and 2 otherwise, including when no
                        // radio is checked at all.
                        int open = rg_open.getCheckedRadioButtonId() == R.id.lp_rd_yes ? 1 : 2;

                        // All values go as strings, with numbers joined to "", so a platform id of
                        // 5 becomes "5". "type" is always "2" for publishes from this screen, and
                        // count, price and days are sent exactly as typed.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("token", mUser.getToken());
                        params.put("stid", selTerrace.getId() + "");
                        params.put("account", account);
                        params.put("pass", pass);
                        params.put("suid", mUser.getId() + "");
                        params.put("num", num);
                        params.put("price", price);
                        params.put("open", open + "");
                        params.put("dnum", day);
                        params.put("type", "2");

                        // The reply arrives in this activity's onEnd.
                        NetUtil.getI(this).publish(HttpObject.class, params, this);
                    }
                    break;

                case R.id.lp_img_must:
                    // Each entry goes to ExplainActivity under "CONTENT", some with inline font
                    // markup, together with the "TITLE" extra.
                    String[] contents = {
                            "帐号和密码必须是选择共享平台有效的帐号密码，单平台同帐号只能被共享一次，如果随意填写将无法通过审核。",
                            "共享价格是<font color='#EC5E4A'>单人一天</font>需要支付的价格，请填写合理的范围。",
                            "共享通过之后，共享人结算时间为每天的凌晨，终止共享或者参与共享结算为时时结算。",
                            "最短租期内共享人尽量不要修改密码，防止参与人举报，举报审核通过后，官方会进行强制下架，并且退还参与人的部分费用。租期结束后，共享人应及时修改密码，然后重新发布。",
                            "是否公开决定您的共享能否在首页显示，如果您只想和QQ好友或者微信好友共享，那么你可以选择不公开，待审核通过之后分享给好友，好友通过邀请码搜索并且参与。",
                            "发布共享只是进入审核状态，主页是不显示的，只有审核通过后的共享才会显示出来。审核周期为1个工作日。"
                    };

                    Intent intent = new Intent(this, ExplainActivity.class);
                    intent.putExtra("TITLE", "发布注意事项");
                    intent.putExtra("CONTENT", contents);
                    startActivity(intent);
                    break;

                case R.id.lp_ll_type:
                    // The pending choice is cleared, and unchecked, each time the dialog opens.
                    // Confirming without tapping a row then shows a toast, even if a platform was
                    // chosen before.
                    if (tempTreeace != null) {
                        tempTreeace.isChecked = false;
                    }
                    tempTreeace = null;
                    mBaseAdapter = DialogUtil.getI(this).showPublish(terraces, mListener);
                    break;

                case R.id.lp_img_pass_show:
                    // Each tap flips the flag. True shows the password as plain text through
                    // HideReturnsTransformationMethod, false masks it again, and the selected
                    // state keeps the icon in step.
                    boolean falg = (boolean) img_pass_show.getTag();
                    falg = !falg;
                    img_pass_show.setTag(falg);
                    img_pass_show.setSelected(falg);
                    if (falg) {
                        et_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        et_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Moving the selection to the text length keeps the cursor at the end after
                    // the transformation change.
                    et_pass.setSelection(et_pass.getText().length());
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onEnd(Object object) {

        // A null reply means the request failed, and only a toast is shown.
        if (object == null) {
            ToastUtil.getI(PublishActivity.this).show(ToastUtil.ERR, "共享失败");
        } else {
            HttpObject obj = (HttpObject) object;

            if (obj.getmState() == 1) {
                // On success the shared Contacts counter and the user's Fcount each rise by one,
                // then the screen closes through onBackPressed.
                Contacts.setCont(Contacts.getCont() + 1);
                ToastUtil.getI(PublishActivity.this).show(ToastUtil.SUCC, "共享成功");
                mUser.setFcount(mUser.getFcount() + 1);

                this.onBackPressed();
            } else {
                // -2 means the server needs a bound phone; the bind dialog's confirm comes back to
                // onClick as dbp_btn_sure.
                if (obj.getmState() == -2) {
                    String info = "备注 : 绑定您的手机号主要是用于及时收到相关的短信信息,可在我的里面进行修改。";
                    DialogUtil.getI(this).showBindPhone(this, info);
                } else {
                    ToastUtil.getI(PublishActivity.this).show(ToastUtil.ERR, obj.getmTip());
                }
            }
        }
    }


    //平台点击
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog's close and confirm buttons have their own ids; any other view is treated
            // as a platform row.
            if (v.getId() == R.id.dpt_img_close) {
                DialogUtil.getI(PublishActivity.this).dismiss();
            } else if (v.getId() == R.id.dpt_btn_sure) {
                // Confirm with no pending row is refused with a toast, leaving selTerrace
                // unchanged.
                if (tempTreeace == null) {
                    ToastUtil.getI(PublishActivity.this).show(ToastUtil.ERR, "请选择平台");
                } else {
                    selTerrace = tempTreeace;

                    // The count field is cleared because the new platform may allow a different
                    // maximum. The hint shows that maximum (a getMnum of 4 gives "最大参与人数4人") and
                    // its colour is reset from the warning colour.
                    et_num.setText("");
                    et_num.setHint("最大参与人数" + selTerrace.getMnum() + "人");
                    et_num.setHintTextColor(getResources().getColor(R.color.colorText));
                    et_type.setText(selTerrace.getName());

                    DialogUtil.getI(PublishActivity.this).dismiss();
                }
            } else {
                PublishTerraceAdapter.Item item = (PublishTerraceAdapter.Item) v.getTag();
                // The tapped row is checked first. The previous pending row is unchecked only if
                // it is a different object by equals, so tapping the same row twice keeps it
                // checked and at most one row stays checked.
                item.terrace.isChecked = true;

                if (tempTreeace != null && !tempTreeace.equals(item.terrace)) {
                    tempTreeace.isChecked = false;
                }

                tempTreeace = item.terrace;

                // Null until showPublish has returned an adapter.
                if (mBaseAdapter != null) {
                    mBaseAdapter.notifyDataSetChanged();
                }
            }
        }
    };
}
