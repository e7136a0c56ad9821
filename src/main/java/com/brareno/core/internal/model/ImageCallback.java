/*
 * Implement this to follow one image load; ImageCallbackAdapter gives empty versions of all three
 * methods.
 */
package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * Result of an image load: onPrepare, then onLoad with the bitmap or onError.
 */
public interface ImageCallback {

	void onLoad(Bitmap bitmap);

	void onError(Throwable t);

	void onPrepare();

}
