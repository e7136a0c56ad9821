// Stand-in for Play services' GooglePlayServicesRepairableException, under the minified name the
// SDK catches (com.google.android.gms.common.e_2); a() is the connection status code.
package com.google.android.gms.common;

public class e_2 extends Exception {
	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public e_2(int statusCode) {
		super("Play services repairable: " + statusCode);
		this.statusCode = statusCode;
	}

	public int a() {
		return statusCode;
	}
}
