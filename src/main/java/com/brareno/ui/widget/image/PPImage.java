/*
 * Exposes an image that may finish loading later, with a callback for that moment.
 */
package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * An image that may still be loading.
 */
public interface PPImage {
	BitmapDrawable getIcon(PPImageCallback callback);

	BitmapDrawable getImage();

	boolean isLoadingComplete();
}
