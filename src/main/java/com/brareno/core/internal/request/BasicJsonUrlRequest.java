/*
 * Describes one JSON API call: its scheme, HTTP method, relative URL, auth type and the Gson type
 * of the expected reply. A BasicRequestHandler built from the method and auth type does the
 * transfer. handleResponse then turns the returned body into the caller's value, or passes the
 * server's error on when the result code is not OK.
 */
package com.brareno.core.internal.request;

import com.brareno.core.LogLevel;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.ErrorCode;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

public class BasicJsonUrlRequest<T> implements UrlRequest<T, String> {

	private static final String utf8 = "utf-8";

	/**
	 * Full Gson target type of the reply. handleResponse assigns the parse to a JsonResult, so
	 * this must describe a JsonResult, and its first type argument selects the login special case.
	 */
	final Type type;

	final RequestScheme scheme;

	final HttpMethod method;

	final String url;

	final ApiAuthType authType;

	/**
	 * Reported through isStaticRequest; only the package-private constructor can set it to true.
	 */
	final boolean isStatic;

	@SuppressWarnings("unused")
	private String appendParam(String baseUrl, Map<String, Object> params) {
		StringBuilder urlSbuilder = new StringBuilder(baseUrl);
		urlSbuilder.append("?");
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			try {
				urlSbuilder.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString(), utf8) + "&");
			} catch (UnsupportedEncodingException e) {

				PPLog.e("pplus_network", "parameter url encode failed", e);

			}
		}
		urlSbuilder.deleteCharAt(urlSbuilder.length() - 1);
		return urlSbuilder.toString();

	}

	public BasicJsonUrlRequest(RequestScheme scheme, HttpMethod method, String url, Type type, ApiAuthType authType) {
		this.scheme = scheme;
		this.method = method;
		this.url = url;
		this.type = type;
		this.authType = authType;
		isStatic = false;
	}

	BasicJsonUrlRequest(RequestScheme scheme, HttpMethod method, String url, Type type, ApiAuthType authType,
			boolean isStatic) {
		this.scheme = scheme;
		this.method = method;
		this.url = url;
		this.type = type;
		this.authType = authType;
		this.isStatic = isStatic;
	}

	@Override
	public ApiAuthType getAuthType() {
		return authType;
	}

	@Override
	public HttpMethod getMethod() {
		return method;
	}

	@Override
	public String getRawUrl() {
		return url;
	}

	@Override
	public PPHandler<String> getRequestHandler() {
		return new BasicRequestHandler(getMethod().name(), getAuthType());
	}

	@Override
	public RequestScheme getScheme() {
		return scheme;
	}

	@Override
	public boolean isExternalRequest() {
		return false;
	}

	@Override
	public boolean isStaticRequest() {
		return isStatic;
	}

	@Override
	public T handleResponse(String respBody) {

		if (PPCore.isLoggable(LogLevel.DEBUG) || PPLog.checkForcedDebugMode()) {
			PPLog.printRemovedSecureLog(respBody);
		}

		// login result 인 경우는 따로 처리한다.
		if (type instanceof ParameterizedType) {
			ParameterizedType ptype = (ParameterizedType) type;
			Type[] targs = ptype.getActualTypeArguments();
			// Only the first type argument is checked. For a LoginResult reply the raw body also
			// goes to PPCore, and the normal parse below still runs.
			if (null != targs[0]) {
				if (targs[0].equals(LoginResult.class)) {
					// login result 인 경우.
					PPCore.getInstance().setJsonLoginResult(respBody);
				}
			}
		}
		JsonResult<T> result;
		result = Util.getGson().fromJson(respBody, type);
		// An empty body parses to null: an unknown API failure.
		if (result == null) {
			throw new ApiFailException(ErrorCode.API_ERR_UNKNOWN);
		}
		// Keeps the raw body on the result, so it travels with the result into processError.
		result.setRespBody(respBody);
		// Any result code other than API_OK's goes to RequestHelper.processError; only an OK code
		// returns the unwrapped value.
		if (!result.getResultCode().equals(ErrorCode.API_OK.code)) {
			RequestHelper.processError(result);
		} else {
			return result.getValue();
		}
		throw null;
	}
}
