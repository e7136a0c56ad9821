/*
 * Runs one in-app purchase per launch against the store's billing client, then checks the result
 * with the server. onCreate reads the product id and user payload and initHelper builds
 * mPurchaseClient and registers the connection listener. Connecting triggers the billing-support
 * check, whose success calls buyProduct. buyProduct asks PPCore for a server payload, starts the
 * purchase with it, and sends the returned purchase fields to PPCore for verification. Each
 * failure along the way reports through JSONManager.invokeOnPurchaseFail and calls finish(), so
 * one run ends in either purchase callbacks or a failure report.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;

import d.c.b.a.d_2;
import d.c.b.a.e_2;
import d.c.b.a.o;
import d.c.b.a.q;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Owns a single purchase attempt: the activity lives only until a success or failure has been
 * reported.
 */
public class PPPurchaseOnestoreInputV5Activity extends Activity {
    /**
     * Passed with the purchase request so onActivityResult can tell the store's result apart from
     * other results.
     */
    private static final int PURCHASE_REQUEST_CODE = 2001;
    private static final int LOGIN_REQUEST_CODE = 1001;
    /**
     * Sent with both the billing-support check and the purchase request, so the two calls use the
     * same API level.
     */
    private static final int IAP_API_VERSION = 5;
    /**
     * Shared across the listeners below; each failure path overwrites it just before reporting, so
     * it holds only the most recent failure.
     */
    MarketFailException error;

    /**
     * Null until initHelper runs; buyProduct, checkBillingSupportedAndLoadPurchases and onDestroy
     * check for null before using it.
     */
    private o mPurchaseClient;
    /**
     * Both come from the launching intent's extras; product_id is the id reported with any failure
     * before the server returns per-item results.
     */
    private String user_payload;
    private String product_id;


    /**
     * Entry point of the flow after initHelper registers it: onConnected moves on to the billing
     * check, and the other two callbacks each end the activity with a distinct error code.
     */
    o.i mServiceConnectionListener = new o.i() {
        @Override
        public void onConnected() {
            PPLog.e("[onestore_inputActivity_connect] Service connected");
            checkBillingSupportedAndLoadPurchases();
        }

        @Override
        public void onDisconnected() {
            PPLog.e("[onestore_inputActivity_connect] Service disconnected");
            // A disconnect at any stage counts as a binding failure and closes the activity, even
            // if a purchase was already under way.
            error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_BINDING_FAIL_V5);
            JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
            finish();
        }

