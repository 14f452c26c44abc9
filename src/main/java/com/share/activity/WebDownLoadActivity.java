/*
 * Tells the user that a feature has moved to another app and offers to download and install that
 * app's package. Listeners are attached in onCreate only when a user is logged in; otherwise the
 * screen finishes. A tap starts a download on MThreadManager using the user's getDurl and getDmd5
 * values and saves the file to the cache folder as sshare.apk. Progress and results come back as
 * Message codes to mHandler, which updates the button and the percentage text and starts
 * installation on code 200. The downloading flag and the disabled button prevent a second download
 * from starting while one runs.
 */
package com.share.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.R;
import com.share.bean.User;
import com.share.util.StatusBarUtil;
import com.share.util.ToastUtil;
import com.share.util.Util;
import com.util.MBaseActivity;
import com.util.MNetWorkUtil;
import com.util.MThreadManager;
import com.util.MUtil;

import java.io.File;

public class WebDownLoadActivity extends MBaseActivity implements View.OnClickListener {
    @Iview(R.id.lwd_btn_down)
    Button btn_down;
    @Iview(R.id.lwd_img_back)
    ImageView img_back;

    @Iview(R.id.lwd_tv_content)
    TextView tv_content;
    @Iview(R.id.lwd_tv_loading)
    TextView tv_loading;

    /**
     * Set when a download starts and cleared by each final handler code (200, -1, -2, -3, -4);
     * progress messages leave it set.
     */
    private boolean downloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webdown);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
        ShareApplication application = (ShareApplication) getApplication();
        User user = application.getLoginUser();
        if (user == null) {
            finish();
        } else {
            String tip = "<font color='red'>免费会员</font>已移至<font color='red'>号享购</font>,如果您有需要可下载号享购参与,介时会加大对各种VIP的供应,更多功能等你来体验。新版本机制更加完善,让您在体验各种会员的同时体验购物的快乐。<br>";
            tip += "<br><font color='red'>1、可直接点击下方安装号享受购。";
            tip += "<br>2、应用商店搜索号享购进行下载安装</font>";
            tv_content.setText(Html.fromHtml(tip));
            btn_down.setOnClickListener(this);
            img_back.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View view) {
        // Any other view routed here is treated as the download button, the only other view given
        // this listener.
        if (view.getId() == R.id.lwd_img_back) {
            onBackPressed();
        } else {
            ShareApplication application = (ShareApplication) getApplication();
            final User user = application.getLoginUser();
            // The user is read again at tap time rather than reused from onCreate.
            if (user == null) {
                ToastUtil.getI(WebDownLoadActivity.this).show(ToastUtil.ERR, "请先登陆");
            } else {
                if (!downloading) {
                    downloading = true;
                    btn_down.setText("下载中");
                    // The button is disabled for the whole download and re-enabled only by a final
                    // handler code.
                    btn_down.setClickable(false);
                    MThreadManager.getInstant().run(new Runnable() {
                        @Override
                        public void run() {
                            // The file name is fixed, so every download targets the same path in
                            // the cache folder.
                            String path = MUtil.getCacheFolder(WebDownLoadActivity.this) + "sshare.apk";
                            MNetWorkUtil.getInstant().downLoadFile(user.getDurl(), mHandler, path, user.getDmd5());
                        }
                    });
                }
            }
        }
    }

    /**
     * A Handler made without an explicit Looper binds to the creating thread's looper, here the
     * activity's, so handleMessage may touch views. Code 200 carries the downloaded File in obj,
     * negative codes are failures, and any other value is shown as progress.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            // Messages that arrive while btn_down is null are dropped.
            if (btn_down != null) {
                switch (msg.what) {
                    case 200:
                        downloading = false;
                        btn_down.setText("安装号享购");
                        btn_down.setClickable(true);
                        File file = (File) msg.obj;
                        Util.installApkFile(WebDownLoadActivity.this, file);
                        break;
                    // Each failure code restores the button label and clickability so the user can
                    // try again, and differs only in the toast text.
                    case -1://内存空间不足
                        downloading = false;
                        btn_down.setText("安装号享购");
                        btn_down.setClickable(true);
                        ToastUtil.getI(WebDownLoadActivity.this).show(ToastUtil.ERR, "内存空间不足");
                        break;
                    case -2:
                    case -4://下载异常
                        downloading = false;
                        btn_down.setText("安装号享购");
                        btn_down.setClickable(true);
                        ToastUtil.getI(WebDownLoadActivity.this).show(ToastUtil.ERR, "下载失败,请重试");
                        break;
                    case -3://获取失败
                        downloading = false;
                        btn_down.setText("安装号享购");
                        btn_down.setClickable(true);
                        ToastUtil.getI(WebDownLoadActivity.this).show(ToastUtil.ERR, "获取失败,请重试");
                        break;
                    default:
                        // A progress message with what 45, for example, shows "45%".
                        tv_loading.setText(msg.what + "%");
                        break;
                }

            }
        }
    };
}
