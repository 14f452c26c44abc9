/*
 * Hosts three bottom-tab fragments and keeps app-wide state in step with them. onCreate shows the
 * first tab, creates and registers the WX API object in Contacts, registers a package broadcast
 * receiver, asks the server for a newer version and, when a user is logged in, for the unread
 * message count. Tab clicks go through onClick to switchContent, which hides the shown fragment
 * and adds or shows the chosen one; the second and third tabs are built on first click. The count
 * lives in Contacts and is pushed to the first tab and the bottom bar on resume, after login
 * results and on exit.
 */
package com.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.google.gson.reflect.TypeToken;
import com.share.activity.ShareApplication;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.bean.Version;
import com.share.util.Contacts;
import com.share.util.DialogUtil;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.share.util.Util;
import com.share.view.BottomView;
import com.share.view.GXFragment;
import com.share.view.MYFragment;
import com.share.view.SYFragment;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.util.MBaseActivity;
import com.util.MObjectNetWorkUtil;
import com.util.MUtil;

public class MainActivity extends MBaseActivity implements BottomView.OnBottomClickListener, MYFragment.OnClickExitListener {
    @Iview(R.id.am_bv_view)
    BottomView mBottomView;
    SYFragment mSYFragment;
    GXFragment mGXFragment;
    MYFragment mWDFragment;
    /**
     * Fragment now on screen; switchContent compares the target against it, so clicking the tab
     * already shown changes nothing.
     */
    Fragment currentFragment = null;

    /**
     * Shared callback for both count requests, at startup and after login. A state of -1 is
     * ignored; otherwise mTip holds the count as text and an empty tip counts as 0. For example,
     * tip "5" stores 5 in Contacts and shows 5 on the first tab.
     */
    private MObjectNetWorkUtil.OnDataLoadEndListener loadEndListener = new MObjectNetWorkUtil.OnDataLoadEndListener() {
        @Override
        public void onEnd(Object object) {
            if (object != null) {
                HttpObject httpObj = (HttpObject) object;
                if (httpObj.getmState() != -1) {
                    int count = 0;
                    if (!Util.isEmpty(httpObj.getmTip()))
                        count = Integer.parseInt(httpObj.getmTip());
                    Contacts.setCont(count);
                    // mSYFragment is assigned in onCreate before either request is sent, so it is
                    // set by the time this runs.
                    mSYFragment.setMsgCount(Contacts.getCont());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
        // Registered at start so installs and removals of Contacts.SSHARE_PKG are tracked while
        // the activity lives; onBackPressed and onDestroy unregister it.
        this.regShareAddReceiver();
        // The first tab is created and marked current at once, which matches currentIndex starting
        // at 0.
        currentFragment = mSYFragment = new SYFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.add(R.id.am_fl_content, mSYFragment).commit();

        Contacts.wxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        Contacts.wxapi.registerApp("WX_APP_ID_PLACEHOLDER");

        //检查版本
        final ShareApplication application = (ShareApplication) getApplication();
        // Sends the installed version code. On state 1 the Version is stored on the application,
        // and on the third tab if it exists, and a dialog is shown. Pressing back in that dialog
        // closes every activity through finishALL; returning false leaves the key to the dialog's
        // default handling.
        NetUtil.getI(this).update(new TypeToken<HttpObject<Version>>() {
        }.getType(), MUtil.getVersionCode(this), new MObjectNetWorkUtil.OnDataLoadEndListener() {
            @Override
            public void onEnd(Object object) {
                if (object != null) {
                    HttpObject httpObject = (HttpObject) object;
                    if (httpObject.getmState() == 1) {
                        Version ver = (Version) httpObject.getmObj();
                        application.setVer(ver);
                        if (mWDFragment != null) {
                            mWDFragment.setVer(ver);
                        }
                        DialogUtil.getI(MainActivity.this).showVer(ver, new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                    finishALL();
                                }
                                return false;
                            }
                        });
                    }
                }
            }
        });
        // Only a logged-in user gets the stored count shown at once and a fresh count requested
        // with their token.
        User usr = application.getLoginUser();
        if (usr != null) {
            mBottomView.setMsg(usr.getQcount());
            NetUtil.getI(this).getMsgCount(HttpObject.class, usr.getToken(), loadEndListener);
        }
    }

    @Override
    public void setListener() {
        mBottomView.setOnBottomClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // From any tab but the first, or when the first tab's onBack returns true, sava() runs and
        // the app shuts down. When onBack returns false the press is consumed and nothing else
        // happens.
        if (mSYFragment != null) {
            if (currentIndex != 0) {
                mSYFragment.sava();
            } else if (mSYFragment.onBack()) {
                mSYFragment.sava();
            } else {
                return;
            }
        }
        // Nulling the field after unregistering keeps onDestroy from unregistering the same
        // receiver a second time.
        if (installReceiver != null)
            unregisterReceiver(installReceiver);
        installReceiver = null;
        ShareApplication application = (ShareApplication) getApplication();
        // The application's user and version are cleared before finishALL, so a later launch
        // starts logged out.
        application.setUser(null);
        application.setVer(null);
        this.finishALL();
    }

