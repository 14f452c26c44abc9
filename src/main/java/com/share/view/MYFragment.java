/*
 * Runs the "my account" screen. onCreateView inflates the layout once and reuses it, binds all
 * labels and click targets to this fragment, and fills them from the user and version held by
 * ShareApplication. It also measures the cache folder on a background thread and hands the size to
 * mHandler. setUser switches every label between the logged-in and logged-out states. notifyCount
 * refreshes the counters later, and onClick routes each tap by view id. Clicks from the bind-phone
 * dialog arrive here too, because the dialog is given this fragment as its listener.
 */
package com.share.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.share.R;
import com.share.activity.ExplainActivity;
import com.share.activity.FundActivity;
import com.share.activity.IconActivity;
import com.share.activity.LoginActivity;
import com.share.activity.MyDZDActivity;
import com.share.activity.MyPublishActivity;
import com.share.activity.ParTakeActivity;
import com.share.activity.QuestionActivity;
import com.share.activity.ShareApplication;
import com.share.activity.UpdatePassActivity;
import com.share.activity.WithDrawActivity;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.bean.Version;
import com.share.util.Contacts;
import com.share.util.DialogUtil;
import com.share.util.FileSizeUtil;
import com.share.util.NetUtil;
import com.share.util.ToastUtil;
import com.share.util.Util;
import com.util.MBitmapCacheManager;
import com.util.MObjectNetWorkUtil;
import com.util.MThreadManager;
import com.util.MUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the account state in one reusable view. mUser decides which taps open screens and which
 * send the user to the login screen.
 */
public class MYFragment extends Fragment implements View.OnClickListener {
    private ImageView img_icon;
    private TextView tv_phone;
    private Button btn_update;
    private Button btn_exit;
    private RelativeLayout rl_wfq;
    private TextView tv_fq;
    private TextView tv_cy;

    private View mView;
    private RelativeLayout rl_wcy;
    private RelativeLayout rl_dzd;
    private RelativeLayout rl_sysm;
    private RelativeLayout rl_update;
    private RelativeLayout rl_clear;
    private RelativeLayout rl_question;
    private RelativeLayout rl_lxkf;

    private User mUser;

    private Button btn_cz;
    private Button btn_tx;
    private TextView tv_ver;
    private TextView tv_ver_tip;
    private TextView tv_size;
    private TextView tv_bind_phone;
    private RelativeLayout rl_bind;
    private TextView tv_fq_msg;
    /**
     * Set through setOnClickExitListener and called after logout has reset the stored token and
     * the UI. Null means nobody is told.
     */
    private OnClickExitListener mListener;

