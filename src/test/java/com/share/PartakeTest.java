/*
 * Covers the participant's list (ParTakeActivity), the owner's list (MyPublishActivity) and the
 * round trip of login-code requests between them, all on the stub server. Tests switch users with
 * login, so one user's reply can be checked in another user's list. Rows come from WalletTest.row,
 * and further pages from WalletTest.scrollEnd. The local list helper picks the list id by activity
 * type, waits for it to be visible and asserts its item count. find maps a share account to an
 * adapter position, and the two tv overloads read text from a row view or a dialog.
 */
package com.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayoutItem;
import com.share.activity.ExplainActivity;
import com.share.activity.MyPublishActivity;
import com.share.activity.ParTakeActivity;
import com.share.activity.ParTakeCodeActivity;
import com.share.bean.Content;
import com.share.bean.User;

import org.junit.Test;

import static com.share.WalletTest.row;
import static com.share.WalletTest.scrollEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35, J36: my partakes, my publishes and their code requests. */
public class PartakeTest extends AppTest {

    /** J35: rows by state, delete an ended one, ask the sharer for the login code. */
    @Test
    public void partakes() throws Exception {
        User user = login(THIRD);
        // The count is read before the delete. The later check reads the same User instance, so
        // that instance must be updated in place.
        int joined = user.getCcount();
        ListView lv = list(start(ParTakeActivity.class), 5);
        View r = row(lv, 0);
        // The content text doubles as the failure message, so a failing run prints the whole row
        // text.
        assertTrue(tv(r, R.id.lpai_tv_content), tv(r, R.id.lpai_tv_content)
                .contains("共享帐号 : 13922223333\n共享密码 : tx998877\n登陆方式 : 帐号密码+短信验证码"));
        assertEquals("上架中", tv(r, R.id.lpai_tv_end));
        assertEquals("验证码:384756", tv(r, R.id.lpai_tv_reason));
        // Row 1 has asked for a code and got no reply yet, so it shows the waiting text instead of
        // a code.
        assertEquals("验证码:等待提供中", tv(row(lv, 1), R.id.lpai_tv_reason));
        r = row(lv, 3);
        assertEquals("已结束", tv(r, R.id.lpai_tv_end));
        assertTrue("a stopped share has no time left", tv(r, R.id.lpai_tv_content).endsWith("剩余时间 : 已结束"));
        // Deleting the ended row 3 takes the list from 5 to 4 items and the user's ccount down by
        // one.
        r.findViewById(R.id.lpai_img_del).performClick();
        waitToast("删除成功");
        assertEquals(4, lv.getCount());
        assertEquals(joined - 1, user.getCcount());
        // After the delete, row 2 is a share with no code requested yet, so its reason line is the
        // request button.
        r = row(lv, 2);
        assertEquals("获取登陆验证码", tv(r, R.id.lpai_tv_reason));
        r.findViewById(R.id.lpai_tv_reason).performClick();
        Dialog d = dialog();
        // The confirm dialog names the sharer's phone in parentheses.
        assertTrue(tv(d, R.id.dcc_tv_info).contains("(13900001001)"));
        d.findViewById(R.id.dcc_btn_sure).performClick();
        waitToast("已通知共享人");
        // On success the row switches to the waiting text without a reload.
        waitFor("waiting row", () -> "验证码:等待提供中".equals(tv(row(lv, 2), R.id.lpai_tv_reason)));
    }

