package com.brareno.core.internal;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.brareno.base.PPBase;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.core.ApiCallback;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.PlatformCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.model.Contacts;
import com.brareno.core.internal.model.ContactsItem;
import com.brareno.core.internal.model.ContactsItemSelf;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.request.BasicJsonUrlRequest;
import com.brareno.core.internal.request.CustomUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.ImageUploadRequest;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.task.ServerRequestThread;
import com.brareno.core.internal.task.SingleRunningAsyncTask;
import com.brareno.core.internal.task.TaskRunner;
import com.brareno.core.internal.task.TimeoutAsyncTask;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.device.PPDevice;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.ui.internal.GoogleAdidTask;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The core every SDK call goes through: it keeps the config, the session (token, member, raw login
 * body) and the request processor, and runs each API call as a task that answers its ApiCallback
 * on the main thread.
 */
public class PPCore {

	/**
	 * Told when an SNS connection changes; the UI's delegate is one.
	 */
	public interface StatusListener {
		void onSnsConnectStatusChanged(SnsService service, boolean connected);
	}

	private static volatile PPCore instance = null;

	private static int requestTimeout = 10000;

	private final Context ctx;
	private final Handler handler;
	private StatusListener statusListener;
	private PPConfig config;
	private RequestProcessor processor;

	private String accessToken;
	private Member loginMember;
	private String jsonLoginResult;
	private boolean intentionalLogout = false;
	private boolean allowAnonymous = false;
	private volatile String adid = "";

	private String externalSessionId;
	private PlatformCode externalPlatformCode;
	private String externalAccessToken;
	private String externalNickName;
	private String externalProfileImgUrl;
	private String sessionExtraString;

	private PPCore(Context ctx, Handler handler, StatusListener listener) {
		Context appCtx = ctx.getApplicationContext();
		this.ctx = appCtx != null ? appCtx : ctx;
		this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
		this.statusListener = listener;
	}

	/**
	 * Builds a new core (a second call replaces the first, session included).
	 */
	public static synchronized void init(Context ctx, PPConfig config, Handler handler, StatusListener listener) {
		PPBase.initialize(ctx);
		PPCore core = new PPCore(ctx, handler, listener);
		core.setConfig(config);
		instance = core;
	}

	/**
	 * Null before init.
	 */
	public static PPCore getInstance() {
		return instance;
	}

	public static boolean isLoggable(LogLevel level) {
		PPCore core = instance;
		return core != null && level.ordinal() >= core.config.optionalConfig.logLevel.ordinal();
	}

	/**
	 * Watchdog time of every following API call, in ms; 0 or less turns it off.
	 */
	public static void setRequestTimeout(int timeout) {
		requestTimeout = timeout;
	}

	public Context getCtx() {
		return ctx;
	}

	public PPConfig getConfig() {
		return config;
	}

	/**
	 * DEV goes to the host, prefix and port the config names; every other server to its own
	 * fixed host.
	 */
	public void setConfig(PPConfig config) {
		this.config = config;
		PPConfig.OptionalConfig oc = config.optionalConfig;
		if (config.targetServer == PPConfig.ApiServer.DEV) {
			processor = new RequestProcessor(oc.developEnvServerHost, oc.developEnvUrlPrefix, oc.developEnvServerPort);
		} else {
			processor = new RequestProcessor(config.targetServer);
		}
		PPDevice.setShareUdid(oc.shareUdid);
		// LogLevel DEBUG..ERROR line up with android.util.Log.DEBUG (3)..ERROR (6).
		PPLoggerManager.setLogLevel(android.util.Log.DEBUG + oc.logLevel.ordinal());
	}

	public Handler getHandler() {
		return handler;
	}

	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public void setStatusListener(StatusListener listener) {
		this.statusListener = listener;
	}

	// ---- session

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isLoggedIn() {
		return accessToken != null && loginMember != null;
	}

	public Member getLoginMember() {
		return loginMember;
	}

	/**
	 * 0 before login.
	 */
	public long getMemerId() {
		Member member = loginMember;
		return member == null ? 0 : member.getMemberId();
	}

	public String getJsonLoginResult() {
		return jsonLoginResult;
	}

