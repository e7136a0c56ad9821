/*
 * Shows a single failure message and reports back to the screen that opened it: the error class
 * name in the intent picks a network message or a general one, and leaving by the button or by
 * back always sets RESULT_CODE_FINISH.
 */
package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

/**
 * Error screen. Shows one message for the error class named in ERROR_TYPE; confirm or back
 * closes it with the finish code, so the screens that opened it close too.
 */
public class PPError extends PPBaseActivity {
	/**
	 * Sent when no throwable is known; it matches neither network class, so the general message
	 * appears.
	 */
	public static final String ERROR_TYPE_UNKNOWN = "ERROR_TYPE_UNKNOWN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_error);

		String errorType = getIntent().getStringExtra(UIHelper.BUNDLE_KEY_ERROR_TYPE);
		// Timeouts and request failures are network problems, as UIHelper.showAlertDialog sorts them.
		boolean network = TimeoutException.class.getName().equals(errorType)
				|| RequestFailException.class.getName().equals(errorType);
		TextView message = (TextView) findViewById(R.id.pp_error_message);
		message.setText(network ? R.string.pp_error_network_diag : R.string.pp_err_message_fail);

		Button confirm = (Button) findViewById(R.id.pp_error_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button reuses the back path, so both exits set the same result.
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(UIHelper.RESULT_CODE_FINISH);
		finish();
	}
}
