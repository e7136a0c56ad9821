/*
 * Reads the saved push token from the SDK's preferences through Utility.getPref; a private
 * constructor keeps the class static-only, and callers always get a non-null string.
 */
package com.brareno.google.android.gcm;

import android.content.Context;

import com.brareno.ui.internal.Utility;

/**
 * The device token kept by the SDK: the FCM token stored under "fcm_token" when it is registered.
 */
public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/**
	 * The stored token, or "" when none is stored.
	 */
	public static String getRegistrationId(Context context) {
		String token = Utility.getPref(context, "fcm_token");
		return token == null ? "" : token;
	}
}
