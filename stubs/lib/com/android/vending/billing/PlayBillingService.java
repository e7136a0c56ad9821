// Stand-in for the Play Store app's in-app billing service and its purchase screen. It answers
// unpaid: billing is supported, nothing is owned, and the purchase screen ends cancelled by the
// user. Only a test's own call makes it answer paid (setPaid) or own a purchase
// (addOwnedPurchase). Product details come from products.json beside this file.
//
// Hooking it under Robolectric (Backing binds by BIND_ACTION in package PACKAGE):
//   IBinder billing = Robolectric.setupService(PlayBillingService.class).onBind(null);
//   shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
//       PlayBillingService.bindIntent(), new ComponentName(PlayBillingService.PACKAGE, PlayBillingService.class.getName()), billing);
// The purchase screen is started with startIntentSenderForResult; answer it with
//   Instrumentation.ActivityResult r = PlayBillingService.purchaseScreenResult();
//   shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, r.getResultCode(), r.getResultData());
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingService extends Service {

	public static final String PACKAGE = "com.android.vending";
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PURCHASE_SCREEN_ACTION = "com.android.vending.billing.PURCHASE";
	/**
	 * One fixed text goes with every purchase, whereas the Play Store signs each purchase's data
	 * with a key tied to the app.
	 */
	public static final String SIGNATURE = "stand-in-signature";

	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int ITEM_UNAVAILABLE = 4;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;

	private static boolean paid;
	/** purchase token -> {type, purchase JSON} of owned, unconsumed purchases */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	/** {packageName, sku, type, developerPayload} of the purchase screen last asked for */
	private static String[] pendingBuy;
	private static int counter;

	/** Makes every purchase screen from now on end paid (true) or cancelled (false, the default). */
	public static synchronized void setPaid(boolean value) {
		paid = value;
	}

	/** Puts an owned, unconsumed purchase of sku in the store; returns its purchase token. */
	public static synchronized String addOwnedPurchase(String packageName, String sku, String developerPayload) {
		return own(packageName, sku, typeOf(sku), developerPayload);
	}

	/** Back to the unpaid default with nothing owned. */
	public static synchronized void reset() {
		paid = false;
		owned.clear();
		pendingBuy = null;
	}

	public static Intent bindIntent() {
		return new Intent(BIND_ACTION).setPackage(PACKAGE);
	}

	/**
	 * What the purchase screen returns for the last buy intent: cancelled by the user, unless
	 * setPaid(true), when the purchase is paid and becomes owned.
	 */
	public static synchronized Instrumentation.ActivityResult purchaseScreenResult() {
		Intent data = new Intent();
		String[] buy = pendingBuy;
		pendingBuy = null;
		if (buy == null || !paid) {
			data.putExtra("RESPONSE_CODE", USER_CANCELED);
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
		}
		String token = own(buy[0], buy[1], buy[2], buy[3]);
		data.putExtra("RESPONSE_CODE", OK);
		data.putExtra("INAPP_PURCHASE_DATA", owned.get(token)[1]);
		data.putExtra("INAPP_DATA_SIGNATURE", SIGNATURE);
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
	}

	public static synchronized boolean isOwned(String purchaseToken) {
		return owned.containsKey(purchaseToken);
	}

	private static String own(String packageName, String sku, String type, String developerPayload) {
		counter++;
		String token = "stand-in-token-" + counter + "-" + sku;
		JSONObject purchase = new JSONObject();
		try {
			purchase.put("orderId", "GPA.STANDIN-" + counter);
			purchase.put("packageName", packageName);
			purchase.put("productId", sku);
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", developerPayload == null ? "" : developerPayload);
			purchase.put("purchaseToken", token);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		owned.put(token, new String[] { type, purchase.toString() });
		return token;
	}

	private static JSONArray products() {
		try {
			InputStream in = PlayBillingService.class.getResourceAsStream("products.json");
			if (in == null) {
				in = new FileInputStream(new File("stubs/lib/com/android/vending/billing/products.json"));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			return new JSONArray(out.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("products.json", e);
		}
	}

	private static JSONObject product(String sku) {
		JSONArray list = products();
		for (int i = 0; i < list.length(); i++) {
			if (sku.equals(list.optJSONObject(i).optString("productId"))) {
				return list.optJSONObject(i);
			}
		}
		return null;
	}

	private static String skuOf(String purchaseJson) {
		try {
			return new JSONObject(purchaseJson).getString("productId");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String typeOf(String sku) {
		JSONObject p = product(sku);
		return p == null ? "inapp" : p.optString("type", "inapp");
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// Always OK, whatever the API version or type; the Play Store answers 3 (billing
			// unavailable) for versions or types it does not support.
			return OK;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skus) {
				JSONObject p = product(sku);
				if (p != null && type.equals(p.optString("type"))) {
					details.add(p.toString());
				}
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", OK);
			b.putStringArrayList("DETAILS_LIST", details);
			return b;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle b = new Bundle();
			synchronized (PlayBillingService.class) {
				// Matches owned purchases on sku alone and ignores packageName, so a purchase
				// added for one package blocks the same sku for every package.
				for (String[] o : owned.values()) {
					if (sku.equals(skuOf(o[1]))) {
						b.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
						return b;
					}
				}
				if (product(sku) == null) {
					b.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
					return b;
				}
				pendingBuy = new String[] { packageName, sku, type, developerPayload };
			}
			// The outcome of this screen comes only from a test calling purchaseScreenResult, not
			// from the activity the intent starts, which in the Play Store takes the user's
			// payment.
			Intent screen = new Intent(PURCHASE_SCREEN_ACTION).setPackage(PACKAGE)
					.putExtra("sku", sku).putExtra("type", type).putExtra("developerPayload", developerPayload);
			b.putInt("RESPONSE_CODE", OK);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(getApplicationContext(), 0, screen,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (PlayBillingService.class) {
				// Returns every matching purchase at once and ignores continuationToken; the Play
				// Store may page its results with INAPP_CONTINUATION_TOKEN.
				for (String[] o : owned.values()) {
					if (o[0].equals(type)) {
						items.add(skuOf(o[1]));
						data.add(o[1]);
						signatures.add(SIGNATURE);
					}
				}
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", OK);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (PlayBillingService.class) {
				return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
