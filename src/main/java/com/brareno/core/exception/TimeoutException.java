package com.brareno.core.exception;

/**
 * The request did not finish within its timeout.
 */
public class TimeoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TimeoutException() {
		super();
	}

	public TimeoutException(Throwable throwable) {
		super(throwable);
	}

}
