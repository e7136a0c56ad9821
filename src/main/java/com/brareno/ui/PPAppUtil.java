/*
 * Static helpers that read the host app's own package through its Context: a string resource by
 * name, an application meta-data value, the icon as a bitmap and the launcher activity's class
 * name. Each returns null for a missing item, except the icon, which always comes back as a
 * bitmap.
 */
package com.brareno.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * Reads the host app's own resources, meta-data, icon and launcher activity.
 */
public final class PPAppUtil {

	private PPAppUtil() {
	}

	/**
	 * The host string resource with this name, or null when there is none.
	 */
	public static String getString(Context context, String name) {
		// getIdentifier answers 0 when no string of that name exists, and that is mapped to null.
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}

	/**
	 * The &lt;application&gt; meta-data value under key as text, or null when it is absent.
	 */
	public static String getAppMetadata(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData == null || metaData.get(key) == null) {
				return null;
			}
			// Meta-data values may be numbers or booleans, so String.valueOf turns them into text;
			// an integer 3 comes back as "3".
			return String.valueOf(metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The app icon drawn into a bitmap.
	 */
	public static Bitmap getAppIcon(Context context) {
		Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
		// A BitmapDrawable's own bitmap is returned as is, without a copy.
		if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
			return ((BitmapDrawable) icon).getBitmap();
		}
		// Drawables without a fixed size report -1, so each side is raised to at least 1;
		// createBitmap rejects zero or negative sizes.
		int width = Math.max(icon.getIntrinsicWidth(), 1);
		int height = Math.max(icon.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Without bounds the drawable would draw into an empty area and leave the bitmap blank.
		icon.setBounds(0, 0, width, height);
		icon.draw(canvas);
		return bitmap;
	}

	/**
	 * The class name of the activity that launches the app, or null when it has none.
	 */
	public static String getLauncherClassName(Context context) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent == null) {
			return null;
		}
		ComponentName component = launchIntent.getComponent();
		return component == null ? null : component.getClassName();
	}
}
