/*
 * Runs one Google Play in-app purchase for a caller and reports the outcome through JSONManager
 * callbacks, showing only a centered spinner in the meantime. onCreate builds the spinner view and
 * then starts a chain of asynchronous steps: billing helper setup, an inventory check for the
 * requested item, a server request for the developer payload and product type, the purchase flow,
 * and finally server verification of the signed order. A failure at any step is reported through
 * callDelegateAndFinish or invokeOnPurchaseFail, and the activity then closes. onActivityResult
 * must forward REQ_PURCHASE results to the helper so the purchase listener fires. The fields
 * storeInAppId, userPayload, mProductType and mHelper are filled in during this chain and read by
 * later callbacks.
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.GoogleplayUtil;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.internal.googleplay.Backing;
import com.brareno.ui.internal.googleplay.IabResult;
import com.brareno.ui.internal.googleplay.Inventory;
import com.brareno.ui.internal.googleplay.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * The back button is disabled, so the screen leaves only through finish() on a success or failure
 * path.
 */
public class PPPurchaseGoogleplayInputActivity extends PPBaseActivity {

    private final String TAG = "pplus_gg_payment";
    /**
     * Request code given to both purchase flows; onActivityResult forwards only this code to the
     * helper.
     */
    private final int REQ_PURCHASE = 100;
    private final int REQ_INCOMPLETE = 101;
    /**
     * The three product type strings are compared against the use type returned by the server to
     * choose the purchase flow or refuse it.
     */
    private final String PRODUCT_SUBS = "SUBSCRIPTION";
    private final String PRODUCT_CUNS = "CONSUMABLE";
    private final String PRODUCT_NONCUNS = "NONCONSUMABLE";

    private String userTid;
    private List additionalSkuList;
    private ProgressBar mProgressBar;
    /**
     * 서버에 등록된 인앱 상품id
     */
    String storeInAppId;
    /**
     * Read from the USER_PAYLOAD extra and passed unchanged to the server payload request.
     */
    String userPayload;

    /**
     * Set in the payload request callback and normalized there, so it is never null or empty when
     * a flow is chosen.
     */
    String mProductType;

