/*
 * Drives the invite-code search screen and the new-platform request through their UI, checking
 * hints, toasts, list contents and the activities each click starts. Each test follows a click
 * with nextStarted to pick up the intent it fired, and replays that intent into start to get the
 * next screen, so a click must come before its nextStarted call.
 */
package com.share;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.share.activity.AddTerraceActivity;
import com.share.activity.LoginActivity;
import com.share.activity.SearchActivity;
import com.share.bean.Content;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11, J18: search by invite code, ask for a new platform. */
public class SearchTest extends AppTest {

    /** J11: empty code → hint; a live share's code lists it (Enter searches, once a press); an unknown or unapproved code → none. */
    @Test
    public void searchByInviteCode() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ls_rl_search);
        SearchActivity search = start(SearchActivity.class, nextStarted());
        // The hint colour is read before the empty search so the later assertion can show that the
        // empty search changed it, not only the hint text.
        int hintColor = ((EditText) search.findViewById(R.id.ls_et_val)).getCurrentHintTextColor();
        click(search, R.id.ls_btn_serach);
        EditText code = search.findViewById(R.id.ls_et_val);
        assertEquals("请输入好友的邀请码", code.getHint().toString());
        assertTrue(hintColor != code.getCurrentHintTextColor());
        type(search, R.id.ls_et_val, "600137");
        // Only the key-down is sent before waiting for results; the key-up sent afterwards must
        // not start a second search, which the count of 1 then confirms.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView lv = search.findViewById(R.id.ls_lv_content);
        waitFor("match", () -> lv.getVisibility() == View.VISIBLE);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(1, lv.getCount());
        Content c = (Content) lv.getItemAtPosition(0);
        assertEquals("600137", c.getRoomid());
        assertEquals("爱奇艺", c.getmTerrace().getName());
        // Both codes reuse the list from the earlier match, so this also checks that a failed
        // search hides rows left over from it.
        for (String none : new String[]{"603425", "999999"}) {
            type(search, R.id.ls_et_val, none);
            click(search, R.id.ls_btn_serach);
            waitFor("no match " + none, () -> "暂无搜索结果或正在审核中".equals(text(search, R.id.ls_tv_content)));
            assertEquals(View.GONE, lv.getVisibility());
        }
    }

    /** J18: empty name → hint; not logged in → toast; the panel's 添加平台 asks for login, then the request is sent. */
    @Test
    public void askForNewPlatform() throws Exception {
        AddTerraceActivity add = start(AddTerraceActivity.class);
        // With the name still empty the click only sets the hint and sends nothing.
        click(add, R.id.la_btn_type_add);
        assertEquals("不能为空", ((EditText) add.findViewById(R.id.la_et_type_name)).getHint().toString());
        type(add, R.id.la_et_type_name, "迅雷会员");
        // A name but no logged-in user stops the request at the login toast.
        click(add, R.id.la_btn_type_add);
        assertEquals("请选登陆", toast());
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ls_img_open);
        click(main, R.id.ls_btn_add_terrace);
        // Before login the panel's button starts LoginActivity rather than the add screen; the
        // login itself then goes through the helper, not that screen.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        login(OWNER);
        click(main, R.id.ls_btn_add_terrace);
        Intent next = nextStarted();
        assertEquals(AddTerraceActivity.class.getName(), next.getComponent().getClassName());
        // The intent the panel fired after login is replayed into a new AddTerraceActivity, so the
        // submit runs in the screen the panel opened.
        AddTerraceActivity sent = start(AddTerraceActivity.class, next);
        type(sent, R.id.la_et_type_name, "迅雷会员");
        type(sent, R.id.la_et_type_url, "https://vip.xunlei.example");
        click(sent, R.id.la_btn_type_add);
        waitToast("添加成功");
        // A successful request finishes the screen.
        assertTrue(sent.isFinishing());
    }
}
