package com.brareno.core;

/**
 * ApiCallback that ignores every event; subclasses override only the ones they need.
 */
public class ApiCallbackAdapter<T> implements ApiCallback<T> {

	public ApiCallbackAdapter() {
	}

	@Override
	public void onAlreadyRunning() {
	}

	@Override
	public void onError(Throwable t) {
	}

	@Override
	public void onPrepare() {
	}

	@Override
	public void onSuccess(T result) {
	}

}
