/*
 * Turns SDK results into JSON message strings and delivers each one. Every invoke method builds a
 * message through one of the composeDelegateMsg variants and sends it to a per-request PPCallback.
 * When there is no callback, it sends it to the PPDelegate of the live PPImpl instead. Login and
 * logout take their callback from CallbackManager, request and contacts methods receive it as an
 * argument, and all other events go only to the delegate. Failures become a value map of
 * result_code and result_msg, with the response code taken from the exception. If neither a
 * callback nor a delegate exists, the message is dropped after an error log.
 */
package com.brareno.ui.internal;

import com.brareno.base.exception.PPException;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the messages every SDK call answers with, {"response_code":<int>,"value":...}, and hands
 * them to the request's callback or, without one, to the main delegate.
 */
public final class JSONManager {

	/**
	 * Response code used whenever a failure has no numeric code of its own: unknown throwables, a
	 * null throwable, and ApiFailException result codes that are not integers.
	 */
	private static final int RESPONSE_CODE_FAIL = 500;

	private JSONManager() {
	}

	/**
	 * Looks the delegate up on every call instead of caching it, so a delegate set on PPImpl later
	 * is still reached. Returns null after logging when there is no valid PPImpl or no delegate,
	 * and every caller then skips delivery.
	 */
	private static PPDelegate getDelegate() {
		PPImpl pp = (PPImpl) PPImpl.getInstanceIfValid();
		if (pp == null) {
			PPLog.e("PPImpl is null in JSONManager");
			return null;
		}
		PPDelegate delegate = pp.getDelegate();
		if (delegate == null) {
			PPLog.e("PPDelegate is null in JSONManager");
		}
		return delegate;
	}

	/**
	 * value is inserted as it is (a JSON text such as "true" or the login result).
	 */
	public static String composeDelegateMsgWithValue(int responseCode, String value) {
		// Plain concatenation, so value must already be JSON text and is not escaped or quoted
		// here. For example, (0, "true") gives {"response_code":0,"value":true}, and a null value
		// gives "value":null.
		return "{\"response_code\":" + responseCode + ",\"value\":" + value + "}";
	}

	public static String composeDelegateMsg(int responseCode, Map<String, ?> value) {
		// Built with JSONObject, so map entries are escaped and typed. A null map leaves the
		// "value" key out entirely, so (3, null) gives {"response_code":3}.
		JSONObject json = new JSONObject();
		try {
			json.put("response_code", responseCode);
			if (value != null) {
				// org.json wraps nested collections inside the map as well, such as the products
				// list built by invokeOnLocalPrice.
				json.put("value", new JSONObject(value));
			}
		} catch (JSONException e) {
			// The exception is only logged; whatever was put before the failure is still returned.
			PPLog.e("JSONManager", "composeDelegateMsg", e);
		}
		return json.toString();
	}

	/**
	 * The response code is the failure's own code when it is numeric, else 500.
	 */
	public static String composeDelegateMsg(Throwable t, Map<String, ?> extra) {
		// Starts at the failure code and is overridden only by the branches whose exception
		// supplies a code.
		int responseCode = RESPONSE_CODE_FAIL;
		Map<String, Object> value = new LinkedHashMap<String, Object>();
		if (t instanceof ApiFailException) {
			ApiFailException e = (ApiFailException) t;
			// resultCode is text. For example, "401" becomes response code 401 while "abc" falls
			// back to 500. In both cases the raw string is kept under result_code.
			responseCode = toResponseCode(e.resultCode);
			value.put("result_code", e.resultCode);
			value.put("result_msg", e.resultMsg);
			value.put("error_params", e.getErrorParams());
			value.put("error_message", e.getErrorMessage());
		} else if (t instanceof PPException) {
			// The numeric code is used as the response code and echoed as text under result_code,
			// so both exception kinds put a string there.
			responseCode = ((PPException) t).getErrorCode();
			value.put("result_code", String.valueOf(responseCode));
			value.put("result_msg", t.getMessage());
		} else {
			value.put("result_code", String.valueOf(responseCode));
			// A null throwable still yields a message, with response code 500 and result_msg null.
			value.put("result_msg", t == null ? null : t.toString());
		}
		// extra is merged last, so any of its keys named like the result_ keys replace them.
		if (extra != null) {
			value.putAll(extra);
		}
		return composeDelegateMsg(responseCode, value);
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, empty and non-numeric text alike, so
	 * all three map to 500.
	 */
	private static int toResponseCode(String code) {
		try {
			return Integer.parseInt(code);
		} catch (NumberFormatException e) {
			return RESPONSE_CODE_FAIL;
		}
	}

	/**
	 * Returns the same message that invokeOnLoginFail(Throwable) would deliver, without sending
	 * it.
	 */
	public static String getLoginFailString(Throwable t) {
		return composeDelegateMsg(t, null);
	}

	public static void invokeOnLogin() {
		// The login result is inserted as raw JSON text, and the message is built before the
		// callback lookup.
		String msg = composeDelegateMsgWithValue(0, PPCore.getInstance().getJsonLoginResult());
		// Takes the pending LOGIN callback out, so it answers at most once. With none pending, the
		// delegate's onLogin receives the message.
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (callback != null) {
			callback.onSuccess(msg);
			// The early return means a callback and the delegate never both receive the same
			// result.
			return;
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onLogin(msg);
		}
	}

	public static void invokeOnLoginFail(Throwable t) {
		// Composes the failure once, then shares the delivery path with the String overload.
		invokeOnLoginFail(composeDelegateMsg(t, null));
	}

	/**
	 * Accepts an already composed message, such as one from getLoginFailString, and consumes the
	 * same LOGIN callback a success would.
	 */
	public static void invokeOnLoginFail(String msg) {
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGIN);
		if (callback != null) {
			callback.onError(msg);
			return;
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onLoginFail(msg);
		}
	}

