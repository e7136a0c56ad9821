// Stand-in for Play services' GooglePlayServicesUtil (play-services-base AAR): the services count
// as available, and there is no built-in error dialog or notification to show.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
	}

	/** No built-in dialog: callers fall back to their own. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return getErrorDialog(errorCode, activity, requestCode, null);
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
			DialogInterface.OnCancelListener cancelListener) {
		// Always null; Play services returns a dialog for resolvable errors.
		return null;
	}

	/**
	 * Posts nothing, unlike Play services.
	 */
	public static void showErrorNotification(int errorCode, Context context) {
	}
}
