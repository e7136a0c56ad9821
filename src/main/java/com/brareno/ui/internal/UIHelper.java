/*
 * Static helpers shared by the SDK's screens: intent extra keys and request codes, login-screen
 * navigation that carries a history of class names, push notification building, dialogs and
 * toasts, image picking and profile upload, screen orientation and size checks, and URL and
 * keyboard utilities. Some static state is shared across calls. ppActivities holds registered
 * screens that exitToGame finishes together. A cached orientation is cleared by
 * resetScreenOrientation, alongside a display-version flag and cached corner radii. Navigation
 * launches through LoginControllerDataStore's caller activity, with the history in the
 * BUNDLE_KEY_DIALOG_HISTORY extra. Notifications go from a PPGCMContainer and source intent
 * through a builder and a gateway PendingIntent to NotificationManager.notify under the given tag
 * with id 0.
 */
package com.brareno.ui.internal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.core.internal.util.PPImageCache;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.facebook.android.Facebook;
import com.brareno.google.android.gcm.PPGCMContainer;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPEula;
import com.brareno.ui.activity.PPGCMGatewayActivity.MSGTYPE;
import com.brareno.ui.activity.PPInLinkWebViewActivity;
import com.brareno.ui.activity.login.LoginControllerDataStore;
import com.brareno.ui.dialog.PPAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

/**
 * Every member is static, so the mutable fields below (ppActivities, screenOrientation, the
 * display flag, the corner radii) are shared by every caller in the process and keep their values
 * until they are reset or the process ends.
 */
public class UIHelper {

	/**
	 * These two are extra values, not keys, unlike the BUNDLE_KEY_* names that follow.
	 */
	public static final String BUNDLE_VALUE_SNS_SSO = "sso";
	public static final String BUNDLE_VALUE_SNS_LOGIN = "login";

	public static final String BUNDLE_KEY_STORE_TRANSACTIONID = "transaction_id";
	public static final String BUNDLE_KEY_STORE_APPLICATIONID = "application_id";
	public static final String BUNDLE_KEY_STORE_INAPPID = "inapp_id";
	public static final String BUNDLE_KEY_STORE_TIME = "time";
	public static final String BUNDLE_KEY_STORE_USER_PAYLOAD = "user_payload";

	/**
	 * Intent extra names. goNextHistory and goBackHistory forward the back-enable,
	 * previous-activity, approve-token, auto-login button and error, must-login cancel callback,
	 * merge auth info and dialog history extras from one login screen to the next, so renaming a
	 * value here breaks any screen that reads the old name.
	 */
	public static final String BUNDLE_KEY_APPROVE_TOKEN = "member_approve_temp_token";
	public static final String BUNDLE_KEY_APPROVE_RESULT = "member_approve_result";
	public static final String BUNDLE_KEY_PREV_ACTIVITY = "PREV_ACTIVITY";
	public static final String BUNDLE_KEY_SNS_ACTION = "SNS_ACTION";
	public static final String BUNDLE_KEY_SNS_OFFLINE = "SNS_OFFLINE";
	public static final String BUNDLE_KEY_SNS_POSTING = "SNS_OPEN_POSTING";
	public static final String BUNDLE_KEY_SNS_MERGE = "SNS_MERGE";
	public static final String BUNDLE_KEY_SNS_LOGIN_REGISTER = "SNS_LOGIN_REGISTER";
	public static final String BUNDLE_KEY_SNS_CALLBACK = "SNS_LOGIN_CB";
	public static final String BUNDLE_KEY_SNS_USERID = "SNS_USERID";
	public static final String BUNDLE_KEY_REQUEST_FRIEND = "REQUEST_FRIEND";
	public static final String BUNDLE_KEY_SNS_LOGIN_TYPE = "SNS_LOGIN_TYPE";
	public static final String BUNDLE_KEY_SNS_LOGIN_TOKEN = "SNS_LOGIN_TOKEN";
	public static final String BUNDLE_KEY_SNS_PROVIDER_ACCESS_TOKEN = "SNS_ACCESTOKEN";
	public static final String BUNDLE_KEY_SNS_LOGIN_TOKEN_SECRET = "SNS_LOGIN_TOKEN_SECRET";
	public static final String BUNDLE_KEY_SNS_PROVIDER_REFRESH_TOKEN = "SNS_REFRESHTOKEN";
	public static final String BUNDLE_KEY_SNS_PROVIDER = "SNS_PROVIDER";
	public static final String BUNDLE_KEY_SNS_PROVIDER_CLIENT_NAME = "SNS_PROVIDER_CLIENT_NAME";
	public static final String BUNDLE_KEY_SNS_PROVIDER_CLIENT_ID = "SNS_PROVIDER_CLIENT_ID";
	public static final String BUNDLE_KEY_SNS_PROVIDER_CLIENT_SECRET = "SNS_PROVIDER_CLIENT_SECRET";
	public static final String BUNDLE_KEY_SNS_PROVIDER_CALLBACK = "SNS_PROVIDER_CALLBACK";
	public static final String BUNDLE_KEY_SNS_PROFILE_IMG_URL = "SNS_PROFILE_IMG_URL";
	public static final String BUNDLE_KEY_SNS_AUTH_CODE = "AUTH_CODE";
	public static final String BUNDLE_KEY_DASHBOARD_TABID = "DASHBOARD_TAPID";
	public static final String BUNDLE_KEY_IS_FRIEND_REQUESTED = "IS_FRIEND_REQUESTED";
	public static final String BUNDLE_KEY_DONE_REQUEST_FRIEND = "DONE_REQUEST_FRIEND";
	public static final String BUNDLE_KEY_MEMBER_NAME = "MEMBER_NAME";
	public static final String BUNDLE_KEY_ERROR_DETAIL = "BUNDLE_KEY_ERROR_DETAIL";
	public static final String BUNDLE_KEY_MEMBER_EMAIL = "EMAIL";
	public static final String BUNDLE_KEY_MEMBER_ATTR_CODE = "ATTR_CODE";
	public static final String BUNDLE_KEY_MEMBER_ATTR_VALUE = "ATTR_VALUE";
	public static final String BUNDLE_KEY_PAYMENT_INAPP_ID = "INAPP_ID";
	public static final String BUNDLE_KEY_PAYMENT_PRODUCT_ID = "PRODUCT_ID";
	public static final String BUNDLE_KEY_PAYMENT_PRODUCT_TYPE = "PRODUCT_TYPE";
	public static final String BUNDLE_KEY_PAYMENT_TID = "TID";
	public static final String BUNDLE_KEY_PAYMENT_TIME = "PAY_TIME";
	public static final String BUNDLE_KEY_PAYMENT_GAMEAUTH = "GAMEAUTH";
	public static final String BUNDLE_KEY_PAYMENT_USER_TID = "USER_TID";
	public static final String BUNDLE_KEY_PAYMENT_REQUEST_INFO = "PAYMENT_REQUEST_INFO";
	public static final String BUNDLE_KEY_PAYMENT_TID_STACK = "TID_STACK";
	public static final String BUNDLE_KEY_PAYMENT_USER_PAYLOAD = "USER_PAYLOAD";
	public static final String BUNDLE_KEY_PAYMENT_FIRST_PAY_YN = "FIRST_PAY_YN";
	public static final String BUNDLE_KEY_PAYMENT_TO_MEMBER_ID = "TO_MEMBER_ID";
	public static final String BUNDLE_KEY_PAYMENT_PG_TYPE = "PG_TYPE";
	public static final String BUNDLE_KEY_GOOGLE_PURCHASE_DATA = "purchase_data";
	public static final String BUNDLE_KEY_GOOGLE_SIGNATURE = "signature";
	public static final String BUNDLE_KEY_MERGE_AUTH_INFO = "merge_auth_info";
	public static final String BUNDLE_KEY_MERGE_NEXT = "MERGE_NEXT";
	public static final String BUNDLE_KEY_LOGIN_NEXT = "LOGIN_NEXT";

	/**
	 * A regular expression, not a literal. The backslash escapes the pipe so
	 * String.split(CHAR_SEPARATER) splits on the '|' character; an unescaped "|" would be an empty
	 * alternation and split between every character.
	 */
	public static final String CHAR_SEPARATER = "\\|";

	public static final String BUNDLE_KEY_SNS_TYPE = "SNS";
	public static final String BUNDLE_KEY_SNS_TYPE_CANCEL = "sns_cancel";
	/**
	 * Fully qualified class names; loadClass can take one of these to test at run time whether
	 * that SNS library is on the class path without linking against it.
	 */
	public static final String CLASS_SNS_FACEBOOK = "com.facebook.FacebookActivity";
	public static final String CLASS_SNS_GOOGLE = "com.google.android.gms.plus.Plus";
	public static final String CLASS_SNS_NAVER = "com.nhn.android.naverlogin.ui.OAuthLoginActivity";

	public static final String BUNDLE_KEY_CAPTCHA_EMAIL = "BUNDLE_KEY_CAPTCHA_EMAIL";
	public static final String BUNDLE_KEY_FROM_CAPTCHA = "BUNDLE_KEY_FROM_CAPTCHA";
	public static final String BUNDLE_KEY_CAMPAIGN_URL = "BUNDLE_KEY_CAMPAIGN_URL";

	public static final String BUNDLE_KEY_SNS_ACCOUNT_SRL = "SNS_ACCOUNT_SRL";
	public static final String BUNDLE_KEY_MEMBER_ID = "MEMBER_ID";
	public static final String BUNDLE_KEY_IMG_URL = "IMG_URL";
	public static final String BUNDLE_KEY_ETC = "ETC";

	public static final String BUNDLE_KEY_LIST_POSITION = "LIST_POSITION";

	public static final String BUNDLE_KEY_BACK_ENABLE = "back_key_enable";
	public static final String BUNDLE_KEY_DIALOG_HISTORY = "dialog_history";

	public static final String BUNDLE_KEY_APP_ID = "APP_ID";
	public static final String BUNDLE_KEY_APP_TITLE = "APP_TITLE";
	public static final String BUNDLE_KEY_UI_TYPE = "UI_TYPE";
	public static final String BUNDLE_KEY_APPBANNER_IDX = "APPBANNER_IDX";
	public static final String BUNDLE_KEY_BOARD_SRL = "BOARD_SRL";
	public static final String BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN = "show_auto_login_btn";
	public static final String BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK = "must_login_user_cancel_callback";
	public static final String BUNDLE_KEY_AUTO_LOGIN_ERROR_STR = "auto_login_error_str";

