/*
 * Wraps the bound billing service. startSetup binds it and records subscription support, after
 * which inventory queries, the purchase flow (launchPurchaseFlow, then handleActivityResult) and
 * consumes call mService. Only one asynchronous operation may run at a time, tracked by
 * mAsyncInProgress under the object's lock; a purchase holds that flag from launch until
 * handleActivityResult. Inventory and consume work run on new threads and post their results to
 * the main thread through mHandler. Early refusals and purchase results reach the listener on the
 * calling thread. dispose unbinds the service and drops the waiting purchase listener.
 */
package com.brareno.ui.internal.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.brareno.core.internal.util.PPLog;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's in-app billing helper. It binds the Play Store's billing service and runs setup,
 * inventory queries, purchase flows and consumes against it. Listeners are called on the main
 * thread. Response codes are the billing service's (0 = OK), plus 9 for a second asynchronous
 * operation while one runs and -1005 for a purchase the user cancelled.
 */
public class Backing {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int IABHELPER_ASYNC_IN_PROGRESS = 9;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/**
	 * Item type strings passed to the service to choose between in-app products and subscriptions.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	private static final String TAG = "pplus_iab";
	/**
	 * Billing API version sent with every service call; setup fails unless the service supports it
	 * for in-app items.
	 */
	private static final int API_VERSION = 3;
	private static final String BILLING_PACKAGE = "com.android.vending";
	private static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

	/**
	 * Keys of the Bundles and Intent extras the billing service returns.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(String purchaseToken, IabResult result);
	}

	private final Context mContext;
	/**
	 * Tied to the main looper, so listeners of background work run on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mSubscriptionsSupported = false;
	/**
	 * Set by flagStartAsync and cleared by flagEndAsync; mAsyncOperation names the running
	 * operation for messages.
	 */
	private boolean mAsyncInProgress = false;
	private String mAsyncOperation = "";

