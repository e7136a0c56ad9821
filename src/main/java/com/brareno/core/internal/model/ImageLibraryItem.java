/*
 * Value holder filled once by its constructor; only the bitmap and the file path have getters.
 */
package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * An image picked from the library or camera: the bitmap, the file it is in and its orientation.
 */
public class ImageLibraryItem {
	private Bitmap bitmap;
	private String filePath;
	private int orientation;

	/**
	 * The Bitmap reference is stored as given, so the caller and this item share the same Bitmap
	 * object.
	 */
	public ImageLibraryItem(Bitmap bitmap, String filePath, int orientation) {
		this.bitmap = bitmap;
		this.filePath = filePath;
		this.orientation = orientation;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getFilePath() {
		return filePath;
	}
}
