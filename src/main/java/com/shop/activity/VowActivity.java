/*
 * Sets the layout, paints the status bar white with dark icons, then adds a VowFragment into
 * sv_fl_content.
 */
package com.shop.activity;

import android.os.Bundle;

import com.share.R;
import com.share.util.StatusBarUtil;
import com.shop.view.VowFragment;
import com.util.MBaseActivity;

/**
 * 许愿商城的入口: 显示许愿列表
 * **/
public class VowActivity extends MBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_vow);

        // Comes after setContentView, which in MBaseActivity has already bound the @Iview fields
        // and called setListener.
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);

        getSupportFragmentManager().beginTransaction().add(R.id.sv_fl_content, new VowFragment()).commit();
    }
}
