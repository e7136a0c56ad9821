/*
 * Handles a tap on a push notification. onCreate reads the message fields from the intent extras,
 * and when the gcm_noti flag is set, doAction launches the target for the message type and
 * callFinish closes the activity. AD messages open strUrl in a browser, and GAME launches the
 * named package or falls back to this app. GIFT, FIGHT and ALARM relaunch this app, and the last
 * two also pass execute_type and extra_info extras. callFinish, screenOff and the timer methods
 * share the wake lock and handler fields, so any lock held is released when the activity finishes
 * through callFinish.
 */
package com.brareno.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * \~Korean GCM 푸쉬를 통해 실행되는 Activity로 받은 푸쉬의 종류에 따라 실행 대상을 실행시켜 준다. 푸쉬가 AD 일 경우 browser를 실행 하며
 * Game일 경우 해당 package명이 유효 한지 살펴 본 후 유효하지 않으면 현재 앱을 실행한다.
 */
public class PPGCMGatewayActivity extends Activity {
    /**
     * Values put under execute_type for FIGHT and ALARM messages, so the relaunched app can tell
     * why it was opened.
     */
    private static final String EXECUTE_TYPE_FIGHT = "fight";
    private static final String EXECUTE_TYPE_ALARM = "alarm";

    /**
     * Message kinds expected as the gcm_type extra; doAction has one branch for each of the five.
     */
    public static enum MSGTYPE {
        AD, GAME, GIFT, FIGHT, ALARM
    };

    private PowerManager.WakeLock mWakeLock = null;
    private Handler mHandler = null;
    private MSGTYPE msgType;
    private String strTitle = null;
    private String strContent = null;
    private String strUrl = null;
    private String strExtraInfo = "";
    private String bgTopImageUrl = "";
    private String bgBottomImageUrl = "";
    private String bgTopImagePath = "";
    private String bgBottomImagePath = "";
    @SuppressWarnings("unused")
    private int bgColor = 0;

    /**
     * Releases the wake lock, if one is held, before finishing; every exit path in onCreate and in
     * onBackPressed goes through here.
     */
    private void callFinish() {
        stopOffTimer();
        screenOff();
        finish();
    }

