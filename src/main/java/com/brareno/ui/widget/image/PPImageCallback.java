/*
 * Receives the loaded drawable; it is the callback given to PPImage.getIcon.
 */
package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * Hears when an image has finished loading.
 */
public interface PPImageCallback {
	void onImageLoaded(BitmapDrawable image);
}
