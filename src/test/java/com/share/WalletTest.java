/*
 * Walks the wallet screens (recharge, recharge records, withdraw and withdrawal records) by
 * clicking through their activities and checking hints, toasts, balances and list rows. PayTask's
 * paid switch decides whether a zfb order succeeds; it is reset in a finally block so later tests
 * see unpaid orders. The row, footer and scrollEnd helpers bring list rows into view before
 * reading them, and start paging through the activity's own scroll listener.
 */
package com.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.share.activity.BillActivity;
import com.share.activity.FundActivity;
import com.share.activity.LoginActivity;
import com.share.activity.TXListActivity;
import com.share.activity.TXListDetailActivity;
import com.share.activity.WithDrawActivity;
import com.share.bean.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25-J28: recharge, recharge records, withdraw, withdrawal records. */
public class WalletTest extends AppTest {

    /** J25: amount buttons, empty field, no method, Alipay unpaid and paid. */
    @Test
    public void recharge() throws Exception {
        // The returned user is the live object the screens update, so its coins are compared
        // before and after payment.
        User user = login(OWNER);
        int coins = user.getEcoin();
        FundActivity f = start(FundActivity.class);
        click(f, R.id.lc_btn_sure);
        // An empty amount only sets the hint; no payment starts.
        assertEquals("不能为空", hint(f, R.id.lc_et_num));
        click(f, R.id.lc_btn_three);
        assertEquals("30", text(f, R.id.lc_et_num));
        click(f, R.id.lc_btn_sure);
        assertEquals("请选择支付方式", toast());
        click(f, R.id.lc_ll_wx);
        click(f, R.id.lc_btn_sure);
        // With the wx method chosen, the button stays clickable after the click.
        assertTrue(f.findViewById(R.id.lc_btn_sure).isClickable());
        click(f, R.id.lc_ll_zfb);
        click(f, R.id.lc_btn_sure);
        waitToast("支付失败");
        // A failed payment leaves the balance unchanged.
        assertEquals(coins, user.getEcoin());
        PayTask.setPaid(true);
        try {
            click(f, R.id.lc_btn_one);
            click(f, R.id.lc_btn_sure);
            waitToast("支付成功");
        } finally {
            // Reset even on failure so later tests get unpaid orders.
            PayTask.setPaid(false);
        }
        // Paying the one amount adds 1000 coins, and the screen sets result code 1.
        assertEquals(coins + 1000, user.getEcoin());
        assertEquals(1, shadowOf(f).getResultCode());
    }

    /** J26: each Alipay order is a record; 11 records come in two pages. */
    @Test
    public void rechargeRecordsPage() throws Exception {
        login(OWNER);
        FundActivity f = start(FundActivity.class);
        click(f, R.id.lc_ll_zfb);
        for (int i = 0; i < 9; i++) {
            // Clearing toasts makes each waitToast wait for this round's toast, not the previous
            // one.
            ShadowToast.reset();
            type(f, R.id.lc_et_num, "1");
            click(f, R.id.lc_btn_sure);
            waitToast("支付失败");
        }
        click(f, R.id.lc_img_jzlj);
        BillActivity b = start(BillActivity.class, nextStarted());
        ListView lv = b.findViewById(R.id.lb_lv_content);
        waitFor("page 0", () -> lv.getVisibility() == View.VISIBLE);
        // The first page shows ten rows plus the loading footer.
        assertEquals(11, lv.getCount());
        assertEquals("正在加载中", footer(lv));
        View first = row(lv, 0);
        assertEquals("待支付", ((TextView) first.findViewById(R.id.lbi_tv_cz)).getText().toString());
        assertEquals("1元", ((TextView) first.findViewById(R.id.lbi_tv_je)).getText().toString());
        // Scrolling to the end loads page 1, which adds one row and changes the footer to the
        // no-more text.
        scrollEnd(b, lv);
        waitFor("page 1", () -> lv.getCount() == 12);
        assertEquals("^_^  没有更多了  ^_^", footer(lv));
    }