    private InstallReceiver installReceiver;

    @Override
    protected void onDestroy() {
        // Released here too when the activity ends another way (the version dialog, the system).
        if (installReceiver != null)
            unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    /**
     * Package broadcasts carry a package: URI, so the filter needs that data scheme or none of the
     * actions would match.
     */
    public void regShareAddReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        installReceiver = new InstallReceiver();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        registerReceiver(installReceiver, intentFilter);
    }

    public class InstallReceiver extends BroadcastReceiver {
        public InstallReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // getDataString has the form package:<name>; stripping the prefix leaves the name,
            // which is compared case-insensitively with Contacts.SSHARE_PKG. A replace event
            // matches neither branch and leaves the install flag unchanged.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString().replace("package:", "");
                if (packageName.equalsIgnoreCase(Contacts.SSHARE_PKG)) {
                    Contacts.IS_SSHARE_INSTALL = true;
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String packageName = intent.getDataString().replace("package:", "");
                if (packageName.equalsIgnoreCase(Contacts.SSHARE_PKG)) {
                    Contacts.IS_SSHARE_INSTALL = false;
                }
            }
        }
    }

    /**
     * from must be the fragment now shown. It is hidden, not removed, so each tab keeps its views
     * and state between switches.
     */
    public void switchContent(Fragment from, Fragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            if (!to.isAdded()) { // 先判断是否被add过
                fragmentTransaction.hide(from).add(R.id.am_fl_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                fragmentTransaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    /**
     * Last clicked tab index; onBackPressed reads it to decide whether the first tab's onBack is
     * asked.
     */
    private int currentIndex = 0;

    /**
     * Indexes 0, 1 and 2 map to the first, second and third fragments. currentIndex is updated
     * even for an index with no case, and then nothing else changes.
     */
    @Override
    public void onClick(int index) {
        currentIndex = index;
        switch (index) {
            case 0:
                switchContent(currentFragment, mSYFragment);
                break;
            case 1:
                if (mGXFragment == null) {
                    mGXFragment = new GXFragment();
                }
                switchContent(currentFragment, mGXFragment);
                break;
            case 2:
                if (mWDFragment == null) {
                    mWDFragment = new MYFragment();
                    // The exit listener is set once at creation, so this activity's onExit is
                    // called back from that fragment.
                    mWDFragment.setOnClickExitListener(this);
                }
                switchContent(currentFragment, mWDFragment);
                break;
        }
    }

    /**
     * Re-reads the shared count from Contacts and the user's count whenever the activity comes
     * back to the foreground, so changes made by other screens appear here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mSYFragment != null) {
            mSYFragment.setMsgCount(Contacts.getCont());
        }
        if (mWDFragment != null) {
            mWDFragment.notifyCount();
        }
        ShareApplication application = (ShareApplication) getApplication();
        if (application.getLoginUser() != null)
            mBottomView.setMsg(application.getLoginUser().getQcount());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1001, result 1 means a logged-in user is present: the bottom bar and any
        // created tabs get the user, and the count is fetched again. Result 2 for 1001 and result
        // 1 for 1002 only refresh the coin display on the second tab. Result 1 for 1003 refreshes
        // the bound phone on the third tab. Tabs not yet created are skipped.
        if (requestCode == 1001) {
            if (resultCode == 1) {
                ShareApplication application = (ShareApplication) getApplication();
                mBottomView.setMsg(application.getLoginUser().getQcount());
                if (mGXFragment != null)
                    mGXFragment.setUser(application.getLoginUser());
                if (mWDFragment != null)
                    mWDFragment.setUser(application.getLoginUser());
                NetUtil.getI(this).getMsgCount(HttpObject.class, application.getLoginUser().getToken(), loadEndListener);
            }
            if (resultCode == 2) {
                if (mGXFragment != null) {
                    mGXFragment.invalidateCoin();
                }
            }
        }
        if (requestCode == 1002) {
            if (resultCode == 1) {
                if (mGXFragment != null) {
                    mGXFragment.invalidateCoin();
                }
            }
        }
        if (requestCode == 1003) {
            if (resultCode == 1) {
                if (mWDFragment != null) {
                    ShareApplication application = (ShareApplication) getApplication();
                    mWDFragment.setBindPhone(application.getLoginUser());
                }
            }
        }
    }

    /**
     * Resets the shared count to 0 and clears it from the first tab and the bottom bar, and clears
     * the user on the second tab. Only the third tab registers for this callback.
     */
    @Override
    public void onExit() {
        Contacts.setCont(0);
        if (mSYFragment != null) {
            mSYFragment.setMsgCount(Contacts.getCont());
        }
        if (mGXFragment != null) {
            mGXFragment.setUser(null);
        }
        mBottomView.setMsg(0);
    }
}
