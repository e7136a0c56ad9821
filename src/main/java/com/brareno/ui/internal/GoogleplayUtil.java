/*
 * Two store flows around a throwaway Backing helper. finishPurchase informs the server, then
 * consumes the purchase by its token. The retry flows query the store's owned items, keep the
 * in-app ones and send each to the server one at a time through verify; each verified pay id's
 * token is saved in purchaseTokenMap so a later finishPurchase can consume it. A RetryListener
 * lets the two public retry forms differ only in how results are delivered.
 */
package com.brareno.ui.internal;

import android.text.TextUtils;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.PayErrorCode;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.internal.googleplay.Backing;
import com.brareno.ui.internal.googleplay.IabResult;
import com.brareno.ui.internal.googleplay.Inventory;
import com.brareno.ui.internal.googleplay.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that finish and retry Google Play purchases (the Google side of OnestoreUtil).
 * Each call builds its own Backing on the core's context and disposes of it at the end.
 */
public class GoogleplayUtil {

	private static final String TAG = "pplus_gg_payment";

	/**
	 * pay id -> Google purchase token of each purchase the server verified, kept until the game
	 * finishes the purchase.
	 */
	public static final Map<String, String> purchaseTokenMap = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Tells the server the purchase is finished when payId is given, then consumes it in the
	 * store: by the token stored for payId, else by purchaseKey. Outcomes are only logged.
	 */
	public static void finishPurchase(String purchaseKey, final String payId) {
		PPCore ppCore = PPCore.getInstance();
		// Without a core there is neither a context for Backing nor a server to call, so nothing
		// happens.
		if (ppCore == null) {
			PPLog.e(TAG, "[googleplay_finish] ppCore is null");
			return;
		}

		// Without a pay id the server step is skipped, but the store consume below still runs.
		if (!TextUtils.isEmpty(payId)) {
			ppCore.finishPurchase(payId, new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					PPLog.d(TAG, "[googleplay_finish] finishPurchase success! pay_id:" + payId);
				}

				@Override
				public void onError(Throwable e) {
					PPLog.e(TAG, "[googleplay_finish] finishPurchase error! pay_id:" + payId, e);
				}
			});
		}

		// remove makes a stored token usable once; when none is stored, purchaseKey is consumed
		// instead: payId P1 saved with token T consumes T, and an unknown payId consumes
		// purchaseKey.
		String token = purchaseTokenMap.remove(payId);
		if (token == null) {
			token = purchaseKey;
		}
		if (TextUtils.isEmpty(token)) {
			PPLog.e(TAG, "[googleplay_finish] no purchase token to consume");
			return;
		}

		final String purchaseToken = token;
		final Backing helper = new Backing(ppCore.getCtx());
		helper.startSetup(new Backing.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// On setup failure the helper is disposed at once, since no consume will follow.
				if (!result.isSuccess()) {
					PPLog.e(TAG, "[googleplay_finish] setup error : " + result);
					helper.dispose();
					return;
				}
				helper.consumeAsync(purchaseToken, new Backing.OnConsumeFinishedListener() {
					@Override
					public void onConsumeFinished(String purchaseToken, IabResult result) {
						PPLog.d(TAG, "[googleplay_finish] consume : " + result);
						// Disposed only after the consume answers, whatever its result.
						helper.dispose();
					}
				});
			}
		});
	}

	/**
	 * Sends every owned, unconsumed in-app purchase to the server again and reports each verified
	 * one to the delegate's onRetryPurchase. Every branch ends with
	 * Utility.callDelegateOnRetryUnfinishedPurchaseEnd().
	 */
	public static void retryUnfinishedTransaction() {
		retry(new RetryListener() {
			@Override
			public void onItem(Map<String, Object> item) {
				// Each verified item is forwarded as it arrives.
				JSONManager.invokeOnRetryPurchase(item);
			}

			@Override
			public void onEnd(List<Map<String, Object>> items) {
				Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
			}
		});
	}

	/**
	 * Same flow as retryUnfinishedTransaction(), but all items go to cb at once. A store that
	 * could not be read answers cb's onError.
	 */
	public static void retryUnfinishedTransaction(final PPCallback cb) {
		retry(new RetryListener() {
			// Nothing happens per item here; cb gets the whole list in onEnd.
			@Override
			public void onItem(Map<String, Object> item) {
			}

			@Override
			public void onEnd(List<Map<String, Object>> items) {
				// null means the store could not be read and becomes an error; an empty list goes
				// to invokeOnRetryPurchase like any other.
				if (items == null) {
					cb.onError(JSONManager.composeDelegateMsg(new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR), null));
				} else {
					JSONManager.invokeOnRetryPurchase(items, cb);
				}
			}
		});
	}

	/**
	 * Lets retry and verify serve both public forms: onItem sees each item, and onEnd sees the
	 * final list or null.
	 */
	private interface RetryListener {
		void onItem(Map<String, Object> item);

		/** items is null when the store could not be read */
		void onEnd(List<Map<String, Object>> items);
	}

	private static void retry(final RetryListener listener) {
		final PPCore ppCore = PPCore.getInstance();
		if (ppCore == null) {
			PPLog.e(TAG, "[googleplay_retry] ppCore is null");
			// onEnd(null) still runs, so the caller's end event or error callback is never
			// skipped.
			listener.onEnd(null);
			return;
		}

		final Backing helper = new Backing(ppCore.getCtx());
		helper.startSetup(new Backing.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					PPLog.e(TAG, "[googleplay_retry] setup error : " + result);
					helper.dispose();
					listener.onEnd(null);
					return;
				}
				helper.queryInventoryAsync(false, new Backing.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						// The helper is released as soon as the inventory arrives, because verify
						// talks only to the server.
						helper.dispose();
						if (!result.isSuccess()) {
							PPLog.e(TAG, "[googleplay_retry] queryInventory error : " + result);
							listener.onEnd(null);
							return;
						}
						List<Purchase> purchases = new ArrayList<Purchase>();
						for (Purchase purchase : inventory.getAllPurchases()) {
							// Only in-app items are retried; subscriptions are left out.
							if (Backing.ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
								purchases.add(purchase);
							}
						}
						// Starts the chain at the first purchase with an empty result list that
						// every step appends to.
						verify(purchases, 0, new ArrayList<Map<String, Object>>(), listener);
					}
				});
			}
		});
	}

	/**
	 * Verifies purchases one after another from index, collecting the items the server answers.
	 */
	private static void verify(final List<Purchase> purchases, final int index, final List<Map<String, Object>> items, final RetryListener listener) {
		// End of the chain: with three purchases, indices 0, 1 and 2 are verified, and index 3
		// reports the list.
		if (index >= purchases.size()) {
			listener.onEnd(items);
			return;
		}
		final Purchase purchase = purchases.get(index);
		String googleOrder = Utility.convertToGoogleOrder(purchase.getOriginalJson(), purchase.getSignature());
		// An empty order means conversion failed; that purchase is skipped and the next one is
		// checked.
		if (googleOrder.length() == 0) {
			PPLog.e(TAG, "[googleplay_retry] convertToGoogleOrder error : " + purchase);
			verify(purchases, index + 1, items, listener);
			return;
		}
		// The current time in milliseconds is sent as text along with the converted order.
		PPCore.getInstance().registerProductOfGooglePlayMarketV3(Long.toString(System.currentTimeMillis()), googleOrder,
				new ApiCallbackAdapter<List<GoogleIAPResult>>() {
					@Override
					public void onSuccess(List<GoogleIAPResult> result) {
						for (GoogleIAPResult paymentResult : result) {
							// Items the server reports as already effected are not added to the
							// results.
							if (paymentResult.getIsEffected()) {
								PPLog.d(TAG, "[googleplay_retry] already item effectuate! product_id:" + paymentResult.getProductId());
								continue;
							}
							String errorCode = "";
							String errorMsg = "";
							// A verified result keeps its Google token under its pay id for
							// finishPurchase, and its error fields stay empty; the map's
							// synchronized wrapper makes this put and finishPurchase's remove
							// atomic.
							if (paymentResult.getResult()) {
								purchaseTokenMap.put(paymentResult.getPayId(), paymentResult.getGooglePurchaseToken());
							} else if (paymentResult.getWrongMember() != 0) {
								errorCode = PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code;
								errorMsg = String.valueOf(paymentResult.getWrongMember());
							} else {
								errorCode = PayErrorCode.API_ERR_PAY_VERIFY.code;
							}
							Map<String, Object> item = JSONManager.makePurchaseItem_onestore(paymentResult.getProductId(),
									paymentResult.getOrderId(), paymentResult.getProductType(), paymentResult.getPayId(),
									paymentResult.getDeveloperPayload(), paymentResult.getUserPayload(),
									paymentResult.getPurchaseToken(), paymentResult.getTime(), true, "", "", errorCode, errorMsg);
							items.add(item);
							listener.onItem(item);
						}
						// The next purchase is verified only after this answer, so one server call
						// is open at a time.
						verify(purchases, index + 1, items, listener);
					}

					@Override
					public void onError(Throwable e) {
						PPLog.e(TAG, "[googleplay_retry] verify error : " + purchase, e);
						// A failed call drops only this purchase; the chain still reaches onEnd.
						verify(purchases, index + 1, items, listener);
					}
				});
	}
}
