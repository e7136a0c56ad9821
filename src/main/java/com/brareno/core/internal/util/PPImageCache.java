/*
 * A disk-backed bitmap cache. addBitmapToCache encodes a bitmap as PNG and saves it under
 * Cache.getCacheFileName(url), and getBitmapFromDiskCache opens that same file name and decodes
 * it. Both methods use the url only through that cache key, so the same url string must be passed
 * to both.
 */
package com.brareno.core.internal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brareno.core.internal.PPCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

/**
 * Bitmaps kept as PNG files in the file Cache under the url's cache key. Does file I/O, so it must
 * run off the main thread.
 */
public class PPImageCache {

	/**
	 * Null when the url is not cached or the file cannot be decoded, or before PPCore is set up
	 * (a push can start the process first): the cache's folder comes from the core's context.
	 */
	public static Bitmap getBitmapFromDiskCache(String url) {
		if (PPCore.getInstance() == null) {
			return null;
		}
		FileInputStream fis = Cache.checkAndGetFileStream(Cache.getCacheFileName(url));
		if (fis == null) {
			return null;
		}
		try {
			// The stream is closed in finally whether decoding returns a bitmap, returns null or
			// throws.
			return BitmapFactory.decodeStream(fis);
		} finally {
			Util.closeQuietly(fis);
		}
	}

	/**
	 * A null bitmap is not cached, nor anything before PPCore is set up.
	 */
	public static void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap == null || PPCore.getInstance() == null) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 is ignored; the whole encoded image sits in
		// memory before Cache writes it.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		Cache.saveFile(Cache.getCacheFileName(url), new ByteArrayInputStream(out.toByteArray()));
	}
}
