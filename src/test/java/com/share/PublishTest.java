/*
 * Tests the my shares tab of MainActivity, PublishActivity and the instruction pages. earningsTab
 * checks the tab logged out, then after a login result, including paging, and that two login
 * results in a row do not stack up two reloads. publishShare and publishBindsPhoneFirst fill the
 * publish form, with publishShare confirming through direct NetUtil calls. instructions opens
 * ExplainActivity from two places. publish() reaches PublishActivity from the tab once the
 * platform list is loaded, pick() chooses the first platform in the dialog, and hint() and
 * earnings() read view text.
 */
package com.share;

import android.app.Dialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.activity.ExplainActivity;
import com.share.activity.LoginActivity;
import com.share.activity.PublishActivity;
import com.share.bean.Content;
import com.share.bean.HttpObject;
import com.share.bean.Msg;
import com.share.bean.User;
import com.share.util.NetUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 my shares tab, J20 publish a share, J30 instructions. */
public class PublishTest extends AppTest {

    /** J19: logged out zeros and a publish prompt that asks to log in; then earnings and own live shares, paged; logging in twice reloads once. */
    @Test
    public void earningsTab() throws Exception {
        MainActivity m = start(MainActivity.class);
        click(m, R.id.bv_ll_gx);
        waitFor("tab", () -> m.findViewById(R.id.lg_tv_today) != null && m.findViewById(R.id.lg_btn_publish).isShown());
        // Logged out, all three figures are 0 and the share count line is hidden.
        assertEquals("0\n昨日收益|0\n总收益|0\n余额", earnings(m));
        assertEquals(View.GONE, m.findViewById(R.id.lg_tv_count).getVisibility());
        // Publishing while logged out starts LoginActivity, and that intent is reused for every
        // login result below.
        click(m, R.id.lg_btn_publish);
        Intent toLogin = nextStarted();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        User u = login(OWNER);
        shadowOf(m).receiveResult(toLogin, 1, null);
        ListView lv = m.findViewById(R.id.lg_lv_content);
        // The first page is 12 items, so 10 shares plus the two items that are not shares.
        waitFor("own shares", () -> lv.getCount() == 12 && lv.getChildCount() > 2);
        // The three figures come from the user's tcoin, scoin and ecoin in that order, each joined
        // to its label by a newline.
        assertEquals(u.getTcoin() + "\n昨日收益|" + u.getScoin() + "\n总收益|" + u.getEcoin() + "\n余额", earnings(m));
        assertTrue(u.getScoin() > 0);
        assertEquals("共有 14 个共享", text(m, R.id.lg_tv_count));
        lv.setSelection(lv.getCount() - 2);
        waitFor("footer", () -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        // The scroll listener is called directly with state 0 (idle) once the footer is visible,
        // which loads the next page.
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0);
        waitFor("page 2", () -> lv.getCount() == 16);
        assertEquals("^_^  没有更多了  ^_^", ((TextView) lv.findViewById(R.id.lfl_tv_loading)).getText().toString());
        // 16 items hold 14 shares at positions 1 to 14. Each must belong to the user and be live
        // (state 1).
        for (int i = 1; i < 15; i++) {
            Content c = (Content) lv.getItemAtPosition(i);
            assertEquals(u.getId(), c.getSuid());
            assertEquals(1, c.getState());
        }
        // Two login results in a row. After the pull, the first page must appear once.
        shadowOf(m).receiveResult(toLogin, 1, null);
        shadowOf(m).receiveResult(toLogin, 1, null);
        drag(lv, -300);
        waitFor("first page again", () -> lv.getCount() == 12);
        long sent = System.currentTimeMillis();
        // Waiting over a second gives both reloads time to answer. If a second answer were
        // appended, the count would rise past 12.
        waitFor("both answers", () -> System.currentTimeMillis() > sent + 1000);
        assertEquals(12, lv.getCount());
    }

