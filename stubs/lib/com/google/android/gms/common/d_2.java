// Stand-in for Play services' GooglePlayServicesNotAvailableException, under the minified name
// the SDK catches (com.google.android.gms.common.d_2).
package com.google.android.gms.common;

public class d_2 extends Exception {
	private static final long serialVersionUID = 1L;

	public d_2(int errorCode) {
		super("Play services not available: " + errorCode);
	}
}
