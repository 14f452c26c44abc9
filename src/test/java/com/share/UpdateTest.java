/*
 * Runs the app-update and shop-app download flows end to end against the stub server, using
 * StartTest's helpers to open MainActivity, wait out pending work and catch started activities.
 * Downloads are observed through the install intent they fire: installed() waits for an
 * ACTION_VIEW package-archive intent and returns its file, which md5() hashes for comparison with
 * the MD5 the server gave. broadcast() sends package events for the shop app, and myPanel() opens
 * the my panel so a test can reach its update row.
 */
package com.share;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.share.activity.WebDownLoadActivity;
import com.share.bean.Content;
import com.share.bean.Version;
import com.share.util.Contacts;
import com.share.view.SYChildFragment;

import org.junit.Test;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31, J37: updating from the my panel, downloading the shop app. */
public class UpdateTest extends AppTest {

    /** J31: none → "已是最新版本"; newer → dialog, download with a progress notification, MD5 checked, installer. */
    @Test
    public void panelUpdateDownloadsAndInstalls() throws Exception {
        MainActivity first = StartTest.home(null);
        // quiet waits for the start-up version check to finish, so the click below sees the answer
        // already in rather than a pending one.
        StartTest.quiet();
        myPanel(first);
        click(first, R.id.lw_rl_update);
        assertEquals("已是最新版本", toast());
        // Publishing a newer, non-forced version and opening a fresh MainActivity runs the
        // start-up check again; this time the dialog has a close button.
        StubServer.publishVersion(2, "2.0", false);
        MainActivity main = StartTest.home(null);
        waitFor("update dialog", () -> dialog() != null && dialog().isShowing());
        dialog().findViewById(R.id.du_img_close).performClick();
        assertFalse(dialog().isShowing());
        myPanel(main);
        // After the dialog is closed, the panel still marks that a newer version exists.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lw_tv_nver).getVisibility());
        click(main, R.id.lw_rl_update);
        Dialog d = dialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.du_img_close).getVisibility());
        d.findViewById(R.id.du_btn_sure).performClick();
        assertFalse(d.isShowing());
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        // One notification exists while the download runs; once the installer intent has arrived,
        // none is left.
        assertEquals(1, shadowOf(nm).size());
        assertEquals(app.getVer().getS_md5(), md5(installed()));
        assertEquals(0, shadowOf(nm).size());
    }

    /** J31: a forced update keeps its dialog; an MD5 mismatch and a missing file each toast and give the button back. */
    @Test
    public void downloadErrorsGiveButtonBack() throws Exception {
        // A forced version keeps the dialog showing through both failures below.
        StubServer.publishVersion(2, "2.0", true);
        StartTest.home(null);
        waitFor("update dialog", () -> dialog() != null);
        Button sure = dialog().findViewById(R.id.du_btn_sure);
        // The Version object rides on the button's tag, so editing it here changes what the next
        // click downloads.
        Version ver = (Version) sure.getTag();
        String md5 = ver.getS_md5();
        // Every occurrence of the first hex digit is swapped for 0, or for 1 when it already is 0,
        // so the MD5 always differs; for example a3a0… becomes 0300….
        ver.setS_md5(md5.replace(md5.charAt(0), md5.charAt(0) == '0' ? '1' : '0'));
        sure.performClick();
        // While downloading, the button reads as busy and takes no clicks.
        assertEquals("下载中", sure.getText().toString());
        assertFalse(sure.isClickable());
        waitToast("下载失败,请重试");
        assertEquals("立即更新", sure.getText().toString());
        assertTrue(sure.isClickable());
        ver.setS_md5(md5);
        // With the right MD5 restored, pointing the URL at an apk the server lacks gives the
        // fetch-failure toast instead of the download-failure one.
        ver.setS_durl(ver.getS_durl().replace("share_2", "share_9"));
        sure.performClick();
        waitToast("获取失败,请重试");
        assertTrue(sure.isClickable() && dialog().isShowing());
    }

    /** J37: a free share with a download link → WebDownLoadActivity: %, installer; package broadcasts set the flag. */
    @Test
    public void freeShareDownloadsShopApp() throws Exception {
        login(OWNER);
        MainActivity main = StartTest.home(null);
        ListView[] lv = new ListView[1];
        // Looks through the fragments for the visible SYChildFragment's list and waits until it
        // holds at least two rows.
        waitFor("share list", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof SYChildFragment && f.getUserVisibleHint() && f.getView() != null) lv[0] = f.getView().findViewById(R.id.lsc_lv_content);
            }
            return lv[0] != null && lv[0].getCount() > 1;
        });
        int free = 0;
        while (((Content) lv[0].getItemAtPosition(free)).getCoin() != 0) free++;
        // performItemClick needs a row view, so one is built from the adapter; position and id are
        // both the row index.
        lv[0].performItemClick(lv[0].getAdapter().getView(free, null, lv[0]), free, free);
        Intent wd = StartTest.started("WebDownLoadActivity", i -> String.valueOf(i.getComponent()).contains(WebDownLoadActivity.class.getName()));
        WebDownLoadActivity web = start(WebDownLoadActivity.class, wd);
        click(web, R.id.lwd_btn_down);
        assertEquals("下载中", text(web, R.id.lwd_btn_down));
        // The shop-app download is checked against the logged-in user's dmd5, not a version MD5.
        assertEquals(app.getLoginUser().getDmd5(), md5(installed()));
        assertEquals("100%", text(web, R.id.lwd_tv_loading));
        assertEquals("安装号享购", text(web, R.id.lwd_btn_down));
        // Package-added and package-removed broadcasts for the shop package switch the install
        // flag on and off.
        broadcast(Intent.ACTION_PACKAGE_ADDED);
        assertTrue(Contacts.IS_SSHARE_INSTALL);
        broadcast(Intent.ACTION_PACKAGE_REMOVED);
        assertFalse(Contacts.IS_SSHARE_INSTALL);
        // With no user, the download screen finishes at once.
        app.setUser(null);
        assertTrue(start(WebDownLoadActivity.class).isFinishing());
    }

    private void broadcast(String action) {
        // The data carries a package: URI naming the shop package, and the main looper is idled so
        // receivers run before the caller asserts.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + Contacts.SSHARE_PKG)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void myPanel(MainActivity main) throws Exception {
        click(main, R.id.bv_ll_wd);
        // The update row may not exist right after the tab click, so it is waited for.
        waitFor("my panel", () -> main.findViewById(R.id.lw_rl_update) != null);
    }

    private static File installed() throws Exception {
        Intent i = StartTest.started("installer", x -> Intent.ACTION_VIEW.equals(x.getAction()));
        // The install intent must carry the APK MIME type; its data path is the downloaded file.
        assertEquals("application/vnd.android.package-archive", i.getType());
        return new File(i.getData().getPath());
    }

    private static String md5(File f) throws Exception {
        // The digest is read as an unsigned BigInteger and padded to 32 hex digits, so a digest
        // whose first byte is zero still gives the full length.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))));
    }
}
