/*
 * Shows a loading label while SNet fetches the list of vow types, then fills a pager and tab strip
 * with one page per type. onEnd is the callback that receives the parsed result. Any failure
 * leaves the label visible with an error text.
 */
package com.shop.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.share.R;
import com.share.bean.HttpObject;
import com.share.util.StatusBarUtil;
import com.share.view.TabTipStripIndicator;
import com.shop.adapter.AddVowPagerAdapter;
import com.shop.bean.VType;
import com.shop.util.SNet;
import com.util.MBaseActivity;
import com.util.MObjectNetWorkUtil;

import java.util.ArrayList;

/**
 * 参与许愿的页面
 * **/
public class AddVowActivity extends MBaseActivity
        implements MObjectNetWorkUtil.OnDataLoadEndListener{

    @Iview(R.id.sav_tv_loading)
    private TextView tv_loading;

    @Iview(R.id.sav_ttsi_title)
    private TabTipStripIndicator mTabTipStripIndicator;

    @Iview(R.id.sav_vp_content)
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_add_vow);

        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);

        //获取类型信息
        SNet.getI(this).getType(new TypeToken<HttpObject<ArrayList<VType>>>(){}.getType() , this);
    }

    @Override
    public void onEnd(Object object) {
        // A null result or a non-HttpObject result keeps the pager empty and shows the failure
        // text in the loading label.
        if(object == null){
            tv_loading.setText("数据获取失败");
        }else{
            if(!(object instanceof HttpObject)){
                tv_loading.setText("数据获取失败");
                return;
            }

            HttpObject httpObject = (HttpObject) object;

            // A state of -1 is handled as a failed response: its tip text replaces the loading
            // text and no pages are built.
            if(httpObject.getmState() == -1){
                tv_loading.setText(httpObject.getmTip());
                return;
            }

            tv_loading.setVisibility(View.GONE);

            ArrayList<VType> types = (ArrayList<VType>) httpObject.getmObj();
            AddVowPagerAdapter pagerAdapter = new AddVowPagerAdapter(types , getSupportFragmentManager());
            mViewPager.setAdapter(pagerAdapter);
            mTabTipStripIndicator.setViewPager(mViewPager);
        }
    }
}
