// Stand-in for the Play install-referrer client library's ReferrerDetails, under the minified
// member names the SDK calls: c() referrer, b() install begin time, d() referrer click time (seconds).
package com.android.installreferrer.api;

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
	public String c() {
		return installReferrer;
	}

	/** When the install began, in seconds. */
	public long b() {
		return installBeginSeconds;
	}

	/** When the referrer link was clicked, in seconds. */
	public long d() {
		return referrerClickSeconds;
	}
}
