/*
 * Exercises the wish-shop screens through AppTest's helpers (start, waitFor, click, drag,
 * nextStarted) and checks exact texts. The first test reads the vow list's rows, pages to the end
 * and checks the product that a tapped row carries. The second goes from the add button through
 * the category tabs and product grids into a product's detail banner. The third runs in a 320x240
 * dp window to check that icons load for grid cells scrolled into view. Small helpers read rows,
 * the footer, the visible fragment's grid and the lit banner dot.
 */
package com.shop;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.share.AppTest;
import com.share.R;
import com.shop.activity.AddVowActivity;
import com.shop.activity.AddVowDetailActivity;
import com.shop.activity.VowActivity;
import com.shop.bean.Product;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J39, J40: the wish shop. */
public class ShopTest extends AppTest {

    /** J39: vows with status and progress, the next page at the list's end, a tap opens that vow's product. */
    @Test
    public void vowListPagesToTheEndAndOpensProduct() throws Exception {
        VowActivity a = start(VowActivity.class);
        ListView lv = a.findViewById(R.id.svl_lv_content);
        waitFor("first page", () -> lv.getVisibility() == View.VISIBLE);
        // The count includes the footer that footer() reads at the last position, so the first
        // page holds ten vows (rows 0 to 9).
        assertEquals(11, lv.getCount());
        assertEquals("许愿中 12% 许愿商品 : 爱奇艺黄金会员月卡\n许愿人 : 13800000011\n剩余时间 : ", row(lv, 0, true));
        assertEquals("许愿中 87%", row(lv, 6, false));
        assertEquals("许愿成功 100%", row(lv, 7, false));
        assertEquals("待发货 100%", row(lv, 8, false));
        assertEquals("已发货 100%", row(lv, 9, false));
        assertEquals("正在加载中", footer(lv));
        toEnd(lv);
        // 14 is the first page's ten vows plus three more from the second page, with the footer
        // still last.
        waitFor("second page", () -> lv.getCount() == 14);
        assertEquals("已结束 100%", row(lv, 12, false));
        waitFor("end", () -> "^_^  没有更多了  ^_^".equals(footer(lv)));
        // A second drag to the end after "no more" must not load again, so the count stays at 14.
        toEnd(lv);
        assertEquals(14, lv.getCount());
        // Child views exist only for laid-out rows, so adapter position 12 is shifted by the first
        // visible position to find its child; this relies on toEnd leaving row 12 on screen.
        View last = lv.getChildAt(12 - lv.getFirstVisiblePosition());
        lv.performItemClick(last, 12, 12);
        Intent i = nextStarted();
        assertEquals(AddVowDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("QQ音乐绿钻月卡", ((Product) i.getSerializableExtra("DATA")).getSname());
    }

    /** J40: add → categories as tabs, each one's products in a grid (a full page followed by the next at its end), a tap
     *  opens the product with its banner and dots. */
    @Test
    public void makeWishShowsCategoriesProductsAndDetail() throws Exception {
        click(start(VowActivity.class), R.id.svl_img_add);
        Intent add = nextStarted();
        assertEquals(AddVowActivity.class.getName(), add.getComponent().getClassName());
        AddVowActivity a = start(AddVowActivity.class, add);
        waitFor("types", () -> a.findViewById(R.id.sav_tv_loading).getVisibility() == View.GONE);
        // The tab strip's first child holds one view per category, so texts(tabs, 0) reads each as
        // a TextView.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.sav_ttsi_title)).getChildAt(0);
        assertEquals("视频会员 音乐会员 数码配件 游戏点卡 ", texts(tabs, 0));
        // With an id, texts joins each cell's name and then its status, each followed by a space,
        // which is why the expected strings end in a space.
        waitFor("first tab", () -> "爱奇艺黄金会员月卡 可许愿 腾讯视频VIP月卡 可许愿 优酷会员季卡 无货 ".equals(texts(grid(a), R.id.sava_tv_name)));
        tabs.getChildAt(2).performClick();
        waitFor("third tab", () -> "蓝牙耳机 可许愿 充电宝 可许愿 数据线 可许愿 ".equals(texts(grid(a), R.id.sava_tv_name)));
        // Going back to a tab that was already loaded must show its products again; only the
        // prefix is checked.
        tabs.getChildAt(0).performClick();
        waitFor("first tab again", () -> texts(grid(a), R.id.sava_tv_name).startsWith("爱奇艺黄金会员月卡"));
        tabs.getChildAt(3).performClick();
        waitFor("fourth tab", () -> texts(grid(a), R.id.sava_tv_name).startsWith("点卡10元"));
        AbsListView cards = grid(a);
        // The drag sits inside the polled condition, so it repeats on every poll until the grid's
        // footer says there is no more and the last cell is the second page's last product.
        waitFor("second page", () -> {
            drag(cards, 300);
            TextView end = cards.findViewById(R.id.lfl_tv_loading);
            return end != null && "^_^  没有更多了  ^_^".equals(end.getText().toString())
                    && texts(cards, R.id.sava_tv_name).endsWith("礼包C 可许愿 ");
        });
        tabs.getChildAt(2).performClick();
        // The first cell of the third tab must show a bitmap before the second cell is tapped.
        waitFor("icons", () -> icon(grid(a).getChildAt(0).findViewById(R.id.sava_img_icon)));
        AbsListView g = grid(a);
        g.performItemClick(g.getChildAt(1), 1, 1);
        AddVowDetailActivity d = start(AddVowDetailActivity.class, nextStarted());
        assertEquals("充电宝", text(d, R.id.savd_tv_title));
        assertEquals("名称:充电宝\n剩余:8个", text(d, R.id.savd_tv_content));
        ViewGroup dots = d.findViewById(R.id.savd_ll_imgs_count);
        assertEquals(3, dots.getChildCount());
        ViewPager vp = d.findViewById(R.id.savd_vp_imgs);
        // The banner can start on a large item, so the lit dot is compared with the item modulo
        // the three images; setting item 101 gives 101 % 3 = 2.
        assertEquals(vp.getCurrentItem() % 3, lit(dots));
        vp.setCurrentItem(101);
        assertEquals(2, lit(dots));
        waitFor("banner images", () -> {
            // Every banner page laid out must hold a bitmap, and an empty pager does not count as
            // ready.
            for (int i = 0; i < vp.getChildCount(); i++) if (!icon(vp.getChildAt(i).findViewById(R.id.banner_iv_icon))) return false;
            return vp.getChildCount() > 0;
        });
    }

    /** J40: in a short window (split screen) a product scrolled into the grid gets its icon. */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void gridLoadsIconsOfProductsScrolledIntoView() throws Exception {
        AddVowActivity a = start(AddVowActivity.class);
        // In this short window the grid lays out only two cells, and the second one must have its
        // icon before scrolling.
        waitFor("grid", () -> grid(a) != null && grid(a).getChildCount() == 2 && icon(grid(a).getChildAt(1).findViewById(R.id.sava_img_icon)));
        drag(grid(a), 150);
        waitFor("third icon", () -> {
            // Index 2 is the third product. Subtracting the first visible position maps it to its
            // child view, which is null while that cell is off screen.
            View c = grid(a).getChildAt(2 - grid(a).getFirstVisiblePosition());
            return c != null && icon(c.findViewById(R.id.sava_img_icon));
        });
    }

    private static String row(ListView lv, int i, boolean content) {
        // Builds a new row view from the adapter, so it works for rows that are not on screen;
        // with content, the row's long text follows the status and progress.
        View v = lv.getAdapter().getView(i, null, lv);
        String s = ((TextView) v.findViewById(R.id.svia_tv_statu)).getText() + " " + ((TextView) v.findViewById(R.id.svia_tv_pro)).getText();
        return content ? s + " " + ((TextView) v.findViewById(R.id.svia_tv_content)).getText() : s;
    }

    private static void toEnd(ListView lv) throws Exception {
        // At most ten drags of 300, stopping as soon as the last item (the footer) is laid out, so
        // a list that never grows cannot loop forever.
        for (int i = 0; i < 10 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) drag(lv, 300);
    }

    private static String footer(ListView lv) {
        View f = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
        return ((TextView) f.findViewById(R.id.lfl_tv_loading)).getText().toString();
    }

    private static AbsListView grid(AddVowActivity a) {
        // Returns the grid of the first fragment whose user-visible hint is true and whose view
        // exists. The pager sets that hint on its current page, and null means no such fragment
        // has a view yet.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getUserVisibleHint() && f.getView() != null) return f.getView().findViewById(R.id.savp_gv_content);
        return null;
    }

    private static String texts(ViewGroup g, int id) {
        StringBuilder b = new StringBuilder();
        // A null group gives an empty string. With id 0, every child must be a TextView;
        // otherwise, children without the id, such as a footer, are skipped.
        for (int i = 0; g != null && i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (id == 0) b.append(((TextView) c).getText()).append(' ');
            else if (c.findViewById(id) != null)
                b.append(((TextView) c.findViewById(id)).getText()).append(' ').append(((TextView) c.findViewById(R.id.sava_tv_statu)).getText()).append(' ');
        }
        return b.toString();
    }

    private static boolean icon(ImageView v) {
        // An image counts as loaded only when its drawable is a BitmapDrawable; null or any other
        // drawable type gives false.
        return v.getDrawable() instanceof BitmapDrawable;
    }

    private static int lit(ViewGroup dots) {
        for (int i = 0; i < dots.getChildCount(); i++)
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.icon_lunbo_h) return i;
        return -1;
    }
}
