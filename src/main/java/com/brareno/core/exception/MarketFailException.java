package com.brareno.core.exception;

import com.brareno.core.model.ErrorCode;

import java.util.Map;

/**
 * A market (billing) step failed; resultCode carries the ErrorCode's code.
 */
public class MarketFailException extends ApiFailException {

	private static final long serialVersionUID = 1L;

	public MarketFailException(ErrorCode errorCode) {
		super(errorCode);
	}

	public MarketFailException(ErrorCode errorCode, Map<String, Object> errorParams) {
		super(errorCode.code, errorCode.name(), errorParams, null);
	}

}
