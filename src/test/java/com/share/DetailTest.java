/*
 * Drives DetailActivity under Robolectric against the stub server, which is reset before each
 * test. A share is opened in one of two ways: fromHome taps it in MainActivity's first list, and
 * open fetches its Content through NetUtil with the current login's token and passes it as the
 * "DATA" extra. Both ways end in loaded, which waits until the detail list is visible, so the
 * assertions see filled rows. The header and seat helpers inflate rows straight from the list
 * adapter, where position 0 is the header and seat i sits at i + 1. login() changes
 * app.getLoginUser(), which open reads, so tests log in before opening a share to see it as that
 * user.
 */
package com.share;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.activity.DetailActivity;
import com.share.activity.LoginActivity;
import com.share.bean.Content;
import com.share.bean.HttpObject;
import com.share.bean.User;
import com.share.util.Contacts;
import com.share.util.NetUtil;
import com.share.view.UserPartakeView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6-J10: the share detail (DetailActivity): showing, joining, stopping, reporting and sharing a share. */
public class DetailTest extends AppTest {

    /** J6: a share tapped in the home list shows owner, times, price, seats with empty ones, the ring (centred in itself,
     *  default sizes when built in code) and the button. */
    @Test
    public void detailShowsShare() throws Exception {
        // Going through the home list means the activity starts with the exact intent the app
        // itself built for the tap.
        DetailActivity d = fromHome(1);
        // The expected time lines are built from this share's own ctime and etime, so the test
        // does not depend on fixed server times.
        Content c = (Content) d.getIntent().getSerializableExtra("DATA");
        View h = header(d);
        assertEquals("爱奇艺", text(d, R.id.ld_tv_title));
        assertEquals("共 享 人 : " + OWNER, text(h, R.id.ldh_tv_auther));
        assertEquals("共享时间 : " + c.getCtime(), text(h, R.id.ldh_tv_stime));
        assertEquals("截至时间 : " + c.getEtime(), text(h, R.id.ldh_tv_etime));
        assertEquals("共享价格 : 0V豆/天", text(h, R.id.ldh_tv_price));
        assertEquals("共 2 个位置", text(h, R.id.ldh_tv_all));
        assertEquals("已参与 1 人", text(h, R.id.ldh_tv_cy));
        assertEquals("空 1 人", text(h, R.id.ldh_tv_kong));
        assertEquals("位置1 : " + JOINER, seat(d, 0));
        assertEquals("位置2 : 虚位以待", seat(d, 1));
        // mIcons is private and is read by reflection; one bitmap per seat, and assertSame checks
        // that the empty seat holds the shared default icon object itself, not an equal bitmap.
        ArrayList<Bitmap> ring = field(h.findViewById(R.id.ldh_upv_view), "mIcons");
        assertEquals(2, ring.size());
        assertSame(Contacts.DEFAULT_UNKONW_ICON, ring.get(1));
        UserPartakeView upv = h.findViewById(R.id.ldh_upv_view);
        // The header is measured at an exact 480 px width with an unspecified height and then laid
        // out, so the ring gets real bounds before it is drawn.
        h.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        h.layout(0, 0, 480, h.getMeasuredHeight());
        assertTrue(upv.getTop() > 0);
        // The expected centre x is 240 (480 / 2) and y is half the ring's height; the radius is 30
        // dp in pixels, rounded, with ".0" appended to match float text, e.g. density 1.5 gives
        // "240.0,…,45.0".
        assertEquals("240.0," + upv.getHeight() / 2f + "," + Math.round(30 * d.getResources().getDisplayMetrics().density) + ".0", bigCircle(upv));
        // A ring made in code and laid out at 300 × 300 must draw its big circle at (150, 150)
        // with radius 100.
        UserPartakeView plain = new UserPartakeView(d);
        plain.setImgs(Contacts.DEFAULT_UNKONW_ICON, new ArrayList<>());
        plain.layout(0, 0, 300, 300);
        assertEquals("150.0,150.0,100.0", bigCircle(plain));
        assertEquals("参与共享", text(d, R.id.ld_btn_cy));
        assertTrue(d.findViewById(R.id.ld_btn_cy).isClickable());
    }

