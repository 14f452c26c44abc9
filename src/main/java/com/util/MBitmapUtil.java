package com.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class MBitmapUtil {

	private static MBitmapUtil bitmapUtil;

	public static synchronized MBitmapUtil getIntant() {
		if (bitmapUtil == null) {
			bitmapUtil = new MBitmapUtil();
		}
		return bitmapUtil;
	}

	/**
	 * Decodes a file, or returns null when it is missing or cannot be decoded. -1,-1 keeps the
	 * natural size; otherwise the largest power-of-two sample that keeps the image at least
	 * outWidth x outHeight is used.
	 */
	public Bitmap getBitmapFromPath(String path, int outWidth, int outHeight) {
		if (!new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (outWidth > 0 && outHeight > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= outWidth && options.outHeight / (sample * 2) >= outHeight) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