    private void doAction() {
        if (msgType == MSGTYPE.AD) {

            if (!TextUtils.isEmpty(strUrl))
                openUrl(this, strUrl);
            else
                Log.v("pplus", "GCM: URL is null ");

        } else if (msgType == MSGTYPE.GAME) {

            PackageManager pm = getApplication().getPackageManager();
            // For GAME messages the url field holds a package name, and that package is launched
            // only when the field is set and UIHelper finds the package installed.
            if (!(TextUtils.isEmpty(strUrl)) && UIHelper.isPackageExists(this, strUrl)) {
                startActivity(pm.getLaunchIntentForPackage(strUrl));
            } else
                // 파라메터로 넘어온 패키지 (game)가 없을 경우 이 어플을 실행.
                startActivity(pm.getLaunchIntentForPackage(getApplicationContext().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (msgType == MSGTYPE.GIFT) {

            PackageManager pm = getApplication().getPackageManager();
            startActivity(pm.getLaunchIntentForPackage(getApplicationContext().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        } else if (msgType == MSGTYPE.FIGHT) {

            PackageManager pm = getApplication().getPackageManager();
            // The launch intent of this app carries the extras to its launcher activity. CLEAR_TOP
            // with SINGLE_TOP lets an existing instance at the top receive them instead of a new
            // copy being stacked.
            Intent intent = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
            // execute_type과 extra_info를 게임으로 보낸다.
            intent.putExtra("execute_type", EXECUTE_TYPE_FIGHT);
            intent.putExtra("extra_info", strExtraInfo);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        } else if (msgType == MSGTYPE.ALARM) {

            PackageManager pm = getApplication().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
            intent.putExtra("execute_type", EXECUTE_TYPE_ALARM);
            intent.putExtra("extra_info", strExtraInfo);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

    }

    /**
     * Accepts two path forms. R.drawable.name resolves a drawable of this package by name, and
     * assets/file decodes that asset into a bitmap. Any other prefix leaves the ImageView
     * unchanged, and an unreadable asset only logs its stack trace.
     */
    private void loadImage(ImageView imageView, String imgPath) {
        if (imgPath.startsWith("R.drawable.")) {
            String resourceName = imgPath.substring("R.drawable.".length());
            imageView.setImageResource(getApplicationContext().getResources().getIdentifier(resourceName, "drawable", getPackageName()));
        } else if (imgPath.startsWith("assets/")) {
            String fileName = imgPath.substring("assets/".length());
            try {
                InputStream inputStream = getAssets().open(fileName);
                imageView.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeStream(inputStream)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the user to the home screen instead of back into the app, then closes this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        callFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 리소스가 null일 때는 Context로 재설정한다.
        if (ResourceUtil.getResource() == null) {
            ResourceUtil.init(getApplicationContext());
        }
        // Window features must be requested before content is set. The flags make the activity
        // full screen and let it appear over the lock screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // 받은 인텐트 구분
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // No extras means no message type, so there is nothing to act on.
        if (bundle == null) {
            PPLog.e("pplus_gcm", "message is malformed.");
            callFinish();
            return;
        }

        // The message type arrives as a serialized enum. The url is kept only when it is
        // non-empty; otherwise strUrl stays null.
        msgType = (MSGTYPE) bundle.get("gcm_type");
        strTitle = intent.getExtras().getString("gcm_title");
        strContent = intent.getExtras().getString("gcm_content");
        if (!TextUtils.isEmpty(intent.getExtras().getString("gcm_url"))) {
            strUrl = intent.getExtras().getString("gcm_url");
        }
        strExtraInfo = intent.getExtras().getString("extra_info");
        // 이미지 URL를 추출한다.
        bgTopImageUrl = intent.getExtras().getString("gcm_bg_top_img_url");
        bgBottomImageUrl = intent.getExtras().getString("gcm_bg_bottom_img_url");
        // 이미지 경로를 추출한다.
        bgTopImagePath = intent.getExtras().getString("gcm_bg_top_img_path");
        bgBottomImagePath = intent.getExtras().getString("gcm_bg_bottom_img_path");
        bgColor = intent.getExtras().getInt("gcm_bg_color");

        try {
            // With debug logging on, a missing gcm_type makes msgType.name() throw here; the catch
            // logs it and closes the activity instead of acting on an unknown type.
            if (PPCore.isLoggable(LogLevel.DEBUG) || PPLog.checkForcedDebugMode()) {
                PPLog.d("pplus_gcm", "msgType: " + msgType.name());
                PPLog.d("pplus_gcm", "strTitle: " + strTitle);
                PPLog.d("pplus_gcm", "strContent: " + strContent);
                if (!TextUtils.isEmpty(strUrl)) {
                    PPLog.d("pplus_gcm", "strUrl: " + strUrl);
                }
            }
        } catch (Exception e) {
            PPLog.e("pplus_gcm", e.getMessage());
            callFinish();
            return;
        }

        // 받은 인텐트의 구분값에 따라 처리한다.
        boolean isNotification = intent.getBooleanExtra("gcm_noti", false);
        boolean isGcm = intent.getBooleanExtra("gcm_gcm", false);

        if (isNotification) {
            doAction();
            callFinish();
        } else if (isGcm) {
            PPLog.e("pplus_gcm", "not reachable... ");
            onBackPressed();
        } else {
            callFinish();
        }
    }

    private void openUrl(Context context, String url) {
        try {
            // A null or blank URL is ignored. Otherwise ACTION_VIEW with NEW_TASK opens the URL in
            // a separate task, and if no app can handle it the error is only logged.
            if (url == null || url.trim().length() < 1) {
                return;
            }
            Intent browse = new Intent(Intent.ACTION_VIEW);
            browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browse.setData(Uri.parse(url));
            context.startActivity(browse);
            finish();

        } catch (ActivityNotFoundException anf) {
            PPLog.e("pplus_gcm", "Intent.ActionView can't address ... " + url, anf);
        }
    }

    /**
     * Releasing the lock and setting the field to null makes repeated calls harmless.
     */
    private void screenOff() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private void screenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on at once instead of only
        // keeping it on; screenOff is the matching release.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MYPOP");
        mWakeLock.acquire();
    }

    private void startOffTimer() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Schedules screenOff ten seconds (10000 ms) later on the looper of the thread that
        // created the handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                screenOff();
            }

        }, 10000);
    }

    private void stopOffTimer() {
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
    }

    @SuppressWarnings("unused")
    private void wakeUpDevice(Context context) {
        PPLog.v("pplus_gcm", "GCM: Wake Up Device");
        // The lock is taken only when the manifest declares WAKE_LOCK; otherwise a hint is logged
        // and the screen is left alone.
        if (UIHelper.checkManifestPermission(context, Manifest.permission.WAKE_LOCK)) {
            screenOn();
            startOffTimer();
        } else
            PPLog.v("pplus_gcm", "GCM: check 'WAKE_LOCK' permission on AndroidManifest.xml");
    }

}
