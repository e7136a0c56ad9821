/*
 * Looks up Google Play's localized prices for product ids passed in the launching intent, reports
 * them through JSONManager and then closes. onCreate may arm a timeout and then calls
 * initExtraAndGoogleIAP, which cleans the id list and starts billing setup. The setup callback
 * starts retry. retry sends ids to queryinventory in batches of 19, and each query's callback
 * calls retry again until no batches are left. productList and currency_code collect results
 * across batches. The timer sets timeResult and the billing path sets taskResult, and each side
 * checks the other's flag before it reports.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import com.brareno.core.LogLevel;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.googleplay.Backing;
import com.brareno.ui.internal.googleplay.IabResult;
import com.brareno.ui.internal.googleplay.Inventory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class PPPurchaseGoogleLocalPrice extends PPBaseActivity {

    private final String TAG = "pplus_gg_payment";
    /**
     * Billing helper created in initExtraAndGoogleIAP; it stays null if the extras or PPImpl are
     * missing, which onActivityResult checks.
     */
    private Backing mHelper;
    private String userPayload;
    /**
     * Request codes that onActivityResult dispatches on.
     */
    private final int REQ_PURCHASE = 100;
    private final int REQ_INCOMPLETE = 101;
    /**
     * skuId 값을 담기
     */
    private String storeInAppId;
    private String mProductType;

    private ProgressBar mProgressBar;

    private final String PRODUCT_SUBS = "SUBSCRIPTION";
    private final String PRODUCT_CUNS = "CONSUMABLE";
    private final String PRODUCT_NONCUNS = "NONCONSUMABLE";

    /**
     * Full id list from the INAPP_ID extra with empty strings removed; retry reads slices of it by
     * index.
     */
    private ArrayList<String> additionalSkuList;

    /**
     * The batch passed to the current queryInventoryAsync; retry fills it and the query callback
     * clears it.
     */
    private ArrayList<String> inputSkuList;

    /**
     * Number of batches already sent; the next slice starts at count * 19.
     */
    private int count;
    /**
     * Currency of the last product whose details were read; each read overwrites it, so one code
     * is reported for the whole list.
     */
    private String currency_code;
    /**
     * Flat result list with three entries per found product, in order: id, micro price, formatted
     * price.
     */
    private ArrayList productList;
    /**
     * Timeout in milliseconds from the measure extra; zero means no timer is scheduled.
     */
    private long measureTime;

    private Handler messageHandler;
    /**
     * Set on the Timer thread when the timeout fires; billing callbacks check it before reporting.
     */
    private boolean timeResult;
    /**
     * Set once the billing path has reported or closed; the timer checks it and stays silent if it
     * is set.
     */
    private boolean taskResult;

    /**
     * Reports a failure for storeInAppId through JSONManager and finishes in every branch. With
     * shouldShowMessage, a localized message is chosen by result code and only logged; a user
     * cancel skips the message. The only call here passes false.
     */
    private void callDelegateAndFinish(MarketFailException e, boolean shouldShowMessage) {
        if (shouldShowMessage) {
            if (e.resultCode.equals(ErrorCode.API_ERR_PAY_USER_CANCEL.code)) {
                JSONManager.invokeOnLocalPriceFail(storeInAppId, e);
                finish();
            } else {
                String msg;
                if (e.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code)) {
                    msg = getString(R.string.pp_googleplay_iab_unsupported, e.resultCode);
                } else if (e.resultCode.equals(ErrorCode.API_ERR_PAY_NEED_VERIFY.code)) {
                    msg = getString(R.string.pp_googleplay_iab_not_effectuate);
                } else if (e.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED.code)) {
                    msg = getString(R.string.pp_googleplay_iab_already_owned_subs_item);
                } else {
                    msg = getString(R.string.pp_googleplay_iab_errcode, e.resultCode);
                }


                JSONManager.invokeOnLocalPriceFail(storeInAppId, e);

                PPLog.e(msg);
                finish();
            }
        } else {
            JSONManager.invokeOnLocalPriceFail(storeInAppId, e);
            finish();
        }
    }

    /**
     * Maps a response code to a MarketFailException. This class also passes -1003 for an empty id
     * list and 9 for the timeout. Any unlisted code becomes API_ERR_PAY_GOOGLE_UNKNOWN.
     */
    private MarketFailException createMarketException(int resCode) {
        switch (resCode) {
            case -1005: {
                return new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);
            }
            case -1004: {
                return new MarketFailException(ErrorCode.API_ERR_USING_NONCONSUMABLE);
            }
            case -1003: {
                return new MarketFailException(ErrorCode.API_ERR_EMPTY_PARAMETER);
            }
            case 1: {
                return new MarketFailException(ErrorCode.API_ERR_EMPTY_PARAMETER);
            }
            case 3: {
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED);
            }
            case 4: {
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE);
            }
            case 5: {
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER);
            }
            case 6: {
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR);
            }
            case 7: {
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED);
            }
            case 8: {
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED);
            }
            case 9: {
                return new MarketFailException(ErrorCode.API_ERR_TIMEOUT);
            }
            default: {
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN);
            }
        }
    }

    /**
     * Reads the launching extras, cleans the id list and starts billing setup; the rest of the
     * lookup runs from the setup callback.
     */
    private void initExtraAndGoogleIAP() {

        final Bundle extras = getIntent().getExtras();
        final PPImpl impl = (PPImpl) PPImpl.getInstanceIfValid();

        // Without extras or a valid PPImpl nothing is reported; the activity just closes, unless
        // the timer has already closed it.
        if (extras == null || impl == null) {
            if(!timeResult) {
                taskResult = true;
                finish();
            }

            return;
        }

        additionalSkuList = (ArrayList<String>) getIntent().getSerializableExtra("INAPP_ID");

        // Iterator.remove lets empty ids be dropped while looping without a
        // ConcurrentModificationException.
        for (Iterator<String> it = additionalSkuList.iterator(); it.hasNext(); ) {
            boolean isEmpty = it.next().equals("");

            if (isEmpty) {
                it.remove();
            }
        }

        // No usable ids remain, so an empty-parameter failure is reported with a blank id before
        // billing is touched.
        if (additionalSkuList.isEmpty()) {
            JSONManager.invokeOnLocalPriceFail("", createMarketException(-1003));
            taskResult = true;
            finish();
            return;
        }

        PPLog.d(TAG, "[initExtraAndGoogleIAP] storeInAppId:" + storeInAppId);

        mHelper = new Backing(this);
        mHelper.enableDebugLogging(PPCore.isLoggable(LogLevel.DEBUG));

        mHelper.startSetup(new Backing.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                PPLog.d(TAG, "startSetup onIabSetupFinished : " + result);

                if (!result.isSuccess()) {
                    PPLog.e(TAG, "startSetup error : " + result);
                    // A setup failure is reported only if the timeout has not fired yet.
                    if (!timeResult) {
                        callDelegateAndFinish(createMarketException(result.getResponse()), false);
                        taskResult = true;
                        return;
                    }
                }

                // Resets batch state so that the first retry sends ids 0 to 18.
                count = 0;
                currency_code = "";
                productList = new ArrayList<String>();
                retry();
            }
        });


    }

    /**
     * Queries details for the current batch, adds them to productList in the callback, then asks
     * retry for the next batch.
     */
    private void queryinventory() {
        PPLog.e("InputSkuList param : " + inputSkuList);
        mHelper.queryInventoryAsync(true, inputSkuList, new Backing.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                PPLog.e("onQueryInventoryFinished result : " + result.toString());

                if (!result.isSuccess()) {
                    PPLog.e("pplus_gg_payment", "queryInventoryAsync error : " + result);
                    if (!timeResult) {
                        JSONManager.invokeOnLocalPriceFail("", createMarketException(result.getResponse()));
                        taskResult = true;
                        finish();
                        return;
                    }
                }

                // An id that throws here is logged and skipped, so the other ids in the batch are
                // still collected.
                for (int i = 0; i < inputSkuList.size(); i++) {
                    try {
                        PPLog.e("인앱결제테스트 디테일 : ", inventory.getSkuDetails(inputSkuList.get(i).toString()).toString());
                        PPLog.e("인앱결제테스트 price : ", inventory.getSkuDetails(inputSkuList.get(i).toString()).getPrice());
                        PPLog.e("인앱결제테스트 productid : ", inventory.getSkuDetails(inputSkuList.get(i).toString()).getSku());
                        PPLog.e("인앱결제테스트 currency : ", inventory.getSkuDetails(inputSkuList.get(i).toString()).getPriceCurrencyCode());
                        PPLog.e("인앱결제테스트 micro_price : ", inventory.getSkuDetails(inputSkuList.get(i).toString()).getPriceMicro());


                        currency_code = inventory.getSkuDetails(inputSkuList.get(i).toString()).getPriceCurrencyCode();

                        // Adding exactly three entries per product keeps productList aligned in
                        // id, micro price, formatted price triples.
                        productList.add(inventory.getSkuDetails(inputSkuList.get(i).toString()).getSku());
                        productList.add(inventory.getSkuDetails(inputSkuList.get(i).toString()).getPriceMicro());
                        productList.add(inventory.getSkuDetails(inputSkuList.get(i).toString()).getPrice());
                    } catch (Exception e) {
                        PPLog.e("Wrong registered inapp_id : ", inputSkuList.get(i).toString());
                        e.printStackTrace();
                    }
                }

                // Clearing is needed because retry appends the next slice to this same list.
                inputSkuList.clear();
                retry();
            }
        });

    }

    /**
     * Sends the next batch of at most 19 ids, or reports the collected prices once count reaches
     * size / 19 + 1. Example with 40 ids: the limit is 40 / 19 + 1 = 3, so ids 0-18, 19-37 and
     * 38-39 are queried as count becomes 1, 2 and 3. The next call adds nothing, because its slice
     * starts at 57, finds 3 < 3 false and reports success.
     */
    private void retry() {
        int onceSize = 19;
        // End index of this slice, capped at the list size.
        int size = (count + 1) * onceSize < additionalSkuList.size() ? (count + 1) * onceSize : additionalSkuList.size();

        for (int i = count * onceSize; i < size; i++) {
            inputSkuList.add(additionalSkuList.get(i).toString());
        }

        if (count < additionalSkuList.size() / onceSize + 1) {
            count += 1;
            queryinventory();
        } else {
            if (!timeResult) {
                JSONManager.invokeOnLocalPrice(productList, currency_code);
                taskResult = true;
                finish();
                return;
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Purchase results go to the billing helper first and fall back to default handling; an
     * incomplete-request result only closes. Nothing is reported to JSONManager here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (mHelper == null) {
            PPLog.e(TAG, "onActivityResult : helper is null.");
            finish();
            return;
        }

        switch (requestCode) {
            case REQ_PURCHASE: {

                if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");

                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }

                break;
            }
            case REQ_INCOMPLETE: {

                finish();
                break;
            }
        }
    }

    /**
     * Back closes the activity without reporting any result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PPLog.d(TAG, "onCreate");
        Util.FullScreencall(PPPurchaseGoogleLocalPrice.this);

        additionalSkuList = new ArrayList<String>();
        // inputSkuList must exist before the first retry appends to it.
        inputSkuList = new ArrayList<>();

        timeResult = false;
        taskResult = false;
        // Created on the main thread, so the posted timeout work runs there instead of on the
        // Timer thread.
        messageHandler = new Handler();

        TimerTask timer_task = new TimerTask() {

            @Override
            public void run() {
                // If the billing path has already finished, the timeout only logs.
                if (!taskResult) {
                    timeResult = true;

                    messageHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            JSONManager.invokeOnLocalPriceFail("", createMarketException(9));
                            PPLog.e("Timeout event occur");
                            finish();
                        }
                    });
                }

                PPLog.e("Timeout event terminate");
            }
        };

        try {
            // A missing extras bundle throws here and is caught, and measureTime stays 0 so no
            // timer runs. An absent measure key also gives 0.
            measureTime = getIntent().getExtras().getLong("measure");

            if (measureTime != 0) {
                Timer timer = new Timer();
                timer.schedule(timer_task, measureTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        initExtraAndGoogleIAP();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PPLog.d(TAG, "onDestroy");

    }

}
