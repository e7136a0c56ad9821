package com.brareno.push.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.ui.PPAppUtil;

/**
 * Provides methods related to GCM
 **/
public class PPFcmUtil {

	private static PPLogger logger = PPLoggerManager.getLogger(PPFcmUtil.class);

	/**
	 *
	 * Check the Availability of googlePlay Service
	 */
	private static boolean checkPlayServices(Context ctx) {

		// User-resolvable errors such as an update or install still return true, so a token fetch
		// is attempted. Only unsupported devices return false.
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int resultCode = googleAPI.isGooglePlayServicesAvailable(ctx);

		if(resultCode != ConnectionResult.SUCCESS) {
			// googlePlay service에 연결할 수 없는 경우
			if(googleAPI.isUserResolvableError(resultCode)) {
				// googlePlay service를 사용할 수 없으나 사용자에 의한 해결이 가능한 경우 (업데이트, 설치 등...)
				logger.w("checkPlayService, resultCode : %d", resultCode);
				return true;
			} else {
				// googlePlay service를 사용할 수 없는 경우
				logger.e("checkPlayService, This device is not supported.");
				return false;
			}
		}
		return true;
	}


	/**
	 * Gets the GCM token from the Firebase.
	 * This function must be called from a blocking thread.
	 *
	 * @param ctx the context
	 * @return gcm token
	 */
	public static String getFcmToken(Context ctx) {
		// The google_app_id and gcm_defaultSenderId string resources must both be non-empty.
		// Otherwise null is returned before Firebase is touched.
		try {

			// Check Play Service.
			if(!checkPlayServices(ctx)) {
				logger.e("Firebase error, Google Play service is not available.");
				return null;
			}

			String googleAppId = PPAppUtil.getString(ctx, "google_app_id");
			if(TextUtils.isEmpty(googleAppId)){
				logger.e("if you want use Firebase, set 'google_app_id' in the string.xml");
				return null;
			}

			String senderId = PPAppUtil.getString(ctx, "gcm_defaultSenderId");

			if(TextUtils.isEmpty(senderId)){
				logger.e("if you want use Firebase, set 'gcm_defaultSenderId' in the string.xml");
				return null;
			}

			// The app is initialized only when this process has no FirebaseApp yet.
			if(FirebaseApp.getApps(ctx).isEmpty()) {
				FirebaseApp.initializeApp(ctx);
			}

			return FirebaseInstanceId.getInstance().getToken(senderId, "FCM"); // blocking method. call in background thread

		} catch (Exception e) {
			logger.e("Failed to complete fcm token", e);
		}

		return null;
	}

	/**
	 * Deletes the previously stored GCM Token.
	 * This function must be called from a blocking thread.
	 *
	 * @param ctx the context
	 */
	public static void deleteFcmToken(Context ctx) {
		// Same preconditions as getFcmToken. Failures are only logged, and the caller gets no
		// signal.
		try {
			// Check Play Service.
			if(!checkPlayServices(ctx)) {
				logger.e("Firebase error, Google Play service is not available.");
				return;
			}

			String googleAppId = PPAppUtil.getString(ctx, "google_app_id");
			if(TextUtils.isEmpty(googleAppId)){
				logger.e("if you want use Firebase, set 'google_app_id' in the string.xml");
				return;
			}

			String senderId = PPAppUtil.getString(ctx, "gcm_defaultSenderId");
			if(TextUtils.isEmpty(senderId)){
				logger.e("if you want use Firebase, set 'gcm_defaultSenderId' in the string.xml");
				return;
			}

			if(FirebaseApp.getApps(ctx).isEmpty()) {
				FirebaseApp.initializeApp(ctx);
			}

			FirebaseInstanceId.getInstance().deleteToken(senderId, "FCM"); // blocking method. call in background thread

		} catch (Exception e) { logger.e("Failed to delete gcm token", e); }
	}
}
