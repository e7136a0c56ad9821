package com.brareno.ui.activity;

import android.app.Activity;
import android.os.Bundle;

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
		UIHelper.unregisterActivity(this);
		super.onDestroy();
	}
}
