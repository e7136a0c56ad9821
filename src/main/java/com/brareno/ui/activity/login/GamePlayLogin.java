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
import com.brareno.base.manager.PPDataCacheManager;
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
 * Connects to Google Play Games and then either logs in to the core with the player's id and
 * display name, or signs out, depending on the "loginout" extra. Each completed path finishes this
 * activity.
 */
public class GamePlayLogin extends Activity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient mGoogleApiClient;
   
    /**
     * Tags the resolution request; onActivityResult ignores results with any other code.
     */
    private static final int RC_SIGN_IN = 9001;
   
    /**
     * True while a resolution screen is pending, so that repeated failures do not launch a second
     * one.
     */
    private boolean mResolvingConnectionFailure = false;
 
    /**
     * Only the first connection failure starts a resolution. A failure that starts none is
     * reported as a login failure.
     */
    private boolean mAutoStartSignInFlow = true;
    
    //  gpg
    final String  TAG="GamePlayLogin";
    private final String PLAYGAME_LOGINOUT = "loginout";
    private final String PLAYGAME_LOGOUT = "logout";
    private final String THREAD_EXTRAS = "thread_name";
    /**
     * Stays empty unless the launching intent carries "thread_name". It is passed through to the
     * login API.
     */
    private String thread_name = "";

 
   
    private void login(final String playerId, final String nickName) {
        // Agreement flags are read when login starts and sent with the request.
        final boolean agreeMobileServiceEula = Utility.isAgreeMobileServiceEula();
        final boolean agreePrivacyEula = Utility.isAgreePrivacyEula();
        final boolean advertiseTerm = Utility.isAdvertiseTerm();
        final boolean advertiseNightTerm = Utility.isAdvertiseNightTerm();

        PPCore.getInstance().loginByGamePlayId_share(new ApiCallbackAdapter<Member>() {

            @Override
            public void onError(Throwable e) {
                onLoginFail(JSONManager.composeDelegateMsg(e, null));
            }

            @Override
            public void onSuccess(Member result) {
                PPLog.d("pplus_login", "loginByGamePlayId api call success!");
                // getAndRemove makes the LOGIN callback one-shot. Whichever path reaches it first
                // gets it, and later paths find null.
                finish();

                PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);

                if (callback != null) {
                    callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0,
                            PPCore.getInstance().getJsonLoginResult()));
                }

                if (PPImpl.getInstanceIfValid() != null) {
                    PPImpl.getInstanceIfValid().loginPostProcessWithGlobal();
                }
            }
        }, UIHelper.getSDKVersion(), playerId, nickName, agreeMobileServiceEula, agreePrivacyEula,
        		advertiseTerm, advertiseNightTerm, thread_name);
        
        

    }

    /**
     * Reports the failure at most once per registered callback, since the callback is removed as
     * it is read.
     */
    private void onLoginFail(String msg) {
        PPLog.d("pplus_login", "loginByGamePlayId api call fail!");

        finish();

        PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
        if (callback != null) {
            callback.onError(msg);
        }
    }
    
    // logout
    public void googleplay_logout() {
    	// clear cached login info
    	PPDataCacheManager.putString("KEY_SHARED_LOGIN_INFO", null);
        // Cached data is cleared before the Play sign-out. signOut needs a connected client, which
        // is why this is reached from onConnected.
        PPDataCacheManager.clear();
    	// google play logout 
    	Games.signOut(mGoogleApiClient);
    	mGoogleApiClient.disconnect();
    	
    	finish();
    }
    
    
    // gpg activity result
    @Override
    protected void onActivityResult(int requestCode, int responseCode,
            Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        if (requestCode != RC_SIGN_IN) {
            return;
        }

        // Resolve the intent
        mResolvingConnectionFailure = false;
        if (responseCode == RESULT_OK) {
            // Reconnecting after the user fixed the issue leads on to onConnected.
            mGoogleApiClient.connect();
        } else {
            // sign-in failed: report the failure to the login callback
        	final String jsonString = JSONManager.composeDelegateMsg(500, Util.newMap(
					"result_code", Integer.toString(requestCode), "result_msg",
					Integer.toString(responseCode)));
        	
        	Dialog dialog = BaseGameUtils.showActivityResultError(GamePlayLogin.this, requestCode, responseCode
                    , "There was an issue with sign in.  Please try again later.");
        	
        	if(dialog == null) {
        		// With no activity there is no dialog, so the failure is reported at once.
        		onLoginFail(jsonString);
        	}else {
        		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    				@Override
    				public void onDismiss(DialogInterface dialog) {
    					onLoginFail(jsonString);
    				}
    			});
        		dialog.show();
        	}
         
        }
    }
 
    @Override
    public void onConnected(Bundle connectionHint) {
    	Log.d(TAG, "onConnected(): connected to Google APIs");
    	
    	// The player's details are read before the core check. If the check fails, they are
    	// discarded.
    	final String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
        Log.e(TAG,"onConnected():PlayerId: "+playerId);
        final String nickName = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
        Log.e(TAG,"onConnectec():NickName " + nickName);
        
        // Check core Status
        if (!Utility.checkValidInstance_activity(this)) {
			PPLog.e("pplus_login","GamePlayLogin core instance is null....");
			finish();
			return;
		}
		
        // The intent must carry the "loginout" extra. "logout" signs out, and any other value logs
        // in.
        if(getIntent().getExtras().getString(PLAYGAME_LOGINOUT).equals(PLAYGAME_LOGOUT)) {
        	googleplay_logout();
        }else {
        	 login(playerId, nickName);
        }
    }
 
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed(): attempting to resolve");
        // A resolution is already in progress, and its result will arrive in onActivityResult.
        if (mResolvingConnectionFailure) {
            Log.d(TAG, "onConnectionFailed(): already resolving");
            return;
        }

        if (mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            // Set before launching, so that a failure that arrives meanwhile is ignored.
            mResolvingConnectionFailure = true;
            try{
                if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, result,
                	RC_SIGN_IN, "There was an issue with sign in.  Please try again later.")) {
                	// Nothing was launched, so no result will arrive to clear the flag.
                	mResolvingConnectionFailure = false;
		        }
            } catch (Exception e) {
            	e.printStackTrace();
            	mResolvingConnectionFailure = false;
            }	
		}		
        if (!mResolvingConnectionFailure) {
            onLoginFail(JSONManager.composeDelegateMsg(500, Util.newMap("result_code", Integer.toString(RC_SIGN_IN), "result_msg", Integer.toString(result.getErrorCode()))));
        }
	}
 
    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended(): attempting to connect");
        // Reconnects at once instead of waiting for the next onStart.
        mGoogleApiClient.connect();
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Checked before the client is built. Finishing here leaves mGoogleApiClient unset.
        if(!Utility.checkValidInstance_activity(this)) {
        	PPLog.e("pplus_login","GamePlayLogin core instance is null....");
			finish();
			return;
        }
        
        final Intent i = getIntent();
        if (i.hasExtra(THREAD_EXTRAS)) {
			thread_name = i.getExtras().getString(THREAD_EXTRAS);
		}
        
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API, Games.GamesOptions.builder()
                        .setShowConnectingPopup(true)
                        .build())
                .addScope(Games.SCOPE_GAMES)
                .build();
    }
 
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart(): connecting");
        // Connects on every start. The outcome arrives in onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }
 
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop(): disconnecting");
        // Only a client that has finished connecting is disconnected.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Handy utility methods for making simple dialogs and performing other common tasks related to
     * the Google Play games sign-in.
     */
    static class BaseGameUtils {
        /**
         * Makes a simple dialog with a message and "OK" (dismiss) button.
         */
        static Dialog makeSimpleDialog(Activity activity, String text) {
            return (new AlertDialog.Builder(activity)).setMessage(text)
                    .setNeutralButton(android.R.string.ok, null).create();
        }
     
        /**
         * Attempts to resolve a connection failure. Called from
         * {@link GamePlayLogin#onConnectionFailed(ConnectionResult)}.
         *
         * @param activity The Activity in whose context the connection is taking place.
         * @param client The client that is trying to connect.
         * @param result The result of the connection attempt.
         * @param requestCode The request code to use when calling startResolutionForResult.
         * @param fallbackErrorMessage An error message that's shown to the user if we can't resolve
         * the connection error with the help of Google Play services.
         * @return true if the connection failure has been resolved and the connection process can
         * continue; false if we can't resolve the issue.
         */
        static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
                ConnectionResult result, int requestCode, String fallbackErrorMessage) {
            // A resolvable failure opens Play's own screen, whose result returns to
            // onActivityResult with requestCode.
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(activity, requestCode);
                    return true;
                } catch (IntentSender.SendIntentException e) {
                    // The intent was canceled before it was sent.  Return to the default
                    // state and attempt to connect to get an updated ConnectionResult.
                    client.connect();
                    return false;
                }
            } else {
                // not resolvable... so show an error message
                int errorCode = result.getErrorCode();
                // This may return null for error codes that have no built-in dialog.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity,
                        requestCode);
                if (dialog != null) {
                    dialog.show();
                } else {
                    // no built-in dialog: show the fallback error message
                    showAlert(activity, fallbackErrorMessage);
                }
                return false;
            }
        }
     
        /**
         * Shows an alert with the given error message.
         */
        static void showAlert(Activity activity, String message) {
            (new AlertDialog.Builder(activity)).setMessage(message)
                    .setNeutralButton(android.R.string.ok, null).create().show();
        }

        /**
         * Builds a {@link Dialog} describing a failed sign-in activity result.
         *
         * @param activity The Activity in whose context the connection is taking place.
         * @param requestCode The request code of the activity result.
         *
         * @return the dialog, or null if there is no activity.
         */
        static Dialog showActivityResultError(Activity activity, int requestCode,
                int actResp, String message) {
            // Returns null without an activity. The caller then reports the failure directly.
            if (activity == null) {
                Log.e("BaseGameUtils", "*** No Activity. Can't show failure dialog!");
                return null;
            }
            Dialog errorDialog = null;

            // Three response codes get fixed messages. Any other code falls back to a Play
            // services status dialog, and after that to the caller's message.
            switch (actResp) {
                case 10004:
                    errorDialog = makeSimpleDialog(activity, "The application is incorrectly " +
                            "configured. Check that the package name and signing certificate match " +
                            "the client ID created in Developer Console. Also, if the application " +
                            "is not yet published, check that the account you are trying to " +
                            "sign in with is listed as a tester account. See logs for more " +
                            "information.");
                    break;
                case 10002:
                    errorDialog = makeSimpleDialog(activity, "Failed to sign in. Please check your " +
                            "network connection and try again.");
                    break;
                case 10003:
                    errorDialog = makeSimpleDialog(activity, "License check failed.");
                    break;
                default: {
                    // This dialog reflects the current Play services availability, not actResp.
                    int servicesAvailable = GooglePlayServicesUtil.
                            isGooglePlayServicesAvailable(activity);
                    errorDialog = GooglePlayServicesUtil.getErrorDialog(
                            servicesAvailable, activity, requestCode, null);
                    if (errorDialog == null) {
                        Log.e("BaseGamesUtils", "No standard error dialog available. Making " +
                                "fallback dialog.");
                        errorDialog = makeSimpleDialog(activity,message);
                    }
                }
            }

            return errorDialog;
        }
    }
}