    /** J6: the button text follows the share's state as this viewer sees it; the viewer's own seat is highlighted. */
    @Test
    public void buttonFollowsStateByViewer() throws Exception {
        // Nobody is logged in yet, so open sends an empty token and share 2 is seen by a stranger.
        DetailActivity full = open(2);
        assertEquals("参与已满", text(full, R.id.ld_btn_cy));
        assertFalse(full.findViewById(R.id.ld_btn_cy).isClickable());
        login(OWNER);
        String[] own = {"终止共享", "审核中", "审核未通过", "强制下架", "已结束"};
        // Each id pairs with the text at the same index in own: OWNER's shares in different
        // states, each with its own button text.
        int[] ids = {2, 25, 26, 27, 28};
        for (int i = 0; i < ids.length; i++) assertEquals(own[i], text(open(ids[i]), R.id.ld_btn_cy));
        // Logging in as JOINER replaces the login user, so the next open reads share 2 with
        // JOINER's token.
        login(JOINER);
        DetailActivity mine = open(2);
        assertEquals("已参与", text(mine, R.id.ld_btn_cy));
        ListView lv = mine.findViewById(R.id.ld_lv_content);
        // Position 1 is the first seat, because position 0 is the header.
        TextView seat = lv.getAdapter().getView(1, null, lv).findViewById(R.id.ldi_tv_name);
        assertEquals("位置1 : " + JOINER, seat.getText().toString());
        assertEquals(mine.getResources().getColor(R.color.colorButton), seat.getCurrentTextColor());
    }

