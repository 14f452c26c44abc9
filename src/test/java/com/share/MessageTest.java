/*
 * Drives the message screens against the stub server. openMessage follows the unread badge on
 * MainActivity through a forced login, two pages of messages, opening one message and its link,
 * and then checks the badge after reopening a read message and deleting a mixed pick. editMode
 * covers deleting, marking all read and clearing, and checks each against a fresh MessageActivity,
 * so every change must have reached the server. Results from started activities are handed back by
 * hand with receiveResult, because Robolectric records started activities instead of running them.
 */
package com.share;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.share.activity.LoginActivity;
import com.share.activity.MessageActivity;
import com.share.activity.MsgDetailActivity;
import com.share.activity.MyPublishActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J17: messages. */
public class MessageTest extends AppTest {

    /** J17: login first, badge, paged list, open one (links, marked read, badge down); a read one or a deleted pick counts only unread. */
    @Test
    public void openMessage() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        click(m, R.id.ls_img_msg);
        // Tapping the message icon while logged out starts LoginActivity. The intent is kept so
        // that the login result can be answered with it later.
        Intent toLogin = nextStarted();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        login(OWNER);
        // Result code 1 for the login intent makes MainActivity reload, which is what brings up
        // the badge of 9 unread messages.
        shadowOf(m).receiveResult(toLogin, 1, null);
        waitFor("badge 9", () -> m.findViewById(R.id.ls_tv_msg).isShown() && "9".equals(text(m, R.id.ls_tv_msg)));
        click(m, R.id.ls_img_msg);
        MessageActivity a = start(MessageActivity.class, nextStarted());
        ListView lv = list(a);
        // The list carries one footer row after the messages, so 11 items means a first page of 10
        // messages.
        assertEquals(10, lv.getCount() - 1);
        assertEquals("未读", state(lv, 0));
        // Selecting the second-to-last row brings the footer into view. The scroll listener is
        // then called directly with state 0 (idle), and that call is what asks for the next page.
        lv.setSelection(lv.getCount() - 2);
        waitFor("footer", () -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0);
        // 15 items is 10 + 4 messages plus the footer, so the second page held 4 and the footer
        // switches to its end-of-list text.
        waitFor("page 2", () -> lv.getCount() == 15);
        assertEquals("^_^  没有更多了  ^_^", text(a, R.id.lfl_tv_loading));
        lv.setSelection(0);
        // The list must be back at the top because state() and performItemClick use child indexes,
        // which match positions only while row 0 is the first visible child.
        waitFor("top", () -> lv.getFirstVisiblePosition() == 0 && lv.getChildCount() > 1);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent open = nextStarted();
        MsgDetailActivity d = start(MsgDetailActivity.class, open);
        Spanned s = (Spanned) ((TextView) d.findViewById(R.id.lmd_tv_content)).getText();
        // Only the first clickable span in the message body is checked; its covered text must be
        // the link label.
        ClickableSpan link = s.getSpans(0, s.length(), ClickableSpan.class)[0];
        assertEquals("我发起的共享", s.subSequence(s.getSpanStart(link), s.getSpanEnd(link)).toString());
        link.onClick(d.findViewById(R.id.lmd_tv_content));
        assertEquals(MyPublishActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(d, R.id.lmd_img_back);
        // The detail activity's own result code is passed back with the original intent; the list
        // marks row 0 read only on that result.
        shadowOf(a).receiveResult(open, shadowOf(d).getResultCode(), null);
        waitFor("read", () -> "已读".equals(state(lv, 0)));
        // Pausing and resuming MainActivity makes it reread the unread count: 9 minus the one just
        // opened gives 8.
        c.pause().resume();
        assertEquals("8", text(m, R.id.ls_tv_msg));
        MessageActivity b = start(MessageActivity.class);
        ListView again = list(b);
        assertEquals("已读", state(again, 0));
        assertEquals("未读", state(again, 1));
        // Row 0 is already read, so opening it again must leave the count at 8.
        again.performItemClick(again.getChildAt(0), 0, 0);
        start(MsgDetailActivity.class, nextStarted());
        c.pause().resume();
        assertEquals("opening a read message leaves the badge", "8", text(m, R.id.ls_tv_msg));
        click(b, R.id.lm_img_edit);
        // Row 0 (read) and row 1 (unread) are picked. The badge then drops by one, from 8 to 7,
        // because only the unread one counts.
        again.performItemClick(again.getChildAt(0), 0, 0);
        again.performItemClick(again.getChildAt(1), 1, 0);
        click(b, R.id.lm_tv_del);
        c.pause().resume();
        assertEquals("deleting takes off the unread among them", "7", text(m, R.id.ls_tv_msg));
    }

    /** J17: edit mode: delete needs a pick, deletes the picked, read all, clear; the server keeps each. */
    @Test
    public void editMode() throws Exception {
        login(OWNER);
        MessageActivity a = start(MessageActivity.class);
        ListView lv = list(a);
        // The third row's text is captured now. After rows 0 and 1 are deleted it must be the
        // first row in a fresh list.
        String third = ((TextView) lv.getChildAt(2).findViewById(R.id.lmai_tv_msg)).getText().toString();
        click(a, R.id.lm_img_edit);
        waitFor("edit", () -> lv.getChildAt(0).findViewById(R.id.lmai_img_sel).getVisibility() == View.VISIBLE);
        // Deleting with nothing picked only shows a toast and leaves the list as it was.
        click(a, R.id.lm_tv_del);
        assertEquals("请选择要删除的消息", toast());
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        click(a, R.id.lm_tv_del);
        // 10 messages plus the footer make 11 items; removing the 2 picked leaves 9.
        waitFor("deleted", () -> lv.getCount() == 9);
        click(a, R.id.lm_tv_read_all);
        waitFor("all read", () -> "已读".equals(state(lv, 0)) && "已读".equals(state(lv, 1)));
        MessageActivity b = start(MessageActivity.class);
        ListView lb = list(b);
        assertEquals(third, ((TextView) lb.getChildAt(0).findViewById(R.id.lmai_tv_msg)).getText().toString());
        // The last child is the footer, so the loop stops one short of the child count.
        for (int i = 0; i < lb.getChildCount() - 1; i++) assertEquals("已读", state(lb, i));
        click(b, R.id.lm_img_edit);
        click(b, R.id.lm_tv_clear);
        assertEquals("暂无更多消息", text(b, R.id.lm_tv_loading));
        // A new activity after clearing shows the no-record text, so the server kept the clear and
        // not just the screen.
        MessageActivity e = start(MessageActivity.class);
        waitFor("none", () -> "没有消息记录".equals(text(e, R.id.lm_tv_loading)));
    }

    /**
     * Returns the message list only once more than two rows are laid out, so callers can read
     * children 0 and 1 by index.
     */
    private static ListView list(MessageActivity a) throws Exception {
        ListView lv = a.findViewById(R.id.lm_lv_content);
        waitFor("messages", () -> lv.getChildCount() > 2);
        return lv;
    }

    /**
     * Reads the read/unread label by child index, not by adapter position, so it is only right
     * while the list is scrolled to the top.
     */
    private static String state(ListView lv, int i) {
        return ((TextView) lv.getChildAt(i).findViewById(R.id.lmai_tv_state)).getText().toString();
    }
}
