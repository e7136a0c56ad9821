/*
 * Each level method checks isLoggable and then forwards to android.util.Log, so v is gated by the
 * DEBUG level just like d. printRemovedSecureLog parses a body, masks secret values in place and
 * logs the result through d.
 */
package com.brareno.core.internal.util;

import android.os.Environment;
import android.util.Log;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.Map;

/**
 * Static logger of the SDK. A line is written to android.util.Log when PPCore logs its level or
 * when forced debug mode is on; the one-argument forms use the tag "pplus".
 */
public class PPLog {

	private static final String DEFAULT_TAG = "pplus";

	/**
	 * Replaces the whole value of a secure key, whatever its type, so an object nested under such
	 * a key is hidden too.
	 */
	private static final String SECURE_MASK = "****";

	/**
	 * Null means the check has not run yet; using Boolean instead of boolean gives this third
	 * state.
	 */
	private static Boolean forcedDebugMode = null;

	/**
	 * A "pp-debug" file in the external storage root turns on every level, as for PPLoggerManager.
	 * The check runs once and is cached; a failed check counts as off.
	 */
	public static boolean checkForcedDebugMode() {
		if (forcedDebugMode == null) {
			try {
				forcedDebugMode = new File(Environment.getExternalStorageDirectory().getPath() + "/pp-debug").exists();
			} catch (Exception e) {
				forcedDebugMode = false;
			}
		}
		return forcedDebugMode;
	}

	private static boolean isLoggable(LogLevel level) {
		// PPCore.isLoggable is asked first, and forced mode is consulted, running its one-time
		// file check, only when it returns false.
		return PPCore.isLoggable(level) || checkForcedDebugMode();
	}

	public static void d(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (isLoggable(LogLevel.DEBUG)) {
			// String.valueOf turns a null msg into the text "null" instead of passing null on to
			// Log.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (isLoggable(LogLevel.DEBUG)) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		i(DEFAULT_TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (isLoggable(LogLevel.INFO)) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String msg) {
		w(DEFAULT_TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (isLoggable(LogLevel.WARN)) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void w(String msg, Throwable tr) {
		w(DEFAULT_TAG, msg, tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (isLoggable(LogLevel.WARN)) {
			Log.w(tag, String.valueOf(msg), tr);
		}
	}

	public static void e(String msg) {
		e(DEFAULT_TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (isLoggable(LogLevel.ERROR)) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg, Throwable tr) {
		e(DEFAULT_TAG, msg, tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isLoggable(LogLevel.ERROR)) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}

	/**
	 * Logs a JSON body at debug level with the values of secure keys (Util.isSecureAttribute)
	 * masked at any depth. A body that is not JSON is not logged.
	 */
	public static void printRemovedSecureLog(String json) {
		try {
			// Any parse failure, including a null json, lands in the catch, so only the fallback
			// line is logged.
			JsonElement element = new JsonParser().parse(json);
			// Masks in place, so the element logged next is the changed tree.
			removeSecure(element);
			d(DEFAULT_TAG, "response body:" + element);
		} catch (Exception e) {
			d(DEFAULT_TAG, "response body is not json");
		}
	}

	private static void removeSecure(JsonElement element) {
		if (element == null) {
			return;
		}
		if (element.isJsonObject()) {
			JsonObject obj = element.getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
				if (Util.isSecureAttribute(entry.getKey())) {
					// Setting the value through the entry set changes the object itself:
					// {"pw":"x","a":{"pw":1}} becomes {"pw":"****","a":{"pw":"****"}} when
					// isSecureAttribute("pw") is true.
					entry.setValue(new JsonPrimitive(SECURE_MASK));
				} else {
					// Non-secure values are walked, so secure keys deeper inside objects or arrays
					// are found; primitives and JsonNull end the recursion.
					removeSecure(entry.getValue());
				}
			}
		} else if (element.isJsonArray()) {
			JsonArray array = element.getAsJsonArray();
			for (JsonElement item : array) {
				removeSecure(item);
			}
		}
	}
}
