/*
 * Exercises rows of the my panel tab. They are the coin statement with its links to shares and
 * messages, the cache size and clearing, feedback with its history, and the support chat link,
 * which is reached from three screens. Most tests open the panel through panel() and then use
 * from() to tap a row and capture the intent it starts, which start() then runs. cell reads a
 * TextView from a list row by child index, so the lists are read while scrolled to the top.
 */
package com.share;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.share.activity.DetailActivity;
import com.share.activity.MsgDetailActivity;
import com.share.activity.MyDZDActivity;
import com.share.activity.ParTakeActivity;
import com.share.activity.QuestionActivity;
import com.share.activity.QuestionListActivity;
import com.share.bean.Content;
import com.share.bean.User;
import com.share.util.Contacts;
import com.util.MUtil;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29 statement, J32 cache, J33 feedback, J34 contact support: the my panel's rows. */
public class PanelTest extends AppTest {

    /** J29: coin history; a row with a share opens it, one without does nothing; 详情 opens its message (unread: badge down). */
    @Test
    public void statement() throws Exception {
        User u = login(OWNER);
        MainActivity m = panel();
        // The badge is waited on first, so the count starts at 9 before a message is opened from
        // the statement.
        waitFor("badge 9", () -> "9".equals(text(m, R.id.ls_tv_msg)));
        MyDZDActivity d = start(MyDZDActivity.class, from(m, R.id.lw_rl_dzd));
        ListView lv = d.findViewById(R.id.ld_lv_content);
        waitFor("history", () -> lv.getChildCount() > 2);
        // 13 items in the coin history list.
        assertEquals(13, lv.getCount());
        // Row 0 is a charge of 500, and its balance column must equal the user's current ecoin.
        assertEquals("-500|" + u.getEcoin(), cell(lv, 0, R.id.ldai_tv_jj) + "|" + cell(lv, 0, R.id.ldai_tv_ye));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // Row 0 has no share attached, so tapping it starts nothing.
        assertNull(nextStarted());
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        Intent detail = nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 1 opens DetailActivity with its Content under the DATA extra, and that content has
        // id 1.
        assertEquals(1, ((Content) detail.getSerializableExtra("DATA")).getId());
        lv.getChildAt(0).findViewById(R.id.ldai_tv_cz).performClick();
        MsgDetailActivity msg = start(MsgDetailActivity.class, nextStarted());
        assertTrue(text(msg, R.id.lmd_tv_content).contains("您申请提现5.00元,提现码:TX"));
        // Opening the unread message takes the shared count from 9 to 8.
        assertEquals("the unread message takes one off", 8, Contacts.getCont());
    }