	/**
	 * Takes the pending LOGOUT callback out, so the next logout can register its own.
	 */
	public static void invokeOnLogout() {
		// A successful logout always carries value true.
		String msg = composeDelegateMsgWithValue(0, "true");
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
		if (callback != null) {
			callback.onSuccess(msg);
			return;
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onLogout(msg);
		}
	}

	public static void invokeOnLogoutFail(Throwable t) {
		String msg = composeDelegateMsg(t, null);
		// Failure consumes the same LOGOUT slot as success, so a pending callback hears exactly
		// one outcome.
		PPCallback callback = CallbackManager.getAndRemove(CallbackManager.LOGOUT);
		if (callback != null) {
			callback.onError(msg);
			return;
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onLogoutFail(msg);
		}
	}

	/**
	 * result is the server's JSON reply, inserted as it is.
	 */
	public static void invokeOnRequest(String path, String extra, String result, PPCallback callback) {
		// path and extra are quoted as JSON strings; JSONObject.quote turns null into "". For
		// example, path "/me", extra null and result {"a":1} give
		// {"response_code":0,"path":"/me","extra":"","value":{"a":1}}.
		String msg = "{\"response_code\":0,\"path\":" + JSONObject.quote(path) + ",\"extra\":" + JSONObject.quote(extra)
				+ ",\"value\":" + result + "}";
		// Unlike login, the callback arrives as an argument and nothing is removed from
		// CallbackManager.
		if (callback != null) {
			callback.onSuccess(msg);
			return;
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onRequest(msg);
		}
	}

	public static void invokeOnRequestFail(String path, String extra, Throwable t, PPCallback callback) {
		// path and extra join result_code and result_msg in the failure value, so receivers can
		// tell which request failed.
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("path", path);
		info.put("extra", extra);
		String msg = composeDelegateMsg(t, info);
		if (callback != null) {
			callback.onError(msg);
			return;
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onRequestFail(msg);
		}
	}

	public static void invokeOnExportContacts(Long result, PPCallback callback) {
		// A null result becomes "value":null, because String.valueOf on a null Object gives
		// "null".
		String msg = composeDelegateMsgWithValue(0, String.valueOf(result));
		if (callback != null) {
			callback.onSuccess(msg);
			return;
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onExportContacts(msg);
		}
	}

