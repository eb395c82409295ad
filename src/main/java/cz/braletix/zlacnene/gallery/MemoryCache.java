/*
 * Holds one static LruCache of bitmaps for the whole process. init has to run first, because the
 * get and add methods treat a cache that is still null as empty and do nothing.
 */
package cz.braletix.zlacnene.gallery;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Process-wide LRU cache of decoded bitmaps, sized to an eighth of the app's memory class.
 */
public class MemoryCache {
	public static LruCache<String, Bitmap> mMemoryCache;

	public static void init(Context context) {
		if (mMemoryCache == null) {
			int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// memClass is in megabytes, so a class of 64 gives a budget of 1024*1024*64/8 = 8 388
			// 608 bytes.
			mMemoryCache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 8) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Sizes are in bytes, the same unit as the budget.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}
	}

	public static Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache == null ? null : mMemoryCache.get(key);
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// A key already present keeps its old bitmap and is not replaced.
		if (mMemoryCache != null && getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}
}
