/*
 * Covers the three ways into LoginActivity: phone and password, WeChat and Alipay, each against
 * the stub server. WeChat leaves LoginActivity for WXEntryActivity and returns through pause,
 * stop, restart and resume, which an ActivityController drives by hand. Each success is checked by
 * assertLoggedIn: the activity finishes, the stored user's token matches the one in the "share"
 * preferences, and the result code is 1.
 */
package com.share;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.share.activity.LoginActivity;
import com.share.bean.User;
import com.share.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12, J15, J16: log in with phone and password, with WeChat, with Alipay. */
public class LoginTest extends AppTest {

    @Test
    public void loginStoresUserAndToken() throws Exception {
        User user = login(OWNER);
        assertEquals(OWNER, user.getPhone());
        // The token is saved to the "share" preferences, and it matches the one on the returned
        // user.
        assertEquals(user.getToken(), app.getSharedPreferences("share", Context.MODE_PRIVATE).getString("token", ""));
        assertEquals("登陆成功", toast());
    }

    @Test
    public void wrongPasswordShowsServerTip() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ll_et_phone, OWNER);
        type(login, R.id.ll_et_pass, "wrong");
        click(login, R.id.ll_btn_login);
        // Any toast ends the wait; the test only checks that it is not the success text.
        waitFor("tip", () -> toast() != null);
        assertFalse(login.isFinishing());
        assertFalse("登陆成功".equals(toast()));
        assertNull(app.getLoginUser());
    }

    /** J12: from the my panel: empty fields get red hints; success returns 1 and MainActivity refreshes its tabs. */
    @Test
    public void emptyFieldsHintThenResultRefreshesTabs() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.bv_ll_wd);
        waitFor("my panel", () -> main.findViewById(R.id.lw_btn_update) != null);
        // With nobody logged in, the update button starts LoginActivity for a result with request
        // code 1001.
        click(main, R.id.lw_btn_update);
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, req.requestCode);
        LoginActivity login = start(LoginActivity.class, req.intent);
        // The empty phone field is hinted first; the password is checked only once a phone is
        // typed.
        click(login, R.id.ll_btn_login);
        assertRedHint(login, R.id.ll_et_phone);
        type(login, R.id.ll_et_phone, OWNER);
        click(login, R.id.ll_btn_login);
        assertRedHint(login, R.id.ll_et_pass);
        type(login, R.id.ll_et_pass, PASS);
        click(login, R.id.ll_btn_login);
        assertLoggedIn(login, OWNER);
        // MainActivity gets result code 1 by hand, as after a successful login, and refreshes its
        // panel and message badge.
        shadowOf(main).receiveResult(req.intent, 1, null);
        assertEquals(OWNER, text(main, R.id.lw_tv_phone));
        assertEquals("1", text(main, R.id.bv_tv_msg));
        waitFor("message badge", () -> main.findViewById(R.id.ls_tv_msg).getVisibility() == View.VISIBLE);
    }

    /** J15: WeChat answers with a code, WXEntryActivity stores "VCode", LoginActivity.onResume logs in with it once. */
    @Test
    public void weChatLogin() throws Exception {
        start(MainActivity.class);
        // The controller is kept so the activity's lifecycle can be driven around the WeChat step.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = c.get();
        click(login, R.id.ll_img_wx);
        Intent wx = nextStarted();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Pausing and stopping LoginActivity plays leaving the app for WeChat.
        c.pause().stop();
        // WXEntryActivity stores the code and finishes at once.
        assertTrue(start(WXEntryActivity.class, wx).isFinishing());
        // Coming back runs onResume, which finds the stored code and starts logging in.
        c.restart().resume();
        assertEquals("登陆中", text(login, R.id.ll_btn_login));
        assertLoggedIn(login, "微信用户");
        // The code ends as an empty string, not removed, so a later resume does not log in with it
        // again.
        assertEquals("", app.getSharedPreferences("share", Context.MODE_PRIVATE).getString("VCode", null));
    }

    /** J16: auth info from the server over https, the AuthTask result posted back, logged in. */
    @Test
    public void alipayLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.ll_img_zfb);
        // While the request runs, the button shows the in-progress text and cannot be clicked.
        assertEquals("登陆中", text(login, R.id.ll_btn_login));
        assertFalse(login.findViewById(R.id.ll_btn_login).isClickable());
        assertLoggedIn(login, "支付宝用户");
    }

    private void assertLoggedIn(LoginActivity login, String phone) throws Exception {
        waitFor("login", login::isFinishing);
        User user = app.getLoginUser();
        // Only the start of the phone is checked against the expected name.
        assertTrue(user.getPhone().startsWith(phone));
        assertEquals(user.getToken(), app.getSharedPreferences("share", Context.MODE_PRIVATE).getString("token", ""));
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals("登陆成功", toast());
    }

    private static void assertRedHint(LoginActivity a, int id) {
        EditText et = a.findViewById(id);
        // An empty field gets the "不能为空" hint in the button colour.
        assertEquals("不能为空", et.getHint().toString());
        assertEquals(a.getResources().getColor(R.color.colorButton), et.getCurrentHintTextColor());
    }
}
