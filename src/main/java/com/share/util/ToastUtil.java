/*
 * Shows a short custom toast near the bottom of the screen. show inflates layout_toast and fills
 * in the message. It uses the success icon and background when type is SUCC and the error ones
 * otherwise, then sets the vertical offset from the toast_bottom dimension. getI must run first,
 * because it sets the static context that show relies on.
 */
package com.share.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.share.R;

public class ToastUtil {

    private static Context mContext;

    private static ToastUtil util;

    private ToastUtil() {
    }

    /**
     * Pass one of these as show's type. Only SUCC is checked explicitly.
     */
    public static final int SUCC = 1;
    public static final int ERR = 2;

    public static ToastUtil getI(Context c) {
        // The application context, so the static field keeps no finished activity alive.
        mContext = c.getApplicationContext();
        if (util == null) {
            util = new ToastUtil();
        }
        return util;

    }

    public void show(int type, String messages) {
        // Inflated with a null parent, because the view gets its parent only when the Toast shows
        // it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_toast, null);
        LinearLayout lay_content = (LinearLayout) view.findViewById(R.id.lt_ll_content);
        ImageView img = (ImageView) view.findViewById(R.id.lt_img_icon);
        TextView tv_msg = (TextView) view.findViewById(R.id.lt_tv_msg);
        tv_msg.setText(messages);
        // Any value other than SUCC, including ERR or an unknown number, gets the error style.
        if (type == SUCC) {
            img.setImageResource(R.drawable.toast_succ);
            lay_content.setBackgroundResource(R.drawable.toast_bg_succ);
        } else {
            img.setImageResource(R.drawable.toast_err);
            lay_content.setBackgroundResource(R.drawable.toast_bg_err);
        }
        Toast toast = new Toast(mContext);
        // The vertical offset comes from the toast_bottom dimension in whole pixels.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mContext.getResources().getDimensionPixelOffset(R.dimen.toast_bottom));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

}
