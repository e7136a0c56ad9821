package com.brareno.core.exception;

import com.brareno.base.exception.PPException;

/**
 * A PPTask did not finish within its timeout.
 */
public class PPTimeoutException extends PPException {

	private static final long serialVersionUID = 1L;

	public PPTimeoutException() {
		super(-1, "timeout");
	}

}