    /** J35: login-method steps by platform and state; no bound phone → bind dialog, then the request goes. */
    @Test
    public void loginStepsAndBindPhone() throws Exception {
        User user = login(JOINER);
        ParTakeActivity p = start(ParTakeActivity.class);
        ListView lv = list(p, 4);
        // Row 1's login-method button opens ExplainActivity with a 7-step CONTENT array. Row 0's,
        // on the next tap, gets 2 steps that include the account and password.
        row(lv, 1).findViewById(R.id.lpai_btn_login_method).performClick();
        Intent steps = nextStarted();
        assertEquals(ExplainActivity.class.getName(), steps.getComponent().getClassName());
        assertEquals("登陆方法", steps.getStringExtra("TITLE"));
        assertEquals(7, steps.getStringArrayExtra("CONTENT").length);
        row(lv, 0).findViewById(R.id.lpai_btn_login_method).performClick();
        String[] two = nextStarted().getStringArrayExtra("CONTENT");
        assertEquals(2, two.length);
        assertTrue(two[1].contains("13900001000") && two[1].contains("vip2000"));
        row(lv, 0).findViewById(R.id.lpai_tv_reason).performClick();
        // JOINER has no bound phone, so confirming the request opens the bind dialog instead of
        // sending it.
        dialog().findViewById(R.id.dcc_btn_sure).performClick();
        // The wait lasts until the current dialog is the bind dialog, found by its sure button.
        waitFor("bind dialog", () -> dialog().findViewById(R.id.dbp_btn_sure) != null);
        Dialog d = dialog();
        assertTrue(tv(d, R.id.dbp_tv_info).startsWith("备注"));
        ((EditText) d.findViewById(R.id.dbp_et_content)).setText("123");
        d.findViewById(R.id.dbp_btn_sure).performClick();
        assertEquals("手机号不合法", toast());
        ((EditText) d.findViewById(R.id.dbp_et_content)).setText("13800000009");
        d.findViewById(R.id.dbp_btn_sure).performClick();
        waitToast("绑定成功");
        assertFalse(d.isShowing());
        assertEquals("13800000009", user.getBphone());
        // Binding sets result code 1 on the partakes activity.
        assertEquals(1, shadowOf(p).getResultCode());
        // With a phone bound, the same request now goes through to the sharer.
        row(lv, 0).findViewById(R.id.lpai_tv_reason).performClick();
        dialog().findViewById(R.id.dcc_btn_sure).performClick();
        waitToast("已通知共享人");
        waitFor("waiting row", () -> "验证码:等待提供中".equals(tv(row(lv, 0), R.id.lpai_tv_reason)));
        row(lv, 0).findViewById(R.id.lpai_btn_login_method).performClick();
        // Once row 0 is waiting for a code, its login-method button starts nothing.
        assertNull(nextStarted());
    }

    /** J36: rows by state, expand, change the shared password, page 2, delete an ended share. */
    @Test
    public void publishes() throws Exception {
        User user = login(OWNER);
        int published = user.getFcount();
        MyPublishActivity m = start(MyPublishActivity.class);
        // The first page of the publish list has 11 items.
        ListView lv = list(m, 11);
        View r = row(lv, 0);
        assertEquals("审核中", tv(r, R.id.lmpai_tv_end));
        // A share under review has no more button, so it cannot be expanded.
        assertEquals(View.GONE, r.findViewById(R.id.lmpai_img_more).getVisibility());
        // The live share is located by account rather than by a fixed position. The same index is
        // reused for the fresh list, which relies on the same order.
        int bili = find(lv, "bili_u1");
        r = row(lv, bili);
        assertEquals("上架中", tv(r, R.id.lmpai_tv_end));
        ExpandableLayoutItem ex = r.findViewById(R.id.lmpai_lay_work);
        r.findViewById(R.id.lmpai_img_more).performClick();
        assertTrue(ex.isOpened());
        r.findViewById(R.id.lmpai_tv_pass_update).performClick();
        Dialog d = dialog();
        EditText np = d.findViewById(R.id.dup_et_content);
        // An empty new password is refused through the hint; the dialog stays open.
        d.findViewById(R.id.dup_btn_sure).performClick();
        assertEquals("不能为空", np.getHint().toString());
        np.setText("bl9999");
        d.findViewById(R.id.dup_btn_sure).performClick();
        waitToast("密码更新成功");
        assertFalse(d.isShowing());
        waitFor("new pass", () -> tv(row(lv, bili), R.id.lmpai_tv_content).contains("共享密码 : bl9999"));
        // Tapping more a second time closes the expanded area.
        row(lv, bili).findViewById(R.id.lmpai_img_more).performClick();
        assertFalse(((ExpandableLayoutItem) row(lv, bili).findViewById(R.id.lmpai_lay_work)).isOpened());
        // A fresh activity shows the new password, so the server kept it.
        assertTrue(tv(row(list(start(MyPublishActivity.class), 11), bili), R.id.lmpai_tv_content).contains("共享密码 : bl9999"));
        scrollEnd(m, lv);
        // The second page brings the list to 20 items.
        waitFor("page 2", () -> lv.getCount() == 20);
        // A rejected share shows its reason line. The forced-down share, found by its own account,
        // shows its own end state.
        r = row(lv, find(lv, "13966667777"));
        assertEquals("未通过", tv(r, R.id.lmpai_tv_end));
        assertEquals("原因:帐号或密码无法登陆", tv(r, R.id.lmpai_tv_reason));
        assertEquals("强制下架", tv(row(lv, find(lv, "youku_down@example.com")), R.id.lmpai_tv_end));
        r = row(lv, find(lv, "bili_old"));
        assertEquals("已结束", tv(r, R.id.lmpai_tv_end));
        // Deleting the ended share takes the list from 20 to 19 items, removes its account from
        // every position and lowers fcount by one.
        r.findViewById(R.id.lmpai_img_del).performClick();
        waitToast("删除成功");
        assertEquals(19, lv.getCount());
        assertEquals(-1, find(lv, "bili_old"));
        assertEquals(published - 1, user.getFcount());
    }

