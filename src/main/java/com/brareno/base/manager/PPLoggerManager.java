/*
 * Each logger instance holds a tag and routes d, i, w and e calls to android.util.Log once the
 * level check passes. Varargs are formatted with String.format, and JSONObject arguments are
 * pretty-printed first. A per-instance debug override, read once from a marker file on external
 * storage, lets every call through regardless of the level.
 */
package com.brareno.base.manager;

import android.os.Environment;
import android.util.Log;

import com.brareno.base.util.PPLogger;

import java.io.File;

import org.json.JSONObject;

/**
 * Writes to the Android log under the tag "[BrareNo]" plus the simple class name. The level is
 * static, so setLogLevel affects every logger.
 */
public final class PPLoggerManager implements PPLogger {

    /**
     * Android priorities rise from VERBOSE 2 through DEBUG 3, INFO 4 and WARN 5 to ERROR 6;
     * starting at INFO hides d output.
     */
    private static int mLogLevel = Log.INFO;

    public static PPLoggerManager getLogger(Class<?> clazz) {
        return new PPLoggerManager(getTag(clazz));
    }

    public static int getLogLevel() {
        return mLogLevel;
    }

    private static String getTag(Class<?> clazz) {
        return "[BrareNo]" + clazz.getSimpleName();
    }

    public static void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    /**
     * Null until the first log call checks the marker file; the answer is then kept for this
     * instance's lifetime, so creating or deleting the file later has no effect on it.
     */
    private Boolean mForceDebug;
    private String mTag;

    public PPLoggerManager(String tag) {
        mTag = tag;
    }

    private String formatForLogging(String fmt, Object... objects) {
        String logText = fmt;
        // Replaces JSONObject entries in the caller's own array with their two-space-indented text
        // before formatting.
        if (objects != null) {
            try {
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] instanceof JSONObject) {
                        objects[i] = ((JSONObject) objects[i]).toString(2);
                    }
                }
                logText = String.format(fmt, objects);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return logText;
    }

    private boolean isForceDebug() {
        if (mForceDebug != null)
            return mForceDebug;

        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/pp-debug");
            return mForceDebug = file.exists();
        } catch (Exception e) {
            // An exception from the storage lookup caches false, just as a missing file does.
            return mForceDebug = false;
        }
    }

    @Override
    public void d(String msg, Object... objects) {

        if (isForceDebug() || isLoggable(Log.DEBUG)) {
            Log.d(mTag, formatForLogging(msg, objects));
        }
    }

    @Override
    public void e(String msg, Object... objects) {

        if (isForceDebug() || isLoggable(Log.ERROR)) {
            Log.e(mTag, formatForLogging(msg, objects));
        }
    }

    @Override
    public void e(String msg) {
        // Passes msg straight through unformatted, so a % in it is logged literally.
        if (isForceDebug() || isLoggable(Log.ERROR)) {
            Log.e(mTag, msg);
        }
    }

    @Override
    public void e(String msg, Throwable e) {
        if (isForceDebug() || isLoggable(Log.ERROR)) {
            Log.e(mTag, msg, e);
        }
    }

    @Override
    public void e(String msg, Throwable e, Object... objects) {
        if (isForceDebug() || isLoggable(Log.ERROR)) {
            Log.e(mTag, formatForLogging(msg, objects), e);
        }
    }

    @Override
    public void e(Throwable e) {
        if (isForceDebug() || isLoggable(Log.ERROR)) {
            // Uses the throwable's toString as the message and attaches the throwable itself for
            // its stack trace.
            Log.e(mTag, e.toString(), e);
        }
    }

    @Override
    public void i(String msg, Object... objects) {

        if (isForceDebug() || isLoggable(Log.INFO)) {
            Log.i(mTag, formatForLogging(msg, objects));
        }
    }

    public boolean isLoggable(int level) {
        // Passes when the threshold is at or below the priority: with the default INFO,
        // isLoggable(Log.DEBUG) is 4 <= 3, false, while Log.ERROR gives 4 <= 6, true.
        return mLogLevel <= level;
    }

    @Override
    public void w(String msg, Object... objects) {

        if (isForceDebug() || isLoggable(Log.ERROR)) {
            Log.w(mTag, formatForLogging(msg, objects));
        }
    }

    @Override
    public void w(String msg) {
        if (isForceDebug() || isLoggable(Log.ERROR)) {
            Log.w(mTag, msg);
        }
    }

    @Override
    public void w(String msg, Throwable e) {
        if (isForceDebug() || isLoggable(Log.ERROR)) {
            Log.w(mTag, msg, e);
        }
    }

    @Override
    public void w(String msg, Throwable e, Object... objects) {
        if (isForceDebug() || isLoggable(Log.ERROR)) {
            Log.w(mTag, formatForLogging(msg, objects), e);
        }
    }

    @Override
    public void w(Throwable e) {
        if (isForceDebug() || isLoggable(Log.ERROR)) {
            // As in e(Throwable), the throwable's toString is the message.
            Log.w(mTag, e.toString(), e);
        }
    }

}
