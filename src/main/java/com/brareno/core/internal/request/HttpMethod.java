/*
 * Four constants whose names match the standard HTTP method tokens exactly.
 */
package com.brareno.core.internal.request;

/**
 * HTTP verb of a request; name() is sent as the request method.
 */
public enum HttpMethod {
	GET, POST, PUT, DELETE
}
