/*
 * Supplies what a list row shows; only the bottom text needs a Context.
 */
package com.brareno.ui.widget;

import android.content.Context;

import com.brareno.ui.widget.image.PPImage;

/**
 * A list row: icon, top line and bottom line.
 */
public interface PPCommonBaseItem {
	PPImage getIcon();

	CharSequence getTopString();

	CharSequence getBottomString(Context context);
}
