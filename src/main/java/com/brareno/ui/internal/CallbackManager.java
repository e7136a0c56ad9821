/*
 * Keeps callbacks in one static map guarded by the class lock, keyed by LOGIN, LOGOUT or
 * CHECK_TERM_AND_POLICY.
 */
package com.brareno.ui.internal;

import com.brareno.core.PPCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the one pending callback of each screen-driven request (login, logout, terms agreement)
 * until the screen that finishes the request takes it out.
 */
public class CallbackManager {

	public static final String LOGIN = "LOGIN";
	public static final String LOGOUT = "LOGOUT";
	public static final String CHECK_TERM_AND_POLICY = "CHECK_TERM_AND_POLICY";

	private static final Map<String, PPCallback> callbacks = new HashMap<String, PPCallback>();

	public static synchronized boolean inUse(String key) {
		return callbacks.get(key) != null;
	}

	/**
	 * A second put under the same key replaces the earlier callback, which is then never returned.
	 */
	public static synchronized void put(String key, PPCallback callback) {
		callbacks.put(key, callback);
	}

	/**
	 * Removing means a callback is handed out once; a later call for the same key gets null.
	 */
	public static synchronized PPCallback getAndRemove(String key) {
		return callbacks.remove(key);
	}
}
