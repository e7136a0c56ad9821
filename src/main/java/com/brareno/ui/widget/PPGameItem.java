/*
 * Adapts an App record to the PPCommonBaseItem row shape. The icon loads from the app's image URL
 * at the requested size, showing the loading drawable meanwhile, and the title fills the top line.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.model.App;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

public class PPGameItem implements PPCommonBaseItem {
	final PPImage icon;
	final App app;

	public PPGameItem(App app, BitmapDrawable loading, int iconSize) {
		this.icon = new PPUrlImage(loading, loading, app.getImageUrl(iconSize));
		this.app = app;
	}

	public App getApp() {
		return app;
	}

	@Override
	public PPImage getIcon() {
		return icon;
	}

	@Override
	public CharSequence getTopString() {
		return app.getAppTitle();
	}

	@Override
	public CharSequence getBottomString(Context context) {
		// Without a login time the bottom line is null, so the row shows no last-played text.
		if (app.getLoginDt() != null) {
			return context.getString(R.string.pp_lastplayed, Utility.getLastPlayedTxt(app.getLoginDt()));
		}
		return null;
	}

}
