/*
 * Signs a player in to Google Play Games, then uses the player id and display name from that
 * session to log in to the SDK's own backend, or signs the player out of Games when the launching
 * intent asks for logout. onCreate builds the GoogleApiClient, onStart connects it and onStop
 * disconnects it. A failed connection goes through onConnectionFailed, which may start a
 * resolution activity; its outcome returns through onActivityResult, which reconnects. Once
 * connected, onConnected chooses between login and googleplay_logout, and every login outcome
 * finishes the activity and reports to the callback registered under CallbackManager.LOGIN.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

/**
 * Registers itself as both the connection listener and the failure listener of its own client, so
 * all Games connection events come back to this instance.
 */
public class GamePlayLogin_DMQ extends Activity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	final String TAG = "GamePlayLogin";

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Set while a resolution activity is running, so further onConnectionFailed calls in that time
	 * return early instead of starting a second resolution; cleared in onActivityResult.
	 */
	private boolean mResolvingConnectionFailure = false;
	/**
	 * Allows only one automatic resolution attempt per activity instance; once it is spent, a
	 * later connection failure goes straight to onLoginFail.
	 */
	private boolean mAutoStartSignInFlow = true;
	/**
	 * Request code passed to the resolution activity and to error dialogs; onActivityResult
	 * handles only results that carry it.
	 */
	private static final int RC_SIGN_IN = 9001;

	/**
	 * Intent extra key read in onConnected; when its value equals PLAYGAME_LOGOUT the activity
	 * signs out instead of logging in.
	 */
	private final String PLAYGAME_LOGINOUT = "loginout";
	private final String PLAYGAME_LOGOUT = "logout";
	private final String THREAD_EXTRAS = "thread_name";
	/**
	 * Filled from the THREAD_EXTRAS intent extra and forwarded unchanged as the last argument of
	 * the backend login; stays empty when the extra is absent.
	 */
	private String thread_name = "";

	/**
	 * Reads the four stored consent flags and sends them with the Games identity to the backend
	 * login; the outcome arrives asynchronously in the adapter below.
	 */
	private void login(String playerId, String nickName) {
		boolean isAgreed = Utility.isAgreeMobileServiceEula();
		boolean isPrivacyAgreed = Utility.isAgreePrivacyEula();
		boolean isAdAgreed = Utility.isAdvertiseTerm();
		boolean isNightPushAgreed = Utility.isAdvertiseNightTerm();

		PPCore.getInstance().loginByGamePlayId_share_DMQ(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				PPLog.d("pplus_login", "loginByGamePlayId api call success!");
				// The activity is finished before the caller is notified, and a null callback is
				// skipped, so the login still completes when no caller registered one.
				finish();
				PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
				if (callback != null) {
					// Success uses message code 0 and wraps the JSON login result kept by PPCore.
					callback.onSuccess(
							JSONManager.composeDelegateMsgWithValue(
									0, PPCore.getInstance().getJsonLoginResult()));
				}

				if (PPImpl.getInstanceIfValid() != null) {
					PPImpl.getInstanceIfValid().loginPostProcessWithGlobal();
				}
			}

			@Override
			public void onError(Throwable e) {
				// Backend errors are converted to the delegate message format and take the same
				// failure path as Games connection errors.
				onLoginFail(JSONManager.composeDelegateMsg(e, null));
			}
		}, UIHelper.getSDKVersion(), playerId, nickName, isAgreed,
				isPrivacyAgreed, isAdAgreed, isNightPushAgreed,thread_name);
	}

	/**
	 * Shared failure path for backend errors, connection failures and cancelled sign-in: it always
	 * finishes the activity, then passes the message to the LOGIN callback if one is registered.
	 */
	private void onLoginFail(String errorMsg) {
		PPLog.d("pplus_login", "loginByGamePlayId api call fail!");
		finish();
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (callback != null) {
			callback.onError(errorMsg);
		}
	}
	
	/**
	 * Called only from onConnected, so the client is connected when signOut runs; it then
	 * disconnects and closes the activity without notifying the LOGIN callback.
	 */
	public void googleplay_logout() {
		Games.signOut(mGoogleApiClient);
		mGoogleApiClient.disconnect();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the resolution started with RC_SIGN_IN is handled; the flag is cleared so a later
		// onConnectionFailed can act again.
		if (requestCode == RC_SIGN_IN) {
			mResolvingConnectionFailure = false;
			if (resultCode == RESULT_OK) {
				// A successful resolution reconnects, which leads back to onConnected or
				// onConnectionFailed.
				mGoogleApiClient.connect();
			} else {
				// Code 500 with the request and result codes as strings; for example request 9001
				// with result 0 (RESULT_CANCELED) gives result_code "9001" and result_msg "0".
				String errorMsg = JSONManager.composeDelegateMsg(
						500,
						Util.newMap("result_code", Integer.toString(requestCode),
								"result_msg", Integer.toString(resultCode)));
				
				Dialog showActivityResultError = BaseGameUtils.showActivityResultError(this,
                        requestCode, resultCode, "There was an issue with sign in.  Please try again later.");

				// Without a dialog the failure is reported at once; with one, onLoginFail waits
				// until the user dismisses it, so the activity stays open while the dialog is
				// showing.
				if(showActivityResultError == null) {
					onLoginFail(errorMsg);
				}
				else {
					showActivityResultError.setOnDismissListener(new DialogInterface.OnDismissListener() {
				            @Override
				            public void onDismiss(DialogInterface diag) {
				            	onLoginFail(errorMsg);
				            }
				    });
					showActivityResultError.show();
				}
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "onConnected(): connected to Google APIs");
		String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
        Log.e(TAG, "onConnected():PlayerId: "+playerId);
		
        String nickName = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
        Log.e(TAG, "onConnectec():NickName "+nickName);
        
        // Exactly "logout" in the LOGINOUT extra signs out; any other value logs in.
        if(this.getIntent().getExtras().getString(PLAYGAME_LOGINOUT).equals(PLAYGAME_LOGOUT))
        	googleplay_logout();
        else
        	login(playerId, nickName);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "onConnectionFailed(): attempting to resolve");
		if (mResolvingConnectionFailure) {
			Log.d(TAG, "onConnectionFailed(): already resolving");
			return;
		}
		
		// The first failure tries to resolve; if no resolution activity was started (a dialog was
		// shown instead, or sending the intent failed), the flag is reset so the failure is
		// reported below.
		if (mAutoStartSignInFlow) {
			mAutoStartSignInFlow = false;
			mResolvingConnectionFailure = true;
			if (!BaseGameUtils.resolveConnectionFailure(this,
					mGoogleApiClient, result,
					RC_SIGN_IN, "There was an issue with sign in.  Please try again later.")) {
				mResolvingConnectionFailure = false;
			}
		}
		// Reached with the flag false after a resolution attempt that started nothing, or on any
		// failure after the first; the payload carries the request code and the ConnectionResult
		// error code.
		if (!mResolvingConnectionFailure) {
			onLoginFail(JSONManager.composeDelegateMsg(500, Util.newMap("result_code", Integer.toString(RC_SIGN_IN), "result_msg", Integer.toString(result.getErrorCode()))));
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended(): attempting to connect");
		// Reconnects at once after a suspension; the outcome again comes through onConnected or
		// onConnectionFailed.
		mGoogleApiClient.connect();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent.hasExtra(THREAD_EXTRAS)) {
			thread_name =  intent.getExtras().getString(THREAD_EXTRAS);
		}
        // Built once per activity with the Games API and games scope; connecting is left to
        // onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart(): connecting");
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop(): disconnecting");
		// Disconnects only an established connection; an attempt still in progress is left as is.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	static class BaseGameUtils {

		static Dialog makeSimpleDialog(Activity activity, String text) {
			return (new AlertDialog.Builder(activity)).setMessage(text)
					.setNeutralButton(android.R.string.ok, null).create();
		}

		/**
		 * Returns true only when a resolution activity was started for requestCode, whose result
		 * comes back through onActivityResult; every other path shows a dialog or retries the
		 * connection and returns false.
		 */
		static boolean resolveConnectionFailure(Activity activity,
				GoogleApiClient client, ConnectionResult result,
				int requestCode, String fallbackErrorMessage) {

			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(activity, requestCode);

					return true;

				} catch (IntentSender.SendIntentException e) {
					// When the resolution intent cannot be sent, the client reconnects and false
					// is returned, so the caller reports the failure.
					client.connect();

					return false;
				}

			} else {
				// Without a resolution, the standard Play Services dialog for this error code is
				// shown, or a plain alert with the fallback message when none exists.
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						result.getErrorCode(), activity, requestCode);

				if (dialog != null) {
					dialog.show();

				} else {
					showAlert(activity, fallbackErrorMessage);
				}

				return false;
			}
		}

		/**
		 * Builds the dialog but does not show it, so the caller can attach a dismiss listener
		 * first; returns null only when activity is null.
		 */
		static Dialog showActivityResultError(final Activity activity,
				final int requestCode, final int actResp,
				final String errorDescription) {
			if (activity == null) {
				Log.e("BaseGameUtils",
						"*** No Activity. Can't show failure dialog!");
				return null;
			}

			Dialog errorDialog = null;

			// Games activity result codes: 10002 sign-in failed, 10003 license failed, 10004 app misconfigured
			switch (actResp) {
			case 10004:
				errorDialog = makeSimpleDialog(
						activity,
						"The application is incorrectly configured. Check that the package name and signing certificate match the client ID created in Developer Console. Also, if the application is not yet published, check that the account you are trying to sign in with is listed as a tester account. See logs for more information.");
				break;
			case 10002:
				errorDialog = makeSimpleDialog(activity,
						"Failed to sign in. Please check your network connection and try again.");
				break;
			case 10003:
				errorDialog = makeSimpleDialog(activity, "License check failed.");
				break;
			default:
				// Any other result code gets the Play Services dialog matching the device's
				// current availability status, with the text dialog as fallback when none is
				// returned.
				errorDialog = GooglePlayServicesUtil.getErrorDialog(
						GooglePlayServicesUtil
								.isGooglePlayServicesAvailable(activity),
						activity, requestCode, null);
				if (errorDialog == null) {
					Log.e("BaseGamesUtils",
							"No standard error dialog available. Making fallback dialog.");
					errorDialog = makeSimpleDialog(
							activity,
							errorDescription);
				}
			}
			return errorDialog;
		}

		static void showAlert(Activity activity, String message) {
			(new AlertDialog.Builder(activity)).setMessage(message)
					.setNeutralButton(android.R.string.ok, null).create()
					.show();
		}

	}

}
