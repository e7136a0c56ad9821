/*
 * Bridges a Unity game to an Android SDK object: Unity-side code calls the package-private
 * methods, which forward to the SDK instance created in initialize. Asynchronous results come back
 * as text frames pushed into Unity through UnityPlayer.UnitySendMessage. Per-call callbacks
 * address their frames to the listener name the caller passed in, while the delegate installed at
 * initialization addresses SDK-wide events to the listener "main". Bodies over 850 characters are
 * cut into numbered frames so the receiver can join them. Runtime permission requests go through a
 * headless fragment that is added to the activity, asks, reports to Unity and then removes itself.
 * initialize must run before any other instance method, because the SDK reference, activity and
 * fragment are only set there.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class PPFacade {
    /**
     * Request code the fragment passes to requestPermissions and checks again in
     * onRequestPermissionsResult. A result carrying any other code goes to the superclass and
     * sends no Unity message. The field is public and not final, so changing it while a request is
     * pending makes that check fail.
     */
    public static int REQUEST_PERMISSION_CODE = 100;
    public static String sMsg = "";
    public static String sFunc = "";

    /**
     * Created on the main looper in initialize. Its being non-null is also the guard that lets
     * initialize do its work only once per PPFacade instance.
     */
    private Handler m_Handler = null;
    private PPDelegateImpl delegate = null;
    /**
     * Null until initialize runs. Almost every method here dereferences it, so calling them
     * earlier throws NullPointerException.
     */
    private PP ppSDK;
    /**
     * Static, so it is shared by all PPFacade instances; an initialize run on a second instance
     * replaces it for all of them.
     */
    private static Activity m_Activity;
    /**
     * One fragment instance is reused for every permission request, and grantPermissions loads it
     * with new arguments each time.
     */
    private static GrantPermissionFragment m_Fragment = null;

    /**
     * Maximum length of the body part of one frame. The header is not counted, so a full frame is
     * longer than 850 characters.
     */
    final private static int MESSAGE_LIMIT_LENGTH = 850;
    final private static String MESSAGE_SPLIT = "|";

    public static void logd(String s) {
        PPLog.d("pplus_unity", s);
    }

    public static void loge(String s) {
        PPLog.e("pplus_unity", s);
    }

    public void logTrackingEvent(String category, String action) {
        logd("logTrackingEvent category:" + category + ",action:" + action);
        ppSDK.logTrackingEvent(category, action);
    }

    /**
     * Returns false without contacting the SDK when PPCore reports no logged-in user. True means
     * only that the request was handed to the SDK; the purchase outcome is not in the return
     * value.
     */
    boolean purchase(String productId) {
        logd("purchase");
        boolean isLogined = PPCore.getInstance().isLoggedIn();
        if (!isLogined)
            return false;

        ppSDK.purchase(m_Activity, productId);
        return true;
    }

    /**
     * Same login gate as the single-argument overload, with the payload passed through unchanged.
     */
    boolean purchase(String pid, String userPayload) {
        logd("purchase with first pay and userPayload");
        boolean isLogined = PPCore.getInstance().isLoggedIn();
        if (!isLogined)
            return false;

        ppSDK.purchase(m_Activity, pid, userPayload);
        return true;
    }

    /**
     * Both outcomes are sent to the given listener rather than to "main", so the Unity side must
     * know which listener name it passed.
     */
    void retryUnfinishedPurchase(final String listener) {
        logd("retryUnfinishedPurchase");
        ppSDK.retryUnfinishedPurchase(new PPCallback() {
            @Override
            public void onSuccess(String result) {
                UnityMessage(listener, "onRetryUnfinishedPurchase", result);
            }

            @Override
            public void onError(String result) {
                UnityMessage(listener, "onRetryUnfinishedPurchaseFail", result);
            }
        });
    }

    void finishPurchase(String purchaseToken) {
        logd("finishPurchase");
        ppSDK.finishPurchase(purchaseToken);
    }

    /**
     * Headless fragment that drives one permission request. setGrantPermissions must fill it
     * before it is added. After the add commits, onResume issues the request, and the result
     * handler reports to Unity and removes the fragment.
     */
    public static class GrantPermissionFragment extends Fragment {
        private String requestListener = null;
        private String[] permissions = null;

        @Override
        public void onResume() {
            super.onResume();
            PPLog.d("GrantPermissionFragment", "onResume");
            // With no permissions loaded, the fragment removes itself at once and sends nothing to
            // Unity.
            if(permissions != null && permissions.length > 0) {
                requestPermissions(permissions, REQUEST_PERMISSION_CODE);
            } else {
                finishTransaction();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            PPLog.d("GrantPermissionFragment", "onPause");
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PPLog.d("GrantPermissionFragment", "onRequestPermissionsResult : " + requestCode);
            if(requestCode == REQUEST_PERMISSION_CODE) {
                // Only the first grant result decides the outcome. For example, if two permissions
                // are requested and the first is granted but the second denied, Unity still gets
                // onGrantPermissions. An empty results array counts as failure and is reported
                // with code 900.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    UnityMessage(requestListener, "onGrantPermissions", JSONManager.composeDelegateMsg(0, null));
                else
                    UnityMessage(requestListener, "onGrantPermissionsFail", JSONManager.composeDelegateMsg(900, null));
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            // Runs for both branches, so the fragment is removed even when the request code does
            // not match.
            finishTransaction();
        }

        public void setGrantPermissions(String requestListener, String[] permissions) {
            this.requestListener = requestListener;
            this.permissions = permissions;
        }

        private void finishTransaction() {
            // Cleared so that if this instance is resumed again without a fresh
            // setGrantPermissions, it removes itself instead of asking again.
            permissions = null;
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }
    }

    void grantPermissions(final String requestListener, String permissionStr) {
        logd("grantPermissions : " + permissionStr);
        // Below API 23 there are no runtime permissions, so success is reported at once. This
        // report goes to "main", not to requestListener.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            UnityMessageToMain("onGrantPermissions", JSONManager.composeDelegateMsg(0, null));
            return;
        }

        // Splits a colon-separated list, e.g. "a:b" gives two entries. An empty string gives one
        // empty entry, so it passes the check below. Only a string made entirely of colons gives
        // zero entries, because split drops trailing empty strings.
        String[] permissions = permissionStr.split(":");
        if(permissions.length <= 0) {
            // Reported with code 500 to "main"; no fragment is added in this case.
            UnityMessageToMain("onGrantPermissionsFail", JSONManager.composeDelegateMsg(500, null));
            return;
        }

        // Must come before the commit, because the fragment's onResume reads these fields.
        m_Fragment.setGrantPermissions(requestListener, permissions);

        FragmentTransaction transaction = m_Activity.getFragmentManager().beginTransaction();
        // Container id 0 places the fragment in no view; it exists only to receive the permission
        // callbacks.
        transaction.add(0,  m_Fragment);
        transaction.commit();
    }

    /**
     * Checks one permission name, not a colon list. It returns true below API 23 without asking
     * the system.
     */
    boolean hasPermission(String permissionStr) {
        logd("hasPermission : " + permissionStr);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else
            if(m_Activity.checkSelfPermission(permissionStr) != PackageManager.PERMISSION_GRANTED)
                return false;
            else
                return true;
    }

    /**
     * Wraps every Unity-bound result in frames shaped "listener|callback|index|total|body" and
     * sends them to the "BrareNo" object's "OnEvent2" method. The receiver needs index and total
     * to put a split body back together.
     */
    private static void UnityMessage(final String requestListener, final String callbackName, String message) {
        // For example, listener "main" and callback "onLogout" give the header "main|onLogout|".
        String messageHeader = requestListener + MESSAGE_SPLIT + callbackName + MESSAGE_SPLIT;
        if(TextUtils.isEmpty(message)) {
            // An empty or null body still produces exactly one frame, e.g.
            // "main|onRetryUnfinishedPurchaseStart|1|1|" with nothing after the last separator, so
            // the receiver still sees the callback.
            UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", messageHeader + "1" + MESSAGE_SPLIT + "1" + MESSAGE_SPLIT);
        } else {
            List<String> splitMessages = makeUnityMsgBody(message);
            sendUnitySplitsMessage(messageHeader, splitMessages);
        }
    }

    public static void UnityMessageToMain(final String callbackName, String message) {
        UnityMessage("main", callbackName, message);
    }

    private static List<String> makeUnityMsgBody(String msgBody) {
        List<String> result = new ArrayList<String>();
        if(TextUtils.isEmpty(msgBody))
            msgBody = "";
        String _msgBody = msgBody;

        // Uses a strict greater-than, so no empty trailing chunk appears. Trace: 2000 characters
        // give chunks of 850, 850 and 300; exactly 850 give one chunk; 1700 give two chunks of
        // 850.
        while(_msgBody.length() > MESSAGE_LIMIT_LENGTH) {
            result.add(_msgBody.substring(0, MESSAGE_LIMIT_LENGTH));
            _msgBody = _msgBody.substring(MESSAGE_LIMIT_LENGTH);
        }
        // False only for an empty input. UnityMessage never passes one, so the list it gets back
        // has at least one chunk.
        if(msgBody.length() > 0) {
            result.add(_msgBody);
        }

        return result;
    }

    private static void sendUnitySplitsMessage(String msgHeader, List<String> splitMsgBodys) {
        for(int i = 0; i< splitMsgBodys.size(); i++) {
            // The index is 1-based and the total is the chunk count. The three chunks of the
            // 2000-character example go out as "...|1|3|", "...|2|3|" and "...|3|3|", each
            // followed by its chunk, in order on the calling thread.
            String sMsg = msgHeader + (i + 1) + MESSAGE_SPLIT + splitMsgBodys.size() + MESSAGE_SPLIT + splitMsgBodys.get(i);
            logd("[UnitySplitMessage]" + sMsg);
            UnityPlayer.UnitySendMessage("BrareNo", "OnEvent2", sMsg);
        }
    }

    void request(String method, String url, String data, boolean needAuth, String callbackKey, final String requestListener) {
        logd("request");
        // The Unity-facing order (method, url, data) is rearranged to the SDK's order (url, data,
        // method). Both outcomes go to requestListener.
        ppSDK.request(url, data, method, needAuth, callbackKey, new PPCallback() {
            @Override
            public void onSuccess(String data) {
                UnityMessage(requestListener, "onRequest", data);
            }

            @Override
            public void onError(String data) {
                UnityMessage(requestListener, "onRequestFail", data);
            }
        });
    }

    void LogoutByProviderSNS() {
        ppSDK.logoutByProviderSns();
    }

    /**
     * The activity and callback come first in the SDK call, and the four credential strings follow
     * in the same order they arrive.
     */
    void LoginByProviderSNS(final String requestListener, String type, String token, String secret, String snsId) {
        ppSDK.loginByProviderSns(m_Activity, new PPCallback() {
            @Override
            public void onSuccess(String data) {
                UnityMessage(requestListener, "onLogin", data);
            }

            @Override
            public void onError(String data) {
                UnityMessage(requestListener, "onLoginFail", data);
            }
        }, type, token, secret, snsId);
    }

    /**
     * All guest login variants report onLogin or onLoginFail to the caller's listener. SDK-wide
     * login events through the delegate go to "main" instead.
     */
    void loginByGamePlayIdGuest(final String requestListener) {
        ppSDK.loginByGamePlayIdGuest(m_Activity, new PPCallback() {
            @Override
            public void onSuccess(String data) {
                UnityMessage(requestListener, "onLogin", data);
            }

            @Override
            public void onError(String data) {
                UnityMessage(requestListener, "onLoginFail", data);
            }
        });
    }

    void loginByGamePlayIdGuest_DMQ(final String requestListener){
        ppSDK.loginByGamePlayIdGuest_DMQ(m_Activity, new PPCallback() {
            @Override
            public void onSuccess(String data) {
                UnityMessage(requestListener, "onLogin", data);
            }

            @Override
            public void onError(String data) {
                UnityMessage(requestListener, "onLoginFail", data);
            }
        });
    }

    /**
     * Returns the SDK's string at once, and also reports to requestListener later through the
     * callback.
     */
    String loginByGamePlayIdGuestCache(final String requestListener) {
        return ppSDK.loginByGamePlayIdGuestCache(m_Activity, new PPCallback() {
            @Override
            public void onSuccess(String data) {
                UnityMessage(requestListener, "onLogin", data);
            }

            @Override
            public void onError(String data) {
                UnityMessage(requestListener, "onLoginFail", data);
            }
        });
    }

    void loginByGlobalGuest(final String requestListener) {
        ppSDK.loginByGlobalGuest(m_Activity, new PPCallback() {
            @Override
            public void onSuccess(String data) {
                UnityMessage(requestListener, "onLogin", data);
            }

            @Override
            public void onError(String data) {
                UnityMessage(requestListener, "onLoginFail", data);
            }
        });
    }

    String getAdvertisingID() {
        return ppSDK.getAdvertisingID();
    }

    void setProperties(String jsonStringProperties) {
        logd("setProperties");
        ppSDK.setProperties(jsonStringProperties);
    }

    /**
     * @param requestListener
     */
    void logoutWithGooglePlay(final String requestListener) {
        logd("logoutWithGooglePlay");
        // Logout results go to the caller's listener under onLogout or onLogoutFail.
        ppSDK.logoutWithGooglePlay(m_Activity, new PPCallback() {
            @Override
            public void onSuccess(String data) {
                UnityMessage(requestListener, "onLogout", data);
            }

            @Override
            public void onError(String data) {
                UnityMessage(requestListener, "onLogoutFail", data);
            }
        });
    }

    void setPushAllow(boolean pushAllow) {
        logd("setPushAllow : " + pushAllow);
        ppSDK.setPushAllow(pushAllow);
    }

    boolean isPushAllow() {
        logd("isPushAllow");
        return ppSDK.isPushAllow();
    }

    void setLocalPushAllow(boolean pushAllow) {
        logd("setLocalPushAllow : " + pushAllow);
        ppSDK.setLocalPushAllow(pushAllow);
    }

    boolean isLocalPushAllow() {
        logd("isLocalPushAllow");
        return ppSDK.isLocalPushAllow();
    }

    void checkPublisherPolicy(final String listener) {
        logd("checkPublisherPolicy");
        ppSDK.checkPublisherPolicy(m_Activity, new PPCallback() {
            @Override
            public void onSuccess(String data) {
                UnityMessage(listener, "onCheckPublisherPolicy", data);
            }

            @Override
            public void onError(String data) {
                UnityMessage(listener, "onCheckPublisherPolicyFail", data);
            }
        });
    }

    /**
     * Differs from the one-argument overload only in passing extra through after the callback.
     */
    void checkPublisherPolicy(final String listener, String extra) {
        logd("checkPublisherPolicy");
        ppSDK.checkPublisherPolicy(m_Activity, new PPCallback() {
            @Override
            public void onSuccess(String data) {
                UnityMessage(listener, "onCheckPublisherPolicy", data);
            }

            @Override
            public void onError(String data) {
                UnityMessage(listener, "onCheckPublisherPolicyFail", data);
            }
        }, extra);
    }

    void setPublisherPolicy(boolean isSetSimpleUnoticeTime) {
        logd("setPublisherPolicy");
        ppSDK.setPublisherPolicy(isSetSimpleUnoticeTime);
    }

    void openTermsAndPolicy() {
        logd("openTermsAndPolicy");
        ppSDK.openTermsAndPolicy(m_Activity);
    }

    @Deprecated
    void vibrate(long time) {
        logd("vibrateDeviceOnce");
        ppSDK.vibrate(time);
    }

    /**
     * Inner class, created in initialize and registered with the SDK. Each method forwards its
     * event to the "main" listener under a callback name equal to the method name, with the body
     * unchanged.
     */
    public class PPDelegateImpl implements PPDelegate {

        @Override
        public void onSnsConnectStatusChanged(SnsService service, boolean status) {
        }

        @Override
        public void onProfile(String data) {
            UnityMessageToMain("onProfile", data);
        }

        @Override
        public void onProfileFail(String data) {
            UnityMessageToMain("onProfileFail", data);
        }

        @Override
        public void onProfileChange(String data) {
            UnityMessageToMain("onProfileChange", data);
        }

        @Override
        public void onProfileAll(String data) {
            UnityMessageToMain("onProfileAll", data);
        }

        @Override
        public void onProfileAllFail(String data) {
            UnityMessageToMain("onProfileAllFail", data);
        }

        @Override
        public void onSendInvitation(String data) {
            UnityMessageToMain("onSendInvitation", data);
        }

        @Override
        public void onSendInvitationFail(String data) {
            UnityMessageToMain("onSendInvitationFail", data);
        }

        @Override
        public void onShareInvitation(String data) {
            UnityMessageToMain("onShareInvitation", data);
        }

        @Override
        public void onShareInvitationFail(String data) {
            UnityMessageToMain("onShareInvitationFail", data);
        }

        @Override
        public void onRequest(String data) {
            UnityMessageToMain("onRequest", data);
        }

        @Override
        public void onRequestFail(String data) {
            UnityMessageToMain("onRequestFail", data);
        }

        @Override
        public void onReceiveNotification(String data) {
            UnityMessageToMain("onReceiveNotification", data);
            Log.d("onReceiveNotification", data);
        }

        @Override
        public void onPurchase(String data) {
            UnityMessageToMain("onPurchase", data);
        }

        @Override
        public void onPurchaseFail(String data) {
            UnityMessageToMain("onPurchaseFail", data);
        }

        @Override
        public void onLogin(String data) {
            UnityMessageToMain("onLogin", data);
        }

        @Override
        public void onLoginFail(String data) {
            UnityMessageToMain("onLoginFail", data);
        }

        @Override
        public void onLogout(String data) {
            UnityMessageToMain("onLogout", data);
        }

        @Override
        public void onLogoutFail(String data) {
            UnityMessageToMain("onLogoutFail", data);
        }

        @Override
        public void onMemberApproved(String data) {
            UnityMessageToMain("onMemberApproved", data);
        }

        @Override
        public void onMemberApprovedFail(String data) {
            UnityMessageToMain("onMemberApprovedFail", data);
        }

        @Override
        public void onInspection(String inspection) {
            UnityMessageToMain("onInspection", inspection);
        }

        @Override
        public void onForceClose(String inspection) {
            UnityMessageToMain("onForceClose", inspection);
        }

        @Override
        public void onPriceLocalization(String localization) {
            UnityMessageToMain("onPriceLocalization", localization);
        }

        @Override
        public void onPriceLocalizationFail(String localization) {
            UnityMessageToMain("onPriceLocalizationFail", localization);
        }

        @Override
        public void onExportContacts(String contacts) {
            UnityMessageToMain("onExportContacts", contacts);
        }

        @Override
        public void onExportContactsFail(String contactsfail) {
            UnityMessageToMain("onExportContactsFail", contactsfail);
        }

        @Override
        public void onCheckDeviceContacts(String deviceContacts) {
            UnityMessageToMain("onCheckDeviceContacts", deviceContacts);
        }

        @Override
        public void onCheckDeviceContactsFail(String deviceContactsfail) {
            UnityMessageToMain("onCheckDeviceContactsFail", deviceContactsfail);
        }

        @Override
        public void onViewClose(String msg) {
            UnityMessageToMain("onViewClose", msg);
        }

        @Override
        public void onRetryPurchase(String productId) {
            UnityMessageToMain("onRetryPurchase", productId);
        }

        @Override
        public void onRetryUnfinishedPurchaseStart() {
            // An empty body becomes a single frame with an empty body part.
            UnityMessageToMain("onRetryUnfinishedPurchaseStart", "");
        }

        @Override
        public void onRetryUnfinishedPurchaseEnd() {
            UnityMessageToMain("onRetryUnfinishedPurchaseEnd", "");
        }

        @Override
        public void onUnfinishedPurchaseItemCount(long offline_issue_cnt) {
            // The count is sent as a decimal string, e.g. 3 becomes "3".
            UnityMessageToMain("onUnfinishedPurchaseItemCount", offline_issue_cnt + "");
        }
    }

    /**
     * @param daily
     * @param hour
     * @param contentText
     */
    void registerAlarm(int daily, long hour, String contentText) {
        logd("registerAlarm");
        // Arguments pass to the SDK unchanged; nothing is reported back to Unity from here.
        ppSDK.registerAlarm_fcm(daily, hour, contentText);
    }

    /**
     * @param daily
     */
    void cancelAlarm(int daily) {
        logd("cancelAlarm");
        ppSDK.cancelAlarm_fcm(daily);
    }

    /**
     *
     * @param subject
     */
    void subscribeToTopicPush(String subject) {
        ppSDK.subscribeToTopicPush(subject);
    }

    /**
     *
     * @param subject
     */
    void unsubscribeFromTopicPush(String subject) {
        ppSDK.unsubscribeFromTopicPush(subject);
    }

    /**
     * Returns nothing to the caller and registers no callback.
     */
    void getSubscribedToTopicPush(String subject) {
        ppSDK.getSubscribedToTopicPush(subject);
    }

    void checkInspection() {
        // Hands the stored activity to the SDK's getBannerRoutine; this method returns nothing.
        ppSDK.getBannerRoutine(m_Activity);
    }

    boolean openCustomerCenter() {
        logd("openCustomerCenter-nonexist_nationcd");
        // The three overloads differ only in whether a nation code and a forced language are
        // passed; each returns the SDK's boolean unchanged.
        return ppSDK.openCustomerCenter(m_Activity);
    }

    boolean openCustomerCenter(String nation_cd) {
        logd("openCustomerCenter-exist_nationcd");
        return ppSDK.openCustomerCenter(m_Activity, nation_cd);
    }

    boolean openCustomerCenter(String nation_cd, String force_lang) {
        logd("openCustomerCenter-exist_force_lang");
        return ppSDK.openCustomerCenter(m_Activity, nation_cd, force_lang);
    }

    /**
     * @param iFilename
     * @param iServer_seq
     * @param com_seq
     * @param iF_uid
     * @param iError_Msg
     */
    void sendDownloadLog(String iFilename, int iServer_seq, int com_seq, int iF_uid, String iError_Msg) {
        ppSDK.sendDownloadLog(iFilename, iServer_seq, com_seq, iF_uid, iError_Msg);
    }

    /**
     * @param requestListener
     * @param memberId
     * @param memberData
     */
    //pc 기존유저 id체크
    void checkOldMember(final String requestListener, String memberId, String memberData) {
        // Results go to requestListener as onCheckmemberid or onCheckmemberidFail, spelled exactly
        // so, with that casing.
        ppSDK.checkOldMember(memberId, memberData, new PPCallback() {
            @Override
            public void onSuccess(String data) {
                UnityMessage(requestListener, "onCheckmemberid", data);
            }

            @Override
            public void onError(String data) {
                UnityMessage(requestListener, "onCheckmemberidFail", data);
            }
        });
    }

    void getPriceLocalization(String[] productIds) {
        ppSDK.getPriceLocalization(m_Activity, productIds);
    }

    void getPriceLocalization(String[] productIds, long extra) {
        ppSDK.getPriceLocalization(m_Activity, productIds, extra);
    }

    void setAdvertisePolicy(boolean isPushBADGE, boolean isPushSchedule) {
        ppSDK.setAdvertisePolicy(isPushBADGE, isPushSchedule);
    }

    void setAdvertisePolicy(boolean isPushBADGE, boolean isPushSchedule, boolean isPushAd) {
        ppSDK.setAdvertisePolicy(isPushBADGE, isPushSchedule, isPushAd);
    }

    void setAdvertisePolicyLocal(boolean isPushBADGE, boolean isPushSchedule) {
        ppSDK.setAdvertisePolicyLocal(isPushBADGE, isPushSchedule);
    }

    boolean isAdvertiseTerm() {
        return ppSDK.isAdvertiseTerm();
    }

    boolean isAdvertiseNightTerm() {
        return ppSDK.isAdvertiseNightTerm();
    }

    void ConflictCheck(final String requestListener, String argsJSON1, String argsJSON2) {
        // Both JSON strings pass through unchanged, and the outcome goes to requestListener as
        // onConflict or onConflictFail.
        ppSDK.conflictwithcheck(argsJSON1, argsJSON2, new PPCallback() {
            @Override
            public void onSuccess(String data) {
                UnityMessage(requestListener, "onConflict", data);
            }

            @Override
            public void onError(String data) {
                UnityMessage(requestListener, "onConflictFail", data);
            }
        });
    }

    void sendelk(String index, String data) {
        // Goes straight to the PPCore singleton and does not use ppSDK.
        PPCore.getInstance().executeElk_CustomSend(index, data);
    }

    boolean purchase(String pid, boolean first_pay) {
        logd("purchase with first pay");
        // Same login gate as the other purchase overloads: false means the SDK was not called.
        boolean isLogined = PPCore.getInstance().isLoggedIn();
        if (!isLogined) {
            return false;
        }

        ppSDK.purchase(m_Activity, pid, first_pay);
        return true;
    }

    boolean purchase(String pid, boolean first_pay, String user_id, String server_code, String character_id) {
        logd("purchase with first pay and userPayload");
        boolean isLogined = PPCore.getInstance().isLoggedIn();
        if (!isLogined) {
            return false;
        }

        // The three identity strings are passed after first_pay, in the order received.
        ppSDK.purchase(m_Activity, pid, first_pay, user_id, server_code, character_id);
        return true;
    }

    /**
     *
     * @param purchaseToken
     */
    void finishPurchase(String purchaseToken, String userPayload) {
        logd("finishPurchaseV2");
        // Two-argument variant: the payload goes to the SDK along with the token.
        ppSDK.finishPurchase(purchaseToken, userPayload);
    }

    public void initialize(Activity activity) {
        PPLog.d("pplus_unity", "initialize");
        // A second call on the same instance does nothing, even when it passes a different
        // activity.
        if (m_Handler == null) {
            m_Handler = new Handler(Looper.getMainLooper());
            // A null argument falls back to Unity's current activity. The result is stored
            // statically and used by every SDK call that needs an activity.
            m_Activity = activity == null ? UnityPlayer.currentActivity : activity;
            m_Fragment = new GrantPermissionFragment();
            // Calls the activity's attach hook directly. The fragment is only added to the
            // fragment manager later, in grantPermissions.
            m_Activity.onAttachFragment(m_Fragment);

            // The SDK gets the application context rather than the activity, along with the
            // main-looper handler.
            ppSDK = PPImpl.initialize(m_Activity.getApplicationContext(), m_Handler);
            delegate = new PPDelegateImpl();
            // After this, SDK-wide events reach Unity through PPDelegateImpl under the "main"
            // listener.
            ppSDK.setMainDelegate(delegate);
        }
    }

}
