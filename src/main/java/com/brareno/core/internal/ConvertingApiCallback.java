/*
 * Adapts a callback of one response type to another: onAlreadyRunning, onError and onPrepare go
 * straight to the wrapped callback, while onSuccess first passes the response through the
 * subclass's convert.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

public abstract class ConvertingApiCallback<Response, Result> implements ApiCallback<Response>{
	
	private ApiCallback<Result> orig;
	
	public ConvertingApiCallback(ApiCallback<Result> orig) {
		this.orig = orig;
	}

	@Override
	public void onAlreadyRunning() {
		orig.onAlreadyRunning();
	}

	@Override
	public void onError(Throwable t) {
		orig.onError(t);
	}

	@Override
	public void onPrepare() {
		orig.onPrepare();
	}

	@Override
	public void onSuccess(Response result) {
		orig.onSuccess(convert(result));
	}
	
	protected abstract Result convert(Response aResponse);

}
