/*
 * Process-wide holder. At start-up it decodes the default and loading images into static fields of
 * Contacts. Afterwards it keeps the logged-in user, the version info and the terrace list in
 * memory for activities that cast getApplication to this class. A null login user is how those
 * activities decide no one is logged in.
 */
package com.share.activity;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.share.R;
import com.share.bean.Terrace;
import com.share.bean.User;
import com.share.bean.Version;
import com.share.util.Contacts;

import java.util.ArrayList;

public class ShareApplication extends Application {
    private ArrayList<Terrace> all;

    @Override
    public void onCreate() {
        super.onCreate();

        Contacts.DEFAULT_ICON = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon_nor);
        Contacts.DEFAULT_UNKONW_ICON = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon_unkonw);

        Contacts.DEFAULT_LOADING_ICON = BitmapFactory.decodeResource(getResources(), R.drawable.loading);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_white);

        // The nine-patch drawable is built only when the decoded bitmap carries a valid nine-patch
        // chunk; otherwise the Contacts field is left as it was.
        if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
            Contacts.DEFAULT_LOADING_WHITE_ICON = new NinePatchDrawable(getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
        }

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_white_long);

        if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
            Contacts.DEFAULT_LOADING_WHITE_ICON_LONG = new NinePatchDrawable(getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
        }
    }

    private Version mVer;
    public void setVer(Version ver) {
        mVer = ver;
    }

    public Version getVer() {
        return mVer;
    }

    private User mUser;

    /**
     * Returns null until setUser is called with a user.
     */
    public User getLoginUser() {
        return mUser;
    }

    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    public void setTerraces(ArrayList<Terrace> terraces) {
        all = terraces;
    }

    public ArrayList<Terrace> getTerraces() {
        return all;
    }
}
