/*
 * Displays one withdrawal record handed over in the launching intent under the key "DATA". It
 * shows a status line chosen from the record's state, the record's code highlighted through HTML,
 * and its info rendered as HTML. The copy button passes the code to Util.copy and relabels itself.
 */
package com.share.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.R;
import com.share.bean.Withdraw;
import com.share.util.StatusBarUtil;
import com.share.util.Util;
import com.util.MBaseActivity;

public class TXListDetailActivity extends MBaseActivity {
    @Iview(R.id.ls_btn_copy)
    private Button btn_copy;
    @Iview(R.id.ltld_img_back)
    private ImageView img_back;
    @Iview(R.id.ls_img_icon)
    private ImageView img_icon;
    @Iview(R.id.ls_tv_tip)
    private TextView tv_tip;
    @Iview(R.id.ls_tv_vcode)
    private TextView tv_vcode;
    @Iview(R.id.ls_tv_data)
    private TextView tv_data;
    Withdraw mWithdraw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tx_list_detail);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
        // Read as a Serializable extra under the same key TXListActivity uses when it starts this
        // screen.
        mWithdraw = (Withdraw) getIntent().getSerializableExtra("DATA");
        String text;
        // State 1 keeps the layout's default icon. State 0 means processing, and any other value
        // gets the unknown-status text; both of these swap in the wait icon.
        if (mWithdraw.getState() == 1) {
            text = "已提现";
        } else if (mWithdraw.getState() == 0) {
            text = "正在处理中";
            img_icon.setImageResource(R.drawable.wait);
        } else {
            img_icon.setImageResource(R.drawable.wait);
            text = "状态未知";
        }
        tv_tip.setText(text);
        tv_vcode.setText(Html.fromHtml("您的提现码:<font color='#EC5E4A'>" + mWithdraw.getVcode() + "</font>"));
        // info is parsed as HTML, so tags inside it are rendered rather than shown as text.
        tv_data.setText(Html.fromHtml(mWithdraw.getInfo()));
    }

    @Override
    public void setListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.copy(TXListDetailActivity.this, mWithdraw.getVcode());
                // The label change is the only feedback and is never reset while the screen stays
                // open.
                btn_copy.setText("复制成功");
            }
        });
    }
}