    /**
     * Receives the cache size from the background thread in onCreateView, so the TextView is only
     * touched on the handler's thread. What -100 marks that message. For example, 12.5 is shown as
     * "12.5M", and 0 or less clears the label.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == -100) {
                double val = (double) msg.obj;
                if (val > 0) {
                    tv_size.setText(val + "M");
                } else {
                    tv_size.setText("");
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment keeps mView across view recreation. Before returning it, the view is
        // detached from its old parent, because adding a view that still has a parent throws
        // IllegalStateException.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            return mView;
        }
        // Inflated with a null root, so the caller's container adds the view.
        mView = inflater.inflate(R.layout.layout_wd, null);
        this.tv_phone = (TextView) mView.findViewById(R.id.lw_tv_phone);
        this.btn_update = (Button) mView.findViewById(R.id.lw_btn_update);
        this.btn_exit = (Button) mView.findViewById(R.id.lw_btn_exit);
        this.rl_wfq = (RelativeLayout) mView.findViewById(R.id.lw_rl_wfq);
        this.tv_fq = (TextView) mView.findViewById(R.id.lw_tv_fqcount);
        this.tv_cy = (TextView) mView.findViewById(R.id.lw_tv_cycount);
        this.img_icon = (ImageView) mView.findViewById(R.id.lw_img_icon);
        this.rl_wcy = (RelativeLayout) mView.findViewById(R.id.lw_rl_wcy);
        this.rl_dzd = (RelativeLayout) mView.findViewById(R.id.lw_rl_dzd);
        this.rl_sysm = (RelativeLayout) mView.findViewById(R.id.lw_rl_sysm);
        this.btn_cz = (Button) mView.findViewById(R.id.lw_btn_cz);
        this.btn_tx = (Button) mView.findViewById(R.id.lw_btn_tx);
        this.tv_ver = (TextView) mView.findViewById(R.id.lw_tv_ver);
        this.tv_ver_tip = (TextView) mView.findViewById(R.id.lw_tv_nver);
        this.rl_update = (RelativeLayout) mView.findViewById(R.id.lw_rl_update);
        this.tv_size = (TextView) mView.findViewById(R.id.lw_tv_size);
        this.rl_clear = (RelativeLayout) mView.findViewById(R.id.lw_rl_clear);
        this.rl_question = (RelativeLayout) mView.findViewById(R.id.lw_rl_question);
        this.tv_bind_phone = (TextView) mView.findViewById(R.id.lw_tv_bind_phone);
        this.rl_bind = (RelativeLayout) mView.findViewById(R.id.lw_rl_bind);
        this.tv_fq_msg = (TextView) mView.findViewById(R.id.lw_tv_fq_msg);
        this.rl_lxkf = (RelativeLayout) mView.findViewById(R.id.lw_rl_lxkf);

        btn_exit.setOnClickListener(this);
        btn_update.setOnClickListener(this);
        rl_wfq.setOnClickListener(this);
        rl_wcy.setOnClickListener(this);
        img_icon.setOnClickListener(this);
        rl_dzd.setOnClickListener(this);
        rl_sysm.setOnClickListener(this);
        btn_cz.setOnClickListener(this);
        btn_tx.setOnClickListener(this);
        rl_update.setOnClickListener(this);
        rl_clear.setOnClickListener(this);
        rl_question.setOnClickListener(this);
        rl_bind.setOnClickListener(this);
        rl_lxkf.setOnClickListener(this);

        // A placeholder shown until setUser puts in the user's own icon or the drawable fallback.
        img_icon.setImageBitmap(Contacts.DEFAULT_ICON);

        // setUser and setVer need the views bound above, so this must stay after the findViewById
        // calls.
        ShareApplication application = (ShareApplication) getActivity().getApplication();
        setUser(application.getLoginUser());
        setVer(application.getVer());

        tv_ver.setText("V" + MUtil.getVersionName(getContext()));

        // Summing file sizes can be slow, so it runs off the main thread and the result comes back
        // through mHandler.
        MThreadManager.getInstant().run(new Runnable() {
            @Override
            public void run() {
                double size = FileSizeUtil.getFileOrFilesSize(MUtil.getCacheFolder(getContext()), 3);
                mHandler.obtainMessage(-100, size).sendToTarget();
            }
        });
        return mView;
    }

    /**
     * Stores the user and redraws every account-dependent view. Null gives the logged-out layout
     * with a login/register button. The icon is looked up in MBitmapCacheManager by iconKey. On a
     * miss or a recycled bitmap, it is decoded from the asset named by getIcon() and cached, and
     * the new key is written back onto the user.
     */
    public void setUser(User user) {
        this.mUser = user;
        if (mUser != null) {
            MBitmapCacheManager manager = MBitmapCacheManager.getIntant(getContext());
            Bitmap icon = manager.getBitmap(mUser.iconKey);
            if (icon == null || icon.isRecycled()) {
                // The stream is closed by try-with-resources. If the asset can't be opened the
                // IOException is dropped, icon stays as it was, and the check below falls back to
                // R.drawable.my_icon.
                try (InputStream in = getResources().getAssets().open(mUser.getIcon())) {
                    icon = BitmapFactory.decodeStream(in);
                    user.iconKey = manager.addLocalBitmap(icon);
                } catch (IOException e) {
                }
            }
            if (icon != null && !icon.isRecycled()) {
                img_icon.setImageBitmap(icon);
            } else {
                img_icon.setImageResource(R.drawable.my_icon);
            }

            btn_update.setText("修改密码");
            tv_phone.setText(mUser.getPhone());
            tv_phone.setVisibility(View.VISIBLE);
            btn_exit.setVisibility(View.VISIBLE);
            tv_cy.setText(mUser.getCcount() + "个");
            tv_fq.setText(mUser.getFcount() + "个");
            setBindPhone(user);
            // The badge is only made visible here when the count is positive. notifyCount also
            // hides it when the count is zero.
            if (mUser.getQcount() > 0) {
                tv_fq_msg.setVisibility(View.VISIBLE);
                tv_fq_msg.setText("" + mUser.getQcount());
            }
        } else {
            img_icon.setImageResource(R.drawable.my_icon);
            btn_update.setText("登陆/注册");
            tv_phone.setVisibility(View.GONE);
            btn_exit.setVisibility(View.GONE);
            tv_cy.setText("");
            tv_fq.setText("");
            tv_fq_msg.setVisibility(View.GONE);
            tv_bind_phone.setText("");
        }
    }

