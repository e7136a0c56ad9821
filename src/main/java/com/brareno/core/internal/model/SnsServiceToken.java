/*
 * Wraps an access token and an optional secret from an external social service, tagged with its
 * SnsService type, and turns them into the parameter map sent to the server. Static factories
 * build it from a Facebook Bundle, from a Twitter form-encoded response, or from raw values.
 */
package com.brareno.core.internal.model;

import android.os.Bundle;

import com.brareno.core.internal.util.Util;
import com.brareno.core.model.SnsService;

import java.util.Map;

public class SnsServiceToken {
	private SnsService type;
	private String token;
	private String tokenSecret;

	public SnsServiceToken(SnsService type, String token, String tokenSecret) {
		super();
		this.type = type;
		this.token = token;

		// tokenSecret 은 null 이 될 수 있다.
		this.tokenSecret = tokenSecret == null ? "" : tokenSecret;

	}

	public static SnsServiceToken getChineseSNSToken(SnsService type, String accessToken, String tokenSecret) {
		return new SnsServiceToken(type, accessToken, tokenSecret);
	}

	public static SnsServiceToken getFBToken(Bundle values) {
		return new SnsServiceToken(SnsService.facebook,
				values.getString("access_token"), "");
	}

	private static final String TWT_RESP_KEY_TOKEN = "oauth_token";
	private static final String TWT_RESP_KEY_SECRET = "oauth_token_secret";

	/**
	 * Checks each '&'-separated pair for the two key prefixes and takes the text after the key
	 * plus one separator character. For oauth_token=abc&oauth_token_secret=xyz it yields token abc
	 * and secret xyz. A missing token stays null, and a missing secret becomes empty through the
	 * constructor.
	 */
	public static SnsServiceToken getTwitterToken(final String response) {

		// '=' 을 기준으로 split 하지 않는다.
		final String[] downStreams = response.split("&");
		String token = null;
		String tokenSecret = null;
		for (String item : downStreams) {
			// The secret key is tested first because oauth_token_secret also starts with
			// oauth_token and would otherwise be read as the token.
			if (item.startsWith(TWT_RESP_KEY_SECRET)) {
				tokenSecret = item.substring(TWT_RESP_KEY_SECRET.length() + 1);
			} else if (item.startsWith(TWT_RESP_KEY_TOKEN)) {
				token = item.substring(TWT_RESP_KEY_TOKEN.length() + 1);
			}
		}
		return new SnsServiceToken(SnsService.twitter, token, tokenSecret);
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public SnsService getType() {
		return type;
	}

	/**
	 * 서버 token 전송을 위한 parameter map 을 리턴한다.
	 * 
	 * extern_access_token extern_access_token_secret sns_cd
	 * */
	public Map<String, Object> toParamMap() {
		return Util.newMap("extern_access_token", token, "extern_access_token_secret",
				tokenSecret, "sns_cd", type.name());
	}

	@Override
	public String toString() {
		return "SnsServiceToken [type=" + type + ", token=" + token
				+ ", tokenSecret=" + tokenSecret + "]";
	}
}