    /** J32: the cache folder's size in M, counted through sub folders; clear empties the folder. */
    @Test
    public void cacheSizeAndClear() throws Exception {
        // The file goes into a sub folder, so a size that ignored sub folders would stay at zero.
        File dir = new File(MUtil.getCacheFolder(app)), sub = new File(dir, "img");
        sub.mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(new File(sub, "a.png"), "rw")) {
            // 1536 * 1024 bytes is 1.5 * 1024 * 1024, which the panel must show as 1.5M.
            f.setLength(1536 * 1024);
        }
        MainActivity m = panel();
        waitFor("size", () -> "1.5M".equals(text(m, R.id.lw_tv_size)));
        click(m, R.id.lw_rl_clear);
        // The size text is emptied at once, while the folder may be emptied later. Hence the wait
        // for the sub folder to go, and the root folder itself must remain.
        assertEquals("", text(m, R.id.lw_tv_size));
        waitFor("cleared", () -> !sub.exists());
        assertTrue(dir.isDirectory());
    }

    /** J33: empty feedback is flagged, sent feedback answers 反馈成功, the history shows answers or 等待回复中. */
    @Test
    public void feedback() throws Exception {
        login(OWNER);
        QuestionActivity q = start(QuestionActivity.class, from(panel(), R.id.lw_rl_question));
        click(q, R.id.lq_btn_sure);
        // An empty send is refused by putting the empty-field hint on the input.
        assertEquals("不能为空", ((TextView) q.findViewById(R.id.lq_et_content)).getHint().toString());
        type(q, R.id.lq_et_content, "怎么发布共享?");
        click(q, R.id.lq_btn_sure);
        // The button label changes while the feedback is being sent, before the success toast
        // arrives.
        assertEquals("数据反馈中", text(q, R.id.lq_btn_sure));
        waitToast("反馈成功");
        click(q, R.id.lq_img_jzlj);
        ListView lv = start(QuestionListActivity.class, nextStarted()).findViewById(R.id.lql_lv_content);
        // 4 items: the new question on top, the earlier ones and the footer at position 3.
        waitFor("history", () -> lv.getCount() == 4 && lv.getChildCount() > 2);
        // The just-sent question has no answer yet, so its answer line shows the waiting text.
        assertEquals("问:怎么发布共享?|等待回复中", cell(lv, 0, R.id.lqli_tv_question) + "|" + cell(lv, 0, R.id.lqli_tv_answer));
        assertEquals("答:提现申请提交后1个工作日内处理,请添加客服QQ并发送您的提现码。", cell(lv, 2, R.id.lqli_tv_answer));
        lv.setSelection(2);
        // Selecting row 2 scrolls until position 3, the footer, is visible, and the footer then
        // shows the end-of-list text.
        waitFor("end", () -> lv.getLastVisiblePosition() == 3);
        assertEquals("^_^  没有更多了  ^_^", ((TextView) lv.findViewById(R.id.lfl_tv_loading)).getText().toString());
    }

    /** J33: the history needs a login, and says so when there is none yet. */
    @Test
    public void feedbackHistoryEmpty() throws Exception {
        // Without a login, the history only shows the not-logged-in text.
        assertEquals("未登陆", text(start(QuestionListActivity.class), R.id.lql_tv_content));
        // THIRD has never sent feedback, so the history shows the empty text.
        login(THIRD);
        QuestionListActivity l = start(QuestionListActivity.class);
        waitFor("empty", () -> "没有反馈记录".equals(text(l, R.id.lql_tv_content)));
    }

    /** J34: the panel, partakes and feedback open a QQ chat with the user's service QQ; no QQ → toast. */
    @Test
    public void contactSupport() throws Exception {
        login(JOINER);
        MainActivity m = panel();
        // The same chat URI, ending in the service number, must come from the panel row, the
        // partakes page and the feedback page.
        String chat = "mqqwpa://im/chat?chat_type=wpa&uin=800012345";
        assertEquals(chat, from(m, R.id.lw_rl_lxkf).getDataString());
        click(start(ParTakeActivity.class, from(m, R.id.lw_rl_wcy)), R.id.lmp_img_lxkf);
        assertEquals(chat, nextStarted().getDataString());
        click(start(QuestionActivity.class, from(m, R.id.lw_rl_question)), R.id.lq_tv_lxkf);
        assertEquals(chat, nextStarted().getDataString());
        // With checkActivities(true), Robolectric throws when no activity resolves an intent. The
        // app must then show the install toast and start nothing.
        shadowOf(app).checkActivities(true);
        click(m, R.id.lw_rl_lxkf);
        assertEquals("请先安装QQ", toast());
        assertNull(nextStarted());
    }

    private static MainActivity panel() throws Exception {
        MainActivity m = start(MainActivity.class);
        click(m, R.id.bv_ll_wd);
        waitFor("panel", () -> m.findViewById(R.id.lw_rl_dzd) != null);
        return m;
    }

    /**
     * Taps a panel row and returns the intent it started, or null if nothing was started.
     */
    private Intent from(MainActivity m, int row) {
        click(m, row);
        return nextStarted();
    }

    /**
     * Reads a cell by child index, so it is only right while the list is scrolled to the top.
     */
    private static String cell(ListView lv, int row, int id) {
        return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
    }
}
