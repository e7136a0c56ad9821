/*
 * Two constants, one for the plain scheme and one for the TLS-secured scheme.
 */
package com.brareno.core.internal.request;

/**
 * URI scheme of a request; name() is used as the scheme.
 */
public enum RequestScheme {
	HTTP, HTTPS
}
