package com.brareno.core.internal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

/**
 * Bitmaps kept as PNG files in the file Cache under the url's cache key. Does file I/O, so it must
 * run off the main thread.
 */
public class PPImageCache {

	/**
	 * Null when the url is not cached or the file cannot be decoded.
	 */
	public static Bitmap getBitmapFromDiskCache(String url) {
		FileInputStream fis = Cache.checkAndGetFileStream(Cache.getCacheFileName(url));
		if (fis == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(fis);
		} finally {
			Util.closeQuietly(fis);
		}
	}

	/**
	 * A null bitmap is not cached.
	 */
	public static void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		Cache.saveFile(Cache.getCacheFileName(url), new ByteArrayInputStream(out.toByteArray()));
	}
}