    /**
     * Refreshes the counters from the user held by the application, not from mUser. The null
     * checks on the count labels and the badge cover a call made before onCreateView has bound them.
     */
    public void notifyCount() {
        ShareApplication application = (ShareApplication) getActivity().getApplication();
        User user = application.getLoginUser();
        if (user != null) {
            if (tv_cy != null) {
                tv_cy.setText(user.getCcount() + "个");
            }
            if (tv_fq != null) {
                tv_fq.setText(user.getFcount() + "个");
            }
            if (tv_fq_msg != null) {
                if (user.getQcount() > 0) {
                    tv_fq_msg.setVisibility(View.VISIBLE);
                    tv_fq_msg.setText("" + user.getQcount());
                } else {
                    tv_fq_msg.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only shows the new-version tip. A null version leaves the tip as it was.
     */
    public void setVer(Version ver) {
        if (ver != null) {
            tv_ver_tip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only request 1002 with result code 1 is handled. Of the screens started with 1002, only
     * IconActivity is started from this fragment. FundActivity and WithDrawActivity are started
     * through the host activity, so their results reach that activity. mUser is used without a
     * check because the icon screen is only opened while logged in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && resultCode == 1) {
            MBitmapCacheManager manager = MBitmapCacheManager.getIntant(getContext());
            // The icon screen is expected to have put the new bitmap under the user's iconKey. If
            // it is gone or recycled, the default icon is shown.
            Bitmap icon = manager.getBitmap(mUser.iconKey);
            if (icon == null || icon.isRecycled()) {
                icon = Contacts.DEFAULT_ICON;
            }
            img_icon.setImageBitmap(icon);
            // The null listener means the server's answer to the icon update is ignored.
            NetUtil.getI(getContext()).updateIcon(HttpObject.class, mUser.getIcon(), mUser.getToken(), null);
        }
    }

    /**
     * Checks run in order. The dialog close button, clearing the cache and the version check work
     * whether or not anyone is logged in. Any other tap while mUser is null opens LoginActivity
     * with request 1001 instead of its own action.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dbp_img_close) {//自定义dialog的关闭按钮
            DialogUtil.getI(getContext()).dismiss();
        } else if (view.getId() == R.id.lw_rl_clear) {
            // The cache folder is deleted on a worker thread. The size label is cleared right
            // away, without waiting for the deletion to finish.
            MThreadManager.getInstant().run(new Runnable() {
                @Override
                public void run() {
                    String path = MUtil.getCacheFolder(getContext());
                    Util.deleteDirWihtFile(new File(path));
                }
            });
            tv_size.setText("");
        } else if (view.getId() == R.id.lw_rl_update) {
            ShareApplication application = (ShareApplication) getActivity().getApplication();
            Version version = application.getVer();
            // A null version from the application counts as already up to date, which shows a
            // toast. Otherwise the update dialog is shown.
            if (version == null) {
                ToastUtil.getI(getContext()).show(ToastUtil.SUCC, "已是最新版本");
            } else {
                DialogUtil.getI(getContext()).showVer(version, null);
            }
        } else if (mUser == null) {
            getActivity().startActivityForResult(new Intent(getContext(), LoginActivity.class), 1001);
        } else {
            switch (view.getId()) {
                case R.id.dbp_btn_sure: {
                    // The dialog's confirm button carries its EditText as its tag, which is how
                    // the entered number reaches this handler.
                    final EditText et_conent = (EditText) view.getTag();
                    final String bind_phone = et_conent.getText().toString();
                    // An empty entry turns the hint into an error message in the button colour. A
                    // non-empty entry that MUtil.isMobileNO rejects gives an error toast. Only a
                    // number that passes both checks is sent to the server.
                    if (Util.isEmpty(bind_phone)) {
                        et_conent.setHint("不能为空");
                        et_conent.setHintTextColor(getResources().getColor(R.color.colorButton));
                    } else if (!MUtil.isMobileNO(bind_phone)) {
                        ToastUtil.getI(getContext()).show(ToastUtil.ERR, "手机号不合法");
                    } else {
                        NetUtil.getI(getContext()).upateBindPhone(HttpObject.class, mUser.getToken(), bind_phone, new MObjectNetWorkUtil.OnDataLoadEndListener() {
                            @Override
                            public void onEnd(Object object) {
                                // A null result means the request failed. Otherwise the state
                                // decides: 1 updates the label and closes the dialog, and any
                                // other state shows the server's tip text.
                                if (object == null) {
                                    ToastUtil.getI(getContext()).show(ToastUtil.ERR, "绑定失败");
                                } else {
                                    HttpObject obj = (HttpObject) object;
                                    if (obj.getmState() == 1) {
                                        tv_bind_phone.setText(bind_phone);
                                        DialogUtil.getI(getContext()).dismiss();
                                        ToastUtil.getI(getContext()).show(ToastUtil.SUCC, "绑定成功");
                                    } else {
                                        ToastUtil.getI(getContext()).show(ToastUtil.ERR, obj.getmTip());
                                    }
                                }
                            }
                        });
                    }
                    break;
                }
                // Started from the host activity, so request 1002 goes to that activity's
                // onActivityResult rather than to this fragment.
                case R.id.lw_btn_cz:
                    getActivity().startActivityForResult(new Intent(getContext(), FundActivity.class), 1002);
                    break;
                // Logging out clears the application's user and stores an empty "token" with
                // commit, which writes synchronously. setUser(null) then resets the screen before
                // the listener is told.
                case R.id.lw_btn_exit:
                    ((ShareApplication) getActivity().getApplication()).setUser(null);
                    SharedPreferences sp = getActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
                    sp.edit().putString("token", "").commit();
                    setUser(null);
                    btn_exit.setVisibility(View.GONE);
                    if (mListener != null) {
                        mListener.onExit();
                    }
                    break;
                case R.id.lw_btn_tx:
                    getActivity().startActivityForResult(new Intent(getContext(), WithDrawActivity.class), 1002);
                    break;
                case R.id.lw_btn_update:
                    startActivity(new Intent(getContext(), UpdatePassActivity.class));
                    break;
                // Started from the fragment itself, so this 1002 result comes back to
                // onActivityResult above.
                case R.id.lw_img_icon:
                    startActivityForResult(new Intent(getContext(), IconActivity.class), 1002);
                    break;
                // The dialog is given this fragment, so its close and confirm taps come back into
                // onClick as dbp_img_close and dbp_btn_sure.
                case R.id.lw_rl_bind: {
                    String info = "备注 : 绑定您的手机号主要是用于及时收到相关的短信信息,以便您及时查看。";
                    DialogUtil.getI(getContext()).showBindPhone(this, info);
                    break;
                }
                case R.id.lw_rl_dzd:
                    startActivity(new Intent(getContext(), MyDZDActivity.class));
                    break;
                case R.id.lw_rl_lxkf:
                    String qq = "1000000001";
                    if (mUser != null) {
                        qq = mUser.getQq();
                    }
                    Util.joinQQ(getContext(), qq);
                    break;
                case R.id.lw_rl_question: {
                    startActivity(new Intent(getContext(), QuestionActivity.class));
                }
                break;
                // The usage rules are passed to ExplainActivity as a String array under "CONTENT",
                // with the title under "TITLE". The second entry contains an HTML font tag, so it
                // reads correctly only if the receiver renders HTML.
                case R.id.lw_rl_sysm: {
                    String[] contents = new String[]{"参与人员参与共享后，将不能进行取消,如果帐号出现问题时可通过举报方式解决，官方会在收到举报后的一个工作日内进行审核，审核通过后会对共享进行强制下架，并退还参与人的部分费用。",
                            "共享人主动终止共享时，参与人不需要支付当天的费用，同时根据租期总天数平均价进行返还。计算方式：<font color='#EC5E4A'>(总价格/总天数)*剩下的天数=需要返还的价格</font>。",
                            "如果出现登陆需要短信验证码情况，请及时打开app和共享人沟通获取短信验证码完成操作。",
                            "严禁参与人参与一次获得帐号密码后使用多终端登陆，非法侵害共享人的权益，一经发现，立即停止参与的所有共享，所有费用概不返还。",
                            "共享人要及时的了解自身的帐号动态，及时终止共享，防止他人进行违规操作造成帐号被封。",
                            "如果没有自己想要的平台的话，用户可进行手动添加，添加成功后会进入审核状态，审核成功后将会显示在平台上",
                            "最短租期内，共享人尽量不要修改密码，防止出现参与人登陆不上而举报共享人的情况"
                    };
                    Intent intent = new Intent(getContext(), ExplainActivity.class);
                    intent.putExtra("TITLE", "使用说明");
                    intent.putExtra("CONTENT", contents);
                    startActivity(intent);
                }
                break;
                // Both list screens are started from the host activity with request 1003, so this
                // fragment's onActivityResult does not see their results.
                case R.id.lw_rl_wcy:
                    getActivity().startActivityForResult(new Intent(getContext(), ParTakeActivity.class), 1003);
                    break;
                case R.id.lw_rl_wfq:
                    getActivity().startActivityForResult(new Intent(getContext(), MyPublishActivity.class), 1003);
                    break;
                default:
                    break;
            }
        }
    }

    public void setOnClickExitListener(OnClickExitListener mOnClickExitListener) {
        this.mListener = mOnClickExitListener;
    }

    /**
     * The user argument only picks visible or gone. The text comes from mUser, so callers pass the
     * same user that setUser stored. An empty bound phone shows the "not set yet" text.
     */
    public void setBindPhone(User user) {
        if (user == null) {
            tv_bind_phone.setVisibility(View.GONE);
        } else {
            tv_bind_phone.setVisibility(View.VISIBLE);
            tv_bind_phone.setText(Util.isEmpty(mUser.getBphone()) ? "暂未设置" : mUser.getBphone());
        }
    }

    /**
     * Implemented by the host to react after logout has cleared the stored token and reset this
     * screen.
     */
    public interface OnClickExitListener {
        void onExit();
    }
}
