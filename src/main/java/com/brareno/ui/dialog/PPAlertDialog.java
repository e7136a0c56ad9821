/*
 * Shows an error message as a one-button confirm dialog hosted in its own activity. onCreate picks
 * the text from the launching intent: either a numeric code, mapped to a string resource by
 * getErrorDiagMsgId, or a raw "errorMsg" extra. It also keeps an optional login-error JSON string.
 * When the activity finishes, that JSON, if present and non-empty, is handed to
 * JSONManager.invokeOnLoginFail, so the login-fail callback fires after the user closes the
 * dialog.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;

public class PPAlertDialog extends Activity {

	private String loginErrorJsonstring = "";
	public static final String BUNDLE_LOGIN_ERROR_JSONSTRING = "BUNDLE_LOGIN_ERROR_JSONSTRING";
	
	public static final int DIAG_DEFAULT_ERROR 		= 900;
	public static final int DIAG_NETWORK_ERROR 		= 911;
	public static final int DIAG_PROCESS_ERROR 				= 912;
	public static final int DIAG_TOKEN_EXPIRED_ERROR = 921;
	public static final int DIAG_PASSWD_ERROR 		= 922;
	public static final int DIAG_EMAIL_ERROR 		= 923;
	public static final int DIAG_BOTH_ERROR 		= 924;
	public static final int DIAG_LOGIN_ERROR 		= 931;
	public static final int DIAG_CAPTCHAR_ERROR 		= 932;
	public static final int DIAG_PASSWD_CONFIRM_ERROR 		= 933;

	/**
	 * For Pmang EULA 
	 */
	public static final int DIAG_PMANG_EULA_NOT_CHECK = 941;
	
	private AlertDialog dialog;
	
	/**
	 * Maps a dialog code to its message resource. Codes with no case, such as 900 or 912, fall to
	 * the generic failure text, while 922 gives the blank-password text.
	 */
	private int getErrorDiagMsgId(int diagCode) {
		
		switch (diagCode) {
		case DIAG_NETWORK_ERROR:
			return R.string.pp_error_network_diag;
		case DIAG_LOGIN_ERROR:
			return R.string.pp_login_fail;
		case DIAG_TOKEN_EXPIRED_ERROR:
			return R.string.pp_err_token_expired;
		case DIAG_PMANG_EULA_NOT_CHECK:
			return R.string.pp_pmang_eula_not_check_msg;
		case DIAG_PASSWD_ERROR:	
			return R.string.pp_login_blank_password;
		case DIAG_EMAIL_ERROR:
			return R.string.pp_login_blank_email;
		case DIAG_BOTH_ERROR:
			return R.string.pp_login_blank;
		case DIAG_CAPTCHAR_ERROR:
			return R.string.pp_captchar_error;
		case DIAG_PASSWD_CONFIRM_ERROR:
			return R.string.pp_error_reset_password_confirm;
		default:
			return R.string.pp_err_message_fail;
		}
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// The extra read in onCreate may be null, so both checks guard the callback.
		if (loginErrorJsonstring != null && loginErrorJsonstring.length() > 0)
			JSONManager.invokeOnLoginFail(loginErrorJsonstring);
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a screen recreated on rotation shows its own dialog
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PPLog.d("pplus_alert", "alert onCreate");
		
		String errMsg = null;
		
		if (getIntent() != null) {
			int diagId = getIntent().getIntExtra("diagId", 0);
			// Zero is the getIntExtra default, so a missing "diagId" falls back to the free-text
			// "errorMsg" extra.
			if (diagId != 0) {
				int errMsgId = getErrorDiagMsgId(diagId);
				errMsg = getString(errMsgId);
			} else {
				errMsg = getIntent().getStringExtra("errorMsg");
			}
			loginErrorJsonstring = getIntent().getStringExtra(BUNDLE_LOGIN_ERROR_JSONSTRING);
		} else {
			errMsg = getString(R.string.pp_pmang_error_msg_unknown_login_error);
		}
		dialog = UIHelper.makeConfirmDiag(this, errMsg, false,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Finishing here is what triggers the login-fail callback in finish.
				finish();
			}
		}, R.string.pp_confirm);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
