package com.share;

import android.content.Context;

import com.share.activity.LoginActivity;
import com.share.bean.User;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** J12: log in with phone and password. */
public class LoginTest extends AppTest {

    @Test
    public void loginStoresUserAndToken() throws Exception {
        User user = login(OWNER);
        assertEquals(OWNER, user.getPhone());
        assertEquals(user.getToken(), app.getSharedPreferences("share", Context.MODE_PRIVATE).getString("token", ""));
        assertEquals("登陆成功", toast());
    }

    @Test
    public void wrongPasswordShowsServerTip() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ll_et_phone, OWNER);
        type(login, R.id.ll_et_pass, "wrong");
        click(login, R.id.ll_btn_login);
        waitFor("tip", () -> toast() != null);
        assertFalse(login.isFinishing());
        assertFalse("登陆成功".equals(toast()));
        assertNull(app.getUser_2());
    }
}
