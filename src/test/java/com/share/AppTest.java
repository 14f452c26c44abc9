package com.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.share.activity.LoginActivity;
import com.share.activity.ShareApplication;
import com.share.bean.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What every test shares: a fresh stub server state, waiting for the server's answers, and a few readers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String OWNER = "13800000001";
    protected static final String JOINER = "13800000002";
    protected static final String THIRD = "13800000003";
    protected static final String PASS = "123456";

    protected ShareApplication app;

    @Before
    public void freshServer() {
        StubServer.ensureStarted();
        StubServer.reset();
        app = (ShareApplication) RuntimeEnvironment.getApplication();
    }

    /** Lets worker threads answer and runs what they posted (the clock moves on), until cond holds. */
    protected static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (cond.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits until a toast shows text, and returns it. */
    protected static String waitToast(String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(toast()));
        return text;
    }

    /** The text of the latest toast (ToastUtil's own view), or null. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null || t.getView() == null ? null
                : ((TextView) t.getView().findViewById(R.id.lt_tv_msg)).getText().toString();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    /** A finger drag up by dy over v, then the scroll settles. */
    protected static void drag(View v, int dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2, y = v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - dy, 0));
        waitFor("scroll settles", () -> true);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Logs in the way a person does: LoginActivity, phone and password, 登陆; returns the stored user. */
    protected User login(String phone) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ll_et_phone, phone);
        type(login, R.id.ll_et_pass, PASS);
        click(login, R.id.ll_btn_login);
        waitFor("login", login::isFinishing);
        nextStarted();
        return app.getLoginUser();
    }
}
