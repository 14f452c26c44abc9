/*
 * Drives the home tabs of MainActivity against the stub server. home waits until the first tab's
 * list holds a page of 10 shares, and openTab taps a title in the tab strip and waits for a
 * different visible list to fill. list finds the list of the visible SYChildFragment, so each
 * helper call reads the current tab. contents reads adapter items without the footer, which lets
 * page sizes and sort order be checked; sort taps a header and waits for 10 rows in the expected
 * order, and scrollToEnd makes the list fetch its next page.
 */
package com.share;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.share.adapter.ContentAdapter;
import com.share.adapter.PublishTerraceAdapter;
import com.share.bean.Content;
import com.share.util.Contacts;
import com.share.view.SYChildFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3, J4, J5: the home tabs (SYFragment in MainActivity), their share lists, sorting and editing. */
public class HomeTest extends AppTest {

    /**
     * The footer shows this text once the last page has loaded.
     */
    private static final String END = "^_^  没有更多了  ^_^";

    /** J3: recommended platforms become tabs; a tab lists its platform's open shares page by page, icons from the server. */
    @Test
    public void tabsListSharesPageByPage() throws Exception {
        MainActivity main = home();
        assertEquals(Arrays.asList("全部", "爱奇艺", "腾讯视频", "优酷"), tabs(main));
        ListView lv = openTab(main, 1);
        TextView footer = lv.findViewById(R.id.lfl_tv_loading);
        assertNotEquals(END, footer.getText().toString());
        for (Content c : contents(lv)) assertEquals("爱奇艺", c.getmTerrace().getName());
        // Each row's tag is its ContentAdapter.Item holder, so the row text is read without
        // knowing the layout.
        String row = ((ContentAdapter.Item) lv.getChildAt(0).getTag()).tv_content.getText().toString();
        assertTrue(row, row.startsWith("共享平台 : 爱奇艺"));
        scrollToEnd(lv);
        // 13 rows means the second page added 3 to the first page of 10, and it is the last.
        waitFor("page 2", () -> contents(lv).size() == 13);
        assertEquals(END, footer.getText().toString());
        // Rows start with the loading bitmap; the wait ends when the server's icon has replaced
        // it.
        waitFor("icon", () -> ((BitmapDrawable) ((ContentAdapter.Item) lv.getChildAt(0).getTag()).img.getDrawable())
                .getBitmap() != Contacts.DEFAULT_LOADING_ICON);
    }

    /** J4: each sort header reloads from page 0 in its order, a second tap reverses it, later pages follow it; of two quick
     *  taps the second wins. */
    @Test
    public void sortHeadersReorderFromFirstPage() throws Exception {
        MainActivity main = home();
        ListView lv = openTab(main, 1);
        Comparator<Content> time = Comparator.comparing(Content::getEtime);
        assertTrue(sorted(lv, time));
        scrollToEnd(lv);
        waitFor("page 2", () -> contents(lv).size() == 13);
        // The first list is already ascending by end time, so a tap on the time header reverses
        // it; sort also waits for the list to drop back to 10 rows, a reload from page 0.
        sort(lv, R.id.lsc_lay_sort_time, time.reversed());
        sort(lv, R.id.lsc_lay_sort_price, Comparator.comparingInt(Content::getCoin).reversed());
        // Sorted by coin descending, the top share costs 30.
        assertEquals(30, contents(lv).get(0).getCoin());
        scrollToEnd(lv);
        waitFor("page 2 by price", () -> contents(lv).size() == 13);
        // Page 2 keeps the price order across all 13 rows.
        assertTrue(sorted(lv, Comparator.comparingInt(Content::getCoin).reversed()));
        sort(lv, R.id.lsc_lay_sort_price, Comparator.comparingInt(Content::getCoin));
        sort(lv, R.id.lsc_lay_sort_cnum, Comparator.comparingInt(Content::getCnum).reversed());
        assertEquals(2, contents(lv).get(0).getCnum());
        ((View) lv.getParent()).findViewById(R.id.lsc_lay_sort_price).performClick();
        // The price tap above and this time tap are sent back to back, and sort waits for the time
        // order.
        sort(lv, R.id.lsc_lay_sort_time, time.reversed());
        long sent = System.currentTimeMillis();
        // The condition turns true only after a second, so the looper keeps running long enough
        // for both answers to arrive.
        waitFor("both answers", () -> System.currentTimeMillis() > sent + 1000);
        assertEquals(10, contents(lv).size());
    }

