/*
 * Runs the splash screen. It gets the needed permissions on Android M and later, records in the
 * background whether another package is installed, then tries to log in with a saved token before
 * opening MainActivity. The flow is start, then a -1 message to mHandler, then load, then either
 * the token login whose reply arrives in onEnd or a direct delayed message. Any other message code
 * opens the main screen and closes this one. stime and wtime keep the splash visible for at least
 * two seconds from the start of load.
 */
package com.share.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.share.MainActivity;
import com.share.R;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.util.Contacts;
import com.share.util.NetUtil;
import com.share.util.StatusBarUtil;
import com.share.util.ToastUtil;
import com.share.util.Util;
import com.util.MBaseActivity;
import com.util.MObjectNetWorkUtil;
import com.util.MThreadManager;

public class LaunchActivity extends MBaseActivity implements MObjectNetWorkUtil.OnDataLoadEndListener{

    // -1 triggers the token login, anything else opens the main screen
    private Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == -1){
                    load();
                }else{
                    startActivity(new Intent(LaunchActivity.this, MainActivity.class));
                    finish();
                }
            }
    };
    /**
     * Minimum splash time in milliseconds, counted from when load starts.
     */
    private long wtime = 2000;
    private long stime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.layout_launch);
        StatusBarUtil.setStatusBarMode(this, false, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission();
        } else {
            start();
        }
    }

    private void load(){
        SharedPreferences sp = getSharedPreferences("share", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        // Recorded before the request so onEnd can subtract the time the login took from the wait.
        stime = System.currentTimeMillis();
        if(!Util.isEmpty(token)) {
            NetUtil.getI(this).loginByToken(new TypeToken<HttpObject<User>>(){}.getType(), token, this);
        } else{
            // With no saved token no request is made, so the full wait passes before moving on.
            mHandler.sendEmptyMessageDelayed(1, wtime);
        }
    }

    private void start(){
        MThreadManager.getInstant().run(new Runnable() {
            @Override
            public void run() {
                // The package check runs on a worker thread; posting -1 brings the login step back
                // to the main thread through mHandler.
                Contacts.IS_SSHARE_INSTALL = isappinstalled(LaunchActivity.this, Contacts.SSHARE_PKG);
                mHandler.sendEmptyMessage(-1);
            }
        });
    }

    private boolean isappinstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();//获取packagemanager
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);// 通过getPackageInfo方法的第二个参数来获取指定包名下的activity等信息
            //如果没报异常，则安装了
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {// 抛异常，说明未安装
            installed = false;
        }
        return installed;
    }

    private static final int PERMISSIONS_REQUEST_CODE = 1002;
    private void requestPermission() {
        // Phone-state and storage-write access must both already be granted to skip the dialog;
        // otherwise both are requested together and the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            start();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermissionDismiss = false;//有权限没有通过
        if (PERMISSIONS_REQUEST_CODE == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                // A single denied permission is enough to show the error toast and call finishALL;
                // the app does not continue with partial permissions.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            if (hasPermissionDismiss) {//如果有没有被允许的权限
                ToastUtil.getI(this).show(ToastUtil.ERR, "获取权限失败");
                finishALL();
            } else {
                start();
            }
        }
    }

    @Override
    public void onEnd(Object object) {
        SharedPreferences sp = getSharedPreferences("share", Context.MODE_PRIVATE);
        if(object == null){
            // A failed request or a non-success state clears the stored token so the next launch
            // skips the token login; success caches the user and stores the token the server
            // returned.
            sp.edit().putString("token", "").commit();
        }else{
            HttpObject obj = (HttpObject) object;
            if(obj.getmState() == 1){
                ShareApplication application = (ShareApplication)getApplication();
                User user = (User)obj.getmObj();
                application.setUser(user);
                sp.edit().putString("token", user.getToken()).commit();
            }else{
                sp.edit().putString("token", "").commit();
            }
        }
        long ctime = System.currentTimeMillis();
        // For example, if the login took 500 ms the main screen opens 1500 ms later; if it took
        // 2600 ms, temp is -600 and Math.max makes the message go at once.
        long temp = wtime - (ctime - stime);
        mHandler.sendEmptyMessageDelayed(1, Math.max(0, temp));
    }

}