    /** J26, J28: a new user has neither recharge nor withdrawal records. */
    @Test
    public void newUserHasNoRecords() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // The zfb login gives a new user, so both record screens should report no records.
        click(login, R.id.ll_img_zfb);
        waitFor("alipay login", login::isFinishing);
        BillActivity b = start(BillActivity.class);
        waitFor("bills", () -> "没有资金记录".equals(text(b, R.id.lb_tv_loading)));
        TXListActivity t = start(TXListActivity.class);
        waitFor("withdrawals", () -> "没有资金记录".equals(text(t, R.id.ltl_tv_loading)));
        assertEquals(View.GONE, t.findViewById(R.id.ltl_lv_content).getVisibility());
    }

    /** J27: empty fields, no method, too many V豆, success with a copyable code and the new balance; no user → login first. */
    @Test
    public void withdraw() throws Exception {
        WithDrawActivity none = start(WithDrawActivity.class);
        // The fields are filled with no user logged in, so the request stops at the login toast.
        click(none, R.id.lt_btn_one);
        type(none, R.id.lt_et_account, "alipay@example.com");
        click(none, R.id.lt_ll_zfb);
        click(none, R.id.lt_btn_sure);
        assertEquals("请选登陆", toast());
        User user = login(OWNER);
        int coins = user.getEcoin();
        WithDrawActivity w = start(WithDrawActivity.class);
        // The hint shows the user's whole balance as the withdrawable amount.
        assertEquals("100V豆=1元 可提现" + coins + "V豆", hint(w, R.id.lt_et_num));
        click(w, R.id.lt_btn_sure);
        assertEquals("不能为空", hint(w, R.id.lt_et_num));
        click(w, R.id.lt_btn_one);
        assertEquals("1000", text(w, R.id.lt_et_num));
        click(w, R.id.lt_btn_sure);
        assertEquals("不能为空", hint(w, R.id.lt_et_account));
        type(w, R.id.lt_et_account, "alipay@example.com");
        click(w, R.id.lt_btn_sure);
        assertEquals("请选择支付方式", toast());
        click(w, R.id.lt_ll_zfb);
        // One coin more than the balance is refused, and the toast quotes the balance.
        type(w, R.id.lt_et_num, String.valueOf(coins + 1));
        click(w, R.id.lt_btn_sure);
        waitToast("V豆不足,可提现" + coins + "V豆");
        click(w, R.id.lt_btn_one);
        click(w, R.id.lt_btn_sure);
        waitFor("result", () -> w.findViewById(R.id.lt_lay_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, w.findViewById(R.id.lt_lay_work).getVisibility());
        // Withdrawing 1000 takes exactly that from the live user's balance.
        assertEquals(coins - 1000, user.getEcoin());
        String code = text(w, R.id.ls_tv_vcode).replace("您的提现码:", "");
        // Withdrawal codes are TX followed by six digits.
        assertTrue(code, code.matches("TX\\d{6}"));
        assertTrue(text(w, R.id.ls_tv_data).contains("到帐帐号:alipay@example.com"));
        click(w, R.id.ls_btn_copy);
        // The copy button puts only the code on the clipboard, without its label.
        assertEquals(code, clip());
        assertEquals("复制成功", text(w, R.id.ls_btn_copy));
        assertEquals(1, shadowOf(w).getResultCode());
    }

    /** J28: withdrawal list (processing, paid) → detail with state, code and info. */
    @Test
    public void withdrawalRecords() throws Exception {
        login(OWNER);
        WithDrawActivity w = start(WithDrawActivity.class);
        click(w, R.id.lt_img_jzlj);
        TXListActivity t = start(TXListActivity.class, nextStarted());
        ListView lv = t.findViewById(R.id.ltl_lv_content);
        waitFor("list", () -> lv.getVisibility() == View.VISIBLE);
        // Two records plus the footer.
        assertEquals(3, lv.getCount());
        assertEquals("^_^  没有更多了  ^_^", footer(lv));
        String[][] want = {{"处理中", "5.00元", "正在处理中"}, {"已提现", "10.00元", "已提现"}};
        for (int i = 0; i < 2; i++) {
            View r = row(lv, i);
            assertEquals(want[i][0], ((TextView) r.findViewById(R.id.ltli_tv_state)).getText().toString());
            assertEquals(want[i][1], ((TextView) r.findViewById(R.id.ltli_tv_je)).getText().toString());
            // The click starts the detail screen, which is replayed here from the started intent.
            lv.performItemClick(r, i, 0);
            TXListDetailActivity d = start(TXListDetailActivity.class, nextStarted());
            assertEquals(want[i][2], text(d, R.id.ls_tv_tip));
            String code = text(d, R.id.ls_tv_vcode).replace("您的提现码:", "");
            assertTrue(code, code.matches("TX\\d{6}"));
            assertTrue(text(d, R.id.ls_tv_data).startsWith("提现金额:" + want[i][1]));
            click(d, R.id.ls_btn_copy);
            assertEquals(code, clip());
        }
        // No activity was started beyond the two detail screens.
        assertNull(nextStarted());
    }

    private String clip() {
        // Reads the text of the first item in the primary clip.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String hint(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getHint().toString();
    }

    static String footer(ListView lv) throws Exception {
        // The footer is the list's last entry, so it is brought into view before its text is read.
        return ((TextView) row(lv, lv.getCount() - 1).findViewById(R.id.lfl_tv_loading)).getText().toString();
    }

    static View row(ListView lv, int pos) throws Exception {
        // Selection is capped at the last data row, so footers are not selected. For example, with
        // 11 entries and one footer, asking for row 10 selects 9, then waits until 10 is also on
        // screen.
        lv.setSelection(Math.min(pos, lv.getCount() - 1 - lv.getFooterViewsCount()));
        waitFor("row " + pos, () -> pos >= lv.getFirstVisiblePosition() && pos <= lv.getLastVisiblePosition());
        // Child views are indexed from the first visible position, so the offset picks out the
        // wanted row.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    static void scrollEnd(Activity a, ListView lv) throws Exception {
        // The activity must itself be the list's OnScrollListener; reporting idle once the last
        // row is visible is what loads the next page.
        row(lv, lv.getCount() - 1);
        ((AbsListView.OnScrollListener) a).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
