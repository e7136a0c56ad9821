/*
 * Shows the terms and policy page in a WebView and records the user's consent when the page
 * navigates to the agree link. onCreate builds a POST request whose target and body depend on
 * whether the user is logged in, and makeURL derives the base address from the configured API
 * server. Agreeing stores the consent flags, sets RESULT_OK and reports success to the
 * CHECK_TERM_AND_POLICY callback; leaving with back before login reports an error to the same
 * callback. A load error swaps in a failure layout whose retry button reposts the same URL and
 * data.
 */
package com.brareno.ui.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PPPublisherPolicy extends PPWhiteBaseActivity {
	WebView mWebView = null;
	private String targetUrl = "";
	/**
	 * POST body reused by retry; stays null if encoding fails.
	 */
	private byte[] postData = null;
	/**
	 * True until the first page finishes, so the delayed loading dialog is shown and removed only
	 * for the first load.
	 */
	boolean isFirstLoading = true;
	View viewWeb = null;
	View viewUrlFail = null;
	Dialog jsAlert = null;
	/**
	 * Collects SSL error handlers that arrive while one error popup is open, so a single popup
	 * answers all of them.
	 */
	private final List<SslErrorHandler> sslErrorHandlerList = new ArrayList<SslErrorHandler>();
	/**
	 * Country code from the intent extra; used only in the logged-out request body.
	 */
	private String nation_cd = null;

	Button agreeBtn, btnWebRetry;

	/**
	 * Creates the WebView in code and adds it to the web layout, with JavaScript on, no cache and
	 * no saved form data or passwords.
	 */
	private void initWebView() {
		mWebView = new WebView(this);
		LinearLayout layout = (LinearLayout) findViewById(R.id.pp_web_layout);
		layout.addView(mWebView);
		mWebView.setBackgroundColor(Color.rgb(40, 40, 40));
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webViewSettings = mWebView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webViewSettings.setBuiltInZoomControls(false);
		webViewSettings.setSaveFormData(false);
		webViewSettings.setSavePassword(false);
		webViewSettings.setSupportZoom(false);

		mWebView.setWebChromeClient(new WebChromeClient() {

			// Shows page alerts as a native confirm dialog; confirming or cancelling completes the
			// JsResult, and returning true keeps the WebView from showing its own alert. A failure
			// to show the dialog is ignored.
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				jsAlert = UIHelper.makeConfirmDiag(PPPublisherPolicy.this, message, false,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								result.confirm();
							}
						}, R.string.pp_confirm);
				jsAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				try {
					jsAlert.show();
				} catch (Exception e) {
				}

				return true;
			}

			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only the first finished page removes the loading dialog; later navigations leave
				// it alone.
				if (isFirstLoading) {
					removeDialog(DIAG_LOADING);
					isFirstLoading = false;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				PPLog.d("pplus_login", "[onReceivedError] : "
						+ String.format("errorCode:%d,  description:%s, failingUrl:%s", errorCode, description,
								failingUrl));
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error switches to the failure layout; the retry button restores the web
				// layout and posts again.
				webViewChangeError();
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				PPLog.d("pplus_login", "errorCode:" + error.getPrimaryError() + ", description:onReceivedSslError");
				// Only the first handler clears the view and opens a popup; later ones are queued
				// until it is answered, after which a new error opens a new popup.
				if (sslErrorHandlerList.isEmpty()) {
					sslErrorHandlerList.add(handler);
					
					Utility.clearWebView(view);
					Utility.showSSLErrorPopup(PPPublisherPolicy.this, error, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// a page whose certificate fails is never loaded, whichever button is chosen
							for (SslErrorHandler handler : sslErrorHandlerList) {
								handler.cancel();
							}
							sslErrorHandlerList.clear();
						}
					});
				} else
					sslErrorHandlerList.add(handler);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				PPLog.d("pplus_login", "catch url : " + url);
				// The agree link is matched as a substring anywhere in the URL. Day consent is
				// true only if isDay=Y appears, and night consent is read only when isNight
				// appears at all: a link ending isDay=Y&isNight=N gives day true and night false,
				// while a link without isNight stores no advertising choice.
				if (url.contains("brareno://closeview?link=agree")) {
					Utility.setAgreePolicyMobilePrivacy(true);
					Utility.saveLocalPushAllow(true);

					boolean isDay = url.contains("isDay=Y");
					boolean isNight = false;
					if (url.contains("isNight")) {
						isNight = url.contains("isNight=Y");
						// Logged-in users have the choice applied through PPImpl; otherwise it is
						// stored locally with the current time in seconds and a toast confirms it.
						if (PPCore.getInstance().isLoggedIn()) {
							PPImpl.getInstanceIfValid().setAdvertisePolicy(isDay, isNight);
						} else {
							Utility.setAgreeAdvertise(isDay, isNight, System.currentTimeMillis() / 1000);
							UIHelper.makeEulaConfirmToast(PPCore.getInstance().getCtx(), isDay, isNight);
						}
					}

					if (PPCore.getInstance().isLoggedIn()) {
						Toast.makeText(PPPublisherPolicy.this, "약관 동의 모두 완료.. if adult then 본인확인창으로", Toast.LENGTH_SHORT).show();
					}
					// RESULT_OK and the success callback with value "true" are sent before
					// finishing; returning true keeps the WebView from loading the link.
					setResult(RESULT_OK);
					PPCallback callback = CallbackManager.getAndRemove(CallbackManager.CHECK_TERM_AND_POLICY);
					if (callback != null) {
						callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
					}

					finish();
					return true;
				} else {
					// Every other URL opens in the internal browser while the WebView stays on the
					// current page.
					UIHelper.openUrlWithInternalBrowser(PPPublisherPolicy.this, url);
				}
				return true;
			}
		});
	}

	/**
	 * Builds the policy address from the configured API server: the DEV host gets http plus its
	 * port, other hosts https without a port, followed by the host's URL prefix and the game EULA
	 * path.
	 */
	private String makeURL() {
		final RequestProcessor.ApiHost apiHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance()
				.getConfig().targetServer);
		final RequestScheme scheme = (apiHost == RequestProcessor.ApiHost.DEV) ? RequestScheme.HTTP : RequestScheme.HTTPS;

		String url = scheme.name() + "://" + apiHost.host.toString();
		if (apiHost == RequestProcessor.ApiHost.DEV) {
			url += ":" + apiHost.port;
		}
		PPLog.e(apiHost.host.toString());
		PPLog.e(String.valueOf(apiHost.port));
		PPLog.e(scheme.name().toString());
		PPLog.e(url + "" + apiHost.urlPrefix + "/eula/6/game");
		url = url + "" + apiHost.urlPrefix + "/eula/6/game";
		PPLog.d("TermAndPolicy Url:" + url);

		boolean isDsa = PPCore.getInstance().getConfig().optionalConfig.isDsa;		
		
		// With the isDsa option, the two NEON hosts use fixed addresses instead of the built one;
		// other hosts keep it.
		if (isDsa) {
			if (apiHost == RequestProcessor.ApiHost.NEON_QA) {
				url = "https://qa-global.policy.example/api/eula/6/game";
				return url;
			}
			
			if (apiHost == RequestProcessor.ApiHost.NEON_REAL) {
				url = "https://global.policy.example/api/eula/6/game";
				return url;
			}
		}

		return url;
	}

	private void setListener() {
		btnWebRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webViewChangeHome();
			}
		});
	}

	private void setWidget() {
		setNoPadding();

		titleView.setVisibility(View.GONE);
		setContentLayoutFullParent();
		viewWeb = findViewById(R.id.pp_web_layout);
		viewUrlFail = findViewById(R.id.pp_web_fail_layout);

		initWebView();

		btnWebRetry = (Button) findViewById(R.id.pp_web_retry_btn);
	}

	private void webViewChangeError() {
		viewWeb.setVisibility(View.GONE);
		viewUrlFail.setVisibility(View.VISIBLE);
	}

	/**
	 * Reposts the targetUrl and postData built in onCreate, so a retry repeats the original
	 * request.
	 */
	private void webViewChangeHome() {
		viewWeb.setVisibility(View.VISIBLE);
		viewUrlFail.setVisibility(View.GONE);
		mWebView.postUrl(targetUrl, postData);
	}

	@Override
	protected int getContentId() {
		return R.layout.pp_diag_publisher_policy;
	}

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
		setWebViewLayout();
	}

	@Override
	public void onBackPressed() {
		// Back does nothing once logged in; before login it asks to exit, and only the positive
		// button cancels the activity and reports error 500 with value "false".
		if (!PPCore.getInstance().isLoggedIn()) {
			UIHelper.makeConfirmDiag(this, getResources().getString(R.string.pp_sdk_kill_message), true,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								setResult(RESULT_CANCELED);
								finish();
								PPCallback callback = CallbackManager
										.getAndRemove(CallbackManager.CHECK_TERM_AND_POLICY);
								if (callback != null) {
									callback.onError(JSONManager.composeDelegateMsgWithValue(500, "false"));
								}
							}
						}
					}, R.string.pp_exit).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			this.nation_cd = intent.getExtras().getString("nation_cd");
		}
		
		// Closes at once when no valid SDK instance is available, before any view is built.
		if (!Utility.checkValidInstance(false)) {
			finish();
			return;
		}

		PPLog.d("pplus_login", "PublisherEula onCreate");

		setWidget();
		setListener();

		// Logged in, the identity travels in the POST body (udid, access token, scheme version,
		// platform, release value and the device locale country) and the URL stays bare.
		if (PPCore.getInstance().isLoggedIn()) {
			targetUrl = makeURL();
			StringBuffer query = new StringBuffer();
			query.append("udid=" + PPCore.getInstance().getUdid());
			query.append("&access_token=" + PPCore.getInstance().getAccessToken());
			query.append("&result_scheme_ver=2");
			query.append("&platform_cd=ANDROID");
			try {
				// The release value is the part after the space in the fixed version string.
				query.append("&release_ymd=" + "1.8 210203".split(" ")[1]);
			} catch (Exception e) {
			}
			query.append("&nation_cd=" + Locale.getDefault().getCountry());
			try {
				postData = query.toString().getBytes("utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// post data carries the access token, so it is not logged
			PPLog.d("pplus_login", "publisher policy (game service policy) : " + targetUrl);
			mWebView.postUrl(targetUrl, postData);

			// The loading dialog appears only if the first page has not finished within 100 ms.
			mWebView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isFirstLoading)
						showDialog(DIAG_LOADING);
				}
			}, 100);

		} else {
			// Logged out, the app id and fixed query parameters go in the URL, and the body holds
			// only the nation code from the intent, or is empty when none was given.
			targetUrl = makeURL() + "/" + PPCore.getInstance().getConfig().appId
					+ "?result_scheme_ver=2&platform_cd=ANDROID&release_ymd=" + "1.8 210203".split(" ")[1];
			StringBuffer query = new StringBuffer();
			if(nation_cd != null) {
				query.append("&nation_cd=" + nation_cd);
			}
			try {
				postData = query.toString().getBytes("utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			PPLog.d("pplus_login", "publisher policy (game service policy) : " + targetUrl + ", post data : " + query);
			mWebView.postUrl(targetUrl, postData);
		}
	}
}
