/*
 * Pairs a bitmap with a string key, with no behaviour of its own.
 */
package com.util;

import android.graphics.Bitmap;

public class MItem
{
	
	public Bitmap mBitmap;
	public String key;
}
