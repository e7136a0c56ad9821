package com.brareno.core.exception;

import com.brareno.core.internal.request.dto.JsonResult;

/**
 * The server rejected the access token (ErrorCode.API_ERR_AUTH_ACCESS_TOKEN).
 */
public class TokenExpiredException extends ApiFailException {

	private static final long serialVersionUID = 1L;

	public TokenExpiredException(JsonResult<?> result) {
		super(result);
	}

}
