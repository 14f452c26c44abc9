/*
 * Converts between dp and pixels using the density of the Context last passed to getI, which
 * refreshes the static scale behind the one shared instance.
 */
package com.share.util;

import android.content.Context;

public class DensityUtil {
    private static DensityUtil mUtil;
    private static float scale;
    public static DensityUtil getI(Context context) {
        scale = context.getResources().getDisplayMetrics().density;
        if (mUtil == null) {
            mUtil = new DensityUtil();
        }
        return mUtil;
    }


    public int dip2px(float dpValue) {
        // Adding 0.5 before the cast rounds positive results to nearest: 3dp at density 1.5 gives
        // (int)5.0 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public int px2dip(float pxValue) {
        return (int) (pxValue / scale + 0.5f);
    }

}
