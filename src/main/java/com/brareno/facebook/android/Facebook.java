/*
 * Ends a Facebook web login by clearing every cookie in the app's WebView store, not only
 * Facebook's; no callback is passed, so completion is not reported.
 */
package com.brareno.facebook.android;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.IOException;

/**
 * Minimal Facebook session entry: logout clears the web view cookies that keep the Facebook login.
 */
public class Facebook {

	public Facebook(String appId) {
	}

	public void logout(Context context) throws IOException {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
