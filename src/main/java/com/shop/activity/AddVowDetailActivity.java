/*
 * Shows the Product passed in the intent under "DATA": its title, name and remaining count, plus
 * an endless image banner with one indicator dot per image. Image URLs come from the
 * semicolon-separated imgs string. Each banner entry is a {cacheKey, url} array that this activity
 * shares with BannerPagerApapter. A background task downloads images missing from the cache and
 * writes the returned key into the entry. It then posts to mHandler so the banner rebinds its
 * pages.
 */
package com.shop.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.R;
import com.share.util.StatusBarUtil;
import com.shop.adapter.BannerPagerApapter;
import com.shop.bean.Product;
import com.util.MBaseActivity;
import com.util.MBitmapCacheManager;
import com.util.MThreadManager;

import java.util.ArrayList;

public class AddVowDetailActivity extends MBaseActivity{

    @Iview(R.id.savd_tv_content)
    private TextView tv_content;

    @Iview(R.id.savd_tv_title)
    private TextView tv_title;

    @Iview(R.id.savd_vp_imgs)
    private ViewPager bannerPager;

    @Iview(R.id.savd_ll_imgs_count)
    private LinearLayout lay_count;

    private View b_count_view;

    BannerPagerApapter bannerAdapter;

    //图片下载后刷新轮播
    private Handler mHandler = new Handler(){

        // The Handler is built without a looper argument during construction, so this runs on the
        // activity's main thread, not the download thread. bannerAdapter is assigned before the
        // download task starts, so it is set here.
        @Override
        public void handleMessage(Message msg) {
            bannerAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_add_vow_detail);

        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);

        Product product = (Product) getIntent().getSerializableExtra("DATA");
        tv_title.setText(product.getSname());
        tv_content.setText("名称:"+ product.getSname() + "\n剩余:" + product.getNum() + "个");

        final ArrayList<String[]> ary_imgs = new ArrayList<>();

        int size = getResources().getDimensionPixelOffset(R.dimen.banner_count_size);
        // Dots are spaced at 70% of their size. For example, a size of 20 px gives a 14 px left
        // margin.
        int space = (int) (size * 0.7);

        final String[] imgs = product.getImgs().split(";");

        for(int i=0 ; i<imgs.length ; i++){
            // Keys start empty, so the first cache lookup misses and the background loop downloads
            // every image.
            ary_imgs.add( new String[]{"" , imgs[i]} );

            TextView tv = new TextView(this);
            tv.setBackgroundResource(R.drawable.icon_cartquan);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(space, 0, 0, 0);
            tv.setWidth(size);
            tv.setHeight(size);
            lay_count.addView(tv, lp);
        }

        // This must come after the loop, because it looks up the first dot among lay_count's
        // children.
        setBannerCountSelection(0);

        bannerAdapter = new BannerPagerApapter(this , ary_imgs);

        //设置banner的所有数据
        bannerPager.setAdapter(bannerAdapter);
        //设置当前位置: the first image, so that it agrees with the first dot
        bannerPager.setCurrentItem(100 - 100 % imgs.length);

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The modulo maps the unbounded page number back to a dot index, the same way the
                // adapter picks its image.
                setBannerCountSelection(  position  % imgs.length );
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        MThreadManager.getInstant().run(new Runnable() {
            @Override
            public void run() {
                MBitmapCacheManager manager = MBitmapCacheManager.getIntant(AddVowDetailActivity.this);

                for(int i=0 ; i<ary_imgs.size() ; i++){
                    String[] vv = ary_imgs.get(i);
                    // A missing or recycled bitmap triggers a synchronous download on this worker
                    // thread. The key it returns replaces vv[0], which the adapter reads on its
                    // next bind.
                    Bitmap icon = manager.getBitmap(vv[0]);
                    if(icon == null || icon.isRecycled()){
                        vv[0] = manager.downBitmapNoThreadAndSave(vv[1], -1, -1);
                    }

                    //通知刷新
                    if(mHandler!= null)
                        mHandler.sendMessageDelayed(mHandler.obtainMessage() , 300);
                }
            }
        });
    }

    /**
     * 设置轮询顶部标签的选择状态
     */
    public void setBannerCountSelection(int position) {
        if(lay_count == null) return;

        // Only one dot is highlighted at a time: the previously chosen dot goes back to the normal
        // background before the new one is marked.
        if(b_count_view!=null)
            b_count_view.setBackgroundResource(R.drawable.icon_cartquan);

        b_count_view = lay_count.getChildAt(position);
        b_count_view.setBackgroundResource(R.drawable.icon_lunbo_h);
    }
}
