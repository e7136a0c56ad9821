/*
 * Acts as the SDK's UI-side facade: the instance last created by initialize takes calls from the
 * game and turns them into PPCore API requests, activity launches, FCM topic changes and
 * preference writes. Results return to the caller as PPCallback strings, mostly shaped by
 * JSONManager, or through one-shot callbacks parked in CallbackManager for the activities it
 * starts. setProperties is the configuration path: it parses a JSON string, rebuilds the PPConfig
 * held by PPCore, schedules the crack-tool check and triggers the install referrer report.
 * Successful logins lead into loginProcess or loginPostProcessWithGlobal, which start push
 * registration, tidy FCM topics and can retry unfinished purchases.
 */
package com.brareno.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.JsonObject;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPCallback;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.ReferrerReceiver;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Inspection;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.device.PPDevice;
import com.brareno.google.android.gcm.GCMRegistrar;
import com.brareno.push.PPPushLocal;
import com.brareno.push.PPPushRemote;
import com.brareno.ui.activity.PPCustomerCenter;
import com.brareno.ui.activity.PPPurchaseActivity;
import com.brareno.ui.activity.PPPurchaseGoogleLocalPrice;
import com.brareno.ui.activity.PPPurchaseGoogleLocalPrice_port;
import com.brareno.ui.activity.PPTermsAndPolicy;
import com.brareno.ui.activity.login.GamePlayLogin;
import com.brareno.ui.activity.login.GamePlayLogin_DMQ;
import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.brareno.ui.billing.onestore.OnestoreUtil;
import com.brareno.ui.dialog.PPInspectionDialog;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.GoogleplayUtil;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.LoginAsyncTask;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PPImpl implements PP {

	public static final String ADIDPREFKEY = "adid_preference_key";
	public static final String ADIDKEY = "adid_key";
	/**
	 * Key inside the REFPREFKEY preferences file. sendReferrer reads it with a default of
	 * "app_is_not_used" and writes "app_is_used" only after the server accepts the referrer, so
	 * the report is attempted again on later calls until one succeeds.
	 */
	public static final String ISUSEDKEY = "is_used_key";

	// 인스톨레퍼러
	public static final String REFPREFKEY = "referrer_preference_key";
	/**
	 * Process-wide cache of package names returned by listCrackApps. It is filled only on a
	 * successful fetch, so after a failure the next check fetches again; once filled it is reused
	 * by every later check and never refreshed.
	 */
	private static List<String> crackAppListCache;

	// fApi - 구매 API 결과값 추가
	public static final int RESULT_OK_ALREADY_PURCHASED = 1123899;
	public static final int RESULT_CODE_ERR_MOBILE_GAMEAUTH = 1123901;
	public static final int RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION = 1123900;

	private static Inspection inspectionCache;

	// pp-ui initialize call 여부(dashboard api 호출되었는지 여부)
	public static boolean dashboardAPICalled = false;
	public static boolean loginAPICalled = false;

	/**
	 * Singleton slot written by initialize, which replaces any earlier instance on each call.
	 * getInstanceIfValid hands it back as is (null before the first initialize), and loginProcess
	 * and loginPostProcessWithGlobal cast it back to PPImpl.
	 */
	private static PP instance = null;

	/**
	 * Holds null until setMainDelegate stores a listener, which is also handed to PPCore as its
	 * status listener.
	 */
	private PPDelegate delegate;

	/**
	 * Set from the enable_camera_gallery_profile property in setPropertiesToCore; it starts as
	 * true and, being static, applies across instances.
	 */
	public static boolean enableCameraGalleryProfile = true;
	/**
	 * Store settings (the android_tstore_application_id, android_onestore_application_id and
	 * android_onestore_license_key properties) are copied in here by setPropertiesToCore and
	 * exposed through getPurchaseInitMap. initializePurchase swaps in a whole new map, which drops
	 * keys copied earlier.
	 */
	private Map<String, Object> purchaseInitMap = new HashMap<String, Object>();

	private PPImpl(Context ctx, Handler handler) {
		Log.i("pplus_ui", String.format("PP-Ui initialize, Version : %s", "1.8 210203"));

		errorHandlingForUnity();

		PPConfig.OptionalConfig optionalConfig = new PPConfig.OptionalConfig();
		// PPCore is started with a fixed configuration. setProperties later rebuilds it in
		// setPropertiesToCore from the current values plus any keys the app supplies, so this
		// config only holds until that call.
		PPCore.init(ctx, new PPConfig(1L, "test_app_key", "test_app_secret", PPConfig.ApiServer.QA, false, optionalConfig), handler, delegate);

		// resolution image 데이터 저장.
		ResourceUtil.init(ctx);

		// 유니티 등 인텐트 호출을 수행하지 않는 환경에서 생성자가 항상 호출되므로 이곳에 초기화코드를 넣어야 함.
		inspectionCache = null;

		// 광고 아이디 수집
		getAdvertisingID();
	}

	/**
	 * Each call builds a new instance and replaces the singleton, then asks Google Play services
	 * to update the device's security provider. A repairable failure shows the Play services error
	 * notification and an unavailable one is ignored, so initialization carries on either way and
	 * the new instance is returned.
	 */
	public static synchronized PP initialize(Context ctx, Handler handler) {
		UIHelper.resetScreenOrientation();
		instance = new PPImpl(ctx, handler);
		try {
			ProviderInstaller.installIfNeeded(ctx);
		} catch (GooglePlayServicesRepairableException e) {
			GooglePlayServicesUtil.showErrorNotification(e.getConnectionStatusCode(), ctx);
		} catch (GooglePlayServicesNotAvailableException e) {
			// 보안 프로바이더 설치 불가 시 무시
		}
		return instance;
	}

	public static void setRequestTimeout(int timeout) {
		PPCore.setRequestTimeout(timeout);
	}

	/*
	 * 크랙앱(변조툴) 체크. 리스트가 캐쉬되었으면 그걸로 아니면 pp core 를 통해 api call 후 detect.
	 */
	private void checkCrackApps(final Context context, final Handler handler) {
		// A non-null cache skips the network call and the cached list is checked directly.
		if (PPImpl.crackAppListCache != null) {
			// 이미 리스트 갖고 있으면
			checkCrackApps(context, handler, PPImpl.crackAppListCache);
		} else {

			PPCore.getInstance().listCrackApps(new ApiCallbackAdapter<List<String>>() {

				// The error path only defers to the adapter and leaves the cache null, so no check
				// happens this time and the next call requests the list again.
				public void onError(Throwable t) {
					super.onError(t);
				}

				@Override
				public void onSuccess(List<String> appList) {
					super.onSuccess(appList);

					PPLog.d("pplus", "App : " + appList);

					// The list is cached before it is checked, so later setProperties calls reuse
					// it without another request.
					PPImpl.crackAppListCache = appList;
					checkCrackApps(context, handler, appList);
				}
			});
		}
	}

	/**
	 * crack tool detect. 1개라도 detect 되면 강제종료
	 * 
	 */
	private void checkCrackApps(final Context context, final Handler handler, List<String> appList) {

		// A package counts as installed when the package manager can build a launch intent for it,
		// so packages without a launcher activity are not detected. On the first hit a long toast
		// names it, the process is killed 5000 ms later through the given handler, and the loop
		// returns so only one toast appears. An empty list does nothing.
		PackageManager mgr = context.getPackageManager();

		for (String app : appList) {

			if (mgr.getLaunchIntentForPackage(app) != null) {

				Toast.makeText(context, app + " " + context.getString(R.string.pp_error_crackapp), Toast.LENGTH_LONG).show();

				// delay 적용하고 크랙앱이면 앱 강제 종료.
				handler.postDelayed(new Runnable() {
					public void run() {
						// 앱 종료
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, 5000L);

				return;
			}
		}
	}

	/**
	 * AsyncTask를 직접 실행할 수 없는 Unity에서 오동작 하지 않도록 AsyncTask를 먼저 초기화
	 */
	private void errorHandlingForUnity() {
		// The preload is posted to the main looper rather than run inline, so it happens on the
		// main thread even when the constructor runs on another thread, such as a Unity thread.
		// Below API 16 the first thread to load AsyncTask binds its internal handler to its
		// looper; from JELLY_BEAN on the platform does this itself, so nothing is done.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					try {
						Class.forName("android.os.AsyncTask");
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * No check is made here; it returns whatever initialize stored, or null before the first call.
	 */
	public static synchronized PP getInstanceIfValid() {
		return instance;
	}

	private boolean hasPermission(Activity activity, String permission) {
		// Before Android 6.0 permissions are granted at install, so they are reported as held.
		// From M on the runtime grant state is read, and checkCallingOrSelfPermission also accepts
		// a permission held by the calling process.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		return activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Post-login work for the delegate path: clears the intentional-logout flag, clears Facebook
	 * cookies for the logged-in member, starts push registration and, when
	 * useRetryUnfinishedPurchaseOnlogin is set, rechecks unfinished purchases with no callback. It
	 * needs initialize to have run, since the singleton is cast back to PPImpl.
	 */
	private void loginProcess() {
		PPCore.getInstance().setIntentionalLogout(false);
		Member loginMember = PPCore.getInstance().getLoginMember();
		UIHelper.clearFacebookCookie(PPCore.getInstance().getCtx(), loginMember);

		// GCM 서비스 기동
		((PPImpl) getInstanceIfValid()).startGCMService(PPCore.getInstance().getCtx());

		// 미확인 거래 확인요청
		if (PPCore.getInstance().getConfig().optionalConfig.useRetryUnfinishedPurchaseOnlogin)
			getInstanceIfValid().retryUnfinishedPurchase(null);
	}

	public void callDelegateLoginFail(Throwable t) {
		JSONManager.invokeOnLoginFail(t);
	}

	public void callDelegateLoginSuccess() {
		// loginProcess runs before invokeOnLogin, so push registration and the purchase retry are
		// already under way when the app's delegate hears of the login.
		loginProcess();
		JSONManager.invokeOnLogin();
	}

	@Override
	public void cancelAlarm(int requestCode) {
		Utility.cancelAlarm(requestCode);
	}

	@Override
	public void cancelAlarm_fcm(int requestCode) {
		PPPushLocal.Factory.getInstance().cancelPush(PPCore.getInstance().getCtx(), requestCode);
	}

	public void changeOrientation(PPConfig.ScreenOrientation orientation) {
		PPCore.getInstance().getConfig().optionalConfig.screenOrientation = orientation;
	}

	/**
	 * callback for oldmember API.
	 */
	@Override
	public void checkOldMember(String appID, String snsID, final PPCallback callback) {

		// Both outcomes are skipped when callback is null. Errors are turned into the SDK's
		// delegate JSON message by JSONManager.composeDelegateMsg; success passes PPCore's string
		// through unchanged.
		PPCore.getInstance().checkOldMember(new ApiCallbackAdapter<String>() {

			@Override
			public void onError(Throwable t) {
				PPLog.d("pplus_login", "checkOldMember api call fail!");
				if (callback != null) {
					String errorMsg = JSONManager.composeDelegateMsg(t, null);
					callback.onError(errorMsg);
				}
			}

			@Override
			public void onSuccess(String result) {
				PPLog.d("pplus_login", "checkOldMember api call success!");
				if (callback != null) {
					callback.onSuccess(result);
				}
			}
		}, appID, snsID);

	}

	@Override
	public void checkPublisherPolicy(final Activity activity, PPCallback callback) {
		// When every EULA is accepted, success is reported at once with response code 0 and value
		// "true", and no screen opens.
		if (Utility.isAgreeAllEula()) {
			// 둘 다 동의한 경우..
			if (callback != null) {
				callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
			}
		} else {
			// Only one term-and-policy callback can be pending: a second call with a callback
			// while one is parked returns without opening another screen. A null callback skips
			// both the check and the registration, so the screen opens again with nothing to
			// notify.
			if (callback != null) {
				// dialog 2개 떳다가 callback 2번호출되는것 방지.
				if (CallbackManager.inUse(CallbackManager.CHECK_TERM_AND_POLICY)) {
					// callback 중복호출 방지를 위해 return 한다.
					return;
				}
				CallbackManager.put(CallbackManager.CHECK_TERM_AND_POLICY, callback);
			}
			// 동의하지 않은 경우
			activity.startActivity(new Intent(activity, PPPublisherPolicy.class));
		}
	}

	/**
	 * conflict check API 호출.
	 */

	@Override
	public void conflictwithcheck(String appID, String snsID, final PPCallback callback) {

		// The callback is used without a null check in both branches, so a non-null callback must
		// be passed.
		PPCore.getInstance().conflictCheck(new ApiCallbackAdapter<JsonObject>() {

			@Override
			public void onError(Throwable t) {
				PPLog.d("pplus_login", "ConflictCheck api call fail!");

				String errorMsg = JSONManager.composeDelegateMsg(t, null);
				callback.onError(errorMsg);
			}

			@Override
			public void onSuccess(JsonObject result) {
				PPLog.e("pplus_login", "ConflictCheck api call success!");

				// Wraps the raw result in the delegate envelope by string concatenation; a result
				// of {"a":1} becomes {"response_code":0,"value":{"a":1}}.
				String jsonRes = "{" + "\"response_code\":0," + "\"value\":" + result + "}";
				callback.onSuccess(jsonRes);
				PPLog.e(jsonRes);
			}
		}, UIHelper.getSDKVersion(), appID, snsID);
	}

	/**
	 * The empty-sender check repeats startGCMService's, so it also guards direct calls. The stored
	 * GCM registration id is passed as the second argument of registerDeviceTokenToPushServer, and
	 * this method's own callback replaces that method's default one.
	 */
	public void doGCMService(final Context context) {
		if (TextUtils.isEmpty(PPAppUtil.getString(context, "gcm_defaultSenderId"))) {
			Log.v("pplus", "GCM: if you want use GCM, set Sender ID");
			return;
		}
		PPLog.e("dogcmservice else");
		// デバイストークン永続化済か
		String deviceToken = GCMRegistrar.getRegistrationId(context);
		registerDeviceTokenToPushServer(context, deviceToken, new ApiCallbackAdapter<RegisterTokenResult>() {

			@Override
			public void onError(Throwable t) {
				PPLog.e("register token is failed");
			}

			@Override
			public void onSuccess(final RegisterTokenResult result) {
				PPLog.e("registerDeviceTokenToPushServer is success");
				Utility.savePushAllow(result.isC2dmNotificationYn());

				// The FCM token is read from preferences, where registerDeviceTokenToPushServer
				// wrote it just before registering with the server, so this is the token that was
				// just registered.
				final String fcm_token = Utility.getPref(context, "fcm_token");
				PPLog.e("param1(fcm_token) : " + fcm_token);
				Utility.savePushAllow(result.isC2dmNotificationYn());
				final String temp_subs[] = result.getSubscription();
				final String temp_unsubs[] = result.getUnsubscription();

				final String fcmheader = result.getFcmheader();
				PPLog.e("receive authkey (fcmtoken)");

				try {
					// The server key is derived from fcmheader in the registration result; if that
					// throws, the catch below skips the whole topic cleanup and no server-listed
					// subscription is made.
					final String serverkey = Util.getCustomFcmServerKey(fcmheader);
					PPLog.e("Decoding success");

					// 구독 중인 토픽 목록을 백그라운드에서 조회한 뒤 정리
					new AsyncTask<Void, Void, List>() {

						@Override
						protected List doInBackground(Void... voids) {
							// getTopicList does blocking HTTP, so it runs on the thread pool;
							// onPostExecute then applies the changes on the main thread.
							return getTopicList(serverkey, fcm_token);
						}

						@Override
						protected void onPostExecute(List list) {

							// Unsubscribes each current topic whose name contains none of AOS_AD,
							// AOS_NG or QA as a substring, keeping the topics
							// loginPostProcessWithGlobal and setAdvertisePolicy manage. Example:
							// current topics AOS_AD, event1 and event_QA leave only event1 to
							// remove. Each server-listed subscription is added afterwards, so a
							// topic in both lists is removed and then added back; an empty list
							// from a failed lookup leads straight to the subscriptions.
							for (int i = 0; i < list.size(); i++) {
								String temp_name = list.get(i).toString();

								if (!temp_name.contains("AOS_AD") && !temp_name.contains("AOS_NG") && !temp_name.contains("QA")) {
									PPPushRemote.Factory.getInstance().unsubscribeFromTopic(temp_name);
									PPLog.e("Topic " + temp_name + " is deleted.");
								}
							}

							if (temp_subs != null && temp_subs.length > 0) {
								PPLog.e("subscription 시작");
								for (int i = 0; i < temp_subs.length; i++) {
									PPLog.e(temp_subs[i]);
									PPPushRemote.Factory.getInstance().subscribeToTopic(temp_subs[i]);
								}
								PPLog.e("subscription 끝");
							}
						}

					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	/**
	 * 연락처 export
	 */
	@Override
	public long exportContacts(final PPCallback callback) {
		// Returns whatever PPCore.exportContacts returns at once; the final outcome arrives later
		// on the callback through JSONManager.
		return PPCore.getInstance().exportContacts(new ApiCallbackAdapter<Long>() {

			@Override
			public void onError(Throwable t) {
				JSONManager.invokeOnExportContactsFail(t, callback);
			}

			@Override
			public void onSuccess(Long result) {
				JSONManager.invokeOnExportContacts(result, callback);
			}
		});
	}

	/**
	 * 결제 finish 처리
	 */
	@Override
	@Deprecated
	public void finishPurchase(String purchaseKey) {
		// Passes a null pay id, so purchaseKey must be non-empty or the two-argument overload
		// throws.
		finishPurchase(purchaseKey, null);
	}

	public String generateTransactionID() {
		// Concatenates System.nanoTime with a random 0 to 999 and no padding, so the length
		// varies: nanoTime 123456789 with Math.random 0.0421 gives "123456789" + "42" =
		// "12345678942".
		return Long.toString(System.nanoTime()) + (int) (Math.random() * 1000);
	}

	@Override
	public String getAdvertisingID() {
		// Returns "" when PPCore throws, so callers see an empty id instead of an exception;
		// logTrackingEvent treats an empty id as a reason to send nothing.
		String adid = "";
		try {
			adid = PPCore.getInstance().getAdid();
		} catch (Exception e) {
			PPLog.d("pplus", "getAdvertisingID exception:" + e.getMessage());
		}

		return adid;
	}

	public void getBannerDetail(final Activity act) {
		PPLog.e("[Banner] getBanner Detail 호출");
		// Expects title and body keys; if either is missing the JSONException is printed, no
		// dialog opens and no inspection result is reported.
		PPCore.getInstance().getBannerDetail(new ApiCallbackAdapter<JsonObject>() {

			@Override
			public void onError(Throwable t) {
				PPLog.e("getBannerDetail fail : " + t.toString());
			}

			@Override
			public void onSuccess(JsonObject result) {
				PPLog.e("getBannerDetail Success: " + result.toString());

				try {
					JSONObject js = new JSONObject(result.toString());

					String title = js.getString("title");
					String body = js.getString("body");

					setBannerAlert(act, title, body);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void getBannerRoutine(final Activity act) {
		PPLog.e("[Banner] getBannerRoutine 호출");
		// All four keys (routine, type, neonLive, appIds) are read before branching, so a response
		// missing any one of them ends in the catch with no inspection callback at all. appIds is
		// itself JSON array text and is parsed a second time.
		PPCore.getInstance().getBannerRoutine(new ApiCallbackAdapter<JsonObject>() {

			@Override
			public void onError(Throwable t) {
				PPLog.e("getBannerRoutine fail : " + t.toString());
			}

			@Override
			public void onSuccess(JsonObject result) {
				PPLog.e("getBannerRoutine Success: " + result.toString());
				try {
					JSONObject js = new JSONObject(result.toString());

					String routine = js.getString("routine");
					String type = js.getString("type");
					String neonLive = js.getString("neonLive");
					String appIds = js.getString("appIds");
					JSONArray appIdsArr = new JSONArray(appIds);
					String[] appIdList = new String[appIdsArr.length()];
					for (int i = 0; i < appIdsArr.length(); i++) {
						appIdList[i] = appIdsArr.getString(i);
					}
					// Branch order matters: routine "N" passes at once; otherwise type "all" or
					// neonLive "N" shows the detail banner; only then is the app id looked up.
					// Example: routine "Y", type "part", neonLive "Y", appIds ["100","200"] and
					// appId 200 lead to getBannerVoidList, while appId 300 passes with
					// invokeOnInspection(false).
					if ("N".equals(routine)) {
						PPLog.e("[Banner] getBannerRoutine 정상접근 패스");
						JSONManager.invokeOnInspection(false);
					} else if ("all".equals(type)) {
						PPLog.e("[Banner] getBannerRoutine s3");
						getBannerDetail(act);
					} else if ("N".equals(neonLive)) {
						PPLog.e("[Banner] getBannerRoutine detail");
						getBannerDetail(act);
					} else {
						boolean isCheck = false;
						for (int i = 0; i < appIdList.length; i++) {
							// The configured app id is compared as its decimal string, so list
							// entries must match exactly, e.g. "200" and not "0200".
							String appid = String.valueOf(PPCore.getInstance().getConfig().appId);
							if (appIdList[i].equals(appid)) {
								isCheck = true;
							}
						}
						if (isCheck) {
							PPLog.e("[Banner] getBannerRoutine voidList");
							getBannerVoidList(act);
						} else {
							PPLog.e("[Banner] getBannerRoutine 정상접근 패스");
							JSONManager.invokeOnInspection(false);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	public void getBannerVoidList(final Activity act) {
		PPLog.e("[Banner] getBanner voidList 호출");
		// evasion "Y" passes with invokeOnInspection(false); any other value shows the title and
		// body banner. A missing evasion key, or a missing title or body in the banner case, ends
		// in the catch with nothing shown.
		PPCore.getInstance().getBannerVoidList(new ApiCallbackAdapter<JsonObject>() {

			@Override
			public void onError(Throwable t) {
				PPLog.e("getBannerVoidList fail : " + t.toString());
			}

			@Override
			public void onSuccess(JsonObject result) {
				PPLog.e("getBannerVoidList Success: " + result.toString());

				try {

					JSONObject js = new JSONObject(result.toString());
					if ("Y".equals(js.getString("evasion"))) {
						PPLog.e("정상접근");
						JSONManager.invokeOnInspection(false);
					} else {
						String title = js.getString("title");
						String body = js.getString("body");

						setBannerAlert(act, title, body);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	public PPDelegate getDelegate() {
		return delegate;
	}

	@Override
	public String getGcmRegistrationId() {
		// Reads the GCM registration id for PPCore's context, the same value doGCMService hands to
		// the push server.
		return GCMRegistrar.getRegistrationId(PPCore.getInstance().getCtx());
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	@Override
	public void getPriceLocalization(Activity activity, String[] inAppIds) {
		// Uses a zero delay, so the price activity receives a measure extra of 0.
		getPriceLocalization(activity, inAppIds, 0);
	}

	/**
	 * Returns the live field, not a copy, so a caller's changes are visible to later readers of
	 * this map.
	 */
	public Map<String, Object> getPurchaseInitMap() {
		return purchaseInitMap;
	}

	@Override
	public String getTimeZoneOffset() {
		TimeZone tz = TimeZone.getDefault();
		// getRawOffset excludes daylight saving, so the result stays at the standard offset during
		// summer time. Integer division truncates: UTC+9 has a raw offset of 32400000 ms, which
		// gives "32400", and UTC−3:30 has −12600000 ms, which gives "-12600".
		PPLog.d("pplus", "[getTimeZoneOffset] timezone:" + tz.getDisplayName() + ",offset(in seconds):" + tz.getRawOffset() / 1000 + ",offset(in hours):" + (tz.getRawOffset() / 1000 / 3600));
		// 초 단위로 offset 값 리턴.
		return Long.toString(tz.getRawOffset() / 1000);
	}

	@Override
	public void getpushgroup(final PPCallback callback) {
		// The access token is read once at call time and sent with the request; a null callback
		// drops both outcomes.
		String accesstoken = PPCore.getInstance().getAccessToken();

		PPCore.getInstance().getpushgroup(new ApiCallbackAdapter<JSONObject>() {

			@Override
			public void onError(Throwable t) {
				PPLog.d("pplus_login", "Get_push_group api call fail!");
				if (callback != null) {
					String errorMsg = JSONManager.composeDelegateMsg(t, null);
					callback.onError(errorMsg);
				}

			}

			@Override
			public void onSuccess(JSONObject result) {
				PPLog.d("pplus_login", "Get_push_group api call success");
				if (callback != null) {
					callback.onSuccess(result.toString());
				}

			}
		}, accesstoken);
	}

	public void initializePurchase(final Map<String, Object> map) {
		// Replaces rather than merges, so store keys copied in by an earlier setProperties are
		// lost after this call.
		this.purchaseInitMap = map;
	}

	@Override
	public boolean isAdvertiseNightTerm() {
		return Utility.isAdvertiseNightTerm();
	}

	@Override
	public boolean isAdvertiseTerm() {
		return Utility.isAdvertiseTerm();
	}

	@Override
	public boolean isLocalPushAllow() {
		return Utility.isLocalPushAllow();
	}

	/**
	 * Check if logged in
	 */
	public boolean isLogin() {
		return PPCore.getInstance().isLoggedIn();
	}

	@Override
	public boolean isPushAllow() {
		return Utility.isPushAllow();
	}

	@Override
	public void logTrackingEvent(final String category, final String action) {
		// A null or empty category returns at once without starting a thread.
		if(TextUtils.isEmpty(category)){
			PPLog.d("pplus", "logTrackingEvent no category");
			return;
		}

		// A new thread per call keeps tracking off the caller's thread; events are not ordered
		// relative to each other.
		new Thread(new Runnable() {
			public void run() {
				try {
					PPCore core = PPCore.getInstance();

					/**
					 * tracking API
					 */
					final JSONObject json = new JSONObject();
					final String adid = core.getAdid();
					// Without an advertising id nothing is sent and nothing is logged.
					if(TextUtils.isEmpty(adid)){
						return;
					}

					json.put("tracking_id", adid);
					json.put("app_id", core.getConfig().appId);
					json.put("category", category);
					json.put("action", action);

					// Goes through the singleton's request method with isLoggedIn passed as its
					// baseUrl flag and no extra; outcomes are only logged. Before initialize the
					// singleton is null and the catch logs the resulting exception.
					PPImpl.getInstanceIfValid().request("/members/analytics/referrer/ANDROID", json.toString(), "POST", core.isLoggedIn(), null, new PPCallback() {
						@Override
						public void onError(String result) {
							PPLog.d("pplus", "logTrackingEvent fail:" + result);
						}

						@Override
						public void onSuccess(String result) {
							PPLog.d("pplus", "logTrackingEvent success:" + result);
						}
					});

				} catch (Exception e) {
					PPLog.e("pplus", "logTrackingEvent exception:" + e.getMessage());
				}
			}
		}).start();
	}

	@Override
	public void loginByGamePlayId(String logout, Activity activity, PPCallback callback) {
		// LOGIN is a single callback slot: while one login is pending, further calls return
		// without starting GamePlayLogin and their callbacks are never invoked. The logout
		// argument travels as the thread_name extra.
		if (CallbackManager.inUse(CallbackManager.LOGIN)) {
			return;
		}
		CallbackManager.put(CallbackManager.LOGIN, callback);
		Intent intent = new Intent(activity, GamePlayLogin.class);
		intent.putExtra("loginout", "login");
		intent.putExtra("thread_name", logout);
		activity.startActivity(intent);
	}

	@Override
	public void loginByGamePlayIdGuest(final Activity activity, final PPCallback callback) {
		/**
		 * gameplay 로그인, 실패 시 게스트 공유 로그인
		 */
		Utility.setDeviceUsed(true);
		// A millisecond timestamp tags this attempt; the same value goes with each executeElk
		// event of the attempt and on to the guest fallback, so its log entries can be joined.
		final String thread_name = Long.toString(System.currentTimeMillis());
		loginByGamePlayId(thread_name, activity, new PPCallback() {

			@Override
			public void onSuccess(String response) {
				Log.d(this.getClass().getSimpleName(), "Login success check. :" + response);
				// send_latency needs value.callTime in the response; without it the attempt is
				// only logged.
				PPImpl.this.send_latency(response);
				PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_success_share", thread_name, "GoogleMarket");
				callback.onSuccess(response);
			}

			@Override
			public void onError(String e) {
				Log.d(this.getClass().getSimpleName(), "Login failed. :" + e);
				PPImpl.this.send_latency(e);
				PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_fail_share", thread_name, "GoogleMarket");
				// On failure the caller's callback is not told of the first error; it only
				// receives the result of the guest share login.
				loginByGuest_share(thread_name, activity, callback); // gameplay 로그인 실패 시 사용.
			}
		});
	}

	@Override
	public String loginByGamePlayIdGuestCache(final Activity activity, final PPCallback callback) {
		// Returns the cached shared login info as it stands before the task runs, or null when
		// none is cached; LoginAsyncTask then works in the background and reports through the
		// callback.
		String result = PPDataCacheManager.getString("KEY_SHARED_LOGIN_INFO", null);

		// executeOnExecutor exists only from HONEYCOMB on; older devices fall back to execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new LoginAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Util.newMap("activity", activity, "callback", callback));
		} else {
			new LoginAsyncTask().execute(Util.newMap("activity", activity, "callback", callback));
		}

		return result;
	}

	/**
	 * 740_TQ 게스트 로그인
	 * 
	 * @param activity
	 * @param callback
	 */
	@Override
	public void loginByGamePlayIdGuest_DMQ(final Activity activity, final PPCallback callback) {
		Utility.setDeviceUsed(true);
		final String thread_name = Long.toString(System.currentTimeMillis());
		// Same flow as loginByGamePlayIdGuest, but through GamePlayLogin_DMQ and the _tq guest
		// fallback, and without sending latency.
		loginByGamePlayId_DMQ(thread_name, activity, new PPCallback() {

			@Override
			public void onSuccess(String response) {
				Log.d(this.getClass().getSimpleName(), "Login success check. :" + response);
				PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_success_share", thread_name, "GoogleMarket");
				callback.onSuccess(response);
			}

			@Override
			public void onError(String e) {
				Log.d(this.getClass().getSimpleName(), "Login failed. :" + e);
				PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_fail_share", thread_name, "GoogleMarket");
				loginByGuest_share_tq(thread_name, activity, callback); // gameplay 로그인 실패 시 사용.
			}
		});
	}

	@Override
	public void loginByGamePlayId_DMQ(String logout, Activity activity, PPCallback callback) {
		// Shares the LOGIN slot with loginByGamePlayId, so a pending login of either kind blocks
		// the other.
		if (CallbackManager.inUse(CallbackManager.LOGIN)) {
			return;
		}
		CallbackManager.put(CallbackManager.LOGIN, callback);
		Intent intent = new Intent(activity, GamePlayLogin_DMQ.class);
		intent.putExtra("loginout", "login");
		intent.putExtra("thread_name", logout);
		activity.startActivity(intent);
	}

	@Override
	public void loginByGlobalGuest(final Activity activity, final PPCallback callback) {
		// Marks the device as used and goes straight to the guest share login with a fresh
		// timestamp tag, skipping the GamePlayLogin screen.
		Utility.setDeviceUsed(true);
		loginByGuest_share(Long.toString(System.currentTimeMillis()), activity, callback);

	}

	/**
	 * login by guest 관련 로그인 처리
	 * 
	 * @param callback
	 */
	@Override
	public void loginByGuest_share(final String thread_name, final Activity activity, final PPCallback callback) {

		// The agreement flags are snapshots taken at call time; consent changed while the request
		// is in flight is not sent.
		boolean agreeMobileServiceEula = Utility.isAgreeMobileServiceEula();
		boolean agreePrivacyEula = Utility.isAgreePrivacyEula();
		boolean advertiseTerm = Utility.isAdvertiseTerm();
		boolean advertiseNightTerm = Utility.isAdvertiseNightTerm();

		PPCore.getInstance().loginByGuest_share(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				PPLog.d("pplus_login", "registerWithSNS api call success! [loginByGuest_share] ");

				// On success the provider is recorded as guest and the callback gets code 0 with
				// PPCore's login JSON as value; only then run the ELK event and
				// loginPostProcessWithGlobal, so the app hears of the login before push setup
				// starts. The callback is invoked without a null check in both branches.
				Utility.setSnsOAuthProvider("snsOAuthProvider", SnsService.guest.name());

				String retValue = PPCore.getInstance().getJsonLoginResult();
				retValue = JSONManager.composeDelegateMsgWithValue(0, retValue);
				callback.onSuccess(retValue);
				PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_success_share", thread_name, "GoogleMarket");

				loginPostProcessWithGlobal();
			}

			@Override
			public void onError(Throwable t) {
				PPLog.d("pplus_login", "registerWithSNS api call fail! [loginByGuest_share]");
				PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_fail_share", thread_name, "GoogleMarket");
				callback.onError(JSONManager.composeDelegateMsg(t, null));
			}
		}, UIHelper.getSDKVersion(), agreeMobileServiceEula, agreePrivacyEula, advertiseTerm, advertiseNightTerm, thread_name);
	}

	/**
	 * 740_TQ 게스트 로그인 처리를 위해 추가.
	 * 
	 * @param activity
	 * @param callback
	 */
	@Override
	public void loginByGuest_share_tq(final String thread_name, final Activity activity, final PPCallback callback) {
		// Mirrors loginByGuest_share step for step, except that it calls
		// PPCore.loginByGuest_share_tq.
		boolean agreeMobileServiceEula = Utility.isAgreeMobileServiceEula();
		boolean agreePrivacyEula = Utility.isAgreePrivacyEula();
		boolean advertiseTerm = Utility.isAdvertiseTerm();
		boolean advertiseNightTerm = Utility.isAdvertiseNightTerm();

		PPCore.getInstance().loginByGuest_share_tq(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				PPLog.d("pplus_login", "registerWithSNS api call success! [loginByGuest_share_tq]");

				Utility.setSnsOAuthProvider("snsOAuthProvider", SnsService.guest.name());

				String retValue = PPCore.getInstance().getJsonLoginResult();
				retValue = JSONManager.composeDelegateMsgWithValue(0, retValue);
				callback.onSuccess(retValue);
				PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_success_share", thread_name, "GoogleMarket");

				loginPostProcessWithGlobal();
			}

			@Override
			public void onError(Throwable t) {
				PPLog.d("pplus_login", "registerWithSNS api call fail! [loginByGuest_share_tq]");
				PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_fail_share", thread_name, "GoogleMarket");
				callback.onError(JSONManager.composeDelegateMsg(t, null));
			}
		}, UIHelper.getSDKVersion(), agreeMobileServiceEula, agreePrivacyEula, advertiseTerm, advertiseNightTerm, thread_name);
	}

	@Override
	public void loginByProviderSns(final Activity activity, final PPCallback callback, final String snsAppId, final String snsToken, final String nickName, final String snsId) {

		boolean agreeMobileServiceEula = Utility.isAgreeMobileServiceEula();
		boolean agreePrivacyEula = Utility.isAgreePrivacyEula();
		boolean advertiseTerm = Utility.isAdvertiseTerm();
		boolean advertiseNightTerm = Utility.isAdvertiseNightTerm();
		final String thread_name = Long.toString(System.currentTimeMillis());

		// This path only runs when getShareUdid is false; otherwise a short toast is shown and the
		// callback is never invoked.
		if (PPDevice.getShareUdid() == false) {

			PPCore.getInstance().loginByProviderSns(new ApiCallbackAdapter<Member>() {
				@Override
				public void onSuccess(Member result) {
					PPLog.d("pplus_login", "regis[terWithSNS api call success!");

					if (callback != null) {
						String retValue = PPCore.getInstance().getJsonLoginResult();
						retValue = JSONManager.composeDelegateMsgWithValue(0, retValue);
						// Latency is measured from the composed message, whose value holds
						// PPCore's login result; the error branch does the same with the error
						// message.
						send_latency(retValue);
						callback.onSuccess(retValue);
					}
					PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_success_provider", thread_name, "GoogleMarket");

					loginPostProcessWithGlobal();
				}

				@Override
				public void onError(Throwable t) {
					PPLog.d("pplus_login", "registerWithSNS api call fail!");
					PPCore.getInstance().executeElk(Long.toString(PPCore.getInstance().getConfig().appId), Long.toString(PPCore.getInstance().getMemerId()), "membership_sdk_callback_fail_provider", thread_name, "GoogleMarket");
					// 콜백은 1개이므로 에러콜백..
					if (callback != null) {
						String errorMsg = JSONManager.composeDelegateMsg(t, null);
						send_latency(errorMsg);
						callback.onError(errorMsg);
					}
				}
			}, UIHelper.getSDKVersion(), snsAppId, snsToken, nickName, snsId, agreeMobileServiceEula, agreePrivacyEula, advertiseTerm, advertiseNightTerm, thread_name);
		} else {
			Toast.makeText(activity, "통합멤버쉽을 사용하는 앱에서는 개별멤버쉽 메소드를 사용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * global 로그인 포스트 처리
	 */
	@Override
	public void loginPostProcessWithGlobal() {
		// Unlike loginProcess, it does not clear the intentional-logout flag or Facebook cookies,
		// and it also syncs the ad topics from stored consent.
		PPLog.d("pplus_login", "loginPostProcessWithGlobal called!");

		/*
		 * 실제 로그인 성공 후에 할 것들.
		 */

		// GCM 서비스 기동
		((PPImpl) getInstanceIfValid()).startGCMService(PPCore.getInstance().getCtx());

		// 미확인 거래 확인요청
		if (PPCore.getInstance().getConfig().optionalConfig.useRetryUnfinishedPurchaseOnlogin)
			getInstanceIfValid().retryUnfinishedPurchase(null);

		// Advertise 적용
		boolean check_ad = Utility.isAdvertiseTerm();
		boolean check_ad_night = Utility.isAdvertiseNightTerm();

		// Topic table from stored consent: ad off removes AOS_AD and AOS_NG even when night
		// consent is on; ad on with night off keeps only AOS_AD; both on subscribe to both. These
		// names are exactly those the topic cleanup in doGCMService leaves alone.
		if (!check_ad) {
			PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_AD");
			PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_NG");

		} else {

			if (!check_ad_night) {
				PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_AD");
				PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_NG");
			} else {
				PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_AD");
				PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_NG");
			}
		}

		// Only the QA and NEON_QA servers get the QA topic; every other target removes it, so a
		// device moved from a QA setup to a live one drops it at its next login.
		if (PPCore.getInstance().getConfig().targetServer.equals(PPConfig.ApiServer.QA) || PPCore.getInstance().getConfig().targetServer.equals(PPConfig.ApiServer.NEON_QA)) {
			PPPushRemote.Factory.getInstance().subscribeToTopic("QA");
		} else {
			PPPushRemote.Factory.getInstance().unsubscribeFromTopic("QA");

		}

	}

	@Override
	public void logoutByProviderSns() {
		// Drops the cached shared login info and then everything else PPDataCacheManager holds; no
		// server call is made.
		PPDataCacheManager.remove("KEY_SHARED_LOGIN_INFO");
		PPDataCacheManager.clear(); // 기존데이터 삭제
	}

	@Override
	public void logoutWithGooglePlay(final Activity activity, PPCallback callback) {

		// The push flags are set to true and the OAuth token removed before the slot check, so
		// they change even when an earlier logout is still pending and this call returns.
		Utility.savePushAllow(true);
		Utility.saveLocalPushAllow(true);
		Utility.removeSnsOAuthProvider("snsOAuthProviderAccessToken");

		if (CallbackManager.inUse(CallbackManager.LOGOUT)) {
			return;
		}

		CallbackManager.put(CallbackManager.LOGOUT, callback);

		PPCore.getInstance().logoutWithGooglePlay(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onError(final Throwable t) {
				// Success and failure both open GamePlayLogin in logout mode, so the screen
				// appears whatever the server answers; only the delegate message differs.
				JSONManager.invokeOnLogoutFail(t);
				Intent intent = new Intent(activity, GamePlayLogin.class);
				intent.putExtra("loginout", "logout");
				activity.startActivity(intent);
			}

			@Override
			public void onSuccess(Boolean result) {
				JSONManager.invokeOnLogout();
				Intent intent = new Intent(activity, GamePlayLogin.class);
				intent.putExtra("loginout", "logout");
				activity.startActivity(intent);
			}
		});

	}

	@Override
	public boolean openCustomerCenter(Activity activity) {
		Intent intent = new Intent(activity, PPCustomerCenter.class);
		// SINGLE_TOP reuses a customer center already at the top of the stack instead of adding
		// another; the method returns true whether or not the screen was already open.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		activity.startActivity(intent);

		return true;

	}

	@Override
	public void openTermsAndPolicy(final Activity activity) {
		// last orientation profile...
		UIHelper.resetScreenOrientation();
		activity.startActivity(new Intent(activity, PPTermsAndPolicy.class));
	}

	@Override
	public boolean purchase(Activity activity, String key) {
		// Starts a purchase with first-store pay off and no payload.
		return purchase(activity, key, false);
	}

	@Override
	public void registerAlarm(int requestCode, long startTimeMilliSec, String msg) {
		PPCore core = PPCore.getInstance();

		// Without a core the call ends quietly and nothing is scheduled.
		if (core == null) {
			return;
		}

		Utility.registerAlarm(core.getCtx(), requestCode, startTimeMilliSec, msg);

	}

	@Override
	public void registerAlarm_fcm(int requestCode, long startTimeMilliSec, String msg) {
		PPCore core = PPCore.getInstance();

		if (core == null) {
			return;
		}

		try {
			PPPushLocal.Factory.getInstance().registerPush(core.getCtx(), requestCode, startTimeMilliSec, msg);
		} catch (Exception e) {
			// as in Utility.registerAlarm_fcm: an alarm the system refuses (no exact-alarm permission) is only logged
			PPLog.e("registerAlarm_fcm failed", e);
		}

	}

	/**
	 * Requests an FCM token and registers it with the server through PPCore.registerGCM, passing
	 * senderId along. A null apiCallback is replaced by a default one that does the same topic
	 * cleanup as doGCMService with extra logging. Only the token success path is handled, so if no
	 * token arrives nothing is registered and no callback runs.
	 */
	public void registerDeviceTokenToPushServer(final Context context, String senderId, ApiCallback<RegisterTokenResult> apiCallback) {

		if (apiCallback == null) {
			apiCallback = new ApiCallbackAdapter<RegisterTokenResult>() {

				@Override
				public void onError(Throwable t) {
					PPLog.e("registerDeviceTokenToPushServer is fialed");
				}

				@Override
				public void onSuccess(final RegisterTokenResult result) {
					PPLog.e("registerDeviceTokenToPushServer is success");
					Utility.savePushAllow(result.isC2dmNotificationYn());

					final String fcm_token = Utility.getPref(context, "fcm_token");
					PPLog.e("param1(fcm_token) : " + fcm_token);

					PPLog.d("register token : " + result.toString());
					Utility.savePushAllow(result.isC2dmNotificationYn());
					final String temp_subs[] = result.getSubscription();
					final String temp_unsubs[] = result.getUnsubscription();

					final String fcmheader = result.getFcmheader();
					PPLog.e("receive authkey(fcmtoken)");

					try {
						final String serverkey = Util.getCustomFcmServerKey(fcmheader);
						PPLog.e("Decoding success");

						// 구독 중인 토픽 목록을 백그라운드에서 조회한 뒤 정리
						new AsyncTask<Void, Void, List>() {

							@Override
							protected List doInBackground(Void... voids) {
								return getTopicList(serverkey, fcm_token);
							}

							@Override
							protected void onPostExecute(List list) {

								// Logs the whole topic list before cleanup; the loop keeps the
								// same AOS_AD, AOS_NG and QA names as doGCMService.
								PPLog.e("topic result: " + list.toString());

								for (int i = 0; i < list.size(); i++) {
									String temp_name = list.get(i).toString();
									if (!temp_name.contains("AOS_AD") && !temp_name.contains("AOS_NG") && !temp_name.contains("QA")) {
										PPPushRemote.Factory.getInstance().unsubscribeFromTopic(temp_name);
										PPLog.e("Topic " + temp_name + " is deleted.");
									}
								}

								if (temp_subs != null && temp_subs.length > 0) {
									PPLog.e("subscription 시작");
									for (int i = 0; i < temp_subs.length; i++) {
										PPLog.e(temp_subs[i]);
										PPPushRemote.Factory.getInstance().subscribeToTopic(temp_subs[i]);
									}
									PPLog.e("subscription 끝");
								}
							}

						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
		}

		// Copied into a final local because the anonymous token callback can only capture
		// effectively final variables, and apiCallback may have been reassigned above.
		final ApiCallback<RegisterTokenResult> callback = apiCallback;

		PPPushRemote.Factory.getInstance().requestFcmToken(context, new PPCallbackAdapter<String>() {
			public void onSuccess(String token) {
				// The token is stored before registerGCM so the success callback, which reads
				// "fcm_token" from preferences, sees this token rather than an older one.
				Utility.setPref(context, "fcm_token", token);
				PPLog.e("getToken result : " + token);
				PPCore.getInstance().registerGCM(token, senderId, true, callback);
			}
		});

	}

	/**
	 * 일반형 리퀘스트 패스
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void request(String path, final String postValue, final String method, final boolean baseUrl, final String extra, final PPCallback callback) {

		// path is copied to a final local for the anonymous callback; both outcomes go through
		// JSONManager with the same path and extra, so callers can match responses to requests.
		final String p = path;

		// postValue must be JSON text; Utility.convertJSONString turns it into the parameter map
		// PPCore expects.
		Map params = Utility.convertJSONString(postValue);
		PPCore.getInstance().request(path, params, method, baseUrl, extra, new ApiCallbackAdapter<String>() {
			@Override
			public void onError(Throwable t) {
				JSONManager.invokeOnRequestFail(p, extra, t, callback);
			}

			@Override
			public void onSuccess(String result) {
				JSONManager.invokeOnRequest(p, extra, result, callback);
			}
		});
	}

	@Override
	public void retryUnfinishedPurchase(PPCallback c) {
		// A null callback selects the overload that reports nothing, which is how loginProcess and
		// loginPostProcessWithGlobal call it.
		if (c == null) {
			Utility.checkUnfinishedTransaction();
		} else {
			Utility.checkUnfinishedTransaction(c);
		}
	}

	@Override
	public void sendDownloadLog(final String appversion, final int status, final int filecount, final int downloadsize, String cdn_id) {

		// cdn_id is parsed as the JSON body itself, so it must be JSON object text; fields it
		// already has stay unless overwritten below, and it must carry "time" for the speed. If
		// parsing or any put fails, the whole log is dropped with one log line.
		JSONObject js_body = null;
		try {
			js_body = new JSONObject(cdn_id);

			js_body.put("app_id", PPCore.getInstance().getConfig().appId);
			js_body.put("app_version", appversion);
			js_body.put("os", "Android");
			js_body.put("status", String.valueOf(status));
			js_body.put("file_count", String.valueOf(filecount));
			js_body.put("file_size", String.valueOf(downloadsize));
			js_body.put("network", String.valueOf(Utility.checkNetworkStatus()));

			if (PPCore.getInstance().getLoginMember() == null) {
				js_body.put("member_id", "");
			} else {
				js_body.put("member_id", String.valueOf(PPCore.getInstance().getLoginMember().getMemberId()));
			}

			// Status 0 sends an empty speed and skips the division.
			if (status == 0) {
				js_body.put("speed", "");
			} else {
				// 속도 계산 (file_size / time)
				try {
					// a time of 0 throws here and is reported as the calculation error below
					double speed_d = downloadsize / js_body.getInt("time");
					// The integer division happens before the double conversion, so downloadsize
					// 5000 with time 3 gives 1666, floor keeps 1666 and "1666" is sent; the unit
					// is that of the supplied time.
					int speed_i = (int) Math.floor(speed_d);

					PPLog.e("Speed : " + String.valueOf(speed_i));
					js_body.put("speed", String.valueOf(speed_i));
				} catch (Exception e) {
					js_body.put("speed", "0");
					js_body.put("err_msg", "speed_calcul_error");
				}
			}

			// Sent as the custom ELK event "downloadtime" with the assembled body.
			PPCore.getInstance().executeElk_CustomSend("downloadtime", js_body.toString());

		} catch (Exception e) {
			PPLog.e("SendDownloadLog fail");
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the class is absent, after printing the stack trace, so callers must
	 * handle null.
	 */
	private Class<?> loadClass(String s) {

		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Connects to the Play install referrer service and, once setup reports OK, reads the referrer
	 * string with its install-begin and click timestamps in seconds, then forwards them with adid
	 * to PPCore.sendReferrer, whose outcome reaches callback. A failure to build or connect the
	 * client is swallowed.
	 */
	private void getReferrer(final Context context, final ApiCallbackAdapter<String> callback, final String adid) {
		try {
			final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
			referrerClient.startConnection(new InstallReferrerStateListener() {

				@Override
				public void onInstallReferrerServiceDisconnected() {
					// Only logged; no reconnect is attempted, so the report waits for the next
					// sendReferrer.
					PPLog.e("onInstallReferrerServiceDisconnected");
				}

				@Override
				public void onInstallReferrerSetupFinished(int responseCode) {
					// OK is the success code. SERVICE_UNAVAILABLE and FEATURE_NOT_SUPPORTED are only
					// logged, any other code is ignored, and in none of these cases is the callback
					// called.
					if (responseCode == InstallReferrerResponse.OK) {
						try {
							ReferrerDetails details = referrerClient.getInstallReferrer();
							String referrer = details.getInstallReferrer().toString();
							String installBeginTime = String.valueOf(details.getInstallBeginTimestampSeconds());
							String clickTime = String.valueOf(details.getReferrerClickTimestampSeconds());

							PPLog.e("[InstallReferrer] Adid : " + adid);
							PPLog.e("[InstallReferrer] GetInstallReferrer : " + referrer);
							PPLog.e("[InstallReferrer] GetReferrerClickTime : " + clickTime);
							PPLog.e("[InstallReferrer] GetBeginInstallReferrer : " + installBeginTime);

							PPCore.getInstance().sendReferrer(adid, referrer, clickTime, installBeginTime, callback);
						} catch (Exception e) {
							PPLog.e("Get Install referrer result Exception");
						}
					} else if (responseCode == InstallReferrerResponse.SERVICE_UNAVAILABLE) {
						PPLog.e("Connection could not be established");
					} else if (responseCode == InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
						PPLog.e("API not available on the current Play Store app");
					}
				}
			});
		} catch (Exception e) {
			// 인스톨레퍼러 클라이언트 연결 실패 시 무시
		}
	}

	@Override
	public void sendReferrer() {
		// Runs on each setProperties that reaches setPropertiesToCore; the stored marker turns it
		// into a one-time report. The callback writes "app_is_used" only on success, so failed
		// attempts are repeated on later calls; commit writes the marker synchronously.
		final Context ctx = PPCore.getInstance().getCtx();

		SharedPreferences prefs = ctx.getSharedPreferences(REFPREFKEY, Activity.MODE_PRIVATE);
		String compString = prefs.getString(ISUSEDKEY, "app_is_not_used");

		PPLog.e("[installReferrer] " + compString);

		/*
		 * 만일 애플리케이션이 사용된 적이 없으면 === prefs 값이 default임
		 */

		if ("app_is_not_used".equals(compString)) {

			PPLog.e("[InstallReferrer] 설치후 최초접근 입니다.");
			ApiCallbackAdapter<String> callback = new ApiCallbackAdapter<String>() {
				@Override
				public void onError(Throwable t) {
					PPLog.e("saving install referrer failed", t);
				}

				@Override
				public void onSuccess(String result) {
					PPLog.d("saving install referrer success: " + result);

					/*
					 * 여기까지 입력은 한 번만 되야한다. 그래서 이 if 문 안에 put 을 넣어서 상태변경을 해주면 된다.
					 */

					SharedPreferences prefs = ctx.getSharedPreferences(REFPREFKEY, Activity.MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();

					edit.putString(ISUSEDKEY, "app_is_used");
					edit.commit();
				}
			};

			// getAdvertisingID runs in doInBackground, off the calling thread; getReferrer then
			// starts in onPostExecute with the id, which may be "".
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... voids) {
					return getAdvertisingID();
				}

				@Override
				protected void onPostExecute(String adid) {
					getReferrer(ctx, callback, adid);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {
			PPLog.e("[InstallReferrer] 설치후 최초접근이 아닙니다.");
		}

	}

	/**
	 * Reads value.callTime, in milliseconds, from the JSON response and sends now minus that as
	 * the latency; with now 1000500 and callTime 1000000 it sends "500". Non-JSON input or a
	 * missing key is only logged and nothing is sent.
	 */
	public void send_latency(String result) {
		JSONObject jo_temp = new JSONObject();

		try {
			JSONObject js_temp = new JSONObject(result);
			JSONObject value = js_temp.getJSONObject("value");
			jo_temp.put("time_diff_value", String.valueOf(System.currentTimeMillis() - value.getLong("callTime")));
			jo_temp.put("os_type", "android");
			jo_temp.put("time_diff_step", "time_diff_rtt");
			PPCore.getInstance().executeElk_CustomSend("latency", String.valueOf(jo_temp));
		} catch (Exception e) {
			PPLog.e("loginByGamePlayId failed to send diff_time");
			e.printStackTrace();
		}
	}

	@Override
	public void setAdvertisePolicy(boolean push_yn, boolean push_night_yn) {
		// The two-argument form sets judge to true, so the confirmation toast appears on server
		// success.
		setAdvertisePolicy(push_yn, push_night_yn, true);
	}

	@Override
	public void setAdvertisePolicyLocal(boolean push_yn, boolean push_night_yn) {
		// Stores consent locally only, with the time in whole seconds (12345678 ms becomes 12345);
		// no topic changes and no server call.
		Utility.setAgreeAdvertiseLocal(push_yn, push_night_yn, System.currentTimeMillis() / 1000);
	}

	public void setBannerAlert(Context ctx, String title, String body) {
		Intent intent = new Intent(ctx, PPInspectionDialog.class);
		intent.putExtra("title", title);
		intent.putExtra("body", body);
		// NEW_TASK lets the dialog start from a context that is not an activity, as the parameter
		// type allows.
		ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

	}

	@Override
	public void setLocalPushAllow(boolean allow) {
		PPLog.d("setLocalPushAllow " + Boolean.toString(allow));
		Utility.saveLocalPushAllow(allow);
	}

	@Override
	public void setMainDelegate(PPDelegate listener) {
		// Replaces any earlier delegate; PPCore receives the same object, so status events and
		// getDelegate refer to one listener.
		this.delegate = listener;
		PPCore.getInstance().setStatusListener(listener);
	}

	@Override
	public void setProperties(String jsonString) {

		PPLog.d("pplus", "setProperties : " + jsonString);

		Map<String, Object> propMap = new HashMap<String, Object>();

		// json parsing
		try {
			// Each value passes through Utility.checkEnumProperties, whose result must match the
			// casts in setPropertiesToCore, e.g. an ApiServer for target_server. Malformed JSON
			// keeps the keys parsed before the failure and carries on with that partial map.
			JSONObject json = new JSONObject(jsonString);
			Iterator<String> it = json.keys();
			String key;
			Object value;

			while (it.hasNext()) {
				key = it.next();
				value = json.get(key);
				value = Utility.checkEnumProperties(key, value);
				propMap.put(key, value);
			}
		} catch (JSONException e) {
			PPLog.e("setProperties exception : ", e);
		}

		// setProperties map 을 정상 수집한 후 referredcheck 를 수행한다. ==> 어쨋든 한번은 태워야 함 referred 상태가 아니라도..
		checkReferrerReceiver(propMap);

		// actual set work to core
		setPropertiesToCore(propMap);

		// last orientation profile...
		UIHelper.resetScreenOrientation();

		// CheckCrackTools option apply
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {

			// get crack apps with delay()
			@Override
			public void run() {
				// The check runs 300 ms later on PPCore's handler and reads checkCrackTools then,
				// after setPropertiesToCore has applied android_check_crack_tools.
				if (PPCore.getInstance().getConfig().optionalConfig.checkCrackTools) {
					checkCrackApps(PPCore.getInstance().getCtx(), PPCore.getInstance().getHandler());
				}
			}
		}, 300L);

	}

	/**
	 * Receiver 부분 체크..!
	 */
	private void checkReferrerReceiver(Map<String, Object> propMap) {
		// The check is skipped only when this key holds true; its value must be a Boolean or the
		// cast throws.
		if (propMap.containsKey("android_disable_referrer_receiver_check")) {
			if ((Boolean) propMap.get("android_disable_referrer_receiver_check")) {
				return;
			}
		}

		Context ctx = PPCore.getInstance().getCtx();

		ComponentName comp = new ComponentName(ctx, ReferrerReceiver.class);
		PackageManager packageManager = ctx.getPackageManager();

		try {
			// A declared but unexported ReferrerReceiver throws a RuntimeException that escapes
			// setProperties before any config is applied; a receiver not declared at all is only
			// logged.
			if (packageManager.getReceiverInfo(comp, 0).exported == false) {

				throw new RuntimeException(ReferrerReceiver.class.getName() + " doesn't have android:exported attribute or android:exported = false");
			}
		} catch (PackageManager.NameNotFoundException e) {
			PPLog.e("Install Referrer Receiver check : " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void setPropertiesToCore(Map<String, Object> propMap) {

		// Starts from the current config, so absent keys keep their values. Required fields are
		// gathered into locals and a new PPConfig is built at the end, while optionalConfig is the
		// same object the current config holds and is edited in place, so its changes show before
		// setConfig. Each value is cast to its key's type; a wrong type throws ClassCastException.
		PPConfig coreConfig = PPCore.getInstance().getConfig();
		long appId = coreConfig.appId;
		String appKey = coreConfig.appKey;
		String appSecret = coreConfig.appSecret;
		PPConfig.ApiServer targetServer = coreConfig.targetServer;
		boolean requireAgeVerification = coreConfig.adultAuthRequired;

		/*
		 * profile property values applying..
		 */
		if (propMap.containsKey("app_id")) {
			// app_id must arrive as an Integer; it is widened to long.
			appId = ((Integer) propMap.get("app_id"));
		}
		if (propMap.containsKey("app_key")) {
			appKey = (String) propMap.get("app_key");
		}
		if (propMap.containsKey("app_secret")) {
			appSecret = (String) propMap.get("app_secret");
		}
		if (propMap.containsKey("target_server")) {
			targetServer = (PPConfig.ApiServer) propMap.get("target_server");
		}
		if (propMap.containsKey("require_age_verification")) {
			requireAgeVerification = (Boolean) propMap.get("require_age_verification");
		}

		/**
		 * optional profiles
		 */
		PPConfig.OptionalConfig optionalConfig = coreConfig.optionalConfig;
		if (propMap.containsKey("log_level")) {
			optionalConfig.logLevel = (LogLevel) propMap.get("log_level");
		}
		if (propMap.containsKey("android_screen_orientation")) {
			optionalConfig.screenOrientation = (PPConfig.ScreenOrientation) propMap.get("android_screen_orientation");
			if (optionalConfig.screenOrientation == PPConfig.ScreenOrientation.SENSOR_LANDSCAPE) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
					// UI가 LANDSCAPE 일때만 동작함을 전제로 하기 때문에 gingerbread 미만 디바이스에서는 동작가능한 LANDSCAPE 로 변경해준다.
					optionalConfig.screenOrientation = PPConfig.ScreenOrientation.LANDSCAPE;
				}
			}
		}
		if (propMap.containsKey("allow_vm")) {
			optionalConfig.allowVm = (Boolean) propMap.get("allow_vm");
		}
		if (propMap.containsKey("share_udid")) {
			optionalConfig.shareUdid = (Boolean) propMap.get("share_udid");

		}
		if (propMap.containsKey("is_dsa")) {
			optionalConfig.isDsa = (Boolean) propMap.get("is_dsa");

		}

		if (propMap.containsKey("use_analytics")) {
			optionalConfig.useAnalytics = (Boolean) propMap.get("use_analytics");

		}
		if (propMap.containsKey("use_imei")) {
			optionalConfig.useImei = (Boolean) propMap.get("use_imei");

		}
		// An explicit android_csboard_orientation wins; if only android_screen_orientation is
		// given, the customer center follows it after its SENSOR_LANDSCAPE downgrade; with
		// neither, the earlier value stays. Example: screen PORTRAIT with no csboard key makes
		// csboardOrientation PORTRAIT.
		if (propMap.containsKey("android_csboard_orientation")) {
			optionalConfig.csboardOrientation = (PPConfig.ScreenOrientation) propMap.get("android_csboard_orientation");
			if (optionalConfig.csboardOrientation == PPConfig.ScreenOrientation.SENSOR_LANDSCAPE) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
					// UI는 LANDSCAPE/PORTRAIT 일때만 동작함을 전제로 하기 때문에 gingerbread 미만 디바이스에서는 동작가능한 LANDSCAPE 로 변경해준다.
					optionalConfig.csboardOrientation = PPConfig.ScreenOrientation.LANDSCAPE;
				}
			}
		} else if (propMap.containsKey("android_screen_orientation")) {
			// managedcsorientation value not specified
			optionalConfig.csboardOrientation = optionalConfig.screenOrientation; // same as screen rotate kind
		}

		if (propMap.containsKey("android_target_market")) {
			optionalConfig.pg = (PPConfig.PG) propMap.get("android_target_market");
		}

		// Store ids and the license key go into purchaseInitMap rather than the config, so
		// initializePurchase can replace them.
		if (propMap.containsKey("android_tstore_application_id")) {
			purchaseInitMap.put("android_tstore_application_id", propMap.get("android_tstore_application_id"));
		}

		if (propMap.containsKey("android_onestore_application_id")) {
			purchaseInitMap.put("android_onestore_application_id", propMap.get("android_onestore_application_id"));
		}

		if (propMap.containsKey("android_onestore_license_key")) {
			purchaseInitMap.put("android_onestore_license_key", propMap.get("android_onestore_license_key"));
		}

		// External platform session data goes straight to PPCore setters and is not part of the
		// rebuilt config.
		if (propMap.containsKey("external_platform_session_id")) {
			PPCore.getInstance().setExternalSessionId((String) propMap.get("external_platform_session_id"));
		}

		if (propMap.containsKey("external_platform_code")) {
			PPCore.getInstance().setExternalPlatformCode((PlatformCode) propMap.get("external_platform_code"));
		}

		if (propMap.containsKey("external_access_token")) {
			PPCore.getInstance().setExternalAccessToken((String) propMap.get("external_access_token"));
		}

		if (propMap.containsKey("external_nickname")) {
			PPCore.getInstance().setExternalNickName((String) propMap.get("external_nickname"));
		}
		if (propMap.containsKey("external_profile_img_url")) {
			PPCore.getInstance().setExternalProfileImgUrl((String) propMap.get("external_profile_img_url"));
		}

		if (propMap.containsKey("request_timeout")) {
			PPCore.setRequestTimeout((Integer) propMap.get("request_timeout"));
		}

		if (propMap.containsKey("display_sdk_version")) {
			UIHelper.displaySDKVersion((Boolean) propMap.get("display_sdk_version"));
		}

		if (propMap.containsKey("extra_session_info")) {
			PPCore.getInstance().setSessionExtraString((String) propMap.get("extra_session_info"));
		}
		
		if (propMap.containsKey("android_check_crack_tools")) {
			optionalConfig.checkCrackTools = (Boolean) propMap.get("android_check_crack_tools");
		}
		
		if (propMap.containsKey("use_retry_unfinished_purchase_onlogin")) {
			optionalConfig.useRetryUnfinishedPurchaseOnlogin = (Boolean) propMap.get("use_retry_unfinished_purchase_onlogin");
		}

		// Writes the static field, so the change applies beyond this instance.
		if (propMap.containsKey("enable_camera_gallery_profile")) {
			enableCameraGalleryProfile = (Boolean) propMap.get("enable_camera_gallery_profile");
		}

		if (propMap.containsKey("develop_env_server_host")) {
			optionalConfig.developEnvServerHost = (String) propMap.get("develop_env_server_host");
		}

		if (propMap.containsKey("develop_env_server_port")) {
			// The port must arrive as an Integer, while host and prefix are strings.
			optionalConfig.developEnvServerPort = (Integer) propMap.get("develop_env_server_port");
		}
		if (propMap.containsKey("develop_env_server_urlprefix")) {
			optionalConfig.developEnvUrlPrefix = (String) propMap.get("develop_env_server_urlprefix");
		}

		// reconstruct new config.
		coreConfig = new PPConfig(appId, appKey, appSecret, targetServer, requireAgeVerification, optionalConfig);
		// set new config to core
		PPCore.getInstance().setConfig(coreConfig);

		PPLog.e("[test] targetserver");
		final PPConfig.ApiServer targetServerTemp = targetServer;
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				PPLog.e("[test] run진입");
				// After 300 ms a long toast names the target server for every server other than
				// REAL, REAL_GLOBAL and NEON_REAL; QA, for instance, shows "QA environment"
				// between blank lines. targetServerTemp is a final copy so the Runnable can
				// capture it.
				if (targetServerTemp == PPConfig.ApiServer.REAL || targetServerTemp == PPConfig.ApiServer.REAL_GLOBAL) {
				} else {
					PPLog.e("[test] GLOBAL if 진입");
					if (targetServerTemp != PPConfig.ApiServer.NEON_REAL)
					{
						PPLog.e("[test] QA/DEV 토스트진입");
						Toast.makeText(PPCore.getInstance().getCtx(), "\n" + String.valueOf(targetServerTemp) + " environment\n", Toast.LENGTH_LONG).show();
					}
				}
			}
		}, 300L);

		String versionCode = UIHelper.getSDKVersion();
		versionCode = versionCode.replace(" ", "").replace(".", "");
		// Builds a debug log line from the SDK version with spaces and dots removed ("1.8 210203"
		// becomes "18210203"), the server name and the log level between fixed text; sendReferrer
		// then runs at the end of each pass.
		String levels = "135A" + versionCode + targetServer.name() + optionalConfig.logLevel + "ED";
		Log.d("pplus", levels);

		// Call Install Referrer
		sendReferrer();

	}

	@Override
	public void setPublisherPolicy(boolean isAgree) {
		Utility.setAgreePolicyMobilePrivacy(isAgree);
	}

	@Override
	public void setPushAllow(boolean status) {
		// The local flag and the AOS_AD topic change before the server call; a failed server call
		// is only logged, leaving device and server apart. AOS_NG is not touched.
		PPLog.d("setPushAllow " + Boolean.toString(status));
		Utility.savePushAllow(status);

		if (!status) {
			PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_AD");
		} else {
			PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_AD");
		}

		PPCore.getInstance().setPushAllow(new ApiCallbackAdapter<String>() {

			@Override
			public void onError(Throwable t) {
				PPLog.e("setAllow request failed" + t.toString());
			}

			@Override
			public void onSuccess(String result) {

			}

		}, status);
	}

	@Override
	public void setpushgroup(final PPCallback callback, String appID, final String push_order) {
		String accessToken = PPCore.getInstance().getAccessToken();
		// On success with a non-null callback the cached shared login info is removed, so
		// loginByGamePlayIdGuestCache no longer returns the earlier value; a null callback skips
		// that removal.
		PPCore.getInstance().setpushgroup(new ApiCallbackAdapter<String>() {

			@Override
			public void onError(Throwable t) {
				PPLog.d("pplus_login", "Set_push_group api call fail!");
				if (callback != null) {
					String errorMsg = JSONManager.composeDelegateMsg(t, null);
					callback.onError(errorMsg);
				}

			}

			@Override
			public void onSuccess(String result) {
				PPLog.d("pplus_login", "Set_push_group api call success");
				if (callback != null) {
					callback.onSuccess(result);
					PPDataCacheManager.remove("KEY_SHARED_LOGIN_INFO");
				}

			}
		}, accessToken, appID, push_order);

	}

	/**
	 * Same empty-sender guard as doGCMService with a different log message; loginProcess and
	 * loginPostProcessWithGlobal start push through here.
	 */
	public void startGCMService(Context ctx) {
		if (TextUtils.isEmpty(PPAppUtil.getString(ctx, "gcm_defaultSenderId"))) {
			Log.v("pplus", "GCM: senderID is null");
			return;
		}

		doGCMService(ctx);
	}

	@Override
	public void subscribeToTopicPush(String topic) {
		PPPushRemote.Factory.getInstance().subscribeToTopic(topic);
	}

	@Override
	public void unsubscribeFromTopicPush(String topic) {
		PPPushRemote.Factory.getInstance().unsubscribeFromTopic(topic);
	}

	@Override
	public void vibrate(long length) {
		Utility.vibrate(length);
	}

	@Override
	public void finishPurchase(String purchaseKey, String pay_id) {
		// 트랜잭션 아이디 또는 주문번호 중 하나는 필수.
		PPLog.w("pplus", "called finishPurchase transaction_id: " + purchaseKey + ", pay_id:" + pay_id);
		// Either id is enough; both null or empty throws IllegalArgumentException before PPCore is
		// even checked.
		if (TextUtils.isEmpty(purchaseKey) && TextUtils.isEmpty(pay_id)) {
			// if purchaseKey == null then throw exception !!
			throw new IllegalArgumentException("Transaction id or payId must required.");
		}

		PPCore core = PPCore.getInstance();
		if (core == null) {
			PPLog.w("pplus", "PPCore is null");
			return;
		}

		PPConfig.PG pg = core.getConfig().optionalConfig.pg;
		// Only GOOGLEPLAY and ONESTORE are handled; any other store value does nothing.
		switch (pg) {
		case GOOGLEPLAY:
			GoogleplayUtil.finishPurchase(purchaseKey, pay_id);
			break;
		case ONESTORE:
			OnestoreUtil.finishPuchase(purchaseKey, pay_id);
			break;
		}
	}

	@Override
	public void getPriceLocalization(Activity activity, String[] inAppIds, long delayTime) {
		// PORTRAIT picks the portrait activity and suppresses the transition animation; each other
		// orientation, SENSOR_LANDSCAPE included, uses the landscape one. The ids are copied into
		// an ArrayList so putExtra takes the Serializable overload, and REORDER_TO_FRONT brings an
		// existing instance forward instead of creating another.
		if (PPCore.getInstance().getConfig().optionalConfig.screenOrientation == PPConfig.ScreenOrientation.PORTRAIT) {
			List<String> t = new ArrayList<String>(Arrays.asList(inAppIds));
			Intent intent = new Intent(activity, PPPurchaseGoogleLocalPrice_port.class);
			intent.putExtra("INAPP_ID", (ArrayList<String>) t);
			intent.putExtra("measure", delayTime);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);
		} else {
			List<String> t = new ArrayList<String>(Arrays.asList(inAppIds));
			Intent intent = new Intent(activity, PPPurchaseGoogleLocalPrice.class);
			intent.putExtra("INAPP_ID", (ArrayList<String>) t);
			intent.putExtra("measure", delayTime);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		}
	}

	@Override
	public boolean purchase(Activity activity, String key, String fcode) {
		// Needs login and returns false with a log line otherwise; true only means the purchase
		// screen was started. fcode travels as USER_PAYLOAD with first-store pay off.
		if (!PPCore.getInstance().isLoggedIn()) {
			PPLog.e("pplus", "you should log in brareno first, to call PP api");
			return false;
		} else {
			Intent intent = new Intent(activity, PPPurchaseActivity.class);
			intent.putExtra("INAPP_ID", key);
			intent.putExtra("FIRST_PAY_YN", false);
			intent.putExtra("USER_PAYLOAD", fcode);
			activity.startActivity(intent);

			return true;
		}

	}

	@Override
	public void setAdvertisePolicy(boolean push_yn, boolean push_night_yn, final boolean judge) {

		// Topics change at once from the two flags independently, unlike
		// loginPostProcessWithGlobal, where ad off also removes AOS_NG. Local consent is saved
		// only when the server succeeds; on failure the topics have already changed while the
		// stored consent stays as it was.
		if (!push_yn) {
			PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_AD");
		} else {
			PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_AD");
		}

		if (!push_night_yn) {
			PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_NG");
		} else {
			PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_NG");
		}

		PPCore.getInstance().setAdvertisePolicy(push_yn, push_night_yn, new ApiCallbackAdapter<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				Utility.setAgreeAdvertise(push_yn, push_night_yn, System.currentTimeMillis() / 1000);
				// judge false suppresses the confirmation toast; the stored consent is saved
				// either way.
				if (judge) {
					UIHelper.makeEulaConfirmToast(PPCore.getInstance().getCtx(), push_yn, push_night_yn);
				}
			}

		});

	}

	@Override
	public Bitmap getContactsProfileImage(String contactId) {
		// contactId is appended as a path segment of the contacts URI; the result is null when the
		// contact has no photo, otherwise whatever BitmapFactory decodes from the stream.
		Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(PPCore.getInstance().getCtx().getContentResolver(), contact);
		return photo == null ? null : BitmapFactory.decodeStream(photo);
	}

	@Override
	public void getSubscribedToTopicPush(String topic) {
	}

	/**
	 * FCM 서버에 토큰이 구독 중인 토픽 목록을 조회한다.
	 * 
	 * @return topiclist
	 */
	private List getTopicList(String Api_key, String Token) {
		List topic_list = new ArrayList();
		// Queries the Instance ID info endpoint for the token with details, authorized by the
		// server key, and returns the key names under rel.topics. Example:
		// {"rel":{"topics":{"AOS_AD":{},"event1":{}}}} yields AOS_AD and event1. Any failure, such
		// as an HTTP error raised by getInputStream or a response without rel or topics, is
		// printed and the list gathered so far, normally empty, is returned; the connection is
		// disconnected in each case.
		String urlString = "https://iid.googleapis.com/iid/info/" + Token + "?details=true";
		System.out.println(urlString);

		StringBuffer responseStrBuilder = new StringBuffer();
		HttpURLConnection conn = null;

		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.addRequestProperty("Authorization", "key=" + Api_key);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-type", "application/json");

			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String temp_str;
			while ((temp_str = br.readLine()) != null) {
				responseStrBuilder.append(temp_str);
			}
			br.close();

			conn.getResponseCode();
			System.out.println("conn.getResponseCode() = " + conn.getResponseCode());
			System.out.println("conn.getResponseMessage() = " + conn.getResponseMessage());
			System.out.println(responseStrBuilder.toString());
			JSONObject result_json = new JSONObject(responseStrBuilder.toString());

			JSONObject rel_obj = result_json.getJSONObject("rel");
			JSONObject topics_obj = rel_obj.getJSONObject("topics");

			PPLog.e("Select rel from google : " + rel_obj.toString());
			PPLog.e("Select topics from google : " + topics_obj.toString());

			Iterator temp_key = topics_obj.keys();

			while (temp_key.hasNext()) {
				topic_list.add(temp_key.next());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return topic_list;
	}

	@Override
	public boolean openCustomerCenter(Activity activity, String nation_cd) {
		Intent intent = new Intent(activity, PPCustomerCenter.class);
		// Same as the one-argument form, with nation_cd passed to the customer center.
		intent.putExtra("nation_cd", nation_cd);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		activity.startActivity(intent);

		return true;
	}

	@Override
	public void checkPublisherPolicy(final Activity activity, PPCallback callback, String nation_cd) {
		if (Utility.isAgreeAllEula()) {
			if (callback != null) {
				callback.onSuccess(JSONManager.composeDelegateMsgWithValue(0, "true"));
			}
		} else {
			if (callback != null) {
				if (CallbackManager.inUse(CallbackManager.CHECK_TERM_AND_POLICY)) {
					// callback 중복호출 방지를 위해 return 한다.
					return;
				}
				CallbackManager.put(CallbackManager.CHECK_TERM_AND_POLICY, callback);

			}
			Intent intent = new Intent(activity, PPPublisherPolicy.class);
			intent.putExtra("nation_cd", nation_cd);
			activity.startActivity(intent);
		}
	}

	@Override
	public void setAdvertisePolicy(boolean push_yn, boolean push_night_yn, final String nation_cd) {

		if (!push_yn) {
			PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_AD");
		} else {
			PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_AD");
		}

		if (!push_night_yn) {
			PPPushRemote.Factory.getInstance().unsubscribeFromTopic("AOS_NG");
		} else {
			PPPushRemote.Factory.getInstance().subscribeToTopic("AOS_NG");
		}

		PPCore.getInstance().setAdvertisePolicy(push_yn, push_night_yn, new ApiCallbackAdapter<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				Utility.setAgreeAdvertise(push_yn, push_night_yn, System.currentTimeMillis() / 1000);
				UIHelper.makeEulaConfirmToast(PPCore.getInstance().getCtx(), push_yn, push_night_yn, nation_cd);

			}

		});

	}

	@Override
	public boolean openCustomerCenter(Activity activity, String type_cd, String force_lang) {
		Intent intent = new Intent(activity, PPCustomerCenter.class);
		// type_cd and force_lang are handed to the customer center as extras.
		intent.putExtra("type_cd", type_cd);
		intent.putExtra("force_lang", force_lang);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		activity.startActivity(intent);

		return true;
	}

	@Override
	public boolean purchase(Activity activity, String productId, boolean FirstStorePayYn) {
		// Like the fcode overload but sets no USER_PAYLOAD extra and lets the caller choose
		// first-store pay.
		if (!PPCore.getInstance().isLoggedIn()) {
			PPLog.e("pplus", "you should log in brareno first, to call PP api");
			return false;
		} else {
			Intent intent = new Intent(activity, PPPurchaseActivity.class);
			intent.putExtra("INAPP_ID", productId);
			intent.putExtra("FIRST_PAY_YN", FirstStorePayYn);
			activity.startActivity(intent);

			return true;
		}
	}

	@Override
	public boolean purchase(Activity activity, String productId, boolean FirstStorePayYn, String fcode, String ci, String ci_date) {
		// Adds ci and ci_issue_date extras to the fcode payload and first-store pay flag.
		if (!PPCore.getInstance().isLoggedIn()) {
			PPLog.e("pplus", "you should log in brareno first, to call PP api");
			return false;
		} else {
			Intent intent = new Intent(activity, PPPurchaseActivity.class);
			intent.putExtra("INAPP_ID", productId);
			intent.putExtra("FIRST_PAY_YN", FirstStorePayYn);
			intent.putExtra("USER_PAYLOAD", fcode);
			intent.putExtra("ci", ci);
			intent.putExtra("ci_issue_date", ci_date);

			activity.startActivity(intent);

			return true;
		}

	}
}
