package com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class MDeviceUtil {

	/**
	 * ANDROID_ID (hex) when the device has one, else a random UUID without dashes kept in the
	 * "device" preferences. Both are safe to put in a URL as they are.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
			id = sp.getString("dvid", "");
			if (id.length() == 0) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("dvid", id).commit();
			}
		}
		return id;
	}
}
