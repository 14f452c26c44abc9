package com.share.util;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class Util {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void installApkFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void joinQQ(Context context, String qq) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.getI(context).show(ToastUtil.ERR, "请先安装QQ");
        }
    }

    /**
     * Deletes everything under dir but keeps dir itself: the image cache keeps writing into it.
     */
    public static void deleteDirWihtFile(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteDirWihtFile(f);
            }
            f.delete();
        }
    }

    /**
     * Remaining milliseconds as days, hours and minutes; leading zero units are left out,
     * e.g. 90 minutes gives "1小时30分钟".
     */
    public static String formatTime(long ms) {
        long minutes = ms / 60000;
        long day = minutes / (24 * 60);
        long hour = minutes / 60 % 24;
        long minute = minutes % 60;
        if (day > 0) {
            return day + "天" + hour + "小时" + minute + "分钟";
        } else if (hour > 0) {
            return hour + "小时" + minute + "分钟";
        }
        return minute + "分钟";
    }

    /**
     * key is the sort header index (0 time, 1 price, 2 participants) followed by its arrow, true
     * being up (ascending). Returns the order code the server reads: index * 2, plus 1 when
     * descending.
     */
    public static int getSortByIndex(String key) {
        switch (key) {
            case "0false":
                return 1;
            case "1true":
                return 2;
            case "1false":
                return 3;
            case "2true":
                return 4;
            case "2false":
                return 5;
            default:
                return 0;
        }
    }
}
