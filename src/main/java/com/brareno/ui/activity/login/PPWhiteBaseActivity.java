/*
 * Abstract base for the white-styled screens. onCreate runs the subclass's init, sets the base
 * layout, then inflates the subclass's content, bottom and footer layouts into fixed containers
 * and applies the global font. A subclass may call setWebViewLayout from init to use the web
 * layout, which leaves the bottom and footer containers unused. It also manages one loading dialog
 * tied to an AsyncTask, and it passes a finish result code back down the activity chain.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.activity.PPLoadingActivity;
import com.brareno.ui.activity.PPError;
import com.brareno.ui.activity.PPWhiteTitle;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public abstract class PPWhiteBaseActivity extends PPLoadingActivity {
	protected LinearLayout baseLayout;
	protected PPWhiteTitle titleView;
	protected LinearLayout contentLayout;
    protected LinearLayout bottomLayout;
    protected LinearLayout footerLayout;
    protected int layoutId;
    AsyncTask<?, Integer, ?> loadingTask;
	
    /**
     * Set only through setWebViewLayout; when true, bottomLayout and footerLayout are never looked
     * up and stay null.
     */
    boolean isWebView=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(0, 0);

		if (ResourceUtil.getResource() == null) {
			ResourceUtil.init(getApplicationContext());
		}

		layoutId = R.layout.pp_white_base_screen;
		

		try {
			// init runs before setContentView so it can change layoutId and isWebView; if it
			// throws, the error goes to gotoError and the layout is still set below.
			init();
		} catch (Throwable e) {
			gotoError(e);
		}
		
		setContentView(layoutId);
		
		baseLayout = (LinearLayout) findViewById(R.id.pp_base_layout);
		
		
		titleView = (PPWhiteTitle)findViewById(R.id.pp_white_title);
		Utility.setGlobalFont(titleView);
		
		contentLayout = (LinearLayout) findViewById(R.id.pp_white_content_body);
		LayoutInflater.from(getApplicationContext()).inflate(getContentId(), contentLayout);
		Utility.setGlobalFont(contentLayout);
		
		
		if(!isWebView){
			bottomLayout = (LinearLayout) findViewById(R.id.pp_white_content_bottom);
			int bottomId = getBottomId();
			if (bottomId > 0) {
				LayoutInflater.from(getApplicationContext()).inflate(bottomId, bottomLayout);
			}
			Utility.setGlobalFont(bottomLayout);

			footerLayout = (LinearLayout) findViewById(R.id.pp_white_content_footer);
			int footerId = getFooterId();
			if (footerId > 0) {
				LayoutInflater.from(getApplicationContext()).inflate(footerId, footerLayout);
			}
			Utility.setGlobalFont(footerLayout);
			
			baseLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the touch unconsumed, so normal touch handling goes
					// on after the keyboard is hidden.
					UIHelper.hideKeyboard(getApplicationContext(), baseLayout.getWindowToken());
					return false;
				}
			});
		}
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	protected abstract int getContentId(); 
	protected abstract int getBottomId(); 
	protected abstract int getFooterId(); 
	
	protected void setTitle(String title){
		titleView.setText(title);
	}

	/**
	 *  기본구조안에서 contentlayout을 채운다. 
	 */
	protected void setContentLayoutFullParent(){
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		contentLayout.setLayoutParams(param);
	}
	

	protected void exit(Activity curActivity) {
		UIHelper.exitToGame(curActivity);
	}
	
	protected void hideKeyboard(){
		UIHelper.hideKeyboard(getApplicationContext(), contentLayout.getWindowToken());
	}

	protected void dismissDialogSafe(int dialog) {
		try {
			// dismissDialog throws if this id was never shown through showDialog; the error is
			// logged and ignored, so stopLoading can be called at any time.
			dismissDialog(dialog);
		} catch (Throwable e) {
            PPLog.e("pplus","dismissDialog exception:",e);
		}
	}

	protected void showErrorDiaglog(Throwable throwable) {

        PPLog.d("pplus","showErrorDiaglog");

		UIHelper.showAlertDialog(this, throwable);
		
	}
	
	protected final int DIAG_LOADING=0x0392;
	protected void showLoading(AsyncTask<?, Integer, ?> loadingTask) {
		this.loadingTask = loadingTask;
		showDialog(DIAG_LOADING);
	}
	
	/**
	 * True while a task is stored and its status is not FINISHED; after a cancel the field is
	 * null, so this returns false.
	 */
	protected synchronized boolean isLoading() {
		return loadingTask != null && loadingTask.getStatus() != AsyncTask.Status.FINISHED;
	}
	
	public void stopLoading() {
		dismissDialogSafe(DIAG_LOADING);
	}
	
	/**
	 * Builds the same loading dialog for every id; cancelling it cancels the stored task with
	 * interruption and drops it, which makes isLoading false.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = new Dialog(this, R.style.pp_dialog_full_loading_2);
		dialog.setContentView(R.layout.pp_diag_loading);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (loadingTask != null) {

					// just cancel
					loadingTask.cancel(true);
					loadingTask = null;

				}
			}
		});

		return dialog;
	}
	
	
	protected void setBasePadding(int left, int top, int right, int bottom){
		contentLayout.setPadding(left, top, right, bottom);
		// Bottom and footer containers exist only in the standard layout, so they are padded only
		// when not in web view mode.
		if(!isWebView){
			bottomLayout.setPadding(left, top, right, bottom);
			footerLayout.setPadding(left, top, right, bottom);
		}
	}
	
	protected void setNoPadding(){
		contentLayout.setPadding(0, 0, 0, 0);
		if(!isWebView){
			bottomLayout.setPadding(0, 0, 0, 0);
			footerLayout.setPadding(0, 0, 0, 0);
		}
	}
	
	protected void setWebViewLayout(){
		// Takes effect only when called from init, since onCreate reads layoutId and isWebView
		// right after init returns.
		layoutId = R.layout.pp_white_base_web_screen;
		isWebView = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child that ended with RESULT_CODE_FINISH makes this screen return the same code and
		// finish, so the whole chain of these screens closes in turn.
		if (resultCode == UIHelper.RESULT_CODE_FINISH) {
			setResult(UIHelper.RESULT_CODE_FINISH);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * onCreate에서 모든 resource 로딩 바로 처리=> 단순작업은 이부분에서 처리한다. (thread아님)
	 */
	protected abstract void init();
}
