/*
 * Shows one message passed in the "MSG" extra, with its time, and turns known screen titles in its
 * text into links to those screens. Opening it sends upMsg to the server with no listener. Leaving
 * it always sets result 1, so MessageActivity redraws its list.
 */
package com.share.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.R;
import com.share.bean.HttpObject;
import com.share.bean.Msg;
import com.share.bean.User;
import com.share.util.Contacts;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.util.MBaseActivity;

public class MsgDetailActivity extends MBaseActivity implements View.OnClickListener {

    @Iview(R.id.lmd_tv_content)
    private TextView tv_content;
    @Iview(R.id.lmd_tv_time)
    private TextView tv_time;
    @Iview(R.id.lmd_img_back)
    private ImageView img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
        setContentView(R.layout.layout_msg_detail);
        Msg msg = (Msg) getIntent().getSerializableExtra("MSG");
        // Four tab characters indent the text; the span positions below are computed on this
        // prefixed string.
        msg.setVal("\t\t\t\t" + msg.getVal());
        // A transparent highlight keeps a tapped link from drawing a colored background.
        tv_content.setHighlightColor(Color.TRANSPARENT);
        String[] titles = new String[]{"我参与的共享","我发起的共享","我的对帐单","发布共享","提现记录","充值记录","问题详情"};
        // clz is parallel to titles: the class at each index is the screen that the title at the
        // same index opens.
        Class[] clz = new Class[]{ParTakeActivity.class, MyPublishActivity.class, MyDZDActivity.class, PublishActivity.class, TXListActivity.class, BillActivity.class, QuestionListActivity.class};
        SpannableString span = getSpan(msg.getVal(),titles, clz);
        if (span != null) {
            tv_content.setText(span);
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tv_content.setText(msg.getVal());
        }
        tv_time.setText(msg.getCtime());
        ShareApplication application = (ShareApplication) getApplication();
        User mUser = application.getLoginUser();
        NetUtil.getI(this).upMsg(HttpObject.class, msg.getId(), mUser.getToken(), null);
        // Only an unread message takes one off the counter; MessageActivity counts its rows itself.
        if (msg.getState() == 0) Contacts.setCont(Contacts.getCont()-1);
        img_back.setOnClickListener(this);
    }

    /**
     * Returns null when no title occurs, so the caller falls back to plain text. Only the first
     * occurrence of each title gets a span, from indexOf to that plus its length; for example, a
     * 4-character title found at 10 covers 10 to 14.
     */
    private SpannableString getSpan(String msg, String[] titles, Class[] clz) {
        SpannableString spanableInfo = null;
        for (int i = 0; i < titles.length; i++) {
            String str = titles[i];
            if (msg.contains(str)) {
                if (spanableInfo == null) {
                    spanableInfo = new SpannableString(msg);
                }
                int start = msg.indexOf(str);
                int end = str.length() + start;
                spanableInfo.setSpan(new MClickableSpan(clz[i]), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanableInfo;
    }

    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        setResult(1);
        super.onBackPressed();
    }

    /**
     * Colors link text with colorButton, drops any shadow, and opens the stored activity class on
     * tap.
     */
    public class MClickableSpan extends ClickableSpan {

        private Class mClz;

        public MClickableSpan(Class clz) {
            mClz = clz;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.colorButton));
            ds.clearShadowLayer();
        }

        @Override
        public void onClick(@NonNull View view) {
            startActivity(new Intent(MsgDetailActivity.this, mClz));
        }
    }
}
