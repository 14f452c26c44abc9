/*
 * Builds the app's modal dialogs from layout resources and runs an app-update download with a
 * progress notification. getI stores the caller's Context in a static field and returns one shared
 * instance, so each show method builds its Dialog on the most recent Context and overwrites
 * mDialog, which dismiss then closes. Most dialogs send clicks to the caller's listener and attach
 * the inputs or beans that listener needs as view tags. showVer sends clicks to this class's
 * onClick instead, which starts a background download whose results come back to mHandler as
 * message codes.
 */
package com.share.util;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.share.R;
import com.share.adapter.PublishTerraceAdapter;
import com.share.bean.Content;
import com.share.bean.Terrace;
import com.share.bean.User;
import com.share.bean.Version;
import com.util.MNetWorkUtil;
import com.util.MThreadManager;
import com.util.MUtil;

import java.io.File;
import java.util.ArrayList;

public class DialogUtil implements View.OnClickListener  {
    /**
     * Replaced on every getI call, so all dialogs, resources and notifications use whichever
     * Context was passed last.
     */
    private static Context mContext;

    private static DialogUtil util;
    /**
     * The update dialog's sure button, remembered by onClick so mHandler and clear can restore its
     * text and clickability when the download ends.
     */
    private Button btn_down;

    private DialogUtil() {
    }

    /**
     * Holds only the latest dialog; each show method overwrites it, so dismiss acts on the one
     * most recently shown.
     */
    Dialog mDialog;

    public static DialogUtil getI(Context context) {
        mContext = context;
        if (util == null) {
            util = new DialogUtil();
        }
        return util;
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }



