/*
 * Finishes and recovers store in-app purchases, reporting results to the app through delegate and
 * JSON callbacks. finishPuchase optionally tells the server that a pay id is finished. Separately,
 * it connects a client, runs a support step, queries in-app purchases and consumes each entry
 * whose c() value matches the given order id. Both retryUnfinishedTransaction overloads run the
 * same connect, support and query chain, send every queried purchase to the server in one
 * verification request, and turn each verification result into a retry-purchase report. The
 * no-argument form dispatches each result separately and then fires the retry-end delegate, while
 * the callback form gathers all results into one list for the given PPCallback. No state is kept
 * between calls; each call reads the PPCore and PPImpl singletons afresh.
 */
package com.brareno.ui.billing.onestore;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.PayErrorCode;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import d.c.b.a.d_2;
import d.c.b.a.e_2;
import d.c.b.a.o;
import d.c.b.a.q;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that finish and retry store purchases. Each public method builds its own client
 * from the license key in the purchase init map and terminates it (b()) once the last store step
 * has answered. It chains its steps through nested callbacks, so
 * each step starts only from the success callback of the step before it.
 */
public class OnestoreUtil {

    /**
     * Runs two independent paths: an optional server finish for payId and a store-side chain that
     * consumes the purchase whose c() value equals orderId. The server call is started first, but
     * neither path waits for the other, so either may complete first. The method returns at once
     * and all store work happens in callbacks. For example, with orderId "A" and a query returning
     * entries whose c() values are "A" and "B", only the "A" entry is consumed and the "B" entry
     * is only logged.
     */
    public static void finishPuchase(final String orderId, final String payId) {
        PPLog.e("[onestore_finish]");

        PPLog.e("[onestore_finish_consumeAsync] 인자로 들어온 " + orderId);

        // Without the core singleton there is no context for the client or the server call, so the
        // method stops here and fires the retry-end delegate instead of doing any store work.
        final PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e("[onestore_finish] ppCore or ppImpl is null");
            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            return;
        }

