/*
 * Gives every SDK screen two shared behaviours: it is on UIHelper's list of live screens for its
 * lifetime, and it can pass a mailto link to a mail app.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.UIHelper;

/**
 * Base of the SDK's screens. Each one is registered while it lives, so UIHelper.exitToGame can
 * close all of them at once.
 */
public abstract class PPBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIHelper.registerActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Leaving the list before super.onDestroy keeps exitToGame from reaching a screen that is
		// already being torn down.
		UIHelper.unregisterActivity(this);
		super.onDestroy();
	}

	/** Hands a mailto link to a mail app through ACTION_SENDTO, if there is one. */
	protected void sendMail(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// Without this catch, a device with no mail app would crash the screen; here the link
			// is only logged.
			PPLog.w("pplus_ui", "no mail app for " + url);
		}
	}
}
