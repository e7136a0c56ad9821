/*
 * A no-op base: each method returns at once, so a subclass that does not override onError drops
 * load failures without notice.
 */
package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * ImageCallback that ignores every event; subclasses override only the ones they need.
 */
public class ImageCallbackAdapter implements ImageCallback {

	@Override
	public void onLoad(Bitmap bitmap) {
	}

	@Override
	public void onError(Throwable t) {
	}

	@Override
	public void onPrepare() {
	}

}
