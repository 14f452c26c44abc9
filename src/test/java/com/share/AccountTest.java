/*
 * Robolectric tests that drive the account screens against a stub server. Each test fills
 * EditTexts, clicks, and waits for a toast or for the activity to finish. It then proves the
 * change by logging in again through relogin. start, type, click, toast, waitToast, waitFor,
 * login, app, OWNER and PASS come from AppTest.
 */
package com.share;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.share.activity.ForgetPassActivity;
import com.share.activity.LoginActivity;
import com.share.activity.RegActivity;
import com.share.activity.UpdatePassActivity;
import com.share.bean.User;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13, J14, J23: register, reset a forgotten password, change password. */
public class AccountTest extends AppTest {

    /**
     * A phone the stub server has not registered: it is the new account in the register test and
     * the unregistered case in the reset test.
     */
    private static final String NEW = "13900000009";

    /** J13: send code (empty → hint, invalid → toast, registered → tip), 120 s countdown, register with the code. */
    @Test
    public void registerWithSmsCode() throws Exception {
        RegActivity reg = start(RegActivity.class);
        TextView send = reg.findViewById(R.id.lr_tv_send_code);
        send.performClick();
        // An empty phone gives a hint in colorButton rather than a toast.
        assertRedHint(reg, R.id.lr_et_phone, "请输入手机号");
        // Only ten digits, so the check happens locally and the toast is read at once, without
        // waiting.
        type(reg, R.id.lr_et_phone, "1390000000");
        send.performClick();
        assertEquals("手机号码不合法", toast());
        type(reg, R.id.lr_et_phone, OWNER);
        send.performClick();
        waitToast("该手机号已注册");
        // The button stays clickable after a refused send, which shows no countdown started.
        assertTrue(send.isClickable());
        type(reg, R.id.lr_et_phone, NEW);
        send.performClick();
        // Clickability drops as soon as a valid send starts, before the reply arrives.
        assertFalse(send.isClickable());
        waitToast("发送成功");
        assertEquals("120", send.getText().toString());
        // The countdown moves one step per second on the main looper: 119 seconds take it from 120
        // to 1, and one more second restores the label and clickability.
        shadowOf(Looper.getMainLooper()).idleFor(119, TimeUnit.SECONDS);
        assertEquals("1", send.getText().toString());
        assertFalse(send.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("发送", send.getText().toString());
        assertTrue(send.isClickable());

        // The password holds '+' and '&', so relogin succeeds only if both survive form encoding.
        type(reg, R.id.lr_et_pass, "a+b&c9");
        click(reg, R.id.lr_btn_reg);
        assertRedHint(reg, R.id.lr_et_code, "不能为空");
        type(reg, R.id.lr_et_code, "0");
        click(reg, R.id.lr_btn_reg);
        waitToast("验证码错误");
        // The stub server keeps the last SMS code it sent to each phone.
        type(reg, R.id.lr_et_code, StubServer.lastSmsCode(NEW));
        click(reg, R.id.lr_btn_reg);
        waitToast("注册成功");
        assertTrue(reg.isFinishing());
        assertEquals(NEW, relogin(NEW, "a+b&c9").getPhone());
    }

    /** J14: unregistered phone → tip; new password with the SMS code; the old password no longer works. */
    @Test
    public void resetForgottenPassword() throws Exception {
        ForgetPassActivity f = start(ForgetPassActivity.class);
        type(f, R.id.lfp_et_phone, NEW);
        click(f, R.id.lfp_tv_send_code);
        waitToast("该手机号未注册");
        type(f, R.id.lfp_et_phone, OWNER);
        click(f, R.id.lfp_tv_send_code);
        waitToast("发送成功");
        type(f, R.id.lfp_et_pass, "654321");
        type(f, R.id.lfp_et_code, "0");
        click(f, R.id.lfp_btn_sure);
        waitToast("验证码错误");
        type(f, R.id.lfp_et_code, StubServer.lastSmsCode(OWNER));
        click(f, R.id.lfp_btn_sure);
        waitToast("密码更改成功");
        assertTrue(f.isFinishing());

        // The old password PASS must now be refused.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ll_et_phone, OWNER);
        type(login, R.id.ll_et_pass, PASS);
        click(login, R.id.ll_btn_login);
        waitToast("手机号或密码错误");
        assertEquals(OWNER, relogin(OWNER, "654321").getPhone());
    }

    /** J23: with a password (ineed=1) the old one is needed; mismatch → toast; wrong old → tip; success → changed. */
    @Test
    public void changePassword() throws Exception {
        login(OWNER);
        UpdatePassActivity u = start(UpdatePassActivity.class);
        assertEquals("修改密码", text(u, R.id.lup_tv_title));
        // The confirmation differs, but the empty old-password field is reported first.
        type(u, R.id.lup_new_pass, "654321");
        type(u, R.id.lup_pass_again, "654320");
        click(u, R.id.lup_btn_sure);
        assertRedHint(u, R.id.lup_src_pass, "不能为空");
        type(u, R.id.lup_src_pass, "000000");
        click(u, R.id.lup_btn_sure);
        // toast() needs no wait, so the mismatch is caught before any request.
        assertEquals("两次密码不一致", toast());
        type(u, R.id.lup_pass_again, "654321");
        click(u, R.id.lup_btn_sure);
        waitToast("原密码错误");
        type(u, R.id.lup_src_pass, PASS);
        click(u, R.id.lup_btn_sure);
        waitToast("修改成功");
        assertTrue(u.isFinishing());
        assertEquals(OWNER, relogin(OWNER, "654321").getPhone());
    }

    /** J23: an account without a password (ineed=0, here from Alipay) gets "设置新密码" and no old-password field. */
    @Test
    public void setFirstPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.ll_img_zfb);
        // An Alipay sign-in creates an account that has no password.
        waitFor("alipay login", login::isFinishing);
        User user = app.getLoginUser();
        UpdatePassActivity u = start(UpdatePassActivity.class);
        assertEquals("设置新密码", text(u, R.id.lup_tv_title));
        assertEquals(View.GONE, u.findViewById(R.id.lup_ll_src_pass).getVisibility());
        type(u, R.id.lup_new_pass, "654321");
        type(u, R.id.lup_pass_again, "654321");
        click(u, R.id.lup_btn_sure);
        waitToast("修改成功");
        // user was read before the change, so this checks that the same instance was updated to
        // ineed 1.
        assertEquals(1, user.getIneed());
        assertEquals(user.getPhone(), relogin(user.getPhone(), "654321").getPhone());
    }

    /**
     * Logs in through the login screen and returns the user the app then holds; it waits until the
     * screen finishes.
     */
    private User relogin(String phone, String pass) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ll_et_phone, phone);
        type(login, R.id.ll_et_pass, pass);
        click(login, R.id.ll_btn_login);
        waitFor("login", login::isFinishing);
        return app.getLoginUser();
    }

    /**
     * Checks both the hint text and that its colour is colorButton.
     */
    private static void assertRedHint(Activity a, int id, String hint) {
        EditText et = a.findViewById(id);
        assertEquals(hint, et.getHint().toString());
        assertEquals(a.getResources().getColor(R.color.colorButton), et.getCurrentHintTextColor());
    }
}