    /** J5: the panel adds and removes tabs within its limits; confirm changes the tabs, exit saves them for the next start. */
    @Test
    public void editTabsSavedForNextStart() throws Exception {
        MainActivity main = home();
        click(main, R.id.ls_img_open);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ls_ll_types).getVisibility());
        // Adding a platform that is already a tab gives a toast and changes nothing.
        tap(main, R.id.ls_gv_types, "爱奇艺");
        assertEquals("当前导航已存在", toast());
        tap(main, R.id.ls_gv_dh, "全部");
        assertEquals("不可删除", toast());
        // After 腾讯视频 is removed three tabs remain, so removing 优酷 is refused.
        tap(main, R.id.ls_gv_dh, "腾讯视频");
        tap(main, R.id.ls_gv_dh, "优酷");
        assertEquals("不得低于三个导航", toast());
        // The five added platforms bring the tabs to eight, so one more is refused.
        for (String name : new String[]{"芒果TV", "哔哩哔哩", "网易云音乐", "QQ音乐", "百度网盘"}) tap(main, R.id.ls_gv_types, name);
        tap(main, R.id.ls_gv_types, "腾讯视频");
        assertEquals("导航栏不能超过8个", toast());
        // Edits in the panel do not touch the strip until confirm is tapped.
        assertEquals(4, tabs(main).size());
        click(main, R.id.ls_btn_sure);
        List<String> edited = Arrays.asList("全部", "爱奇艺", "优酷", "芒果TV", "哔哩哔哩", "网易云音乐", "QQ音乐", "百度网盘");
        assertEquals(edited, tabs(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ls_ll_types).getVisibility());
        // Leaving MainActivity writes the edited tabs to "s_type" in the "share" preferences.
        main.onBackPressed();
        assertEquals("a2z,a4z,a5z,a6z,a7z,a8z,a9z", app.getSharedPreferences("share", 0).getString("s_type", ""));
        // A new MainActivity reads the saved tabs, so its strip matches the edited list.
        MainActivity next = start(MainActivity.class);
        waitFor("saved tabs", () -> tabs(next).equals(edited));
    }

    private MainActivity home() throws Exception {
        MainActivity main = start(MainActivity.class);
        waitFor("first tab", () -> list(main) != null && contents(list(main)).size() == 10);
        return main;
    }

    private static ListView openTab(MainActivity main, int index) throws Exception {
        // The tab titles are the children of the first child of the title view.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.ls_ttsi_title)).getChildAt(0);
        ListView first = list(main);
        strip.getChildAt(index).performClick();
        // Checking that the list differs from the first avoids passing on the old tab's list,
        // which already holds 10 rows.
        waitFor("tab " + index, () -> list(main) != first && contents(list(main)).size() == 10);
        return list(main);
    }

    private static List<String> tabs(MainActivity main) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.ls_ttsi_title)).getChildAt(0);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) l.add(((TextView) strip.getChildAt(i)).getText().toString());
        return l;
    }

    private static ListView list(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only the fragment marked user-visible and holding a view counts, so hidden tabs'
            // lists are skipped; null when none is ready.
            if (f instanceof SYChildFragment && f.getUserVisibleHint() && f.getView() != null) {
                return f.getView().findViewById(R.id.lsc_lv_content);
            }
        }
        return null;
    }

    private static List<Content> contents(ListView lv) {
        List<Content> l = new ArrayList<>();
        // getCount includes the footer, so footer rows are left out.
        for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) l.add((Content) lv.getItemAtPosition(i));
        return l;
    }

    private static boolean sorted(ListView lv, Comparator<Content> by) {
        List<Content> l = contents(lv);
        // Neighbours are compared pairwise; equal elements count as sorted, and empty or one-row
        // lists always pass.
        for (int i = 1; i < l.size(); i++) if (by.compare(l.get(i - 1), l.get(i)) > 0) return false;
        return true;
    }

    private static void sort(ListView lv, int header, Comparator<Content> by) throws Exception {
        ((View) lv.getParent()).findViewById(header).performClick();
        waitFor("sorted", () -> contents(lv).size() == 10 && sorted(lv, by));
    }

    /** Brings the last row and the footer into view and ends the scroll there. The selection goes with them: out of touch
     *  mode a refresh brings the selected row back into view. */
    private static void scrollToEnd(ListView lv) throws Exception {
        // Position count - 2 is the last content row, since the footer is at count - 1.
        lv.setSelection(lv.getCount() - 2);
        waitFor("footer", () -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        // No real fling happens, so the scroll listener is told the scroll stopped, which is when
        // the list loads its next page.
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void tap(MainActivity main, int grid, String name) throws Exception {
        GridView g = main.findViewById(grid);
        View[] cell = new View[1];
        // Grid cells may not be laid out yet, so the wait rescans until a cell with that platform
        // name appears; if several match, the last one is tapped.
        waitFor(name, () -> {
            for (int i = 0; i < g.getChildCount(); i++) {
                if (((PublishTerraceAdapter.Item) g.getChildAt(i).getTag()).terrace.getName().equals(name)) cell[0] = g.getChildAt(i);
            }
            return cell[0] != null;
        });
        cell[0].performClick();
    }
}
