/*
 * Shows a titled, read-only list of text lines passed in by the launching Intent. The "TITLE"
 * extra fills the header and the "CONTENT" string array feeds an ExplainAdapter. The back image
 * only calls onBackPressed.
 */
package com.share.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.share.R;
import com.share.adapter.ExplainAdapter;
import com.share.util.StatusBarUtil;
import com.util.MBaseActivity;

public class ExplainActivity extends MBaseActivity implements View.OnClickListener{
    @Iview(R.id.le_tv_title)
    private TextView tv_title;
    @Iview(R.id.le_lv_content)
    private ListView lv_content;
    @Iview(R.id.le_img_back)
    private ImageView img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_explain);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);
        String titile = getIntent().getStringExtra("TITLE");
        // The list fills only if the caller puts a String under "TITLE" and a String array under
        // "CONTENT"; both extras are used exactly as given.
        String[] content = getIntent().getStringArrayExtra("CONTENT");

        tv_title.setText(titile);
        lv_content.setAdapter(new ExplainAdapter(this, content));
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