    /** J36: the request list: remind, reply a code; the count comes back and the participant sees the code. */
    @Test
    public void codeRequests() throws Exception {
        User user = login(OWNER);
        // qcount is read before any reply, so the drop after the reply can be checked on the same
        // User.
        int asked = user.getQcount();
        MyPublishActivity m = start(MyPublishActivity.class);
        ListView lv = list(m, 11);
        scrollEnd(m, lv);
        waitFor("page 2", () -> lv.getCount() == 20);
        int tx = find(lv, "13911112222");
        View r = row(lv, tx);
        // The share's reason line reports one pending request and opens the request list.
        assertEquals("有1位用户发来请求", tv(r, R.id.lmpai_tv_reason));
        r.findViewById(R.id.lmpai_tv_reason).performClick();
        Intent req = nextStarted();
        ParTakeCodeActivity c = start(ParTakeCodeActivity.class, req);
        // The request list holds 1 item, the request from THIRD.
        ListView cl = list(c, 1);
        View u = row(cl, 0);
        assertTrue(tv(u, R.id.pcai_tv_content).startsWith("用户" + THIRD + "与"));
        assertEquals("点击回复", tv(u, R.id.pcai_tv_result));
        assertEquals("未接收到", tv(u, R.id.pcai_btn_resend));
        // The resend button on an unanswered request notifies the participant without changing the
        // row.
        u.findViewById(R.id.pcai_btn_resend).performClick();
        waitToast("已通知参与人");
        u.findViewById(R.id.pcai_tv_result).performClick();
        Dialog d = dialog();
        EditText code = d.findViewById(R.id.dmc_et_content);
        // An empty code is refused through the hint.
        d.findViewById(R.id.dmc_btn_sure).performClick();
        assertEquals("不能为空", code.getHint().toString());
        code.setText("556677");
        d.findViewById(R.id.dmc_btn_sure).performClick();
        waitToast("已通知请求人");
        // After the reply, the row shows the code and its button offers to reply again.
        waitFor("replied", () -> "已回复:556677".equals(tv(row(cl, 0), R.id.pcai_tv_result)));
        assertEquals("重新回复", tv(row(cl, 0), R.id.pcai_btn_resend));
        click(c, R.id.lql_img_back);
        assertEquals(1, shadowOf(c).getResultCode());
        // Going back finishes with code 1 and a COUNT extra of 1.
        assertEquals(1, shadowOf(c).getResultIntent().getIntExtra("COUNT", 0));
        // Passing that result back to MyPublishActivity lowers qcount by one and hides the request
        // line on that share's row.
        shadowOf(m).receiveResult(req, 1, shadowOf(c).getResultIntent());
        assertEquals(asked - 1, user.getQcount());
        waitFor("no request line", () -> row(lv, tx).findViewById(R.id.lmpai_tv_reason).getVisibility() == View.GONE);
        login(THIRD);
        ListView pl = list(start(ParTakeActivity.class), 5);
        // As THIRD, the partake at row 1 now shows the code the owner replied.
        assertEquals("验证码:556677", tv(row(pl, 1), R.id.lpai_tv_reason));
    }

    private static ListView list(Activity a, int count) throws Exception {
        // ParTakeCodeActivity shows its rows in lql_lv_content; both other activities use
        // lmp_lv_content.
        ListView lv = a.findViewById(a instanceof ParTakeCodeActivity ? R.id.lql_lv_content : R.id.lmp_lv_content);
        waitFor("list", () -> lv.getVisibility() == View.VISIBLE);
        assertEquals(count, lv.getCount());
        return lv;
    }

    /**
     * Scans every adapter position and skips items that are not Content. Returns the first
     * position whose account matches, or -1 if none does.
     */
    private static int find(ListView lv, String account) {
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            if (o instanceof Content && account.equals(((Content) o).getAccount())) return i;
        }
        return -1;
    }

    /**
     * Reads from a row view; the overload below reads the same way from a dialog.
     */
    private static String tv(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String tv(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
