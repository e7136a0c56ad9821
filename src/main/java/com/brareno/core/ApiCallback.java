package com.brareno.core;

/**
 * Result of an asynchronous API call: onPrepare before it starts, then exactly one of onSuccess,
 * onError or onAlreadyRunning.
 */
public interface ApiCallback<T> {

	void onAlreadyRunning();

	void onError(Throwable t);

	void onPrepare();

	void onSuccess(T result);

}
