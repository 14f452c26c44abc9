package com.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MUtil {

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The external cache folder, or the internal one when there is none. It is created again on
	 * each call, and the path ends with a separator so that callers can append a file name.
	 */
	public static String getCacheFolder(Context context) {
		File folder = context.getExternalCacheDir();
		if (folder == null) {
			folder = context.getCacheDir();
		}
		folder.mkdirs();
		return folder.getAbsolutePath() + File.separator;
	}

	// Lowercase hex MD5 of the UTF-8 bytes.
	public static String md5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, bytes));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void hiddenInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// 11 digits starting with 1. The input is raw EditText text; callers send it trimmed.
	public static boolean isMobileNO(String mobiles) {
		return mobiles.trim().matches("^1\\d{10}$");
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