	public static final String BUNDLE_KEY_WHITELABEL = "WHITELABEL";
	public static final String BUNDLE_KEY_WHITELABEL_TOP = "WHITELABEL_TOP";
	public static final String BUNDLE_KEY_COUNTY = "county";
	public static final String BUNDLE_KEY_COUNTY_SELECTED_SRL = "county_srl";
	public static final String BUNDLE_KEY_PHONE_NUMBER = "phone_number";
	public static final String BUNDLE_KEY_CI = "ci";
	public static final String BUNDLE_KEY_CI_ISSUE_DATE = "ci_issue_date";

	public static final String BUNDLE_KEY_ERROR_EXCEPTION = "BUNDLE_KEY_ERROR_EXCEPTION";
	public static final String BUNDLE_KEY_ERROR_TYPE = "ERROR_TYPE";

	public static final String BUNDLE_KEY_INSPECTION_NON_KILL = "BUNDLE_KEY_INSPECTION_NON_KILL";
	public static final String BUNDLE_KEY_INSPECTION_LOGIN_ACTION = "BUNDLE_KEY_INSPECTION_LOGIN_ACTION";
	public static final String BUNDLE_KEY_INSPECTION_NOTI_URL = "BUNDLE_KEY_INSPECTION_NOTI_URL";
	public static final String BUNDLE_KEY_INSPECTION_BANNER_KEYWORD = "BUNDLE_KEY_INSPECTION_BANNER_KEYWORD";
	public static final String BUNDLE_KEY_IS_FRIEND = "IS_FRIEND";
	public static final String BUNDLE_KEY_SELECTED_LOGIN_ID = "selected_login_id";


	/**
	 * Request codes for startActivityForResult. onReturnImageGet and isImageGetRequest compare
	 * against the three image codes, so each value here must stay distinct from the others a
	 * screen may receive in onActivityResult.
	 */
	public static final int REQ_CODE_NORM = 1123777;


	public static final int REQ_CODE_ANONY_MERGE_FIND_FRND          = 1123922;
	public static final int REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD     = 1123924;
	public static final int REQ_CODE_ANONY_MERGE_ACHV_COMPARE       = 1123925;
	public static final int REQ_CODE_ANONY_MERGE_CHG_PROFILE        = 1123923;
	public static final int REQ_CODE_ANONY_MERGE_PAYMENT            = 1123927;
	public static final int REQ_CODE_ANONY_MERGE_REQUEST_FRND       = 1123928;
	public static final int REQ_CODE_ANONY_MERGE_REQUEST_SNS        = 1123929;

	public static final int REQ_CODE_GET_DISTRICT_CODE              = 1123304;
	public static final int REQ_CODE_SHOW_ERROR                     = 1123888;
	public static final int REQ_CODE_SHOW_ANONYMOUS_MERGE           = 1123899;
	public static final int REQ_CODE_SHOW_PAYMENT_INPUT             = 1124001;
	public static final int REQ_CODE_GET_IMG_LIBRARY                = 1123123;
	public static final int REQ_CODE_GET_IMG_CAM                    = 1123125;
	public static final int REQ_CODE_GET_IMG_EMOTICON               = 1123131;
	public static final int REQ_CODE_SNS_LOGIN_FOR_POST             = 1123401;
	public static final int REQ_CODE_SNS_LOGIN_FOR_FRIENDS          = 1123403;
	public static final int REQ_CODE_SNS_LOGIN_FOR_REGISTER         = 1123404;
	public static final int REQ_CODE_SHOW_PAYMENT_EXTRA_PAY         = 1124004;
	public static final int REQ_CODE_SEND_MAIL                      = 1123501;
	public static final int REQ_CODE_PUBLISHER_POLICY               = 1124005;
	public static final int REQ_CODE_FRIEND_INFO                    = 1124002;


	public static final int REQ_CODE_MEMBER_SET_EMAIL               = 1123200;
	public static final int REQ_CODE_MEMBER_SET_ID                  = 1123201;
	public static final int REQ_CODE_MEMBER_SET_PASSWORD            = 1123202;
	public static final int REQ_CODE_MEMBER_SET_NICK                = 1123204;
	public static final int REQ_CODE_MEMBER_SET_PHONENUM            = 1123206;
	public static final int REQ_CODE_MEMBER_SETTING                 = 1223200;


	public static final int REQ_ACTION_DASHBOARD                    = 1122001;
	public static final int REQ_ACTION_ACHIEVEMENT                  = 1122002;
	public static final int REQ_ACTION_LEADERBOARD                  = 1122003;
	public static final int REQ_ACTION_LEADERBOARD_DIRECT           = 1122004;

	public static final int REQ_ACTION_NOTHING                      = 1122000;

	public static final int CONFIRM_DIAG_MSG_ID = 888;
	public static final int DIAG_FIND_FRIEND = 2;
	public static final int DIAG_POST_SNS = 3;
	public static final int DIAG_FEELING = 4;
	/**
	 * Result codes passed to setResult; exitToGame sets RESULT_CODE_FINISH on the activity it
	 * closes so that activity's caller sees the flow ended.
	 */
	public static final int RESULT_CODE_FINISH = 1123899;
	public static final int RESULT_CODE_UPDATE = 1123888;
	public static final int RESULT_CODE_YEEPAY_RESULT_DELAY = 303;
	public static final int RESULT_CODE_MOP_CHANGE_MOBILI = 1123898;


	public static final int LEADERBOARD_LIMIT = 1000;

	/**
	 * Screens added by registerActivity and removed by unregisterActivity. exitToGame finishes
	 * each one and then clears the list. Entries are strong references, so a screen that never
	 * unregisters stays reachable until that clear.
	 */
	public static ArrayList<Activity> ppActivities = new ArrayList<Activity>();
	/**
	 * Cache for getScreenOrientation. 0 means not yet computed (it equals
	 * Configuration.ORIENTATION_UNDEFINED), and resetScreenOrientation puts it back to 0 so the
	 * next call measures again.
	 */
	private static int screenOrientation = 0;
	public static int mopSsnErrorCnt = 0;

	public static final int ACTIVITY_POPUP_LOGIN = 123;
	public static final int ACTIVITY_POPUP_MEMBER_APPROVE = 125;


	/**
	 * Broadcast action string; senders and receivers must use this exact value to match.
	 */
	public static final String BROADCAST_BADGE_UPDATE = "com.brareno.bc.badge.update";


	/**
	 * SDK 버전을 화면상에 표시할지를 유무를 나타냅니다
	 */
	public static AtomicBoolean DISPLAYSDKVERSION = new AtomicBoolean(true);

	/**
	 * Intent extra names for push messages. Each generateNotification variant copies the type, id,
	 * title, content, URL and extra info under these keys from the incoming intent into the
	 * gateway activity's intent.
	 */
	public static final String PP_GCM_ACTION_BG_COLOR = "gcm_bg_color";
	public static final String PP_GCM_ACTION_NOTIFI_ID = "gcm_noti_id";
	public static final String PP_GCM_ACTION_TYPE = "gcm_type";
	public static final String PP_GCM_ACTION_TITLE = "gcm_title";
	public static final String PP_GCM_ACTION_CONTENT = "gcm_content";
	public static final String PP_GCM_ACTION_URL = "gcm_url";
	public static final String PP_GCM_ACTION_EXTRAINFO = "extra_info";
	public static final String PP_GCM_ACTION_BG_TOP_IMAGE_URL = "gcm_bg_top_img_url";
	public static final String PP_GCM_ACTION_BG_TOP_IMAGE_PATH = "gcm_bg_top_img_path";
	public static final String PP_GCM_ACTION_BG_BOTTOM_IMAGE_URL = "gcm_bg_bottom_img_url";
	public static final String PP_GCM_ACTION_BG_BOTTOM_IMAGE_PATH = "gcm_bg_bottom_img_path";
	public static final String PP_GCM_ACTION_EXECUTE_TYPE = "execute_type";
	public static final String PP_GCM_ACTION_FROM_GCM = "gcm_gcm";
	public static final String PP_GCM_ACTION_FROM_NOTI = "gcm_noti";

	/**
	 * Cancels the notification posted under this tag with id 0. That id is the one
	 * generateNotification, generateExpandNotification and notifyNotification(ctx, notification,
	 * postType) post with, so passing the same tag removes their notification.
	 */
	public static void cancelNotification(Context context, String postType) {
		NotificationManager mNotiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotiMgr.cancel(postType, 0);
	}

