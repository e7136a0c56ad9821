package com.brareno.core.exception;

/**
 * The request could not be made or answered (network or HTTP failure); throwable is the cause.
 */
public class RequestFailException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public final Throwable throwable;

	public RequestFailException(Throwable throwable) {
		this(throwable == null ? null : throwable.getMessage(), throwable);
	}

	public RequestFailException(String statusLine, Throwable throwable) {
		super(statusLine, throwable);
		this.throwable = throwable;
	}

}
