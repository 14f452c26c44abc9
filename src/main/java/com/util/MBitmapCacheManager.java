/*
 * Loads images into ImageViews or hands them to listeners, looking each key up in a size-bounded
 * memory cache, then a soft-reference cache of up to 40 entries, then a file in the cache folder,
 * and only then downloading it on a worker thread. getIntant must run first: it creates the shared
 * instance, the memory cache, the folder path and the Handler that the other methods rely on.
 * Workers save the file, cache the bitmap and post a message, so views and listeners are updated
 * on the Handler's thread. The view queue mItems and the listener queue urls are each drained by
 * one worker at a time, under this object's lock.
 */
package com.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class MBitmapCacheManager {
	private static MBitmapCacheManager bitmapCacheManager;
	private static Context mContext;

	// Rebinds the stored context on every call; the handler binds to the looper of the thread
	// making the first call, and setImg touches views from it, so that first call belongs on the
	// UI thread.
	public static MBitmapCacheManager getIntant(Context mContext) {
		
		if (bitmapCacheManager == null) {
			bitmapCacheManager = new MBitmapCacheManager();
		}
		MBitmapCacheManager.mContext = mContext;
		return bitmapCacheManager.load(mContext).createHandler();
	}

	private ArrayList<MBitmapItem> mItems = new ArrayList<MBitmapItem>();

	private boolean runnnableLoadEnd = true;

	private HashMap<String, OnImgLoadEndListener> listeners = new HashMap<String, OnImgLoadEndListener>();

	private MBitmapCacheManager load(Context context) {

		if (mMemoryCache == null) {

			final ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));

			final int memClass = am.getMemoryClass();

			// The budget is one eighth of the app's memory class in bytes: a 64 MB class gives
			// 1024*1024*64/8 = 8,388,608 bytes.
			final int cacheSize = 1024 * 1024 * memClass / 8;
		
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Sizes are in bytes to match cacheSize; Bitmap.getByteCount needs API 12, so
					// older systems use the width*height*bytes-per-pixel estimate below.
					return MUtil.getAndroidSDKVersion() < Build.VERSION_CODES.HONEYCOMB_MR1 ? getByteCount(bitmap) : bitmap.getByteCount();
				}

				@Override
				protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
					// Every entry that leaves the memory cache, by eviction, removal or
					// replacement, moves to the soft cache. This includes bitmaps recycled by
					// destoryBitmap, which getBitmap then skips. It runs on the thread that put or
					// removed, so it takes the lock that getBitmap reads the soft cache under.
					synchronized (softBitmapCache) {
						softBitmapCache.put(key, new SoftReference<Bitmap>(oldValue));
					}
				}
			};
		}

		// Resolved only while unset, so later calls keep the first folder.
		if (cacheFolderPath == null || cacheFolderPath.equals("")) {
			cacheFolderPath = MUtil.getCacheFolder(mContext);
		}

		return bitmapCacheManager;
	}

	private int getByteCount(Bitmap bitmap) {
		Config config = bitmap.getConfig();

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Unknown or null configs count as 4 bytes per pixel; a 100x50 RGB_565 bitmap counts
		// 100*50*2 = 10,000 bytes.
		int pixel = 4;

		if (config == Config.ARGB_8888) {
			pixel = 4;
		} else if (config == Config.ALPHA_8) {
			pixel = 1;
		} else if (config == Config.ARGB_4444) {
			pixel = 2;
		} else if (config == Config.RGB_565) {
			pixel = 2;
		}

		return width * height * pixel;
	}

	// 内存缓存
	private LruCache<String, Bitmap> mMemoryCache;
	// 软引用缓存
	private static final int SOFT_CACHE_CAPACITY = 40;

	private String cacheFolderPath;

	// Access-ordered map: each get moves its entry to the end, so removeEldestEntry drops the
	// least recently read one when a 41st entry arrives. Because get reorders, even reads take its
	// lock.
	private LinkedHashMap<String, SoftReference<Bitmap>> softBitmapCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
			SOFT_CACHE_CAPACITY, 0.75f, true) {

		private static final long serialVersionUID = -2645319093145177453L;

		@Override
		public SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {
			return super.put(key, value);
		}

		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, SoftReference<Bitmap>> eldest) {
			if (size() > SOFT_CACHE_CAPACITY) {
				return true;
			} else {
				return false;
			}
		}
	};

	private Handler handler;

	private MBitmapCacheManager createHandler() {

		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					// 0 applies a fetched item to its view, -2 notifies one listener, and -3 ends
					// the URL list run. A worker ends its run itself, emptying its queue under this
					// object's lock once it finds nothing left to fetch; -3 then drops the listeners
					// still waiting, unless a newer run has started meanwhile.
					switch (msg.what) {
						case 0:
							MBitmapItem item = (MBitmapItem) msg.obj;
							item.setImg(mContext, bitmapCacheManager);
							break;
						case -2:
							String key = msg.obj.toString();
							OnImgLoadEndListener listener = listeners.get(key);

							if (listener != null) {
								listener.onDownLoad(key, getBitmap(key));
							}
							// Removed even when no listener was found, so each registration is
							// notified at most once.
							listeners.remove(key);
							break;
						case -3:
							synchronized (bitmapCacheManager) {
								if (!threadRunning) {
									listeners.clear();
								}
							}
							break;

						default:
							break;
					}
				}
			};
		}
		return bitmapCacheManager;
	}

	private ArrayList<String> urls = new ArrayList<String>();
	private boolean threadRunning = false;

	public synchronized String setBitmapFromUrl(ImageView iv, String url, int errorId, boolean newThread) {

		final String key = url.substring(url.lastIndexOf("/") + 1);

		Bitmap bitmap = getBitmap(key);

		if (bitmap == null || bitmap.isRecycled()) {

			bitmap = MBitmapUtil.getIntant().getBitmapFromPath(
					(cacheFolderPath + key),
					-1, -1);
			putBitmap(key, bitmap);
		}

		if (bitmap == null || bitmap.isRecycled()) {

			MBitmapItem item = new MBitmapItem(iv, key, url, errorId);

			// newThread gives this item a worker of its own; otherwise it joins mItems, and a list
			// worker starts only when none is running.
			if (newThread) {
				MThreadManager.getInstant().run(new LoadImgRunnable(item, false));
			} else {

				mItems.add(item);

				if (runnnableLoadEnd) {

					runnnableLoadEnd = false;

					MThreadManager.getInstant().run(new LoadImgRunnable(item, true));
				}
			}
		} else {
			iv.setImageBitmap(bitmap);
		}

		return key;
	}

	// Blocks the caller through the cache, disk and network lookups and returns the bitmap itself,
	// or null for a null or empty URL or a failed fetch.
	public Bitmap downBitmapNoThread(String url, int outWidth, int outHeight) {

		Bitmap bitmap = null;

		if (url != null && !url.equals("")) {

			// The file name is the MD5 of the part between the last '/' and the last '.', with the
			// extension kept: "a/pic.png" gives md5("pic") + ".png". A name with no '.' after the
			// last '/' has no extension: "http://a.b/pic" gives md5("pic").
			final int index = extensionIndex(url);
			String name = url.substring(url.lastIndexOf("/") + 1, index);
			final String exName = url.substring(index);
			
			name = MUtil.md5(name);
			String fname = name + exName;

			bitmap = getBitmap(fname);

			if (bitmap == null || bitmap.isRecycled()) {

				bitmap = MBitmapUtil.getIntant().getBitmapFromPath(cacheFolderPath + fname, outWidth, outHeight);
			}

			if (bitmap == null || bitmap.isRecycled()) {

				bitmap = MNetWorkUtil.getInstant().downLoadImg(url, cacheFolderPath + fname, outWidth, outHeight);
			}
		}
		return bitmap;
	}

	/** Where the extension of the URL's file name starts, or the URL's end when that name has no '.'. */
	private static int extensionIndex(String url) {
		final int index = url.lastIndexOf(".");
		return index < url.lastIndexOf("/") ? url.length() : index;
	}

	// The memory key is the name without extension while the file keeps it: "x/pic.png" gives key
	// "pic" and file "pic.png". Returns that key, or null for a null or empty URL.
	public String downBitmapNoThreadAndSave(String url, int outWidth, int outHeight) {

		String name = null;

		if (url != null && !url.equals("")) {

			final int index = extensionIndex(url);
			name = url.substring(url.lastIndexOf("/") + 1, index);
			final String exName = url.substring(index);

			String fname = name + exName;

			Bitmap bitmap = getBitmap(name);

			if (bitmap == null || bitmap.isRecycled()) {

				bitmap = MBitmapUtil.getIntant().getBitmapFromPath(
						(cacheFolderPath + fname), outWidth, outHeight);

				if (bitmap == null || bitmap.isRecycled()) {
					bitmap = MNetWorkUtil.getInstant().downLoadImg(url, cacheFolderPath + fname, outWidth, outHeight);
				}

				putBitmap(name, bitmap);
			}
		}

		return name;
	}

	// One listener per name: a second request for the same name before the first ends replaces the
	// earlier listener. Listeners are called only from the handler's thread, even on a cache hit.
	public synchronized void downLoadImg(final String url, final OnImgLoadEndListener listener, final boolean isNet) {

		if (url != null && !url.equals("")) {

			final String name = url.substring(url.lastIndexOf("/") + 1);

			listeners.put(name, listener);

			Bitmap bitmap = getBitmap(name);

			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = MBitmapUtil.getIntant().getBitmapFromPath(cacheFolderPath + name, -1, -1);
				putBitmap(name, bitmap);
			}

			if (bitmap == null) {
				if (!isNet) {
					urls.add(url);
				}
				if (isNet) {
					// isNet skips the shared queue and fetches this URL on a worker of its own.
					MThreadManager.getInstant().run(new Runnable() {
						public void run() {
							Bitmap dBitmap = MNetWorkUtil.getInstant().downLoadImg(url, cacheFolderPath + name, -1, -1);
							putBitmap(name, dBitmap);
							handler.obtainMessage(-2, name).sendToTarget();
						}
					});
				} else {
					// Only one worker drains urls, including those added while it runs. When it
					// finishes, it clears urls and -3 drops every pending listener.
					if (!threadRunning) {
						threadRunning = true;
						MThreadManager.getInstant().run(new Runnable() {
							public void run() {
								for (int i = 0; ; i++) {
									String str;
									synchronized (MBitmapCacheManager.this) {
										if (i == urls.size()) {
											threadRunning = false;
											urls.clear();
											break;
										}
										str = urls.get(i);
									}
									// 每个地址使用自己的文件名作为缓存键
									String strName = str.substring(str.lastIndexOf("/") + 1);
									Bitmap dBitmap = MNetWorkUtil.getInstant().downLoadImg(str, cacheFolderPath + strName,
											-1, -1);
									putBitmap(strName, dBitmap);
									handler.obtainMessage(-2, strName).sendToTarget();
								}
								handler.obtainMessage(-3).sendToTarget();
							}
						});
					}
				}
			} else {
				handler.obtainMessage(-2, name).sendToTarget();
			}
		}
	}

	private class LoadImgRunnable implements Runnable {
		private MBitmapItem mItem;
		private boolean mDownList;

		public LoadImgRunnable(MBitmapItem item, boolean downList) {
			mItem = item;
			mDownList = downList;
		}

		public void run() {

			// In list mode mItem is not read; the same item is already in mItems and is fetched
			// from there.
			if (!mDownList) {
				down(mItem);
			} else {
				// Items queued while this runs are fetched too. Finding none left clears the
				// queue and lets the next queued request start a new worker.
				for (int i = 0; ; i++) {
					MBitmapItem item;
					synchronized (MBitmapCacheManager.this) {
						if (i == mItems.size()) {
							runnnableLoadEnd = true;
							mItems.clear();
							break;
						}
						item = mItems.get(i);
					}
					down(item);
				}
			}
		}
	}

	// Saves to cacheFolderPath + key, caches the result and posts message 0; after a failed
	// download, setImg finds no bitmap and shows the error image.
	private void down(MBitmapItem mItem) {

		Bitmap bitmap = MNetWorkUtil.getInstant().downLoadImg(mItem.mUrl, cacheFolderPath + mItem.mKey, -1, -1);

		putBitmap(mItem.mKey, bitmap);

		handler.obtainMessage(0, mItem).sendToTarget();
	}

	// The asset file name doubles as cache key. Returns it on success, or "" after showing errorId
	// when the asset could not be read or decoded.
	public synchronized String setBitmapFromAssets(ImageView iv, int errorId, String fileName) {

		final String key = fileName;

		Bitmap bitmap = getBitmap(key);

		if (bitmap == null || bitmap.isRecycled()) {
			try (InputStream is = mContext.getAssets().open(fileName)) {
				bitmap = BitmapFactory.decodeStream(is);
				putBitmap(key, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageResource(errorId);
			fileName = "";
		}

		return fileName;
	}

	// Recycles before removing, so any view still showing this bitmap must drop it; only the
	// memory cache is checked, so a bitmap already in the soft cache is left as is.
	public void destoryBitmap(String key) {

		if (key != null && !"".equals(key)) {
			Bitmap bitmap = mMemoryCache.get(key);

			if (bitmap != null) {
				bitmap.recycle();
			}

			mMemoryCache.remove(key);
		}
	}

	// A null bitmap or an empty name is ignored. If the name already maps to a bitmap in memory,
	// the new one is recycled and the stored one kept, so callers must not reuse what they passed.
	private MBitmapCacheManager putBitmap(String name, Bitmap bitmap) {
		if (name != null && !"".equals(name) && bitmap != null) {
			if (mMemoryCache.get(name) == null) {
				synchronized (mMemoryCache) {
					mMemoryCache.put(name, bitmap);
				}
			} else {
				bitmap.recycle();
			}
		}
		return bitmapCacheManager;
	}

	private final String KEY ="KEY_";

	private int CODE = 0;

	// Keys run "KEY_0", "KEY_1" and so on; keep the returned key to read or release the bitmap.
	public String addLocalBitmap(Bitmap bitmap) {

		String key = KEY + CODE;

		++CODE;

		putBitmap(key, bitmap);

		return key;
	}

	// Memory first, then the soft cache; a soft hit stays in the soft cache. Recycled or collected
	// bitmaps count as misses, and null tells the caller to reload.
	public Bitmap getBitmap(String name) {

		Bitmap bitmap = null;
		if (name != null && !"".equals(name)) {

			synchronized (mMemoryCache) {
				bitmap = mMemoryCache.get(name);

				if (bitmap != null && !bitmap.isRecycled()) {

					return bitmap;

				}
			}

			synchronized (softBitmapCache) {
				SoftReference<Bitmap> bitmapReference = softBitmapCache.get(name);
				if (bitmapReference != null) {
					bitmap = bitmapReference.get();
					if (bitmap != null && !bitmap.isRecycled()) {
						return bitmap;
					} else {
						// SoftReference has been Garbage Collected
						softBitmapCache.remove(name);
					}
				}
				bitmap = null;
			}
		}

		return bitmap;
	}

	// Called on the handler's thread with the bitmap read back from the cache, which is null when
	// the download failed.
	public static interface OnImgLoadEndListener {
		void onDownLoad(String name, Bitmap bitmap);
	}

}