    /** J20: platform dialog, empty fields flagged in order, password show/hide, server tip, success in review with a message. */
    @Test
    public void publishShare() throws Exception {
        User u = login(OWNER);
        PublishActivity p = publish(start(MainActivity.class));
        click(p, R.id.lp_btn_publish);
        // Publishing an empty form flags only the first empty field, the platform; the account
        // keeps its normal hint.
        assertEquals("不能为空", hint(p, R.id.lp_tv_type));
        assertEquals("请输入平台帐号", hint(p, R.id.lp_et_account));
        click(p, R.id.lp_ll_type);
        dialog().findViewById(R.id.dpt_btn_sure).performClick();
        // Confirming the platform dialog with nothing picked only toasts.
        assertEquals("请选择平台", toast());
        pick(p);
        assertEquals("爱奇艺", text(p, R.id.lp_tv_type));
        // Picking the first platform sets its name and puts its maximum of 5 participants into the
        // count hint.
        assertEquals("最大参与人数5人", hint(p, R.id.lp_et_num));
        int[] ids = {R.id.lp_et_account, R.id.lp_et_pass, R.id.lp_et_num, R.id.lp_et_price, R.id.lp_et_day};
        String[] vals = {"vip_new", "pw9", "9", "6", "10"};
        // Each publish flags exactly the next empty field, in this order, and not the one after
        // it. The field is then filled, so the fifth pass leaves the form complete.
        for (int i = 0; i < ids.length; i++) {
            click(p, R.id.lp_btn_publish);
            assertEquals("不能为空", hint(p, ids[i]));
            if (i < 4) assertTrue(!"不能为空".equals(hint(p, ids[i + 1])));
            type(p, ids[i], vals[i]);
        }
        EditText pass = p.findViewById(R.id.lp_et_pass);
        // The show icon toggles the password between plain and hidden text.
        click(p, R.id.lp_img_pass_show);
        assertTrue(pass.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(p, R.id.lp_img_pass_show);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(p, R.id.lp_btn_publish);
        // 9 participants is over the limit of 5, so the publish is refused with a tip naming the
        // limit.
        waitToast("爱奇艺最多5人参与");
        type(p, R.id.lp_et_num, "3");
        click(p, R.id.lp_btn_publish);
        waitToast("共享成功");
        assertTrue(p.isFinishing());
        List<Content> mine = new ArrayList<>();
        // The shares are read straight from the stub server with the user's token. The new one
        // must come first, with state 0 (in review).
        NetUtil.getI(p).getContentByToken(new TypeToken<HttpObject<ArrayList<Content>>>() {
        }.getType(), u.getToken(), "4", 10, 0, o -> mine.addAll(((HttpObject<ArrayList<Content>>) o).getmObj()));
        waitFor("my shares", () -> !mine.isEmpty());
        assertEquals("vip_new", mine.get(0).getAccount());
        assertEquals(0, mine.get(0).getState());
        List<Msg> msgs = new ArrayList<>();
        // The first of the user's messages must be the unread publish message naming the platform
        // and account.
        NetUtil.getI(p).getMsg(new TypeToken<HttpObject<ArrayList<Msg>>>() {
        }.getType(), 0, 10, u.getToken(), o -> msgs.addAll(((HttpObject<ArrayList<Msg>>) o).getmObj()));
        waitFor("messages", () -> !msgs.isEmpty());
        assertTrue("the publish's message, unread", msgs.get(0).getVal().contains("爱奇艺(vip_new)") && msgs.get(0).getState() == 0);
    }

    /** J20: no bound phone: the bind dialog (empty, invalid), then the same share is published. */
    @Test
    public void publishBindsPhoneFirst() throws Exception {
        login(JOINER);
        PublishActivity p = publish(start(MainActivity.class));
        click(p, R.id.lp_ll_type);
        pick(p);
        type(p, R.id.lp_et_account, "vip_j");
        type(p, R.id.lp_et_pass, "pw");
        type(p, R.id.lp_et_num, "2");
        type(p, R.id.lp_et_price, "3");
        type(p, R.id.lp_et_day, "5");
        // JOINER has no bound phone, so a complete form opens the bind dialog instead of
        // publishing.
        click(p, R.id.lp_btn_publish);
        waitFor("bind dialog", () -> dialog().findViewById(R.id.dbp_btn_sure) != null);
        Dialog d = dialog();
        EditText phone = d.findViewById(R.id.dbp_et_content);
        d.findViewById(R.id.dbp_btn_sure).performClick();
        assertEquals("不能为空", phone.getHint().toString());
        phone.setText("12345");
        // Five digits are refused as an invalid phone.
        d.findViewById(R.id.dbp_btn_sure).performClick();
        assertEquals("手机号不合法", toast());
        phone.setText("13800000022");
        d.findViewById(R.id.dbp_btn_sure).performClick();
        // A valid phone binds it and then publishes the same share with no second tap, ending with
        // result code 1.
        waitToast("共享成功");
        assertEquals("13800000022", app.getLoginUser().getBphone());
        assertEquals(1, shadowOf(p).getResultCode());
    }

    /** J30: numbered HTML instructions from the my panel and from the publish notes icon. */
    @Test
    public void instructions() throws Exception {
        login(OWNER);
        MainActivity m = start(MainActivity.class);
        click(m, R.id.bv_ll_wd);
        waitFor("panel", () -> m.findViewById(R.id.lw_rl_sysm) != null);
        click(m, R.id.lw_rl_sysm);
        ExplainActivity e = start(ExplainActivity.class, nextStarted());
        assertEquals("使用说明", text(e, R.id.le_tv_title));
        ListView lv = e.findViewById(R.id.le_lv_content);
        waitFor("rows", () -> lv.getChildCount() > 1);
        // 7 instruction rows. Numbers are one-based, so the second row shows 2.
        assertEquals(7, lv.getCount());
        assertEquals("2", ((TextView) lv.getChildAt(1).findViewById(R.id.eai_tv_num)).getText().toString());
        assertTrue(((TextView) lv.getChildAt(1).findViewById(R.id.eai_tv_content)).getText().toString()
                .endsWith("计算方式：(总价格/总天数)*剩下的天数=需要返还的价格。"));
        click(publish(m), R.id.lp_img_must);
        ExplainActivity notes = start(ExplainActivity.class, nextStarted());
        assertEquals("发布注意事项", text(notes, R.id.le_tv_title));
        // The notes icon on the publish page opens 6 rows under its own title.
        assertEquals(6, ((ListView) notes.findViewById(R.id.le_lv_content)).getCount());
    }

    private PublishActivity publish(MainActivity m) throws Exception {
        click(m, R.id.bv_ll_gx);
        // Waits until the platform list is loaded and the tab's content text is hidden, so that
        // the publish entry is in place.
        waitFor("share tab", () -> app.getTerraces() != null && m.findViewById(R.id.lg_tv_content) != null
                && m.findViewById(R.id.lg_tv_content).getVisibility() == View.GONE);
        View add = m.findViewById(R.id.lg_img_add);
        (add.isShown() ? add : m.findViewById(R.id.lg_btn_publish)).performClick();
        return start(PublishActivity.class, nextStarted());
    }

    private static void pick(PublishActivity p) throws Exception {
        Dialog d = dialog();
        GridView gv = d.findViewById(R.id.dpt_gv_content);
        // Waits for the platform grid to lay out before tapping its first cell and confirming.
        waitFor("platforms", () -> gv.getChildCount() > 0);
        gv.getChildAt(0).performClick();
        d.findViewById(R.id.dpt_btn_sure).performClick();
    }

    private static String hint(PublishActivity p, int id) {
        return ((TextView) p.findViewById(id)).getHint().toString();
    }

    /**
     * Joins the three figures with "|" so they can be compared in one assertion.
     */
    private static String earnings(MainActivity m) {
        return text(m, R.id.lg_tv_today) + "|" + text(m, R.id.lg_tv_sum) + "|" + text(m, R.id.lg_tv_ye);
    }
}
