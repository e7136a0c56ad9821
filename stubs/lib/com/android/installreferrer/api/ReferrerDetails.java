// Stand-in for the Play install-referrer client library's ReferrerDetails (an AAR not on Maven
// Central): the referrer, the install begin time and the referrer click time (seconds).
package com.android.installreferrer.api;

/**
 * Lacks the library's instant-app flag and server-side timestamp getters.
 */
public class ReferrerDetails {
	private final String installReferrer;
	private final long referrerClickSeconds;
	private final long installBeginSeconds;

	ReferrerDetails(String installReferrer, long referrerClickSeconds, long installBeginSeconds) {
		this.installReferrer = installReferrer;
		this.referrerClickSeconds = referrerClickSeconds;
		this.installBeginSeconds = installBeginSeconds;
	}

	/** The install referrer string. */
	public String getInstallReferrer() {
		return installReferrer;
	}

	/** When the install began, in seconds. */
	public long getInstallBeginTimestampSeconds() {
		return installBeginSeconds;
	}

	/** When the referrer link was clicked, in seconds. */
	public long getReferrerClickTimestampSeconds() {
		return referrerClickSeconds;
	}
}
