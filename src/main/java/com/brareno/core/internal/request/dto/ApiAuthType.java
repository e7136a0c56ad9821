/*
 * Passed to request handlers such as MultiPartRequestHandler, which hands it on to
 * BasicRequestHandler.
 */
package com.brareno.core.internal.request.dto;

/**
 * How a request authenticates: not at all, with the app's id and secret, or with the member's
 * access token.
 */
public enum ApiAuthType {
	NO_AUTH, APP_AUTH, TOKEN_AUTH
}
