/*
 * Stateless; MultiPartRequestHandler calls it once per request with that request's timestamp.
 */
package com.brareno.core.internal.util;

/**
 * Hash of the request timestamp and the app secret, sent as the fp header.
 */
public class EncryptUtil {

	/**
	 * Lowercase hex SHA-256 of ts followed by appSecret.
	 */
	public static String generateTimestampHash(long ts, String appSecret) {
		// For ts 1000 and secret "abc" the hashed text is "1000abc".
		return Util.getSha256(ts + appSecret);
	}
}
