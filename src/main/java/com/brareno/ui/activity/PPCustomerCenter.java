/*
 * Builds the customer-centre address from the configured API host and app id, adds platform,
 * country and optional type and language parameters, then loads it in a web view with JavaScript
 * on. A logged-in member's udid and access token are sent as a URL-encoded POST body; otherwise
 * the page is fetched with a plain GET. The web view client cancels pages whose certificate fails,
 * closes the screen on the close link and hands mailto links to a mail app.
 */
package com.brareno.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Customer-centre page of the API host in a web view, for the country in nation_cd (or type_cd)
 * and the language in force_lang. It turns to optionalConfig.csboardOrientation;
 * brareno://closeview closes it.
 */
public class PPCustomerCenter extends PPWhiteLabelSupportingActivity {

	@Override
	int getContentId() {
		return R.layout.pp_customer_center;
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return true;
	}

	@Override
	void init() {
		PPConfig config = PPCore.getInstance().getConfig();
		PPConfig.ScreenOrientation orientation = config.optionalConfig.csboardOrientation;
		// Only SENSOR_LANDSCAPE is set directly; every other configured value goes through
		// UIHelper.doRotateScreen with its configOrientation.
		if (orientation == PPConfig.ScreenOrientation.SENSOR_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			UIHelper.doRotateScreen(this, orientation.configOrientation);
		}

		setTitle(getString(R.string.pp_customer_center));

		WebView webView = (WebView) findViewById(R.id.pp_cs_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				Utility.showSSLErrorPopup(PPCustomerCenter.this, error, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// a page whose certificate fails is never loaded, whichever button is chosen
						handler.cancel();
					}
				});
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("brareno://closeview")) {
					exit(PPCustomerCenter.this);
					return true;
				} else if (url.startsWith("mailto:")) {
					sendMail(url);
					return true;
				}
				// Any other link stays in the web view.
				return false;
			}
		});

		// PPFacade passes a country code as type_cd, so either extra names the country.
		Intent intent = getIntent();
		String nationCd = intent.getStringExtra("nation_cd");
		String typeCd = intent.getStringExtra("type_cd");
		String forceLang = intent.getStringExtra("force_lang");

		RequestProcessor.ApiHost apiHost = RequestProcessor.ApiHost.getHostByApiServer(config.targetServer);
		boolean dev = apiHost == RequestProcessor.ApiHost.DEV;
		Uri.Builder url = Uri.parse((dev ? "http://" : "https://") + apiHost.host + (dev ? ":" + apiHost.port : "")
				+ apiHost.urlPrefix + "/cs/game/" + config.appId).buildUpon();
		url.appendQueryParameter("platform_cd", "ANDROID");
		// The country falls back from nation_cd to type_cd to the device locale: with only
		// type_cd=KR, both nation_cd=KR and type_cd=KR are sent; with neither, an en_US device
		// sends nation_cd=US.
		url.appendQueryParameter("nation_cd",
				nationCd != null ? nationCd : typeCd != null ? typeCd : Locale.getDefault().getCountry());
		if (typeCd != null) {
			url.appendQueryParameter("type_cd", typeCd);
		}
		if (forceLang != null) {
			url.appendQueryParameter("force_lang", forceLang);
		}

		// A logged-in member is identified as on the policy page: udid and token go in the POST body.
		if (PPCore.getInstance().isLoggedIn()) {
			// Uri.encode keeps characters such as & or = in the values from splitting the form
			// fields.
			String postData = "udid=" + Uri.encode(PPCore.getInstance().getUdid()) + "&access_token="
					+ Uri.encode(PPCore.getInstance().getAccessToken());
			webView.postUrl(url.toString(), postData.getBytes(Charset.forName("UTF-8")));
		} else {
			webView.loadUrl(url.toString());
		}
	}
}