        // A null payId skips only the server finish; the store consume below still runs.
        if (payId != null) {
            // The outcome is only logged through the adapter; it neither gates nor cancels the
            // store chain below.
            ppCore.finishPurchase(payId, new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    super.onSuccess(result);
                    PPLog.e("[onestore_finish_neonserver] Onestore finishPurchase success! pay_id:" + payId);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    PPLog.e("[onestore_finish_neonserver] Onestore finishPurchase error! pay_id:" + payId);
                }
            });
        }

        // This catch sees only exceptions thrown while building the client and registering the
        // connect listener; exceptions thrown later inside the asynchronous callbacks do not reach
        // it.
        try {

            PPLog.e("[onestore_finish_line_1]");

            PPImpl ppImpl = (PPImpl)PPImpl.getInstanceIfValid();
            // The purchase init map supplies the license key used to build the client; in the
            // retry methods the same map also supplies the application id sent to the server.
            Map<String, Object> paymentInitData = ppImpl.getPurchaseInitMap();

            PPLog.e("[onestore_finish_line_2]");

            // A new client is built for every call and held as final so that every nested callback
            // below can reach it and terminate it.
            final o mPurchaseClient = new o(ppCore.getCtx(), (String) paymentInitData.get("android_onestore_license_key"));

            PPLog.e("[onestore_finish_line_3]");

            // The connect listener is the root of the chain; its update-needed and disconnected
            // branches only log, so after either of them no later step runs and no delegate fires.
            mPurchaseClient.a(new o.i() {

                @Override
                public void onErrorNeedUpdateException() {
                    PPLog.e("[onestore_finish_connect] 원스토어앱 업데이트가 필요합니다.");
                }

                @Override
                public void onDisconnected() {
                    PPLog.e("[onestore_finish_connect] 바인딩 실패");
                }

                @Override
                public void onConnected() {

                    PPLog.e("[onestore_finish_line_4]");

                    // Each of the four error branches of the support step logs, terminates the
                    // client and fires nothing else, so a failed check ends this method without
                    // telling any caller.
                    mPurchaseClient.a(5, new o.a_2() {

                        @Override
                        public void onErrorSecurityException() {
                            PPLog.e("[onestore_finish_support] 비정상 앱에서 결제가 요청되었습니다");
                            mPurchaseClient.b();
                        }

                        @Override
                        public void onErrorRemoteException() {
                            PPLog.e("[onestore_finish_support] 원스토어 서비스와 연결을 할 수 없습니다");
                            mPurchaseClient.b();
                        }

                        @Override
                        public void onErrorNeedUpdateException() {
                            PPLog.e("[onestore_finish_support] 원스토어앱 업데이트가 필요합니다.");
                            mPurchaseClient.b();
                        }

                        @Override
                        public void onError(e_2 billingError) {
                            PPLog.e("[onestore_finish_support] onError, " + billingError.toString());
                            mPurchaseClient.b();
                        }

                        @Override
                        public void onSuccess() {

                            PPLog.e("[onestore_finish_line_5]");

                            if (mPurchaseClient == null) {
                                PPLog.e("[onestore_finish_support] PurchaseClient is not initialized");
                                return;
                            }

                            // Queries in-app purchases using the IN_APP value from d_2; the list
                            // handed to onSuccess is what orderId is matched against.
                            mPurchaseClient.a(5, d_2.IN_APP.a(), new o.g_2() {

                                @Override
                                public void onErrorRemoteException() {
                                    PPLog.e("[onestore_finish_queryPurchase] 원스토어 원격 통신 실패");
                                    mPurchaseClient.b();
                                }

                                @Override
                                public void onErrorNeedUpdateException() {
                                    PPLog.e("[onestore_finish_queryPurchase] 원스토어 업데이트 요망");
                                    mPurchaseClient.b();
                                }

                                @Override
                                public void onError(e_2 billingError) {
                                    PPLog.e("[onestore_finish_queryPurchase] " + billingError.toString());
                                    mPurchaseClient.b();
                                }

                                @Override
                                public void onErrorSecurityException() {
                                    PPLog.e("[onestore_finish_queryPurchase] 원스토어 보안 검증 실패");
                                    mPurchaseClient.b();
                                }

                                @Override
                                public void onSuccess(List<q> list, String s) {

                                    PPLog.e("[onestore_finish_line_6]");

                                    // Records whether any consume was started: if one was, the
                                    // consume callbacks terminate the client; if none was, the
                                    // check after the loop does.
                                    boolean consuming = false;
                                    for (q purchaseData : list) {

                                        // The loop does not stop at the first match, so every
                                        // entry whose c() value equals orderId gets its own
                                        // consume request.
                                        if (purchaseData.c().equals(orderId)) {
                                            consuming = true;

                                            // The consume listener terminates the client on
                                            // success and on every error branch, so the client
                                            // ends once the consume has answered.
                                            mPurchaseClient.a(5, purchaseData, new o.b_2() {

                                                @Override
                                                public void onErrorRemoteException() {
                                                    PPLog.e("[onestore_finish_consumeAsync] 원스토어 원격 통신 실패");
                                                    mPurchaseClient.b();
                                                }

                                                @Override
                                                public void onErrorNeedUpdateException() {
                                                    PPLog.e("[onestore_finish_consumeAsync] 원스토어 업데이트 요망");
                                                    mPurchaseClient.b();
                                                }

                                                @Override
                                                public void onErrorSecurityException() {
                                                    PPLog.e("[onestore_finish_consumeAsync] 원스토어 보안 검증 실패");
                                                    mPurchaseClient.b();
                                                }

                                                @Override
                                                public void onError(e_2 billingError) {
                                                    PPLog.e("[onestore_finish_consumeAsync] " + billingError.toString());
                                                    mPurchaseClient.b();
                                                }

                                                @Override
                                                public void onSuccess(q purchase) {
                                                    PPLog.e("[onestore_finish_consumeAsync] Consume success!!!~");
                                                    mPurchaseClient.b();
                                                }
                                            });

                                        } else {
                                            // Entries that do not match are logged and left
                                            // untouched by this method.
                                            PPLog.e("[onestore_finish_consumeAsync] " + orderId);
                                            PPLog.e("[onestore_finish_consumeAsync] 일치하는 orderId가 없다");
                                        }
                                    }
                                    // With an empty list or no matching entry, no consume callback
                                    // will terminate the client, so it is terminated here instead.
                                    if (!consuming) {
                                        mPurchaseClient.b();
                                    }
                                }
                            });
                        }
                    });
                }

            });

        } catch (Exception e) {
            // Failures here are only logged; no delegate is fired from this path.
            e.printStackTrace();
            PPLog.e(e.toString());
            PPLog.e("[Onestore finish] Exception");
        }
    }

    /**
     * Recovers unfinished purchases and reports them through app-level delegates instead of a
     * callback. Every handled failure branch and every normal end fires
     * Utility.callDelegateOnRetryUnfinishedPurchaseEnd, so that delegate marks the end of the
     * retry whatever the outcome. On success it comes after all the per-item reports.
     */
    public static void retryUnfinishedTransaction() {


        PPLog.e("[Onestore_retryUnfinishedTransaction()]");

        final PPCore ppCore = PPCore.getInstance();

        // Stops with the end delegate when the core singleton is missing, since the client needs
        // its context.
        if (ppCore == null) {
            PPLog.e("[onestore_retryUnfinishedTransaction()] ppCore or ppImpl is null");
            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            return;
        }

        PPImpl ppImpl = (PPImpl)PPImpl.getInstanceIfValid();
        Map<String, Object> paymentInitData = ppImpl.getPurchaseInitMap();

        // Unlike in finishPuchase, client setup here sits outside any try block, so an exception
        // at this point propagates to the caller.
        final o mPurchaseClient = new o(ppCore.getCtx(), (String) paymentInitData.get("android_onestore_license_key"));

        // Here a connect failure or a disconnect fires the end delegate, so the app is told the
        // retry is over even though no client step ran.
        mPurchaseClient.a(new o.i() {

            @Override
            public void onErrorNeedUpdateException() {
                PPLog.e("[Onestore_retryUnfinishedTransaction()_connect] connect onError, 원스토어 서비스앱의 업데이트가 필요합니다.");
                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            }

            @Override
            public void onDisconnected() {
                PPLog.e("[Onestore_retryUnfinishedTransaction()_connect] Service disconnected");
                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            }

            @Override
            public void onConnected() {

                PPLog.e("[onestore_retryUnfinishedTransaction()_connect] Service connected");

                // In the support step, each error branch terminates the client before firing the
                // end delegate, and only onSuccess continues to the query.
                mPurchaseClient.a(5, new o.a_2() {

                    @Override
                    public void onErrorSecurityException() {
                        PPLog.e("[onestore_retryUnfinishedTransaction()_SupportAsync] 비정상 앱에서 결제가 요청되었습니다");
                        mPurchaseClient.b();
                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                    }

                    @Override
                    public void onErrorRemoteException() {
                        PPLog.e("[onestore_retryUnfinishedTransaction()_SupportAsync] 원스토어 서비스와 연결을 할 수 없습니다");
                        mPurchaseClient.b();
                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        PPLog.e("[onestore_retryUnfinishedTransaction()_SupportAsync] 원스토어 앱 업데이트가 필요합니다.");
                        mPurchaseClient.b();
                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                    }

                    @Override
                    public void onError(e_2 billingError) {
                        PPLog.e("[onestore_retryUnfinishedTransaction()_SupportAsync] 원스토어 서비스 지원에 실패하였습니다. " + billingError.toString());
                        mPurchaseClient.b();
                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                    }

                    @Override
                    public void onSuccess() {

                        PPLog.e("[onestore_retryUnfinishedTransaction()_SupportAsync] success");

                        // This is the same in-app query as in finishPuchase; its list is the set
                        // of purchases sent for verification.
                        mPurchaseClient.a(5, d_2.IN_APP.a(), new o.g_2() {

                            @Override
                            public void onErrorSecurityException() {
                                PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] 비정상 앱에서 결제가 요청되었습니다");
                                mPurchaseClient.b();
                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                            }

                            @Override
                            public void onErrorRemoteException() {
                                PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] 원스토어 통신에 실패하였습니다.");
                                mPurchaseClient.b();
                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                            }

                            @Override
                            public void onErrorNeedUpdateException() {
                                PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] 원스토어 앱 업데이트가 필요합니다.");
                                mPurchaseClient.b();
                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                            }

                            @Override
                            public void onError(e_2 billingError) {
                                PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] 원스토어 미지급 상품 조회에 실패하였습니다. " + billingError.toString());
                                mPurchaseClient.b();
                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                            }

                            @Override
                            public void onSuccess(List<q> list, String s) {

                                PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] onLoadPurchaseInApp() :: purchaseDataList - " + list.toString());
                                // The client is terminated as soon as the list arrives, because
                                // everything after this point is JSON building and a server
                                // request that do not use it.
                                mPurchaseClient.b();

                                // One shared array collects an item for each purchase across the
                                // loop below.
                                JSONArray itemList = new JSONArray();

                                // With no unfinished purchases there is no server request, and the
                                // end delegate alone signals completion.
                                if (list.isEmpty()) {
                                    Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                } else {
                                    JSONObject json = null;

                                    for (q purchaseInfo : list) {

                                        // Four values are read from each purchase, from c(), f(),
                                        // e() and d(), and stored under orderId, purchaseId,
                                        // storeId and packageName respectively.
                                        String orderId = purchaseInfo.c();
                                        String purchaseId = purchaseInfo.f();
                                        String storeId = purchaseInfo.e();
                                        String packageName = purchaseInfo.d();
                                        purchaseInfo.b();

                                        // The outer try catches what the inner one does not,
                                        // namely a failure while adding the item or wrapping the
                                        // array. It also fires the end delegate and leaves the
                                        // whole callback.
                                        try {
                                            JSONObject items = new JSONObject();

                                            try {

                                                // The init map is fetched again for every purchase,
                                                // while appId comes from the core config.
                                                PPImpl ppImpl = (PPImpl)PPImpl.getInstanceIfValid();
                                                Map<String, Object> paymentInitData = ppImpl.getPurchaseInitMap();

                                                items.put("appId", PPCore.getInstance().getConfig().appId);
                                                // The same android_onestore_application_id value is
                                                // written under both onestore_app_id and
                                                // storeInAppId.
                                                items.put("onestore_app_id", (String) paymentInitData.get("android_onestore_application_id"));

                                                items.put("storeId", storeId);
                                                items.put("orderId", orderId);
                                                items.put("purchaseId", purchaseId);
                                                items.put("packageName", packageName);                           // 앱 패키지명
                                                items.put("storeInAppId", (String) paymentInitData.get("android_onestore_application_id"));

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] JSON put fail1" + e.toString());
                                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                                // This return leaves the whole onSuccess callback,
                                                // so one failing item cancels verification of every
                                                // item, including those already added.
                                                return;
                                            }

                                            itemList.put(items);
                                            // json is rebuilt on each pass around the same growing
                                            // array, so after the last pass it holds every item;
                                            // with two purchases it ends as an object whose orders
                                            // array has two entries. It stays null only for an
                                            // empty list, which the branch above already handled.
                                            json = new JSONObject();

                                            json.put("orders", itemList);

                                        } catch(Exception e) {
                                            e.printStackTrace();
                                            PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] JSON put fail2" + e.toString());
                                            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                            return;
                                        }
                                    }

                                    // A single server request verifies every queried purchase at
                                    // once, and the results arrive as one list of IAPResult.
                                    PPCore.getInstance().requestOnestoreVerifyAfterPaymentV5(json.toString(), new ApiCallbackAdapter<List<IAPResult>>() {
                                        @Override
                                        public void onSuccess(List<IAPResult> result) {
                                            PPLog.e("[onestore_retryUnfinishedTransaction()_NeonVerify] success");

                                            // An empty result list is handled like no purchases:
                                            // nothing is dispatched and only the end delegate
                                            // fires.
                                            if (result.isEmpty()) {
                                                PPLog.e("[onestore_retryUnfinishedTransaction()_NeonVerify] result is null");
                                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                            } else {

                                                // Each result is reported separately through
                                                // invokeOnRetryPurchase_onestore, with two empty
                                                // trailing strings on success and an error code plus
                                                // detail on failure.
                                                for (IAPResult productInfo : result) {

                                                    PPLog.e("[onestore_retryUnfinishedTransaction()_NeonVerify] : " + result.toString());

                                                    // A passing result is reported with an empty error
                                                    // code and an empty detail.
                                                    if (productInfo.getResult()) {
                                                        JSONManager.invokeOnRetryPurchase_onestore(productInfo.getProductId(), "",
                                                                productInfo.getProductType(), productInfo.getPayId(), productInfo.getDeveloperPayload(), productInfo.getUserPayload(), productInfo.getPurchaseToken(), productInfo.getTime(),
                                                                                                    false, productInfo.getOrderId(), productInfo.getPurchaseId(),"","");    // 결제 성공
                                                    } else {
                                                        PPLog.e("NEON RetryUnfinishedregisterOnestoreMarketV5 result error! productId:" + productInfo.getProductId());
                                                        // A failed result with a non-zero wrong-member value
                                                        // reports API_ERR_PAY_WRONG_MEMBER and passes that
                                                        // value as text, so 3 becomes "3". A zero value
                                                        // falls through to the verification error below with
                                                        // an empty detail.
                                                        if (productInfo.getWrongMember() != 0) {
                                                            JSONManager.invokeOnRetryPurchase_onestore(productInfo.getProductId(), "",
                                                                    productInfo.getProductType(), productInfo.getPayId(), productInfo.getDeveloperPayload(), productInfo.getUserPayload(), productInfo.getPurchaseToken(), productInfo.getTime(),
                                                                    false, productInfo.getOrderId(), productInfo.getPurchaseId(), PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code, String.valueOf(productInfo.getWrongMember()));    // 결제 실패 (유저 정보가 다른경우)
                                                        }else {
                                                            JSONManager.invokeOnRetryPurchase_onestore(productInfo.getProductId(), "",
                                                                    productInfo.getProductType(), productInfo.getPayId(), productInfo.getDeveloperPayload(), productInfo.getUserPayload(), productInfo.getPurchaseToken(), productInfo.getTime(),
                                                                    false, productInfo.getOrderId(), productInfo.getPurchaseId(), PayErrorCode.API_ERR_PAY_VERIFY.code, "");    // NEON 검증 실패
                                                        }
                                                    }
                                                }
                                                // Fired once after every result has been dispatched,
                                                // so app code sees all per-item reports before the
                                                // end signal.
                                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // A failed request reports no items and fires only the
                                            // end delegate.
                                            PPLog.e("[onestore_retryUnfinishedTransaction()_NeonVerify] fail " + e.toString());
                                            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Callback form of the retry, with the same chain as the no-argument overload. Every outcome
     * reaches cb through JSONManager.invokeOnRetryPurchase: null for any handled failure or empty
     * case, or a list of purchase maps when verification returns results. The retry-end delegate
     * is not fired from this method.
     */
    public static void retryUnfinishedTransaction(final PPCallback cb) {

        PPLog.e("[Onestore_retryUnfinishedTransaction(callback)]");

        final PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e("[onestore_retryUnfinishedTransaction(callback)] ppCore or ppImpl is null");
            // Null stands for no recoverable purchases, so cb still gets an answer on this path.
            JSONManager.invokeOnRetryPurchase(null, cb);
            return;
        }

        PPImpl ppImpl = (PPImpl)PPImpl.getInstanceIfValid();
        Map<String, Object> paymentInitData = ppImpl.getPurchaseInitMap();

        final o mPurchaseClient = new o(ppCore.getCtx(), (String) paymentInitData.get("android_onestore_license_key"));

        // Connect failures and disconnects answer cb with null, as every other handled failure in
        // this method does.
        mPurchaseClient.a(new o.i() {
            @Override
            public void onErrorNeedUpdateException() {
                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_connect] connect onError, 원스토어 서비스앱의 업데이트가 필요합니다.");
                JSONManager.invokeOnRetryPurchase(null, cb);
            }

            @Override
            public void onDisconnected() {
                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_connect] Service disconnected");
                JSONManager.invokeOnRetryPurchase(null, cb);
            }

            @Override
            public void onConnected() {

                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_connect] Service connected");

                // Support errors terminate the client before answering cb with null.
                mPurchaseClient.a(5, new o.a_2() {

                    @Override
                    public void onErrorSecurityException() {
                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_support] 비정상 앱에서 결제가 요청되었습니다");
                        mPurchaseClient.b();
                        JSONManager.invokeOnRetryPurchase(null, cb);
                    }

                    @Override
                    public void onErrorRemoteException() {
                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_support] 원스토어 서비스와 연결을 할 수 없습니다");
                        mPurchaseClient.b();
                        JSONManager.invokeOnRetryPurchase(null, cb);
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_support] 원스토어 앱 업데이트가 필요합니다.");
                        mPurchaseClient.b();
                        JSONManager.invokeOnRetryPurchase(null, cb);
                    }

                    @Override
                    public void onError(e_2 billingError) {
                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_support] 원스토어 서비스 지원에 실패하였습니다. " + billingError.toString());
                        mPurchaseClient.b();
                        JSONManager.invokeOnRetryPurchase(null, cb);
                    }

                    @Override
                    public void onSuccess() {

                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_support] SupportedAsync success");

                        // Errors from the query step also terminate the client and pass null to
                        // cb.
                        mPurchaseClient.a(5, d_2.IN_APP.a(), new o.g_2() {
                            @Override
                            public void onErrorSecurityException() {
                                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] 비정상 앱결제가 요청되었습니다.");
                                mPurchaseClient.b();
                                JSONManager.invokeOnRetryPurchase(null, cb);
                            }

                            @Override
                            public void onErrorNeedUpdateException() {
                                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] 원스토어 앱 업데이트가 필요합니다.");
                                mPurchaseClient.b();
                                JSONManager.invokeOnRetryPurchase(null, cb);
                            }

                            @Override
                            public void onErrorRemoteException() {
                                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] 원스토어 통신에 실패하였습니다.");
                                mPurchaseClient.b();
                                JSONManager.invokeOnRetryPurchase(null, cb);
                            }

                            @Override
                            public void onError(e_2 billingError) {
                                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] 원스토어 미지급 상품 조회에 실패하였습니다. " + billingError.toString());
                                mPurchaseClient.b();
                                JSONManager.invokeOnRetryPurchase(null, cb);
                            }

                            @Override
                            public void onSuccess(List<q> list, String s) {

                                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] onLoadPurchaseInApp() :: purchaseDataList - " + list.toString());
                                // The client is terminated before the JSON work, as in the
                                // no-argument overload, since only the server is contacted from
                                // here on.
                                mPurchaseClient.b();

                                JSONArray itemList = new JSONArray();

                                // An empty query result answers cb with null, the same value that
                                // failures use.
                                if (list.isEmpty()) {
                                    JSONManager.invokeOnRetryPurchase(null, cb);
                                } else {
                                    JSONObject json = null;

                                    // Builds the same per-purchase items as the no-argument
                                    // overload, under the same keys.
                                    for (q purchaseInfo : list) {

                                        String orderId = purchaseInfo.c();
                                        String purchaseId = purchaseInfo.f();
                                        String storeId = purchaseInfo.e();
                                        String packageName = purchaseInfo.d();
                                        purchaseInfo.b();

                                        // The outer try covers adding the item and wrapping the
                                        // array; failing there also answers cb with null and ends
                                        // the callback.
                                        try {
                                            JSONObject items = new JSONObject();

                                            try {

                                                PPImpl ppImpl = (PPImpl)PPImpl.getInstanceIfValid();
                                                Map<String, Object> paymentInitData = ppImpl.getPurchaseInitMap();

                                                items.put("appId", PPCore.getInstance().getConfig().appId);
                                                items.put("onestore_app_id", (String) paymentInitData.get("android_onestore_application_id"));

                                                items.put("storeId", storeId);
                                                items.put("orderId", orderId);
                                                items.put("purchaseId", purchaseId);
                                                items.put("packageName", packageName);                           // 앱 패키지명
                                                items.put("storeInAppId", (String) paymentInitData.get("android_onestore_application_id"));

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] JSONObject put catch1 " + e.toString());
                                                JSONManager.invokeOnRetryPurchase(null, cb);
                                                // Returning here abandons the remaining items and
                                                // the verification request, and cb receives only
                                                // this null.
                                                return;
                                            }

                                            itemList.put(items);
                                            json = new JSONObject();
                                            // After the loop, json wraps the full orders array;
                                            // with three purchases it carries three items.
                                            json.put("orders", itemList);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] JSONObject put catch2 "+ e.toString());
                                            JSONManager.invokeOnRetryPurchase(null, cb);
                                            return;
                                        }
                                    }

                                    // The server answers for all items in one list, and each
                                    // IAPResult becomes one map in purchasedProducts.
                                    PPCore.getInstance().requestOnestoreVerifyAfterPaymentV5(json.toString(), new ApiCallbackAdapter<List<IAPResult>>() {
                                        @Override
                                        public void onSuccess(List<IAPResult> result) {
                                            PPLog.e("[onestore_retryUnfinishedTransaction(callback)_NeonVerify] success");

                                            // An empty verification result answers cb with null
                                            // rather than an empty list.
                                            if (result.isEmpty()) {
                                                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_NeonVerify] result is null");
                                                JSONManager.invokeOnRetryPurchase(null, cb);
                                            } else {
                                                // Gathers one map per result so that cb receives
                                                // every outcome in a single call instead of one call
                                                // per item.
                                                List<Map<String, Object>> purchasedProducts = new ArrayList<>();

                                                for (IAPResult productInfo : result) {

                                                    PPLog.e("[onestore_retryUnfinishedTransaction(callback)_NeonVerify] : " + result.toString());

                                                    // Failed results stay in the list, marked with an
                                                    // error code, so cb sees both passes and failures.
                                                    if (!productInfo.getResult()) {
                                                        PPLog.d("RetryUnfinishedRegisterMarketV3 result false! productId:" + productInfo.getProductId());
                                                        // A non-zero wrong-member value selects
                                                        // API_ERR_PAY_WRONG_MEMBER with that value as the
                                                        // detail string; zero selects API_ERR_PAY_VERIFY
                                                        // with an empty detail.
                                                        if (productInfo.getWrongMember() != 0) {
                                                            purchasedProducts.add(JSONManager.makePurchaseItem_onestore(productInfo.getProductId(), "",
                                                                    productInfo.getProductType(), productInfo.getPayId(), productInfo.getDeveloperPayload(), productInfo.getUserPayload(), productInfo.getPurchaseToken(), productInfo.getTime(),
                                                                    false, productInfo.getOrderId(), productInfo.getPurchaseId(), PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code, String.valueOf(productInfo.getWrongMember())));
                                                        }else {
                                                            purchasedProducts.add(JSONManager.makePurchaseItem_onestore(productInfo.getProductId(), "",
                                                                    productInfo.getProductType(), productInfo.getPayId(), productInfo.getDeveloperPayload(), productInfo.getUserPayload(), productInfo.getPurchaseToken(), productInfo.getTime(),
                                                                    false, productInfo.getOrderId(), productInfo.getPurchaseId(), PayErrorCode.API_ERR_PAY_VERIFY.code, ""));    // NEON 검증 실패
                                                        }
                                                    } else {
                                                        // Passing results carry an empty error code and an
                                                        // empty detail.
                                                        purchasedProducts.add(JSONManager.makePurchaseItem_onestore(productInfo.getProductId(), "",
                                                                productInfo.getProductType(), productInfo.getPayId(), productInfo.getDeveloperPayload(), productInfo.getUserPayload(), productInfo.getPurchaseToken(), productInfo.getTime(),
                                                                false, productInfo.getOrderId(), productInfo.getPurchaseId(),"",""));    // 결제 성공
                                                    }
                                                }
                                                // Delivers every result in one call, in the order
                                                // the server returned them.
                                                JSONManager.invokeOnRetryPurchase(purchasedProducts, cb);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            PPLog.e(e.toString());
                                            PPLog.e("[onestore_retryUnfinishedTransaction(callback)_NeonVerify] fail " + e.toString());
                                            // A failed verification request answers cb with null,
                                            // as the other failures do.
                                            JSONManager.invokeOnRetryPurchase(null, cb);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
