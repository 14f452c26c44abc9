/*
 * Endless pager over banner entries. Each entry is a {cacheKey, url} array, and its page shows the
 * bitmap cached under the key. The page count is Integer.MAX_VALUE and positions wrap with modulo,
 * so the banner list must not be empty. A missing bitmap shows a placeholder and clears the
 * entry's key.
 */
package com.shop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.share.R;
import com.share.util.Contacts;
import com.util.MBitmapCacheManager;

import java.util.ArrayList;
import java.util.LinkedList;

public class BannerPagerApapter extends PagerAdapter implements View.OnClickListener{

    private ArrayList<String[]> mBanners;
    private LinkedList<View> mViewCache = null;
    private Context mContext;

    public BannerPagerApapter(Context context , ArrayList<String[]> banners) {
        mBanners = banners;
        mContext = context;
        mViewCache = new LinkedList<>();
    }

    @Override
    public int getCount() {
        // The count is effectively unbounded, so callers start near the middle and map positions
        // back with position % size.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so identity comparison is enough.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        View contentView = (View) object;
        view.removeView(contentView);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE lets notifyDataSetChanged rebuild the pages, which is how
        // bitmaps downloaded after the first bind become visible.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //对viewpager页号求模取出View列表中要显示的项  
        String[] banner = mBanners.get(position % mBanners.size());
        View view = null;

        // A view is taken from mViewCache when one is available; otherwise the banner layout is
        // inflated.
        if (mViewCache.size() == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.banner_icon , null);
        } else {
            view = mViewCache.removeFirst();
        }

        ImageView img = (ImageView) view.findViewById(R.id.banner_iv_icon);

        Bitmap icon = MBitmapCacheManager.getIntant(mContext).getBitmap(banner[0]);
        // On a cache miss or a recycled bitmap, the long placeholder is shown and the shared
        // entry's key is cleared to an empty string.
        if(icon == null || icon.isRecycled()){
            img.setImageDrawable(Contacts.DEFAULT_LOADING_WHITE_ICON_LONG);
            banner[0] = "";
        }else {
            img.setImageBitmap(icon);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void onClick(View view) {
    }
}
