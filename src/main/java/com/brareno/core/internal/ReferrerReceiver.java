/*
 * Handles the install-referrer broadcast. A non-empty referrer extra is saved, with a GMT+9
 * yyyyMMddHHmmss timestamp, into two SharedPreferences files. The same intent is then passed to
 * each receiver class named in this receiver's forward meta-data. Forwarding still runs when
 * saving throws, and the saving exception is rethrown afterwards.
 */
package com.brareno.core.internal;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ReferrerReceiver extends BroadcastReceiver {
    public static final String PREFKEY = "referrer_shared_preference";
    public static final String PREFKEY_INVITATION = "referrer_shared_preference_for_invitation";
    public static final String REFERRER = "referrer";
    public static final String TIMESTAMP = "timestamp";
    
    /**
     * Reads the format written by generateTimestamp; malformed text throws ParseException
     * unchecked.
     */
    public static Date parseTimestamp(String timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        
        try {
            return dateFormat.parse(timestamp);
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
    }
    
    private static String generateTimestamp() {
        Date date = new Date();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        return dateFormat.format(date);
    }
    
    /**
     * Reads the meta-data of this receiver's own manifest entry. Without registration, meta-data
     * or a forward value, nothing is forwarded and a debug line is logged.
     */
    private static void executeReceiverChains(Context context, Intent intent) {
        ComponentName self = new ComponentName(context, ReferrerReceiver.class);

        try {
            PackageManager pm = context.getPackageManager();
            Bundle metaData = pm.getReceiverInfo(self, PackageManager.GET_META_DATA).metaData;
            
            if (metaData == null) {
                Log.d("pplus", "[ReferrerReceiver] no meta-data");
                return;
            }
            
            String[] forwards = getForwards(metaData);
            
            if (forwards == null) {
                Log.d("pplus", "[ReferrerReceiver] no forward value");
                return;
            }
            
            for (int i = 0; i < forwards.length; ++i) {
                String className = forwards[i];
                
                try {
                    // A failure in one forwarded receiver is logged and does not stop the rest.
                    executeReceiverChain(className, context, intent);
                } catch (Exception e) {
                    Log.e("pplus", "[ReferrerReceiver] execution of " + className + " failed", e);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("pplus", self.getClassName() + " is not registered as INSTALL_REFERRER's receiver:" + e.getMessage());
        }
    }
    
    /**
     * Accepts a string-array, or one string split on semicolons with surrounding spaces trimmed:
     * "a.B ; c.D" gives a.B and c.D. Any other type throws, which escapes executeReceiverChains.
     */
    private static String[] getForwards(Bundle metaData) {
        Object value = metaData.get("forward");
        
        if (value == null) {
            return null;
        }
        
        if (value instanceof String[]) {
            return (String[]) value;
        }
        
        if (value instanceof String) {
            return ((String) value).split("\\s*;\\s*");
        }
        
        throw new RuntimeException("forward value should be either string or string-array");
    }
    
    /**
     * Skips empty names, such as one from a leading semicolon. The class must be a
     * BroadcastReceiver with a public no-argument constructor; lookup and construction failures
     * are thrown unchecked. Naming this class is refused so forwarding cannot loop.
     */
    private static void executeReceiverChain(String className, Context context, Intent intent) {
        if (className.length() == 0) {
            return;
        }
        
        Class<?> nextReceiver;
        
        try {
            nextReceiver = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw sneakyThrow(e);
        }
        
        if (nextReceiver.equals(ReferrerReceiver.class)) {
            Log.e("pplus", "[ReferrerReceiver] self recursive chain found");
            return;
        }
        
        BroadcastReceiver delegate;
        
        try {
            delegate = (BroadcastReceiver) nextReceiver.newInstance();
        } catch (InstantiationException e) {
            throw sneakyThrow(e);
        } catch (IllegalAccessException e) {
            throw sneakyThrow(e);
        }
        
        delegate.onReceive(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra(REFERRER);
        
        if (referrer == null || TextUtils.isEmpty(referrer)) {
            Log.d("pplus", "install referrer received! no referer data");
            return;
        }
        
        Log.d("pplus", "install referrer received: " + referrer);
        
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFKEY, Context.MODE_PRIVATE);
            
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(REFERRER, referrer);
            // Each file gets its own generateTimestamp call, so the two timestamps can differ by a
            // second.
            prefsEditor.putString(TIMESTAMP, generateTimestamp());
            // commit writes synchronously, so the values are stored before forwarding starts.
            prefsEditor.commit();
            
            SharedPreferences prefs2 = context.getSharedPreferences(PREFKEY_INVITATION, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefs2Editor = prefs2.edit();
            prefs2Editor.putString(REFERRER, referrer);
            prefs2Editor.putString(TIMESTAMP, generateTimestamp());
            prefs2Editor.commit();
        } catch (RuntimeException e) {
            // Forwarding still runs, any failure in it is only logged, and then the original
            // exception is rethrown.
            try {
                executeReceiverChains(context, intent);
            } catch (RuntimeException e1) {
                Log.e("pplus", "referrer receiver chain throwed error", e1);
            }
            throw e;
        }
        // Outside the try, a forwarding exception such as a bad forward type leaves onReceive.
        executeReceiverChains(context, intent);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Erasure lets the checked exception pass unchanged.
        throw (T) t;
    }

}