    /**
     * Reports a failure for storeInAppId exactly once and closes the activity. When isShown is
     * false, or the code is user-cancel or duplicated-process, it reports at once. Otherwise it
     * shows a mapped message in a non-cancelable dialog and reports only after the user taps
     * confirm.
     */
    final void callDelegateAndFinish(final MarketFailException mfe, boolean isShown) {
        if (isShown) {
            if (mfe.resultCode.equals(ErrorCode.API_ERR_PAY_USER_CANCEL.code)) {
                JSONManager.invokeOnPurchaseFail(storeInAppId, 0, mfe);
                finish();
            } else if (mfe.resultCode.equals(ErrorCode.API_ERR_DUPLICATED_ASYNCPROCESS.code)) {
                JSONManager.invokeOnPurchaseFail(storeInAppId, 0, mfe);
                finish();
            } else {
                String guideString;
                if (mfe.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code)) {
                    guideString = getString(R.string.pp_googleplay_iab_unsupported, mfe.resultCode);
                } else if (mfe.resultCode.equals(ErrorCode.API_ERR_PAY_NEED_VERIFY.code)) {
                    guideString = getString(R.string.pp_googleplay_iab_not_effectuate);
                } else if (mfe.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED.code)){
                	guideString = getString(R.string.pp_googleplay_iab_already_owned_subs_item);
                } else {
                    // Codes without a dedicated message fall back to a generic text that embeds
                    // the result code.
                    guideString = getString(R.string.pp_googleplay_iab_errcode, mfe.resultCode);
                }

                // If building or showing the dialog throws, the original error is replaced by
                // API_ERR_SHOW_DIAG_FAIL, so the caller still gets one failure callback.
                try {
                    showDiag(guideString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JSONManager.invokeOnPurchaseFail(storeInAppId, 0, mfe);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    PPLog.e("showDiag ERROR!!!");
                    JSONManager.invokeOnPurchaseFail(storeInAppId, 0, new MarketFailException(ErrorCode.API_ERR_SHOW_DIAG_FAIL));
                    finish();
                }
            }
        } else {
            JSONManager.invokeOnPurchaseFail(storeInAppId, 0, mfe);
            finish();
        }
    }

    /**
     * Maps the numeric response of an IabResult to a MarketFailException, for example 7 to
     * already-owned and -1005 to user-cancel. Both -1004 and 1 give API_ERR_USING_NONCONSUMABLE.
     * Any code not listed becomes API_ERR_PAY_GOOGLE_UNKNOWN.
     */
    final MarketFailException createMarketException(final int errorCode) {
        MarketFailException e;
        switch (errorCode) {
            case 7:
                e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED);
                break;
            case -1005:
                e = new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
                break;
            case 5:
                e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER);
                break;
            case 3:
                e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED);
                break;
            case 4:
                e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE);
                break;
            case 6:
                e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR);
                break;
            case 9:
                e = new MarketFailException(ErrorCode.API_ERR_DUPLICATED_ASYNCPROCESS);
                break;
            case -1004:
            case 1:
            	e = new MarketFailException(ErrorCode.API_ERR_USING_NONCONSUMABLE);
            	break;
            case 8:
            	e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED);
            	break;
            default:
                e = new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN);
        }
        return e;
    }

    /**
     * Created only after the extras pass validation, so it stays null when the activity closes
     * early; onActivityResult checks for that.
     */
    Backing mHelper;

    /**
     * Validates the launch extras, then runs the asynchronous purchase chain. Each nested listener
     * starts the next step only after the previous one succeeds.
     */
    private void initExtraAndGoogleIAP() {
        final Bundle extras = getIntent().getExtras();
        final PPImpl core = (PPImpl) PPImpl.getInstanceIfValid();
        // Both the extras and a valid PPImpl instance are required; the failure still carries the
        // in-app id when the extras exist.
        if (extras == null || core == null) {
            JSONManager.invokeOnPurchaseFail(extras == null ? null : extras.getString("INAPP_ID"), 0, new MarketFailException(ErrorCode.API_ERR_EMPTY_PARAMETER));
            finish();
            return;
        }

        storeInAppId = extras.getString("INAPP_ID");
        userPayload = extras.getString("USER_PAYLOAD");

        // One transaction id is generated before the asynchronous chain and captured by its
        // closures, so the payload request and verifyPurchaseToServer share the same value.
        final String tid = core.generateTransactionID();

        // A null or empty id fails here, before any billing helper exists.
        if (storeInAppId == null || storeInAppId.length() == 0) {
            PPLog.d(TAG, "[initExtraAndGoogleIAP] storeInAppId is invalid");
            callDelegateAndFinish(new MarketFailException(ErrorCode.API_ERR_EMPTY_PARAMETER), false);
            return;
        }

        PPLog.d(TAG, "[initExtraAndGoogleIAP] storeInAppId:" + storeInAppId);

        // Create the helper, passing it our context
        mHelper = new Backing(PPPurchaseGoogleplayInputActivity.this);

        // Helper debug output follows whether core logging is enabled at DEBUG level.
        mHelper.enableDebugLogging(PPCore.isLoggable(LogLevel.DEBUG));

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new Backing.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                PPLog.d(TAG, "startSetup onIabSetupFinished : " + result);

                if (result.isSuccess() == false) {
                    // Setup failed: report the error and close.
                    PPLog.e(TAG, "startSetup error : " + result);
                    callDelegateAndFinish(createMarketException(result.getResponse()), false);
                    return;
                }

                // The inventory is checked before buying, so an item the user still owns never
                // reaches the purchase flow.
                mHelper.queryInventoryAsync(false, new Backing.QueryInventoryFinishedListener() {

                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (result.isSuccess() == false) {
                            PPLog.e(TAG, "queryInventoryAsync error : " + result);
                            callDelegateAndFinish(createMarketException(result.getResponse()), false);
                        } else {
                            Purchase purchase = inventory.getPurchase(storeInAppId);
                            if (purchase != null) {
                                PPLog.d(TAG, "google purchase info: storeInAppId:"
                                    + storeInAppId + ", purchase:" + purchase);
                                // An owned item of type "inapp" ends with API_ERR_PAY_NEED_VERIFY
                                // and any other owned type with already-owned; neither case starts
                                // a purchase.
                                if(purchase.getItemType().equals("inapp"))
                                    callDelegateAndFinish(new MarketFailException(ErrorCode.API_ERR_PAY_NEED_VERIFY), false);
                                else
                                    callDelegateAndFinish(new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED), false);
                            } else {
                                // The server supplies the developer payload attached to the
                                // purchase and the use type that selects the flow.
                                PPCore.getInstance().getGoogleIAPRequestInfoV3(storeInAppId, tid, userPayload, 
                                        new ApiCallbackAdapter<GoogleIAPRequest>() {
                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        PPLog.e(TAG, "pp payload error : " + e.toString());
                                        // Server errors are passed through as the original
                                        // Throwable rather than mapped to an ErrorCode.
                                        JSONManager.invokeOnPurchaseFail(storeInAppId, 0, e);
                                        finish();
                                    }
                                    @Override
                                    public void onSuccess(GoogleIAPRequest result) {
                                        super.onSuccess(result);
                                        final String payload = result.getDeveloperPayload();
                                        PPLog.d(TAG, "payload : " + payload);
                                        mProductType = result.getUseType();

                                        if ("SUBSCRIPTION_GLOBAL".equals(mProductType)) {
                                            // 정액 상품에 대해서 서버에서는 SUBSCRIPTION_GLOBAL을 넘겨주는데
                                            // 안드로이드에서는 SUBSCRIPTION으로 처리한다.
                                            mProductType = PRODUCT_SUBS;
                                        }

                                        // A missing use type defaults to CONSUMABLE. After this
                                        // step, "SUBSCRIPTION_GLOBAL" and "SUBSCRIPTION" take the
                                        // subscription flow, null or empty takes the consumable
                                        // flow, and any other value except NONCONSUMABLE also
                                        // falls to the subscription branch.
                                        if (mProductType == null
                                                || TextUtils.isEmpty(mProductType)) {
                                            mProductType = PRODUCT_CUNS;
                                        }

                                        // NONCONSUMABLE is refused by passing -1004, which
                                        // createMarketException turns into
                                        // API_ERR_USING_NONCONSUMABLE.
                                        if (mProductType.equals(PRODUCT_NONCUNS)) {
                                            PPLog.e(TAG, "launchPurchaseFlow error : Do not using NONCONSUMABLE type in Android");
                                            callDelegateAndFinish(createMarketException(-1004), false);
                                        } else {
                                            if (mProductType.equals(PRODUCT_CUNS)) {
                                                // The server payload is handed to the flow as the
                                                // developer payload, and the listener runs once
                                                // onActivityResult forwards the REQ_PURCHASE result.
                                                mHelper.launchPurchaseFlow(PPPurchaseGoogleplayInputActivity.this, storeInAppId,
                                                    REQ_PURCHASE, new Backing.OnIabPurchaseFinishedListener() {
                                                    @Override
                                                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                                        if (result.isSuccess() == false) {
                                                            PPLog.e(TAG, "launchPurchaseFlow error : " + result);
                                                            callDelegateAndFinish(createMarketException(result.getResponse()), false);
                                                        } else {
                                                            PPLog.d(TAG, "launchPurchaseFlow success.");
                                                            // Only a successful purchase goes on to server
                                                            // verification; the activity stays open until that
                                                            // finishes.
                                                            verifyPurchaseToServer(purchase, tid);
                                                        }
                                                    }
                                                }, payload);
                                            } else {
                                                // Same handling as the consumable branch, but
                                                // through the helper's subscription flow.
                                                mHelper.launchSubscriptionPurchaseFlow(PPPurchaseGoogleplayInputActivity.this, storeInAppId,
                                                        REQ_PURCHASE, new Backing.OnIabPurchaseFinishedListener() {
                                                    @Override
                                                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                                        if (result.isSuccess() == false) {
                                                            PPLog.e(TAG, "launchSubscriptionPurchaseFlow error : " + result);
                                                            callDelegateAndFinish(createMarketException(result.getResponse()), false);
                                                        } else {
                                                            PPLog.d(TAG, "launchSubscriptionPurchaseFlow success.");
                                                            verifyPurchaseToServer(purchase, tid);
                                                        }
                                                    }
                                                }, payload);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the view in code: a FrameLayout holding only a wrap-content progress bar centered in
     * it.
     */
    private void setWidget() {
        FrameLayout rootlayout = new FrameLayout(this);
        mProgressBar = new ProgressBar(this);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        rootlayout.addView(mProgressBar, lp);

        setContentView(rootlayout);
    }

    /**
     * The dialog cannot be cancelled and has only a confirm button, so okHandler is the only way
     * to dismiss it.
     */
    private void showDiag(final String message, final DialogInterface.OnClickListener okHandler) {
        new AlertDialog.Builder(PPPurchaseGoogleplayInputActivity.this)
                .setMessage(message)
                .setTitle(R.string.pp_alert)
                .setCancelable(false)
                .setPositiveButton(R.string.pp_confirm, okHandler)
                .show();
    }
    
    /**
     * Sends the signed purchase to the server and reports one callback for each returned result,
     * then closes. If convertToGoogleOrder gives an empty string, the purchase fails with
     * API_ERR_UNKNOWN and the server is never called.
     */
    final void verifyPurchaseToServer(final Purchase purchase, final String tid) {
        String googleOrder = Utility.convertToGoogleOrder(purchase.getOriginalJson(), purchase.getSignature());
        if (googleOrder.length() == 0) {
            PPLog.e(TAG, "convertToGoogleOrder error.");
            JSONManager.invokeOnPurchaseFail(storeInAppId, purchase.getPurchaseTime(), new MarketFailException(ErrorCode.API_ERR_UNKNOWN));
            finish();
            return;
        }
        // The current time in milliseconds serves as a shared key for the three executeElk events
        // and the registration call, so the call and its result can be matched.
        final String thread_name = Long.toString(System.currentTimeMillis());
        PPCore.getInstance().executeElk(
                Long.toString(PPCore.getInstance().getConfig().appId), 
                Long.toString(PPCore.getInstance().getMemerId()), 
                "billing_sdk_call_verify", 
                thread_name, 
                "GoogleMarket");
        // Registration uses thread_name and the converted order, with the purchase time attached
        // to failures for the caller.
        PPCore.getInstance().registerProductOfGooglePlayMarketV3(
                thread_name, 
                googleOrder, 
                new ApiCallbackAdapter<List<GoogleIAPResult>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                PPCore.getInstance().executeElk(
                        Long.toString(PPCore.getInstance().getConfig().appId), 
                        Long.toString(PPCore.getInstance().getMemerId()), 
                        "billing_sdk_callback_fail_verify", 
                        thread_name, 
                        "GoogleMarket");
                PPLog.d(TAG, "pp registerMarketV3 error : " + e.toString());
                JSONManager.invokeOnPurchaseFail(
                        storeInAppId, 
                        purchase.getPurchaseTime(), 
                        e);
                finish();
            }

            @Override
            public void onSuccess(List<GoogleIAPResult> result) {
                super.onSuccess(result);
                PPCore.getInstance().executeElk(
                        Long.toString(PPCore.getInstance().getConfig().appId), 
                        Long.toString(PPCore.getInstance().getMemerId()), 
                        "billing_sdk_callback_success_verify", 
                        thread_name, 
                        "GoogleMarket");
                // For each result: items already in effect are only logged and give no callback;
                // successful ones store the Google purchase token under their payId in
                // GoogleplayUtil.purchaseTokenMap and report success; the rest report
                // API_ERR_PAY_VERIFY. An empty list closes the activity without any callback.
                for (GoogleIAPResult paymentResult : result) {
                    if(paymentResult.getIsEffected()) {
                        PPLog.d(TAG, "pp registerMarketV3 result: already item effectuate! product_id:" 
                                + paymentResult.getProductId());
                    } else {
                        if(paymentResult.getResult()) {
                            GoogleplayUtil.purchaseTokenMap.put(paymentResult.getPayId(), 
                                    paymentResult.getGooglePurchaseToken());
                            JSONManager.invokeOnPurchase(
                                    paymentResult.getProductId(), 
                                    paymentResult.getOrderId(), 
                                    paymentResult.getProductType(), 
                                    paymentResult.getPayId(), 
                                    paymentResult.getDeveloperPayload(), 
                                    paymentResult.getUserPayload(), 
                                    paymentResult.getPurchaseToken(), 
                                    paymentResult.getTime(), 
                                    false);
                        } else {
                            PPLog.d(TAG, "pp registerMarketV3 result error");
                            JSONManager.invokeOnPurchaseFail(storeInAppId, purchase.getPurchaseTime(), new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));
                        }
                    }
                }
                // finish runs once, after all results are handled, so several callbacks can fire
                // before the screen closes.
                finish();
            }
        });
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Left empty so the back button cannot interrupt a purchase in progress.
     */
    @Override
    public void onBackPressed() {
        // Can't cancel
    }

    /**
     * A null helper means setup never started, so any returned result simply closes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) {
            PPLog.e(TAG, "onActivityResult : helper is null.");
            finish();
            return;
        }
        switch (requestCode) {
        case REQ_PURCHASE:
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
            break;
        // REQ_INCOMPLETE only closes the activity; any other request code is ignored.
        case REQ_INCOMPLETE:
            finish();
            break;
        }
    }
    
    /**
     * Stops at once if Utility reports the SDK instance as invalid. Otherwise the spinner is set
     * up before initExtraAndGoogleIAP, so it shows while the asynchronous steps run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PPLog.d(TAG, "onCreate");
        if (!Utility.checkValidInstance_activity(this)) {
            finish();
            return;
        }

        additionalSkuList = new ArrayList<String>();

        setWidget();
        initExtraAndGoogleIAP();
    }

    /**
     * Only logs; no billing helper cleanup happens here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PPLog.d(TAG, "onDestroy");
    }
}
