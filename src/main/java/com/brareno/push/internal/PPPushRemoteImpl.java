/*
 * Implements the push remote operations on top of Firebase Cloud Messaging and a shared key-value
 * cache. Token lookup is handed to a PPTask, while topic subscription changes call
 * FirebaseMessaging directly and, on an exception, send an error report through PPCore. The
 * push-allowed flag and the cached token with its update time live in PPDataCacheManager under the
 * key constants declared below, so the methods that read or clear them share that state with any
 * other code using the same keys.
 */
package com.brareno.push.internal;

import android.content.Context;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.task.PPTask;
import com.brareno.push.PPPushRemote;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.util.PPFcmUtil;

import java.util.List;

import org.json.JSONObject;

public class PPPushRemoteImpl
    implements PPPushRemote {
    private static PPLogger logger = PPLoggerManager.getLogger(PPPushRemote.class);
    /**
     * The first two keys are removed as a pair by deletePushToken, so the token and its update
     * time entry are cleared together.
     */
    private static final String KEY_PUSH_TOKEN = "pp_push_token";
    private static final String KEY_PUSH_TOKEN_UPT_DT = "pp_push_token_upt_dt";
    private static final String KEY_PUSH_ALLOW = "isPushAllow";

    public PPPushRemoteImpl() {
    }

    @Override
    public void requestFcmToken(final Context context, PPCallbackAdapter<String> ppCallbackAdapter) {
        // The caller's adapter goes to the task constructor, and the context goes in through
        // executeDefaultTaskPool, which supplies doWork's single parameter.
        PPTask<Context, String> getFcmTokenTask = new PPTask<Context, String>(ppCallbackAdapter) {
            @Override
            protected String doWork(Context param) {
                return PPFcmUtil.getFcmToken(param);
            }
        };

        getFcmTokenTask.executeDefaultTaskPool(new Context[]{context});
    }

    public void registerPushToken(final Context context, PPCallbackAdapter<Boolean> ppCallbackAdapter) {

    }

    @Override
    public void unsubscribeFromTopic(String topic) {
        // Exceptions from FirebaseMessaging stop here, so callers get none from this method; a
        // report is built and sent instead.
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                // The function name labels the report; the JSON body carries the member id, the
                // exception message (the text "null" when there is none, through String.valueOf)
                // and a device string of manufacturer, model, release and a version code name
                // picked by the SDK level.
                String push_func_result = "unsubscribeFromTopic";

                String manufacturer = android.os.Build.MANUFACTURER;
                String model = android.os.Build.MODEL;
                int version = android.os.Build.VERSION.SDK_INT;
                String versionRelease = android.os.Build.VERSION.RELEASE;
                String deviceInfo = manufacturer + " " + model + " " + versionRelease + " " + Build.VERSION_CODES.class.getFields()[version].getName();

                JSONObject jRequest = new JSONObject();
                jRequest.put("member_id", PPCore.getInstance().getMemerId());
                jRequest.put("error_message", String.valueOf(e.getMessage()));
                jRequest.put("device_info", deviceInfo);

                PPCore.getInstance().executeElk_CustomSend(push_func_result, String.valueOf(jRequest));
            } catch (Exception e2) {
                // A failure while building or sending the report is only printed, so no Exception
                // escapes from the reporting path either.
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void subscribeToTopic(String topic) {

        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                // Same reporting path as unsubscribeFromTopic, with "subscribeFromTopic" as the
                // label for this operation.
                String push_func_result = "subscribeFromTopic";

                String manufacturer = android.os.Build.MANUFACTURER;
                String model = android.os.Build.MODEL;
                int version = android.os.Build.VERSION.SDK_INT;
                String versionRelease = android.os.Build.VERSION.RELEASE;
                String deviceInfo = manufacturer + " " + model + " " + versionRelease + " " + Build.VERSION_CODES.class.getFields()[version].getName();

                JSONObject jRequest = new JSONObject();
                jRequest.put("member_id", PPCore.getInstance().getMemerId());
                jRequest.put("error_message", String.valueOf(e.getMessage()));
                jRequest.put("device_info", deviceInfo);

                PPCore.getInstance().executeElk_CustomSend(push_func_result, String.valueOf(jRequest));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public boolean isPushAllow() {
        // The cached value is text and a missing key falls back to "true", so push counts as
        // allowed until some other value is stored; any stored text other than exactly "true"
        // means not allowed.
        return "true".equals(PPDataCacheManager.getString(KEY_PUSH_ALLOW, "true"));
    }

    @Override
    public void updatePushAllow(boolean allow) {
        logger.i("updatePushAllow, allow : %b", allow);
    }

    @Override
    public void getSubscribedToTopicPush(PPCallbackAdapter<List<PushTopic>> ppCallbackAdapter) {
    }

    public void deletePushToken() {
        // Cache must be cleared.
        PPDataCacheManager.remove(KEY_PUSH_TOKEN);
        PPDataCacheManager.remove(KEY_PUSH_TOKEN_UPT_DT);

    }

    private void setPushAllow(boolean allow) {
        // Stores the flag as "true" or "false" text, the form isPushAllow compares against.
        PPDataCacheManager.putString(KEY_PUSH_ALLOW, Boolean.toString(allow));
    }

    public void removePushAllow() {
        // After removal, isPushAllow reads the fallback again and reports true.
        PPDataCacheManager.remove(KEY_PUSH_ALLOW);
    }
}
