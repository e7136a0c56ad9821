// Stand-in for Play services' Api (play-services-base AAR): names an API a GoogleApiClient uses.
package com.google.android.gms.common.api;

public final class Api<O> {
	private final String name;

	/**
	 * Takes only a name; the library's constructor also needs a client builder and a client key.
	 */
	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