	/**
	 * Null until onServiceConnected runs, and again after a disconnect or dispose; every service
	 * call below uses it directly.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	/**
	 * Saved by launchPurchaseFlow so handleActivityResult can pick the purchase result out of
	 * other activity results.
	 */
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public Backing(Context ctx) {
		// The application context is kept, so the helper holds no Activity; binding and unbinding
		// use it.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			PPLog.d(TAG, msg);
		}
	}

	/**
	 * Binds the billing service and checks that it supports in-app billing (and whether it
	 * supports subscriptions). The listener gets the outcome.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// Kept in a field because dispose must pass this same instance to unbindService.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// Only clears the service reference; no listener is notified.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				String packageName = mContext.getPackageName();
				try {
					// In-app support is required, and a non-zero code ends setup with that code.
					int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
					// Subscription support is optional and only recorded; it later gates
					// subscription queries and purchases.
					mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "RemoteException while setting up in-app billing."));
					return;
				}
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};

		Intent serviceIntent = new Intent(BILLING_BIND_ACTION);
		serviceIntent.setPackage(BILLING_PACKAGE);
		// false means no service could be bound, so the listener hears at once. Otherwise the
		// outcome arrives later from onServiceConnected.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Unbinds the billing service.
	 */
	public void dispose() {
		logDebug("Disposing.");
		// Unbinds only when connected. Clearing every reference means startSetup must run again
		// before further use.
		if (mServiceConn != null && mService != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Synchronized so the check and the set happen together when the main thread and worker
	 * threads race. Returns false without changing state while another operation runs.
	 */
	private synchronized boolean flagStartAsync(String operation) {
		if (mAsyncInProgress) {
			PPLog.e(TAG, "Can't start async operation (" + operation + ") because another async operation(" + mAsyncOperation + ") is in progress.");
			return false;
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		return true;
	}

	private synchronized void flagEndAsync() {
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	/**
	 * Result for a refused caller, naming the operation still in progress.
	 */
	private IabResult asyncInProgress() {
		return new IabResult(IABHELPER_ASYNC_IN_PROGRESS, "Another async operation (" + mAsyncOperation + ") is in progress.");
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		queryInventoryAsync(querySkuDetails, null, listener);
	}

	/**
	 * Reads the owned purchases and, when querySkuDetails, the store details of the owned
	 * products and of moreSkus, on a background thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		if (!flagStartAsync("refresh inventory")) {
			listener.onQueryInventoryFinished(asyncInProgress(), null);
			return;
		}
		// Service calls block, so they run on a new thread. flagEndAsync runs before the post, so
		// the listener can start another operation.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					// Purchases are read before details because querySkuDetails asks about the
					// products just found. Subscription steps run only if setup found them
					// supported. The first non-zero code skips all later steps and becomes the
					// reported code.
					int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
						response = queryPurchases(inventory, ITEM_TYPE_SUBS);
					}
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						response = querySkuDetails(inventory, ITEM_TYPE_INAPP, moreSkus);
						if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
							response = querySkuDetails(inventory, ITEM_TYPE_SUBS, moreSkus);
						}
					}
					if (response == BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Inventory refresh successful.");
					} else {
						result = new IabResult(response, "Error refreshing inventory.");
					}
				} catch (RemoteException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error parsing JSON response while refreshing inventory.");
				}
				flagEndAsync();
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The inventory is passed even on failure, holding whatever was read
						// before the error.
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}, "Backing-inventory").start();
	}

	/**
	 * Pages through owned items, repeating the call with each continuation token until the token
	 * is null or empty. A missing RESPONSE_CODE counts as OK.
	 */
	private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
			int response = ownedItems.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			logDebug("Owned items response (" + itemType + "): " + response);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The data and signature lists are parallel; entry i of each forms one Purchase.
			for (int i = 0; i < purchaseDataList.size(); i++) {
				inventory.addPurchase(new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i)));
			}
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inventory, String itemType, List<String> moreSkus) throws RemoteException, JSONException {
		// Asks for details of owned products of this item type plus moreSkus, skipping duplicates.
		// For example, owned [a, b] and moreSkus [b, c] give [a, b, c]. moreSkus is sent for both
		// item types.
		ArrayList<String> skuList = new ArrayList<String>();
		for (Purchase p : inventory.getAllPurchases()) {
			if (p.getItemType().equals(itemType)) {
				skuList.add(p.getSku());
			}
		}
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skuList.contains(sku)) {
					skuList.add(sku);
				}
			}
		}
		// With no products to ask about, no service call is made and the result is success.
		if (skuList.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, querySkus);
		int response = skuDetails.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
			SkuDetails d = new SkuDetails(json);
			logDebug("Got sku details: " + d);
			inventory.addSkuDetails(d);
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/**
	 * Starts the store's purchase screen for sku. Its result comes back through the activity's
	 * onActivityResult, which must pass it to handleActivityResult.
	 */
	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		// Checked before the async flag is claimed, so an unsupported subscription leaves the flag
		// untouched.
		if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Subscriptions are not available."), null);
			return;
		}
		if (!flagStartAsync("launchPurchaseFlow")) {
			listener.onIabPurchaseFinished(asyncInProgress(), null);
			return;
		}
		try {
			logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			// Each early failure below clears the async flag itself, because no activity result
			// will arrive to clear it.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				PPLog.e(TAG, "Unable to buy item, Error response: " + response);
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored only once a buy intent exists; handleActivityResult reads all three fields.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mPurchasingItemType = itemType;
			// The async flag stays set until handleActivityResult receives this request code.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send intent."), null);
		} catch (RemoteException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Takes the purchase screen's result. Returns false when requestCode is not the purchase
	 * flow's. A cancelled screen is reported as -1005.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Also returns false when no purchase listener is waiting, for example after dispose or
		// once the result was already handled.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		flagEndAsync();
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		// A missing RESPONSE_CODE extra counts as OK, but a missing data intent counts as
		// BILLING_RESPONSE_RESULT_ERROR.
		int responseCode = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		logDebug("Purchase result: resultCode " + resultCode + ", response " + responseCode);
		// Success needs both RESULT_OK from the activity and OK from the service.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			try {
				Purchase purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_CANCELED || responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			// Any other outcome reports the service code when it is non-zero, otherwise a general
			// error. For example, a failed resultCode with response OK yields
			// BILLING_RESPONSE_RESULT_ERROR.
			int response = responseCode != BILLING_RESPONSE_RESULT_OK ? responseCode : BILLING_RESPONSE_RESULT_ERROR;
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		}
		return true;
	}

	/**
	 * Consumes the purchase with this token on a background thread, so it can be bought again.
	 */
	public void consumeAsync(final String purchaseToken, final OnConsumeFinishedListener listener) {
		if (!flagStartAsync("consume")) {
			listener.onConsumeFinished(purchaseToken, asyncInProgress());
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// The token given to the service names the purchase to consume, and every
					// result message repeats it.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchaseToken);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Successful consume of token " + purchaseToken);
					} else {
						result = new IabResult(response, "Error consuming token " + purchaseToken);
					}
				} catch (RemoteException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while consuming token " + purchaseToken);
				}
				flagEndAsync();
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchaseToken, finalResult);
					}
				});
			}
		}, "Backing-consume").start();
	}
}
