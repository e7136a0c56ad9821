// Stand-in for the Play install-referrer client library's InstallReferrerStateListener
// (com.android.installreferrer.api, an AAR not on Maven Central): the members the SDK implements.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
	/** 0 ok, 1 service unavailable, 2 feature not supported. */
	void onInstallReferrerSetupFinished(int responseCode);

	void onInstallReferrerServiceDisconnected();
}
