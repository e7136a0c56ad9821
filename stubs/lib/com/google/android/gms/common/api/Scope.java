// Stand-in for Play services' Scope (play-services-base AAR): an OAuth scope name.
package com.google.android.gms.common.api;

/**
 * Has no getScopeUri, equals or hashCode, which the library's Scope has.
 */
public final class Scope {
	private final String scopeUri;

	public Scope(String scopeUri) {
		this.scopeUri = scopeUri;
	}

	@Override
	public String toString() {
		return scopeUri;
	}
}
