/*
 * Declares everything the game can ask of the SDK: logins and logout, purchases and their retry,
 * push and alarm settings, advertising and publisher policy, customer-centre and terms screens,
 * contacts and raw API requests. Results come back as return values, through a PPCallback
 * argument, or as events on the PPDelegate set through setMainDelegate.
 */
package com.brareno.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.brareno.core.PPCallback;

/**
 * The SDK's public API, implemented by PPImpl and driven by the Unity facade.
 */
public interface PP {

	void cancelAlarm(int requestCode);

	void cancelAlarm_fcm(int requestCode);

	void checkOldMember(String appID, String snsID, PPCallback callback);

	void checkPublisherPolicy(Activity activity, PPCallback callback);

	void conflictwithcheck(String appID, String snsID, PPCallback callback);

	long exportContacts(PPCallback callback);

	/**
	 * Deprecated in favour of the two-argument finishPurchase, which also passes the pay id; in
	 * GoogleplayUtil.finishPurchase the server is told a purchase is finished only when a pay id
	 * is given.
	 */
	@Deprecated
	void finishPurchase(String purchaseKey);

	String getAdvertisingID();

	void getBannerRoutine(Activity act);

	String getGcmRegistrationId();

	void getPriceLocalization(Activity activity, String[] inAppIds);

	String getTimeZoneOffset();

	void getpushgroup(PPCallback callback);

	boolean isAdvertiseNightTerm();

	boolean isAdvertiseTerm();

	boolean isLocalPushAllow();

	boolean isPushAllow();

	void logTrackingEvent(String category, String action);

	void loginByGamePlayId(String logout, Activity activity, PPCallback callback);

	void loginByGamePlayIdGuest(Activity activity, PPCallback callback);

	String loginByGamePlayIdGuestCache(Activity activity, PPCallback callback);

	void loginByGamePlayIdGuest_DMQ(Activity activity, PPCallback callback);

	void loginByGamePlayId_DMQ(String logout, Activity activity, PPCallback callback);

	void loginByGlobalGuest(Activity activity, PPCallback callback);

	void loginByGuest_share(String thread_name, Activity activity, PPCallback callback);

	void loginByGuest_share_tq(String thread_name, Activity activity, PPCallback callback);

	void loginByProviderSns(Activity activity, PPCallback callback, String snsAppId, String snsToken, String nickName, String snsId);

	void loginPostProcessWithGlobal();

	void logoutByProviderSns();

	void logoutWithGooglePlay(Activity activity, PPCallback callback);

	/**
	 * PPCustomerCenter reads nation_cd, type_cd and force_lang extras, matching the later
	 * overloads, and uses the device country when none is given.
	 */
	boolean openCustomerCenter(Activity activity);

	void openTermsAndPolicy(Activity activity);

	/**
	 * Each purchase overload returns a boolean; the later ones add an fcode, a first-store-payment
	 * flag, and ci with ci_date.
	 */
	boolean purchase(Activity activity, String key);

	void registerAlarm(int requestCode, long startTimeMilliSec, String msg);

	void registerAlarm_fcm(int requestCode, long startTimeMilliSec, String msg);

	void request(String path, String postValue, String method, boolean baseUrl, String extra, PPCallback callback);

	void retryUnfinishedPurchase(PPCallback c);

	void sendDownloadLog(String appversion, int status, int filecount, int downloadsize, String cdn_id);

	void sendReferrer();

	/**
	 * setAdvertisePolicy has a plain form, a local one, one with a judge flag and one with a
	 * nation code; all take the day and night push flags.
	 */
	void setAdvertisePolicy(boolean push_yn, boolean push_night_yn);

	void setAdvertisePolicyLocal(boolean push_yn, boolean push_night_yn);

	void setLocalPushAllow(boolean allow);

	/**
	 * The listener receives PPDelegate's events, which include the core's SNS connection status
	 * changes through PPCore.StatusListener.
	 */
	void setMainDelegate(PPDelegate listener);

	void setProperties(String jsonString);

	void setPublisherPolicy(boolean isAgree);

	void setPushAllow(boolean status);

	void setpushgroup(PPCallback callback, String appID, String push_order);

	void subscribeToTopicPush(String topic);

	void unsubscribeFromTopicPush(String topic);

	void vibrate(long length);

	void finishPurchase(String purchaseKey, String pay_id);

	void getPriceLocalization(Activity activity, String[] inAppIds, long delayTime);

	boolean purchase(Activity activity, String key, String fcode);

	void setAdvertisePolicy(boolean push_yn, boolean push_night_yn, boolean judge);

	Bitmap getContactsProfileImage(String contactId);

	void getSubscribedToTopicPush(String topic);

	boolean openCustomerCenter(Activity activity, String nation_cd);

	void checkPublisherPolicy(Activity activity, PPCallback callback, String nation_cd);

	void setAdvertisePolicy(boolean push_yn, boolean push_night_yn, String nation_cd);

	boolean openCustomerCenter(Activity activity, String type_cd, String force_lang);

	boolean purchase(Activity activity, String productId, boolean FirstStorePayYn);

	boolean purchase(Activity activity, String productId, boolean FirstStorePayYn, String fcode, String ci, String ci_date);
}