	public static void invokeOnExportContactsFail(Throwable t, PPCallback callback) {
		String msg = composeDelegateMsg(t, null);
		if (callback != null) {
			callback.onError(msg);
			return;
		}
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onExportContactsFail(msg);
		}
	}

	/**
	 * shown tells whether a notice was shown and confirmed.
	 */
	public static void invokeOnInspection(boolean shown) {
		// Delivered only to the delegate; this event has no per-request callback.
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onInspection(composeDelegateMsgWithValue(0, String.valueOf(shown)));
		}
	}

	public static void invokeOnForceClose(String name, String code) {
		// code is stored as text and also drives the response code through toResponseCode. For
		// example, "7" gives response_code 7 and "x" gives 500; name becomes result_msg.
		Map<String, Object> value = new LinkedHashMap<String, Object>();
		value.put("result_code", code);
		value.put("result_msg", name);
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onForceClose(composeDelegateMsg(toResponseCode(code), value));
		}
	}

	public static void invokeOnViewClose(int code) {
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			// The close code becomes the response code, and no value key is written.
			delegate.onViewClose(composeDelegateMsg(code, null));
		}
	}

	public static void invokeOnProfileChange(String nickname, String profileImgUrl, boolean imageChanged) {
		Map<String, Object> value = new LinkedHashMap<String, Object>();
		value.put("nickname", nickname);
		value.put("profile_img_url", profileImgUrl);
		value.put("image_changed", imageChanged);
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onProfileChange(composeDelegateMsg(0, value));
		}
	}

	/**
	 * Common field set for every purchase message. The _onestore variants add their own keys to
	 * the returned map.
	 */
	private static Map<String, Object> makePurchaseItem(String productId, String orderId, String productType, String payId,
			String developerPayload, String userPayload, String purchaseToken, long time, boolean retry) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put(Utility.TOKENKEY_INAPP_ID, productId);
		item.put("order_id", orderId);
		item.put(Utility.TOKENKEY_PRODUCT_TYPE, productType);
		item.put(Utility.TOKENKEY_PAY_ID, payId);
		item.put(Utility.TOKENKEY_DEVELOPER_PAYLOAD, developerPayload);
		item.put(Utility.TOKENKEY_USER_PAYLOAD, userPayload);
		item.put(Utility.TOKENKEY_PURCHASE_TOKEN, purchaseToken);
		item.put("time", time);
		item.put("retry", retry);
		return item;
	}

	public static void invokeOnPurchase(String productId, String orderId, String productType, String payId,
			String developerPayload, String userPayload, String purchaseToken, long time, boolean retry) {
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onPurchase(composeDelegateMsg(0, makePurchaseItem(productId, orderId, productType, payId,
					developerPayload, userPayload, purchaseToken, time, retry)));
		}
	}

	public static void invokeOnPurchase_onestore(String productId, String orderId, String productType, String payId,
			String developerPayload, String userPayload, String purchaseToken, long time, boolean retry,
			String onestoreOrderId, String purchaseId) {
		// Same fields as invokeOnPurchase plus onestore_order_id and purchase_id, and still
		// delivered through onPurchase.
		Map<String, Object> item = makePurchaseItem(productId, orderId, productType, payId, developerPayload,
				userPayload, purchaseToken, time, retry);
		item.put("onestore_order_id", onestoreOrderId);
		item.put("purchase_id", purchaseId);
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onPurchase(composeDelegateMsg(0, item));
		}
	}

	/**
	 * Public so callers can build retry items and later send them, either singly or as a list,
	 * through invokeOnRetryPurchase.
	 */
	public static Map<String, Object> makePurchaseItem_onestore(String productId, String orderId, String productType,
			String payId, String developerPayload, String userPayload, String purchaseToken, long time, boolean retry,
			String onestoreOrderId, String purchaseId, String errorCode, String errorMsg) {
		Map<String, Object> item = makePurchaseItem(productId, orderId, productType, payId, developerPayload,
				userPayload, purchaseToken, time, retry);
		item.put("onestore_order_id", onestoreOrderId);
		item.put("purchase_id", purchaseId);
		item.put("error_code", errorCode);
		item.put("error_msg", errorMsg);
		return item;
	}

	public static void invokeOnRetryPurchase_onestore(String productId, String orderId, String productType,
			String payId, String developerPayload, String userPayload, String purchaseToken, long time, boolean retry,
			String onestoreOrderId, String purchaseId, String errorCode, String errorMsg) {
		invokeOnRetryPurchase(makePurchaseItem_onestore(productId, orderId, productType, payId, developerPayload,
				userPayload, purchaseToken, time, retry, onestoreOrderId, purchaseId, errorCode, errorMsg));
	}

	/**
	 * One retried item per delegate call. The list overload answers a callback with all items
	 * together.
	 */
	public static void invokeOnRetryPurchase(Map<String, Object> item) {
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onRetryPurchase(composeDelegateMsg(0, item));
		}
	}

	/**
	 * Answers a retry request with every item found; null stands for none ([]).
	 */
	public static void invokeOnRetryPurchase(List<Map<String, Object>> items, PPCallback callback) {
		// Each map becomes one JSON object, and the raw-text compose places the array itself under
		// value. Null or empty items give {"response_code":0,"value":[]}.
		JSONArray array = new JSONArray();
		if (items != null) {
			for (Map<String, Object> item : items) {
				array.put(new JSONObject(item));
			}
		}
		// There is no delegate fallback here; the result goes only to callback.
		callback.onSuccess(composeDelegateMsgWithValue(0, array.toString()));
	}

	public static void invokeOnPurchaseFail(String productId, long time, Throwable t) {
		// Product id and time sit beside result_code and result_msg to identify the failed
		// purchase.
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put(Utility.TOKENKEY_INAPP_ID, productId);
		info.put("time", time);
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onPurchaseFail(composeDelegateMsg(t, info));
		}
	}

	/**
	 * productList holds product id, micro price and formatted price for each product, in turn.
	 */
	public static void invokeOnLocalPrice(List<?> productList, String currencyCode) {
		List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
		// Reads the list in triples and stops when fewer than three entries remain. For example, 7
		// entries give 2 products and the last entry is ignored.
		for (int i = 0; i + 2 < productList.size(); i += 3) {
			Map<String, Object> product = new LinkedHashMap<String, Object>();
			product.put("product_id", productList.get(i));
			product.put("price_micro", productList.get(i + 1));
			product.put("price", productList.get(i + 2));
			products.add(product);
		}
		Map<String, Object> value = new LinkedHashMap<String, Object>();
		value.put("currency_code", currencyCode);
		// The value is {currency_code, products}, where each product object holds product_id,
		// price_micro and price.
		value.put("products", products);
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onPriceLocalization(composeDelegateMsg(0, value));
		}
	}

	public static void invokeOnLocalPriceFail(String productId, Throwable t) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		// Only the product id is added; the failure fields come from composeDelegateMsg.
		info.put(Utility.TOKENKEY_INAPP_ID, productId);
		PPDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.onPriceLocalizationFail(composeDelegateMsg(t, info));
		}
	}
}
