/*
 * Handles the library's broadcasts. Every delivery first sets up the shared context and data
 * cache, then branches on the intent action. Boot completion re-registers saved local pushes and
 * badge alarms. The local push action shows a message and drops it from the pending list. The
 * click action forwards click info, and the badge action applies a count. Each branch casts a
 * factory instance to its implementation class to reach methods the public interfaces lack.
 */
package com.brareno;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.brareno.badge.PPBadge;
import com.brareno.badge.internal.PPBadgeImpl;
import com.brareno.base.PPBase;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.util.PPLog;
import com.brareno.push.PPPush;
import com.brareno.push.PPPushLocal;
import com.brareno.push.internal.PPPushImpl;
import com.brareno.push.internal.PPPushLocalImpl;
import com.brareno.ui.internal.Utility;

public class PPReceiver extends WakefulBroadcastReceiver {
    private static final String ACTION_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    private static PPLogger logger = PPLoggerManager.getLogger(PPReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        logger.d("receive action : %s", intent.getAction());
        // This runs before any branch because PPBadgeImpl reads PPDataCacheManager, which
        // initialize sets up; it repeats on every broadcast.
        PPBase.initialize(context);

        // An exception from any branch, a failed cast included, is logged and swallowed here.
        try {
            if (ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                ((PPPushLocalImpl) PPPushLocal.Factory.getInstance()).reRegisterPush(context);
                ((PPBadgeImpl) PPBadge.Factory.getInstance()).reRegisterBadge(context);
            } else if ("com.brareno.push.local".equals(intent.getAction())) {
                // When local push is not allowed, the message is neither shown nor removed from
                // the pending list.
                if (Utility.isLocalPushAllow(context)) {
                    String message = intent.getStringExtra("message");
                    ((PPPushImpl) PPPush.Factory.getInstance()).notifyPush(context, "local", message);
                    ((PPPushLocalImpl) PPPushLocal.Factory.getInstance()).removePushMsg(intent.getIntExtra("push_id", 0));
                } else {
                    PPLog.d("pplus_gcm", "Local Push Allow : false");
                }
            } else if ("com.brareno.push.click".equals(intent.getAction())) {
                PPLog.e("푸시 클릭함");
                String message = intent.getStringExtra("push_click_info");
                ((PPPushImpl) PPPush.Factory.getInstance()).clickPush(context, message);
            } else if ("com.brareno.badge".equals(intent.getAction())) {
                // A missing extra gives 0, which is broadcast and stored like any other count.
                int count = intent.getIntExtra("badge_count", 0);
                ((PPBadgeImpl) PPBadge.Factory.getInstance()).notifyBadgeCount(context, count);
            }
        } catch (Exception e) {
            logger.e("Receiver Error : ", e);
        }
    }
}