	public void setJsonLoginResult(String json) {
		this.jsonLoginResult = json;
	}

	/**
	 * The server no longer knows the token: the session ends.
	 */
	public void notifyTokenExpired() {
		accessToken = null;
		loginMember = null;
	}

	public void setIntentionalLogout(boolean intentionalLogout) {
		this.intentionalLogout = intentionalLogout;
	}

	public boolean isAllowAnonymous() {
		return allowAnonymous;
	}

	public String getUdid() {
		return PPDevice.getUdid();
	}

	/**
	 * GoogleAdidTask.getADIDSync sleeps while it waits for a result, so on the main thread the last
	 * id found is returned ("" at first) and a lookup runs in the background.
	 */
	public String getAdid() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			adid = GoogleAdidTask.getADIDSync(ctx);
			return adid;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				adid = GoogleAdidTask.getADIDSync(ctx);
			}
		}).start();
		return adid;
	}

	/**
	 * No area lookup is made, so the area is unknown (null).
	 */
	public String getAreaName() {
		return null;
	}

	public void setExternalSessionId(String externalSessionId) {
		this.externalSessionId = externalSessionId;
	}

	public void setExternalPlatformCode(PlatformCode externalPlatformCode) {
		this.externalPlatformCode = externalPlatformCode;
	}

	public void setExternalAccessToken(String externalAccessToken) {
		this.externalAccessToken = externalAccessToken;
	}

	public void setExternalNickName(String externalNickName) {
		this.externalNickName = externalNickName;
	}

	public void setExternalProfileImgUrl(String externalProfileImgUrl) {
		this.externalProfileImgUrl = externalProfileImgUrl;
	}

	public void setSessionExtraString(String sessionExtraString) {
		this.sessionExtraString = sessionExtraString;
	}

	// ---- logs

	public void executeElk(String appId, String memberId, String event, String threadName, String market) {
		JSONObject json = new JSONObject();
		try {
			json.put("app_id", appId);
			json.put("member_id", memberId);
			json.put("event", event);
			json.put("thread_name", threadName);
			json.put("market", market);
			json.put("os", "android");
			json.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			PPLog.e("pplus", "executeElk", e);
			return;
		}
		executeElk_CustomSend("sdk_event", json.toString());
	}

	/**
	 * Posts the JSON to the log collector at /elk/{index} of the configured API host.
	 */
	public void executeElk_CustomSend(String index, String jsonData) {
		BasicJsonUrlRequest<String> req = new BasicJsonUrlRequest<String>(RequestScheme.HTTPS, HttpMethod.POST,
				"/elk/{index}", String.class, ApiAuthType.NO_AUTH);
		String url = processor.generateApiUri(RequestProcessor.ApiHost.getHostByApiServer(config.targetServer), req,
				Util.newMap("index", index)).toString();
		new ServerRequestThread(url, jsonData).start();
	}

	// ---- API calls

	public void listCrackApps(ApiCallback<List<String>> callback) {
		execute(RequestFactory.CRACK_TOOLS, Util.<String, Object>newMap(), callback);
	}

	public void checkOldMember(ApiCallback<String> callback, String appId, String snsId) {
		execute(RequestFactory.CHECK_OLD_MEMBERID, Util.newMap("app_id", appId, "sns_id", snsId, "udid", PPDevice.getUdid()), callback);
	}

	public void conflictCheck(ApiCallback<JsonObject> callback, String sdkVer, String appId, String snsId) {
		execute(RequestFactory.CONFLICT_WITH_CHECK, Util.newMap("app_id", appId, "sns_id", snsId, "udid", PPDevice.getUdid(),
				"sdk_version", sdkVer, RequestProcessor.PARAM_USER_AGENT, Util.makeUserAgentInfo(sdkVer)), callback);
	}

	/**
	 * Sends this device's own number and its address book; returns how many contacts went out.
	 */
	public long exportContacts(ApiCallback<Long> callback) {
		Contacts contacts = new Contacts();
		String nickname = loginMember == null ? "" : loginMember.getNickname();
		contacts.my = new ContactsItemSelf(PPDeviceUtil.getCountryISO(ctx), nickname, PPDevice.getPhoneNumber(), PPDevice.getEmail(), nickname);
		contacts.friend = readPhoneContacts();
		execute(RequestFactory.CONTACTS_IMPORT, Util.newMap("contacts", Util.getGson().toJson(contacts)), callback);
		return contacts.friend.size();
	}

	private List<ContactsItem> readPhoneContacts() {
		List<ContactsItem> list = Util.newList();
		Cursor c = null;
		try {
			c = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			while (c != null && c.moveToNext()) {
				list.add(new ContactsItem(c.getString(0), c.getString(1), "", c.getString(0)));
			}
		} catch (SecurityException e) {
			PPLog.w("pplus", "no READ_CONTACTS permission", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public void getBannerRoutine(ApiCallback<JsonObject> callback) {
		execute(RequestFactory.BANNER_ROUTINE, Util.<String, Object>newMap(), callback);
	}

	public void getBannerDetail(ApiCallback<JsonObject> callback) {
		execute(RequestFactory.BANNER_DETAIL, Util.<String, Object>newMap(), callback);
	}

	public void getBannerVoidList(ApiCallback<JsonObject> callback) {
		execute(RequestFactory.BANNER_VOID, Util.newMap("appId", config.appId), callback);
	}

	public void getpushgroup(ApiCallback<JSONObject> callback, String accessToken) {
		execute(RequestFactory.GET_PUSH_GROUP, Util.newMap("member_id", getMemerId(), "access_token", accessToken), callback);
	}

	public void setpushgroup(ApiCallback<String> callback, String accessToken, String appId, String pushOrder) {
		execute(RequestFactory.SET_PUSH_GROUP, Util.newMap("app_id", appId, "member_id", getMemerId(),
				"access_token", accessToken, "push_order", pushOrder), callback);
	}

	public void loginByGuest_share(ApiCallback<Member> callback, String sdkVer, boolean agreeMobileEula, boolean agreePrivacy,
			boolean adTerm, boolean adNight, String threadName) {
		Map<String, Object> params = loginParams(sdkVer, PPDevice.getUdid(), agreeMobileEula, agreePrivacy, adTerm, adNight, threadName);
		login(RequestFactory.LOGIN_BY_GUEST_SHARE, params, callback);
	}

	public void loginByGuest_share_tq(ApiCallback<Member> callback, String sdkVer, boolean agreeMobileEula, boolean agreePrivacy,
			boolean adTerm, boolean adNight, String threadName) {
		Map<String, Object> params = loginParams(sdkVer, PPDevice.getUdid(), agreeMobileEula, agreePrivacy, adTerm, adNight, threadName);
		params.put("old_udid", PPDevice.getUdid_forDmq());
		login(RequestFactory.LOGIN_BY_GUEST_SHARE_TQ, params, callback);
	}

	public void loginByGamePlayId_share(ApiCallback<Member> callback, String sdkVer, String playerId, String nickName,
			boolean agreeMobileEula, boolean agreePrivacy, boolean adTerm, boolean adNight, String threadName) {
		Map<String, Object> params = loginParams(sdkVer, PPDevice.getUdid(), agreeMobileEula, agreePrivacy, adTerm, adNight, threadName);
		params.put("player_id", playerId);
		params.put("nickname", nickName);
		login(RequestFactory.LOGIN_BY_GAME_PLAY_ID, params, callback);
	}

	public void loginByGamePlayId_share_DMQ(ApiCallback<Member> callback, String sdkVer, String playerId, String nickName,
			boolean agreeMobileEula, boolean agreePrivacy, boolean adTerm, boolean adNight, String threadName) {
		Map<String, Object> params = loginParams(sdkVer, PPDevice.getUdid(), agreeMobileEula, agreePrivacy, adTerm, adNight, threadName);
		params.put("old_udid", PPDevice.getUdid_forDmq());
		params.put("player_id", playerId);
		params.put("nickname", nickName);
		login(RequestFactory.LOGIN_BY_GAME_PLAY_ID_TQ, params, callback);
	}

	public void loginByProviderSns(ApiCallback<Member> callback, String sdkVer, String snsAppId, String snsToken, String nickName,
			String snsId, boolean agreeMobileEula, boolean agreePrivacy, boolean adTerm, boolean adNight, String threadName) {
		Map<String, Object> params = loginParams(sdkVer, PPDevice.getUdid_providerSNSlogin(), agreeMobileEula, agreePrivacy, adTerm,
				adNight, threadName);
		params.put("sns_app_id", snsAppId);
		params.put("extern_access_token", snsToken);
		params.put("nickname", nickName);
		params.put("sns_id", snsId);
		login(RequestFactory.LOGIN_BY_PROVIDER_SNS, params, callback);
	}

	private Map<String, Object> loginParams(String sdkVer, String udid, boolean agreeMobileEula, boolean agreePrivacy, boolean adTerm,
			boolean adNight, String threadName) {
		Map<String, Object> params = Util.newMap("udid", udid, "sdk_version", sdkVer,
				"mobile_service_eula_yn", YN.getYN(agreeMobileEula).name(), "privacy_eula_yn", YN.getYN(agreePrivacy).name(),
				"ad_terms_agree_yn", YN.getYN(adTerm).name(), "ad_night_agree_yn", YN.getYN(adNight).name(),
				"thread_name", threadName, RequestProcessor.PARAM_USER_AGENT, Util.makeUserAgentInfo(sdkVer));
		putIfSet(params, "external_session_id", externalSessionId);
		putIfSet(params, "external_platform_code", externalPlatformCode == null ? null : externalPlatformCode.name());
		putIfSet(params, "external_access_token", externalAccessToken);
		putIfSet(params, "external_nickname", externalNickName);
		putIfSet(params, "external_profile_img_url", externalProfileImgUrl);
		putIfSet(params, "extra_session_info", sessionExtraString);
		return params;
	}

	private static void putIfSet(Map<String, Object> params, String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	/**
	 * One login at a time; a successful one keeps the token and the member.
	 */
	private void login(final BasicJsonUrlRequest<LoginResult> req, Map<String, Object> params, ApiCallback<Member> callback) {
		ApiCallback<LoginResult> keeper = new ConvertingApiCallback<LoginResult, Member>(callback) {
			@Override
			protected Member convert(LoginResult result) {
				accessToken = result.getAccessToken();
				loginMember = result.getMember();
				intentionalLogout = false;
				return loginMember;
			}

			@Override
			public void onAlreadyRunning() {
				// a login already under way (e.g. one the watchdog gave up on): this one fails
				onError(new ApiFailException(ErrorCode.API_ERR_DUPLICATED_ASYNCPROCESS));
			}
		};
		TaskRunner.run(new SingleRunningAsyncTask<LoginResult, Map<String, Object>>(keeper, requestTimeout) {
			@Override
			public String getTaskName() {
				return "login";
			}

			@Override
			protected LoginResult doWork(Map<String, Object> p) {
				return call(req, p);
			}
		}, params);
	}

	public void logoutWithGooglePlay(ApiCallback<Boolean> callback) {
		execute(RequestFactory.LOGOUT_WITH_GOOGLEPLAY, Util.<String, Object>newMap(), new ConvertingApiCallback<Boolean, Boolean>(callback) {
			@Override
			protected Boolean convert(Boolean result) {
				notifyTokenExpired();
				jsonLoginResult = null;
				return result;
			}
		});
	}

	/**
	 * previousToken: the token registered before (PPImpl hands in GCMRegistrar's stored one).
	 */
	public void registerGCM(String fcmToken, String previousToken, boolean register, ApiCallback<RegisterTokenResult> callback) {
		execute(RequestFactory.GCM_REGISTER, Util.newMap("app_id", config.appId, "token", fcmToken,
				"previous_token", previousToken, "register", register), callback);
	}

	public void setPushAllow(ApiCallback<String> callback, boolean allow) {
		execute(RequestFactory.PUSH_ALLOW, Util.newMap("app_id", config.appId,
				"c2dm_notification_yn", YN.getYN(allow).name()), callback);
	}

	public void setAdvertisePolicy(boolean pushYn, boolean nightYn, ApiCallback<Boolean> callback) {
		execute(RequestFactory.SET_POLICY_ADVERTISE, Util.newMap("appId", config.appId,
				"ad_terms_agree_yn", YN.getYN(pushYn).name(), "ad_night_agree_yn", YN.getYN(nightYn).name()), callback);
	}

	public void sendReferrer(String adid, String referrer, String clickTime, String installBeginTime, ApiCallback<String> callback) {
		execute(RequestFactory.SAVE_REFERRER, Util.newMap("adid", adid, "referrer", referrer,
				"click_time", clickTime, "install_begin_time", installBeginTime), callback);
	}

	/**
	 * Any API path: with the member's token when logged in, else with the app's credentials. The
	 * whole reply JSON is the result.
	 */
	@SuppressWarnings("unchecked")
	public void request(String path, Map params, String method, boolean loggedIn, String extra, ApiCallback<String> callback) {
		execute(new CustomUrlRequest<String>(RequestScheme.HTTPS, HttpMethod.valueOf(method), path, extra,
				loggedIn ? ApiAuthType.TOKEN_AUTH : ApiAuthType.APP_AUTH), params, callback);
	}

	/**
	 * Uploads the image file; the uploaded file also seeds the image cache under its new URL.
	 */
	public void uploadProfileImage(ApiCallback<HashMap<String, String>> callback, String filePath) {
		final File file = new File(filePath);
		final ImageUploadRequest req = new ImageUploadRequest();
		new TimeoutAsyncTask<HashMap<String, String>, Map<String, Object>>(callback, requestTimeout) {
			@Override
			protected HashMap<String, String> doWork(Map<String, Object> p) {
				HashMap<String, String> result = call(req, p);
				ImageGetter.putProfileImage(file, result.get("profile_img_url"));
				return result;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Util.newMap("profile_img", file));
	}

	public void getGoogleIAPRequestInfoV3(String inAppId, String tid, String userPayload, ApiCallback<GoogleIAPRequest> callback) {
		execute(RequestFactory.GOOG_IAP_GENERATE_PAYLOAD_V3, Util.newMap("storeId", config.appId, "inapp_id", inAppId,
				"tid", tid, "user_payload", userPayload), callback);
	}

	public void registerProductOfGooglePlayMarketV3(String threadName, String googleOrderJson, ApiCallback<List<GoogleIAPResult>> callback) {
		execute(RequestFactory.GOOG_IAP_VERIFY_PURCHASE_V3, Util.newMap("orders", googleOrderJson,
				"thread_name", threadName), callback);
	}

	/**
	 * ONE store purchases finish on the global pay path, Google Play ones on the market path.
	 */
	public void finishPurchase(String payId, ApiCallback<Boolean> callback) {
		BasicJsonUrlRequest<Boolean> req = config.optionalConfig.pg == PPConfig.PG.ONESTORE ? RequestFactory.FINISH_PURCHASE2
				: RequestFactory.FINISH_PURCHASE;
		execute(req, Util.newMap("pay_id", payId), callback);
	}

	public void requestOnestoreIapPayload(String productId, String userPayload, String tid, ApiCallback<IAPRequest> callback) {
		execute(RequestFactory.ONESTORE_PAYLOAD, Util.newMap("product_id", productId, "user_payload", userPayload,
				"tid", tid), callback);
	}

	public void requestOnestoreVerifyAfterPaymentV5(String jsonBody, ApiCallback<List<IAPResult>> callback) {
		execute(RequestFactory.ONESTORE_VERIFY_AFTER_PAYMENT, Util.newMap("receipt", jsonBody), callback);
	}

	// ---- running requests

	private <R> void execute(final UrlRequest<R, ?> req, Map<String, Object> params, ApiCallback<R> callback) {
		new TimeoutAsyncTask<R, Map<String, Object>>(callback, requestTimeout) {
			@Override
			protected R doWork(Map<String, Object> p) {
				return call(req, p);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * A network failure or an HTTP error status becomes a RequestFailException, a read timeout a
	 * TimeoutException; API errors pass as they are.
	 */
	private <R> R call(UrlRequest<R, ?> req, Map<String, Object> params) {
		try {
			return processor.execV2(req, params);
		} catch (Exception e) {
			if (e instanceof SocketTimeoutException) {
				throw new TimeoutException(e);
			}
			if (e instanceof IOException || e instanceof PPException) {
				throw new RequestFailException(e);
			}
			throw e;
		}
	}
}
