/*
 * Lets a logged-in user submit a new platform by name, with an optional URL. The add button checks
 * the name and the login, then sends addTreeace with the user's token. This activity is also the
 * request callback: it reports the result and closes the screen on success.
 */
package com.share.activity;

import android.os.Bundle;
import android.text.Html;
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

public class AddTerraceActivity extends MBaseActivity implements View.OnClickListener,
        MObjectNetWorkUtil.OnDataLoadEndListener {
    @Iview(R.id.la_img_back)
    ImageView img_back;
    @Iview(R.id.la_tv_info)
    TextView tv_info;
    @Iview(R.id.la_et_type_name)
    EditText et_name;
    @Iview(R.id.la_et_type_url)
    EditText et_url;
    @Iview(R.id.la_btn_type_add)
    Button btn_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_addterrace);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
        // The font tag colours only the note label; Html.fromHtml turns the markup into styled
        // text for the TextView.
        String msg = "<font color='#EC5E4A'>备注：</font>平台网址可填可不填，填写之后可提高审核通过率，" +
                "添加完成后进入审核状态，审核周期为1个工作日。审核通过之后方可在该平台发布和参与共享。";
        tv_info.setText(Html.fromHtml(msg));
    }

    @Override
    public void setListener() {
        btn_add.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.la_img_back:
                onBackPressed();
                break;
            case R.id.la_btn_type_add: {
                String name = et_name.getText().toString();
                // An empty name is reported through the field's hint, in the button colour, rather
                // than a toast. The URL is not checked and may be empty.
                if (Util.isEmpty(name)) {
                    et_name.setHint("不能为空");
                    et_name.setHintTextColor(this.getResources().getColor(R.color.colorButton));
                    return;
                }
                String url = et_url.getText().toString();
                ShareApplication application = (ShareApplication) getApplication();
                if (application.getLoginUser() == null) {
                    ToastUtil.getI(this).show(ToastUtil.ERR, "请选登陆");
                    return;
                }
                NetUtil.getI(this).addTreeace(HttpObject.class, application.getLoginUser().getToken(),
                        name, url, this);
            }
            break;
        }
    }

    @Override
    public void onEnd(Object object) {
        // Null means the request gave no result. State 1 is success and closes the screen; any
        // other state shows the server's tip text.
        if (object == null) {
            ToastUtil.getI(this).show(ToastUtil.ERR, "添加平台失败");
        } else {
            HttpObject httpObject = (HttpObject) object;
            if (httpObject.getmState() == 1) {
                ToastUtil.getI(this).show(ToastUtil.SUCC, "添加成功");
                this.onBackPressed();
            } else {
                ToastUtil.getI(this).show(ToastUtil.ERR, httpObject.getmTip());
            }
        }
    }
}
