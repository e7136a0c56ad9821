/*
 * Static helpers for an Android SDK's UI layer, grouped around a single SharedPreferences file
 * named by KEY_SHARED_PREF. That file stores agreement flags, push settings, SNS tokens, pending
 * purchase transactions and scheduled local alarms, each as strings written through setPref and
 * read through getPref. Most helpers take the Context from PPCore.getInstance(), so PPCore must be
 * set up before they are called. Purchase records are a JSON map of pay id to a field map, and
 * every change reads, modifies and rewrites the whole map. Alarm helpers save each scheduled alarm
 * with its absolute fire time, so reviveAlarm can schedule it again later.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPReceiver;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.AlarmSavedData;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.billing.onestore.OnestoreUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

	/**
	 * Typeface applied by setGlobalFont to every TextView it finds below a root view.
	 */
	public static final Typeface PP_DEFAULT_FONT = Typeface.DEFAULT;
	/**
	 * Cached display density; -1 means it has not been read yet. convertDpToPx fills it on the
	 * first call and reuses it afterwards.
	 */
	private static float dpToPxRatio = -1;

	/**
	 * Formats the TextView's text with formatArgs. On the first call, the original text is stored
	 * in the view's tag and used as the template. Later calls format that saved template, not the
	 * text already shown, so the view can be updated again and again.
	 */
	public static void applyFormatArg(TextView textView, Object... formatArgs) {
		String format = (String) textView.getTag();
		if (format == null) {
			textView.setTag(textView.getText());
			format = textView.getText().toString();
		}
		textView.setText(String.format(format, formatArgs));
	}

	/**
	 * Like applyFormatArg, using the same tag-cached template, but the single argument is
	 * shortened by ellipsizeCustom so the result fits the view's measured width.
	 */
	public static void applyFormatArgWithEllipsize(TextView textView, String formatArg) {
		String format = (String) textView.getTag();
		if (format == null) {
			textView.setTag(textView.getText());
			format = textView.getText().toString();
		}
		String resultString = Utility.ellipsizeCustom(textView, format, formatArg);
		textView.setText(resultString);
	}

	/**
	 * Suffix appended to a shortened argument. Its width is reserved before the argument is cut.
	 */
	private static final String ellipStr = "... ";

	// 말줄임 커스텀
	public static String ellipsizeCustom(TextView lblView, String templet, String argument) {

		// The template with its %s removed gives the fixed text whose width, plus the suffix, must
		// always fit.
		String removeStr = templet.replaceAll("%s", "");
		String result = String.format(templet, argument);
		int originTextLength = result.length();

		int contentWidth = lblView.getMeasuredWidth() - lblView.getPaddingLeft() - lblView.getPaddingRight();
		float availableTextWidth = contentWidth;
		// breakText returns how many characters of the full result fit the width. If that count
		// reaches the full length, the result needs no shortening.
		int remainLenth = lblView.getPaint().breakText(result, true, availableTextWidth, null);

		float orgWidth = lblView.getPaint().measureText(ellipStr + removeStr);

		if (remainLenth >= originTextLength) {
			return result;
		} else {

			// Example: 200px of content, fixed text plus "... " measuring 60px. The argument gets
			// 140px, is cut to the characters that fit there, and "... " is appended before
			// formatting.
			availableTextWidth = availableTextWidth - orgWidth;
			remainLenth = lblView.getPaint().breakText(argument, true, availableTextWidth, null);
			String cutStr = argument.substring(0, remainLenth);
			return String.format(templet, cutStr + ellipStr);
		}

	}

	/**
	 * Turns an integer code read for a configuration key into the matching enum constant. Keys and
	 * codes not listed come back unchanged, so callers get the raw Integer for an unknown code.
	 * For a listed key, the value must be an Integer: any other type throws ClassCastException,
	 * and null throws NullPointerException on unboxing.
	 */
	public static Object checkEnumProperties(String key, Object value) {
		if (key.equals("external_platform_code")) {
			switch ((Integer) value) {
			case 0:
				value = com.brareno.core.PlatformCode.KAKAO;
				break;
			case 1:
				value = com.brareno.core.PlatformCode.T_GAME_CENTER;
				break;
			case 2:
				value = com.brareno.core.PlatformCode.DAUM;
				break;
			case 3:
				value = com.brareno.core.PlatformCode.NAVER;
				break;
			case 4:
				value = com.brareno.core.PlatformCode.BAND;
				break;
			}
		} else if (key.equals("log_level")) {
			switch ((Integer) value) {
			case 0:
				value = com.brareno.core.LogLevel.DEBUG;
				break;
			case 1:
				value = com.brareno.core.LogLevel.ERROR;
				break;
			}
		} else if (key.equals("target_server")) {
			switch ((Integer) value) {
			case 0:
				value = com.brareno.core.PPConfig.ApiServer.DEV;
				break;
			case 1:
				value = com.brareno.core.PPConfig.ApiServer.QA;
				break;
			case 2:
				value = com.brareno.core.PPConfig.ApiServer.REAL;
				break;
			case 3:
				value = com.brareno.core.PPConfig.ApiServer.NEON_QA;
				break;
			case 4:
				value = com.brareno.core.PPConfig.ApiServer.NEON_REAL;
				break;
			case 5:
				value = com.brareno.core.PPConfig.ApiServer.NEON_RDY;
				break;
			}
		} else if (key.equals("android_screen_orientation") || key.equals("android_csboard_orientation")) {
			switch ((Integer) value) {
			case 0:
				value = com.brareno.core.PPConfig.ScreenOrientation.LANDSCAPE;
				break;
			case 1:
				value = com.brareno.core.PPConfig.ScreenOrientation.PORTRAIT;
				break;
			case 2:
				value = com.brareno.core.PPConfig.ScreenOrientation.SENSOR_LANDSCAPE;
				break;
			}
		} else if (key.equals("android_target_market")) {
			switch ((Integer) value) {
			case 0:
				value = com.brareno.core.PPConfig.PG.GOOGLEPLAY;
				break;
			// The market codes are not contiguous: 0, 4 and 5 are mapped, and 1 to 3 fall through
			// unchanged.
			case 4:
				value = com.brareno.core.PPConfig.PG.NSTORE;
				break;
			case 5:
				value = com.brareno.core.PPConfig.PG.ONESTORE;
				break;
			}
		}
		return value;
	}

	/**
	 * Returns false if fetching either singleton throws. With afterLogin it also requires a
	 * non-null PPImpl that reports isLogin().
	 */
	public static boolean checkValidInstance(boolean afterLogin) {
		try {
			PPImpl.getInstanceIfValid();
			PPCore.getInstance();
		} catch (Exception e) {
			return false;
		}

		if (!afterLogin) {
			return true;
		}
		PPImpl pp = (PPImpl) PPImpl.getInstanceIfValid();
		return pp != null && pp.isLogin();
	}

	/**
	 * Checks both singletons and records which one is missing through saveErrorInfo before
	 * returning false. The error code tells the null cases apart: both null, only PPImpl null, or
	 * only PPCore null. An exception is recorded with its message and a separate code.
	 */
	public static boolean checkValidInstance_activity(Activity activity) {

		try {
			PP pp = PPImpl.getInstanceIfValid();
			PPCore ppCore = PPCore.getInstance();

			if (pp == null && ppCore == null) {
				saveErrorInfo(activity.getApplicationContext(), String.valueOf(System.currentTimeMillis()), ErrorCode.API_ERR_PPCORE_PPIMPL_EMPTY.name(), ErrorCode.API_ERR_PPCORE_PPIMPL_EMPTY.code);
				return false;
			} else if (pp == null) {
				saveErrorInfo(activity.getApplicationContext(), String.valueOf(System.currentTimeMillis()), ErrorCode.API_ERR_PPIMPL_EMPTY.name(), ErrorCode.API_ERR_PPIMPL_EMPTY.code);
				return false;
			} else if (ppCore == null) {
				saveErrorInfo(activity.getApplicationContext(), String.valueOf(System.currentTimeMillis()), ErrorCode.API_ERR_PPCORE_EMPTY.name(), ErrorCode.API_ERR_PPCORE_EMPTY.code);
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			saveErrorInfo(activity.getApplicationContext(), String.valueOf(System.currentTimeMillis()), e.getMessage(), ErrorCode.API_ERR_VALIDINSTANCE_EXCEPTION.code);
			return false;
		}
	}

	/**
	 * Writes the error into its own "instance_anr" preferences file, separate from
	 * KEY_SHARED_PREF. commit() writes synchronously, so the record is on disk before the
	 * force-close callback runs.
	 */
	public static void saveErrorInfo(Context ctx, String time, String errorMessage, String code) {
		SharedPreferences sharedPreference = ctx.getSharedPreferences("instance_anr", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString("error_time", time);
		editor.putString("error_message", errorMessage);
		editor.putString("error_code", code);
		editor.commit();
		JSONManager.invokeOnForceClose(ErrorCode.ANR_INSTANCE_ERR.name(), ErrorCode.ANR_INSTANCE_ERR.code);
	}

	/**
	 * Returns true when PPCore has no instance, and in that case also fires the force-close
	 * callback. Callers such as setSnsOAuthProvider return early on true.
	 */
	public static boolean isNullInstance() {
		boolean b = false;
		PPCore ppCore = PPCore.getInstance();
		if (ppCore == null) {
			JSONManager.invokeOnForceClose(ErrorCode.ANR_INSTANCE_ERR.name(), ErrorCode.ANR_INSTANCE_ERR.code);
			b = true;
		}
		return b;
	}

	/**
	 * Copies only the top-level keys of a JSON object into a map; nested objects and arrays stay
	 * as JSONObject or JSONArray values. Empty or null input, or input that fails to parse, gives
	 * an empty map, and a parse failure is only logged.
	 */
	public static Map<String, Object> convertJSONString(String jsonString) {

		Map<String, Object> map = new HashMap<String, Object>();

		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json;
			try {
				json = new JSONObject(jsonString);
				for (Iterator<?> iter = json.keys(); iter.hasNext(); ) {
					String key = (String) iter.next();
					Object value = json.get(key);
					map.put(key, value);
				}

			} catch (JSONException e) {
				PPLog.e("[request]", e);
			}
		}

		return map;

	}

	/**
	 * Clears cache, history, SSL choices, form data and find-in-page matches, and drops focus from
	 * the given WebView.
	 */
	public static void clearWebView(WebView webView) {
		webView.clearCache(true);
		webView.clearHistory();

		webView.clearView();
		webView.clearSslPreferences();
		webView.clearDisappearingChildren();
		webView.clearFocus();
		webView.clearFormData();
		webView.clearMatches();
	}

	/**
	 * Builds {"orders":[{"signedData":…,"signature":…}]} as a string. If building the JSON fails,
	 * it returns the empty initial value instead.
	 */
	public static String convertToGoogleOrder(String signedData, String signature) {

		JSONObject orderItem = new JSONObject();
		JSONArray orderArray = new JSONArray();
		JSONObject orderObject = new JSONObject();
		String orders = "";

		try {
			orderItem.put(API_CALL_PARAM_SIGNED_DATA, signedData);
			orderItem.put(API_CALL_PARAM_SIGNATURE, signature);

			orderArray.put(orderItem);

			orderObject.put("orders", orderArray);
		} catch (JSONException e) {
			return orders;
		}
		orders = orderObject.toString();
		return orders;
	}

	/**
	 * Appends one signedData/signature object to orderArray and returns it. The caller's array is
	 * changed in place, and a null array is replaced by a new one. Returns null if putting a value
	 * fails.
	 */
	public static JSONArray getAccArrayParamsOne(JSONArray orderArray, String signedData, String signature) {
		try {
			if (orderArray == null) {
				orderArray = new JSONArray();
			}
			JSONObject orderItem = new JSONObject();
			orderItem.put(API_CALL_PARAM_SIGNED_DATA, signedData);
			orderItem.put(API_CALL_PARAM_SIGNATURE, signature);
			orderArray.put(orderItem);
			return orderArray;
		} catch (JSONException e) {
			PPLog.e("[makeWrapGoogPayParamsObject]", e);
			return null;
		}
	}

	/**
	 * boolean checkHash 입력된 데이터에 대해서 Hash 값을 생성하여 서비스단에서 들어온 Data가 유효한 지
	 * 아닌지 Hash 값으로 생성하여 판단.
	 *
	 * @param tokenData 입력받은 데이터
	 * @return boolean 유효한지 아닌지 여부 return
	 */
	public static boolean checkHash(TreeMap<String, String> tokenData) {
		// The map is changed during the check and put back at the end. The private entry is added
		// and the hash entry taken out, so the digest covers the same fields generateTransaction
		// hashed. TreeMap keeps keys sorted, which makes the Gson JSON, and so the SHA-1,
		// repeatable. The map must contain TOKENKEY_HASH, or the equals call throws
		// NullPointerException.
		boolean checkResult = true;
		tokenData.put(TOKENKEY_PRIVATE_KEY, TOKENKEY_PRIVATE_VALUE);
		String tokenKeyHash = tokenData.get(TOKENKEY_HASH);
		tokenData.remove(TOKENKEY_HASH);

		if (tokenKeyHash.equals(Util.getSHA1(Util.getGson().toJson(tokenData)))) {
			// 데이터가 변경되지 않음.
			checkResult = true;
		} else {
			// 데이터가 변경됨.
			checkResult = false;
			PPLog.d("[check] data is not consistent");
		}
		// Afterwards the private key is always absent, even if the caller's map had one, and the
		// stored hash is back in place.
		tokenData.remove((TOKENKEY_PRIVATE_KEY));
		tokenData.put(TOKENKEY_HASH, tokenKeyHash);
		return checkResult;
	}

	/**
	 * Returns a sorted copy of requiredparams with app id, member id and current time added, plus
	 * a hash field. Needs PPCore and a logged-in member, since both are read without null checks.
	 */
	public static TreeMap<String, String> generateTransaction(Map<String, String> requiredparams) {
		TreeMap<String, String> transaction = new TreeMap<String, String>(requiredparams);

		String app_id = "" + PPCore.getInstance().getConfig().appId;
		String member_id = "" + PPCore.getInstance().getLoginMember().getMemberId();
		String time_stamp = "" + System.currentTimeMillis();

		transaction.put(TOKENKEY_APP_ID, app_id);
		transaction.put(TOKENKEY_MEMBER_ID, member_id);
		transaction.put(TOKENKEY_TIME_STAMP, time_stamp);

		transaction.put(TOKENKEY_PRIVATE_KEY, TOKENKEY_PRIVATE_VALUE);
		// The SHA-1 is taken over JSON that holds the private entry but not the hash itself. The
		// private entry is then removed, so the returned map never carries it. checkHash repeats
		// these steps to verify.
		transaction.put(TOKENKEY_HASH, Util.getSHA1(Util.getGson().toJson(transaction)));
		transaction.remove(TOKENKEY_PRIVATE_KEY);

		return transaction;
	}

	public static BitmapDrawable getBitmapDrawable(int resId, Resources resources) {
		Bitmap bmp = BitmapFactory.decodeResource(resources, resId);
		return new BitmapDrawable(bmp);
	}

	public static String getMemberApproveCertInfo() {
		// Reads the stored certification string, or null if none was saved.
		String cert = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_CERTIFICATION_INFO);
		if (cert == null) {
			return null;
		}
		return cert;
	}

	/**
	 * Deletes the certification entry with a synchronous commit.
	 */
	public static void removeMemberApproveCertInfo() {
		final SharedPreferences sharedPreference = getSharedPref(PPCore.getInstance().getCtx());
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.remove(KEY_SHARED_CERTIFICATION_INFO);
		editor.commit();
	}

	public static String getPref(Context ctx, String key) {
		final SharedPreferences sharedPreference = getSharedPref(ctx);
		return sharedPreference.getString(key, null);
	}

	public static void setMemberApproveCertInfo(String cert) {
		setPref(PPCore.getInstance().getCtx(), KEY_SHARED_CERTIFICATION_INFO, cert);
	}

	/**
	 * apply() updates the in-memory value at once and writes to disk in the background, so an
	 * immediate getPref in the same process already sees the new value.
	 */
	public static void setPref(Context ctx, String key, String value) {
		final SharedPreferences sharedPreference = getSharedPref(ctx);
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static SharedPreferences getSharedPref(Context ctx) {
		return ctx.getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
	}

	/**
	 * Flags are stored as "true"/"false" strings. Only the exact string "true" counts as agreed; a
	 * missing or other value gives false.
	 */
	public static boolean isAgreePublisherEula() {
		boolean isAgree = false;
		String isAgreePublisher = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_PUBLISHER_POLICY);
		if (isAgreePublisher != null && isAgreePublisher.equals("true")) {
			isAgree = true;
		}
		return isAgree;
	}

	public static void setAgreePublisherPolicy(boolean b) {
		Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, KEY_SHARED_IS_AGREE_PUBLISHER_POLICY, b + "");
	}

	public static boolean isAgreePrivacyEula() {

		boolean isAgree = false;

		String isAgreePrivacy = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_PRIVACY_POLICY);

		if (isAgreePrivacy != null && isAgreePrivacy.equals("true")) {
			isAgree = true;
		}
		return isAgree;
	}

	public static void setAgreePrivacyPolicy(boolean b) {
		setPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_PRIVACY_POLICY, b + "");
	}

	/**
	 * Stores the token under the SNS name itself as the key. Does nothing if either argument is
	 * null or PPCore is missing.
	 */
	public static void setSnsOAuthProvider(String sns, String snsAccessToken) {

		if (sns == null || snsAccessToken == null) {
			return;
		}

		if (Utility.isNullInstance()) {
			return;
		}

		setPref(PPCore.getInstance().getCtx(), sns, snsAccessToken);
	}

	/**
	 * Unlike setSnsOAuthProvider, there is no PPCore null check here.
	 */
	public static void removeSnsOAuthProvider(String sns) {
		final SharedPreferences sharedPreference = getSharedPref(PPCore.getInstance().getCtx());
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.remove(sns);
		editor.commit();
	}

	public static String getSnsOAuthProvider(String sns) {
		if (Utility.isNullInstance()) {
			return null;
		}

		return getPref(PPCore.getInstance().getCtx(), sns);
	}

	public static boolean isAgreeMobileServiceEula() {
		boolean isAgree = false;
		String isAgreeMobileService = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY);
		if (isAgreeMobileService != null && isAgreeMobileService.equals("true")) {
			isAgree = true;
		}
		return isAgree;
	}

	public static void setAgreeMobileServicePolicy(boolean b) {
		setPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY, b + "");
	}

	/**
	 * Sets all three policy flags together; setAgreePolicyMobilePrivacy leaves the publisher flag
	 * alone.
	 */
	public static void setAgreeAllPolicy(boolean b) {
		Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY, b + "");
		setPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY, b + "");
		setPref(ctx, KEY_SHARED_IS_AGREE_PUBLISHER_POLICY, b + "");
	}

	public static void setAgreePolicyMobilePrivacy(boolean b) {

		Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY, b + "");
		setPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY, b + "");

		PPLog.d("pplus", "setAgreePolicyMobilePrivacy, isMobileSvc:" + Utility.getPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY) + ", isPrivacy:" + Utility.getPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY));
	}

	/**
	 * Marks the mobile-service and privacy policies as agreed and stores the advertising flags and
	 * agreement time. setAgreeAdvertise stores the last three without touching the policy flags.
	 */
	public static void setAgreeAdvertiseLocal(boolean pushAllowed, boolean pushNightAllowed, long agreeSeconds) {

		Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY, "true");
		setPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY, "true");
		setPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE, pushAllowed + "");
		setPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT, pushNightAllowed + "");
		setPref(ctx, KEY_SHARED_AGREE_ADVERTISE_DATE, agreeSeconds + "");

		String isAgreeMobileService = getPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY);
		String isAgreePrivacy = getPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY);
		PPLog.d("pplus", "setAgreeAdvertise, isAdvertise:" + Utility.getPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE) + ", isAdvertiseNight:" + Utility.getPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT)
				+ ", setAgreePolicyMobilePrivacy, isMobileSvc:" + isAgreeMobileService + ", isPrivacy:" + isAgreePrivacy + ", advertiseDate:" + Utility.getPref(ctx, KEY_SHARED_AGREE_ADVERTISE_DATE));
	}

	public static void setAgreeAdvertise(boolean pushAllowed, boolean pushNightAllowed, long agreeSeconds) {

		Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE, pushAllowed + "");
		setPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT, pushNightAllowed + "");
		setPref(ctx, KEY_SHARED_AGREE_ADVERTISE_DATE, agreeSeconds + "");

		PPLog.d("pplus", "setAgreeAdvertise, isAdvertise:" + Utility.getPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE) + ", isAdvertiseNight:" + Utility.getPref(ctx, KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT) + ", advertiseDate:" + Utility.getPref(ctx, KEY_SHARED_AGREE_ADVERTISE_DATE));

	}

	/**
	 * Only the mobile-service and privacy flags are checked; the publisher flag has no effect on
	 * the result.
	 */
	public static boolean isAgreeAllEula() {

		Context ctx = PPCore.getInstance().getCtx();
		String isAgreeMobileService = getPref(ctx, KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY);
		String isAgreePrivacy = getPref(ctx, KEY_SHARED_IS_AGREE_PRIVACY_POLICY);

		if (isAgreeMobileService == null || isAgreePrivacy == null
				|| !isAgreeMobileService.equals("true") || !isAgreePrivacy.equals("true")) {
			PPLog.d("pplus", "not exist agree eula ..., isMobileSvc:" + isAgreeMobileService + ", isPrivacy:" + isAgreePrivacy);
			return false;
		}

		return true;
	}

	public static void setDeviceUsed(boolean b) {
		setPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_DEVICE_USED, b + "");
	}

	/**
	 * Stores an empty string rather than removing the key, which isDeviceUsed still reads as not
	 * used.
	 */
	public static void unsetDeviceUsed() {
		setPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_DEVICE_USED, "");
	}

	public static boolean isAdvertiseTerm() {
		String advertiseAgree = Utility.getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_ADVERTISE);
		return advertiseAgree != null && advertiseAgree.equals("true");
	}

	public static boolean isAdvertiseNightTerm() {
		String advertiseNightAgree = Utility.getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT);
		return advertiseNightAgree != null && advertiseNightAgree.equals("true");
	}

	public static boolean isDeviceUsed() {
		String deviceUsed = Utility.getPref(PPCore.getInstance().getCtx(), KEY_SHARED_IS_DEVICE_USED);
		if (deviceUsed == null || !deviceUsed.equals("true")) {
			PPLog.d("pplus", "not exist used flag...");
			return false;
		}
		return true;
	}

	/**
	 * Defaults to domestic. Any failure, such as a null token or fewer than four '|' fields, keeps
	 * true.
	 */
	public static boolean isDomesticIP() {
		boolean isDomestic = true;
		try {
			// 액세스 토큰의 네 번째 필드가 국가 코드
			String country = PPCore.getInstance().getAccessToken().split("\\|")[3];
			// Only a 2- or 3-character field can mark the user as foreign. "US" gives false and
			// "KR" stays true, while a longer or shorter field is ignored.
			if (country.length() >= 2 && country.length() <= 3 && !country.endsWith("KR")) {
				isDomestic = false;
			}
		} catch (Throwable ignore) {
		}
		return isDomestic;
	}

	/**
	 * Walks the view tree recursively and sets PP_DEFAULT_FONT on each TextView child of a
	 * ViewGroup. The root view itself is never changed, even when it is a TextView.
	 */
	public static void setGlobalFont(View view) {
		if (view == null) {
			PPLog.e("pplus", "setGlobalFont - This is null  ");
			return;
		}
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int vgCnt = vg.getChildCount();
			for (int i = 0; i < vgCnt; i++) {
				View v = vg.getChildAt(i);
				if (v instanceof TextView) {
					((TextView) v).setTypeface(PP_DEFAULT_FONT);
				}
				setGlobalFont(v);
			}
		}
	}

	/**
	 * Density is cached on the first call, so later calls ignore the resources argument. Example:
	 * density 2.0 and 10.5dp gives Math.round(21.0) = 21px.
	 */
	public static int convertDpToPx(float dp, Resources resources) {
		if (dpToPxRatio < 0) {
			DisplayMetrics m = resources.getDisplayMetrics();
			dpToPxRatio = m.density;
		}
		int intPx = Math.round(dpToPxRatio * dp);
		PPLog.d("pplus", "dp" + dp + "-> px" + intPx);
		return intPx;
	}

	/**
	 * Falls back to the localized "unknown district" string when PPCore has no area name.
	 */
	public static String getAreaNameTxt(Resources res) {
		String district = PPCore.getInstance().getAreaName();
		if (district == null) {
			district = res.getString(R.string.pp_district_unknown);
		}
		return district;
	}

	/**
	 * Builds a "last played" label. Null means today, a gap over eleven days gives a formatted
	 * date, and otherwise the label counts calendar days from today's midnight.
	 */
	public static String getLastPlayedTxt(Date dt) {

		Resources res = PPCore.getInstance().getCtx().getResources();
		if (dt == null) {
			return res.getString(R.string.pp_lastplay_today);
		}

		Calendar calCurrent = Calendar.getInstance();
		long dtTime = dt.getTime();
		long currentTime = calCurrent.getTimeInMillis();

		long diffTime = currentTime - dtTime;
		if (diffTime > elevenDayInMilliSeconds) { // 11일전 까지만 계산...
			return android.text.format.DateFormat.format(res.getString(R.string.pp_message_format_date), dt).toString();
		}

		// currentTime now holds the start of today, which the remaining branches measure from.
		calCurrent.set(Calendar.HOUR_OF_DAY, 0);
		calCurrent.set(Calendar.MINUTE, 0);
		calCurrent.set(Calendar.SECOND, 0);
		currentTime = calCurrent.getTimeInMillis();
		if (dtTime >= currentTime) {
			return res.getString(R.string.pp_lastplay_today);
		} else if (dtTime >= currentTime - oneDayInMilliSeconds) {
			return res.getString(R.string.pp_lastplay_yesterday);
		} else {
			// Example: a time 30 hours before midnight fails the yesterday check. 30h / 24h = 1,
			// and adding 1 gives "2 days ago". A result of 11 or more falls back to the date
			// format.
			int daysAgo = (int) ((currentTime - dtTime) / oneDayInMilliSeconds);
			daysAgo += 1; // 어제가 아니라면 최소 2일 전.
			if (daysAgo >= 11) {
				return android.text.format.DateFormat.format(res.getString(R.string.pp_message_format_date), dt).toString();
			}
			return res.getString(R.string.pp_lastplay_ndaysago, daysAgo);
		}
	}

	/**
	 * Compares only the language part of the default locale, so any Korean region counts.
	 */
	public static boolean isKoreanLocale() {
		boolean isKorean = false;

		Locale current = Locale.getDefault();
		String currentLang = current.getLanguage();

		if (currentLang.equals(Locale.KOREAN.getLanguage())) {
			isKorean = true;
		}
		return isKorean;
	}

	/**
	 * The Korean language gets a year-month-day pattern with Korean unit suffixes; every other
	 * language gets month-day-year.
	 */
	public static String getTodayStr() {
		Locale current = Locale.getDefault();
		String currentLang = current.getLanguage();

		SimpleDateFormat sdf;
		if (currentLang.equals("ko")) {
			sdf = new SimpleDateFormat("yyyy년 MM월 dd일");
		} else {
			sdf = new SimpleDateFormat("MM-dd-yyyy");
		}

		Date dt = new Date();
		String todayStr = sdf.format(dt);

		return todayStr;
	}

	/**
	 * Name of the single preferences file behind getSharedPref, setPref and getPref.
	 */
	private static final String KEY_SHARED_PREF = "pp_shared";
	/**
	 * Preference key holding the JSON map of scheduled alarms.
	 */
	public static final String KEY_SHARED_ALARM = "KEY_SHARED_ALARM";

	public static final String KEY_SHARED_IS_AGREE_PUBLISHER_POLICY = "isAgreePublisherPolicy";
	public static final String KEY_SHARED_IS_AGREE_PRIVACY_POLICY = "isAgreePrivacyPolicy";
	public static final String KEY_SHARED_IS_AGREE_MOBILE_SERVICE_POLICY = "isAgreeMobileServicePolicy";
	public static final String KEY_SHARED_IS_AGREE_ADVERTISE = "isAgreeAdvertisePolicy";
	public static final String KEY_SHARED_IS_AGREE_ADVERTISE_NIGHT = "isAgreeAdvertiseNightPolicy";
	public static final String KEY_SHARED_AGREE_ADVERTISE_DATE = "agreeAdvertisePolicyDate";

	public static final String KEY_SHARED_IS_DEVICE_USED = "isDeviceUsed";
	public static final String KEY_SHARED_CERTIFICATION_INFO = "KEY_SHARED_CERT_INFO";
	public static final String KEY_SHARED_LOGIN_INFO = "KEY_SHARED_LOGIN_INFO";
	public static final String KEY_SHARED_BANNER_PAYLOAD = "KEY_SHARED_BANNER_PAYLOAD";
	public static final String KEY_SHARED_SNS_OAUTH_PROVIDER = "snsOAuthProvider";
	public static final String KEY_SHARED_SNS_OAUTH_PROVIDER_ACCESS_TOKEN = "snsOAuthProviderAccessToken";
	public static final String KEY_SHARED_BANNER_TODAY_HIDE = "KEY_SHARED_BANNER_TODAY_HIDE";

	/**
	 * Namespace used by getString to read standard android: attributes from an AttributeSet.
	 */
	private static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

	/**
	 * Field names used inside purchase transaction maps and in hashing by generateTransaction and
	 * checkHash.
	 */
	public static final String TOKENKEY_TXID = "txid";
	public static final String TOKENKEY_APPLICATION_ID = "application_id";
	public static final String TOKENKEY_RECEIPT = "receipt";
	public static final String TOKENKEY_USER_PAYLOAD = "user_payload";
	public static final String TOKENKEY_PURCHASE_TOKEN = "purchase_token";
	public static final String TOKENKEY_PRODUCT_TYPE = "product_type";
	/**
	 * These two names double as preference keys for the stored transaction lists;
	 * sharedPreferenceName chooses between them.
	 */
	public static final String TOKENKEY_SHARED_ONESTORE_TRANSACTION = "onestore_transaction";
	public static final String TOKENKEY_SHARED_TSTORE_TRANSACTION = "tstore_transaction";
	public static final String TOKENKEY_PAY_ID = "pay_id";
	public static final String TOKENKEY_MEMBER_ID = "member_id";
	public static final String TOKENKEY_INAPP_ID = "inapp_id";
	public static final String TOKENKEY_TID = "tid";
	public static final String TOKENKEY_TIME_STAMP = "time_stamp";
	public static final String TOKENKEY_APP_ID = "app_id";
	public static final String TOKENKEY_HASH = "hash";
	public static final String TOKENKEY_CURRENT_TIME = "current_time";
	/**
	 * Entry added only while a hash is computed and removed before any map is returned.
	 */
	public static final String TOKENKEY_PRIVATE_KEY = "private";
	public static final String TOKENKEY_PRIVATE_VALUE = "YOUR_PRIVATE_HASH_KEY";
	public static final String TOKENKEY_PAY_DT = "pay_dt";
	public static final String TOKENKEY_DEVELOPER_PAYLOAD = "developer_payload";

	/**
	 * JSON field names for each order entry built by convertToGoogleOrder and
	 * getAccArrayParamsOne.
	 */
	public static final String API_CALL_PARAM_SIGNED_DATA = "signedData";
	public static final String API_CALL_PARAM_SIGNATURE = "signature";

	/**
	 * Falls back to the resource's entry name when no string can be loaded for the id.
	 */
	public static String getResourceSafely(Resources res, int resId) {
		try {
			return res.getString(resId);
		} catch (Resources.NotFoundException e) {
			return res.getResourceEntryName(resId);
		}
	}

	/**
	 * Returns a square size, the same pixel value for width and height, from the big profile image
	 * dimension.
	 */
	public static int[] getBigProfileImageCoord(Resources res) {
		int targetCoord = res.getDimensionPixelSize(R.dimen.pp_img_profile_big);
		return new int[] { targetCoord, targetCoord };
	}

	/**
	 * Uses the localized not-found string for null; otherwise the date's toLocaleString form.
	 */
	public static String getDateStr(Date raw) {
		if (raw == null) {
			return PPCore.getInstance().getCtx().getResources().getString(R.string.pp_not_found);
		} else {
			return raw.toLocaleString();
		}
	}

	public static BitmapDrawable loadImgToAsset(Context ctx, String imgFilePath) {
		AssetManager am = ctx.getAssets();
		InputStream is = null;
		// Returns null when the asset cannot be opened. The stream is closed after the bitmap is
		// decoded.
		try {
			is = am.open(imgFilePath);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}

		Bitmap bm = BitmapFactory.decodeStream(is);
		BitmapDrawable bd = new BitmapDrawable(bm);

		Util.closeQuietly(is);
		return bd;
	}

	/**
	 * Gives the row layout params first if it has none, keeping any non-negative current height.
	 * measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height.
	 */
	private static int getListViewRowHeight(View row) {

		if (row.getLayoutParams() == null) {
			int height = row.getHeight();
			row.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					(height < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height)));
		}
		row.measure(0, 0);
		return row.getMeasuredHeight();
	}

	/**
	 * Sets the ListView height to the sum of its rows plus dividers, so it can sit inside a
	 * scrolling parent at full length. Does nothing if no adapter is set.
	 */
	public static void setListViewHeightBasedOnChildren(ListView lv, boolean hasFooterAdvise) {

		ListAdapter adpt = lv.getAdapter();
		if (adpt == null) {
			return;
		}

		int totalHeight = 0;

		// Fast path: every header row is assumed as tall as row 0 and every data row as tall as
		// the first data row. Example: 2 headers of 40px, count 7, data rows of 60px and a 1px
		// divider give 80 + 300 + 6 = 386px.
		if (hasFooterAdvise) {
			final int headerCnt = lv.getHeaderViewsCount();
			final int dataCnt = adpt.getCount() - headerCnt;
			if (lv.getHeaderViewsCount() > 0) {
				View headerItem = adpt.getView(0, null, lv);
				totalHeight += getListViewRowHeight(headerItem) * lv.getHeaderViewsCount();
			}

			View footerAdvise = adpt.getView(headerCnt, null, lv);
			final int footerAdviseHeight = getListViewRowHeight(footerAdvise);

			totalHeight += footerAdviseHeight * dataCnt;
			totalHeight += lv.getDividerHeight() * (adpt.getCount() - 1);
		} else {

			// Otherwise each row is inflated and measured one by one, which is exact but costs a
			// getView per item.
			for (int i = 0; i < adpt.getCount(); ++i) {
				View listItem = adpt.getView(i, null, lv);
				totalHeight += getListViewRowHeight(listItem);
			}

			final int divHeight = lv.getDividerHeight();
			totalHeight += divHeight * (adpt.getCount() - 1);
		}

		ViewGroup.LayoutParams mLayParams = lv.getLayoutParams();
		mLayParams.height = totalHeight;
		lv.setLayoutParams(mLayParams);
		lv.requestLayout();
	}

	/**
	 * Counts days from a fixed start using the proleptic Gregorian leap rules. The current year
	 * and day-of-year are read through SimpleDateFormat in the default time zone.
	 */
	public static long getTotalDays() {

		long daysTotal = 0;
		long timeMillis = System.currentTimeMillis();

		String strDayOfTheYear = new SimpleDateFormat("D").format(new Date(timeMillis));
		String strYear = new SimpleDateFormat("yyyy").format(new Date(timeMillis));

		// Example: year 5, day 10 gives 365*5 + (1 - 0 + 0) + 10 = 1836.
		long dayOfTheYear = Long.parseLong(strDayOfTheYear);
		long year = Long.parseLong(strYear);

		// the leap days of the years before this one are counted too
		daysTotal = (365 * year) + ((year - 1) / 4 - (year - 1) / 100 + (year - 1) / 400) + dayOfTheYear;
		return daysTotal;
	}

	/**
	 * Reads the stored transaction list. An empty list ends the retry at once, through the
	 * delegate when no callback was given or through invokeOnRetryPurchase with null otherwise.
	 * Any other list goes to onestoreRequestVerify.
	 */
	public static final void onestoreRetryUnfinishedTransaction(final PPCallback ppCallback) {
		queryInventory(new PPCallbackAdapter<List<TreeMap<String, String>>>() {
			@Override
			public void onSuccess(List<TreeMap<String, String>> inventory) {
				if (inventory.isEmpty()) {
					// 미지급 기록이 없을 경우
					if (ppCallback == null) {
						callDelegateOnRetryUnfinishedPurchaseEnd();
					} else {
						JSONManager.invokeOnRetryPurchase(null, ppCallback);
					}
					return;
				}

				List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
				onestoreRequestVerify(inventory, resultList, ppCallback);
			}
		});
	}

	/**
	 * Logs and returns without notifying when there is no valid PPImpl or no delegate.
	 */
	public static void callDelegateOnRetryUnfinishedPurchaseEnd() {
		PPImpl pp = (PPImpl) PPImpl.getInstanceIfValid();
		if (pp == null) {
			PPLog.e("PPImpl is null in onRetryUnfinishedPurchaseEnd");
			return;
		}
		PPDelegate delegate = pp.getDelegate();
		if (delegate == null) {
			PPLog.e("PPDelegate is null in onRetryUnfinishedPurchaseEnd");
			return;
		}
		delegate.onRetryUnfinishedPurchaseEnd();
	}

	private static void onestoreRequestVerify(final List<TreeMap<String, String>> dataSet, final List<Map<String, Object>> resultList, final PPCallback ppCallback) {
	}

	/**
	 * Counterpart of callDelegateOnRetryUnfinishedPurchaseEnd, with the same null handling.
	 */
	public static void callDelegateOnRetryUnfinishedPurchaseStart() {
		PPImpl pp = (PPImpl) PPImpl.getInstanceIfValid();
		if (pp == null) {
			PPLog.e("PPImpl is null in RetryUnfinishedPurchaseStart");
			return;
		}
		PPDelegate delegate = pp.getDelegate();
		if (delegate == null) {
			PPLog.e("PPDelegate is null in RetryUnfinishedPurchaseStart");
			return;
		}
		delegate.onRetryUnfinishedPurchaseStart();
	}

	/**
	 * Runs 50ms later on PPCore's handler. The start notification is sent first. For a gateway
	 * other than the two handled here, the end notification follows at once, so listeners always
	 * see start paired with end.
	 */
	public static void checkUnfinishedTransaction() {
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				callDelegateOnRetryUnfinishedPurchaseStart();
				PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
				if (pg == PPConfig.PG.GOOGLEPLAY || pg == PPConfig.PG.ONESTORE) {
					if (pg == PPConfig.PG.GOOGLEPLAY) {
						GoogleplayUtil.retryUnfinishedTransaction();
					} else if (pg == PPConfig.PG.ONESTORE) {
						OnestoreUtil.retryUnfinishedTransaction();
					}
				} else {
					callDelegateOnRetryUnfinishedPurchaseEnd();
				}
			}
		}, 50);
	}

	/**
	 * Callback variant: it sends no start notification. Unhandled gateways answer the callback
	 * with a null result.
	 */
	public static void checkUnfinishedTransaction(final PPCallback ppCallback) {
		PPCore.getInstance().getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
				if (pg == PPConfig.PG.GOOGLEPLAY || pg == PPConfig.PG.ONESTORE) {
					if (pg == PPConfig.PG.GOOGLEPLAY) {
						GoogleplayUtil.retryUnfinishedTransaction(ppCallback);
					} else if (pg == PPConfig.PG.ONESTORE) {
						OnestoreUtil.retryUnfinishedTransaction(ppCallback);
					}
				} else {
					JSONManager.invokeOnRetryPurchase(null, ppCallback);
				}
			}
		}, 50);
	}

	/**
	 * Not asynchronous: onSuccess runs immediately on the caller's thread. The list is ordered by
	 * pay id, because it comes from a TreeMap's values.
	 */
	public static void queryInventory(final PPCallbackAdapter<List<TreeMap<String, String>>> inventoryListener) {
		PPLog.d("Query Inventory");
		inventoryListener.onSuccess(new ArrayList<TreeMap<String, String>>(getTransactionListMap().values()));
	}

	/**
	 * Loads the pay-id-to-fields map from the preference named by sharedPreferenceName. Stored
	 * strings shorter than 10 characters, including "{}", count as empty. If parsing yields null
	 * or an empty map, the stored value is reset to "{}" and an empty map returned.
	 */
	public static TreeMap<String, TreeMap<String, String>> getTransactionListMap() {
		TreeMap<String, TreeMap<String, String>> transactionListMap = new TreeMap<String, TreeMap<String, String>>();

		String sharedPreferenceName = sharedPreferenceName();
		Context ctx = PPCore.getInstance().getCtx();
		String transactionList = getPref(ctx, sharedPreferenceName);
		if (transactionList == null || transactionList.length() < 10) {
			return transactionListMap;
		}
		transactionListMap = Util.getGson().fromJson(transactionList, new TypeToken<TreeMap<String, TreeMap<String, String>>>() {
		}.getType());

		if (transactionListMap == null || transactionListMap.size() == 0) {
			PPLog.d("pplus", "[check] data is null or size is 0");
			setPref(ctx, sharedPreferenceName, "{}");
			transactionListMap = new TreeMap<String, TreeMap<String, String>>();
		}

		return transactionListMap;
	}

	/**
	 * Returns null for any gateway other than the two listed.
	 */
	public static String sharedPreferenceName() {
		String pref = null;
		PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
		switch (pg) {
		case ONESTORE:
			pref = Utility.TOKENKEY_SHARED_ONESTORE_TRANSACTION;
			break;
		case TSTORE:
			pref = Utility.TOKENKEY_SHARED_TSTORE_TRANSACTION;
			break;
		default:
			break;
		}
		return pref;
	}

	/**
	 * An entry with no fields is treated as finished: removeTransaction is started for it and null
	 * is returned, as for a missing entry.
	 */
	public static TreeMap<String, String> getTransactionMap(String payId) {

		TreeMap<String, String> transactionMap = getTransactionListMap().get(payId);
		if (transactionMap != null && transactionMap.size() == 0) {
			removeTransaction(payId);
			transactionMap = null;
		}
		return transactionMap;
	}

	/**
	 * Read-modify-write of the whole stored map; saving an existing pay_id replaces its fields.
	 */
	public static void saveTransaction(String pay_id, TreeMap<String, String> transactionMap) {
		PPLog.i("saveTransaction!");
		TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();
		transactionListMap.put(pay_id, transactionMap);
		String json = Util.getGson().toJson(transactionListMap);

		String sharedPreferenceName = sharedPreferenceName();
		Utility.setPref(PPCore.getInstance().getCtx(), sharedPreferenceName, json);
	}

	/**
	 * The local record is deleted only after the server confirms finishPurchase. On error it stays
	 * stored, so a later retry sees it again. A null pay_id does nothing.
	 */
	public static void removeTransaction(final String pay_id) {
		PPLog.i("pplus", "removeTransaction!");
		if (PPCore.getInstance() == null) {
			PPLog.e("ppCore is null");
			return;
		}

		if (pay_id != null) {
			PPCore.getInstance().finishPurchase(pay_id, new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onError(Throwable e) {
					super.onError(e);
					PPLog.d("finishPurchase error! pay_id:" + pay_id);
				}

				@Override
				public void onSuccess(final Boolean result) {
					super.onSuccess(result);

					// The list is read again inside the callback, so entries saved while the
					// request was running are kept.
					TreeMap<String, TreeMap<String, String>> transactionListMap = getTransactionListMap();
					transactionListMap.remove(pay_id);
					String json = Util.getGson().toJson(transactionListMap);

					Utility.setPref(PPCore.getInstance().getCtx(), Utility.sharedPreferenceName(), json);
					PPLog.d("finishPurchase success! pay_id:" + pay_id);
				}
			});
		}
	}

	/**
	 * An attribute holding a resource reference is resolved to its string, with the entry name as
	 * fallback. A literal value is returned as written. The -1 default marks "not a reference",
	 * and an absent attribute gives null.
	 */
	public static String getString(Resources res, AttributeSet attr, String name) {
		String str = null;
		int id = attr.getAttributeResourceValue(ANDROID_SCHEMA, name, -1);
		if (id == -1) {
			str = attr.getAttributeValue(ANDROID_SCHEMA, name);
		} else {
			try {
				str = res.getString(id);
			} catch (Resources.NotFoundException exception) {
				str = res.getResourceEntryName(id);
				PPLog.d("pplus", "resource not found. need localization?" + str);
			}
		}
		return str;
	}

	/**
	 * Opens a blocking HTTP connection, so it must run off the main thread. Returns true only for
	 * HTTP 200; IO failures and malformed URLs give false.
	 */
	public static boolean checkHttpConnection(String urlPath) {
		try {
			URL url = new URL(urlPath.toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			int code = conn.getResponseCode();
			conn.disconnect();
			if (code == HttpURLConnection.HTTP_OK) {
				return true;
			}
		} catch (IOException ignore) {
		}
		return false;
	}

	/*
	0 이면 Unavailable
	1이면 WIFI
	2이면 MOBILE
	  */
	public static int checkNetworkStatus() {
		// Wi-Fi is checked before mobile, so a device with both connected reports 1.
		int statusCode = 0;

		Context applicationContext = PPCore.getInstance().getCtx();

		ConnectivityManager localCM = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo localWifi = localCM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo local3G = localCM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		try {
			if (localWifi.isConnected()) {
				statusCode = 1;
				PPLog.d("WIFI connected");
			} else if (local3G.isConnected()) {
				statusCode = 2;
				PPLog.d("MOBILE connected");
			} else {
				statusCode = 0;
				PPLog.d("ELSE connected");
			}
		} catch (NullPointerException npe) {
			statusCode = 0;
			PPLog.d("Null");
		}
		return statusCode;
	}

	/**
	 * Maps known login/registration error codes to localized messages and returns null for any
	 * other code. e.resultCode must not be null.
	 */
	public static String getLoginErrorString(Context res, ApiFailException e) {
		if (e.resultCode.equals(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code)) {
			return res.getString(R.string.pp_pmang_error_msg_auto_login_auth_member);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_AUTH_REGISTER_REQUIRE.code)) {
			return res.getString(R.string.pp_pmang_error_msg_auth_register_require);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_AUTH_MEMBER.code)) {
			return res.getString(R.string.pp_pmang_error_msg_auth_member);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_DUP_EMAIL.code)) {
			return res.getString(R.string.pp_pmang_error_msg_dup_email);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_INVALID_NICKNAME.code)) {
			return res.getString(R.string.pp_pmang_error_msg_invalid_nickname);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_SLEEP_ACCOUNT.code)) {
			return res.getString(R.string.pp_pmang_error_msg_sleep_account);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_UNREGISTER_ACCOUNT.code)) {
			return res.getString(R.string.pp_pmang_error_msg_unregister_account);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_SUSPENDED_ACCOUNT.code)) {
			return res.getString(R.string.pp_pmang_error_msg_suspended_account);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_EXTRA_PASSWORD_ACCOUNT.code)) {
			return res.getString(R.string.pp_pmang_error_msg_extra_password_account);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_FRAUD_CHILD_ACCOUNT.code)) {
			return res.getString(R.string.pp_pmang_error_msg_fraud_child_account);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_FRAUD_ACCOUNT.code)) {
			return res.getString(R.string.pp_pmang_error_msg_fraud_account);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_BLOCK_GAME_ACCOUNT.code)) {
			return res.getString(R.string.pp_pmang_error_msg_block_game_account);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_RESTRICTED_EMAIL.code)) {
			return res.getString(R.string.pp_pmang_error_msg_restricted_userid);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_EMAIL.code)) {
			return res.getString(R.string.pp_pmang_error_msg_illegal_email);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_EMAIL_MIN.code)) {
			return res.getString(R.string.pp_pmang_error_msg_illegal_email_min);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_EMAIL_MAX.code)) {
			return res.getString(R.string.pp_pmang_error_msg_illegal_email_max);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD.code)) {
			return res.getString(R.string.pp_pmang_error_msg_illegal_password);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_MIN.code)) {
			return res.getString(R.string.pp_pmang_error_msg_illegal_password_min);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_MAX.code)) {
			return res.getString(R.string.pp_pmang_error_msg_illegal_password_max);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_NSEQUENCE.code)) {
			return res.getString(R.string.pp_pmang_error_msg_illegal_password_nsequence);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_PASSWORD_NREPEAT.code)) {
			return res.getString(R.string.pp_pmang_error_msg_illegal_password_nrepeat);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME.code)) {
			return res.getString(R.string.pp_pmang_error_msg_illegal_nickname);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_MIN.code)) {
			return res.getString(R.string.pp_pmang_error_msg_illegal_nickname_min);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_MAX.code)) {
			return res.getString(R.string.pp_pmang_error_msg_illegal_nickname_max);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_NNUM.code)) {
			return res.getString(R.string.pp_pmang_error_msg_illegal_nickname_nnum);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_NNUMREPEAT.code)) {
			return res.getString(R.string.pp_pmang_error_msg_illegal_nickname_nnumrepeat);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME_NCONSONANT_VOWEL.code)) {
			return res.getString(R.string.pp_pmang_error_msg_illegal_nickname_nsonsonant_vowel);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_NICKNAME_CHANGE_EXCEEDED.code)) {
			return res.getString(R.string.pp_pmang_error_msg_nickname_change_exceeded);
		} else if (e.resultCode.equals(ErrorCode.API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED.code)) {
			return res.getString(R.string.pp_pmang_error_msg_wrong_password_count_exceeded);
		}
		return null;
	}

	/**
	 * Schedules a non-wakeup RTC broadcast to the first receiver found by getActiveGCMReceiver,
	 * and does nothing if there is none. alarmId is the PendingIntent request code, so registering
	 * the same id again replaces the earlier alarm. The alarm is saved with its absolute fire time
	 * for reviveAlarm.
	 */
	public static void registerAlarm(Context context, int alarmId, long delay, String jsonMessage) {

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Class receiver = getActiveGCMReceiver(context);
		if (receiver != null) {
			Intent intent = new Intent(context, receiver);
			intent.setAction("com.brareno.google.android.gcm.action_alarm");
			intent.putExtra("message", jsonMessage);
			intent.putExtra("local", true);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			long aliveTime = System.currentTimeMillis() + delay;
			alarmManager.set(AlarmManager.RTC, aliveTime, pendingIntent);
			PPLog.d("registerAlarm:" + delay + ", " + receiver.getName());

			saveAlarmData(context, alarmId, delay, aliveTime, jsonMessage);
		}

	}

	/**
	 * Adds the push id to the message JSON as "id", keeping the original string if it does not
	 * parse. The broadcast goes to PPReceiver with the push id as request code. Exact wakeup
	 * alarms are used from KITKAT on. Any failure, including the receiver class not loading, is
	 * only logged.
	 */
	public static void registerAlarm_fcm(Context context, int pushId, long intervalTime, String jsonMessage) {
		PPLog.e("registerPush, pushId : %d, intervalTime : %d, jsonMessage : %s", pushId + " " + intervalTime + " " + jsonMessage);
		try {
			JSONObject messageObject = new JSONObject(jsonMessage);
			messageObject.put("id", pushId);
			jsonMessage = messageObject.toString();
		} catch (JSONException e) {
			PPLog.e("invalid jsonMessage format: ", e);
		}
		String message = jsonMessage;
		try {
			Class receiver = Class.forName("com.brareno.PPReceiver");
			Intent intent = new Intent(context, receiver);
			intent.setAction("com.brareno.push.local");
			intent.putExtra("push_id", pushId);
			intent.putExtra("message", message);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			long aliveTime = System.currentTimeMillis() + intervalTime;
			long current = System.currentTimeMillis();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, aliveTime, pendingIntent);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, aliveTime, pendingIntent);
			}
			PPLog.d("Local push registered , pushId : %d, intervalTime :%d, jsonMessage %s", pushId + " " + intervalTime + " " + message);
			saveAlarmData(context, pushId, intervalTime, current + intervalTime, message);
		} catch (Exception e) {
			PPLog.e("registerAlarm_fcm failed", e);
		}
	}

	/**
	 * Finds the first receiver in this package that handles the RECEIVE action with the package
	 * name as category. Returns null if there is none or lookup fails.
	 */
	private static Class getActiveGCMReceiver(Context context) {

		try {
			// 이 패키지에서 GCM 메시지를 받는 receiver 를 찾음
			Intent query = new Intent();
			query.setAction("com.google.android.c2dm.intent.RECEIVE");
			query.addCategory(context.getPackageName());
			List<ResolveInfo> resolveInfo = context.getPackageManager().queryBroadcastReceivers(query, 0);
			if (resolveInfo.size() > 0) {
				return Class.forName(resolveInfo.get(0).activityInfo.name);
			}
		} catch (Exception e) {
			PPLog.d(e.toString());
		}
		return null;
	}

	/**
	 * FLAG_NO_CREATE makes getBroadcast return null when no matching alarm exists, so only a live
	 * alarm is cancelled. The saved alarm data is removed only when a receiver class was found.
	 */
	public static void cancelAlarm(int alarmId) {

		Context context = PPCore.getInstance().getCtx();

		Class receiver = getActiveGCMReceiver(context);
		if (receiver != null) {
			Intent intent = new Intent(context, receiver);
			intent.setAction("com.brareno.google.android.gcm.action_alarm");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_NO_CREATE + PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			if (pendingIntent != null) {
				((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
				pendingIntent.cancel();
			}
			removeAlarmData(context, alarmId);
		}
	}

	/**
	 * The intent carries no extras, but PendingIntent matching compares action, component and
	 * request code and ignores extras, so this still finds the alarm set by registerAlarm_fcm. The
	 * saved alarm data is removed whether or not an alarm was pending.
	 */
	public static void cancelAlarm_fcm(int pushId) {
		Context context = PPCore.getInstance().getCtx();
		PPLog.e("cancelPush, pushId : %d " + pushId);
		Intent intent = new Intent(context, PPReceiver.class);
		intent.setAction("com.brareno.push.local");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		}
		PPLog.e("Local push cancel, pushId : %d " + pushId);
		removeAlarmData(context, pushId);
	}

	/**
	 * Schedules saved alarms again, typically after they were lost. Each one due more than a
	 * minute from now is registered through registerAlarm with its remaining delay; the rest are
	 * deleted. Example: due in 5 minutes gives 300000ms, due in 30 seconds gets removed.
	 */
	public static void reviveAlarm(Context context) {
		PPLog.d("reviveAlarm");

		if (context == null) {
			return;
		}

		final long current = System.currentTimeMillis();
		final Map<Integer, AlarmSavedData> map = loadAlarmData(context);
		// The loop reads a loaded copy, so removeAlarmData and registerAlarm rewriting the stored
		// map cannot disturb it.
		for (Integer id : map.keySet()) {
			// 1분(60 * 1000) 정도 계산 오차를 허락함.
			AlarmSavedData data = map.get(id);
			if (current < data.getLastTime() - (60 * 1000)) {
				registerAlarm(context, data.getAlarmId(), data.getLastTime() - current, data.getJsonMessage());
				PPLog.d("resetAlarm " + id + " : " + (data.getLastTime() - current));
			} else {
				removeAlarmData(context, id);
			}
		}
	}

	/**
	 * Removing an id that is not stored still rewrites the map unchanged.
	 */
	public static void removeAlarmData(Context context, int alarmId) {
		Map<Integer, AlarmSavedData> map = loadAlarmData(context);
		map.remove(alarmId);
		setPref(context, KEY_SHARED_ALARM, Util.getGson().toJson(map));
	}

	/**
	 * @param aliveTime 등록 시 설정한 interval
	 * @param lastTime 알람이 울릴 시각
	 */
	public static void saveAlarmData(Context context, int alarmId, long aliveTime, long lastTime, String jsonMessage) {
		Map<Integer, AlarmSavedData> map = loadAlarmData(context);
		map.put(alarmId, new AlarmSavedData(alarmId, aliveTime, lastTime, jsonMessage));
		setPref(context, KEY_SHARED_ALARM, Util.getGson().toJson(map));
	}

	@SuppressWarnings("unchecked")
	public static Map<Integer, AlarmSavedData> loadAlarmData(Context context) {
		String json = getPref(context, KEY_SHARED_ALARM);
		return json == null ? new HashMap<Integer, AlarmSavedData>() : (Map<Integer, AlarmSavedData>) Util.getGson().fromJson(json, new TypeToken<HashMap<Integer, AlarmSavedData>>() {
		}.getType());
	}

	/**
	 * 24 * 60 * 60 * 1000.
	 */
	static final long oneDayInMilliSeconds = 86400000l;
	/**
	 * 11 * 86400000, the cutoff after which getLastPlayedTxt shows a date.
	 */
	static final long elevenDayInMilliSeconds = 950400000l;

	/**
	 * Picks a message for the SSL error's primary code, defaulting to the generic one. The
	 * "continue?" text is appended, and a yes/no dialog is shown with continueProceedListener
	 * under continue and cancel labels.
	 */
	public static void showSSLErrorPopup(Context ctx, SslError error, DialogInterface.OnClickListener continueProceedListener) {
		String message = ctx.getString(R.string.pp_ssl_error_default_message);
		switch (error.getPrimaryError()) {
		case SslError.SSL_EXPIRED:
			message = ctx.getString(R.string.pp_ssl_error_expired_message);
			break;
		case SslError.SSL_IDMISMATCH:
			message = ctx.getString(R.string.pp_ssl_error_id_miss_match_message);
			break;
		case SslError.SSL_NOTYETVALID:
			message = ctx.getString(R.string.pp_ssl_error_not_yet_valid_message);
			break;
		case SslError.SSL_UNTRUSTED:
			message = ctx.getString(R.string.pp_ssl_error_untrusted_message);
			break;
		case SslError.SSL_DATE_INVALID:
			message = ctx.getString(R.string.pp_ssl_error_not_date_message);
			break;
		case SslError.SSL_INVALID:
			message = ctx.getString(R.string.pp_ssl_error_default_message);
		default:
			break;
		}
		message += ctx.getString(R.string.pp_ssl_error_continue_message);
		UIHelper.makeCustomYesNoDiag(ctx, message, continueProceedListener, R.string.pp_btn_continue, R.string.pp_cancel).show();
	}

	/**
	 * Defaults to allowed when never saved. Boolean.valueOf is true only for "true", ignoring
	 * case.
	 */
	public static boolean isPushAllow() {
		Context ctx = PPCore.getInstance().getCtx();
		final String isPushAllow = getPref(ctx, "isPushAllow");
		if (isPushAllow == null) {
			return true;
		} else {
			return Boolean.valueOf(isPushAllow);
		}
	}

	public static void savePushAllow(boolean b) {
		Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, "isPushAllow", Boolean.toString(b));
	}

	public static boolean isLocalPushAllow() {
		Context ctx = PPCore.getInstance().getCtx();
		final String isPushAllow = getPref(ctx, "isLocalPushAllow");
		if (isPushAllow == null) {
			return true;
		} else {
			return Boolean.valueOf(isPushAllow);
		}
	}

	/**
	 * Same check as isLocalPushAllow(), but reads through the given Context instead of PPCore's.
	 */
	public static Boolean isLocalPushAllow(Context ctx) {
		final String isPushAllow = getPref(ctx, "isLocalPushAllow");
		if (isPushAllow == null) {
			return true;
		} else {
			return Boolean.valueOf(isPushAllow);
		}
	}

	public static void saveLocalPushAllow(boolean b) {
		Context ctx = PPCore.getInstance().getCtx();
		setPref(ctx, "isLocalPushAllow", Boolean.toString(b));
	}

	/**
	 * Any failure, such as no PPCore or no vibrator service, is logged and ignored.
	 */
	public static void vibrate(long vTime) {
		PPLog.d("vibrate vTime");
		try {
			Context ctx = PPCore.getInstance().getCtx();
			Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(vTime);
		} catch (Exception e) {
			PPLog.e("vibrate failed : " + e.toString());
		}
	}

	/**
	 * Treats a quantity of 0 as 1. Larger values are narrowed to int, and values beyond int range
	 * wrap.
	 */
	public static int getPPQuantity(long quantity) {
		if (quantity == 0) {
			return 1;
		}
		return (int) quantity;
	}

	/**
	 * Reports a finished purchase through invokeOnPurchase only for the one gateway in the switch,
	 * and only when a stored transaction exists for the pay id. The developer payload and purchase
	 * token come from iapResult; the other fields come from the stored map.
	 */
	public static void verifyStoreAfterPurchase(final IAPResult iapResult) {
		final String payId = iapResult.getPayId();
		PPLog.d("pplus_iap", "call verifyStore : " + payId);
		PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
		switch (pg) {
		case ONESTORE: {
			Map<String, String> transactionMap = getTransactionMap(payId);
			if (transactionMap == null || transactionMap.size() <= 0) {
				return;
			}

			String inapp_id = transactionMap.get(Utility.TOKENKEY_INAPP_ID);
			// The stored current_time must be present and numeric, or Long.valueOf throws
			// NumberFormatException.
			long current_time = Long.valueOf(transactionMap.get(Utility.TOKENKEY_CURRENT_TIME));
			String userPayLoad = transactionMap.get(Utility.TOKENKEY_USER_PAYLOAD);
			String receipt = transactionMap.get(Utility.TOKENKEY_PAY_ID);
			String developerPayLoad = iapResult.getDeveloperPayload();
			String purchaseToken = iapResult.getPurchaseToken();
			JSONManager.invokeOnPurchase(inapp_id, payId, null, receipt, developerPayLoad, userPayLoad, purchaseToken, current_time, false);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Same as the IAPResult variant, but every field, including payload and token, is read from
	 * the stored transaction map.
	 */
	public static void verifyStoreAfterPurchase(final String payId) {

		PPLog.d("pplus_iap", "call verifyStore : " + payId);
		PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;
		switch (pg) {
		case ONESTORE: {
			Map<String, String> transactionMap = getTransactionMap(payId);
			if (transactionMap == null || transactionMap.size() <= 0) {
				return;
			}

			String inapp_id = transactionMap.get(Utility.TOKENKEY_INAPP_ID);
			long current_time = Long.valueOf(transactionMap.get(Utility.TOKENKEY_CURRENT_TIME));
			String applicationId = transactionMap.get(TOKENKEY_APPLICATION_ID);
			String txid = transactionMap.get(TOKENKEY_TXID);
			String receipt = transactionMap.get(Utility.TOKENKEY_RECEIPT);
			String userPayLoad = transactionMap.get(Utility.TOKENKEY_USER_PAYLOAD);
			String receipt2 = transactionMap.get(Utility.TOKENKEY_PAY_ID);
			String developerPayLoad = transactionMap.get(Utility.TOKENKEY_DEVELOPER_PAYLOAD);
			String purchaseToken = transactionMap.get(Utility.TOKENKEY_PURCHASE_TOKEN);
			JSONManager.invokeOnPurchase(inapp_id, payId, null, receipt2, developerPayLoad, userPayLoad, purchaseToken, current_time, false);
			break;
		}
		default:
			break;
		}
	}

}
