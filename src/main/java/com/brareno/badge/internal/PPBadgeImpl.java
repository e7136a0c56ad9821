/*
 * Shows an app badge count at once or after a delay, and keeps a delayed count across reboots.
 * setBadgeCount cancels any earlier schedule, then either broadcasts now or sets an RTC alarm that
 * sends ACTION_BADGE to PPReceiver, saving count and due time as JSON under KEY_BADGE. When the
 * alarm fires, notifyBadgeCount broadcasts, stores the count for getBadgeCount and clears the
 * schedule. On boot, reRegisterBadge applies an overdue count or re-arms for the time left.
 */
package com.brareno.badge.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPReceiver;
import com.brareno.badge.PPBadge;
import com.brareno.badge.model.BadgeSaveData;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.ui.PPAppUtil;

public class PPBadgeImpl implements PPBadge {
    public static final String ACTION_BADGE = "com.brareno.badge";

    /**
     * Scheduling and cancelling use the same request code and action, so they address one
     * PendingIntent and at most one delayed badge is pending.
     */
    private static final int REQ_BADGE_CODE = 2488;

    private static final String KEY_BADGE_COUNT = "pp_badge_count";
    private static final String KEY_BADGE = "pp_badge";

    private static PPLogger logger = PPLoggerManager.getLogger(PPBadge.class);

    @Override
    public int getBadgeCount() {
        return PPDataCacheManager.getInt(KEY_BADGE_COUNT, 0);
    }

    public void notifyBadgeCount(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", PPAppUtil.getLauncherClassName(context));
        intent.putExtra("badge_count", count);
        context.sendBroadcast(intent);

        // Removing the saved schedule keeps a reboot from replaying a count already shown.
        PPDataCacheManager.putInt(KEY_BADGE_COUNT, count);
        PPDataCacheManager.remove(KEY_BADGE);
    }

    private void cancelBadgeCount(Context context) {
        logger.i("cancelBadge");

        Intent intent = new Intent(context, PPReceiver.class);
        intent.setAction(ACTION_BADGE);
        // FLAG_CANCEL_CURRENT cancels a pending badge alarm, FLAG_NO_CREATE keeps a new one from being made
        PendingIntent.getBroadcast(context, REQ_BADGE_CODE, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PPDataCacheManager.remove(KEY_BADGE);
    }

    @Override
    public void setBadgeCount(Context context, int count, long intervalTime) {
        logger.i("setBadgeCount, count : %d, intervalTime : %d", count, intervalTime);
        cancelBadgeCount(context);

        // Zero delay skips the alarm and saves no schedule; a negative delay still takes the alarm
        // path.
        if (intervalTime == 0) {
            notifyBadgeCount(context, count);
            return;
        }

        Intent intent = new Intent(context, PPReceiver.class);
        intent.setAction(ACTION_BADGE);
        intent.putExtra("badge_count", count);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQ_BADGE_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The due time is absolute wall-clock time: now 1,000,000 ms plus 60,000 gives 1,060,000
        // for both the alarm and the saved aliveTime.
        long aliveTime = System.currentTimeMillis() + intervalTime;
        alarmManager.set(AlarmManager.RTC, aliveTime, pendingIntent);

        saveBadgeData(count, aliveTime);
    }

    private void saveBadgeData(int count, long aliveTime) {
        BadgeSaveData data = new BadgeSaveData(count, aliveTime);
        PPDataCacheManager.putString(KEY_BADGE, PPGsonManager.getInstance().toJson(data));
    }

    private BadgeSaveData getBadgeData() {
        String jsonBadge = PPDataCacheManager.getString(KEY_BADGE, null);
        if (jsonBadge == null) {
            return null;
        }
        return PPGsonManager.getInstance().fromJson(jsonBadge, new TypeToken<BadgeSaveData>() {
        }.getType());
    }

    public void reRegisterBadge(final Context context) {
        BadgeSaveData data = getBadgeData();
        if (data == null) {
            return;
        }

        // For example, aliveTime 10,000 and now 4,000 leave 6,000 ms, so setBadgeCount re-arms for
        // the same due time; exactly 0 takes its immediate path.
        long restTime = data.getAliveTime() - System.currentTimeMillis();
        if (restTime < 0) {
            // the update fell due while the device was off: it is applied now
            cancelBadgeCount(context);
            notifyBadgeCount(context, data.getCount());
            return;
        }
        setBadgeCount(context, data.getCount(), restTime);
    }
}
