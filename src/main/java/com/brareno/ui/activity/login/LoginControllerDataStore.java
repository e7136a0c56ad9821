/*
 * Keeps login-flow state in static fields so separate screens can share it: the activity that
 * started login, a member id recorded before member settings, and the merged app list, which can
 * be set directly or parsed from JSON. The class cannot be instantiated, so every caller works on
 * the same values.
 */
package com.brareno.ui.activity.login;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.util.ArrayList;

public class LoginControllerDataStore {
	private static long memberSettingBeforeMemberId;
	private static ArrayList<App> apps;
	private static Activity loginCallerActivity;
	
	private LoginControllerDataStore() {		
	}
	
	/**
	 * Clears only the app list; the caller activity and member id are kept.
	 */
	public static void clearData() {
		apps = null;
	}
	
	public static Activity getLoginCallerActivity() {
		return loginCallerActivity;
	}
	
	
	public static long getMemberSettingBeforeMemberId() {
		return memberSettingBeforeMemberId;
	}
	
	public static ArrayList<App> getMergedApps() {
		return apps;
	}
	
	public static void saveLoginCallerActivity(Activity activity) {
		loginCallerActivity = activity;
	}
	
	public static void saveMergedApps(ArrayList<App> _apps) {
		apps = _apps;
	}
	
	/**
	 * A null string is ignored, and a parse failure is logged and leaves the stored list
	 * unchanged.
	 */
	public static void saveMergedApps(String playerAppJsonResult) {
		if (playerAppJsonResult != null) {
			try {
				ArrayList<App> apps = Util.getGson().fromJson(playerAppJsonResult,
						new TypeToken<ArrayList<App>>() {}.getType());
				saveMergedApps(apps);
			}
			catch (Throwable t) {
				PPLog.w("pplus",
						"parse json string of player's app failed", t);
			}
		}
	}
	
	public static void setMemberSettingBeforeMemberId(long memberId) {
		memberSettingBeforeMemberId = memberId;
	}
}
