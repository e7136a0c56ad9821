/*
 * Gives SDK screens one way to report a failure: log it, return to the game on an expired token,
 * and otherwise open PPError and wait for its result.
 */
package com.brareno.ui.activity;

import android.content.Intent;

import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.UIHelper;

/**
 * Base of the screens that send their failures to the error screen.
 */
public abstract class PPLoadingActivity extends PPBaseActivity {

	public void gotoError(Throwable e) {

        PPLog.w("pplus", "error in activity!", e);

		// An expired token returns to the game instead of showing the error screen.
		if (e instanceof TokenExpiredException) {
			UIHelper.exitToGame(this);
			return;
		}
		
		Intent intent = new Intent(this, PPError.class);
		// A null throwable is reported as the unknown error type.
		if (e != null) {
			intent.putExtra("ERROR_TYPE", e.getClass().getName());
		} else {
			intent.putExtra("ERROR_TYPE", PPError.ERROR_TYPE_UNKNOWN);
		}

		intent.putExtra("view_kind", 0);
		// SINGLE_TOP and REORDER_TO_FRONT bring an existing error screen forward instead of
		// stacking a second one; NO_ANIMATION makes the switch instant.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);

		startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_ERROR);
	}
}