    /**
     * Returns the adapter behind the grid so the caller keeps hold of it; the same listener
     * receives the close and sure clicks and, through setOnClickListener on the adapter, the item
     * clicks.
     */
    public BaseAdapter showPublish(ArrayList<Terrace> list, View.OnClickListener listener) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_publish_type);
        GridView gv = (GridView) mDialog.findViewById(R.id.dpt_gv_content);
        mDialog.findViewById(R.id.dpt_img_close).setOnClickListener(listener);
        mDialog.findViewById(R.id.dpt_btn_sure).setOnClickListener(listener);
        PublishTerraceAdapter adapter = new PublishTerraceAdapter(mContext,list);
        adapter.setOnClickListener(listener);
        gv.setAdapter(adapter);
        mDialog.show();
        return adapter;
    }


    public void showFx(View.OnClickListener listener) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_fx);
        mDialog.findViewById(R.id.df_ll_pyq).setOnClickListener(listener);
        mDialog.findViewById(R.id.df_ll_wx).setOnClickListener(listener);
        mDialog.findViewById(R.id.df_img_close).setOnClickListener(listener);
        mDialog.show();
    }

    /**
     * The sure button carries the EditText as its tag, so the listener can read the typed text
     * from the clicked view.
     */
    public void showBindPhone(View.OnClickListener listener,String title) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_bind_phone);
        EditText et_content = (EditText) mDialog.findViewById(R.id.dbp_et_content);
        mDialog.findViewById(R.id.dbp_img_close).setOnClickListener(listener);
        Button btn = (Button) mDialog.findViewById(R.id.dbp_btn_sure);
        btn.setTag(et_content);
        btn.setOnClickListener(listener);
        TextView tv_info = (TextView) mDialog.findViewById(R.id.dbp_tv_info);
        tv_info.setText(title);
        mDialog.show();
    }

    /**
     * The Content bean rides on the sure button's tag for the listener, and title fills the info
     * text.
     */
    public void showCodeConfirm(View.OnClickListener listener, String title, Content content) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_code_confirm);
        mDialog.findViewById(R.id.dcc_img_close).setOnClickListener(listener);
        Button btn = (Button) mDialog.findViewById(R.id.dcc_btn_sure);
        btn.setTag(content);
        btn.setOnClickListener(listener);
        TextView tv_info = (TextView) mDialog.findViewById(R.id.dcc_tv_info);
        tv_info.setText(title);
        mDialog.show();
    }

    public void showUpdatePass(View.OnClickListener listener,Content bean) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_update_pass);
        EditText et_content = (EditText) mDialog.findViewById(R.id.dup_et_content);
        mDialog.findViewById(R.id.dup_img_close).setOnClickListener(listener);
        Button btn = (Button) mDialog.findViewById(R.id.dup_btn_sure);
        btn.setTag(et_content);
        // The plain tag holds the EditText and the keyed tag under R.id.am_bv_view holds the bean,
        // so both travel on the same view without overwriting each other.
        btn.setTag(R.id.am_bv_view,bean);
        btn.setOnClickListener(listener);
        mDialog.show();
    }


    public void showCodeMsg(View.OnClickListener listener, User user) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_msg_code);
        EditText et_content = (EditText) mDialog.findViewById(R.id.dmc_et_content);
        mDialog.findViewById(R.id.dmc_img_close).setOnClickListener(listener);
        Button btn = (Button) mDialog.findViewById(R.id.dmc_btn_sure);
        btn.setTag(et_content);
        // Same two-tag arrangement as showUpdatePass, with the User in the keyed tag.
        btn.setTag(R.id.am_bv_view,user);
        btn.setOnClickListener(listener);
        mDialog.show();
    }

    /**
     * Exit, sure and close all go to one listener, which has to tell them apart by view id.
     */
    public void showExit(View.OnClickListener listener) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_exit);
        Button btn_exit = (Button) mDialog.findViewById(R.id.de_btn_exit);
        btn_exit.setOnClickListener(listener);
        mDialog.findViewById(R.id.de_btn_sure).setOnClickListener(listener);
        mDialog.findViewById(R.id.de_img_close).setOnClickListener(listener);
        mDialog.show();
    }

    public void showCySucc(View.OnClickListener listener) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_cy_succ);
        mDialog.findViewById(R.id.dcs_img_close).setOnClickListener(listener);
        mDialog.findViewById(R.id.dcs_btn_sure).setOnClickListener(listener);
        mDialog.show();
    }

    public void showZZ(View.OnClickListener listener, String type, String time) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_zz);
        TextView tv_type = (TextView) mDialog.findViewById(R.id.dz_tv_type);
        TextView tv_time = (TextView) mDialog.findViewById(R.id.dz_tv_time);
        // Each prefix is four CJK characters followed by space, colon and space, seven characters
        // in all, so getSpan from 7 to the end styles exactly the appended value.
        String content = "共享平台 : "+type;
        tv_type.setText(getSpan(content,7,content.length()));
        content = "剩余时长 : "+time;
        tv_time.setText(getSpan(content,7,content.length()));

        Button btn = (Button) mDialog.findViewById(R.id.dz_btn_sure);
        btn.setOnClickListener(listener);
        mDialog.findViewById(R.id.dz_img_close).setOnClickListener(listener);
        mDialog.show();
    }

    public void showCy(View.OnClickListener listener, String type, String vd, String time) {
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_cy);
        TextView tv_type = (TextView) mDialog.findViewById(R.id.dc_tv_type);
        TextView tv_vd = (TextView) mDialog.findViewById(R.id.dc_tv_vd);
        TextView tv_time = (TextView) mDialog.findViewById(R.id.dc_tv_time);
        String content = "共享平台 : "+type;
        tv_type.setText(getSpan(content,7,content.length()));
        // The suffix is added after vd, so it falls inside the styled range: vd "20" gives a
        // string of length 11 and a span of 7..11.
        content = "需要花费 : "+vd+"V豆";
        tv_vd.setText(getSpan(content,7,content.length()));
        content = "使用时长 : "+time;
        tv_time.setText(getSpan(content,7,content.length()));
        Button btn = (Button) mDialog.findViewById(R.id.dc_btn_sure);
        // The raw vd string is the sure button's tag, so the listener can read the cost from the
        // clicked view.
        btn.setTag(vd);
        btn.setOnClickListener(listener);
        mDialog.findViewById(R.id.dc_img_close).setOnClickListener(listener);
        mDialog.show();
    }

    /**
     * Applies colour, 1.3x size and bold over start..end.
     * The range must lie within content, or setSpan throws. The inclusive flags let text inserted
     * at either edge take the same style.
     */
    private SpannableStringBuilder getSpan(String content,int start,int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorButton));
        RelativeSizeSpan rss = new RelativeSizeSpan(1.3f);
        StyleSpan style = new StyleSpan(Typeface.BOLD);
        builder.setSpan(fcs,start,end,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(rss,start,end,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(style,start,end,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Each option row's tag is its ImageView, each ImageView's plain tag is the shared EditText
     * and its keyed tag is the row's TextView, so a row click lets the listener reach icon, label
     * and input.
     */
    public void showJB(View.OnClickListener listener,View.OnFocusChangeListener focusListener){
        mDialog = new Dialog(mContext, R.style.windowDialog);
        mDialog.setContentView(R.layout.dialog_jb);
        mDialog.findViewById(R.id.dj_img_close).setOnClickListener(listener);
        RelativeLayout lay_timeout = (RelativeLayout) mDialog.findViewById(R.id.dj_rl_timeout);
        RelativeLayout lay_cant_login = (RelativeLayout) mDialog.findViewById(R.id.dj_rl_cant_login);
        ImageView img_timeout = (ImageView) mDialog.findViewById(R.id.dj_img_timeout);
        ImageView img_cant_login = (ImageView) mDialog.findViewById(R.id.dj_img_cant_login);
        lay_timeout.setTag(img_timeout);
        lay_cant_login.setTag(img_cant_login);
        EditText et_val = (EditText) mDialog.findViewById(R.id.dj_et_content);
        img_timeout.setTag(et_val);
        img_cant_login.setTag(et_val);

        img_timeout.setTag(R.id.am_bv_view,mDialog.findViewById(R.id.dj_tv_timeout));
        img_cant_login.setTag(R.id.am_bv_view,mDialog.findViewById(R.id.dj_tv_cant_login));
        // The focus listener is the EditText's only handler; row clicks and the sure button, which
        // also tags the EditText, go to the click listener.
        et_val.setOnFocusChangeListener(focusListener);
        lay_timeout.setOnClickListener(listener);
        lay_cant_login.setOnClickListener(listener);
        Button btn_sure = (Button) mDialog.findViewById(R.id.dj_btn_sure);
        btn_sure.setTag(et_val);
        btn_sure.setOnClickListener(listener);
        mDialog.show();
    }

    /**
     * Does nothing when ver is null. When getS_force() is 1 the dialog cannot be cancelled by
     * touching outside or pressing back, the close icon is hidden, and key events go to the
     * supplied listener; otherwise the key listener is cleared.
     */
    public void showVer(Version ver,DialogInterface.OnKeyListener listener) {
        if(ver!=null) {
            mDialog = new Dialog(mContext, R.style.windowDialog);
            mDialog.setContentView(R.layout.dialog_update);
            ImageView img_close = (ImageView) mDialog.findViewById(R.id.du_img_close);
            if(ver.getS_force()==1){
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setCancelable(false);
                img_close.setVisibility(View.GONE);
                mDialog.setOnKeyListener(listener);
            }else{
                mDialog.setOnKeyListener(null);
            }
            TextView tv_info = (TextView) mDialog.findViewById(R.id.du_tv_info);
            // The info string is parsed as HTML, so its markup is rendered rather than shown as
            // text.
            tv_info.setText(Html.fromHtml(ver.getS_info()));
            // Both buttons click into this class's onClick rather than a caller listener; the
            // Version tagged on the sure button is what onClick downloads.
            img_close.setOnClickListener(this);
            Button btn_sure = (Button) mDialog.findViewById(R.id.du_btn_sure);
            btn_sure.setTag(ver);
            btn_sure.setOnClickListener(this);
            mDialog.show();
        }
    }

    /**
     * Created by show and reused by setProgress and diss; until show runs both stay null, so those
     * two calls do nothing.
     */
    private Notification.Builder notification;
    private NotificationManager notificationManager;
    private String CHANNEL_ID = "CHANNEL_ID";
    private String CHANEL_NAME = "CHANNEL_NAME";

    /**
     * Removes the progress notification; show and setProgress post it under id 1 as well.
     */
    public void diss(){
        if(notificationManager!=null) {
            notificationManager.cancel(1);
        }
    }

    /**
     * Progress is read against a maximum of 100: 42 sets the bar to 42 and the text to 42%,
     * reposting under the same id so the existing notification updates in place.
     */
    public void setProgress(int progress) {
        if(notification!=null&&notificationManager!=null) {
            notification.setProgress(100, progress, false).setContentText(progress+"%");
            notificationManager.notify(1, notification.build());
        }
    }

    /**
     * On Android O and later the builder is bound to CHANNEL_ID and that channel is registered
     * before the first notify; below O the builder takes no channel. Ongoing keeps the
     * notification from being swiped away until diss cancels it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void show() {
        notificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(mContext,CHANNEL_ID);
        }else{
            notification = new Notification.Builder(mContext);
        }
        notification.setSmallIcon(R.drawable.ic_launcher);
        notification.setOngoing(true);
        notification.setPriority(Notification.PRIORITY_HIGH);
        notification.setContentTitle("号享下载中...");
        notification.setContentText("0%");
        notification.setProgress(100,0,false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID,CHANEL_NAME,NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(mContext.getResources().getColor(R.color.colorButton));
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(1, notification.build());
    }


    /**
     * Set when a download starts and cleared on success or any failure code, so a second click
     * while it runs only shows an error toast.
     */
    private boolean downloading = false;
    @Override
    public void onClick(View view) {
        // Any view other than the close icon is cast to Button, so this branch expects the sure
        // button wired by showVer.
        if (view.getId() == R.id.du_img_close) {
            dismiss();
        } else {
            if(downloading) {
                ToastUtil.getI(mContext).show(ToastUtil.ERR,"号享正在下载中");
                return;
            }
            btn_down = (Button) view;
            Object obj = view.getTag();
            if(obj!=null) {
                Version ver = (Version) obj;
                // An optional update closes the dialog and downloads in the background; a forced
                // one keeps the dialog open with the button relabelled, recoloured and
                // unclickable.
                if (ver.getS_force() == 0) {
                    dismiss();
                } else {
                    btn_down.setText("下载中");
                    btn_down.setTextColor(mContext.getResources().getColor(R.color.colorButton));
                    btn_down.setClickable(false);
                }
                // The notification is posted and the flag set before the worker is queued, so
                // progress messages find both ready.
                show();
                downloading = true;
                MThreadManager.getInstant().run(new Runnable() {
                    @Override
                    public void run() {
                        // The APK goes to a fixed name in the cache folder, and the URL, mHandler,
                        // path and expected MD5 are handed to the download so its results arrive
                        // as handler messages.
                        String path = MUtil.getCacheFolder(mContext) + "share.apk";
                        MNetWorkUtil.getInstant().downLoadFile(ver.getS_durl(),mHandler,path,ver.getS_md5());
                    }
                });
            }
        }
    }

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that creates the
     * singleton. msg.what holds a negative error code, 200 for success, or otherwise a progress
     * value.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Without a remembered button there is nothing to reset, so messages are ignored until
            // onClick has run.
            if(btn_down==null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    clear();
                    ToastUtil.getI(mContext).show(ToastUtil.ERR,"内存空间不足");
                    break;
                case -2:
                case -4:
                    clear();
                    ToastUtil.getI(mContext).show(ToastUtil.ERR,"下载失败,请重试");
                    break;
                case -3:
                    clear();
                    ToastUtil.getI(mContext).show(ToastUtil.ERR,"获取失败,请重试");
                    break;
                // msg.obj is cast to the downloaded File and passed to Util.installApkFile; the
                // button is not reset on this path.
                case 200://下载成功
                    diss();
                    downloading = false;
                    File apk = (File) msg.obj;
                    Util.installApkFile(mContext,apk);
                    break;
                // Any other code is passed to setProgress as a percentage.
                default://下载中
                    setProgress(msg.what);
                    break;
            }
        }
    };

    /**
     * Shared failure path: restores the button's update label, colour and clickability, clears the
     * flag so another attempt can start, and removes the notification.
     */
    private void clear(){
        btn_down.setTextColor(mContext.getResources().getColor(R.color.colorTitle));
        btn_down.setText("立即更新");
        btn_down.setClickable(true);
        downloading = false;
        diss();
    }
}
