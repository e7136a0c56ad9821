/*
 * Receives Firebase data messages and turns each into either an in-app payload callback or a
 * system notification. onMessageReceived wraps the string map in a JSONObject and hands it to
 * notifyPush, which parses it into a PPGCMContainer. A message with user_payload goes to
 * PPPushImpl while the app is in the foreground. Every other message passes through doGCMIntent,
 * startGCMCommonAction and doGCMCommonActionAsync, which fill an Intent for PPGCMGatewayActivity
 * and post the notification.
 */
package com.brareno.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brareno.base.PPBase;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.util.PPLog;
import com.brareno.google.android.gcm.PPGCMContainer;
import com.brareno.push.internal.PPPushImpl;
import com.brareno.ui.activity.PPGCMGatewayActivity;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PPPushService extends FirebaseMessagingService {

	private static PowerManager powerManager;
	private static PPLogger logger = PPLoggerManager.getLogger(PPPushService.class);
	
	/**
	 * Runs the intent setup on an AsyncTask but waits on get(), so the caller blocks until the
	 * notification has been posted or skipped; errors are only printed.
	 */
	private static void doGCMCommonActionAsync(final Context context, final Intent intent, final PPGCMContainer gcm) {
		AsyncTask<Void, Void, Void> mPPGCMTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... requests) {
           	 	final String msgtype= gcm.getType();	// original GCM type
           	 	final PPGCMGatewayActivity.MSGTYPE type;
            	
            	// Only the five known type words map to a gateway message type; any other word
            	// logs a warning and posts nothing.
            	if(msgtype.equals("ad"))
           	 		type = PPGCMGatewayActivity.MSGTYPE.AD;
           	 	else if(msgtype.equals("game"))
           	 		type = PPGCMGatewayActivity.MSGTYPE.GAME;
           	 	else if(msgtype.equals("gift"))
           	 		type = PPGCMGatewayActivity.MSGTYPE.GIFT;
           	 	else if(msgtype.equals("fight"))
           	 		type = PPGCMGatewayActivity.MSGTYPE.FIGHT;
           	 	else if(msgtype.equals("alarm"))
           	 		type = PPGCMGatewayActivity.MSGTYPE.ALARM;
           	 	else {
        	 		PPLog.w("pplus_gcm", "PP_SDK doesn't support for this type : "+msgtype);
        	 		return null;
           	 	}
           	 	
	    		intent.putExtra("gcm_type", type);
	    		intent.putExtra("gcm_title", gcm.getTitle());
	    		intent.putExtra("gcm_content", gcm.getContent());
	    		intent.putExtra("extra_info", gcm.getExtraInfo());
				// The id is the package name plus the raw type, as in "<package>:gift", so with
				// the cancel below a new message replaces the last one of the same type.
				String notiId = context.getPackageName() + ":" + msgtype;
				intent.putExtra("gcm_noti_id", notiId);
	    		if (!TextUtils.isEmpty(gcm.getURL())) 
	    			intent.putExtra("gcm_url", gcm.getURL());
				
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Remove previous notification
				UIHelper.cancelNotification(context, notiId);

				// API 11 이상에서만 알림 생성.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					PPLog.d("pplus_gcm", "old notification...");
				} else {
					PPLog.d("pplus_gcm", "new notification...");
					UIHelper.generateExpandNotification(context, gcm, intent, notiId);
				}
                return null;
            }
		};
		try {
			mPPGCMTask.execute().get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void doGCMIntent(final Context context, final PPGCMContainer gcm) {
		// Messages that lack type, title or content after parsing are dropped here without a
		// notification.
		if (gcm.available()) {
			ResourceUtil.init(context);
			final Intent intent = new Intent(context, PPGCMGatewayActivity.class);
			startGCMCommonAction(context, intent, gcm);
		}
	}

	private static boolean isAppForeground( Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		// From API 21 the process list is scanned for a foreground process named after the
		// package, and a null list counts as background. Older releases compare the package of the
		// top task.
		if (Build.VERSION.SDK_INT > 20) {

			List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
			if (processInfos == null)
				return false;
			for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
					 packageName.equals(processInfo.processName))
					return true;
			}
			return false;

		} else {
			return packageName.equals(activityManager.getRunningTasks(1).get(0).topActivity.getPackageName());
		}

	}
	
	private static void startGCMCommonAction(Context context, Intent intent, PPGCMContainer gcm){
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		doGCMCommonActionAsync(context, intent,gcm );
	}
	public void notifyPush(final Context context, JSONObject json,String from) {
		try {
		
			PPGCMContainer gcm = new PPGCMContainer(context);
			// Parse failures surface through available() in doGCMIntent.
			gcm.setGCMMessage(json);
			
			if(!json.has("user_payload")){
				doGCMIntent(context, gcm);
				PPLog.d("pplus_gcm", "GCM : There is no user_payload");
				return;
			}
			String payload = json.getString("user_payload");

			// In the foreground the raw payload string goes to PPPushImpl and no notification is
			// shown. In the background the notification path runs.
			if (isAppForeground(context)) {
				// foreground app
				PPPushImpl.notifyPush_gcm( json.getString("user_payload"));
				PPLog.d("pplus_gcm", "GCM : ForegroundApp, " + payload);
			} else {
				doGCMIntent(context, gcm);
				PPLog.d("pplus_gcm", "GCM : BackgroundApp, " + payload);
			}

		} catch (Throwable e) {
			logger.e("Message Received Error : ", e);
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		logger.d("From: %s", remoteMessage.getFrom());
		PPBase.initialize(this);


		// data payload
		Map<String, String> data_msg = remoteMessage.getData();
		try {
			// A JSONObject built from the data map holds every value as a string.
			JSONObject json = new JSONObject(data_msg);
			PPLog.e(json.toString());
			notifyPush(this, json, "PPG_FCM");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
