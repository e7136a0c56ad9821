/*
 * Turns one push JSON body into an Android notification. The constructor parses the body into a
 * PushContainer, which every later method reads for type, text, colors and flags.
 * generateNotification first cancels any notification with the same tag and id. It then ensures
 * the channel on Oreo and later, fills the builder with defaults, click intent and behavior, and
 * builds and posts the view through a PPTask. The tap intent carries getPushInfo as JSON, so the
 * click handler sees the push's fields.
 */
package com.brareno.push.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.brareno.PPReceiver;
import com.brareno.badge.PPBadge;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.internal.task.PPTask;
import com.brareno.core.internal.util.PPLog;
import com.brareno.google.android.gcm.PPGCMContainer;
import com.brareno.push.PPPushService;
import com.brareno.push.model.PushContainer;
import com.brareno.ui.PPAppUtil;
import com.brareno.ui.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class PPPushMessage {
    private static PPLogger logger = PPLoggerManager.getLogger(PPPushService.class);

    private final Context mContext;
    private final String mFrom;
    private final PushContainer pushContainer;


    /**
     * One channel id is used for every push, so its settings are fixed when it is first created.
     */
    static final String CHANNEL_ID = "nwz_notify";

    /**
     * Any parse or PushContainer failure is rethrown unchanged, so a bad body aborts construction
     * and reaches the caller's catch.
     */
    PPPushMessage(Context context, String from, String jsonBody) {
        mContext = context;
        mFrom = from;

        try {
            pushContainer = new PushContainer(mContext, new JSONObject(jsonBody));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows the original exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so checked exceptions pass through without being
        // declared or wrapped; the method never actually returns.
        throw (T) thrown;
    }

    boolean isAvailable() {
        return pushContainer.isAvailable();
    }

    String getPushType() {
        return pushContainer.getType();
    }

    /**
     * A badge of 0 leaves the count alone. With incr set the stored count goes up by one, so 4
     * becomes 5; otherwise the count is set to the push's badge value.
     */
    void showBadge() {
        if (pushContainer.getBadge() == 0) {
            return;
        }
        if (pushContainer.isIncr()) {
            PPBadge.Factory.getInstance().setBadgeCount(mContext,
                    PPBadge.Factory.getInstance().getBadgeCount() + 1, 0L);
        } else {
            PPBadge.Factory.getInstance().setBadgeCount(mContext,
                    pushContainer.getBadge(), 0L);
        }
    }

    /**
     * The tag is the package plus the push type and the id is the alarm id, so a new push with the
     * same pair replaces the old notification. An alarm id that is not an integer throws here, and
     * the push is only logged.
     */
    void generateNotification(final PPGCMContainer myContainer) {
        try {
            final NotificationManager notiMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            final String pushType = mContext.getPackageName() + ":" + pushContainer.getType();
            final int id = Integer.parseInt(myContainer.getAlarm_id());
            notiMgr.cancel(pushType, id);
            final NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // to use Channel_ID for Android Oreo
            NotificationCompat.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PPLog.e("setChannel 시작");
                setChannel(mNotificationManager, CHANNEL_ID, myContainer);
                mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
            } else {
                mBuilder = new NotificationCompat.Builder(mContext);
            }

            // Defaults, tap intent and flags are set before the task; the task only adds text,
            // icons and the optional custom layout.
            setNotifyDefaults(mBuilder);
            setContentIntent(mBuilder);
            setNotifyConfigure(mBuilder);

            // doWork builds the Notification from the prepared builder, and onSuccess posts it
            // under the same tag and id.
            new PPTask<NotificationCompat.Builder, Notification>(new PPCallbackAdapter<Notification>()) {
                @Override
                protected Notification doWork(NotificationCompat.Builder builder) {
                    return setNotifyView(builder);
                }

                @Override
                protected void onSuccess(Notification ntf) {
                    notiMgr.notify(pushType, id, ntf);
                }
            }.execute(mBuilder);
        } catch (Exception e) {
            logger.e("MessageReceived : ", e);
        }
    }

    /**
     * Creates the channel only if it does not exist yet, so later pushes cannot change its
     * importance.
     */
    public static void setChannel(NotificationManager notificationManager, String channelId, PPGCMContainer myContainer) {
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (channel != null) {
            return;
        }

        String default_group = "Game";
        // If getNotificationPriority returns a NotificationCompat priority from -2 to 2, adding 3
        // gives importance 1 to 5; priority 0 becomes 3, the default importance.
        int imp = myContainer.getNotificationPriority() + 3;

        NotificationChannel mChannel = new NotificationChannel(channelId, default_group, imp);
        mChannel.enableVibration(true);
        // Notifications on this channel are hidden on a secure lock screen.
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        mChannel.setShowBadge(true);

        notificationManager.createNotificationChannel(mChannel);
    }

    // 푸시 클릭시
    private void setContentIntent(NotificationCompat.Builder builder) {
        // A tap sends a broadcast to PPReceiver with the click action and this push's info as a
        // JSON string.
        Intent contentIntent = new Intent(mContext, PPReceiver.class);
        contentIntent.setAction(PPPushImpl.ACTION_PUSH_CLICK);
        contentIntent.putExtra("push_click_info", getPushInfo().toString());

        // The request code is the type's hash, so pushes of one type share one PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras with the latest push's info.
        int requestCode = pushContainer.getType().hashCode();

        PendingIntent contentPendingIntent = PendingIntent.getBroadcast(mContext, requestCode,
                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentPendingIntent);
    }

    // jsonBody의 push 정보를 jsonObject로 제작
    JSONObject getPushInfo() {
        // Copies from, id, type, title, content, url and extra_info into a new object; on a JSON
        // error, the fields put so far are returned.
        JSONObject pushObj = new JSONObject();
        try {
            pushObj.put("from", mFrom);
            pushObj.put("id", pushContainer.getId());
            pushObj.put("type", pushContainer.getType());
            pushObj.put("title", pushContainer.getTitleForHtml());
            pushObj.put("content", pushContainer.getContentForHtml());
            pushObj.put("url", pushContainer.getUrl());
            pushObj.put("extra_info", pushContainer.getExtraInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pushObj;
    }

    //sound, vibrate, light 여부 확인
    private void setNotifyDefaults(NotificationCompat.Builder mBuilder) {

        mBuilder.setDefaults(pushContainer.getDefaults());
        // (d | FLAG) == d is true only when FLAG's bit is already set. For example, d = 3 has
        // DEFAULT_SOUND (1) and DEFAULT_VIBRATE (2) set but not DEFAULT_LIGHTS (4).
        if ((pushContainer.getDefaults() | Notification.DEFAULT_SOUND) == pushContainer.getDefaults()) {
            // A raw resource named gcm_notification_sound overrides the default sound.
            // getIdentifier returns 0 when that resource is absent, and then the system default is
            // kept.
            int id = mContext.getResources().getIdentifier(
                    "gcm_notification_sound", "raw", mContext.getPackageName());
            if (id != 0) {
                mBuilder.setSound(Uri
                        .parse("android.resource://"
                                + mContext.getPackageName() + "/"
                                + id));
            }
        }

        if ((pushContainer.getDefaults() | Notification.DEFAULT_VIBRATE) == pushContainer.getDefaults()) {
            if (hasPermission(mContext, "android.permission.VIBRATE")) {
                if (pushContainer.getVibrates() != null) {
                    mBuilder.setVibrate(pushContainer.getVibrates());
                }
            } else { // no vibrate permission
                // Without the VIBRATE permission the vibrate bit is cleared, so defaults 7 become
                // 5; the lights check below still reads the container's original value.
                mBuilder.setDefaults(pushContainer.getDefaults() & ~Notification.DEFAULT_VIBRATE );
            }
        }
        if ((pushContainer.getDefaults() | Notification.DEFAULT_LIGHTS) == pushContainer.getDefaults()) {
            int[] lights = pushContainer.getLights();
            if (lights != null) {
                // Expects at least three entries: ARGB color, on time and off time, both times in
                // milliseconds.
                mBuilder.setLights(lights[0], lights[1], lights[2]);
            }
        }

    }


    private void setNotifyConfigure(NotificationCompat.Builder mBuilder) {
        // The timestamp is when the notification is built.
        mBuilder.setWhen(System.currentTimeMillis());

        mBuilder.setOngoing(pushContainer.isOnGoing());
        mBuilder.setAutoCancel(pushContainer.isAutoCancel());
        mBuilder.setOnlyAlertOnce(pushContainer.isOnlyAlertOnce());
        mBuilder.setPriority(pushContainer.getPriority());
    }

    /**
     * Sets text and icons and builds the Notification; an expanded push also gets the custom
     * RemoteViews layout.
     */
    private Notification setNotifyView(NotificationCompat.Builder mBuilder) {
        // 안드로이드 OS상태바 view
        mBuilder.setTicker(pushContainer.getTitleForHtml());
        mBuilder.setContentTitle(pushContainer.getTitleForHtml());
        mBuilder.setContentText(pushContainer.getContentForHtml());

        mBuilder.setSmallIcon(mContext.getResources().getIdentifier(
                "gcm_notification_icon", "drawable", mContext.getPackageName()));
        /* small icon 을 무조건 같은 설정으로 넣어야 한다. */
        String imgLargeIcon = pushContainer.getGcmNotificationLargeIcon();
        // When no bitmap is decoded, the app's own icon is used as the large icon.
        Bitmap largeIcon = getBitmapByUri(imgLargeIcon, "gcm_notification_large_icon");
        if (largeIcon == null) {
            largeIcon = PPAppUtil.getAppIcon(mContext);
        }


        mBuilder.setLargeIcon(largeIcon);

        /****** 일반 Notification Layout ******/
        if (!pushContainer.isExpandNoti()) {
            return mBuilder.build();
        }

        /****** Expand Notifycation Layout ******/
        RemoteViews contentView =
                new RemoteViews(mContext.getPackageName(), R.layout.pp_gcm_notification_normal);

        long time = new Date().getTime();

        //set background and icon
        Bitmap backgroundImage = convertColorToBitmap(pushContainer.getNotifyBgColor());
        // A notify color of 0 yields a null bitmap, leaving the background view without an image.
        contentView.setImageViewBitmap(R.id.pp_gcm_normal_background, backgroundImage);
        contentView.setImageViewBitmap(R.id.pp_gcm_normal_large_icon, largeIcon);

        // Spaces become non-breaking spaces, so the content text does not wrap at word boundaries.
        String convertedContentText = pushContainer.getContentForHtml().toString().replace(" ", "\u00A0");

        //set text
        contentView.setTextViewText(R.id.pp_gcm_normal_title, pushContainer.getTitleForHtml());
        contentView.setTextViewText(R.id.pp_gcm_normal_content, convertedContentText);

        //set time
        contentView.setLong(R.id.pp_gcm_normal_date, "setTime", time);

        //set font color
        contentView.setTextColor(R.id.pp_gcm_normal_title, pushContainer.getTitleColor());
        contentView.setTextColor(R.id.pp_gcm_normal_content, pushContainer.getContentColor());
        contentView.setTextColor(R.id.pp_gcm_normal_date, pushContainer.getContentColor());

        mBuilder.setContent(contentView);
        return mBuilder.build();
    }

    /**
     * Decodes the drawable named defaultImgId from the app's resources; a null or empty name
     * returns null.
     */
    private Bitmap getBitmapByUri(String imgUri, String defaultImgId) {
        if (!TextUtils.isEmpty(imgUri)) {
        }
        if (!TextUtils.isEmpty(defaultImgId)) {
            int resId = mContext.getResources().getIdentifier(defaultImgId, "drawable", mContext.getPackageName());
            return BitmapFactory.decodeResource(mContext.getResources(), resId);
        }
        return null;
    }


    /**
     * Makes a 1x1 RGB_565 bitmap of the color, which drops alpha and reduces precision. A value of
     * 0 means no color and gives null.
     */
    private Bitmap convertColorToBitmap(int rgbColor) {
        if (rgbColor != 0) {
            Bitmap bit = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

            bit.setPixel(0, 0, Color.rgb(
                    Color.red(rgbColor),
                    Color.green(rgbColor),
                    Color.blue(rgbColor)));

            return bit;
        } else {
            return null;
        }
    }

    /**
     * Returns true only when the permission is granted at run time.
     */
    private static boolean hasPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
}