        @Override
        public void onErrorNeedUpdateException() {
            PPLog.e("[onestore_inputActivity_connect] onError, 원스토어 서비스앱의 업데이트가 필요합니다.");
            error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NEED_UPDATE_V5);
            JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
            finish();
        }
    };


    /**
     * Second stage: only onSuccess continues to buyProduct; each error callback maps to its own
     * error code and finishes.
     */
    o.a_2 mBillingSupportedListener = new o.a_2() {
        @Override
        public void onError(e_2 error) {
            PPLog.e("[onestore_inputActivity_support] onError, " + error.toString());
            PPLog.e(error.b());
            JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), createMarketException(error.a()));

            finish();
        }

        @Override
        public void onSuccess() {
            PPLog.e("[onestore_inputActivity_support] success");
            buyProduct(product_id);
        }

        @Override
        public void onErrorRemoteException() {
            PPLog.e("[onestore_inputActivity_support] 원스토어 서비스와 연결을 할 수 없습니다");
            error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SERVICE_UNAVAILABLEL_V5);
            JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
            finish();
        }

        @Override
        public void onErrorSecurityException() {
            PPLog.e("[onestore_inputActivity_support] 비정상 앱에서 결제가 요청되었습니다");
            error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SECURITY_ERR_V5);
            JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
            finish();
        }

        @Override
        public void onErrorNeedUpdateException() {
            PPLog.e("[onestore_inputActivity_support] 원스토어 앱 업데이트가 필요합니다.");
            error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NEED_UPDATE_V5);
            JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
            finish();
        }
    };

    /**
     * Two asynchronous steps run in sequence: first the server payload request, then the purchase
     * request that uses that payload. The purchase listener's onSuccess then starts a third step,
     * server verification. Every branch of every step ends in finish().
     */
    private void buyProduct(final String productId) {
        PPLog.e("buyProduct() - productId:" + productId + " productType: " + d_2.IN_APP.a());
        // Guards a call made before initHelper created the client; the failure is reported under
        // the current product_id rather than the productId argument, which are the same value in
        // the normal flow.
        if (mPurchaseClient == null) {
            PPLog.e("PurchaseClient is not initialized");
            error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_CLIENT_NULL_FAIL_V5);
            JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
            finish();
            return;
        }

        // The cast assumes getInstanceIfValid returns a PPImpl; a new transaction id is generated
        // per buyProduct call and sent to the server along with the user payload.
        String transactionId = ((PPImpl) PPImpl.getInstanceIfValid()).generateTransactionID();

        PPLog.e("[onestore_inputActivity_NeonPayload] start");
        // The server sees productId, user_payload and the transaction id; its IAPRequest reply
        // supplies the payload used for the purchase request below.
        PPCore.getInstance().requestOnestoreIapPayload(productId, user_payload, transactionId, new ApiCallbackAdapter<IAPRequest>() {
            @Override
            public void onSuccess(IAPRequest result) {
                PPLog.e("[onestore_inputActivity_NeonPayload] success "+result.toString());
                // The server's payload goes out with this request, not user_payload. If this
                // returns false, the failure is reported and the activity closes.
                if (!mPurchaseClient.a(IAP_API_VERSION,
                        PPPurchaseOnestoreInputV5Activity.this,PURCHASE_REQUEST_CODE,
                        productId,"",d_2.IN_APP.a(),result.getPayload(),"",false,
                        new o.f_2() {
                            @Override
                            public void onSuccess(q purchase) {
                                PPLog.e("[onestore_inputActivity_PurchaseAsync] success " + purchase.toString());
                                // Holds the app id from PPCore config, the onestore application id
                                // from the purchase init map, and store, order, purchase and
                                // package fields read from the purchase object.
                                JSONObject check_body = new JSONObject();
                                try {
                                    // Any exception while filling check_body, such as a
                                    // JSONException from put or a null map, lands in the catch and
                                    // fails the purchase without contacting the server.
                                    Map<String, Object> receiptInfoMap = ((PPImpl) PPImpl.getInstanceIfValid()).getPurchaseInitMap();
                                    check_body.put("appId", PPCore.getInstance().getConfig().appId);
                                    check_body.put("onestore_app_id", (String) receiptInfoMap.get("android_onestore_application_id"));
                                    check_body.put("storeId", purchase.e());
                                    check_body.put("orderId", purchase.c());
                                    check_body.put("purchaseId", purchase.f());
                                    check_body.put("packageName", purchase.d());
                                    check_body.put("storeInAppId", (String) receiptInfoMap.get("android_onestore_application_id"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    PPLog.e("[onestore_inputActivity_PurchaseAsync] json put fail " + e.toString());
                                    error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_FAIL_V5);
                                    JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
                                    finish();
                                    return;
                                }

                                PPLog.e("[onestore_inputActivity_NeonVerify] start");
                                // The request body is the JSON text of check_body; the reply is a
                                // list of IAPResult, one per verified item.
                                PPCore.getInstance().requestOnestoreVerifyAfterPaymentV5(check_body.toString(), new ApiCallbackAdapter<List<IAPResult>>() {
                                    @Override
                                    public void onError(Throwable e) {
                                        PPLog.e("[onestore_inputActivity_NeonVerify] fail " + e.toString());
                                        error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_FAIL_V5, Util.newMap("description", "purchase verifyStore onError: " + e.toString()));
                                        JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
                                        finish();
                                    }

                                    @Override
                                    public void onSuccess(List<IAPResult> paycoIAPResult) {
                                        PPLog.e("[onestore_inputActivity_NeonVerify] success : " + paycoIAPResult.toString());
                                        // Each item is reported on its own: a true result produces
                                        // a success callback and a false one a failure. An empty
                                        // list reports nothing and simply finishes.
                                        for (IAPResult item : paycoIAPResult) {
                                            PPLog.e("[onestore_inputActivity_NeonVerify] IAPResult : " + paycoIAPResult.toString());
                                            if (item.getResult()) {
                                                // The second argument is passed as an empty string
                                                // and the boolean as false; the other values are
                                                // copied from the server's IAPResult.
                                                JSONManager.invokeOnPurchase_onestore(item.getProductId(), "",
                                                        item.getProductType(), item.getPayId(), item.getDeveloperPayload(),
                                                        item.getUserPayload(), item.getPurchaseToken(), item.getTime(), false, item.getOrderId(), item.getPurchaseId());
                                            } else {
                                                PPLog.e("pp registerOnestoreMarketV5 result false");
                                                JSONManager.invokeOnPurchaseFail(item.getProductId(), item.getTime(), new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_VERIFY_ERROR));
                                            }
                                        }
                                        // Finishes only after the loop, so every item in the list
                                        // is reported before the activity closes.
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onError(e_2 error) {
                                PPLog.e("[onestore_inputActivity_PurchaseAsync] fail " + error.toString());
                                PPLog.e(error.b());
                                JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), createMarketException(error.a()));
                                finish();
                            }

                            @Override
                            public void onErrorRemoteException() {
                                PPLog.e("[onestore_inputActivity_PurchaseAsync] 원스토어 서비스와 연결을 할 수 없습니다");
                                error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SERVICE_UNAVAILABLEL_V5);
                                JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
                                finish();
                            }

                            @Override
                            public void onErrorSecurityException() {
                                PPLog.e("[onestore_inputActivity_PurchaseAsync]  비정상 앱에서 결제가 요청되었습니다");
                                error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SECURITY_ERR_V5);
                                JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
                                finish();
                            }

                            @Override
                            public void onErrorNeedUpdateException() {
                                PPLog.e("[onestore_inputActivity_PurchaseAsync]  원스토어 서비스앱의 업데이트가 필요합니다");
                                error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NEED_UPDATE_V5);
                                JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
                                finish();
                            }
                        })) {
                    // Reached when the purchase request call returns false; the listener is then
                    // never called, so this branch must report the failure and close the activity
                    // itself.
                    PPLog.e("Listener is null");
                    JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_FAIL_V5));
                    finish();
                } else {
                    PPLog.e("listener is existed");
                }
            }

            @Override
            public void onError(Throwable t) {
                PPLog.e("[onestore_inputActivity_NeonPayload] fail");
                JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), t);
                finish();
            }
        });
    }


    /**
     * Runs only from onConnected; billing support is confirmed before any payload or purchase
     * request is made.
     */
    private void checkBillingSupportedAndLoadPurchases() {
        if (mPurchaseClient == null) {
            error = new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_CLIENT_NULL_FAIL_V5);
            JSONManager.invokeOnPurchaseFail(product_id, System.currentTimeMillis(), error);
            finish();
            return;
        }

        // The outcome arrives asynchronously on mBillingSupportedListener, not as a return value.
        mPurchaseClient.a(
                IAP_API_VERSION, mBillingSupportedListener);

    }

    /**
     * Maps numeric store error codes to ErrorCode values: 1 to 12 and 1001 to 1004 each have their
     * own entry. For example, 7 gives ALREADY_OWNED and 1002 gives SIGNATURE_VERIFICATION. Any
     * other value, such as 0 or 13, falls through to the UNKNOWN error.
     */
    private MarketFailException createMarketException(int errCode) {
        switch (errCode) {
            case 1:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_USERCANCEL_V5);
            case 2:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SERVICE_UNAVAILABLEL_V5);
            case 3:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_BILLING_UNAVAILABLE_V5);
            case 4:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_ITEM_UNAVAILABLE_V5);
            case 5:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_DEVLOPER_ERR_V5);
            case 6:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_ERR_V5);
            case 7:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_ALREADY_OWNED_V5);
            case 8:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NOT_OWNED_V5);
            case 9:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_FAIL_V5);
            case 10:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NEED_LOGIN_V5);
            case 11:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_NEED_UPDATE_V5);
            case 12:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SECURITY_ERR_V5);
            case 1001:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_DATA_PARSING_V5);
            case 1002:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_SIGNATURE_VERIFICATION_V5);
            case 1003:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_ILLEGAL_ARGUMENT_V5);
            case 1004:
                return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_UNDEFINED_CODE_V5);
        }
        return new MarketFailException(ErrorCode.API_ERR_PAY_ONESTORE_UNKNOWN_V5);
    }

    /**
     * Requires the purchase init map to hold "android_onestore_license_key"; the key is passed
     * as-is to the client constructor.
     */
    private void initHelper() {
        Map<String, Object> purchaseInitMap = ((PPImpl) PPImpl.getInstanceIfValid()).getPurchaseInitMap();
        mPurchaseClient = new o(PPPurchaseOnestoreInputV5Activity.this,
                (String) purchaseInitMap.get("android_onestore_license_key"));
        // Registering the connection listener is what starts the chain; without it onConnected,
        // and so the whole purchase, never runs.
        mPurchaseClient.a(
                mServiceConnectionListener
        );
    }

    /**
     * Compares the given payload with the one stored under ONESTORE_USER_PAYLOAD in this
     * activity's private preferences. A missing entry reads as the empty string, and the
     * comparison is exact and case-sensitive.
     */
    private boolean isValidPayload(String serverPayload) {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        String savedPayload = sp.getString("ONESTORE_USER_PAYLOAD", "");
        PPLog.e("isValidPayload saved payload ::" + savedPayload);
        PPLog.e("isValidPayload server payload ::" + serverPayload);
        return savedPayload.equals(serverPayload);
    }

    /**
     * Uses commit(), so the write finishes before the method returns and a call to isValidPayload
     * right after it sees the new value.
     */
    private void savePayloadString(String value) {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.putString("ONESTORE_USER_PAYLOAD", value);
        spEdit.commit();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PPLog.e("onActivityResult resultCode " + resultCode);
        switch (requestCode) {
            case PURCHASE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Hands the returned Intent back to mPurchaseClient; a false return is only
                    // logged, and the activity stays open.
                    if (!mPurchaseClient.a(data)) {
                        PPLog.e("onActivityResult handlePurchaseData false ");
                    }
                } else {
                    // Any non-OK result is only logged here; no failure is reported and finish()
                    // is not called from this branch.
                    PPLog.e("onActivityResult user canceled");
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        product_id = bundle.getString("INAPP_ID");
        user_payload = bundle.getString("USER_PAYLOAD");

        // Starts the asynchronous chain; onCreate returns without waiting for the connection.
        initHelper();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PPLog.e("onDestroy()");
        // Skips cleanup when initHelper never created the client.
        if (mPurchaseClient == null) {
            PPLog.e("PurchaseClient is not initialized");
            return;
        }
        // Called on every destroy once the client exists, whichever success or failure path led to
        // finish().
        mPurchaseClient.b();
    }

}
