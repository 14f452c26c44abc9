/*
 * Checks the my panel tab of MainActivity: the logged-in view and logout, choosing a bundled
 * avatar through IconActivity, and binding a phone through the panel's dialog. Each test logs in a
 * stub user and opens the tab with panel(), which waits until the panel's views can be found.
 * Server-side effects are confirmed by logging in again and reading the returned User.
 */
package com.share;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.share.activity.IconActivity;
import com.share.bean.User;
import com.util.MBitmapCacheManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21, J22, J24: my panel and logout, change avatar, bind phone. */
public class MyPanelTest extends AppTest {

    /** J21: phone, counts, bound phone, version and badges; logout clears user, token and the badges. */
    @Test
    public void panelAndLogout() throws Exception {
        User user = login(OWNER);
        // Publishing version 2 on the stub server, while the app shows V1.0, is what makes the
        // new-version mark appear.
        StubServer.publishVersion(2, "1.1", false);
        MainActivity main = panel();
        assertEquals(OWNER, text(main, R.id.lw_tv_phone));
        assertEquals(user.getFcount() + "个", text(main, R.id.lw_tv_fqcount));
        assertEquals(user.getCcount() + "个", text(main, R.id.lw_tv_cycount));
        assertEquals(OWNER, text(main, R.id.lw_tv_bind_phone));
        assertEquals("V1.0", text(main, R.id.lw_tv_ver));
        assertEquals("1", text(main, R.id.lw_tv_fq_msg));
        assertEquals("1", text(main, R.id.bv_tv_msg));
        waitFor("new version and message badge", () -> visible(main, R.id.lw_tv_nver) && visible(main, R.id.ls_tv_msg));

        click(main, R.id.lw_btn_exit);
        assertNull(app.getLoginUser());
        // The token must be stored as an empty string. If the key were removed, getString would
        // return the null default and the assertion would fail.
        assertEquals("", app.getSharedPreferences("share", Context.MODE_PRIVATE).getString("token", null));
        assertEquals("登陆/注册", text(main, R.id.lw_btn_update));
        // Logout must hide every one of these views: the phone, the exit button and all three
        // badges.
        assertFalse(visible(main, R.id.lw_tv_phone) || visible(main, R.id.lw_btn_exit) || visible(main, R.id.lw_tv_fq_msg)
                || visible(main, R.id.bv_tv_msg) || visible(main, R.id.ls_tv_msg));
    }

    /** J22: 41 bundled avatars; none chosen → toast; the chosen one is shown and saved on the server. */
    @Test
    public void changeAvatar() throws Exception {
        login(OWNER);
        MainActivity main = panel();
        click(main, R.id.lw_img_icon);
        // The avatar picker is started for a result, so its request comes from
        // getNextStartedActivityForResult rather than the plain started-activity queue.
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        IconActivity icons = start(IconActivity.class, req.intent);
        GridView grid = icons.findViewById(R.id.li_gv_content);
        assertEquals(41, grid.getAdapter().getCount());
        click(icons, R.id.li_tv_sure);
        // Confirming with no avatar chosen only shows a toast; the activity keeps running.
        assertEquals("请选择头像", toast());
        // Idling the main looper lets the grid lay out its children; otherwise getChildAt(2) could
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 is the third avatar, which the server later reports as icon_3.png, so the
        // file names are one-based.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        click(icons, R.id.li_tv_sure);
        assertTrue(icons.isFinishing());
        assertEquals(1, shadowOf(icons).getResultCode());

        shadowOf(main).receiveResult(req.intent, 1, null);
        ImageView shown = main.findViewById(R.id.lw_img_icon);
        // The panel's image must be the very bitmap held in the cache under the user's iconKey,
        // not just an equal copy.
        assertSame(MBitmapCacheManager.getIntant(main).getBitmap(app.getLoginUser().iconKey),
                ((BitmapDrawable) shown.getDrawable()).getBitmap());
        // Logging in again fetches the user from the server. The wait lasts until the saved icon
        // name shows up there.
        waitFor("icon saved", () -> "icon_3.png".equals(login(OWNER).getIcon()));
    }

    /** J24: bind row dialog: empty → hint; invalid → toast; success → shown and kept by the server. */
    @Test
    public void bindPhone() throws Exception {
        login(JOINER);
        MainActivity main = panel();
        // JOINER starts with no bound phone, so the row shows the not-set text.
        assertEquals("暂未设置", text(main, R.id.lw_tv_bind_phone));
        click(main, R.id.lw_rl_bind);
        EditText et = dialog().findViewById(R.id.dbp_et_content);
        View sure = dialog().findViewById(R.id.dbp_btn_sure);
        sure.performClick();
        // An empty submit does not toast; it replaces the hint and colours it with colorButton.
        assertEquals("不能为空", et.getHint().toString());
        assertEquals(main.getResources().getColor(R.color.colorButton), et.getCurrentHintTextColor());
        // Ten digits are refused; the eleven digits on the next try are accepted.
        et.setText("1370000000");
        sure.performClick();
        assertEquals("手机号不合法", toast());
        et.setText("13700000000");
        sure.performClick();
        waitToast("绑定成功");
        assertEquals("13700000000", text(main, R.id.lw_tv_bind_phone));
        assertFalse(dialog().isShowing());
        // A fresh login returns the bound phone, so the server kept it.
        assertEquals("13700000000", login(JOINER).getBphone());
    }

    private MainActivity panel() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.bv_ll_wd);
        // The panel's views can only be found once the tab has been shown, so the wait is on
        // lw_tv_phone being found at all.
        waitFor("my panel", () -> main.findViewById(R.id.lw_tv_phone) != null);
        return main;
    }

    /**
     * Checks only the view's own visibility flag, unlike isShown, which also looks at its parents.
     */
    private static boolean visible(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
