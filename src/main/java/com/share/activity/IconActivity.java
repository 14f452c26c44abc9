/*
 * Lets the user pick an avatar from images bundled in assets. onCreate decodes each image,
 * registers it with the bitmap cache manager and hands the resulting keys to an IconAdapter grid.
 * Taps on grid cells keep a single selection in mIcon. The confirm tap copies the chosen key and
 * asset path onto the logged-in user and returns result 1.
 */
package com.share.activity;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.R;
import com.share.adapter.IconAdapter;
import com.share.bean.User;
import com.share.util.StatusBarUtil;
import com.share.util.ToastUtil;
import com.util.MBaseActivity;
import com.util.MBitmapCacheManager;

import java.io.InputStream;
import java.util.ArrayList;

public class IconActivity extends MBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    @Iview(R.id.li_gv_content)
    public GridView mGridView;
    @Iview(R.id.li_tv_sure)
    private TextView tv_sure;
    @Iview(R.id.li_img_back)
    private ImageView img_back;

    private IconAdapter mAdapter;
    private Icon mIcon;
    User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_icon);
        StatusBarUtil.setStatusBarMode(this, true, R.color.colorWhite);

        MBitmapCacheManager manager = MBitmapCacheManager.getIntant(this);
        AssetManager assetManager = getResources().getAssets();

        // Load the bundled avatar images icon_1.png .. icon_41.png from assets
        ArrayList<Icon> keys = new ArrayList<Icon>();
        for (int i = 1; i <= 41; i++) {
            String path = "icon_" + i + ".png";
            // A failure for any one image skips just that image, so the grid can hold fewer than
            // 41 entries.
            try (InputStream in = assetManager.open(path)) {
                Icon entry = new Icon();
                entry.path = path;
                Bitmap icon = BitmapFactory.decodeStream(in);
                entry.key = manager.addLocalBitmap(icon);
                keys.add(entry);
            }catch (Exception e){

            }
        }
        mGridView.setAdapter(mAdapter = new IconAdapter(this, keys));
        mGridView.setOnItemClickListener(this);

        ShareApplication application = (ShareApplication) getApplication();
        mUser = application.getLoginUser();
    }

    @Override
    public void setListener() {
        tv_sure.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {
        // Clearing the previous choice first keeps at most one icon checked. Tapping the already
        // chosen icon clears it and then toggles it back on, so it stays selected.
        if (mIcon != null) mIcon.ischeck = false;

        // The tapped cell's tag is expected to be the adapter's Item holder, which points back to
        // its Icon entry.
        IconAdapter.Item item = (IconAdapter.Item) view.getTag();
        item.icon.ischeck = !item.icon.ischeck;
        mIcon = item.icon;

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.li_img_back) {
            onBackPressed();
        } else {
            // Without a checked icon, nothing on the user changes and the screen stays open.
            if(mIcon == null || !mIcon.ischeck){
                ToastUtil.getI(this).show(ToastUtil.ERR, "请选择头像");
            } else {
                mUser.iconKey = mIcon.key;
                mUser.setIcon(mIcon.path);
                setResult(1);
                finish();
            }
        }
    }

    /**
     * One grid entry: key is the handle returned by the bitmap cache manager, path is the asset
     * name saved on the user, and ischeck is the selection flag.
     */
    public class Icon {
        public String key;
        public String path;
        public boolean ischeck = false;
    }
}
