// Stand-in for the Play install-referrer client library's InstallReferrerClient (an AAR not on
// Maven Central): the members the SDK calls. It answers with the referrer details the host gives
// through setInstallReferrer; with none given, the setup finishes with 2 (feature not supported),
// as on a device without the Play Store.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
	/** The setup's outcome codes. */
	public @interface InstallReferrerResponse {
		int OK = 0;
		int SERVICE_UNAVAILABLE = 1;
		int FEATURE_NOT_SUPPORTED = 2;
	}

	private static ReferrerDetails hostDetails = null;

	/** Test/host hook: the install's referrer details; a null referrer means none. */
	public static synchronized void setInstallReferrer(String referrer, long referrerClickSeconds,
			long installBeginSeconds) {
		hostDetails = referrer == null ? null
				: new ReferrerDetails(referrer, referrerClickSeconds, installBeginSeconds);
	}

	private static synchronized ReferrerDetails hostDetails() {
		return hostDetails;
	}

	private ReferrerDetails details;

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static class Builder {
		/**
		 * The context is ignored; the library's build throws IllegalArgumentException when it is
		 * null.
		 */
		Builder(Context context) {
		}

		public InstallReferrerClient build() {
			return new InstallReferrerClient();
		}
	}

	/** Connects; the listener hears the outcome on the main thread. */
	public void startConnection(final InstallReferrerStateListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				details = hostDetails();
				// Answers only OK or FEATURE_NOT_SUPPORTED, never the library's other codes such
				// as SERVICE_UNAVAILABLE.
				listener.onInstallReferrerSetupFinished(details != null ? InstallReferrerResponse.OK
						: InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
			}
		});
	}

	public ReferrerDetails getInstallReferrer() {
		if (details == null) {
			throw new IllegalStateException("Service not connected");
		}
		return details;
	}
}
