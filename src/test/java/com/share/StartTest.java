package com.share;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.share.activity.LaunchActivity;
import com.share.activity.SearchActivity;
import com.share.util.Contacts;
import com.util.MThreadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1, J2, J38: the start through LaunchActivity, the update check on start, leaving the app. */
public class StartTest extends AppTest {

    /** J1: permissions granted, the saved token logs in (over https, not in the URL), the shop-app flag is read, MainActivity opens on the home tab. */
    @Test
    public void savedTokenLogsInAndOpensHome() throws Exception {
        login(OWNER);
        app.setUser(null);
        Contacts.IS_SSHARE_INSTALL = false;
        PackageInfo shop = new PackageInfo();
        shop.packageName = Contacts.SSHARE_PKG;
        shadowOf(app.getPackageManager()).installPackage(shop);
        Intent next = launch(true);
        assertEquals(OWNER, app.getLoginUser().getPhone());
        for (String request : StubServer.requests().split("\n")) {
            assertTrue(request, request.startsWith("https /share/"));
            assertFalse(request, request.contains("token"));
        }
        assertEquals(app.getLoginUser().getToken(), prefs().getString("token", ""));
        assertTrue(Contacts.IS_SSHARE_INSTALL);
        MainActivity main = home(next);
        ViewPager pager = main.findViewById(R.id.ls_vp_content);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("全部", pager.getAdapter().getPageTitle(0).toString());
        assertTrue(main.findViewById(R.id.bv_tv_sy).isSelected());
    }

    /** J1: a refused permission closes the app; a token the server refuses is dropped and the start goes on. */
    @Test
    public void deniedPermissionExitsAndBadTokenIsDropped() throws Exception {
        assertNull(launch(false));
        assertEquals("获取权限失败", toast());
        prefs().edit().putString("token", "bad").commit();
        Contacts.IS_SSHARE_INSTALL = true;
        launch(true);
        assertNull(app.getLoginUser());
        assertEquals("", prefs().getString("token", null));
        assertFalse(Contacts.IS_SSHARE_INSTALL);
    }

    /** J2: no newer version → no dialog; a forced one → dialog without close, back there leaves the app. */
    @Test
    public void updateCheckOnStart() throws Exception {
        home(null);
        quiet();
        assertNull(dialog());
        assertNull(app.getVer());
        StubServer.publishVersion(2, "2.0", true);
        MainActivity main = start(MainActivity.class);
        waitFor("update dialog", () -> dialog() != null && dialog().isShowing());
        Dialog d = dialog();
        assertEquals(2, app.getVer().getS_vcode());
        assertEquals(View.GONE, d.findViewById(R.id.du_img_close).getVisibility());
        assertFalse(shadowOf(d).isCancelable());
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** J38: back on home closes an open tab panel first; then it saves the tabs, clears the user, finishes all. */
    @Test
    public void backClosesPanelThenLeaves() throws Exception {
        login(OWNER);
        SearchActivity other = start(SearchActivity.class);
        MainActivity main = home(null);
        click(main, R.id.ls_img_open);
        click(main, R.id.ls_btn_sure);
        click(main, R.id.ls_img_open);
        main.onBackPressed();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ls_ll_types).getVisibility());
        assertFalse(main.isFinishing());
        assertEquals("", prefs().getString("s_type", ""));
        main.onBackPressed();
        assertEquals("a2z,a3z,a4z", prefs().getString("s_type", ""));
        assertNull(app.getLoginUser());
        assertTrue(main.isFinishing() && other.isFinishing());
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("share", 0);
    }

    private static Intent launch(boolean grant) throws Exception {
        LaunchActivity launch = start(LaunchActivity.class);
        ShadowActivity.PermissionsRequest req = shadowOf(launch).getLastRequestedPermission();
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        launch.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{grant ? 0 : -1, 0});
        Intent next = grant ? started("MainActivity", i -> String.valueOf(i.getComponent()).contains(MainActivity.class.getName())) : null;
        assertTrue(launch.isFinishing());
        return next;
    }

    /** MainActivity (with intent, or a plain one) once its home tabs have arrived. */
    static MainActivity home(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewPager pager = main.findViewById(R.id.ls_vp_content);
        waitFor("tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return main;
    }

    /** Waits until the next started activity matching p (others are passed over). */
    static Intent started(String what, Predicate<Intent> p) throws Exception {
        Intent[] got = new Intent[1];
        waitFor(what, () -> {
            for (Intent i; got[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (p.test(i)) got[0] = i;
            }
            return got[0] != null;
        });
        return got[0];
    }

    /** Waits until no worker runs (every answer asked for so far is in), then runs what they posted. */
    static void quiet() throws Exception {
        Field f = MThreadManager.class.getDeclaredField("mPool");
        f.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(MThreadManager.getInstant());
        waitFor("workers", () -> pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
