/*
 * Process-wide key/value store backed by one private SharedPreferences file, with a Bundle in
 * front of it as a read cache. initialize must run once before any other call, because it builds
 * the single instance that every static accessor reaches through the cache field. Reads check the
 * Bundle first, and on a miss they load from the file and remember the result. Writes update the
 * Bundle and then queue the file change with apply. All accessors are static synchronized, so they
 * serialize on the class object.
 */
package com.brareno.base.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.brareno.base.exception.PPInitException;
import com.brareno.base.util.PPLogger;

public final class PPDataCacheManager {

    protected static PPLogger logger = PPLoggerManager.getLogger(PPDataCacheManager.class);

    /**
     * Set once by initialize and never reset; clear empties its contents but keeps the instance.
     */
    private static volatile PPDataCacheManager cache;

    protected static final String KEY_SHARED_PREF = "pp_shared";

    public synchronized static void clear() {
        getEditor().clear().apply();
        cache.mMemory.clear();
    }

    public synchronized static boolean getBoolean(String key, boolean defaultValue) {
        // A miss caches whatever was read, including the default: after getBoolean("k", true) on
        // an absent key, getBoolean("k", false) still returns true until the key is written or
        // removed.
        if (cache.mMemory.containsKey(key)) {
            return cache.mMemory.getBoolean(key);
        }

        boolean value = getSharedPreferences().getBoolean(key, defaultValue);
        cache.mMemory.putBoolean(key, value);

        return value;
    }

    public synchronized static SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }

    public synchronized static int getInt(String key, int defaultValue) {
        if (cache.mMemory.containsKey(key)) {
            return cache.mMemory.getInt(key);
        }

        int value = getSharedPreferences().getInt(key, defaultValue);
        cache.mMemory.putInt(key, value);

        return value;
    }

    public synchronized static long getLong(String key, long defaultValue) {
        if (cache.mMemory.containsKey(key)) {
            return cache.mMemory.getLong(key);
        }

        long value = getSharedPreferences().getLong(key, defaultValue);
        cache.mMemory.putLong(key, value);

        return value;
    }


    /**
     * The only accessor that checks for initialization, throwing PPInitException when initialize
     * has not run.
     */
    public synchronized static SharedPreferences getSharedPreferences() {
        if (cache == null) {
            throw new PPInitException();
        }

        return cache.mFile;
    }

    public synchronized static String getString(String key, String defaultValue) {
        // Null from the Bundle counts as a miss, so a cached null is reread from the file on every
        // call.
        String value = cache.mMemory.getString(key);
        if (value == null) {
            value = getSharedPreferences().getString(key, defaultValue);
            cache.mMemory.putString(key, value);
        }

        return value;
    }

    public synchronized static void initialize(Context context) {
        if (cache != null) {
            return;
        }

        Context applicationContext = context.getApplicationContext();
        cache = new PPDataCacheManager(applicationContext != null ? applicationContext : context);
    }

    public synchronized static void putBoolean(String key, boolean value) {
        cache.mMemory.putBoolean(key, value);
        // apply writes to disk asynchronously, so the Bundle, updated first, is what later reads
        // in this process see.
        getEditor().putBoolean(key, value).apply();
    }

    public synchronized static void putInt(String key, int value) {
        cache.mMemory.putInt(key, value);
        getEditor().putInt(key, value).apply();
    }

    public synchronized static void putLong(String key, long value) {
        cache.mMemory.putLong(key, value);
        getEditor().putLong(key, value).apply();
    }

    public synchronized static void putString(String key, String value) {
        cache.mMemory.putString(key, value);
        getEditor().putString(key, value).apply();
    }

    public synchronized static void remove(String key) {
        getEditor().remove(key).apply();
        cache.mMemory.remove(key);
    }

    private final Bundle mMemory = new Bundle();
    private final SharedPreferences mFile;

    private PPDataCacheManager(Context context) {
        super();

        Context applicationContext = context.getApplicationContext();
        mFile = (applicationContext != null ? applicationContext : context).getSharedPreferences(KEY_SHARED_PREF, Context.MODE_PRIVATE);
    }

}