	/**
	 * @param permission: example (Manifest.permission.INTERNET)
	 */
	public static boolean checkManifestPermission(Context context, String permission) {
		// checkCallingOrSelfPermission also grants when this process holds the permission while
		// serving another app's IPC call; outside an IPC call it checks only this app's own grant.
		int res = context.checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}
	/**
	 * @param feature: example (PackageManager.FEATURE_TELEPHONY)
	 */
	public static boolean checkSystemFeature(Context context, String feature) {
		return context.getPackageManager().hasSystemFeature(feature);
	}
	public static void clearFacebookCookie(final Context context, Member m) {
		// The Facebook client logout runs only when the member's registration path is non-empty
		// and differs from "FB"; a null or empty path and "FB" both skip it. m itself must not be
		// null.
		String regPath = "";
		if(!TextUtils.isEmpty(m.getRegPath()))
			regPath = m.getRegPath();

		if (!TextUtils.isEmpty(regPath) && !regPath.equals("FB")) {
			// Posting to the main looper lets this be called from any thread. The logout then runs
			// after this method returns, and any exception it throws is dropped.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Facebook f = new Facebook("YOUR_FACEBOOK_APP_ID");
					try {
						f.logout(context);
					} catch (Exception e) {
					}
				}
			});
		}
	}
	/**
	 * dismiss can throw when the dialog's window is gone, for example after its activity finished.
	 * The failure is only logged, so callers can dismiss without checking state first; null is
	 * ignored.
	 */
	public static void dismissDialogSafely(Dialog diag) {
		if (diag != null) {
			try {
				diag.dismiss();
			} catch (Exception e) {
				PPLog.w("pplus_ui", "dismiss diag failed", e);
			}
		}
	}
	public static void displaySDKVersion(boolean display) {
		DISPLAYSDKVERSION.set(display);
	}
	/**
	 * orientation is a Configuration.ORIENTATION_* value, not an ActivityInfo.SCREEN_ORIENTATION_*
	 * one, and is mapped here to a locked request. Unknown values and any exception leave the
	 * activity's current request unchanged.
	 */
	public static void doRotateScreen(Activity activity, int orientation) {
		try {
			switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					// Despite its name, getOrientation returns the display rotation as a
					// Surface.ROTATION_* constant.
					int rotation = display.getOrientation();
					// When the display is already rotated 270 degrees, requesting
					// SCREEN_ORIENTATION_REVERSE_LANDSCAPE (API 9 and later) keeps the screen
					// where it is instead of flipping it. Otherwise SCREEN_ORIENTATION_LANDSCAPE
					// is requested.
					if(rotation == Surface.ROTATION_270 ) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}
					else
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else { // 8이하의 경우 그냥 고정한다.
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Configuration.ORIENTATION_SQUARE:
				// square not support.
				break;
			}
		} catch (Exception e) {
		}
	}
	public static void doRotateScreenIncludingSensorLandscape(Activity activity) {
		if(!Utility.checkValidInstance_activity(activity))
			return;


		// With SENSOR_LANDSCAPE configured, the activity may follow the sensor between both
		// landscape directions. Any other setting locks the cached or measured orientation from
		// getScreenOrientation through doRotateScreen.
		if(PPCore.getInstance().getConfig().optionalConfig.screenOrientation == PPConfig.ScreenOrientation.SENSOR_LANDSCAPE){

			PPLog.e("현재버전 : " + String.valueOf(android.os.Build.VERSION.SDK_INT));

			// the sensor orientation is not requested on API 26
			if(android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}
		else{
			// This local hides the static field of the same name; the static cache is still filled
			// inside getScreenOrientation.
			int screenOrientation = UIHelper.getScreenOrientation(activity);
			doRotateScreen(activity, screenOrientation);
		}
	}
	/**
	 * The calling activity gets RESULT_CODE_FINISH before it finishes so the result reaches its
	 * caller. Then every registered screen is finished and the list cleared, and only after that
	 * does JSONManager.invokeOnViewClose(0) run.
	 */
	public static void exitToGame(Activity activity) {
		PPLog.d("pplus", "exitToGame");
		activity.setResult(RESULT_CODE_FINISH);
		activity.finish();
		if (ppActivities != null) {
			for (Activity act : ppActivities) {
				act.finish();
			}
			ppActivities.clear();
		}
		JSONManager.invokeOnViewClose(0);
	}


	/**
	 * Posts a custom-layout push notification on API 11 and later; below that it logs and posts
	 * nothing. Non-expand messages go to generateNotification instead. Expand messages always get
	 * a normal RemoteViews layout. On API 16+ they also get a big view: a picture layout when the
	 * big image loads, or a text layout when getExpandText is set. Image downloads run on the
	 * calling thread.
	 */
	public static void generateExpandNotification(Context ctx, PPGCMContainer container, final Intent intent, String tag) {
		PPLog.d("pplus_gcm", "push notification - os_type:" + Build.VERSION.SDK_INT + ", notiID : "+tag);
		// only after API version 11.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// abnormal state
			PPLog.e("pplus_gcm", "Notification Error... Abnormal....");
			return;
		}

		if( ! container.isExpandNoti() ){
			PPLog.d("pplus_gcm", "not expand noti message...");
			generateNotification(ctx, container, intent, tag);
			return;
		}

		// One timestamp feeds both the normal and the expanded layouts, so their date views show
		// the same time.
		long currentTime = new Date().getTime();

		// The icon is looked up by name in the host app's package rather than through R.
		// getIdentifier returns 0 when no drawable named gcm_notification_icon exists.
		int r_drawable = ctx.getResources().getIdentifier("gcm_notification_icon", "drawable", ctx.getPackageName());
		Bitmap largeIcon = getNotificationIcon(ctx, "gcm_notification_large_icon", container.getNotificationLargeIcon());
		int bgColor = container.getNotiBGColor();
		Bitmap bgBitmap = null;

		// A non-zero color becomes a 1x1 RGB_565 bitmap that is set on the layouts' background
		// ImageViews. Rebuilding with Color.rgb drops the alpha byte, so 0x80FF0000 gives opaque
		// red. RGB_565 keeps only 5 or 6 bits per channel, so nearby shades may round. A color of
		// 0 leaves the bitmap null.
		if ( bgColor != 0 ) {
			bgBitmap = Bitmap.createBitmap(1,1,Config.RGB_565);
			bgBitmap.setPixel(0,0, Color.rgb(Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
		}

		Bitmap bigStylePicture = null;
		// getBigImageURL must not be null because isEmpty is called on it. The disk cache keyed by
		// the URL is tried first. On a miss the image is fetched, decoded and cached. Any failure
		// leaves no big picture, including a network call on the main thread, which Android
		// refuses. The text or plain path is then taken.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && !container.getBigImageURL().isEmpty()) {
			try {
				bigStylePicture = PPImageCache.getBitmapFromDiskCache(container.getBigImageURL());
				if (bigStylePicture == null) {
					PPLog.d("pplus_gcm", "bigStylePicture missing.. get url... " + container.getBigImageURL());
					URL url = new URL(container.getBigImageURL());
					InputStream is = url.openConnection().getInputStream();
					bigStylePicture = BitmapFactory.decodeStream(is);
					is.close();
					PPImageCache.addBitmapToCache(container.getBigImageURL(), bigStylePicture);
				} else {
					PPLog.d("pplus_gcm", "bigStylePicture hit... " + container.getBigImageURL());
				}
			} catch (Exception e) {
				PPLog.e("pplus_gcm", "url image decode failed", e);
				bigStylePicture = null;
			}
		}
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		Builder notifibuilder = null;
		// Android 8 (API 26) and later need a channel: setChannel creates it once under CHANNEL_ID
		// and the builder is bound to it. Older versions use the channel-less constructor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			PPLog.e("setChannel 시작");
			setChannel(nm,UIHelper.CHANNEL_ID, container);
			notifibuilder = new Builder(ctx,UIHelper.CHANNEL_ID);
		}else{
			notifibuilder = new Builder(ctx);
		}

		notifibuilder.setSmallIcon(r_drawable);
		notifibuilder.setTicker(container.getTitleForHtml());
		// A raw resource named gcm_notification_sound in the host app switches to custom-sound
		// mode. In that mode setDefaults is never called, so only the custom sound, the vibration
		// pattern and the lights apply.
		int soundID = ctx.getResources().getIdentifier("gcm_notification_sound", "raw", ctx.getPackageName());

		///////////////////////
		// notification option
		if (soundID != 0) {
			PPLog.d("pplus_gcm", "push notification custom sound exist... " + soundID);
			notifibuilder.setSound(Uri.parse("android.resource://" + ctx.getPackageName() + "/" + soundID));
			// vibration
			if (container.getVibrates() != null) {
				notifibuilder.setVibrate(container.getVibrates());
			}
			// blinking led
			if (container.getLight() != null) {
				// getLight is read as three ints in Builder.setLights order: ARGB color, on
				// milliseconds, off milliseconds. It must have at least three elements.
				notifibuilder.setLights(container.getLight()[0], container.getLight()[1], container.getLight()[2]);
			}
		} else {
			// Without a custom sound, the container's default flags apply. DEFAULT_VIBRATE is
			// cleared when a custom pattern is given, because the default flag overrides the
			// pattern. Example: options DEFAULT_SOUND|DEFAULT_VIBRATE = 3 becomes 3 & ~2 = 1, plus
			// the pattern. Without the VIBRATE permission the flag is cleared as well and no
			// pattern is set.
			if (checkManifestPermission(ctx, Manifest.permission.VIBRATE)) {
				notifibuilder.setDefaults(container.getNotificationOptions());
				if (container.getVibrates() != null) {
					// remove DEFAULT_VIBRATE option
					notifibuilder.setDefaults(container.getNotificationOptions() & ~Notification.DEFAULT_VIBRATE);
					notifibuilder.setVibrate(container.getVibrates());
				}
				if (container.getLight() != null) {
					notifibuilder.setLights(container.getLight()[0], container.getLight()[1], container.getLight()[2]);
				}
			} else {
				// remove DEFAULT_VIBRATE option
				notifibuilder.setDefaults(container.getNotificationOptions() & ~Notification.DEFAULT_VIBRATE);
			}
		}

		try {
			// The gateway activity is looked up by name. If the lookup fails, the exception is
			// printed and the notification is posted with no content intent, no when time and no
			// ongoing, auto-cancel or alert-once settings.
			Class<?> cls = Class.forName("com.brareno.ui.activity.PPGCMGatewayActivity");
			// The source intent must carry extras with a MSGTYPE under PP_GCM_ACTION_TYPE. A
			// missing type makes msgType.ordinal() throw a NullPointerException, which this catch
			// does not handle.
			MSGTYPE msgType = (MSGTYPE) intent.getExtras().get(PP_GCM_ACTION_TYPE);
			Intent i = new Intent(ctx, cls);

			i.putExtra(PP_GCM_ACTION_FROM_NOTI, true);
			i.putExtra(PP_GCM_ACTION_NOTIFI_ID, intent.getExtras().getString(PP_GCM_ACTION_NOTIFI_ID));
			i.putExtra(PP_GCM_ACTION_TYPE, msgType);
			i.putExtra(PP_GCM_ACTION_TITLE, intent.getExtras().getString(PP_GCM_ACTION_TITLE));
			i.putExtra(PP_GCM_ACTION_CONTENT, intent.getExtras().getString(PP_GCM_ACTION_CONTENT));
			if(!TextUtils.isEmpty(intent.getExtras().getString(PP_GCM_ACTION_URL)))
				i.putExtra(PP_GCM_ACTION_URL, intent.getExtras().getString(PP_GCM_ACTION_URL));
			i.putExtra(PP_GCM_ACTION_EXTRAINFO, intent.getExtras().getString(PP_GCM_ACTION_EXTRAINFO));
			// NEW_TASK is needed because the PendingIntent starts the activity from outside any
			// task. CLEAR_TOP brings an existing gateway instance forward and drops activities
			// above it.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The message type's ordinal is the PendingIntent request code, so each type has its
			// own PendingIntent. FLAG_CANCEL_CURRENT cancels the earlier one of the same type and
			// replaces it with these extras. FLAG_IMMUTABLE satisfies the mutability flag that
			// newer Android versions require.
			notifibuilder.setContentIntent(PendingIntent.getActivity(ctx, msgType.ordinal(), i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			notifibuilder.setWhen(System.currentTimeMillis());
			// setOngoing is only called when the container asks for it; otherwise the builder
			// keeps its default.
			if(container.isOnGoing())
				notifibuilder.setOngoing(container.isOnGoing());
			notifibuilder.setAutoCancel(container.autoCancel());
			notifibuilder.setOnlyAlertOnce(container.onlyAlertOnce());

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// The normal custom view replaces the standard template content, so title, text, time and
		// text colors all come from the container.
		RemoteViews remote_views_normal = new RemoteViews(ctx.getPackageName(), R.layout.pp_gcm_notification_normal);

		remote_views_normal.setImageViewBitmap(R.id.pp_gcm_normal_background, bgBitmap );
		remote_views_normal.setImageViewBitmap(R.id.pp_gcm_normal_large_icon, largeIcon );
		remote_views_normal.setTextViewText(R.id.pp_gcm_normal_title, container.getTitleForHtml());
		remote_views_normal.setTextViewText(R.id.pp_gcm_normal_content, container.getContentForHtml());
		// setLong calls a method named setTime taking a long on the date view, via RemoteViews
		// reflection.
		remote_views_normal.setLong(R.id.pp_gcm_normal_date, "setTime", currentTime);

		remote_views_normal.setTextColor(R.id.pp_gcm_normal_title, container.getTitleColor());
		remote_views_normal.setTextColor(R.id.pp_gcm_normal_content, container.getContentColor());
		remote_views_normal.setTextColor(R.id.pp_gcm_normal_date, container.getContentColor());

        notifibuilder.setContent(remote_views_normal);

		// Priority governs ordering before Android 8; from Android 8 on, the channel importance
		// set in setChannel applies instead.
		notifibuilder.setPriority(container.getNotificationPriority());

		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (bigStylePicture != null)) {
			// The notification is built first and bigContentView is then assigned on the built
			// object, since the builder is given no big view. Expanded layouts exist only from API
			// 16, which is why both branches check the version.
			Notification expandBuild = notifibuilder.build();

			RemoteViews remote_views = new RemoteViews(ctx.getPackageName(), R.layout.pp_gcm_notification_expand);
			remote_views.setImageViewBitmap(R.id.pp_gcm_expand_background, bgBitmap );
			remote_views.setImageViewBitmap(R.id.pp_gcm_expand_big_picture, bigStylePicture );
			remote_views.setImageViewBitmap(R.id.pp_gcm_expand_large_icon, largeIcon );
			remote_views.setTextViewText(R.id.pp_gcm_expand_title, container.getTitleForHtml());
			remote_views.setTextViewText(R.id.pp_gcm_expand_content, container.getContentForHtml());
			remote_views.setLong(R.id.pp_gcm_expand_date, "setTime", currentTime);
			remote_views.setTextColor(R.id.pp_gcm_expand_title, container.getTitleColor());
			remote_views.setTextColor(R.id.pp_gcm_expand_content, container.getContentColor());
			remote_views.setTextColor(R.id.pp_gcm_expand_date, container.getContentColor());
			expandBuild.bigContentView = remote_views;

			nm.notify(tag, 0, expandBuild);
		} else if( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (container.getExpandText())){
			// Text-only expansion, used when there is no big picture but getExpandText is set. The
			// content view's background is the raw color, where 0 means transparent.
			Notification expandBuild = notifibuilder.build();
			RemoteViews remote_views = new RemoteViews(ctx.getPackageName(), R.layout.pp_gcm_notification_expand_text);
			remote_views.setImageViewBitmap(R.id.pp_gcm_expand_background, bgBitmap );

			remote_views.setInt(R.id.pp_gcm_expand_content, "setBackgroundColor", bgColor);
			remote_views.setImageViewBitmap(R.id.pp_gcm_expand_large_icon, largeIcon );
			remote_views.setTextViewText(R.id.pp_gcm_expand_title, container.getTitleForHtml());
			String contentText = container.getContentForHtml().toString();
			String fixedText = contentText.replace(" ","\u00A0"); // &nbsp

			remote_views.setTextViewText(R.id.pp_gcm_expand_content, fixedText);
			remote_views.setLong(R.id.pp_gcm_expand_date, "setTime", currentTime);

			remote_views.setTextColor(R.id.pp_gcm_expand_title, container.getTitleColor());
			remote_views.setTextColor(R.id.pp_gcm_expand_content, container.getContentColor());
			remote_views.setTextColor(R.id.pp_gcm_expand_date, container.getContentColor());
			expandBuild.bigContentView = remote_views;

			nm.notify(tag, 0, expandBuild);
		}else{
			// Reached with neither big picture nor expand text, or below API 16; only the normal
			// custom view is posted. The same tag with id 0 replaces an earlier notification under
			// that tag.
			nm.notify(tag, 0, notifibuilder.build());
		}
	}

	/**
	 * Channel id shared by both notification paths. Once the channel exists, it keeps the settings
	 * from the first setChannel call.
	 */
	static final String CHANNEL_ID = "nwz_notify";

	/**
	 * Standard-template push notification. Icon, large icon, title and text come from the
	 * container. Vibration, light and gateway-intent rules match the expanded variant, but there
	 * is no custom-sound branch. Posting under tag with id 0 replaces any earlier notification
	 * with the same tag.
	 */
	public static void generateNotification(Context ctx, PPGCMContainer container, final Intent intent, String tag) {

		int r_drawable = ctx.getResources().getIdentifier("gcm_notification_icon", "drawable", ctx.getPackageName());
		Bitmap largeIcon = getNotificationIcon(ctx, "gcm_notification_large_icon", container.getNotificationLargeIcon());

		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		Builder notifibuilder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			PPLog.e("setChannel 시작");
			setChannel(nm,CHANNEL_ID, container);
			notifibuilder = new Builder(ctx,CHANNEL_ID);
		}else{
			notifibuilder = new Builder(ctx);
		}

		notifibuilder.setSmallIcon(r_drawable);
		notifibuilder.setLargeIcon(largeIcon);
		notifibuilder.setTicker(container.getTitleForHtml());
		notifibuilder.setContentTitle(container.getTitleForHtml());
		notifibuilder.setContentText(container.getContentForHtml());


		///////////////////////
		// notification option
			if (checkManifestPermission(ctx, Manifest.permission.VIBRATE))
			{
				// Here sound comes only from the container's default flags. A custom pattern or a
				// missing VIBRATE permission clears DEFAULT_VIBRATE, as in
				// generateExpandNotification.
				notifibuilder.setDefaults(container.getNotificationOptions());

				if (container.getVibrates() != null) {
					// remove DEFAULT_VIBRATE option
					notifibuilder.setDefaults(container.getNotificationOptions() & ~Notification.DEFAULT_VIBRATE);
					notifibuilder.setVibrate(container.getVibrates());
				}
				if (container.getLight() != null) {
					notifibuilder.setLights(container.getLight()[0], container.getLight()[1], container.getLight()[2]);
				}
			} else {
				// remove DEFAULT_VIBRATE option
				notifibuilder.setDefaults(container.getNotificationOptions() & ~Notification.DEFAULT_VIBRATE);
			}

		try {
			Class<?> cls = Class.forName("com.brareno.ui.activity.PPGCMGatewayActivity");
			MSGTYPE msgType = (MSGTYPE) intent.getExtras().get(PP_GCM_ACTION_TYPE);
			Intent i = new Intent(ctx, cls);

			i.putExtra(PP_GCM_ACTION_FROM_NOTI, true);
			i.putExtra(PP_GCM_ACTION_NOTIFI_ID, intent.getExtras().getString(PP_GCM_ACTION_NOTIFI_ID));
			i.putExtra(PP_GCM_ACTION_TYPE, msgType);
			i.putExtra(PP_GCM_ACTION_TITLE, intent.getExtras().getString(PP_GCM_ACTION_TITLE));
			i.putExtra(PP_GCM_ACTION_CONTENT, intent.getExtras().getString(PP_GCM_ACTION_CONTENT));
			if(!TextUtils.isEmpty(intent.getExtras().getString(PP_GCM_ACTION_URL)))
				i.putExtra(PP_GCM_ACTION_URL, intent.getExtras().getString(PP_GCM_ACTION_URL));
			i.putExtra(PP_GCM_ACTION_EXTRAINFO, intent.getExtras().getString(PP_GCM_ACTION_EXTRAINFO));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			notifibuilder.setContentIntent(PendingIntent.getActivity(ctx, msgType.ordinal(), i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			notifibuilder.setWhen(System.currentTimeMillis());
			if(container.isOnGoing())
				notifibuilder.setOngoing(container.isOnGoing());
			notifibuilder.setAutoCancel(container.autoCancel());
			notifibuilder.setOnlyAlertOnce(container.onlyAlertOnce());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		nm.notify(tag, 0, notifibuilder.build());
	}

	//return Configuration.ORIENTATION_**
	public static int getDeviceOrientation(Activity activity) {
		// Compares the display's current pixel width and height, so the result follows the present
		// rotation. Equal sides yield ORIENTATION_SQUARE, which doRotateScreen ignores.
		Display display = activity.getWindowManager().getDefaultDisplay();
		if (display.getWidth() == display.getHeight()) {
			return Configuration.ORIENTATION_SQUARE;
		} else {
			if (display.getWidth() < display.getHeight()) {
				return Configuration.ORIENTATION_PORTRAIT;
			} else {
				return Configuration.ORIENTATION_LANDSCAPE;
			}
		}
	}

	public static boolean getDisplaySDKVersion() {
		return DISPLAYSDKVERSION.get();
	}

	/**
	 * Shortcut for a non-cancelable loading dialog; the dialog is returned without being shown.
	 */
	public static ProgressDialog getLoadingDiag(Activity context, int msgId) {
		return getLoadingDiag(context, msgId, false);
	}


	/**
	 * Returns the bitmap at custom_path when it can be read from the disk cache or downloaded,
	 * otherwise the host app's drawable named resource_key. custom_path must be non-null; an empty
	 * path goes straight to the drawable. The download blocks the calling thread.
	 */
	private static Bitmap getNotificationIcon(Context ctx, String resource_key, String custom_path) {
		int r_drawable = ctx.getResources().getIdentifier(resource_key, "drawable", ctx.getPackageName());
		Bitmap icon = null;
		if (!custom_path.isEmpty()) {
			PPLog.d("pplus_gcm", "change notification icon : " + custom_path);
			try {
				icon = PPImageCache.getBitmapFromDiskCache(custom_path);
				if (icon == null) {
					PPLog.d("pplus_gcm", "missing cache icon");
					URL url = new URL(custom_path);
					InputStream is = url.openConnection().getInputStream();
					icon = BitmapFactory.decodeStream(is);
					is.close();
					PPImageCache.addBitmapToCache(custom_path, icon);
				} else {
					PPLog.d("pplus_gcm", "hit cached icon");
				}
			} catch (Exception e) {
				PPLog.e("pplus_gcm", "url image decode failed, "+e.toString());
			}
		}

		// Covers an empty path, a failed download and a stream BitmapFactory could not decode. The
		// result can still be null when the named drawable is absent.
		if (null == icon)
			icon = BitmapFactory.decodeResource(ctx.getResources(), r_drawable);

		return icon;
	}
	/**
	 * Resolves a resource by name: prefix + local first, then prefix + "US". Example: prefix
	 * AD_TIME_ with local KR tries AD_TIME_KR, then AD_TIME_US. A missing name gives identifier 0,
	 * getString throws and the fallback runs. If the US name is missing too, that second exception
	 * reaches the caller.
	 */
	public static String getResource(Context ctx, String prefix, String local, String type) {
		String message = "";
		try {
			// 기본보다 선택된 로컬 우선.
			message = ctx.getResources().getString(
					ctx.getResources().getIdentifier(prefix + local, type, ctx.getPackageName()));
		} catch (Exception e) {
			message = ctx.getResources().getString(
					ctx.getResources().getIdentifier(prefix + "US", type, ctx.getPackageName()));
		}
		return message;
	}

	public static String getSDKVersion() {
		// Requires PPCore to hold a context already.
		return PPCore.getInstance().getCtx().getString(R.string.pp_version);
	}


	/**
	 * Gets the screen orientation.
	 *
	 * @return the screen orientation
	 */
	public static int getScreenOrientation(Activity activity) {
		// Computed once and cached. A configured portrait or landscape wins; otherwise the
		// device's current shape is measured. Example: no configured orientation and a 1080x1920
		// px display give PORTRAIT, which stays cached after the device turns until
		// resetScreenOrientation runs.
		if (screenOrientation == 0) {
			PPConfig config = PPCore.getInstance().getConfig();

			// check configured orientation
			int orientation = config.optionalConfig.screenOrientation.configOrientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT
					|| orientation == Configuration.ORIENTATION_LANDSCAPE) {
				screenOrientation = orientation;
			} else {
				// check screen
				screenOrientation = getDeviceOrientation(activity);
			}
		}
		return screenOrientation;
	}

	/**
	 * Size classes returned by getScreenSize. SMALL through EXTRA_LARGE double as row indexes into
	 * screen_size, and the search loop depends on that order. GETERROR is returned only for zero
	 * metrics.
	 */
	public static int SCREEN_TYPE_SMALL = 0;
	public static int SCREEN_TYPE_NOMAL = 1;
	public static int SCREEN_TYPE_LARGE = 2;
	public static int SCREEN_TYPE_EXTRA_LARGE = 3;
	public static int SCREEN_TYPE_GETERROR = 4;

	/**
	 * Minimum dp size for each class, written as {longer side, shorter side}. A screen belongs to
	 * the largest row whose two minimums it meets.
	 */
	private static final int screen_size[][] = {
		{ 426, 320 }, // small
		{ 470, 320 }, // normal
		{ 640, 480 }, // large
		{ 960, 720 } // xlarge
	};

	/**
	 * Converts pixel metrics to dp and tests the classes from extra large down. Example: 1080x1920
	 * px at density 2 is 540x960 dp. Extra large fails (540 < 720) and large passes (960 ≥ 640,
	 * 540 ≥ 480), so 2 is returned. A screen below every row, such as 300x400 dp, still gets
	 * SMALL.
	 */
	public static int getScreenSize(Context ctx) {
		float density = ctx.getResources().getDisplayMetrics().density;
		int height = ctx.getResources().getDisplayMetrics().heightPixels;
		int width = ctx.getResources().getDisplayMetrics().widthPixels;

		if(density == 0 || height == 0 || width == 0) {
			return SCREEN_TYPE_GETERROR;
		}

		// Dividing by the float density keeps fractional dp values instead of truncating.
		double dpHeight = height / density;
		double dpWidth = width / density;

		// Orientation does not matter: the longer dp side is checked against column 0 and the
		// shorter against column 1.
		for( int i = SCREEN_TYPE_EXTRA_LARGE; i >= SCREEN_TYPE_SMALL; i-- ){
			if(screen_size[i][0] <= Math.max(dpHeight, dpWidth) && screen_size[i][1] <= Math.min(dpHeight, dpWidth) ) {
				return i;
			}
		}

		return SCREEN_TYPE_SMALL;
	}

	/**
	 * snsService에 따라 SNS 이름을 리턴한다
	 */
	public static String getSnsTitleText(Activity act, SnsService snsService) {
		// Any service other than twitter, including null, gets the Facebook label.
		String title = "";

		if (SnsService.facebook == snsService)
		{
			title = act.getString(R.string.pp_sns_fb);
		} else if (SnsService.twitter == snsService)
		{
			title = act.getString(R.string.pp_sns_twt);
		}else {
			title = act.getString(R.string.pp_sns_fb);
		}

		return title;
	}

	public static String getUserName(Context ctx) {
		String userName;
		// Uses the login member's nickname, plus a space and the SDK version string while the
		// display flag is on. Assumes PPCore has a login member.
		if(getDisplaySDKVersion()) {
			userName = PPCore.getInstance().getLoginMember().getNickname() + " " + getSDKVersion();
		}else{
			userName = PPCore.getInstance().getLoginMember().getNickname();
		}
		return userName;
	}
	
	/**
	 * Returns to the previous login screen. The last class name is popped from the history extra
	 * and that class is started from the caller activity, passing the shortened history and the
	 * same login extras. ppInActivity is not finished. Nothing happens with no intent, an empty
	 * history or no caller activity; a name that cannot be loaded is printed and skipped.
	 */
	public static void goBackHistory(Activity ppInActivity) {
		AuthInfo paramMergeAuthInfo = null;
		if (ppInActivity.getIntent() != null) {
			// Unchecked cast: the extra is expected to be the ArrayList<String> that goNextHistory
			// puts there.
			ArrayList<String> dialogHistory = (ArrayList<String>)ppInActivity.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY);
			String paramShowAutoLoginBtn = ppInActivity.getIntent().getStringExtra(BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN);
			String paramAutoLoginErrorStr = ppInActivity.getIntent().getStringExtra(BUNDLE_KEY_AUTO_LOGIN_ERROR_STR);
			String paramMustLoginCancelCllaback = ppInActivity.getIntent().getStringExtra(BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK);
			String paramBackKeyEnable = ppInActivity.getIntent().getStringExtra(BUNDLE_KEY_BACK_ENABLE);
			String paramPrevActivity = ppInActivity.getIntent().getStringExtra(BUNDLE_KEY_PREV_ACTIVITY);
			String paramApproveTempToken = ppInActivity.getIntent().getStringExtra(BUNDLE_KEY_APPROVE_TOKEN);
			paramMergeAuthInfo = (AuthInfo)ppInActivity.getIntent().getSerializableExtra(BUNDLE_KEY_MERGE_AUTH_INFO);
			if (dialogHistory != null && dialogHistory.size() > 0) {
				String before = dialogHistory.get(dialogHistory.size()-1);
				// The newest entry is the screen to reopen. Example: history [A, B] starts B and
				// hands it [A].
				dialogHistory.remove(dialogHistory.size()-1);
				Activity callerActivity = LoginControllerDataStore.getLoginCallerActivity();
				if (callerActivity == null)
					return;
				try {
		    		Intent i = new Intent(callerActivity, Class.forName(before));
		    		i.putExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY, dialogHistory);
					i.putExtra(BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN, paramShowAutoLoginBtn);
		    		i.putExtra(BUNDLE_KEY_AUTO_LOGIN_ERROR_STR, paramAutoLoginErrorStr);
		    		i.putExtra(BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK, paramMustLoginCancelCllaback);
		    		i.putExtra(BUNDLE_KEY_BACK_ENABLE, paramBackKeyEnable);
		    		i.putExtra(BUNDLE_KEY_PREV_ACTIVITY, paramPrevActivity);
		    		i.putExtra(BUNDLE_KEY_APPROVE_TOKEN, paramApproveTempToken);
		    		i.putExtra(BUNDLE_KEY_MERGE_AUTH_INFO, paramMergeAuthInfo);
		    		callerActivity.startActivity(i);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens the next login screen for a result. Request code 0 means no result and delegates to
	 * the three-argument overload. The caller activity does the launch, so the result comes back
	 * to it rather than to src. Returns silently when no caller activity is recorded.
	 */
	public static void goNextHistory(Activity src, Class<?> feature, Intent i, int requestCode) {
		if (requestCode == 0 ) { // no request code: start without result
			goNextHistory(src, feature, i);
			return;
		}

		Activity actForReturn = LoginControllerDataStore.getLoginCallerActivity();
		if (actForReturn == null) {
			return;
		}

		// A supplied intent is used as given and feature is then ignored; otherwise a new intent
		// for feature is made on the caller activity.
		Intent intent;
		if (i != null) {
			intent = i;
		} else {
			intent = new Intent(actForReturn, feature);
		}

		// src's class joins the history only when src is not the caller activity, so the screen
		// that began the flow never appears in it. Example: caller C opens A with no history, A
		// opens B with [A], and B opens D with [A, B].
		if (actForReturn != src) {
			ArrayList<String> list = new ArrayList<String> ();
			if (src.getIntent() != null && src.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY) != null) {
				list = (ArrayList<String>) src.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY);
			}
			list.add(src.getClass().getName());
			intent.putExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY, list);
		}
		// Each login extra is copied only when src carries it, so absent keys stay absent rather
		// than being set to null.
		if( src.getIntent() != null && src.getIntent().getStringExtra(BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN) != null ){
			intent.putExtra(BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN, src.getIntent().getStringExtra(BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN));
		}

		if( src.getIntent() != null && src.getIntent().getStringExtra(BUNDLE_KEY_AUTO_LOGIN_ERROR_STR) != null ){
			intent.putExtra(BUNDLE_KEY_AUTO_LOGIN_ERROR_STR, src.getIntent().getStringExtra(BUNDLE_KEY_AUTO_LOGIN_ERROR_STR));
		}
		if( src.getIntent() != null &&  src.getIntent().getStringExtra(BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK) != null ){
			intent.putExtra(BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK, src.getIntent().getStringExtra(BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK));
		}
		if( src.getIntent() != null &&  src.getIntent().getStringExtra(BUNDLE_KEY_APPROVE_TOKEN) != null ){
			intent.putExtra(BUNDLE_KEY_APPROVE_TOKEN, src.getIntent().getStringExtra(BUNDLE_KEY_APPROVE_TOKEN));
		}
		if( src.getIntent() != null &&  src.getIntent().getStringExtra(BUNDLE_KEY_BACK_ENABLE) != null ){
			intent.putExtra(BUNDLE_KEY_BACK_ENABLE, src.getIntent().getStringExtra(BUNDLE_KEY_BACK_ENABLE));
		}
		if( src.getIntent() != null &&  src.getIntent().getStringExtra(BUNDLE_KEY_PREV_ACTIVITY) != null ){
			intent.putExtra(BUNDLE_KEY_PREV_ACTIVITY, src.getIntent().getStringExtra(BUNDLE_KEY_PREV_ACTIVITY));
		}
		if( src.getIntent() != null &&  src.getIntent().getSerializableExtra(BUNDLE_KEY_MERGE_AUTH_INFO) != null){
			intent.putExtra(BUNDLE_KEY_MERGE_AUTH_INFO, (AuthInfo)src.getIntent().getSerializableExtra(BUNDLE_KEY_MERGE_AUTH_INFO));
		}

		actForReturn.startActivityForResult(intent, requestCode);

    }

	/**
	 * Same history and extra forwarding as the overload above, but launched with startActivity, so
	 * no result is returned.
	 */
	public static void goNextHistory(Activity src, Class<?> feature, Intent i) {
		Activity actForReturn = LoginControllerDataStore.getLoginCallerActivity();
		if (actForReturn == null) {
			return;
		}

		Intent intent;
		if (i != null) {
			intent = i;
		} else {
			intent = new Intent(actForReturn, feature);
		}

		if (actForReturn != src) {
			ArrayList<String> list = new ArrayList<String> ();
			if (src.getIntent() != null && src.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY) != null) {
				list = (ArrayList<String>) src.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY);
			}
			list.add(src.getClass().getName());
			intent.putExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY, list);
		}
		if( src.getIntent() != null && src.getIntent().getStringExtra(BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN) != null ){
			intent.putExtra(BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN, src.getIntent().getStringExtra(BUNDLE_KEY_SHOW_AUTO_LOGIN_BTN));
		}
		if( src.getIntent() != null && src.getIntent().getStringExtra(BUNDLE_KEY_AUTO_LOGIN_ERROR_STR) != null ){
			intent.putExtra(BUNDLE_KEY_AUTO_LOGIN_ERROR_STR, src.getIntent().getStringExtra(BUNDLE_KEY_AUTO_LOGIN_ERROR_STR));
		}
		if( src.getIntent() != null &&  src.getIntent().getStringExtra(BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK) != null ){
			intent.putExtra(BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK, src.getIntent().getStringExtra(BUNDLE_KEY_MUST_LOGIN_USER_CANCEL_CALLBACK));
		}
		if( src.getIntent() != null &&  src.getIntent().getStringExtra(BUNDLE_KEY_APPROVE_TOKEN) != null ){
			intent.putExtra(BUNDLE_KEY_APPROVE_TOKEN, src.getIntent().getStringExtra(BUNDLE_KEY_APPROVE_TOKEN));
		}
		if( src.getIntent() != null &&  src.getIntent().getStringExtra(BUNDLE_KEY_BACK_ENABLE) != null ){
			intent.putExtra(BUNDLE_KEY_BACK_ENABLE, src.getIntent().getStringExtra(BUNDLE_KEY_BACK_ENABLE));
		}
		if( src.getIntent() != null &&  src.getIntent().getStringExtra(BUNDLE_KEY_PREV_ACTIVITY) != null ){
			intent.putExtra(BUNDLE_KEY_PREV_ACTIVITY, src.getIntent().getStringExtra(BUNDLE_KEY_PREV_ACTIVITY));
		}
		if( src.getIntent() != null &&  src.getIntent().getSerializableExtra(BUNDLE_KEY_MERGE_AUTH_INFO) != null){
			intent.putExtra(BUNDLE_KEY_MERGE_AUTH_INFO, (AuthInfo)src.getIntent().getSerializableExtra(BUNDLE_KEY_MERGE_AUTH_INFO));
		}

		actForReturn.startActivity(intent);
	}

	/**
	 * Needs at least two entries. Example: [A, B] gives true, and after goBackHistory reopens B
	 * with [A], B gets false.
	 */
	public static boolean haveBackHistory(Activity src) {
		if (src.getIntent() != null) {
			ArrayList<String> dialogHistory = (ArrayList<String>)src.getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_DIALOG_HISTORY);
			if (dialogHistory != null && dialogHistory.size() > 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * iBind is the window token of a view in the focused window. Any failure, including an
	 * unavailable service, is only logged.
	 */
	public static void hideKeyboard(Context src, IBinder iBind) {
		try {
			InputMethodManager inputMgr = (InputMethodManager) src.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(iBind, 0);
		} catch (Throwable e) {
			PPLog.w("pplus_ui", "hide keyboard failed", e);
		}
	}

	/**
	 * Installed here means launchable: a package with no launcher activity reports false, as does
	 * a null uri, which is a package name. isPackageExists instead scans every installed
	 * application.
	 */
	public static boolean isAppInstalled(Context ctx, String uri) {
		PackageManager pm = ctx.getPackageManager();
		boolean installed = false;
		if (uri != null && pm != null) {
			installed = pm.getLaunchIntentForPackage(uri) != null;
		}

		return installed;
	}
	/**
	 * Hides the keyboard as hideKeyboard does, but returns the framework's boolean result, or
	 * false when the call throws.
	 */
	public static boolean isHideKeyboard(Context src, IBinder iBind) {
		try {
			InputMethodManager inputMgr = (InputMethodManager) src.getSystemService(Context.INPUT_METHOD_SERVICE);
			return inputMgr.hideSoftInputFromWindow(iBind, 0);
		} catch (Throwable e) {
			PPLog.w("pplus_ui", "hide keyboard failed", e);
		}
		return false;
	}


	/**
	 * Always false below Honeycomb; otherwise the same as isTablet.
	 */
	public static boolean isHoneycombTablet(Context ctx) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isTablet(ctx);
	}


	/**
	 * Looks for an exact package-name match among installed applications, including apps with no
	 * launcher entry. On newer Android versions the list holds only packages visible to this app.
	 */
	public static boolean isPackageExists(Context ctx, String pkg) {
		PackageManager mgr = ctx.getPackageManager();
		List<ApplicationInfo> apps = mgr.getInstalledApplications(0); // 0 = no extra flags
		boolean found = false;
		for (ApplicationInfo app : apps) {
			if (app.packageName.equals(pkg)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Only EXTRA_LARGE is above SCREEN_TYPE_LARGE among the size classes, so a tablet here means
	 * at least 960x720 dp.
	 */
	public static boolean isTablet(Context ctx) {
		return getScreenSize(ctx) > SCREEN_TYPE_LARGE;
	}


	/**
	 * Class.forName also initializes the class, running its static initializers. Errors other than
	 * ClassNotFoundException, such as ExceptionInInitializerError, propagate.
	 */
	public static boolean loadClass(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * array_id is an array resource of item labels; the listener's which argument is the tapped
	 * index.
	 */
	public static AlertDialog makeActionSheet(Context ctx, int title, int array_id, OnClickListener listener) {
		return new AlertDialog.Builder(ctx).setTitle(title).setItems(array_id, listener).create();
	}

	/**
	 * Single confirm button that only dismisses. The -1 text id is never resolved because
	 * withCancel is false.
	 */
	public static AlertDialog makeConfirmDiag(Context context, String msg) {
		return makeConfirmDiag(context, msg, false, null, -1);
	}

	/**
	 * Both buttons share one listener, which tells them apart by which: BUTTON_POSITIVE for the
	 * yes text and BUTTON_NEGATIVE for the no text. A null listener makes both just dismiss. The
	 * dialog is returned without being shown.
	 */
	public static AlertDialog makeCustomYesNoDiag(Context context, String msg, OnClickListener listener, int yesButtonStrId, int noButtonStrId)
	{
		AlertDialog diag = new AlertDialog.Builder(context).create();

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.CENTER);

		TextView textView = new TextView(context);
		// Leading and trailing newlines give the message a blank line above and below inside the
		// padded text view.
		textView.setText("\n" + msg + "\n");
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setPadding(20, 0, 20, 0);
		textView.setTextSize(16);

		linearLayout.addView(textView);

		diag.setView(linearLayout);

		if (null == listener) {
			listener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}

		diag.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(yesButtonStrId), listener);
		diag.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(noButtonStrId), listener);

		return diag;
	}

	/**
	 * A Korean default locale picks the KR strings; every other language uses the US ones.
	 */
	public static void makeEulaConfirmToast(Context context, boolean daytime, boolean nighttime) {
		Locale current = Locale.getDefault();
		if(current.getLanguage().equals("ko"))
			makeEulaConfirmToast(context, daytime, nighttime,"KR");
		else
			makeEulaConfirmToast(context, daytime, nighttime,"US");
	}

	/**
	 * Yes/no mode of makeConfirmDiag: withCancel and the 0 text id are ignored there, and listener
	 * is attached to both buttons.
	 */
	public static AlertDialog makeYesNoDiag(Context context, String msg, OnClickListener listener) {
		return makeConfirmDiag(context, msg, true, listener, 0, false, true);
	}
	/**
	 * Posts under an integer id with no tag, which cancelNotification(ctx, notiID) removes. Tagged
	 * posts with id 0 occupy a separate slot.
	 */
	public static void notifyNotification(Context ctx, Notification notification, int notiID) {
		NotificationManager mNotiMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotiMgr.notify(notiID, notification);
	}
	/**
	 * Reads the file path and the MediaStore orientation of a picked gallery URI, then writes a
	 * copy resized with that orientation as a temporary PNG. Returns null when no path is found.
	 */
	public static ImageLibraryItem onReturnFromImageLibrary(Activity act, Intent data) {
		ImageLibraryItem item = null;
		Uri selectedImageUri = data.getData();

		String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };

		String filePath = null;
		int filePathIndex = 0;
		int orientationIndex = 1;
		int imageOrientation = 0;

		// A null cursor, for example from a provider that cannot answer the query, leaves filePath
		// null and leads to a null result.
		Cursor cursor = act.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[filePathIndex]));
				imageOrientation = cursor.getInt(cursor.getColumnIndex(filePathColumn[orientationIndex]));
			} finally {
				cursor.close();
			}
		}
		if (filePath == null || filePath.length() == 0) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			File sourceFile = new File(filePath);
			Bitmap sourceBitmap = ImageGetter.decodeFile(sourceFile);
			bitmap = ImageGetter.resize(sourceBitmap, imageOrientation, null);
			// On success the item points to the temporary PNG rather than the source file, so a
			// later upload sends the processed image.
			File pngFile = ImageGetter.createTempPngFile(bitmap);
			filePath = pngFile.getAbsolutePath();
		} catch (Exception e) {
			// Any failure falls back to a plain decode of the source file. The item then keeps the
			// source path and the orientation value even though the bitmap was not resized.
			PPLog.e("pplus", "image decode failed", e);
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		item = new ImageLibraryItem(bitmap, filePath, imageOrientation);
		return item;
	}
	@SneakyThrows
	public static ImageLibraryItem onReturnImageGet(Activity act, Intent data, int requestCode) {
			ImageLibraryItem item = null;

		if (requestCode == REQ_CODE_GET_IMG_LIBRARY) {
			item = onReturnFromImageLibrary(act, data);
		} else if (requestCode == REQ_CODE_GET_IMG_CAM) {
			try {
				Bitmap sourceBitmap = null;
				// The camera may return a thumbnail bitmap in the "data" extra. When it does not,
				// the image is read from the result URI.
				if (data.getExtras() != null) {
					sourceBitmap = (Bitmap) data.getExtras().get("data");
				}

				if (null == sourceBitmap) {
					InputStream inStream = null;
					InputStream inStream2 = null;
					try {
						inStream = act.getContentResolver().openInputStream(data.getData());
						// Two independent streams over the same URI are opened because
						// ImageGetter.decodeStream takes two; both are closed quietly afterwards.
						inStream2 = act.getContentResolver().openInputStream(data.getData());
						sourceBitmap = ImageGetter.decodeStream(inStream, inStream2);
					} catch (Exception e) {
						PPLog.w("pplus", "image get from camera failed", e);
					} finally {
						Util.closeQuietly(inStream);
						Util.closeQuietly(inStream2);
					}
				}

				// resize may receive null when both reads failed; a null result ends with null.
				// Any exception in this branch is logged and item stays null.
				sourceBitmap = ImageGetter.resize(sourceBitmap, null, null);
				if (sourceBitmap == null) {
					return null;
				}
				File pngFile = ImageGetter.createTempPngFile(sourceBitmap);
				return new ImageLibraryItem(sourceBitmap, pngFile.getAbsolutePath(), 0);
			} catch (Exception e) {
				PPLog.w("pplus", "get image from cam failed", e);
			}
		} else if (requestCode == REQ_CODE_GET_IMG_EMOTICON) {
			// The emoticon result must carry a bitmap in the "data" extra; nothing in this branch
			// catches a failure.
			Bitmap sourceBitmap = (Bitmap) data.getExtras().get("data");
			File pngFile = ImageGetter.createTempPngFile(sourceBitmap);
			item = new ImageLibraryItem(sourceBitmap, pngFile.getAbsolutePath(), 0);
		}

		return item;
	}
	public static void openCamera(Activity act) {
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		// When the package named in the check is installed, the intent is pinned to it; otherwise
		// any camera app may answer. The result comes back under REQ_CODE_GET_IMG_CAM for
		// onReturnImageGet.
		if(UIHelper.isPackageExists(act, "com.google.android.camera")) { // 구글 기본 카메라 앱이 있으면 추천
			intent.setPackage("com.google.android.camera");
		}

		act.startActivityForResult(intent, REQ_CODE_GET_IMG_CAM);
	}
	public static void openImageLibrary(Activity src) {
		// Picks from the internal-storage image collection. The result arrives under
		// REQ_CODE_GET_IMG_LIBRARY and is read by onReturnFromImageLibrary.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		intent.setType("vnd.android.cursor.dir/image");
		src.startActivityForResult(intent, REQ_CODE_GET_IMG_LIBRARY);
	}
	public static boolean openUrl(Context ctx, String url) {
		// Null or whitespace-only URLs return false without starting anything. A URL that no app
		// can handle is logged and also returns false.
		if (url == null || url.trim().length() < 1)
			return false;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK allows a non-activity context. EXCLUDE_FROM_RECENTS keeps the viewer out of
			// the recent-apps list, which is the only difference from openUrlUseHistory.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);


			intent.setData(Uri.parse(url));
			ctx.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			PPLog.e("pplus", "Intent.ActionView can't address ... " + url, e);
			return false;
		}
	}

	public static boolean openUrlUseHistory(Context ctx, String url) {
		if (url == null || url.trim().length() < 1)
			return false;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setData(Uri.parse(url));
			ctx.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			PPLog.e("pplus", "Intent.ActionView can't address ... " + url, e);
			return false;
		}
	}

	/**
	 * Opens the in-app web view with the URL under the "url" extra; blank URLs are ignored.
	 * NEW_TASK allows a non-activity context.
	 */
	public static void openUrlWithInternalBrowser(Context ctx, String url) {
		if (url == null || url.trim().length() < 1)
			return;
		Intent i = new Intent(ctx, PPInLinkWebViewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("url", url);
		ctx.startActivity(i);
	}
	public static void registerActivity(Activity act) {
		ppActivities.add(act);
	}
	public static void resetScreenOrientation() {
		screenOrientation = 0;
	}

	/**
	 * The message/rfc822 type narrows the chooser to mail-capable apps, and the HTML body is
	 * converted to styled text first.
	 */
	public static void sendMail(Activity act, String subject, String bodyText) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(bodyText));
		act.startActivity(Intent.createChooser(emailIntent, act.getString(R.string.pp_sendmail)));
	}

	/**
	 * Creates the channel only when none exists under id, so later calls cannot change it.
	 * Importance is priority + 3, mapping Notification priorities -2..2 onto importance 1..5. For
	 * example, PRIORITY_DEFAULT 0 gives IMPORTANCE_DEFAULT 3 and PRIORITY_HIGH 1 gives
	 * IMPORTANCE_HIGH 4.
	 */
	public static void setChannel(NotificationManager mNM, String id, PPGCMContainer container) {

			//채널이 이미 생성되어 있는지 확인
			NotificationChannel mChannel = mNM.getNotificationChannel(id);
			if (mChannel != null)
				return;

		    //channel 생성
			mChannel = new NotificationChannel(id, "Game", container.getNotificationPriority() + 3); // The user-visible name of the channel.
			// Configure the notification channel.
			mChannel.enableVibration(true);
			// VISIBILITY_SECRET hides this channel's notifications on a secure lock screen
			// entirely.
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			mChannel.setShowBadge(true);
			mNM.createNotificationChannel(mChannel);
	}

	/**
	 * Corner radii cached by setLoadingViewBackground, where radius -1 means not yet read. The
	 * arrays follow RoundRectShape's order of x/y pairs: top-left, top-right, bottom-right,
	 * bottom-left.
	 */
	static int radius = -1;
	static float[] uppderR = null;
	static float[] lowerR = null;
	static float[] bothR = null;

	@SuppressWarnings("deprecation")
	private static void setLoadingViewBackground(View loadingView, int position, int count, Resources r) {
		if (radius < 0) {
			radius = r.getDimensionPixelSize(R.dimen.pp_listview_radius);
			uppderR = new float[] { radius, radius, radius, radius, 0, 0, 0, 0 };
			lowerR = new float[] { 0, 0, 0, 0, radius, radius, radius, radius };
			bothR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		}

		Shape mShape = null;
		ShapeDrawable mDrawable = null;
		if (position == 0) {
			// first
			if (count == 1) {
				mShape = new RoundRectShape(bothR, null, null);
			} else {
				mShape = new RoundRectShape(uppderR, null, null);
			}
		} else if (position == count - 1) {
			// last
			mShape = new RoundRectShape(lowerR, null, null);
		}

		if (mShape != null) {
			mDrawable = new ShapeDrawable(mShape);
			mDrawable.getPaint().setColor(r.getColor(R.color.pp_row_loading_bg));
			loadingView.setBackgroundDrawable(mDrawable);
		}
	}

	public static void showAlertDialog(Context context, String msg) {
		Intent dialog = new Intent(context, PPAlertDialog.class);
		dialog.putExtra("errorMsg", msg);
		context.startActivity(dialog);
	}
	public static void showAlertDialog(Context context, int resId) {
		Intent dialog = new Intent(context, PPAlertDialog.class);
		dialog.putExtra("diagId", resId);
		context.startActivity(dialog);
	}

	/**
	 * Maps an error to an alert kind. Timeouts and failed requests become a network error, expired
	 * tokens get their own alert, and anything else is a process error.
	 */
	public static void showAlertDialog(Context context, Throwable e) {
		int diagId;
		if (e instanceof TimeoutException || e instanceof RequestFailException) {
			diagId = PPAlertDialog.DIAG_NETWORK_ERROR;
		} else if (e instanceof TokenExpiredException) {
			diagId = PPAlertDialog.DIAG_TOKEN_EXPIRED_ERROR;
		} else {
			diagId = PPAlertDialog.DIAG_PROCESS_ERROR;
		}
		showAlertDialog(context, diagId);
	}

	public static void showAlertDialogForResult(Activity act, int reqId, String msg) {
		Intent dialog = new Intent(act, PPAlertDialog.class);
		// With a null msg the message extra is left out entirely.
		if (msg != null) {
			dialog.putExtra("errorMsg", msg);
		}
		act.startActivityForResult(dialog, reqId);
	}

	public static void showAlertDialogInvokeLoginFail(Context context, Throwable e, String msg) {
		Intent dialog = new Intent(context, PPAlertDialog.class);
		dialog.putExtra("BUNDLE_LOGIN_ERROR_JSONSTRING",JSONManager.getLoginFailString(e));
		dialog.putExtra("errorMsg", msg);
		context.startActivity(dialog);
	}

	public static void showConfirmDiag(Context context, String msg) {
		showConfirmDiag(context, msg, false, null);
	}

	public static void showEula(Activity act, EulaLinkItem item) {
		Intent intent = new Intent(act, PPEula.class);
		intent.putExtra("eula_item", item);
		act.startActivity(intent);
	}
	public static void showKeyboard(Context src, IBinder iBind, View v) {
		try {
			InputMethodManager inputMgr = (InputMethodManager) src.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		} catch (Throwable e) {
			PPLog.w("pplus_ui", "show keyboard failed", e);
		}
	}
	public static void unregisterActivity(Activity act) {
		ppActivities.remove(act);
	}

	/**
	 * Uploads the file at img's path as the profile image. A null img shows an error dialog and cb
	 * is never called. A progress dialog appears in onPrepare and is dismissed on either outcome.
	 * On success the view gets the bitmap as its background, cb receives true, and then
	 * JSONManager.invokeOnProfileChange runs.
	 */
	public static void uploadImage(final ImageLibraryItem img, final Activity act, final ApiCallback<Boolean> cb, final ImageView iconImgView) {
        if(img == null){
            showConfirmDiag(act, act.getString(R.string.pp_err_update_memberprofile));
        }else {
            ApiCallback<HashMap<String, String>> callback = new ApiCallbackAdapter<HashMap<String, String>>() {
                ProgressDialog diag = null;

                @Override
                public void onPrepare() {
                    diag = UIHelper.getLoadingDiag(act, R.string.pp_progress);
                    diag.show();
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        // Dismiss errors, such as the activity having finished during the upload,
                        // are ignored so cb is still reached.
                        if (diag != null) {
                            diag.dismiss();
                            diag = null;
                        }
                    } catch (Exception e2) {

                    }

                    cb.onError(e);
                }

                @Override
                public void onSuccess(HashMap<String, String> map) {
                    try {
                        if (diag != null) {
                            diag.dismiss();
                            diag = null;
                        }
                    } catch (Exception e) {

                    }
                    if (iconImgView != null) {
                        iconImgView.setBackgroundDrawable(new BitmapDrawable(img.getBitmap()));
                    }
                    cb.onSuccess(true);
                    JSONManager.invokeOnProfileChange(null, null, true);
                }
            };
            PPCore.getInstance().uploadProfileImage(callback, img.getFilePath());
        }
	}
	/**
	 * Same flow as the overload above, without updating an image view.
	 */
	public static void uploadImage(final ImageLibraryItem img, final Activity act, final ApiCallback<Boolean> cb) {
		if(img == null){
			showConfirmDiag(act, act.getString(R.string.pp_err_update_memberprofile));
		}else {
			ApiCallback<HashMap<String, String>> callback = new ApiCallbackAdapter<HashMap<String, String>>() {
				ProgressDialog diag = null;

				@Override
				public void onPrepare() {
					diag = getLoadingDiag(act, R.string.pp_progress);
					diag.show();
				}

				@Override
				public void onError(Throwable e) {
					try {
						if (diag != null) {
							diag.dismiss();
							diag = null;
						}
					} catch (Exception e2) {

					}

					cb.onError(e);
				}

				@Override
				public void onSuccess(HashMap<String, String> map) {
					try {
						if (diag != null) {
							diag.dismiss();
							diag = null;
						}
					} catch (Exception e) {

					}
					cb.onSuccess(true);
					JSONManager.invokeOnProfileChange(null, null, true);
				}
			};
			PPCore.getInstance().uploadProfileImage(callback, img.getFilePath());
		}
	}

	/**
	 * Indeterminate spinner; cancelable controls whether back dismisses it. The dialog is returned
	 * without being shown.
	 */
	public static ProgressDialog getLoadingDiag(Activity context, int msgId, boolean cancelable) {
		ProgressDialog diag = new ProgressDialog(context);
		diag.setMessage(context.getString(msgId));
		diag.setIndeterminate(true);
		diag.setCancelable(cancelable);
		return diag;
	}

	public static AlertDialog makeActionSheet(Context ctx, int title, String[] items, OnClickListener listener) {
		return new AlertDialog.Builder(ctx).setTitle(title).setItems(items, listener).create();
	}

	/**
	 * okText is used only when withCancel is true.
	 */
	public static AlertDialog makeConfirmDiag(Context context, String msg, boolean withCancel, OnClickListener listener, int okText) {
		return makeConfirmDiag(context, msg, withCancel, listener, okText, false, false);
	}

	public static void showConfirmDiag(Context context, String msg, boolean withCancel, OnClickListener listener) {
		showConfirmDiag(context, msg, withCancel, listener, R.string.pp_confirm);
	}

	public static void cancelNotification(Context ctx, int notiID) {
		NotificationManager mNotiMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotiMgr.cancel(notiID);
	}

	/**
	 * Make confirm diag.
	 */
	public static AlertDialog makeConfirmDiag(Context context, String msg, boolean withCancel, OnClickListener listener, int okText, boolean isViewDialog, boolean isYesNoDialog) {
		// Builds the dialog without showing it. The message sits in a padded text view, and a null
		// listener is replaced by one that only dismisses.
		AlertDialog diag = new AlertDialog.Builder(context).create();

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.CENTER);

		TextView textView = new TextView(context);
		textView.setText("\n" + msg + "\n");
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setPadding(20, 0, 20, 0);
		textView.setTextSize(16);

		linearLayout.addView(textView);

		diag.setView(linearLayout);

		if (null == listener) {
			listener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}

		// Yes/no mode ignores withCancel and okText. The POSITIVE slot carries the pp_no label and
		// the NEGATIVE slot the pp_yes label, so a listener that checks which must match those
		// constants.
		if (isYesNoDialog) {
			diag.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.pp_no), listener);
			// When isViewDialog is true this button gets no listener. AlertDialog still dismisses
			// on its click, so it closes without a callback.
			diag.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.pp_yes), isViewDialog ? null : listener);
		} else {
			if (withCancel)
			{
				diag.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(okText), listener);
				diag.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.pp_cancel), isViewDialog ? null : listener);
			} else {
				// The single-argument setButton fills the positive slot, and its label is always
				// pp_confirm regardless of okText.
				diag.setButton(context.getString(R.string.pp_confirm), listener);
			}
		}

		return diag;
	}

	/**
	 * Tagged post with id 0, the pair that cancelNotification(context, postType) removes.
	 */
	public static void notifyNotification(Context ctx, Notification notification, String postType) {
		NotificationManager mNotiMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotiMgr.notify(postType, 0, notification);
	}

	/**
	 * Any failure to build or show, such as a context whose window is gone, is logged rather than
	 * thrown.
	 */
	public static void showConfirmDiag(Context context, String msg, boolean withCancel, OnClickListener listener, int okText) {
		try {
			AlertDialog diag = makeConfirmDiag(context, msg, withCancel, listener, okText);
			diag.show();
		} catch (Throwable e) {
			PPLog.w("pplus_ui", "show confirm diag failed", e);
		}
	}

	/**
	 * Builds the consent toast from localized string resources. The contents string is a format
	 * with one placeholder, which receives the current time formatted with the AD_TIME_ pattern.
	 * One line each follows for daytime and nighttime consent. Example: daytime true and nighttime
	 * false add "<day> : <agree>" and "<night> : <disagree>".
	 */
	public static void makeEulaConfirmToast(Context context, boolean daytime, boolean nighttime, String local) {
		String contents = getResource(context, "AD_CONTENTS_", local, "string");
		String timeFormat = getResource(context, "AD_TIME_", local, "string");
		// The pattern comes from resource data; an invalid pattern makes SimpleDateFormat throw
		// IllegalArgumentException.
		SimpleDateFormat timeFormatter = new SimpleDateFormat(timeFormat);
		String message = String.format(contents, timeFormatter.format(new Date()));
		String dayText = getResource(context, "AD_DAYTIME_", local, "string");
		String nightText = getResource(context, "AD_NIGHTTIME_", local, "string");
		String agreeText = getResource(context, "AD_AGREE_", local, "string");
		String disagreeText = getResource(context, "AD_DISAGREE_", local, "string");
		message += "\n" + dayText + " : " + (daytime ? agreeText : disagreeText);
		message += "\n" + nightText + " : " + (nighttime ? agreeText : disagreeText);
		PPLog.e("multi_language " + message);
		// A Toast with a custom view, where the styled text view is the whole toast, centred
		// horizontally.
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		TextView contentsTv = new TextView(context);
		contentsTv.setTextColor(Color.BLACK);
		contentsTv.setBackgroundResource(R.drawable.pp_noti_bg);
		contentsTv.setGravity(Gravity.CENTER);
		contentsTv.setText(message);
		contentsTv.setPadding(40, 30, 40, 50);
		toast.setView(contentsTv);
		toast.show();
	}

	/**
	 * cancelNull is passed as isViewDialog, so true leaves the cancel button without a listener.
	 */
	public static void showConfirmDiag(Context context, String msg, boolean withCancel, OnClickListener listener, int okText, boolean cancelNull) {

		try {
			AlertDialog diag = makeConfirmDiag(context, msg, withCancel, listener, okText, cancelNull, false);
			diag.show();
		} catch (Throwable e) {
			PPLog.w("pplus_ui", "show confirm diag failed", e);
		}
	}

	/**
	 * Builds, but does not post, a simple notification on API 11 and later; older versions get
	 * null. The caller posts it, for example through notifyNotification.
	 */
	public static Notification generateNotification(Context ctx, String title, String contentText, final Intent intent, boolean vibrationAndLed) {
		Notification notification = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			int r_drawable = ctx.getResources().getIdentifier("gcm_notification_icon", "drawable", ctx.getPackageName());

			Builder notifibuilder = new Builder(ctx).setContentTitle(title).setTicker(title).setContentText(contentText).setSmallIcon(r_drawable);

			int r_drawable_large = ctx.getResources().getIdentifier("gcm_notification_large_icon", "drawable", ctx.getPackageName());
			if (r_drawable_large != 0) {
				notifibuilder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), r_drawable_large));
			}

			// A first build, so a notification exists even if the gateway class lookup below
			// fails.
			notification = notifibuilder.getNotification();

			if (r_drawable == 0) {
				PPLog.v("pplus_gcm", "GCM: can't find \"gcm_notification_icon\" ");
			}

			try {
				Class<?> cls = Class.forName("com.brareno.ui.activity.PPGCMGatewayActivity");
				MSGTYPE msgType = (MSGTYPE) intent.getExtras().get(PP_GCM_ACTION_TYPE);
				Intent i = new Intent(ctx, cls);

				i.putExtra(PP_GCM_ACTION_FROM_NOTI, true);
				i.putExtra(PP_GCM_ACTION_NOTIFI_ID, intent.getExtras().getString(PP_GCM_ACTION_NOTIFI_ID));
				i.putExtra(PP_GCM_ACTION_TYPE, msgType);
				i.putExtra(PP_GCM_ACTION_TITLE, intent.getExtras().getString(PP_GCM_ACTION_TITLE));
				i.putExtra(PP_GCM_ACTION_CONTENT, intent.getExtras().getString(PP_GCM_ACTION_CONTENT));
				if(!TextUtils.isEmpty(intent.getExtras().getString(PP_GCM_ACTION_URL)))
					i.putExtra(PP_GCM_ACTION_URL, intent.getExtras().getString(PP_GCM_ACTION_URL));
				i.putExtra(PP_GCM_ACTION_EXTRAINFO, intent.getExtras().getString(PP_GCM_ACTION_EXTRAINFO));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Same gateway intent and request-code rule as the other notification paths, keyed
				// on the message type's ordinal.
				notifibuilder.setContentIntent(PendingIntent.getActivity(ctx, msgType.ordinal(), i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

				// The notification is rebuilt to include the content intent. The earlier build
				// remains the result if the gateway class cannot be loaded.
				notification = notifibuilder.getNotification();

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			// These fields are set on the built object: a timestamp of now, plus alert-only-once
			// and auto-cancel added to whatever flags the builder already set.
			notification.when = System.currentTimeMillis();

			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;

			if(vibrationAndLed){
				if (UIHelper.checkManifestPermission(ctx, Manifest.permission.VIBRATE)) {
					// Pattern {500, 500} waits 500 ms and then vibrates for 500 ms, alongside the
					// default sound. Without the VIBRATE permission only the default sound is
					// used. When vibrationAndLed is false the defaults stay as built.
					notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
					notification.vibrate = new long[] { 500, 500 };
				} else {
					notification.defaults = Notification.DEFAULT_SOUND;
				}
			}
		}
		return notification;
	}

	/**
	 * True for the three request codes that onReturnImageGet handles.
	 */
	public static boolean isImageGetRequest(int requestCode) {
		return requestCode == UIHelper.REQ_CODE_GET_IMG_CAM || requestCode == UIHelper.REQ_CODE_GET_IMG_LIBRARY
				|| requestCode == UIHelper.REQ_CODE_GET_IMG_EMOTICON;
	}

}
