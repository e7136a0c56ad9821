// Stand-in for Play services' GooglePlayServicesNotAvailableException (play-services-basement AAR):
// the services are missing and cannot be repaired.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Keeps no errorCode field, unlike Play services' exception.
	 */
	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Play services not available: " + errorCode);
	}
}
