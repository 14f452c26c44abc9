/*
 * Holds app-wide static values: a non-negative counter, default bitmaps and nine-patch drawables,
 * an IWXAPI handle, and a package name with an installed flag.
 */
package com.share.util;

import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class Contacts {
    private static int COUNT = 0;

    /**
     * Negative input is clamped to 0, so getCont never returns a negative value.
     */
    public static void setCont(int i) {
        COUNT = i<0?0:i;
    }

    public static int getCont() {
        return COUNT;
    }

    public static Bitmap DEFAULT_ICON;
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static IWXAPI wxapi = null;
    public static NinePatchDrawable DEFAULT_LOADING_WHITE_ICON_LONG;
    public static Bitmap DEFAULT_LOADING_ICON;
    public static NinePatchDrawable DEFAULT_LOADING_WHITE_ICON;
    public static Bitmap DEFAULT_UNKONW_ICON;
    public static boolean IS_SSHARE_INSTALL = false;
    public static String SSHARE_PKG = "com.shopshare";
}
