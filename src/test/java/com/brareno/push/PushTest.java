/*
 * Covers the push and local-alarm paths: a Firebase message becoming a notification, alarms
 * registered through PP firing, being cancelled and coming back after boot, the local-push switch,
 * and the badge broadcast. setUp clears PPDataCacheManager so saved state from one test does not
 * carry into the next. The Robolectric shadows of AlarmManager and NotificationManager let tests
 * fire alarms and read posted notifications.
 */
package com.brareno.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.brareno.PPReceiver;
import com.brareno.badge.PPBadge;
import com.brareno.base.PPBase;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.ui.PP;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.PPGCMGatewayActivity;
import com.brareno.ui.internal.Utility;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * An alarm payload of type game. The type sets the tag suffix :game that the tests look up.
     */
    private static final String ALARM_MSG = "{\"type\":\"game\",\"title\":\"Energy\",\"content\":\"Your energy is full\"}";

    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PPBase.initialize(app);
        PPDataCacheManager.clear();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void firebaseMessagePostsNotificationThatOpensGateway() {
        Map<String, String> data = new HashMap<>();
        data.put("type", "fight");
        data.put("title", "Rematch");
        data.put("content", "A rival is waiting");
        data.put("extra_info", "{\"room\":7}");

        // setupService creates the service, so onMessageReceived can be called directly. The tag
        // is the package name, a colon and the type, and a pushed message uses id 0.
        Robolectric.setupService(PPPushService.class).onMessageReceived(new RemoteMessage("sender", data));

        Notification n = notifications.getNotification(app.getPackageName() + ":fight", 0);
        assertNotNull(n);
        // The content intent opens PPGCMGatewayActivity, carrying the type as the MSGTYPE enum and
        // extra_info unchanged.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PPGCMGatewayActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(PPGCMGatewayActivity.MSGTYPE.FIGHT, open.getSerializableExtra("gcm_type"));
        assertEquals("{\"room\":7}", open.getStringExtra("extra_info"));

        // the lights, written with spaces between their parts
        data.put("type", "gift");
        data.put("defaults", "light");
        // Read as colour, on time and off time: 0xFFFF0000 becomes ledARGB and 500 becomes
        // ledOnMS. The :gift tag follows the same tag rule.
        data.put("lights", "FFFF0000, 500, 1000");
        Robolectric.setupService(PPPushService.class).onMessageReceived(new RemoteMessage("sender", data));
        Notification lit = notifications.getNotification(app.getPackageName() + ":gift", 0);
        assertNotNull(lit);
        assertEquals(0xFFFF0000, lit.ledARGB);
        assertEquals(500, lit.ledOnMS);
    }

    @Test
    public void gameAlarmFiresIntoReceiverAndIsRegisteredAgainAfterBoot() {
        PP pp = PPImpl.initialize(app, new Handler(Looper.getMainLooper()));
        // Alarm 7 is set 60 s ahead. The push id becomes the notification id, so firing it posts
        // under tag :game with id 7.
        pp.registerAlarm_fcm(7, 60_000L, ALARM_MSG);

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        alarms.fireAlarm(alarm);
        // The notification is built on a background task, so this polls for up to 500 rounds.
        Notification n = awaitNotification(app.getPackageName() + ":game", 7, 500);
        assertNotNull(n);
        assertEquals("Energy", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // A reboot drops the alarms; only the one that has not fired comes back.
        pp.registerAlarm_fcm(8, 60_000L, ALARM_MSG);
        ScheduledAlarm pending = alarms.peekNextScheduledAlarm();
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(pending.operation);
        assertNull(alarms.peekNextScheduledAlarm());

        // Alarm 7 has already fired, so boot must bring back alarm 8 alone. idle lets the receiver
        // run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<ScheduledAlarm> restored = alarms.getScheduledAlarms();
        assertEquals(1, restored.size());
        assertEquals(8, shadowOf(restored.get(0).operation).getSavedIntent().getIntExtra("push_id", 0));
    }

    @Test
    public void cancelledAlarmIsGoneAndNotRestoredAtBoot() {
        PP pp = PPImpl.initialize(app, new Handler(Looper.getMainLooper()));
        pp.registerAlarm_fcm(9, 60_000L, ALARM_MSG);
        // cancelAlarm_fcm removes both the system alarm and the SDK's record, so the boot
        // broadcast restores nothing.
        pp.cancelAlarm_fcm(9);
        assertNull(alarms.peekNextScheduledAlarm());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void gcmReceiverAlarmIsCancelledAndOneStillDueIsRegisteredAgainAtBoot() {
        // Makes PPReceiver appear to handle the GCM receive action, with the app's package as
        // category, before PP is initialised.
        IntentFilter gcm = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        gcm.addCategory(app.getPackageName());
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(app, PPReceiver.class), gcm);
        PP pp = PPImpl.initialize(app, new Handler(Looper.getMainLooper()));
        pp.registerAlarm(11, 60_000L, ALARM_MSG);
        assertNotNull(alarms.peekNextScheduledAlarm());
        pp.cancelAlarm(11);
        assertNull(alarms.peekNextScheduledAlarm());

        pp.registerAlarm(12, 60 * 60_000L, ALARM_MSG);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.peekNextScheduledAlarm().operation);
        Utility.reviveAlarm(app);
        assertEquals(12, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
    }

    @Test
    public void localPushNotAllowedShowsNothing() {
        PP pp = PPImpl.initialize(app, new Handler(Looper.getMainLooper()));
        pp.setLocalPushAllow(false);
        // With local push off, the alarm still fires but no notification may appear. The test
        // waits 30 rounds, about 300 ms, for one.
        pp.registerAlarm_fcm(10, 60_000L, ALARM_MSG);

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertNull(awaitNotification(app.getPackageName() + ":game", 10, 30));
    }

    @Test
    public void badgeBroadcastSetsCount() {
        app.sendBroadcast(new Intent(app, PPReceiver.class).setAction("com.brareno.badge").putExtra("badge_count", 5));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, PPBadge.Factory.getInstance().getBadgeCount());
        // Index 0 is this test's own broadcast; index 1 is the update the receiver sends on.
        Intent update = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", update.getAction());
        assertEquals(5, update.getIntExtra("badge_count", 0));
    }

    // The notification is built on a background task and posted from the main looper; null when
    // none is posted within the given number of 10 ms rounds.
    private Notification awaitNotification(String tag, int id, int rounds) {
        for (int i = 0; i < rounds; i++) {
            // Idles first so a post from the background task runs before the lookup.
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = notifications.getNotification(tag, id);
            if (n != null) {
                return n;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }
}
