/*
 * Welcome screen with a login button and an anonymous or simple sign-up button, built inside the
 * white base screen. The base onCreate inflates the layout from getContentId before this class
 * looks up its buttons. A back press asks for confirmation before it ends the process.
 */
package com.brareno.ui.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPWelcome extends PPWhiteBaseActivity {

	public static final String LOG_TAG = "pplus_temp";
	PPWhiteTitle titleView;
	Button			loginBtn;
	Button			anonyLoginBtn;
	final String	when = "welcome";
	/**
	 * Read from PPCore in onCreate; when false, setWidget relabels both buttons and the guide
	 * text.
	 */
	private boolean allowAnonymousSignup = false;

	@Override
	protected int getContentId() {
		return R.layout.pp_white_welcome;
	}

	/**
	 * Zero makes the base class skip inflating a bottom area; getFooterId below works the same
	 * way.
	 */
	@Override
	protected int getBottomId() {
		return 0;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}

	@Override
	protected void init() {

	}

	@Override
	public void onBackPressed() {
		String title = getResources().getString(R.string.pp_sdk_kill_message);

		Dialog exitDiag = UIHelper.makeConfirmDiag(this, title, true, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					closeApp();
				}
			}
		}, R.string.pp_exit);

		exitDiag.show();
	}

	/**
	 * Moves the task to the back first, then kills this process, so the app leaves the screen
	 * before it stops.
	 */
	private void closeApp() {
		moveTaskToBack(true);
		Process.killProcess(Process.myPid());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		// Checked after super.onCreate, so the layout is already set; an invalid instance closes
		// the screen before any widget is wired.
		if (!Utility.checkValidInstance(false)) {
			finish();
			return;
		}
		allowAnonymousSignup = PPCore.getInstance().isAllowAnonymous();
		setWidget();
		setListener();
	}
	
	private void setListener(){
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		anonyLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				LoginControllerDataStore.getLoginCallerActivity();
			}
		});
	}

	private void setWidget(){
		setTitle(getString(R.string.pp_welcome_pmang_1));
		loginBtn = (Button) findViewById(R.id.pp_btn_login);
		anonyLoginBtn = (Button) findViewById(R.id.pp_btn_anony_login);

		if (!allowAnonymousSignup) {
			loginBtn.setText(R.string.pp_btn_login);
			anonyLoginBtn.setText(R.string.pp_btn_simple_signup);

			TextView guideText = (TextView) findViewById(R.id.pp_login_welcome_text);
			if (guideText != null) {
				guideText.setText(R.string.pp_login_guide_welcome_no_anonymous);
			}

		}
	}
}
