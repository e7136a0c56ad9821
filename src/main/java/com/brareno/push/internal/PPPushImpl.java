/*
 * Handles push messages when they arrive and when the user taps them. notifyPush parses the
 * payload. If the app is in the foreground and the message carries a user_payload, that payload
 * goes to the UI delegate on the main thread; otherwise PPPushMessage shows a system notification.
 * clickPush records the tapped push in PPDataCacheManager, fires the click listener, handles
 * reward and ad types, and then opens a URL or relaunches the app. The stored click info and click
 * id are each read once and cleared by getPushClickInfo and getAndRemovePushClickId.
 */
package com.brareno.push.internal;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.google.android.gcm.PPGCMContainer;
import com.brareno.push.PPPush;
import com.brareno.push.PPPushLocal;
import com.brareno.push.PPPushRemote;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PPPushImpl implements PPPush {

    /**
     * Broadcast action that PPPushMessage sets on each notification's content intent, so a tap
     * reaches PPReceiver with this action.
     */
    public static final String ACTION_PUSH_CLICK = "com.brareno.push.click";
    /**
     * Cache keys. Click info and click id are removed on their first non-empty read; reward info
     * stays until removeReward is called.
     */
    private static final String KEY_PUSH_CLICK_INFO = "pp_push_click_info";
    private static final String KEY_PUSH_REWARD_INFO = "pp_push_reward_info";
    private static final String KEY_PUSH_CLICK_ID = "pp_push_click_id";

    private static PPLogger logger = PPLoggerManager.getLogger(PPPush.class);

    private PPCallbackAdapter<String> receivedListener;
    /**
     * Caller-supplied callback that clickPush fires with null after it has cached the click.
     */
    private PPCallbackAdapter<Void> clickedListener;


    // PUSH의 RECEIVED를 찍을 시 필요 사항을 만족하면 return true
    private boolean checkBadge() {

        // True only when PPCore holds a non-empty access token.
        if (TextUtils.isEmpty(PPCore.getInstance().getAccessToken())) {
            return false;
        }
        return true;
    }

    /**
     * Decides whether a push of pushType may be received; from is "remote", and any other value is
     * treated as local. Ad pushes must pass the time window and the matching allow flag. Other
     * remote pushes always pass, and other local pushes follow the local allow flag.
     */
    private boolean checkReceive(String pushType, String from) {

        // 기기에 저장된 Token이 없는 경우(비로그인)에는 값을 받아오지 않고 return
        if (TextUtils.isEmpty(PPCore.getInstance().getAccessToken())) {
            return false;
        }

        // Push Type이 광고일 경우
        if ("ad".equals(pushType)) {
            // 야간 광고 허용 플래그가 없으면 8시~21시 사이에만 수신

            Calendar cal = Calendar.getInstance(); // creates calendar
            cal.setTime(new Date()); // sets calendar time/date
            int hour = cal.get(Calendar.HOUR_OF_DAY); // 24 hour clock

            // Unless night ads are allowed, hours 0-7 and 22-23 reject the push; hour 21 still
            // passes, so 21:59 is accepted while 22:00 is not.
            if (!Utility.isAdvertiseNightTerm()) {
                // 밤 시간 기간이 아니면서, 8~21시 사이가 아닌 경우 RETURN FALSE
                if (hour < 8 || hour > 21) {
                    return false;
                }
            }

            if ("remote".equals(from)) {

                // Remote ads check the remote allow flag; ads from any other source check the
                // local one.
                return PPPushRemote.Factory.getInstance().isPushAllow();
            } else {
                return PPPushLocal.Factory.getInstance().isPushAllow();
            }
        }

        // remote push는 항상 true, local push는 로컬 수신 허용 여부를 따름
        if ("remote".equals(from)) {
            return true;
        } else {
            return PPPushLocal.Factory.getInstance().isPushAllow();
        }
    }

    /**
     * Reports whether this app is in the foreground. Above API 20 it scans running processes for
     * one with IMPORTANCE_FOREGROUND whose process name equals the package name; a null list
     * counts as background. On older releases it compares the package of the top activity in the
     * most recent task.
     */
    private static boolean isAppForeground(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        if (Build.VERSION.SDK_INT > 20) {
            List<ActivityManager.RunningAppProcessInfo> rt = mActivityManager.getRunningAppProcesses();

            if (rt == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo info : rt) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && packageName.equals(info.processName)) {
                    return true;
                }
            }
            return false;
        } else {
            ComponentName topActivity = mActivityManager.getRunningTasks(1).get(0).topActivity;
            if (packageName.equals(topActivity.getPackageName())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Forwards a non-empty payload to the delegate of PPImpl when a valid instance and delegate
     * exist. The call is posted to the main looper, so the delegate runs on the UI thread whatever
     * thread notifyPush ran on.
     */
    public static void notifyPush_gcm(final String user_payload) {
        try{
            Log.d("Message Received : %s", user_payload);

            if (TextUtils.isEmpty(user_payload)) {

                return;
            }
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PPImpl impl = (PPImpl) PPImpl.getInstanceIfValid();
                    if (impl != null && impl.getDelegate() != null) {
                        impl.getDelegate().onReceiveNotification(
                                user_payload
                        );
                        PPLog.d("pplus_gcm","GCM : onReceiveNotification" + user_payload);
                    }
                }
            });
        }catch (Throwable th) {
            Log.e("MessageReceivedError : ", th.toString());
            PPLog.d("pplus_gcm","GCM : notifyPush exception occur");
        }

    }

    /**
     * Entry point for an incoming push body. The JSON is parsed twice: once inside PPPushMessage,
     * whose constructor rethrows any parse error, and once here for PPGCMContainer, which supplies
     * the alarm id. Every error, including a malformed body, ends in the catch below and nothing
     * is shown.
     */
    public void notifyPush(Context context, String from, String jsonBody) {
        try {
            logger.d("Message Received : %s", jsonBody);
            if (TextUtils.isEmpty(jsonBody)) {
                return;
            }
            PPPushMessage pushMessage = new PPPushMessage(context, from, jsonBody);

            JSONObject jsonObj = new JSONObject(jsonBody);
            PPGCMContainer myContainer = new PPGCMContainer(context);
            myContainer.setGCMMessage(jsonObj);
            PPLog.e("alarm_id : " + myContainer.getAlarm_id());
            
            String userPayloadKey = "user_payload";
            // Without a user_payload the message is always shown as a system notification,
            // whatever the foreground state.
            if (!jsonObj.has(userPayloadKey)) {
                pushMessage.generateNotification(myContainer);
                PPLog.d("pplus_gcm","GCM : There is no user_payload");
            }
            else {
                String userPayload = jsonObj.getString(userPayloadKey);
                // With a user_payload, a foreground app gets it through the delegate and no system
                // notification is posted; a background app gets the notification instead.
                if (isAppForeground(context)) {
                    //app is foreground.
                    PPPushImpl.notifyPush_gcm(jsonObj.getString(userPayloadKey));
                    PPLog.d("pplus_gcm","GCM : ForegroundApp, "+userPayload);
                } else {
                    //app is paused.
                    pushMessage.generateNotification(myContainer);
                    PPLog.d("pplus_gcm","GCM : BackgroundApp, "+userPayload);
                }
            }
        } catch (Throwable e) {
            logger.e("Message Received Error : ", e);
        }
    }

    /**
     * Handles a tap on a push. The steps run in order: cache the click, notify the listener, store
     * reward info, then either open an ad URL or relaunch the app. Any failure, such as invalid
     * JSON, is logged and skips the remaining steps.
     */
    public void clickPush(Context context, String jsonBody) {
        try {
            JSONObject jsonBodyObj = new JSONObject(jsonBody);
            final long pushId = jsonBodyObj.optLong("id");
            String from = jsonBodyObj.optString("from");

            // Only remote pushes with a non-zero id are recorded. optLong yields 0 when id is
            // missing, and 0 is also the "nothing stored" value of getAndRemovePushClickId.
            if ("remote".equals(from) && pushId != 0) {
                PPDataCacheManager.putLong(KEY_PUSH_CLICK_ID, pushId);
            }

            // The whole body is cached so getPushClickInfo can return it later, once.
            PPDataCacheManager.putString(KEY_PUSH_CLICK_INFO, jsonBodyObj.toString());

            if (clickedListener != null) {
                clickedListener.onSuccess(null);
            }

            // For reward pushes, setReward copies extra_info.reward into the cache before
            // sendReward reads it back.
            if (jsonBodyObj.optString("type").equals("reward")) {
                setReward(jsonBody);
                sendReward();
            }

            // An ad with a URL opens it in the internal browser and returns, so the app is not
            // relaunched; an ad without a URL falls through to the launch below.
            if ("ad".equals(jsonBodyObj.optString("type"))) {
                String pushUrl = jsonBodyObj.optString("url");
                if (!TextUtils.isEmpty(pushUrl)) {
                    UIHelper.openUrlWithInternalBrowser(context.getApplicationContext(), pushUrl);
                    return;
                }
            }
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP with
            // SINGLE_TOP reuses a running launcher activity instead of stacking a new one.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.getApplicationContext().startActivity(launchIntent);

        } catch (Throwable e) {
            logger.e("Click Push Error: ", e);
        }
    }

    /**
     * Cancels the notification whose tag is the package name, a colon and pushType, with id 0;
     * this is the same tag format generateNotification builds. An empty or null pushType cancels
     * every notification of the app.
     */
    @Override
    public void cancelNotification(Context context, String pushType) {
        logger.i("cancelNotification, pushType : %s", pushType);
        NotificationManager notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!TextUtils.isEmpty(pushType)) {
            notiMgr.cancel(context.getPackageName() + ":" + pushType, 0);
        } else {
            notiMgr.cancelAll();
        }
    }

    /**
     * Parses jsonBody and stores the value under KEY_PUSH_REWARD_INFO only when all three hold:
     * type is reward, extra_info is a non-empty JSON string, and that string has a reward key. Any
     * other input leaves the cache unchanged; JSON errors are logged.
     */
    private void setReward(String jsonBody) {
        try {
            JSONObject jsonObject = new JSONObject(jsonBody);

            if (!jsonObject.has("type") || !jsonObject.has("extra_info")) {
                return;
            }

            String type = jsonObject.optString("type");
            if (!type.equals("reward")) {
                return;
            }

            String extraInfo = jsonObject.optString("extra_info");
            if (extraInfo.isEmpty()) {
                return;
            }

            JSONObject jsonExtra = new JSONObject(extraInfo);
            if (jsonExtra.has("reward")) {
                PPDataCacheManager.putString(KEY_PUSH_REWARD_INFO, jsonExtra.optString("reward"));
            }
        } catch (JSONException e) {
            logger.e("Check Reward Error ", e);
        }

    }

    public void removeReward() {
        PPDataCacheManager.remove(KEY_PUSH_REWARD_INFO);
    }

    /**
     * Reads the cached reward JSON and returns at once when it is empty or missing; otherwise it
     * parses and logs it, and a parse failure prints its stack trace.
     */
    public void sendReward() {
        String jsonStr = PPDataCacheManager.getString(KEY_PUSH_REWARD_INFO, "");
        if(jsonStr.isEmpty()) return;

        try{
            JSONObject json = new JSONObject(jsonStr);

            logger.i("reward info : " + json);
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached click info and clears it when it is non-empty, so each tapped push is
     * reported once.
     */
    @Override
    public String getPushClickInfo() {
        logger.i("getPushClickInfoAndRemove");
        final String pushClickInfo = PPDataCacheManager.getString(KEY_PUSH_CLICK_INFO, null);
        if (!TextUtils.isEmpty(pushClickInfo)) {
            PPDataCacheManager.remove(KEY_PUSH_CLICK_INFO);
        }
        logger.i("getPushClickInfoAndRemove, pushClicnkInfo : %s", pushClickInfo);

        return pushClickInfo;
    }

    /**
     * Same read-once pattern for the remote push id; 0 means no id is stored.
     */
    public long getAndRemovePushClickId() {
        long id = PPDataCacheManager.getLong(KEY_PUSH_CLICK_ID, 0);

        if (id != 0) {
            PPDataCacheManager.remove(KEY_PUSH_CLICK_ID);
        }

        return id;
    }

    public void setOnReceivedListener(PPCallbackAdapter<String> listener) {
        receivedListener = listener;
    }

    public void setOnClickedListener(PPCallbackAdapter<Void> listener) {
        clickedListener = listener;
    }
}