    /** J7: join: cost dialog, confirm, joined dialog, seat filled, coins deducted in the app and on the server, result 2. */
    @Test
    public void joinChargesCostAndFillsSeat() throws Exception {
        // The balance before joining, read from the login answer, is the base for the 77-coin
        // deduction checked below.
        int coins = login(THIRD).getEcoin();
        DetailActivity d = open(4);
        click(d, R.id.ld_btn_cy);
        assertEquals("需要花费 : 77V豆", text(dialog(), R.id.dc_tv_vd));
        // Confirming sends the join request; the wait keeps the looper running until the button
        // shows the joined state.
        dialog().findViewById(R.id.dc_btn_sure).performClick();
        waitFor("joined", () -> "已参与".equals(text(d, R.id.ld_btn_cy)));
        // dialog() is now the latest dialog, the joined one that carries dcs_btn_sure.
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.dcs_btn_sure));
        assertEquals("位置1 : " + THIRD, seat(d, 0));
        assertEquals("已参与 1 人", text(header(d), R.id.ldh_tv_cy));
        assertEquals(coins - 77, app.getLoginUser().getEcoin());
        // The test expects result code 2 after a join, unlike the 1 set after a login-first join
        // below.
        assertEquals(2, shadowOf(d).getResultCode());
        // Logging in again reads the balance from the server, so this checks that the server
        // charged too, not only the app's copy.
        assertEquals(coins - 77, login(THIRD).getEcoin());
    }

    /** J7: logged out, 参与共享 logs in first and the button takes the viewer's state; too few coins → shortfall. */
    @Test
    public void joinLogsInFirstAndNeedsCoins() throws Exception {
        DetailActivity d = open(1);
        click(d, R.id.ld_btn_cy);
        // With nobody logged in, the tap starts LoginActivity and passes the share id as "CID".
        Intent li = nextStarted();
        assertEquals(LoginActivity.class.getName(), li.getComponent().getClassName());
        assertEquals(1, li.getIntExtra("CID", 0));
        LoginActivity l = start(LoginActivity.class, li);
        type(l, R.id.ll_et_phone, JOINER);
        type(l, R.id.ll_et_pass, PASS);
        click(l, R.id.ll_btn_login);
        waitFor("login", l::isFinishing);
        // The two activities were built separately, so the test hands the login's result code to d
        // itself.
        shadowOf(d).receiveResult(li, shadowOf(l).getResultCode(), null);
        // JOINER already holds a seat in share 1, so the button shows the joined state without a
        // second tap.
        assertEquals("已参与", text(d, R.id.ld_btn_cy));
        assertEquals(1, shadowOf(d).getResultCode());
        // Share 4 costs more than JOINER has; the toast names the shortfall, and because no dialog
        // opens, the latest dialog is still the one from before the tap.
        DetailActivity dear = open(4);
        Dialog before = dialog();
        click(dear, R.id.ld_btn_cy);
        assertEquals("您还差2V豆,请先充值", toast());
        assertSame(before, dialog());
    }

    /** J8: the owner stops a live share: it ends and the server refunds the participant. */
    @Test
    public void ownerStopsShareAndParticipantIsRefunded() throws Exception {
        // THIRD's balance is read first, and only then does OWNER log in to stop the share.
        int coins = login(THIRD).getEcoin();
        login(OWNER);
        DetailActivity d = open(14);
        click(d, R.id.ld_btn_cy);
        assertEquals("共享平台 : 腾讯视频", text(dialog(), R.id.dz_tv_type));
        // Confirming in the stop dialog sends the stop request; its success toast marks that the
        // answer has arrived.
        dialog().findViewById(R.id.dz_btn_sure).performClick();
        waitToast("终止共享成功");
        assertEquals("已结束", text(d, R.id.ld_btn_cy));
        // Only a rise is asserted; the refund amount is not checked.
        assertTrue(login(THIRD).getEcoin() > coins);
        // Reopening fetches fresh state from the server, so the ended state is stored there and
        // not only on screen.
        assertEquals("已结束", text(open(14), R.id.ld_btn_cy));
    }

    /** J9: only a participant gets the report dialog; an empty reason is refused, a preset or typed one is sent. */
    @Test
    public void participantReportsShare() throws Exception {
        login(JOINER);
        DetailActivity d = open(2);
        // JOINER takes part in share 2, so the report icon opens the report dialog.
        click(d, R.id.ld_img_jb);
        Dialog g = dialog();
        // Confirming with nothing chosen or typed gives the tip, and the dialog stays open.
        g.findViewById(R.id.dj_btn_sure).performClick();
        assertEquals("请选择或输入举报内容", toast());
        // Tapping the preset row selects it and shows its check mark, which is enough to send.
        g.findViewById(R.id.dj_rl_timeout).performClick();
        assertEquals(View.VISIBLE, g.findViewById(R.id.dj_img_timeout).getVisibility());
        g.findViewById(R.id.dj_btn_sure).performClick();
        waitToast("举报成功");
        assertFalse(g.isShowing());
        // A second report opens a new dialog; a typed reason alone is enough, and the dialog
        // closes once it is sent.
        click(d, R.id.ld_img_jb);
        Dialog t = dialog();
        ((EditText) t.findViewById(R.id.dj_et_content)).setText("密码已被修改");
        t.findViewById(R.id.dj_btn_sure).performClick();
        waitFor("typed reason sent", () -> !t.isShowing());
        // JOINER takes no part in share 3, so the tap only toasts, and the latest dialog is still
        // the closed one from before.
        click(open(3), R.id.ld_img_jb);
        assertEquals("必须参与的人才能举报", toast());
        assertSame(t, dialog());
    }

    /** J10: the share icon sends title, link and scene to WeChat for friends and for moments. */
    @Test
    public void sharesToWeChat() throws Exception {
        DetailActivity d = fromHome(1);
        int[] ids = {R.id.df_ll_wx, R.id.df_ll_pyq};
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int i = 0; i < 2; i++) {
            // The captured request is cleared each round, so a request left from the first pass
            // cannot satisfy the second.
            IWXAPI.lastShareReq = null;
            click(d, R.id.ld_img_fx);
            dialog().findViewById(ids[i]).performClick();
            SendMessageToWX.Req r = IWXAPI.lastShareReq;
            assertEquals(scenes[i], r.scene);
            // The title and the page link both carry the same invitation code.
            assertEquals("我共享了我的爱奇艺会员,邀请码:600137", r.message.title);
            assertEquals("http://share.example/share_vow/share?vcode=600137", ((WXWebpageObject) r.message.mediaObject).webpageUrl);
            assertFalse(dialog().isShowing());
        }
    }

    /** Opens share id from the home list (first tab), as a person taps it. */
    private DetailActivity fromHome(int id) throws Exception {
        // The wait needs more than one child, so that at least one content row is laid out besides
        // the footer.
        MainActivity main = start(MainActivity.class);
        waitFor("home list", () -> main.findViewById(R.id.lsc_lv_content) != null
                && ((ListView) main.findViewById(R.id.lsc_lv_content)).getChildCount() > 1);
        ListView lv = main.findViewById(R.id.lsc_lv_content);
        // Only laid-out children are scanned, so the wanted share must be among the visible rows.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (((Content) lv.getItemAtPosition(i)).getId() == id) {
                lv.performItemClick(lv.getChildAt(i), i, 0);
                break;
            }
        }
        // nextStarted returns the intent that the item click fired, and DetailActivity is started
        // with it.
        return loaded(start(DetailActivity.class, nextStarted()));
    }

    /** Opens share id with the Content the app's NetUtil fetches for the current user. */
    private DetailActivity open(int id) throws Exception {
        User u = app.getLoginUser();
        // A one-slot array lets the callback lambda hand back its answer, which the wait below
        // polls for.
        Object[] got = new Object[1];
        NetUtil.getI(app).getContentById(new TypeToken<HttpObject<Content>>() {
        }.getType(), id, u == null ? "" : u.getToken(), o -> got[0] = o);
        waitFor("content " + id, () -> got[0] != null);
        // The HttpObject wrapper is unwrapped to the Content that DetailActivity expects as
        // "DATA".
        Content c = (Content) ((HttpObject) got[0]).getmObj();
        return loaded(start(DetailActivity.class, new Intent(app, DetailActivity.class).putExtra("DATA", c)));
    }

    private static DetailActivity loaded(DetailActivity d) throws Exception {
        // The detail list turns visible only after loading, so the wait marks when rows can be
        // read.
        waitFor("detail", () -> d.findViewById(R.id.ld_lv_content).getVisibility() == View.VISIBLE);
        return d;
    }

    private static View header(DetailActivity d) {
        ListView lv = d.findViewById(R.id.ld_lv_content);
        // Position 0 of the adapter is the header; a fresh view is inflated each call instead of
        // reading a laid-out child.
        return lv.getAdapter().getView(0, null, lv);
    }

    private static String seat(DetailActivity d, int i) {
        ListView lv = d.findViewById(R.id.ld_lv_content);
        // Seat i is at adapter position i + 1 because the header comes first.
        return text(lv.getAdapter().getView(i + 1, null, lv), R.id.ldi_tv_name);
    }

    /** The centre and radius of the ring's big circle, the last circle it draws. */
    private static String bigCircle(UserPartakeView v) {
        // drawCircle overwrites the same three slots on each call, so after drawing they hold the
        // last circle drawn.
        float[] c = new float[3];
        // The canvas draws into a bitmap the size of the view; only drawCircle is overridden, so
        // other drawing still goes to the bitmap.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                c[0] = cx;
                c[1] = cy;
                c[2] = radius;
            }
        });
        // The values are joined with float text, e.g. "150.0,150.0,100.0".
        return c[0] + "," + c[1] + "," + c[2];
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Dialog g, int id) {
        return ((TextView) g.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // The field is looked up on UserPartakeView whatever the class of o, so o must be one.
        Field f = UserPartakeView.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
