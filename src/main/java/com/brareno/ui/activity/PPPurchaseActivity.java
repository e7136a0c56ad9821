/*
 * Acts as a trampoline: it picks the store's input screen from the configured PG, forwards the
 * launching intent's extras and closes itself whatever the outcome.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.PPConfig;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.internal.JSONManager;

/**
 * Starts the purchase screen of the configured store (optionalConfig.pg) with every extra of this
 * intent, then closes. A store without a purchase screen is reported as a purchase failure.
 */
public class PPPurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
		Class<?> inputActivity = null;
		if (pg == PPConfig.PG.GOOGLEPLAY) {
			inputActivity = PPPurchaseGoogleplayInputActivity.class;
		} else if (pg == PPConfig.PG.ONESTORE) {
			inputActivity = PPPurchaseOnestoreInputV5Activity.class;
		}

		if (inputActivity != null) {
			Intent input = new Intent(this, inputActivity);
			// putExtras(intent) copies every extra of the launching intent, so the store screen
			// sees the same INAPP_ID and the other values.
			input.putExtras(intent);
			startActivity(input);
		} else {
			JSONManager.invokeOnPurchaseFail(intent.getStringExtra("INAPP_ID"), 0,
					new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED));
		}
		// finish runs on both branches, so this screen never stays on the stack.
		finish();
	}
}
