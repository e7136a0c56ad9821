/*
 * Caches the application's Resources in a static field for code that has no Context; init must run
 * before getResource returns them.
 */
package com.brareno.ui.internal;

import android.content.Context;
import android.content.res.Resources;

/**
 * Keeps the application's Resources for screens and push code that run without the SDK's
 * context at hand. getResource returns null until init is called.
 */
public class ResourceUtil {

	private static Resources resources;

	public static void init(Context ctx) {
		resources = ctx.getApplicationContext().getResources();
	}

	public static Resources getResource() {
		return resources;
	}
}
