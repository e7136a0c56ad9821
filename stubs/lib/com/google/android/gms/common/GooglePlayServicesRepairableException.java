// Stand-in for Play services' GooglePlayServicesRepairableException (play-services-basement AAR):
// the services need a fix the user can make; getConnectionStatusCode() tells which.
package com.google.android.gms.common;

/**
 * Carries no repair Intent; Play services' exception also gives one through getIntent.
 */
public class GooglePlayServicesRepairableException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public GooglePlayServicesRepairableException(int statusCode) {
		super("Play services repairable: " + statusCode);
		this.statusCode = statusCode;
	}

	public int getConnectionStatusCode() {
		return statusCode;
	}
}
