/*
 * Builds one clickable TextView per pager page in a horizontal LinearLayout and keeps tabs and
 * pager in step. A tab click sets the pager's current item. Each page selection recolours every
 * tab and scrolls the selected one to the centre. setViewPager registers the listener and builds
 * the tabs, so notifyDataSetChanged needs it first and must be called again when the adapter's
 * count or titles change.
 */
package com.share.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.R;
import com.share.util.DensityUtil;

/**
 * A scrolling row of tab titles above a ViewPager. setViewPager must be called after the pager has
 * its adapter.
 */
public class TabTipStripIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private LinearLayout mTabs;
    private ViewPager mPager;

    public TabTipStripIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        // The row wraps its content, so it can be wider than this view and scroll.
        addView(mTabs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds one tab per page title of the pager's adapter.
     */
    public void notifyDataSetChanged() {
        mTabs.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int padding = DensityUtil.getI(getContext()).dip2px(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            // The tag holds the page index that onClick reads back.
            tab.setTag(i);
            tab.setOnClickListener(this);
            mTabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The rebuilt tabs have no colour yet, so the current page is applied again here.
        onPageSelected(mPager.getCurrentItem());
    }

    @Override
    public void onClick(View view) {
        mPager.setCurrentItem((Integer) view.getTag());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(), i == position ? R.color.colorButton : R.color.colorText));
        }
        final View tab = mTabs.getChildAt(position);
        // Null when position is past the last tab, as when the adapter has no pages.
        if (tab != null) {
            // Posted so the tabs are laid out; the selected one is scrolled to the middle.
            post(new Runnable() {
                @Override
                public void run() {
                    // Example: a tab at left 300 and 100 wide in a 500-wide strip scrolls to 300 -
                    // 200 = 100, which puts the tab from 200 to 300 on screen, centred on 250.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
