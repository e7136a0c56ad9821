/*
 * Schedules local notifications with AlarmManager and keeps a copy of each in PPDataCacheManager,
 * as a Gson-encoded map from push id to PushSaveData. Each alarm fires a broadcast to PPReceiver
 * carrying the id and the JSON message. The saved absolute fire time lets reRegisterPush rebuild
 * the alarms and lets cancelAllPush find them. A separate cached string holds the local allow
 * flag.
 */
package com.brareno.push.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPReceiver;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.push.PPPushLocal;
import com.brareno.push.model.PushSaveData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PPPushLocalImpl implements PPPushLocal {
    private static PPLogger logger = PPLoggerManager.getLogger(PPPushLocal.class);

    public static final String ACTION_PUSH_LOCAL = "com.brareno.push.local";

    private static final String KEY_LOCAL_PUSH = "pp_local_push_msg";
    private static final String KEY_LOCAL_PUSH_ALLOW = "isLocalPushAllow";

    /**
     * Schedules push pushId to fire intervalTime milliseconds from now. The id is written into the
     * JSON message; a message that is not valid JSON is kept unchanged. Because pushId is the
     * request code, registering an existing id replaces its alarm, its extras and its saved entry.
     */
    @Override
    public void registerPush(Context context, int pushId, long intervalTime, String jsonMessage) {
        logger.i("registerPush, pushId : %d, intervalTime : %d, jsonMessage : %s", pushId, intervalTime, jsonMessage);

        try {
            JSONObject json = new JSONObject(jsonMessage);
            json.put("id", pushId);
            jsonMessage = json.toString();
        } catch (JSONException e) {
            logger.e("invalid jsonMessage format: ", e);
        }

        // local push
        Intent intent = new Intent(context, PPReceiver.class);
        intent.setAction(ACTION_PUSH_LOCAL);
        intent.putExtra("push_id", pushId);
        intent.putExtra("message", jsonMessage);
        PendingIntent sender = PendingIntent.getBroadcast(context, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Get the alarm time.
        long alarmTime = System.currentTimeMillis() + intervalTime;

        // On API 19 and later set() may be deferred and batched, so setExact is used to keep the
        // requested time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, sender);    // process will wake up when idle.
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);                // process will wake up when idle.
        }
        logger.d("Local push registered , pushId : %d, intervalTime :%d, jsonMessage %s", pushId, intervalTime, jsonMessage);

        savePushMsg(pushId, alarmTime, jsonMessage);
    }

    /**
     * Rebuilds a PendingIntent equal to the scheduled one, with the same receiver, action and
     * request code; extras do not count for matching. It then cancels the alarm and the intent and
     * drops the saved entry.
     */
    @Override
    public void cancelPush(Context context, int id) {
        logger.i("cancelPush, pushId : %d", id);
        Intent intent = new Intent(context, PPReceiver.class);
        intent.setAction(ACTION_PUSH_LOCAL);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (sender != null) {
            alarmManager.cancel(sender);
            sender.cancel();
        }
        logger.d("Local push cancel, pushId : %d", id);
        removePushMsg(id);
    }

    /**
     * Read-modify-write of the whole saved map; removing an absent id still rewrites the cache.
     */
    public void removePushMsg(int pushId) {
        Map<Integer, PushSaveData> dataMap = getPushMsg();

        dataMap.remove(pushId);
        PPDataCacheManager.putString(KEY_LOCAL_PUSH, PPGsonManager.getInstance().toJson(dataMap));
    }

    /**
     * Reschedules every saved push from its stored absolute time. For example, an aliveTime 60000
     * ms ahead gives diff 60000 and a new alarm one minute out, while a past time is cancelled and
     * removed. cancelPush and registerPush reload and rewrite the cache, so the map this loop
     * iterates is never modified.
     */
    public void reRegisterPush(Context context) {
        Map<Integer, PushSaveData> dataMap = getPushMsg();

        for (int pushId : dataMap.keySet()) {
            PushSaveData data = dataMap.get(pushId);

            long diff = data.getAliveTime() - System.currentTimeMillis();
            // 이미 지난 알람 시간일 경우 그냥 취소 시킴
            if (diff < 0) {
                cancelPush(context, pushId);
            } else {
                registerPush(context, pushId, diff, data.getJsonMessage());
            }
        }
    }

    /**
     * Cancels each saved push. As in reRegisterPush, cancelPush edits the cached copy, not the map
     * being iterated, so the cache ends empty.
     */
    public void cancelAllPush(Context context) {
        Map<Integer, PushSaveData> dataMap = getPushMsg();

        for (int pushId : dataMap.keySet()) {
            cancelPush(context, pushId);
        }
    }

    private void savePushMsg(int pushId, long alarmTime, String pushMsg) {
        Map<Integer, PushSaveData> dataMap = getPushMsg();

        dataMap.put(pushId, new PushSaveData(pushId, alarmTime, pushMsg));
        PPDataCacheManager.putString(KEY_LOCAL_PUSH, PPGsonManager.getInstance().toJson(dataMap));
    }

    /**
     * Returns a fresh map on each call: empty when nothing is saved, otherwise decoded from the
     * cached JSON with Integer keys.
     */
    private Map<Integer, PushSaveData> getPushMsg() {
        String jsonStr = PPDataCacheManager.getString(KEY_LOCAL_PUSH, null);
        if (jsonStr == null) {
            return new HashMap<>();
        } else {
            return PPGsonManager.getInstance().fromJson(jsonStr, new TypeToken<Map<Integer, PushSaveData>>() {
            }.getType());
        }
    }

    // 알람 수신 허용여부 설정
    @Override
    public void setPushAllow(boolean isAllow) {
        logger.i("updatePushAllow, allow : %b", isAllow);
        // Stored as the string "true" or "false".
        PPDataCacheManager.putString(KEY_LOCAL_PUSH_ALLOW, Boolean.toString(isAllow));
    }

    public void removePushAllow() {
        PPDataCacheManager.remove(KEY_LOCAL_PUSH_ALLOW);
    }

    /**
     * A missing entry defaults to "true", so pushes are allowed until set otherwise, and again
     * after removePushAllow.
     */
    @Override
    public boolean isPushAllow() {
        return "true".equals(PPDataCacheManager.getString(KEY_LOCAL_PUSH_ALLOW, "true"));
    }
}
